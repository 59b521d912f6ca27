/*
 * Rejects archiving a configuration that other non-archived configurations depend on. Under a
 * metadata read access it scans every configuration's dependency list for the target URI, then
 * throws a DependenciesArchivingException listing the dependents' titles.
 */
package com.ibm.team.vvc.server.core.util.archiver;

import com.google.common.collect.Lists;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;

import java.util.List;

/**
 * The dependency validator tests whether a configuration can be archived (in the
 * sense, it has no dependents, that is, a configuration that is not archived and
 * has this one as its dependency).
 */
public class DependencyValidator implements ConfigurationArchiver.IArchiveOperationApprover
{
   @Override
   public void approveArchiveOperation(final RequestContext context,
                                       final String configurationToArchive)
   {
      final List<String> dependents = (List<String>) MetadataModelManager
            .readAccess(new MetadataModelManager.Accessor()
      {
         @Override
         public List<String> access(final MetadataModel metadataModel)
         {
            List<String> resultConfs = Lists.newArrayList();
            for (final Conf conf : metadataModel.getAllConfs())
            {
               // Archived configurations are skipped, so a dependent that is itself archived does
               // not block the operation.
               if (conf.state != Conf.STATE.ARCHIVED)
               {
                  for (final Conf dep : conf.dependencies)
                  {
                     // URIs are compared as strings; a configuration that lists the target twice
                     // contributes its title twice.
                     if (dep.getUri().equals(configurationToArchive))
                     {
                        resultConfs.add(conf.title);
                     }
                  }
               }
            }
            return resultConfs;
         }
      });

      // No dependents means approval, and the caller moves on to its next check.
      if (dependents.isEmpty())
      {
         return;
      }

      throw new ArchivingException.DependenciesArchivingException(dependents);
   }
}
