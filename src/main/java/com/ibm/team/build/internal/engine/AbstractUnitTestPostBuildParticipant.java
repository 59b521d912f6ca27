package com.ibm.team.build.internal.engine;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.engine.AbstractPostBuildParticipant;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Post-build participant that runs unit tests as a separate process. Subclasses
 * supply the command line and the framework-specific details.
 */
public abstract class AbstractUnitTestPostBuildParticipant extends AbstractPostBuildParticipant {

	protected Process fBuildProcess;
	private Thread fProcessOutputThread;
	private String fTempPropertiesFile;
	private int processExitValue;

	/**
	 * Publish the test log.
	 * 
	 * @param buildRequest		the current build request
	 * @param buildStatus 		indicator of success or failure 
	 * @param teamRepository	the ITeamRepository instance for the repository.
	 * @param monitor			the progress monitor.
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	protected abstract void publishTestLog(IBuildRequest buildRequest, BuildStatus buildStatus, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException, IOException;

	/**
	 * Return the configuration property representing the working directory for this
	 * test participant, or null if there is none. The property is not validated.
	 * 
	 * @param buildRequest		the current build request
	 * @return the working directory property for this request
	 */
	protected abstract IConfigurationProperty getWorkingDirProperty(IBuildRequest buildRequest);

	/**
	 * A new <tt>Exception</tt> instance indicating that the specified working 
	 * directory does not exist.
	 * 
	 * @param workingDirectory
	 * @throws IOException
	 */
	protected abstract Exception getMissingWorkingDirException(File workingDirectory) throws IOException;

	/**
	 *  
	 * Return the list of arguments that will form the command line for the test process.
	 * 
	 * @param buildRequest
	 * @return arguments to be passed to the test process
	 */
	protected abstract List<String> getCommandLine(IBuildRequest buildRequest) throws Exception;

	/**
	 * Returns the activity message when the activity is starting.
	 * 
	 * @param buildRequest		the build request for the current build
	 * @return the message to be logged as the text identifying that the test activity has started
	 */
	protected abstract String getStartActivityMessage(IBuildRequest buildRequest);

	/**
	 * Validate command line arguments if necessary.  This method allows each derived participant to perform
	 * specific argument validation if needed, to be performed in the pre-invocation phase after general command
	 * line argument validation (e.g. working directory).
	 * 
	 * @param buildRequest		the build request for the current build
	 * @throws Exception		if a problem occurs in validating the arguments, its expected to be user friendly
	 */
	protected abstract void validateArguments(IBuildRequest buildRequest) throws Exception;

	/**
	 * @return a human readable name identifying the test framework that is being invoked.
	 */
	protected abstract String getParticipantName();

	/**
	 * Execute the provided command line as a separate process.  All characters from the 
	 * standard error and standard output streams are written to the build log.
	 * 
	 * @return result of testing the process
	 * @throws Exception
	 */
	@Override
	public BuildStatus postBuild(IProgressMonitor monitor) throws Exception {
		BuildStatus buildStatus = BuildStatus.OK;

		// Runs before the try block. A validation failure throws before any activity starts and
		// before any process exists to destroy.
		validateProperties(getBuildRequest());

		try {
			IBuildResult buildResult = (IBuildResult) getTeamRepository()
					.itemManager().fetchCompleteItem(
							getBuildRequest().getBuildResult(),
							1, monitor);
			ITeamBuildClient client = (ITeamBuildClient) getTeamRepository()
					.getClientLibrary(ITeamBuildClient.class);
		    // An activity is started only once the result has left NOT_STARTED. Otherwise tests
		    // run with no activity recorded.
		    if (!buildResult.getState().equals(BuildState.NOT_STARTED)) {
		    	client.startBuildActivity(buildResult,
		    					getStartActivityMessage(getBuildRequest()), null, true, monitor);
		    }
			
			prepareBeforeExecute(getBuildRequest());
			
			fBuildProcess = execute(getBuildRequest(), getWorkingDirectory(getBuildRequest()));
			// Closing the child's stdin makes any read it attempts see end-of-stream instead of
			// blocking for input.
			fBuildProcess.getOutputStream().close();
			
			// The reader thread must start before waitFor. Stderr is merged into stdout, and if
			// nothing drains it, a full pipe buffer can block the child so waitFor never returns.
			logProcessOutputAsync(fBuildProcess, getBuildLog());
			// waitFor returns once the process exits, but the reader may still be draining. The
			// join below is bounded to 10 seconds, so late output can appear after the result
			// lines.
			saveProcessExitValue(fBuildProcess.waitFor());
			
			// Wait for the logging thread to get all the output
			fProcessOutputThread.join(10 * 1000);
			
			// Any nonzero exit counts as a test failure, including the runner itself failing to
			// start its tests.
			if (getProcessExitValue() != 0) { // tests failed 
				getBuildLog().println(NLS.bind(Messages.UnitTestPostBuildParticipant_TESTS_FAILED,
						getParticipantName(), getProcessExitValue()));
				buildStatus = BuildStatus.ERROR;
			} else { // tests succeeded 
				getBuildLog().println(NLS.bind(Messages.UnitTestPostBuildParticipant_TESTS_SUCCESS,
						getParticipantName()));
			}
			
			// The test log is published for both success and failure. If publishing throws, the
			// finally block still cleans up.
			publishTestLog(getBuildRequest(), buildStatus, getTeamRepository(), monitor);
		} finally {
			// fBuildProcess is null when execute threw. destroy also stops the process if an
			// exception skipped waitFor.
			if (fBuildProcess != null) {
				fBuildProcess.destroy();
			}
			// Cleared so no process reference outlives this run.
			fBuildProcess = null;
			
			if (fTempPropertiesFile != null) {
				(new File(fTempPropertiesFile)).delete();
			}
		}
		
		return buildStatus;
	}
	
