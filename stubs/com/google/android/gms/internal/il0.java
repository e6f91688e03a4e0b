package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Stand-in for an ad SDK internal that is not served: the binder base of l11. It handles no
 * transaction codes itself.
 */
public class il0 extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected boolean zza(int code, Parcel data, Parcel reply, int flags) {
        return false;
    }
}
