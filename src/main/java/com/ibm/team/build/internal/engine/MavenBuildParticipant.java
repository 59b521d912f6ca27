package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.helper.FileHelper;
import com.ibm.team.build.internal.common.helper.OSHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * A Build Participant that invokes Maven. This class will locate Java based on
 * the java.home system property. To use a different Java environment than the
 * one that this Eclipse is running in, a different Java home may be specified
 * by setting the com.ibm.team.build.maven.javaHome property. If the value of
 * com.ibm.team.build.maven.javaHome is not defined, the java.home system
 * property is used. If the value of
 * com.ibm.team.build.maven.javaHome does not point to a valid Java environment
 * an exception will be thrown
 * 
 */
public class MavenBuildParticipant extends CommandLineBuildParticipant {
	/**
	 * The name of the Maven class that the JVM will use
	 */
	private final static String MAVEN_LAUNCHER_CLASS = "org.codehaus.classworlds.Launcher";
	/**
	 * Every .jar directly in this directory under the Maven home goes on the classpath.
	 */
	private final static String MAVEN_BOOT_DIRECTORY = "boot";
	private final static String MAVEN_CONF_FILE = "bin/m2.conf";
	private final static String JAVA_BIN_DIR = "bin";
	private final static String JAVA_EXE_NAME = "java";
	private final static String JAVA_EXE_NAME_WINDOWS = "java.exe";
	private final static String CLASSPATH_ARG = "-classpath";

	/**
	 * Creates a Maven build participant
	 */
	public MavenBuildParticipant() {
		super();
	}

	/**
	 * The order matters to the java launcher. Options such as -classpath and -D must come before
	 * the main class, and everything after the launcher class is passed to Maven as goals. The
	 * Maven home is resolved first, so a missing or invalid home fails before any other argument
	 * is built.
	 */
	protected List<String> getCommandLine(IBuildRequest buildRequest)
			throws Exception {
		List<String> commandLine = new ArrayList<String>();
		// Java
		File mavenHome = getMavenHome(buildRequest);
		commandLine.add(getJavaCommand(buildRequest));
		// Classpath
		commandLine.add(CLASSPATH_ARG);
		commandLine.add(getClassPath(buildRequest, mavenHome));
		// VM argument
		commandLine.addAll(getVmArgs(buildRequest, mavenHome));
		// Maven launcher
		commandLine.add(MAVEN_LAUNCHER_CLASS);
		// Run Maven with the specified arguments
		commandLine.addAll(getMavenGoals(buildRequest));
		return commandLine;
	}

	/**
	 * Returns the text argument specifying the name of the properties file to
	 * load.
	 * 
	 * @return The properties file path, or null if none is set
	 */
	protected String getPropertiesFileFromProperty(IBuildRequest buildRequest) {
		String propertiesFile = null;
		IBuildConfigurationElement configElement = buildRequest
				.getBuildDefinitionInstance().getConfigurationElement(
						"com.ibm.team.build.maven");
		IConfigurationProperty property = configElement
				.getConfigurationProperty("com.ibm.team.build.maven.propertiesFile");
		// A blank or whitespace-only value counts as unset and returns null.
		if (property != null && property.getValue().trim().length() > 0)
			propertiesFile = convertToPlatformSeparator(property.getValue()
					.trim());
		return propertiesFile;
	}