	private void saveProcessExitValue(int exitValue) {
		processExitValue = exitValue;
	}

	protected int getProcessExitValue() {
		return processExitValue;
	}

	/**
	 * Start up a thread that reads the input stream of the process and writes
	 * the output stream of the process to the build log stream.
	 * 
	 * @param process 	the process instance producing the output
	 * @param log		the stream that is the target for the output
	 */
	protected void logProcessOutputAsync(Process process, PrintWriter log) {
		// Each call replaces fProcessOutputThread. postBuild joins only the most recent thread.
		fProcessOutputThread = new Thread(new StreamRedirector(process.getInputStream(), log));
		fProcessOutputThread.start();
	}

	/**
	 * Launch a new process running the command line of this participant in the given
	 * working directory. Error output is merged into the standard output.
	 * 
	 * @param buildRequest
	 * @param workingDirectory
	 * @return the process that is created
	 * @throws Exception
	 */
	protected Process execute(IBuildRequest buildRequest, File workingDirectory) throws Exception {
		// Each list element becomes one argument with no shell parsing, and the first element is
		// the program to run.
		List<String> runArguments = getCommandLine(buildRequest);
		
		ProcessBuilder builder = new ProcessBuilder(runArguments);
		// This directory has already passed getWorkingDirectory's existence check in postBuild.
		builder.directory(workingDirectory);
		
		// redirect the error stream into the output stream
		builder.redirectErrorStream(true);
		
		return builder.start();
	}
	
	/**
	 * Allow derived participants to perform any additional processing prior to the creation of
	 * the process to execute the tests.  This implementation does nothing, subclasses should implement
	 * as needed.
	 * 
	 * @param buildRequest
	 */
	protected void prepareBeforeExecute(IBuildRequest buildRequest) {
	}

	/**
	 * Validate all the participant configuration properties.
	 * 
	 * @param buildRequest		the current build request
	 * @throws Exception
	 */
	protected void validateProperties(IBuildRequest buildRequest) throws Exception {
		validateWorkingDir(buildRequest);
		validateArguments(buildRequest);
	}

	/**
	 * Validate the working directory for this test participant.
	 * The directory need not be set, but if it is set,
	 * then the value must point to an existing folder.  
	 * 
	 * @param buildRequest		the current build request
	 * @throws Exception
	 */
	protected void validateWorkingDir(IBuildRequest buildRequest) throws Exception {
		// Called only for its exception. The returned File is discarded, and postBuild resolves
		// the directory again.
		getWorkingDirectory(buildRequest);
	}

	/**
	 * Get the working directory for this participant.  If the directory is not specified,
	 * it defaults to the current user directory.
	 * 
	 * @param buildRequest		the current build request
	 * @throws Exception
	 */
	protected File getWorkingDirectory(IBuildRequest buildRequest) throws Exception {
		// The default is the JVM's working directory from the user.dir system property.
		File workingDirectory = new File(System.getProperty("user.dir"));
		IConfigurationProperty property = getWorkingDirProperty(buildRequest);
		// A null property, a null value or a whitespace-only value all fall back to the default.
		if (property == null || property.getValue() == null || property.getValue().trim().length() == 0) {
			return workingDirectory; // no directory set, use the default
		}
		
		// The value is trimmed before conversion, e.g. " out/tests " becomes "out\tests" on
		// Windows. Only exists() is checked here.
		workingDirectory = new File(convertToPlatformSeparator(property.getValue().trim()));
		if (!workingDirectory.exists()) {
			throw getMissingWorkingDirException(workingDirectory);
		}
		
		return workingDirectory;
	}

	/**
	 * Returns the string for the name converted to the
	 * platform-specific file separator.
     */
	protected String convertToPlatformSeparator(String path) {
		String convertedPath = null;
		if (path != null) {
			// Both slash kinds map to the platform separator, e.g. "a/b\\c" becomes "a/b/c" on
			// Unix. A null path returns null.
			convertedPath = path.replace("/", File.separator); //$NON-NLS-1$
			convertedPath = convertedPath.replace("\\", File.separator); //$NON-NLS-1$
		}
		return convertedPath;
	}

	/**
	 * Simple class that reads the input stream and writes it to the given writer. Typically used
	 * to redirect process output streams to the Build Engine log.
	 */
	private class StreamRedirector implements Runnable {
		private final BufferedReader fInputStreamReader;
		private final PrintWriter fOutputStreamWriter;
		
		public StreamRedirector(InputStream input, PrintWriter output) {
			fInputStreamReader = new BufferedReader(new InputStreamReader(input));
			fOutputStreamWriter = output;
		}

		@Override
		public void run() {
			try {
				String line = null;
				// Reads until end-of-stream, which arrives when the process closes its output.
				// println applies the writer's own line separator.
				while((line = fInputStreamReader.readLine()) != null) {
					fOutputStreamWriter.println(line);
				}
			} catch(IOException e) {
				// The IOException is rethrown unchecked, which ends only this reader thread. It
				// never reaches postBuild.
				throw new RuntimeException(e);
			}
		}
	}
}
