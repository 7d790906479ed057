// Stand-in for the plug-in loader's base activity (the loader is not part of this app). Standalone
// mode only: the activity is its own "that" from construction, and it is never loaded by a host.
package com.ryg.dynamicload;

import android.app.Activity;

public class DLBasePluginActivity extends Activity {
    /** The activity the plug-in acts through; in standalone mode the activity itself. */
    protected Activity that = this;
    /** Where the activity was started from: 0 = started directly, not through a host proxy. */
    protected int mFrom = 0;
    /** The host's package record of the plug-in; none in standalone mode. */
    protected DLPluginPackage mPluginPackage;
}
