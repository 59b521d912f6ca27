/*
 * Applies the same ordered win32 checks as the VS2010 selector, but for version 11.0 and the 4.5
 * framework. It reports the first failure as an ERROR status with code 1 and returns OK_STATUS
 * otherwise.
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.dotnet.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class VS2012Selector implements ISelectionExpression {

	@Override
	public IStatus evaluate(EvaluationContext context) {
		IStatus result = Status.OK_STATUS;
		// A non-IAdaptable context falls straight through to OK_STATUS.
		if (context instanceof IAdaptable) {					
			if ("win32".equals(Platform.getOS()) && !Util.isVsVersionAvailable("11.0")) //$NON-NLS-1$
				result = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.NoVS2012Installed, null);
			
			else if ("win32".equals(Platform.getOS()) && !Util.isVS45FrameworkAvailable()) //$NON-NLS-1$
				result = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.Dotnet45FrameworkNotInstalled, null);
			
			else if ("win32".equals(Platform.getOS()) && Util.isInstall(context)) //$NON-NLS-1$
				if(Util.isRtcNetAlreadyInstalledforVS2012()) {
					// The else-if chain means this runs only after the version and framework
					// checks both pass, and only for installs.
					result = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.RtcNetAlreadyInstalledforVS2012, null);
				}
		}
			// On non-win32 systems every condition is false, so result stays OK_STATUS.
			return result;			
	}
}