	/**
	 * Make the classpath argument for the java request
	 * 
	 * @param buildRequest
	 * @param mavenHome
	 * @return The classpath
	 */
	protected String getClassPath(IBuildRequest buildRequest, File mavenHome) {
		// Add the Maven jars to the JVM classpath
		// This include all of the jars in ${maven.home}/boot
		StringBuffer buffer = new StringBuffer();
		// Only .jar files directly in "boot" are used, with no recursion. A missing boot directory
		// gives an empty classpath. Entries are joined with the platform path separator, e.g.
		// "a.jar:b.jar" on Unix, in the order listFiles returns them, and that order is not
		// guaranteed.
		File bootDirectory = new File(mavenHome, MAVEN_BOOT_DIRECTORY);
		if (bootDirectory.isDirectory()) {
			File[] listFiles = bootDirectory.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				File file = listFiles[i];
				if (FileHelper.hasFileSuffix(file, new String[] { ".jar" })) {
					if (buffer.length() > 0)
						buffer.append(File.pathSeparatorChar);
					buffer.append(file.getAbsolutePath());
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Get the working directory for the java request
	 * 
	 * @param buildRequest
	 * @return File
	 * @pre. buildRequest != null
	 * @throws Exception
	 */
	protected File getWorkingDirectory(IBuildRequest buildRequest)
			throws Exception {
		// Maven runs in the project location, so the same property rules and errors apply.
		return getProjectLocation(buildRequest);
	}

	/**
	 * Each check simply calls the matching getter, which throws on a bad value. The order here
	 * decides which error is reported first.
	 */
	protected void validateProperties(IBuildRequest buildRequest)
			throws Exception {
		validateProjectLocation(buildRequest);
		validateMavenHome(buildRequest);
		validateMavenArgs(buildRequest);
		validateJavaHome(buildRequest);
		validateWorkingDir(buildRequest);
	}

	/**
	 * Verify that the mavenGoals parameter can be read and parsed
	 * 
	 * @param buildRequest
	 * @throws Exception
	 */
	private void validateMavenArgs(IBuildRequest buildRequest) throws Exception {
		getMavenGoals(buildRequest);
	}

	/**
	 * Verify that the projectLocation parameter is set and points to an
	 * existing location
	 * 
	 * @param buildRequest
	 * @throws InvalidPropertyValueException
	 * @throws MissingPropertyException
	 * @throws IOException
	 */
	private void validateProjectLocation(IBuildRequest buildRequest)
			throws InvalidPropertyValueException, MissingPropertyException,
			IOException {
		getProjectLocation(buildRequest);
	}

	/**
	 * Gets the value of the mavenHome parameter
	 * 
	 * @param buildRequest
	 * @return The mavenHome parameter
	 * @throws Exception
	 */
	private File getMavenHome(IBuildRequest buildRequest) throws Exception {
		IBuildConfigurationElement configElement = buildRequest
				.getBuildDefinitionInstance().getConfigurationElement(
						"com.ibm.team.build.maven");

		IConfigurationProperty property = configElement
				.getConfigurationProperty("com.ibm.team.build.maven.mavenHome");
		// An absent property throws MissingPropertyException. A value that does not exist on disk
		// throws InvalidPropertyValueException.
		if (property == null)
			throw new MissingPropertyException(NLS.bind(
					Messages.MavenBuildParticipant_MISSING_PROPERTY,
					"com.ibm.team.build.maven.mavenHome",
					"com.ibm.team.build.maven"));

		String homePropertyValue = property.getValue();
		File mavenHome = new File(convertToPlatformSeparator(homePropertyValue));
		if (!mavenHome.exists()) {
			throw new InvalidPropertyValueException(NLS.bind(
					Messages.MavenBuildParticipant_MISSING_LOCATION,
					mavenHome.getAbsolutePath(), "com.ibm.team.build.maven.mavenHome"));
		}
		return mavenHome;
	}

	/**
	 * Verify the mavenHome parameter
	 * 
	 * @param buildRequest
	 * @throws Exception
	 *             if the value for this property is not set or does not specify
	 *             a valid location in the file system
	 */
	private void validateMavenHome(IBuildRequest buildRequest) throws Exception {
		getMavenHome(buildRequest);
	}

	/**
	 * Gets the javaHome parameter for the specified build request. If the
	 * javaHome has not been defined, use the java.home system property. If
	 * javaHome is defined, it must exist and contain the Java executable,
	 * otherwise an exception is thrown.
	 * 
	 * @param buildRequest
	 * @return File
	 * @throws InvalidPropertyValueException
	 *             if the location of the javaHome does not exist
	 * @throws IOException
	 */
	private File getJavaHome(IBuildRequest buildRequest)
			throws InvalidPropertyValueException, IOException {
		IBuildConfigurationElement configElement = buildRequest
				.getBuildDefinitionInstance().getConfigurationElement(
						"com.ibm.team.build.maven");
		IConfigurationProperty property = configElement
				.getConfigurationProperty("com.ibm.team.build.maven.javaHome");
		// Defaults to the Java home of the running JVM. A blank property keeps that default, and
		// the default is not checked for an executable.
		File javaHome = new File(System.getProperty("java.home"));
		if (property != null && property.getValue().trim().length() > 0) {
			javaHome = new File(convertToPlatformSeparator(property.getValue()));
			if (!javaHome.exists()) {
				throw new InvalidPropertyValueException(NLS.bind(
						Messages.MavenBuildParticipant_MISSING_LOCATION, javaHome
								.getCanonicalPath(), "com.ibm.team.build.maven.javaHome"));
			}
			// A configured home must contain the executable, e.g. "/opt/jdk" must have
			// "/opt/jdk/bin/java" (bin\java.exe on Windows).
			File javaExe = new File(javaHome, getJavaExecutableRelativePath());
			if (!javaExe.exists()) {
				throw new InvalidPropertyValueException(NLS.bind(
						Messages.MavenBuildParticipant_MISSING_LOCATION_CONTENTS,
						new String[] { javaHome.getCanonicalPath(),
								"com.ibm.team.build.maven.javaHome",
								javaExe.getCanonicalPath() }));
			}
		}
		return javaHome;
	}

	/**
	 * Check the javaHome parameter
	 * 
	 * @param buildRequest
	 * @throws InvalidPropertyValueException
	 *             if the path specified is not to a Java home
	 * @throws IOException
	 */
	private void validateJavaHome(IBuildRequest buildRequest)
			throws InvalidPropertyValueException, IOException {
		getJavaHome(buildRequest);
	}

	/**
	 * Get the java executable. On Windows, this is java.exe and a java on other
	 * platforms.
	 * 
	 * @return String
	 */
	protected String getJavaExecutableName() {
		if (OSHelper.isWindows())
			return JAVA_EXE_NAME_WINDOWS;
		return JAVA_EXE_NAME;
	}

	/**
	 * Gets the mavenGoals parameter
	 * 
	 * @param buildRequest
	 * @return mavenGoals option
	 */
	protected List<String> getMavenGoals(IBuildRequest buildRequest)
			throws Exception {
		List<String> result = new ArrayList<String>();
		String mavenGoals = getProperty(buildRequest,
				"com.ibm.team.build.maven.mavenGoals");
		// Run Maven with the specified goals
		if (mavenGoals.trim().length() > 0) {
			String[] tokens = QuotedStringTokenizer.getTokens(mavenGoals);
			for (int index = 0; index < tokens.length; index++)
				result.add(tokens[index]);
		}
		return result;
	}

	/**
	 * Create VM arguments
	 * 
	 * @param buildRequest
	 * @param mavenHome
	 * @return List<String>
	 */
	private List<String> getVmArgs(IBuildRequest buildRequest, File mavenHome) {
		List<String> vmArgs = new ArrayList<String>();
		// Add the Maven configuration file JVM argument
		File mavenConf = new File(mavenHome, MAVEN_CONF_FILE);
		// -Dclassworlds.conf is added only when bin/m2.conf exists, but -Dmaven.home is always
		// added.
		if (mavenConf.exists()) {
			vmArgs.add("-Dclassworlds.conf=" + mavenConf.getAbsolutePath());
		}
		// Add the Maven home JVM argument
		vmArgs.add("-Dmaven.home=" + mavenHome.getAbsolutePath());
		// Add any user supplied Java VM arguments
		String javaVMArgs = getProperty(buildRequest,
				"com.ibm.team.build.maven.javaVMArgs");
		// User VM arguments come after the two Maven -D options and before the launcher class in
		// the final command.
		if (javaVMArgs.trim().length() > 0) {
			String[] tokens = QuotedStringTokenizer.getTokens(javaVMArgs);
			for (int index = 0; index < tokens.length; index++)
				vmArgs.add(tokens[index]);
		}
		return vmArgs;
	}

	/**
	 * Get the java command to run
	 * 
	 * @param buildRequest
	 * @return String
	 * @throws InvalidPropertyValueException
	 * @throws IOException
	 */
	private String getJavaCommand(IBuildRequest buildRequest)
			throws InvalidPropertyValueException, IOException {
		File javaHome = getJavaHome(buildRequest);
		// The canonical path resolves "." and ".." segments in a configured Java home before it
		// goes on the command line.
		return new File(javaHome, getJavaExecutableRelativePath())
				.getCanonicalPath();
	}

	private String getProperty(IBuildRequest buildRequest, String propertyName) {
		IBuildConfigurationElement configElement = buildRequest
				.getBuildDefinitionInstance().getConfigurationElement(
						"com.ibm.team.build.maven");
		IConfigurationProperty property = configElement
				.getConfigurationProperty(propertyName);
		// An absent property returns "" rather than null, so callers can trim without checks.
		if (property == null)
			return "";
		else
			return property.getValue();
	}

	/**
	 * Get the location of the Maven project
	 * 
	 * @param buildRequest
	 * @return File
	 * @throws InvalidPropertyValueException
	 * @throws MissingPropertyException
	 * @throws IOException
	 */
	private File getProjectLocation(IBuildRequest buildRequest)
			throws InvalidPropertyValueException, MissingPropertyException,
			IOException {
		IBuildConfigurationElement configElement = buildRequest
				.getBuildDefinitionInstance().getConfigurationElement(
						"com.ibm.team.build.maven");
		IConfigurationProperty property = configElement
				.getConfigurationProperty("com.ibm.team.build.maven.projectLocation");
		if (property == null)
			throw new MissingPropertyException(NLS.bind(
					Messages.MavenBuildParticipant_MISSING_PROPERTY,
					"com.ibm.team.build.maven.projectLocation",
					"com.ibm.team.build.maven"));
		String projectLocationPropertyValue = property.getValue();
		File projectLocation = new File(
				convertToPlatformSeparator(projectLocationPropertyValue));
		if (!projectLocation.exists()) {
			throw new InvalidPropertyValueException(NLS.bind(
					Messages.MavenBuildParticipant_MISSING_LOCATION,
					projectLocation.getCanonicalPath(),
					"com.ibm.team.build.maven.projectLocation"));
		}
		return projectLocation;
	}

	/**
	 * Return the path to the Java executable relative to the Java Home
	 */
	protected String getJavaExecutableRelativePath() {
		return JAVA_BIN_DIR + File.separator + getJavaExecutableName();
	}

	/**
	 * Both slash kinds become the platform separator, e.g. "C:/maven/bin" becomes "C:\maven\bin"
	 * on Windows. On Unix every backslash becomes "/". A null input returns null.
	 */
	private String convertToPlatformSeparator(String toConvert) {
		String result = null;
		if (toConvert != null) {
			// Normalize both forward and back slashes to the platform separator
			result = toConvert.replace("/", File.separator);
			result = result.replace("\\", File.separator);
		}
		return result;
	}
}
