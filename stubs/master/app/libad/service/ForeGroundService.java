// Stand-in for the maker's ad library master.app.libad (no registry serves it; ads are not
// rebuilt): service.ForeGroundService, a plain service that starts and does nothing more.
package master.app.libad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForeGroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
