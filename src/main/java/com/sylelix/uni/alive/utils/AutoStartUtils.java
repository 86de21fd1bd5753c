/*
 * Opens a system or vendor settings screen chosen by the device manufacturer, trying candidate
 * pages in order. openAutoStartPage asks getManagerpageUriDictionary for an ordered list of
 * targets. It then walks that list, turning each entry into either an explicit component intent or
 * the named package's launch intent, and stops at the first one that starts without throwing. If
 * every entry fails, nothing is opened and no error reaches the caller.
 */
package com.sylelix.uni.alive.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import java.util.Locale;

/**
 * Stateless: both methods are static and share nothing but the array passed from one to the other.
 */
public class AutoStartUtils {
    /**
     * Needs a non-null Activity, which is used both to query the package manager and to start the
     * chosen page; the call returns normally whether or not a page opened, so callers cannot tell
     * success from failure.
     */
    public static void openAutoStartPage(Activity activity) {
        // Every manufacturer branch, the default included, returns a non-empty array, so the loop
        // always runs at least once.
        String[] entries = getManagerpageUriDictionary();
        // Try each candidate page in order until one can be started
        for(String act : entries) {
            try {
                Intent intent;
                // A slash marks a flattened component name (package/class); entries without one
                // are bare package names.
                if (act.contains("/")) {
                    intent = new Intent();
                    // Starts the target in its own task rather than stacking it on the caller's.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // unflattenFromString expands a class that starts with a dot against the
                    // package, so "com.meizu.safe/.permission.SmartBGActivity" targets
                    // com.meizu.safe.permission.SmartBGActivity, while a fully written class such
                    // as com.miui.powercenter.PowerSettings is kept as is.
                    ComponentName comp = ComponentName.unflattenFromString(act);
                    intent.setComponent(comp);
                } else {
                    // Uses whatever entry activity the package manager reports for that package,
                    // which opens the app's main screen instead of a specific page.
                    intent = activity.getPackageManager().getLaunchIntentForPackage(act);
                }
                // If the component is not installed, startActivity throws
                // ActivityNotFoundException; if it is not exported, it throws SecurityException.
                // Either one sends control to the catch and on to the next entry.
                activity.startActivity(intent);
                // Returning here means only the first page that starts is shown, so list order is
                // the priority order.
                return;
            } catch (Exception ignored) {
                // The failure is only logged through LogUtils.d with a fixed tag and message; the
                // exception itself is dropped.
                LogUtils.d("AutomaticStart", "\u81ea\u542f\u52a8\u7ba1\u7406\u754c\u9762\u8def\u5f84[{brand}] uri:{act}");
            }
        }
    }

