/*
 * Checks whether any configuration has a concept with more than one version marked current, and
 * turns the outcome into a status. verify runs the check, and any exception the check throws
 * becomes an ERROR status instead of escaping.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.verifiers.AbstractRepositoryVerifier;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalVersioningVerifier extends AbstractRepositoryVerifier {

   private static final Logger LOGGER = LoggerFactory.getLogger(LocalVersioningVerifier.class);

   private void verifyMultipleVersionsAsCurrent(int level) throws TeamRepositoryException {
      // Levels outside 1 to 10 are rejected. Because verify catches every Exception, a bad level
      // comes back as an ERROR status carrying this message.
      if (level < 1 || level > 10)
         throw new IllegalArgumentException("Validation level should be between 1 and 10");
      if(LOGGER.isDebugEnabled())
         LOGGER.debug("The LocalVersioningVerifier is about to start checking configurations");
      List<UUID> list = getInternalConfigMgmtService().getConfigsWithMultipleVersionsAsCurrent();
      if (!list.isEmpty()) {
         // Every offending configuration is logged before the exception is thrown, so the log
         // names them all while the status carries only the summary text.
         for (UUID item : list){
            LOGGER.error(new StringBuilder("LocalVersioningVerifier::The configuration which has multiple current versions for a given concept is ").append(item.getUuidValue()).toString());
         }
         throw new TeamRepositoryException(
            "Some configurations have concepts with more than one version which is marked as current." + " Please run the RepairMultipleVersionsMarkedAsCurrentCommand repotools command");
      }
   }

   private final IInternalConfigurationManagementService getInternalConfigMgmtService()
   {
     return getService(IInternalConfigurationManagementService.class);
   }
   
   public IStatus verify(int validationLevel) {
      try {
         verifyMultipleVersionsAsCurrent(validationLevel);
         return Status.OK_STATUS;
      } catch (Exception e) {
         // The 0 is the status code. The caught exception is kept as the status cause, so its
         // stack trace stays available to whoever reads the status.
         return new Status(IStatus.ERROR, getComponentId(), 0, e.getMessage(), e);
      }
   }
}
