/*
 * Parses query builder JSON into Jackson trees in order to derive default result columns from the
 * domain conditions of the path groups, and to turn filter nodes into report filter items or
 * rewrite them from runtime values. preprocessJson is the main entry point: it parses the text and
 * tidies URL/title column pairs. When filters.isBuilding() is true it builds filter items through
 * generateRuntimeFilters; otherwise it writes runtime values back into the filter nodes through
 * applyRuntimeFilters, and it returns the re-serialized tree. Filter traversal goes through
 * visitFilters with visitor objects, while subclasses supply meta type and property lookup, value
 * sanitizing and node type classification. checkMetaModel sets metamodelManager, which
 * preprocessJson needs when projects are listed.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.juno.core.JsonMap;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.common.utils.SanitizeUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.filters.BooleanFilterItem;
import com.ibm.team.integration.reporting.model.filters.DateRangeFilterItem;
import com.ibm.team.integration.reporting.model.filters.EnumerationFilterItem;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.integration.reporting.model.filters.TextFilterItem;
import com.ibm.team.integration.reporting.model.filters.UserSelectFilterItem;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Base for parsers that share the query builder JSON layout. Subclasses decide how domain and
 * property ids resolve to meta model objects and how each filter node is classified.
 */
public abstract class QueryBuilderParser {

    /**
     * Classification returned by getNodeFilterType. addFilterItem picks the filter item class from
     * it, and Unknown and Scoping have no branch there, so no item is created for them.
     */
    public enum NodeFilterType {
        Unknown, Date, Text, Number, Enumeration, Boolean, User, URI, Projects, Scoping
    }

    /**
     * Pairs a resolved meta type with the domain id and label it was found under.
     * includeProjectName decides whether the project name column is added for it.
     */
    private class MetaTypeReference {

        String domainId;

        String domainLabel;

        IMetaType metaType;

        boolean includeProjectName;

