/*
 * A CameraRenderer that only passes its context upward.
 */
package selmeno.apps.md;

import android.content.Context;

public class PhotoRenderer extends CameraRenderer {

	public PhotoRenderer(Context ctx){
		super(ctx);
	}
}
