package renroro;

import android.content.Context;

/** Hands an image set the context its file changes tell the media store through. */
public class ContextHelper {
    private final Context context;

    public ContextHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
