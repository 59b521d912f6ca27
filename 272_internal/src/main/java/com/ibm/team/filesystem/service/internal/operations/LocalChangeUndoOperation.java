/*
 * Builds the report for undoing local changes in one component. A file tree operation, with
 * symbolic links, permissions and properties enabled, produces a load tree: its file area updates
 * become the report's adds and its inaccessible items become deletes. run must finish before
 * getIncrementalUpdates, which throws otherwise.
 */
package com.ibm.team.filesystem.service.internal.operations;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.filesystem.common.internal.dto.LocalChangeUndoReport;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.ConfigurationHandle;

/**
 * The class is used as an operation for
 * undoing local changes on a folder and it's children
 */
public class LocalChangeUndoOperation {

   private ServiceHelper services;
   private ConfigurationHandle configHandle;
   private IContextHandle connectionHandle;
   private IComponentHandle component;
   private IVersionableHandle[] deletesToUndo;
   private ISynchronizationTimes[] syncTimes;
   /**
    * Null until run reaches report creation; each run replaces it with a new report.
    */
   private LocalChangeUndoReport incrementalUpdates;

   /**
    * Construct an op for the given config handle.
    * @param configHandle
    * @param connectionHandle
    * @param component
    * @param deletesToUndo
    * @param services
    * @param syncTimes
    */
   public LocalChangeUndoOperation(ConfigurationHandle configHandle, IContextHandle connectionHandle, IComponentHandle component, IVersionableHandle[] deletesToUndo, ServiceHelper services,ISynchronizationTimes[] syncTimes) {
      this.services=services;
      this.configHandle = configHandle;
      this.connectionHandle=connectionHandle;
      this.component = component;
      this.deletesToUndo = deletesToUndo;
      this.syncTimes=syncTimes;
   }

   public void run(IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
      // The deletesToUndo versionables go to the file tree operation, and the load tree it
      // produces supplies every entry of the report.
      FileTreeOperation fileTreeOperation = new FileTreeOperation(services, configHandle, connectionHandle, component, deletesToUndo, -1, true, syncTimes);
      fileTreeOperation.supportsSymbolicLinkTypes(true);
      fileTreeOperation.supportsVersionablePermissions(true);
      fileTreeOperation.supportsVersionableProperties(true);
      fileTreeOperation.supportSymbolicLinks(true);
      fileTreeOperation.run(monitor);
      LoadTree loadTree = fileTreeOperation.getFileAreaUpdates();
      
      this.incrementalUpdates = FilesystemDTOFactory.eINSTANCE.createLocalChangeUndoReport();
      
      // A new update report is attached before anything is added to it, so the getUpdates calls
      // below work on that same report.
      this.incrementalUpdates.setUpdates(FilesystemDTOFactory.eINSTANCE.createFileAreaUpdateReport2());
      this.incrementalUpdates.getUpdates().getAdds().addAll(loadTree.getFileAreaUpdates());

      // inaccessible items are reported as deletes with an unknown path
      for (IVersionableHandle inaccessible : loadTree.getInaccessible().getRequests()) {
         FileAreaUpdate change = FilesystemDTOFactory.eINSTANCE.createFileAreaUpdate();
         // Each inaccessible handle yields one delete whose before state is the handle's own state
         // id and whose after state is null, scoped to this operation's component.
         change.setChangeType(34);
         change.setItem(inaccessible);
         change.setBefore(inaccessible.getStateId());
         change.setAfter(null);
         change.setComponent(component);
         change.setName(IChangeSummary.UNKNOWN_PATH);
         this.incrementalUpdates.getUpdates().getDeletes().add(change);
      }
      // The configuration state and the inaccessible set come from the same load tree as the
      // updates, so the whole report reflects a single tree operation.
      this.incrementalUpdates.setConfigurationState(loadTree.getConfigurationState());
      this.incrementalUpdates.setInaccessible(loadTree.getInaccessible());
   }

   public LocalChangeUndoReport getIncrementalUpdates() {
      // Guards against reading the report before run. A run that failed before creating the report
      // also leaves this field null.
      if (incrementalUpdates == null)
         throw new IllegalStateException("The operation must be run before retrieving the result");

      return incrementalUpdates;
   }

}
