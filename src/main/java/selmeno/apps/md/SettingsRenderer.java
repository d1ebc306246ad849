/*
 * Shows a settings screen of textured squares under OpenGL ES 1.0 and sends taps on those squares
 * to other screens or activities. The constructor registers the bitmaps and lays out the squares.
 * init resets the header label and the button states before the screen is shown. onDrawFrame binds
 * each square's texture by its desc and draws it. onTouchEvent follows a press through DownSquare,
 * so a button fires only when the finger is released on the square it first pressed; navigation
 * calls init on the target renderer and then sets MDActivity.CurrentLayout.
 */
package selmeno.apps.md;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SettingsRenderer {
	
	
	float upY; 
	float upX;
	float upZ;
	float toZ;
	
	/**
	 * Squares in draw order; Square.getButton hit-tests touch coordinates against this list, so
	 * order here also decides which square a touch resolves to.
	 */
	public ArrayList<Square> Squares;
	public SettingsRenderer(Context c)
	{
		toZ = -100;
		DownSquare="";
		Square.AddBitmap(c,"settings","slabel.png" );
		Square.AddBitmap(c,"settings","bsstart.png" );
		Square.AddBitmap(c,"settings","bscamera.png" );
		Square.AddBitmap(c,"settings","bsfolder.png" );
		Square.AddBitmap(c,"settings","bsmail.png" );
		Square.AddBitmap(c,"settings","bsabout.png" );
		Square.AddBitmap(c,"settings","bsfull.png" );
		Square.AddBitmap(c,"settings","back.png" );
		Square.AddBitmap(c,"settings","about.png" );
		Square.AddBitmapWithName(c,"settings","checkon.png" ,"checkbox1");
		Square.AddBitmapWithName(c,"settings","checkon.png" ,"checkbox2");
		Square.AddBitmapWithName(c,"settings","checkon.png" ,"checkbox3");
		Square.AddBitmapWithName(c,"settings","checkon.png" ,"checkbox4");
		Square.AddBitmapWithName(c,"settings","checkon.png" ,"checkbox5");
		Square.AddBitmapWithName(c,"settings","checkon.png" ,"checkbox6");
		Squares = new ArrayList<Square>();
	
		// The label is added first and each button after it, so the buttons are drawn over
		// anything the label overlaps; the six main buttons form three columns in two rows.
		Square.AddSquare(c,Squares, 300f, 20f, 980f, 100f, "slabel",0 ,false ,0);
		Square.AddSquare(c,Squares, 80f, 40f, 240f,110f, "back",0,false,0);
		Square.AddSquare(c,Squares, 120f, 160f, 400f, 400f, "bsstart",0,false,0);
		Square.AddSquare(c,Squares, 500f, 160f, 780f, 400f, "bscamera",0,false,0);
		Square.AddSquare(c,Squares, 880f, 160f, 1160f, 400f, "bsfolder",0,false,0);
		Square.AddSquare(c,Squares, 120f, 440f, 400f, 660f, "bsmail",0,false,0);
		Square.AddSquare(c,Squares, 500f, 440f, 780f, 660f, "bsfull" ,0,false,0);
		Square.AddSquare(c,Squares, 880f, 440f, 1160f, 660f, "bsabout" ,0,false,0);
	}
	/**
	 * Call before making this the current layout: it sets the header text, flags the label for
	 * rebuild and resets every button. bsfull is the only button whose state comes from
	 * MDActivity.isok rather than false.
	 */
	public void init()
	{
		MDActivity.main.slabel="Settings";
		ViewRenderer.initLabel=true;
		Square.SetButton(Squares, "bsstart", false, "menu",false);
		Square.SetButton(Squares, "bscamera", false, "menu",false);
		Square.SetButton(Squares, "bsfolder", false, "menu",false);
		Square.SetButton(Squares, "bsmail", false, "menu",false);
		Square.SetButton(Squares, "bsfull", MDActivity.isok, "menu",false);
		Square.SetButton(Squares, "bsabout", false, "menu",false);
		Square.SetButton(Squares, "back", false, "menu",false);
	}
	float angle = 0;
	/**
	 * Name of the square under the active press, or empty once the press ends or leaves that
	 * square; it is passed to CheckColor on every frame.
	 */
	String DownSquare;
	public void onDrawFrame(GL10 gl)
	{
	
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);						// Clear to black
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glLoadIdentity();
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        
        // All squares share one texture-coordinate buffer, so each square's texture must be bound
        // through AssignTex before its draw call.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,  MDActivity.main.mTextureBuffer);
		for(int i=0;i<Squares.size();i++)
		{
			// The matrix is reset for each square so translations don't pile up; every square sits
			// at the same depth, MDActivity.z.
			gl.glLoadIdentity();
			gl.glTranslatef(0.0f, 0.0f, MDActivity.z); 
			Square mSquare = Squares.get(i);
			Square.CheckColor(gl,mSquare,DownSquare);
			boolean allowDraw=true;
			 
					
			if(mSquare.desc=="background")
				Square.AssignTex(gl,"main/background");
			if(mSquare.desc=="back")
				Square.AssignTex(gl,"settings/back");
			if(mSquare.desc=="slabel"){
				
				Square.AssignTex(gl,"settings/slabel");
			}
			
			if(mSquare.desc=="bsstart")
				Square.AssignTex(gl,"settings/bsstart");
			
			if(mSquare.desc=="bscamera")
				Square.AssignTex(gl,"settings/bscamera");
			
			
			if(mSquare.desc=="bsfull")
				Square.AssignTex(gl,"settings/bsfull");
			
			
			if(mSquare.desc=="bsfolder")
				Square.AssignTex(gl,"settings/bsfolder");
			
			
			if(mSquare.desc=="bsmail")
				Square.AssignTex(gl,"settings/bsmail");
			
			
			if(mSquare.desc=="bsabout")
				Square.AssignTex(gl,"settings/bsabout");
			if(allowDraw)
				mSquare.draw(gl);
		}
		// Client states and texturing are switched off again so the next renderer starts from the
		// same GL state.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
	}
	float eyeX, eyeY, eyeZ;
	float lastX;
	float lastY;
	float lastLevel;
	/**
	 * Always returns true, so every touch is consumed. For example, pressing bsmail sets
	 * DownSquare to "bsmail"; dragging onto bscamera clears it, and the release then matches
	 * nothing.
	 */
	public boolean onTouchEvent(MotionEvent e)
	{
		float x = e.getX();
		float y = e.getY();
		if(e.getAction()==MotionEvent.ACTION_DOWN)
		{
			String abut = Square.getButton(Squares, x, y);
			DownSquare=abut;
			lastX = x;
			lastY = y;
		}
		
		if ( e.getAction()==MotionEvent.ACTION_MOVE)
		{
		
			// Once cleared, moving back onto the original square does not restore it, so the tap
			// stays cancelled.
			if(DownSquare!="")
			{
				String abut = Square.getButton(Squares, x, y);
			if(!DownSquare.equalsIgnoreCase(abut))
				DownSquare="";
			
			}
		
		}
		
		if (e.getAction()==MotionEvent.ACTION_UP)
		{
			String abut = Square.getButton(Squares, x, y);
			// Only a release on the same square that was pressed triggers an action.
			if(abut==DownSquare)
			{
				if(abut=="bsstart")
				{
	        		
	      			MDActivity.main.afterstartRenderer.init();
	      			MDActivity.CurrentLayout=MDActivity.LAYOUT_AFTER_START;
	        	}
				else if(abut=="bsfull")
				{
					// A purchase is requested only when billing is supported and isok is still
					// false after getCP runs.
					if(BillingHelper.isBillingSupported())
					{
						MDActivity.main.getCP();
						if(!MDActivity.isok )
							BillingHelper.requestPurchase(MDActivity.main, MDActivity.pack+".full");
					}else
					{
						Toast.makeText(MDActivity.main, "Connection Error! Please try again.", Toast.LENGTH_LONG).show();
					}
	      			
	      			
	        	}else if(abut=="bscamera")
				{
	        		
	      			MDActivity.main.photoRenderer.init();
	      			MDActivity.CurrentLayout=MDActivity.LAYOUT_PHOTO;
	        	}else if(abut=="bsmail")
				{
	        		
	        		if(!MDActivity.isok)
	        		{
	        			Toast.makeText(MDActivity.main, "Sorry. Sending emails is available only in full version.", Toast.LENGTH_LONG).show();
	        		}
	        		else{
		      			// MailSettings and FileDialog both start with request code 100.
		      			Intent i_ms = new Intent(MDActivity.main, MailSettings.class);
		      			MDActivity.main.startActivityForResult(i_ms, 100);
	        		}
	        	}else if(abut=="bsabout")
				{
	      			MDActivity.main.aboutRenderer.init();
	      			MDActivity.CurrentLayout=MDActivity.LAYOUT_ABOUT;
	        	}else if(abut=="bsfolder")
				{
	        		if(!MDActivity.isok)
	        		{
	        			Toast.makeText(MDActivity.main, "Sorry. Saving images is available only in full version.", Toast.LENGTH_LONG).show();
	        		}
	        		else{
	        			// FileDialog gets the current FileFolder through a static field set before
	        			// its activity starts.
	        			FileDialog.fileName=MDActivity.FileFolder;
		      			Intent i_fd = new Intent(MDActivity.main, FileDialog.class);
		      			MDActivity.main.startActivityForResult(i_fd, 100);
	        		}
	        	}else if(abut=="back")
				{
					GoBack();
	        	}
				
			} 
			// Cleared after every release so the next press starts fresh.
			DownSquare="";
		}
		return true;
	}
	
	/**
	 * Returns to the main layout after re-initialising the main renderer and the camera. The preview
	 * restarts only if settingsPlay is set.
	 */
	public void GoBack()
	{
		MDActivity.main.mainRenderer.init();
		MDActivity.CurrentLayout=MDActivity.LAYOUT_MAIN;
		ViewRenderer.initSave = true;
		MDActivity.main.mPreview.InitCamera();
		if(MDActivity.main.mPreview.settingsPlay)
			MDActivity.main.mPreview.StartPreview();
		
	}
	
	/**
	 * Back returns to the main layout; true is returned for every key code, so all key presses are
	 * consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			GoBack();
			break;
		}
		return true;  
		
	}

}
