package com.ibm.team.process.internal.ide.ui.editors.util;

import com.ibm.team.repository.common.ILicenseAssignmentResult;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StatusHelper {
    /**
     * Converts an ILicenseAssignmentResult into an IStatus for WARNINGs and ERRORS.
     * And returns a Status with no content for all other states
     * @param assignmentResult
     * @return IStatus
     */
    public static IStatus convertLicenseAssignmentResultToIStatus(ILicenseAssignmentResult assignmentResult) {
       int status = IStatus.OK;
       // Status 1 maps to ERROR and 2 to WARNING. Any other value yields an OK status that still
       // carries the result's message.
       switch (assignmentResult.getStatus()) {
           case 1: // error result
               status = IStatus.ERROR;
               break;
           case 2: // warning result
               status = IStatus.WARNING;
               break;
       }
       return new Status(status, "com.ibm.team.process.ide.ui", assignmentResult.getMessage()); //$NON-NLS-1$
    }

}
