/*
 * Turns work item query results, or plain lists of work item handles, into REST result set DTOs
 * made of column headers and rows. Headers are built from queryable attributes, and each row holds
 * one label, one icon URL and one info list per header, in the same order, so row entries line up
 * with headers by position. Per-call caches of workflow info (keyed by work item type) and label
 * providers (keyed by attribute identifier) are shared across all rows of one conversion. A static
 * flag set once from the OSGi package admin chooses which of two row builders the query path uses.
 */
package com.ibm.team.workitem.service.internal.rest;

import com.ibm.team.calm.foundation.common.linking.IProjectLinkingContext;
import com.ibm.team.calm.foundation.server.linking.ProjectLinkingContext;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.query.rest.dto.ColumnHeaderDTO;
import com.ibm.team.workitem.common.internal.query.rest.dto.ListDTO;
import com.ibm.team.workitem.common.internal.query.rest.dto.RestFactory;
import com.ibm.team.workitem.common.internal.query.rest.dto.ResultRowDTO;
import com.ibm.team.workitem.common.internal.query.rest.dto.ResultSetDTO;
import com.ibm.team.workitem.common.internal.query.rest.dto.UIItemDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.LinkDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.LinkTypeDTO;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.query.ResultSize;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.internal.AttributeServerLabelProviderFactory;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;
import com.ibm.team.workitem.service.internal.WorkItemServicePlugin;
import com.ibm.team.workitem.service.internal.rest.query.Messages;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

/**
 * This class converts query results and related information into DTOs.
 */
public class QueryResultConverter {
	private final IWorkItemCommon fWorkItemCommon;
	private final IRepositoryItemService fRepoItemService;
	/**
	 * Used for link, item, approval, comment and generic conversions; its fAuditableCommon also
	 * resolves handles and looks up attributes.
	 */
	private final DTOConverter fDtoConverter;
	/**
	 * Combined with each work item by Location.namedLocation to form the row's location URI.
	 */
	private final String fRequestRepositoryUrl;
	/**
	 * Passed to every label provider this class creates, so labels follow the client's locale.
	 */
	private final Locale fClientLocale;
	/**
	 * Written only by the static initializer below and read only by
	 * convertQueryResultToResultSetDTO to pick a row builder.
	 */
	private static boolean isQPfromRTC60installed = false;
	
