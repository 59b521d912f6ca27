/*
 * Warns when the clustered distributed data service reports false from
 * has_7111_WS_WXS_IFPM69146_fix. activate keeps the service as checker and stores the result in
 * status only when the service is in a cluster and implements the checker interface. isEnabled
 * depends on that checker, executeTest reads status, and deactivate resets both fields.
 */
package com.ibm.team.repository.service.diagnostics.basic.internal;

import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.objectgrid.internal.IExtremeScaleVersionChecker;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;

import java.util.Enumeration;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExtremeScaleVersionDiagnostic extends AbstractDiagnostic {

  IExtremeScaleVersionChecker checker = null;
  /**
   * Defaults to true so no warning appears unless a completed check returned false.
   */
  boolean status= true;
  
  protected void activate() {
    super.activate();
    IDistributedDataService dds = (IDistributedDataService)getService(IDistributedDataService.class);
    if (dds.isInCluster() && dds instanceof IExtremeScaleVersionChecker) {
      checker = (IExtremeScaleVersionChecker)dds;
      try {
        status = checker.has_7111_WS_WXS_IFPM69146_fix();
      } catch (IllegalStateException e) {
        // version could not be determined; leave the diagnostic disabled
        checker = null;
      }
    }

  }

  public boolean isEnabled() {

    if (checker != null)
      return true;
    return false;
  }
  
  protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {

    // status becomes false only after a check that did not throw, so checker is still set here.
    if (!status) {
      Enumeration<Locale> locales = ClientMessages.getLocales();
      resultWorkingCopy.setLongStatusDescription(checker.getExplanation(locales));
      resultWorkingCopy.setStatus("WARN");
    } else {
      super.executeTest(resultWorkingCopy, monitor);
    }
  }

  protected void deactivate() {
    checker = null;
    // Resetting to true keeps a later activation outside a cluster from inheriting an old warning.
    status= true;
    super.deactivate();
  }

}
