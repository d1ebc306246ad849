/*
 * Stand-in for the Google Play billing service: an empty service, as BillingHelper's stand-in
 * answers every request itself.
 */
package selmeno.apps.md;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
