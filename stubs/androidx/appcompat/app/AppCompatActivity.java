package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX AppCompat's activity, which Cordova's CordovaInterface hands out.
 * The real aar needs the R classes and resources that only Android's Gradle build generates;
 * a plain Activity is all that Cordova and the plugin use of it.
 */
public class AppCompatActivity extends Activity {
}
