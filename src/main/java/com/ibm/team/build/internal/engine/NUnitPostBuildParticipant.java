package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.publishing.LogPublisher;
import com.ibm.team.build.internal.toolkit.nunit.NUnitLogPublisher;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * This Participant is a Command Line build participant to execute the
 * NUnit testing framework.
 */
@SuppressWarnings("nls")
public class NUnitPostBuildParticipant extends AbstractUnitTestPostBuildParticipant {

    public NUnitPostBuildParticipant() {
    }

    /**
     * Clean up before accepting and running the build request.
     * Delete the log file from a previous NUnit build.
     */
    @Override
    protected void prepareBeforeExecute(IBuildRequest buildRequest) {
        // publishTestLog publishes whatever file exists at this path, so a result left by an
        // earlier run must be removed first or it could be published again.
        String resultFilePath = getResultFilePath(buildRequest);
        if (resultFilePath != null) {
            File result = new File(resultFilePath);
            if (result.exists()) {
                result.delete();
            }
        }
    }

    @Override
    protected List<String> getCommandLine(IBuildRequest buildRequest) throws Exception {
        // Arguments go in this order: command, test file, the "/xml=" result argument, then any
        // extra arguments. A missing nUnitPath or nunitFile property throws
        // MissingPropertyException before the list is returned.
        List<String> arguments = new ArrayList<String>(1);
        arguments.add(getNUnitTestCommand(buildRequest));
        arguments.add(getProjectFileArgument(buildRequest));
        arguments.add(getResultFileArgument(buildRequest));

        // This is null when the property is absent or its value has one character or fewer, and
        // nothing is appended then.
        String[] additionalArgs = getAdditionalArguments(buildRequest);
        if (additionalArgs != null) {
            for (int i = 0; i < additionalArgs.length; i++) {
                arguments.add(additionalArgs[i]);
            }
        }
        return arguments;
    }

    @Override
    protected Exception getMissingWorkingDirException(File workingDir) throws IOException {
        // getCanonicalPath may throw IOException, which is why this method declares it.
        return new InvalidPropertyValueException(NLS.bind(Messages.CommandLineBuildParticipant_WORKING_DIR_DOES_NOT_EXIST, workingDir.getCanonicalPath(),
                "com.ibm.team.build.nunit.workingDir"));
    }

    @Override
    protected IConfigurationProperty getWorkingDirProperty(IBuildRequest request) {
        IBuildConfigurationElement configElement = request.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.nunit.config");
        return configElement.getConfigurationProperty("com.ibm.team.build.nunit.workingDir");
    }

    @Override
    protected void publishTestLog(IBuildRequest buildRequest, BuildStatus status, ITeamRepository teamRepository, IProgressMonitor monitor)
            throws TeamRepositoryException, IOException {
        IBuildResult buildResult =
                (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(getBuildRequest().getBuildResult(), 1, monitor);
        String resultFilePath = getResultFilePath(buildRequest);
        if (resultFilePath != null) {
            File result = new File(resultFilePath);
            // Nothing is published when the run wrote no result file, since getResultFilePath
            // returns null unless the file exists.
            if (result.exists()) {
                NUnitLogPublisher publisher = new NUnitLogPublisher();
                publisher.publish(buildResult, resultFilePath, null, teamRepository, monitor);
                // Besides the NUnitLogPublisher output, the same XML file is attached to the
                // result as a log.
                LogPublisher logPublisher = new LogPublisher(resultFilePath, Messages.NUnit_Result_Log_File_Message, "application/xml", "UTF-8"); //$NON-NLS-1$
                logPublisher.publish(buildResult, status, teamRepository);
            }
        }
    }

    /**
     * Return the command used to run the NUnit command.
     * 
     * @param buildRequest
     *            the build request
     * @return the NUnit command
     * @throws MissingPropertyException
     */
    protected String getNUnitTestCommand(IBuildRequest buildRequest) throws MissingPropertyException {
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.nunit.config");
        IConfigurationProperty property = configElement.getConfigurationProperty("com.ibm.team.build.nunit.nUnitPath");
        if (property == null || property.getValue() == null) {
            throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,
                    "com.ibm.team.build.nunit.nUnitPath", "com.ibm.team.build.msbuild"));//$NON-NLS-1$
        }

