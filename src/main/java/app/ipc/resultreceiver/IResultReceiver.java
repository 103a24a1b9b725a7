/*
 * Defines a Binder interface that carries an int result code and an optional Bundle between
 * processes, under the descriptor "android.support.v4.os.IResultReceiver". Stub is the receiving
 * end: it unpacks transaction 1 and passes the values to the ResultReceiverHolder that owns it.
 * Proxy only wraps a remote binder so that it can be handed back through asBinder.
 */
package app.ipc.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

    public static abstract class Stub extends Binder implements IResultReceiver {
        public static final int VERSION = 0;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the stub
            // itself, which ResultReceiverHolder uses to skip the Proxy when both ends share a
            // process.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException { // 处理客户端的跨进程调用
            if (code == IBinder.INTERFACE_TRANSACTION) { // 系统要求实现的事务
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface("android.support.v4.os.IResultReceiver");
                int resultCode = data.readInt();
                // The sender writes an int flag before the Bundle: nonzero means a Bundle follows,
                // and zero means the result data is null.
                Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // The cast holds only for ReceiverStub instances, so any other Stub subclass that
                // receives code 1 throws ClassCastException here.
                ResultReceiverHolder.ReceiverStub receiverStub = (ResultReceiverHolder.ReceiverStub) this;
                receiverStub.holder.onReceiveResult(resultCode, resultData);
                return true;
            }
        }

        /**
         * The proxy declares no send method; asBinder is its only member.
         */
        public static class Proxy implements IResultReceiver { // 远程实现
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
