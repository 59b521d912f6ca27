package com.ibm.team.repository.client;

/**
 * Gives the login info to log in with when the repository asks for it, in any of the kinds of
 * {@link ILoginInfo2}.
 */
public interface ILoginHandler2 {
	public ILoginInfo2 challenge(ITeamRepository repository);
}
