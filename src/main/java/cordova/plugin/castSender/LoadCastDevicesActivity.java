/*
 * Finishes immediately with RESULT_OK and an empty Intent, so the plugin's initCastListenerResult
 * runs right after the launch.
 */
package cordova.plugin.castSender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoadCastDevicesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backToCordova(Activity.RESULT_OK);
    }

    private void backToCordova(int result) {
        setResult(result, new Intent());
        finish();
    }
}
