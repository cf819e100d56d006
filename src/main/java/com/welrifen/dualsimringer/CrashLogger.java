/*
 * Writes a report of each uncaught exception to the app's error log, then passes the exception on.
 * The report holds a timestamp, the thread and every chained cause. It then goes to the handler
 * that was the default when this object was created.
 */
package com.welrifen.dualsimringer;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class CrashLogger
        implements Thread.UncaughtExceptionHandler
{
    /**
     * Captured at construction, so installing this object as the default afterwards still leaves
     * the earlier handler to finish the crash.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Follows getCause until null, so a wrapped exception such as a RuntimeException around an
     * IOException yields two blocks, outermost first.
     */
    private static void appendTrace(Throwable error, StringBuilder sb) {
        Throwable t = error;
        while (t != null) {
            StackTraceElement[] stackTrace = t.getStackTrace();
            sb.append("Exception: ").append(t.getClass().getName()).append("\nMessage: ").append(t.getMessage()).append("\nStacktrace:\n");
            for (StackTraceElement element : stackTrace)
                sb.append("\t").append(element.toString()).append("\n");
            t = t.getCause();
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm:ss", Locale.ENGLISH);
        String time = dateFormat.format(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        builder.append("#MyTryError\n\n\n").append(time).append("\n").append(thread.toString()).append("\n");
        appendTrace(throwable, builder);
        // Flushed before delegating, because the default handler normally ends the process and
        // unflushed text would be lost.
        app.errorLog.println(builder.toString());
        app.errorLog.flush();
        if (this.defaultHandler != null)
            this.defaultHandler.uncaughtException(thread, throwable);
    }
}
