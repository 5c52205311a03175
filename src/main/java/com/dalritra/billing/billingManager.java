/*
 * Builds and holds the list of store adapters and answers lookups on it. A lazily created
 * singleton reads the billing_method string-array resource, maps each name to a type constant with
 * getAdapterType, and creates one adapter per entry with createAdapter, in resource order. Static
 * helpers then find adapters by type or by enabled state, switch which type is enabled, and report
 * the supported list as JSON. releaseInstance calls onDestroy on the adapters and drops the
 * singleton, so the next getInstance rebuilds from resources.
 */
package com.dalritra.billing;

import android.app.Activity;

import com.dalritra.billing.Taobao.billingTaobaoAdapter;
import com.dalritra.billing.google.billingGoogleAdapter;
import com.dalritra.billing.line.billingLineAdapter;
import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class billingManager {
	public static final String TAG = "BILLING_MANAGER";
	public static final String PREF_IAP_KEY_STORE_TYPE = "store-";
	public static final String PREF_IAP_KEY_MARKET_TID = "mkttid-";
	public static final String PREF_IAP_KEY_PRODUCT_ID = "proid-";
	
	/**
	 * Type constants compared against billingAdapter.getType(); billing_method_Max is one past the
	 * last of them.
	 */
	public static final int billing_method_google = 0;
	public static final int billing_method_apple = 1;
	public static final int billing_method_netmarble_apple = 2;
	public static final int billing_method_tstore = 3; 
	public static final int billing_method_olleh = 4;
	public static final int billing_method_netmarble_google  = 5;
	public static final int billing_method_netmarble_cayenne  = 6;
	public static final int billing_method_taobao = 7;
	public static final int billing_method_LJ = 8;
	public static final int billing_method_line_apple = 9;
	public static final int billing_method_line_google = 10;
	public static final int billing_method_Max = 11;
	
	/**
	 * Names that may appear in the billing_method resource array; getAdapterType recognises only
	 * some of them.
	 */
	public static final String billing_method_google_str 			= "google";
	public static final String billing_method_apple_str 			= "apple";
	public static final String billing_method_netmarble_apple_str 	= "netmarble_apple";
	public static final String billing_method_tstore_str 			= "tstore";
	public static final String billing_method_olleh_str 			= "olleh";
	public static final String billing_method_netmarble_google_str = "netmarble_google";
	public static final String billing_method_netmarble_cayenne_str = "netmarble_cayenne";
	public static final String billing_method_taobao_str =			"taobao";
	public static final String billing_method_LJ_str = 			"LJ";
	public static final String billing_method_line_apple_str     = "line_apple";	
	public static final String billing_method_line_google_str = "line_google";
	
	protected Activity mActivity;
	private Vector<billingAdapter>	mAdapters;
	
	private static billingManager	billing_mgr = null;
	/**
	 * On first call the manager takes its activity from FunteroMain.getMainActivity(), and later
	 * calls reuse that instance.
	 */
	public static billingManager getInstance()
	{
		if( billing_mgr == null) {
			Activity activity = FunteroMain.getMainActivity();
	   	 	billing_mgr	= new billingManager(activity);
		}
 
        return billing_mgr;
	}
	
   
	public static void releaseInstance() {
		billingManager mgr = getInstance();
		if( mgr != null ) {
			for( int i = 0; i < mgr.mAdapters.size(); i++ ) {
				billingAdapter adapter = mgr.mAdapters.get(i);
				adapter.onDestroy();
			}
		}
		billing_mgr = null;
	}	
	
	/**
	 * Adapters are built right away, so the billing_method resource must be readable when this
	 * runs.
	 */
	public billingManager(Activity activity) {
		mActivity = activity;
		initManager();
	}

	/**
	 * Makes one entry per resource name, duplicates included, so two "google" entries give two
	 * Google adapters; a null is stored for any type createAdapter does not build.
	 */
	private void initManager() {
		
		mAdapters		= new Vector<billingAdapter>();
		
		String[] support_method = FunteroMain.getResStringArray("array", "billing_method");
		int count = support_method.length;
		billingAdapter adapter = null;
		String item = null;
		int	type;
		for(int i = 0; i < count; i++) {
			item = support_method[i];
			type = getAdapterType(item);
			adapter = createAdapter(type);
			
			mAdapters.addElement(adapter);
		}
	}

	/**
	 * Matching is exact and case-sensitive through compareTo, and unlisted names such as
	 * netmarble_apple, LJ or line_apple fall back to billing_method_google. For example, "Google"
	 * and "google" both give 0.
	 */
	public static int getAdapterType(String inName) {
		int adapterType = billing_method_google;
		
		if( inName.compareTo( billing_method_google_str ) == 0 ) {
			adapterType = billing_method_google;
		} else if( inName.compareTo(  billing_method_apple_str ) == 0 ) {
			adapterType = billing_method_apple;
		} else if( inName.compareTo(  billing_method_tstore_str ) == 0 ) {
			adapterType = billing_method_tstore;
		} else if( inName.compareTo(  billing_method_olleh_str ) == 0 ) {
			adapterType = billing_method_olleh;
		} else if( inName.compareTo(  billing_method_netmarble_google_str ) == 0 ) {
			adapterType = billing_method_netmarble_google;
		} else if( inName.compareTo(  billing_method_netmarble_cayenne_str ) == 0 ) {
			adapterType = billing_method_netmarble_cayenne;
		} else if( inName.compareTo(  billing_method_taobao_str ) == 0 ) {
			adapterType = billing_method_taobao;
		} else if( inName.compareTo(  billing_method_line_google_str ) == 0 ) {
			adapterType = billing_method_line_google;
		} 
		return adapterType;
	}
	
	/**
	 * Builds only Google, Taobao and Line-Google adapters, each bound to the manager's activity;
	 * other types, for example billing_method_apple, return null.
	 */
	public billingAdapter createAdapter(int inType) {
		MyLog.d("createAdapter inType = " + inType);
		billingAdapter adapter = null;
		
		switch( inType ) {
			case billing_method_google:
				adapter = new billingGoogleAdapter(mActivity);
			break;

			case billing_method_taobao:
				adapter = new billingTaobaoAdapter(mActivity);
			break;
			
			case billing_method_line_google:
				adapter = new billingLineAdapter(mActivity);
			break;
			

		}
		
		return adapter;
	}
	
	public int getAdapterSize() {
		return mAdapters.size();
	}
	
	/**
	 * Linear scan in list order that stops at the first adapter whose getType matches. If none
	 * matches, the loop ends holding the last element, which is returned; null comes back only
	 * from an empty list.
	 */
	public static billingAdapter getAdapter(int inType) {
		
		MyLog.d("billingAdapter getAdapter. inType = " + inType + ", adapter cnt = " + getInstance().getAdapterSize());
		
		billingAdapter adapter = null;
		
		billingManager mgr = getInstance();
		if( mgr != null ) {
			for( int i = 0; i < mgr.mAdapters.size(); i++ ) {
				adapter = mgr.mAdapters.elementAt(i);				
				if ( adapter.getType() == inType ) {
					MyLog.d("billingAdapter getAdapter. inType = " + adapter.getClass().getName());
					break;
				}
			}
		}
		
		return adapter;
	}

	/**
	 * Same scan as getAdapter but stops at the first enabled adapter; with none enabled, the last
	 * element is returned.
	 */
	public static billingAdapter getActiveAdapter() {
		billingAdapter adapter = null;
		billingManager mgr = getInstance();
		if( mgr != null ) {
			for( int i = 0; i < mgr.mAdapters.size(); i++ ) {
				adapter = mgr.mAdapters.elementAt(i);				
				if ( adapter.IsEnabled() == true ) {
					break;
				}
			}
		}

		return adapter;
	}

	/**
	 * Enables every adapter of inType and disables all others, so getActiveAdapter then finds the
	 * first adapter of that type.
	 */
	public static void setEnable(int inType) {
		billingManager mgr = getInstance();
		if( mgr != null ) {
			for( int i = 0; i < mgr.mAdapters.size(); i++ ) {
				billingAdapter adapter = mgr.mAdapters.elementAt(i);	
				if ( adapter.getType() == inType ) {
					adapter.SetEnable(true);
				} else {
					adapter.SetEnable(false);
				}
			}
		}
	}

	/**
	 * Disables only the matching adapters and leaves the enabled state of the rest unchanged.
	 */
	public static void clearEnable(int inType) {
		billingManager mgr = getInstance();
		if( mgr != null ) {
			for( int i = 0; i < mgr.mAdapters.size(); i++ ) {
				billingAdapter adapter = mgr.mAdapters.elementAt(i);	
				if ( adapter.getType() == inType ) {
					adapter.SetEnable(false);
				}
			}
		}
	}
	
	/**
	 * Answers for the first adapter of that type only, and returns false when no type matches.
	 */
	public static boolean isEnabled(int inType) {
		billingManager mgr = getInstance();
		if( mgr != null ) {
			for( int i = 0; i < mgr.mAdapters.size(); i++ ) {
				billingAdapter adapter = mgr.mAdapters.elementAt(i);	
				if ( adapter.getType() == inType ) {
					return adapter.IsEnabled();
				}
			}
		}
		
		return false;
	}

    /**
     * Builds {"supportBillingInfo":[{"name":..,"type":..},...]} in adapter order, skipping null
     * entries. An item that fails to serialize is logged and left out, and the outer object is
     * still returned.
     */
    public static String getSuppportBiilingInfoJson() {
    	billingManager mgr = getInstance();
    	JSONArray jArr = new JSONArray();
		for( int i = 0; i < mgr.mAdapters.size(); i++ ) {
			billingAdapter adapter = mgr.mAdapters.elementAt(i);	
		    if (adapter != null){
		    	JSONObject jItem = new JSONObject();
				try {
					jItem.put("name" ,adapter.getName());
					jItem.put("type" ,adapter.getType());
					jArr.put(jItem);
				} catch ( Exception e) {
					MyLog.d(TAG, "Exception :JSON Combine:::::array Error " + e.toString());
				}
		    }
		}

        JSONObject jObj = new JSONObject();
        try {
        	jObj.put("supportBillingInfo", jArr);
        } catch ( Exception e) {
			MyLog.d(TAG, "Exception :JSON Combine:::::Obj Error " + e.toString());
		}
        return jObj.toString();
	}

	/**
	 * Reads the resource again rather than the adapter list; index must be from 0 to
	 * getSupportBillingCount()-1, or the array access throws.
	 */
	public static int getSupportBillingType(int index) {
		String[] support_platform = FunteroMain.getResStringArray("array", "billing_method");
		return getAdapterType( support_platform[index]);
	}
	
	public static int getSupportBillingCount() {
		String[] support_platform = FunteroMain.getResStringArray("array", "billing_method");
		return support_platform.length;
	}
}
