/*
 * Keeps an on-device SQLite store for policies and their details, attachments and losses, a user
 * record, user photos, cards, messages and config rows; most rows hold their payload as text or
 * JSON in one content or data column. The constructor opens a writable database and runs the
 * table-creation step, which creates only the tables that a sqlite_master lookup reports as
 * missing. Writes mostly delete the rows matching a key and then insert: the replace methods send
 * each map through the generic save method, which builds a parameterized INSERT. Card and message
 * rows are tagged with the national code from DataCenter when added, and listed by that same code.
 * Config rows are keyed by integer id, and the String-keyed overloads read and rewrite one
 * reserved row whole.
 */
package com.syvelio.mobileapp.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvelio.mobileapp.bean.CreditCardBean;
import com.syvelio.mobileapp.bean.MessageModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import leo.utils.G;

import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the database file opens lazily on the first getReadableDatabase or
 * getWritableDatabase call and is reused by later calls.
 */
public class DBUtils extends SQLiteOpenHelper {
	 /**
	  * Passed to the helper; raising it makes existing installs run onUpgrade when the database is
	  * next opened.
	  */
	 private static final int DATABASE_VERSION=1;
	 /**
	  * Changing this name opens a different, empty database file rather than migrating the old
	  * one.
	  */
	 public static final String DATABASE_NAME = "MellatInsurance.offlineDB"; 
	 /**
	  * Policy rows are deleted and queried by national code, while the details, attachment and
	  * loss tables link back through the POLICY_ID text column.
	  */
	 public static final  String POLICY_TABLE_NAME= "T_POLICY";
	  public static final  String POLICY_COLUMN_ID = "ID";
	  public static final  String POLICY_COLUMN_NATIONAL_CODE = "NATIONAL_CODE";
	  public static final  String POLICY_COLUMN_POLICY_ID = "POLICY_ID";
	  public static final  String POLICY_COLUMN_CONTENT = "CONTENT";
	  
	  public static final  String POLICY_DETAILS_TABLE_NAME= "T_POLICY_DETAILS";
	  public static final  String POLICY_DETAILS_COLUMN_ID = "ID";
	  public static final  String POLICY_DETAILS_COLUMN_POLICY_ID = "POLICY_ID";
	  public static final  String POLICY_DETAILS_COLUMN_CONTENT = "CONTENT";
	  
	  public static final  String POLICY_ATTACHMENT_TABLE_NAME= "T_POLICY_ATTACHMENT";
	  public static final  String POLICY_ATTACHMENT_COLUMN_ID = "ID";
	  public static final  String POLICY_ATTACHMENT_COLUMN_POLICY_ID = "POLICY_ID";
	  public static final  String POLICY_ATTACHMENT_COLUMN_CONTENT = "CONTENT";
	  
	  public static final  String POLICY_LOSS_TABLE_NAME= "T_POLICY_LOSS";
	  public static final  String POLICY_LOSS_COLUMN_ID = "ID";
	  public static final  String POLICY_LOSS_COLUMN_POLICY_ID = "POLICY_ID";
	  public static final  String POLICY_LOSS_COLUMN_CONTENT = "CONTENT";
	  
	  public static final  String USERPHOTO_TABLE_NAME= "T_USERPHOTO";
	  /**
	   * USER_ID is the text primary key of the photo table, so a user can have only one photo row;
	   * replaceNewPhoto deletes before inserting for that reason.
	   */
	  public static final  String USERPHOTO_COLUMN_USER_ID = "USER_ID";
	  public static final  String USERPHOTO_COLUMN_PHOTO = "PHOTO";
	  
	  
	  /**
	   * addUser empties this table before each insert, so rows written through that method replace
	   * one another.
	   */
	  public static final  String USER_TABLE_NAME= "T_USER";
	  public static final  String USER_COLUMN_ID = "ID";
	  public static final  String USER_COLUMN_DATA = "DATA";
	  
	  
	  
