package com.google.android.gms.internal;

import android.os.IInterface;

import java.util.List;

/**
 * Stand-in for an ad SDK internal that is not served: the attribution-info interface that l11
 * answers for.
 */
public interface k11 extends IInterface {
    String n1();

    List<o11> a1();
}