	static {
		// Asks the package admin service for every installed bundle with the symbolic name
		// "com.ibm.team.qp"; the empty string is passed as the version range argument.
		try {
			BundleContext bc = WorkItemServicePlugin.getDefault().getBundle().getBundleContext();
			ServiceReference ref = bc.getServiceReference(PackageAdmin.class.getName());
			if (ref!=null) {
				Object serviceObj = bc.getService(ref);
				if (serviceObj instanceof PackageAdmin) {
					PackageAdmin packageAdmin = (PackageAdmin) serviceObj;
					Bundle[] bundles = packageAdmin.getBundles("com.ibm.team.qp", "");
					if (bundles != null) {
						for (Bundle bundle : bundles) {
							// True for any version other than 1.0.x. For example, 1.0.3 gives
							// false, while 1.1.0 or 2.0.0 gives true; the loop stops at the first
							// bundle that sets the flag.
							isQPfromRTC60installed = ((bundle.getVersion().getMajor()!=1)||(bundle.getVersion().getMinor()!=0));
							if (isQPfromRTC60installed) break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while probing sets the flag to true. If there is no service, no matching
			// bundle, or the service has an unexpected type, it stays false.
			isQPfromRTC60installed = true;
		}
	}
	
	public QueryResultConverter(IWorkItemCommon workItemCommon, IRepositoryItemService repoItemService, DTOConverter dtoConverter, String requestRepositoryUrl, Locale clientLocale) {
		fWorkItemCommon = workItemCommon;
		fRepoItemService = repoItemService;
		fDtoConverter = dtoConverter;
		fRequestRepositoryUrl = requestRepositoryUrl;
		fClientLocale = clientLocale;
	}

	/**
	 * Converts a query result into a result set DTO.
	 * @param result Query result with work items as results.
	 * @param columns Attributes determining the columns to be included in the result.
	 * @param maxResults Maximum number of results to include in the result set.
	 * @param includeItemIdColumn Should a column for the item ID be included in the result set?
	 * @param projectArea Context in which the query was executed.
	 * @return Result set DTO.
	 * @throws TeamRepositoryException
	 */
	public ResultSetDTO convertQueryResultToResultSetDTO(IQueryResult<IResolvedResult<IWorkItem>> result, List<IQueryableAttribute> columns, int maxResults, boolean absoluteURIs, boolean includeItemIdColumn, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// Create the result set
		ResultSetDTO resultSet = createResultSetDto(result);
		
		// Add the column, i.e. headers
		createColumnDtos(columns, includeItemIdColumn, projectArea, resultSet);
		
		// Add the rows
		Map<String,IServerLabelProvider> labelProviders = new HashMap<String,IServerLabelProvider>();
		// Both caches live only for this call, so workflow infos and label providers are reused
		// across rows but not across requests.
		Map<String,IWorkflowInfo> workflowInfos = new HashMap<String,IWorkflowInfo>();
		int size = 0;
		// hasNext is checked first, so size only advances while items remain. With maxResults 2,
		// size 0 and 1 pass and 2 stops the loop, giving at most two rows. A maxResults of zero or
		// less yields no rows.
		while(result.hasNext(null) && (size++ < maxResults)) {
			// Depending on the installed QP version, the row is added here or by the row creation itself
			if (isQPfromRTC60installed) {
				// In this branch the returning builder is used and the row is appended here. That
				// builder also treats "contributor" attributes as items unless
				// RestUtils.isVSClient() is true.
				IResolvedResult<IWorkItem> rr = result.next(null);
				IWorkItem item = rr.getItem();
				ResultRowDTO rowDTO = createWorkItemRowDto(item, columns, absoluteURIs, includeItemIdColumn, labelProviders, workflowInfos);
				List<ResultRowDTO> rows = resultSet.getRows();
				rows.add(rowDTO);
			} else {
				// Here the void builder appends the row to resultSet itself.
				createWorkItemRowDto(result.next(null).getItem(), columns, absoluteURIs, includeItemIdColumn, labelProviders, workflowInfos, resultSet);
			}
		}
		// Header and row columns match in order, with the item ID column last in both when
		// requested.
		return resultSet;
	}

	/**
	 * Converts a list of work item handles into a result set DTO.
	 * @param workItems List of work item handles to represent in a result set.
	 * @param attributes List of attribute IDs to include in the results.
	 * @param projectArea Context handle for resolving attributes.
	 * @return Result set DTO.
	 * @throws TeamRepositoryException
	 */
	public ResultSetDTO convertToResultSetDTO(List<IWorkItemHandle> workItems, List<String> attributes, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// Create the result set
		ResultSetDTO resultSet = RestFactory.eINSTANCE.createResultSetDTO();
		
		// Create the profile for resolving the work item handles
		List<IQueryableAttribute> columns = resolveAttributes(attributes, projectArea);
		// Computing the profile from the requested columns makes the resolved work items carry the
		// attributes the rows will read.
		IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
		// Unknown attribute IDs were already dropped by resolveAttributes, so headers and profile
		// cover the same columns.
		ItemProfile<IWorkItem> profile = factory.computeProfile(columns);
		
		// Add the column, i.e. headers
		createColumnDtos(columns, false, projectArea, resultSet);
		
		// Add the rows
		if (!workItems.isEmpty()) {
			// Resolution happens only for a non-empty list; an empty list returns a result set
			// with headers and no rows. Unlike the query path, no total count, limit or token is
			// set, no item ID column is added, and icon URLs are path-only.
			List<IWorkItem> result = fDtoConverter.fAuditableCommon.resolveAuditables(workItems, profile, null);
			Map<String,IServerLabelProvider> labelProviders = new HashMap<String,IServerLabelProvider>();
			Map<String,IWorkflowInfo> workflowInfos = new HashMap<String,IWorkflowInfo>();
			for (IWorkItem workItem : result) {
				createWorkItemRowDto(workItem, columns, false, false, labelProviders, workflowInfos, resultSet);
			}
		}
		return resultSet;
	}
	
	/**
	 * Creates the column headers for a represented list of column header keys.
	 * @param columns List of column header keys.
	 * @param projectArea Context of the query.
	 * @param resultSet Result set to create the column headers in.
	 * @throws TeamRepositoryException
	 */
	public void populateColumnDtos(List<String> columns, IProjectAreaHandle projectArea, ResultSetDTO resultSet) throws TeamRepositoryException {
		// Column keys are mapped to attributes first, silently dropping keys the project area does
		// not know, then only headers are added.
		List<IQueryableAttribute> attributes = resolveAttributes(columns, projectArea);
		createColumnDtos(attributes, false, projectArea, resultSet);
	}
	
	/**
	 * Creates result rows for a set of work items
	 * @param workItems Set of work items
	 * @param columns List of columns. The order determines the order of attributes in the result.
	 * @param projectArea Context of the query.
	 * @return Result row DTOs for the work items
	 * @throws TeamRepositoryException
	 */
	public List<ResultRowDTO> createWorkItemRowDtos(List<IWorkItem> workItems, List<String> columns, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// Create all attributes for the given context
		IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
		// Every queryable work item attribute for the project area is loaded on each call and
		// indexed by identifier.
		List<IQueryableAttribute> attributes = factory.findAllAttributes(projectArea, fDtoConverter.fAuditableCommon, null);
		// Create a map to find the respective attribute for an ID
		Map<String,IQueryableAttribute> map = createMap(attributes);
		// Look up the attributes for the requested columns.
		ArrayList<IQueryableAttribute> columnAttributes = new ArrayList<IQueryableAttribute>(columns.size());
		for (String column : columns) {
			// External column IDs are converted to internal attribute IDs before the map lookup,
			// since the map is keyed by getIdentifier.
			Identifier<IAttribute> identifier = Identifier.create(IAttribute.class, column);
			String internalIdentifier = WorkItemAttributes.getAttributeId(identifier);
			IQueryableAttribute attribute = map.get(internalIdentifier);
			// Unlike resolveAttributes, unknown columns are kept as null entries. A null attribute
			// matches neither instanceof test in the row builder, so it still yields an empty
			// label, an empty icon string and an empty info list, keeping positions aligned with
			// the requested columns.
			columnAttributes.add(attribute);
		}
		
		// Create result rows for the work items
		List<ResultRowDTO> result = new ArrayList<ResultRowDTO>();
		Map<String,IServerLabelProvider> labelProviders = new HashMap<String,IServerLabelProvider>();
		Map<String,IWorkflowInfo> workflowInfos = new HashMap<String,IWorkflowInfo>();
		for (IWorkItem workItem : workItems) {
			// Rows are built with relative icon paths and no item ID column, using the returning
			// builder.
			result.add(createWorkItemRowDto(workItem, columnAttributes, false, false, labelProviders, workflowInfos));			
		}
		return result;
	}
	
	/**
	 * Copies paging data from the query result: total, estimated total, the limit taken from
	 * getTotalAvailable, the start index and the result token's UUID.
	 */
	private ResultSetDTO createResultSetDto(IQueryResult<IResolvedResult<IWorkItem>> result) throws TeamRepositoryException {
		ResultSetDTO dto = RestFactory.eINSTANCE.createResultSetDTO();
		ResultSize resultSize = result.getResultSize(null);
		dto.setTotalCount(resultSize.getTotal());
		dto.setEstimatedTotal(resultSize.getEstimatedTotal());
		dto.setLimit(resultSize.getTotalAvailable());
		dto.setStartIndex(result.getStartIndex());
		dto.setToken(result.getToken(null).getUuidValue());
		return dto;
	}

	private void createColumnDtos(List<IQueryableAttribute> columns, boolean includeItemIdColumn, IProjectAreaHandle projectArea, ResultSetDTO resultSet) throws TeamRepositoryException {
		// Add the column, i.e. header
		IProjectLinkingContext linkingContext = new ProjectLinkingContext(projectArea, fRepoItemService);
		for (IQueryableAttribute column : columns) {			
			ColumnHeaderDTO header = RestFactory.eINSTANCE.createColumnHeaderDTO();
			header.setAttributeId(column.getIdentifier());
			header.setAttributeType(column.getAttributeType());
			header.setLabel(getColumnHeaderLabel(column));
			header.setIsOrderable(AttributeHelper.isOrderable(column));
			header.setAlignment(AttributeHelper.getAlignment(column).name());
			header.setIconOnly(AttributeHelper.showIconOnly(column));
			header.setLabelOnly(AttributeHelper.showLabelOnly(column));
			header.setWidth(AttributeHelper.getDefaultWidth(column));
			header.setColor(AttributeHelper.getColor(column));

			// Only link columns carry extra header info: the link type of their end point.
			if (column instanceof QueryableLinkAttribute) {
				IEndPointDescriptor endPoint = ((QueryableLinkAttribute) column).getEndPointDescriptor();
				LinkTypeDTO linkType = fDtoConverter.convertLinkType(endPoint, linkingContext);
				header.setInfo(linkType);
			}
			resultSet.getHeaders().add(header);
		}
		// Added after all attribute headers, matching the row builders, which append the item ID
		// entry last.
		if (includeItemIdColumn) {
			ColumnHeaderDTO dto = RestFactory.eINSTANCE.createColumnHeaderDTO();
			dto.setAttributeId("itemId");
			dto.setAttributeType("String");
			dto.setLabel("itemId");
			dto.setIsOrderable(false);
			resultSet.getHeaders().add(dto);
		}
	}

	/**
	 * Appends one row to resultSet. Rows have the same layout as the returning overload's, but
	 * this one has no "contributor" branch.
	 */
	private void createWorkItemRowDto(IWorkItem workItem, List<IQueryableAttribute> columns, boolean absoluteURIs, boolean includeItemIdColumn, Map<String,IServerLabelProvider> labelProviders, Map<String,IWorkflowInfo> workflowInfos, ResultSetDTO resultSet) throws TeamRepositoryException {
		// Get the workflow info for the work item, needed for icons
		IWorkflowInfo workflowInfo = workflowInfos.get(workItem.getWorkItemType());
		// Workflow info is looked up once per work item type and cached. A null lookup result is
		// stored too, so it is fetched again for the next item of that type.
		if (workflowInfo == null) {
			workflowInfo = fWorkItemCommon.findWorkflowInfo(workItem, null);
			workflowInfos.put(workItem.getWorkItemType(), workflowInfo);
		}
		
		// Create the row
		ResultRowDTO rowDTO = RestFactory.eINSTANCE.createResultRowDTO();
		rowDTO.setItemId(workItem.getItemId().getUuidValue());
		rowDTO.setStateId(workItem.getStateId().getUuidValue());
		rowDTO.setId(String.valueOf(workItem.getId()));
		// The state group falls back to 0 when no workflow info was found.
		rowDTO.setStateGroup(workflowInfo != null ? workflowInfo.getStateGroup(workItem.getState2()) : 0);
		rowDTO.setLocationUri(com.ibm.team.repository.common.Location.namedLocation(workItem, fRequestRepositoryUrl).toString());

		// Lazy initialization
		IWorkItemReferences generalReferences = null;

		// Create column entry per attribute
		for (IQueryableAttribute attribute : columns) {
			String label = null;
			URL icon = null;
			// Every column gets its own info list, even when it stays empty, so the three row
			// lists stay aligned with the headers.
			ListDTO info = RestFactory.eINSTANCE.createListDTO();

			// Work item attributes
			if (attribute instanceof QueryableWorkItemAttribute) {
				QueryableWorkItemAttribute workItemAttribute = (QueryableWorkItemAttribute) attribute;
				IAttribute workitemAttribute = workItemAttribute.getAttribute();
				// When the work item lacks the attribute, the column keeps a null label and no
				// icon, which become empty strings below.
				if (workItem.hasAttribute(workitemAttribute)) {
					Object value = workItem.getValue(workitemAttribute);
					// Hierarchical names for categories
					if (value instanceof ICategoryHandle) {
						ICategoryHandle category = (ICategoryHandle) value;
						// Category values are labelled with their full hierarchical name instead
						// of going through a label provider.
						label = fWorkItemCommon.resolveHierarchicalName(category, null);
					} else {
						IServerLabelProvider labelProvider  = labelProviders.get(attribute.getIdentifier());
						// Each provider is created with the workflow info of the first row that
						// needs it, then cached per attribute identifier for later rows.
						if (labelProvider == null) {
							labelProvider = AttributeServerLabelProviderFactory.createLabelProvider(workitemAttribute,
													workflowInfo, fClientLocale, fWorkItemCommon);
							labelProviders.put(attribute.getIdentifier(), labelProvider);
						}
						// The attribute type picks the rendering. List, item, approvals and
						// comments values fill the info list and leave label and icon empty. Every
						// other type gets a text label and icon from the provider.
						if (AttributeTypes.isItemListAttributeType(attribute.getAttributeType()) || AttributeTypes.isEnumerationListAttributeType(attribute.getAttributeType()) || "stringList".equals(attribute.getAttributeType())) {
							handleListTypeAttribute(info, workitemAttribute, value, fDtoConverter, absoluteURIs);
						} else if ("item".equals(attribute.getAttributeType())) {
							handleItemTypeAttribute(info, value, fDtoConverter);
						} else if (("approvals".equals(attribute.getAttributeType()))) {
							handleApprovalsTypeAttribute(info, workitemAttribute, workItem, fDtoConverter);
						} else if ("comments".equals(attribute.getAttributeType())) {
							handleCommentsTypeAttribute(info, workitemAttribute, value, fDtoConverter, absoluteURIs);
						} else {
							((AttributeServerLabelProviderFactory.ServerLabelProvider) labelProvider).setWorkflowInfo(workflowInfo);
							label = labelProvider.getText(value);
							icon = labelProvider.getImageUrl(value);
						}
					}
				}
			} else if (attribute instanceof QueryableLinkAttribute) {
				handleQueryableLinkAttribute(info, generalReferences, attribute, workItem, fDtoConverter);
			}

			// Add an entry for every column represented by a attribute
			rowDTO.getLabels().add(label != null ? label : "");
			// With absoluteURIs the full icon URL is sent; otherwise only its path part, without
			// scheme, host and port. A missing icon becomes "".
			String iconUrlString = icon != null ? (absoluteURIs ? icon.toString() : icon.getPath()) : "";
			rowDTO.getIconUrls().add(iconUrlString);
			rowDTO.getInfo().add(info);
		}
		// If there should be a column for item ID we append the DTO to the end of the result rows.
		if (includeItemIdColumn) {
			// The item ID column shows the item UUID as its label, with no icon and an empty info
			// list.
			String label = workItem.getItemId().getUuidValue();
			rowDTO.getLabels().add(label);
			rowDTO.getIconUrls().add("");
			ListDTO info = RestFactory.eINSTANCE.createListDTO();
			rowDTO.getInfo().add(info);
		}
		resultSet.getRows().add(rowDTO);
	}

	/**
	 * Builds and returns one row without adding it anywhere. It mirrors the void overload, plus a
	 * "contributor" branch.
	 */
	private ResultRowDTO createWorkItemRowDto(IWorkItem workItem, List<IQueryableAttribute> columns, boolean absoluteURIs, boolean includeItemIdColumn, Map<String,IServerLabelProvider> labelProviders, Map<String,IWorkflowInfo> workflowInfos) throws TeamRepositoryException {
		// Get the workflow info for the work item, needed for icons
		IWorkflowInfo workflowInfo = workflowInfos.get(workItem.getWorkItemType());
		if (workflowInfo == null) {
			workflowInfo = fWorkItemCommon.findWorkflowInfo(workItem, null);
			workflowInfos.put(workItem.getWorkItemType(), workflowInfo);
		}
		
		// Create the row
		ResultRowDTO rowDTO = RestFactory.eINSTANCE.createResultRowDTO();
		rowDTO.setItemId(workItem.getItemId().getUuidValue());
		rowDTO.setStateId(workItem.getStateId().getUuidValue());
		rowDTO.setId(String.valueOf(workItem.getId()));
		rowDTO.setStateGroup(workflowInfo != null ? workflowInfo.getStateGroup(workItem.getState2()) : 0);
		rowDTO.setLocationUri(com.ibm.team.repository.common.Location.namedLocation(workItem, fRequestRepositoryUrl).toString());

		// Lazy initialization
		IWorkItemReferences generalReferences = null;

		// Create column entry per attribute
		for (IQueryableAttribute attribute : columns) {
			String label = null;
			URL icon = null;
			ListDTO info = RestFactory.eINSTANCE.createListDTO();

			// Work item attributes
			if (attribute instanceof QueryableWorkItemAttribute) {
				QueryableWorkItemAttribute workItemAttribute = (QueryableWorkItemAttribute) attribute;
				IAttribute workitemAttribute = workItemAttribute.getAttribute();
				if (workItem.hasAttribute(workitemAttribute)) {
					Object value = workItem.getValue(workitemAttribute);
					// Hierarchical names for categories
					if (value instanceof ICategoryHandle) {
						ICategoryHandle category = (ICategoryHandle) value;
						label = fWorkItemCommon.resolveHierarchicalName(category, null);
					} else {
						IServerLabelProvider labelProvider  = labelProviders.get(attribute.getIdentifier());
						if (labelProvider == null) {
							labelProvider = AttributeServerLabelProviderFactory.createLabelProvider(workitemAttribute,
													workflowInfo, fClientLocale, fWorkItemCommon);
							labelProviders.put(attribute.getIdentifier(), labelProvider);
						}
						if (AttributeTypes.isItemListAttributeType(attribute.getAttributeType()) || AttributeTypes.isEnumerationListAttributeType(attribute.getAttributeType()) || "stringList".equals(attribute.getAttributeType())) {
							handleListTypeAttribute(info, workitemAttribute, value, fDtoConverter, absoluteURIs);
						} else if ("item".equals(attribute.getAttributeType())) {
							handleItemTypeAttribute(info, value, fDtoConverter);
						} else if (("contributor".equals(attribute.getAttributeType())) && (!RestUtils.isVSClient())) {
							handleItemTypeAttribute(info, value, fDtoConverter);
						} else if (("approvals".equals(attribute.getAttributeType()))) {
							handleApprovalsTypeAttribute(info, workitemAttribute, workItem, fDtoConverter);
						} else if ("comments".equals(attribute.getAttributeType())) {
							handleCommentsTypeAttribute(info, workitemAttribute, value, fDtoConverter, absoluteURIs);
						} else {
							((AttributeServerLabelProviderFactory.ServerLabelProvider) labelProvider).setWorkflowInfo(workflowInfo);
							label = labelProvider.getText(value);
							icon = labelProvider.getImageUrl(value);
						}
					}
				}
			} else if (attribute instanceof QueryableLinkAttribute) {
				handleQueryableLinkAttribute(info, generalReferences, attribute, workItem, fDtoConverter);
			}

			// Add an entry for every column represented by a attribute
			rowDTO.getLabels().add(label != null ? label : "");
			String iconUrlString = icon != null ? (absoluteURIs ? icon.toString() : icon.getPath()) : "";
			rowDTO.getIconUrls().add(iconUrlString);
			rowDTO.getInfo().add(info);
		}
		// If there should be a column for item ID we append the DTO to the end of the result rows.
		if (includeItemIdColumn) {
			String label = workItem.getItemId().getUuidValue();
			rowDTO.getLabels().add(label);
			rowDTO.getIconUrls().add("");
			ListDTO info = RestFactory.eINSTANCE.createListDTO();
			rowDTO.getInfo().add(info);
		}
		return rowDTO;
	}

	private void handleQueryableLinkAttribute(ListDTO info, IWorkItemReferences references, IQueryableAttribute attribute, IWorkItem workItem, DTOConverter converter) throws TeamRepositoryException {
		// The work item's references are resolved here when none are passed in; the resolved
		// object is not handed back to the caller.
		if (references == null) {
			references = fWorkItemCommon.resolveWorkItemReferences(workItem, null);
		}
		QueryableLinkAttribute linkAttribute = (QueryableLinkAttribute) attribute;
		IEndPointDescriptor endPoint = linkAttribute.getEndPointDescriptor();
		// One LinkDTO is added per reference at the column's end point, converted in the work
		// item's own project area.
		for (IReference reference : references.getReferences(endPoint)) {
			LinkDTO link = converter.convertLink(reference, workItem.getProjectArea());
			info.getItem().add(link);
		}
	}

	private void handleItemTypeAttribute(ListDTO info, Object value, DTOConverter converter) {
		// Non-handle values, including null, add nothing, so the column's info list stays empty.
		if (value instanceof IItemHandle) {
			IItemHandle handle = (IItemHandle) value;
			info.getItem().add(converter.convertToItemTypeDTO(handle));
		}
	}

	private void handleApprovalsTypeAttribute(ListDTO info, IAttribute attribute, IWorkItem workItem, DTOConverter converter) throws TeamRepositoryException {
		// Approvals come straight from the work item, not from the value read for the column. They
		// are grouped by descriptor, and each group becomes one item DTO.
		Map<IApprovalDescriptor, Collection<IApproval>> descriptors = WorkItemApprovals.groupByApprovalDescriptors(workItem.getApprovals());
		for (Map.Entry<IApprovalDescriptor, Collection<IApproval>> element : descriptors.entrySet()) {
			info.getItem().add(converter.convertApprovalsToItemDTO(element.getKey(), element.getValue()));
		}						
	}

	private void handleCommentsTypeAttribute(ListDTO info, IAttribute attribute, Object value, DTOConverter converter, boolean absoluteURIs) {
		if (value instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<IComment> comments = (List<IComment>) value;
			// Only the last comment in the list is sent. For example, with three comments, get(2)
			// is converted; an empty list adds nothing.
			if ((comments != null) && (!comments.isEmpty())) {
				IComment lastComment = comments.get(comments.size() - 1);
				info.getItem().add(converter.convertCommentToItemDTO(lastComment));
			}
		}
	}

	private void handleListTypeAttribute(ListDTO info, IAttribute attribute, Object value, DTOConverter converter, boolean absoluteURIs) throws TeamRepositoryException {
		IEnumeration<? extends ILiteral> enumeration = null;
		// The enumeration is resolved only for enumeration-list attributes and serves to map
		// literal identifiers to literals.
		if (AttributeTypes.isEnumerationListAttributeType(attribute.getAttributeType())) {
			enumeration = fWorkItemCommon.resolveEnumeration((IAttributeHandle) attribute.getItemHandle(), null);
		}
		// Values that are not lists, including null, leave the info list empty.
		if (value instanceof List<?>) {
			List<?> listValue = (List<?>) value;
			for (Iterator<?> iterator = listValue.iterator(); iterator.hasNext();) {
				Object cur = iterator.next();
				if (cur instanceof IItemHandle) {
					IItemHandle handle = (IItemHandle) cur;
					info.getItem().add(converter.convertToItemTypeDTO(handle));
				} else if (cur instanceof Identifier && enumeration != null) {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					ILiteral enumerationLiteral = enumeration.findEnumerationLiteral((Identifier) cur);
					if (enumerationLiteral != null) {
						UIItemDTO dto = converter.convertGeneric(enumerationLiteral, IDTOConversionService.NORMAL_LABELS, false);
						info.getItem().add(dto);
					}
				} else {
					// Any other element, such as a string, goes through the generic converter with
					// normal labels.
					info.getItem().add(converter.convertGeneric(cur, IDTOConversionService.NORMAL_LABELS, false));
				}
			}
		}
	}
	
	private String getColumnHeaderLabel(IQueryableAttribute attribute) {
		if ("comments".equals(attribute.getAttributeType())) {
			// Comment columns get a localized fixed label instead of the attribute's display name.
			return Messages.getClientString("QueryRestService.COMMENTS_COLUMN_NAME");
		} else {
			return attribute.getDisplayName();
		}
	}

	private List<IQueryableAttribute> resolveAttributes(List<String> attributes, IProjectAreaHandle projectArea)	throws TeamRepositoryException {
		ArrayList<IQueryableAttribute> columnAttributes = new ArrayList<IQueryableAttribute>(attributes.size());
		IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
		List<IQueryableAttribute> allAttributes = factory.findAllAttributes(projectArea, fDtoConverter.fAuditableCommon, null);
		Map<String,IQueryableAttribute> map = createMap(allAttributes);
		// Request order is kept and duplicate IDs produce duplicate columns; IDs with no matching
		// attribute are dropped.
		for (String column : attributes) {
			Identifier<IAttribute> identifier = Identifier.create(IAttribute.class, column);
			String internalIdentifier = WorkItemAttributes.getAttributeId(identifier);
			IQueryableAttribute attribute = map.get(internalIdentifier);
			if (attribute != null) {
				columnAttributes.add(attribute);
			}
		}
		return columnAttributes;
	}

	private Map<String,IQueryableAttribute> createMap(List<IQueryableAttribute> attributes) {
		HashMap<String,IQueryableAttribute> map = new HashMap<String, IQueryableAttribute>();
		for (IQueryableAttribute attribute : attributes) {
			// If two attributes share an identifier, the later one in the list replaces the
			// earlier.
			map.put(attribute.getIdentifier(), attribute);
		}
		return map;
	}
}
