/*
 * Builds and refreshes the tree shown by a work-item zoom view. Its top level is the unresolved
 * folders, then one root per work item grouping the remote activities linked to it, one root for
 * activities with no work item, and one root for unresolved baseline groups. Model events reach an
 * inner Job that batches them, rebuilds the tree on its own thread and then notifies the view's
 * listener. init must be called to register that job and start the first build, and dispose
 * unregisters it. getChildren and getParent answer tree queries from the two volatile lists that
 * each rebuild replaces whole.
 */
package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ActivityIterator;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContext;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContextListener;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomManager;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomRoot;
import com.ibm.team.filesystem.ui.changes.views.zoom.ZoomRootUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Workitem zoom view context
 * <p>
 * This class implements the {@link IZoomContext} and {@link IZoomManager} interface used by the zoom views.
 */
public class WorkItemsZoomContext implements IZoomContext, IZoomManager
{
   /**
    * Quiet period: run does not rebuild until this long has passed since the last change event.
    */
   private final static int MINIMUM_WAIT_TIME = 1*1000;  //1 second
   /**
    * Upper bound on deferral: once this long has passed since the previous rebuild, run rebuilds
    * even if events keep arriving.
    */
   private final static int MAXIMUM_WAIT_TIME = 300*1000;  //5 minutes
   
   /**
    * May be null, so the trace helpers at the end check it before use.
    */
   private final static Log log = LoggingHelper.getLog(WorkItemsZoomContext.class);
   
   /**
    * The model this context is presenting
    */
   IComponentSyncModel model;
   
   /**
    * The folder roots to display
    */
   volatile List<IUnresolvedFolder> folderRoots =  new ArrayList<IUnresolvedFolder>();
   
   /**
    * The zoom roots
    */
   volatile List<IZoomRoot> roots =  new ArrayList<IZoomRoot>();
   
   /**
    * The flow for the group.
    */
   ActivityIterator.Flow flow;
   
   /**
    * My update JOB
    */
   WorkItemsZoomContextUpdateJob updateJob;
   
   /**
    * Workitems zoom context update JOB
    * <p>
    * This job limits the number of model updates caused by repeated change events.
    */
   private final class WorkItemsZoomContextUpdateJob extends Job implements IListener
   {
      /**
       * Told after each completed rebuild, on the job's thread, that the roots have changed.
       */
      private IZoomContextListener listener;
      /**
       * handleEvents sets this to the current time. scheduleNow sets it one quiet period earlier,
       * so that run's wait check passes at once.
       */
      private long timeOfLastRequest;
      /**
       * Starts at 0, so on the first run the time since the last update far exceeds the maximum
       * and the rebuild is never deferred.
       */
      private long timeOfLastUpdate;
      
      private WorkItemsZoomContextUpdateJob(IZoomContextListener listener)
      {
         // The message string becomes the job's name.
         super(Messages.WorkItemsZoomContext_0);
         this.listener = listener;
      }

