/*
 * Represents a group of baseline activities whose content is filled in on demand by one shared
 * query. When that query runs over a batch of nodes, each node whose resolve flag is off drops any
 * activities it holds. Each node whose flag is on has its change sets worked out from the sync
 * report, and optionally from a comparison with an ancestor baseline. The query rebuilds the
 * node's activity list and reports the removed and added activities to the query context.
 * setResolve must be called before the query runs, and isResolved records what happened on the
 * last run.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class BaselineGroupNode implements IMutate, IBaselineGroup {

   IBaseline baseline;

   IBaseline ancestor;

   IActivitySource source;

   List activities = new ArrayList();

   /**
    * One-slot array. Slot 0 is null until the first resolution and then holds the same list as
    * activities.
    */
   List[] children = new List[1];

   boolean resolve;

   boolean isResolved;

   public int id;

   /**
    * Stateless and shared by every node; all per-node state lives on the BaselineGroupNode
    * instances passed in.
    */
   static final IQuery QUERY = new IQuery() {

      public void computeItemsAndChildren(List elements, IQueryContext agent, IProgressMonitor monitor)
         throws FileSystemClientException, TeamRepositoryException {
         try {
            // Four units per node: two baseline connections, one comparison and activity creation.
            // The other paths report their three units in one step.
            SubMonitor progress = SubMonitor.convert(monitor, elements.size() * 4);
            if (elements.isEmpty()) {
               return;
            }
            for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
               BaselineGroupNode group = (BaselineGroupNode)iterator.next();
               // Unresolving reports the old activities as removed and leaves an empty list, so a
               // later resolve starts fresh. A node with no activities is skipped here and keeps
               // its isResolved value.
               if (!group.getResolve() && !group.activities.isEmpty()) {
                  group.isResolved = false;
                  agent.setRemoved(group.activities);
                  group.activities = Collections.EMPTY_LIST;
               }
               if (group.getResolve()) {
                  // The activity source's model must be a ComponentSyncContext, or the cast throws
                  // ClassCastException.
                  ComponentSyncContext context = (ComponentSyncContext)group.getActivitySource().getModel();
                  IChangeHistorySyncReport historyReport = context.root.changeHistorySyncReport;
                  IComponentHandle component = context.getComponent();
                  List allChangeSets;
                  if (group instanceof IIncomingBaselineGroup) {
                     allChangeSets = historyReport.incomingChangeSets(component);
                  } else if (group instanceof IOutgoingBaselineGroup) {
                     allChangeSets = historyReport.outgoingChangeSets(component);
                  } else {
                     throw new IllegalStateException("Unexpected type for " + group);
                  }
                  List filteredHandles = null;
                  // With an ancestor, the candidates are the change sets the baseline has beyond
                  // the ancestor. They are kept only if they also appear in the component's
                  // incoming or outgoing list.
                  if (group.ancestor != null) {
                     IBaselineConnection bc = SCMPlatform.getWorkspaceManager(agent.teamRepository()).getBaselineConnection(group.baseline, progress.newChild(1));
                     IBaselineConnection ac = SCMPlatform.getWorkspaceManager(agent.teamRepository()).getBaselineConnection(group.ancestor, progress.newChild(1));
                     IChangeHistorySyncReport report = bc.changeHistory().compareChangeHistories(ac.changeHistory(), progress.newChild(1));
                     List newHandles = report.outgoingChangeSets();
                     filteredHandles = ComponentBaselineUtil.intersect(newHandles, allChangeSets);
                  } else {
                     List changeSetsAfterBasis;
                     if (group instanceof IIncomingBaselineGroup) {
                        changeSetsAfterBasis = historyReport.incomingChangeSetsAfterBasis(component);
                     } else if (group instanceof IOutgoingBaselineGroup) {
                        changeSetsAfterBasis = historyReport.outgoingChangeSetsAfterBasis(component);
                     } else {
                        throw new IllegalStateException("Unexpected type for " + group);
                     }
                     // Without an ancestor, no connections are opened. The group is derived from
                     // the direction's full list and its after-basis part, and the three skipped
                     // units are reported at once.
                     filteredHandles = ComponentBaselineUtil.diff(allChangeSets, changeSetsAfterBasis);
                     progress.worked(3);
                  }
                  List newActivities = ComponentBaselineUtil.createBaselineActivities(filteredHandles, group, progress.newChild(1));
                  // updateActivities works on a copy, so the removal reported next still covers
                  // exactly the previous list before the merged list is reported as added.
                  List oldActivities = new ArrayList(group.activities);
                  ComponentBaselineUtil.updateActivities(oldActivities, newActivities);
                  agent.setRemoved(group.activities);
                  group.activities = oldActivities;
                  agent.setAdded(group.activities);
                  group.children[0] = oldActivities;
                  group.isResolved = true;
               } else {
                  progress.worked(3);
               }
            }
         } finally {
            // Runs on the empty-input return and on exceptions too, so the caller's monitor is
            // always closed.
            monitor.done();
         }
      }
   };

   /**
    * A null ancestor selects the after-basis path in QUERY.
    */
   public BaselineGroupNode(IBaseline baseline, IBaseline ancestor, IActivitySource activitySource) {
      this.baseline = baseline;
      this.ancestor = ancestor;
      this.source = activitySource;
   }

   public IQuery getQuery() {
      return QUERY;
   }

   public List[] getChildren() {
      return children;
   }

   /**
    * The node has no items of its own; its content is exposed only through children.
    */
   public List getItems() {
      return Collections.EMPTY_LIST;
   }

   public void clean(IItemCache cache, IProgressMonitor monitor) {
   }

   public List getActivities() {
      return activities;
   }

   public IActivitySource getActivitySource() {
      return source;
   }

   public boolean getResolve() {
      return resolve;
   }

   public boolean isResolved() {
      return isResolved;
   }

   public IBaseline getBaseline() {
      return baseline;
   }

   public IBaseline getAncestor() {
      return ancestor;
   }

   public void setResolve(boolean resolve) {
      this.resolve = resolve;
   }
}
