/*
 * Holds one promoted app: its package name, the link opened on click, and an icon that can be null
 * when decoding failed.
 */
package app.zenrovo;

import android.graphics.Bitmap;

/**
 * FrontApps4You config, that contains information about application to display
 */
public class ZenroVoAd {
    private String url, packageName;
    private Bitmap icon;

    /**
     * Takes the package name first and the url second.
     */
    public ZenroVoAd(String packageName, String url, Bitmap icon) {
        this.packageName = packageName;
        this.url = url;
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }
}
