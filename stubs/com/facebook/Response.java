// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here.
package com.facebook;

/**
 * The answer to a Graph request (the user itself is handed to the callback).
 */
public class Response {

	Response() {
	}
}
