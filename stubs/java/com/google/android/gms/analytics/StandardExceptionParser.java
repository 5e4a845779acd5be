/*
 * Stand-in for Google Analytics' StandardExceptionParser: describes an exception by its class,
 * message and the thread it was seen on.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /**
     * Both arguments are ignored here; the real parser uses the packages to choose the described
     * stack frame.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        return t.getClass().getSimpleName() + ": " + t.getMessage() + " (@" + threadName + ")";
    }
}
