package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.helper.OSHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Ant - drives the Ant process with a configuration built from the given build request.
 * 
 */
public class AntBuildParticipant extends CommandLineBuildParticipant {
    
    /** String used to separate multiple targets. */
    private static final String TARGET_SEPARATOR = ",";

    /** Name of the ANT_HOME environment variable. */
    protected static final String ANT_HOME = "ANT_HOME"; //$NON-NLS-1$

    /** The fully qualified classname of the ant launcher. */
    protected static final String ANT_LAUNCHER_CLASS = "org.apache.tools.ant.launch.Launcher"; //$NON-NLS-1$

    /** Name of the directory containing the ant jars relative to the ANT_HOME directory. */
    protected static final String ANT_LIB_DIR = "lib"; //$NON-NLS-1$

    /** Name of Jar containing ANT_LAUNCHER_CLASS. */
    protected static final String ANT_LAUNCHER_JAR = "ant-launcher.jar"; //$NON-NLS-1$

    /** Plugin ID for the build engine. */
    protected static final String BUILD_ENGINE_PLUGIN_ID = "com.ibm.team.build.engine"; //$NON-NLS-1$

    /** Name of the bin folder for the JRE. */
    protected static final String JAVA_BIN_DIR = "bin"; //$NON-NLS-1$

    /** Name of the Java executable. */
    protected static final String JAVA_EXE_NAME = "java"; //$NON-NLS-1$

    /** Name of the Java executable for windows. */
    protected static final String JAVA_EXE_NAME_WINDOWS = "java.exe"; //$NON-NLS-1$

    /** Argument to specify a class path to the Java command. */
    protected static final String CLASSPATH_ARG = "-classpath"; //$NON-NLS-1$

    @Override
    protected List<String> getCommandLine(IBuildRequest buildRequest) throws Exception {
        List<String> commandLine = new ArrayList<String>();
    
        commandLine.add(getJavaCommand(buildRequest));
        commandLine.add(CLASSPATH_ARG);
        commandLine.add(getClassPath(buildRequest));
        commandLine.addAll(getVmArgs(buildRequest));
        commandLine.add(ANT_LAUNCHER_CLASS);
        
        commandLine.addAll(getAntArgs(buildRequest));
        
        return commandLine;
    }

    @Override
    protected void validateProperties(IBuildRequest buildRequest) throws Exception {
        // Each validator simply runs the matching getter and lets its exception surface.
        // Properties are therefore checked in this order, and the first bad one is the one
        // reported.
        validateBuildFile(buildRequest);
        validateAntHome(buildRequest);
        validateAntArgs(buildRequest);
        validateJavaHome(buildRequest);
        validateWorkingDir(buildRequest);
    }
    
    /**
     * Building the Ant arguments re-checks the build file and, when includeToolkit is set, the
     * toolkit directory. Any exception from that is the validation result; the list itself is
     * discarded.
     */
    private void validateAntArgs(IBuildRequest buildRequest) throws Exception {
        getAntArgs(buildRequest);
    }

    private void validateBuildFile(IBuildRequest buildRequest) throws InvalidPropertyValueException, MissingPropertyException, IOException {
        getBuildFile(buildRequest);
    }

