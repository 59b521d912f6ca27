package com.ibm.team.jis.lqe.acp;

import java.io.IOException;
import java.security.Principal;

/**
 * The default implementation of this interface.  This implementation does not ignore any challenges.
 *
 */
public class BasicAcpChallengePolicy implements IAcpChallengePolicy {


	@Override
	public boolean shouldIgnoreAcpChallenge(Principal p, String acpUrl)
			throws IOException {
		return false;
	}


}
