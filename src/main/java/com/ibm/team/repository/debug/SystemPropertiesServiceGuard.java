package com.ibm.team.repository.debug;

/**
 * Guard for the system properties service.
 *
 * <p>
 * The following system properties are used to authorize access:
 * <ul>
 * 	<li><code>com.ibm.team.repository.debug.restricted.systemProperties.authorizedUsers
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
public class SystemPropertiesServiceGuard extends DebugRestrictedServiceGuard {

	/**
	 * Constructor.
	 */
	public SystemPropertiesServiceGuard() {
		// This is the systemProperties-specific list. When it is blank, access falls back to the
		// general restricted property.
		super("com.ibm.team.repository.debug.restricted.systemProperties.authorizedUsers");
	}
}
