package app.lib.core.prefs;

/**
 * Flags kept in the library preferences under their names.
 */
public enum PrefKey {
    GOOGLE_PLAY_UPDATE
}
