package com.dalritra.define;

import com.dalritra.funtero.AppDefineBase;

/**
 * APPで共通して使用する定数を定義する
 */
public class AppDefine extends AppDefineBase
{
	// ---------------------------------------------------------------------------------------
	// ログの表示設定
	// ---------------------------------------------------------------------------------------
	public static final boolean LOG_ENABLE						= false;
}