        public MetaTypeReference(IMetaType metaType, String domainId, String domainLabel, boolean includeProjectName) {
            this.metaType = metaType;
            this.domainId = domainId;
            this.domainLabel = domainLabel;
            this.includeProjectName = includeProjectName;
        }

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;
            if (obj instanceof MetaTypeReference) {
                MetaTypeReference that = (MetaTypeReference) obj;
                // Equality ignores metaType and includeProjectName, so a second reference with the
                // same id and label is treated as a duplicate by the contains checks even if its
                // flag differs. Both compared fields must be non-null on this object.
                isEqual = (this.domainId.equals(that.domainId) && this.domainLabel.equals(that.domainLabel));
            }
            return isEqual;
        }
    }

    /**
     * Prefix stripped from property type URIs in sanitizeValues to get the local type name, e.g.
     * "...XMLSchema#dateTime" gives "dateTime".
     */
    public static final String xsdSchema = "http://www.w3.org/2001/XMLSchema#";

    /**
     * Variable type that marks a result column as a URL column in
     * cleanupColumnsForDeletedURLNamePairs.
     */
    public static final String xsdAnyUriPropertyId = "xsd:anyURI";

    /**
     * Set only by checkMetaModel. preprocessJson reads it when the query lists projects, so
     * checkMetaModel has to run before that.
     */
    protected IMetaModelManager metamodelManager;

    private EndpointBean dataSource;

    private Locale locale;

    /**
     * Stores the endpoint and locale; the meta model manager is supplied later through
     * checkMetaModel.
     */
    public QueryBuilderParser(EndpointBean dataSource, Locale locale) {
        this.dataSource = dataSource;
        this.locale = locale;
    }

    /**
     * Stores the meta model manager and checks that meta models can be retrieved for the
     * endpoint of the data source.
     * 
     * @param metamodelManager
     * @throws ModelHandleException if no meta models can be retrieved for the endpoint
     */
    public void checkMetaModel(IMetaModelManager metamodelManager) throws ModelHandleException {
        this.metamodelManager = metamodelManager;
        // Only a null map is rejected; an empty map passes the check.
        Map<String, IMetaModel> metaModels = metamodelManager.getMetaModelsForEndpointURL(dataSource
                .getEndpointURL());
        if (metaModels == null) {
            throw new ModelHandleException("ErrorRetrievingEndPointMetaData"); //$NON-NLS-1$
        }
    }

    protected EndpointBean getDataSource() {
        return dataSource;
    }

    protected String getEndpointUrlFromDataSource() {
        return dataSource.getEndpointURL();
    }

    protected Locale getLocale() {
        return this.locale;
    }

    /**
     * May return null, and callers then skip the domain instead of failing.
     */
    protected abstract IMetaType getMetaType(String domainId, IMetaModelManager metaModelManager)
            throws ModelHandleException;

    /**
     * A null result makes isValidTableColumn reject the column and leaves sanitizeValues without a
     * value type.
     */
    protected abstract IMetaProperty getMetaProperty(String domainId, String propertyId) throws ModelHandleException;

    /**
     * Called once per value by sanitizeValues, with the type derived from the property's XML
     * Schema type.
     */
    protected abstract String sanitizeValue(String value, SanitizeUtil.SanitizeValueType valueType);

    /**
     * Collects the default result column properties of the resource types (domains) referenced in the
     * query builder JSON, together with the resource type info of each property.
     * Each entry of resourceTypes is [short ID of the type, display name of the type, domain label].
     * 
     * @param queryJson
     * @param metaModelManager
     * @param properties
     * @param resourceTypes
     * @param domainKey - if not null, only the type with this "domainId:domainLabel" key is used
     * @return always true
     * @throws ModelHandleException
     */
    public boolean getDefaultResultColumns(String queryJson, IMetaModelManager metaModelManager,
            List<IMetaProperty> properties, List<String[]> resourceTypes, String domainKey) throws ModelHandleException {
        // References are gathered from the whole query; domainKey is passed on because it also
        // decides whether target types get a project name column.
        List<MetaTypeReference> metaTypeRefs = getMetaTypeReferences(queryJson, metaModelManager, domainKey);

        for (MetaTypeReference metaTypeRef : metaTypeRefs) {
            String metaDomainKey = metaTypeRef.domainId + ":" + metaTypeRef.domainLabel;
            // With domainKey "req:Requirement" only the reference with domainId "req" and
            // domainLabel "Requirement" adds columns; a null key lets every reference through.
            if (domainKey != null && !metaDomainKey.equals(domainKey)) {
                continue;
            } else {
                getPropertiesForDefaultResultColumns(metaTypeRef, properties, resourceTypes);
            }
        }
        // The result carries no information; the output is in the two lists.
        return true;
    }

    /**
     * Return a list of the meta types used in the source types and targets
     * in querybuilder json.
     * @param jsonString
     * @param metaModelManager
     * @param domainKey
     * @return
     * @throws ModelHandleException
     */
    private List<MetaTypeReference> getMetaTypeReferences(String jsonString, IMetaModelManager metaModelManager,
            String domainKey) throws ModelHandleException {

        List<MetaTypeReference> metaTypes = new ArrayList<MetaTypeReference>();
        // A fresh factory, parser and mapper are made per call, so no parsing state is shared
        // between calls.
        JsonFactory factory = new JsonFactory();
        JsonParser parser = null;
        ObjectMapper mapper = null;
        JsonNode rootNode = null;

        try {
            parser = factory.createJsonParser(new StringReader(jsonString));
            mapper = new ObjectMapper(factory);
            rootNode = mapper.readTree(parser);
        } catch (JsonParseException e) {
            // Parse and I/O errors are both rewrapped keeping only the message.
            throw new ModelHandleException(e.getMessage());
        } catch (IOException e) {
            throw new ModelHandleException(e.getMessage());
        }

        // The casts and chained gets assume an object root with QueryBuilder, the top path group
        // and its group; a different shape fails with a runtime exception rather than a
        // ModelHandleException.
        ObjectNode root = (ObjectNode) rootNode;
        ObjectNode topNode = (ObjectNode) root.get("QueryBuilder"); //$NON-NLS-1$
        JsonNode groupNode = topNode.get(QueryBuilderConstants.topPathGroup).get(QueryBuilderConstants.group);

        getReferencesFromGroupNode(groupNode, metaModelManager, metaTypes, domainKey);
        return metaTypes;
    }

    /**
     * Walks a path group depth first, appending a reference for each resolvable source domain and
     * target of each condition, in order of first appearance.
     */
    private void getReferencesFromGroupNode(JsonNode groupNode, IMetaModelManager metaModelManager,
            List<MetaTypeReference> metaTypes, String domainKey) throws ModelHandleException {

        JsonNode pathsAndGroups = groupNode.get(QueryBuilderConstants.pathsAndGroups);
        // A group without entries contributes nothing.
        if (pathsAndGroups == null || pathsAndGroups.size() <= 0) {
            return;
        }

        for (int i = 0; i < pathsAndGroups.size(); ++i) {
            JsonNode pathNode = pathsAndGroups.get(i).get(QueryBuilderConstants.path);
            JsonNode subgroupNode = pathsAndGroups.get(i).get(QueryBuilderConstants.group);
            // An entry holding both a group and a path is treated as a group only.
            if (subgroupNode != null) {
                getReferencesFromGroupNode(subgroupNode, metaModelManager, metaTypes, domainKey);
            } else if (pathNode != null) {
                JsonNode conditions = pathNode.get(QueryBuilderConstants.conditions);
                // A path node is expected to carry a conditions array.
                for (int j = 0; j < conditions.size(); ++j) {
                    JsonNode condition = conditions.get(j).get(QueryBuilderConstants.condition);
                    // only process conditions that have a domain
                    JsonNode domainNode = condition.get(QueryBuilderConstants.domain);
                    // When a domain is present, domainLabel is expected next to it.
                    if (domainNode != null) {
                        String domainId = domainNode.getTextValue();
                        String domainLabel = condition.get(QueryBuilderConstants.domainLabel).getTextValue();

                        IMetaType metaType = getMetaType(domainId, metaModelManager);
                        if (metaType != null) {
                            // Source domains always get the project name column.
                            MetaTypeReference metaTypeRef = new MetaTypeReference(metaType, domainId, domainLabel, true);
                            // The first reference for an id/label pair wins; later duplicates,
                            // even with another flag, are dropped.
                            if (!metaTypes.contains(metaTypeRef)) {
                                metaTypes.add(metaTypeRef);
                            }
                        }

                        // A target is used only when both its id and label are present.
                        JsonNode targetNode = condition.get(QueryBuilderConstants.target);
                        JsonNode targetLabel = condition.get(QueryBuilderConstants.targetLabel);
                        if (targetNode != null && targetLabel != null) {
                            domainId = targetNode.getTextValue();
                            domainLabel = targetLabel.getTextValue();

                            metaType = getMetaType(domainId, metaModelManager);
                            if (metaType != null) {
                                String metaDomainKey = domainId + ":" + domainLabel; //$NON-NLS-1$
                                // This is true whenever any domainKey is given and false when
                                // domainKey is null, since equals(null) is false. So with no key,
                                // target types get no project name column.
                                boolean includeProjectName = domainKey != null || metaDomainKey.equals(domainKey);
                                MetaTypeReference metaTypeRef = new MetaTypeReference(metaType, domainId, domainLabel,
                                        includeProjectName);
                                if (!metaTypes.contains(metaTypeRef)) {
                                    metaTypes.add(metaTypeRef);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Private method that adds the properties that are shown in the default columns
     * of a meta type, and the resource type info of each of them.
     * The default properties are [Project name, Reference ID, Name, URL] of the meta type.
     * 
     * @param metaTypeRef
     * @param properties
     * @param resourceTypes
     * @throws ModelHandleException
     */
    private void getPropertiesForDefaultResultColumns(MetaTypeReference metaTypeRef, List<IMetaProperty> properties,
            List<String[]> resourceTypes) throws ModelHandleException {
        // Every property appended here gets a matching three-entry info array at the same index in
        // resourceTypes. createJsonNodeForDefaultColumns pairs the two lists by index, so they
        // must grow together.
        Locale theLocale = getLocale();
        IMetaType metaType = metaTypeRef.metaType;
        if (metaType == null) {
            return;
        }

        boolean foundDefaultColumn = false;

        // The project name column comes first, and only for references flagged to include it.
        if (metaTypeRef.includeProjectName) {
            IMetaProperty projectProperty = metaType.getProjectNameProperty();
            if (projectProperty != null) {
                foundDefaultColumn = true;
                properties.add(projectProperty);
                String[] resourceTypeInfo = new String[3];
                resourceTypeInfo[0] = metaType.getShortID();
                resourceTypeInfo[1] = metaType.getDisplayName(theLocale);
                resourceTypeInfo[2] = metaTypeRef.domainLabel;
                resourceTypes.add(resourceTypeInfo);
            }
        }
        // Reference ID, name and URL follow in that fixed order, each only when the meta type
        // defines it.
        if (metaType.getReferenceIDProperty() != null) {
            foundDefaultColumn = true;
            properties.add(metaType.getReferenceIDProperty());
            String[] resourceTypeInfo = new String[3];
            resourceTypeInfo[0] = metaType.getShortID();
            resourceTypeInfo[1] = metaType.getDisplayName(theLocale);
            resourceTypeInfo[2] = metaTypeRef.domainLabel;
            resourceTypes.add(resourceTypeInfo);
        }
        if (metaType.getNameProperty() != null) {
            foundDefaultColumn = true;
            properties.add(metaType.getNameProperty());
            String[] resourceTypeInfo = new String[3];
            resourceTypeInfo[0] = metaType.getShortID();
            resourceTypeInfo[1] = metaType.getDisplayName(theLocale);
            resourceTypeInfo[2] = metaTypeRef.domainLabel;
            resourceTypes.add(resourceTypeInfo);
        }
        if (metaType.getURLProperty() != null) {
            foundDefaultColumn = true;
            properties.add(metaType.getURLProperty());
            String[] resourceTypeInfo = new String[3];
            resourceTypeInfo[0] = metaType.getShortID();
            resourceTypeInfo[1] = metaType.getDisplayName(theLocale);
            resourceTypeInfo[2] = metaTypeRef.domainLabel;
            resourceTypes.add(resourceTypeInfo);
        }
        //add metric domain time
        if (metaType.getMetricTrends() == null && metaType.getMetricsDateProperty() != null) {
            foundDefaultColumn = true;
            properties.clear();
            resourceTypes.clear();
            properties.add(metaType.getMetricsDateProperty());
            String[] resourceTypeInfo = new String[3];
            resourceTypeInfo[0] = metaType.getShortID();
            resourceTypeInfo[1] = metaType.getDisplayName(theLocale);
            resourceTypeInfo[2] = metaTypeRef.domainLabel;
            resourceTypes.add(resourceTypeInfo);
            properties.add(metaType.getReferenceIDProperty());
            resourceTypeInfo = new String[3];
            resourceTypeInfo[0] = metaType.getShortID();
            resourceTypeInfo[1] = metaType.getDisplayName(theLocale);
            resourceTypeInfo[2] = metaTypeRef.domainLabel;
            resourceTypes.add(resourceTypeInfo);
        }

        // Fallback when none of the default properties exist: the attribute properties of the type
        // become the columns.
        if (!foundDefaultColumn) {
            for (int i = 0; i < metaType.getAllProperties(null).size(); i++) {
                // Limit the number of attributes of columns to 15 unless the type has a metric date
                if (i >= 15 && metaType.getMetricsDateProperty() == null) {
                    break;
                }
                IMetaProperty property = (IMetaProperty) metaType.getAllProperties(null).get(i);
                if (property.isAttribute()) {
                    properties.add(property);
                    String[] resourceTypeInfo = new String[3];
                    resourceTypeInfo[0] = metaType.getShortID();
                    resourceTypeInfo[1] = metaType.getDisplayName(theLocale);
                    resourceTypeInfo[2] = metaTypeRef.domainLabel;
                    resourceTypes.add(resourceTypeInfo);
                }
            }
        }

    }

    /**
     * Create default result columns JsonNode.
     * The format of this JSON node is
     * [{"resultColumn": {Column Definition}},
     *  {"resultColumn": {Column Definition}}
     * ]
     * @param jsonString
     * @param metaModelManager
     * @return
     * @throws ModelHandleException
     */
    protected JsonNode createJsonNodeForDefaultColumns(String jsonString, IMetaModelManager metaModelManager)
            throws ModelHandleException {
        List<IMetaProperty> properties = new ArrayList<IMetaProperty>();
        List<String[]> resourceTypes = new ArrayList<String[]>();

        // A null domainKey takes columns from every referenced type.
        getDefaultResultColumns(jsonString, metaModelManager, properties, resourceTypes, null);
        JsonFactory factory = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper(factory);
        ArrayNode columnsNode = mapper.createArrayNode();
        for (int i = 0; i < properties.size(); ++i) {
            IMetaProperty property = properties.get(i);
            // Index i of resourceTypes describes property i, as kept by
            // getPropertiesForDefaultResultColumns.
            String[] domainInfo = resourceTypes.get(i);
            String propertyLabel = property.getDisplayName(getLocale());
            String domainId = domainInfo[0];
            String domainLabel = domainInfo[2];
            // The custom label is built from the message template with the domain label and the
            // property label as arguments.
            String columnLabel = SGSMessages.getString("WebUI_ColumnHeaderTemplate", //$NON-NLS-1$
                    new String[] { domainLabel, propertyLabel });
            ObjectNode column = mapper.createObjectNode();
            column.put(QueryBuilderConstants.id, property.getShortID());
            column.put(QueryBuilderConstants.filterLabel, propertyLabel);
            column.put(QueryBuilderConstants.domain, domainId);
            column.put(QueryBuilderConstants.domainLabel, domainLabel);
            column.put(QueryBuilderConstants.customLabel, columnLabel);
            ObjectNode resultColumn = mapper.createObjectNode();
            // Each column is wrapped as {resultColumn: column}, matching the shape read from
            // resultColumns elsewhere in this class.
            resultColumn.put(QueryBuilderConstants.resultColumn, column);
            columnsNode.add(resultColumn);
        }
        return columnsNode;
    }

    /**
     * An explicit domainLabel wins; otherwise it is derived from the filter label and domain.
     */
    public static String getFilterDomainLabel(JsonMap filterMap) {
        String domainLabel = filterMap.getString(QueryBuilderConstants.domainLabel);
        if (domainLabel != null) {
            return domainLabel;
        }
        String filterLabel = filterMap.getString(QueryBuilderConstants.filterLabel);
        String domain = filterMap.getString(QueryBuilderConstants.domain);
        return extractDomainLabel(filterLabel, domain);
    }

    public static String getFilterDomainLabel(JsonNode filterNode) {
        String domainLabel = null;

        JsonNode domainLabelNode = filterNode.get(QueryBuilderConstants.domainLabel);
        if (domainLabelNode != null) {
            domainLabel = domainLabelNode.getTextValue();
        }
        if (domainLabel == null) {
            // Without a domainLabel the node must carry filterLabel, or this call fails.
            String filterLabel = filterNode.get(QueryBuilderConstants.filterLabel).getTextValue();
            JsonNode domainNode = filterNode.get(QueryBuilderConstants.domain);
            String domain = domainNode != null ? domainNode.getTextValue() : null;
            domainLabel = extractDomainLabel(filterLabel, domain);
        }
        return domainLabel;
    }

    /**
     * Derives a domain label in three ways. If the label ends with closedBrace and openBrace
     * occurs after position 0, the text between the last openBrace and the final character is
     * used, cut at a later "[". Otherwise, if ":" occurs after position 0, the trimmed text up to
     * the next "]" is used, e.g. "Owner [Type: Defect]" gives "Defect". Otherwise the domain after
     * its first ":" is used, e.g. "rm:Requirement" gives "Requirement".
     */
    private static String extractDomainLabel(String filterLabel, String domain) {
        String domainLabel = "";
        int ind = -1;
        ind = (filterLabel.endsWith(QueryBuilderConstants.closedBrace)) ? filterLabel
                .lastIndexOf(QueryBuilderConstants.openBrace) : -1;
        if (ind > 0) {
            // take the text between the last open brace and the closing brace
            domainLabel = filterLabel.substring(ind + 1, filterLabel.length() - 1);
            ind = domainLabel.lastIndexOf("["); //$NON-NLS-1$
            if (ind > 0) {
                // Drops the "[" and the character before it, e.g. "Defect [2]" gives "Defect".
                domainLabel = domainLabel.substring(0, ind - 1);
            }
        } else {
            String defaultTypeIndicator = ":";
            ind = filterLabel.lastIndexOf(defaultTypeIndicator);
            if (ind > 0) {
                // take the text between the last ':' and the following ']'
                int terminator = filterLabel.indexOf((int) ']', ind);
                domainLabel = filterLabel.substring(ind + defaultTypeIndicator.length(), terminator);
                domainLabel = domainLabel.trim();
            } else {
                // If the filter has a missing label
                domainLabel = domain.substring(domain.indexOf(":") + 1); //$NON-NLS-1$
            }
        }
        return domainLabel;
    }

    /**
     * JsonDateFilter is a helper class to store data from an item "filter" node.
     */
    protected static class JsonDateFilter {
        /**
         * JSONUtils.getStrings returns values in the order of the keys passed, so the indexes
         * below must match that order.
         */
        public final String id, type, operator, relativeDateOp, value;

        /**
         * Reads the id, type, operator, relative date operator and value of the date filter node.
         * @param node
         */
        public JsonDateFilter(JsonNode node) {
            String[] values = JSONUtils.getStrings(node, QueryBuilderConstants.id, QueryBuilderConstants.filterType,
                    QueryBuilderConstants.filterOperator, QueryBuilderConstants.filterRelativeDateOp,
                    QueryBuilderConstants.filterValue);
            id = values[0];
            type = values[1];
            operator = values[2];
            relativeDateOp = values[3];
            value = values[4];
        }

        /**
         * True only when type equals filterTypeDATE exactly; a null type gives false.
         */
        protected boolean isDate() {
            if (type == null) {
                return false;
            }
            if (type != null) {
                if (QueryBuilderConstants.filterTypeDATE.compareTo(type) == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        }

        /**
         * True only when the relative date operator equals filterExactdate exactly; null gives
         * false.
         */
        protected boolean isExactDate() {
            if (relativeDateOp == null) {
                return false;
            }
            if (relativeDateOp != null) {
                if (QueryBuilderConstants.filterExactdate.compareTo(relativeDateOp) == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        }
    }

    /**
     * A group counts as empty when it is null, has no filtersAndGroups, has none in it, or all its
     * entries are empty subgroups. Entries with neither filter nor group count as empty. For
     * example, [{group:{filtersAndGroups:[]}}, {filter:{...}}] is not empty because the second
     * entry is a filter.
     */
    public static boolean isEmptyGroup(JsonNode group) {
        if (group == null) {
            return true;
        }
        JsonNode filtersAndGroups = group.get(QueryBuilderConstants.filtersAndGroups);
        if (filtersAndGroups == null) {
            return true;
        }
        int numberOfFiltersGroups = filtersAndGroups.size();
        if (numberOfFiltersGroups == 0) {
            return true;
        }

        boolean result = true;
        // The loop stops at the first non-empty subgroup, because result turns false.
        for (int i = 0; i < numberOfFiltersGroups && result; ++i) {
            JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
            if (node != null) {
                return false;
            }
            // check if a group is empty
            result = isEmptyGroup(filtersAndGroups.get(i).get(QueryBuilderConstants.group));
        }
        return result;
    }

    /**
     * Builds filter items in three phases: unlocked condition filters, then synthesized filters
     * for result columns with no matching condition, then titles for condition items taken from
     * their columns. It ends with the cascading computation. The columns array receives the
     * synthesized column filter nodes.
     */
    protected void generateRuntimeFilters(final ReportFilterItems filters, JsonNode filtersNode, ArrayNode columns,
            JsonNode columnsNode, boolean hasProjectConditions) throws ModelHandleException {
        // The first map goes from column id to condition filter node, locked ones included. The
        // second map goes from condition node to the item created for it, used for titling.
        final Hashtable<String, ObjectNode> columnToFilterMap = new Hashtable<String, ObjectNode>();
        final Hashtable<ObjectNode, ReportFilterItems._FilterItem> conditionNodeFilterPairs = new Hashtable<ObjectNode, ReportFilterItems._FilterItem>();

        // Visits every filter in non-empty groups. Each item's sort order is the current filters
        // size, so items are numbered in visit order, and an error on one node is dropped so the
        // rest are still processed.
        visitFilters((ObjectNode) filtersNode, true, new JsonFilterVisitor() {
            public void visit(ArrayNode container, ObjectNode node, int index) {
                columnToFilterMap.put(ReportFilterItems._FilterItem.computeColumnId(node), node);
                if (!ReportFilterItems._FilterItem.isLocked(node)) {
                    try {
                        ReportFilterItems._FilterItem filterItem = addFilterItem(filters, node, filters.size());
                        if (filterItem != null) {
                            conditionNodeFilterPairs.put(node, filterItem);
                        }
                    } catch (ModelHandleException e) {
                    }
                }
            }
        });

        Hashtable<String, ObjectNode> columnsById = new Hashtable<String, ObjectNode>();
        //Add LimitOnProjectScope filter to the ReportFilterItems
        filters.enableLimitScopeFilter(this.locale, 0, true);

        for (int i = 0; i < columnsNode.size(); ++i) {
            ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
            //Skip columns with modifiers and custom columns.
            //If a column does not correspond to a valid domain property
            //don't include it in the list of columns used to compute filters.
            if (columnNode != null && columnNode.get(QueryBuilderConstants.modifier) == null
                    && columnNode.get(QueryBuilderConstants.isCustom) == null && isValidTableColumn(columnNode)) {
                String key = ReportFilterItems._FilterItem.computeColumnId(columnNode);
                ObjectNode filterNode = columnToFilterMap.get(key);
                columnsById.put(key, columnNode);
                // A column that is already filtered by a condition gets no second filter.
                if (filterNode == null) {
                    try {
                        int sortOrder = filters.size();
                        // The column node is cloned so the result column is left untouched. The
                        // copy becomes an unlocked "is any of" filter with a single empty value
                        // and the next sort order.
                        ObjectNode _columnFilterNode = (ObjectNode) JSONUtils.clone(columnNode);
                        _columnFilterNode.put(QueryBuilderConstants.filterLocked, false);
                        _columnFilterNode.put(QueryBuilderConstants.filterOperator,
                                QueryBuilderConstants.filterIsAnyOf);
                        ArrayNode array = _columnFilterNode.putArray(QueryBuilderConstants.filterValue);
                        array.add(""); //$NON-NLS-1$
                        _columnFilterNode.put(QueryBuilderConstants.filterSort, sortOrder);
                        ObjectNode outer = _columnFilterNode.objectNode();
                        outer.put(QueryBuilderConstants.filter, _columnFilterNode);
                        // The node is stored in columnFilters even when no item is created for it
                        // below.
                        addArrayObject(columns, QueryBuilderConstants.filter, _columnFilterNode);
                        // Don't add duplicate filter for project if there's a project filter
                        NodeFilterType columnFilterType = getNodeFilterType(_columnFilterNode);
                        // A Projects column gets no item when the conditions already hold a
                        // project filter, so project selection isn't offered twice.
                        if ((NodeFilterType.Projects != columnFilterType) || (hasProjectConditions != true)) {
                            ReportFilterItems._FilterItem filter = addFilterItem(filters, _columnFilterNode, sortOrder);
                            if (filter != null) {
                                filter.setColumnFilter(true);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // A condition item whose column is also a result column takes the column's title; each
        // pair is handled on its own, so the map order doesn't matter.
        for (Map.Entry<ObjectNode, ReportFilterItems._FilterItem> pair : conditionNodeFilterPairs.entrySet()) {
            String columnId = ReportFilterItems._FilterItem.computeColumnId(pair.getKey());
            ObjectNode columnNode = columnsById.get(columnId);
            if (columnNode != null) {
                final ReportFilterItems._FilterItem filter = pair.getValue();
                String title = ReportFilterItems._FilterItem.extractTitle(columnNode);
                if (title != null) {
                    filter.setTitle(title);
                }
            }
        }
        // Runs after every item, including the scope filter, has been added.
        filters.computeCascading();
    }

    /**
     * A column is valid only with both a domain and an id, not a custom domain or custom id, and
     * with a meta property found for them. A lookup failure counts as invalid.
     */
    private boolean isValidTableColumn(ObjectNode columnNode) {
        String domainId = JSONUtils.getString(columnNode, QueryBuilderConstants.domain);
        String propertyId = JSONUtils.getString(columnNode, QueryBuilderConstants.id);
        if (domainId != null && propertyId != null) {
            if (QueryBuilderConstants.CustomDomain.equals(domainId)
                    || QueryBuilderConstants.CustomColumnId.equals(propertyId)) {
                return false;
            }
            try {
                IMetaProperty property = getMetaProperty(domainId, propertyId);
                if (property == null) {
                    return false;
                }
            } catch (ModelHandleException e) {
                // Swallow the exception and the property will be treated as null;
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * These runtime filters are applied to the JSON.
     * These override with user input filters and the filter info in the filters.
     * 
     * @param filtersNode
     * @param columnsNode
     * @param filters
     * @return
     */
    protected JsonNode applyRuntimeFilters(JsonNode filtersNode, JsonNode columnsNode, final ReportFilterItems filters) {

        // Works on the node in place: runtime values are written into condition filters, and then
        // column filters with values are promoted into the top-level filtersAndGroups.
        ObjectNode _filterNodes = (ObjectNode) filtersNode;

        final ArrayNode topLevelFiltersAndGroups = visitFilters(_filterNodes, true, new JsonFilterVisitor() {
            @Override
            public boolean canVisitGroup(ArrayNode array, ObjectNode container) {
                // Date range groups made by computeDateFilters are not visited again. For any
                // other group, its date filters with two runtime values are turned into range
                // groups before its filters are visited.
                if (container.get(QueryBuilderConstants.isDateRange) != null) {
                    return false;
                }
                computeDateFilters(array, filters);
                return true;
            }

            @Override
            public void visit(ArrayNode container, ObjectNode filterNode, int index) {
                String runtimeVarName = JSONUtils.getString(filterNode, QueryBuilderConstants.filterRuntimeVar);
                if (runtimeVarName == null) {
                    return;
                }
                // Date filters are handled by computeDateFilters, not here.
                if (ReportFilterItems._FilterItem.isNodeType(filterNode, QueryBuilderConstants.filterTypeDATE)) {
                    return;
                }
                ArrayList<String> values = filters.getRuntimeValues(runtimeVarName);
                if (values == null) {
                    return;
                }

                // Passing false here leaves text operators as they are; only is and is-any-of are
                // matched to the value count.
                putFilterValues(filterNode, values, false);
            }
        });

        // update top level runtime filters
        // user dynamic filters take precedence over local
        // runtime filters.
        if (columnsNode != null) {
            JsonNode _columnsNode = columnsNode;
            // Date column filters are turned into range groups inside the columns array first, so
            // the loop below sees those groups.
            computeDateFilters((ArrayNode) _columnsNode, filters);

            // Add the new topLevelFiltersAndGroups to the array
            for (int c = 0; c < _columnsNode.size(); ++c) {
                ObjectNode filterNode = (ObjectNode) _columnsNode.get(c).get(QueryBuilderConstants.filter);
                ObjectNode groupNode;
                // A date range group is added to the top-level array as the same node, so the
                // column array and the query both point to it.
                if (filterNode == null
                        && (groupNode = (ObjectNode) _columnsNode.get(c).get(QueryBuilderConstants.group)) != null
                        && groupNode.get(QueryBuilderConstants.isDateRange) != null) {
                    addArrayObject(topLevelFiltersAndGroups, QueryBuilderConstants.group, groupNode);
                    continue;
                }

                // Filters carrying a relative date operator are left out of promotion.
                if (filterNode.get(QueryBuilderConstants.filterRelativeDateOp) != null) {
                    // skip date filter
                    continue;
                }
                String runtimeVarName = JSONUtils.getString(filterNode, QueryBuilderConstants.filterRuntimeVar);
                if (runtimeVarName == null) {
                    continue;
                }
                ArrayList<String> values = filters.getRuntimeValues(runtimeVarName);
                if (values == null) {
                    continue;
                }
                // Text column filters end up with the contains operator; isDynFiltering marks the
                // node as coming from user input before it joins the top-level filters.
                this.putFilterValues(filterNode, values, true);
                NodeFilterType filterType = this.getNodeFilterType(filterNode);
                if (filterType == NodeFilterType.Text) {
                    filterNode.put(QueryBuilderConstants.filterOperator, QueryBuilderConstants.filterContains);
                }
                filterNode.put(QueryBuilderConstants.isDynFiltering, true);
                addArrayObject(topLevelFiltersAndGroups, QueryBuilderConstants.filter, filterNode);
            }
        }
        // The same tree that was passed in, now modified.
        return _filterNodes;
    }

    /**
     * Visitor base whose default lets every group be visited.
     */
    abstract static class JsonFilterVisitor implements IJsonFilterVisitor {
        public abstract void visit(ArrayNode container, ObjectNode node, int index);

        @Override
        public boolean canVisitGroup(ArrayNode array, ObjectNode container) {
            return true;
        }
    }

    /**
     * Visit the filter nodes of a filter group, optionally descending into non-empty sub groups.
     * 
     * @param filterGroupNode - the filterGroup node containing filter and group fields.
     * @param recurse - whether to visit the sub groups.
     * @param visitor - the visitor called for every filter node.
     * @return the filtersAndGroups array of the group, or null if it has none.
     */
    protected ArrayNode visitFilters(ObjectNode filterGroupNode, boolean recurse, IJsonFilterVisitor visitor) {
        // canVisitGroup is called once per non-empty group before its entries, nested groups
        // included, and false skips that group and its subgroups. The entry count is read after
        // that call because computeDateFilters may remove and append entries there. Empty
        // subgroups are skipped without any callback.
        ArrayNode filtersAndGroupsNode = (ArrayNode) filterGroupNode.get(QueryBuilderConstants.filtersAndGroups);
        if (filtersAndGroupsNode == null) {
            return null;
        }
        if (filtersAndGroupsNode.size() == 0) {
            return filtersAndGroupsNode;
        }
        if (!visitor.canVisitGroup(filtersAndGroupsNode, filterGroupNode)) {
            return filtersAndGroupsNode;
        }
        int numberOfFiltersGroups = filtersAndGroupsNode.size();
        for (int i = 0; i < numberOfFiltersGroups; ++i) {
            JsonNode arrayNode = filtersAndGroupsNode.get(i);
            JsonNode filterNode = arrayNode.get(QueryBuilderConstants.filter);
            if (filterNode == null) {
                JsonNode groupNode = filtersAndGroupsNode.get(i).get(QueryBuilderConstants.group);
                if (groupNode != null) {
                    // disregard empty groups
                    if (isEmptyGroup(groupNode)) {
                        continue;
                    }
                    if (recurse) {
                        visitFilters((ObjectNode) groupNode, recurse, visitor);
                    }
                }
            } else {
                visitor.visit(filtersAndGroupsNode, (ObjectNode) filterNode, i);
            }
        }
        return filtersAndGroupsNode;
    }

    /**
     * For a given filter node and values, perform sanitazation based on the schema type. (ex: int, boolean, date)
     * @param filterNode
     * @param values
     * @return
     */
    private List<String> sanitizeValues(ObjectNode filterNode, List<String> values) {
        // Maps the local XML Schema type to a sanitize type: boolean, date and dateTime, numeric
        // types (all mapped to Integer), and string. For an unlisted type, a non-schema type URI,
        // a missing property, or any exception, the original list is returned as is. For example,
        // "...XMLSchema#long" sanitizes each value as Integer.
        List<String> returnValues = values;
        try {
            String domainId = filterNode.get(QueryBuilderConstants.domain).getTextValue();
            String propertyId = filterNode.get(QueryBuilderConstants.id).getTextValue();
            IMetaProperty property = getMetaProperty(domainId, propertyId);
            SanitizeUtil.SanitizeValueType valueType = null;
            if (property != null && property.getTypeURI().startsWith(xsdSchema)) {
                String targetType = property.getTypeURI().substring(xsdSchema.length());
                if (targetType.equals("boolean")) { //$NON-NLS-1$
                    valueType = SanitizeUtil.SanitizeValueType.Boolean;
                } else if (targetType.equals("date") || targetType.equals("dateTime")) { //$NON-NLS-1$ //$NON-NLS-2$
                    valueType = SanitizeUtil.SanitizeValueType.Date;
                } else if (targetType.equals("double") || targetType.equals("float") || targetType.equals("decimal") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        || targetType.equals("int") || targetType.equals("integer") //$NON-NLS-1$ //$NON-NLS-2$
                        || targetType.equals("long") || targetType.equals("nonNegativeInteger")) { //$NON-NLS-1$ //$NON-NLS-2$
                    valueType = SanitizeUtil.SanitizeValueType.Integer;
                } else if (targetType.equals("string")) { //$NON-NLS-1$
                    valueType = SanitizeUtil.SanitizeValueType.String;
                }
            }
            if (valueType != null) {
                returnValues = new ArrayList<String>();
                for (String value : values) {
                    returnValues.add(sanitizeValue(value, valueType));
                }
                return returnValues;
            }
        } catch (Exception e) {
            returnValues = values;
        }
        return returnValues;
    }

    /**
     * Replaces filterValue in the the filterNode with the inputted values
     * @param filter
     * @param values
     * @param isColumnFilter
     */
    protected ArrayNode putFilterValues(ObjectNode filter, List<String> values, boolean isColumnFilter) {
        // Writes to the filterValue field.
        return putFilterValues(filter, values, isColumnFilter, QueryBuilderConstants.filterValue);
    }

    protected ArrayNode putFilterValues(ObjectNode filter, List<String> values, boolean isColumnFilter,
            String valueField) {
        // Values are sanitized before they replace the field, so later checks use the sanitized
        // list.
        values = sanitizeValues(filter, values);
        ArrayNode valuesNode = JSONUtils.putStrings(filter, valueField, values);
        JsonNode filterOperator = filter.get(QueryBuilderConstants.filterOperator);
        if (filterOperator == null) {
            return valuesNode;
        }
        String op = filterOperator.getTextValue();
        // make the operator consistent with the number of values.
        if (QueryBuilderConstants.filterIs.equalsIgnoreCase(op)
                || QueryBuilderConstants.filterIsAnyOf.equalsIgnoreCase(op)) {
            filter.put(QueryBuilderConstants.filterOperator,
                    values.size() > 1 ? QueryBuilderConstants.filterIsAnyOf : QueryBuilderConstants.filterIs);
        }
        // Column filters of text type always match by contains.
        if (isColumnFilter) {
            NodeFilterType filterType = getNodeFilterType(filter);
            if (filterType == NodeFilterType.Text) {
                filter.put(QueryBuilderConstants.filterOperator, QueryBuilderConstants.filterContains);
            }
        }
        return valuesNode;
    }

    /**
     * Iterate over the filters and compute the dynamic date filters.
     * @param array
     * @param filters
     */
    protected void computeDateFilters(ArrayNode array, ReportFilterItems filters) {
        // First pass: date filters whose runtime variable has exactly two values are removed from
        // the array and grouped by variable name. Second pass: for each variable, matching filters
        // are removed and a date range group is appended instead, made of an AND of
        // after-including the first value and before-including the second.
        Hashtable<String, ArrayNode> dateNodeMap = new Hashtable<String, ArrayNode>();
        for (int index = 0; index < array.size();) {
            JsonNode filterNode = array.get(index).get(QueryBuilderConstants.filter);
            if (filterNode != null) {
                if (ReportFilterItems._FilterItem.isNodeType(filterNode, QueryBuilderConstants.filterTypeDATE)
                        || getNodeFilterType(filterNode) == NodeFilterType.Date) {
                    String varName = JSONUtils.getString(filterNode, QueryBuilderConstants.filterRuntimeVar);
                    ArrayList<String> dynDateValues = filters.getRuntimeValues(varName);
                    if (varName != null && dynDateValues != null && dynDateValues.size() == 2) {
                        ArrayNode dateNodes = dateNodeMap.get(varName);
                        if (dateNodes == null) {
                            dateNodes = array.arrayNode();
                            dateNodeMap.put(varName, dateNodes);
                        }
                        // The index is not advanced after a removal because the next entry shifts
                        // into this slot.
                        dateNodes.add(array.remove(index));
                        continue;
                    }
                }
            }
            ++index;
        }
        for (Map.Entry<String, ArrayNode> e : dateNodeMap.entrySet()) {
            String varName = e.getKey();

            List<String> dateValues = filters.getRuntimeValues(varName);
            if (dateValues == null || dateValues.size() < 2) {
                continue;
            }
            // Only the first removed node per variable serves as the template; further nodes with
            // that variable are dropped.
            ObjectNode dateNode = (ObjectNode) e.getValue().get(0);
            ObjectNode filterNode = (ObjectNode) dateNode.get(QueryBuilderConstants.filter);
            JsonNode domainId = filterNode.get(QueryBuilderConstants.domain);
            String domainLabel = getFilterDomainLabel(filterNode);
            JsonNode propertyId = filterNode.get(QueryBuilderConstants.id);
            // remove any pre-existing date filters with same domain and propertyid.
            for (int j = 0; j < array.size(); ++j) {
                JsonNode jsonGroup = array.get(j);
                JsonNode otherFilter = jsonGroup.get(QueryBuilderConstants.filter);
                if (domainId.equals(otherFilter.get(QueryBuilderConstants.domain))
                        && propertyId.equals(otherFilter.get(QueryBuilderConstants.id))
                        && domainLabel.equals(getFilterDomainLabel(otherFilter))) {
                    array.remove(j);
                }
            }
            // Creates an empty {group:{}} entry at the end of the array and gets back the inner
            // group object to fill.
            ObjectNode dateItemGroupNode = addArrayObject(array, QueryBuilderConstants.group, null);
            dateItemGroupNode.put(QueryBuilderConstants.isDateRange, true);
            ArrayNode dateRangeFilterNodes = dateItemGroupNode.putArray(QueryBuilderConstants.filtersAndGroups);
            dateItemGroupNode.put(QueryBuilderConstants.operation, QueryBuilderConstants.AND);

            // Sanitize the range values according to the property type
            dateValues = sanitizeValues(filterNode, dateValues);

            ObjectNode rangeStart = makeDateRangeFilter(dateNode, QueryBuilderConstants.filterAfterIncluding,
                    dateValues.get(0));
            ObjectNode rangeEnd = makeDateRangeFilter(dateNode, QueryBuilderConstants.filterBeforeIncluding,
                    dateValues.get(1));
            dateRangeFilterNodes.add(rangeStart);
            dateRangeFilterNodes.add(rangeEnd);
        }

    }

    /**
     * Clones the whole {filter:...} wrapper so the start and end halves don't share nodes. Each
     * half becomes an exact date with the given operator, a dynamic flag and a single value.
     */
    private static ObjectNode makeDateRangeFilter(ObjectNode srcNode, String op, String value) {
        ObjectNode dateNode = (ObjectNode) JSONUtils.clone(srcNode);
        ObjectNode innerFilter = (ObjectNode) dateNode.get(QueryBuilderConstants.filter);
        innerFilter.put(QueryBuilderConstants.filterRelativeDateOp, QueryBuilderConstants.filterExactdate);
        innerFilter.put(QueryBuilderConstants.filterOperator, op);
        innerFilter.put(QueryBuilderConstants.isDynFiltering, true);
        ArrayNode values = innerFilter.putArray(QueryBuilderConstants.filterValue);
        values.add(value);
        return dateNode;
    }

    /**
     * Add an object node to an array.
     */
    protected static ObjectNode addArrayObject(ArrayNode array, String type, JsonNode object) {
        // Appends {type: object} and returns the inner object. The given node is stored rather
        // than copied, so it can sit in two arrays, and with a null object a new empty one is
        // created.
        ObjectNode o = array.addObject();
        if (object != null) {
            o.put(type, object);
            return (ObjectNode) object;
        } else {
            return o.putObject(type);
        }
    }

    /**
     * Returns the data type of the given filter node.
     * @param filterNode
     * @return
     */
    protected abstract NodeFilterType getNodeFilterType(JsonNode filterNode);

    /**
     * Classifies the node and delegates.
     */
    protected ReportFilterItems._FilterItem addFilterItem(ReportFilterItems filters, JsonNode filterNode, int sortOrder)
            throws ModelHandleException {
        NodeFilterType filterType = getNodeFilterType(filterNode);

        return addFilterItem(filters, filterNode, filterType, sortOrder);
    }

    protected ReportFilterItems._FilterItem addFilterItem(ReportFilterItems filters, JsonNode filterNode,
            NodeFilterType filterType, int sortOrder) throws ModelHandleException {
        ReportFilterItems._FilterItem filterItem = null;

        // Enumeration and Projects give enumeration items, while Text, URI and Number give text
        // items. Date gives a date range item, Boolean a boolean item and User a user select item.
        // Any other type gives null, with no changes to filters or to the node.
        if (NodeFilterType.Enumeration == filterType || NodeFilterType.Projects == filterType) {
            filterItem = new EnumerationFilterItem(filterNode, false);
        } else if (NodeFilterType.Text == filterType || NodeFilterType.URI == filterType) {
            filterItem = new TextFilterItem(filterNode);
        } else if (NodeFilterType.Date == filterType) {
            filterItem = new DateRangeFilterItem(filterNode);
        } else if (NodeFilterType.Boolean == filterType) {
            filterItem = new BooleanFilterItem(filterNode);
        } else if (NodeFilterType.Number == filterType) {
            filterItem = new TextFilterItem(filterNode);
        } else if (NodeFilterType.User == filterType) {
            filterItem = new UserSelectFilterItem(filterNode);
        }

        if (filterItem != null) {
            // The item reads its values from the node. Its dynamic variable name is written back
            // into the node as the runtime variable, so later runs can find user values for this
            // filter under that name.
            filterItem.addValues(filterNode);
            filterItem.setFilterType(filterType);
            if (NodeFilterType.Scoping != filterType) {
                filters.addFilterItem(filterItem);
            }
            ObjectNode writable = (ObjectNode) filterNode;
            String varName = filterItem.getDynamicVarName();
            writable.put(QueryBuilderConstants.filterRuntimeVar, varName);
            filterItem.setSortOrder(sortOrder);
        }
        return filterItem;
    }

    /**
     * Preprocess the JSON and populate the filters.
     * <p>
     * if building the filters then scan the query builder JSON filters and add:
     * <ul>
     * <li>Date Filters: derived from the data range and relative date combo boxes</li>
     * <li>User Filters: derived from the user selection fields</li>
     * <li>Enum Filters: derived from the enumeration selection fields</li>
     * <li>Text Filters: derived from the text fields</li>
     * </ul>
     * 
     * Set the following information:
     * <ul>
     * <li>filterItem.setSortOrder(sortOrder)</li>
     * <li>filterItem.setFilterType(filterType)</li> 
     * <li>filterItem.setTitle(title) - derived from column on the Result Columns tab.</li>
     * </ul>
     * 
     * Otherwise collect the filter info from filters object and update filterValue & filterOperator
     * fields in filterNodes.
     * 
     */
    public String preprocessJson(String jsonStr, UserAccountBean userAccount,
            final ReportFilterItems filters) throws ModelHandleException {
        // Parsing mirrors getMetaTypeReferences: syntax and I/O errors become ModelHandleException
        // with the message only.
        JsonFactory factory = new JsonFactory();
        JsonParser parser = null;
        ObjectMapper mapper = null;
        JsonNode rootNode = null;

        try {
            parser = factory.createJsonParser(new StringReader(jsonStr));
            mapper = new ObjectMapper(factory);
            rootNode = mapper.readTree(parser);
        } catch (JsonParseException e) {
            throw new ModelHandleException(e.getMessage());
        } catch (IOException e) {
            throw new ModelHandleException(e.getMessage());
        }

        ObjectNode root = (ObjectNode) rootNode;
        // The tree must contain QueryBuilder with the top filter group; a different shape fails
        // with a runtime exception.
        ObjectNode topNode = (ObjectNode) root.get(QueryBuilderConstants.queryBuilder);
        // This must be the top filter branch node
        ObjectNode topFilterGroup = (ObjectNode) topNode.get(QueryBuilderConstants.topFilterGroup);

        JsonNode node = topFilterGroup.get(QueryBuilderConstants.group);
        JsonNode projectsNode = topNode.get(QueryBuilderConstants.projects);
        boolean manualEdit;

        JsonNode manualEditNode = topNode.get(QueryBuilderConstants.manualEdit);
        // Only the string "true" enables manual edit; a JSON boolean node has no text value and so
        // counts as false.
        manualEdit = manualEditNode != null && "true".equals(manualEditNode.getTextValue()); //$NON-NLS-1$
        JsonNode columnsNode = topNode.get(QueryBuilderConstants.resultColumns);

        // URL/title pairs are tidied only for queries that were not edited by hand.
        if (!manualEdit) {
            cleanupColumnsForDeletedURLNamePairs(columnsNode);
        }

        if (filters.isBuilding()) {
            // Project conditions are found before any filters are built, so generateRuntimeFilters
            // can avoid a duplicate project column filter.
            JsonNode projectConditionNodes[] = getProjectNodeInFilters(node);

            // The scope flag stays true only when every listed project id is among the user's
            // projects for this endpoint. For example, listed [A, B] with only A available gives
            // false. If the lookup throws, the flag keeps the value it had.
            if (projectsNode != null && projectsNode.size() > 0) {
                String dataSourceURL = Utils.indexToEndpointUrl(this.getDataSource().getIndex());
                boolean filterProjects = true;
                try {
                    Set<String> filteredProjectIds = new HashSet<String>();
                    List<IProject> projects = metamodelManager.getEndpointUserProjects(dataSourceURL, userAccount,
                            null, filterProjects, null);
                    for (IProject project : projects) {
                        filteredProjectIds.add(project.getId());
                    }
                    int numOfProjects = projectsNode.size();
                    for (int i = 0; i < numOfProjects; i++) {
                        String projectId = projectsNode.get(i).getTextValue();
                        if (!filteredProjectIds.contains(projectId)) {
                            filterProjects = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                filters.enableLimitScopeFilter(this.locale, 0, filterProjects);
            }
            // Add a new columnFilters node
            ArrayNode newColumns = topFilterGroup.putArray(QueryBuilderConstants.columnFilters);
            generateRuntimeFilters(filters, node, newColumns, columnsNode, projectConditionNodes.length > 0);
        } else {
            ArrayList<String> values = filters.getRuntimeValues("ProjectIds");
            if (values != null) {
                // The ProjectIds runtime values replace the top node's projects field. If the top
                // node lacks domain or id, sanitizing catches the failure and writes the values
                // unchanged.
                putFilterValues(topNode, values, false, QueryBuilderConstants.projects);
            }

            JsonNode dynColsNode = topFilterGroup.get(QueryBuilderConstants.columnFilters);
            // applyRuntimeFilters changes the tree in place, so root.toString() below includes its
            // changes.
            node = applyRuntimeFilters(node, dynColsNode, filters);
        }

        return root.toString();
    }

    /**
     * Copies each result column's variable name onto the column filter with the same column id;
     * custom columns take no part.
     */
    protected void reconcileVariableNames(JsonNode rootNode) {
        ObjectNode root = (ObjectNode) rootNode;
        ObjectNode topNode = (ObjectNode) root.get(QueryBuilderConstants.queryBuilder);
        // This must be the top filter branch node
        ObjectNode topFilterGroup = (ObjectNode) topNode.get(QueryBuilderConstants.topFilterGroup);
        Hashtable<String, String> columnIdToVarName = new Hashtable<String, String>();

        JsonNode columnsNode = topNode.get(QueryBuilderConstants.resultColumns);
        for (int i = 0; i < columnsNode.size(); ++i) {
            ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
            if (columnNode != null && columnNode.get(QueryBuilderConstants.isCustom) == null) {
                String id = ReportFilterItems._FilterItem.computeColumnId(columnNode);
                String variableName = JSONUtils.getString(columnNode, QueryBuilderConstants.variableName);
                columnIdToVarName.put(id, variableName);
            }
        }
        JsonNode columnFiltersNode = topFilterGroup.get(QueryBuilderConstants.columnFilters);
        for (int i = 0; i < columnFiltersNode.size(); ++i) {
            ObjectNode filterNode = (ObjectNode) columnFiltersNode.get(i).get(QueryBuilderConstants.filter);
            if (filterNode == null) {
                continue;
            }
            String id = ReportFilterItems._FilterItem.computeColumnId(filterNode);
            // A filter whose column is not among the result columns gets a null lookup result.
            filterNode.put(QueryBuilderConstants.variableName, columnIdToVarName.get(id));
        }
    }

    /**
     * Collects the filter nodes that getNodeFilterType classifies as Projects. The traversal runs
     * in the constructor, and the projectNodes initializer runs before the constructor body even
     * though it is declared after it.
     */
    class ProjectConditionNodesFinder extends JsonFilterVisitor {

        public ProjectConditionNodesFinder(JsonNode filtersNode) {
            visitFilters((ObjectNode) filtersNode, true, this);
        }

        @Override
        public void visit(ArrayNode container, ObjectNode node, int index) {
            if (getNodeFilterType(node) == NodeFilterType.Projects) {
                projectNodes.add(node);
            }
        }

        public List<JsonNode> projectNodes = new ArrayList<JsonNode>();
    }

    /**
     * An empty array means the filters hold no project conditions.
     */
    protected JsonNode[] getProjectNodeInFilters(JsonNode filtersNode) {
        ProjectConditionNodesFinder finder = new ProjectConditionNodesFinder(filtersNode);
        return finder.projectNodes.toArray(new JsonNode[0]);
    }

    /**
     * Pretty-prints the node and returns null if writing fails.
     */
    protected String formatJson(JsonNode node) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.defaultPrettyPrintingWriter().writeValueAsString(node);
            return json;
        } catch (Exception e) {
        }
        return null;
    }

    /*
     URL properties have a variable name <Name> and the type xsd:anyURI.
     The matching title column uses the variable name <Name>_title.
     Title columns whose URL column is missing lose their variable name.
    */
    private void cleanupColumnsForDeletedURLNamePairs(JsonNode columnsNode) {
        // For example, "Link" of type xsd:anyURI and "Link_title" are kept together, while
        // "Other_title" with no "Other" URL column loses its variable name. The prefix is the text
        // before the first "_title", and the second loop checks the URL set again, so a title
        // column that comes before its URL column is still kept.
        HashSet<String> urls = new HashSet<String>();
        Hashtable<String, ObjectNode> prefixesToNodeMap = new Hashtable<String, ObjectNode>();
        for (int i = 0; i < columnsNode.size(); ++i) {
            ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
            if (columnNode == null) {
                continue;
            }
            JsonNode variableNameNode = columnNode.get(QueryBuilderConstants.variableName);
            JsonNode variableTypeNode = columnNode.get(QueryBuilderConstants.variableType);
            // if field has variableName and variableType then
            if (variableNameNode == null || variableTypeNode == null) {
                continue;
            }

            String variableName = variableNameNode.getTextValue();
            String variableType = variableTypeNode.getTextValue();
            if (variableName == null || variableName.isEmpty()) {
                continue;
            }

            int _titleIndex = variableName.indexOf("_title"); //$NON-NLS-1$
            if (_titleIndex == -1) {
                if (xsdAnyUriPropertyId.equals(variableType)) {
                    urls.add(variableName);
                }
            } else {
                String prefix = variableName.substring(0, _titleIndex);
                if (!urls.contains(prefix)) {
                    prefixesToNodeMap.put(prefix, columnNode);
                }
            }
        }
        for (Map.Entry<String, ObjectNode> e : prefixesToNodeMap.entrySet()) {
            String prefix = e.getKey();
            if (urls.contains(prefix)) {
                continue;
            }
            // remove the unused variable name
            e.getValue().remove(QueryBuilderConstants.variableName);
        }
    }

    /**
     * Returns the property name when the column has no expression. Otherwise each occurrence of
     * the first variable's name is replaced with the property name, e.g. "v1 * 2" with varName
     * "v1" and property "p" gives "p * 2". A column with an expression is expected to list
     * variables.
     */
    protected String buildCustomExpression(ObjectNode columnNode, String propertyName) {
        String customExpression = null;

        JsonNode customExpressionObj = columnNode.get(QueryBuilderConstants.expression);
        if (customExpressionObj != null) {
            customExpression = customExpressionObj.getTextValue();
        }

        if (customExpression == null || customExpression.isEmpty()) {
            return propertyName;
        }

        JsonNode allVariables = columnNode.get(QueryBuilderConstants.variables);
        ObjectNode varNode = (ObjectNode) allVariables.get(0);
        String varName = varNode.get(QueryBuilderConstants.varName).getTextValue();

        return customExpression.replace(varName, propertyName);
    }

    /**
     * Callback contract for visitFilters: canVisitGroup is asked before a group's entries, and
     * visit is called per filter node with its containing array and index.
     */
    static interface IJsonFilterVisitor {

        void visit(ArrayNode container, ObjectNode node, int index);

        boolean canVisitGroup(ArrayNode array, ObjectNode container);
    }
}
