package com.rennenia.applib.a4u;

/**
 * One ad unit: the network ("AM", "VM"), the kind ("BA"/"BN" banner, "IN" interstitial), the unit
 * id and the load timeout in ms.
 */
public class AdUnit {
    public final String network;
    public final String type;
    public final String unitId;
    public final long timeout;

    public AdUnit(String network, String type, String unitId, long timeout) {
        this.network = network;
        this.type = type;
        this.unitId = unitId;
        this.timeout = timeout;
    }
}
