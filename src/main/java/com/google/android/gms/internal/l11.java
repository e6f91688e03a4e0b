package com.google.android.gms.internal;

import android.os.Parcel;

import java.util.List;

public abstract class l11 extends il0 implements k11 {
    public l11() {
        attachInterface(this, "com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
    }

    @Override // android.os.Binder
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (zza(i, parcel, parcel2, i2)) {
            return true;
        }
        if (i != 2) {
            if (i != 3) {
                // Codes other than 2 and 3 fall through as unhandled.
                return false;
            }
            List<o11> list = a1();
            // Exception status must be written before the payload, since the caller reads it
            // first.
            parcel2.writeNoException();
            parcel2.writeList(list);
        } else {
            String string = n1();
            parcel2.writeNoException();
            parcel2.writeString(string);
        }
        return true;
    }
}
