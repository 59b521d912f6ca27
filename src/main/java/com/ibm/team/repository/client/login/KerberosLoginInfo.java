package com.ibm.team.repository.client.login;

/**
 * Logs in as the Kerberos principal of the session: no user id or password is given.
 *
 * @see AbstractLoginInfo#isKerberosPossible()
 */
public class KerberosLoginInfo extends AbstractLoginInfo {
}
