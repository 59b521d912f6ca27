/*
 * Works like the 2017 selector, with one extra first step: after the IAdaptable test,
 * Util.isInstallationIntoVS2019Supported is checked before any of the Windows-only checks. Each
 * failure returns an ERROR status with a ResourceManager message and ends the evaluation.
 */
package com.ibm.team.concert.dotnet.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.dotnet.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class VS2019Selector implements ISelectionExpression {

	@Override
	public IStatus evaluate(EvaluationContext context) {

		// A context that is not IAdaptable skips every check, including the support check below,
		// and is accepted.
		if (!(context instanceof IAdaptable)) {
			return Status.OK_STATUS;
		}

		// Unlike the checks below, this one is not guarded by the win32 test and reports status
		// code 0 instead of 1.
		if (!Util.isInstallationIntoVS2019Supported()) {
			IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 0,
					ResourceManager.VS2019Unsupported, null);
			return status;
		}

		if ("win32".equals(Platform.getOS())) {
			if (!Util.isVsVersionAvailable("16")) {
				IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1,
						ResourceManager.NoVS2019Installed, null);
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
			if (Util.isInstall(context) && Util.isRtcNetAlreadyInstalledforVS2019()) {
				IStatus status = new Status(IStatus.ERROR, "com.ibm.team.concert.dotnet.im.selector", 1,
						ResourceManager.RtcNetAlreadyInstalledforVS2019, null);
				return status;
			}
		}

		return Status.OK_STATUS;
	}
}
