/*
 * Stand-in for the ad post SDK's listener (the ad service is not rebuilt here): told the status
 * of an ad load.
 */
package com.nbpcorp.mobilead.sdk;

public interface MobileAdListener {

    void onReceive(int status);
}
