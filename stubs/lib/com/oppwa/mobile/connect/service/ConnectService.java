// Stand-in for the payment SDK com.oppwa.mobile.connect (a billing service that no registry here
// serves and that is not rebuilt). It never completes a payment.
// A bound service whose binder keeps the provider mode and the transaction listeners.
package com.oppwa.mobile.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.oppwa.mobile.connect.exception.PaymentException;
import com.oppwa.mobile.connect.provider.Connect;
import com.oppwa.mobile.connect.provider.ITransactionListener;

import java.util.ArrayList;
import java.util.List;

public class ConnectService extends Service {

    private final ProviderBinder binder = new ProviderBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static final class ProviderBinder extends Binder implements IProviderBinder {
        private final List<ITransactionListener> listeners = new ArrayList<>();
        private Connect.ProviderMode providerMode;

        @Override
        public void initializeProvider(Connect.ProviderMode providerMode) throws PaymentException {
            this.providerMode = providerMode;
        }

        @Override
        public void addTransactionListener(ITransactionListener transactionListener) {
            if (!listeners.contains(transactionListener))
                listeners.add(transactionListener);
        }
    }
}
