/*
 * Stand-in for the AdMob SDK's ad request (the ad service is not rebuilt here): it carries
 * nothing, as the app asks for an ad with no targeting.
 */
package com.google.ads;

public class AdRequest {
}
