/*
 * Marker interface with no methods; implementers need provide nothing.
 */
package com.calvitec.twonav;

public interface RenderEventHandler {
}
