/*
 * Holds a selection of files together with a checked flag. The three-argument constructor fills in
 * defaults for the arguments whose mask bits are set, and the no-argument constructor uses both
 * defaults.
 */
package app.filelist.listeners;

import androidx.preference.R$string;

import com.renroro.farchiver.android.filelist.FileItemSet;

import kotlin.jvm.internal.Intrinsics;

final public class FileSelection {
    public boolean checked;
    public final FileItemSet files;

    public FileSelection() {
        this(false, null, 3);
    }

    // Bits of mask mark the arguments that take their default values.
    public FileSelection(boolean checked, FileItemSet fileItemSet, int mask) {
        // Bit 1 forces checked to false and bit 2 replaces the files with the set from
        // R$string.N(). For example, mask 2 keeps the given checked value and uses the default
        // set, while mask 3 resets both.
        if ((mask & 1) != 0) {
            checked = false;
        }
        if ((mask & 2) != 0) {
            fileItemSet = R$string.N();
        }
        // A null set that is not replaced by the default is rejected here.
        Intrinsics.checkNotNullParameter(fileItemSet, "files");
        this.checked = checked;
        this.files = fileItemSet;
    }
}
