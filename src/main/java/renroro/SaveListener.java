package renroro;

import android.content.Context;
import android.widget.Toast;

import com.ekia.files.farchiver.R;

import java.util.List;

/** Hears a SaveTask: tells the media store of each saved file, and the user of what failed. */
public class SaveListener {
    private final Context context;

    public SaveListener(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Called on the task's thread. */
    public void onSaved(String path) {
        FileUtil.scanFile(context, path);
    }

    public void onFailed(List<String> names) {
        ToastUtil.show(context, context.getString(R.string.save_failed, String.join(", ", names)), Toast.LENGTH_LONG);
    }
}
