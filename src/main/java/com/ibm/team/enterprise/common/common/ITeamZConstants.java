/*
 * Holds four directory name constants and one fixed Ant build script, TEAMZ_BUILDXMLCONTENTS,
 * whose targets compile and link-edit the same list of buildable files.
 */
package com.ibm.team.enterprise.common.common;

public interface ITeamZConstants {
	
	/**
	 * BUILD_DIR and BIN_DIR start with a dot while SOURCE_DIR and OUTPUT_DIR do not; each value is
	 * a single name with no path separator.
	 */
	public final static String BUILD_DIR = ".antzBuild"; //$NON-NLS-1$
	
	public final static String SOURCE_DIR = "zOSsrc";	 //$NON-NLS-1$
	
	public final static String BIN_DIR    = ".zOSbin";   //$NON-NLS-1$
	
	public final static String OUTPUT_DIR = "zOSout";	 //$NON-NLS-1$
	
	/**
	 * Ant project whose default target all depends on compile then linkedit, so compile runs
	 * first. Both targets call antz:compile on the files listed in buildableFiles.xml under
	 * ${team.enterprise.scm.fetchDestination}; compile drops names matching *LINK(*) and linkedit
	 * keeps only those, so each buildable file goes to exactly one target. Example: PROGLINK(MAIN)
	 * goes to linkedit and PROG(MAIN) to compile. The script also imports macrodefs.xml from that
	 * directory and needs buildResultUUID, repositoryAddress, userId and passwordFile defined as
	 * Ant properties when it runs.
	 */
	public static final String TEAMZ_BUILDXMLCONTENTS =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+ //$NON-NLS-1$
		"<project name=\"SAMPLE\" default=\"all\" xmlns:antz=\"antlib:com.ibm.team.enterprise.zos.build.ant\" \n"+ //$NON-NLS-1$
		"\txmlns:rsel=\"antlib:org.apache.tools.ant.types.resources.selectors\">\n"+ //$NON-NLS-1$
		"\t<description>EWM EE sample build</description>\n"+ //$NON-NLS-1$
		"\n"+ //$NON-NLS-1$
		"\t<taskdef name=\"startBuildActivity\"\n"+ //$NON-NLS-1$
		"\t\t classname=\"com.ibm.team.build.ant.task.StartBuildActivityTask\" />\n"+ //$NON-NLS-1$
		"\t<taskdef name=\"artifactFilePublisher\"\n"+ //$NON-NLS-1$
		"\t\t classname=\"com.ibm.team.build.ant.task.ArtifactFilePublisherTask\" />\n"+ //$NON-NLS-1$
		"\n"+ //$NON-NLS-1$
		"\t<import file=\"${team.enterprise.scm.fetchDestination}/macrodefs.xml\"/>\n"+ //$NON-NLS-1$
		"\n"+ //$NON-NLS-1$
		"\t<!-- Compile all source files with data set names that -->"+ //$NON-NLS-1$
		"\t<!-- do not end with 'LINK'. The sample script assumes -->"+ //$NON-NLS-1$
		"\t<!-- data sets that ends in 'LINK' are link-edit input -->"+ //$NON-NLS-1$
		"\t<!-- files.                                            -->"+ //$NON-NLS-1$
		"\t<target name=\"compile\" description=\"Compile\">\n"+ //$NON-NLS-1$
		"\t\t<startBuildActivity label=\"Compile\"\n"+ //$NON-NLS-1$
		"\t\t\tautoComplete=\"true\"\n"+ //$NON-NLS-1$
		"\t\t\tbuildResultUUID=\"${buildResultUUID}\"\n"+ //$NON-NLS-1$
		"\t\t\trepositoryAddress=\"${repositoryAddress}\"\n"+ //$NON-NLS-1$
		"\t\t\tuserId=\"${userId}\"\n"+ //$NON-NLS-1$
		"\t\t\tpasswordFile=\"${passwordFile}\"/>\n"+ //$NON-NLS-1$
		"\t\t<antz:compile buildResultUUID=\"${buildResultUUID}\"\n"+ //$NON-NLS-1$
		"\t\t\trepositoryAddress=\"${repositoryAddress}\"\n"+ //$NON-NLS-1$
		"\t\t\tuserId=\"${userId}\"\n"+ //$NON-NLS-1$
		"\t\t\tpasswordFile=\"${passwordFile}\">\n"+ //$NON-NLS-1$
		"\t\t\t<restrict>\n"+ //$NON-NLS-1$
		"\t\t\t\t<antz:buildableset buildableList=\"${team.enterprise.scm.fetchDestination}/buildableFiles.xml\"/>\n"+ //$NON-NLS-1$
		"\t\t\t\t<rsel:not>\n"+ //$NON-NLS-1$
		"\t\t\t\t\t<rsel:name name=\"*LINK(*)\"/>\n"+ //$NON-NLS-1$
		"\t\t\t\t</rsel:not>\n"+ //$NON-NLS-1$
		"\t\t\t</restrict>\n"+ //$NON-NLS-1$
		"\t\t</antz:compile>\n"+ //$NON-NLS-1$
		"\t</target>\n"+ //$NON-NLS-1$
		"\t   \n"+ //$NON-NLS-1$
		"\t<!-- Link-Edit -->\n"+ //$NON-NLS-1$
		"\t<target name=\"linkedit\" description=\"Link-Edit\">\n"+ //$NON-NLS-1$
		"\t\t<startBuildActivity label=\"Link-Edit\"\n"+ //$NON-NLS-1$
		"\t\t\tautoComplete=\"true\"\n"+ //$NON-NLS-1$
		"\t\t\tbuildResultUUID=\"${buildResultUUID}\"\n"+ //$NON-NLS-1$
		"\t\t\trepositoryAddress=\"${repositoryAddress}\"\n"+ //$NON-NLS-1$
		"\t\t\tuserId=\"${userId}\"\n"+ //$NON-NLS-1$
		"\t\t\tpasswordFile=\"${passwordFile}\"/>\n"+ //$NON-NLS-1$
		"\t\t<antz:compile buildResultUUID=\"${buildResultUUID}\"\n"+ //$NON-NLS-1$
		"\t\t\trepositoryAddress=\"${repositoryAddress}\"\n"+ //$NON-NLS-1$
		"\t\t\tuserId=\"${userId}\"\n"+ //$NON-NLS-1$
		"\t\t\tpasswordFile=\"${passwordFile}\">\n"+ //$NON-NLS-1$
		"\t\t\t<restrict>\n"+ //$NON-NLS-1$
		"\t\t\t\t<antz:buildableset buildableList=\"${team.enterprise.scm.fetchDestination}/buildableFiles.xml\"/>\n"+ //$NON-NLS-1$
		"\t\t\t\t<rsel:name name=\"*LINK(*)\"/>\n"+ //$NON-NLS-1$
		"\t\t\t</restrict>\n"+ //$NON-NLS-1$
		"\t\t</antz:compile>\n"+ //$NON-NLS-1$
		"\t</target>\n"+ //$NON-NLS-1$
		"\t\n"+ //$NON-NLS-1$
		"\t<!-- Build -->\n"+ //$NON-NLS-1$
		"\t<target name=\"all\" depends=\"compile,linkedit\" description=\"Build\"/>\n"+ //$NON-NLS-1$
		"\t\n"+ //$NON-NLS-1$
		"</project>\n"; //$NON-NLS-1$
}
