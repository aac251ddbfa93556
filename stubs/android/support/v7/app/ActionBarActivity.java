// Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: the framework's
// own action bar (the manifest's theme) shows the options menu.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
