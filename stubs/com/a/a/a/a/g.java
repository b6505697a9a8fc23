// Stand-in for the store billing client library (shrunk names kept): there is no store here.
package com.a.a.a.a;

/**
 * The store's answer for one purchase: the purchase data and its signature.
 */
public final class g {

	/** The purchase data (JSON) as the store sends it. */
	public final String a;

	/** The store's signature of the purchase data. */
	public final String b;

	g(String data, String signature) {
		a = data;
		b = signature;
	}
}
