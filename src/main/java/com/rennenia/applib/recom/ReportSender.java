/*
 * Builds a JSON report of a recommendation run's statistics and per-app ranks and posts it as a
 * form field without blocking the caller's thread. send starts the AsyncTask, and doInBackground
 * does all the work on a background thread. It assembles the report object, wraps it under a
 * "report" key, and sends it through NetworkUtils.sendRequest. It then drains and closes the reply
 * stream. JSON, encoding and I/O errors are printed and swallowed, and the task always returns
 * null.
 */
package com.rennenia.applib.recom;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.app.lib.net.NetworkUtils;

public class ReportSender extends AsyncTask<Void, Void, Void> {
	
	private int method;
	private int matching;
	private int notInstalled;
	private long duration;
	private float maxRelev;
	private float avgRelev;
	private float minRelev;
	/**
	 * Replaced by the constructor argument, which may be null; doInBackground checks for null
	 * before iterating.
	 */
	private LinkedList<AppRank> appRanks=new LinkedList<AppRank>();
	private static String userAgent = "APPLIB/APPS 4 YOU";
	
	public ReportSender(int method, int matching, int notInstalled,long duration,float maxRelev,float avgRelev, float minRelev, LinkedList<AppRank> appRanks){
		this.method=method;
		this.matching=matching;
		this.notInstalled=notInstalled;
		this.duration=duration;
		this.maxRelev=maxRelev;
		this.avgRelev=avgRelev;
		this.minRelev=minRelev;
		this.appRanks=appRanks;
	}
	
	public void send(){
		// An AsyncTask instance can be executed only once, so each ReportSender supports a single
		// send call.
		execute(new Void[0]);
	}

	@Override
	protected Void doInBackground(Void... params) {
		JSONObject report=new JSONObject();
		JSONObject json;
		JSONArray ranks=new JSONArray();
		JSONObject app;
		try {
			json=new JSONObject();
			report.put("Method", method);
			report.put("Matching",matching);
			report.put("NotInstalled", notInstalled);
			report.put("MinRelev", minRelev);
			report.put("AvgRelev", avgRelev);
			report.put("MaxRelev", maxRelev);
			report.put("Duration", duration);
			// The "AppsRanks" key is left out entirely when the list is null or empty, rather than
			// sent as an empty array.
			if (appRanks!=null&&appRanks.size()>0){
				for (AppRank appRank:appRanks){
					app=new JSONObject();
					app.put("AppId", appRank.appId);
					app.put("Rank", appRank.rank);
					// Only the count of matches is reported, so each AppRank must have a non-null
					// matches collection.
					app.put("MatchCnt", appRank.matches.size());
					ranks.put(app);
				}
				report.put("AppsRanks", ranks);
			}
			
			json.put("report", report);
			HashMap<String, String> form=new HashMap<String, String>();
			// The whole report travels as JSON text in one form field, shaped as {"report":{...}}.
			form.put("report", json.toString());
			InputStream reply = NetworkUtils.sendRequest("https://api.example/mobile/recom_report.php", userAgent, form);

		        if (reply != null) {
		        	// The reply is decoded as ISO-8859-1 through a reader with an 8-character
		        	// buffer.
		        	BufferedReader reader = new BufferedReader(new InputStreamReader(reply, "iso-8859-1"), 8);
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	                try {
	                    while ((line = reader.readLine()) != null)
	                    {
	                            sb.append(line + "\n");
	                    }
	                } finally {
	                    // Closing in finally releases the stream even when readLine throws.
	                    reply.close();
	                }

		        }
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		

		return null;
	}

}
