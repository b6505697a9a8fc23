// Stand-in for the licence check client (shrunk names kept): there is no store to confirm a licence.
package com.android.vending.licensing;

/**
 * Why a licence check could not be made. The stand-in never reports an error (it always answers
 * don't-allow), so it names none.
 */
public enum m {
}
