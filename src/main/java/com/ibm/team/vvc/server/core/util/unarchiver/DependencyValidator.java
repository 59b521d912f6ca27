/*
 * Rejects restoring a configuration whose dependencies include archived configurations. It follows
 * the configuration resource to its point and configuration space. It then resolves the space's
 * dependency resource at that point through CFunctionService to a dependency version. Finally it
 * loads each listed dependency configuration and collects the titles of the archived ones into a
 * DependenciesUnarchivingException.
 */
package com.ibm.team.vvc.server.core.util.unarchiver;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationSpaceService;
import com.ibm.team.vvc.server.core.services.internal.DependencyResourceService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.util.archiver.ArchivingException;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Dependency;
import com.ibm.team.vvc.shared.core.models.Point;

import java.util.LinkedList;
import java.util.List;

/**
 * Checks whether a configuration's dependency is unarchived.
 */
public class DependencyValidator implements ConfigurationUnarchiver.IUnarchiveOperationApprover
{
   /**
    * Looks up the configuration dependency in its dependencies. If it is archived,
    * throws an exception.
    */
   @Override
   public void approveUnarchiveOperation(final RequestContext context,
                                         final String configurationUri)
                                                                       throws ServerRuntimeException
   {
      // Each lookup takes element 0 of the service result, so the configuration, its point and its
      // space must already exist.
      final ConfigurationResource rc = ((ConfigurationResource) ((ConfigurationResourceService) context
            .getService(ConfigurationResourceService.class)).get(configurationUri).get(0));
      final Point point = ((Point) ((PointService) context.getService(PointService.class))
            .get(rc.getPoint()).get(0));
      final ConfigurationSpace space = ((ConfigurationSpace) ((ConfigurationSpaceService) context
            .getService(ConfigurationSpaceService.class)).get(point.getConfigurationSpace()).get(0));

      final String depenendencyResourceUri = space.getDependencyResource();

      // A space with no dependency resource has nothing to check, so the operation is approved.
      if (depenendencyResourceUri == null)
      {
         // no dependency resource - ok
         return;
      }

      final CFunctionService.MappingAndVersion mav = CFunctionService.instance.getMappingAndVersion(context, depenendencyResourceUri,
         point);

      // When no mapping or version is found for the point, the check passes without inspecting any
      // dependency.
      if (mav != null && mav.version != null)
      {
         final Dependency dep = (Dependency) ((DependencyResourceService) context
               .getService(DependencyResourceService.class)).get(mav.version).get(0);

         final List<String> dependencies = new LinkedList<String>();
         // Every listed dependency URI is loaded, but only archived ones are recorded by title, so
         // the exception names each blocker.
         for (String depUri : dep.getDependencies())
         {
            ConfigurationResource depConf = (ConfigurationResource) ((ConfigurationResourceService) context
                  .getService(ConfigurationResourceService.class)).get(depUri).get(0);
            // whether this dependency configuration is archived
            if (depConf.isArchived())
            {
               dependencies.add(depConf.getTitle());
            }
         }

         if (dependencies.isEmpty())
         {
            // all dependency configurations are currently not archived - ok
            return;
         }

         // For example, with dependencies A (archived) and B (active), the exception lists only
         // A's title.
         throw new ArchivingException.DependenciesUnarchivingException(dependencies);
      }
   }
}
