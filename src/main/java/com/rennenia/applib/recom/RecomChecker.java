package com.rennenia.applib.recom;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashSet;
import java.util.Map;

import app.config.AppUtils;

import com.rennenia.applib.a4u.A4UHelper;
import com.rennenia.applib.a4u.A4UInstallVerifier;

/**
 * Reports the pending installs (recorded by {@link A4UInstallVerifier}) whose packages are now
 * installed, then forgets them.
 */
public class RecomChecker {
    private Context context;

    public RecomChecker(Context context) {
        this.context = context;
    }

    /**
     * Each installed pending package is reported as action "INSTALL_" + its method (e.g.
     * INSTALL_METHOD_A4U) with the package as label; packages not installed yet stay pending.
     */
    public void check() {
        Map<String, String> pending = A4UInstallVerifier.getPending(context);
        if (pending.isEmpty()) {
            return;
        }
        HashSet<String> installed = new HashSet<String>();
        for (ApplicationInfo info : AppUtils.getInstalledApplications(context, 0)) {
            installed.add(info.packageName);
        }
        int method = AppUtils.getPreferences(context).getInt("APPSFORYOUMETHOD", -1);
        for (Map.Entry<String, String> entry : pending.entrySet()) {
            if (installed.contains(entry.getKey())) {
                A4UHelper.reportEvent(context, method, "INSTALL_" + entry.getValue(), entry.getKey());
                A4UInstallVerifier.forget(context, entry.getKey());
            }
        }
    }
}
