/*
 * Parcelable holder for a single IBinder. writeToParcel writes it with writeStrongBinder, and the
 * protected constructor used by CREATOR reads it back with readStrongBinder in the same order.
 */
package com.selvania.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Container implements Parcelable {
    
    public IBinder binder;

    public Container(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are declared in the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(binder);
    }

    /**
     * Android looks up this static field by name to rebuild Container instances and arrays.
     */
    public static final Creator<Container> CREATOR = new Creator<Container>() {
        @Override
        public Container createFromParcel(Parcel in) {
            return new Container(in);
        }

        @Override
        public Container[] newArray(int size) {
            return new Container[size];
        }
    };

    protected Container(Parcel in) {
        binder = in.readStrongBinder();
    }
}