      /**
       * Defers or rebuilds depending on both timestamps. For example, with the last event 400 ms
       * ago and the last rebuild 2 minutes ago, both values are under their limits, so the job
       * reschedules itself for one second later and returns without rebuilding. With the last
       * rebuild 6 minutes ago, it rebuilds despite the recent event.
       */
      protected IStatus run(IProgressMonitor monitor)
      {
         long timeWaited = System.currentTimeMillis() - timeOfLastRequest;
         long timeSinceLastUpdate = System.currentTimeMillis() - timeOfLastUpdate;
         if (timeWaited < MINIMUM_WAIT_TIME && timeSinceLastUpdate < MAXIMUM_WAIT_TIME)
         {
            if (isTraceEnabled())
            {
               trace("WorkItemsZoomContextUpdateJob rescheduling since it hs only been "+timeWaited+" ms since the last request"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            schedule(MINIMUM_WAIT_TIME);
            return Status.OK_STATUS;
         }
         // Stamped before the rebuild, so the five-minute bound counts from the start of the
         // previous update.
         timeOfLastUpdate = System.currentTimeMillis();

         if (isTraceEnabled())
         {
            trace("WorkItemsZoomContextUpdateJob is starting a model update"); //$NON-NLS-1$ 
         }
         internalUpdateModel();
         if (isTraceEnabled())
         {
            trace("WorkItemsZoomContextUpdateJob is finished a model update"); //$NON-NLS-1$  
         }
         // Called only after internalUpdateModel has published the new folderRoots and roots.
         listener.contextUpdate();
         return Status.OK_STATUS;
      }

      /**
       * The events themselves are ignored: any batch only records the request time and schedules a
       * run one quiet period later.
       */
      public void handleEvents(List events)
      {
         if (isTraceEnabled())
         {
            trace("WorkItemsZoomContextUpdateJob scheduled to run in "+MINIMUM_WAIT_TIME);   //$NON-NLS-1$ 
         }
         timeOfLastRequest = System.currentTimeMillis();
         schedule(MINIMUM_WAIT_TIME);
      }
      
      public void scheduleNow()
      {
         if (isTraceEnabled())
         {
            trace("WorkItemsZoomContextUpdateJob scheduled to run now"); //$NON-NLS-1$ 
         }
         // Backdating makes timeWaited at least MINIMUM_WAIT_TIME, so an explicit request skips
         // the quiet-period check in run.
         timeOfLastRequest = System.currentTimeMillis()-MINIMUM_WAIT_TIME;
         schedule();
      }
      
      /**
       * When the plugin's default instance is gone, the job neither runs nor gets scheduled.
       */
      public boolean shouldRun()
      {
         return !isShuttingDown();
      }

      protected boolean isShuttingDown()
      {
         if( FileSystemResourcesPlugin.getDefault() == null )
         {
            return true;
         }
         return false;
      }

      @Override
      public boolean shouldSchedule()
      {
         return !isShuttingDown();
      }
   }
   
   /**
    * Constructor generates update job
    * @param model The model
    * @param listener The listener
    * @param flow The flow
    */
   public WorkItemsZoomContext(IComponentSyncModel model, IZoomContextListener listener, ActivityIterator.Flow flow)
   {
      this.model = model;
      // The job is only created here; it receives no events until init registers it with the
      // model.
      updateJob = new WorkItemsZoomContextUpdateJob(listener);
      this.flow = flow;
   }
   
   /**
    * The context object itself is the invisible root, and its children are the folders followed by
    * the zoom roots. Elements of no handled type, such as folders, get null.
    */
   public Object[] getChildren(Object element)
   {
      if (element == this)
      {
         List children = new ArrayList();
         children.addAll(folderRoots);
         children.addAll(roots);
         return children.toArray();
      }
      if (element instanceof IZoomWorkItemRoot)
      {
         IZoomWorkItemRoot root = (IZoomWorkItemRoot)element;
         // A set, so an activity linked to a root's several work-item entries appears once; its
         // iteration order is not stable.
         HashSet children = new HashSet();
         if (!root.getElements().isEmpty())
         {
            for (Object object : root.getElements())
            {
               IFileSystemWorkItem wi = (IFileSystemWorkItem)object;
               children.add(wi.getActivity());
            }
         }
         else
         {
            // A root with no work items is the catch-all root, whose children are its stored
            // activities; this cast assumes the ZoomWorkItemRoot implementation.
            children.addAll(((ZoomWorkItemRoot)root).activities);
         }
         return children.toArray();
      }
      if (element instanceof IRemoteActivity)
      {
         IRemoteActivity activity = (IRemoteActivity)element;
         HashSet children = new HashSet();
         // An activity's children are its subcomponent changes and folders together.
         children.addAll(activity.getSubcomponentChanges());
         children.addAll(activity.getFolders());
         return children.toArray();
      }
      if (element instanceof IZoomBaselinesRoot)
      {
         IZoomBaselinesRoot baselinesRoot = (IZoomBaselinesRoot)element;
         return baselinesRoot.getElements().toArray();
      }
      return null;
   }

   public Object getParent(Object element)
   {
      if (element instanceof IRemoteActivity)
      {
         IRemoteActivity activity = (IRemoteActivity)element;
         // An activity can sit under several work-item roots; only the first parent found is
         // reported, or null if there is none.
         List<IZoomWorkItemRoot> parents = ZoomWorkItemUtil.getParents(activity, this);
         return parents.isEmpty() ? null : parents.get(0);
      }
      if (element instanceof IUnresolvedFolder)
      {
         return this;
      }
      if (element instanceof IZoomWorkItemRoot)
      {
         return this;
      }
      if (element instanceof IZoomBaselinesRoot)
      {
         return this;
      }
      if (element instanceof ISubcomponentChange)
      {
         ISubcomponentChange node = (ISubcomponentChange)element;
         return node.getRemoteActivity();
      }
      return null;
   }
   
   /**
    * An explicit update request bypasses the quiet period and runs as soon as the job can.
    */
   public void modelUpdate()
   {
      if (isTraceEnabled())
      {
         trace("WorkItemsZoomContext received request to update model");  //$NON-NLS-1$ 
      }
      updateJob.scheduleNow();
   }

   /**
    * Builds everything into local lists and assigns the fields only at the end, so concurrent
    * readers of getChildren see either the old tree or the new one, never a partial one.
    */
   private void internalUpdateModel()
   {
      List<IUnresolvedFolder> folderRoots = new ArrayList<IUnresolvedFolder>();

      //Add all folders to the folder roots and determine sources to process
      List<IComponentSyncContext> contexts = ZoomRootUtil.getFilteredContexts(this.model);
      final List<IBaselineGroup> baselineGroups = new ArrayList<IBaselineGroup>();
      // Per flow: OUTGOING_ACTIVE collects only folders, OUTGOING collects folders plus unresolved
      // outgoing baseline groups, and INCOMING collects only unresolved incoming baseline groups.
      // Any other flow adds nothing here.
      for (IComponentSyncContext context : contexts)
      {
         if (this.flow == ActivityIterator.Flow.OUTGOING_ACTIVE)
         {
            folderRoots.addAll(context.getUnresolvedSource().getFolders());
         }
         if (this.flow == ActivityIterator.Flow.OUTGOING)
         {
            folderRoots.addAll(context.getUnresolvedSource().getFolders());
            for (IOutgoingBaselineGroup bg : context.getOutgoingActivitySource().getBaselines())
            {
               if (!bg.isResolved())
               {
                  baselineGroups.add(bg);
               }
            }
         }
         if (this.flow == ActivityIterator.Flow.INCOMING)
         {
            for (IIncomingBaselineGroup bg : context.getIncomingActivitySource().getBaselines())
            {
               if (!bg.isResolved())
               {
                  baselineGroups.add(bg);
               }
            }
         }  
      }
      //Iterate over the flow and build up list of roots
      final HashMap<UUID, HashSet<IFileSystemWorkItem>> tempMap = new HashMap<UUID, HashSet<IFileSystemWorkItem>>();
      final HashSet<IRemoteActivity> noWorkItemActivities = new HashSet<IRemoteActivity>();
      new ActivityIterator()
      {
         public void visit(IRemoteActivity activity)
         {
            // OUTGOING_ACTIVE keeps only activities whose change set was authored by the
            // contributor logged in to the activity's repository. Activities with no change set
            // are skipped.
            if (WorkItemsZoomContext.this.flow == ActivityIterator.Flow.OUTGOING_ACTIVE)
            {
               IChangeSet changeSet = activity.getChangeSet();
               IComponentSyncContext context = ComponentSyncUtil.getContext(activity);
               if (changeSet == null || !changeSet.getAuthor().sameItemId(context.localTeamRepository().loggedInContributor()))
               {
                  return;
               }
            }
            // Groups by work item id, so one activity can land in several groups. For example,
            // activity A linked to items 1 and 2 and activity B linked to item 1 give {1: {A's
            // item 1, B's item 1}, 2: {A's item 2}}, which becomes two roots.
            List<IFileSystemWorkItem> workItems = activity.getWorkItems();
            if (!workItems.isEmpty())
            {
               for (IFileSystemWorkItem wi : workItems)
               {
                  UUID uuid = wi.getWorkItemHandle().getItemId();
                  HashSet<IFileSystemWorkItem> items = tempMap.get(uuid);
                  if (items == null)
                  {
                     items = new HashSet<IFileSystemWorkItem>();
                     tempMap.put(uuid, items);
                  }
                  items.add(wi);
               }
            }
            else
            {
               // Activities without work items are still shown, but only via the single catch-all
               // root built below.
               noWorkItemActivities.add(activity);
            }
         }
      }.iterate(contexts, this.flow);
      List<IZoomRoot> newRoots = new ArrayList<IZoomRoot>();
      for (Map.Entry<UUID, HashSet<IFileSystemWorkItem>> entry : tempMap.entrySet())
      {
         HashSet<IFileSystemWorkItem> value = entry.getValue();
         // All entries in a group share one item id, so any one of them can supply the handle.
         IAuditableHandle workItem = ((IFileSystemWorkItem)ZoomRootUtil.getAny(value)).getWorkItemHandle();
         ZoomWorkItemRoot newRoot = ZoomWorkItemRoot.create(workItem, value, this, this.flow);
         newRoots.add(newRoot);
      }
      if (!noWorkItemActivities.isEmpty())
      {
         IZoomWorkItemRoot newNoWorkItemRoot = ZoomWorkItemRoot.create(noWorkItemActivities, this, this.flow);
         newRoots.add(newNoWorkItemRoot);
      }
      // At most one baselines root is created per rebuild, and only when an unresolved group
      // exists.
      if (!baselineGroups.isEmpty())
      {
         IZoomBaselinesRoot newBaselinesRoot = new ZoomBaselinesRoot(baselineGroups, this);
         newRoots.add(newBaselinesRoot);
      }
      // A copy, so merging new roots into it happens out of sight of readers until it is assigned
      // at the end.
      List<IZoomRoot> oldRoots = new ArrayList<IZoomRoot>(this.roots);
      ComponentConflictUtil.update(oldRoots, newRoots, new ComponentConflictUtil.UpdateItem()
      {
         // For a matched pair, the new root's contents are copied into the old root object.
         public void updateSameItem(Object object1, Object object2)
         {
            if (object1 instanceof ZoomWorkItemRoot && object2 instanceof ZoomWorkItemRoot)
            {
               ZoomWorkItemRoot root1 = (ZoomWorkItemRoot)object1;
               ZoomWorkItemRoot root2 = (ZoomWorkItemRoot)object2;
               root1.workItems = root2.workItems;
               root1.activities = root2.activities;
            }
            if (object1 instanceof ZoomBaselinesRoot && object2 instanceof ZoomBaselinesRoot)
            {
               ZoomBaselinesRoot root1 = (ZoomBaselinesRoot)object1;
               ZoomBaselinesRoot root2 = (ZoomBaselinesRoot)object2;
               root1.baselines = root2.baselines;
            }
         }
         
         // Work-item roots match by work item id, and two catch-all roots (null work item) match
         // each other. Any two baseline roots match, since each rebuild has at most one.
         public boolean sameItem(Object object1, Object object2)
         {
            if (object1 instanceof ZoomWorkItemRoot && object2 instanceof ZoomWorkItemRoot)
            {
               ZoomWorkItemRoot root1 = (ZoomWorkItemRoot)object1;
               ZoomWorkItemRoot root2 = (ZoomWorkItemRoot)object2;
               if (root1.workItem == null)
               {
                  return root2.workItem == null;
               }
               return root1.workItem.sameItemId(root2.workItem);
            }
            if (object1 instanceof ZoomBaselinesRoot && object2 instanceof ZoomBaselinesRoot)
            {
               return true;
            }
            return false;
         }
      });
      // folderRoots is replaced outright, with no matching against the previous folders.
      this.folderRoots = folderRoots;
      this.roots = oldRoots;
   }
   
   /**
    * Registering the job before the first update means any change after this point also schedules
    * a rebuild.
    */
   public void init()
   {
      if (isTraceEnabled())
      {
         trace("WorkItemsZoomContext is initializing");  //$NON-NLS-1$ 
      }
      model.addGenericListener(updateJob);
      modelUpdate();
   }

   /**
    * Only unregisters the job from the model; a run that is already pending is not cancelled here.
    */
   public void dispose()
   {
      if (isTraceEnabled())
      {
         trace("WorkItemsZoomContext is being disposed");   //$NON-NLS-1$ 
      }
      model.removeGenericListener(updateJob);
   }

   private static boolean isTraceEnabled()
   {
      // Guards against a null log so tracing is simply off in that case.
      return log != null && log.isTraceEnabled();
   }

   private static void trace(String message)
   {
      if (log != null)
      {
         log.trace(message);
      }
   }
}
