/*
 * Runs MSTest as a unit-test build step and publishes its .trx result file. The same result-file
 * name is derived in three places: when deleting a leftover file, when building the command line,
 * and when publishing. That name comes from the result-file property, else the test file, else a
 * default built from the build definition id, and it always ends in .trx. getCommandLine assembles
 * the MSTest executable, an optional /testmetadata: argument, a /resultsfile: argument and any
 * tokenized extra arguments. publishTestLog finds the result file either as given or under the
 * working directory. It publishes the test results and attaches the same file as an XML log.
 */
package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.publishing.LogPublisher;
import com.ibm.team.build.internal.toolkit.mstest.MSTestLogPublisher;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class MSTestPostBuildParticipant extends
        AbstractUnitTestPostBuildParticipant {

    public MSTestPostBuildParticipant() {
        super();
    }
    
    /**
     * getResultFilePath returns a path only for an existing regular file, so this deletes a
     * leftover result and does nothing when none exists.
     */
    protected void prepareBeforeExecute(IBuildRequest buildRequest) {
        String resultFile = getResultFilePath(buildRequest);
        if (resultFile != null) {
            File file = new File(resultFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    protected List<String> getCommandLine(IBuildRequest buildRequest) throws Exception {
        List<String> commandLine = new ArrayList<String>(1);
        commandLine.add(getMsTestCommand(buildRequest));

        String vsdmiArgument = getVsdmiArgument(buildRequest);
        if (vsdmiArgument != null) {
            commandLine.add(vsdmiArgument);
        }
        // getResultFileName always falls back to a default name, so this argument is always added.
        // It can still throw when the test file property is absent.
        commandLine.add(getResultFileArgument(buildRequest));
        // Each token from the extra-arguments property becomes its own command-line element,
        // appended after the results-file argument.
        String[] additionalArgs = getAdditionalArguments(buildRequest);
        if (additionalArgs != null) {
            for (int i = 0; i < additionalArgs.length; i++) {
                commandLine.add(additionalArgs[i]);
            }
        }
        return commandLine;
    }

    protected Exception getMissingWorkingDirException(File file) throws IOException {
        // getCanonicalPath can itself throw IOException, which is why this method declares it.
        return new InvalidPropertyValueException(NLS.bind(Messages.CommandLineBuildParticipant_WORKING_DIR_DOES_NOT_EXIST, file.getCanonicalPath(), "com.ibm.team.build.mstest.workingDir")); //$NON-NLS-1$
    }

    protected IConfigurationProperty getWorkingDirProperty(IBuildRequest request) {
        IBuildConfigurationElement configElement = request.getBuildDefinitionInstance().getConfigurationElement(
                "com.ibm.team.build.mstest.config"); //$NON-NLS-1$
        return configElement.getConfigurationProperty("com.ibm.team.build.mstest.workingDir"); //$NON-NLS-1$
    }

    /**
     * Publishes nothing and returns quietly when no result file is found. Otherwise the test
     * results are published first, then the same file is attached as a log with the XML content
     * type and UTF-8 encoding.
     */
    protected void publishTestLog(IBuildRequest buildRequest, BuildStatus status, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        // Fetch the complete, current build result
        IBuildResult buildResult = (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(getBuildRequest().getBuildResult(), 1, monitor);
        String resultFile = getResultFilePath(buildRequest);
        if (resultFile != null) {
            File file = new File(resultFile);
            if (file.exists()) {
                MSTestLogPublisher mstestLogPublisher = new MSTestLogPublisher();
                mstestLogPublisher.publish(buildResult, resultFile, null, teamRepository, monitor);
                LogPublisher logPublisher = new LogPublisher(resultFile, Messages.MSTest_Result_Log_File_Message, "application/xml", "UTF-8");//$NON-NLS-1$ //$NON-NLS-2$
                logPublisher.publish(buildResult, status, teamRepository);
            }
        }
    }

    
    protected String getMsTestCommand(IBuildRequest buildRequest)
        throws MissingPropertyException
    {
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.mstest.config"); //$NON-NLS-1$
        IConfigurationProperty msTestPathProperty = configElement.getConfigurationProperty("com.ibm.team.build.mstest.msTestPath"); //$NON-NLS-1$
        // A missing property and a property with a null value are both treated as missing; a
        // present value is trimmed before use.
        if (msTestPathProperty == null || msTestPathProperty.getValue() == null) {
            throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT, 
                    "com.ibm.team.build.mstest.msTestPath", "com.ibm.team.build.msbuild")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return msTestPathProperty.getValue().trim();
    }
   
    private String[] getAdditionalArguments(IBuildRequest buildRequest) {
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.mstest.config"); //$NON-NLS-1$
        IConfigurationProperty additionalProperty = configElement.getConfigurationProperty("com.ibm.team.build.mstest.additionalArg"); //$NON-NLS-1$
        if (additionalProperty != null) {
            String value = additionalProperty.getValue();
            // A value of zero or one character yields null, so no extra arguments are added.
            if (value != null && value.length() > 1) {
                return QuotedStringTokenizer.getTokens(value);
            }
        }
        return null;
    }
    
    private String getTestFile(IBuildRequest buildRequest)
        throws MissingPropertyException
    {
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.mstest.config"); //$NON-NLS-1$
        IConfigurationProperty testFileProperty = configElement.getConfigurationProperty("com.ibm.team.build.mstest.mstestFile"); //$NON-NLS-1$
        // Only an absent property throws; a present property with a null value returns null, which
        // callers treat the same as an empty test file.
        if (testFileProperty == null) {
            throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT, 
                    "com.ibm.team.build.mstest.mstestFile", "com.ibm.team.build.mstest.config")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String value = testFileProperty.getValue();
        if (value != null) {
            return value.trim();
        }
        return value;
    }
    
    private String getVsdmiArgument(IBuildRequest buildRequest) throws MissingPropertyException
    {
        String testFile = getTestFile(buildRequest);
        // For a test file property of Foo this yields /testmetadata:Foo; a null or empty value
        // adds no argument.
        if (testFile != null && !testFile.equals(""))//$NON-NLS-1$
            return "/testmetadata:" + getTestFile(buildRequest); //$NON-NLS-1$
        else
            return null;
    }
        
    private String getResultFileArgument(IBuildRequest buildRequest) throws MissingPropertyException {
        String resultFileName = getResultFileName(buildRequest);
        if (resultFileName != null ) {
            return "/resultsfile:"+resultFileName; //$NON-NLS-1$
        } else {
            return null;
        }
    }
    
    /**
     * Example: with result-file property out.trx the name stays out.trx. With no result-file
     * property and test file suite, it becomes suite.trx. With neither set and definition id
     * nightly, it becomes MSTestResultsFile_nightly.trx. Blank values count as unset at each step.
     */
    private String getResultFileName(IBuildRequest buildRequest) throws MissingPropertyException {
        String value  = null;
        IBuildConfigurationElement configElement = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.mstest.config"); //$NON-NLS-1$
        IConfigurationProperty resultProperty = configElement.getConfigurationProperty("com.ibm.team.build.mstest.mstestResultFile"); //$NON-NLS-1$
        if (resultProperty != null && resultProperty.getValue() != null) {
            value = fixEmptyAndTrim(resultProperty.getValue());
        } 
        if (value == null) {
            value = fixEmptyAndTrim(getTestFile(buildRequest));
        } 
        if (value == null ) {
            value = getDefaultResultFileName(buildRequest);
        }
        // The suffix check is case-sensitive, so out.TRX becomes out.TRX.trx.
        if (!value.endsWith(".trx")) {//$NON-NLS-1$
            value = value.concat(".trx");//$NON-NLS-1$
        }
        return value;
    }
    
    private String getDefaultResultFileName(IBuildRequest buildRequest) {
    	IBuildDefinitionInstance buildDef = buildRequest.getBuildDefinitionInstance();
    	String buildId = null;
    	if (buildDef != null) {
    		buildId = buildDef.getBuildDefinitionId(); 
    	}
    	// Without a definition or id the name is MSTestResultsFile_.trx.
    	if (buildId == null) {
    		buildId = "";//$NON-NLS-1$
    	}
        String name = "MSTestResultsFile_".concat(buildId).concat(".trx");//$NON-NLS-1$ //$NON-NLS-2$
        return name;
    }
    
    /**
     * Returns an absolute path only for an existing regular file, or null. A missing test file
     * property also yields null here instead of throwing.
     */
    protected String getResultFilePath(IBuildRequest buildRequest) {
        String name;
        try {
            name = getResultFileName(buildRequest);
        } catch (MissingPropertyException e) {
            name = null;
        }
        String path = null;
        if (name != null) {
            // The name is tried first as given, which resolves a relative name against the
            // process's current directory, before trying the working directory.
            File rFile = new File(name);
            if (rFile.exists() && rFile.isFile()) {
                path = rFile.getAbsolutePath();
            } else {
                // If the working directory could not be resolved, the parent is null and
                // java.io.File treats the name alone, repeating the first lookup.
                rFile = new File(getWorkingDirectoryPath(buildRequest), name);
                if (rFile.exists() && rFile.isFile()) {
                    path = rFile.getAbsolutePath();
                }
            }
        }
        return path;
    }
    
    private String getWorkingDirectoryPath(IBuildRequest buildRequest) {
        String path;
        try {
            // Any failure to resolve the working directory is reduced to null so path lookup can
            // continue.
            path = getWorkingDirectory(buildRequest).getAbsolutePath();
        } catch (Exception e) {
            path = null;
        }
        return path;
    }

    protected String getStartActivityMessage(IBuildRequest buildRequest) {
        String message;
        try {
            String workingFile = getTestFile(buildRequest);
            if (workingFile == null || "".equals(workingFile)) {//$NON-NLS-1$
                message = Messages.MsTest_Activity_WithoutFile_Message;
            } else {
                message = Messages.bind(Messages.MsTest_Activity_Message, workingFile);
            }
        } catch (MissingPropertyException e) {
            // A missing test file property still produces the activity message, with a placeholder
            // in place of the file name.
            message = Messages.bind(Messages.MsTest_Activity_Message, "<unknown>");//$NON-NLS-1$
        }
        return message;
    }
    
    protected String getParticipantName() {
        return "MSTest"; //$NON-NLS-1$
    }
    
    /** 
     * Convert empty Strings to null and trim non-empty ones.
     * 
     * @param original
     * @return A trimmed String, or null if the original String was null or trimmed to an empty String.
     */
    private String fixEmptyAndTrim(String original) {
        if (original == null) {
            return null;
        }
        String result = original.trim();
        if (result.length() == 0) {
            return null;
        }
        return result;
    }

    protected void validateArguments(IBuildRequest buildRequest) throws Exception {
        // Nothing to do
    }
    
}
