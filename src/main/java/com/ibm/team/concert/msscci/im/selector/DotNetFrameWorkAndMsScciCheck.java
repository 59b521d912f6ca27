/*
 * Decides whether the MSSCCI provider package may be selected, returning the first failing check
 * as an error status. Non-adaptable contexts pass at once. On Windows the checks run in order:
 * .NET 3.5 SP1 present, no existing provider when installing, neither help.exe nor scm.exe
 * running, and the provider DLL not held open. Only then, for an install, the Visual C++ runtime
 * detector decides between an error and an informational status.
 */
package com.ibm.team.concert.msscci.im.selector;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.team.concert.msscci.im.selector.l10n.ResourceManager;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class DotNetFrameWorkAndMsScciCheck implements ISelectionExpression {

    /**
     * One detector per checker instance, queried only on the install path below.
     */
    private VCRuntimeDetector vcDetector = new com.ibm.team.concert.msscci.im.selector.VCRuntimeDetector();

    public IStatus evaluate(EvaluationContext context) {
        if (!(context instanceof IAdaptable))
            return Status.OK_STATUS;
        if (Platform.OS_WIN32.equals(Platform.getOS()) &&
                !Util.isMinDotNetFrameworkAvailable()) {
            IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1,
                    ResourceManager.Dotnet35SP1FrameworkNotInstalled, null);
            return status;
        }
        if (Platform.OS_WIN32.equals(Platform.getOS()) &&
                Util.isInstall(context) && Util.isJazzMsScciAlreadyInstalled()) {
            IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1,
                    ResourceManager.JazzMSSCCIProviderAlreadyInstalled, null);
            return status;
        }
        if (Platform.OS_WIN32.equals(Platform.getOS())) {
            String listOfProcesses = Util.listOfRunningProcesses();
            // A non-null list means at least one blocking process was found; the DLL-in-use check
            // runs only when none are.
            if (listOfProcesses != null) {
                String message = ResourceManager.bind(ResourceManager.UninstallWarningMessage,
                        listOfProcesses);
                IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1, message,
                        null);
                return status;
            } else {
                if (Util.isMsScciBeingUsed()) {
                    IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1,
                            ResourceManager.UninstallMsScciUsedWarningMessage, null);
                    return status;
                }
            }
        }
        if (Util.isInstall(context)) {
            String infoMessage = "";
            try {
                String availableMessage = "";
                String AvailableRuntimes = vcDetector.GetAvailableVCRuntimes();
                if (AvailableRuntimes != null)
                    availableMessage += AvailableRuntimes;
                // Built before the runtime check so both the error and info statuses can carry it;
                // with nothing detected the placeholder gets just a newline.
                infoMessage = ResourceManager.bind(ResourceManager.DetectedBits, "\n"
                        + availableMessage);
                if (!vcDetector.AreAllRuntimesInstalled()) {
                    String requiredMessage = ResourceManager.bind(ResourceManager.ReviewOtherBits,
                            "\n" + vcDetector.GetVCRuntimeRequirements());
                    requiredMessage += "\n\n";
                    IStatus status = new Status(IStatus.ERROR, Util.PLUGIN_ID, 1,
                            requiredMessage + "\n" + infoMessage, null);
                    return status;
                }
                // Code 2 with INFO severity marks the all-present case, while the error statuses
                // use code 1.
                return new Status(IStatus.INFO, Util.PLUGIN_ID, 2, infoMessage, null);
            } catch (Exception e) {
                e.printStackTrace();
                return new Status(IStatus.ERROR, Util.PLUGIN_ID, 1,
                        e.getLocalizedMessage(), null);
            }
        }
        return Status.OK_STATUS;
    }
}
