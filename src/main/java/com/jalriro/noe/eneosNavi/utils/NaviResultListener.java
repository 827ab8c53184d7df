/*
 * Callback interface that receives one NewsResult per onResult call.
 */
package com.jalriro.noe.eneosNavi.utils;

import java.util.EventListener;

public interface NaviResultListener extends EventListener {

    void onResult(NewsResult result);

}
