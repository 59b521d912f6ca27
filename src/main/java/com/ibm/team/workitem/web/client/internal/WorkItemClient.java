/*
 * Declares the typed entry points for calling work item services: each static method takes a
 * ServiceResponseHandler typed to the expected result, plus usually a parameter object, and the
 * result comes back through that handler. The methods are declared native and have no Java bodies.
 * Most parameter types are nested here as final classes of public fields with no constructors, so
 * a caller creates one, fills in the fields it needs and passes it alongside the handler. The
 * class keeps no state of its own, so calls need no set order.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.client.dtos.AccessContextDTO;
import com.ibm.team.workitem.web.client.dtos.CategoryDTO;
import com.ibm.team.workitem.web.client.dtos.ContributorDTO;
import com.ibm.team.workitem.web.client.dtos.EditorPresentationDTO;
import com.ibm.team.workitem.web.client.dtos.IterationDTO;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.dtos.MultiOperationReportDTO;
import com.ibm.team.workitem.web.client.dtos.OperationReportDTO;
import com.ibm.team.workitem.web.client.dtos.ParmsGetLinkTypes;
import com.ibm.team.workitem.web.client.dtos.ProjectAreaDTO;
import com.ibm.team.workitem.web.client.dtos.ReleaseDTO;
import com.ibm.team.workitem.web.client.dtos.UIItemSetDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemCategoryDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemEditableProperties;
import com.ibm.team.workitem.web.client.dtos.WorkItemTeamAreaDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemTimeLineDTO;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.dtos.query.ValueProviderDTO;

/**
 * Every member is either a static native method or a nested holder class, so nothing here needs an
 * instance of WorkItemClient.
 */
@Stub
public class WorkItemClient {

	/**
	 * Unlike most of the methods below, this one takes its parameter class from the dtos package
	 * rather than from a class nested here.
	 */
	public static native void getLinkTypes(ServiceResponseHandler<LinkTypeDTO[]> handler, ParmsGetLinkTypes p);
	public static native void getOSLCTypeBinding(ServiceResponseHandler<String> handler, ParmsOSLCTypeBinding p);
	public static native void getReleases(ServiceResponseHandler<ReleaseDTO[]> handler, ParmsGetReleases p);
	public static native void postReleases(ServiceResponseHandler<Void> handler, ParmsPostReleases p);
	/**
	 * This method and the next share ParmsGetWorkItems, so a change to that class affects both
	 * calls.
	 */
	public static native void postGetWorkItems(ServiceResponseHandler<WorkItemDTO[]> handler, ParmsGetWorkItems p);
	public static native void postGetWorkItemBreakdownStructure(ServiceResponseHandler<WorkItemDTO[]> handler, ParmsGetWorkItems p);
	public static native void postWorkItemCategories(ServiceResponseHandler<Void> handler, ParmsPostWorkItemCategories p);
	public static native void getWorkItemCategories(ServiceResponseHandler<WorkItemCategoryDTO[]> handler, ParmsGetWorkItemCategories p);
	public static native void getWorkItemTimeLines(ServiceResponseHandler<WorkItemTimeLineDTO[]> handler, ParmsGetWorkItemTimelines p);
	public static native void getWorkItemTeamAreas(ServiceResponseHandler<WorkItemTeamAreaDTO[]> handler, ParmsGetWorkItemTeamAreas p);
	public static native void getWorkItem(ServiceResponseHandler<WorkItemDTO> handler, ParmsWorkItem p);
	/**
	 * Takes the work item proxy itself in place of a parameter object, and the handler is typed to
	 * a single CategoryDTO rather than an array.
	 */
	public static native void guessCategory(ServiceResponseHandler<CategoryDTO> handler, WorkItemProxy workItem);
	public static native void getAllValues(ServiceResponseHandler<UIItemSetDTO[]> handler, ParmsGetAllValues p);
	public static native void getWorkItemTypes(ServiceResponseHandler<UIItemSetDTO[]> handler, ParmsGetWorkItemTypes p);
	public static native void getHasWorkItemChanged(ServiceResponseHandler<Boolean> handler, ParmsGetHasWorkItemChanged p);
	/**
	 * The only method with no parameter object; the handler alone is passed.
	 */
	public static native void getMaxAttachmentSize(ServiceResponseHandler<Double> handler);
	public static native void getAllQueryableValues(ServiceResponseHandler<UIItemSetDTO> handler, ParmsGetAllQueryableValues p);
	public static native void getValues(ServiceResponseHandler<UIItemDTO[]> handler, ParmsGetValues p);
	public static native void getEnumerationValues(ServiceResponseHandler<UIItemDTO[]> handler, ParmsGetEnumerationValues p);
	public static native void postWorkItem(ServiceResponseHandler<WorkItemDTO> handler, ParamsPostWorkItem p);
	/**
	 * Takes an array of PostWorkItemAppArgs, and a single MultiOperationReportDTO comes back
	 * rather than one result per element.
	 */
	public static native void postWorkItemN(ServiceResponseHandler<MultiOperationReportDTO> handler, WorkItemProxyClient.PostWorkItemAppArgs[] p);
	public static native void postDeleteWorkItems(ServiceResponseHandler<OperationReportDTO[]> handler, ParamsPostDeleteWorkItems p);
	public static native void getIterations(ServiceResponseHandler<IterationDTO[]> handler, ParamsGetIterations p);
	/**
	 * The only method that both returns a value and takes a handler; the handler is also typed to
	 * WikiContent.
	 */
	public static native WikiContent transformWikiSource(ServiceResponseHandler<WikiContent> handler, ParamsTransformWikiContent p);
	public static native void getDynamicAttributesPropertiesConfiguration(ServiceResponseHandler<ValueProviderDTO[]> handler, ParmsGetDynamicAttributesPropertiesConfiguration p);
	public static native void getRequiredAttributesConfiguration(ServiceResponseHandler<ValueProviderDTO[]> handler, ParmsGetRequiredAttributesConfiguration p);
	public static native void getAllProjectAreas(ServiceResponseHandler<ProjectAreaDTO[]> handler, ParmsGetAllProjectAreas p);
	public static native void getAccessContexts(ServiceResponseHandler<AccessContextDTO[]> handler, ParamsGetAccessContexts p);
	public static native void getTeamMembers(ServiceResponseHandler<ContributorDTO[]> handler, ParmsGetTeamMembers p);
	public static native void getEditorPresentation(ServiceResponseHandler<EditorPresentationDTO> handler, ParmsGetEditorPresentation p);
	public static native void getAttributes(ServiceResponseHandler<AttributeDTO[]> handler, ParmsGetAttributes p);
	/**
	 * This method and the next both take ParmsApprovals and return UIItemDTO arrays, so they
	 * differ only in the service they reach.
	 */
	public static native void getApprovalTypes(ServiceResponseHandler<UIItemDTO[]> handler, ParmsApprovals p);
	public static native void getApprovalStates(ServiceResponseHandler<UIItemDTO[]> handler, ParmsApprovals p);
	/**
	 * Reuses ParmsGetAllValues from getAllValues rather than a class of its own, so fields added
	 * there are visible to both calls.
	 */
	public static native void getWorkItemEditableProperties(ServiceResponseHandler<WorkItemEditableProperties> handler, ParmsGetAllValues p);
	public static native void getValueSets(ServiceResponseHandler<UIItemSetDTO[]> handler, ParmsGetValueSets p);
	
