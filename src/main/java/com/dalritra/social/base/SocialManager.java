/*
 * Keeps one shared list of social platform adapters, built from the "social_platform" string-array
 * resource. getPlatformType turns each entry name into a type number, and createAdapter builds
 * objects only for Line and Guest, so every other slot holds null. The first getInstance call
 * builds the list and then restores each adapter's authenticated and main flags from a private
 * JSON file. setAuthed changes both flags and rewrites that file. The static lookups scan the list
 * by type or by main flag and skip null slots.
 */
package com.dalritra.social.base;

import android.app.Activity;
import android.content.Context;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.social.guest.GuestManager;
import com.dalritra.social.line.LineManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialManager 
{
	public static final String TAG = "SOCIAL_MANAGER";
	
	/**
	 * These names are matched against the resource array entries. getPlatformType maps only none,
	 * facebook, kakao, netmarble_fb, taobao, guest and line to their own type.
	 */
	public static final String SocialPlatfrom_None_Str = "none";
	public static final String SocialPlatfrom_Guest_Str = "guest";
	public static final String SocialPlatfrom_GameCenter_Str = "gamecenter";
	public static final String SocialPlatfrom_Facebook_Str = "facebook";
	public static final String SocialPlatfrom_GooglePlus_Str = "googleplus";
	public static final String SocialPlatfrom_HSP_Str = "HSP";
	public static final String SocialPlatfrom_Kakao_Str = "kakao";
	public static final String SocialPlatfrom_Game4U_Str = "game4u";
	public static final String SocialPlatfrom_Line_Str = "line";
	public static final String SocialPlatfrom_QQ_Str = "QQ";
	public static final String SocialPlatfrom_Netmarble_FB_Str = "netmarble_fb";
	public static final String SocialPlatfrom_Taobao_Str = "taobao";
	public static final String SocialPlatfrom_Q360_Str = "q360";
	
	/**
	 * Type numbers are stored in the saved file's type field and matched again on load, so
	 * changing a value makes old saved entries apply to a different adapter or to none.
	 */
	public static final int SocialPlatfrom_None = 0;
	public static final int SocialPlatfrom_Game4U = 1;	
	public static final int SocialPlatfrom_HSP = 2;
	public static final int SocialPlatfrom_QQ = 3;
	public static final int SocialPlatfrom_Kakao = 4;
	public static final int SocialPlatfrom_GameCenter = 5;
	public static final int SocialPlatfrom_GooglePlus = 6;
	public static final int SocialPlatfrom_Facebook = 7;
	public static final int SocialPlatform_Line = 8;
	public static final int SocialPlatform_Netmarble_FB = 9;
	public static final int SocialPlatform_Taobao = 10;
	public static final int SocialPlatform_Q360 = 11;
	public static final int SocialPlatform_Guest = 12;
	/**
	 * One past the highest type; createAdapter returns null for it.
	 */
	public static final int SocialPlatform_Max = 13;
	
	/**
	 * Holds one slot per resource entry, in resource order; a slot is null when createAdapter
	 * builds nothing for that type.
	 */
	private Vector<SocialAdapter>pAdapters;
	private String saveFile = "social.dat";
	
	private static SocialManager s_mgr = null;
	
	public static SocialManager getInstance() {
		if(s_mgr == null) {
			// s_mgr is assigned before loadAdapterInfo runs because parsing calls getAdapter,
			// which calls getInstance again. With the field still null, that call would construct
			// another manager and repeat without end.
			s_mgr = new SocialManager();
			if(s_mgr != null) {
				s_mgr.loadAdapterInfo();
			}
		}
		return s_mgr;
	}
	
	public static void releaseInstance() {
		s_mgr = null;
	}
	
	public SocialManager() {
		MyLog.d(TAG, "SSS ==== SocialManager Created");
		initInfo();
	}
	
	/**
	 * Replaces the whole list, so calling it again discards the current adapters and their
	 * restored flags.
	 */
	public void initInfo() {
		int type, count, i;
		
		pAdapters = new Vector<SocialAdapter>();
		String []support_platform = FunteroMain.getResStringArray( "array", "social_platform" );
		
		count = support_platform.length;
		for(i=0; i<count; i++) {
			String item = support_platform[i];
			type = getPlatformType(item);

			// For example, entries "guest" and "line" give types 12 and 8 and two adapters, while
			// "googleplus" falls back to type 4 and becomes a null slot.
			SocialAdapter adapter = createAdapter(type);
			pAdapters.addElement( adapter );
		}
	}
	
	/**
	 * Overwrites the private file with the JSON of every non-null adapter; a write error is only
	 * logged.
	 */
	public void saveAdapterInfo() {
		Activity act = FunteroMain.getMainActivity();
		String jStr = getToJsonString();
	    try 
	    {
	      OutputStreamWriter outputStreamWriter = new OutputStreamWriter(act.openFileOutput(saveFile, Context.MODE_PRIVATE));
	      outputStreamWriter.write(jStr);
	      outputStreamWriter.close();
	    }
	    catch (IOException e) {
	    	MyLog.d(TAG, "Exception :File write failed: " + e.toString());
	    } 	
	}
		
	private boolean fileExist(String fname) {
		File file = new File(fname);
		return file.exists();
	}
	
	/**
	 * A missing or unreadable file leaves jStr empty, and parseJson then does nothing, so adapters
	 * keep the flags they were built with. Lines are joined without separators, which JSON parsing
	 * does not need.
	 */
	public void loadAdapterInfo() {
		Activity act = FunteroMain.getMainActivity();
	    String jStr = "";
	    try 
	    {
	      InputStream inputStream = act.openFileInput(saveFile);
	        
	      if ( inputStream != null ) 
	      {
	        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	        String receiveString = "";
	        StringBuilder stringBuilder = new StringBuilder();
	        
	        while ( (receiveString = bufferedReader.readLine()) != null ) 
	        {
	          stringBuilder.append(receiveString);
	        }
	        
	        inputStream.close();
	        jStr = stringBuilder.toString();
	      }
	    }
	    catch (FileNotFoundException e) {
	    	MyLog.d(TAG, "Exception :File not found: " + e.toString());
	    } 
	    catch (IOException e) {
	    	MyLog.d(TAG, "Exception :Can not read file: " + e.toString());
	    }
	    
	    if(jStr != null) {
	    	parseJson(jStr);
	    }
	}
	
	/**
	 * Expects {"socialInfo":[{"isAuthed":..,"isMain":..,"type":..},...]}; the name field that
	 * getToJsonString writes is never read here. Entries whose type has no adapter in the list are
	 * ignored. A missing key or malformed JSON throws and ends the loop, so earlier entries stay
	 * applied and later ones are skipped.
	 */
	private void parseJson(String inJsonStr) 
	{
	  if(inJsonStr != null && inJsonStr.length()>0 ) {
	    try {
			JSONObject jobj = new JSONObject(inJsonStr);
			JSONArray jArr = jobj.getJSONArray("socialInfo");

			for(int i=0; i<jArr.length(); i++) {
			   JSONObject jitem = jArr.getJSONObject(i);
			   if(jitem != null) {
				   boolean isAuthed = jitem.getBoolean("isAuthed");
				   boolean isMain = jitem.getBoolean("isMain");
				   int type = jitem.getInt("type");
				   
				   SocialAdapter adapter = SocialManager.getAdapter(type);
				   if(adapter != null) {
					   adapter.setAuthed(isAuthed);
					   adapter.setMainAdapter(isMain);
				   }
			   }
			}
		} catch (JSONException e) {
			MyLog.d(TAG, "Exception :Json Parser: " + e.toString());
		}
      }
	}
	
	/**
	 * Builds the object that saveAdapterInfo writes and parseJson reads. Null slots are skipped,
	 * so the array holds one entry per built adapter.
	 */
	private String getToJsonString() {
		int i;
		JSONArray jArr = new JSONArray();
			
		for(i=0; i<pAdapters.size(); i++) {
			SocialAdapter adapter = pAdapters.elementAt(i);
			if(adapter != null) {
				JSONObject jItem = new JSONObject();
				
				try {
					jItem.put("isAuthed", adapter.isAuthed());
					jItem.put("isMain", adapter.isMainAdapter());
					jItem.put("name", adapter.getName());
					jItem.put("type", adapter.getType());

					jArr.put( jItem );
				} catch(Exception e) {
					MyLog.d(TAG, "Exception :JSON Combine:::::array Error " + e.toString());
				}
			}
		}
		
		JSONObject jObj = new JSONObject();
	 	try {
	 		jObj.put("socialInfo", jArr);
	 	} catch(Exception e) {
			MyLog.d(TAG, "Exception :JSON Combine:::::Obj Error " + e.toString());
	 	}

		return jObj.toString();
	}
	
	/**
	 * Only Line and Guest produce an adapter, and each receives the main activity. Every other
	 * type, including numbers outside the constants, returns null.
	 */
	public SocialAdapter createAdapter(int inType) {
		SocialAdapter adapter = null;
		Activity act = FunteroMain.getMainActivity();
		
		switch(inType) {
		case SocialPlatfrom_None:
			break;
		case SocialPlatfrom_Game4U:
			break;	
		case SocialPlatfrom_HSP:
			break;
		case SocialPlatfrom_QQ:
			break;
		case SocialPlatfrom_GameCenter:
			break;
		case SocialPlatfrom_GooglePlus:
			break;
		case SocialPlatfrom_Kakao:
			MyLog.d(TAG, "createAdapter = SocialPlatfrom_Kakao");
			break;
		case SocialPlatfrom_Facebook:
			MyLog.d(TAG, "createAdapter = SocialPlatfrom_Facebook");
			break;
		case SocialPlatform_Line:
			MyLog.d(TAG, "createAdapter = SocialPlatform_Line");
			adapter = new LineManager(act);
			break;
		case SocialPlatform_Netmarble_FB:
			MyLog.d(TAG, "createAdapter = SocialPlatform_Netmarble_FB");
			break;
		case SocialPlatform_Taobao:			
			MyLog.d(TAG, "createAdapter = SocialPlatform_Taobao");
			break;
		case SocialPlatform_Q360:
			break;
		case SocialPlatform_Guest:
			MyLog.d(TAG, "createAdapter = SocialPlatform_Guest");
			adapter = new GuestManager(act);
			break;
			
		case SocialPlatform_Max:
			break;		
		}
		
		return adapter;
	}
	
	/**
	 * Returns the first adapter in list order whose getType equals inType, or null if none
	 * matches. The call creates the singleton if it does not exist yet.
	 */
	public static SocialAdapter getAdapter(int inType) {
		MyLog.d(TAG, "getAdapter = " + inType);
		
		SocialAdapter adapter = null;

		SocialManager mgr = SocialManager.getInstance();
		for(int i=0; i<mgr.pAdapters.size(); i++) {
			adapter = mgr.pAdapters.elementAt(i);
			if(adapter != null && adapter.getType() == inType) {
				return adapter;
			}
		}
		return null;
	}
	
	public static SocialAdapter getMyPlatform(int inType) {
		SocialAdapter adapter = null;

		SocialManager mgr = SocialManager.getInstance();
		if(mgr != null) {
			for(int i=0; i<mgr.pAdapters.size(); i++) {
				adapter = mgr.pAdapters.elementAt(i);
				if(adapter != null && adapter.getType() == inType) {
					return adapter;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first adapter flagged as main, or null when none is. SetMainAdapter never clears
	 * other adapters, so more than one may carry the flag.
	 */
	public static SocialAdapter getCurrentPlatform() {
		SocialAdapter adapter = null;

		SocialManager mgr = SocialManager.getInstance();
		if(mgr != null) {
			for(int i=0; i<mgr.pAdapters.size(); i++) {
				adapter = mgr.pAdapters.elementAt(i);
				if(adapter != null && adapter.isMainAdapter()) {
					return adapter;
				}
			}
		}
		return null;
	}
	
	/**
	 * An isSet above zero sets the flag and zero or below clears it. Only adapters of inType
	 * change, and the file is not rewritten here, so the change is kept on disk only if
	 * saveAdapterInfo runs later.
	 */
	public static void SetMainAdapter(int inType, int isSet) {
		SocialAdapter adapter = null;

		SocialManager mgr = SocialManager.getInstance();
		if(mgr != null) {
			for(int i=0; i<mgr.pAdapters.size(); i++) {
				adapter = mgr.pAdapters.elementAt(i);

				if(adapter != null && adapter.getType() == inType) {
					if(isSet > 0) 
						adapter.setMainAdapter(true);
					else
						adapter.setMainAdapter(false);
				}
			}
		}
	}
	
	public static int getCurrentPlatformType() {
		// -1 means no adapter is flagged as main.
		int platform_type = -1;
		SocialAdapter adapter = SocialManager.getCurrentPlatform();
		if(adapter != null) {
			platform_type = adapter.getType();
		}
		MyLog.d(TAG, "getCurrentPlatformType = " + platform_type);
		
		return platform_type;
	}
	
	/**
	 * Names must match exactly, case included. Any name outside the seven handled, such as
	 * "gamecenter" or "QQ", falls back to the Kakao type 4. A null name throws.
	 */
	public static int getPlatformType(String inName) {
		int platform_type;

		if(inName.compareTo(SocialPlatfrom_None_Str) == 0) {
			platform_type = SocialPlatfrom_None;
		}
		else if(inName.compareTo(SocialPlatfrom_Facebook_Str) == 0) {
			platform_type = SocialPlatfrom_Facebook;
		}
		else if(inName.compareTo(SocialPlatfrom_Kakao_Str) == 0) {
			platform_type = SocialPlatfrom_Kakao;
		}
		else if(inName.compareTo(SocialPlatfrom_Netmarble_FB_Str) == 0) {
			platform_type = SocialPlatform_Netmarble_FB;
		}
		else if(inName.compareTo(SocialPlatfrom_Taobao_Str) == 0) {
			platform_type = SocialPlatform_Taobao;
		}
		else if(inName.compareTo(SocialPlatfrom_Guest_Str) == 0) {
			platform_type = SocialPlatform_Guest;
		}
		else if(inName.compareTo(SocialPlatfrom_Line_Str) == 0) {
			platform_type = SocialPlatform_Line;
		}
		else {
			platform_type = SocialPlatfrom_Kakao;
		}

		return platform_type;
	}
	
	/**
	 * Reads s_mgr directly instead of calling getInstance, so before the manager exists it returns
	 * an empty string and does not create the manager.
	 */
	public static String getAdapterInfoJsonString() {
		String jStr = "";
		
		if(s_mgr != null) {
			jStr = s_mgr.getToJsonString();
			MyLog.d(TAG, "getAdapterInfoJsonString = " + jStr);
		}
		return jStr;
	}

	/**
	 * Reads the resource on every call, and index must lie in 0..count-1 or the array access
	 * throws. Because initInfo walks the same array in order, index i corresponds to slot i of the
	 * adapter list.
	 */
	public static int getSupportPlatformType(int index) {
		String []support_platform = FunteroMain.getResStringArray( "array", "social_platform" );
		return SocialManager.getPlatformType(support_platform[index]);	
	}
	public static int getSupportPlatformCount() {
		String []support_platform = FunteroMain.getResStringArray( "array", "social_platform" );
		return support_platform.length;
	}
	
	/**
	 * Sets both flags to the same value, so marking an adapter authenticated also makes it main
	 * and clearing it removes main status. The whole list is then saved.
	 */
	public static void setAuthed(int inType, boolean isAuthed) {
		SocialManager mgr = SocialManager.getInstance();
		
		if(mgr != null) {
			for(int i=0; i<mgr.pAdapters.size(); i++) {
				SocialAdapter adapter = mgr.pAdapters.elementAt(i);
				
				if(adapter != null && adapter.getType() == inType) {
					adapter.setAuthed(isAuthed);
					adapter.setMainAdapter(isAuthed);
				}
			}
		}
		mgr.saveAdapterInfo();
	}
}
