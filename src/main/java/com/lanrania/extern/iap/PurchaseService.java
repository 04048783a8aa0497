/*
 * A hand-written Binder interface for the store's purchase service, with six calls. Stub turns
 * incoming transactions into calls on a local implementation, and Proxy turns calls into
 * transactions on a remote binder. Both sides share one wire layout: the interface token, then
 * apiVersion and packageName, then each call's own strings in order, with each bundle written as a
 * 0 or 1 presence flag followed by the bundle. Transaction codes and field order must match the
 * service's side exactly, or arguments land in the wrong places.
 */
package com.lanrania.extern.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The store's in-app purchase service as the client binds to it (the AIDL interface, written out:
 * the interface, the Stub a service implements, and the Proxy that calls a remote one).
 */
public interface PurchaseService extends IInterface {
    /**
     * The token written first in every request and checked by enforceInterface on receipt; a Stub
     * also registers itself under it for local lookup.
     */
    String DESCRIPTOR = "com.lanrania.extern.iap.PurchaseService";

    int isBillingSupported(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationKey, Bundle extraParams) throws RemoteException;

    Bundle consumePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) throws RemoteException;

    Bundle getLoginBundle(int apiVersion, String packageName) throws RemoteException;

    Bundle getBuyIntentBundle(int apiVersion, String packageName, String productId, String gameUserId, String type, String developerPayload, Bundle extraParams) throws RemoteException;

    Bundle getStoreInfo(int apiVersion, String packageName, Bundle extraParams) throws RemoteException;

    abstract class Stub extends Binder implements PurchaseService {
        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow declaration order; the range check in
         * onTransact relies on isBillingSupported being lowest and getStoreInfo highest.
         */
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getLoginBundle = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getBuyIntentBundle = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getStoreInfo = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process gets
            // it back directly, with no Binder round trip.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; otherwise the caller gets a local Stub or a Proxy.
         */
        public static PurchaseService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the Stub itself when the binder lives in this process;
            // otherwise it returns null, and a Proxy wraps the remote binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PurchaseService) {
                return (PurchaseService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered without reading or checking anything in the
            // request.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the six calls are left to Binder's own handling.
            if (code < TRANSACTION_isBillingSupported || code > TRANSACTION_getStoreInfo) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Every call begins with apiVersion and packageName, so both are read once, before the
            // switch on the code.
            int apiVersion = data.readInt();
            String packageName = data.readString();
            Bundle result;
            switch (code) {
                case TRANSACTION_isBillingSupported:
                    // The only call with an int result, so it writes its own reply and returns
                    // here instead of reaching the bundle reply below.
                    int supported = isBillingSupported(apiVersion, packageName, data.readString(), readBundle(data));
                    reply.writeNoException();
                    reply.writeInt(supported);
                    return true;
                case TRANSACTION_getPurchases:
                    result = getPurchases(apiVersion, packageName, data.readString(), data.readString(), readBundle(data));
                    break;
                case TRANSACTION_consumePurchase:
                    result = consumePurchase(apiVersion, packageName, data.readString(), readBundle(data));
                    break;
                case TRANSACTION_getLoginBundle:
                    result = getLoginBundle(apiVersion, packageName);
                    break;
                case TRANSACTION_getBuyIntentBundle:
                    // Java evaluates arguments left to right, so the four strings are read in the
                    // order Proxy writes them: productId, gameUserId, type, developerPayload.
                    result = getBuyIntentBundle(apiVersion, packageName, data.readString(), data.readString(), data.readString(), data.readString(), readBundle(data));
                    break;
                // Stands for getStoreInfo, since the range check above leaves no other code.
                default:
                    result = getStoreInfo(apiVersion, packageName, readBundle(data));
                    break;
            }
            // The no-exception marker must come before the result, because Proxy calls
            // readException before reading anything else.
            reply.writeNoException();
            writeBundle(reply, result);
            return true;
        }

        static Bundle readBundle(Parcel parcel) {
            // A leading 0 means null; any other value means a bundle follows, as written by
            // writeBundle.
            return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
        }

        static void writeBundle(Parcel parcel, Bundle bundle) {
            if (bundle == null) {
                // The presence flag lets the reader tell a null bundle from an empty one.
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            }
        }

        private static class Proxy implements PurchaseService {
            /**
             * The remote binder every call is sent through; asBinder returns it too.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Takes ownership of both parcels: data is recycled here in every case, and reply is
             * recycled here only on failure; otherwise it goes back to the caller, which must
             * recycle it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make a two-way call that blocks until the service replies.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote in place of a result; it must run
                    // before any result is read.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Writes the header every call begins with; the caller appends its own arguments and
             * hands the parcel to call, which recycles it.
             */
            private Parcel start(int apiVersion, String packageName) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                return data;
            }

            /**
             * Reads the optional result bundle and recycles the reply even when reading throws.
             */
            private Bundle bundleOf(Parcel reply) {
                try {
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException {
                Parcel data = start(apiVersion, packageName);
                data.writeString(type);
                writeBundle(data, extraParams);
                Parcel reply = call(TRANSACTION_isBillingSupported, data);
                // The reply is recycled after the int is read, whether or not reading throws.
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationKey, Bundle extraParams) throws RemoteException {
                Parcel data = start(apiVersion, packageName);
                data.writeString(type);
                data.writeString(continuationKey);
                writeBundle(data, extraParams);
                return bundleOf(call(TRANSACTION_getPurchases, data));
            }

            @Override
            public Bundle consumePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams) throws RemoteException {
                Parcel data = start(apiVersion, packageName);
                data.writeString(purchaseToken);
                writeBundle(data, extraParams);
                return bundleOf(call(TRANSACTION_consumePurchase, data));
            }

            @Override
            public Bundle getLoginBundle(int apiVersion, String packageName) throws RemoteException {
                // Sends only the header, matching the Stub's case for this call, which reads no
                // further arguments.
                return bundleOf(call(TRANSACTION_getLoginBundle, start(apiVersion, packageName)));
            }

            @Override
            public Bundle getBuyIntentBundle(int apiVersion, String packageName, String productId, String gameUserId, String type, String developerPayload, Bundle extraParams) throws RemoteException {
                Parcel data = start(apiVersion, packageName);
                data.writeString(productId);
                data.writeString(gameUserId);
                data.writeString(type);
                data.writeString(developerPayload);
                writeBundle(data, extraParams);
                return bundleOf(call(TRANSACTION_getBuyIntentBundle, data));
            }

            @Override
            public Bundle getStoreInfo(int apiVersion, String packageName, Bundle extraParams) throws RemoteException {
                Parcel data = start(apiVersion, packageName);
                writeBundle(data, extraParams);
                return bundleOf(call(TRANSACTION_getStoreInfo, data));
            }
        }
    }
}
