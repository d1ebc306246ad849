/*
 * Draws the main screen with OpenGL ES as textured squares in a 1280x720 layout, and turns touches
 * into button actions and into a drawn detection area. The constructor registers the bitmaps under
 * "main" and builds Squares in drawing order. init resets the buttons and rebuilds the area
 * bitmap. Each onDrawFrame then picks each square's texture from static state in MDActivity and
 * CamLayer. A touch stores the square under the finger in DownSquare and acts only if the release
 * lands on that same square. Area strokes go through EnablePoint; SavePoints sets cells of the
 * 20x20 AreaList grid from red pixels, and LoadPoints paints that grid into AreaBitmap.
 */
package selmeno.apps.md;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MainRenderer {
	/**
	 * The timings are compared with differences of MDActivity.getTime(), so they are in that
	 * method's units.
	 */
	int SPLASH_TIME = 200;
	/**
	 * DELAY_TIME is how long the record button blinks after a delayed recording starts; TICK_TIME
	 * is how long each blink state lasts.
	 */
	int DELAY_TIME = 5000;
	int TICK_TIME = 250;
	
	long startTime = 0;
	long dt = 0;
	
	long splashTime = 0;
	/**
	 * When true, the clear colour is white and only squares whose desc starts with "test" are
	 * drawn.
	 */
	boolean isTest = false;

	long delayStart = 0;
	long delayTick = 0;
	
	boolean isTick = false;

	boolean isDraw = false;

	int FINGER_RADIUS = 10;

	boolean isStart = true;

	boolean clearModel = false;
	
	float toZ = -100.0f;
	float eyeX, eyeY, eyeZ;
	float upX, upY, upZ;
	float lastLevel;
	float lastX, lastY;

	boolean isDelay = false;

	/**
	 * Set when a press starts on the camera square while AreaSquare is on; later move and up
	 * events then extend the area stroke.
	 */
	boolean wasSquare = false;
	
    /**
     * Holds the desc of the square pressed at ACTION_DOWN; it is emptied when the finger slides
     * off that square and after every release.
     */
    String DownSquare = "";
	
	public ArrayList<Square> Squares;

    float angle = 0;
	public MainRenderer(Context ctx) {
		Square.AddBitmap(ctx,"main","camera512.png");
		Square.AddBitmap(ctx,"main","bbutton.png");
		Square.AddBitmap(ctx,"main","chart512.png");
		Square.AddBitmap(ctx,"main","label.png");
		Square.AddBitmap(ctx,"main","bplay.png");
		Square.AddBitmap(ctx,"main","bpause.png");
		Square.AddBitmap(ctx,"main","brec.png");
		Square.AddBitmap(ctx,"main","brecd.png");
		Square.AddBitmap(ctx,"main","bwindow.png");
		Square.AddBitmap(ctx,"main","boptions.png");
		Square.AddBitmap(ctx,"main","bsquare.png");
		Square.AddBitmap(ctx,"main","bsqplay.png");
		Square.AddBitmap(ctx,"main","bsquare_e.png");
		Square.AddBitmap(ctx,"main","bsqplay_e.png");
		Square.AddBitmap(ctx,"main","msens.png");
		Square.AddBitmap(ctx,"main","psens.png");
		Square.AddBitmap(ctx,"main","mfall.png");
		Square.AddBitmap(ctx,"main","pfall.png");
		Square.AddBitmap(ctx,"main","test.png");
		Square.AddBitmap(ctx,"main","area.png");
		
		Square.AddBitmapWithName(ctx,"main","blank256.png","osd");
		Square.AddBitmapWithName(ctx,"main","black.png","background");
		
        Squares = new ArrayList<Square>();
        
        // Squares are drawn in list order, so the background goes first and the half-transparent
        // area overlay sits on the camera square with the same rectangle; EnablePoint assumes the
        // camera rectangle is 10..920 by 10..580.
        Square.AddSquare(ctx,Squares,0,0,1280,720,"background",3,false,0);
        Square.AddSquare(ctx,Squares,10,10,920,580,"camera",1,false,0);
        Square.AddSquare(ctx,Squares,10,10,920,580,"area",0,false,0);
        Square.AddSquare(ctx,Squares,20,380,220,580,"osd",0,false,0);
        Square.AddSquare(ctx,Squares,10,590,1270,710,"chart",0,false,0);
        Square.AddSquare(ctx,Squares,940,10,1270,80,"label",0,false,0);
        
        // The bplay square also serves as pause; onDrawFrame swaps its texture while the preview
        // runs.
        Square.AddSquare(ctx,Squares,940,90,1095,180,"bplay",0,false,0);
        Square.AddSquare(ctx,Squares,1115,90,1270,180,"brec",0,false,0);
        Square.AddSquare(ctx,Squares,940,190,1095,280,"bwindow",0,false,0);
        Square.AddSquare(ctx,Squares,1115,190,1270,280,"boptions",0,false,0);
        Square.AddSquare(ctx,Squares,940,290,1095,380,"bsquare",0,false,0);
        Square.AddSquare(ctx,Squares,1115,290,1270,380,"bsqplay",0,false,0);   
    
        Square.AddSquare(ctx,Squares,940,390,1095,480,"msens",0,false,0);
        Square.AddSquare(ctx,Squares,1115,390,1270,480,"psens",0,false,0);
        Square.AddSquare(ctx,Squares,940,490,1095,580,"mfall",0,false,0);
        Square.AddSquare(ctx,Squares,1115,490,1270,580,"pfall",0,false,0);
	}

	public void init() {
		Square.SetButton(Squares,"bplay",false,"menu",false);
		Square.SetButton(Squares,"bpause",false,"menu",false);
		Square.SetButton(Squares,"brec",false,"menu",false);
		Square.SetButton(Squares,"bsquare",false,"menu",false);
		Square.SetButton(Squares,"bsqplay",false,"menu",false);
		Square.SetButton(Squares,"boptions",false,"menu",false);
		Square.SetButton(Squares,"bwindow",false,"menu",false);
		
		Square.SetButton(Squares,"psens",false,"menu",false);
		Square.SetButton(Squares,"msens",false,"menu",false);
		Square.SetButton(Squares,"pfall",false,"menu",false);
		Square.SetButton(Squares,"mfall",false,"menu",false);

		// Of the squares reset here, camera is the only one passed true as the last argument.
		Square.SetButton(Squares,"camera",false,"menu",true); //one pressed

		// Rebuilds AreaBitmap from the saved AreaList, so the stored area shows on the camera
		// square.
		LoadPoints();

		ViewRenderer.initOSD = true;
	}
	
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		// This runs once after start-up. It starts the preview if startRec or startPreview is set,
		// and with startRec it also arms the blinking delay of the record button.
		if (MDActivity.main.isAfterStart) {
			MDActivity.main.isAfterStart = false;
			
			if (MDActivity.startRec | MDActivity.startPreview) {
				if (MDActivity.startRec) {
					delayStart = MDActivity.getTime();
					isDelay = true;
				}

				CamLayer.isRecording = MDActivity.startRec;
				MDActivity.AreaEnabled = MDActivity.startArea;
				
				MDActivity.main.mPreview.StartPreview();
			}
		}
		
		// A pending resume restarts the preview only once the activity is no longer paused.
		if (MDActivity.main.pausePlay & !MDActivity.main.isPaused) { 
			MDActivity.main.pausePlay = false;
			MDActivity.main.mPreview.StartPreview();
		}
		
		if (isTest) gl.glClearColor(1.0f,1.0f,1.0f,1.0f);
		if (!isTest) gl.glClearColor(0.0f,0.0f,0.0f,0.0f);

		gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
		gl.glLoadIdentity();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// One texture-coordinate buffer is set for the whole frame and is shared by every square.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, MDActivity.main.mTextureBuffer);
		
		// With 5000 and 250, isTick flips whenever more than 250 units have passed since the last
		// flip, which gives roughly twenty blinks before isDelay clears. delayTick starts at 0, so
		// the first check flips at once.
		if (isDelay) {
			if (MDActivity.getTime() - delayStart > DELAY_TIME) {isDelay = false;}
			if (MDActivity.getTime() - delayTick> TICK_TIME) 
			{
				delayTick = MDActivity.getTime();
				isTick = !isTick;
			}
		}

		for (int i=0;i<Squares.size();i++) {
			gl.glLoadIdentity();
			// Each square starts again from identity, moved by the shared depth MDActivity.z.
			gl.glTranslatef(0, 0, MDActivity.z);
			Square square = Squares.get(i);
			Square.CheckColor(gl,square,DownSquare);
			boolean allowDraw = true;
			gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
			
			if (square.desc == "background") {Square.AssignTex(gl,"main/background");}
			
			// When the preview runs, the live camera texture is used; if binding it fails, or
			// there is no preview, the static camera512 image is shown instead.
			if (square.desc == "camera") {
				if (CamLayer.isPreviewRunning) {
					if (!MDActivity.main.viewRenderer.bindCameraTexture(gl)) {
						Square.AssignTex(gl,"main/camera512");
					}
				} else {
					Square.AssignTex(gl,"main/camera512");
				}
			}
			if (square.desc == "chart") {Square.AssignTex(gl,"main/chart512");}
			if (square.desc == "osd") {Square.AssignTex(gl,"main/osd");}
			if (square.desc == "label") {Square.AssignTex(gl,"main/label");}
			if (square.desc == "area") {
				gl.glColor4f(1.0f,1.0f,1.0f,0.5f);
				Square.AssignTex(gl,"main/area");
				// & binds tighter than |, so the overlay is drawn when (Mode is 0 and the area is
				// enabled) or the area is being edited, and in both cases only while the preview
				// runs.
				allowDraw = (MDActivity.Mode == 0 & MDActivity.AreaEnabled | MDActivity.AreaSquare) & CamLayer.isPreviewRunning;
			}
			if (square.desc == "logo") {Square.AssignTex(gl,"main/logo");}

			if (square.desc == "bplay") {
				if (!CamLayer.isPreviewRunning) {
					Square.AssignTex(gl,"main/bplay");
				} else {
					Square.AssignTex(gl,"main/bpause");
				}
			}
			if (square.desc == "bpause") {Square.AssignTex(gl,"main/bpause");}
			
			if (square.desc == "bwindow") {Square.AssignTex(gl,"main/bwindow");}
			
			// Not recording shows brecd. While recording, brec shows steadily, except during the
			// delay, when the texture alternates with brecd on each tick.
			if (square.desc == "brec") {
				if (CamLayer.isRecording) {
					if (isDelay & isTick) {
						Square.AssignTex(gl,"main/brecd");
					} else {
						Square.AssignTex(gl,"main/brec");
					}
				} else {
					Square.AssignTex(gl,"main/brecd");
				}
			}
			if (square.desc == "boptions") {Square.AssignTex(gl,"main/boptions");}

			if (square.desc == "bsquare") {
				if (MDActivity.AreaSquare) {
					Square.AssignTex(gl,"main/bsquare_e");
				} else {
					Square.AssignTex(gl,"main/bsquare");
				}
			}

			if (square.desc == "bsqplay") {
				if (MDActivity.AreaEnabled) {
					Square.AssignTex(gl,"main/bsqplay_e");
				} else {
					Square.AssignTex(gl,"main/bsqplay");
				}
			}
			
			if (square.desc == "msens") {Square.AssignTex(gl,"main/msens");}
			if (square.desc == "psens") {Square.AssignTex(gl,"main/psens");}
			if (square.desc == "mfall") {Square.AssignTex(gl,"main/mfall");}
			if (square.desc == "pfall") {Square.AssignTex(gl,"main/pfall");}
			
			if (square.desc.startsWith("test")) {Square.AssignTex(gl,"main/test");}

			// Test mode overrides every earlier allowDraw decision, including the area check.
			if (isTest) { allowDraw = square.desc.startsWith("test"); }
			
			if (allowDraw) {square.draw(gl);}
		}

		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		// splashTime is taken on the first frame; isStart stays true until SPLASH_TIME has passed
		// since then.
		if (splashTime == 0 & isStart) {
			splashTime = MDActivity.getTime();
		}
		
		startTime = MDActivity.getTime();

		if (isStart & startTime - splashTime >= SPLASH_TIME) {
			isStart = false;
		}
		
	}
	
	public void EnablePoint(float x,float y,boolean isStart, boolean isEnd) {
		// Screen point to 1280x720 layout, then into the camera square (10..920 x 10..580) as the
		// 320x240 area bitmap, clamped. (640,360) gives about (221.5,147.4).
		float newx = (1280 * x / MDActivity.Width - 10);
		float newy = (720 * y / MDActivity.Height - 10);

		// 910 and 570 are the camera square's width and height (920-10, 580-10), which scale the
		// point into the 320x240 bitmap.
		newx = 320 * newx / 910;
		newy = 240 * newy / 570;

		if (newx > 320) newx = 320;
		if (newx < 0) newx = 0;
		if (newy > 240) newy = 240;
		if (newy < 0) newy = 0;

		// The isStart parameter hides the field of the same name. A new stroke replaces
		// tempAreaBitmap with a blank 320x240 bitmap and starts a new path; later calls extend
		// that path.
		if (isStart) {
			MDActivity.main.viewRenderer.tempAreaBitmap.recycle();			
			MDActivity.main.viewRenderer.tempAreaBitmap = Bitmap.createBitmap(320,240,Bitmap.Config.ARGB_8888);
			
			path = new Path();
			path.moveTo(newx, newy);
			path.lineTo(newx, newy);
		}
		else
		{
			path.lineTo(newx, newy);
		}
		
		// Every call appends the current path, so the same Path object can be in _graphics many
		// times.
		_graphics.add(path);
		
		// At the end of a stroke, the drawn pixels become grid cells, then AreaBitmap is repainted
		// from the grid; before the end, only the initArea flag is raised.
		if (isEnd) {
			SavePoints();
			LoadPoints();
		} else {
			ViewRenderer.initArea = true;
		}
	}

	public void ClearPoints() {
		// Zeroing every cell and reloading leaves AreaBitmap empty.
		for (int i=0;i<MDActivity.main.AreaList.length;i++) {MDActivity.main.AreaList[i] = 0;}
		
		LoadPoints();
	}
	
	public void LoadPoints() {
		// The old bitmap is recycled before it is replaced, so nothing may still draw from it.
		MDActivity.main.viewRenderer.AreaBitmap.recycle();

		MDActivity.main.viewRenderer.AreaBitmap = Bitmap.createBitmap(320,240,Bitmap.Config.ARGB_8888);
		Bitmap myBitmap = MDActivity.main.viewRenderer.AreaBitmap;
		Canvas sourcecanvas = new Canvas(myBitmap);
		
		Paint myPaint = new Paint();
		myPaint.setARGB(255, 255, 0, 0);
		Rect srcR = new Rect();
		
		// Each of the 20x20 cells is 16x12 pixels; for example, cell x=1, y=1 (index 21) fills the
		// rectangle 16,12 to 32,24.
		float fw = myBitmap.getWidth() / 20.0f;
		float fh = myBitmap.getHeight() / 20.0f;
		
		for (int y=0;y<20;y++)
		{
			for (int x=0;x<20;x++)
			{
				// AreaList is indexed y*20+x, so it needs at least 400 entries.
				if (MDActivity.main.AreaList[y*20+x] == 1) 
				{
					srcR.left = Math.round(x*fw);
					srcR.top = Math.round(y*fh);
					srcR.right = Math.round((x+1)*fw);
					srcR.bottom = Math.round((y+1)*fh);
					sourcecanvas.drawRect(srcR, myPaint);
				}
			}
		}

		ViewRenderer.initArea = true;
	}
	
	public void SavePoints() {
		Bitmap myBitmap = MDActivity.main.viewRenderer.tempAreaBitmap;
		
		for (int y=0;y<myBitmap.getHeight();y++)
		{
			for (int x=0;x<myBitmap.getWidth();x++)
			{
				// Each pixel maps to a cell by x/16 and y/12; for example, pixel (100,50) gives fx
				// 6, fy 4 and index 86.
				int fx = (int)((20.0f/myBitmap.getWidth())*x);
				int fy = (int)((20.0f/myBitmap.getHeight())*y);
				
				// Only exact opaque red counts, and cells are only ever set to 1 here, so a new
				// stroke adds to the existing area; ClearPoints is what empties it.
				if (myBitmap.getPixel(x, y) == Color.RED) {
					MDActivity.main.AreaList[fy*20+fx] = 1;
				}
			}
		}
	}

	
	/**
	 * This is the stroke being drawn, replaced at the start of each new area stroke.
	 */
	Path path = new Path();

	public ArrayList<Path> _graphics = new ArrayList<Path>();

	public boolean onTouchEvent(final MotionEvent event) {
		// These are raw screen coordinates; getButton and EnablePoint map them to the layout.
		float x = event.getX();
		float y = event.getY();
		String abut;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			abut = Square.getButton(Squares,x,y);
			DownSquare = abut;
			lastX = x;
			lastY = y;
			wasSquare = false;

			if (abut == "camera" & MDActivity.AreaSquare) {
				wasSquare = true;
				EnablePoint(x,y,true,false);  //start a line at screen pos x,y
			}
			
			
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) { 
			if (wasSquare) {
				EnablePoint(x,y,false,false);  //draw a line at screen pos x,y
			}

			// Sliding off the pressed square cancels the press, so the release will not trigger
			// it.
			if (DownSquare != "") {
				abut = Square.getButton(Squares,x,y);
				if (!DownSquare.equalsIgnoreCase(abut)) {
					DownSquare = "";
				}
			}

			// initNoise is raised on every move, whatever is under the finger.
			ViewRenderer.initNoise = true;
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			abut = Square.getButton(Squares,x,y);
			// Finishing a stroke turns area detection on and saves the area.
			if (wasSquare) {
				EnablePoint(x,y,false,true);  //draw a line at screen pos x,y
				MDActivity.AreaEnabled = true;
				
				MDActivity.main.SaveDBArea();
			}
			
			if (abut == DownSquare) {
				if (abut == "bplay") {
					if (!CamLayer.isPreviewRunning) {
						MDActivity.main.mPreview.StartPreview();
					} else {
						MDActivity.main.mPreview.StopPreview();
					}
				}

				if (abut == "brec") {
					// Starting to record with useDelay arms the blink delay; stopping, or starting
					// without a delay, clears it.
					if (!CamLayer.isRecording & MDActivity.useDelay) {
						delayStart = MDActivity.getTime();
						isDelay = true;
					} else {
						isDelay = false;
					}
					CamLayer.isRecording = !CamLayer.isRecording;
					// A successful start of recording calls the camera's startPreview directly; if
					// that throws, the preview is marked as not running.
					if (CamLayer.isRecording) {
						try {							
							MDActivity.main.mPreview.mCamera.startPreview();
							CamLayer.isPreviewRunning = true;
						} catch (Exception e) {
							CamLayer.isPreviewRunning = false;
						}
					}
				}

				if (abut == "boptions") {
					CamLayer.isRecording = false;
					// settingsPlay records whether the preview was running before it is stopped
					// for the settings screen.
					MDActivity.main.mPreview.settingsPlay = CamLayer.isPreviewRunning;
					MDActivity.main.mPreview.StopPreview();
					MDActivity.main.settingsRenderer.init();
					MDActivity.CurrentLayout = MDActivity.LAYOUT_SETTINGS;
				}
				
				if (abut == "msens") {
					// Sensitivity and falloff are clamped to 1..9; for example, pressing psens at
					// 9 leaves it at 9. Each change raises initOSD and initSave.
					MDActivity.GlobalSensitivity--;
					if (MDActivity.GlobalSensitivity < 1) MDActivity.GlobalSensitivity = 1;
					ViewRenderer.initOSD = true;
					ViewRenderer.initSave = true;
				}

				if (abut == "psens") {
					MDActivity.GlobalSensitivity++;
					if (MDActivity.GlobalSensitivity > 9) MDActivity.GlobalSensitivity = 9;
					ViewRenderer.initOSD = true;
					ViewRenderer.initSave = true;
				}

				if (abut == "mfall") {
					MDActivity.Falloff--;
					if (MDActivity.Falloff < 1) MDActivity.Falloff = 1;
					ViewRenderer.initOSD = true;
					ViewRenderer.initSave = true;
				}

				if (abut == "pfall") {
					MDActivity.Falloff++;
					if (MDActivity.Falloff > 9) MDActivity.Falloff = 9;
					ViewRenderer.initOSD = true;
					ViewRenderer.initSave = true;
				}

				if (abut == "bsquare") {
					if (CamLayer.isPreviewRunning) {
						// Turning edit mode on wipes the existing area and clears startRec. It can
						// only be switched while the preview runs; otherwise it is forced off.
						if (!MDActivity.AreaSquare) {
							ClearPoints();
							MDActivity.startRec = false;
						}
						MDActivity.AreaSquare = !MDActivity.AreaSquare;
					} else {
						MDActivity.AreaSquare = false;
					}
				}

				if (abut == "bwindow") {
					// Mode cycles 0, 1, 2, 3, then back to 0.
					MDActivity.Mode++;
					if (MDActivity.Mode > 3) MDActivity.Mode = 0;
					ViewRenderer.initOSD = true;
					ViewRenderer.initSave = true;
				}

				if (abut == "bsqplay") {
					MDActivity.AreaEnabled = !MDActivity.AreaEnabled;
					
					// Enabling area detection leaves edit mode, so the two are not on together
					// after this button.
					if (MDActivity.AreaEnabled) MDActivity.AreaSquare = false;
					
					ViewRenderer.initSave = true;
				}
				
				if (abut == "quit") {
					MDActivity.isClosing = true;
					MDActivity.main.finish();
				}
			}
			DownSquare = "";
		}
		
		return true;
	}

	public void onPictureTaken(byte[] imageData, Camera c) {
	}

}
