/*
 * Runs a configured command line as an external process for one build request and reports its
 * outcome as a build status. The command, arguments, working directory, environment policy and
 * prefix are read from the "com.ibm.team.build.cmdline" configuration element. The non-hidden
 * build properties are written to a properties file, and the process starts with stdout and stderr
 * merged, its output copied line by line into the build log on a separate thread. build validates,
 * creates the file, executes, waits for exit, joins the output thread and maps a nonzero exit code
 * to ERROR. The running Process is kept in a field guarded by the instance lock, so interrupt,
 * called from another thread, can destroy or wait on it and save an ERROR status.
 */
package com.ibm.team.build.internal.engine;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.builddefinition.EnvironmentVariablePolicy;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.engine.AbstractBuildParticipant;
import com.ibm.team.build.engine.util.BuildPropertyMetaData;
import com.ibm.team.build.internal.common.helper.OSHelper;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings({"restriction", "nls"})
public class CommandLineBuildParticipant extends AbstractBuildParticipant {

    // Milliseconds build waits for the output thread after the process exits; it is the join
    // timeout and also the threshold for the "(timed out)" suffix in the debug log.
    public final static int MAX_OUTPUT_WAIT = 10000;

    // Set right after the process starts and cleared once it has exited; read only through the
    // synchronized accessors or inside interrupt's synchronized block, so interrupt sees it only
    // while a process may still run.
    private Process fBuildProcess;
    // Replaced by each logProcessOutputAsync call; build joins it after waitFor returns.
    private Thread fProcessOutputThread;
    private String fPropertiesFile;
    // Set only when no properties file is configured and a temp file is created; the finally block
    // in build deletes only this path, so a configured file is left in place.
    private String fTempPropertiesFile;
    // Switched on by setDebug from the "com.ibm.team.build.cmdline.debug" property; gates every
    // "DEBUG:" line written to the build log.
    private boolean fDebugEnabled = false;
    // Formats the debug start and completion timestamps; it is used only in build.
    private final SimpleDateFormat fDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public BuildStatus build(IProgressMonitor monitor) throws Exception {
        // Starts as OK and changes only on a nonzero exit code; validation, file and launch
        // failures are thrown instead of becoming a status.
        BuildStatus status = BuildStatus.OK;
        // Runs before execute so that getCommandLine, called inside it, can print its debug lines.
        setDebug(getBuildRequest());

        // validate the properties; this will throw exceptions for required properties
        // which are not set or invalid
        validateProperties(getBuildRequest());

        // run the command line utility. Since we want to intercept the logs, we need to
        // pipe stdout/stderr. This, however, introduces a problem of hanging if there
        // is something in those buffers when the process is killed. So we need to pump
        // those on a separate thread.

        try {
            // Create the properties file needed by the commandline engine
            createPropertiesFile(getBuildRequest());
            // Already validated, so this normally cannot throw; with no configured value it is the
            // JVM's user.dir.
            File workingDir = getWorkingDirectory(getBuildRequest());
            // Taken before execute, so the elapsed time includes starting the process.
            long processBeginTime = System.currentTimeMillis();
            if (fDebugEnabled) {
                getBuildLog().println("DEBUG: Process started at:\t" + fDateFormat.format(new Date((processBeginTime)))); //$NON-NLS-1$
                getBuildLog().println("DEBUG: Working dir:\t" + workingDir.getAbsolutePath()); //$NON-NLS-1$
            }
            Process process = execute(getBuildRequest(), workingDir);
            // Keep a reference to the Process instance to support interruption
            setBuildProcess(process);

            // close output stream
            closeNoException(process.getOutputStream());

            // Log process output on separate thread
            logProcessOutputAsync(process, getBuildLog());

            // Blocks until the process exits; if interrupt destroys it from another thread, this
            // returns with whatever exit code the platform reports.
            int exitValue = process.waitFor();
            long processEndTime = System.currentTimeMillis();

            // Ensure output logging completes before continuing on. Wait a maximum of 10 seconds.
            fProcessOutputThread.join(MAX_OUTPUT_WAIT);
            long joinEndTime = System.currentTimeMillis();

            // Release reference to the Process instance after process has exited
            setBuildProcess(null);

            // Example: exit at 5000 ms after start and a join that returns 10000 ms later gives
            // outputWait 10000, which is not below MAX_OUTPUT_WAIT, so " (timed out)" is appended.
            if (fDebugEnabled) {
                long elapsed = processEndTime - processBeginTime;
                long outputWait = joinEndTime - processEndTime;
                getBuildLog().println("DEBUG: Process completed at:\t" + fDateFormat.format(new Date((processEndTime)))); //$NON-NLS-1$
                getBuildLog().println("DEBUG: Process elapsed time:\t" + TimeFormatHelper.formatAbbreviatedTime(elapsed, true)); //$NON-NLS-1$
                String timeoutSuffix = outputWait >= MAX_OUTPUT_WAIT ? " (timed out)" : ""; //$NON-NLS-1$ //$NON-NLS-2$
                getBuildLog().println("DEBUG: Process output completed in:\t" + TimeFormatHelper.formatAbbreviatedTime(outputWait, true) + timeoutSuffix); //$NON-NLS-1$
                getBuildLog().println("DEBUG: Process return code:\t" + exitValue); //$NON-NLS-1$
            }

            // A nonzero code is logged with its value and ends the build as ERROR rather than as
            // an exception.
            if (exitValue != 0) {
                getBuildLog().println(NLS.bind(Messages.CommandLineBuildParticipant_COMMAND_LINE_FAILED, exitValue));
                status = BuildStatus.ERROR;
            }
        } finally {
            // Still non-null here only when an exception left the process referenced, for example
            // an InterruptedException from waitFor or join; destroy stops it so it does not
            // outlive the build.
            Process process = getBuildProcess();
            if (process != null) {
                process.destroy();
            }
            // Release reference to the Process instance and delete the generated props file.
            setBuildProcess(null);
            // Only a generated temp file is deleted; a configured properties file stays for later
            // inspection.
            if (fTempPropertiesFile != null) {
                new File(fTempPropertiesFile).delete();
            }
        }

        return status;
    }

