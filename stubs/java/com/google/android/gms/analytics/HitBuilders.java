/*
 * Stand-in for Google Analytics' hit builders: each builds the map of parameters of one hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds analytics hit parameter maps: exception hits with description and fatal flag, or bare
 * screen views, each as a new map.
 */
public class HitBuilders {

    public static class ExceptionBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ExceptionBuilder() {
            params.put("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            params.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            params.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
