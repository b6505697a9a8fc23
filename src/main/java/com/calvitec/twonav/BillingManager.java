/*
 * Connects a billing library object to the engine. Each purchase outcome, success or error, is
 * joined with "|" into one string and posted through a blocking ServerCommand. It goes under
 * compeEngine_compra for response 0 and under compeEngine_responseCompra otherwise. purchase()
 * either replays the stored record of an owned non-consumable product or hands the product to
 * billing.a(activity, productId). consume(), handleActivityResult() and dispose() forward to the
 * same object.
 */
package com.calvitec.twonav;

import android.content.Intent;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.Iterator;
import java.util.List;

public final class BillingManager implements com.a.a.a.a.e
{
	com.a.a.a.a.c billing;
	private boolean initialized = false;
	private boolean historyRestored = false;
	public List ownedSubscriptions;
	public List ownedProducts;
	TwoNavActivity activity;
	
	public BillingManager(TwoNavActivity _activity, String key, String [] products)
	{
		activity = _activity;
		
		if (products!=null)
			if (TwoNavActivity.settings.debug) 
				Log.i("DNP TwoNavBilling", "DNP Products Billing2 <"+products.length+">");
		
		billing = new com.a.a.a.a.c(activity, key, this);
	}
	
	/**
	 * Reports a failure with empty product, data and signature and request id "-1"; a code of 6
	 * posts "|6|-1||" under compeEngine_responseCompra.
	 */
	@Override
	  public final void a(int responseCode) 
	  {
		if (TwoNavActivity.settings.debug) 
			Log.i("TwoNavBilling", "DNP onBillingError "+responseCode);
		
		sendPurchaseResponse("", responseCode, "-1", "", "");
	  }

	  @Override
	  public final void a() 
	  {
		if (TwoNavActivity.settings.debug) 
		{
			Log.i("TwoNavBilling", "DNP onPurchaseHistoryRestored");
			
			ownedProducts = billing.d();
			ownedSubscriptions = billing.e();
			
			Iterator<String> it = ownedProducts.iterator();
			while (it.hasNext())
			{
				String id = (String) it.next();
				if (TwoNavActivity.settings.debug) Log.i("TwoNavBilling", "DNP Owned Product <"+id+">");
			}
			
			it = ownedSubscriptions.iterator();
			while (it.hasNext())
			{
				String id = (String) it.next();
				if (TwoNavActivity.settings.debug) Log.i("TwoNavBilling", "DNP Owned Subscription <"+id+">");
			}	
				
		}
		
		historyRestored = true;
	  }

	  /**
	   * Posts a success with response 0, taking the request id from tr.b and the data and
	   * signature from tr.e.a and tr.e.b.
	   */
	  @Override
	  public final void a(String productId, com.a.a.a.a.h tr) 
	  {
		if (TwoNavActivity.settings.debug) 
			Log.i("TwoNavBilling", "DNP onProductPurchased "+productId+tr.b);
		
		sendPurchaseResponse(productId, 0, tr.b, tr.e.a, tr.e.b);
	  }
	  
	  private void sendPurchaseResponse(String productId, int response, String requestId, String data, String signature)
	  {
		if (TwoNavActivity.settings.debug) 
			Log.i("twonav", "----- [billing] onRequestPurchaseResponse "+productId+" "+response+" requestID "+requestId+" data <"+data+"> sig <"+signature+">");
		
		if (response == 0)
		{
			// Fields are joined in the fixed order product, response, request id, data, signature,
			// so "p1", 0, "r9", "d", "s" gives "p1|0|r9|d|s". Both branches build the same string
			// and differ only in the command name.
			String s = productId+"|"+response+"|"+requestId+"|"+data+"|"+signature;
			ServerCommand serverCommand = new ServerCommand(activity, "compeEngine_compra", s);
			serverCommand.execute();
		}
		else
		{
			String s = productId+"|"+response+"|"+requestId+"|"+data+"|"+signature;
			ServerCommand serverCommand = new ServerCommand(activity, "compeEngine_responseCompra", s);
			serverCommand.execute();
		}
	  }
	  
	  /**
	   * True only when the id contains ".tile." or ".geoportail."; "x.tile.7" is consumable and
	   * "x.map.7" is not.
	   */
	  private static boolean isConsumable(String productId)
	  {
		  boolean consumable = true;
		  
		  if (TwoNavActivity.settings.debug) 
			  Log.i("twonav", "----- [billing] Consumable "+productId);
		  
		  if ( productId.contains(".tile.") || productId.contains(".geoportail.") ) 
			  consumable = true;
		  else {
			  consumable = false;
			  
			  if (TwoNavActivity.settings.debug) 
				  Log.i("twonav", "----- [billing] NO Consumable "+productId);
		  }		  			  		  
		  
		  return consumable;
	  }
	  
	  /**
	   * Checks products first, then subscriptions; a list that was never filled (null) counts as
	   * not owned.
	   */
	  private boolean isOwned(String productId)
	  {
		  boolean owned = false;
		  
		  if (ownedProducts!=null)
			  owned = ownedProducts.contains(productId);
		  
		  if (!owned && ownedSubscriptions!=null)
			  owned = ownedSubscriptions.contains(productId);
		  
		  return owned;
	  }

	  /**
	   * Marks the manager initialized and calls billing.f(). It then posts
	   * compeEngine_endInAppStore with an empty value and waits until the UI thread has run that
	   * post.
	   */
	  @Override
	  public final void b() 
	  {
		if (TwoNavActivity.settings.debug) 
			Log.i("TwoNavBilling", "DNP onBillingInitialized2");
		initialized = true;
		billing.f();		
		
		ServerCommand serverCommand = new ServerCommand(activity, "compeEngine_endInAppStore", "");
		serverCommand.execute();
	  }
	  
	public boolean isInitialized() 
	{
		return initialized;
	}
	
	public void handleActivityResult(int requestCode, int resultCode,Intent intent)
	{
		billing.a(requestCode, resultCode, intent);
	}
	  
	public void purchase(String productId)
	{
		if (TwoNavActivity.settings.debug) 
		{
			if (isConsumable(productId))
				Log.i("DNP Billing", "DNP Billing Comprando Producto consumable (TILE) " + productId);
			else
				Log.i("DNP Billing", "DNP Billing Comprando Producto NO consumable " + productId);
		}
		
		// An owned non-consumable is not bought again: its record from billing.c() is sent back as
		// a success. Consumables always go to billing.a(), even when owned.
		if (isOwned(productId) && !isConsumable(productId))
		{
			Log.i("DNP Billing", "DNP Billing Compra: ya es OWNED "+productId);
			com.a.a.a.a.h tr = billing.c(productId);
			sendPurchaseResponse(productId, 0, tr.b, tr.e.a, tr.e.b);
		} else {
			billing.a(activity, productId);
		}
	}
	
	public void consume(String productId)
	{
		if (TwoNavActivity.settings.debug) 
		{
			if (isConsumable(productId))
				Log.i("DNP Billing", "DNP Billing Consumiendo Producto consumable (TILE)");
			else
				Log.i("DNP Billing", "DNP Billing Consumiendo Producto NO consumable");
		}
		
		// Not owning the product is only logged; billing.b() is called either way.
		if (!isOwned(productId))
			Log.i("DNP Billing", "DNP Billing Consume: NO es OWNED "+productId);
		this.billing.b(productId);
	}

	public void dispose() 
	{
		if (billing != null)
			billing.c();		
	}
}
