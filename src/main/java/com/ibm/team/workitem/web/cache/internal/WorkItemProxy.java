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

/**
 * Declares a typed view of a work item proxy. The native methods have no Java body, so their
 * behaviour is defined outside this class.
 */
@Stub
public class WorkItemProxy extends ItemListProxy implements WorkItemProxyClient {

	/**
     * Whether the work item is shown in the recently viewed list.
     */
    public boolean isShownInRecentlyViewed;
	
    /**
     * The attributes of this work item
     */
    public Object[] attributes;

    /**
     * Listeners receive a ChangeEvent that says whether the fetch was a refresh, merge or
     * initialization.
     */
    public EventSource<ChangeEvent> onWorkItemFetched;
	
	public ValueSetProvider _valueSets;

    public JSMap<Object> workItemSpec;

    public JSMap<Object> changedAttributes;

    public JSMap<String[]> changedAttributePaths;
    
    public Object storedObject;
    
    /**
     * Adds nothing to SetValueArgs. It is only a separate name for the same fields.
     */
    public static class Attribute extends SetValueArgs {
    
    }
    
    public static class SetValueArgs {
		public SetValueArgs() {}
		/**
		 * This constructor assigns nothing. Callers must set attributeId, path and value on the
		 * fields directly.
		 */
		public SetValueArgs(String attributeId, String[] path, Object value) {
		}
		/** The attr id that was passed to setValue  */
        public String attributeId;
		/** The path that was passed to setValue  */
        public String[] savedAttributePath;
        /** The path being modified */
        public String[] path;
        /** The value that was passed to setValue */
        public Object value;
        /** Ignore the change when computing 'changed', but update everything else */
        public boolean ignoreChange;
        /**
         * Suppress events from being raised when
         * the attribute is set.
         */
        public boolean isQuiet; 
        /**
         * Whether this value should be considered 
         * a source value (contributes to stored vs.
         * computed values).
         */
        public boolean isSource;
        /**
         * Whether this set was called from 
         * initialization (or some other 
         * non user activated operation).
         */
        public boolean isInitialization;
        /**
         * The original caller of the setValue operation
         * that could be used to decide how to handle
         * the set (may be undefined).
         */
        public Object caller;
    }
    /**
     * The parameter object for notifyListeners.
     */
    public static class ProxyNotificationParams {
    	public String event;
    	public String[] path;
    	public Object notificationObject;
    }

    public native WorkItemWorkingCopy getWorkingCopy();
 
    /**
     * The argument for isAttributeDynamicallyReadOnly. Its one-argument constructor also leaves
     * attributeId unset.
     */
    public static class IsAttributeDynamicallyReadOnly {
		public String attributeId;

		public IsAttributeDynamicallyReadOnly() {}

		public IsAttributeDynamicallyReadOnly(String attributeId) {
		}
    }

    public native JSMap<Object> getWorkItemSpec();
    
    public native UIItemSetDTO[] getEditPropsAllValues();
    
    public native UIItemDTO[] getEditPropsValuesForAttribute(String attributeId, boolean excludeKeys);

    public native PostWorkItemAppArgs _getSaveAppArgs(SaveArgs saveArgs);
    
    public native void _storeWorkItemCompleted(WorkItemDTO workItemDTO, SaveArgs options);
    
    public native void clearRetainedState(boolean isForced);
	
	public native void notifyListeners(ProxyNotificationParams eventParams);

    public native void fetchWorkItem(final FetchArgs fetchArgs);
	
	public native void loadAttributeDescriptorsAndScripts(FetchArgs fetchOptions);
	
	public native String getIdLabel();

	public native String getItemId();
    
    public native String getLinkLabel();

	public native String getProjectAreaItemId();

	public native String getSummaryContent();
	
	public native <T> JSMap<T> _getFormElements(boolean ignoreErrors, JSMap<T> controllers);
	
	public native void getFormElementValues(JSMap<String> idToValue);

	public native void getFormElementValues(JSMap<String> idToValue, boolean ignoreErrors);

    @Override
    public native String getSummaryLabel();
    
    public native String getShortSummaryLabel(int length);

    @Override
    public native String getTypeIconUrl();

    public native String getWorkItemTypeId();
    
    public native LinkTypeDTO[] getLinkTypes();
    
	@Override
	public native String getUrl();

