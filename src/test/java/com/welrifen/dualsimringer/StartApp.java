/*
 * Builds MainActivity from the package's launcher intent, runs the service that start-up asked
 * for, and reports what a user would see. print walks the decor view tree depth first and writes
 * out the text of each visible TextView. The window is then drawn into a bitmap and saved as a
 * PNG. It uses its own runner instead of the shared test base, and native graphics mode so that
 * drawing produces real pixels.
 */
package com.welrifen.dualsimringer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a tap on its icon does, with Robolectric as the Android host: prints the texts
 * the main screen shows and writes target/main-screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Robolectric only records a service start. Building DataService here with that same
        // intent actually runs it, and idling the main looper lets its posted work finish before
        // the screen is read.
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DataService.class, serviceIntent).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Started " + serviceIntent.getComponent().getShortClassName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // A dialog shown at start-up is reported by its message if it is still open.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        // The bitmap takes the decor view's laid-out size, which setup() has already measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown also requires every ancestor to be visible, so hidden text is skipped. The
        // recursion reaches nested groups at any depth.
        if (view instanceof TextView && view.isShown())
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
