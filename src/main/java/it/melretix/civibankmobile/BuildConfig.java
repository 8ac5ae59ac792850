package it.melretix.civibankmobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
