/*
 * Draws a screen of three textured squares (a label, a back button and a delay checkbox) and turns
 * touches on them into actions. onTouchEvent remembers in DownSquare the square under a press,
 * forgets it if the finger moves onto a different square, and acts only when the release lands on
 * that same square. A release on the checkbox flips the shared MDActivity.useDelay flag and
 * redraws the checkbox, while a release on the back button (or the back key) re-initialises the
 * settings renderer and switches MDActivity.CurrentLayout to the settings layout. init should run
 * before the screen is shown so the label and checkbox reflect the current flag.
 */
package selmeno.apps.md;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class  CameraRenderer {

	float toZ = -100;
	float eyeX,eyeY,eyeZ,upX,upY,upZ;
	
	public ArrayList<Square> Squares = new ArrayList<Square>();
	/**
	 * Description of the square under the current press; empty when nothing is pressed or the
	 * press was cancelled, and passed to CheckColor each frame.
	 */
	String DownSquare ="";
	float angle = 0;	
	float lastX,lastY, lastLevel;
	private String CHECK1_TEXT="DELAY ON REC";
	
	/**
	 * The order the squares are added here is the order onDrawFrame draws them in.
	 */
	public CameraRenderer(Context ctx){
		Square.AddSquare(ctx, Squares, 300, 20, 980, 100,"slabel",0,false,0);
		
		Square.AddSquare(ctx, Squares, 80, 40, 240, 110,"back",0,false,0);		
		Square.AddSquare(ctx, Squares, 80, 180, 600, 300,"usedelay",0,false,0);
		
	}
	public void init(){
		MDActivity.main.slabel="After Start";
		ViewRenderer.initLabel=true;
		
				
		MDActivity.main.InitCheckBox(1,CHECK1_TEXT,MDActivity.useDelay);
		Square.SetButton(Squares, "usedelay", false, "menu", false);
		Square.SetButton(Squares, "back", false, "menu", false);
		
		
	}	
	/**
	 * Vertex and texture-coordinate arrays are enabled once around the loop; each square's texture
	 * is chosen from its description before it is drawn.
	 */
	public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT |GL10.GL_DEPTH_BUFFER_BIT);
			gl.glClearColor(0.0f,0.0f,0.0f,0.0f);
		    // set foreground color to full intensity
		    gl.glColor4f(1,1,1,1);
		
			gl.glLoadIdentity(); // reset the matrix						
								    
		    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		    gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MDActivity.main.mTextureBuffer);
						
			for (int i =0;i<Squares.size();i++){
				// The matrix is reset on every pass so each square gets one translation by
				// MDActivity.z instead of one more per earlier square.
				gl.glLoadIdentity(); // reset the matrix						
				gl.glTranslatef(0, 0, MDActivity.z);
				
				Square mSquare = Squares.get(i);
				Square.CheckColor(gl, mSquare,DownSquare);
			    
				boolean allowDraw = true;
				if (mSquare.desc=="slabel") Square.AssignTex(gl, "settings/slabel");
				if (mSquare.desc=="back") Square.AssignTex(gl, "settings/back");
				
				if (mSquare.desc=="usedelay") Square.AssignTex(gl, "settings/checkbox1");	
				
				if (allowDraw) mSquare.draw(gl);
				}
			
			
			
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			
	}	
		
	public boolean onTouchEvent(MotionEvent event) {
		   float x = event.getX();
		   float y = event.getY();
		   String abut ="";
		   if (event.getAction() == MotionEvent.ACTION_DOWN) {		     
		        abut = Square.getButton(Squares, x,y);	
		        DownSquare=abut;
		        
		    lastX = x;
		    lastY = y;
		    }
		   // Sliding off the pressed square cancels it, so lifting the finger elsewhere triggers
		   // nothing.
		   if ((event.getAction() == MotionEvent.ACTION_MOVE) && (DownSquare!="")){
			   abut = Square.getButton(Squares, x,y);	
			   if (!DownSquare.equalsIgnoreCase(abut)) DownSquare="";				   
		   }
		   if (event.getAction() == MotionEvent.ACTION_UP) {
			 abut = Square.getButton(Squares, x,y);	
			 // An action needs press and release on the same square; DownSquare is then cleared
			 // for every release.
			 if ((abut==DownSquare) && (abut=="usedelay"))  {
				 MDActivity.useDelay=!MDActivity.useDelay;
				 MDActivity.main.InitCheckBox(1,CHECK1_TEXT,MDActivity.useDelay);
			 }
			 if ((abut==DownSquare) && (abut=="back")){
				   MDActivity.main.settingsRenderer.init();
    			   MDActivity.CurrentLayout=MDActivity.LAYOUT_SETTINGS;
			 }
			 DownSquare="";
			   }
		   
		   return true;
		 }

	/**
	 * The back key does what the back button does; true is returned for every key, so all keys
	 * count as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {			
			   if ((keyCode == KeyEvent.KEYCODE_BACK)){
			   MDActivity.main.settingsRenderer.init();
    			   MDActivity.CurrentLayout=MDActivity.LAYOUT_SETTINGS;
    		   }
		return true;
	}

	
}
