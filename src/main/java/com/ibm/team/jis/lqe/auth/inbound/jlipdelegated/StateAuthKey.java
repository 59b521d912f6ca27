package com.ibm.team.jis.lqe.auth.inbound.jlipdelegated;

import com.ibm.team.integration.lqe.lib.kvstoreutils.AbstractStorageKey;

/**
 * The temporary store's key of a pending form sign-in, made of the state value sent to the
 * authorization server: the challenge stores the callback URI under it, and the callback reads
 * and deletes it.
 */
class StateAuthKey extends AbstractStorageKey {

	static final String TYPE = "stateauth"; //$NON-NLS-1$

	private static final String PARAM_STATE = "state"; //$NON-NLS-1$

	private static final String[] PARAMS = { PARAM_STATE };

	StateAuthKey(String state) {
		super(TYPE, PARAMS, new String[] { state });
	}
}
