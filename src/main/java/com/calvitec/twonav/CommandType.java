package com.calvitec.twonav;

/**
 * Kinds of ServerCommand payload; run() switches on this to choose the post call.
 */
enum CommandType
{
    TYPE_BYTES, TYPE_STRING, TYPE_STRING_WITH_RESPONSE
}
