/*
 * Turns one JSON query-builder filter node into a SQL condition appended to a shared filter
 * buffer, plus any LEFT OUTER JOIN text the condition needs, added to a shared join list.
 * processIndividualFilterNode finds the node's table alias and property metadata, then picks a
 * branch by property kind: filter expression, user type, custom, relationship-as-attribute or
 * enumeration. It rewrites the column to use the alias and hands the value to a type-specific
 * parse method. processCustomProperty and processRelationshipAsAttributeProperty build the join
 * text and remember the aliases they create, so a repeated property reuses its join. The spaceJoin
 * counter, which sets the indentation of join text, is shared across calls.
 */
package com.ibm.team.integration.reporting.model.querybuilder;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.codehaus.jackson.JsonNode;

/**
 * Adds filter and join generation on top of QueryBuilderParser. The state in the fields below
 * builds up as filters are processed, so calls for one query share aliases, cached joins and join
 * indentation.
 */
public class QueryBuilderParser_SQL extends QueryBuilderParser {

    /**
     * Of these values, the shown code compares only against OPTIONAL, which makes a filter on that
     * table optional.
     */
    private enum JoinType {
        SELECT_ALL,
        SELECT_ALL_FULL,
        SWITCH,
        OPTIONAL
    }

    /**
     * Maps a table name to the query infos registered for it. The filter code reads the first
     * entry's label when a filter domain has no label of its own.
     */
    private Map<String, List<TableQueryInfo>> tableNames;
    /**
     * Maps the key "tableName*tableLabel*propertyId" to the base alias of the joined custom table,
     * so each custom property is joined once per table alias.
     */
    private Map<String, String> customProperties;
    /**
     * Indentation width for generated join text. Each join block first adds 2, so starting at -2
     * makes the first block indented by 0.
     */
    private int spaceJoin = -2;

    /**
     * Created on first use. The key is the source short table name followed by the property URI.
     * The value is {target table alias, lookup table alias} for a relationship-as-attribute join
     * that has already been written.
     */
    private Map<String, String[]> addedFilterForRelationshipAsAttProp = null;

    /**
     * Carries the resolved metadata of a processed filter back to the caller.
     */
    private static class FilterTableInfo {
        public IMetaProperty metaProperty;

        FilterTableInfo(String shortTableName, IMetaProperty metaProperty) {
            this.metaProperty = metaProperty;
        }
    }

