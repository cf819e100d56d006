/*
 * Activity for the license purchase screen. On creation it builds a billing license checker from
 * the app's public key, starts its setup, binds the buy, close and check-purchase buttons to their
 * listeners, and registers a receiver for a close broadcast. The purchase and inventory callbacks
 * are kept in fields. Activity results go to the checker first, and onDestroy unregisters the
 * receiver and disposes of the checker.
 */
package com.welrifen.dualsimringer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import com.welrifen.billing.LicenseCheckListener;
import com.welrifen.billing.LicenseChecker;
import com.welrifen.billing.OnPurchaseFinishedListener;

public class LicenseDialog extends Activity {
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    LicenseChecker licenseChecker;
    private BroadcastReceiver closeReceiver = new LicenseDialogCloser(this);
    OnPurchaseFinishedListener checkerCallback = new PurchaseFinishedListener(this);
    LicenseCheckListener statusCallback = new InventoryQueryListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the checker is null, as after onDestroy, the result is dropped without calling
        // super; when the checker handles it, super is skipped as well.
        if (licenseChecker != null) {
            if (!licenseChecker.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.licenseChecker = new LicenseChecker(this,
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiN29bEE4r+V7imHxYxb+B/uOX15DwWlZ9eYAamMYuM9ASSUG4Wki6VqLbcB5Fug110zj/fFlCOcctdecbPDEILVsQFzocTddzlyE4sSsN7qt+uI9JzX7SiCea0Ef7EeyvCGCt4SHi/4EY46jpc1i27z8Ng2nurvFyYlFlTNUJvhoDBTu/IyJ9OlT83jh8ZscEe5rFgIQ/vlyRj3ofdMV8vaDmZAg46Xr5qZB32qi+PJMGfK30ihzc0rsuCsztC1zMIwVu9PZT2fmJvEiQmvNvOe9OLB7wXKQtML6J+6hcxSKAGflAAiWwjWhj34R9nbIvzgBx65dvhxN450esMAgpwIDAQAB");

        this.licenseChecker.enableDebugLogging(false);

        // Setup failures are only logged, and the screen still opens with its buttons.
        try {
            this.licenseChecker.startSetup(new BillingSetupListener(this));
        } catch (Exception e) {
            app.log(app.logTag, "be2:" + e.getMessage());
        }

        setContentView(R.layout.main_dialog);

        this.firstButton = ((Button) findViewById(R.id.main_dialog_first_button));
        this.firstButton.setOnClickListener(new BuyButtonClickListener(this));

        this.secondButton = ((Button) findViewById(R.id.main_dialog_second_button));
        this.secondButton.setOnClickListener(new CloseButtonClickListener(this));

        this.thirdButton = ((Button) findViewById(R.id.main_dialog_third_button));
        this.thirdButton.setOnClickListener(new CheckPurchaseClickListener(this));

        // Must stay paired with unregisterReceiver in onDestroy, which throws
        // IllegalArgumentException for a receiver that was never registered.
        registerReceiver(this.closeReceiver, new IntentFilter("com.welrifen.dualsimringer.close.LicenseDialog"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.closeReceiver);
        if (this.licenseChecker != null) {
            try {
                // Errors from dispose are ignored, and the field is nulled so later activity
                // results are dropped.
                this.licenseChecker.dispose();
            } catch (Exception e) {
            }
            this.licenseChecker = null;
        }
        super.onDestroy();
    }
}
