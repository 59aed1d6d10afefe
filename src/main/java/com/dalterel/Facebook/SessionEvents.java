/*
 * Holds static, process-wide lists of sign-in and sign-out listeners and passes each event to them
 * in the order they were added. Each fire method loops over a copy of its list, so a listener may
 * add or remove listeners during its callback without breaking the loop.
 */
package com.dalterel.Facebook;

import java.util.LinkedList;

/**
 * Registry of the Facebook sign-in and sign-out listeners. LoginButton fires the events; every
 * registered listener hears each one.
 */
public class SessionEvents {

	/**
	 * These lists live as long as the process and keep each listener until removeAuthListener
	 * takes it out.
	 */
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void onLoginSuccess() {
		// The copy is what lets a listener unregister itself while the loop is running.
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new LinkedList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener l : new LinkedList<LogoutListener>(mLogoutListeners)) {
			l.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : new LinkedList<LogoutListener>(mLogoutListeners)) {
			l.onLogoutFinish();
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
