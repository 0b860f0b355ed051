/*
 * Stand-in for net.tsz.afinal.FinalActivity (afinal), not the real library: a plain
 * android.app.Activity. The app injects its views with xUtils, so nothing is added here.
 */
package net.tsz.afinal;

import android.app.Activity;

public abstract class FinalActivity extends Activity {
}
