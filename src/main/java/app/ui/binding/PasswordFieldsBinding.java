/*
 * Holds a name input layout, a path input layout and the path edit text, all of the read-only
 * input types. Each constructor argument is stored unchecked.
 */
package app.ui.binding;

import com.renroro.farchiver.android.ui.ReadOnlyTextInputEditText;
import com.renroro.farchiver.android.ui.ReadOnlyTextInputLayout;

public final class PasswordFieldsBinding {
  public final ReadOnlyTextInputLayout nameLayout;

  public final ReadOnlyTextInputEditText pathEdit;

  public final ReadOnlyTextInputLayout pathLayout;

  public PasswordFieldsBinding(ReadOnlyTextInputLayout nameLayout,
      ReadOnlyTextInputLayout pathLayout,
      ReadOnlyTextInputEditText pathEdit) {
    this.nameLayout = nameLayout;
    this.pathLayout = pathLayout;
    this.pathEdit = pathEdit;
  }
}
