/*
 * Keeps one process-wide ActionModel, created lazily under the class lock, with a map from action
 * id to Action. Every method locks the instance, so callers on different threads see a consistent
 * map.
 */
package com.ralrebex.tv.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The last Action received for each action id, kept while an action screen is open so a poll can
 * tell whether the step changed. Cleared when the screen closes.
 */
public class ActionModel {
	private static ActionModel instance;

	private final Map<String, Action> actions = new HashMap<String, Action>();

	public static synchronized ActionModel getInstance() {
		if (instance == null) {
			instance = new ActionModel();
		}
		return instance;
	}

	/**
	 * Returns null for an id that was never set, or after clear.
	 */
	public synchronized Action getAction(String activeId) {
		return actions.get(activeId);
	}

	public synchronized void setAction(String activeId, Action action) {
		// A later Action for the same id replaces the earlier one.
		actions.put(activeId, action);
	}

	public synchronized void clear() {
		actions.clear();
	}
}
