package com.ibm.team.process.ide.ui;

import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;
import com.ibm.team.repository.common.PermissionDeniedException;

public class ProcessIdeUI {
    // Returns true if the exception carried an operation report that was handed to the advice manager.
    public static boolean reportPermissionDenied(PermissionDeniedException ex) {
        Object data = ex.getProcessReportData();
        if (data instanceof IOperationReport) {
            // The cast requires the client's advice manager to be an OperationAdviceManager.
            OperationAdviceManager manager = (OperationAdviceManager) ProcessClient.getOperationAdviceManager();
            manager.addReport((IOperationReport)data);
            return true;
        } else {
            // Null or other report data is not forwarded; the caller must handle the exception
            // itself.
            return false;
        }
    }

}
