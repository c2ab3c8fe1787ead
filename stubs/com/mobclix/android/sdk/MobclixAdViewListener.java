// Stand-in for the Mobclix ad SDK: the listener type that a banner accepts; the stand-in never calls it.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
}
