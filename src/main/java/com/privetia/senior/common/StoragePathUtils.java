package com.privetia.senior.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's data roots on each storage the device has: the phone's own storage first, then any
 * card. The first is the root getPackageStorePath gives; a storage that is not available is left
 * out.
 */
public class StoragePathUtils {
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<String>();
        File[] dirs = context.getExternalFilesDirs("mounted");
        for (File dir : dirs) {
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths;
    }
}
