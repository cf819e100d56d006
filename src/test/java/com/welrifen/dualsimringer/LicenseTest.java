/*
 * Robolectric tests for licensing: the gate dialog on the main screen, the three buttons of the
 * licence screen, the background check after a connectivity change, and the validation of stored
 * rows. Purchases exist only when a test adds one, and results are read from the row count,
 * app.licenseRequired, finishing state and the broadcasts the app sent. The CLOSE and RESTART
 * actions are how the licence flow tells the licence screen and the settings screen to react.
 */
package com.welrifen.dualsimringer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welrifen.billing.BillingResult;
import com.welrifen.billing.LicenseChecker;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LicenseTest extends AppTestBase {
    static final String CLOSE = "com.welrifen.dualsimringer.close.LicenseDialog";
    static final String RESTART = "com.welrifen.dualsimringer.restart.PrefAct";

    private LicenseDialog licenceScreen() {
        return Robolectric.buildActivity(LicenseDialog.class).setup().get();
    }

    /**
     * Scans every broadcast the application sent during this test, not just the latest one.
     */
    private boolean broadcastSent(String action) {
        List<Intent> sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent)
            if (action.equals(intent.getAction()))
                return true;
        return false;
    }

    @Test
    public void gateWhileUnlicensedOffersBuyOrExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        // An unlicensed start shows the gate: the positive button opens the licence screen and
        // leaves main running, while the neutral button on a second start finishes it.
        assertEquals(context.getString(R.string.licsnse_requiered_exit), shadowOf(gate).getMessage().toString());
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LicenseDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void licensedStartShowsNoGate() {
        license();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void buyUnpaidLogsTheFailureAndKeepsTheState() throws Exception {
        settings("pDebug", true);
        LicenseDialog screen = licenceScreen();
        screen.findViewById(R.id.main_dialog_first_button).performClick();
        assertTrue(app.licenseRequired);
        assertEquals(0, rows());
        assertFalse(screen.isFinishing());
        String log = new String(java.nio.file.Files.readAllBytes(new java.io.File(context.getFilesDir(), "DualSIMRingerlog.txt").toPath()));
        assertTrue(log, log.contains("Error purch"));
    }

    @Test
    public void buyWithAPurchaseLicensesClosesAndRestartsSettings() {
        addPurchase();
        LicenseDialog screen = licenceScreen();
        screen.findViewById(R.id.main_dialog_first_button).performClick();
        // A paid purchase writes one row, licenses the app, closes the screen and asks settings to
        // restart.
        assertEquals(1, rows());
        assertFalse(app.licenseRequired);
        assertTrue(screen.isFinishing());
        assertTrue(broadcastSent(RESTART));
    }

    @Test
    public void checkPurchaseRecordsNoneThenFound() {
        LicenseDialog screen = licenceScreen();
        // A check that finds nothing still records a row, which is why the count is 1 while the
        // licence stays required.
        screen.findViewById(R.id.main_dialog_third_button).performClick();
        assertEquals(context.getString(R.string.error_pr_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows());
        assertTrue(app.licenseRequired);
        assertFalse(screen.isFinishing());

        addPurchase();
        screen.findViewById(R.id.main_dialog_third_button).performClick();
        // The second check adds its own row, and that newer row is the one that licenses.
        assertEquals(2, rows());
        assertFalse(app.licenseRequired);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeButtonAndCloseBroadcastFinishTheScreen() {
        LicenseDialog first = licenceScreen();
        first.findViewById(R.id.main_dialog_second_button).performClick();
        assertTrue(first.isFinishing());
        LicenseDialog second = licenceScreen();
        context.sendBroadcast(new Intent(CLOSE));
        idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void connectivityChangeRunsTheBackgroundCheck() throws Exception {
        addPurchase();
        Robolectric.buildService(DataService.class).create();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        long deadline = System.currentTimeMillis() + 20000;
        while (!broadcastSent(RESTART) && System.currentTimeMillis() < deadline)
            Thread.sleep(200);
        assertEquals(1, rows());
        assertFalse(app.licenseRequired);
        assertTrue(broadcastSent(CLOSE));
    }

    @Test
    public void serviceQueriesOnlyWhenUnlicensedOrTheLastCheckIsOverThirtyDaysOld() {
        license();
        DataService service = Robolectric.buildService(DataService.class).create().get();
        DataService.initBilling(service);
        assertEquals(1, rows());
        // 31 days is 2,678,400,000 ms, more than an int can hold, so the 31L literal keeps the sum
        // in long arithmetic.
        app.lastCheckTime -= 31L * 24 * 60 * 60 * 1000;
        DataService.initBilling(service);
        // With the last check over thirty days old, initBilling queries again: a second row is
        // written, and the checker is disposed afterwards.
        assertEquals(2, rows());
        assertNull(service.licenseChecker);
    }

    @Test
    public void failedSetupDisposesTheServiceChecker() {
        DataService service = Robolectric.buildService(DataService.class).create().get();
        service.licenseChecker = new LicenseChecker(service, "key");
        // A setup error must dispose the checker and leave the field null.
        new LicenseResultHandler(service).onSetupFinished(new BillingResult(BillingResult.ERROR, "Billing unavailable"));
        assertNull(service.licenseChecker);
    }

    @Test
    public void rowChangedWithoutANewAnswerIsRefused() {
        license();
        // Changing the date alone breaks the digest, so the row is refused and lastCheckTime goes
        // back to 0.
        app.db.execSQL("UPDATE tblog SET date = date + 1");
        app.updateLicenseState();
        assertTrue(app.licenseRequired);
        assertEquals(0, app.lastCheckTime);

        // Cleared so the next check finds no purchase and writes an r of 0 row.
        LicenseChecker.testPurchases.clear();
        licenceScreen().findViewById(R.id.main_dialog_third_button).performClick();
        // Flipping r to 1 without a new answer is refused as well, because the answer covers r
        // too.
        app.db.execSQL("UPDATE tblog SET r = 1 WHERE r = 0");
        app.updateLicenseState();
        assertTrue(app.licenseRequired);
    }
}
