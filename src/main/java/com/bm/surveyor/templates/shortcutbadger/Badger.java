package com.bm.surveyor.templates.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * One implementation per launcher family sends the badge count.
 */
public interface Badger {
  /**
   * Send app badge info to the launcher.
   *
   * @param context Context
   * @param componentId ComponentName of the application the badge is shown for
   * @param badgeCount Badge count to show
   * @throws ShortcutBadgeException if the badge cannot be applied
   */
  void executeBadge(Context context, ComponentName componentId, int badgeCount)
          throws ShortcutBadgeException;

  /**
   * Lists the launcher names this implementation supports.
   */
  List<String> getSupportLaunchers();
}