    // Missing property or any value other than "true" in any letter case leaves debug off.
    private void setDebug(IBuildRequest buildRequest) {
        IBuildProperty element = buildRequest.getBuildDefinitionInstance().getProperty("com.ibm.team.build.cmdline.debug");
        if (element != null && Boolean.parseBoolean(element.getValue())) {
            fDebugEnabled = true;
        }
    }

    // Closing the child's stdin gives a command that reads input an end of file at once, instead
    // of waiting for input that never comes.
    protected void closeNoException(OutputStream outputStream) {
        try {
            outputStream.close();
        } catch (IOException e) {
            // Ignore IOExceptions from close()
        }
    }

    // Synchronized on the instance, the same monitor interrupt holds while it inspects the
    // process.
    synchronized protected Process getBuildProcess() {
        return fBuildProcess;
    }

    synchronized protected void setBuildProcess(Process process) {
        fBuildProcess = process;
    }

    // Runs before any file is written or process started, so a misconfigured definition fails the
    // build early with a specific exception.
    protected void validateProperties(IBuildRequest buildRequest) throws Exception {
        // get the work dir and generate errors if anything is invalid
        validateWorkingDir(getBuildRequest());
        // Validate that the command line is specified
        validateCommandLine(getBuildRequest());
    }

    // Does nothing when no process is referenced. The lock is held throughout, so with
    // disableDestroyParticipant set to "true" it blocks until the process exits on its own, and
    // the build thread's setBuildProcess calls wait until it is done; either way the interruption
    // is logged and ERROR is saved to the repository.
    @Override
    public void interrupt() throws Exception {
        synchronized (this) {
            Process process = fBuildProcess;
            if (process != null) {
                String value = (String)getBuildProperties().get("disableDestroyParticipant");
                if (value != null && Boolean.valueOf(value)) {
                    process.waitFor();
                }
                else {
                    process.destroy();
                }
                getBuildLog().println(Messages.CommandLineBuildParticipant_BUILD_INTERRUPTED);
                setResultStatus(getBuildRequest().getBuildResult(), BuildStatus.ERROR, getTeamRepository());
            }
        }
    }

