package fr.allano.agent.companion;

/**
 * Build constants, as an Android debug build generates them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
