/*
 * Reports whether the installing system is 64-bit, as a prerequisite check that the base class's
 * context evaluation runs for the first applicable install job. evaluate returns the TVT bundle if
 * that mode is on and passes jobs without a profile. Otherwise it asks the platform provider for
 * the OS bit width, returns an info warning carrying that width in info mode, and warns only when
 * the system is not 64-bit.
 */
package com.ibm.team.install.jfs.check.os;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.api.PlatformOperationsProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("nls")
public class CheckIs64BitOs extends AbstractPrereqCheck
{
	@Override
	public String getOfferingOptInProperty()
	{
		return "com.ibm.team.install.jfs.checkIs64BitOs";
	}
	
	@Override
	public String getDisableModeProfileKey()
	{
		return "user.com.ibm.team.install.jfs.checkIs64BitOs.disableMode";
	}

	@Override
	public String getInfoModeProfileKey()
	{
		return "user.com.ibm.team.install.jfs.checkIs64BitOs.infoMode";
	}
	
	@Override
	public String getTvtModeProfileKey()
	{
		return "user.com.ibm.team.install.jfs.checkIs64BitOs.tvtMode";
	}
	
	/**
	 * TVT mode is tested before the platform is queried, so it reports without any system
	 * inspection; info mode reports for 64-bit and 32-bit systems alike.
	 */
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
		
		boolean is64BitOs = PlatformOperationsProvider.is64BitOs();
		if (isInfoMode(agentJob))
		{
			return createInfoStatus(is64BitOs);
		}
		
		if (!is64BitOs)
		{
			return createUnsupported32BitSystemStatus();
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Groups both warning kinds under one OK-severity parent, with the info warning forced to the
	 * 32-bit text, so every message appears whatever the real platform is.
	 */
	protected IStatus createTvtStatus()
	{
		MultiStatus multiStatus = new MultiStatus(
			"com.ibm.team.install.jfs.check.os.messages",
			IStatus.OK,
			Messages.getString("CheckIs64BitOs.TvtModeStatusMessage"),
			null);
		
		multiStatus.add(createInfoStatus(false));
		multiStatus.add(createUnsupported32BitSystemStatus());
		return multiStatus;
	}
	
	/**
	 * Every status here uses WARNING severity with code IStatus.OK; for example, true yields the
	 * message for key CheckIs64BitOs.Info with "64" as its parameter.
	 */
	protected IStatus createInfoStatus(boolean is64BitOs)
	{
		String bitCount = (is64BitOs) ? "64" : "32";
		return new Status(IStatus.WARNING, "com.ibm.team.install.jfs.check.os.messages", IStatus.OK, getMessage("CheckIs64BitOs.Info", bitCount), null);
	}

	protected IStatus createUnsupported32BitSystemStatus()
	{
		return new Status(IStatus.WARNING, "com.ibm.team.install.jfs.check.os.messages", IStatus.OK, getMessage("CheckIs64BitOs.Unsupported"), null);
	}
}
