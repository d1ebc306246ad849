/*
 * Runs an OpenGL ES surface that draws the app's current screen, turns camera preview frames into
 * a texture and checks them for motion. Preview frames arrive in onPreviewFrame and go to
 * MakeYUVBitmap2, which fills frameData under frameLock; bindCameraTexture later uploads that
 * buffer on the GL thread. onDrawFrame acts on one-shot request flags to rebuild textures, holds a
 * frame period of about FRAME_RATE milliseconds, then hands drawing to the renderer for
 * MDActivity.CurrentLayout. Two threads started in onSurfaceChanged redraw the chart once per
 * second and take requested snapshots and settings saves.
 */
package selmeno.apps.md;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ViewRenderer extends GLSurfaceView implements SurfaceHolder.Callback,
Camera.PreviewCallback,
GLSurfaceView.Renderer
{
    /**
     * The grid is 20 by 20 cells, so each motion array has 400 entries.
     */
    public final static int Rows = 20;
    public final static int Columns = 20;

    public static boolean initDP = false;
    public static boolean initAudio = false;
    /**
     * initArea, initCheck, initOSD and initLabel are one-shot requests; onDrawFrame clears each
     * one before rebuilding its texture, so a request set during a rebuild is served on the next
     * frame.
     */
    public static boolean initArea = false;
    public static boolean initLabel = false;

    public static boolean initOSD = false;
    /**
     * Minimum gap between analysed preview frames, compared against differences of
     * MDActivity.getTime().
     */
    public static int MOTION_TIME = 200;

    public static boolean initRes = false;
    public static boolean initCheck = false;
    public static boolean initTrack = false;

    /**
     * A frame period in milliseconds, not a rate: 33 ms caps drawing at about 30 frames per
     * second.
     */
    public static int FRAME_RATE = 33;
    long endTime = 0;
    long startTime = 0;
    long dt = 0;

    long splashTime = 0;

    boolean isTexLoaded = false;
    public static boolean initNoise = false;
    /**
     * Consumed by the snapshot thread, which clears it and saves the settings.
     */
    public static boolean initSave = false;
    /**
     * True only while onPreviewFrame is running.
     */
    public static boolean isScanning = false;
    public static boolean testBack = false;

    String Item1 = "1";
    String Item2 = "2";
    String Item3 = "3";
    String Item4 = "4";
    String Item5 = "5";
    String Item6 = "6";


    boolean initMenu = false;
    boolean initChart= false;

    /**
     * Alternates on each qualifying motion hit, so only every other hit requests a snapshot.
     */
    public boolean wasFull = false;
    /**
     * Request picked up by snapshotRunner; takingSnapshot guards against a second picture starting
     * while one is in progress.
     */
    public boolean takeSnapshot = false;
    public boolean takingSnapshot = false;

    /**
     * Side length of the square RGB image uploaded as the camera texture.
     */
    public static final int npotSize = 256;
    FloatBuffer cubeBuff;
    FloatBuffer texBuff;

    Bitmap cameraBitmap;
    Bitmap maskBitmap;
    int[] cameraTexture;

    /**
     * Texture name generated in onSurfaceCreated and bound by bindCameraTexture.
     */
    private int textureName;

    /**
     * Chooses which of MotionA1 and MotionA2 is the source grid and which is the destination.
     */
    boolean isFirst = true;

    public static int TrackWidth = 400;

    boolean isConverting = false;

    int initItem = -1;

    boolean initFixed = true;

    public static int curBack = 1;

    long lastmotion = 0;

    DecimalFormat fmt = new DecimalFormat("#,##0;-#");

    /**
     * Written by the chart thread and read on the GL thread, each holding the bitmap's monitor
     * while touching it.
     */
    public Bitmap ChartBitmap = null;

    /**
     * Camera-sized bitmaps that keep every area stroke drawn by makeArea, since nothing here
     * clears them.
     */
    public Bitmap AreaBitmap = null;
    public Bitmap tempAreaBitmap = null;


    /**
     * Each thread is created at most once, so later surface changes do not start duplicates.
     */
    public Thread myRefreshThread = null;
    public Thread mySnapshotThread = null;


    int onDrawFrameCounter = 1;

    Rect srcR = new Rect();
    Rect dstR = new Rect();

    /**
     * Converted frame pixels, created on the first preview frame and shared between the camera
     * callback and the GL thread under frameLock.
     */
    private ByteBuffer frameData = null;

    byte[] myBuffer = new byte[MDActivity.CameraHeight * MDActivity.CameraWidth * 3];

    long lastBack = 0;

    /**
     * Side length in pixels of the dot mask.
     */
    int dotsize = 26;

    /**
     * The two grids swap roles after each analysed frame, so one holds the previous analysis while
     * the other receives the new one.
     */
    int[] MotionA1 = new int[Rows * Columns];
	int[] MotionA2 = new int[Rows * Columns];
    /**
     * Dot mask of 26 × 26 = 676 bytes, 1 where the drawn dot has a non-zero pixel and 0 elsewhere.
     */
    byte[] dotArray = new byte[dotsize*dotsize];
    /**
     * One falloff byte per grid cell, passed to the converter.
     */
    byte[] Falloff = new byte[Rows * Columns];
    private boolean isTextureInitialized = false;
    private ReentrantLock frameLock = new ReentrantLock();


    /**
     * Builds the dot mask, sets up the area bitmaps and grid divisors, then configures EGL and
     * installs this object as its own renderer.
     */
    public ViewRenderer(Context ctx) {
        super(ctx);

        isTexLoaded = false;

        // Create bitmap with filled dot.

        Bitmap dotBitmap = Bitmap.createBitmap(dotsize, dotsize, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(dotBitmap);
        Paint cPaint = new Paint();
        cPaint.setARGB(255,255,0,0);
        // A red dot of radius 5 centred at (13, 13).
        canvas2.drawCircle(dotsize/2, dotsize/2, 5f, cPaint);
        for (int x = 0; x < dotsize; x++) {
            for (int y = 0; y < dotsize; y++) {
                // Index is dotsize*x+y, so the mask is stored column by column; for example x=2,
                // y=3 gives 55.
                int dx = dotsize*x+y;
                if (dotBitmap.getPixel(x,y) == 0) dotArray[dx] = 0;
                else dotArray[dx] = 1;
            }
        }
        dotBitmap.recycle();


        AreaBitmap = Bitmap.createBitmap(MDActivity.CameraWidth, MDActivity.CameraHeight, Bitmap.Config.ARGB_8888);
        tempAreaBitmap = Bitmap.createBitmap(MDActivity.CameraWidth, MDActivity.CameraHeight, Bitmap.Config.ARGB_8888);

        // Pixels per cell in thousandths, for fixed-point integer math; for example, a width of
        // 640 gives 640*1000/20 = 32000, meaning 32.000 px per column.
        xdiv = MDActivity.CameraWidth * 1000 / Columns;
        ydiv = MDActivity.CameraHeight * 1000 / Rows;

        // Texels per cell in thousandths for the 256 texture: 256*1000/20 = 12800, meaning 12.8
        // texels per cell.
        xdiv512 = npotSize * 1000 / Columns;
        ydiv512 = npotSize * 1000 / Rows;

        getHolder().setFormat(PixelFormat.RGBA_8888);
        // Asks for an 8-bit RGBA config with no depth or stencil buffer.
        setEGLConfigChooser(8,8,8,8,0,0);

        // GLSurfaceView requires the config chooser to be set before setRenderer, so this order
        // must stay.
        setRenderer(this);

        requestFocus();
        setFocusableInTouchMode(true);

        isScanning = false;
    }


    /**
     * Must run on the GL thread. For each of the six checkboxes flagged in CheckChange, draws the
     * on or off asset with its name at (120, 60) and replaces texture "settings/checkbox1" to
     * "settings/checkbox6".
     */
    public void makeCheck(GL10 gl)
    {
        for (int i = 0; i < 6; i++) {
            if (MDActivity.main.CheckChange.get(i)) {
                Bitmap mBitmap;
                if (MDActivity.main.CheckOn.get(i)) {
                    mBitmap = Square.getBitmapFromAsset(MDActivity.main, "settings/checkon.png");
                } else {
                    mBitmap = Square.getBitmapFromAsset(MDActivity.main, "settings/checkoff.png");
                }
                // Copies the asset into a new mutable bitmap so text can be painted on it and the
                // asset bitmap can be recycled.
                Bitmap mBitmap2 = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(mBitmap2);
                Rect src = new Rect();
                src.left = 0;
                src.top = 0;
                src.right = mBitmap.getWidth();
                src.bottom = mBitmap.getHeight();
                canvas1.drawBitmap(mBitmap, src, src, null);
                mBitmap.recycle();
                Paint myText = new Paint();
                myText.setTypeface(MDActivity.main.tf);

                myText.setTextSize(30);
                myText.setARGB(200, 255, 255, 255);

                String mt = MDActivity.main.CheckNames.get(i);
                canvas1.drawText(mt, 120, 60, myText);

                Square.replaceSquareTexture(gl, mBitmap2, Square.GetTexIndex(MDActivity.main.GameBitmapNames, "settings/checkbox" + Integer.toString(i + 1)), MDActivity.main.textures, MDActivity.main.GameBitmaps);
            }
            // Cleared for every index, whether it was changed or not.
            MDActivity.main.CheckChange.set(i, false);
        }
    }


    /**
     * Draws MDActivity.main.slabel over the label asset and replaces the "settings/slabel"
     * texture; it must run on the GL thread.
     */
    public void makeLabel(GL10 gl)
    {

        Bitmap mBitmap = Square.getBitmapFromAsset(MDActivity.main, "settings/slabel.png");

        Bitmap mBitmap2 = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas1 = new Canvas(mBitmap2);

        Rect src = new Rect();
        src.left = 0;
        src.top = 0;
        src.right = mBitmap.getWidth();
        src.bottom = mBitmap.getHeight();

        canvas1.drawBitmap(mBitmap, src, src, null);
        mBitmap.recycle();

        Paint myText = new Paint();
        myText.setTypeface(MDActivity.main.tf);

        // Text height equals the bitmap height, and the baseline is the bottom edge.
        myText.setTextSize(mBitmap2.getHeight());
        myText.setARGB(255, 255, 255, 255);

        String mt = MDActivity.main.slabel;

        // Centred horizontally: x = (width − text width) / 2, so a 256 px bitmap and 100 px of
        // text give x = 78.
        canvas1.drawText(mt, (mBitmap2.getWidth() - myText.measureText(mt)) / 2f, mBitmap2.getHeight(), myText);

        Square.replaceSquareTexture(gl, mBitmap2, Square.GetTexIndex(MDActivity.main.GameBitmapNames, "settings/slabel"), MDActivity.main.textures, MDActivity.main.GameBitmaps);

    }


    public void initTrack(GL10 gl)
    {
    }


    /**
     * Strokes each pending path from mainRenderer._graphics once, in 10 px red with round joins,
     * onto both area bitmaps, then empties the list so the same path is never drawn twice.
     */
    public void makeArea(GL10 gl)
    {
        Canvas canvas1 = new Canvas(AreaBitmap);
        Canvas canvas2 = new Canvas(tempAreaBitmap);

        Paint myPaint = new Paint();
        myPaint.setARGB(255, 255, 0, 0);
        myPaint.setStrokeWidth(10);
        myPaint.setDither(true);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeJoin(Paint.Join.ROUND);
        myPaint.setStrokeCap(Paint.Cap.ROUND);
        myPaint.setAntiAlias(true);

        ArrayList<Path> myg = MDActivity.main.mainRenderer._graphics;

        for (int i = 0; i < myg.size(); i++) {
            canvas1.drawPath(myg.get(i), myPaint);
            canvas2.drawPath(myg.get(i), myPaint);
        }
        myg.clear();

        // A copy is handed to the texture replacement, so AreaBitmap itself stays here and keeps
        // collecting strokes.
        Bitmap myBitmap = Bitmap.createBitmap(AreaBitmap);
        Square.replaceSquareTexture(gl, myBitmap, Square.GetTexIndex(MDActivity.main.GameBitmapNames, "main/area"), MDActivity.main.textures, MDActivity.main.GameBitmaps);

    }


    /**
     * Draws the sensitivity and falloff readouts onto a blank asset-sized bitmap and replaces the
     * "main/osd" texture.
     */
    public void makeOSD(GL10 gl)
    {

        Bitmap mBitmap = Square.getBitmapFromAsset(MDActivity.main, "main/blank256.png");

        Bitmap mBitmap2 = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas1 = new Canvas(mBitmap2);
        Paint myText = new Paint();
        myText.setTypeface(MDActivity.main.tf);
        myText.setFakeBoldText(true);
        myText.setAntiAlias(true);
        myText.setTextSize(28);
        myText.setARGB(200, 0, 255, 0);


        // For Mode 3 and above the overlay stays empty.
        if (MDActivity.Mode < 3)
        {
            String strFPS = "Sensitivity: "+Integer.toString(MDActivity.GlobalSensitivity);
            canvas1.drawText(strFPS, 10, 200, myText);

            strFPS = "Falloff: "+Integer.toString(MDActivity.Falloff);
            canvas1.drawText(strFPS, 10, 240, myText);


        }


        mBitmap.recycle();


        Square.replaceSquareTexture(gl, mBitmap2, Square.GetTexIndex(MDActivity.main.GameBitmapNames, "main/osd"), MDActivity.main.textures, MDActivity.main.GameBitmaps);

    }


    /**
     * Runs on the GL thread each time a context is created; it sets blending, depth and culling
     * state and makes one texture name for camera frames.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {

        MDActivity.main.InitPM();

        gl.glClearColor(0,0,0,0);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);

        gl.glEnable(GL10.GL_CULL_FACE);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);


        int textures1[] = new int[1];
        gl.glGenTextures(1, textures1, 0);

        textureName = textures1[0];

    }


    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        if(height == 0) { 						//Prevent A Divide By Zero By
            height = 1; 						//Making Height Equal One
        }

        // The projection uses a fixed 1280:720 aspect (about 1.78) whatever the real surface size,
        // so the scene stretches to fit the viewport.
        float gameWidth = 1280;
        float gameHeight = 720;

        MDActivity.Width = width;
        MDActivity.Height = height;

        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        // Lets Square use textures whose sides are not powers of two when the driver supports
        // them.
        if (extensions.contains("GL_OES_texture_npot"))
        {
            Square.useNPOT = true;
        }


        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0f, gameWidth / gameHeight, 0.1f, 500.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        if (myRefreshThread == null)
        {
            myRefreshThread = new Thread(new secondCountDownRunner());
            myRefreshThread.start();
        }

        if (mySnapshotThread == null)
        {
            mySnapshotThread = new Thread(new snapshotRunner());
            mySnapshotThread.start();
        }

    }

    /**
     * Order per frame: load textures once, serve pending texture rebuilds, wait out the frame
     * period, then draw the active layout.
     */
    public void onDrawFrame(GL10 gl) {

        if (!MDActivity.isClosing)
        {
            if (!MDActivity.isRendered)
            {
                MDActivity.isRendered = true;
            }

            if (!isTexLoaded)
            {
                // Set before loading so the load runs only once for this view.
                isTexLoaded = true;
                MDActivity.main.textures = Square.loadSquareTextures(gl, MDActivity.main.GameBitmapNames, MDActivity.main.GameBitmaps);
            }

            // The chart texture is replaced while holding ChartBitmap's monitor, the same lock the
            // chart thread holds while drawing into it.
            if ((initChart) & (ChartBitmap != null))
            {
                initChart = false;

                synchronized (ChartBitmap)
                {
                    Square.replaceSquareTexture(gl, ChartBitmap, Square.GetTexIndex(MDActivity.main.GameBitmapNames, "main/chart512"), MDActivity.main.textures, MDActivity.main.GameBitmaps);
                }
            }


            if (initArea)
            {
                initArea = false;
                makeArea(gl);
            }

            if (initCheck)
            {
                initCheck = false;
                makeCheck(gl);
            }

            if (initOSD)
            {
                initOSD = false;
                makeOSD(gl);
            }

            if (initLabel)
            {
                initLabel = false;
                makeLabel(gl);
            }

            endTime = System.currentTimeMillis();

            // dt covers the time since the previous startTime, including the last layout draw and
            // this frame's rebuilds; a dt of 12 ms leads to a sleep of 21 ms.
            dt = endTime - startTime;

            if (dt < FRAME_RATE)
            {
                try {
                    Thread.sleep(FRAME_RATE - dt);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            startTime = System.currentTimeMillis();


            // Checked again because closing may have begun during the sleep.
            if (!MDActivity.isClosing)
            {

                // Draw the current scene.

                if (MDActivity.CurrentLayout == MDActivity.LAYOUT_MAIN)
                {
                    MDActivity.main.mainRenderer.onDrawFrame(gl);
                }
                if (MDActivity.CurrentLayout == MDActivity.LAYOUT_SETTINGS)
                {
                    MDActivity.main.settingsRenderer.onDrawFrame(gl);
                }
                if (MDActivity.CurrentLayout == MDActivity.LAYOUT_AFTER_START)
                {
                    MDActivity.main.afterstartRenderer.onDrawFrame(gl);
                }
                if (MDActivity.CurrentLayout == MDActivity.LAYOUT_CAMERA)
                {
                    MDActivity.main.cameraRenderer.onDrawFrame(gl);
                }
                if (MDActivity.CurrentLayout == MDActivity.LAYOUT_PHOTO)
                {
                    MDActivity.main.photoRenderer.onDrawFrame(gl);
                }
                if (MDActivity.CurrentLayout == MDActivity.LAYOUT_MOTION)
                {
                    MDActivity.main.motionRenderer.onDrawFrame(gl);
                }
                if (MDActivity.CurrentLayout == MDActivity.LAYOUT_ABOUT)
                {
                    MDActivity.main.aboutRenderer.onDrawFrame(gl);
                }

            }
        }

    }


    // Override so we can receive touch events.
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (MDActivity.CurrentLayout == MDActivity.LAYOUT_MAIN)
        {
            MDActivity.main.mainRenderer.onTouchEvent(event);
        }
        if (MDActivity.CurrentLayout == MDActivity.LAYOUT_SETTINGS)
        {
            MDActivity.main.settingsRenderer.onTouchEvent(event);
        }
        if (MDActivity.CurrentLayout == MDActivity.LAYOUT_AFTER_START)
        {
            MDActivity.main.afterstartRenderer.onTouchEvent(event);
        }
        if (MDActivity.CurrentLayout == MDActivity.LAYOUT_CAMERA)
        {
            MDActivity.main.cameraRenderer.onTouchEvent(event);
        }
        if (MDActivity.CurrentLayout == MDActivity.LAYOUT_PHOTO)
        {
            MDActivity.main.photoRenderer.onTouchEvent(event);
        }
        if (MDActivity.CurrentLayout == MDActivity.LAYOUT_MOTION)
        {
            MDActivity.main.motionRenderer.onTouchEvent(event);
        }
        if (MDActivity.CurrentLayout == MDActivity.LAYOUT_ABOUT)
        {
            MDActivity.main.aboutRenderer.onTouchEvent(event);
        }


        // Returning true consumes every event, so the view keeps getting the rest of each gesture.
        return true;
    }

    /**
     * Returns false until the first frame has been converted; otherwise binds the camera texture
     * and uploads frameData as a 256 × 256 RGB image.
     */
    public boolean bindCameraTexture(GL10 gl)
    {
        boolean res = false;

        if (frameData != null)
        {
            res = true;
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);

            // Holding the lock stops the camera callback from rewriting frameData during the
            // upload.
            frameLock.lock();
            isTextureInitialized = false;

            if (!isTextureInitialized) {
                gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, npotSize, npotSize, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, frameData);
                isTextureInitialized = true;
            } else {
                gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, npotSize, npotSize, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, frameData);
            }

            frameLock.unlock();

            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        }

        // Cleared on every call, whether or not a frame was bound.
        isConverting = false;

        return(res);
    }

    // Receives each camera preview frame and runs the motion analysis on it.
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        myLog.w("PF", "OK");
        isScanning = true;

        boolean isNeeded = false;

        // Only one frame per MOTION_TIME interval is marked for analysis; with lastmotion at 1000,
        // a frame at 1150 is skipped and one at 1201 is analysed.
        if (MDActivity.getTime() - lastmotion > MOTION_TIME) {
            lastmotion = MDActivity.getTime();
            isNeeded = true;
        }

        if (isNeeded)
        {
            // On each analysed frame the 500-slot chart history moves one slot left: slot 0 is
            // dropped and slot 499 is emptied, ready for a snapshot time.
            MDActivity.main.Chart.set(0, null);
            for (int i = 0; i < 499; i++)
            {
                MDActivity.main.Chart.set(i, MDActivity.main.Chart.get(i + 1));
            }
            MDActivity.main.Chart.set(499, null);
        }


        // Conversion runs only while the preview is running, and under frameLock so
        // bindCameraTexture never reads a half-written buffer.
        if (CamLayer.isPreviewRunning)
        {
            frameLock.lock();
            MakeYUVBitmap2(data, camera, isNeeded);
            frameLock.unlock();
        }

        isScanning = false;
    }


    /**
     * Converts a preview frame into frameData and, when doAnalyze is set, runs the grid analysis;
     * a result of 1 counts as motion and may request a snapshot.
     */
    public void MakeYUVBitmap2(byte[] data, Camera mCamera, boolean doAnalyze)
    {
        int[] src;
        int[] dst;

        if (isFirst)
        {
            src = MotionA1;
            dst = MotionA2;
        }
        else
        {
            src = MotionA2;
            dst = MotionA1;
        }

        int analyze = 0;
        if (doAnalyze)
        {
            // Flipped after src and dst are chosen, so the next analysed frame uses the swapped
            // pair; frames in between keep the same pair.
            isFirst = !isFirst;
            analyze = 1;
        }

        int usearea = 0;
        if (MDActivity.AreaEnabled)
        {
            usearea = 1;
        }


        // Create the buffer.
        if (frameData == null) {
            // Allocated once: 256 × 256 × 4 = 262144 bytes, whose backing array is passed straight
            // to the converter.
            frameData = ByteBuffer.allocate(npotSize * npotSize * 4);
        }

        // The area list applies only when usearea is 1, and analysis runs only when analyze is 1.
        int res = MDActivity.main.yuv420sp2rgb(data, MDActivity.CameraWidth, MDActivity.CameraHeight, npotSize, frameData.array(), Columns, Rows, src, dst, Falloff, MDActivity.GlobalSensitivity, (byte) MDActivity.Falloff, MDActivity.main.AreaList, usearea, MDActivity.Mode, analyze, dotArray);


        if (res == 1)
        {
            myLog.w("REC", "ACTIVE");
        }

        // With recording on, no delay and an analysed hit, wasFull alternates: the first hit
        // requests a snapshot, the second only resets, the third requests again; frames without
        // motion leave wasFull as it is.
        if (!MDActivity.main.mainRenderer.isDelay & CamLayer.isRecording & res == 1 & doAnalyze)
        {
            if (!wasFull)
            {
                takeSnapshot = true;
                wasFull = true;
            }
            else
            {
                wasFull = false;
            }
        }

    }



    /**
     * Once a second, while not closing and with the preview running, calls SendMails, redraws the
     * chart, scales it into a 512 × 512 ChartBitmap and sets initChart so the GL thread replaces
     * the texture.
     */
    class secondCountDownRunner implements Runnable {

        @Override
        public void run() {

            while (!Thread.currentThread().isInterrupted())
            {
                if (!MDActivity.isClosing & CamLayer.isPreviewRunning)
                {
                    MDActivity.main.SendMails();

                    Bitmap myBitmap = Square.getBitmapFromAsset(MDActivity.main, "main/chart.png");
                    Bitmap myBitmap2 = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas1 = new Canvas(myBitmap2);


                    Rect srcR1 = new Rect();
                    Rect dstR1 = new Rect();

                    srcR1.left = 0;
                    srcR1.top = 0;
                    srcR1.right = myBitmap.getWidth();
                    srcR1.bottom = myBitmap.getHeight();

                    canvas1.drawBitmap(myBitmap, srcR1, srcR1, null);


                    Paint myPaint = new Paint();
                    myPaint.setARGB(200, 0, 0, 0);
                    // Starting at −160 lets the first filled slot always get a time label; after
                    // that labels are at least 41 slots (82 px) apart.
                    int lasti = -160;


                    Paint myText = new Paint();
                    myText.setTypeface(MDActivity.main.tf2);

                    myText.setTextSize(25);
                    myText.setARGB(200, 0, 0, 0);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");


                    for (int i = 0; i < 500; i++) {
                        Date ml = MDActivity.main.Chart.get(i);
                        if (ml != null) {
                            // Each slot is 2 px wide starting at x = 14; slot 10 draws from x = 34
                            // to 36.
                            canvas1.drawLine((i * 2) + 14, -10, (i * 2) + 2 + 14, 41, myPaint);


                            if (i - lasti > 40) {
                                String currentDateandTime = sdf.format(ml);

                                // The time label is centred on the slot's x position, with its
                                // baseline at y = 62.
                                canvas1.drawText(currentDateandTime, (i * 2) + 14 - (myText.measureText(currentDateandTime) / 2), 62, myText);
                                lasti = i;
                            }
                        }
                    }

                    Bitmap dBitmap = MDActivity.main.viewRenderer.ChartBitmap;

                    // A new 512 × 512 target is made when none exists yet or the old one has been
                    // recycled.
                    if (dBitmap == null || dBitmap.isRecycled())
                    {
                        dBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                    }

                    Canvas canvas2 = new Canvas(dBitmap);

                    dstR1.left = 0;
                    dstR1.top = 0;
                    dstR1.right = dBitmap.getWidth();
                    dstR1.bottom = dBitmap.getHeight();

                    // Drawn under the same monitor that onDrawFrame holds while uploading.
                    synchronized (dBitmap)
                    {
                        canvas2.drawBitmap(myBitmap2, srcR1, dstR1, null);
                    }

                    if (MDActivity.main != null)
                    {
                        MDActivity.main.viewRenderer.ChartBitmap = dBitmap;
                    }

                    myBitmap.recycle();
                    myBitmap2.recycle();

                    initChart = true;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Re-interrupt the thread
                    Thread.currentThread().interrupt();
                }
            }
        }
    }



    /**
     * Polls every 10 ms. A pending snapshot request is cleared, chart slot 499 is stamped with the
     * current time, and a picture is taken; a pending settings save is then run.
     */
    class snapshotRunner implements Runnable {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted())
            {
                if (!takingSnapshot & takeSnapshot & !MDActivity.isClosing)
                {
                    // Set before the request is cleared, so a request raised during TakePicture
                    // waits for the next poll.
                    takingSnapshot = true;
                    takeSnapshot = false;

                    // Set chart time.
                    MDActivity.main.Chart.set(499, new Date());

                    MDActivity.main.mPreview.TakePicture();


                    takingSnapshot = false;
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Re-interrupt the thread
                    Thread.currentThread().interrupt();
                }

                // Settings are saved on this thread, after the sleep, so the GL and camera threads
                // are not blocked.
                if (!MDActivity.isClosing & initSave)
                {
                    initSave = false;
                    MDActivity.main.SaveDBSettings();
                }

            }
        }

    }



    /**
     * Cell sizes in thousandths of a pixel or texel, computed in the constructor.
     */
    int ydiv;

    int xdiv;
    int xdiv512;
    int ydiv512;
	
}
