/*
 * One instance per screen replaces the process-wide default handler, so the last screen created
 * decides the name in the log. The process ends after logging, and no earlier handler is called.
 */
package com.ixmelia.fakecall.utils;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

/**
 * Installed by each screen as the default uncaught-exception handler: it logs the throwable with
 * its stack trace, naming the screen, and ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final String screen;

    public ExceptionHandler(Activity activity) {
        // Only the simple class name is kept, not the activity.
        screen = activity.getClass().getSimpleName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("Fake", "Uncaught in " + screen, throwable);
        // Ends the process at once; nothing after this runs, and the system crash dialog does not
        // appear.
        Process.killProcess(Process.myPid());
    }
}
