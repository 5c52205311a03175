/*
 * Defines compile-time constants shared across the app: the native library name, activity request
 * IDs, a logging URL template, performance and graphics flags, in-app purchase status codes and
 * web hash settings. AppDefine extends this class, so code such as the LINE billing adapter reads
 * these values through AppDefine.
 */
package com.dalritra.funtero;

/**
 * APPで共通して使用する定数を定義する
 */
public class AppDefineBase 
{
	// ---------------------------------------------------------------------------------------
	// ネイティブコードとの関わり
	// ---------------------------------------------------------------------------------------
	public static final String APP_SO_NAME 						= "hwal";
	public static final boolean PREVENT_SLEEP_ON_IDLE			= true;

	// ---------------------------------------------------------------------------------------
	// 起動Activityのクラス名とID
	// ---------------------------------------------------------------------------------------
	public static final String STARTUP_CLASS_NAME				= ".FunterStartupActivity";
	public static final int ACTIVITY_HID_SPLASH					= 2010;
	public static final int ACTIVITY_HID_G4U					= 2011;
	public static final int ACTIVITY_HID_IAP3					= 2012;

	// ---------------------------------------------------------------------------------------
	// ゲーム各APIを使う時のためのフラグ
	// ---------------------------------------------------------------------------------------
	public static final String GA_REQUEST_URL			= "{Domain}/Log.aspx?name=%s&source=%s&medium=%s&content=%s";

	// ---------------------------------------------------------------------------------------
	// パフォーマンス
	// ---------------------------------------------------------------------------------------
	public static final boolean ENABLE_KILL_MEMORY_HACK	= false;
	public static final boolean REGARD_HARDSUSPEND_AS_SOFT = false;	// ハードサスペンドをソフトサスペンドとして扱う

	// ---------------------------------------------------------------------------------------
	// グラフィックシステム
	// ---------------------------------------------------------------------------------------
	public static final boolean GRAPHIC_USE_RGBA = true;
	
	// ---------------------------------------------------------------------------------------
	// IAP関連
	// ---------------------------------------------------------------------------------------
	public static final int STORE_NONE 						= 0; // iap初期化前の状態
	/**
	 * States 0 to 10 describe where a purchase stands. The error codes below start at 1024, so
	 * every error value sits above every state value.
	 */
	public static final int STORE_REQUEST_START 			= 1; // 購入処理リクエスト
	public static final int STORE_IS_PROCESSING 			= 2;
	public static final int STORE_IS_SUCCCESSED				= 3;
	/**
	 * The LINE adapter sends this only when the SDK's error code is its app-store cancel code.
	 */
	public static final int STORE_IS_CANCELED 				= 4;
	/**
	 * The LINE adapter sends this through setIapResultWithError for any other failed status and
	 * when the error JSON cannot be read.
	 */
	public static final int STORE_IS_FAILED 				= 5;
	public static final int STORE_ALREADY_BUYED				= 6;
	public static final int STORE_WAIT_COMPLETE				= 7; // アイテム付与後の消費待ちステータス
	public static final int STORE_IS_SUSPENDED 				= 8; // すでに消費すべきpurc情報があった場合、suspended状態にさせる
	public static final int STORE_IS_FAILED_WITH_SECURITY_CODE_ONLY_OLLEH_MARKET 	= 9;
	/**
	 * The LINE adapter's queryProductInfo reports this at once, without fetching any product data.
	 */
	public static final int STORE_QUERY_PID_END				= 10; 	// アイテム情報の取得完了ステータス
	/**
	 * Error codes run from 1024 to 1037, then 1123 for STORE_ERR_ETC, so a value of 1024 or more
	 * marks an error.
	 */
	public static final int STORE_ERR_DETECTED 				= 1024;
	public static final int STORE_ERR_NETWORK 				= 1025;
	public static final int STORE_ERR_AUTH 					= 1026;
	public static final int STORE_ERR_ITEMQUERY 			= 1027;
	public static final int STORE_ERR_ITEMINFO 				= 1028;
	public static final int STORE_ERR_ITEMPURCHASE 			= 1029;
	public static final int STORE_ERR_SERVER_DATA 			= 1030;
	public static final int STORE_ERR_ITEM_NONE 			= 1031;
	public static final int STORE_ERR_LIB_FAIL				= 1032;
	public static final int STORE_ERR_SERVICE_UNAVAIL		= 1032;
	public static final int STORE_ERR_LIMIT_EXCESS 			= 1033;
	public static final int STORE_ERR_LIMIT_EXC_DAILY 		= 1034;
	public static final int STORE_ERR_LIMIT_EXC_MONTHLY 	= 1035;
	public static final int STORE_ERR_NULL_RESULT 			= 1036;
	public static final int STORE_ERR_ACK_FAIL 				= 1037;
	public static final int STORE_ERR_ETC 					= 1123;
	
	// ---------------------------------
	// Webハッシュ関連
	// ---------------------------------
	public static final int UPW_GETHASH_COUNT				= 8; // web hash count
	/**
	 * The value is the standard Java algorithm name for an MD5 message digest.
	 */
	public static final String UPW_HASH_INCRYPE_TYPE		= "MD5"; // web hash type

	// ---------------------------------
	// 課金関連
	// ---------------------------------
	public static final boolean isNetmarbleIAPDebug			= false;
}
