// Plain stand-in for the Google AdMob SDK's AdRequest (ads are an outside service, not rebuilt here).
package com.google.ads;

public class AdRequest {
}
