// Stand-in for the licence check client (shrunk names kept): there is no store to confirm a licence.
package com.android.vending.licensing;

/**
 * The licence check's answer.
 */
public interface l {

	/** The licence is confirmed: allow. */
	void a();

	/** No licence: don't allow. */
	void b();

	/** The check could not be made (an application error). */
	void a(m errorCode);

	/** The answer is unknown for now (the check may be retried). */
	void c();
}
