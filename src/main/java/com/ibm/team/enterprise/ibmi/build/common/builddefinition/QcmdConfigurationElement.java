package com.ibm.team.enterprise.ibmi.build.common.builddefinition;

import com.ibm.team.build.common.model.BuildPhase;

/**
 * Contribution point identifiers for the IBM i Qcmd build definition
 * configuration element.
 * 
 * com.ibm.teami.build.qcmd.command = Command to run in each member<br>
 * com.ibm.teami.build.qcmd.prebuild = CL Command to run before executing the
 * command on each member<br>
 * com.ibm.teami.build.qcmd.postbuild = CL Command to run after executing the
 * command on each member<br>
 * com.ibm.teami.build.qcmd.buildEachChangedMember = true or false<br>
 * com.ibm.teami.build.qcmd.buildAllMembers = true or false<br>
 * com.ibm.teami.build.qcmd.librarylist = List of libraries separated by ?<br>
 * com.ibm.teami.build.qcmd.currentlibrary = Current library
 */
public interface QcmdConfigurationElement {
	/**
	 * The Qcmd build definition should be run in the build phase
	 */
	static final BuildPhase BUILD_PHASE = BuildPhase.BUILD;

	/**
	 * IBM i Qcmd build definition dtd identifier
	 */
	public static final String ELEMENT_ID = "com.ibm.teami.build.qcmd";

	/**
	 * Character to use as the library list separator
	 */
	public char LIBRARY_LIST_SEPARATOR = '?';

	/**
	 * Command to run in each member
	 */
	public static final String PROPERTY_BUILDCOMMAND = "com.ibm.teami.build.qcmd.command";

	/**
	 * CL Command to run before executing the command on each member
	 */
	public static final String PROPERTY_PREBUILD = "com.ibm.teami.build.qcmd.prebuild";

	/**
	 * CL Command to run after executing the command on each member
	 */
	public static final String PROPERTY_POSTBUILD = "com.ibm.teami.build.qcmd.postbuild";

	/**
	 * Build each changed member
	 */
	public static final String PROPERTY_BUILDEACHCHANGEDMEMBER = "com.ibm.teami.build.qcmd.buildEachChangedMember";

	/**
	 * Build all members
	 */
	public static final String PROPERTY_BUILDALLMEMBERS = "com.ibm.teami.build.qcmd.buildAllMembers";

	/**
	 * List of libraries separated by {@link #LIBRARY_LIST_SEPARATOR}
	 */
	public static final String PROPERTY_LIBRARY_LIST = "com.ibm.teami.build.qcmd.librarylist";

	/**
	 * The current library
	 */
	public static final String PROPERTY_CURRENT_LIBRARY = "com.ibm.teami.build.qcmd.currentlibrary";
}
