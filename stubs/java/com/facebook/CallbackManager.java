// Stand-in for the Facebook SDK's CallbackManager, which no registry serves: a plain stand-in of the sign-in service;
// LoginButton answers its callback itself, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
