package com.ibm.team.vvc.server.core.util.archiver;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.services.events.EventLogService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.Point;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Archives a configuration after all registered approvers have accepted the
 * operation.
 */
public class ConfigurationArchiver
{
   /**
    * The list of "approveArchiveOperation" implementation classes.
    * If any checks fail, a ServerRuntimeException can be thrown.
    */
   static List<Class<? extends IArchiveOperationApprover>> archiveApprovers = new LinkedList<Class<? extends IArchiveOperationApprover>>();
   /**
    * Approvers run in this order, and the first rejection stops the rest. Children are checked
    * before dependencies, and dependencies before the base snapshot. Each class needs a public
    * no-argument constructor.
    */
   static
   {
      archiveApprovers.add(ChildrenValidator.class);
      archiveApprovers.add(DependencyValidator.class);
      archiveApprovers.add(BaseSnapshotValidator.class);
   }

   /**
    * The policy interface to implement.
    */
   interface IArchiveOperationApprover
   {
      /**
       * Checks whether the configuration (resource) can be archived at the
       * system and throws an exception otherwise.
       * 
       * @param context the security context of the current operation.
       * @param configurationUri the configuration (resource) in question.
       * @throws ServerRuntimeException whenever the configuration can't be
       *            archived by custom chosen policy in the implementation
       *            class.
       */
      public void approveArchiveOperation(RequestContext context, String configurationUri)
                                                                                         throws ServerRuntimeException;
   }

   /**
    * Used both for the approvers and for every service lookup during archiving.
    */
   private final RequestContext context;

   private final String configurationUri;

   /**
    * Creates a new archiver for the configuration given by its uri.
    * 
    * @param context the security context for the current operation.
    * @param configurationUri the uri of the configuration to operate on.
    */
   public ConfigurationArchiver(final RequestContext context, final String configurationUri)
   {
      this.context = context;
      this.configurationUri = configurationUri;
   }

   /**
    * First, the archiving policy is checked, then the resource is cleaned up
    * and marked as archived, and finally an ARCHIVED event is sent.
    */
   public void archive()
   {
      try
      {
         // first, check whether we can archive the configuration
         approveArchiveOperation();

         // next, get the corresponding resource and set archived flag to true
         ConfigurationResourceService confService = (ConfigurationResourceService) context
               .getService(ConfigurationResourceService.class);
         // cleanUp runs before the archived flag is set and stored.
         final ConfigurationResource resource = confService.load(configurationUri);

         // (1) clean up
         confService.cleanUp(Collections.singletonList(resource));

         // (2) archive
         resource.setArchived(true);
         ((ConfigurationResourceService) context
               .getService(ConfigurationResourceService.class)).update(
               resource.getSecurityContext(), true, resource);

         // Build and send the ARCHIVED event
         ConfigurationEvent confEvent = new ConfigurationEvent();

         confEvent.setConfiguration(resource.getUri());
         confEvent.setEventType(ConfigurationEvent.ConfigurationEventType.ARCHIVED);
         confEvent.setPoint(resource.getPoint());

         // Only the first point returned is used. An empty result throws
         // IndexOutOfBoundsException, which the catch below wraps in a ServerRuntimeException.
         String confSpaceUri = ((Point) ((PointService) context
               .getService(PointService.class)).get(resource.getPoint()).get(0))
               .getConfigurationSpace();
         confEvent.setConfigurationSpace(confSpaceUri);
         // the event is sent with the system context
         EventLogService els = (EventLogService) RequestContext.SYSTEM_CONTEXT
               .getService(EventLogService.class);
         els.notifyEventReceivers(confEvent);
      }
      catch (Exception e)
      {
         // ArchivingException is a ServerRuntimeException, so both branches rethrow unchanged.
         // Only other exceptions, such as reflection failures while creating an approver, are
         // wrapped.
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

   /**
    * Checks whether we can archive the configuration given by configurationUri
    * archiveApprovers stores all "approveArchiveOperation" implementations.
    * This method runs them all and generates an exception whereever one of the
    * tests fail.
    * 
    * @throws Exception when an approver cannot be instantiated or rejects the
    *            operation.
    */
   private void approveArchiveOperation() throws Exception
   {
      // A fresh instance is created for every call via the public no-argument constructor, so
      // approvers keep no state between operations.
      for (Class<? extends IArchiveOperationApprover> av : ConfigurationArchiver.archiveApprovers)
      {
         ((IArchiveOperationApprover) av.getConstructor().newInstance())
               .approveArchiveOperation(context, configurationUri);
      }
   }
}
