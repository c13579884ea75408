/*
 * Adapts a Function1 to a LiveData Observer, passing each FilePath update straight to the
 * function.
 */
package app.filelist.listeners;

import androidx.lifecycle.Observer;

import app.file.FilePath;

import com.renroro.farchiver.android.filelist.FileListFragment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final public class PathChangeObserver implements Observer {
    public final Function1 function;

    public PathChangeObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final void onChanged(Object obj) {
        Function1 function = this.function;
        // A value of another type throws ClassCastException, and a null value is passed on as
        // null.
        FilePath path = (FilePath) obj;
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(path);
    }
}
