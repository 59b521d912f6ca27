/*
 * Warns when the open-file limit on Linux, AIX or SunOS is below 65536. evaluate reads the limit
 * by running "ulimit -n" through /bin/sh in the root directory with the base class's execProcess,
 * which maps failures to negative codes. It handles TVT mode, a missing profile, other systems and
 * info mode in that order, then a low or unreadable limit. It returns OK otherwise, and every
 * reported status is a WARNING.
 */
package com.ibm.team.install.jfs.check.os;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("nls")
public class CheckOpenFileLimit extends AbstractPrereqCheck
{
	/**
	 * The minimum open file limit below which a status is reported.
	 */
	private static final int MIN_OPEN_FILE_LIMIT = 65536;
	
	@Override
	public String getOfferingOptInProperty()
	{
		return "com.ibm.team.install.jfs.checkOpenFileLimit";
	}
	
	@Override
	public String getDisableModeProfileKey()
	{
		return "user.com.ibm.team.install.jfs.checkOpenFileLimit.disableMode";
	}
	
	@Override
	public String getInfoModeProfileKey()
	{
		return "user.com.ibm.team.install.jfs.checkOpenFileLimit.infoMode";
	}
	
	@Override
	public String getTvtModeProfileKey()
	{
		return "user.com.ibm.team.install.jfs.checkOpenFileLimit.tvtMode";
	}
	
	@Override
	public IStatus evaluate(IAgentJob agentJob)
	{	
		if (isTvtMode(agentJob))
		{
			return createTvtStatus();
		}
		
		IProfile profile = agentJob.getAssociatedProfile();
		if (profile == null)
		{
			return Status.OK_STATUS;
		}
		
		// os.name is matched by prefix; any other system passes without running a command.
		String osName = System.getProperty("os.name");
		if ( !(osName.startsWith("Linux") || osName.startsWith("AIX") || osName.startsWith("SunOS")) )
		{
			return Status.OK_STATUS;
		}
		
		File workingDir = new File("/");
		String[] commands  = { "/bin/sh", "-c", "ulimit -n" };
		// Info mode is tested after the command runs so its message carries the measured value,
		// even a negative error code.
		int openFileLimit = execProcessForOpenFileLimit(commands, workingDir);
		
		if (isInfoMode(agentJob))
		{
			return createInfoStatus(openFileLimit);
		}
		
		// Positive limits under 65536 warn, e.g. 1024 gives the insufficient message with 1024 and
		// 65536; zero passes both tests and returns OK, and negatives mean the limit could not be
		// read.
		if ((openFileLimit > 0) && (openFileLimit < MIN_OPEN_FILE_LIMIT))
		{
			return createInsufficientFilesLimitStatus(openFileLimit);
		}
		if (openFileLimit < 0)
		{
			return createUnknownFilesLimitStatus();
		}
		
		return Status.OK_STATUS;
	}
	
	protected IStatus createTvtStatus()
	{
		MultiStatus multiStatus = new MultiStatus(
			"com.ibm.team.install.jfs.check.os.messages",
			IStatus.OK,
			Messages.getString("CheckOpenFileLimit.TvtModeStatusMessage"),
			null);
		
		// A sample limit of 999 produces all three warnings regardless of the real limit.
		multiStatus.add(createInfoStatus(999));
		multiStatus.add(createInsufficientFilesLimitStatus(999));
		multiStatus.add(createUnknownFilesLimitStatus());
		return multiStatus;
	}
	
	protected IStatus createInfoStatus(int openFileLimit)
	{
		return new Status(IStatus.WARNING, "com.ibm.team.install.jfs.check.os.messages", IStatus.OK, getMessage("CheckOpenFileLimit.Info", openFileLimit, MIN_OPEN_FILE_LIMIT), null);
	}

	protected IStatus createInsufficientFilesLimitStatus(int openFileLimit)
	{
		return new Status(IStatus.WARNING, "com.ibm.team.install.jfs.check.os.messages", IStatus.OK, getMessage("CheckOpenFileLimit.Insufficient", openFileLimit, MIN_OPEN_FILE_LIMIT), null);
	}
	
	protected IStatus createUnknownFilesLimitStatus()
	{
		return new Status(IStatus.WARNING, "com.ibm.team.install.jfs.check.os.messages", IStatus.OK, getMessage("CheckOpenFileLimit.Unknown", MIN_OPEN_FILE_LIMIT),  null);
	}
	
	/**
	 * Returns the parsed limit, Integer.MAX_VALUE for "unlimited", -1 for a non-zero exit, -2 on
	 * IOException, -3 on interrupt and -4 for non-integer output; execProcess already trims it.
	 */
	private int execProcessForOpenFileLimit(String[] commands, File workingDir)
	{
		try
		{
			String openFileLimitText = execProcess(commands, workingDir);
			if (openFileLimitText == null)
			{
				// process was not successful
				return -1;
			}
			
			if ("unlimited".equals(openFileLimitText))
			{
				return Integer.MAX_VALUE;
			}
			
			int openFileLimit = Integer.parseInt(openFileLimitText);
			return openFileLimit;
		}
		catch (IOException ioe)
		{
			return -2;
		}
		catch (InterruptedException ie)
		{
			return -3;
		}
		catch (NumberFormatException nfe)
		{
			return -4;
		}
	}
}
