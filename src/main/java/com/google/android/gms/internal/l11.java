/*
 * Receives Binder calls for the attribution-info interface: zza gets first chance at each call,
 * then code 2 replies with n1's string and code 3 with a1's list.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import java.util.List;

public abstract class l11 extends il0 implements k11 {
    public l11() {
        // Registering the descriptor lets local callers get this object directly instead of a
        // proxy.
        attachInterface(this, "com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        if (code != 2) {
            if (code != 3) {
                // Codes other than 2 or 3 return false, leaving the call unhandled.
                return false;
            }
            List<o11> list = a1();
            // The status header must precede the payload, since the caller reads it first.
            reply.writeNoException();
            reply.writeList(list);
        } else {
            String string = n1();
            reply.writeNoException();
            reply.writeString(string);
        }
        return true;
    }
}
