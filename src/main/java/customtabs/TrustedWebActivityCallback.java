/*
 * Defines a Binder interface with one call, notifyCallback, carried as transaction 2 under a fixed
 * descriptor string. CallbackStub is the receiving side: onTransact checks the descriptor, unpacks
 * a name and an optional Bundle, and passes them to the subclass's notifyCallback. CallbackProxy
 * is the sending side and writes the same fields in the same order.
 */
package customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface for callbacks of a trusted web activity.
 */
public interface TrustedWebActivityCallback extends IInterface {
    public abstract class ParcelHelper {
        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            // A zero flag means null was written and nothing follows, so the creator runs only for
            // a nonzero flag; the flag is read either way to keep the parcel position aligned.
            Object createFromParcel = parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
            return createFromParcel;
        }
    }

    public static abstract class CallbackStub extends Binder implements TrustedWebActivityCallback {
        /**
         * A same-process object implementing this interface is returned as is; any other binder is
         * wrapped in a proxy that marshals each call.
         */
        public static TrustedWebActivityCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface("android.support.customtabs.trusted.ITrustedWebActivityCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof TrustedWebActivityCallback)) {
                return new CallbackStub.CallbackProxy(obj);
            }
            return (TrustedWebActivityCallback) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 (0xFFFFFF) are the user call range, so each such call must start
            // with the matching token or enforceInterface throws.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("android.support.customtabs.trusted.ITrustedWebActivityCallback");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("android.support.customtabs.trusted.ITrustedWebActivityCallback");
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Reads in the order the proxy writes: name, then the flagged Bundle.
                notifyCallback(data.readString(), (Bundle)ParcelHelper.readParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        private static class CallbackProxy implements TrustedWebActivityCallback {
            private IBinder mRemote;

            CallbackProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            // Forwards the callback to the remote binder as transaction 2.
            @Override
            public void notifyCallback(String callbackName, Bundle args) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.trusted.ITrustedWebActivityCallback");
                    data.writeString(callbackName);
                    // Writes 1 then the Bundle, or only 0 for null, the format
                    // ParcelHelper.readParcelable expects.
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // A failed transaction surfaces unchecked, because notifyCallback declares no
                    // checked exceptions.
                    throw new IllegalStateException(e);
                } finally {
                    // Both parcels come from the shared pool, so they are returned on every path.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void notifyCallback(String callbackName, Bundle args);
}
