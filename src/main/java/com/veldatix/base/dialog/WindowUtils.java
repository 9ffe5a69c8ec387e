/*
 * Static registry of floating windows keyed by an integer, backed by one cached WindowManager. The
 * views map ties each key to its window, and canMoveViews separately lists the windows marked as
 * movable. The create, add, replace and update methods put windows on screen and into the map; the
 * remove methods take them off again. Every public method is synchronized on the class, so changes
 * to the registry and the WindowManager calls never interleave. Each added view gets
 * "WindowDescription" plus its key as content description.
 */
package com.veldatix.base.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * WindowUtils<br/>
 */

public class WindowUtils {

    /**
     * Cached from the first context passed in; later contexts never replace it, and the remove
     * methods do nothing while it is still null.
     */
    private static WindowManager manager;

    /**
     * Raw flag presets for window layout params; they are public and not final, so a caller can
     * change them for all later users.
     */
    public static int Touch_flags_withKeyListener = 4194592;

    public static int Touch_flags = 4194600;

    public static int Touch_flags_withInput = 4194592;

    public static int NotTouch_flags = 4194584;

    public static int OutTouch_flags = 4456712;

    public static int Touch_notinscreen_flags = 66344;

    public static int OutTouch_notinscreen_flags = 4522760;

    public static final int FIRST_HIERARCHY = 2002;

    public static final int SECOND_HIERARCHY = 2007;

    public static final int THIRD_HIERARCHY = 2003;

    public static final int LEFT = 0;

    public static final int RIGHT = 1;

    public static final int TOP = 2;

    public static final int BOTTOM = 3;

    private static boolean flag = false;

    /**
     * Map。key是Hashcode。value是BaseWindowViewGroup
     */
    private static Map<Integer, BaseWindowViewVeldatix> views =
            new ConcurrentHashMap<Integer, BaseWindowViewVeldatix>();

    /**
     * Movable windows in the order they were registered; findCanMoveViewPosition reports indexes
     * into this list, and those indexes shift when an earlier entry is removed.
     */
    private static CopyOnWriteArrayList<BaseWindowViewVeldatix> canMoveViews =
            new CopyOnWriteArrayList<BaseWindowViewVeldatix>();

    /**
     * Time of the last removal made through removeWindowWithTime, starting at 0 so the first call
     * always goes through.
     */
    private static long removeWindowTime = 0;

