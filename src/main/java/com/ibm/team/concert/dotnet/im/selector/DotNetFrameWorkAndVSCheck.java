/*
 * Decides whether the .NET client package may be selected, returning an IStatus built from the
 * probes in Util. A context that is not adaptable, or an OS other than Windows, yields OK.
 * Otherwise the checks run in a fixed order: minimum .NET Framework, then a supported Visual
 * Studio, then for an install no running blocking executables and no existing RTC.NET, and for an
 * uninstall no running executables. The first check that fails returns an ERROR status with code 1
 * and a localized message.
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.dotnet.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class DotNetFrameWorkAndVSCheck implements ISelectionExpression {

	public IStatus evaluate(EvaluationContext context) {
		if (!(context instanceof IAdaptable)) {
			return Status.OK_STATUS;
		}
		if(Platform.OS_WIN32.equals(Platform.getOS())) {
		if(!Util.isMinDotNetFrameworkAvailable()){
			IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1, ResourceManager.DotnetMinFrameworkNotInstalled, null);
			return status;
		}
		}
		if(Platform.OS_WIN32.equals(Platform.getOS())) {
			if(!Util.isSupportedVsInstalled() ){
				IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1, ResourceManager.NoSupportedVSInstalled, null);
				return status;
			}
		}
		if(Platform.OS_WIN32.equals(Platform.getOS())) {
			// The list of running executables is bound into the warning text, for example
			// "devenv.exe, scm.exe". It is tested before the existing-install check, so a running
			// process is reported first.
			if(Util.isInstall(context)){
				String processes = Util.listOfRunningProcesses();
				if(processes != null){
					String msg = ResourceManager.bind(ResourceManager.InstallWarningMessage, processes);
					IStatus status =  new Status(IStatus.ERROR, Util.PLUGIN_ID, 1, msg, null);
					return status;
				}
				if(Util.isRtcNetAlreadyInstalled()){
					IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1, ResourceManager.RtcNetAlreadyInstalled, null);
					return status;
				}
			} 
		}
		if(Platform.OS_WIN32.equals(Platform.getOS())) {
			// Uninstall only needs the running-process check; an existing install is expected
			// here.
			if(Util.isUninstall(context)){
				String processes = Util.listOfRunningProcesses();
				if(processes != null){
					String msg = ResourceManager.bind(ResourceManager.UninstallWarningMessage, processes);
					IStatus status =  new Status(IStatus.ERROR, Util.PLUGIN_ID, 1, msg, null);
					return status;
				}
			} 
		}

		return Status.OK_STATUS;
	}
}
