/*
 * Restores a trashed execution result by filling in the hooks of
 * ExecutionTaskResultRestoreHandler. It checks the owning execution record and makes the restored
 * result that record's current result. It also brings back archived attachments owned by the
 * result's steps and publishes TRS created events for the result and each step result. Name and
 * external-ID uniqueness are checked through IExecutionResultService, while repository, content
 * and TRS services come from inherited fields.
 */
package com.ibm.rqm.execution.service.util;

import com.ibm.rqm.common.service.ITrashService;
import com.ibm.rqm.execution.common.IExecutionElementResultHandle;
import com.ibm.rqm.execution.common.IExecutionRecord;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultState;
import com.ibm.rqm.execution.common.IExecutionResultStateHandle;
import com.ibm.rqm.execution.common.IExecutionTaskResult;
import com.ibm.rqm.execution.common.IExecutionTaskResultHandle;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.service.IExecutionResultService;
import com.ibm.rqm.execution.service.internal.query.ExecutionResultArtifact;
import com.ibm.rqm.execution.service.internal.rest.ExecutionResultRestService;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.service.integration.IAttachmentUtilService;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.service.util.RestoreHandler;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.List;
import java.util.Map;

public class ExecutionResultRestoreHandler
       extends ExecutionTaskResultRestoreHandler<IExecutionResult> {
  
  /**
   * Field initializers run after super(trashService) returns and before the constructor body, so
   * these two services are looked up before the ones assigned below.
   */
  protected final IAttachmentRestService attachmentRestService =
      service.getService(IAttachmentRestService.class);
  protected final IAttachmentUtilService attachmentUtilService;
  protected final IExecutionResultService executionResultService;
  protected final IQueryService queryService = service.getService(IQueryService.class);
  protected final RestoreHandler<IAttachment> attachmentRestoreHandler;

  public ExecutionResultRestoreHandler(ITrashService<IExecutionResult> trashService) {
    super(trashService);
    this.executionResultService = service.getService(IExecutionResultService.class);
    this.attachmentUtilService = service.getService(IAttachmentUtilService.class);
    // attachmentUtilService must be assigned first, since the attachment restore handler is
    // obtained from it.
    this.attachmentRestoreHandler = attachmentUtilService.getRestoreHandler();
  }

  @Override
  protected void assertRestorable(IExecutionResult item) throws TeamRepositoryException {
    // Superclass checks run first, then the record check runs with one message key for a purged
    // record and one for an archived record.
    super.assertRestorable(item);
    assertExecutionRecord(item,
        "TCER_RESTORE_FAILED_TER_PURGED", "TCER_RESTORE_FAILED_TER_ARCHIVED");
  }

  protected IExecutionTaskResultHandle getCurrentResult(IExecutionRecord executionRecord) {
    try {
      // The cast assumes an ITestcaseExecutionRecord and throws ClassCastException for any other
      // kind. A repository failure yields null instead of propagating.
      return ((ITestcaseExecutionRecord) executionRecord).getCurrentResult(repoService);
    } catch (TeamRepositoryException e) {
      return null;
    }
  }

  protected String getCurrentResultStateId(IExecutionTaskResult executionTaskResult)
    throws TeamRepositoryException {
    IExecutionResult executionResult = (IExecutionResult) executionTaskResult;
    IExecutionResultStateHandle
      currentResultStateHandle = executionResult.getState();
    // The state item is fetched in full so that its ID can be read.
    IExecutionResultState currentResultState =
      (IExecutionResultState) repoService.fetchItem(currentResultStateHandle,
          IRepositoryItemService.COMPLETE);

    return currentResultState.getId();
  }

  @Override
  protected void restoreLastResultInExecutionRecord(
      final IExecutionResult restored, final IExecutionRecord executionRecord)
    throws TeamRepositoryException {

    ITestcaseExecutionRecord workingCopy =
        (ITestcaseExecutionRecord) executionRecord.getWorkingCopy();
    // The restored result becomes the record's current result. The save returns the handle used
    // for the TRS modified event, reported in the working copy's process area.
    workingCopy.setCurrentResult(restored);
    IItemHandle handle = repoService.saveItemInTxn(workingCopy);
    trsEventService.createItemModifiedEvent(handle,  workingCopy.getProcessArea());
  }

  @Override
  protected void restoreRemnants(IExecutionResult restored) throws TeamRepositoryException {
    // Attachments are restored before the superclass restores its remnants.
    this.restoreAttachments(restored);
    super.restoreRemnants(restored);
  }

  /**
   * Restores any attachments that have been put in the trash along with the execution result.
   * @param restored The {@link IExecutionResult} that was restored.
   * @throws TeamRepositoryException
   */
  protected void restoreAttachments(IExecutionResult restored)
      throws TeamRepositoryException {

    Map<UUID, IAttachmentHandle> attachments = ExecutionResultRestService.findStepOwnedAttachments(
        this.repoService, this.attachmentRestService, this.contentService, this.queryService,
        restored);

    for (IAttachmentHandle attachmentHandle : attachments.values()) {
      IAttachment attachment = (IAttachment) repoService.fetchItem(
          attachmentHandle, IRepositoryItemService.COMPLETE);
      // Only attachments that are still archived are restored; the rest are left as they are.
      if (attachment.isArchived()) {
        this.attachmentRestoreHandler.restore(attachment);
      }
    }
  }

  @Override
  protected void fireTRSEventIfRequired(IExecutionResult restored) throws TeamRepositoryException {
    // The result's created event comes first, then one per step result, all in the result's
    // process area; a null or empty step list yields only the first event.
    trsEventService.createItemCreatedEvent(restored, restored.getProcessArea());
    List<IExecutionElementResultHandle> stepResults = restored.getStepResults();
    if (stepResults != null && !stepResults.isEmpty()) {
      for (IExecutionElementResultHandle stepResult : stepResults) {
        trsEventService.createItemCreatedEvent(stepResult, restored.getProcessArea());
      }
    }
  }

  @Override
  protected IInformationArtifact getInformationArtifact(IExecutionResult restored) {
    return new ExecutionResultArtifact(
        restored, repoService, contentService, false);
  }

  @Override
  protected void assertUniqueExternalId(IExecutionResult item) throws TeamRepositoryException {
    String externalId = item.getExternalId();
    // Results with a null or empty external ID skip the check. Otherwise a non-exact lookup that
    // excludes deleted results searches the item's project area, and the match is compared by the
    // overloaded check.
    if ((externalId != null) && !externalId.isEmpty()) {
      IExecutionResult existingItem =
        executionResultService.findExecutionResultWithExternalId(externalId, false,
            false, getProjectAreaHandle(item));
        assertUniqueExternalId(item, existingItem, externalId);
    }
  }

  @Override
  protected void assertUniqueName(IExecutionResult item) throws TeamRepositoryException {
    executionResultService.nameUniquenessConstraint(getProjectAreaHandle(item), item, item.getName(),
        false);
  }
}
