package com.ibm.team.repository.debug;

/**
 * Guard for the log configuration service.
 *
 * <p>
 * The following system properties are used to authorize access:
 * <ul>
 * 	<li><code>com.ibm.team.repository.debug.restricted.logConfig.authorizedUsers
 * 		<ul>
 * 			<li><code>"*"</code> - any users.
 * 			<li>{user1},{user2},...
 * 		</ul>
 * 	<li><code>com.ibm.team.repository.debug.restricted.authorizedUsers
 * 		<ul>
 * 			<li>Specifies the default.
 * 			<li><code>"*"</code> - any users.
 * 			<li>{user1},{user2},...
 * 		</ul>
 * </ul>
 */
public class LogConfigServiceGuard extends DebugRestrictedServiceGuard {

	/**
	 * Constructor.
	 */
	public LogConfigServiceGuard() {
		// This is the logConfig-specific list. When it is blank after trimming, the shared
		// authorizedUsers property is used.
		super("com.ibm.team.repository.debug.restricted.logConfig.authorizedUsers");
	}
}
