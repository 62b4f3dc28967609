/*
 * Stand-in for the Unity engine's UnityPlayer, which cannot be had outside a Unity player. It
 * records each UnitySendMessage so that a caller can read it back, and never throws.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** Each message as {gameObject, method, message}, oldest first. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	/**
	 * Only records the call, unlike Unity, which invokes method on the named gameObject.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] { gameObject, method, message });
		}
	}
}
