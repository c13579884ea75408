package renroro;

import android.app.Service;

/** The app's services: plain started or bound services. */
public abstract class BaseService extends Service {
}
