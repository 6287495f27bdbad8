// Stand-in for the UMeng analytics agent, under the obfuscated names the code calls: no-op
// (no analytics here).
package com.c.a;

import android.content.Context;

public class b {
    /** Start with the given configuration. */
    public static void a(b_2 config) {
    }

    public static void a(boolean enabled) {
    }

    /** Page resumed. */
    public static void b(Context context) {
    }

    /** Page paused. */
    public static void a(Context context) {
    }

    /** Analytics configuration: app key, channel, scenario. */
    public static class b_2 {
        public b_2(Context context, String appKey, String channel, a_2 scenario) {
        }
    }

    /** Scenario type. */
    public enum a_2 {
        E_UM_NORMAL
    }
}
