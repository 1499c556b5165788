// Stand-in for the Play services ad listener (an ad service this project can't reach).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
