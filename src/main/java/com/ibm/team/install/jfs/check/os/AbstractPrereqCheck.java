package com.ibm.team.install.jfs.check.os;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base class for a prerequisite check. New prerequisite checks can be added by extending this 
 * class and registering it as a selection expression.
 * 
 */
@SuppressWarnings("nls")
public abstract class AbstractPrereqCheck
	implements ISelectionExpression
{
	/**
	 * @return the key in the offering that indicates this check is enabled
	 */
	public abstract String getOfferingOptInProperty();
	
	/**
	 * @return the key in the profile that disables this check 
	 */
	public abstract String getDisableModeProfileKey();

	/**
	 * @return the key in the profile that indicates this check should be in info mode
	 */
	public abstract String getInfoModeProfileKey();
	
	/**
	 * @return the key in the profile that indicates this check should be in TVT mode
	 */
	public abstract String getTvtModeProfileKey();
	
	/**
	 * Evaluates this check against the specified IM job context
	 * @param agentJob the particular IM job context
	 * @return a 'non-OK' status result if the evaluation of this check finds something wrong, or a
	 * 'OK' status if nothing is wrong
	 */
	public abstract IStatus evaluate(IAgentJob agentJob);
	
	/**
	 * Context evaluation
	 * @see ISelectionExpression#evaluate(EvaluationContext)
	 */
	public IStatus evaluate(EvaluationContext context)
	{
		// Evaluating a non-adaptable context always returns OK, so the check can never block the
		// install in that case.
		if (!(context instanceof IAdaptable))
		{
			//Can't do anything with this context
			return Status.OK_STATUS;
		}
		
		IAdaptable adaptable = (IAdaptable) context;
		IAgent agent = (IAgent) adaptable.getAdapter(IAgent.class);
		// The check runs only while the agent is checking prerequisites; in every other pass it
		// reports OK.
		if (agent == null || !agent.isCheckingPrerequisites())
		{
			//Can't do anything with this context
			return Status.OK_STATUS;
		}
		
		IAgentJob[] agentJobs = (IAgentJob[]) adaptable.getAdapter(IAgentJob[].class);
		if (agentJobs == null)
		{
			return Status.OK_STATUS;
		}
	
		// A job is skipped unless its offering opts in, the check is not disabled for it, and it
		// is an install. An empty job array falls through to OK.
		for (IAgentJob agentJob : agentJobs)
		{
			if (!isApplicableOffering(agentJob))
			{
				continue;
			}
			if (isDisabledMode(agentJob))
			{
				continue;
			}
			if (!isApplicableInstallPhase(agentJob))
			{
				continue;
			}

			// Only the first applicable job is evaluated
			IStatus result = evaluate(agentJob);
			return result;
		}
		
		// No job passed all three filters, so there is nothing to report.
		return Status.OK_STATUS;
	}
	
	/**
	 * @param agentJob the particular instance of the ongoing offering installation job 
	 * @return if this check should apply to the install phase of the specified job instance;
	 * true only if the job is an install
	 */
	protected boolean isApplicableInstallPhase(IAgentJob agentJob)
	{
		return agentJob.isInstall();
	}
	
	/**
	 * @param agentJob the particular instance of the ongoing offering installation job 
	 * @return if this check should apply to the offering represented by the specified job instance;
	 * true if the offering property returned by getOfferingOptInProperty() is true
	 */
	protected boolean isApplicableOffering(IAgentJob agentJob)
	{
		IOffering offering = agentJob.getOffering();
		if (offering == null)
		{
			return false;
		}
		
		// The match is exact and case-sensitive, unlike isSpecialMode. A missing property gives
		// false, so an offering must set it to opt in.
		return "true".equals(offering.getProperty(getOfferingOptInProperty()));
	}
	
	/**
	 * @param agentJob the particular instance of the ongoing offering installation job 
	 * @return if this checker should be disabled during the evaluation
	 */
	protected boolean isDisabledMode(IAgentJob agentJob)
	{
		return isSpecialMode(agentJob, getDisableModeProfileKey());
	}
	
	/**
	 * @param agentJob the particular instance of the ongoing offering installation job 
	 * @return if the status described in this checker should be 
	 * considered as information
	 */
	protected boolean isInfoMode(IAgentJob agentJob)
	{
		return isSpecialMode(agentJob, getInfoModeProfileKey());
	}
	
	/**
	 * @param agentJob the particular instance of the ongoing offering installation job 
	 * @return true if the system is running in the TVT mode of this checker
	 */
	protected boolean isTvtMode(IAgentJob agentJob)
	{
		return isSpecialMode(agentJob, getTvtModeProfileKey());
	}
	
	/**
	 * @param agentJob the particular instance of the ongoing offering installation job 
	 * @param key the key in the profile or the system properties that indicate whether the
	 * 'special mode' is turned on or off
	 * @return if the 'special mode' mode described by the specified is turned on; from either the
	 * profile or the system properties  
	 */
	protected boolean isSpecialMode(IAgentJob agentJob, String key)
	{
		IProfile profile = agentJob.getAssociatedProfile();
		// Without a profile the mode is off, even if the system property is set.
		if (profile == null)
		{
			return false;
		}
		
		String profilePropertyText = profile.getUserData(key);
		// A profile value of "false" does not override a system property of "true"; either source
		// can switch the mode on, and neither can switch it off.
		boolean profilePropertyValue = "true".equalsIgnoreCase(profilePropertyText);
		if (profilePropertyValue)
		{
			return true;
		}
		
		String systemPropertyText = System.getProperty(key);
		boolean systemPropertyValue = "true".equalsIgnoreCase(systemPropertyText);
		return systemPropertyValue;
	}

	/**
	 * Returns the message, explanation and the user action text for the specified key.
	 * These strings are looked up in the format <key>_msg, 
	 * <key>_msg.explanation, and <key>.IM-text.
	 * @param key the base message for the checker
	 * @param params any parameters used to get the message, such as any values need to replace the 
	 * place holders in the message
	 * @return the combined message, one part per line
	 */
	protected String getMessage(String key, Object... params)
	{
		StringBuilder message = new StringBuilder();
		// For key "CheckIs64BitOs.Info" the lookups are "CheckIs64BitOs.Info_msg",
		// "CheckIs64BitOs.Info_msg.explanation" and "CheckIs64BitOs.Info.IM-text". The first part
		// is appended even when empty.
		String msg = Messages.getString(new StringBuilder(String.valueOf(key)).append("_msg").toString(), params);
		message.append(msg);
		
		String msgExplanation = Messages.getString(new StringBuilder(String.valueOf(key)).append("_msg.explanation").toString(), params);
		// Empty or missing optional parts are left out, so no blank line is added.
		if (!(msgExplanation == null || "".equals(msgExplanation)))
		{
			message.append('\n');
			message.append(msgExplanation);
		}
		
		
		String msgUserAction = Messages.getString(new StringBuilder(String.valueOf(key)).append(".IM-text").toString(), params);
		if (!(msgUserAction == null || "".equals(msgUserAction)))
		{
			message.append('\n');
			message.append(msgUserAction);
		}
		
		return message.toString();
	}
	
	/**
	 * Executes the specified command in the specified directory and return the message string when the 
	 * execution is successful, and return null otherwise. The main goal is to insulate the specific 
	 * implementation checkers from the details of executing a system command.
	 * @param commands the commands to be executed
	 * @param workingDir the working directory in which the command would be executed
	 * @return the message string when the execution is successful and null otherwise
	 * @throws IOException
	 * @throws InterruptedException
	 */
	protected String execProcess(String[] commands, File workingDir) 
		throws IOException, InterruptedException
	{
		Process process = Runtime.getRuntime().exec(commands, null, workingDir);
		
		// Both pipes are drained on their own threads, started before waitFor, so the child cannot
		// stall on a full pipe buffer.
		FlushInputStream flushErrorStream = new FlushInputStream(process.getErrorStream());
		flushErrorStream.start();
		FlushInputStream flushInputStream = new FlushInputStream(process.getInputStream());
		flushInputStream.start();
		
		int result = process.waitFor();
		// Standard output may still be arriving after the process exits. Waiting for the reader
		// gives it up to 8 seconds to finish; the error reader is not waited for.
		flushInputStream.join(8000);
		
		if (result == 0)
		{
			String inputText = flushInputStream.getInputText();
			// Trimming removes the newline the reader appends, so "65536\n" becomes "65536".
			String cleanInputText = inputText.trim();
			return cleanInputText;
		}
		
		// Any non-zero exit code gives null, whatever was printed.
		return null;
	}
	
	/**
	 * A utility thread to flush the specified input stream into an internal string buffer.
	 * The main goal is to allow constant flushing of the input and the error stream from the system 
	 * command. Without the flushing, the process could hang.
	 *
	 */
	private class FlushInputStream extends Thread
	{
		private final InputStream _inputStream;
		private final StringBuilder _buffer = new StringBuilder();
		
		FlushInputStream(InputStream inputStream)
		{
			_inputStream = inputStream;
		}
		
		String getInputText()
		{
			return _buffer.toString();
		}
		
		@Override
		public void run()
		{
			// This uses the platform default charset, and every line terminator is stored as '\n'.
			InputStreamReader inputStreamReader = new InputStreamReader(_inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			try
			{
				for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine())
				{
					_buffer.append(line);
					_buffer.append('\n');
				}
				bufferedReader.close();
			}
			catch (IOException e)
			{
				// Ignored; whatever was read so far is kept
			}
		}
	}
}
