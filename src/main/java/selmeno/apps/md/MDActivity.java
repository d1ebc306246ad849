/*
 * Runs a full-screen landscape camera app that watches for motion, saves photos and can email
 * them, and holds most of its state in public static fields that other classes reach through the
 * static main reference. onCreate reads settings through DBAdapter, creates one renderer per
 * layout id, and stacks a ViewRenderer overlay on top of a CamLayer preview. Key presses go to the
 * renderer picked by CurrentLayout. TakePicture writes camera JPEG bytes to dated folders and
 * queues their paths in MailFiles, which SendMails empties. The full version is unlocked by a
 * database row keyed on an MD5 of the device ID and package name, added after an in-app purchase
 * or after getCP matches a server entry.
 */
package selmeno.apps.md;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import selmeno.apps.md.util.Base64;
import selmeno.apps.md.util.Base64DecoderException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDActivity extends Activity 
{
	public Typeface tf = null;
	public Typeface tf2 = null;

	/**
	 * Loads the native library when the class is first used, so the native yuv420sp2rgb method can
	 * be linked; if the library is missing, class initialization fails with UnsatisfiedLinkError.
	 */
	static 
	{
		System.loadLibrary("yuv420sp2rgb");
	}

	/**
	 * Layout ids stored in CurrentLayout; onKeyDown compares against them to pick which renderer
	 * receives the Back key.
	 */
	public static final int LAYOUT_MAIN = 0;
	public static final int LAYOUT_SETTINGS = 1;
	public static final int LAYOUT_AFTER_START = 2;
	public static final int LAYOUT_CAMERA = 3;
	public static final int LAYOUT_PHOTO = 4;
	public static final int LAYOUT_MOTION = 5;
	public static final int LAYOUT_ABOUT = 6;

	public static boolean useLog = false;
	public static final String VIEW_LOG_TAG = "log";

	public static boolean isRendered = false;
	public static int CurrentLayout = LAYOUT_MAIN;

	public static int CameraWidth = 320;
	public static int CameraHeight = 240;
	public static int MaxWidth = 320;
	public static int MaxHeight = 240;
	public static int GLength = 200;

	public static String pack = "";
	
	public ArrayList <Bitmap> GameBitmaps;
	public ArrayList <String> GameBitmapNames;

	/**
	 * onCreate gives these control lists six slots each, and InitCheckBox and InitTrackBar address
	 * them by id minus one, so valid ids are 1 to 6.
	 */
	public ArrayList <String> CheckNames;
	public ArrayList <String> TrackNames;
	public ArrayList <String> MailFiles;

	public ArrayList <Boolean> CheckOn;
	public ArrayList <Boolean> CheckChange;
	public ArrayList <Integer> TrackNum;

	public FloatBuffer mTextureBuffer;
	int[] textures = null;

	public boolean pausePlay = false;
	public boolean isPaused = false;



	public MainRenderer mainRenderer=null;
	public SettingsRenderer settingsRenderer=null;
	public AfterStartRenderer afterstartRenderer=null;
	public CameraRenderer cameraRenderer=null;
	public PhotoRenderer photoRenderer=null;
	public MotionRenderer motionRenderer=null;
	public AboutRenderer aboutRenderer=null;

	/**
	 * Set to the newest instance in onCreate and cleared in onDestroy once counter reaches 2;
	 * getUsername uses it as its Context.
	 */
	public static MDActivity main = null;
	public static boolean isClosing = false;

	/**
	 * Counts onCreate calls in this process; onDestroy interrupts the overlay threads and may exit
	 * the process only when this is at least 2.
	 */
	static int counter = 0;
	public static boolean reloadingBitmaps = false;
	public PowerManager.WakeLock wl;
	boolean isSending = false;


	public boolean isAfterStart = true;


	public CamLayer mPreview; 
	public ViewRenderer viewRenderer;

	public static final int FMAX = 56;

	
	
	
	public static String FileFolder = "";


	public static int GlobalSensitivity = 5;
	public static int Falloff = 1;
	public static boolean AreaEnabled = false;
	public static boolean AreaSquare = false;
	public static int Mode = 0;
	public static boolean startRec = false;
	public static boolean startPreview = false;
	public static boolean startArea = false;

	public static boolean useFlash = false;
	public static boolean useMax = true;
	public static boolean useDelay = true;


	public static boolean autoflash = true;
	public static boolean shutter = true;
	
	public static boolean usefront = false;


	public static boolean sendMail = false;
	public static String sendMailuser = "";
	public static String sendMailpass = "";
	public static String sendMailsendTo = "";


	public static int resolution = 1;
	public static int maxresolutions = 5;


	public static int Width = 960;
	public static int Height = 554;

	public static int OWidth = Width;
	public static int OHeight = Height;

	public static float Scalex=1.0f;
	public static float Scaley=1.0f;
	public static float Scalez=0.04f;

	public static float Scale=1.0f;
	public static float z=-100.0f;

	public static String app_ver="";


	/**
	 * Registration key from onCreate; isok caches whether the database holds a row for it and
	 * gates emailing and billing.
	 */
	public static String mdIDE;
	public static Boolean isok = false;
	public static boolean isStarted = false;

    public static String CustomerID="";
    
	public static String mPack = "";
	public static String mString = "";

	public String slabel = "";
	
	public Handler mTransactionHandler = null;

	private Handler mHandler = null;

	private boolean wasInit = false;

	private Thread myLThread = null;
	private boolean isLicenseChecked = false;
	private boolean isClose = false;
	private long lTime = 0;


	private Intent bService = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	  	isRendered = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //this sets it to fullscreen
	    // requestWindowFeature has to come before setContentView, which is further down in this
	    // method, or Android throws an exception.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    counter++;
	    main = null;

		myLog.w("starting", "starting before");
    	myLog.w("starting", "starting ok");
    	main = this;

        // The registration key mixes ANDROID_ID with the package name, so it differs for each
        // device and each package.
        CustomerID = Secure.getString(MDActivity.this.getContentResolver(),Secure.ANDROID_ID); 
        mPack = this.getPackageName();
        // This local mString, not the static field with the same name, is the input to md5; the
        // static field stays empty.
        String mString = "real"+Secure.getString(this.getContentResolver(), Secure.ANDROID_ID)+mPack;
	    mdIDE=md5(mString);
	    try
	    {
	    	// Total memory scaled by 1024; if the read throws anything, 128 is used instead.
	    	Square.memTotal =SystemUtils.getMemoryTotal()/(1024);
	    }catch(Exception e){Square.memTotal=128;}
	    
		pack = this.getPackageName();
		
	    try 
	    {
	    	PackageInfo pinfo = this.getPackageManager().getPackageInfo(
                    pack, 0);
            app_ver = pinfo.versionName;
        } 
	    catch (NameNotFoundException e)
		{
		            app_ver = "1";
		}

	    mTextureBuffer = Square.getTextureBuffer();

	    CurrentLayout = LAYOUT_MAIN;

	    tf = Typeface.createFromAsset(getAssets(), "fonts/spacefr.ttf");
	    tf2 = Typeface.createFromAsset(getAssets(), "fonts/lcd.ttf");

	    GameBitmaps = new ArrayList<Bitmap>();
	    GameBitmapNames = new ArrayList<String>();

	    CheckNames = new ArrayList<String>();
	    TrackNames = new ArrayList<String>();
	    MailFiles = new ArrayList<String>();


	    CheckOn = new ArrayList<Boolean>();
	    CheckChange = new ArrayList<Boolean>();
	    TrackNum = new ArrayList<Integer>();

	    // Six slots are filled up front so that later set(id-1) calls do not throw; an id of 0 or
	    // 7 would still raise IndexOutOfBoundsException.
	    for(int i=0;i<6;i++)
	    {
	    	CheckNames.add("");
	    	TrackNames.add("");


	    	CheckOn.add(false);
	    	CheckChange.add(false);
	    	TrackNum.add(0);

	    }

	    Chart = new ArrayList <Date>();
	    // Filled with 500 nulls so that other code can set entries by index without growing the
	    // list.
	    for(int i=0;i<500;i++)
	    {
	    	Chart.add(null);
	    }
	    isAfterStart = true;
	    // Settings must load before SetRingSound, because it reads shutter, which comes from the
	    // database.
	    LoadDBSettings();
	    SetRingSound(shutter);
	    
	    
		if(mainRenderer==null)
		{
			mainRenderer=new MainRenderer(this);
		}
		if(settingsRenderer==null)
		{
			settingsRenderer=new SettingsRenderer(this);
		}
		if(afterstartRenderer==null)
		{
			afterstartRenderer=new AfterStartRenderer(this);
		}
		if(cameraRenderer==null)
		{
			cameraRenderer=new CameraRenderer(this);
		}
		if(photoRenderer==null)
		{
			photoRenderer=new PhotoRenderer(this);
		}
		if(motionRenderer==null)
		{
			motionRenderer=new MotionRenderer(this);
		}
		if(aboutRenderer==null)
		{
			aboutRenderer=new AboutRenderer(this);
		}

	    // The camera preview becomes the content view and the renderer view is added over it;
	    // setZOrderMediaOverlay keeps the overlay surface above the camera surface.
	    viewRenderer   =             new ViewRenderer(this);
	    mPreview = new CamLayer(this,viewRenderer);
	    setContentView(mPreview, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    addContentView(viewRenderer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    viewRenderer.setZOrderMediaOverlay(true);
	    mainRenderer.init();
	    isStarted = false;
	    isClosing = false;

	    // BillingHelper calls this handler when a transaction completes; a purchased item adds the
	    // registration row, thanks the user and rebuilds the settings screen.
	    mTransactionHandler = new Handler() 
		{

			@Override
			public void handleMessage(Message msg) 
			{
					myLog.i(VIEW_LOG_TAG, "Transaction complete");
					myLog.i(VIEW_LOG_TAG, "Transaction status: "
								+ BillingHelper.latestPurchase.purchaseState);
					myLog.i(VIEW_LOG_TAG, "Item purchased is: "
								+ BillingHelper.latestPurchase.productId);

					if (BillingHelper.latestPurchase.isPurchased()) 
					{
						
						UpdateDBSets();
			    		Toast.makeText(main, "Thank you for your purchase.", Toast.LENGTH_LONG).show();
			    		settingsRenderer.init();
					}
		         
		    }
		};
		// The billing service starts only when no registration is stored yet.
		LoadDBSets();
		if(!isok)
		{
			bService = new Intent(this, BillingService.class);
			startService(bService);
			BillingHelper.setCompletedHandler(mTransactionHandler);
		}

	}


	@Override
	protected void onPause() 
	{
		// Unmutes system sounds so the mute set for a disabled shutter sound does not outlast the
		// app, and records in pausePlay whether the preview was running before it is stopped.
		SetRingSound(true);
		isPaused = true;
		pausePlay = CamLayer.isPreviewRunning;
		mPreview.StopPreview();
		super.onPause();
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		SetRingSound(shutter);
		isPaused = false;
	}

	/**
	 * Mutes STREAM_SYSTEM when soundEnable is false, so with shutter off, system sounds (including
	 * the shutter click) are silent while the app is in front.
	 */
	public void SetRingSound(boolean soundEnable)
	{
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.setStreamMute(AudioManager.STREAM_SYSTEM, !soundEnable);
	}	

	@Override
	public void onDestroy()
	{
		isClosing = true;
		super.onDestroy();
		SetRingSound(true);
    	if (mPreview != null) 
    	{
    		mPreview.StopPreview();
    	}
	    // Thread interruption and process exit happen only after the activity has been created at
	    // least twice in this process.
	    if(counter>=2)
	    {
			if(viewRenderer!=null)
			{
				if(viewRenderer.myRefreshThread!=null)
					viewRenderer.myRefreshThread.interrupt();
				if(viewRenderer.mySnapshotThread!=null)
					viewRenderer.mySnapshotThread.interrupt();
			}
			main = null;
			if(isRendered)
			{
				// System.exit ends the whole process, so every static field starts fresh on the
				// next launch.
				System.runFinalizersOnExit(true);
				System.exit(0);
			}
	    }
	}
	/**
	 * Keeps the screen on but dim; the lock stays in wl, and whoever calls this must release it.
	 */
	public void InitPM()
	{
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();
	}
	/**
	 * Builds hex without zero padding, so a byte 0x0A adds "a" rather than "0a", and the result
	 * can be shorter than 32 characters; stored keys depend on this exact form.
	 */
	public String md5(String s)
	{
	    try {
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++)
	        {
	    		String g=Integer.toHexString(0xFF & messageDigest[i]);
	            hexString.append(g);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}

	/**
	 * Opens the database only long enough to refresh isok for mdIDE.
	 */
	public void LoadDBSets()
	{
		DBAdapter mDB = new DBAdapter(this);
		mDB.open();
	
		isok=mDB.isReg(mdIDE);

		mDB.close();

	}
	
	/**
	 * Inserts the registration row and then reads it back, so isok shows what was actually stored.
	 */
	public void UpdateDBSets()
	{
		DBAdapter mDB = new DBAdapter(this);
		mDB.open();

		mDB.insertReg(mdIDE);
		isok=mDB.isReg(mdIDE); 

		mDB.close();
	}
	

    /**
     * Milliseconds since boot, counting deep sleep, so the value is not affected by changes to the
     * wall clock.
     */
    public static long getTime() 
    {
        return SystemClock.elapsedRealtime();
    }
	


	/**
	 * Back on the main layout stops the preview and lets the system close the activity; on any
	 * other layout the matching renderer handles it and the key is consumed; other keys get
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
	        if(CurrentLayout==LAYOUT_MAIN)
	        {
	    	    isClosing = true;
	    	    if (mPreview != null) 
	    	    {
	    	    	mPreview.StopPreview();
	    	    }
				return super.onKeyDown(keyCode, event);
			}else
			{
				if(CurrentLayout==LAYOUT_SETTINGS)
					settingsRenderer.onKeyDown(keyCode,event);
				if(CurrentLayout==LAYOUT_AFTER_START)
					afterstartRenderer.onKeyDown(keyCode,event);
				if(CurrentLayout==LAYOUT_CAMERA)
					cameraRenderer.onKeyDown(keyCode,event);
				if(CurrentLayout==LAYOUT_PHOTO)
					photoRenderer.onKeyDown(keyCode,event);
				if(CurrentLayout==LAYOUT_MOTION)
					motionRenderer.onKeyDown(keyCode,event);
				if(CurrentLayout==LAYOUT_ABOUT)
					aboutRenderer.onKeyDown(keyCode,event);
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
    }

	/**
	 * cid is 1-based; CheckChange and the static ViewRenderer.initCheck flag signal the overlay to
	 * rebuild its check boxes.
	 */
	public void InitCheckBox(int cid, String cname,boolean checked) 
	{
		CheckNames.set(cid-1, cname);
		CheckOn.set(cid-1, checked);
		CheckChange.set(cid-1, true);
		ViewRenderer.initCheck = true;
    }
	
	public void InitTrackBar(int tid, String tname,int tnum) 
	{
		TrackNames.set(tid-1, tname);
		TrackNum.set(tid-1, tnum);
		ViewRenderer.initTrack = true;
    }

	/**
	 * Each value is read with the current static value as its default, so keys missing from the
	 * database leave the built-in defaults in place.
	 */
	public void LoadDBSettings()
	{
		DBAdapter mydb = new DBAdapter(this);
		mydb.open();
		GlobalSensitivity=mydb.getIntValue("sensitivity", GlobalSensitivity);
		Falloff=mydb.getIntValue("falloff", Falloff);
		FileFolder=mydb.getValue("filefolder");
		Mode = mydb.getIntValue("mode",Mode);
		useMax = mydb.getBoolValue("usemax",useMax);
		useFlash = mydb.getBoolValue("useflash",useFlash);
		shutter = mydb.getBoolValue("shutter",shutter);
		autoflash = mydb.getBoolValue("autoflash",autoflash);
		startRec = mydb.getBoolValue("startrec",startRec);
		startPreview = mydb.getBoolValue("startpreview",startPreview);
		startArea = mydb.getBoolValue("startarea",startArea);
		useDelay = mydb.getBoolValue("usedelay",useDelay);
		AreaEnabled = mydb.getBoolValue("areaenabled",AreaEnabled);

		

		sendMail = mydb.getBoolValue("sendmail", sendMail);
		sendMailuser = mydb.getValue("sendmailuser");
		sendMailsendTo= mydb.getValue("sendmailto");
		sendMailpass = mydb.getValue("sendmailpass");
		String spass=sendMailpass;
		String newp ="";
		// The stored password is Base64-encoded three times, so it is decoded three times; if any
		// decode fails, newp stays empty and the password is cleared.
		if(spass!="")
		{
			try 
			{
				byte[] data;
				data = Base64.decode(spass);
				spass = new String(data);
				data = Base64.decode(spass);
				spass = new String(data);
				data = Base64.decode(spass);
				spass = new String(data);
				newp = spass;
			} catch (Base64DecoderException e) 
			{
					e.printStackTrace();
			}  
		}
		sendMailpass = newp;

		String mystr = mydb.getValue("area");
		// The area mask is stored as a string of exactly 400 '0'/'1' characters, one per AreaList
		// cell; for example, '1' at index 5 sets AreaList[5] to 1. A string of any other length
		// leaves AreaList unchanged.
		if(mystr.length()==400)
		{
			for(int i = 0; i < AreaList.length; i++)
			{
				if(mystr.substring(i, i+1).contains("1"))
					AreaList[i]=1;
				else
					AreaList[i]=0;
			}
		}

		mydb.close();
	}
  /**
   * 400-cell mask of 0/1 bytes, shared by LoadDBSettings and SaveDBArea.
   */
  byte[] AreaList = new byte[400];

	/**
	 * Writes the same keys that LoadDBSettings reads; the area mask is saved separately by
	 * SaveDBArea.
	 */
	public void SaveDBSettings()
	{
	
		DBAdapter mydb = new DBAdapter(this);
		mydb.open();
		mydb.setValue("sensitivity", Integer.toString(GlobalSensitivity));
		mydb.setValue("falloff", Integer.toString(Falloff));
		mydb.setValue("filefolder", FileFolder);
		mydb.setBoolValue("areaenabled", AreaEnabled);
		mydb.setValue("mode", Integer.toString(Mode));
		mydb.setBoolValue("usemax", useMax);
		mydb.setBoolValue("useflash", useFlash);
		mydb.setBoolValue("shutter", shutter);
		mydb.setBoolValue("autoflash", autoflash);
		mydb.setBoolValue("startrec", startRec);
		mydb.setBoolValue("startpreview", startPreview);
		mydb.setBoolValue("startarea", startArea);
		mydb.setBoolValue("sendmail", sendMail);
		mydb.setValue("sendmailto", sendMailsendTo);
		mydb.setValue("sendmailuser", sendMailuser);
		String spass=sendMailpass;
		String newp ="";
		byte[] data;
		// Three rounds of Base64 encoding, matching the three decodes in LoadDBSettings.
		data = Base64.encode(spass);
		newp = new String(data);
		data = Base64.encode(newp);
		newp = new String(data);
		data = Base64.encode(newp);
		newp = new String(data);
		mydb.setValue("sendmailpass", newp);
		mydb.setBoolValue("usedelay", useDelay);
		mydb.close();
	}

	/**
	 * Writes a 400-character string in which any value other than 1 becomes '0'.
	 */
	public void SaveDBArea()
	{
		DBAdapter mydb = new DBAdapter(this);
		mydb.open();
		String mystr = "";
		for(int i = 0; i < AreaList.length; i++)
		{
			if(AreaList[i]==1)
				mystr = mystr+"1";
			else
				mystr = mystr+"0";
		}
		mydb.setValue("area", mystr);
		mydb.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request 100 returns from the FileDialog folder picker; on success the picked folder
		// becomes FileFolder and all settings are saved.
		if (requestCode == 100) 
		{
			if(resultCode == RESULT_OK) 
			{			
				myLog.w("AR", "OK: " + FileDialog.fileName);
				FileFolder=FileDialog.fileName;
				SaveDBSettings();
			}
		}
	}

	public void SendMails()
	{
		// Non-short-circuit & evaluates every condition; sending needs mail on, non-empty user,
		// password and recipient, and at least one queued file.
		boolean go = sendMail & !sendMailuser.equalsIgnoreCase("") & !sendMailpass.equalsIgnoreCase("") & !sendMailsendTo.equalsIgnoreCase("") & (MailFiles.size()>0);
		if(!isSending&go&isok)
		{
			isSending = true;
			// The queue is copied and cleared before sending, so paths added during the send wait
			// for the next call; on failure the batch goes back to the front of MailFiles.
			ArrayList <String> att = new ArrayList<String>();
			att.addAll(MailFiles);
			MailFiles.clear();
			try 
			{ 
				Mail m = new Mail(sendMailuser, sendMailpass); 

				String[] toArr = {sendMailsendTo};

				boolean sent = m.sendMail(toArr,sendMailuser,"MSD","This is an automatically generated email from Motion Spy Detector, please do not reply.",att);
			

				if(!sent)
				{
					MailFiles.addAll(0, att);
					// The toast goes through runOnUiThread, so this method can run on a background
					// thread while the blocking send is in progress.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MDActivity.this, "Email was not sent."	, Toast.LENGTH_LONG).show(); 
						}
					});
				}
			} catch(Exception e) 
			{ 
				MailFiles.addAll(0, att);
				myLog.e("MailApp", "Could not send email: " + e.toString()); 
			} 
			isSending = false;
		}
		
	}
	/**
	 * Saves a JPEG as FileFolder/yy_MM_dd/yy_MM_dd-HH_mm_ss_SSS.jpg; when FileFolder is not an
	 * existing writable directory, the data is dropped without notice.
	 */
	public void TakePicture(byte[] data, Camera camera)
	{
    	File photodir = new File(FileFolder);
    	SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd-HH_mm_ss_SSS");
    	SimpleDateFormat sdf2 = new SimpleDateFormat("yy_MM_dd");
    	String DPath="/"+sdf2.format(new Date());
    	String Filename = sdf.format(new Date()) + ".jpg";

		if(photodir.exists()&photodir.isDirectory()&photodir.canWrite())
		{	    	
			File datedir = new File(FileFolder+DPath);
			if(!datedir.exists())
			{
				datedir.mkdirs();
			}
			File photo = new File(FileFolder+DPath, Filename);
			// A file with the same millisecond name is replaced.
			if(photo.exists())
			photo.delete();
			FileOutputStream fos = null;
			try 
			{
				fos = new FileOutputStream(photo.getPath());

				fos.write(data, 0, data.length);
				fos.close();
				// The photo is queued for email only when mailing is fully configured and the app
				// is registered, the same conditions SendMails checks.
				boolean go = sendMail & !sendMailuser.equalsIgnoreCase("") & !sendMailpass.equalsIgnoreCase("");
				if(!sendMailsendTo.equalsIgnoreCase("")&go&isok)
				{
					MailFiles.add(photo.getPath());
				}
			} 
			catch(IOException e) 
			{
				myLog.e("PictureDemo", "Exception in photoCallback");
				if (fos != null) try { fos.close(); } catch(IOException e2) {}
			}
		}	 
	}


	/**
	 * Fixed 500-slot list, filled with nulls in onCreate.
	 */
	public ArrayList <Date> Chart; 

	/**
	 * Implemented in the native library loaded by the static initializer; only its parameter list
	 * is declared here.
	 */
	public native int yuv420sp2rgb(byte[] input, int width,
			int height, int frame_size, byte[] output, int columns, int rows, int[] lastmeans, int[] means, byte[] falloffs, int sensitivity, byte falloff, byte[] areamask, int usearea, int mode, int analyze, byte[] dotmask);

	/**
	 * Returns the name of the first "com.google" account, or null when there are none.
	 */
	public static String getUsername()
	{
		AccountManager manager = AccountManager.get(main);
		Account[] accounts = manager.getAccountsByType("com.google");
		List <String> possibleEmails = new LinkedList <String> ();

		for(Account account: accounts) 
		{

			possibleEmails.add(account.name);
		}

		String email;
		
		if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null)
		{
			email = possibleEmails.get(0);
			String[] parts = email.split("@");
			if(parts.length > 0 && parts[0] != null)
				return email;
			else
				return null;
		}
		else
			return null;
	}
	
	/**
	 * Pads each byte to two hex digits, so the result is always 32 characters; byte 0x0A adds
	 * "0a".
	 */
	public String md5with0(String s)
	{
	    try {
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++)
	        {
	    		String g=Integer.toHexString(0xFF & messageDigest[i]);
	    		if(g.length()==1) g="0"+g;
	            hexString.append(g);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}

	/**
	 * Sends a form POST to a URL stored as a string Base64-encoded three times, reads the reply as
	 * text and parses it as a JSON array of objects with "mail" and "sha"; an entry whose mail
	 * matches the account name and whose sha matches md5with0 of "real"+name+package unlocks the
	 * full version.
	 */
	public void getCP()
	{
		String result="";
		InputStream is=null;
		String myMail = this.getUsername();
	    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("year","1980"));
	    String encodedUrl = "WVVoU01HTkViM1pNTTJRelpIazFhV0ZYTldoamJsSjZURzVPY2t3eU1YWmtSMngyWW0xU2JHUkhWbXBrUnpsNVRESXhhMHh1UW05alFUMDk=";
	    String url = "";
	    try {
			byte[] data;
			data = Base64.decode(encodedUrl);
			url = new String(data);
			data = Base64.decode(url);
			url = new String(data);
			data = Base64.decode(url);
			url = new String(data);
		} catch (Base64DecoderException e) {
				e.printStackTrace();
		}  
	    
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// The request blocks the calling thread until the server replies.
			HttpResponse response = httpclient.execute(httppost); 
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch(Exception e)
		{
			myLog.e("log_tag", "Error in http connection "+e.toString());
		}
		//convert response to string
		try
		{
			// If the connection failed, is is null and this throws; the catch leaves result empty,
			// and the JSONArray parse below then fails and is logged.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			
			while ((line = reader.readLine()) != null) 
			{
				sb.append(line + "\n");
			}
			is.close();
			result=sb.toString();
		}
		catch(Exception e)
		{
			myLog.e("log_tag", "Error converting result "+e.toString());
		}
		String myshstr = "real"+myMail+pack; 
	    String mysh =(md5with0(myshstr));
		//parse json data
		try
		{
			JSONArray jArray = new JSONArray(result);
			for(int i=0;i<jArray.length();i++){
					JSONObject json_data = jArray.getJSONObject(i);
	
					String mail = json_data.getString("mail");
					String sh = json_data.getString("sha");
					boolean go = mail.equalsIgnoreCase(myMail);
					// The account name must be longer than five characters, and the hash
					// comparison ignores case.
					if(myMail.length()>5&go&(mysh.equalsIgnoreCase(sh)))
					{
						UpdateDBSets();
			    		Toast.makeText(main, "Full version was activated.", Toast.LENGTH_LONG).show();
			    		settingsRenderer.init();
					}
			}
		}
		catch(JSONException e)
		{
			myLog.e("log_tag", "Error parsing data "+e.toString());
		}
	}

}
