/*
 * Callback interface that passes a JSONObject to onJsonResult and signals the end through
 * onComplete.
 */
package com.jalriro.noe.eneosNavi.utils;

import java.util.EventListener;

import org.json.JSONObject;

public interface JsonResultListener extends EventListener {

    void onJsonResult(JSONObject json);

    void onComplete();

}
