/*
 * Keeps its own Stack of BaseFragment in step with a FragmentManager's back stack. Callers push
 * fragments here, and each popfragment drops one fragment from the stack and pops the manager
 * once. setFragmentManager must be called before any pop, because fm starts out null.
 */
package com.pribelio.ebag.teacher.util;

import android.support.v4.app.FragmentManager;

import com.pribelio.ebag.teacher.BaseFragment;

import java.util.Stack;

public class FragmentStack {
	private Stack<BaseFragment> mfragmentStack;

	private FragmentManager fm;
	public FragmentStack() {
		mfragmentStack = new Stack<BaseFragment>();
	}
	
	public void setFragmentManager(FragmentManager fm) {
		this.fm=fm;
	}
	public FragmentManager getFragmentManager() {
		return fm;
	}

	public void popfragment(BaseFragment fragment) {
		if (fragment != null) {
			// Stack.remove deletes the first equal element, which need not be the top. The manager
			// still pops only its own most recent entry.
			mfragmentStack.remove(fragment);
			fm.popBackStack();
		}
	}

	public BaseFragment currentfragment() {
		// 栈为空时返回null
		if (mfragmentStack.isEmpty()) {
			return null;
		}
		BaseFragment fragment = mfragmentStack.lastElement();
		return fragment;
	}

	public void pushfragment(BaseFragment fragment) {
		mfragmentStack.add(fragment);
	}

	/**
	 * Pops from the top until a fragment whose class equals cls exactly is on top, or the stack is
	 * empty. For example, with [A, B, C] and cls A, it pops C then B. Subclasses of cls do not
	 * stop the loop.
	 */
	public void popAllfragmentExceptOne(Class<BaseFragment> cls) {
		while (true) {
			BaseFragment fragment = currentfragment();
			if (fragment == null) {
				break;
			}
			if (fragment.getClass().equals(cls)) {
				break;
			}
			popfragment(fragment);
		}
	}

	public int getFragmentSize() {
		return mfragmentStack.size();
	}

}
