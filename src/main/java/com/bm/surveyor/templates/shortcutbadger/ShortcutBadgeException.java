package com.bm.surveyor.templates.shortcutbadger;

/**
 * Thrown by a Badger that cannot apply the badge count.
 */
public class ShortcutBadgeException extends Exception {
}
