package com.ibm.team.vvc.server.core.util.unarchiver;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.services.indexer.AbstractConfigurationInitializer;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationInitializer;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationManager;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationSpaceService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.util.archiver.ArchivingException;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Point;

import java.util.LinkedList;
import java.util.List;

/**
 * Closely related to <code>ConfigurationArchiver</code>. This class passes the
 * configurationUri about to be unarchived (restored) to its approvers. If any of
 * the approvers fail, unarchiving fails, too. Otherwise, this class marks the
 * configuration unarchived and initializes it again in unarchive mode.
 */
public class ConfigurationUnarchiver
{
   /**
    * The "approveUnarchiveOperation" methods implemented in classes registered
    * in the list below will be run before a configuration is unarchived.
    * A failed check may be signaled by a ServerRuntimeException.
    */
   static List<Class<? extends IUnarchiveOperationApprover>> approvers = new LinkedList<Class<? extends IUnarchiveOperationApprover>>();
   /**
    * Approvers run in this order, and the first rejection stops the rest: parent and base first,
    * then dependencies, then the base snapshot. Each class needs a public no-argument constructor.
    */
   static
   {
      approvers.add(ParentValidator.class);
      approvers.add(DependencyValidator.class);
      approvers.add(WorkspaceValidator.class);
   }

   /**
    * The policy interface.
    */
   interface IUnarchiveOperationApprover
   {
      /**
       * Validates whether archived service or configuration is allowed to be
       * unarchived.
       * 
       * @param context the security context of the current operation provided by
       *           the service.
       * @param configurationUri the configuration to unarchive.
       * @throws ServerRuntimeException if the operation is prohibited.
       */
      public void approveUnarchiveOperation(RequestContext context, String configurationUri)
            throws ServerRuntimeException;
   }

   private final RequestContext context;

   private final String configurationUri;

   /**
    * Creates a new unarchiver for the resource archived with the configuration
    * uri.
    * 
    * @param context the security context extracted from service invocation in
    *           which the unarchive operation is requested.
    * @param configurationUri the configuration to unarchive.
    */
   public ConfigurationUnarchiver(final RequestContext context, final String configurationUri)
   {
      this.context = context;
      this.configurationUri = configurationUri;
   }

   /**
    * Runs the restoration procedure: runs the approvers, marks the
    * configuration unarchived and initializes it in unarchive mode.
    */
   public void unarchive()
   {
      // Approvers are instantiated via reflection before anything is loaded or changed, so a
      // rejection leaves the resource archived.
      try
      {
         // first, check whether we can unarchive the configuration
         for (final Class<? extends IUnarchiveOperationApprover> clazz : approvers)
         {
            ((IUnarchiveOperationApprover) clazz.getConstructor().newInstance())
               .approveUnarchiveOperation(context, configurationUri);
         }

         // next, get the corresponding resource and set archived flag to false
         final ConfigurationResource resource = ((ConfigurationResourceService) context
               .getService(ConfigurationResourceService.class)).load(configurationUri);

         // The flag is stored before the initializer runs. An exception later in this method does
         // not undo that update.
         resource.setArchived(false);
         ((ConfigurationResourceService) context
               .getService(ConfigurationResourceService.class)).update(
               resource.getSecurityContext(), resource);

         // initialize the configuration again in unarchive mode
         final Point point = ((Point) ((PointService) context.getService(PointService.class))
               .get(resource.getPoint()).get(0));
         final ConfigurationSpace confSpace = ((ConfigurationSpace) ((ConfigurationSpaceService) context
               .getService(ConfigurationSpaceService.class)).get(point.getConfigurationSpace())
               .get(0));
         // The mutable flag comes from the stored resource, and the mode is UNARCHIVE.
         ConfigurationManager.run(new ConfigurationInitializer(configurationUri, point,
            confSpace, resource.isMutable(), true,
            AbstractConfigurationInitializer.Mode.UNARCHIVE));
      }
      catch (final Exception e)
      {
         // ArchivingException is a ServerRuntimeException, so both branches rethrow unchanged.
         // Only other exceptions, including reflection failures, are wrapped.
         if (e instanceof ArchivingException)
         {
            throw (ArchivingException) e;
         }
         if (e instanceof ServerRuntimeException)
         {
            throw (ServerRuntimeException) e;
         }

         throw new ServerRuntimeException(e);
      }
   }

}
