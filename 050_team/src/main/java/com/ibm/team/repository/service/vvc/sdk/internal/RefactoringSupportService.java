/*
 * Supports refactoring of configurations. It reports the overlaps that adding concepts to a
 * configuration would create, applies an update only when the caller has already accepted every
 * such overlap, and returns a component's overlap set. Each public method first resolves its
 * configuration or component from the cache outside any transaction. It then runs its queries
 * inside a transaction, through a LocalVersioningTable bound to that transaction's mediator. The
 * public methods time themselves in finally blocks, so rejected and failed calls are counted as
 * well.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.vvc.IInternalDeliveryService;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IRefactoringSupportService;
import com.ibm.team.repository.service.vvc.IVersionInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Every getService lookup in this class asks for one of the service types listed here.
 */
@Service(requiredServices = {
  ICounterService.class,
  ILocalConfigurationManagementService.class,
  IInternalConfigurationManagementService.class,
  IInternalTransactionService.class,
  IComponentMetadataProviderManagerService.class,
  IServerQueryService.class,
  IInternalDeliveryService.class,
  IJPIMappingService.class
})
@ServiceName("RefactoringSupportService")
@ServiceDescription("This service supports DNG/RM refactoring in 6.0.3.")
@Visibility("public")
@Comment("A service to support DNG/RM refactoring in 6.0.3.")
public class RefactoringSupportService extends AbstractService implements IRefactoringSupportService {
  private static final String REFACTORING_SERVICE_COUNTER_GROUP = "Refactoring support service";
  
  // Created lazily by updateCounter. Keyed by method name, with one elapsed-time counter per
  // public method, each reused on later calls.
  private Map<String, IRangeCounter> counters;
  // Passed to every LocalVersioningTable built in getVersionTable, and used for the debug trace in
  // updateConfiguration.
  private Log log = getLog();
  
