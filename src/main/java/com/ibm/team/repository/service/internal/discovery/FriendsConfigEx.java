/*
 * Subclasses FriendsConfig and overrides its storage getter and setter as public methods that
 * simply delegate to the superclass, so callers can read or replace the backing storage.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriendsConfigStorage;

public class FriendsConfigEx extends FriendsConfig {

	public FriendsConfigEx(IFriendsConfigStorage storage) {
		super(storage);
	}

	@Override
	public IFriendsConfigStorage getStorage() {
		return super.getStorage();
	}

	@Override
	public void setStorage(IFriendsConfigStorage storage) {
		super.setStorage(storage);
	}

}
