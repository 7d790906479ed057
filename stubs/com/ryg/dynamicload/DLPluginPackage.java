// Stand-in for the plug-in loader's package record (the loader is not part of this app).
package com.ryg.dynamicload;

import android.content.pm.PackageInfo;

public class DLPluginPackage {
    public PackageInfo packageInfo;
}
