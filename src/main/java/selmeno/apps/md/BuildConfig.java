package selmeno.apps.md;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
