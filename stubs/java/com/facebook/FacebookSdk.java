// Stand-in for the Facebook SDK's FacebookSdk, which no registry serves: a plain stand-in of the sign-in service;
// there is nothing to set up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