    // The returned directory is discarded; only getWorkingDirectory's exception for a configured
    // directory that does not exist matters here.
    protected void validateWorkingDir(IBuildRequest buildRequest) throws Exception {
        getWorkingDirectory(buildRequest);
    }

    // Throws MissingPropertyException when the command property is absent and
    // InvalidPropertyValueException when its value is the empty string.
    private String doGetCommandLine(IBuildRequest buildRequest) throws InvalidPropertyValueException, MissingPropertyException {
        IBuildConfigurationElement element = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.cmdline");
        IConfigurationProperty property = element.getConfigurationProperty("com.ibm.team.build.cmdline.command");
        if (property == null) {
            throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,
                    "com.ibm.team.build.cmdline.command", "com.ibm.team.build.cmdline"));
        }
        String commandLine = property.getValue();
        // The value is not trimmed first, so a whitespace-only command passes this check.
        if (commandLine.length() < 1) {
            throw new InvalidPropertyValueException("com.ibm.team.build.cmdline.command", commandLine,
                    buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
        }
        return commandLine;
    }

    private void validateCommandLine(IBuildRequest buildRequest) throws InvalidPropertyValueException, MissingPropertyException {
        doGetCommandLine(buildRequest);
    }

    // Optional: a missing or blank value gives the empty string; a present value is trimmed.
    private String getCommandLineArguments(IBuildRequest buildRequest) {
        IBuildConfigurationElement element = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.cmdline");
        IConfigurationProperty property = element.getConfigurationProperty("com.ibm.team.build.cmdline.arguments");
        String arguments = ""; //$NON-NLS-1$
        if (property != null && property.getValue().trim().length() > 0) {
            arguments = property.getValue().trim();
        }
        return arguments;
    }

    // The list is the command's tokens followed by the arguments' tokens, each split by
    // QuotedStringTokenizer, and ProcessBuilder passes them as separate arguments without a shell.
    protected List<String> getCommandLine(IBuildRequest buildRequest) throws Exception {
        List<String> command = new ArrayList<String>();
        String commandLine = doGetCommandLine(buildRequest);
        String[] tokens = QuotedStringTokenizer.getTokens(commandLine);
        for (int i = 0; i < tokens.length; i++) {
            command.add(tokens[i]);
        }
        String arguments = getCommandLineArguments(buildRequest);
        tokens = QuotedStringTokenizer.getTokens(arguments);
        for (int i = 0; i < tokens.length; i++) {
            command.add(tokens[i]);
        }
        if (fDebugEnabled) {
            getBuildLog().println("DEBUG: Command line command:\t" + commandLine); //$NON-NLS-1$
            getBuildLog().println("DEBUG: Command line arguments:\t" + arguments); //$NON-NLS-1$
        }
        return command;
    }

    // The environment is set up before start, and redirectErrorStream merges stderr into stdout so
    // the single redirector thread reads both and neither pipe is left unread.
    protected Process execute(IBuildRequest buildRequest, File workingDir) throws Exception {
        List<String> commandLine = getCommandLine(buildRequest);
        ProcessBuilder builder = new ProcessBuilder(commandLine);
        builder.directory(workingDir);
        EnvironmentVariablePolicy policy = getEnvironmentVariablePolicy(buildRequest);
        String prefix = getEnvironmentVariablePrefix(buildRequest);
        writePropertiesIntoEnvironment(policy, prefix, builder);
        builder.redirectErrorStream(true);
        return builder.start();
    }

    /**
     * Put the incoming build properties into the environment according to the supplied {@link EnvironmentVariablePolicy} value.
     *
     * @param policy
     *            the policy value indicating how the build properties are to be written to the environment
     * @param varPrefix
     *            a prefix to be prepended to the environment variable name
     * @param builder
     *            the ProcessBuilder handling the command execution
     */
    protected void writePropertiesIntoEnvironment(EnvironmentVariablePolicy policy, String varPrefix, ProcessBuilder builder) {
        // The builder's copy of this JVM's environment; changes affect only the child process.
        Map<String, String> env = builder.environment();
        Map<String, String> caseInsensitiveKeyMap = null;

        // NONE, the default from getEnvironmentVariablePolicy, reaches the default branch and
        // leaves the inherited environment unchanged.
        switch (policy) {
        case ADD:
            // Windows variable names ignore case, so this map sends any spelling to the key
            // actually present; for example, with "Path" present, a property "PATH" and an empty
            // prefix counts as existing.
            if (isWindowsOS()) {
                caseInsensitiveKeyMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (String key : env.keySet()) {
                    caseInsensitiveKeyMap.put(key, key);
                }
            }

            // ADD never changes an existing variable; only names not already present are added.
            for (Map.Entry<String, String> prop : getBuildProperties().entrySet()) {
                if (prop.getKey() == null || prop.getValue() == null) { // Ignore null values
                    continue;
                }
                // Example: prefix "BP_" and property "buildLabel" give the variable
                // "BP_buildLabel".
                String propertyName = varPrefix + prop.getKey();
                boolean envVarExists = false;
                if (isWindowsOS()) {
                    envVarExists = caseInsensitiveKeyMap.containsKey(propertyName);
                } else {
                    envVarExists = env.containsKey(propertyName);
                }
                if (!envVarExists) {
                    env.put(propertyName, prop.getValue());
                }
            }
            break;
        // OVERRIDE writes every property, replacing existing values.
        case OVERRIDE:
            if (isWindowsOS()) {
                caseInsensitiveKeyMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (String key : env.keySet()) {
                    caseInsensitiveKeyMap.put(key, key);
                }
            }

            for (Map.Entry<String, String> prop : getBuildProperties().entrySet()) {
                if (prop.getKey() == null || prop.getValue() == null) { // Ignore null values
                    continue;
                }
                String propertyName = varPrefix + prop.getKey();
                // Reusing the existing key's spelling keeps the child from getting two variables
                // differing only in case; for example, "PATH" is written under the existing
                // "Path".
                if (isWindowsOS() && caseInsensitiveKeyMap.containsKey(propertyName)) {
                    propertyName = caseInsensitiveKeyMap.get(propertyName);
                }
                env.put(propertyName, prop.getValue());
            }
            break;
        // REPLACE drops the whole inherited environment, so the child sees only the prefixed build
        // properties, with no PATH unless a property supplies one.
        case REPLACE:
            env.clear();
            for (Map.Entry<String, String> prop : getBuildProperties().entrySet()) {
                if (prop.getKey() == null || prop.getValue() == null) { // Ignore null values
                    continue;
                }
                String propertyName = varPrefix + prop.getKey();
                env.put(propertyName, prop.getValue());
            }
            break;
        default:
            break;
        }
    }

    // Delegates to OSHelper.isWindows; ADD and OVERRIDE consult it to choose between the
    // case-insensitive and exact-match lookups.
    protected boolean isWindowsOS() {
        return OSHelper.isWindows();
    }

    // Fetches only the status property of the result, sets the status on a working copy and saves
    // it through the team build client; called from interrupt while it already holds this
    // reentrant lock.
    synchronized private void setResultStatus(IBuildResultHandle buildResultHandle, BuildStatus status, ITeamRepository teamRepository) throws TeamRepositoryException {
        String[] requiredProperties = { IBuildResult.PROPERTY_BUILD_STATUS };
        IBuildResult buildResult = (IBuildResult)teamRepository.itemManager().fetchPartialItem(buildResultHandle, 1, Arrays.asList(requiredProperties), null);

        // set the working copy variables
        buildResult = (IBuildResult)buildResult.getWorkingCopy();
        buildResult.setStatus(status);

        // save the result items
        ITeamBuildClient teamBuildClient = ClientFactory.getTeamBuildClient(teamRepository);
        teamBuildClient.save(buildResult, null);
    }

    /**
     * Starts a thread that reads lines from the specified {@link Process}'s input stream and writes them to the specified {@link PrintWriter}, returning
     * immediately to allow the caller to do other stuff.
     *
     * @param process
     *            the process
     * @param writer
     *            the stream to receive the process output
     */
    protected void logProcessOutputAsync(Process process, final PrintWriter writer) {

        // The redirector runs until the process output reaches end of stream, which happens when
        // the process exits and its pipe closes.
        fProcessOutputThread = new Thread(new StreamRedirector(process.getInputStream(), writer));
        fProcessOutputThread.start();
    }

    protected String getPropertiesFile() {
        return fPropertiesFile;
    }

    // Returns null when the property is missing or blank; otherwise the trimmed value with its
    // separators converted for this platform.
    protected String getPropertiesFileFromProperty(IBuildRequest buildRequest) {
        String propertiesFile = null;
        IBuildConfigurationElement element = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.cmdline");
        IConfigurationProperty property = element.getConfigurationProperty("com.ibm.team.build.cmdline.propertiesFile");
        if (property != null && property.getValue().trim().length() > 0) {
            propertiesFile = property.getValue().trim();
            propertiesFile = convertToPlatformSeparator(propertiesFile);
        }
        return propertiesFile;
    }

    /**
     * Write all non-hidden build properties into the configured properties file, or into a temporary file if none is configured.
     *
     * @param buildRequest
     *            the IBuildRequest being handled by the participant
     * @throws IOException
     *             thrown if the file can not be created or written
     */
    private void createPropertiesFile(IBuildRequest buildRequest) throws IOException {
        // A configured path takes precedence; only when it is null is a temp file created.
        fPropertiesFile = getPropertiesFileFromProperty(buildRequest);

        if (fPropertiesFile == null) {
            // none provided; default to a "temp" file
            File temp = File.createTempFile("jbe-properties", ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            fPropertiesFile = temp.getAbsolutePath();
            fTempPropertiesFile = fPropertiesFile;
        }

        // De-reference relative directory elements in the full path
        File file = new File(fPropertiesFile);
        // A relative configured path is resolved against the JVM's current directory, not the
        // build's working directory.
        fPropertiesFile = file.getAbsolutePath();

        // Missing parent directories are created; a failure here is not checked and shows up when
        // the output stream is opened.
        File parent = file.getParentFile();
        if (parent != null){
            parent.mkdirs();
        }

        // load all the properties into the file
        Properties properties = new Properties();
        Map<String, String> buildProperties = getBuildProperties();
        // Null metadata is treated as an empty map, so no property counts as hidden.
        Map<String, BuildPropertyMetaData> buildPropertiesMeta = (getBuildPropertiesMeta() != null) ? getBuildPropertiesMeta() :
            new HashMap<String, BuildPropertyMetaData>();
        for (String key : buildProperties.keySet()) {
            BuildPropertyMetaData buildPropertyMeta = null;
            buildPropertyMeta = buildPropertiesMeta.get(key);
            // A property is left out only when it has metadata marked hidden; properties without a
            // metadata entry are written.
            boolean isHiddenProperty = buildPropertyMeta != null && buildPropertyMeta.isHidden();
            if(!isHiddenProperty) {
                properties.put(key, buildProperties.get(key));
            }
        }

        // write new properties file and close
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // Properties.store escapes keys and values in properties-file syntax and writes a
            // timestamp comment line first.
            properties.store(outputStream, null);
        } finally {
            try {
                outputStream.close();
            } catch(IOException ioe) {
                // ignore
            }
        }
    }

    protected File getWorkingDirectory(IBuildRequest buildRequest) throws Exception {
        // Used whenever no non-blank working directory is configured.
        File workingDirectory = new File(System.getProperty("user.dir")); //$NON-NLS-1$
        IConfigurationProperty property = getWorkingDirProperty(buildRequest);
        if (property != null && property.getValue() != null) {
            String propertyValue = property.getValue().trim();
            if (propertyValue.length() > 0) {
                File file = new File(convertToPlatformSeparator(propertyValue));
                // Only existence is checked; the exception built by getMissingWorkingDirException
                // is thrown as is.
                if (!file.exists()) {
                    Exception missingWorkingDirException = getMissingWorkingDirException(file);
                    throw missingWorkingDirException;
                }
                workingDirectory = file;
            }
        }
        return workingDirectory;
    }

    // The value must match an enum constant name exactly after trimming; for example "add" matches
    // nothing and leaves NONE.
    protected EnvironmentVariablePolicy getEnvironmentVariablePolicy(IBuildRequest buildRequest) {
        EnvironmentVariablePolicy policy = EnvironmentVariablePolicy.NONE;
        IConfigurationProperty property = getCreateEnvironmentVariablesPolicy(buildRequest);
        if (property != null && property.getValue() != null) {
            String propertyValue = property.getValue();
            try {
                policy = Enum.valueOf(EnvironmentVariablePolicy.class, propertyValue.trim());
            } catch (IllegalArgumentException iae) { // if the property value is not null and does not match an enum value, use the default of NONE.
            }
        }
        return policy;
    }

    // A missing property gives the empty prefix, so property names are used unchanged as variable
    // names.
    protected String getEnvironmentVariablePrefix(IBuildRequest buildRequest) {
        String prefix = ""; //$NON-NLS-1$
        IConfigurationProperty property = getEnvironmentVariablePrefixProperty(buildRequest);
        if (property != null && property.getValue() != null) {
            prefix = property.getValue().trim();
        }

        return prefix;
    }

    // The canonical path makes the message unambiguous; if canonicalization fails, the path as
    // given is used.
    protected Exception getMissingWorkingDirException(File file) {
        String filePath = file.getPath();
        try {
            filePath = file.getCanonicalPath();

        } catch (IOException ignored) {
        }
        return new InvalidPropertyValueException(NLS.bind(Messages.CommandLineBuildParticipant_WORKING_DIR_DOES_NOT_EXIST,
                filePath, "com.ibm.team.build.cmdline.workingDir"));
    }

    protected IConfigurationProperty getWorkingDirProperty(IBuildRequest request) {
        IBuildConfigurationElement element = request.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.cmdline");
        return element.getConfigurationProperty("com.ibm.team.build.cmdline.workingDir");
    }

    // Unlike getWorkingDirProperty, this returns null when the configuration element itself is
    // absent.
    protected IConfigurationProperty getCreateEnvironmentVariablesPolicy(IBuildRequest request) {
        IConfigurationProperty property = null;
        IBuildConfigurationElement element = request.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.cmdline");
        if (element != null) {
            property = element.getConfigurationProperty("com.ibm.team.build.cmdline.environmentVariablePolicy");
        }
        return property;
    }

    protected IConfigurationProperty getEnvironmentVariablePrefixProperty(IBuildRequest request) {
        IConfigurationProperty property = null;
        IBuildConfigurationElement element = request.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.cmdline");
        if (element != null) {
            property = element.getConfigurationProperty("com.ibm.team.build.cmdline.environmentVariablePrefix");
        }
        return property;
    }

    // Both forward slashes and backslashes become the platform separator, so on Unix
    // "out\\props/a" becomes "out/props/a"; null input returns null.
    private String convertToPlatformSeparator(String input) {
        String converted = null;
        if (input != null) {
            converted = input.replace("/", File.separator); //$NON-NLS-1$
            converted = converted.replace("\\", File.separator); //$NON-NLS-1$
        }
        return converted;
    }

    // Copies process output to the build log; the reader decodes bytes with the platform default
    // charset.
    private class StreamRedirector implements Runnable {
        private final BufferedReader fInputStreamReader;
        private final PrintWriter fOutputStreamWriter;

        public StreamRedirector(InputStream inputStream, PrintWriter writer) {
            fInputStreamReader = new BufferedReader(new InputStreamReader(inputStream));
            fOutputStreamWriter = writer;
        }

        @Override
        public void run() {
            try {
                String line = null;
                // Ends when the process closes its output; each line is written with the writer's
                // own line separator.
                while ((line = fInputStreamReader.readLine()) != null) {
                    fOutputStreamWriter.println(line);
                }
            } catch (IOException exception) {
                // Wrapping ends this thread with an unchecked exception; build's join then returns
                // and the remaining output is lost.
                throw new RuntimeException(exception);
            }
        }
    }
}
