package renroro;

import android.app.Activity;

/**
 * A screen that only hands a USB intent on: it shows no window (Theme.NoDisplay in the manifest)
 * and finishes in onCreate.
 */
public abstract class UsbBaseActivity extends Activity {
}