	  //CARD
	  public static final  String CARD_TABLE_NAME= "T_CARD";
	  public static final  String CARD_COLUMN_ID = "ID";
	  public static final  String CARD_COLUMN_USER_ID="USER_ID";
	  /**
	   * UNIQUE_ID is what addCard checks for duplicates and what editCard and deleteCard match on;
	   * USER_ID gets the national code at insert time.
	   */
	  public static final  String CARD_COLUMN_UNIQUE_ID="UNIQUE_ID";
	  public static final  String CARD_COLUMN_DATA = "DATA";
	  
	  //MESSAGE
	  public static final  String MESSAGE_TABLE_NAME= "T_MESSAGE";
	  public static final  String MESSAGE_COLUMN_ID = "ID";
	  public static final  String MESSAGE_COLUMN_USER_ID="USER_ID";
	  /**
	   * Same scheme as the card columns: UNIQUE_ID holds the message's id and USER_ID the national
	   * code at insert time.
	   */
	  public static final  String MESSAGE_COLUMN_UNIQUE_ID="UNIQUE_ID";
	  public static final  String MESSAGE_COLUMN_DATA = "DATA";
	  
	  //CONFIG
	  public static final  String CONFIG_TABLE_NAME= "T_CONFIG";
	  /**
	   * Id 777 is reserved for the key/value settings object; the Integer overload of
	   * persistConfigData rejects it.
	   */
	  public static final  String CONFIG_COLUMN_ID = "ID";
	  public static final  String CONFIG_COLUMN_DATA = "DATA";
	 /**
	  * For a new file, getWritableDatabase already invokes onCreate; the explicit second call is
	  * harmless because each CREATE is guarded, and it also creates any table missing from an
	  * existing file without a version change.
	  */
	 public DBUtils(){
		 super(G.gContext, DATABASE_NAME , null, DATABASE_VERSION);
		 SQLiteDatabase db=this.getWritableDatabase();
		 onCreate(db);
	 }
	 @Override
	  public void onCreate(SQLiteDatabase db) {
		 // Each CREATE TABLE runs only when isTableExists finds no entry, so onCreate can run more
		 // than once without failing on existing tables.
		 if(!isTableExists(POLICY_TABLE_NAME,db))
	        db.execSQL(
	                "CREATE TABLE " + POLICY_TABLE_NAME +"("+
	                		POLICY_COLUMN_ID + " INTEGER PRIMARY KEY, "
	                        +POLICY_COLUMN_NATIONAL_CODE + " TEXT, "
	                        +POLICY_COLUMN_POLICY_ID+   	 " TEXT, "
	                        +POLICY_COLUMN_CONTENT +   	" TEXT)"
	        );
		 if(!isTableExists(POLICY_DETAILS_TABLE_NAME,db))
		        db.execSQL(
		                "CREATE TABLE " + POLICY_DETAILS_TABLE_NAME +"("+
		                		POLICY_DETAILS_COLUMN_ID + " INTEGER PRIMARY KEY, "
		                        +POLICY_DETAILS_COLUMN_POLICY_ID + " TEXT, "
		                        +POLICY_DETAILS_COLUMN_CONTENT +   			 " TEXT)"
		        );
		 if(!isTableExists(POLICY_ATTACHMENT_TABLE_NAME,db))
		        db.execSQL(
		                "CREATE TABLE " + POLICY_ATTACHMENT_TABLE_NAME +"("+
		                		POLICY_ATTACHMENT_COLUMN_ID + " INTEGER PRIMARY KEY, "
		                        +POLICY_ATTACHMENT_COLUMN_POLICY_ID + " TEXT, "
		                        +POLICY_ATTACHMENT_COLUMN_CONTENT +  " TEXT)"
		        );
		 if(!isTableExists(POLICY_LOSS_TABLE_NAME,db))
		        db.execSQL(
		                "CREATE TABLE " + POLICY_LOSS_TABLE_NAME +"("+
		                	POLICY_LOSS_COLUMN_ID + " INTEGER PRIMARY KEY, "
	                        +POLICY_LOSS_COLUMN_POLICY_ID + " TEXT, "
	                        +POLICY_LOSS_COLUMN_CONTENT +   " TEXT)"
		        );
		 if(!isTableExists(USERPHOTO_TABLE_NAME,db))
		        db.execSQL(
		                "CREATE TABLE " + USERPHOTO_TABLE_NAME +"("+
		        		USERPHOTO_COLUMN_USER_ID + " TEXT PRIMARY KEY, "
		        				+USERPHOTO_COLUMN_PHOTO +  " BLOB)"
		        );
		 if(!isTableExists(USER_TABLE_NAME,db))
		        db.execSQL(
		                "CREATE TABLE " + USER_TABLE_NAME +"("+
		        		USER_COLUMN_ID + " INTEGER PRIMARY KEY, "
		        		+USER_COLUMN_DATA+   " TEXT)"
		        );
		 // An INTEGER PRIMARY KEY column aliases the rowid, so SQLite assigns ID when save leaves
		 // it out of the column list.
		 if(!isTableExists(CARD_TABLE_NAME,db))
		        db.execSQL(
		                "CREATE TABLE " + CARD_TABLE_NAME +"("+
		        				CARD_COLUMN_ID + " INTEGER PRIMARY KEY, "
		        				+CARD_COLUMN_UNIQUE_ID + " TEXT, "
		        				+CARD_COLUMN_USER_ID + " TEXT, "
		        				+CARD_COLUMN_DATA+   " TEXT)"
		        );
		 if(!isTableExists(MESSAGE_TABLE_NAME,db))
		        db.execSQL(
		                "CREATE TABLE " + MESSAGE_TABLE_NAME +"("+
		        				MESSAGE_COLUMN_ID + " INTEGER PRIMARY KEY, "
		        				+MESSAGE_COLUMN_UNIQUE_ID + " TEXT, "
		        				+MESSAGE_COLUMN_USER_ID + " TEXT, "
		        				+MESSAGE_COLUMN_DATA+   " TEXT)"
		        );
		 if(!isTableExists(CONFIG_TABLE_NAME,db))
		        db.execSQL(
		                "CREATE TABLE " + CONFIG_TABLE_NAME +"("+
		        				CONFIG_COLUMN_ID + " INTEGER PRIMARY KEY, "
		        				+CONFIG_COLUMN_DATA+   " TEXT)"
		        );
	    
	  }
	 
