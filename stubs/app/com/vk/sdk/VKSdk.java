// A plain stand-in for VK's sign-in service: it only keeps whether someone is signed in.
package com.vk.sdk;

import android.app.Activity;

public class VKSdk {
    private static boolean loggedIn;

    public static void login(Activity activity, String... scope) {
        loggedIn = true;
    }

    public static void logout() {
        loggedIn = false;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }
}
