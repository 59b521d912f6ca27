/*
 * Returns an IStatus telling the installer whether this selection is allowed. A context that is
 * not IAdaptable passes outright. On Windows, three Util checks then run in order; the first to
 * fail returns an ERROR status with code 1 and a ResourceManager message, and the later checks are
 * skipped.
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.dotnet.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class VS2017Selector implements ISelectionExpression {

	@Override
	public IStatus evaluate(EvaluationContext context) {

		if (!(context instanceof IAdaptable)) {
			return Status.OK_STATUS;
		}

		if ("win32".equals(Platform.getOS())) {
			if (!Util.isVsVersionAvailable("15")) {
				IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1,
						ResourceManager.NoVS2017Installed, null);
				return status;
			}
		}

		if ("win32".equals(Platform.getOS())) {
			if (!Util.isMinDotNetFrameworkAvailable()) {
				IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1,
						ResourceManager.DotnetMinFrameworkNotInstalled, null);
				return status;
			}
		}

		if ("win32".equals(Platform.getOS())) {
			// This already-installed check blocks only when Util.isInstall(context) is also true;
			// otherwise the step passes.
			if (Util.isInstall(context) && Util.isRtcNetAlreadyInstalledforVS2017()) {
				IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1,
						ResourceManager.RtcNetAlreadyInstalledforVS2017, null);
				return status;
			}
		}

		return Status.OK_STATUS;
	}
}
