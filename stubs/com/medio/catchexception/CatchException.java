/*
 * Stand-in for the outside library com.medio.catchexception, which no registry serves: only the
 * member this project calls. It writes the message to the Android log.
 */
package com.medio.catchexception;

import android.util.Log;

public class CatchException {
    private static final String TAG = "CatchException";

    public static void log(String message) {
        Log.w(TAG, message);
    }
}
