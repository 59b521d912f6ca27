package com.ibm.team.repository.client.login;

/**
 * Logs in as the user of the Windows session: no user id or password is given.
 *
 * @see AbstractLoginInfo#isWindowsAuthPossible()
 */
public class IntegratedWindowsLoginInfo extends AbstractLoginInfo {
}
