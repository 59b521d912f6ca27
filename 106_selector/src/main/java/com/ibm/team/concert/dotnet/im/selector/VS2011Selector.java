/*
 * Decides whether this selection is allowed by returning an OK or ERROR status; on Windows it runs
 * three Util checks in order and returns the first failure.
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.dotnet.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class VS2011Selector implements ISelectionExpression {

	@Override
	public IStatus evaluate(EvaluationContext ctx) {
		// Contexts that are not IAdaptable get OK without running any check below.
		if (!(ctx instanceof IAdaptable)) {
			return Status.OK_STATUS;
		}
		// Each check only applies when Platform.getOS() is win32; elsewhere evaluation ends with
		// OK.
		if ("win32".equals(Platform.getOS()) && !Util.isVsVersionAvailable("11.0")) {
			IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 0,
					ResourceManager.NoVS11Installed, null);
			return status;
		}
		if ("win32".equals(Platform.getOS()) && !Util.isInstallationIntoVS11Supported()) {
			IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 0,
					"Installation into Microsoft Visual Studio 11 is not supported currently", null);
			return status;
		}
		if ("win32".equals(Platform.getOS()) && !Util.isVS45FrameworkAvailable()) {
			// This error carries code 1, while the two checks above use 0.
			IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1,
					ResourceManager.Dotnet45FrameworkNotInstalled, null);
			return status;
		}
		return Status.OK_STATUS;
	}
}