    /**
     * Processes an individual filter.
     * 
     * @param node
     * @param space
     * @param extraJoins Extra joins to include
     * @param filterStr The filter string, updated by reference
     * @param operation Current operation type
     * @param firstProcessed true if it's the first node/filter processed; false otherwise
     * @param reuseTable True if the table for the filter has already been initialised
     * @param forceRequired true to never treat the filter as optional
     * @param filterInnerJoin true to use an inner join for joined filter expressions
     * @return <code>FilterTableInfo</code> object
     * @throws ModelHandleException
     */
    private FilterTableInfo processIndividualFilterNode(JsonNode node, int space, List<String> extraJoins, StringBuilder filterStr, String operation, boolean firstProcessed,
            boolean reuseTable, boolean forceRequired, boolean filterInnerJoin) throws ModelHandleException {
        // Ids have the form "prefix:name", and the name is the text after the first colon, e.g.
        // "ns:summary" gives "summary". With no colon, indexOf returns -1, so the whole id is
        // kept.
        String propertyId = node.get(QueryBuilderConstants.id).getTextValue();
        String propertyLabel = JSONUtils.getString(node, QueryBuilderConstants.label);
        String propertyName = propertyId.substring(propertyId.indexOf(":") + 1);

        String tableId = node.get(QueryBuilderConstants.domain).getTextValue();
        // The domain id is cut after its first colon in the same way, then normalised by
        // fixOdsTableName.
        String tableName = QueryBuilderConstants.fixOdsTableName(tableId.substring(tableId.indexOf(":") + 1));
        String tableLabel = getFilterDomainLabel(node);
        // When the domain label is just the table name, the label of the first registered query
        // info for that table is used instead, so the filter binds to an alias that already
        // exists.
        if (tableName.equals(tableLabel)) {
            List<TableQueryInfo> tableLabels = tableNames.get(tableName);
            if (tableLabels != null && !tableLabels.isEmpty()) {
                tableLabel = tableLabels.get(0).tableLabel;
            }
        }

        // A filter on a table the query does not use returns null unless reuseTable is set, so
        // callers must handle null.
        if (!reuseTable && !columnBelongsToUsedTable(tableName, tableLabel)) {
            return null;
        }
        TableQueryInfo tableInfo = getTableQueryInfo(tableLabel, tableName, null, true);
        // Every column reference below is rewritten to start with this alias instead of the full
        // table name.
        String shortTableName = tableInfo.getShortTableName();
        // The ternary binds more loosely than &&, so this reads (!forceRequired && joinType !=
        // null) ? joinType == OPTIONAL : false. Setting forceRequired, or having no join type,
        // makes the filter required.
        boolean filterIsOptional = (!forceRequired) && (tableInfo.getJoinType() != null) ? tableInfo.getJoinType().equals(QueryBuilderParser_SQL.JoinType.OPTIONAL) : false;

        IMetaProperty metaProperty = getMetaProperty(tableId, propertyId, propertyLabel);
        if (metaProperty == null) {
            // Missing metadata is an error reported with the property id as its argument.
            throw new ModelHandleException("SaveQueryBuilder_MissingProperty", new String[] { propertyId });
        } else if (metaProperty.getFilterQueryExpression() != null) {
            propertyName = metaProperty.getFilterQueryExpression();
            // String.replace swaps every occurrence of the table name in the expression, not just
            // a leading one.
            propertyName = propertyName.replace(tableName, shortTableName);
            String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();

            boolean isFilterByTwoValues = isTreeFilterByTwoLevels(metaProperty, operator);
            // Joins are needed for a two-level tree filter, or when the filter expression equals
            // the query expression and the property declares joins.
            if (isFilterByTwoValues || (metaProperty.getFilterQueryExpression().equals(metaProperty.getQueryExpression()) && (metaProperty.getJoins() != null) && !metaProperty
                    .getJoins().isEmpty())) {
                boolean innerJoin = filterInnerJoin;
                if (metaProperty.getLowerBound() == 0) { // the property may be absent, so the join is optional.

                    innerJoin = false;
                }
                // The expression returned here already refers to the joined tables.
                propertyName = processExpressionWithJoinOrTwoLevelFilter(tableName, shortTableName, propertyName, metaProperty, extraJoins, innerJoin);
            }
        } else if (metaProperty.isOfUserType() && !metaProperty.isCustomProperty()) { // for user type property.
            propertyName = metaProperty.getColumn();
        } else if (metaProperty.isCustomProperty() && metaProperty.getJoins().size() >= 2 && !metaProperty.isRelationshipAsAttribute()) {
            if (metaProperty.getIdEquivalentProperty() != null) { // isEnumeration property which is being treated as custom property
                propertyName = metaProperty.getIdEquivalentProperty().getColumn();
            } else {
                propertyName = metaProperty.getColumn();
            }
            String customTableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
            shortTableName = processCustomProperty(tableName, tableLabel, shortTableName, propertyId, customTableName, metaProperty, extraJoins);
            tableName = customTableName;
        } else if (metaProperty.isRelationshipAsAttribute()) { // when user creates RelationshipAsAttribute filter node.
            if (!metaProperty.isCustomProperty()) {
                // result[0] is the column in the lookup table and result[1] is the lookup table's
                // alias. tableName is taken from that column so the prefix rewrite below applies.
                String[] result = processRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, true, extraJoins);
                propertyName = result[0];
                tableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
                shortTableName = result[1];
            } else { // custom relationship-as-attribute property.
                propertyName = metaProperty.getColumn();
                String targetTableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
                // Joins go into a temporary list first and are then appended in one step. Element
                // 0 of the result is the target alias.
                List<String> tempExtraJoins = new ArrayList<String>();
                shortTableName = processCustomRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, true, tempExtraJoins)[0];
                extraJoins.addAll(tempExtraJoins);
                tableName = targetTableName;
            }
        } else if (metaProperty.isEnumerationProperty() && (metaProperty.getIdEquivalentProperty() != null)) { // isEnumeration property
            propertyName = metaProperty.getIdEquivalentProperty().getColumn();
            String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
            boolean isFilterByTwoValues = isTreeFilterByTwoLevels(metaProperty, operator);

            if (isFilterByTwoValues) {
                processExpressionWithJoinOrTwoLevelFilter(tableName, shortTableName, propertyName, metaProperty, extraJoins, false);
            }
        }
        // replace the full table name prefix by the short table name.
        if ((propertyName.indexOf(tableName + QueryBuilderConstants.dot) == 0) && (shortTableName != null)) {
            propertyName = propertyName.replace(tableName + QueryBuilderConstants.dot, shortTableName + QueryBuilderConstants.dot);
        }

        boolean isBackwardCompatibleStr = BackwardCompatibility_SQL.isBackwardCompatibleString(metaProperty, node);
        // Enumeration values (unless stored as backward-compatible strings) and user-type values
        // are lists of choices, handled by parseFilterEnumeration after the node is normalised.
        if ((metaProperty.isEnumerationProperty() && !isBackwardCompatibleStr) || metaProperty.isOfUserType()) {
            BackwardCompatibility_SQL.updateFilterNode(node);
            JsonNode values = node.get(QueryBuilderConstants.filterValue);
            JsonNode altValues = node.get(QueryBuilderConstants.filterAltValue);
            // With no selected values, nothing is appended, but the metadata is still returned.
            if ((values == null) || (values.size() == 0)) {
                return new FilterTableInfo(shortTableName, metaProperty);
            }

            String range = null;
            String typeUri = metaProperty.getTypeURI();
            // range becomes the local XSD type name, e.g. "...XMLSchema#int" gives "int".
            if (typeUri.contains("http://www.w3.org/2001/XMLSchema#")) {
                range = typeUri.substring("http://www.w3.org/2001/XMLSchema#".length());
            }

            // Values are compared as numbers for user types, enumerations with an id column,
            // non-custom relationship-as-attribute properties and numeric XSD types. Otherwise
            // they are compared as text.
            boolean isInteger = metaProperty.isOfUserType() || ((metaProperty.isEnumerationProperty() && (metaProperty.getIdEquivalentProperty() != null)))
                    || ((metaProperty.isRelationshipAsAttribute() && !metaProperty.isCustomProperty())) || ((range != null) && XSDTypeMap.NUMBER_DATA_TYPES.contains(range));

            parseFilterEnumeration(node, values, altValues, propertyName, space, firstProcessed, operation, isInteger, filterStr, filterIsOptional, metaProperty, shortTableName);

        } else {
            // Scalar types are chosen by the full type URI.
            String range = metaProperty.getTypeURI();
            JsonNode value = node.get(QueryBuilderConstants.filterValue);
            String valueStr = null;
            String rawValueStr = null;

            boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");

            // A non-date filter with no text value and no first array element is skipped. Dates go
            // on, because a relative date operator can stand without a value.
            if (!isDate && ((value == null) || ((value.getTextValue() == null) && (value.get(0) == null)))) {
                return new FilterTableInfo(shortTableName, metaProperty);
            }

            if (value != null) {
                // The value may be a plain string or an array, and only the first element of an
                // array is used. Double quotes are backslash-escaped, e.g. a"b becomes a\"b. The
                // raw form is kept for the string parser.
                if (value.getTextValue() != null) {
                    rawValueStr = value.getTextValue();
                    valueStr = rawValueStr.replace("\"", "\\\"");
                } else if (value.get(0) != null && value.get(0).getTextValue() != null) {
                    rawValueStr = value.get(0).getTextValue();
                    valueStr = rawValueStr.replace("\"", "\\\"");
                }
            }

            // The first filter of a group is preceded by the SQL form of the operation on its own
            // line.
            if (firstProcessed) {
                filterStr.append(getSqlOperation(operation) + QueryBuilderConstants.newLine);
            }
            addSpaces(filterStr, space);

            // Strings, URIs and backward-compatible enumeration strings share the string parser,
            // which also gets the property's multi-value separator.
            if (range.equals("http://www.w3.org/2001/XMLSchema#string") || (range.equals("http://www.w3.org/2001/XMLSchema#anyURI")) || isBackwardCompatibleStr) {
                parseFilterString(node, propertyName, valueStr, filterStr, filterIsOptional, metaProperty.getMultiValueStringSeparator(), rawValueStr);
            } else if (isDate) {
                JsonNode relativeDateOpNode = node.get(QueryBuilderConstants.filterRelativeDateOp);
                String relativeDateOp = null;
                if (relativeDateOpNode != null) {
                    relativeDateOp = relativeDateOpNode.getTextValue();
                }

                // A date filter needs either a relative operator or a value. Without either, no
                // date condition is written.
                if ((relativeDateOp == null) && (valueStr == null)) {
                    return new FilterTableInfo(shortTableName, metaProperty);
                }
                // The end-of-range fields are optional. The end value is read and escaped in the
                // same way as the start value.
                JsonNode relativeDateOpEndNode = node.get(QueryBuilderConstants.filterRelativeDateOpEnd);
                String relativeDateOpEnd = null;
                if (relativeDateOpEndNode != null) {
                    relativeDateOpEnd = relativeDateOpEndNode.getTextValue();
                }
                JsonNode operatorEndNode = node.get(QueryBuilderConstants.filterOperatorEnd);
                String operatorEnd = null;
                if (operatorEndNode != null) {
                    operatorEnd = operatorEndNode.getTextValue();
                }
                JsonNode valueEndNode = node.get(QueryBuilderConstants.filterValueEnd);
                String valueEnd = null;
                if (valueEndNode != null) {
                    if (valueEndNode.getTextValue() != null) {
                        valueEnd = valueEndNode.getTextValue().replace("\"", "\\\"");
                    } else if (valueEndNode.get(0) != null && valueEndNode.get(0).getTextValue() != null) {
                        valueEnd = valueEndNode.get(0).getTextValue().replace("\"", "\\\"");
                    }
                }

                parseFilterDate(node, propertyName, metaProperty, valueStr, range, "http://www.w3.org/2001/XMLSchema#", relativeDateOp, operatorEnd, relativeDateOpEnd, valueEnd,
                        filterStr, filterIsOptional);
            } else if (range.equals("http://www.w3.org/2001/XMLSchema#boolean")) {
                parseFilterBoolean(propertyName, valueStr, filterStr, filterIsOptional);
            } else if (range.startsWith("http://www.w3.org/2001/XMLSchema#")) { // number data type
                String range1 = range.substring("http://www.w3.org/2001/XMLSchema#".length());
                // Check for number data types like "float", "int", "decimal"
                if (XSDTypeMap.NUMBER_DATA_TYPES.contains(range1)) {
                    parseFilterNumber(propertyName, valueStr, range, node, "http://www.w3.org/2001/XMLSchema#", filterStr, filterIsOptional);
                }
            }
        }
        return new FilterTableInfo(shortTableName, metaProperty);
    }

    /**
     * Generates join and adds to extraJoins list for processing of custom properties.
     * 
     * @param tableName
     * @param tableLabel
     * @param shortTableName
     * @param propertyName
     * @param customTableName
     * @param metaProperty
     * @param extraJoins
     * @return the short table name to use for the custom property
     */
    private String processCustomProperty(String tableName, String tableLabel, String shortTableName, String propertyName, String customTableName, IMetaProperty metaProperty,
            List<String> extraJoins) {
        // The table label is part of the key, so the same property on two aliases of one table
        // gets two separate joins.
        String key = tableName + "*" + tableLabel + "*" + propertyName;
        String shortTableNameForCustom = customProperties.get(key);
        if (shortTableNameForCustom == null) {
            String newCustomTableName = customTableName;
            // With more than two joins, the custom table becomes the table of the first join's
            // second column. newCustomTableName keeps the column's own table for the later "_1"
            // join.
            if (metaProperty.getJoins().size() > 2) {
                // with more than two joins the table of the first join's second column is used as custom table.
                String enumProp = ((String[]) metaProperty.getJoins().get(0))[1];
                customTableName = enumProp.substring(0, enumProp.lastIndexOf(QueryBuilderConstants.dot));
            }
            // The alias is generated once, and the cache stores this base alias.
            shortTableNameForCustom = getTableQueryInfo(null, customTableName, null, true, true).getShortTableName();
            customProperties.put(key, shortTableNameForCustom);
            // Each join block raises the shared indentation by 2 before it is generated.
            spaceJoin += 2;
            StringBuilder joinCondition = new StringBuilder();
            generateCustomJoin(customTableName, shortTableNameForCustom, metaProperty, tableName, shortTableName, shortTableName, "LEFT OUTER JOIN ", 0,
                    joinCondition, false);
            joinCondition.append(" AND ");
            String[] joins1 = (String[]) metaProperty.getJoins().get(1);

            // The second join pair is added to the first ON clause. The side that starts with the
            // custom table gets its alias, and the other side is kept as written.
            if (joins1[0].indexOf(customTableName) == 0) { // compare from second level join position.
                joinCondition.append(joins1[0].replace(customTableName, shortTableNameForCustom));
                joinCondition.append("=");
                joinCondition.append(joins1[1]);
            } else {
                joinCondition.append(joins1[1].replace(customTableName, shortTableNameForCustom));
                joinCondition.append("=");
                joinCondition.append(joins1[0]);
            }

            // With more than four joins, two more aliases are made from the base alias, e.g. "C3"
            // gives "C3_1" and "C3_2". Joins 2 and 3 link them, and join 4 ties the "_1" table to
            // the "_2" table.
            if (metaProperty.getJoins().size() > 4) {
                String[] joins2 = (String[]) metaProperty.getJoins().get(2);
                String[] joins4 = (String[]) metaProperty.getJoins().get(4);

                String newShortTableNameForCustom = shortTableNameForCustom + "_1";
                String newShortTableNameForCustom2 = shortTableNameForCustom + "_2";
                spaceJoin += 2;
                joinCondition.append(QueryBuilderConstants.newLine);
                String prop = joins2[0];
                String newCustomTableName2 = prop.substring(0, prop.lastIndexOf(QueryBuilderConstants.dot));
                generateCustomJoin(newCustomTableName2, newShortTableNameForCustom2, metaProperty, tableName, shortTableName, shortTableNameForCustom,
                        "LEFT OUTER JOIN ", 2, joinCondition, false);
                spaceJoin += 2;

                joinCondition.append(QueryBuilderConstants.newLine);

                generateCustomJoin(newCustomTableName, newShortTableNameForCustom, metaProperty, customTableName, shortTableNameForCustom, shortTableName,
                        "LEFT OUTER JOIN ", 3, joinCondition, true);
                // From here on, the column's table is reached through the "_1" alias.
                shortTableNameForCustom = newShortTableNameForCustom;

                joinCondition.append(" AND ");
                joinCondition.append(joins4[0].replace(newCustomTableName, newShortTableNameForCustom));
                joinCondition.append("=");
                joinCondition.append(joins4[1].replace(newCustomTableName2, newShortTableNameForCustom2));

            } else if (metaProperty.getJoins().size() > 2) {
                String newShortTableNameForCustom = shortTableNameForCustom + "_1";
                spaceJoin += 2;
                joinCondition.append(QueryBuilderConstants.newLine);
                generateCustomJoin(newCustomTableName, newShortTableNameForCustom, metaProperty, customTableName, shortTableNameForCustom, shortTableName,
                        "LEFT OUTER JOIN ", 2, joinCondition, false);
                shortTableNameForCustom = newShortTableNameForCustom;
                if (metaProperty.getJoins().size() > 3) {
                    String[] joins3 = (String[]) metaProperty.getJoins().get(3);
                    joinCondition.append(" AND ");
                    if (joins3[0].indexOf(newCustomTableName) == 0) {
                        joinCondition.append(joins3[0].replace(newCustomTableName, shortTableNameForCustom));
                        joinCondition.append("=");
                        joinCondition.append(joins3[1]);
                    } else {
                        joinCondition.append(joins3[1].replace(newCustomTableName, shortTableNameForCustom));
                        joinCondition.append("=");
                        joinCondition.append(joins3[0]);
                    }
                }
            }

            // The whole multi-join block is stored as one entry ending in a newline.
            extraJoins.add(joinCondition.append(QueryBuilderConstants.newLine).toString());
        } else { // custom table already joined
            // On a cache hit the stored base alias is returned. With more than two joins, "_1" is
            // added so the result names the same alias the first call returned.
            if (metaProperty.getJoins().size() > 2) { // more than two joins: the "_1" alias holds the column.
                shortTableNameForCustom += "_1";
            }

        }
        return shortTableNameForCustom;
    }

    /**
     * Joins a source table through a lookup table to the target table named by the property's type
     * URI. It returns {lookup column, lookup alias} when a non-custom filter is added, and {target
     * alias} otherwise.
     */
    private String[] processRelationshipAsAttributeProperty(IMetaProperty metaProperty, String tableName, String shortTableName, boolean addingFilter, List<String> extraJoins)
            throws ModelHandleException {
        String targetTableName = QueryBuilderConstants.fixOdsTableName(metaProperty.getTypeURI());
        // The target table is the normalised type URI after its first "/".
        targetTableName = targetTableName.substring(targetTableName.indexOf("/") + 1);
        // custom property already joined: just the stored target short table name is returned.
        if (metaProperty.isCustomProperty() && (addedFilterForRelationshipAsAttProp != null)
                && addedFilterForRelationshipAsAttProp.containsKey(shortTableName + metaProperty.getURI())) {
            String[] result = new String[1];
            result[0] = addedFilterForRelationshipAsAttProp.get(shortTableName + metaProperty.getURI())[0];
            return result;
        }

        String[] joins = (String[]) metaProperty.getJoins().get(0);
        String joinTable1 = joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
        String joinTable2 = joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();

        String[] targetJoins;
        // The join that touches the source table links it to the lookup table, and the other join
        // links the lookup table to the target. Join 0 is tried first, and if it does not touch
        // the source table, joins 0 and 1 swap roles.
        if (!joinTable1.equals(tableName) && !joinTable2.equals(tableName)) {
            targetJoins = joins;
            joins = (String[]) metaProperty.getJoins().get(1);
            joinTable1 = joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
            joinTable2 = joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
        } else {
            targetJoins = (String[]) metaProperty.getJoins().get(1);
        }

        String targetTableShortName = null;
        String joinedTableShortName = null;
        // The lookup join is written when adding a filter or when this alias and property pair has
        // not been cached yet.
        if (addingFilter || (addedFilterForRelationshipAsAttProp == null)
                || !addedFilterForRelationshipAsAttProp.containsKey(shortTableName + metaProperty.getURI())) {
            // generate lookup join when relationship as filter is added by user.
            String joinedTable = null;
            // The lookup table is the side of the source join that is neither the source nor the
            // target table.
            if (!joinTable1.equals(tableName) && !joinTable1.equals(targetTableName)) {
                joinedTable = joinTable1;
            } else {
                joinedTable = joinTable2;
            }
            TableQueryInfo tableQueryInfo = getTableQueryInfo(null, targetTableName, null, true, true);
            targetTableShortName = tableQueryInfo.getShortTableName();
            LookupTableQueryInfo lookupTableQueryInfo = getLookupTableQueryInfo(joinedTable, shortTableName, targetTableShortName, null, null);
            joinedTableShortName = lookupTableQueryInfo.getShortTableName();

            StringBuilder joinCondition = new StringBuilder();
            spaceJoin += 2;
            addSpaces(joinCondition, spaceJoin);
            joinCondition.append("LEFT OUTER JOIN ").append(joinedTable).append(" ").append(joinedTableShortName);
            joinCondition.append(QueryBuilderConstants.newLine);
            addSpaces(joinCondition, spaceJoin);
            // getOneJoin builds the ON condition of the source-to-lookup join from both table
            // names and their aliases.
            String oneJoin = getOneJoin(joins, joinTable1, joinTable2, tableName, shortTableName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName,
                    tableQueryInfo.metamodelId);
            joinCondition.append("ON ").append(oneJoin).append(QueryBuilderConstants.newLine);
            extraJoins.add(joinCondition.toString());

            if (addingFilter) {
                // for custom property this check will help in not adding where condition again.
                if (addedFilterForRelationshipAsAttProp == null) {
                    addedFilterForRelationshipAsAttProp = new HashMap<String, String[]>();
                }
                // Both aliases are stored so later calls for the same alias and property can reuse
                // them.
                addedFilterForRelationshipAsAttProp.put(shortTableName + metaProperty.getURI(), new String[] { targetTableShortName, joinedTableShortName });
                if (!metaProperty.isCustomProperty()) {
                    // return the lookup table column and the lookup table short name.
                    String[] result = new String[2];
                    String propertyInLookupTable = null;
                    // The filter column is whichever side of the target join is not in the target
                    // table, so a non-custom filter needs no join to the target table itself.
                    String targetJoinTable1 = targetJoins[0].substring(0, targetJoins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
                    if (!targetJoinTable1.equals(targetTableName)) {
                        propertyInLookupTable = targetJoins[0];
                    } else {
                        propertyInLookupTable = targetJoins[1];
                    }
                    result[0] = propertyInLookupTable;
                    result[1] = joinedTableShortName;
                    return result;
                }
            }
        }
        // Only when the lookup join was skipped do the stored aliases stand in for the new ones.
        if (targetTableShortName == null) {
            // reuse the short table names stored when the filter was added.
            targetTableShortName = addedFilterForRelationshipAsAttProp.get(shortTableName + metaProperty.getURI())[0];
            joinedTableShortName = addedFilterForRelationshipAsAttProp.get(shortTableName + metaProperty.getURI())[1];
        }

        StringBuilder joinCondition = new StringBuilder();
        spaceJoin += 2;
        addSpaces(joinCondition, spaceJoin);
        joinCondition.append("LEFT OUTER JOIN ").append(targetTableName).append(" ").append(targetTableShortName);
        joinCondition.append(QueryBuilderConstants.newLine);
        addSpaces(joinCondition, spaceJoin);
        joinCondition.append("ON ");

        joinTable1 = targetJoins[0].substring(0, targetJoins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
        joinTable2 = targetJoins[1].substring(0, targetJoins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
        // The side whose table is the source or target table gets the target alias, and the other
        // side gets the lookup alias. The two sides of the ON condition are then written in that
        // order.
        if (joinTable1.equals(tableName) || joinTable1.equals(targetTableName)) {
            joinCondition.append(targetJoins[1].replace(joinTable2, joinedTableShortName)).append(" ").append("=")
                    .append(" ").append(targetJoins[0].replace(joinTable1, targetTableShortName));
        } else {
            joinCondition.append(targetJoins[0].replace(joinTable1, joinedTableShortName)).append(" ").append("=")
                    .append(" ").append(targetJoins[1].replace(joinTable2, targetTableShortName));
        }
        joinCondition.append(QueryBuilderConstants.newLine);
        extraJoins.add(joinCondition.toString());

        // Only the target alias is returned here; callers read element 0.
        String[] result = new String[1];
        result[0] = targetTableShortName;
        return result;
    }

}