    /**
     * Returns the candidate list for the current device; supporting another manufacturer means
     * adding a case label equal to its lowercased Build.MANUFACTURER.
     */
    private static String[] getManagerpageUriDictionary() {
        // Lowercasing with Locale.ROOT keeps the match independent of the device language, so
        // "Xiaomi" becomes "xiaomi" even under a locale with special casing rules for I.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        // A string switch compares with equals, so only exact lowercased names match; any other
        // value falls to the default list.
        switch (manufacturer) {
            case "xiaomi":
            case "redmi":
            case "blackshark":
                // Order matters here: on a device lacking the first activity, the bare
                // "com.miui.securitycenter" entry comes second and opens that app's launch screen.
                // The powercenter and powerkeeper entries are reached only if starting that
                // package fails too.
                return new String[]{"com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity", "com.miui.securitycenter", "com.miui.securitycenter/com.miui.powercenter.PowerSettings", "com.miui.securitycenter/com.miui.powercenter.PowerSettingsActivity", "com.miui.powerkeeper/.ui.HiddenAppsContainerManagementActivity", "com.miui.powerkeeper/.ui.HiddenAppsConfigActivity", "com.miui.powerkeeper/.ui.HiddenAppsConfigActivityAlias", "com.miui.powerkeeper/.ui.HiddenAppsContainerManagementActivityAlias", "com.miui.powerkeeper/.ui.HiddenAppsConfigActivity2", "com.miui.powerkeeper/.ui.HiddenAppsConfigActivityAlias2", "com.miui.powerkeeper/.ui.HiddenAppsContainerManagementActivityAlias2", "com.miui.powerkeeper/.ui.HiddenAppsConfigActivity3", "com.miui.powerkeeper/.ui.HiddenAppsConfigActivityAlias3", "com.miui.powerkeeper/.ui.HiddenAppsContainerManagementActivityAlias3"};
            case "huawei":
            case "samsung":
            case "honor":
                // These three labels share one list, all targeting com.huawei.systemmanager pages
                // and ending with the bare package as a last resort.
                return new String[]{"com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity", "com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity", "com.huawei.systemmanager/.optimize.process.ProtectActivity", "com.huawei.systemmanager/.optimize.bootstart.BootStartActivity", "com.huawei.systemmanager"};
            case "oppo":
                // Component entries and bare packages are interleaved. Whenever
                // "com.coloros.safecenter" launches as a bare package, the search stops before any
                // of the later StartupAppListActivityFor components are tried.
                return new String[]{"com.coloros.safecenter/.startupapp.StartupAppListActivity", "com.coloros.safecenter/.permission.startup.StartupAppListActivity", "com.oppo.safe/.permission.startup.StartupAppListActivity", "com.coloros.oppoguardelf/com.coloros.powermanager.fuelgaue.PowerUsageModelActivity", "com.color.safecenter/.permission.PermissionTopActivity", "com.color.safecenter/.permission.startup.StartupAppListActivity", "com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity", "com.coloros.safecenter", "com.color.safecenter", "com.oppo.safe", "com.coloros.oppoguardelf", "com.coloros.safecenter/.startupapp.AssociateStartActivity", "com.coloros.safecenter/.startupapp.StartupAppListActivityForExternal", "com.coloros.safecenter/.startupapp.StartupAppListActivityForLauncher", "com.coloros.safecenter/.startupapp.StartupAppListActivityForIcon", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKey", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKeyForExternal", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKeyForLauncher", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKeyForIcon", "com.coloros.safecenter/.PermissionTopActivity", "com.coloros.safecenter/.permission.startupapp.StartupAppListActivityForExternal", "com.coloros.safecenter/.permission.startupapp.StartupAppListActivityForLauncher", "com.coloros.safecenter/.permission.startupapp.StartupAppListActivityForIcon", "com.coloros.safecenter/.startupapp.StartupAppListActivityForExternal", "com.coloros.safecenter/.startupapp.StartupAppListActivityForLauncher", "com.coloros.safecenter/.startupapp.StartupAppListActivityForIcon", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKey", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKeyForExternal", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKeyForLauncher", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKeyForIcon", "com.coloros.safecenter/.permission.topactivity.PermissionTopActivity", "com.coloros.safecenter/.permission.startupapp.StartupAppListActivity", "com.coloros.safecenter/.permission.startupapp.StartupAppListActivityForExternal", "com.coloros.safecenter/.permission.startupapp.StartupAppListActivityForLauncher", "com.coloros.safecenter/.permission.startupapp.StartupAppListActivityForIcon", "com.coloros.safecenter/.startupapp.StartupAppListActivityForExternal", "com.coloros.safecenter/.startupapp.StartupAppListActivityForLauncher", "com.coloros.safecenter/.startupapp.StartupAppListActivityForIcon", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKey", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKeyForExternal", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKeyForLauncher", "com.coloros.safecenter/.startupapp.StartupAppListActivityForOneKeyForIcon"};
            case "vivo":
                // Here too the bare "com.iqoo.secure" entry sits fourth, ahead of the
                // permissionmanager and abeui components.
                return new String[]{"com.iqoo.secure/.ui.phoneoptimize.BgStartUpManager", "com.iqoo.secure/.safeguard.PurviewTabActivity", "com.vivo.permissionmanager/.activity.BgStartUpManagerActivity", "com.iqoo.secure", "com.vivo.permissionmanager", "com.vivo.permissionmanager/.activity.PurviewTabActivity", "com.vivo.abeui/.manager.VivoAutoLaunchManagerActivity", "com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity", "com.iqoo.secure/.safeguard.SoftPermissionDetailActivity"};
            case "meizu":
                return new String[]{"com.meizu.safe/.permission.SmartBGActivity", "com.meizu.safe/.permission.PermissionMainActivity", "com.meizu.safe"};
            case "oneplus":
                return new String[]{"com.oneplus.security/.chainlaunch.view.ChainLaunchAppListActivity", "com.oneplus.security"};
            case "letv":
                return new String[]{"com.letv.android.letvsafe/.AutobootManageActivity", "com.letv.android.letvsafe/.BackgroundAppManageActivity", "com.letv.android.letvsafe"};
            case "zte":
                return new String[]{"com.zte.heartyservice/.autorun.AppAutoRunManager", "com.zte.heartyservice"};
            case "yulong":
            case "360":
                return new String[]{"com.yulong.android.coolsafe/.ui.activity.autorun.AutoRunListActivity", "com.yulong.android.coolsafe"};
            case "lenovo":
                return new String[]{"com.lenovo.security/.purebackground.PureBackgroundActivity", "com.lenovo.security"};
            case "htc":
                return new String[]{"com.htc.pitroad/.landingpage.activity.LandingPageActivity", "com.htc.pitroad"};
            // Unknown manufacturers get nested activities of the stock com.android.settings app.
            // In ".Settings$PowerUsageSummaryActivity" the dollar sign is the nested-class
            // separator. This list has no bare package, so if none of these components exist,
            // nothing opens.
            default:
                return new String[]{"com.android.settings/.Settings$BatterySaverSettingsActivity", "com.android.settings/.Settings$PowerUsageSummaryActivity", "com.android.settings/.Settings$HighPowerApplicationsActivity", "com.android.settings/.Settings$BatterySaverScheduleActivity", "com.android.settings/.Settings$BatterySaverScheduleRulesActivity", "com.android.settings/.Settings$BatterySaverSettingsActivity", "com.android.settings/.Settings$BatterySaverScheduleDetailActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleSettingsActivity", "com.android.settings/.Settings$BatterySaverScheduleAddRuleActivity", "com.android.settings/.Settings$BatterySaverScheduleAddStartTimeActivity", "com.android.settings/.Settings$BatterySaverScheduleAddEndTimeActivity", "com.android.settings/.Settings$BatterySaverScheduleDaySelectionActivity", "com.android.settings/.Settings$BatterySaverScheduleRepeatSelectionActivity", "com.android.settings/.Settings$BatterySaverScheduleUpcomingRuleActivity", "com.android.settings/.Settings$BatterySaverScheduleSettingsActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleListActivity", "com.android.settings/.Settings$BatteryOptimizationActivity", "com.android.settings/.Settings$BatterySaverSettingsActivity", "com.android.settings/.Settings$HighPowerApplicationsActivity", "com.android.settings/.Settings$AppAndNotificationBatteryUsageActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleAddStartTimeActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleAddEndTimeActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleDaySelectionActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleRepeatSelectionActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleSettingsActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleListActivity", "com.android.settings/.Settings$BatterySaverScheduleUpcomingRuleActivity", "com.android.settings/.Settings$BatterySaverScheduleSettingsActivity", "com.android.settings/.Settings$BatterySaverScheduleAddRuleActivity", "com.android.settings/.Settings$BatterySaverScheduleAddStartTimeActivity", "com.android.settings/.Settings$BatterySaverScheduleAddEndTimeActivity", "com.android.settings/.Settings$BatterySaverScheduleDaySelectionActivity", "com.android.settings/.Settings$BatterySaverScheduleRepeatSelectionActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleAddStartTimeActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleAddEndTimeActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleDaySelectionActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleRepeatSelectionActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleSettingsActivity", "com.android.settings/.Settings$BatterySaverScheduleRuleListActivity", "com.android.settings/.Settings$BatterySaverScheduleUpcomingRuleActivity", "com.android.settings/.Settings$BatterySaverScheduleSettingsActivity"};
        }
    }
}