    // 根据context返回单例的wm
    public static synchronized WindowManager getWindowManager(Context context) {
        // Lazily set once; every later call returns the same manager whatever context is passed.
        if (manager == null) {
            manager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return manager;
    }

    /**
     * 添加窗口，若views中已有这个key，先移除旧的窗口再添加。
     *
     * @param context
     * @param key
     * @param params
     * @param baseViewGroup
     */
    public static synchronized void createWindow(Context context, int key,
                                                 WindowManager.LayoutParams params, final BaseWindowViewVeldatix baseViewGroup) {
        Log.i("WindowUtils", "creatWindow:" + key);
        manager = getWindowManager(context);
        View contentView = baseViewGroup.getView();
        // An existing key is replaced: the old window leaves the movable list and the screen, but
        // unlike removeWindow it is neither finished nor cleared. The finally block drops the old
        // entry even if removeView throws.
        if (views.get(key) != null) {
            canMoveViews.remove(views.get(key));
            BaseWindowViewVeldatix basePre = views.get(key);
            if (basePre != null) {
                View viewPre = basePre.getView();
                try {
                    manager.removeView(viewPre);
                } catch (Exception e) {
                    Log.w("WindowUtils", e);
                } finally {
                    views.remove(key);
                }
            }
            // This branch has no null check on the new view; any failure of addView is logged and
            // leaves the key out of the map.
            try {
                contentView.setContentDescription("WindowDescription" + key);
                manager.addView(contentView, params);
                // The window is registered only after addView succeeds, so the map does not hold a
                // window whose add threw.
                views.put(key, baseViewGroup);
            } catch (Exception e) {
                Log.w("WindowUtils", e);
            }
        } else if (contentView != null) {
            try {
                contentView.setContentDescription("WindowDescription" + key);
                manager.addView(contentView, params);
                views.put(key, baseViewGroup);
            } catch (Exception e) {
                Log.w("WindowUtils", e);
            }
        }
    }

    /**
     * @param context
     * @param key
     * @param isCanMoveWindow 是否是可移动的窗口
     * @param params
     * @param baseViewGroup
     */
    public static synchronized void createWindow(Context context, int key,
                                                 boolean isCanMoveWindow, WindowManager.LayoutParams params,
                                                 BaseWindowViewVeldatix baseViewGroup) {

        createWindow(context, key, params, baseViewGroup);
        // Registered as movable after the add, whether or not the add succeeded, so the removal
        // of the key's old window from the movable list cannot drop it.
        if (isCanMoveWindow) {
            canMoveViews.add(baseViewGroup);
        }
    }

    /**
     * 会判断views中是否具有这个view。有的话不添加。没有的话才添加
     */
    public static synchronized void addOnlyWindow(Context context, int key,
                                                  WindowManager.LayoutParams params, final BaseWindowViewVeldatix baseViewGroup) {
        manager = getWindowManager(context);
        View contentView = baseViewGroup.getView();
        // An existing key makes this a no-op, even when that window is no longer attached.
        if (views.get(key) != null) {
        } else if (contentView != null) {
            try {
                contentView.setContentDescription("WindowDescription" + key);
                manager.addView(contentView, params);
                views.put(key, baseViewGroup);
            } catch (Exception e) {
                Log.w("WindowUtils", e);
            }
        }

    }

    /**
     * Detaches the window and unregisters it without calling onFinish or clearView, so the object
     * keeps its view and can be added again.
     */
    public static synchronized void removeOnlyWindow(int key) {
        if (manager == null) {
            return;
        }
        BaseWindowViewVeldatix viewGroup = views.get(key);
        // Runs before the null check; for an unknown key the value is null and nothing is removed.
        canMoveViews.remove(viewGroup);
        if (viewGroup == null) {
            return;
        }
        View contentView = viewGroup.getView();
        try {
            manager.removeView(contentView);
        } catch (Exception e) {
            Log.w("WindowUtils", e);
        } finally {
            views.remove(key);
        }
    }

    /**
     * 和createWindow相同，先移除views中已有的旧窗口；区别是只有新的view不为空时才添加。
     *
     * @param context
     * @param key
     * @param params
     * @param baseViewGroup
     */
    public static synchronized void replaceWindow(Context context, int key,
                                                  WindowManager.LayoutParams params, final BaseWindowViewVeldatix baseViewGroup) {
        Log.i("WindowUtils", "replaceWindow:" + key);
        manager = getWindowManager(context);
        View contentView = baseViewGroup.getView();
        if (views.get(key) != null) {
            canMoveViews.remove(views.get(key));
            BaseWindowViewVeldatix basePre = views.get(key);
            if (basePre != null) {
                View viewPre = basePre.getView();
                try {
                    manager.removeView(viewPre);
                } catch (Exception e) {
                    Log.w("WindowUtils", e);
                } finally {
                    views.remove(key);
                }
            }
            // The old window is removed even when the new view is null, so replacing with an empty
            // view removes the key.
            if (contentView != null) {
                try {
                    contentView.setContentDescription("WindowDescription" + key);
                    manager.addView(contentView, params);
                    views.put(key, baseViewGroup);
                } catch (Exception e) {
                    Log.w("WindowUtils", e);
                }
            }
        } else if (contentView != null) {
            try {
                contentView.setContentDescription("WindowDescription" + key);
                manager.addView(contentView, params);
                views.put(key, baseViewGroup);
            } catch (Exception e) {
                Log.w("WindowUtils", e);
            }
        }
    }

    /**
     * update的prams是外界传入的param,不是用来update的baseViewGroup中的param
     *
     */
    public static synchronized void updateWindow(Context context, int key,
                                                 WindowManager.LayoutParams params, final BaseWindowViewVeldatix baseViewGroup) {
        manager = getWindowManager(context);
        View contentView = baseViewGroup.getView();
        // For a registered key the registered window's view is updated and the passed window is
        // ignored; the passed one is used only when the key is unregistered.
        BaseWindowViewVeldatix basePre = views.get(key);
        View viewPre = null;

        if (basePre != null) {
            if ((viewPre = basePre.getView()) != null)
                try {
                    manager.updateViewLayout(viewPre, params);
                } catch (Exception e) {
                    Log.w("WindowUtils", e);
                    // When the update fails because the view is not attached, the same view is
                    // added again with the new params; this add has no try, so its exception
                    // reaches the caller.
                    if (e.getMessage().toLowerCase().contains("not attached")) {
                        viewPre.setContentDescription("WindowDescription"
                                + key);
                        manager.addView(viewPre, params);
                    }
                }
        } else if (contentView != null) {
            try {
                contentView.setContentDescription("WindowDescription" + key);
                manager.addView(contentView, params);
                views.put(key, baseViewGroup);
            } catch (Exception e) {
                Log.w("WindowUtils", e);
            }
        }
    }

    /**
     * 同时从views中移除
     *
     */
    public static synchronized void removeWindow(int key) {
        Log.i("WindowUtils", "removeWindow:" + key);
        if (manager == null) {
            return;
        }
        BaseWindowViewVeldatix viewGroup = views.get(key);
        canMoveViews.remove(viewGroup);
        if (viewGroup == null) {
            return;
        }
        View contentView = viewGroup.getView();
        // onFinish and beginRemoveView run before removeView so the subclass sees the finishing
        // state first; the finally block clears the window and unregisters it even if removeView
        // throws.
        viewGroup.onFinish();
        viewGroup.beginRemoveView();
        try {
            manager.removeView(contentView);
        } catch (Exception e) {
            Log.e("removeWindow",e.getMessage());
            Log.w("WindowUtils", e);
        } finally {
            viewGroup.clearView();
            views.remove(key);
        }
    }

    @Deprecated
    public static synchronized void removeWindowWithTime(int key) {
        Log.i("WindowUtils", "removeWindow:" + key);
        // Drops calls within 200ms of the last removal: a call at 1000ms removes, one at 1150ms is
        // ignored, one at 1201ms removes. The time is updated only when a removal ran.
        if (System.currentTimeMillis()
                - removeWindowTime > 200) {
            removeWindow(key);
            removeWindowTime = System.currentTimeMillis();
        }
    }

    public static synchronized void removeAllWindow() {
        if (manager == null) {
            return;
        }
        // Each window goes through the same finish, remove and clear steps as removeWindow; the
        // entry iterator of the concurrent map supports remove, so entries are dropped while
        // iterating.
        canMoveViews.clear();
        Iterator<Map.Entry<Integer, BaseWindowViewVeldatix>> iterator = views.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseWindowViewVeldatix> entry = iterator
                    .next();
            BaseWindowViewVeldatix viewGroup = entry.getValue();
            View contentView = viewGroup.getView();
            viewGroup.onFinish();
            viewGroup.beginRemoveView();
            try {
                manager.removeView(contentView);
            } catch (Exception e) {
                Log.w("WindowUtils", e);
            } finally {
                viewGroup.clearView();
                iterator.remove();
            }
        }
    }