        // Surrounding whitespace from the definition is trimmed and never reaches the command
        // line.
        return property.getValue().trim();
    }

    /**
     * Return the String array of any specified additional arguments to be added
     * to the argument list.
     * 
     * @param buildRequest
     *            the build request
     * @return the additional arguments to NUnit or null
     */
    private String[] getAdditionalArguments(IBuildRequest buildRequest) {
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.nunit.config");
        IConfigurationProperty property = configElement.getConfigurationProperty("com.ibm.team.build.nunit.additionalArg");

        if (property != null) {
            String additionalArgs = property.getValue();
            // Quoted parts keep embedded spaces, so /run "My Tests" gives [/run] and [My Tests].
            if (additionalArgs != null && additionalArgs.length() > 1) {
                return QuotedStringTokenizer.getTokens(additionalArgs);
            }
        }
        return null;
    }

    /**
     * Return the test file from the NUnit configuration element.
     * 
     * @param buildRequest
     *            the build request
     * @return the test file
     * @throws MissingPropertyException
     */
    private String getTestFile(IBuildRequest buildRequest) throws MissingPropertyException {
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.nunit.config");
        IConfigurationProperty property = configElement.getConfigurationProperty("com.ibm.team.build.nunit.nunitFile");
        if (property == null || property.getValue() == null) {
            throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT,
                    "com.ibm.team.build.nunit.nunitFile", "com.ibm.team.build.nunit.config"));
        }

        // This throws rather than returning null, so callers can rely on a non-null name.
        return property.getValue().trim();
    }

    /**
     * Return the project file argument from NUnit properties.
     * 
     * @param buildRequest
     *            the build request
     * @return the project argument
     * @throws MissingPropertyException
     */
    private String getProjectFileArgument(IBuildRequest buildRequest) throws MissingPropertyException {
        return getTestFile(buildRequest);
    }

    /**
     * Return the argument for using the XML log file from NUnit properties.
     * 
     * @param buildRequest
     *            the build request
     * @return the XML log file argument
     * @throws MissingPropertyException
     */
    private String getResultFileArgument(IBuildRequest buildRequest) throws MissingPropertyException {
        // For example, a test file Tests.dll with no result property gives "/xml=Tests.dll.xml".
        String nunitFile = getResultFileName(buildRequest);
        if (nunitFile != null) {
            return "/xml=" + nunitFile; //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Return the name of the XML log file from NUnit properties, falling back
     * to the test file name.
     * 
     * @param buildRequest
     *            the build request
     * @return the XML log file name
     * @throws MissingPropertyException
     */
    private String getResultFileName(IBuildRequest buildRequest) throws MissingPropertyException {
        String nunitFile;

        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.nunit.config");
        IConfigurationProperty property = configElement.getConfigurationProperty("com.ibm.team.build.nunit.nunitResultFile");

        // A result property that is blank or one character long after trimming falls back to the
        // test file name.
        if (property == null || property.getValue() == null || property.getValue().trim().length() <= 1) {
            nunitFile = getTestFile(buildRequest);
        } else {
            nunitFile = property.getValue().trim();
        }

        if (nunitFile != null) {
            // Verify the extension of the resultFile
            if (!nunitFile.endsWith(".xml")) {
                nunitFile = nunitFile.concat(".xml");
            }
        }
        return nunitFile;
    }

    /**
     * Return the file path name for the NUnit test results.
     * 
     * @param buildRequest
     * @return the NUnit test result file path
     */
    protected String getResultFilePath(IBuildRequest buildRequest) {
        String resultFile;
        try {
            // A missing test file property means there is no result path rather than an error, so
            // cleanup and publishing carry on without one.
            resultFile = getResultFileName(buildRequest);
        } catch (MissingPropertyException e) {
            // no result file to publish
            resultFile = null;
        }

        String resultFilePath = null;
        if (resultFile != null) {
            File rFile = new File(resultFile);
            // The name is tried first as given, then against the build working directory. Null is
            // returned unless one of them is an existing regular file.
            if (!rFile.exists() || !rFile.isFile()) {
                // relative to working directory
                rFile = new File(getWorkingDirectoryPath(buildRequest), resultFile);
                if (rFile.exists() && rFile.isFile())
                    resultFilePath = rFile.getAbsolutePath();
            }
            else {
                resultFilePath = rFile.getAbsolutePath();
            }
        }
        return resultFilePath;
    }

    /**
     * Get the working directory
     * 
     * @return the absolute path of the working directory, or null.
     */
    private String getWorkingDirectoryPath(IBuildRequest buildRequest) {
        try {
            // Any failure resolving the directory, including a missing property, yields null.
            return getWorkingDirectory(buildRequest).getAbsolutePath(); 
        } catch (Exception e) {
             // no action required
        }
        return null;
    }

    @Override
    protected String getStartActivityMessage(IBuildRequest buildRequest) {
        try {
            return Messages.bind(Messages.NUnit_Activity_Message, getTestFile(buildRequest));
        }
        catch (MissingPropertyException e) {
            // will be raised later in getCommandLine()
            return Messages.bind(Messages.NUnit_Activity_Message, "<unknown>"); //$NON-NLS-1$ 
        }
    }

    @Override
    protected void validateArguments(IBuildRequest buildRequest) throws Exception {
        // This is called only for its exception: a missing nunitFile property fails validation.
        getTestFile(buildRequest);
    }
    
    @Override
    protected String getParticipantName() {
        return "NUnits"; //$NON-NLS-1$
    }

}
