package com.rennenia.applib.recom;

import java.util.ArrayList;
import java.util.List;

/**
 * The rank of one catalog app that is not installed: how many of its related packages are
 * installed (the matches).
 */
public class AppRank {
    public int appId;
    public int rank;
    public List<String> matches = new ArrayList<String>();

    public AppRank(int appId) {
        this.appId = appId;
    }
}
