/*
 * Lets nested fragments share one activity options menu by registering with the host
 * MenuManagerActivity only while they want a menu and their whole ancestor chain is user-visible
 * and resumed. setHasOptionsMenu, setUserVisibleHint, onResume and onPause each recheck that chain
 * and then call showMenu or hideMenu. A registered child is also recorded in its delegator
 * parent's set, so a parent that pauses or turns invisible makes those children unregister. A
 * parent that resumes or turns visible lets each delegator child in its child fragment manager
 * decide again.
 */
package com.renvovia.optlar;

import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * 本类为fragment的子类。它能够处理菜单的可见性，
 * *当产生多个子类的时候。它重载了一些生命周期的回调。
 * 在使用这类的fragment的时候，请使用{@link #setHasOptionsMenu(boolean)}设置。
 * <p>
 *     在内部使用的时候，我们可以保持一个自我的时间显示菜单的子类。当一个方法被调用时({@link #setHasOptionsMenu(boolean)}, {@link #setUserVisibleHint(boolean)}, {@link #onPause()} 或者 {@link #onResume()}),
 *     会使用 {@link #isHierarchyVisible()}判断父类是不是仍然存在。
 * </p>
 *
 *
 *
 */
public class MenuDelegatorFragment extends Fragment {

    public static final String LTAG = MenuDelegatorFragment.class.getSimpleName();

    /**
     * Constant false, so every debugLog branch below is skipped; set it true to trace menu
     * transitions.
     */
    private static final boolean DEBUG= false;

    /**
     * Menu wish recorded by setHasOptionsMenu; the override never calls super, so the menu reaches
     * this fragment only through MenuManagerActivity's registry.
     */
    private boolean mHasMenu;

    /**
     * Delegator children registered with the activity while this fragment is their parent; added
     * from their showMenu, removed from their hideMenu, emptied by notifyChildrenToHideMenu.
     */
    private final Set<MenuDelegatorFragment> mChildrenShowingMenu =
            new HashSet<MenuDelegatorFragment>();

    /**
     *
     * 用来打印fragment的生命周期的时候，记住调用这些生命周期方法的先后顺序。
     *
     */
    private void debugLog(String str) {
        Log.v(LTAG, String.format("%s[%d] (%s): %s",
                (mHasMenu ? "M" : "-"),
                getId(),
                getClass().getSimpleName(),
                str));
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        if (DEBUG) {
            debugLog("setHasOptionsMenu: " + hasMenu);
        }

        mHasMenu = hasMenu;

        if (mHasMenu && isHierarchyVisible()) {
            showMenu();
        } else {
            // hideMenu changes nothing when this fragment was not registered, because unregister
            // then returns false.
            hideMenu();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (DEBUG) {
            debugLog("setUserVisibleHint: " + isVisibleToUser);
        }

        // Read before super overwrites it, so the comparison below spots a real change and
        // repeated calls with the same value do nothing.
        boolean wasUserVisible = getUserVisibleHint();

        super.setUserVisibleHint(isVisibleToUser);

        if (wasUserVisible != isVisibleToUser) {

            if (mHasMenu) {
                if (isVisibleToUser && isHierarchyVisible()) {
                    showMenu();
                } else {
                    hideMenu();
                }
            }

            // Children are told regardless of mHasMenu, since a child may own a menu even when
            // this fragment does not.
            if (isVisibleToUser) {
                notifyChildrenToShowMenu();
            } else {
                notifyChildrenToHideMenu();
            }
        }
    }

    @Override
    public void onPause() {
        if (DEBUG) {
            debugLog("onPause");
        }

        super.onPause();

        if (mHasMenu) {
            hideMenu();
        }
        notifyChildrenToHideMenu();
    }

    @Override
    public void onResume() {
        if (DEBUG) {
            debugLog("onResume");
        }

        super.onResume();

        if (mHasMenu && isHierarchyVisible()) {
            showMenu();
        }
        notifyChildrenToShowMenu();
    }

    /**
     *
     * 查看是否是visible，使用 {@link #onResume()}和 {@link #setUserVisibleHint(boolean)}
     * 判断父类是否可见，也是通过{@link #isHierarchyVisible()}。
     */
    private boolean isHierarchyVisible() {
        // Example: a resumed fragment with a true hint under a delegator parent whose hint is
        // false yields false through the recursive call.
        boolean isVisible = getUserVisibleHint() && isResumed();

        Fragment parent = getParentFragment();

        if (parent == null) {
            return isVisible;
        } else if (parent instanceof MenuDelegatorFragment) {
            MenuDelegatorFragment parentDelegator = (MenuDelegatorFragment) parent;
            return isVisible && parentDelegator.isHierarchyVisible();
        } else {
            // non-MenuDelegatorFragment parent, best effort, may work
            Log.w(LTAG, String.format("non-%s in the hierarchy, " +
                    "can't grant menu will work correctly " +
                    "in every situation: %s",
                    LTAG,
                    parent.getClass().getSimpleName()));



            // For a non-delegator parent only that one level is checked; its own ancestors are not
            // consulted.
            return isVisible && parent.getUserVisibleHint() && parent.isResumed();

        }
    }

    /**
     *保证被当前activity所加入，然后保证父类被加入其activity。
     * 传递消息给父类，所以整个hierarchy知道有人在展示menu。
     */
    private void showMenu() {
        // The host activity must be a MenuManagerActivity or this cast throws; the parent is told
        // only when registration actually changed, so repeated calls add nothing twice.
        if (((MenuManagerActivity) getActivity())
                .registerFragmentForOptionMenu(this) &&
                getParentFragment() instanceof MenuDelegatorFragment) {

            ((MenuDelegatorFragment) getParentFragment())
                    .addChildShowingMenu(this);
        }
    }

    /**
     * 保证被当前activity所移除，然后保证父类取消被加入其activity。
     * 传递消息给父类，所以整个hierarchy知道没有人在展示menu了
     */
    private void hideMenu() {
        // Mirror of showMenu: the parent's record is dropped only if this call really removed the
        // registration.
        if (((MenuManagerActivity) getActivity())
                .unregisterFragmentForOptionMenu(this) &&
                getParentFragment() instanceof MenuDelegatorFragment) {

            ((MenuDelegatorFragment) getParentFragment())
                    .removeChildShowingMenu(this);
        }
    }

    /**
     * hide菜单直到有子类重新显示，我们仅仅为调用hideMenu()打了个招呼
     * <p>这个方法被父类所调用。显示一个菜单引出一个showMenu()的父子调用，但是由于{@link #getUserVisibleHint()}可能是假的
     * 或者 {@link #isResumed()}可能是假的，这样不适合直接调用方法。</p>
     */
    private void parentIsGoingAway() {
        // Hides without touching mHasMenu, so the flag survives and parentIsComingBack can restore
        // the menu later.
        hideMenu();
    }

    /**
     * 重新展示这个菜单，如果被时间上的问题显示或者含有的数据可视化问题，我们只是打了个招呼，parentIsComingBack在一整个hierarchy的时候，
     * 方法调用叫silently中断hierarchy检查。
     */
    private void parentIsComingBack() {
        // Same test as onResume, so a child that is itself hidden or paused stays unregistered.
        if (mHasMenu && isHierarchyVisible()) {
            showMenu();
        }
    }

    /**
     * 取消在这个类的内部注册的 加入菜单的子类
     */
    private void removeChildShowingMenu(MenuDelegatorFragment child) {
        if (mChildrenShowingMenu.remove(child)) {
            if (DEBUG) {
                debugLog("removeChildShowingMenu: " +
                        child.getClass().getSimpleName() + "[" + child.getId() + "]");
            }
        }
    }

    /**
     * 在这个类的内部加入注册的孩子 fragment，如果父子之间的连接断开了。
     */
    private void addChildShowingMenu(MenuDelegatorFragment child) {
        // Set.add returns false for a child already present, so a child is never recorded twice.
        if (mChildrenShowingMenu.add(child)) {
            if (DEBUG) {
                debugLog("addChildShowingMenu: " +
                        child.getClass().getSimpleName() + "[" + child.getId() + "]");
            }
        }
    }

    /**
     * 通知所有的孩子类隐藏它们的菜单，当前的fragment的页面已经不可见了。
     */
    private void notifyChildrenToHideMenu() {
        if (DEBUG) {
            debugLog("notifyChildrenToHideMenu");
        }

        if (mChildrenShowingMenu.size() == 0) {
            return;
        }

        // A copy: each child's hideMenu removes it from the set.
        for (MenuDelegatorFragment child : new ArrayList<MenuDelegatorFragment>(mChildrenShowingMenu)) {
            child.parentIsGoingAway();
        }

        // Drops entries left by children whose unregister returned false and so never removed
        // themselves.
        mChildrenShowingMenu.clear();
    }

    /**
     * 通知所有的孩子类显示它们的菜单，当他们的父类激活的时候。
     */
    private void notifyChildrenToShowMenu() {
        if (DEBUG) {
            debugLog("notifyChildrenToShowMenu");
        }

        // The child fragment manager is read instead of mChildrenShowingMenu, because that set was
        // emptied when the children were hidden.
        List<Fragment> children = getChildFragmentManager().getFragments();

        if (children == null || children.size() == 0) {
            return;
        }

        for (Fragment child : children) {
            if (child instanceof MenuDelegatorFragment) {
                MenuDelegatorFragment delegatorFragment =
                        (MenuDelegatorFragment)child;
                // Each delegator child applies its own mHasMenu and visibility test; non-delegator
                // children with menus are only logged.
                delegatorFragment.parentIsComingBack();
            } else if (child.hasOptionsMenu()) {
                // non-MenuDelegatorFragment child, best effort, may not work as expected
                Log.w(LTAG, String.format("non-%s in the hierarchy, " +
                        "can't grant menu will work correctly " +
                        "in every situation: %s",
                        LTAG,
                        child.getClass().getSimpleName()));

            }
        }
    }
}
