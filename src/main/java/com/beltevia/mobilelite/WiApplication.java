/*
 * Sets up application-wide state once per process. It registers a Twitter client built from an
 * auth config, sets the HTTPS protocol list, and hands itself to StorageManager and Setting. It
 * then calls getInstance on the storage, media cache, router and file opener singletons at
 * startup. It also records which activity is on screen, which MainActivity updates in onResume.
 */
package com.beltevia.mobilelite;

import a.a.a.a.b;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.configurations.RouterController;
import com.beltevia.mobilelite.file.FileOpener;
import com.beltevia.mobilelite.media.MediaCache;
import com.beltevia.mobilelite.storage.StorageManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

/**
 * WiApplication is responsible for initializing application level objects.
 */
public class WiApplication extends Application {

    /**
     * Holds whichever activity last called setCurrentActivity, such as MainActivity from onResume.
     */
    private Activity currentActivity;

    /**
     * @return the current activity shown on the screen
     */
    public final Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * @param activity as the current activity on the screen.
     */
    public final void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
        final String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
        b.a(this, new Twitter(authConfig));

        // Sets the https.protocols system property to list TLS 1.2, 1.1 and 1.0, before the
        // singletons below are obtained.
        System.setProperty("https.protocols", "TLSv1.2,TLSv1.1,TLSv1");

        StorageManager.setApp(this);
        Setting.setApplication(this);
        StorageManager.getInstance();
        MediaCache.getInstance();
        RouterController.getInstance();
        FileOpener.getInstance();
    }

    @Override
    public void onTerminate() {
        // Writes out all media cache entries when the application terminates.
        MediaCache.getInstance().saveAll();
    }
}
