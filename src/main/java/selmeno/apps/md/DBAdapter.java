/*
 * Wraps an SQLite database with a license table of reg strings and a settings table of text
 * param/value pairs. open must be called before any other method, since it sets the db field they
 * all use; it also reruns the create-if-not-exists statements. getValue inserts a row with an
 * empty value when a param is missing, so reading creates rows and setValue reads first so its
 * update has a row to change. The typed accessors store booleans as "1"/"0" and parse integers,
 * falling back to the caller's default when the stored text is not a number.
 */
package selmeno.apps.md;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
	  
	  // Database table
	  private static final String DATABASE_TABLE = "license";
	  private static final String DATABASE_TABLE_SETS = "settings";
	  public static final String KEY_ROWID = "id";
	  public static final String KEY_REG="reg";
	  public static final String KEY_PARAM="param";
	  public static final String KEY_VALUE="value";
	  private static final String TAG = "DBAdapter";
	  
	  //Database info
	  private static final String DATABASE_NAME = "bmdpro";	  
	  private static final int DATABASE_VERSION = 1;
	  
	  //SQL statements to create the tables.
	  private static final String DATABASE_CREATE = "create table " +
	    "if not exists license (id integer primary key autoincrement, reg text not null);";
	  private static final String DATABASE_CREATE_SETS = "create table " +
	    "if not exists settings (param text not null, value text not null);";
	  
	  private DatabaseHelper DBHelper;	  
	  private final Context context; 
	  private SQLiteDatabase db;
	  
	  public DBAdapter(Context ctx) 
	  {	    
		  context = ctx;
		  DBHelper = new DatabaseHelper(context);
	  }
				
		private static class DatabaseHelper extends SQLiteOpenHelper 
	    {
	      DatabaseHelper(Context context) 
	      {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);	        
	      }
		        
	      @Override
	      public void onCreate(SQLiteDatabase db) 
	      {
	    	  db.execSQL(DATABASE_CREATE);
	    	  db.execSQL(DATABASE_CREATE_SETS);
	      }
	      
	      @Override
	      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	      {	        
	        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");	        
	        // The statements in onCreate use "if not exists", so rerunning it leaves existing
	        // tables as they are.
	        db.execSQL("DROP TABLE IF EXISTS score");
	        onCreate(db);
	      }
	}    
	//---opens the database---
		public DBAdapter open() throws SQLException 
		{
		    db = DBHelper.getWritableDatabase();
		    // Running the create statements again makes sure both tables exist even if the
		    // database file already existed without them.
		    db.execSQL(DATABASE_CREATE);
		    db.execSQL(DATABASE_CREATE_SETS);
		    return this;
		}
		
		//---closes the database---    
		public void close() 
		{
		    DBHelper.close();
		}
		
		//---insert a reg into the database---
		public long insertReg(String myreg) 
		{
		    ContentValues initialValues = new ContentValues();
		    initialValues.put(KEY_REG, myreg);
		    long res=db.insert(DATABASE_TABLE, null, initialValues);
		    return res;
		}
						
		public Boolean isReg(String myReg){
			Boolean res=false;
			Cursor cur=null;
			try{				
			String p_query = "select * from license where reg = ? ";
			// The reg value is bound as a parameter, so quotes in it cannot change the query.
			cur=db.rawQuery(p_query,new String []{myReg});
			if (cur.getCount()>0) res=true;	 		
			}catch (SQLiteException e) {
				Log.w(TAG, e.getCause());
			}				
			return res;
		}
		
		public boolean checkIfNumber(String in){

		    boolean isNumber = false;

		    try {
		        // Only whole numbers in int range pass: "12" gives true, while "", "1.5" and
		        // "99999999999" give false.
		        Integer.parseInt(in);
		        isNumber = true;
		    } catch(NumberFormatException e) {
		    }

		    return isNumber;

		}
		
		
		/**
		 * The default is turned into 1 or 0 first; the result is true only when the stored number
		 * is exactly 1, so a stored "2" reads as false and an unset param gives the default.
		 */
		public boolean getBoolValue(String Param, boolean defaultValue){
			boolean result=true;
			int flag=0;
			if (defaultValue) flag=1;
			if (getIntValue(Param,flag)==1) result=true;
			else result=false;
			return result;
		}
		
		public int getIntValue(String Param, int defaultValue){
			int res =defaultValue;
			String Value = getValue(Param);
			// A freshly created row holds "", which fails the number check, so the default is
			// returned.
			if (checkIfNumber(Value)) res = Integer.parseInt(Value);
			return res;
			
		}
		public String getValue(String Param){
			Cursor cur=null;
			String res="";
			try{				
			String p_query = "select value from settings where (param=?);";
			cur=db.rawQuery(p_query,new String []{String.valueOf(Param)});					
			}catch (SQLiteException e) {
				Log.w(TAG, e.getCause());
			}
			
			if (cur.getCount()!=0)
			{
				// If several rows share the param, the value of the last one read wins.
				while(cur.moveToNext()){
					res=cur.getString(0);
				}
			}
			else {
				//create new
				ContentValues initialValues = new ContentValues();
			    initialValues.put(KEY_PARAM, Param);
			    initialValues.put(KEY_VALUE, "");
			    db.insert(DATABASE_TABLE_SETS, null, initialValues);
			}
			cur.close();
			return res;			
		}
		
		public boolean setBoolValue(String Param, boolean Value){
			boolean res;
			if (Value) res= setValue(Param,"1"); else res=setValue(Param,"0");
			return res;
		}
		
		public boolean setValue(String Param, String Value){
			boolean res=true;
			// makes sure a row for the parameter exists
			getValue(Param);
			try{				
				String p_query = "update settings set value=? where (param=?);";			
				db.execSQL(p_query, new Object[]{String.valueOf(Value), String.valueOf(Param)});
					
				}catch (SQLiteException e) {
					Log.w(TAG, e.getCause());
				}
			// res is never changed, so every call returns true; SQL errors are only logged.
			return res;
		}
}
