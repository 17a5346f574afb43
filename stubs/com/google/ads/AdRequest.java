package com.google.ads;

/**
 * Stand-in for the AdMob SDK's ad request (the ad service is not rebuilt here): it carries
 * nothing, as the app asks for an ad with no targeting.
 */
public class AdRequest {
}
