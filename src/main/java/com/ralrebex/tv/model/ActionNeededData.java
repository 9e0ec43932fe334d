/*
 * Carries an action id and its host address; because it is Serializable it can travel in an Intent
 * extra or Bundle.
 */
package com.ralrebex.tv.model;

import java.io.Serializable;

/**
 * What ActionActivity needs to join an action: its id and the host serving it.
 */
public class ActionNeededData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mActionId;
	public String mActionHostUrl;
}
