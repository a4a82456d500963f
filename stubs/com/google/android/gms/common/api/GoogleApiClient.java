// Stand-in for Play services' GoogleApiClient: connects to the device's Google account from AccountManager.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final Context mContext;

        private ConnectionCallbacks mCallbacks;

        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        /**
         * Ignores the API, unlike the SDK, which adds it to the client.
         */
        public Builder addApi(String api) {
            return this;
        }

        /**
         * The scope is ignored too; the SDK requests it when connecting.
         */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks, mFailedListener);
        }
    }

    private final Context mContext;

    private final ConnectionCallbacks mCallbacks;

    private final OnConnectionFailedListener mFailedListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mConnecting;

    private Account mAccount;

    private final Runnable mConnectTask = new Runnable() {
        @Override
        public void run() {
            mConnecting = false;
            // Takes the first Google account on the device with no consent step, unlike the SDK.
            Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length > 0) {
                mAccount = accounts[0];
                if (mCallbacks != null) {
                    mCallbacks.onConnected(null);
                }
            } else if (mFailedListener != null) {
                // The SDK's failures carry an error code; this one only offers adding an account.
                mFailedListener.onConnectionFailed(new ConnectionResult(addAccountIntent()));
            }
        }
    };

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    /** Reports the outcome on the main thread, as the real client does. */
    public void connect() {
        if (mConnecting || mAccount != null) {
            return;
        }
        mConnecting = true;
        mHandler.post(mConnectTask);
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnectTask);
        mConnecting = false;
        mAccount = null;
    }

    public boolean isConnected() {
        return mAccount != null;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** The signed-in account; read by Plus. */
    public Account getAccount() {
        return mAccount;
    }

    private PendingIntent addAccountIntent() {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {ACCOUNT_TYPE});
        return PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
