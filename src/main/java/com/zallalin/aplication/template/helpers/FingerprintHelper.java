package com.zallalin.aplication.template.helpers;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Fingerprint checks and authentication on the platform's fingerprint service.
 */
public class FingerprintHelper {

    public interface FingerprintCallback {
        void onSuccess();

        void onFailed();

        void onError(String message);
    }

    private static FingerprintHelper instance;

    private Context context;
    private CancellationSignal cancellationSignal;

    private FingerprintHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FingerprintHelper getInstance(Context context) {
        // Made again when the application changes, as it does for each test under Robolectric
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FingerprintHelper(context);
        }
        return instance;
    }

    /**
     * The service, or null below Android 6 or on a device without it.
     */
    private FingerprintManager getManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isHardwareDetected(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.hasEnrolledFingerprints();
    }

    /**
     * True when the device has a fingerprint sensor and at least one fingerprint enrolled.
     */
    public boolean isFingerprintAvailable(Context context) {
        return isHardwareDetected(context) && hasEnrolledFingerprints(context);
    }

    /**
     * Listens for a finger until it matches, an error ends the listening, or stopListening. A
     * listening already running is stopped first.
     */
    public void authenticate(Context context, final FingerprintCallback callback) {
        stopListening();
        FingerprintManager manager = getManager(context);
        if (manager == null) {
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The error that stopListening causes is not the user's
                if (!signal.isCanceled()) {
                    callback.onError(String.valueOf(errString));
                }
            }
        }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