	 /**
	  * Drops only the policy table and reruns onCreate, which recreates it empty; the other tables
	  * keep their rows because their existence checks still find them.
	  */
	 @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    db.execSQL("DROP TABLE IF EXISTS " + POLICY_TABLE_NAME);
	    this.onCreate(db);
	  } 
	 
	 /**
	  * Returns true when sqlite_master has at least one row with that tbl_name; the cursor is
	  * closed on both the true and false paths.
	  */
	 public boolean isTableExists(String tableName, SQLiteDatabase db) {
			// Within this class it receives only the table-name constants, which are spliced into
			// the query text.
			String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"+tableName+"'";
			Cursor cursor = db.rawQuery(sql, null);
			if(cursor!=null) {
				if(cursor.getCount()>0) { //table does exist
	                cursor.close();
	                return true;
	            }
	            cursor.close();
	        }
	        return false;
		}
	 
	 
	 /**
	  * Every map key goes into the column list in the map's iteration order, while a placeholder
	  * and bound argument are added only for String values. Example: {DATA:"x"} on T_USER gives
	  * INSERT INTO T_USER (DATA) VALUES (?) with args ["x"]. A null or empty map returns before
	  * the database is touched.
	  */
	 public void save(String table,HashMap<String, Object> data){
			String val="";
			String key="";
			String sql;
			List<Object> args = new ArrayList<>();
			if(data==null||data.size()==0)
				return;
			for (Iterator<String> iterator = data.keySet().iterator(); iterator.hasNext();) {
				String fieldName = iterator.next();
			
				key+=","+fieldName;
				if(data.get(fieldName) instanceof String){
					val+=",?";
					args.add(((String)data.get(fieldName)).toString());
				}
				
			}
			// Drops the leading comma each loop pass prepends, e.g. ",A,B" becomes "A,B".
			val=val.substring(1);
			key=key.substring(1);
			
			 SQLiteDatabase db = this.getWritableDatabase();
			 sql="INSERT INTO "+table+" ("+key+") VALUES ("+val+")";
			 db.execSQL(sql, args.toArray());
		}
	 
		/**
		 * Returns an open cursor; the caller must close it. The other policy getters below work
		 * the same way.
		 */
		public Cursor getAllPolicy(String nationalCode){
			SQLiteDatabase db = this.getReadableDatabase();
		    Cursor res =  db.rawQuery( "SELECT * FROM "+POLICY_TABLE_NAME+" WHERE "+POLICY_COLUMN_NATIONAL_CODE+" = ?", new String[]{nationalCode} );
		    
		    return res;
		   
		}
		
		public Cursor getPolicyDetails(String policyId){
			SQLiteDatabase db = this.getReadableDatabase();
		    Cursor res =  db.rawQuery( "SELECT * FROM "+POLICY_DETAILS_TABLE_NAME+" WHERE "+POLICY_DETAILS_COLUMN_POLICY_ID+" = ?", new String[]{policyId} );

		    return res;
		   
		}
		
		
		public Cursor getPolicyAttachment(String policyId){
			SQLiteDatabase db = this.getReadableDatabase();
		    Cursor res =  db.rawQuery( "SELECT * FROM "+POLICY_ATTACHMENT_TABLE_NAME+" WHERE "+POLICY_ATTACHMENT_COLUMN_POLICY_ID+" = ?", new String[]{policyId} );

		    return res;
		   
		}
		
		public Cursor getPolicyLoss(String policyId){
			SQLiteDatabase db = this.getReadableDatabase();
		    Cursor res =  db.rawQuery( "SELECT * FROM "+POLICY_LOSS_TABLE_NAME+" WHERE "+POLICY_LOSS_COLUMN_POLICY_ID+" = ?", new String[]{policyId} );

		    return res;
		   
		}
		
		
		/**
		 * The "1=1" clause matches every row, so the table is emptied before the single new DATA
		 * row goes in through save.
		 */
		public void addUser(String data)
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(USER_TABLE_NAME, "1=1", null);
			HashMap<String,Object> user = new HashMap<>();
			user.put(USER_COLUMN_DATA, data);
			save(USER_TABLE_NAME,user);
		}
		
		public void removeUser()
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(USER_TABLE_NAME, "1=1", null);
		}
		
		/**
		 * Returns an open cursor over every user row; the caller closes it.
		 */
		public Cursor getUser(){
			SQLiteDatabase db = this.getReadableDatabase();
		    Cursor res =  db.rawQuery( "SELECT * FROM "+USER_TABLE_NAME, null );
		    return res;
		}
		
		/**
		 * The delete matches national code, so only inserted maps whose NATIONAL_CODE value equals
		 * the argument are found later by getAllPolicy and removed by the next replace; an empty
		 * list just clears that code's policies.
		 */
		public void replaceNewInsurance(String nationalCode,List<HashMap<String,Object>> data){
			SQLiteDatabase db = this.getReadableDatabase();
			db.delete(POLICY_TABLE_NAME, POLICY_COLUMN_NATIONAL_CODE+" = ?", new String[]{nationalCode});
			for (HashMap<String, Object> insurance : data) {
				save(POLICY_TABLE_NAME,insurance);
			}
		}
		
		/**
		 * Replaces all detail rows for a policy id with the single map passed in.
		 */
		public void replaceNewPolicyDetail(String insuranceId,HashMap<String, Object> data){
			SQLiteDatabase db = this.getReadableDatabase();
			db.delete(POLICY_DETAILS_TABLE_NAME, POLICY_DETAILS_COLUMN_POLICY_ID+" = ?", new String[]{insuranceId});
			save(POLICY_DETAILS_TABLE_NAME, data);
		}
		
		public void replaceNewPolicyAttachment(String policyId,List<HashMap<String, Object>> data){
			SQLiteDatabase db = this.getReadableDatabase();
			db.delete(POLICY_ATTACHMENT_TABLE_NAME, POLICY_ATTACHMENT_COLUMN_POLICY_ID+" = ?", new String[]{policyId});
			for (HashMap<String, Object> attachment : data) {
				save(POLICY_ATTACHMENT_TABLE_NAME,attachment);
			}
		}
		
		/**
		 * The delete is needed because USER_ID is the primary key, and a second insert for the
		 * same user would conflict; the bitmap is stored as PNG bytes from getBytes.
		 */
		public void replaceNewPhoto(String userId,Bitmap photo){
			SQLiteDatabase db = this.getReadableDatabase();
			db.delete(USERPHOTO_TABLE_NAME, USERPHOTO_COLUMN_USER_ID+" = ?", new String[]{userId});
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(USERPHOTO_COLUMN_USER_ID, userId);
			cv.put(USERPHOTO_COLUMN_PHOTO, getBytes(photo));
			database.insert(USERPHOTO_TABLE_NAME, null, cv);
		}
		
		/**
		 * Returns null when there is no row or when reading or decoding throws; the cursor is
		 * closed on each path.
		 */
		public Bitmap getPhoto(String userId){
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor res =  db.rawQuery( "SELECT * FROM "+USERPHOTO_TABLE_NAME+" WHERE USER_ID = ?", new String[]{userId} );
			if(res!=null&&res.moveToFirst()){
				try{
					byte[] photo = res.getBlob(res.getColumnIndex(USERPHOTO_COLUMN_PHOTO));
					res.close();
					return getImage(photo);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// Covers the no-row and exception paths, where the cursor was not closed above.
			if(res!=null&&!res.isClosed())
				res.close();
		    return null;
		    
		}
		
		
		
		public void replaceNewPolicyLOSS(String policyId,List<HashMap<String, Object>> data){
			SQLiteDatabase db = this.getReadableDatabase();
			db.delete(POLICY_LOSS_TABLE_NAME, POLICY_LOSS_COLUMN_POLICY_ID+" = ?", new String[]{policyId});
			for (HashMap<String, Object> loss : data) {
				save(POLICY_LOSS_TABLE_NAME,loss);
			}
		}
		
	/**
	 * Matches UNIQUE_ID regardless of USER_ID, so a card with that id is removed whichever
	 * national code it was saved under.
	 */
	public void deleteCard(CreditCardBean card)
		{
			SQLiteDatabase db = this.getReadableDatabase();
			db.delete("T_CARD", "UNIQUE_ID = ?", new String[]{card.getUniqueId()});
		}
		
		/**
		 * Rewrites only the DATA JSON; USER_ID and UNIQUE_ID stay as inserted, and nothing changes
		 * if no row has that unique id.
		 */
		public void editCard(CreditCardBean card)
		{
			SQLiteDatabase db = this.getReadableDatabase();
			ContentValues values = new ContentValues();
			
			values.put(CARD_COLUMN_DATA, card.toJSON().toString());
			db.update("T_CARD", values, "UNIQUE_ID = ?", new String[]{card.getUniqueId()}  );
		}
		
		//-1 indicate duplicate
		// 0 indicate success
		public int addCard(CreditCardBean card)
		{
			// check existing card
			SQLiteDatabase db = this.getReadableDatabase();
		    // The duplicate lookup ignores USER_ID, so a card already saved under another national
		    // code also returns -1 and nothing is written.
		    Cursor res =  db.rawQuery( "SELECT * FROM T_CARD WHERE UNIQUE_ID = ?", new String[]{card.getUniqueId()} );
		    if(res!=null&&res.moveToFirst()){
		    	res.close();
		    	return -1;
		    }
		    if(res!=null)
		    	res.close();
			HashMap<String,Object> data = new HashMap<>();
			// The national code stored here is what getAllCard filters on, so cards only list
			// while the same code is current.
			data.put(CARD_COLUMN_USER_ID, DataCenter.getNationalCode());
			data.put(CARD_COLUMN_UNIQUE_ID, card.getUniqueId());
			data.put(CARD_COLUMN_DATA, card.toJSON().toString());
			save(CARD_TABLE_NAME,data);
			return 0;
		}
		
		/**
		 * A row whose DATA fails to parse, or whose bean constructor throws, is skipped after
		 * printing the stack trace, and the loop goes on with the rest.
		 */
		public List<CreditCardBean> getAllCard()
		{
			List<CreditCardBean> result = new ArrayList<>();
			SQLiteDatabase db = this.getReadableDatabase();
		    Cursor res =  db.rawQuery( "SELECT * FROM "+CARD_TABLE_NAME+" WHERE USER_ID=?", new String[]{DataCenter.getNationalCode()} );
		    if(res!=null&&res.moveToFirst()){
		    	do{
		    		try{
		    			result.add(new CreditCardBean(new JSONObject(res.getString(res.getColumnIndex(CARD_COLUMN_DATA)))));
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
		    	}while(res.moveToNext());
		    }
		    if(res!=null&&!res.isClosed())
		    	res.close();
		    
			return result;
		}
	
	/**
	 * Clears the policy, detail, attachment, loss and photo tables; user, card, message and config
	 * rows are kept.
	 */
	public void truncateData()
	{
		SQLiteDatabase db = this.getReadableDatabase();
	    db.delete(POLICY_TABLE_NAME, null, null);
	    db.delete(POLICY_DETAILS_TABLE_NAME, null, null);
	    db.delete(POLICY_ATTACHMENT_TABLE_NAME, null, null);
	 	db.delete(POLICY_LOSS_TABLE_NAME, null, null);
	 	db.delete(USERPHOTO_TABLE_NAME, null, null);
	}
	
	/**
	 * PNG is lossless, and Android ignores the quality argument for lossless formats, so the 0
	 * does not degrade the image.
	 */
	private static byte[] getBytes(Bitmap bitmap) {
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 0 , stream);
	    return stream.toByteArray();
	}

	// convert from byte array to bitmap
	private static Bitmap getImage(byte[] image) {
	    // BitmapFactory returns null for bytes it cannot decode, and getPhoto passes that null on
	    // to its caller.
	    return BitmapFactory.decodeByteArray(image, 0, image.length);
	}	
	/**
	 * Deletes by UNIQUE_ID only, whatever USER_ID the row carries.
	 */
	public void deleteMessage(MessageModel message)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete(MESSAGE_TABLE_NAME, MESSAGE_COLUMN_UNIQUE_ID+" = ?", new String[]{message.getId()});
	}
	/**
	 * Removes every message row tagged with the given user id, e.g. the national code stored by
	 * addMessage.
	 */
	public void deleteAllMessage(String userId)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete(MESSAGE_TABLE_NAME, MESSAGE_COLUMN_USER_ID+" = ?", new String[]{userId});
	}
	
	
	
	/**
	 * Replaces only the DATA JSON of the row whose UNIQUE_ID equals the message id; no row changes
	 * if none matches.
	 */
	public void editMessage(MessageModel message)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(MESSAGE_COLUMN_DATA, message.toJSON().toString());
		db.update(MESSAGE_TABLE_NAME, values, MESSAGE_COLUMN_UNIQUE_ID+" = ?", new String[]{message.getId()}  );
	}
	
	/**
	 * <p>If duplicate happen then it will return -1</p>
	 * 
	 * @param message
	 * @return 0 indicating success
	 */
	public int addMessage(MessageModel message)
	{
		// check existing message
		SQLiteDatabase db = this.getReadableDatabase();
	    // As with cards, the duplicate check spans all users' messages.
	    Cursor res =  db.rawQuery( "SELECT * FROM "+MESSAGE_TABLE_NAME+" WHERE UNIQUE_ID = ?", new String[]{message.getId()} );
	    if(res!=null&&res.moveToFirst()){
	    	res.close();
	    	return -1;
	    }
	    if(res!=null)
	    	res.close();
		HashMap<String,Object> data = new HashMap<>();
		data.put(MESSAGE_COLUMN_USER_ID, DataCenter.getNationalCode());
		data.put(MESSAGE_COLUMN_UNIQUE_ID, message.getId());
		data.put(MESSAGE_COLUMN_DATA, message.toJSON().toString());
		save(MESSAGE_TABLE_NAME,data);
		return 0;
	}
	
	/**
	 * 
	 * @return List of all messages for current user
	 */
	public List<MessageModel> getAllMessages()
	{
		List<MessageModel> result = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
	    // ID DESC puts later inserts first, because SQLite gives a new rowid above the current
	    // largest one.
	    Cursor res =  db.rawQuery( "SELECT * FROM "+MESSAGE_TABLE_NAME+" WHERE USER_ID=? ORDER BY ID DESC", new String[]{DataCenter.getNationalCode()} );
	    if(res!=null&&res.moveToFirst()){
	    	do{
	    		try{
	    			result.add(new MessageModel(new JSONObject(res.getString(res.getColumnIndex(MESSAGE_COLUMN_DATA)))));
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}while(res.moveToNext());
	    }
	    if(res!=null&&!res.isClosed())
	    	res.close();
	    
		return result;
	}
	// key/value settings are kept together as one JSON object in the row with id 777
	public void persistConfigData(String key,String content)
	{
		try{
			// Merges into the existing settings so other keys survive; e.g. stored {"a":"1"} plus
			// persistConfigData("b","2") is written back as {"a":"1","b":"2"}. Any exception, such
			// as unparsable stored JSON, is printed and nothing is written.
			String settings = getConfigData(777);
			JSONObject map = new JSONObject();
			if(settings!=null)
				map=new JSONObject(settings);
			map.put(key, content);
			Integer id = 777;
			SQLiteDatabase db = this.getReadableDatabase();
			// The row is deleted before the insert because ID is the primary key and an INSERT
			// with an existing id would fail.
			db.delete(CONFIG_TABLE_NAME, CONFIG_COLUMN_ID+"=?", new String[]{id.toString()});
			db = this.getWritableDatabase();
			db.execSQL("INSERT INTO "+CONFIG_TABLE_NAME+" ("+CONFIG_COLUMN_ID+","+CONFIG_COLUMN_DATA+") VALUES (?,?)", new Object[]{id, map.toString()});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * 
	 * @param id must not be 777, which holds the key/value settings
	 */
	public void persistConfigData(Integer id,String content)
	{
		// Keeps this overload from overwriting the settings object that the String-keyed methods
		// store as JSON.
		if(id.compareTo(777)==0)
			throw new RuntimeException("Don't use 777 as id");
		SQLiteDatabase db = this.getReadableDatabase();
		db.delete(CONFIG_TABLE_NAME, CONFIG_COLUMN_ID+"=?", new String[]{id.toString()});
		db = this.getWritableDatabase();
		db.execSQL("INSERT INTO "+CONFIG_TABLE_NAME+" ("+CONFIG_COLUMN_ID+","+CONFIG_COLUMN_DATA+") VALUES (?,?)", new Object[]{id, content});
	}
	
	public String getConfigData(Integer id)
	{
		String result = null;
		SQLiteDatabase db = this.getReadableDatabase();
	    // The id is appended as its decimal text, e.g. 5 gives WHERE ID=5.
	    Cursor res =  db.rawQuery( "SELECT * FROM "+CONFIG_TABLE_NAME+" WHERE "+CONFIG_COLUMN_ID+"="+id, null );
	    if(res!=null&&res.moveToFirst()){
	    	// Stops at the first row whose DATA reads without error; ID is the primary key, so at
	    	// most one row matches.
	    	do{
	    		try{
	    			result = res.getString(res.getColumnIndex(CONFIG_COLUMN_DATA));
	    			break;
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}while(res.moveToNext());
	    }
	    if(res!=null&&!res.isClosed())
	    	res.close();
	    
		return result;
	}
	/**
	 * Returns null when there is no settings row, the stored text is not valid JSON, or the key is
	 * absent, since getString throws for a missing key and the exception is swallowed.
	 */
	public String getConfigData(String key)
	{
		try{
			String settings = getConfigData(777);
			if(settings!=null){
				JSONObject map =new JSONObject(settings);
				return map.getString(key);
			}
		}catch(Exception e){
			
		}
		return null;
		
	}
}
