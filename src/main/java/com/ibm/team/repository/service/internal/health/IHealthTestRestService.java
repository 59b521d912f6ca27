/*
 * REST contract for listing all registered health tests, running one test by id and getting a
 * combined text report of the latest results.
 */
package com.ibm.team.repository.service.internal.health;

import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.internal.dto.HealthTestDescriptionDTO;
import com.ibm.team.repository.service.internal.dto.HealthTestResultDTO;

public interface IHealthTestRestService extends ITeamModelledRestService {

   public HealthTestDescriptionDTO[] getAllHealthTestDescriptions() throws TeamServiceRegistryException;

   /**
    * Parameter wrapper for getHealthTestResult. Its public id field carries the id under which the
    * test is registered.
    */
   public final static class ParamsGetHealthTestResult implements IParameterWrapper {
      public String id;
   }

   public HealthTestResultDTO getHealthTestResult(ParamsGetHealthTestResult id) throws TeamServiceRegistryException;

   /**
    * Returns plain text covering only tests already run through getHealthTestResult.
    */
   public String getHealthTestDetailedResults();
}
