/*
 * Checked exception that carries, besides its message, a deferred flag that starts false and an
 * optional state map that stays null until set.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

import java.util.Map;

public class ERException extends Exception {

	static final long serialVersionUID = 1L;

	private boolean deferred = false;
	
	/**
	 * Kept as given and not copied, so later changes to the map show through the getter.
	 */
	private Map<String, ?> newExternalObjectState;
	
	public ERException(String message) {
		super(message);
	}
	
	public boolean isDeferred() {
		return deferred;
	}
	
	public void setDeferred(boolean isDeferred) {
		deferred = isDeferred;
	}

	public Map<String, ?> getNewExternalObjectState(){
		return newExternalObjectState;
	}
	
	public void setNewExternalObjectState(Map<String, ?> map){
		newExternalObjectState = map;
	}
}
