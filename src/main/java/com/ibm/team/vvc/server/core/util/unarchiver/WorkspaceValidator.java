package com.ibm.team.vvc.server.core.util.unarchiver;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.util.archiver.ArchivingException;

import java.util.Collections;

/**
 * Ensures that a configuration's base snapshot has been unarchived.
 */
public class WorkspaceValidator implements ConfigurationUnarchiver.IUnarchiveOperationApprover
{
   /**
    * Looks up the parent snapshot of the configuration which is about to be
    * unarchived. If this snapshot is in the archived state, generates an
    * exception.
    * 
    * @param context the security context provided by the service.
    * @param configurationToUnarchive the resource to unarchive.
    * @throws ArchivingException if the parent snapshot has been archived.
    */
   @Override
   public void approveUnarchiveOperation(final RequestContext context, final String configurationToUnarchive)
   {
      String parentSnapshotUri = ExplorerUtils.getParentSnapshotUri(configurationToUnarchive);
      // A configuration without a parent snapshot has nothing to check.
      if (parentSnapshotUri != null)
      {
         // Precondition: the snapshot URI resolves in the metadata model, since baseSnap is
         // dereferenced directly.
         final Conf baseSnap =
               MetadataModelManager.getConf(parentSnapshotUri);
         if (baseSnap.state == Conf.STATE.ARCHIVED)
         {
            // The exception names the archived snapshot, not the configuration being restored.
            throw new ArchivingException.BaseSnapshotUnarchivingException(Collections
                  .singletonList(baseSnap.title));
         }
      }
   }
}
