/*
 * Chooses the server base address from a system property if set, otherwise from the fixed
 * environment constant.
 */
package com.syterio.cityexpress.api;

public class ServerConfig {
    public enum Environment {
        dev, test, publish
    }

    /**
     * Fixed at compile time, so switching servers without the property means editing this value.
     */
    public static final Environment environment = Environment.publish;

    public static String getBaseUrl() {
        // A run points the app at its own server (the backend stand-in) with this setting.
        String configured = System.getProperty("cityexpress.server");
        // A set property wins over the environment switch.
        if (configured != null) {
            return configured;
        }
        // Stays empty only if no case matches.
        String baseUrl = "";
        switch (environment) {
            case dev:
                baseUrl = "http://192.168.0.111";

                break;
            case test:
                baseUrl = "https://test.mp.courier.example";
                break;
            case publish:
                baseUrl = "https://v3.courier.example";
                break;
        }
        return baseUrl;
    }
}
