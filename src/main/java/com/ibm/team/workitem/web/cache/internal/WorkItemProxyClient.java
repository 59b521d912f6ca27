/*
 * Declares the client-side contract of a work item proxy as a JavaScript stub mixin that extends
 * ItemProxyClient. Nested argument and result records feed initialize, storeWorkItem, the merge
 * calls and the value queries. A save carries its options and callbacks in one SaveArgs, which
 * both storeWorkItem and _storeWorkItemCompleted take. The value queries share
 * ItemProxy.GetValueArgs as the way to name a value.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Mixin;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.client.dtos.OperationReportDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;

/**
 * This is the public API for a client of an itemProxy, particularly a workItemProxy.
 *
 */
@Mixin
@Stub
public interface WorkItemProxyClient extends ItemProxyClient {

    /**
     * Receives the operation report and the raw response body when a save fails; as an IJSFunction
     * it stands for a JavaScript function.
     */
    public static interface ISaveErrorCallback extends IJSFunction {
        void invoke(OperationReportDTO report, Object responseBody);
    }
    public static interface ISaveSuccessCallback extends IJSFunction {
        void invoke(Object responseBody);
    }
    /**
     * Option record for storeWorkItem; each native method below returns SaveArgs, so several
     * options can be set in one chained expression.
     */
    public static class SaveArgs {
        public Object resultParameters;
        public boolean applyDelta;
        public boolean noRefresh;
        public Object instigator;
        public ISaveErrorCallback onError;
        public ISaveSuccessCallback onSuccess;
        public String operationMsg;

        public native SaveArgs instigator(Object instigator);

        public native SaveArgs onError(ISaveErrorCallback onError);

        public native SaveArgs onSuccess(ISaveSuccessCallback onSuccess);

        public native SaveArgs operationMsg(String operationMsg);

        public native SaveArgs resultParameters(Object resultParameters);

        public native SaveArgs applyDelta(boolean applyDelta);

        public native SaveArgs noRefresh(boolean noRefresh);
    }
    public static class MergeRepositoryChangesArgs {
        public boolean isKeepingChangedValues;
    }
    public static class InitializeArgs {
        public String projectAreaItemId;
        public ItemProxyClient.IInitializeCallback onSuccess;
        public ItemProxyClient.IInitializeErrorCallback onError;
        public String type;
        public String draftId;
        public boolean fetchInlinePresentation;
        public boolean fetchEditorPresentation;
        public boolean isRefresh;
    }
    public static class PostWorkItemAppArgs {
    }
    /**
     * Result of getCurrentAndFetchedValues: it holds both the current and the fetched value of one
     * path, so a caller needs only one query.
     */
    public static class GetCurrentAndFetchedValuesResult {
        public Object currentValue;
        public Object fetchedValue;
        public boolean isChanged;
    }
    /**
     * Extends SaveArgs, so it can be passed wherever SaveArgs is expected, and it declares its own
     * applyDelta field.
     */
    public static class MultiSaveArgs extends SaveArgs {
        public boolean applyDelta;
    }

    public int getId();
    public String getSummaryLabel();
    public String getShortSummaryLabel(int maxLength);
    public String getSummaryContent();
    public String getUrl();
    public String getIdLabel();
    public String getLinkLabel();
    public String getItemId();
    public String getTypeIconUrl();
    public int getMenuSortId();

    public void decrementUseCount(boolean shutdownIfPristine);
    public void incrementUseCount();

    public void initialize(InitializeArgs initializeArgs);

    public void storeWorkItem(SaveArgs saveArgs);

    /**
     * Takes the stored WorkItemDTO together with the SaveArgs given to storeWorkItem, so that
     * save's callbacks and options are still at hand on completion.
     */
    public void _storeWorkItemCompleted(WorkItemDTO workItemDTO, SaveArgs saveArgs);

    public PostWorkItemAppArgs _getSaveAppArgs(SaveArgs saveArgs);

    public void mergeRepositoryChanges(MergeRepositoryChangesArgs args);

    public void mergeWorkItemDTO(WorkItemProxy.MergeWorkItemDTOArgs args);

    public void setValue(WorkItemProxy.SetValueArgs args);

    public Object getValue(ItemProxy.GetValueArgs getValueArgs);
    public GetCurrentAndFetchedValuesResult getCurrentAndFetchedValues(ItemProxy.GetValueArgs getValueArgs);

    /**
     * Returns one GetValueArgs per changed value, each usable as input to getValue or
     * getCurrentAndFetchedValues.
     */
    public ItemProxy.GetValueArgs[] getPathsToChangedValues();

    public boolean isNewWorkItem();

    public boolean isValueFetched(ItemProxy.GetValueArgs getValueArgs);
    public boolean isValueChangedSinceFetch(ItemProxy.GetValueArgs getValueArgs);

}
