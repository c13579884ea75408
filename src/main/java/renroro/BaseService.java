package renroro;

import android.app.Service;

/** The base of the app's background services. */
public abstract class BaseService extends Service {
}
