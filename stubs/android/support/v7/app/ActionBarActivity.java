/*
 * Stand-in for the support library's ActionBarActivity. appcompat-v7 is served only as AARs whose
 * ActionBarActivity needs an AppCompat theme and leaves the framework getActionBar() null, which every
 * screen of the app calls; this one is the framework Activity with its own action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
