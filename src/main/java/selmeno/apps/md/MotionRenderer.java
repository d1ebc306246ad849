/*
 * A CameraRenderer that only passes its context upward.
 */
package selmeno.apps.md;

import android.content.Context;

public class MotionRenderer extends CameraRenderer {

	public MotionRenderer(Context ctx){
		super(ctx);
	}
}
