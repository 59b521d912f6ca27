/*
 * Prunes old TRS change events and maintains TRS bases, unless a base is being created. It first
 * anchors on the modified time of the oldest base's cutoff change event, or on the current time
 * when there is none. It subtracts a configured maximum age from that anchor and deletes events
 * older than the result. It then creates a new base from all configurations and the last change
 * event when there is no current base or the current one is past its maximum age, and finally
 * deletes bases past their maximum age.
 */
package com.ibm.rqm.integration.service.history;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.configuration.IQualityManagerConfigurationExecutionService;
import com.ibm.rqm.history.common.ITrsBase;
import com.ibm.rqm.history.common.ITrsBaseHandle;
import com.ibm.rqm.history.common.ITrsChangeEvent;
import com.ibm.rqm.history.common.ITrsChangeEventHandle;
import com.ibm.rqm.history.common.model.query.BaseTrsBaseQueryModel;
import com.ibm.rqm.history.common.service.ITrsBaseService;
import com.ibm.rqm.history.common.service.ITrsEventService;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.sql.Timestamp;
import java.util.Date;

public class TrsEventCleanupTask extends AbstractAutoScheduledTask
{
  /**
   * Computed in long arithmetic, 28 days is 2,419,200,000 ms, which would not fit in an int.
   */
  private static final long defaultMaxAgeMillis = convertDaysToMilliseconds(28);
  private static final String TASK_ID = "cleanupTrsEvents";
  private static final String MAX_AGE_PROPERTY_ID = "cleanupTrsEvents.maxAge";
  /**
   * Built once at class load and reused by every run; ascending modified order with a one-row
   * limit makes the single result the least recently modified base.
   */
  private static final IItemQuery OLDEST_BASE_QUERY = createOldestBaseQuery();

  private static final ITracer logger = RlmTracer.getTracer("com.ibm.rqm.process.deployment");
  private static final Class<TrsEventCleanupTask> CLAZZ = TrsEventCleanupTask.class;
  
  private static IItemQuery createOldestBaseQuery()
  {
    BaseTrsBaseQueryModel.TrsBaseQueryModel queryModel = BaseTrsBaseQueryModel.TrsBaseQueryModel.ROOT;

    IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
    query.orderByAsc(queryModel.modified());
    query.distinct();
    query.setResultLimit(1);

    return query;
  }

  @Override
  protected void runTask() throws TeamRepositoryException
  {
    IRepositoryItemService itemSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
    ITrsBaseService baseSvc = (ITrsBaseService)getService(ITrsBaseService.class);
    ITrsEventService eventSvc = (ITrsEventService)getService(ITrsEventService.class);
    IQualityManagerConfigurationExecutionService configurationExecutionService = (IQualityManagerConfigurationExecutionService)getService(IQualityManagerConfigurationExecutionService.class);

    // While a base is being created the whole run is skipped, so no events or bases are deleted
    // and no second base is started.
    if (!baseSvc.isBaseCreationRunning()) {
      // The fallback anchor is the current time, used when there is no base, no cutoff entry, no
      // cutoff event, or an event without a modified date.
      long cutoffEventTimeMillis = System.currentTimeMillis();

      ITrsBase oldestBase = findOldestBase();
      if (oldestBase != null) {
        ITrsChangeEventHandle cutoffEventHandle = oldestBase.getCutoffEntry();
        if (cutoffEventHandle != null)
          try {
            ITrsChangeEvent cutoffEvent = (ITrsChangeEvent)itemSvc.fetchItem(cutoffEventHandle, 
              IRepositoryItemService.COMPLETE);
            Date cutoffEventModifiedDate = cutoffEvent.modified();
            if (cutoffEventModifiedDate != null)
              cutoffEventTimeMillis = cutoffEventModifiedDate.getTime();
          } catch (ItemNotFoundException i) {
            logger.trace(CLAZZ, "runTask", 
              "Cutoff change event '" + cutoffEventHandle.getItemId().getUuidValue() + "' does not exist.", i);
          }
      }

      Date cutoffDate = getCutoffDate(cutoffEventTimeMillis);
      eventSvc.deleteExpiredEvents(new Timestamp(cutoffDate.getTime()));

      ITrsBaseHandle currentBase = baseSvc.getCurrentBase();
      if (currentBase == null) {
        baseSvc.createBase(configurationExecutionService.getAllConfigurations(), eventSvc.findLastChangeEvent());
      } else if (baseSvc.isBaseExpiredByMaximumAge(currentBase)) {
        baseSvc.createBase(configurationExecutionService.getAllConfigurations(), eventSvc.findLastChangeEvent());
      }

      baseSvc.deleteExpiredBasesByMaximumAge();
    }
  }

  /**
   * Turns the max-age property, in days, into a cutoff: unset means 28 days, 0 gives the anchor
   * itself, and a positive n subtracts n days (anchor T, n=7 gives T - 604,800,000 ms). Any
   * negative value subtracts the anchor from itself, giving time 0 (the epoch).
   */
  private Date getCutoffDate(long cutoffEventTimeMillis) {
    long maxAgeMillis;
    Integer maxAgeDays = getIntegerConfigProperty(MAX_AGE_PROPERTY_ID);

    if (maxAgeDays == null)
      maxAgeMillis = defaultMaxAgeMillis;
    else if (maxAgeDays.intValue() == 0)
      maxAgeMillis = 0L;
    else if (maxAgeDays.intValue() < 0)
      maxAgeMillis = cutoffEventTimeMillis;
    else {
      maxAgeMillis = convertDaysToMilliseconds(maxAgeDays.intValue());
    }

    Date cutoffDate = new Date(cutoffEventTimeMillis - maxAgeMillis);

    return cutoffDate;
  }

  /**
   * The 24L operand makes the product long from the start, so counts above 24 days do not overflow
   * int arithmetic.
   */
  private static long convertDaysToMilliseconds(int numberOfDays) {
    return numberOfDays * 24L * 60L * 60L * 1000L;
  }

  /**
   * Returns null when no base exists; otherwise it fetches the complete base so its cutoff entry
   * can be read.
   */
  private ITrsBase findOldestBase()
    throws TeamRepositoryException
  {
    IQueryService querySvc = (IQueryService)getService(IQueryService.class);
    IRepositoryItemService itemSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);

    IItemQueryPage page = querySvc.queryItems(OLDEST_BASE_QUERY, IQueryService.EMPTY_PARAMETERS, 1);

    ITrsBase base = null;
    if (page.getResultSize() > 0) {
      ITrsBaseHandle baseHandle = (ITrsBaseHandle)page.getItemHandles().get(0);
      base = (ITrsBase)itemSvc.fetchItem(baseHandle, IRepositoryItemService.COMPLETE);
    }
    return base;
  }

  @Override
  public String getTaskId() {
    return TASK_ID;
  }
}
