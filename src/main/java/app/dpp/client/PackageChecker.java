/*
 * Reports which of a fixed set of companion packages are installed and what version code the
 * service package has, by scanning the lists the PackageManager returns on each call. isCompatible
 * chains isServiceAppInstalled and getVersionCode, picking the service package from
 * DppConfig.appType, and accepts only version code 18 or higher. No state is kept apart from the
 * constant package list.
 */
package app.dpp.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.common.support.Logger;

import java.util.ArrayList;
import java.util.List;

public class PackageChecker {
    
    private static final String TAG = PackageChecker.class.getSimpleName();
    
    /**
     * The order of this array sets the order of the list returned by getInstalledPackageInfos.
     */
    private static final String[] packageNames = new String[] {
            "com.zennolor.asc.cse.lch.drivepass",
            "com.zennolor.asc.cse.lch.dppservice",
            "com.zennolor.jp.drivetalker",
            "com.zennolor.asc.cse.poi.cocoico",
            "com.zennolor.asc.cse.lch.musicplayer4dp",
            "com.zennolor.asc.cse.lch.videoplayer4dp",
            "com.zennolor.asc.cse.lch.letsdoga4dp",
            "com.zennolor.jp.caravremote",
    };
    
    public static int getVersionCode(PackageManager packageManager, String packageName) {
        // Stays -1 when either argument is null, the package is not installed, or the later lookup
        // throws NameNotFoundException.
        int versionCode = -1;
        
        if(packageManager != null && packageName != null)
        {
            if(isPackageInstalled(packageManager, packageName))
            {
                try{
                    versionCode = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode;
                }catch(PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }
            }
        }
        return versionCode;
    }
    
    public static ArrayList<PackageInfo> getInstalledPackageInfos(PackageManager packageManager) {
        ArrayList<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
        List<PackageInfo> installedPackageInfos = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        
        // The outer loop runs over the fixed list, so results follow array order. The break keeps
        // each name to at most one entry, and names that are not installed are skipped.
        for(String packageName : packageNames)
        {
            for(PackageInfo info : installedPackageInfos)
            {
                if(info.packageName.equals(packageName))
                {
                    packageInfos.add(info);
                    break;
                }
            }
        }
        return packageInfos;
    }
    
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        boolean isPackageInstalled = false;
        if(packageManager != null && packageName != null)
        {
            // There is no break, so every application is scanned even after a match; the result is
            // the same.
            for(ApplicationInfo application : packageManager.getInstalledApplications(PackageManager.GET_META_DATA))
            {
                if(packageName.equals(application.packageName))
                {
                    isPackageInstalled = true;
                }
            }
        }
        return isPackageInstalled;
    }

    public static boolean isServiceAppInstalled(PackageManager packageManager) {
        String servicePackage = "com.zennolor.asc.cse.lch.dppservice";
        // DRIVE_TALKER checks its own package; every other app type checks the dppservice package.
        if (DppConfig.appType == DppConfig.AppType.DRIVE_TALKER) {
            servicePackage = "com.zennolor.jp.drivetalker";
        } 

        boolean isServiceAppInstalled = false;
        for(ApplicationInfo application : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if(servicePackage.equals(application.packageName)) {
                isServiceAppInstalled = true;
                break;
            }
        }
        Logger.info(TAG, "isInstalledServiceApp() : isInstalledServiceAppFlg = " + isServiceAppInstalled);
        return isServiceAppInstalled;
    }

    public static boolean isCompatible(Context context) {
        if(isServiceAppInstalled(context.getPackageManager())) {
            String servicePackage = (DppConfig.appType == DppConfig.AppType.DRIVE_TALKER) ? "com.zennolor.jp.drivetalker" : "com.zennolor.asc.cse.lch.dppservice";
            int versionCode = PackageChecker.getVersionCode(context.getPackageManager(), servicePackage);
            // For example, an installed version 17 gives false and 18 gives true; a failed lookup
            // yields -1 and also gives false.
            if (versionCode >= 18) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }
}
