/*
 * Shows a fixed About page of three textured squares: a title label, a back button and an about
 * panel. Each frame draws them in list order, picking each square's texture by its descriptor.
 * Touches are tracked through DownSquare, which is set on press, cleared when a drag leaves that
 * square, and acted on at release. A release on the back button, or the Back key, re-inits the
 * settings renderer and then makes settings the current layout.
 */
package selmeno.apps.md;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class AboutRenderer {
	
	float lastX;
	float lastY;
	float eyeX;
	float eyeY;
	float eyeZ;
	float upX;
	float upY;
	float upZ;
	float toZ = -100f;
	/**
	 * Descriptor of the square pressed at touch down, or "" when there is none; CheckColor
	 * receives it each frame so the pressed square can be drawn differently.
	 */
	String DownSquare = "";
	float lastLevel;
	float angle = 0.0f;
	 public ArrayList<Square> Squares = new ArrayList<Square>();
	
		public AboutRenderer(Context ctx){
			Square.AddSquare(ctx, Squares, 300f, 20f, 980f, 100f, "slabel", 0,false,0);
			Square.AddSquare(ctx, Squares, 80f, 40f, 240f, 110f, "back", 0,false,0);
			Square.AddSquare(ctx, Squares, 320f, 180f, 980f, 680f, "about", 0,false,0);
		}
		
		/**
		 * Sets the shared title text and raises ViewRenderer.initLabel so the label is rebuilt
		 * with "About".
		 */
		public void init(){
			MDActivity.main.slabel = "About";
			ViewRenderer.initLabel=true;
			Square.SetButton(Squares,"back",false,"menu",false);
		}
		public void onDrawFrame(GL10 gl) 
		{
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glClearColor(0, 0, 0, 0);
			gl.glColor4f(1, 1, 1,1);
		    gl.glLoadIdentity();
				
	        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);	
		    gl.glEnable(GL10.GL_TEXTURE_2D);
		    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		    
			// One texture-coordinate buffer is shared by every square, so it is bound once before
			// the loop rather than per square.
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MDActivity.main.mTextureBuffer);
			
			for(int i=0;i<Squares.size();i++)
			{					
				// The matrix is reset for each square so translations do not pile up; every square
				// sits at the same depth, MDActivity.z.
				gl.glLoadIdentity();
				gl.glTranslatef(0,  0, MDActivity.z);
				 Square CurrentSquare = Squares.get(i);		 
				 Square.CheckColor(gl, CurrentSquare, DownSquare);
				 boolean allowDraw = true;
				  if (CurrentSquare.desc == "slabel") {Square.AssignTex(gl, "settings/slabel");}
				  if (CurrentSquare.desc == "back") {Square.AssignTex(gl, "settings/back");}
				  if (CurrentSquare.desc == "about") {Square.AssignTex(gl, "settings/about");}
				  // allowDraw is never set false in this method, so each square in the list is
				  // drawn.
				  if (allowDraw) {CurrentSquare.draw(gl);}			 

			}				
			// Texture and client array state are switched off again, so whatever draws next starts
			// with them disabled.
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		    gl.glDisable(GL10.GL_TEXTURE_2D);
		    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		   
		}
		
	    public boolean onTouchEvent(final MotionEvent event) 
	    {
		       float x = event.getX();
		       float y = event.getY();
		       String button;
		       if (event.getAction() == MotionEvent.ACTION_DOWN )
		       {
		    	   button = Square.getButton(Squares,x,y);
		    	   DownSquare = button;	
		    	    lastX = x;
					lastY = y;
		       }
		       if (event.getAction() == MotionEvent.ACTION_MOVE  )
		       {
		    	   // Once a drag leaves the pressed square, DownSquare stays "" for the rest of
		    	   // the gesture, so returning to the button does not re-arm it.
		    	   if (DownSquare != "")
		    	   {
		    		   button = Square.getButton(Squares,x,y);
		    		   if (!DownSquare.equalsIgnoreCase(button)) { DownSquare="";}
		    	   }
		       }
		       if (event.getAction() == MotionEvent.ACTION_UP)
		       {
		    	   button = Square.getButton(Squares,x,y);
		    	   // The back action needs the release over the square that was pressed; settings
		    	   // is re-initialised before becoming the current layout so its label is set when
		    	   // drawn.
		    	   if (button == DownSquare && button == "back"){MDActivity.main.settingsRenderer.init();MDActivity.CurrentLayout=MDActivity.LAYOUT_SETTINGS;}
		    	   DownSquare = "";
		       }
		       // Every touch event is reported as consumed.
		       return true;
	    }
	    public boolean onKeyDown(int key, KeyEvent evt)
	    {
	    	// Back returns to the settings layout instead of leaving; every key is reported as
	    	// handled.
	    	if (key == KeyEvent.KEYCODE_BACK)
	    	{
	    		MDActivity.main.settingsRenderer.init();
	    		MDActivity.CurrentLayout=MDActivity.LAYOUT_SETTINGS;
	    	}
	    	return true;
	    }
}
