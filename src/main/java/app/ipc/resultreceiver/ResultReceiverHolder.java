/*
 * Wraps an IResultReceiver in a Parcelable so a result callback can cross a Parcel. On the reading
 * side, the constructor turns the received binder into the local stub when the stub lives in the
 * same process, and into a Proxy otherwise. On the writing side, writeToParcel creates a
 * ReceiverStub the first time it runs and writes that stub's binder. Transactions that reach the
 * stub call onReceiveResult on the outer holder, and subclasses override it to act on results.
 */
package app.ipc.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint({"BanParcelableUsage"})
public class ResultReceiverHolder implements Parcelable {
    public static final Creator<ResultReceiverHolder> CREATOR = new Parcelable.Creator<ResultReceiverHolder>() {

        @Override
        // android.os.Parcelable.Creator
        public ResultReceiverHolder createFromParcel(Parcel in) {
            return new ResultReceiverHolder(in);
        }

        @Override
        // android.os.Parcelable.Creator
        public ResultReceiverHolder[] newArray(int size) {
            return new ResultReceiverHolder[size];
        }
    };
    public IResultReceiver resultReceiver;

    public ResultReceiverHolder(Parcel in) {
        IResultReceiver iResultReceiver;
        // A null binder leaves resultReceiver null, so writing this holder again creates a fresh
        // local stub.
        IBinder binder = in.readStrongBinder();
        if (binder == null) {
            iResultReceiver = null;
        } else {
            IInterface queryLocalInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            // The instanceof test also rules out null, so the Proxy is used whenever no local stub
            // carries the descriptor.
            iResultReceiver = queryLocalInterface != null && queryLocalInterface instanceof IResultReceiver
                    ? (IResultReceiver) queryLocalInterface
                    : new IResultReceiver.Stub.Proxy(binder);
        }
        this.resultReceiver = iResultReceiver;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // The lock makes concurrent writers create and share a single stub instead of each
        // creating its own.
        synchronized (this) {
            if (this.resultReceiver == null) {
                this.resultReceiver = new ReceiverStub();
            }
            // The written binder belongs to either the stub or the proxy's remote, so forwarding a
            // received holder passes the original receiver along.
            dest.writeStrongBinder(this.resultReceiver.asBinder());
        }
    }

    public void onReceiveResult(int resultCode, Bundle resultData) { // 默认不做处理
    }

    public class ReceiverStub extends IResultReceiver.Stub {
        // 外部实例，供 Stub.onTransact 回调结果
        final ResultReceiverHolder holder = ResultReceiverHolder.this;

        public ReceiverStub() {
        }
    }
}
