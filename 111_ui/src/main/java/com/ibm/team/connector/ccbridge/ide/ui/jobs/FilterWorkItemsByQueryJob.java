package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.connector.ccbridge.ide.ui.WorkItemActionUtils;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This job filters the given work items against a query, and returns those of the given work items that fit the query.
 * If the input job has no successful result, this job returns a cancel status.
 * If the query is null, all the given work items are in this job's result.
 * The input for this job is the result of another job.
 */
public class FilterWorkItemsByQueryJob extends AbstractFindWorkItemJob
{
   FindJobBase linksInput;
   
   Properties queryContext;

   /**
    * Filter the work items linked by the result of the input job against the query
    */
   public FilterWorkItemsByQueryJob(String name,  FindJobBase input, Properties queryContext)
   {
      super(name);
      this.linksInput = input;
      this.queryContext = queryContext;
   }

   @Override
   protected IStatus run(IProgressMonitor pm)
   {
      // Gather the inputs, which may be a job
      List<IWorkItemHandle> workItems = new ArrayList<IWorkItemHandle>();
      // Without an input job, workItems stays empty and nothing is added to result.
      if (linksInput != null) {
         workItems = new ArrayList<IWorkItemHandle>();
         Collection<ILink> links = new ArrayList<ILink>();
         IStatus inputStatus = linksInput.getFindResult(links);
         // A missing or non-OK input status returns CANCEL and leaves result untouched.
         if (inputStatus == null || !inputStatus.isOK()) {
            return Status.CANCEL_STATUS;
         }

         for (ILink link : links) {
            if (link.getTargetRef().isItemReference()) {
               IItemHandle handle = ((IItemReference) link.getTargetRef()).getReferencedItem();
               // Only item-reference targets are kept, and the cast assumes each one is a work
               // item.
               workItems.add((IWorkItemHandle) handle);
            }
         }
      }
      
      // One unit of work per work item checked against the query.
      pm.beginTask(getName(), workItems.size());

      try {
         if (queryContext != null) {
            // keep the work items that satisfy the query.
            for (IWorkItemHandle workItem : workItems) {
               // Matches are appended to result in input order.
               boolean  found = WorkItemActionUtils.validateWorkItemByQuery(workItem, queryContext, null, false, new SubProgressMonitor(pm, 1));
               if (found) {
                  result.add(workItem);
               }
            }
         } else {
            // if no query is filtering, all the handles of work items are there.
            result.addAll(workItems);
         }
      } finally {
         pm.done();
      }
      
      return Status.OK_STATUS;
   }
}
