// Stand-in for the plug-in loader's host proxy activity (the loader is not part of this app). In
// standalone mode no activity is one.
package com.ryg.dynamicload.proxy;

import android.app.Activity;

public class DLActivityProxy extends Activity {
}
