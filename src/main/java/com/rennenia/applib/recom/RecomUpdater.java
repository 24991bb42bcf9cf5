package com.rennenia.applib.recom;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;

import app.config.AppUtils;

import com.rennenia.applib.a4u.A4UCatalog;

/**
 * Builds the recommendations: off the main thread it ranks every catalog app that is not
 * installed by how many of its related packages are installed, stores their ids best first as
 * APPSFORYOULIST, sends one {@link ReportSender} report and stops. With no catalog stored it drops
 * LAST_RECOM_GENERATION, so that the next start runs it again, and stops.
 */
public class RecomUpdater extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {

            @Override
            public void run() {
                final ReportSender report = rank();
                main.post(new Runnable() {

                    @Override
                    public void run() {
                        // ReportSender is an AsyncTask, so it is started on the main thread.
                        if (report != null) {
                            report.send();
                        }
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Ranks, stores APPSFORYOULIST and returns the report to send; null when no catalog is stored.
     */
    private ReportSender rank() {
        long start = System.currentTimeMillis();
        JSONArray apps = A4UCatalog.getApps(this);
        if (apps.length() == 0) {
            // The first launch starts this beside the A4U update: the next start tries again.
            AppUtils.getPreferences(this).edit().remove("LAST_RECOM_GENERATION").commit();
            return null;
        }
        HashSet<String> installed = new HashSet<String>();
        for (ApplicationInfo info : AppUtils.getInstalledApplications(this, 0)) {
            installed.add(info.packageName);
        }
        LinkedList<AppRank> ranks = new LinkedList<AppRank>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app == null || installed.contains(app.optString("package"))) {
                continue;
            }
            AppRank rank = new AppRank(app.optInt("id"));
            JSONArray related = app.optJSONArray("related");
            for (int j = 0; related != null && j < related.length(); j++) {
                if (installed.contains(related.optString(j))) {
                    rank.matches.add(related.optString(j));
                }
            }
            rank.rank = rank.matches.size();
            ranks.add(rank);
        }
        // A stable sort: apps of equal rank keep their catalog order.
        Collections.sort(ranks, new Comparator<AppRank>() {

            @Override
            public int compare(AppRank a, AppRank b) {
                return b.rank - a.rank;
            }
        });
        JSONArray list = new JSONArray();
        int matching = 0;
        float min = 0, max = 0, sum = 0;
        for (AppRank rank : ranks) {
            list.put(rank.appId);
            if (rank.rank > 0) {
                matching++;
            }
            min = list.length() == 1 ? rank.rank : Math.min(min, rank.rank);
            max = Math.max(max, rank.rank);
            sum += rank.rank;
        }
        SharedPreferences prefs = AppUtils.getPreferences(this);
        prefs.edit().putString("APPSFORYOULIST", list.toString()).commit();
        return new ReportSender(prefs.getInt("APPSFORYOUMETHOD", -1), matching, ranks.size(),
                System.currentTimeMillis() - start, max, ranks.isEmpty() ? 0 : sum / ranks.size(), min, ranks);
    }
}
