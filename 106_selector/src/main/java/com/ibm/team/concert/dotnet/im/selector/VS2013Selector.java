/*
 * Checks on win32 for version 12.0, then the 4.5 framework, then, for installs, an existing VS2013
 * install. Only the first failure is reported as an ERROR status with code 1.
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.dotnet.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class VS2013Selector implements ISelectionExpression {

	@Override
	public IStatus evaluate(EvaluationContext context) {
		IStatus result = Status.OK_STATUS;
		// The other context types get OK_STATUS without any checks.
		if (context instanceof IAdaptable) {					
			if ("win32".equals(Platform.getOS()) && !Util.isVsVersionAvailable("12.0")) //$NON-NLS-1$
				result = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.NoVS2013Installed, null);
			
			else if ("win32".equals(Platform.getOS()) && !Util.isVS45FrameworkAvailable()) //$NON-NLS-1$
				result = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.Dotnet45FrameworkNotInstalled, null);
			
			else if ("win32".equals(Platform.getOS()) && Util.isInstall(context)) //$NON-NLS-1$
				if(Util.isRtcNetAlreadyInstalledforVS2013()) {
					// Shares the 4.5 framework check and message with the VS2012 selector and
					// differs only in this install check.
					result = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.RtcNetAlreadyInstalledforVS2013, null);
				}
		}
			// A passing run keeps the initial OK_STATUS.
			return result;			
	}
}