    /**
     * Returns the ANT_HOME directory to use for the build request.
     * 
     * Requirements:
     * 
     * ANT_HOME must be non-null ANT_HOME must exist in the filesystem The launcher jar must exist in the ANT_HOME directory.
     * 
     * If any of these requirements are violated, a detailed message is presented to the user notifying the user of the values for
     * ANT_HOME as well as the points of failure.
     * 
     * @param buildRequest The build request from which the information comes.
     * @return A string containing ANT_HOME that is guaranteed to meet the spec outlined above.
     */
    private File getAntHome(IBuildRequest buildRequest) throws Exception {
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant");
        IConfigurationProperty antHomeProperty = configElement.getConfigurationProperty("com.ibm.team.build.ant.antHome");
        if (antHomeProperty == null) {
            throw new MissingPropertyException(
                    NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT, "com.ibm.team.build.ant.antHome", "com.ibm.team.build.ant"));
        }
        String antHomePropertyValue = antHomeProperty.getValue();
        // Ant home is resolved in this order: the antHome property; then, only if the property is
        // empty and team.build.useAntHomeVariable is "true" in the build properties or the process
        // environment, the ANT_HOME environment variable; then the Ant bundle shipped with the
        // platform.
        if (antHomePropertyValue.length() < 1) {
            if (Boolean.parseBoolean((String) getBuildProperties().get("team.build.useAntHomeVariable"))
                    || Boolean.parseBoolean(System.getenv("team.build.useAntHomeVariable"))) {
                String envAntHome = getAntHomeEnvironment();
                // When the variable fallback is switched on, a missing or empty ANT_HOME fails
                // here. It never falls through to the bundled Ant below.
                if (envAntHome == null || envAntHome.length() <= 0) {
                    throw new Exception(Messages.AntBuildParticipant_ANT_HOME_NOT_FOUND);
                }
                antHomePropertyValue = envAntHome;
            }
        }
        // Still empty here only when the environment fallback was switched off, so the bundled
        // org.apache.ant location is the last resort.
        if (antHomePropertyValue.length() < 1) {
            antHomePropertyValue = getAntHomePath();
        
            if (antHomePropertyValue == null) {
                throw new Exception(Messages.AntBuildParticipant_ANT_DEFAULT_NOT_FOUND);
            }
        }
        // Only existence is checked here, not that the path is a directory. The launcher-jar check
        // below rejects a plain file, since no lib/ant-launcher.jar can exist beneath it.
        File antHome = new File(convertToPlatformSeparator(antHomePropertyValue));
        if (!antHome.exists()) {
            throw new InvalidPropertyValueException(NLS.bind(
                    com.ibm.team.build.internal.engine.Messages.AntRequestHandler_LOCATION_MISSING,
                    antHome, "com.ibm.team.build.ant.antHome"));
        }
        String launcherJarPath = getAntLauncherJarRelativePath();
        File launcher = new File(antHome, launcherJarPath);
        if (!launcher.exists()) {
            throw new InvalidPropertyValueException(NLS.bind(
                    com.ibm.team.build.internal.engine.Messages.AntRequestHandler_LOCATION_MISSING_CONTENTS,
                    new String[] {antHome.getCanonicalPath(), "com.ibm.team.build.ant.antHome", launcherJarPath}));
        }
        return antHome;
    }
    
    /**
     * Allows tests to override the ANT_HOME value
     * @return antHome environment variable value
     */
    protected String getAntHomeEnvironment() {
        return System.getenv(ANT_HOME);
    }

    /**
     * Returns the location of the Ant bundle installed in the platform.
     * @return the Ant bundle location, or null if it cannot be determined
     */
    protected String getAntHomePath() {
        // An IOException while resolving the bundle is reported as null. getAntHome then turns
        // that null into ANT_DEFAULT_NOT_FOUND.
        try {
            return getBundleLocation("org.apache.ant"); //$NON-NLS-1$
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the path to the build toolkit directory containing various build tools that would be used in the ant workflow. The path is
     * resolved two levels above the platform install location; its existence is not checked here.
     * 
     * @return The location of the build toolkit
     * @throws Exception if the location cannot be determined
     */
    private File getBuildToolkitLocation() throws Exception {
        // If there is no install location, getPlatformLocation returns null and new File(null)
        // throws NullPointerException. That exception is caught here and rewrapped with the
        // toolkit message.
        try {
            File file = new File(getPlatformLocation());
            // The toolkit is taken as two levels above the install location. Example: an install
            // at /opt/x/eclipse gives /opt/x/eclipse/../../buildtoolkit, that is
            // /opt/buildtoolkit.
            return new File(file, ".." + File.separator + ".." + File.separator + "buildtoolkit"); //$NON-NLS-1$ //$NON-NLS-2$ 
        } catch (Exception exception) {
            throw new Exception(Messages.AntBuildParticipant_EXCEPTION_GETTING_TOOLKIT, exception);
        }
    }
    
    /**
     * Returns the path to the bundle with the given id.
     * 
     * @param pluginId the fully qualified name of the plug-in to check for
     * @return The path to the bundle, or null if the bundle does not exist.
     * @throws IOException
     */
    protected String getBundleLocation(String pluginId) throws IOException {
        String location = null;
        Bundle bundle = Platform.getBundle(pluginId);
        if (bundle != null) {
            // The bundle root entry is resolved to a platform URL so that its path can be used as
            // a file-system path. A bundle without a root entry yields null.
            URL entry = bundle.getEntry("/"); //$NON-NLS-1$
            if (entry != null) {
                URL resolvedUrl = FileLocator.resolve(entry);
                IPath path = new Path(resolvedUrl.getPath());
                // The trailing separator is removed so that children can be appended with new
                // File(parent, child) without producing a doubled separator.
                path = path.removeTrailingSeparator();
                location = path.toOSString();
            }
        }
        return location;
    }
    
    /**
     * Returns the platform install location -- the eclipse directory
     * 
     * @return The path to the installation, or null if there is no install location
     * @throws IOException
     */
    protected String getPlatformLocation() throws IOException {
        String platformLocation = null;
        // Returns null when the platform has no install location.
        Location location = Platform.getInstallLocation();
        if (location != null) {
           URL url = location.getURL();
           URL resolvedUrl = FileLocator.resolve(url); 
           IPath path = new Path(resolvedUrl.getPath());
           path = path.removeTrailingSeparator();
           platformLocation = path.toOSString();
        }
        return platformLocation;        
    }
    
    /**
     * Validates the Ant home for the build request.
     * 
     * @param buildRequest The build request to validate.
     * @throws Exception if the Ant home is missing or invalid.
     */
    private void validateAntHome(IBuildRequest buildRequest) throws Exception {
        getAntHome(buildRequest);
    }

    /**
     * Returns the file that should be used as JAVA_HOME for the build. If the javaHome configuration property is not set or is blank, the
     * Java home of the running JVM is used.
     * 
     * @param buildRequest The build request from which to extract the information
     * @return A valid file that may be used as JAVA_HOME.
     * @throws InvalidPropertyValueException if the directory indicated by the javaHome does not exist or is not properly structured.
     * @see #validateJavaHome(IBuildRequest)
     */
    private File getJavaHome(IBuildRequest buildRequest) throws InvalidPropertyValueException, IOException {
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant");
        IConfigurationProperty javaHomeProperty = configElement.getConfigurationProperty("com.ibm.team.build.ant.javaHome");
        // Defaults to the running JVM's home. That default is not checked for a java executable;
        // only a user-supplied javaHome is.
        File javaHomeFile = new File(System.getProperty("java.home"));
        // A whitespace-only value counts as unset, and the default JVM home is used.
        if (javaHomeProperty != null && javaHomeProperty.getValue().trim().length() > 0) {
            javaHomeFile = new File(convertToPlatformSeparator(javaHomeProperty.getValue()));
            if (!javaHomeFile.exists()) {
                throw new InvalidPropertyValueException(
                        NLS.bind(com.ibm.team.build.internal.engine.Messages.AntRequestHandler_LOCATION_MISSING, javaHomeFile.getCanonicalPath(), "com.ibm.team.build.ant.javaHome"));
            }
            // The executable path is bin/java, or bin\java.exe on Windows, relative to the given
            // home.
            File javaExecutableFile = new File(javaHomeFile, getJavaExecutableRelativePath());
            if (!javaExecutableFile.exists()) {
                throw new InvalidPropertyValueException(NLS.bind(com.ibm.team.build.internal.engine.Messages.AntRequestHandler_LOCATION_MISSING_CONTENTS,
                        new String[] {javaHomeFile.getCanonicalPath(), "com.ibm.team.build.ant.javaHome", javaExecutableFile.getCanonicalPath()}));
            }
        }
        return javaHomeFile;
    }
    

    /**
     * Validates the Java home value specified by the build request. The Java home is valid if and only if its value exists on the file system
     * and is properly structured.
     * 
     * @param buildRequest the request object in which to validate the Java home.
     * @throws InvalidPropertyValueException if validation fails.
     */
    private void validateJavaHome(IBuildRequest buildRequest) throws InvalidPropertyValueException, IOException {
        getJavaHome(buildRequest);
    }

    /**
     * Returns an exception indicating that the working dir does not exist. This differs from the base method, because this class has the 
     * property names indicated.
     *
     * @param pathToCheck The path that does not exist (and should).
     * @return The exception to be thrown.
     */
    @Override
    protected Exception getMissingWorkingDirException(File pathToCheck) {
        String filePath = pathToCheck.getPath();
        // Falls back to the plain path when canonicalisation fails, so the error message can still
        // be built and nothing is thrown from here.
        try {
            filePath = pathToCheck.getCanonicalPath();
        } catch (IOException e) {
            // fall back to the non-canonical path
        }
        return new InvalidPropertyValueException(
            NLS.bind(Messages.CommandLineBuildParticipant_WORKING_DIR_DOES_NOT_EXIST, filePath, "com.ibm.team.build.ant.workingDir"));
    }
    
    /**
     * Returns the working dir property.
     * 
     * @param request the build request
     * @return the working dir property, or null if it was not set
     */
    @Override
    protected IConfigurationProperty getWorkingDirProperty(IBuildRequest request) {
        IBuildConfigurationElement configElement = request.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant");
        return configElement.getConfigurationProperty("com.ibm.team.build.ant.workingDir");
    }
    
    /**
     * Returns the name of the java executable.
     * 
     * @return The filename of the java executable for the current operating system, <code>java</code> on Unix and Linux, and
     *         <code>java.exe</code> on Windows.
     */
    protected String getJavaExecutableName() {
        if (OSHelper.isWindows()) {
            return JAVA_EXE_NAME_WINDOWS;
        }
        return JAVA_EXE_NAME;
    }

    /**
     * Returns the set of arguments needed to run ant for the given build request.
     * 
     * @param buildRequest The build request from which to extract information.
     * @return the arguments to pass to the ant program.
     */
    protected List<String> getAntArgs(IBuildRequest buildRequest) throws Exception {
        List<String> antArgs = new ArrayList<String>();
    
        // designate the buildfile
        File buildFile = getBuildFile(buildRequest);
        antArgs.add("-f"); //$NON-NLS-1$
        antArgs.add(buildFile.getCanonicalPath());
        antArgs.add("-propertyfile"); //$NON-NLS-1$
        antArgs.add(getPropertiesFile());
    
        // append additional arguments to ant built here
        final String userArgs = getAntProperty(buildRequest, "com.ibm.team.build.ant.antArgs");
        if (userArgs != null) {
            String[] tokens = QuotedStringTokenizer.getTokens(userArgs);
            for (int i = 0; i < tokens.length; i++) {
                antArgs.add(tokens[i]);
            }
        }
    
        // The toolkit is checked only when includeToolkit is set, so a missing toolkit directory
        // fails the build only in that case.
        if (shouldIncludeToolkitInAntLib(buildRequest)) {
            File buildToolkitPath = getBuildToolkitLocation();
            if (!buildToolkitPath.exists()) {
                throw new Exception(NLS.bind(Messages.AntBuildParticipant_TOOLKIT_NOT_FOUND, buildToolkitPath.getCanonicalPath()));
            }
            antArgs.add("-lib"); //$NON-NLS-1$
            antArgs.add(buildToolkitPath.getCanonicalPath());
        }
    
        // pull out the set of targets from the build request.
        String targetsString = getAntProperty(buildRequest, "com.ibm.team.build.ant.targets");
        // A blank or absent targets property adds no target, leaving Ant to run the build file's
        // default target. Example: " clean , compile" gives "clean" and "compile". Note that
        // String.split drops trailing empty entries, so "clean," gives only "clean".
        if (targetsString.trim().length() > 0) {
            String[] targets = targetsString.split(TARGET_SEPARATOR);
            for (String target : targets) {
                antArgs.add(target.trim());
            }
        }
        return antArgs; // Finally, return the constructed arguments.
    }    
    

    /**
     * Returns true if the build toolkit should be included in the ANT lib path. The build definition must have the includeToolkit
     * property set to true for this to go through.
     * @param buildRequest     The build request.
     * @return Whether the build toolkit should be on the lib path.
     */
    private boolean shouldIncludeToolkitInAntLib(IBuildRequest buildRequest) {
        boolean includeToolkit = false;
        // Look for a property in the build definition: used for enabling the custom tasks
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant");
        IConfigurationProperty includeProperty = configElement.getConfigurationProperty("com.ibm.team.build.ant.includeToolkit");
        if (includeProperty != null) {
            // Boolean.valueOf is true only for "true", ignoring case. Any other value, including
            // null, leaves the toolkit off.
            includeToolkit = Boolean.valueOf(includeProperty.getValue());
        }
        return includeToolkit;
    }

    /**
     * Returns the set of command line arguments to the JVM.
     * 
     * @param buildRequest The build request from which to extract the information.
     * @return the JVM commandline arguments
     */
    protected List<String> getVmArgs(IBuildRequest buildRequest) {
        List<String> vmArgs = new ArrayList<String>();
        // append additional arguments to JVM here
        final String args = getAntProperty(buildRequest, "com.ibm.team.build.ant.javaVMArgs");
        if (args != null) {
            String[] tokens = QuotedStringTokenizer.getTokens(args);
            for (int i = 0; i < tokens.length; i++) {
                vmArgs.add(tokens[i]);
            }
        }
        
        // proxy properties
        String host;
        String port;
        String nonProxyHosts;
        String user;
        String password;
        
        // Copies this JVM's proxy settings onto the child JVM as -D options, so Ant sees the same
        // proxy. A port defaults to 80 when only a host is set. User, password and non-proxy hosts
        // are passed only when present, and non-proxy hosts only when non-empty.
        if ((host = System.getProperty("http.proxyHost")) != null) { //$NON-NLS-1$
            port = System.getProperty("http.proxyPort", "80"); //$NON-NLS-1$ //$NON-NLS-2$
            nonProxyHosts = System.getProperty("http.nonProxyHosts"); //$NON-NLS-1$
            user = System.getProperty("http.proxyUser"); //$NON-NLS-1$
            password = System.getProperty("http.proxyPassword"); //$NON-NLS-1$

            vmArgs.add(NLS.bind("-D{0}={1}", "http.proxyHost", host)); //$NON-NLS-1$ //$NON-NLS-2$
            vmArgs.add(NLS.bind("-D{0}={1}", "http.proxyPort", port)); //$NON-NLS-1$ //$NON-NLS-2$
            if (user != null) {
                vmArgs.add(NLS.bind("-D{0}={1}", "http.proxyUser", user)); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (password != null) {
                vmArgs.add(NLS.bind("-D{0}={1}", "http.proxyPassword", password)); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (nonProxyHosts!= null && !nonProxyHosts.isEmpty()) {
                vmArgs.add(NLS.bind("-D{0}={1}", "http.nonProxyHosts", nonProxyHosts)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // Same as the HTTP block, but for HTTPS, with the port defaulting to 443. Each scheme is
        // added only when its own proxyHost is set, independently of the other.
        if ((host = System.getProperty("https.proxyHost")) != null) { //$NON-NLS-1$
            port = System.getProperty("https.proxyPort", "443"); //$NON-NLS-1$ //$NON-NLS-2$
            nonProxyHosts = System.getProperty("https.nonProxyHosts"); //$NON-NLS-1$
            user = System.getProperty("https.proxyUser"); //$NON-NLS-1$
            password = System.getProperty("https.proxyPassword"); //$NON-NLS-1$

            vmArgs.add(NLS.bind("-D{0}={1}", "https.proxyHost", host)); //$NON-NLS-1$ //$NON-NLS-2$
            vmArgs.add(NLS.bind("-D{0}={1}", "https.proxyPort", port)); //$NON-NLS-1$ //$NON-NLS-2$
            if (user != null) {
                vmArgs.add(NLS.bind("-D{0}={1}", "https.proxyUser", user)); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (password != null) {
                vmArgs.add(NLS.bind("-D{0}={1}", "https.proxyPassword", password)); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (nonProxyHosts != null && !nonProxyHosts.isEmpty()) {
                vmArgs.add(NLS.bind("-D{0}={1}", "https.nonProxyHosts", nonProxyHosts)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }        
        return vmArgs;
    }

    /**
     * Returns the class path against which Ant should be run. Specifically, this contains only the Ant launcher jar relative to the Ant
     * home directory specified in the given build request.
     * 
     * @param buildRequest The build request to retrieve the information from.
     * @return A path consisting only of the Ant launcher.
     * @throws Exception if the Ant home is missing or invalid
     */
    private String getClassPath(IBuildRequest buildRequest) throws Exception {
        // Resolves Ant home again, with all its checks, so the class path always points at a
        // launcher jar that existed at this moment.
        File antHome = getAntHome(buildRequest);
        return new File(antHome, getAntLauncherJarRelativePath()).getCanonicalPath();
    }

    /**
     * Returns the absolute path of the java executable in the Java home of the given build request.
     * 
     * @param buildRequest The build request from which to extract the path variable.
     * @return the absolute filepath of the java executable.
     * @throws IOException if the canonical path cannot be determined
     * @throws InvalidPropertyValueException if the Java home is invalid
     */
    private String getJavaCommand(IBuildRequest buildRequest) throws InvalidPropertyValueException, IOException {
        return new File(getJavaHome(buildRequest), getJavaExecutableRelativePath()).getCanonicalPath();
    }

    /**
     * Returns the value of the specified Ant property defined in the given build request. If such a value is not defined, returns an empty
     * string.
     * 
     * @param buildRequest The build request from which to extract the information.
     * @param antProperty The name of the property being sought.
     * @return The value of the property, or an empty string, if it is not defined.
     */
    private String getAntProperty(IBuildRequest buildRequest, String antProperty) {
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant");
        IConfigurationProperty property = configElement.getConfigurationProperty(antProperty);
        if (property == null) {
            return ""; //$NON-NLS-1$
        }
        return property.getValue();
    }
    
    
    /**
     * Returns the build file for the submitted request, as named by the buildFile property of the request.
     * @param buildRequest   The build request to evaluate.
     * @return         The file to use as the buildFile.
     * @throws IOException if the canonical path cannot be determined
     * @throws MissingPropertyException if the buildFile property is not defined
     * @throws InvalidPropertyValueException if the buildFile property is empty or the file does not exist
     */
    private File getBuildFile(IBuildRequest buildRequest) throws InvalidPropertyValueException, MissingPropertyException, IOException {
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant");
        IConfigurationProperty buildFileProperty = configElement.getConfigurationProperty("com.ibm.team.build.ant.buildFile");
        if (buildFileProperty == null) {
            throw new MissingPropertyException(
                    NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT, "com.ibm.team.build.ant.buildFile", "com.ibm.team.build.ant"));
        }
        String buildFile = buildFileProperty.getValue();
        if (buildFile.length() < 1) {
            throw new InvalidPropertyValueException("com.ibm.team.build.ant.buildFile", buildFile, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
        }
        File file = new File(convertToPlatformSeparator(buildFile));
        if (!file.exists()) {
            throw new InvalidPropertyValueException(
                    NLS.bind(com.ibm.team.build.internal.engine.Messages.AntRequestHandler_LOCATION_MISSING, file.getCanonicalPath(), "com.ibm.team.build.ant.buildFile"));
        }
        return file;
    }
    
    
    /**
     * Returns the path to the ant launcher jar relative to the ant installation directory.
     * 
     * @return The relative location to the Ant launcher.
     */
    protected String getAntLauncherJarRelativePath() {
        // For example lib/ant-launcher.jar, using the platform separator.
        return ANT_LIB_DIR + File.separator + ANT_LAUNCHER_JAR;
    }
    
    /**
     * Extracts the relative path to the Java executable from the Java home.
     * @return the relative path to the Java executable, from the Java home.
     */
    protected String getJavaExecutableRelativePath() {
        return JAVA_BIN_DIR + File.separator + getJavaExecutableName();
    }
        
    /**
     * Retrieves the location of the property file from a build property.
     * <br>
     * @param buildRequest The request to scan
     * @return the full path to the properties, or null if not found
     */
    @Override
    protected String getPropertiesFileFromProperty(IBuildRequest buildRequest) {
        String propertiesLocation = null;
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.ant");
        IConfigurationProperty propertiesFileProperty = configElement.getConfigurationProperty("com.ibm.team.build.ant.propertiesFile");
        // Absent or blank values yield null, meaning no properties file was configured. A set
        // value is trimmed before its separators are converted.
        if ((propertiesFileProperty != null) && (propertiesFileProperty.getValue().trim().length() > 0)) {
            propertiesLocation = convertToPlatformSeparator(propertiesFileProperty.getValue().trim());
        }
        return propertiesLocation;
    }
    
    /**
     * Converts the string to use the path separator recognizable in the agent's host system.
     * @param original   the original string to translate
     * @return          the string with the proper separator.
     */
    private String convertToPlatformSeparator(String original) {
        String converted = null;
        // normalize both '/' and '\' to the platform separator
        if (original != null) {
            // Both '/' and '\' become the platform separator, in either order with the same
            // result. Example: on Unix "a\\b/c" becomes "a/b/c"; on Windows "a/b" becomes "a\\b".
            // On Unix this also turns a literal backslash in a name into a separator. Null input
            // returns null.
            converted = original.replace("/", File.separator);
            converted = converted.replace("\\", File.separator);
        }
        return converted;
    }    
}
