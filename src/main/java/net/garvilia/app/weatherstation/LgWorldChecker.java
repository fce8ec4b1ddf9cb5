/*
 * Looks for the package com.lge.lgworld, either by scanning the installed applications or by
 * reading its version code.
 */
package net.garvilia.app.weatherstation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class LgWorldChecker {

    private static final String LG_WORLD_PACKAGE = "com.lge.lgworld";
    private static final int LG_WORLD_MIN_VERSION_CODE = 2020;

    /**
     * Walks the installed-application list and returns true at the first exact package-name match.
     * An empty list returns false.
     */
    public static boolean isLgWorldInstalled(Context context){
        PackageManager packageManager=context.getPackageManager();
        List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
        int i=0;
        do
        {
            if (i>=list.size())
                break;
            if (LG_WORLD_PACKAGE.equals((list.get(i)).packageName)){
                return true;
            }
            i++;
        }
        while (true);

        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent. Every exception is
     * swallowed, so absent, failing or old all give false: versionCode 2019 gives false and 2020
     * gives true.
     */
    public static boolean isLgWorldVersionSupported(Context context){
        PackageManager packageManager=context.getPackageManager();
        try{
            PackageInfo pi = packageManager.getPackageInfo(LG_WORLD_PACKAGE, 0);

            if (pi==null){
                throw new PackageManager.NameNotFoundException();
            }

            if (pi.versionCode>=LG_WORLD_MIN_VERSION_CODE){
                return true;
            }
        }catch (Exception e){}

        return false;
    }
}
