/*
 * Holds the two broadcast action strings used to announce badge count changes.
 */
package com.bm.surveyor.templates.shortcutbadger.impl;

public interface IntentConstants {
    String DEFAULT_INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    String DEFAULT_OREO_INTENT_ACTION = "com.bm.surveyor.BADGE_COUNT_UPDATE";
}
