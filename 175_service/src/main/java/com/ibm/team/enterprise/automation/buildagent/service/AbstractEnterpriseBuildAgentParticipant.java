package com.ibm.team.enterprise.automation.buildagent.service;

import com.ibm.rational.brinonix.buildagent.service.AbstractBuildAgentParticipant;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IConfigurationProperty;

/**
 * Base class for build agent participants that launch Ant.
 */
public abstract class AbstractEnterpriseBuildAgentParticipant extends AbstractBuildAgentParticipant {

	// Locations relative to the build system install root
	protected static final String RELATIVE_TOOLKIT_LOCATION = "buildsystem/buildtoolkit/"; //$NON-NLS-1$
	/**
	 * Matched literally inside a user-defined Ant home; any other layout makes getAntHome throw.
	 */
	protected static final String RELATIVE_ANT_HOME_PATH = "buildsystem/buildengine/eclipse/plugins/org.apache.ant_1.7.1.v20090120-1145"; //$NON-NLS-1$

	protected static final String CLASSPATH_ARG = "-classpath"; //$NON-NLS-1$
	protected static final String ANT_LAUNCHER_CLASS = "org.apache.tools.ant.launch.Launcher";
	protected static final String ANT_LIB_DIR = "lib";
	protected static final String ANT_LAUNCHER_JAR = "ant-launcher.jar";
	protected static final String ENV_ANT_HOME = "${ANT_HOME}"; //$NON-NLS-1$
	protected static final String ENV_BLD_TOOLKIT = "${BLD_TOOLKIT}";
	protected static final String ENV_JAVA_HOME = "${JAVA_HOME}"; //$NON-NLS-1$
	protected static final String BIN_DIR = "bin"; //$NON-NLS-1$
	protected static final String JAVA_EXECUTABLE = "java"; //$NON-NLS-1$

	/**
	 * Stays null until getAntHome runs, which is reached through getClassPath.
	 */
	protected String toolKitLocation; 

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getClassPath(IBuildRequest buildRequest) throws Exception {
		// Besides returning the Ant home, this sets toolKitLocation as a side effect.
		String antHome = getAntHome(buildRequest);

		// For example, with no Ant home defined this gives "${ANT_HOME}/lib/ant-launcher.jar".
		return antHome + "/" + getAntLauncherJarRelativePath();
	}

	protected String getAntLauncherJarRelativePath() {
		return ANT_LIB_DIR + "/" + ANT_LAUNCHER_JAR;
	}
	
	/**
	 * Resolves the Ant home from the build definition and sets the toolkit
	 * location to match it.
	 * 
	 * @param buildRequest
	 * @return the Ant home, or the ANT_HOME environment variable reference if
	 *         none is defined
	 * @throws Exception
	 *             if the defined Ant home does not contain the default
	 *             relative Ant home path
	 */
	protected String getAntHome(IBuildRequest buildRequest) throws Exception {
		// retrieve user-defined parameters
		IBuildConfigurationElement antConfigurationElement = buildRequest.getBuildDefinitionInstance()
				.getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$

		// try to get environment variable from the Ant configuration element
		IConfigurationProperty antHomeProperty = antConfigurationElement
				.getConfigurationProperty("com.ibm.team.build.ant.antHome"); //$NON-NLS-1$
		String antHome = null;
		if (antHomeProperty != null) {
			antHome = antHomeProperty.getValue();
		}

		// if we do not have Ant Home defined, fall back to the environment variables
		if (antHome == null || antHome.trim().length() == 0) {
			// The Ant home and the toolkit location are both returned as variable references, not
			// resolved paths.
			antHome = ENV_ANT_HOME;
			setToolKitLocation(ENV_BLD_TOOLKIT);
		} 
		// we may have the default coded value, so break it up and get the ant home and toolkit home
		else {
			// The constant uses forward slashes, so Windows separators must be converted before
			// the search below.
			antHome = antHome.replace('\\', '/');
			int indexOfRelativeAntHome = antHome.indexOf(RELATIVE_ANT_HOME_PATH);
			if (indexOfRelativeAntHome == -1) {
				throw new Exception(Messages.AntBuildParticipant_ANT_DEFAULT_NOT_FOUND);
			}
			// The toolkit sits under the same install root, taken as everything before the matched
			// path. For example,
			// "C:\\rtc\\buildsystem/buildengine/eclipse/plugins/org.apache.ant_1.7.1.v20090120-1145"
			// gives "C:/rtc/buildsystem/buildtoolkit/".
			setToolKitLocation(antHome.substring(0, indexOfRelativeAntHome) + RELATIVE_TOOLKIT_LOCATION);
		}

		return antHome;
	}

	public String getToolKitLocation() {
		return toolKitLocation;
	}

	protected void setToolKitLocation(String toolKitLocation) {
		this.toolKitLocation = toolKitLocation;
	}

	protected String getJavaCommand(IBuildRequest buildRequest) {
		IBuildConfigurationElement antConfigurationElement = buildRequest.getBuildDefinitionInstance()
				.getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$

		IConfigurationProperty javaHomeProperty = antConfigurationElement
				.getConfigurationProperty("com.ibm.team.build.ant.javaHome"); //$NON-NLS-1$

		String javaHome = null;
		if (javaHomeProperty != null) {
			javaHome = javaHomeProperty.getValue();
		}

		// Blank values are treated like missing ones.
		if (javaHome == null || javaHome.trim().length() == 0) {
			javaHome = ENV_JAVA_HOME;
		}

		// Normalize backslashes in the Java home.
		javaHome = javaHome.replace('\\', '/');

		// If the Java home does not end with a slash append one so
		// that we have a valid path component for the Java cmd below.
		if (!javaHome.endsWith("/")) { //$NON-NLS-1$
			javaHome = javaHome + "/"; //$NON-NLS-1$
		}

		// Assume javaHome is the root directory for the java that we will use.
		String cmd = javaHome + BIN_DIR + "/" + JAVA_EXECUTABLE; //$NON-NLS-1$
		// For example, "C:\\jdk" becomes "C:/jdk/bin/java", and a missing value becomes
		// "${JAVA_HOME}/bin/java".
		return cmd;
	}
	
	public static String getRelativeToolkitLocation() {
		return RELATIVE_TOOLKIT_LOCATION;
	}

	public static String getRelativeAntHomePath() {
		return RELATIVE_ANT_HOME_PATH;
	}
}
