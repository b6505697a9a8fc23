// Stand-in for the store billing client library (shrunk names kept): there is no store here.
package com.a.a.a.a;

/**
 * What the billing client tells its owner.
 */
public interface e {

	/** A request ended in an error; the code is the store's response code. */
	void a(int responseCode);

	/** The owned purchases have been loaded (see c.f()). */
	void a();

	/** A product was bought and paid for; the record holds the order and its signed data. */
	void a(String productId, h purchase);

	/** The client is bound to the store and ready. */
	void b();
}
