/*
 * Asks the launcher to add a home-screen shortcut by broadcasting the INSTALL_SHORTCUT intent. The
 * intent carries a name, an icon and a MAIN intent aimed at a component of the calling app. One
 * overload sends a bitmap icon; the other sends a resource reference that the launcher loads
 * itself.
 */
package com.fenvanor.redpacket.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * 创建快捷方式的工具类
 * 
 */
public class ShortCutUtil {

    private static final String CREATE_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static void createShortCut(Context context, String name, String relativeClass, Bitmap icon) {

        Intent intent = new Intent(CREATE_SHORTCUT_ACTION);
        // Launcher icons are 48dp: at density 2.0 that is 96 px. Any icon that is not exactly that
        // size on both sides is rescaled with filtering, and icon must not be null.
        int appIconSize = (int) (context.getResources().getDisplayMetrics().density * 48);
        Bitmap shortcutIcon;
        if (icon.getWidth() == appIconSize && icon.getHeight() == appIconSize) {
            shortcutIcon = icon;
        } else {
            shortcutIcon = Bitmap.createScaledBitmap(icon, appIconSize, appIconSize, true);
        }
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutIcon);
        // 快捷方式名称
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra("duplicate", false); // 不允许重建

        Intent targetIntent = new Intent(); // 点击后触发事件
        targetIntent.setAction("android.intent.action.MAIN");
        // relativeClass is a full class name, resolved inside the context's own package.
        ComponentName componentName = new ComponentName(context, relativeClass);
        targetIntent.setComponent(componentName);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
        // The broadcast returns no result, so the caller cannot tell whether a shortcut was
        // created.
        context.sendBroadcast(intent); // 发出广播
    }

    public static void createShortCut(Context context, String name, String relativeClass, int iconId) {
        Intent intent = new Intent(CREATE_SHORTCUT_ACTION);
        // The launcher loads the icon from this app's resources by id, so no bitmap is scaled or
        // sent.
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconId));
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra("duplicate", false);
        Intent targetIntent = new Intent();
        targetIntent.setAction("android.intent.action.MAIN");
        ComponentName componentName = new ComponentName(context, relativeClass);
        targetIntent.setComponent(componentName);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
        context.sendBroadcast(intent);
    }
}
