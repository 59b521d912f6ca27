/*
 * Exposes the health test registry as a service. Activation starts the shared registry and
 * deactivation stops it. Running a test looks up its description and implementation by id, runs it
 * and caches the latest result per id. It then returns a DTO that joins the status flags with the
 * description, and the detailed report later walks that cache.
 */
package com.ibm.team.repository.service.internal.health;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.HealthTestDescriptionDTO;
import com.ibm.team.repository.service.internal.dto.HealthTestResultDTO;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HealthTestRestService extends AbstractService implements IHealthTestRestService {

   /**
    * Holds the most recent result for each test id, and a rerun overwrites the earlier entry.
    * Access is synchronized on the map.
    */
   private Map<String, HealthTestResult> resultCache = new HashMap<String, HealthTestResult>(16);

   @Override
   protected void activate() {
      // Base activation runs before the registry starts, and deactivate stops the registry before
      // base deactivation, mirroring this order.
      super.activate();
      HealthTestRegistry.INSTANCE.start();
   }

   @Override
   protected void deactivate() {
      HealthTestRegistry.INSTANCE.stop();
      super.deactivate();
   }

   public HealthTestDescriptionDTO[] getAllHealthTestDescriptions() throws TeamServiceRegistryException {
      return HealthTestRegistry.INSTANCE.getAllHealthTestDescriptions();
   }

   public HealthTestResultDTO getHealthTestResult(ParamsGetHealthTestResult id) throws TeamServiceRegistryException {
      HealthTestDescriptionDTO desc = HealthTestRegistry.INSTANCE.getDescriptionForId(id.id);
      IHealthTest test = HealthTestRegistry.INSTANCE.getHealthTestForId(id.id);
      HealthTestResult result = test.runTest();
      synchronized (resultCache) {
         // The result is cached only after runTest returns, so a test that throws leaves any
         // earlier result in place.
         resultCache.put(id.id, result);
      }
      HealthTestResultDTO dto = convertToDTO(result);
      dto.setDescription(desc);
      return dto;
   }

   public String getHealthTestDetailedResults() {
      StringWriter allDetails = new StringWriter(10000);
      Iterator<Map.Entry<String, HealthTestResult>> it;
      synchronized (resultCache) {
         it = resultCache.entrySet().iterator();
      }
      while (it.hasNext()) {
         Map.Entry<String, HealthTestResult> next = it.next();
         String id = next.getKey();
         HealthTestResult result = next.getValue();
         HealthTestDescriptionDTO desc = HealthTestRegistry.INSTANCE.getDescriptionForId(id);
         // Each cached entry becomes a dashed separator, then the short and long descriptions,
         // each followed by a newline, then the result's own detailed output.
         allDetails.write("\n-----------------------------------------\n"); //$NON-NLS-1$
         allDetails.write(desc.getShortDescription());
         allDetails.write("\n"); //$NON-NLS-1$
         allDetails.write(desc.getLongDescription());
         allDetails.write("\n"); //$NON-NLS-1$
         result.writeDetailedOutputOn(allDetails);
      }
      return allDetails.toString();
   }

   /**
    * Copies the status texts and the error and warning flags; the caller fills in the description
    * afterwards.
    */
   private HealthTestResultDTO convertToDTO(HealthTestResult result) {
      HealthTestResultDTO dto = DtoFactory.eINSTANCE.createHealthTestResultDTO();
      dto.setShortStatus(result.getShortStatusDescription());
      dto.setLongStatus(result.getLongStatusDescription());
      dto.setError(result.isError());
      dto.setWarning(result.isWarn());
      return dto;
   }
}