	public native JSMap<com.ibm.team.workitem.web.client.internal.Attribute> getAttributeMap();
	
	@Override
	public native Object getValue(ItemProxy.GetValueArgs getOptions);
	
	public native String getLocationUri();

	public native GetCurrentAndFetchedValuesResult getCurrentAndFetchedValues(
			ItemProxy.GetValueArgs options);

	/**
     * Builds a set of [GetValueArgs] for the changed values.
     */
	public native ItemProxy.GetValueArgs[] getPathsToChangedValues();

	public native void initialize(WorkItemProxyClient.InitializeArgs initApi);

	public native boolean isNewWorkItem();

    public native boolean isValueDefined(ItemProxy.GetValueArgs getOptions);
   
    public native boolean isValueFetched(ItemProxy.GetValueArgs getOptions);

	public native boolean isValueChangedSinceFetch(ItemProxy.GetValueArgs getOptions);

	/**
	 * Returns a boxed Boolean, so callers must check for null before unboxing.
	 */
	public native Boolean isAttributeDynamicallyReadOnly(IsAttributeDynamicallyReadOnly options);

	public native boolean getIsRequired(String attributeId);
	
	/**
	 * Every flag defaults to false, so an unset flag reads as off.
	 */
	public static class MergeWorkItemDTOArgs {
		public MergeWorkItemDTOArgs() {}
        public WorkItemDTO workItemDTO;
        public boolean includeLinks;
        public boolean includeApprovals;
        public boolean isKeepingChangedValues;
        public boolean updateStoredValues;
    }
    
    public native void mergeWorkItemDTO(MergeWorkItemDTOArgs options);

    public native void mergeRepositoryChanges(MergeRepositoryChangesArgs options);
  
	public native void setValue(SetValueArgs param);

	public native void setEditableLinkTypes(LinkTypeDTO[] linkTypes);
	
	public native void storeWorkItem(SaveArgs saveArgs);
	
	public native IStatus _validate(final String forLinkType);

	public native com.ibm.team.workitem.web.client.internal.Attribute getAttribute(String attributeId);

	public native boolean isAttributeChanged(final String attributeId);

	public native boolean isInMove();

	public native JSMap<LinkCommands.LinkCommand[]> getLinkCommands(JSMap<LinkCommands.LinkCommand[]> allLinkCommands);

	public native JSMap<LinkCommands.LinkCommand[]> getSaveCommands(final JSMap<LinkCommands.LinkCommand[]> allLinkCommands);

	public native JSMap<LinkCommands.LinkCommand[]> _getLinkTypeSaveCommands(
			JSMap<LinkCommands.LinkCommand[]> allLinkCommands, String linkRefType);

	/**
	 * The only method with a Java body here. It always returns 0.
	 */
	@Override
	public int getMenuSortId() {
		return 0;
    }

	public native JSMap<LinkCommands.LinkCommand[]> _getAttachmentSaveCommands(
			JSMap<LinkCommands.LinkCommand[]> fileCommands);

	/**
	 * Unset booleans default to false, and unset strings and callbacks stay null.
	 */
	public static class FetchArgs {
		public boolean fetchAttributeDescriptors;
	    public boolean isForced;
	    public boolean isInit;
	    public boolean isRefresh;
	    public boolean isForcedFullFetch;
	    public String id;
	    public String projectArea;
	    public String operationMsg;

	    public IFetchSuccessCallback onSuccess;

	    public IFetchErrorCallback onError;
		
	}

    /** Callback for a failed fetch */
    public static interface IFetchErrorCallback extends IJSFunction
    {
        public void invoke(Object object)
        ;
    }

    /** Callback for a successful fetch */
    public static interface IFetchSuccessCallback extends IJSFunction {
    	public void invoke(Object object);
    }

	public native boolean isGuest();


	public static class ChangeEvent {

	    public WorkItemProxy.ChangeType changeType;
	    
	    public boolean linksFetched;
	    
	    /**
	     * These setters are declared to return ChangeEvent.
	     */
	    public native ChangeEvent changeType(final WorkItemProxy.ChangeType changeType);
	    
	    public native ChangeEvent linksFetched(boolean linksFetched);
	}
	
	public enum ChangeType
	{
	    @Inline("'REFRESH'")REFRESH,
	    @Inline("'MERGE'") MERGE, 
	    @Inline("'INITIALIZE'") INITIALIZE
	}

}
