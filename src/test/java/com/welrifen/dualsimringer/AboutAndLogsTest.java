/*
 * Robolectric tests for the about screen, the debug log file, the support export and the crash
 * logger. Each test builds the about screen through its full lifecycle and checks what its buttons
 * produce, reading the written files straight from disk. Debug logging is turned on through
 * settings, because both the log file and the support button depend on it.
 */
package com.welrifen.dualsimringer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutAndLogsTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume, so its views and listeners are
     * in place.
     */
    private ActAbout aboutScreen() {
        return Robolectric.buildActivity(ActAbout.class).setup().get();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aboutShowsTheVersionAndTheRateButtonShowsThePrompt() {
        ActAbout about = aboutScreen();
        // The support button is hidden because pDebug defaults to false and showSupport follows
        // debug.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.btnsupport).getVisibility());
        about.findViewById(R.id.btnrate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rate_now).isShown());
    }

    @Test
    public void supportButtonExportsBothLogsToADatedFolder() throws Exception {
        settings("pDebug", true);
        app.log(app.TAG, "before export");
        ActAbout about = aboutScreen();
        about.findViewById(R.id.btnsupport).performClick();
        // The export reports its folder path as toast text, and the test rebuilds the folder from
        // that.
        File folder = new File(ShadowToast.getTextOfLatestToast());
        assertEquals(new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/Log"), folder.getParentFile());
        // The folder name must be Log, a day.month.year date and an hour-minute time.
        assertTrue(folder.getName(), folder.getName().matches("Log\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d-\\d\\d"));
        assertTrue(read(new File(folder, "DualSIMRingerlog.txt")).contains("before export"));
        // The error log file exists because app.onCreate opened it, even though nothing was
        // written to it.
        assertTrue(new File(folder, "DualSIMRingerlogerr.txt").exists());
    }

    @Test
    public void logWritesLinesOnlyWhileDebugIsOn() throws Exception {
        File log = new File(context.getFilesDir(), "DualSIMRingerlog.txt");
        app.log(app.TAG, "not written");
        // With debug at its default of off, log must not even create the file.
        assertFalse(log.exists());
        settings("pDebug", true);
        app.log(app.TAG, "first");
        app.log(app.TAG, "second");
        String text = read(log);
        // (?s) lets .* run across the first line's end, so the check needs two lines, each with a
        // timestamp and the DSR tag, in call order.
        assertTrue(text, text.matches("(?s)\\d\\d\\.\\d\\d [\\d:.]+ DSR: first\n.* DSR: second\n"));
    }

    @Test
    public void crashIsWrittenToTheErrorLogAndHandedOn() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        // This handler is installed before the CrashLogger is built, so it is the handler the
        // logger passes the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
        CrashLogger logger = new CrashLogger();
        Exception crash = new IllegalStateException("boom", new RuntimeException("cause"));
        logger.uncaughtException(Thread.currentThread(), crash);
        String errors = read(new File(context.getFilesDir(), "DualSIMRingerlogerr.txt"));
        // Both the exception's message and its cause's message must appear, so the logger walks
        // the cause chain.
        assertTrue(errors, errors.contains("Message: boom") && errors.contains("Message: cause"));
        assertSame(crash, handedOn[0]);
    }
}
