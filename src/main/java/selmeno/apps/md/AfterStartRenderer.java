/*
 * Shows a settings page with a title, a back button and three checkbox squares that toggle the
 * static MDActivity flags startPreview, startRec and startArea. init resets the checkbox squares
 * and calls InitCheckBox with each current flag. onDrawFrame draws the checkbox squares with the
 * checkbox1 to checkbox3 textures. Touches follow a press, drag and release pattern: a press
 * records the square under the finger, and dragging off it cancels the press. A release over the
 * same square flips that square's flag, or goes back to settings for the back button.
 */
package selmeno.apps.md;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class AfterStartRenderer {
	
	float lastX;
	float lastY;
	float eyeX;
	float eyeY;
	float eyeZ;
	float upX;
	float upY;
	float upZ;
	float toZ = -100f;
	String DownSquare = "";
	float lastLevel;
	float angle = 0.0f;
	 public ArrayList<Square> Squares = new ArrayList<Square>();
	
		public AfterStartRenderer(Context ctx){
			Square.AddSquare(ctx, Squares, 300f, 20f, 980f, 100f, "slabel", 0,false,0);
			Square.AddSquare(ctx, Squares, 80f, 40f, 240f, 110f, "back", 0,false,0);
			Square.AddSquare(ctx, Squares, 80f, 180f, 600f, 300f, "startpreview", 0,true,2);
			Square.AddSquare(ctx, Squares, 680f, 180f, 1200f, 300f, "startrec", 0,true,1);
			Square.AddSquare(ctx, Squares, 80f, 360f, 600f, 480f, "usearea", 0,true,2);
		}
		
		public void init(){
			MDActivity.main.slabel = "After Start";
			ViewRenderer.initLabel=true;
			// Only the three checkbox squares pass this test; each time the page opens they are
			// reset through InitSquare and given foutaction 2, while the label and back button are
			// left as they are.
			for (int i=0;i<Squares.size();i++)
			{
				Square mySquare = Squares.get(i);
				if (!mySquare.desc.equalsIgnoreCase("slabel") & !mySquare.desc.equalsIgnoreCase("back"))
				{
					Squares.get(i).InitSquare();
					Squares.get(i).foutaction=2;
				}
			}
			// InitCheckBox indices 1 to 3 line up with the checkbox1 to checkbox3 textures drawn
			// for these squares, and each call passes in the current flag value; changing an index
			// means changing the matching texture name too.
			MDActivity.main.InitCheckBox(1, "Start Preview",MDActivity.startPreview);
			MDActivity.main.InitCheckBox(2, "Start Recording",MDActivity.startRec);
			MDActivity.main.InitCheckBox(3, "Use Motion Area",MDActivity.startArea);
			Square.SetButton(Squares,"startPreview",false,"menu",false);
			Square.SetButton(Squares,"startrec",false,"menu",false);
			Square.SetButton(Squares,"usearea",false,"menu",false);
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
		    
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MDActivity.main.mTextureBuffer);
			
			for(int i=0;i<Squares.size();i++)
			{					
				gl.glLoadIdentity();
				gl.glTranslatef(0,  0, MDActivity.z);
				 Square CurrentSquare = Squares.get(i);		 
				 Square.CheckColor(gl, CurrentSquare, DownSquare);
				 boolean allowDraw = true;
				  if (CurrentSquare.desc == "slabel") {Square.AssignTex(gl, "settings/slabel");}
				  if (CurrentSquare.desc == "back") {Square.AssignTex(gl, "settings/back");}
				  if (CurrentSquare.desc == "startpreview") {Square.AssignTex(gl, "settings/checkbox1");}
				  if (CurrentSquare.desc == "startrec") {Square.AssignTex(gl, "settings/checkbox2");}
				  if (CurrentSquare.desc == "usearea") {Square.AssignTex(gl, "settings/checkbox3");}
				  if (CurrentSquare.desc == "test") {Square.AssignTex(gl, "settings/checkbox1");}
				  if (CurrentSquare.desc == "test2") {Square.AssignTex(gl, "settings/trackbar1");}
				  if (allowDraw) {CurrentSquare.draw(gl);}			 

			}				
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
		    	   // A press that drifts off its square is cancelled for the rest of the gesture,
		    	   // because later move events skip the hit test while DownSquare is "".
		    	   if (DownSquare != "")
		    	   {
		    		   button = Square.getButton(Squares,x,y);
		    		   if (!DownSquare.equalsIgnoreCase(button)) { DownSquare="";}
		    	   }
		       }
		       if (event.getAction() == MotionEvent.ACTION_UP)
		       {
		    	   button = Square.getButton(Squares,x,y);
		    	   // Nothing happens unless the finger is released over the square it went down
		    	   // on. For example, with startRec false, a press and release on "startrec" sets
		    	   // it true and calls InitCheckBox(2, "Start Recording", true).
		    	   if (button == DownSquare)
		    	   {	    	   
			    	   if (button == "startpreview")
			    	   {
			    		   MDActivity.startPreview = !MDActivity.startPreview;
			    		   MDActivity.main.InitCheckBox(1, "Start Preview",MDActivity.startPreview);
			    	   }
			    	   if (button == "startrec")
			    	   {
			    		   MDActivity.startRec = !MDActivity.startRec;
			    		   MDActivity.main.InitCheckBox(2, "Start Recording",MDActivity.startRec);
			    	   }
			    	   if (button == "usearea")
			    	   {
			    		   MDActivity.startArea = !MDActivity.startArea;
			    		   MDActivity.main.InitCheckBox(3, "Use Motion Area",MDActivity.startArea);
			    	   }
			    	 
			    	   // Settings is re-initialised before it becomes the current layout, the same
			    	   // order the Back key uses.
			    	   if (button == "back"){ MDActivity.main.settingsRenderer.init();MDActivity.CurrentLayout = MDActivity.LAYOUT_SETTINGS;}
		    	   }
		    	   // Cleared after every release, so the next gesture starts with no pressed
		    	   // square.
		    	   DownSquare = "";
		       }
		       // All touch events are consumed, including ones that hit no square.
		       return true;
	    }
	    public boolean onKeyDown(int key, KeyEvent evt)
	    {
	    	// Back goes to the settings layout, matching the on-screen back button.
	    	if (key == KeyEvent.KEYCODE_BACK)
	    	{
	    		MDActivity.main.settingsRenderer.init();
	    		MDActivity.CurrentLayout=MDActivity.LAYOUT_SETTINGS;
	    	}
	    	return true;
	    }
}
