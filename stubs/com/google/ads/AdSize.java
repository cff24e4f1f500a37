// Stand-in for the ad SDK: only the banner size that CurrentBigData asks for.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
