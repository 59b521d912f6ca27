/*
 * Decides whether the Visual Studio 2005 integration may be selected. On Windows, evaluate returns
 * an ERROR status with code 1 for the first check that fails, in this order: VS version 8.0 not
 * found, .NET 3.5 SP1 missing, or an install onto an existing VS2005 integration; other platforms
 * and passing checks get OK.
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.dotnet.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class VS2005Selector implements ISelectionExpression{

	@Override
	public IStatus evaluate(EvaluationContext context) {
		// Contexts that are not IAdaptable pass with OK, and no check runs.
		if (!(context instanceof IAdaptable)) {
			return Status.OK_STATUS;
		}
		if ("win32".equals(Platform.getOS())) {
			if(!Util.isVsVersionAvailable("8.0")){
	    		IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector",1, ResourceManager.NoVS05Installed, null);
	    		return status;
			}
		}
		if ("win32".equals(Platform.getOS())) {
			if(!Util.isVS35SP1FrameworkAvailable()){
	    		IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector",1, ResourceManager.Dotnet35SP1FrameworkNotInstalled, null);
	    		return status;
			}
		}
		// An existing install blocks selection only when Util.isInstall(context) is true.
		if ("win32".equals(Platform.getOS())) {
			if (Util.isInstall(context)
					&& Util.isRtcNetAlreadyInstalledforVS2005()) {
				IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector",1, ResourceManager.RtcNetAlreadyInstalledforVS2005, null);
	    		return status;
				}
		}
		return Status.OK_STATUS;
	}

}
