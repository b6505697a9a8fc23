// Stand-in for the store billing client library (shrunk names kept): there is no store here.
package com.a.a.a.a;

/**
 * One purchase: its order id and the store's answer (data and signature).
 */
public final class h {

	/** The order id. */
	public final String b;

	/** The purchase data and its signature. */
	public final g e;

	h(String orderId, g details) {
		b = orderId;
		e = details;
	}
}
