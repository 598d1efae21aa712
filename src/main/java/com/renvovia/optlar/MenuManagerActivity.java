/*
 * Keeps the set of MenuDelegatorFragments that currently want a menu and builds the options menu
 * from them. Fragments join and leave through register and unregister, whose changes schedule one
 * coalesced invalidateOptionsMenu on the main thread; the menu callbacks then forward creation,
 * preparation and item selection to every registered fragment.
 */
package com.renvovia.optlar;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * 这个类实现了{@link MenuDelegatorFragment}的父、子类 管理注册发送的消息。
 * Manages message passing between the parent-child {@link MenuDelegatorFragment}s
 * which takes registration to display the menu.
 * 
 */
public class MenuManagerActivity extends FragmentActivity {

	private boolean mOptionMenuCreated;
	private boolean mInvalidatePosted;
	private Set<MenuDelegatorFragment> mRegisteredFragments = new HashSet<MenuDelegatorFragment>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 注册了一个调用的来自合适的变量，这样他们将拥有option菜单如果他们被显示
	 * 
	 * <p>这个方法被 {@code showMenu()}所调用。promotes the 片断 deeper to
	 * 所有注册的合适的，这样表示不在父子关系中。<br><b>注意:</b>
	 * {@link MenuDelegatorFragment}能够管理父子关系使用{@code showMenu()} and
	 * {@code hideMenu()}
	 * 
	 * @param fragment
	 * @return 如果变量是改变的，返回true，否则返回false.
	 */
	public boolean registerFragmentForOptionMenu(MenuDelegatorFragment fragment) {
		if (mRegisteredFragments.add(fragment)) {
			// Before the menu is first created no invalidation is needed, since
			// onCreateOptionsMenu will read the set anyway.
			if (mOptionMenuCreated) {
				postInvalidateOptionsMenu();
			}

			return true;
		}

		return false;
	}

	/**
	 * 取消注册部分没有他们option菜单的变量，通常指不必要的。
	 * <p>这个方法被{@code hideMenu()}所调用</p>
	 * 
	 * @param fragment
	 * @return 当改变变量状态的时候，返回true，否则返回false。
	 */
	public boolean unregisterFragmentForOptionMenu(
			MenuDelegatorFragment fragment) {
		if (mRegisteredFragments.remove(fragment)) {
			postInvalidateOptionsMenu();

			return true;
		}

		return false;
	}

	/** 
	 * 将这个时间序列改为移除菜单，所以，fragment life cycle在他们真的移除/添加的时候同步保峪
	 */
	private void postInvalidateOptionsMenu() {
		// Coalesces changes: three registrations in one pass post a single Runnable and trigger
		// one invalidateOptionsMenu.
		if (!mInvalidatePosted) {
			mInvalidatePosted = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Cleared before invalidating so changes made during the rebuild can post
					// again.
					mInvalidatePosted = false;
					invalidateOptionsMenu();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final boolean result = super.onCreateOptionsMenu(menu);


		// One inflater is shared by all registered fragments, whose items are added in the
		// HashSet's unspecified order.
		final MenuInflater menuInflater = new MenuInflater(this);

		for (MenuDelegatorFragment f : mRegisteredFragments) {
			f.onCreateOptionsMenu(menu, menuInflater);			
		}

		mOptionMenuCreated = true;
		
		return result;
        
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		final boolean result = super.onPrepareOptionsMenu(menu);
		
		for (MenuDelegatorFragment f : mRegisteredFragments) {
			f.onPrepareOptionsMenu(menu);
			
		}
		
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = super.onOptionsItemSelected(item);
		
		for (MenuDelegatorFragment f : mRegisteredFragments) {
			// Non-short-circuit |=, so every registered fragment sees the item even after one has
			// consumed it.
			consume |= f.onOptionsItemSelected(item);
		}
		
		return consume;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRegisteredFragments.clear();
	}

}