	public final static class ParmsOSLCTypeBinding {
		public String projectAreaItemId;
		public String oslcTypeId;
	}
	
	public final static class ParmsGetReleases {
		public String projectAreaItemId;
		public boolean includeArchived;
	}
	/**
	 * The releases field is a single String, not an array, so all releases travel in one value.
	 */
	public final static class ParmsPostReleases	{
		public String projectAreaItemId;
		public String releases;
	}
	public final static class ParmsGetWorkItemCategories
	{
		public String projectAreaItemId;
		
		/**
		 * Declared native and returns its own type, so calls can be chained on one object.
		 */
		public native ParmsGetWorkItemCategories projectAreaItemId(String _projectAreaItemId);
	}
	

	public final static class ParmsGetWorkItemTimelines	{
		public String projectAreaItemId;
	}
	
	public final static class ParmsGetWorkItemTeamAreas	{
		public String projectAreaItemId;
	}
	
	/**
	 * As with ParmsPostReleases, all categories are carried in the single categories string.
	 */
	public final static class ParmsPostWorkItemCategories {
		public String projectAreaItemId;
		public String categories;
	}
	
	public final static class ParmsGetWorkItems {
		public String projectAreaItemId;
		public String[] s;
		public String[] a;
		/**
		 * Boxed Boolean fields stay null until set, which keeps "not given" apart from false.
		 */
		public Boolean includeLinks;
		public Boolean includeApprovals;
	}
	
	public final static class ParmsWorkItem {
		/**
		 * A primitive int, so an object created without setting it holds 0 here rather than null.
		 */
		public int id;
		public String itemId;
		/**
		 * Primitive boolean, so it is false unless set.
		 */
		public boolean includeHistory;
		
		public native ParmsWorkItem id(int _id);
		public native ParmsWorkItem itemId(String itemId);
		public native ParmsWorkItem includeHistory(boolean includeHistory);
	}
	
	public final static class ParmsGetAllValues	{
		public String itemId;
		public String newWorkItem;
		public String projectAreaItemId;
		public String categoryItemId;
		public String intervalItemId;
		public String[] ids;
		public String workflowActionId;
		public String typeId;
		public Boolean ignoreDependencies;
		public Boolean absoluteURIs;
		public Boolean includeArchived;
		public Boolean ignoreScriptBasedAttributeAdvisors;
		/**
		 * The identifiers and values are two separate arrays; nothing in this class ties their
		 * lengths or order together.
		 */
		public String[] changedAttributeIdentifiers;
		/**
		 * Object[] allows values of mixed types in one array.
		 */
		public Object[] changedAttributeValues;
	}
	
