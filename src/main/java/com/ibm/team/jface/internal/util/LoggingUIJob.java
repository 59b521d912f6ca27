package com.ibm.team.jface.internal.util;

import com.ibm.team.foundation.client.internal.util.FoundationJobUtil;
import com.ibm.team.foundation.client.util.FoundationJobContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.progress.UIJob;

/**
 * Base UI job that invokes a sub-class method tracked by an
 * operation job context and evaluates returned status using the context.
 */
public abstract class LoggingUIJob extends UIJob
{
   private FoundationJobContext fContext;
   
   /**
    * Constructor.  Job is created with the compatibility context.
    * @param name the job name
    */
   public LoggingUIJob(String name)
   {
      this(name, FoundationJobUtil.getCompatibilityContext());
   }
   
   /**
    * Constructor that uses a given context.
    * @param name the job name
    * @param context the context for the job.
    */
   public LoggingUIJob(String name, FoundationJobContext context)
   {
      super(name);
      fContext = context;
      // The context configures the job in the constructor, before it can be scheduled.
      fContext.configureJob(this);
   }
   
   /**
    * Run in a UI thread.
    * 
    * This method will be called later on the UI thread from runInUIThread() after the context's preconditions are met.
    * 
    * @param monitor the progress monitor for the job
    * @return the result status for the job
    * @throws Exception if the job fails
    */
   abstract protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception;
   
   /**
    * Run in a UI thread.
    * 
    * First invokes context to check whether the job can be run or not, possibly aborting the job.  If it can be run,
    * then runs the job and passes the monitor and returned status to the context to handle, and the result is returned.
    * 
    * @param monitor the progress monitor for the job
    * @return the result status for the job
    */
   @Override
   public final IStatus runInUIThread(IProgressMonitor monitor)
   {
      IStatus status;
      try
      {
         status= fContext.checkPreconditions(this, monitor);
         // The body runs when the precondition status is null or anything other than ERROR or
         // CANCEL; otherwise that status goes straight to handleStatus.
         if (status == null || (status.getSeverity() != IStatus.ERROR && status.getSeverity() != IStatus.CANCEL)) {
             status = runProtectedInUI(monitor);
         }
      }
      catch (Exception x)
      {
         // Exceptions from the preconditions or the body become a status, so handleStatus sees
         // every outcome.
         status= fContext.createStatus(this, x);
      }
      return FoundationJobUtil.handleStatus(this, fContext, status);
   }
}
