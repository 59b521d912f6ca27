/*
 * Decides whether this selection may proceed by returning OK_STATUS or one ERROR status. On win32
 * the checks run in order: version 10.0 available, then the 4.0 framework, then, during an install
 * only, an existing install for VS2010. The first failing check sets the message.
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.dotnet.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class VS2010Selector implements ISelectionExpression {

	@Override
	public IStatus evaluate(EvaluationContext context) {
		IStatus result = Status.OK_STATUS;
		// Contexts that are not IAdaptable, and any OS other than win32, skip every check and keep
		// OK_STATUS.
		if (context instanceof IAdaptable) {
			if ("win32".equals(Platform.getOS()) && !Util.isVsVersionAvailable("10.0")) //$NON-NLS-1$ 
				result = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.NoVS10Installed, null); 
			
			else if ("win32".equals(Platform.getOS()) && !Util.isVS40FrameworkAvailable()) //$NON-NLS-1$
				result = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.Dotnet40FrameworkNotInstalled, null);
			
			else if ("win32".equals(Platform.getOS()) && Util.isInstall(context)) //$NON-NLS-1$
				if(Util.isRtcNetAlreadyInstalledforVS2010()) {
					// Reached only when Util.isInstall(context) is true, so other operations are
					// never blocked by an existing install.
					result = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1, ResourceManager.RtcNetAlreadyInstalledforVS2010, null);
				}
		}
		return result;
	}
}
