// Stand-in for the maker's ad library master.app.libad (no registry serves it; ads are not
// rebuilt): ui.AdInfoActivity, the ad information screen, here a plain screen with one line of
// text built in code.
package master.app.libad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AdInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("No ad network in this build.");
        setContentView(text);
    }
}
