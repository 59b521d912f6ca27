package com.ibm.team.vvc.server.core.util.unarchiver;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.server.core.util.archiver.ArchivingException;

import java.util.Collections;

/**
 * Checks whether a configuration can be unarchived. The configuration must have
 * no archived parent and no archived base.
 */
public class ParentValidator implements ConfigurationUnarchiver.IUnarchiveOperationApprover
{
   /**
    * <p>
    * Validates whether a configuration object can be unarchived depending on its
    * parent or base configuration archive state.
    * </p>
    * <ol>
    * <li>First, check whether its base configuration is missing or archived. If
    * it is, give up on unarchiving the configuration.</li>
    * <li>If not, check whether the parent of this configuration is archived. If
    * it is, give up on unarchiving the configuration.</li>
    * </ol>
    */
   @Override
   public void approveUnarchiveOperation(final RequestContext context,
                                         final String configurationUri)
                                                                       throws ServerRuntimeException
   {
      // Precondition: the configuration exists in the metadata model, since conf is dereferenced
      // directly.
      final Conf conf = MetadataModelManager.getConf(configurationUri);

      if (conf.base != null)
      {
         final String baseUri = conf.base.toString();
         // An empty base string counts as having no base.
         if (!baseUri.isEmpty())
         {
            final Conf base = MetadataModelManager.getConf(baseUri);
            // A base missing from the model is treated the same as an archived one.
            if (base == null || base.state == Conf.STATE.ARCHIVED)
            {
               // This names the configuration being restored, not its base. It uses the
               // dependencies exception type, so callers cannot tell it from a failed dependency
               // check by type.
               throw new ArchivingException.DependenciesUnarchivingException(
                     Collections.singletonList(conf.title));
            }
         }
      }

      // The parent is checked only after the base check passes.
      checkParent(conf);
   }

   /*
    * Fails if the parent configuration is archived.
    */
   private void checkParent(final Conf conf)
   {
      Util._assert(conf != null, "Invalid argument."); //$NON-NLS-1$

      final Conf parent = ExplorerUtils.getParent(conf.getUri());
      // Having no parent, or a parent in any state other than ARCHIVED, passes.
      if (parent == null || parent.state != Conf.STATE.ARCHIVED)
      {
         return;
      }

      throw new ArchivingException.ParentsUnarchivingException(Collections.singletonList(parent.title));
   }
}
