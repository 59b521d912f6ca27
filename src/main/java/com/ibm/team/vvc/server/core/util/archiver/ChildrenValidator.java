/*
 * Rejects archiving a configuration that still has children. Live child configurations and
 * changeset child configurations are gathered by title, and if any are found the archive is
 * aborted with a ChildrenArchivingException.
 */
package com.ibm.team.vvc.server.core.util.archiver;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The children validator tests whether a configuration can be archived
 * (in the sense, it has no children configurations).
 */
public class ChildrenValidator implements ConfigurationArchiver.IArchiveOperationApprover
{
   @Override
   public void approveArchiveOperation(final RequestContext context,
         final String configurationUri)
   {
      List<String> children = new ArrayList<String>();

      for (final Conf apparent : ExplorerUtils.getChildren(MetadataModelManager
            .getConf(configurationUri)))
      {
         // Only children in the ALIVE state block archiving; children in any other state are
         // skipped.
         if (apparent.state == Conf.STATE.ALIVE)
         {
            children.add(apparent.title);
         }
      }

      // also check changeset configurations
      Conf conf = MetadataModelManager.getConf(configurationUri);
      // Changeset children are added with no state check, so each one blocks archiving.
      for (Conf appchild : ExplorerUtils.getChildrenChangesetConfigurations(conf))
      {
         children.add(appchild.title);
      }

      // Returning normally lets the archiver go on to its next approver.
      if (children.isEmpty())
      {
         return;
      }

      throw new ArchivingException.ChildrenArchivingException(children);
   }
}
