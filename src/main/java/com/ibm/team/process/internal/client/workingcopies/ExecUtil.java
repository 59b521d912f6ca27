/*
 * Runs process-client requests either on the calling thread or as an Eclipse Job, depending on
 * ThreadCheck.longOpsProhibited. asyncExec returns right after scheduling when a Job is needed.
 * syncExec blocks until the Job ends, then rethrows the TeamRepositoryException or
 * RuntimeException that the Job recorded in its status. Both replace a null monitor with a
 * NullProgressMonitor on the inline path.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.internal.client.InternalProcessClient;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ExecUtil {

  public static void asyncExec(final IUpdateRequest request, final IUpdateContext context, IProgressMonitor monitor) {
    // When long operations are allowed on this thread, the request runs inline and its status is
    // ignored.
    if (!ThreadCheck.longOpsProhibited()) {
      monitor = getProgressMonitor(monitor);
      try {
        request.execute(context, monitor);
      } finally {
        monitor.done();
      }
    } else {
      Job job = new Job(request.getName()) {
        protected IStatus run(IProgressMonitor monitor) {
          return request.execute(context, monitor);
        }
      };
      job.schedule();
    }
  }

  public static void syncExec(final IServerRequest request, IProgressMonitor monitor) throws TeamRepositoryException {
    if (!ThreadCheck.longOpsProhibited()) {
      monitor = getProgressMonitor(monitor);
      try {
        request.execute(monitor);
      } finally {
        monitor.done();
      }
    } else {
      // Shared lock and result slot: the Job notifies when it starts and again when it finishes,
      // and stores its status here.
      final IStatus[] syncPoint= new IStatus[1];
      Job job= new Job(request.getName()) {
        protected IStatus run(IProgressMonitor monitor) {
          synchronized (syncPoint) {
            syncPoint.notifyAll();
          }
          try {
            try {
              request.execute(monitor);
            } catch (Exception x) {
              return syncPoint[0]= new Status(Status.OK, "com.ibm.team.process.client", 0, getName(), x); //$NON-NLS-1$
            }
            return syncPoint[0]= Status.OK_STATUS;
          } finally {
            synchronized (syncPoint) {
              syncPoint.notifyAll();
            }
          }
        }
      };
      job.schedule();
      try {
        synchronized (syncPoint) {
          // Waits at most 5000 ms, and only if the Job has not already finished; join below still
          // blocks until the Job completes.
          if (syncPoint[0] == null) {
            try {
              syncPoint.wait(5000);
            } catch (InterruptedException e) {
              // break out of wait
            }
          }
        }
        job.join();
        IStatus result= job.getResult();
        if (result == null) {
          InternalProcessClient.log(Messages.getString("ExecUtil.0")); //$NON-NLS-1$
        } else {
          // Exceptions travel back inside the Job's status, so the caller sees the original
          // exception type rather than a status.
          if (result.getException() instanceof TeamRepositoryException) {
            throw (TeamRepositoryException) result.getException();
          }
          if (result.getException() instanceof RuntimeException) {
            throw (RuntimeException) result.getException();
          }
        }
      } catch (InterruptedException e) {
        // Throw away
      }
    }
  }

  /**
   * Returns the given monitor, or a NullProgressMonitor when it is null.
   */
  private static IProgressMonitor getProgressMonitor(IProgressMonitor monitor) {
    Object o = monitor;
    if (o == null)
      o= new NullProgressMonitor();
    return (IProgressMonitor)o;
  }  
}
