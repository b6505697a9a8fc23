// Stand-in for the store billing client library (shrunk names kept): there is no store here,
// so nothing is ever paid for. The client initialises and owns nothing; every purchase and every
// consume of something not owned ends in the error callback. Only a test's own call (grant) makes
// a product owned.
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The billing client: binds to the store, buys, consumes and lists owned purchases.
 */
public class c {

	/** Store response: the purchase flow ended without a payment. */
	public static final int RESULT_USER_CANCELED = 1;
	/** Store response: the product is owned already and cannot be bought again. */
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	/** Store response: the product to consume is not owned. */
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	private final e listener;
	private final Map<String, h> products = new LinkedHashMap<String, h>();
	private final Map<String, h> subscriptions = new LinkedHashMap<String, h>();
	private List<String> loadedProducts = new ArrayList<String>();
	private List<String> loadedSubscriptions = new ArrayList<String>();
	private int orders = 0;
	private boolean released = false;

	/**
	 * Binds to the store; the owner hears b() once bound, on the main thread, never from inside
	 * this constructor.
	 */
	public c(Context context, String key, e listener) {
		this.context = context;
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!released)
					c.this.listener.b();
			}
		});
	}

	/** Owned products, as of the last load (f()). */
	public List<String> d() {
		return new ArrayList<String>(loadedProducts);
	}

	/** Owned subscriptions, as of the last load (f()). */
	public List<String> e() {
		return new ArrayList<String>(loadedSubscriptions);
	}

	/** Loads the owned purchases from the store and tells the owner (a()). */
	public boolean f() {
		loadedProducts = new ArrayList<String>(products.keySet());
		loadedSubscriptions = new ArrayList<String>(subscriptions.keySet());
		listener.a();
		return true;
	}

	/** The purchase record of an owned product or subscription; null when it is not owned. */
	public h c(String productId) {
		h purchase = products.get(productId);
		return purchase != null ? purchase : subscriptions.get(productId);
	}

	/**
	 * A result for the purchase screen; this client never opens one, so no result is its own.
	 */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Buys a product. No payment can be made here: the owner hears the error callback.
	 */
	public boolean a(Activity activity, String productId) {
		listener.a(c(productId) != null ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
		return false;
	}

	/**
	 * Consumes an owned product; a product that is not owned ends in the error callback.
	 */
	public boolean b(String productId) {
		if (products.remove(productId) == null) {
			listener.a(RESULT_ITEM_NOT_OWNED);
			return false;
		}
		return true;
	}

	/** Unbinds from the store. */
	public void c() {
		released = true;
	}

	/**
	 * For tests only: the store records a paid purchase of the product (a subscription when asked),
	 * which is owned from now on, and the owner hears a(productId, purchase). The data is unsigned:
	 * there is no store key to sign it with.
	 */
	public h grant(String productId, boolean subscription) {
		String orderId = "order." + (++orders);
		JSONObject data = new JSONObject();
		try {
			data.put("orderId", orderId);
			data.put("packageName", context.getPackageName());
			data.put("productId", productId);
			data.put("purchaseTime", System.currentTimeMillis());
			data.put("purchaseState", 0);
			data.put("purchaseToken", productId + ":" + orderId);
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
		h purchase = new h(orderId, new g(data.toString(), ""));
		(subscription ? subscriptions : products).put(productId, purchase);
		listener.a(productId, purchase);
		return purchase;
	}
}