    /**
     * 窗口是否已附着在window上
     */
    public static synchronized boolean isWindowShow(int key) {
        BaseWindowViewVeldatix viewGroup = views.get(key);
        // True only when the key is registered and its view is attached.
        if (viewGroup != null && viewGroup.isAttached()) {
            return true;
        }
        return false;
    }

    public static synchronized View getWindowShowView(int key) {
        BaseWindowViewVeldatix viewGroup = views.get(key);
        if (viewGroup != null) {
            return viewGroup.getView();
        }
        return null;
    }

    /**
     * @param key
     * @return 如果不能移动。或者这个hash值的view不存在。则为-1。否则返回具体的position
     */
    public static synchronized int findCanMoveViewPosition(int key) {
        BaseWindowViewVeldatix viewGroup = views.get(key);
        int position = -1;
        for (int i = 0; i < canMoveViews.size(); i++) {
            BaseWindowViewVeldatix baseViewGroup = canMoveViews.get(i);
            // With no window for the key the lookup is null, and under the default equals no entry
            // matches it, giving -1.
            if (baseViewGroup.equals(viewGroup)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 当屏幕旋转时，调用这个方法
     */
    public static synchronized void onConfigurationChanged(
            Configuration newConfig) {
        Iterator<Map.Entry<Integer, BaseWindowViewVeldatix>> iterator = views.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseWindowViewVeldatix> entry = iterator
                    .next();
            BaseWindowViewVeldatix viewGroup = entry.getValue();
            // Passes the change to every registered window, which rebuilds its density context; no
            // window is re-laid out here.
            viewGroup.onConfigurationChanged(newConfig);
        }
    }
}