	public final static class ParmsGetWorkItemTypes {
		public String projectAreaItemId;
	}
	
	public final static class ParmsGetValues {
		public String attributeName;
		public String itemId;
		public String typeId;
		public String projectAreaItemId;
		public String status;
		public String actionId;
		public String categoryItemId;
		public String intervalItemId;
		public String[] attributeIdentifiers;
		/**
		 * Like changedAttributeValues, this is an Object[] kept beside a separate String[] of
		 * identifiers.
		 */
		public Object[] attributeValues;
		public Boolean absoluteURIs;
		public Boolean includeArchived;
	}
	
	public final static class ParmsGetHasWorkItemChanged {
		public String itemId;
		public String stateId;
		public String[] targetLinkItemIds;
		public String[] targetLinkTypes;
	}
	
	public final static class ParmsGetAllQueryableValues {
		public String projectAreaItemId;
		public String attributeId;
		public Boolean includeArchived;
	}
	
	public final static class ParmsGetEnumerationValues {
		public String enumerationId;
		public String projectAreaItemId;
		public Boolean includeArchived;
	}
	
	public final static class ParamsPostWorkItem {
		public String itemId;
		public String stateId;
		public String id;
		public String projectAreaItemId;
		public Boolean move;
		public String action;
		public String[] attributeIdentifiers;
		/**
		 * Unlike ParmsGetAllValues and ParmsGetValues, the values here are typed String[] rather
		 * than Object[].
		 */
		public String[] attributeValues;
		public String[] updateLinks;
		public String[] updateApprovals;
		public String[] additionalSaveParameters;
		public Boolean absoluteURIs;
		/**
		 * A primitive boolean, unlike the boxed absoluteURIs beside it, so it is always present
		 * with false as its default.
		 */
		public boolean sanitizeHTHML;
		public String type;
	}
	
	public final static class ParamsPostDeleteWorkItems	{
		public String[] workItemIds;
	}
	
	public final static class ParamsGetIterations {
		public String projectAreaItemId;
		/**
		 * Primitive, so archived iterations are left out by default unless this is set to true.
		 */
		public boolean includeArchived;
		
		public native ParamsGetIterations projectAreaItemId(String _projectAreaItemId);
		public native ParamsGetIterations includeArchived(boolean includeArchived);
	}
	
	public final static class ParamsTransformWikiContent {
		public String wikiSource;
	}
	
	/**
	 * Serves as the result type of transformWikiSource and has native chaining methods like the
	 * parameter classes.
	 */
	public final static class WikiContent {
		public String htmlText;
		public String wikiText;
		
		public native WikiContent htmlText(String htmlText);
		public native WikiContent wikiText(String wikiText);
	}

	public final static class ParmsGetDynamicAttributesPropertiesConfiguration {
		public String projectAreaItemId;
	}

	public final static class ParmsGetRequiredAttributesConfiguration {
		public String projectAreaItemId;
	}
	
	public final static class ParmsGetAllProjectAreas {
		/**
		 * Both flags are primitive and default to false; nothing here stops a caller from setting
		 * both to true.
		 */
		public boolean hideArchivedProjects;
		public boolean onlyArchivedProjects;
		public String projectAreaItemId;
		
		public native ParmsGetAllProjectAreas hideArchivedProjects(boolean hideArchivedProjects);
		public native ParmsGetAllProjectAreas onlyArchivedProjects(boolean onlyArchivedProjects);
		public native ParmsGetAllProjectAreas projectAreaItemId(String projectAreaItemId);
	}
	
	public final static class ParamsGetAccessContexts {
		public String projectAreaItemId;
		public String workItemItemId;
		public String nameFilter;
		/**
		 * A primitive int, so a caller who never sets it leaves 0 in this field.
		 */
		public int maxResults;
		public String contextId;
	}
	
	public final static class ParmsGetTeamMembers {
		public String projectAreaItemId;
		public String[] forcedUserItemIds;
	}
	
	public final static class ParmsGetEditorPresentation {
		public String projectAreaItemId;
		public String typeId;
		public String itemId;
		public String target;
	}
	
	public final static class ParmsGetAttributes {
		public String projectAreaItemId;
		/**
		 * Held as a plain string beside projectAreaItemId; nothing in this class checks that the
		 * two belong together.
		 */
		public String projectAreaConfigurationStateId;
		public String filter;
		public Boolean iconsOnly;
		public String attributeType;
		/**
		 * Boxed like iconsOnly, so a null here differs from an explicit false.
		 */
		public Boolean forceFetch;
	}
	
	public final static class ParmsApprovals {
		public String projectAreaItemId;
		public Boolean absoluteURIs;
	}
	
	public final static class ParmsGetValueSets {
		public String[] attributeNames;
		public String itemId;
		public String typeId;
		public String projectAreaItemId;
		public String actionId;
		public String resolution;
		public String[] attributeIdentifiers;
		public Object[] attributeValues;
		/**
		 * The only boolean in this class; its boxed form leaves it null unless set.
		 */
		public Boolean includeArchived;
	}
}
