/*
 * Maps user constants to identifier strings and adds a reverse lookup, byId, that turns a stored
 * id back into its constant.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.repository.common.IContributor;

/**
 * User IDs of currently defined users.
 */
public enum User implements IArtifactIdentifier<IContributor> {
	BOB("user.bob"),
	MARCO("user.marco"),
	DEB("user.deb"),
	TANUJ("user.tanuj"),
	REBECCA("user.rebecca"),
	SALLY("user.sally"),
	AL("user.al"),
	DAVE("user.dave"),
	BUILD("user.rtc.build"),
	TAMMY("user.tammy"),
	URSULA("user.ursula"),
	CURTIS("user.curtis"),
	CURRENT_USER("user.current"),
	;
	
	private final String fId;
	
	private User(String id) {
		this.fId = id;
	}

	@Override
	public String getId() {
		return this.fId;
	}
	
	/**
	 * Scans values() in declaration order and returns the first constant whose id equals the
	 * argument, so byId("user.rtc.build") gives BUILD. An unknown or null id yields null, so
	 * callers must check the result.
	 */
	public static User byId(String id) {
		for (User artifact : User.values()) {
			if (artifact.getId().equals(id)) {
				return artifact;
			}
		}
		return null;
	}
}