  public Set<String> getNewOverlaps(String configurationId, final Set<String> concepts) throws TeamRepositoryException {
    // Taken before argument checks, so calls rejected for bad arguments still reach updateCounter
    // with their elapsed time.
    final long startTime = System.currentTimeMillis();
    try {
      if (configurationId == null) {
        throw new IllegalArgumentException("configurationId must not be null");
      }
      if (concepts == null || concepts.isEmpty()) {
        throw new IllegalArgumentException("concepts must not be null or empty");
      }
      // Passing true as required makes the cache lookup responsible for the missing-configuration
      // case. The Type argument limits the lookup to the StreamOrChangeSetMutable kind.
      final Configuration configuration = getInternalConfigurationManagementService().getConfigurationFromCache(
        configurationId, 
        "configurationId", 
        true, // required
        null, // expectedComponentId 
        FoundationVVCConfigurationManager.Type.StreamOrChangeSetMutable);
      final Component component = getInternalConfigurationManagementService().getComponentFromCache(
        configuration.getComponent(), 
        "configuration's component", 
        true, // required
        null); // expectedConfigurationUuid
      // getNewOverlaps passes true as the first runInTransaction argument, while
      // updateConfiguration passes false.
      return getInternalTransactionService()
        .runInTransaction(true, new IRepositoryRunnable<Set<String>>() {      
          public Set<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
            LocalVersioningTable versionTable = getVersionTable(txMediator);
            // Only concepts the component does not already have are passed on. For concepts {a, b}
            // where the component already holds a, only {b} is looked up for containing
            // components.
            Set<String> conceptsNotInComponent = versionTable.getConceptsNotInComponent(component, concepts);
            return versionTable.getComponentsContainingConcepts(conceptsNotInComponent);
          }
        });
    } finally {
      updateCounter("getNewOverlaps", startTime);
    }
  }

  public String updateConfiguration(String configurationId, final String updateTitle, final Map<String, IVersionInfo> addedVersions, final ConceptFilters conceptFilter, final Set<String> validatedNewOverlaps)
    throws TeamRepositoryException 
  {
    final long startTime = System.currentTimeMillis();
    try {
      // Null configurationId and addedVersions raise TeamRepositoryException, while a null
      // validatedNewOverlaps raises IllegalArgumentException, so callers see both exception types.
      if (configurationId == null) {
        throw new TeamRepositoryException( "configurationId must not be null" );
      }
      if (addedVersions == null) {
        throw new TeamRepositoryException( "addedVersions must not be null" );
      }
      if (validatedNewOverlaps == null) {
        throw new IllegalArgumentException( "newOverlaps must not be null" );
      }
      Configuration stream = getInternalConfigurationManagementService().getConfigurationFromCache(
        configurationId, 
        "streamId", 
        true, // required
        null, // expectedComponentId
        FoundationVVCConfigurationManager.Type.StreamOrChangeSetMutable);
      final Component component = getInternalConfigurationManagementService().getComponentFromCache(
        stream.getComponent(), 
        "stream's component", 
        true, // required
        null); // expectedConfigurationUuid
      return getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable<String>() {
        public String run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
          Set<String> conceptsToCheck = null;
          // With a filter, concepts that the filter calls internal are left out of the overlap
          // check only. addedVersions is still passed whole to the update below.
          if (conceptFilter != null) {
            conceptsToCheck = new HashSet<String>();
            for (String concept : addedVersions.keySet()) {
              if (!conceptFilter.isConceptInternal(concept)) {
                conceptsToCheck.add(concept);
              }
            }
          } else {
            // Uses the map's key set view directly, because it is only read here.
            conceptsToCheck = addedVersions.keySet();
          }
          
          LocalVersioningTable versionTable = getVersionTable(txMediator);
          Set<String> newConcepts = versionTable.getConceptsNotInComponent(component, conceptsToCheck);
          Set<String> newOverlaps = versionTable.getComponentsContainingConcepts(newConcepts);
          // The caller's set may hold more than the actual overlaps, but must hold all of them.
          // With validated {X} and actual {X, Y}, Y is missing, so the update is refused. An empty
          // actual set always passes.
          if (!validatedNewOverlaps.containsAll(newOverlaps)) {
            // The exception carries both the new concepts and the overlaps found, so the caller
            // can see what it failed to accept.
            RefactoringViolationException exception = new RefactoringViolationException("validatedNewOverlaps does not contain all actual new overlaps", 
              newConcepts, 
              newOverlaps);
            // The whole trace is built only at debug level, since String.format runs eagerly.
            if (RefactoringSupportService.this.log.isDebugEnabled()) {
              RefactoringSupportService.this.log.debug(String.format("Throwing RefactoringViolationException on attempted refactoring update to component %s:", component));
              RefactoringSupportService.this.log.debug(String.format("  validatedNewOverlaps: %s", validatedNewOverlaps));
              RefactoringSupportService.this.log.debug(String.format("  newConcepts: %s", newConcepts));
              RefactoringSupportService.this.log.debug(String.format("  newOverlaps: %s", newOverlaps));
              RefactoringSupportService.this.log.debug("  exception:", exception);
            }
            throw exception;
          }
          
          // Runs inside the same transaction, after the overlap check. A refused check throws
          // before this line, so no update is attempted. Removed versions and a new name are
          // passed as null, so this call only adds versions under the given title.
          UnReferencedVersionsToConsider unreferencedVersionsToConsider = getInternalConfigurationManagementService().internalUpdateThatReturnsBackgroundJobData(
            configurationId, 
            addedVersions, 
            null, // removedVersions 
            conceptFilter,
            null, // newConfigName 
            updateTitle, 
            false);
          // The caller gets back only the change set id from the update's background job data.
          return unreferencedVersionsToConsider.changeSetId;
        }
      });
    } finally {
      updateCounter("updateConfiguration", startTime);
    }
  }
  
  public Set<String> getOverlapSet(String componentId) throws TeamRepositoryException {
    final long startTime = System.currentTimeMillis();
    try {
      if (componentId == null) {
        throw new IllegalArgumentException("componentId must not be null");
      }
      // Unlike the other two methods, the component is found by its URI rather than through a
      // configuration.
      final Component component = getInternalConfigurationManagementService().getComponentFromCacheByUri(
        componentId, 
        "componentId", 
        true, // required
        null); // expectedConfigurationUuid
      return getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable<Set<String>>() {      
        public Set<String> run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
          LocalVersioningTable versionTable = getVersionTable(txMediator);
          return versionTable.getOverlapSet(component);
        }
      });
    } finally {
      updateCounter("getOverlapSet", startTime);
    }
  }
  
  // A new table is built for each transaction and bound to its mediator. The cast requires the
  // transaction service to hand over an IRdbRepositoryDataMediator, otherwise a ClassCastException
  // is thrown.
  private LocalVersioningTable getVersionTable(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
    return new LocalVersioningTable((IRdbRepositoryDataMediator)txMediator, getComponentMetadataProviderManagerService(), getService(IJPIMappingService.class), log);
  }

  // Records elapsed wall-clock milliseconds. For example, a start time of 1000 and a current time
  // of 1250 add 250 to the counter.
  private void updateCounter(String methodName, long startTime) {
    long time = System.currentTimeMillis() - startTime;
    if (this.counters == null) {
      this.counters = new HashMap<String, IRangeCounter>();
    }
    IRangeCounter counter = this.counters.get(methodName);
    ICounterService counterService = getCounterService();
    if (counter == null) {
      // The counter name is the runtime simple class name plus the method, e.g.
      // RefactoringSupportService.getOverlapSet, all within one counter group.
      String name = new StringBuilder(String.valueOf(getClass().getSimpleName())).append(".").append(methodName).toString();
      counter = counterService.createRangeCounter(REFACTORING_SERVICE_COUNTER_GROUP, name, "Elapsed time (in ms)");
      this.counters.put(methodName, counter);
    }
    counterService.updateCounter(counter, time);
  }
  
  private ICounterService getCounterService() {
    return getService(ICounterService.class);
  }
  
  private IInternalConfigurationManagementService getInternalConfigurationManagementService() {
    return getService(IInternalConfigurationManagementService.class);
  }
  
  private IInternalTransactionService getInternalTransactionService() {
    return getService(IInternalTransactionService.class);
  }
  
  private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
    return getService(IComponentMetadataProviderManagerService.class);
  }
}
