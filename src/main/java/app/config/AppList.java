package app.config;

/**
 * The app's own list of apps to promote; the arrays are parallel.
 */
public interface AppList {
    int[] getIconIds();

    String[] getDescriptions();

    String[] getNames();

    String[] getLinks();
}
