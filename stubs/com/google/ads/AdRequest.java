// Stand-in for the ad SDK: a request that carries nothing, since no ad is fetched.
package com.google.ads;

public class AdRequest {
}
