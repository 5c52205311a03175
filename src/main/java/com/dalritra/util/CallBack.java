/*
 * Single-method interface for receiving a result as a JSONObject.
 */
package com.dalritra.util;

import org.json.JSONObject;

public interface CallBack
{

    public void callBackMethod(JSONObject in_jObj);
}
