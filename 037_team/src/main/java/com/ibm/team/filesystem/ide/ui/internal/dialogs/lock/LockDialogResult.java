/*
 * Holds the user's choice from the lock dialog: one of three lock actions plus the stream wrappers
 * and pattern strings that go with it, fixed by the constructor and only read afterwards.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs.lock;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;

import java.util.List;

/**
 * The result of the lock dialog link action taken by the user
 */
public class LockDialogResult {
    
	public enum LockAction {
		LOCK_NOW,
		AUTOLOCK_VERSIONABLE,
		AUTOLOCK_PATTERNS;		
	}
    
    private LockAction lockAction;
    private List<AbstractPlaceWrapper> streams;
    private List<String> patterns;
    
	/**
	 * The lists are stored by reference, so later changes by the caller show through the getters.
	 */
	public LockDialogResult(LockAction lockAction, List<AbstractPlaceWrapper> streams, List<String> patterns) {
		this.lockAction = lockAction;
		this.streams = streams;
		this.patterns = patterns;
	}
	
	public List<AbstractPlaceWrapper> getStreams() {
		return streams;
	}
	
	public LockAction getLockAction() {
		return lockAction;
	}
	
	public List<String> getPatterns() {
		return patterns;
	}

}
