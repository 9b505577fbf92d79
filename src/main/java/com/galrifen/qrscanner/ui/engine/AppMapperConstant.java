package com.galrifen.qrscanner.ui.engine;

/**
 * The full-ads extra's key and its launch and exit values.
 */
public class AppMapperConstant {
    private static final AppMapperConstant instance = new AppMapperConstant();

    public final String FULLADSTYPE = "full_ads_type";
    public final String Launch_FullAds = "Launch";
    public final String Exit_FullAds = "Exit";

    public static AppMapperConstant getInstance() {
        return instance;
    }
}
