package com.zentafen.library;

/**
 * The library's build settings (what Gradle's buildConfigField would write).
 */
public final class BuildConfig {
    /**
     * Whether call reports travel AES-encrypted; the server stand-in reads plain JSON.
     */
    public static final boolean ALLOW_ENCRYPTION = false;
}
