package com.google.android.gms.internal;

import android.os.Parcelable;

/**
 * Stand-in for an ad SDK internal that is not served: an entry of the attribution list, written
 * into a Parcel by l11.
 */
public interface o11 extends Parcelable {
}
