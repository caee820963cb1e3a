/*
 * Keeps one process-wide Class reference that AgreementActivity sets while its gate is showing,
 * clears when leaving, and reads to redirect relaunches. The instance is created lazily under a
 * lock. The value lives only in memory, so a new process starts with null.
 */
package com.zennolor.automotive.caravremote.s.utils;

import com.zennolor.automotive.caravremote.s.RemoconLog;

/**
 * The ActiveClassHolder class to manage active class.
 * <p>
 * The class manages an active class in App.
 * </p>
 */
public class ActiveClassHolder {
	private volatile static Object lock = new Object();

	private static ActiveClassHolder instance;

	private Class<?> activeClass = null;

	private ActiveClassHolder() {
	}

	/**
	 * Get the instance.
	 *
	 * @return ActiveClassHolder
	 */
	public static ActiveClassHolder getInstance() {
		// Creation is locked so concurrent first calls share one instance.
		synchronized (lock) {
			if (instance == null) {
				instance = new ActiveClassHolder();
			}
		}
		return instance;
	}

	/**
	 * Get active class.
	 *
	 * @return activeClass
	 */
	public Class<?> getActiveClass() {

		RemoconLog.logDebug("getActiveClass: " + activeClass);
		return activeClass;
	}

	/**
	 * Set active class.
	 *
	 * @param activeClass the active class
	 */
	public void setActiveClass(final Class<?> activeClass) {

		this.activeClass = activeClass;
	}
}
