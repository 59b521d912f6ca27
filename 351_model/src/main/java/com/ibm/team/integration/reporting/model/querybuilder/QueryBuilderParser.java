package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.utils.SanitizeUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.filters.DateRangeFilterItem;
import com.ibm.team.integration.reporting.model.filters.EnumerationFilterItem;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems._FilterItem;
import com.ibm.team.integration.reporting.model.filters.TextFilterItem;
import com.ibm.team.integration.reporting.model.filters.UserSelectFilterItem;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public abstract class QueryBuilderParser {

	private EndpointBean dataSource;
	private Locale locale;

	public enum NodeFilterType {
		Unknown, Date, Text, Number, Enumeration, Boolean, User, URI, Projects,
		// Scoping identifies a node as being one of either
		// "Non-Global Projects" : All Projects in team:<url> or "Global Projects": All global projects
		// "Local Projects" : Project Areas [Project Area(s)]
		// "Global and Local Projects"
		Scoping
	}

	protected static final String VALUE_PLACEHOLDER = "<<value>>";
	public static final String xsdSchema = "http://www.w3.org/2001/XMLSchema#";
	public static final String xsdAnyUriPropertyId = "xsd:anyURI";

	protected IMetaModelManager metamodelManager;

	private class MetaTypeReference {
		String domainId;
		String domainLabel;
		IMetaType metaType;
		public MetaTypeReference(IMetaType metaType, String domainId, String domainLabel) {
			this.metaType = metaType;
			this.domainId = domainId;
			this.domainLabel = domainLabel;
		}
		/**
		 * Two references are equal when domain id and domain label match; the meta type is not
		 * compared. Only List.contains uses this, so hashCode is not relied on.
		 */
		public boolean equals(Object obj) {
			boolean isEqual = false;
			if (obj instanceof MetaTypeReference) {
				MetaTypeReference that = (MetaTypeReference) obj;
				isEqual = this.domainId.equals(that.domainId) && this.domainLabel.equals(that.domainLabel);
			}
			return isEqual;
		}
	}

	public QueryBuilderParser(EndpointBean dataSource, Locale locale) {
		this.dataSource = dataSource;
		this.locale = locale;
	}

	public void checkMetaModel(IMetaModelManager metamodelManager) throws ModelHandleException {
		// Stored before the lookup, so the manager is kept even when the check fails.
		this.metamodelManager = metamodelManager;
		// Locate the endpoint model from which to obtain the metamodel
		Map<String, IMetaModel> metaModels = metamodelManager.getMetaModelsForEndpointURL(dataSource.getEndpointURL());

		// A null map means no metadata was found for the data source's endpoint.
		if (metaModels == null) {
			// Display error message indicating the problem in obtaining the endpoint metadata
			throw new ModelHandleException("ErrorRetrievingEndPointMetaData");
		}
	}

	protected EndpointBean getDataSource() {
		return dataSource;
	}

	protected String getEndpointUrlFromDataSource() {
		return dataSource.getEndpointURL();
	}

	protected Locale getLocale() {
		return locale;
	}

	protected abstract IMetaType getMetaType(String domain, IMetaModelManager metamodelManager) throws ModelHandleException;

	protected abstract IMetaProperty getMetaProperty(String domain, String id) throws ModelHandleException;

	protected abstract String sanitizeValue(String val, SanitizeUtil.SanitizeValueType valueType);

	public boolean getDefaultResultColumns(String queryJson, IMetaModelManager metamodelManager, List<IMetaProperty> props, List<String[]> resourceTypes, String restrictedDomainKey) throws ModelHandleException {
		List<MetaTypeReference> metaTypeRefs = getMetaTypeReferences(queryJson, metamodelManager);
		int i = 0;
		for (MetaTypeReference metaTypeRef : metaTypeRefs) {
			String metaTypeRefDomainKey = new StringBuilder(String.valueOf(metaTypeRef.domainId)).append(":").append(metaTypeRef.domainLabel).toString();
			// The key has the form "domainId:domainLabel"; a null restriction accepts every
			// reference.
			if ((restrictedDomainKey == null) || (metaTypeRefDomainKey.equals(restrictedDomainKey))) {
				// i counts accepted references only, so the project name column is added just for
				// the first accepted one.
				getPropertiesForDefaultResultColumns(metaTypeRef, props, resourceTypes, i == 0);
				i++;
			}
		}
		// Always returns true; failures surface as exceptions.
		return true;
	}

	private List<MetaTypeReference> getMetaTypeReferences(String jsonString, IMetaModelManager metamodelManager) throws ModelHandleException {
		List<MetaTypeReference> metaTypes = new ArrayList<MetaTypeReference>();

		JsonFactory jsonfactory = new JsonFactory();
		JsonParser jsonParser = null;
		ObjectMapper mapper = null;
		JsonNode nextRecord = null;
		try {
			jsonParser = jsonfactory.createJsonParser(new StringReader(jsonString));
			mapper = new ObjectMapper(jsonfactory);
			nextRecord = mapper.readTree(jsonParser);
		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}

		// The document must hold an object under QueryBuilder with the top path group and its
		// group.
		ObjectNode root = (ObjectNode) nextRecord;
		ObjectNode topNode = (ObjectNode) root.get("QueryBuilder");
		JsonNode group = topNode.get(QueryBuilderConstants.topPathGroup).get(QueryBuilderConstants.group);
		getReferencesFromGroupNode(group, metamodelManager, metaTypes);

		return metaTypes;
	}

	private void getReferencesFromGroupNode(JsonNode group, IMetaModelManager metamodelManager, List<MetaTypeReference> metaTypes) throws ModelHandleException {
		JsonNode pathsAndGroups = group.get(QueryBuilderConstants.pathsAndGroups);
		if (pathsAndGroups == null || pathsAndGroups.size() <= 0) {
			return;
		}
		for (int i = 0; i < pathsAndGroups.size(); i++) {
			JsonNode path = pathsAndGroups.get(i).get(QueryBuilderConstants.path);
			JsonNode pathGroup = pathsAndGroups.get(i).get(QueryBuilderConstants.group);

			// An entry holding a group is recursed into and any path in it is ignored.
			if (pathGroup != null) {// In case of subgroups
				getReferencesFromGroupNode(pathGroup, metamodelManager, metaTypes);
			} else if (path != null) {
				JsonNode conditions = path.get(QueryBuilderConstants.conditions);
				// A path must have a conditions array.
				for (int j = 0; j < conditions.size(); j++) {
					JsonNode conditionJson = conditions.get(j).get(QueryBuilderConstants.condition);
					String domainId = conditionJson.get(QueryBuilderConstants.domain).getTextValue();
					String domainLabel = conditionJson.get(QueryBuilderConstants.domainLabel).getTextValue();

					IMetaType metaType = getMetaType(domainId, metamodelManager);
					if (metaType != null) {
						MetaTypeReference metaTypeRef = new MetaTypeReference(metaType, domainId, domainLabel);
						// Both the condition's domain and its optional target are collected;
						// duplicates by domain id and label are dropped, keeping first-seen order.
						if (!metaTypes.contains(metaTypeRef)) {
							metaTypes.add(metaTypeRef);
						}
					}

					JsonNode targetNode = conditionJson.get(QueryBuilderConstants.target);
					JsonNode targetLabelNode = conditionJson.get(QueryBuilderConstants.targetLabel);
					if (targetNode != null && targetLabelNode != null) {
						domainId = targetNode.getTextValue();
						domainLabel = targetLabelNode.getTextValue();
						metaType = getMetaType(domainId, metamodelManager);
						if (metaType != null) {
							MetaTypeReference metaTypeRef = new MetaTypeReference(metaType, domainId, domainLabel);
							if (!metaTypes.contains(metaTypeRef)) {
								metaTypes.add(metaTypeRef);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds to props and resourceTypes together, one entry each, so the same index in both lists
	 * describes one column; createJsonNodeForDefaultColumns depends on this.
	 */
	private void getPropertiesForDefaultResultColumns(MetaTypeReference metaTypeRef, List<IMetaProperty> props, List<String[]> resourceTypes, boolean includeProjectName) throws ModelHandleException {
		Locale loc = getLocale();

		boolean foundAMetaTypeProperty = false;
		IMetaType metaType = metaTypeRef.metaType;
		if (metaType == null)
			return;

		if (includeProjectName) {
			IMetaProperty p = metaType.getProjectNameProperty();
			if (p != null) {
				foundAMetaTypeProperty = true; // Found associated metadata
				props.add(p);
				resourceTypes.add(new String[] { metaType.getShortID(), metaType.getDisplayName(loc), metaTypeRef.domainLabel });
			}
		}

		if (metaType.getReferenceIDProperty() != null) {
			foundAMetaTypeProperty = true; // Found associated metadata
			props.add(metaType.getReferenceIDProperty());
			resourceTypes.add(new String[] { metaType.getShortID(), metaType.getDisplayName(loc), metaTypeRef.domainLabel });
		}
		if (metaType.getNameProperty() != null) {
			foundAMetaTypeProperty = true; // Found associated metadata
			props.add(metaType.getNameProperty());
			resourceTypes.add(new String[] { metaType.getShortID(), metaType.getDisplayName(loc), metaTypeRef.domainLabel });
		}
		if (metaType.getURLProperty() != null) { // Always add the URI property, if there is one !
			foundAMetaTypeProperty = true; // Found associated metadata
			props.add(metaType.getURLProperty());
			resourceTypes.add(new String[] { metaType.getShortID(), metaType.getDisplayName(loc), metaTypeRef.domainLabel });
		}

		if (!foundAMetaTypeProperty) { // Found no associated metadata, so use properties from the attributes list
			// Limit the total to 15, unless the type has a metrics date property
			for (int i = 0; i < metaType.getAllProperties(null).size() && (i < 15 || metaType.getMetricsDateProperty() != null); i++) {
				IMetaProperty p = metaType.getAllProperties(null).get(i);
				if (p.isAttribute()) {
					props.add(p);
					resourceTypes.add(new String[] { metaType.getShortID(), metaType.getDisplayName(loc), metaTypeRef.domainLabel });
				}
			}
		}
	}

	/**
	 * Create a JSON node that has a tree structure that is compatible with the
	 * JSON that results from settings columns in the UI. The default result
	 * columns of the query are used as the columns.
	 * 
	 * @param jsonString
	 * @param metamodelManager
	 * @return
	 * @throws ModelHandleException
	 */
	protected JsonNode createJsonNodeForDefaultColumns(String jsonString, IMetaModelManager metamodelManager) throws ModelHandleException {
		List<IMetaProperty> propsToAdd = new ArrayList<IMetaProperty>();
		List<String[]> resourceTypes = new ArrayList<String[]>();

		getDefaultResultColumns(jsonString, metamodelManager, propsToAdd, resourceTypes, null);

		JsonFactory jsonFactory = new JsonFactory();
		ObjectMapper mapper = new ObjectMapper(jsonFactory);
		ArrayNode topColumnsNode = mapper.createArrayNode();

		for (int i = 0; i < propsToAdd.size(); i++) {
			IMetaProperty prop = propsToAdd.get(i);
			String[] resourceType = resourceTypes.get(i);
			String filterLabel = prop.getDisplayName(getLocale());
			String domain = resourceType[0];
			String domainLabel = resourceType[2];
			// The header is built from the message template using the domain label and the
			// property's display name.
			String customLabel = SGSMessages.getString("WebUI_ColumnHeaderTemplate", new String[] { domainLabel, filterLabel });

			ObjectNode resultColumn = mapper.createObjectNode();
			resultColumn.put(QueryBuilderConstants.id, prop.getShortID());
			resultColumn.put(QueryBuilderConstants.filterLabel, filterLabel);
			resultColumn.put(QueryBuilderConstants.domain, domain);
			resultColumn.put(QueryBuilderConstants.domainLabel, domainLabel);
			resultColumn.put(QueryBuilderConstants.customLabel, customLabel);

			ObjectNode column = mapper.createObjectNode();
			column.put(QueryBuilderConstants.resultColumn, resultColumn);
			topColumnsNode.add(column);
		}
		return topColumnsNode;
	}

	/**
	 * The domainLabel field is used when present; the label text and then the domain id serve as
	 * fallbacks. Returns null when all are missing.
	 */
	public static String getFilterDomainLabel(JsonNode filterNode) {
		String filterDomainLabel = null;

		JsonNode domainLabelNode = filterNode.get(QueryBuilderConstants.domainLabel);
		if (domainLabelNode != null) {
			filterDomainLabel = domainLabelNode.getTextValue();
		}
		if (filterDomainLabel == null) {
			String filterLabel = filterNode.get(QueryBuilderConstants.filterLabel).getTextValue();
			// A label ending in the closing brace is read between the last opening brace and the
			// end; a position of 0 is not accepted.
			int ind = filterLabel.endsWith(QueryBuilderConstants.closedBrace) ? filterLabel.lastIndexOf(QueryBuilderConstants.openBrace) : -1;
			if (ind > 0) {
				filterDomainLabel = filterLabel.substring(ind + 1, filterLabel.length() - 1);
				ind = filterDomainLabel.lastIndexOf("[");
				if (ind > 0){
					// Cuts one character before the "[" as well, dropping the separator before it.
					filterDomainLabel = filterDomainLabel.substring(0, ind-1);
				}
			}
			else {
				String defaultTypeIndicator = ": ";
				ind = filterLabel.lastIndexOf(defaultTypeIndicator);
				if (ind > 0) {
					int terminator = filterLabel.indexOf(']', ind);
					// Text between the last ": " and the next "]", e.g. "Name [Type: Task]" gives
					// "Task".
					filterDomainLabel = filterLabel.substring(ind + defaultTypeIndicator.length(), terminator);
				} else {
					JsonNode domain = filterNode.get(QueryBuilderConstants.domain);
					if (domain != null) {
						filterDomainLabel = domain.getTextValue();
						// Keeps what follows the first ":", e.g. "ns:Task" gives "Task"; with no
						// colon the whole text is kept.
						filterDomainLabel = filterDomainLabel.substring(filterDomainLabel.indexOf(":") + 1);
					}
				}
			}
		}

		return filterDomainLabel;
	}

	protected static class JsonDateFilter {

		public final String id;
		public final String type;
		public final String operator;
		public final String relativeDateOp;
		public final String value;

		public JsonDateFilter(final JsonNode filterNode) {
			String[] values = JSONUtils.getStrings(filterNode, //
					QueryBuilderConstants.id, //
					QueryBuilderConstants.filterType, //
					QueryBuilderConstants.filterOperator, //
					QueryBuilderConstants.filterRelativeDateOp, //
					QueryBuilderConstants.filterValue);
			// Values come back in the order of the keys passed above.
			this.id = values[0];
			this.type = values[1];
			this.operator = values[2];
			this.relativeDateOp = values[3];
			this.value = values[4];
		}

		/**
		 * False when no type is set; otherwise true only for an exact match with the date type.
		 */
		protected boolean isDate() {
			if (type == null)
				return false;
			else if (type != null) {
				if (QueryBuilderConstants.filterTypeDATE.compareTo(this.type) == 0)
					return true;
				else
					return false;
			} else
				return false;
		}

		/**
		 * False when no relative date operator is set; otherwise true only for the exact-date
		 * operator.
		 */
		protected boolean isExactDate() {
			if (relativeDateOp == null)
				return false;
			else if (relativeDateOp != null) {
				if (QueryBuilderConstants.filterExactdate.compareTo(this.relativeDateOp) == 0)
					return true;
				else
					return false;
			} else
				return false;
		}
	}

	/**
	 * A group is empty when no filter appears anywhere under it; entries holding neither filter
	 * nor group count as empty.
	 */
	protected boolean isEmptyGroup(JsonNode group) {

		if (group == null)
			return true;

		JsonNode filtersAndGroups = group.get(QueryBuilderConstants.filtersAndGroups);
		if (filtersAndGroups == null)
			return true;

		int numberOfFiltersGroups = filtersAndGroups.size();
		if (numberOfFiltersGroups == 0)
			return true;

		boolean result = true;
		int i = 0;
		while (i < numberOfFiltersGroups && result) {

			JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
			// A single filter at any depth makes the group non-empty.
			if (node != null)
				return false;
			result = isEmptyGroup(filtersAndGroups.get(i).get(QueryBuilderConstants.group));

			i++;
		}
		return result;
	}

	interface IJsonFilterVisitor {
		public void visit(ArrayNode filterGroupNodes, ObjectNode filterNode, int index);
		public boolean canVisitGroup(ArrayNode filtersAndGroupsNode, ObjectNode filterGroupNode);
	}

	abstract static class JsonFilterVisitor implements IJsonFilterVisitor {
		/**
		 * Groups are visited by default; subclasses override this to skip or rewrite groups.
		 */
		public boolean canVisitGroup(ArrayNode filtersAndGroupsNode, ObjectNode filterGroupNode) {
			return true;
		}
		public abstract void visit(ArrayNode filterGroupNodes, ObjectNode filterNode, int index);
	}

	/**
	 * Generates all runtime filters in the ReportFilterItems table and updates
	 * each of their _FilterItem pointers to point to the real underlying
	 * filters.
	 * 
	 * @param filters
	 * @param filtersNode
	 * @param columns
	 * @param columnsNode
	 * @param hasProjectConditions -
	 *            when true, indicates that there were project conditions present
	 *            in the report so no project filters are generated for the columns
	 * @throws ModelHandleException
	 */
	protected void generateRuntimeFilters(final ReportFilterItems filters, //
			JsonNode filtersNode, //
			ArrayNode columns, //
			JsonNode columnsNode, //
			final boolean hasProjectConditions //
	) throws ModelHandleException {

		class ZFilterVisitor extends JsonFilterVisitor {
			public void visit(ArrayNode filterGroupNodes, ObjectNode filterNode, int index) {
				// Every filter node, locked or not, is recorded by column id so that the column
				// loop below does not add a second filter for the same column.
				columnToFilterMap.put( _FilterItem.computeColumnId(filterNode), filterNode);
				// Locked filter nodes produce no runtime filter item.
				if (!_FilterItem.isLocked(filterNode)) {
					try {
						// The current size is the sort index, so items are ordered by the order in
						// which they are met.
						_FilterItem filterItem = addFilterItem(filters, filterNode, filters.size());
						if (filterItem != null) {
							conditionNodeFilterPairs.put(filterNode, filterItem);
						}
					} catch (ModelHandleException e) {
						// Filter nodes that cannot be handled are skipped.
					}
				}
			}
			public Hashtable<String, ObjectNode> columnToFilterMap;
			public Hashtable<ObjectNode, _FilterItem> conditionNodeFilterPairs;
		}

		// Visit all filter nodes under the report and generate (ensure) filters are added to the report.
		ZFilterVisitor filterVisitor = new ZFilterVisitor();
		filterVisitor.columnToFilterMap = new Hashtable<String, ObjectNode>();
		filterVisitor.conditionNodeFilterPairs = new Hashtable<ObjectNode, _FilterItem>();
		visitFilters((ObjectNode) filtersNode, true, filterVisitor);

		// Build a table of input columns for use later.
		Hashtable<String, ObjectNode> columnsById = new Hashtable<String, ObjectNode>();

		for (int i = 0; i < columnsNode.size(); i++) {

			// Visit each column
			JsonNode nodeColumn = columnsNode.get(i);
			ObjectNode resultColumnNode = (ObjectNode) nodeColumn.get(QueryBuilderConstants.resultColumn);

			if (resultColumnNode != null) {
				// Ignore expressions
				if (resultColumnNode.get(QueryBuilderConstants.modifier) != null)
					continue;
				if (!isValidTableColumn(resultColumnNode))
					continue;
				String columnId = _FilterItem.computeColumnId(resultColumnNode);
				ObjectNode filterNode = filterVisitor.columnToFilterMap.get(columnId);
				columnsById.put(columnId, resultColumnNode);
				if (filterNode == null) {
					try {
						// Read before the item is added, so this column filter takes the next free
						// position.
						int sortOrder = filters.size();

						// "Set" the column attrs to filter node and add to filters and columns
						ObjectNode _filterNode = (ObjectNode) JSONUtils.clone(resultColumnNode);
						// The cloned column becomes an unlocked "is any of" filter holding one
						// empty value.
						_filterNode.put(QueryBuilderConstants.filterLocked, false);
						_filterNode.put(QueryBuilderConstants.filterOperator, QueryBuilderConstants.filterIsAnyOf);
						ArrayNode arrayNode = _filterNode.putArray(QueryBuilderConstants.filterValue);
						arrayNode.add("");
						_filterNode.put(QueryBuilderConstants.filterSort, sortOrder);

						// Wrap the filter node to ensure
						// proper JSON node structure.
						ObjectNode t = _filterNode.objectNode();
						t.put(QueryBuilderConstants.filter, _filterNode);

						// We add the column filter to the "columns" section of the node in the JSON tree node
						// (so we don't show the filter in the filters grid) but still add it as a column filter.
						addArrayObject(columns, QueryBuilderConstants.filter, _filterNode);

						NodeFilterType columnFilterType = getNodeFilterType(_filterNode);
						// Project columns only get a filter when there are no project conditions and no global project filter.
						if (NodeFilterType.Projects != columnFilterType || //
								(!hasProjectConditions && null == filters.getGlobalDynamicProjectFilter())) {
							_FilterItem filter = addFilterItem(filters, _filterNode, sortOrder);
							if (filter != null) {
								filter.setColumnFilter(true);
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}

		// Update all titles where one was used for the input columns but not used in the filters.
		for (Map.Entry<ObjectNode, _FilterItem> pair: filterVisitor.conditionNodeFilterPairs.entrySet()) {
			String columnId = _FilterItem.computeColumnId(pair.getKey());
			ObjectNode columnNode = columnsById.get(columnId);
			if (columnNode != null) {
				_FilterItem filter = pair.getValue();
				String title = _FilterItem.extractTitle(columnNode);
				if (title != null) {
					filter.setTitle(title);
				}
			}
		}

		// Called last, after every filter item has been added.
		filters.computeCascading();
	}

	private boolean isValidTableColumn(ObjectNode resultColumnNode) {

		String domainId = JSONUtils.getString(resultColumnNode, QueryBuilderConstants.domain);
		String propertyId = JSONUtils.getString(resultColumnNode, QueryBuilderConstants.id);
		// Custom domains, custom columns and properties the metamodel cannot resolve never become
		// table columns.
		if (domainId == null || propertyId == null || QueryBuilderConstants.CustomDomain.equals(domainId))
			return false;

		try {
			if (QueryBuilderConstants.CustomColumnId.equals(propertyId))
				return false;
			IMetaProperty property = getMetaProperty(domainId, propertyId);
			if (property == null)
				return false;
			return true;
		} catch (ModelHandleException e) {
			return false;
		}
	}

	/**
	 * Searches the filter nodes and updates their filter value to be the value
	 * stored in <code>filters</code> for the corresponding filter.
	 * @param filtersNode
	 * @param filters
	 * @return the input filtersNode
	 */
	protected JsonNode applyRuntimeFilters(JsonNode filtersNode, JsonNode columnsNode, final ReportFilterItems filters) {

		// Update all the non-projection filters
		class ZFilterVisitor extends JsonFilterVisitor {
			/**
			 * Runs before the filters of each group are visited, so paired date filters are
			 * already moved into range groups when visit() is called.
			 */
			public boolean canVisitGroup(ArrayNode filtersAndGroupsNode, ObjectNode filterGroupNode) {
				
				// Don't visit date ranges
				if (filterGroupNode.get(QueryBuilderConstants.isDateRange) != null)
					return false;
				
				// Ensure date filters are well formed
				computeDateFilters(filtersAndGroupsNode, filters);
				return true;
			}
			public void visit(ArrayNode filterGroupNodes, ObjectNode filterNode, int index) {
				
				// Ignore static filters
				String runtimeVarName = JSONUtils.getString(filterNode, QueryBuilderConstants.filterRuntimeVar);
				if (runtimeVarName == null)
					return;
				
				// We ignore date filters here - we handle them another way
				if (_FilterItem.isNodeType(filterNode, QueryBuilderConstants.filterTypeDATE))
					return;
				
				ArrayList<String> values = filters.getRuntimeValues(runtimeVarName);
				if (values == null)
					return;

				// Put values (without generating Columns)
				putFilterValues(filterNode, values, false);
			}
		}
		ZFilterVisitor filterVisitor = new ZFilterVisitor();
		ObjectNode rootFiltersNode = (ObjectNode) filtersNode;
		ArrayNode andFiltersNode = visitFilters(rootFiltersNode, true, filterVisitor);

		if (columnsNode != null) {

			computeDateFilters((ArrayNode) columnsNode, filters);
			for (int c=0; c < columnsNode.size(); c++) {
				ObjectNode columnFilterNode = (ObjectNode) columnsNode.get(c).get(QueryBuilderConstants.filter);
				ObjectNode columnFilterGroupNode;
				// A column entry with no filter but a date-range group is moved into the top-level
				// filters as a whole.
				if (columnFilterNode == null && (columnFilterGroupNode = (ObjectNode) columnsNode.get(c).get(QueryBuilderConstants.group)) != null &&
					columnFilterGroupNode.get(QueryBuilderConstants.isDateRange) != null) {
					addArrayObject(andFiltersNode, QueryBuilderConstants.group, columnFilterGroupNode);
				}
				// Skip date filters - that is managed separately due to the way we handle them
				else if (columnFilterNode.get(QueryBuilderConstants.filterRelativeDateOp) != null)
					continue;
				else {
					String runtimeVarName = JSONUtils.getString(columnFilterNode, QueryBuilderConstants.filterRuntimeVar);
					if (runtimeVarName == null)
						continue;
					ArrayList<String> values = filters.getRuntimeValues(runtimeVarName);
					if (values == null)
						continue;

					// Put values (No need to generate filters since they get set as column filters)
					putFilterValues(columnFilterNode, values, true);
					
					// Add to filters. Special case for text, since column filters on text use Contains
					NodeFilterType filterType = getNodeFilterType(columnFilterNode);
					if (filterType == NodeFilterType.Text) {
						columnFilterNode.put(QueryBuilderConstants.filterOperator, QueryBuilderConstants.filterContains);
					}

					// Marks the condition as coming from a runtime (dynamic) value.
					columnFilterNode.put(QueryBuilderConstants.isDynFiltering, true);

					// Column filters only affect the query once copied into the top-level filter
					// list.
					addArrayObject(andFiltersNode, QueryBuilderConstants.filter, columnFilterNode);
				}
			}
		}

		return filtersNode;
	}

	private List<String> sanitizeValues(ObjectNode filterNode, List<String> values) {

		// Ensure applied dynamic filter values are sanitized to be compatible with the filter's data type.
		List<String> returnValues = values;
		try {
			// Both domain and id must be present; otherwise the catch below keeps the input
			// values.
			String targetDomain = filterNode.get(QueryBuilderConstants.domain).getTextValue();
			String targetId = filterNode.get(QueryBuilderConstants.id).getTextValue();

			IMetaProperty targetProp = getMetaProperty(targetDomain, targetId);
			SanitizeUtil.SanitizeValueType valueType = null;
			// Only XSD types are mapped; the part after the schema prefix selects the type, e.g.
			// "...XMLSchema#dateTime" gives "dateTime" and so Date.
			if (targetProp != null && targetProp.getTypeURI().startsWith(xsdSchema)) {
				String targetType = targetProp.getTypeURI().substring(xsdSchema.length());

				// Map the type into a desired output
				if (targetType.equals("boolean")) {
					valueType = SanitizeUtil.SanitizeValueType.Boolean;
				} else if (targetType.equals("date") || targetType.equals("dateTime")) {
					valueType = SanitizeUtil.SanitizeValueType.Date;
				} else if (targetType.equals("double") ||
						targetType.equals("float") ||
						targetType.equals("decimal") ||
						targetType.equals("int") ||
						targetType.equals("integer") ||
						targetType.equals("long") ||
						targetType.equals("nonNegativeInteger")) {

					// All numeric XSD types, including double, float and decimal, are sanitized as
					// Integer.
					valueType = SanitizeUtil.SanitizeValueType.Integer;
				} else if (targetType.equals("string")) {
					valueType = SanitizeUtil.SanitizeValueType.String;
				}
			}

			// A new list is built only when a type was matched; otherwise the caller's list is
			// returned as is.
			if (valueType != null) {
				returnValues = new ArrayList<String>();
				for (String value: values) {
					returnValues.add(sanitizeValue(value, valueType));
				}
			}

		} catch (Exception e) {
			// Fall back to the unsanitized values
			returnValues = values;
		}

		return returnValues;
	}

	protected ArrayNode putFilterValues(ObjectNode filterNode, List<String> values, boolean isColumnFilter) {
		return putFilterValues(filterNode, values, isColumnFilter, QueryBuilderConstants.filterValue);
	}

	protected ArrayNode putFilterValues(ObjectNode filterNode, List<String> values, boolean isColumnFilter, String filterValueName) {
		values = sanitizeValues(filterNode, values);
		ArrayNode valueNode = JSONUtils.putStrings(filterNode, filterValueName, values);

		// For Text Columns, the logic is different from when the filter is part of the report logic (filters)

		JsonNode filterOperator = filterNode.get(QueryBuilderConstants.filterOperator);
		// Without an operator only the values are written.
		if (filterOperator == null) {
			return valueNode;
		}
		String op = filterOperator.getTextValue();
		if (QueryBuilderConstants.filterIs.equalsIgnoreCase(op) || QueryBuilderConstants.filterIsAnyOf.equalsIgnoreCase(op)) {
			// The operator follows the value count: one value (or none) gives "is", two or more
			// give "is any of". Other operators are left alone.
			filterNode.put(QueryBuilderConstants.filterOperator, values.size() > 1 ? QueryBuilderConstants.filterIsAnyOf : QueryBuilderConstants.filterIs);
		}

		// Text column filters always use "contains", overriding the rule above.
		if (isColumnFilter) {
			NodeFilterType filterType = getNodeFilterType(filterNode);
			if (filterType == NodeFilterType.Text) {
				filterNode.put(QueryBuilderConstants.filterOperator, QueryBuilderConstants.filterContains);
			}
		}
		return valueNode;
	}

	protected void computeDateFilters(ArrayNode filtersAndGroupsNode, ReportFilterItems filters) {

		// Build a mapping from the dynamic variable name, to the associated date nodes.
		Hashtable<String, ArrayNode> dateNodeMap = new Hashtable<String, ArrayNode>();
		// Index advances only when nothing was removed; after remove(index) the next entry shifts
		// into the same slot, so incrementing would skip it.
		for (int index = 0; index < filtersAndGroupsNode.size();) {
			JsonNode filterNode = filtersAndGroupsNode.get(index).get(QueryBuilderConstants.filter);
			if (filterNode != null && (_FilterItem.isNodeType(filterNode, QueryBuilderConstants.filterTypeDATE) || getNodeFilterType(filterNode) == NodeFilterType.Date)) {
				String varName = JSONUtils.getString(filterNode, QueryBuilderConstants.filterRuntimeVar);
				ArrayList<String> dynDateValues = filters.getRuntimeValues(varName);
				// Only date filters bound to a runtime variable with exactly two runtime values (a
				// from/to pair) are pulled out of the list; all others stay in place.
				if (varName != null && dynDateValues != null && dynDateValues.size() == 2) {
					// Only runtime dates with exactly two values (a range) are collected
					ArrayNode dateNodes = dateNodeMap.get(varName);
					if (dateNodes == null) {
						dateNodes = filtersAndGroupsNode.arrayNode();
						dateNodeMap.put(varName, dateNodes);
					}
					// Remove the date node, since we will put this in a different container.
					dateNodes.add(filtersAndGroupsNode.remove(index));
					continue;
				}
			}
			index++;
		}

		// For each filter item, formulate a set of dates for the range and add them to the top level
		for (Map.Entry<String, ArrayNode> e : dateNodeMap.entrySet()) {
			String varName = e.getKey();
			List<String> dateValues = filters.getRuntimeValues(varName);
			if (dateValues != null && dateValues.size() >= 2) {
				// Entries are wrapper objects holding the filter under the filter key, which is
				// why the inner node is fetched again below.
				ObjectNode dateNode = (ObjectNode) e.getValue().get(0);

				// Construct a date range node
				ObjectNode dateItemGroupNode = addArrayObject(filtersAndGroupsNode, QueryBuilderConstants.group, null);
				// The isDateRange flag makes applyRuntimeFilters skip this group, so the generated
				// range is not regrouped or overwritten on a later pass.
				dateItemGroupNode.put(QueryBuilderConstants.isDateRange, true);
				ArrayNode dateRangeFilterNodes = dateItemGroupNode.putArray(QueryBuilderConstants.filtersAndGroups);
				dateItemGroupNode.put(QueryBuilderConstants.operation, QueryBuilderConstants.AND);

				// Ensure all dates are in a valid format
				ObjectNode n0 = (ObjectNode) dateNode.get(QueryBuilderConstants.filter);
				dateValues = this.sanitizeValues(n0, dateValues);

				// Formulate the date range filters
				ObjectNode dateFrom = makeDateRangeFilter(dateNode, QueryBuilderConstants.filterAfterIncluding, dateValues.get(0));
				ObjectNode dateTo = makeDateRangeFilter(dateNode, QueryBuilderConstants.filterBeforeIncluding, dateValues.get(1));
				
				// Bundle them into a date range
				dateRangeFilterNodes.add(dateFrom);
				dateRangeFilterNodes.add(dateTo);
			}
		}
	}
	
	private static ObjectNode makeDateRangeFilter(ObjectNode node, String op, String value) {
		// Works on a clone of the wrapper so the template node can serve both the lower and the
		// upper bound unchanged.
		ObjectNode ndate = (ObjectNode) JSONUtils.clone(node);
		ObjectNode n0 = (ObjectNode) ndate.get(QueryBuilderConstants.filter);
		n0.put(QueryBuilderConstants.filterRelativeDateOp, QueryBuilderConstants.filterExactdate);
		n0.put(QueryBuilderConstants.filterOperator, op);
		n0.put(QueryBuilderConstants.isDynFiltering, true);
		ArrayNode filterValueNode = n0.putArray(QueryBuilderConstants.filterValue);
		filterValueNode.add(value);
		return ndate;
	}

	/**
	 * Appends a new object to the array and returns the child stored under fieldName, not the
	 * wrapper; with a null child a new empty object is created and returned.
	 */
	protected static ObjectNode addArrayObject(ArrayNode arrayNode, String fieldName, JsonNode childNode) {
		ObjectNode a = arrayNode.addObject();
		if (childNode != null) {
			a.put(fieldName, childNode);
			return (ObjectNode) childNode;
		} else {
			return a.putObject(fieldName);
		}
	}

	protected abstract NodeFilterType getNodeFilterType(final JsonNode filter_node);

	protected _FilterItem addFilterItem(final ReportFilterItems filters, final JsonNode filter_node, int sortIndex) throws ModelHandleException {
		NodeFilterType filter_type = getNodeFilterType(filter_node);
		return addFilterItem(filters, filter_node, filter_type, sortIndex);
	}

	protected _FilterItem addFilterItem(final ReportFilterItems filters, final JsonNode filter_node, NodeFilterType filter_type, int sortIndex) throws ModelHandleException {

		_FilterItem filterItem = null;

		// Scoping filters are held by ReportFilterItems as its global project filter, not created
		// here; the value returned by enableLimitScopeFilter is replaced by that global filter.
		if (NodeFilterType.Scoping == filter_type) {

			// A null filter_node with a Scoping type only enables the scope limit filter.
			filterItem = filters.enableLimitScopeFilter(locale, sortIndex);
			// A null node only enables the scope filter; values, type, variable name and sort
			// order are then left as they are.
			if (filter_node == null)
				return filters.getGlobalDynamicProjectFilter();
			filterItem = filters.getGlobalDynamicProjectFilter();

		} else if (NodeFilterType.Enumeration == filter_type || NodeFilterType.Projects == filter_type) {

			filterItem = new EnumerationFilterItem(filter_node, false);

		} else if (NodeFilterType.Text == filter_type || NodeFilterType.URI == filter_type) {

			filterItem = new TextFilterItem(filter_node);

		} else if (NodeFilterType.Date == filter_type) {

			filterItem = new DateRangeFilterItem(filter_node);

		} else if (NodeFilterType.Boolean == filter_type) {

			filterItem = new TextFilterItem(filter_node);

		} else if (NodeFilterType.Number == filter_type) {

			// Number filters are handled as text
			filterItem = new TextFilterItem(filter_node);

		} else if (NodeFilterType.User == filter_type) {

			filterItem = new UserSelectFilterItem(filter_node);

		}

		// Unknown filter types produce no item and leave the node untouched.
		if (filterItem != null) {
			// Ensure the filter has its values added to the dropdown contents
			filterItem.addValues(filter_node);
			filterItem.setFilterType(filter_type);

			// All filters other than Scoping should be added
			if (NodeFilterType.Scoping != filter_type) {
				// Scoping items are kept out of the list since the global filter is already held
				// by filters.
				filters.addFilterItem(filterItem); // Ensure item is sorted !
			}

			{
				// set the variable name of the filter item to be attached to the
				// json node to be passed to the report.
				ObjectNode writable = (ObjectNode) filter_node;
				String varName = filterItem.getDynamicVarName();
				// The variable name is written back into the JSON node; applyRuntimeFilters later
				// uses this key to look up the runtime values.
				writable.put(QueryBuilderConstants.filterRuntimeVar, varName);
			}

			filterItem.setSortOrder(sortIndex);
		}
		return filterItem;
	}

	protected ArrayNode visitFilters(ObjectNode filtersNode, boolean recurse, IJsonFilterVisitor visitor) {

		ArrayNode filter1 = (ArrayNode) filtersNode.get(QueryBuilderConstants.filtersAndGroups);
		if (filter1 == null) {
			return null;
		}

		int numberOfFiltersGroups = filter1.size();
		if (numberOfFiltersGroups == 0) {
			return filter1;
		}

		// The visitor may reject or rewrite the group here; in applyRuntimeFilters this call
		// regroups date filters before any filter in the group is visited.
		if (!visitor.canVisitGroup(filter1, filtersNode)) {
			return filter1;
		}

		// Visit each filter, recursing into non-empty groups when requested
		for (int i = 0; i < numberOfFiltersGroups; i++) {
			JsonNode arrayNode = filter1.get(i);

			JsonNode filterNode = arrayNode.get(QueryBuilderConstants.filter);
			if (filterNode == null) {
				JsonNode groupNode = filter1.get(i).get(QueryBuilderConstants.group);
				// Groups with no filter anywhere beneath them are skipped without calling the
				// visitor.
				if (groupNode == null || isEmptyGroup(groupNode))
					continue;
				if (recurse) {
					visitFilters((ObjectNode) groupNode, recurse, visitor);
				}
				continue;
			}

			// Finally, invoke the visitor
			visitor.visit(filter1, (ObjectNode) filterNode, i);
		}

		// The array is returned so callers can append nodes to it; null only when the node has no
		// filtersAndGroups entry.
		return filter1;
	}

	public String preprocessJson(final String jsonStr, final ReportFilterItems filters) throws ModelHandleException {
		JsonFactory jsonfactory = new JsonFactory();
		JsonParser jsonParser = null;
		ObjectMapper mapper = null;
		JsonNode nextRecord = null;
		try {
			jsonParser = jsonfactory.createJsonParser(new StringReader(jsonStr));

			mapper = new ObjectMapper(jsonfactory);
			nextRecord = mapper.readTree(jsonParser);

		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}

		ObjectNode root = (ObjectNode) nextRecord;
		ObjectNode topNode = (ObjectNode) root.get("QueryBuilder");
		ObjectNode top = (ObjectNode) topNode.get(QueryBuilderConstants.topFilterGroup);
		JsonNode filtersRoot = top.get(QueryBuilderConstants.group);

		// Locate the projects node
		JsonNode projectsNode = topNode.get(QueryBuilderConstants.projects);

		JsonNode manualEditNode = topNode.get(QueryBuilderConstants.manualEdit);
		boolean manualEdit = manualEditNode != null && "true".equals(manualEditNode.getTextValue());

		JsonNode columnsNode = topNode.get(QueryBuilderConstants.resultColumns);

		// Drop title variables whose URL column is no longer present
		if (!manualEdit) {
			cleanupColumnsForDeletedURLNamePairs(columnsNode);
		}

		// Two modes: while building, filter items are created and variable names written into the
		// JSON; otherwise the current runtime values are written into the JSON. Either way the
		// returned string reflects in-place edits to root.
		if (filters.isBuilding()) {

			// Check for existence of project conditions in the rdf
			JsonNode[] projectConditionNodes = getProjectNodeInFilters(filtersRoot);

			// A non-empty projects node enables the global project filter at sort position 0,
			// ahead of the filters generated below.
			if (projectsNode != null && projectsNode.size() > 0) {

				// Ensure we have a global project filter enabled if there is an rdf projects node.
				filters.enableLimitScopeFilter(locale, 0);
			}

			// putArray replaces any existing column filters, so each build starts from an empty
			// list.
			ArrayNode columnFiltersNode = top.putArray(QueryBuilderConstants.columnFilters);
			generateRuntimeFilters(filters, //
					filtersRoot, //
					columnFiltersNode, //
					columnsNode, //
					projectConditionNodes.length > 0);

		} else {
			// updating runtime variable with current values
			// fill in any dynamic values
			ArrayList<String> values = filters.getRuntimeValues("ProjectIds");
			// Project id values are written into the projects field of the top node instead of the
			// filter value.
			if (values != null) {
				putFilterValues(topNode, values, false, QueryBuilderConstants.projects);
			}

			JsonNode dynamicFilterColumns = top.get(QueryBuilderConstants.columnFilters);
			filtersRoot = applyRuntimeFilters(filtersRoot, dynamicFilterColumns, filters);
		}
		return root.toString();
	}

	class ProjectConditionNodesFinder extends JsonFilterVisitor {
		/**
		 * Field initializers run before this body, so projectNodes exists when visitFilters calls
		 * visit() during construction.
		 */
		public ProjectConditionNodesFinder(JsonNode filtersNode) {
			visitFilters((ObjectNode) filtersNode, true, this);
		}

		public void visit(ArrayNode filterGroupNodes, ObjectNode filterNode, int index) {
			NodeFilterType filterType = getNodeFilterType(filterNode);
			if (NodeFilterType.Projects == filterType) {
				projectNodes.add(filterNode);
			}
		}
		public List<JsonNode> projectNodes = new ArrayList<JsonNode>();
	}

	protected JsonNode[] getProjectNodeInFilters(JsonNode filtersNode) {
		ProjectConditionNodesFinder finder = new ProjectConditionNodesFinder(filtersNode);
		return finder.projectNodes.toArray(new JsonNode[0]);
	}

	protected String formatJson(JsonNode root) {
		try {

			ObjectMapper mapper = new ObjectMapper();
			return mapper.defaultPrettyPrintingWriter().writeValueAsString(root);
		} catch (Exception e) {
			// Returns null when the node cannot be written.
			return null;
		}
	}

	/**
	 * Removes the variableName of title columns (xxx_title...) whose URL column xxx
	 * is not present among the result columns.
	 */
	private void cleanupColumnsForDeletedURLNamePairs(JsonNode columnsNode) {

		// The URL set is checked again in the second loop, so a title column listed before its URL
		// column is still matched.
		HashSet<String> urls = new HashSet<String>();
		Hashtable<String, ObjectNode> prefixesToNodeMap = new Hashtable<String, ObjectNode>();

		// Identify URL variable nodes and their prefixes
		for (int i = 0; i < columnsNode.size(); i++) {
			ObjectNode resultColumnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			if (resultColumnNode == null)
				continue;

			JsonNode variableNameNode = resultColumnNode.get(QueryBuilderConstants.variableName);
			JsonNode variableTypeNode = resultColumnNode.get(QueryBuilderConstants.variableType);
			if (variableNameNode == null || variableTypeNode == null)
				continue;

			String variableName = variableNameNode.getTextValue();
			String variableType = variableTypeNode.getTextValue();
			if (variableName == null || variableName.isEmpty())
				continue;
			// A name containing "_title" is a title column whose prefix is the text before it,
			// e.g. "owner_title" pairs with the anyURI column "owner".
			int _titleIndex = variableName.indexOf("_title");
			if (_titleIndex == -1) {
				if (xsdAnyUriPropertyId.equals(variableType))
					urls.add(variableName);
			} else {
				String prefix = variableName.substring(0, _titleIndex);
				if (!urls.contains(prefix)) {
					prefixesToNodeMap.put(prefix, resultColumnNode);
				}
			}
		}

		// Wipe all variableNames for orphaned title prefixes
		for (Map.Entry<String, ObjectNode> e : prefixesToNodeMap.entrySet()) {
			String prefix = e.getKey();
			if (urls.contains(prefix))
				continue;

			// Delete the variableName info from this column entry
			ObjectNode resultColumnNode = e.getValue();
			// Only the variable name is removed; the column itself stays.
			resultColumnNode.remove(QueryBuilderConstants.variableName);
		}
	}
}
