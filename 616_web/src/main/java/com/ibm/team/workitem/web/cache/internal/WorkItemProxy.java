/*
 * Declares the typed Java side of a work item proxy that extends ItemListProxy and implements
 * WorkItemProxyClient. It also declares the argument, event and callback shapes that its methods
 * take. Nearly every method is native, so the class fixes signatures and argument types rather
 * than behaviour. getMenuSortId is the only method with a Java body. fetchWorkItem takes a
 * FetchArgs carrying success and error callbacks, setValue takes a SetValueArgs, and storeWorkItem
 * takes WorkItemProxyClient.SaveArgs. Listeners on onWorkItemFetched receive a ChangeEvent that
 * carries a ChangeType and a linksFetched flag.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.dtos.UIItemSetDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ValueSetProvider;
import com.ibm.team.workitem.web.model.links.LinkCommands;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;

@Stub
@SuppressWarnings("javadoc")
public class WorkItemProxy extends ItemListProxy implements WorkItemProxyClient {

    /**
     * Adds no members, so an Attribute carries exactly the fields of SetValueArgs and can be
     * passed wherever one is expected.
     */
    @Stub
    public static class Attribute extends SetValueArgs {}

    /**
     * Payload of the onWorkItemFetched event source. Both native methods take one field's type and
     * return a ChangeEvent, so calls can be chained.
     */
    @Stub
    public static class ChangeEvent {
        public ChangeType changeType;

        public boolean linksFetched;

        public native ChangeEvent changeType(ChangeType type);
        public native ChangeEvent linksFetched(boolean linksFetched);
    }

    @Stub
    public static class IsAttributeDynamicallyReadOnly {
        public String attributeId;

        public IsAttributeDynamicallyReadOnly() {}
        public IsAttributeDynamicallyReadOnly(String attrId) {}
    }

    /**
     * Each constant is annotated with its own name as a quoted string literal.
     */
    @Stub
    public enum ChangeType {
        @Inline("'REFRESH'")
        REFRESH,
        @Inline("'MERGE'")
        MERGE,
        @Inline("'INITIALIZE'")
        INITIALIZE
    }

    /**
     * Both callback interfaces extend IJSFunction and declare a single invoke method taking an
     * untyped Object: the error here, the result in IFetchSuccessCallback.
     */
    @Stub
    public static interface IFetchErrorCallback extends IJSFunction {
        public void invoke(Object error);
    }

    @Stub
    public interface IFetchSuccessCallback extends IJSFunction {
        public void invoke(Object result);
    }

    /**
     * Argument bag for fetchWorkItem. The five boolean flags are independent fields, so any
     * combination can be set together. onSuccess and onError hold the two callback types declared
     * above.
     */
    @Stub
    public static class FetchArgs {
        public String operationMsg;

        public String projectArea;

        public boolean isForced;

        public boolean isInit;

        public boolean isRefresh;

        public String id;

        public boolean isForcedFullFetch;

        public IFetchSuccessCallback onSuccess;

        public IFetchErrorCallback onError;
    }

    /**
     * Argument bag for mergeWorkItemDTO. Besides the WorkItemDTO itself, four independent flags
     * select what the merge covers.
     */
    @Stub
    public static class MergeWorkItemDTOArgs {
        public boolean isKeepingChangedValues;

        public WorkItemDTO workItemDTO;

        public boolean includeLinks;

        public boolean includeApprovals;

        public boolean updateStoredValues;
    }

    /**
     * Argument bag passed to setValue and the base type of Attribute. attributeId and path address
     * the value, while savedAttributePath is a separate path field of the same String[] type.
     */
    @Stub
    public static class SetValueArgs {
        public boolean ignoreChange;

        public boolean isQuiet;

        public boolean isSource;

        public Object caller;

        public boolean isInitialization;

        public String[] savedAttributePath;

        public String attributeId;

        public String[] path;

        public Object value;

        public SetValueArgs() {}
        public SetValueArgs(String attributeId, String[] path, Object value) {}
    }

    /**
     * Parameter bag for notifyListeners, pairing a String[] path and an event name with an untyped
     * notification object.
     */
    @Stub
    public static class ProxyNotificationParams {
        public String[] path;

        public String event;

        public Object notificationObject;
    }

    public Object[] attributes;

    public Object storedObject;

    public boolean isShownInRecentlyViewed;

    /**
     * Event source whose listeners receive a ChangeEvent.
     */
    public EventSource<ChangeEvent> onWorkItemFetched;

    public JSMap<String[]> changedAttributePaths;

    public JSMap<Object> changedAttributes;

    public ValueSetProvider _valueSets;

    public JSMap<Object> workItemSpec;

    /**
     * The one method with a Java body; it returns 0 for every instance, overriding the inherited
     * value.
     */
    @Override
    public int getMenuSortId() {
        return 0;
    }

    @Override
    public native String getItemId();

    @Override
    public native String getIdLabel();

    @Override
    public native String getShortSummaryLabel(int maxLength);

    @Override
    public native String getSummaryLabel();

    @Override
    public native String getSummaryContent();

    public native String getProjectAreaItemId();

    @Override
    public native String getUrl();

    /**
     * Two overloads, the shorter one omitting the appendIfArrays flag. Both return void, so any
     * output must come back through the caller's result map.
     */
    public native void getFormElementValues(JSMap<String> result, boolean appendIfArrays);

    public native void getFormElementValues(JSMap<String> result);

    /**
     * Generic over the map's value type: it takes a result map of T and returns a JSMap of the
     * same T.
     */
    public native <T> JSMap<T> _getFormElements(boolean appendIfArrays, JSMap<T> result);

    @Override
    public native String getLinkLabel();

    @Override
    public native String getTypeIconUrl();

    public native String getWorkItemTypeId();

    public native UIItemSetDTO[] getEditPropsAllValues();

    public native UIItemDTO[] getEditPropsValuesForAttribute(String attrId, boolean isIncludeAll);

    public native void clearRetainedState(boolean isSaving);

    public native boolean isGuest();

    public native void notifyListeners(ProxyNotificationParams params);

    public native JSMap<com.ibm.team.workitem.web.client.internal.Attribute> getAttributeMap();

    @Override
    public native ItemProxy.GetValueArgs[] getPathsToChangedValues();

    public native LinkTypeDTO[] getLinkTypes();

    @Override
    public native boolean isValueChangedSinceFetch(ItemProxy.GetValueArgs getValueArgs);

    public native WorkItemWorkingCopy getWorkingCopy();

    @Override
    public native Object getValue(ItemProxy.GetValueArgs getValueArgs);

    public native String getLocationUri();

    @Override
    public native WorkItemProxyClient.GetCurrentAndFetchedValuesResult getCurrentAndFetchedValues(ItemProxy.GetValueArgs getValueArgs);

    public native void fetchWorkItem(FetchArgs fetchArgs);

    public native com.ibm.team.workitem.web.client.internal.Attribute getAttribute(String attrId);

    public native JSMap<Object> getWorkItemSpec();

    /**
     * getLinkCommands, getSaveCommands and the two underscore helpers below each take a map of
     * LinkCommand arrays and return a map of the same type. _getLinkTypeSaveCommands also takes a
     * link type string.
     */
    public native JSMap<LinkCommands.LinkCommand[]> getLinkCommands(JSMap<LinkCommands.LinkCommand[]> result);

    public native JSMap<LinkCommands.LinkCommand[]> getSaveCommands(JSMap<LinkCommands.LinkCommand[]> result);

    native public JSMap<LinkCommands.LinkCommand[]> _getLinkTypeSaveCommands(JSMap<LinkCommands.LinkCommand[]> saveCommands, String linkType);

    native public JSMap<LinkCommands.LinkCommand[]> _getAttachmentSaveCommands(JSMap<LinkCommands.LinkCommand[]> saveCommands);

    @Override
    native public WorkItemProxyClient.PostWorkItemAppArgs _getSaveAppArgs(WorkItemProxyClient.SaveArgs saveArgs);

    public native boolean isValueDefined(ItemProxy.GetValueArgs getValueArgs);

    @Override
    public native boolean isValueFetched(ItemProxy.GetValueArgs getValueArgs);

    public native boolean getIsRequired(String attrId);

    native public IStatus _validate(String attrId);

    @Override
    public native void initialize(WorkItemProxyClient.InitializeArgs initializeArgs);

    @Override
    public native void mergeRepositoryChanges(WorkItemProxyClient.MergeRepositoryChangesArgs mergeChangesArgs);

    @Override
    public native void mergeWorkItemDTO(MergeWorkItemDTOArgs mergeArgs);

    public native boolean isAttributeChanged(String attrId);

    public native boolean isInMove();

    @Override
    public native void setValue(SetValueArgs setValueArgs);

    /**
     * Returns a boxed Boolean, so its result type admits null, unlike every other is-method in
     * this class, all of which return primitive boolean.
     */
    native public Boolean isAttributeDynamicallyReadOnly(IsAttributeDynamicallyReadOnly args);

    @Override
    public native boolean isNewWorkItem();

    public native void setEditableLinkTypes(LinkTypeDTO[] linkTypes);

    /**
     * storeWorkItem and _storeWorkItemCompleted both take WorkItemProxyClient.SaveArgs; the latter
     * also receives the changed working copy as a WorkItemDTO.
     */
    @Override
    public native void storeWorkItem(WorkItemProxyClient.SaveArgs saveArgs);

    @Override
    native public void _storeWorkItemCompleted(WorkItemDTO changedWorkingCopy, WorkItemProxyClient.SaveArgs saveArgs);
}
