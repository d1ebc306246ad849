/*
 * Wraps the device camera in a SurfaceView. InitCamera picks picture and preview sizes and the
 * flash mode from static MDActivity settings. StartPreview reopens the camera, configures it, then
 * attaches the surface and callbacks, then starts the preview. Each preview frame is forwarded to
 * the callback given in the constructor unless MDActivity.isClosing is set. TakePicture relies on
 * mPictureJpg from AssignHandlers. That callback hands the JPEG to MDActivity.TakePicture when
 * isok is set, then reattaches frame delivery and restarts the preview. isPreviewRunning is
 * static, so every instance shares it.
 */
package selmeno.apps.md;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class CamLayer extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	
    SurfaceHolder mHolder;
    public static boolean isPreviewRunning = false;
    Camera mCamera;
    boolean settingsPlay = false;
    public static boolean isRecording = false;
    /**
     * This object is kept as the preview callback so the picture callback can reattach it after a
     * capture.
     */
    Camera.PreviewCallback pCallback = this;
    int LastCamera = -1;
    Camera.PreviewCallback callback;
    Camera.PictureCallback mPictureJpg;
    Camera.AutoFocusCallback mAutoFocus;
    
  
    
    CamLayer(MDActivity context, Camera.PreviewCallback callback){
       super(context);
       this.callback = callback; 
       mHolder = getHolder();
       mHolder.addCallback(this);
       mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    public void OpenCamera()
    {
    }
    public void StartPreview()
    {
    	myLog.w("Preview","Start 1");
    	StopPreview();
    	// The old handle is released before Camera.open so this object never holds two camera
    	// handles.
    	if (mCamera != null) {mCamera.release();mCamera = null;}
   	    try {
    	       mCamera = Camera.open();
    	       // StopPreview above cleared isPreviewRunning, so InitCamera sees false and does not
    	       // call StartPreview again from inside it.
    	       InitCamera();  
    	       AssignHandlers();
    	       isPreviewRunning = true;	            
    	       myLog.w("Preview","Start 1");
    	       mCamera.startPreview();
    	} catch (Exception e)
    	 {
        	Log.e("Camera", String.valueOf(e.getMessage()));
        	Toast.makeText(MDActivity.main, "Failed to connect to camera service!", Toast.LENGTH_LONG).show();
         }
		
    }
    public void StopPreview()
    {	
    	myLog.w("Preview","Stop 1");
		  // stopPreview is called only when a camera exists and the running flag is set, but the
		  // flag is cleared either way.
		  if (mCamera != null & isPreviewRunning)
	        {
			   myLog.w("Preview","Stop 2");
      		   mCamera.stopPreview();
	        }  		
		  isPreviewRunning = false;
    }
	public void surfaceCreated(SurfaceHolder holder) { 
		synchronized (this) {
			isPreviewRunning = false;
	
		}
	  }
	public void TakePicture()
	{
	             // Frame delivery is switched off for the capture; mPictureJpg turns it back on
	             // and restarts the preview once the JPEG arrives.
	             mCamera.setPreviewCallback(null);
                 mCamera.takePicture(null, null, mPictureJpg);
	}
	public void surfaceDestroyed(SurfaceHolder holder) { 
        synchronized (this) {
        	         	
     		try {
     			  if (mCamera != null) {
     				 StopPreview();
					 mCamera.release();
					 mCamera = null;
					 isPreviewRunning = false;}
     		} catch (Exception e) {
            Log.e("Camera", String.valueOf(e.getMessage()));
     		}
	    }
}
	
	public void InitCamera()
	{
		// The running state is saved so a preview stopped for reconfiguration can be restarted at
		// the end.
		boolean wasPreview = isPreviewRunning;
		if (isPreviewRunning) StopPreview();
		
		if (mCamera == null) mCamera = Camera.open();
		
		Camera.Parameters p = mCamera.getParameters();
		
		List<Camera.Size> mList;
		
		// With useMax set, the first supported picture size becomes both the picture size and
		// MaxWidth and MaxHeight; otherwise the first supported preview size is used for these.
		if (!MDActivity.useMax){
		mList = p.getSupportedPreviewSizes();}else
		{mList = p.getSupportedPictureSizes();}
		
		for(int i=0;i< mList.size();i++)
	    {
	    	myLog.w("Size", "Width: "+ Integer.toString(mList.get(i).width) + ", Height: " + Integer.toString(mList.get(i).height));    	
	    }
		
		

		MDActivity.MaxWidth = mList.get(0).width;
		MDActivity.MaxHeight = mList.get(0).height;
		
	
		p.setPictureSize(mList.get(0).width, mList.get(0).height);
	
		mList = p.getSupportedPreviewSizes();
		
		// The last preview size with both sides above 256 wins. For example, with 1280x720,
		// 640x480 and 176x144 listed, it ends at 640x480. If none qualify, CameraWidth and
		// CameraHeight keep their earlier values.
		for(int i=0;i< mList.size();i++)
	    {
			if (mList.get(i).width > 256 & mList.get(i).height > 256)
			{
		        MDActivity.CameraWidth = mList.get(i).width; 
		        MDActivity.CameraHeight = mList.get(i).height;
			}
	    }
		
		p.setPreviewSize(MDActivity.CameraWidth, MDActivity.CameraHeight);
	    
		p.setPictureFormat(ImageFormat.JPEG);
	    p.setJpegThumbnailQuality(80);
	   // Flash is set only when the camera reports flash modes: useFlash with autoflash gives
	   // "auto", useFlash alone gives "on", and no useFlash gives "off".
	   if (p.getSupportedFlashModes() != null)
	   {
	    if (MDActivity.useFlash)
	    { if (MDActivity.autoflash){ p.setFlashMode("auto");}else{ p.setFlashMode("on");}}
	    else
	    {p.setFlashMode("off");}
	   }
	    
	   mCamera.setParameters(p);

	   if (wasPreview) StartPreview();
		
		
	}
	public void AssignHandlers()
	{
		  try {
		         mCamera.setPreviewDisplay(mHolder);
		  } catch (IOException e) {
              Log.e("Camera", "mCamera.setPreviewDisplay(holder);");
          }
		  // Set after the display, so onPreviewFrame starts receiving frames once startPreview
		  // runs.
		  mCamera.setPreviewCallback(pCallback);
		  mAutoFocus = new Camera.AutoFocusCallback(){
			
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				}
		};
		
		  		mPictureJpg = new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera camera) {
						myLog.w("PICTURE", "TAKEN");
						if ( MDActivity.isok )
						{
						MDActivity.main.TakePicture(data, camera);
						}
						// The preview stops after takePicture, so the frame callback is reattached
						// and the preview restarted here.
						camera.setPreviewCallback(CamLayer.this.pCallback);
						camera.startPreview();
					}
		  	};
	}
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
  	    
	}
	
	public void onPreviewFrame(byte[] data, Camera camera) {
	   // Frames are passed on only while the activity is not closing and a callback was supplied.
	   if ((callback != null) & !MDActivity.isClosing){callback.onPreviewFrame(data, camera);}
   }

}
