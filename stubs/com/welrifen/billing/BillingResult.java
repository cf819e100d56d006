// Stand-in for the billing library's result of a billing call; the real billing service is not
// rebuilt here.
package com.welrifen.billing;

public class BillingResult {
    public static final int OK = 0;
    public static final int ERROR = 6;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
