package com.ibm.team.repository.debug;

/**
 * Guard for the JVM dump services.
 *
 * <p>
 * The following system properties are used to authorize access:
 * <ul>
 * 	<li><code>com.ibm.team.repository.debug.restricted.jvmDump.authorizedUsers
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
public class JvmDumpServiceGuard extends DebugRestrictedServiceGuard {

	/**
	 * Constructor.
	 */
	public JvmDumpServiceGuard() {
		// This is the jvmDump-specific list. If it is blank, the general restricted property
		// applies instead.
		super("com.ibm.team.repository.debug.restricted.jvmDump.authorizedUsers");
	}
}
