/*
 * Stand-in for Google Play in-app billing, which can't be reached here. It reports billing as
 * supported and answers every purchase request unpaid, handing the answer to the completed
 * handler. Nothing in the app completes a purchase: only a test's own call can.
 */
package selmeno.apps.md;

import android.content.Context;
import android.os.Handler;

public class BillingHelper {

	public static Purchase latestPurchase = null;
	private static Handler completedHandler = null;

	public static void setCompletedHandler(Handler handler)
	{
		completedHandler = handler;
	}

	public static boolean isBillingSupported()
	{
		return true;
	}

	public static void requestPurchase(Context ctx, String productId)
	{
		latestPurchase = new Purchase(productId, Purchase.CANCELED);
		if (completedHandler != null) completedHandler.sendEmptyMessage(0);
	}

	public static class Purchase {
		public static final int PURCHASED = 0;
		public static final int CANCELED = 1;

		public String productId;
		public int purchaseState;

		public Purchase(String productId, int purchaseState)
		{
			this.productId = productId;
			this.purchaseState = purchaseState;
		}

		public boolean isPurchased()
		{
			return purchaseState == PURCHASED;
		}
	}
}
