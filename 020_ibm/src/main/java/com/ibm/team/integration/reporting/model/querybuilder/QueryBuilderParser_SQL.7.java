/*
 * Turns the JSON result-column nodes of a query-builder model into the pieces of a SQL SELECT
 * statement: the select list, an optional GROUP BY clause, the ordered sort entries, one
 * VariableBean per output column and any extra join clauses. The work runs in two passes over the
 * visible columns. The first pass numbers the URL columns and gathers the sort-order numbers,
 * which are then sorted to fix the sort slots. The second pass resolves each column through the
 * metamodel, writes its expression and alias, and writes the chosen variable name and type back
 * into the column node. The plain and aggregated column state lives in instance fields, so the
 * GROUP BY built at the end depends on every column handled by the same parser object.
 */
package com.ibm.team.integration.reporting.model.querybuilder;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Specialises QueryBuilderParser for SQL output and relies on its helpers for metadata lookup,
 * table aliases, join generation and alias validation.
 */
public class QueryBuilderParser_SQL extends QueryBuilderParser
{
   /**
    * Starts at -2 and grows by 2 each time a user-type name column adds a LEFT OUTER JOIN to the
    * resource view, so the first such join leaves it at 0.
    */
   private int spaceJoin = -2;
   /**
    * Select expressions of columns written without an aggregate modifier; each one becomes a GROUP
    * BY entry. Because this is an instance field, entries stay here for later calls on the same
    * object.
    */
   private List<String> nonModifiedColumns = new ArrayList<String>();
   /**
    * Set once any column gets a valid function modifier; together with nonModifiedColumns it
    * decides whether a GROUP BY clause is written.
    */
   private boolean modifiedColumnExists = false;

   /**
    * Carries the meta property returned by processIndividualFilterNode; its owner gives the type
    * whose ID is counted inside a filtered aggregate.
    */
   private static class FilterTableInfo
   {
      public IMetaProperty metaProperty;

      FilterTableInfo(String shortTableName, IMetaProperty metaProperty)
      {
         this.metaProperty = metaProperty;
      }
   }

   /**
    * Accepts only a bare identifier: a letter followed by letters, digits or underscores. For
    * example "COUNT" and "MY_FN2" pass, while "2X", "SUM(" and "" fail. Character.isLetter follows
    * Unicode, so accented letters also pass.
    */
   private static boolean isSqlFunctionName(String name)
   {
      // Checking the length first keeps charAt(0) from throwing on an empty name.
      if (name.length() == 0 || !Character.isLetter(name.charAt(0)))
      {
         return false;
      }
      for (int i = 1; i < name.length(); i++)
      {
         char c = name.charAt(i);
         if (!Character.isLetterOrDigit(c) && c != '_')
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Builds the select columns, the GROUP BY part and the sort information from the result column nodes.
    *
    * @throws ModelHandleException
    */
   private void processResultColumns(JsonNode allColumnsNode, StringBuilder resultColumnsStr,
      List<SortInfo> sortInfoList, StringBuilder groupByStr, List<VariableBean> variables, List<String> extraJoins, boolean manualEdit)
      throws ModelHandleException
   {
      // Keeps only the entries that hold a resultColumn object without a hide key. Every later
      // index i, including the position stored in each VariableBean, counts within this filtered
      // list and not within the original array.
      List<JsonNode> columnsNode = new ArrayList<JsonNode>();
      for (int i = 0; i < allColumnsNode.size(); i++)
      {
         ObjectNode columnNode = (ObjectNode) allColumnsNode.get(i).get(QueryBuilderConstants.resultColumn);
         if (columnNode != null && columnNode.get(QueryBuilderConstants.hide) == null)
         {
            columnsNode.add(allColumnsNode.get(i));
         }
      }
      // usedColumnNames maps a base column name to the next numeric suffix for it, and
      // usedVariableNames holds every alias already taken by the uniqueness logic further down.
      Map<String, Integer> usedColumnNames = new HashMap<String, Integer>(columnsNode.size());
      Set<String> usedVariableNames = new HashSet<String>(columnsNode.size());

      // The key is the property id plus the domain label, and the value is the urlColumn constant
      // plus a running count. For example, the second URL property found is mapped to urlColumn
      // followed by 2.
      Map<String, String> urlToNameMap = new HashMap<String, String>();
      List<Integer> sortOrder_Numbers = new ArrayList<Integer>();
      int nrOfUrlColumns = 0;
      String prevLabel = null;

      /*
       * First pass of the column nodes
       * - collect UrlColumns which will correspond to Title columns
       * - collect sort info data
       */
      for (int i = 0; i < columnsNode.size(); i++)
      {
         ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
         if (columnNode != null)
         {
            String propertyId = columnNode.get(QueryBuilderConstants.id).getTextValue();

            // Upper-casing with Locale.ENGLISH makes the suffix test independent of the default
            // locale, where case rules such as the Turkish dotless i would otherwise change the
            // result.
            if (propertyId.toUpperCase(Locale.ENGLISH).endsWith(QueryBuilderConstants.urlColumn))
            {
               nrOfUrlColumns++;
               urlToNameMap.put(propertyId
                  + columnNode.get(QueryBuilderConstants.domainLabel).getTextValue(),
                  QueryBuilderConstants.urlColumn + nrOfUrlColumns);
            }

            String label = null;
            JsonNode labelNode = columnNode.get(QueryBuilderConstants.customLabel);
            if (labelNode != null)
            {
               label = labelNode.getTextValue();
            }

            // Only the first column in a run of neighbouring columns with the same custom label
            // adds a sort number. The second pass merges the other columns of the run into that
            // column's sort entry, which keeps the slot count equal to the number of sort entries.
            if (prevLabel == null || prevLabel.equals(label) == false)
            {
               prevLabel = label;
               if (columnNode.get(QueryBuilderConstants.sortType) != null)
               {
                  String sortType = columnNode.get(QueryBuilderConstants.sortType).getTextValue();
                  int order = 0;

                  // If a sortOrder is present but is not an integer, the column adds no sort
                  // number. If sortOrder is missing but sortType is non-empty, the column sorts
                  // with order 0.
                  boolean okNumber = false;
                  if (columnNode.get(QueryBuilderConstants.sortOrder) != null)
                  {
                     try
                     {
                        order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder)
                           .getTextValue());
                        okNumber = true;
                     }
                     catch (NumberFormatException e)
                     {}
                  }
                  else if (sortType != null && sortType.length() > 0)
                  {
                     okNumber = true;
                  }
                  if (okNumber)
                  {
                     sortOrder_Numbers.add(order);
                  }
               }
            }
         }
      }

      // The orders are put in ascending order so that slot j of sortList belongs to the j-th
      // smallest order. For example, orders 2, 0, 1 become 0, 1, 2.
      if (sortOrder_Numbers.size() > 1)
      {
         Collections.sort(sortOrder_Numbers, new Comparator<Integer>()
         {
            @Override
            public int compare(Integer o1, Integer o2)
            {
               return (o1.intValue() > o2.intValue() ? 1 : (o1 == o2 ? 0 : -1));
            }
         });
      }
      // There is one slot per counted sort column. The second pass fills the slots, and slots it
      // never reaches stay null.
      SortInfo[] sortList = new SortInfo[0];
      if (sortOrder_Numbers.size() > 0)
      {
         sortList = new SortInfo[sortOrder_Numbers.size()];
      }

      // Holds the alias of the table last joined for a user-type or relationship name column, so
      // that a hidden-id column that follows reads its ID through the same join instead of adding
      // a second one.
      String hiddenIdShortTable = null;

      String prevColumnLabel = null;
      SortInfo lastSortInfo = null;
      /*
       * Second pass of the columns nodes writing the SQL/columns
       */
      for (int i = 0; i < columnsNode.size(); i++)
      {
         ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
         if (columnNode != null)
         {
            // A hidden-id column relies on the alias saved by an earlier name column of the same
            // kind, so it has to come after that column in the list.
            boolean hiddenIdColumn = (columnNode.get("hidden-id") != null);
            // Writes the separator before every column except the first, so the list never starts
            // or ends with a comma.
            if (i > 0 && i <= columnsNode.size() - 1)
               resultColumnsStr.append(",\n       ");

            JsonNode node = columnNode.get(QueryBuilderConstants.isCustom);
            boolean isCustomExpression = (node != null) ? node.getBooleanValue() : false;
            String propertyId;
            String propertyLabel;
            String tableId;
            String tableLabel;

            // For a custom expression, the id, label and domain come from the first entry of its
            // variables array, so such a column needs at least one variable.
            if (isCustomExpression)
            {
               JsonNode allVariables = columnNode.get(QueryBuilderConstants.variables);
               ObjectNode varNode = (ObjectNode) allVariables.get(0);

               propertyId = varNode.get(QueryBuilderConstants.id).getTextValue();
               propertyLabel = JSONUtils.getString(varNode, QueryBuilderConstants.label);
               tableId = varNode.get(QueryBuilderConstants.domain).getTextValue();
               tableLabel = varNode.get(QueryBuilderConstants.domainLabel).getTextValue();
            }
            else
            {
               propertyId = columnNode.get(QueryBuilderConstants.id).getTextValue();
               propertyLabel = JSONUtils.getString(columnNode, QueryBuilderConstants.label);
               tableId = columnNode.get(QueryBuilderConstants.domain).getTextValue();
               tableLabel = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();
            }

            boolean isCustomColumnInManualMode = false;
            IMetaProperty metaProperty = null;

            // Custom columns, the custom domain and manual edit mode skip metadata resolution and
            // are written from the stored variable name alone. A property that the metamodel
            // cannot find takes the same path.
            if (propertyId.equals(QueryBuilderConstants.CustomColumnId)
               || QueryBuilderConstants.CustomDomain.equals(tableId) || manualEdit)
            {
               isCustomColumnInManualMode = true;
            }
            else
            {
               metaProperty = getMetaProperty(tableId, propertyId, propertyLabel);
               if (metaProperty == null)
               {
                  isCustomColumnInManualMode = true;
               }
            }

            if (isCustomColumnInManualMode)
            {
               String variableName = JSONUtils.getString(columnNode, QueryBuilderConstants.variableName);
               String columnLabel = JSONUtils.getString(columnNode, QueryBuilderConstants.customLabel);
               String variableType = JSONUtils.getString(columnNode, QueryBuilderConstants.variableType);

               // The label falls back to the variable name, and the type falls back to xsd:string.
               // The SQL uses the upper-cased variable name while the VariableBean keeps the name
               // as given, and variableName must be present because it is upper-cased without a
               // check.
               if (columnLabel == null)
                  columnLabel = variableName;

               if (variableType == null)
               {
                  variableType = "xsd:string";
               }
               variables.add(new VariableBean(variableName, variableType, columnLabel, i));
               resultColumnsStr.append(variableName.toUpperCase());

            }
            else
            {
               // Drops everything up to the first colon, so "Common:RIDW.VW_RESOURCE" becomes
               // "RIDW.VW_RESOURCE". With no colon, indexOf gives -1, the start becomes 0 and the
               // whole string is kept.
               String propertyName = propertyId.substring(propertyId.indexOf(":") + 1);
               String origPropertyName = propertyName;

               String tableName = tableId.substring(tableId.indexOf(":") + 1);
               tableName = QueryBuilderConstants.fixOdsTableName(tableName);

               // Cuts a trailing bracketed part together with the character before it, so "Defects
               // [2]" becomes "Defects". A label that starts with "[" has ind 0 and is kept whole.
               int ind = tableLabel.lastIndexOf("[");
               if (ind > 0)
               {
                  tableLabel = tableLabel.substring(0, ind - 1);
               }

               // Marks a column whose non-empty custom label equals that of the column just before
               // it. Such columns are merged into the previous sort entry instead of getting their
               // own.
               boolean sameLabelAsPrevious = false;
               String columnLabel = null;
               if (columnNode.get(QueryBuilderConstants.customLabel) != null)
               {
                  columnLabel = columnNode.get(QueryBuilderConstants.customLabel).getTextValue();

                  if (columnLabel != null && columnLabel.length() > 0)
                  {
                     if (columnLabel.equals(prevColumnLabel))
                     {
                        sameLabelAsPrevious = true;
                     }
                  }
                  prevColumnLabel = columnLabel;
               }
               String variableIdentifier = null;
               String modifier = null;
               String modifiedPropertyName = propertyName;

               // A modifier breaks the label chain, so an aggregated column is never merged with
               // its neighbours and the next column does not match it either.
               if (columnNode.get(QueryBuilderConstants.modifier) != null)
               {
                  modifier = columnNode.get(QueryBuilderConstants.modifier).getTextValue();
                  sameLabelAsPrevious = false;
                  prevColumnLabel = null;
               }

               // When a column's table is not among the tables in use, a typed placeholder is
               // written in place of a real reference. A non-numeric column without a modifier
               // becomes NULL, which Derby needs as an explicit CAST to CHAR. Numeric or modified
               // columns get the numeric literal instead.
               if (columnBelongsToUsedTable(tableName, tableLabel) == false)
               {
                  String propertyColumnName = propertyName;
                  propertyColumnName = propertyColumnName.substring(
                     propertyColumnName.lastIndexOf(QueryBuilderConstants.dot) + 1, propertyColumnName.length());

                  String variableName = variableIdentifier;
                  if (variableName == null)
                  {
                     variableName = propertyColumnName;
                  }

                  String variableType = JSONUtils.getString(columnNode, QueryBuilderConstants.variableType);
                  String type = XSDTypeMap.typeWithoutPrefix(variableType);

                  if (!XSDTypeMap.isNumericType(type) && columnNode.get(QueryBuilderConstants.modifier) == null)
                  {
                     String dbVendor = getDataSource().getDatabaseVendorName().trim();
                     if ("derby".equalsIgnoreCase(dbVendor))
                     {
                        resultColumnsStr.append("CAST(NULL AS CHAR)");
                     }
                     else
                     {
                        resultColumnsStr.append("NULL");
                     }
                  }
                  else
                  {
                     resultColumnsStr.append(-9999999.0);
                  }
               }
               else
               {
                  String shortTableName = getTableQueryInfo(tableLabel, tableName, null, true).getShortTableName();

                  // When there is no custom label, the metamodel display name in the parser's
                  // locale is used as the label.
                  if (columnLabel == null)
                  {
                     columnLabel = metaProperty.getDisplayName(getLocale());
                  }

                  // For a property defined by a query expression, the real table name inside the
                  // expression is swapped for its alias. If the property needs joins, a lower
                  // bound of 0 asks the helper for an outer join, so rows with no related value
                  // stay in the result.
                  if (metaProperty.getQueryExpression() != null && metaProperty.isCustomProperty() == false)
                  {
                     origPropertyName = propertyName;
                     propertyName = metaProperty.getQueryExpression();
                     propertyName = propertyName.replace(tableName, shortTableName);

                     if (metaProperty.getJoins() != null && !metaProperty.getJoins().isEmpty())
                     {
                        boolean innerjoin = true;
                        if (metaProperty.getLowerBound() == 0)
                           innerjoin = false;
                        propertyName = processExpressionWithJoinOrTwoLevelFilter(tableName, shortTableName,
                           propertyName, metaProperty, extraJoins, innerjoin);
                     }
                  }
                  else if (metaProperty.getJoins() != null && metaProperty.getJoins().size() > 0
                     && (metaProperty.isOfUserType() || (metaProperty.isCustomProperty() && !metaProperty.isRelationshipAsAttribute())))
                  {
                     String customTableName = null;
                     String shortTableNameForCustom = null;
                     // For a built-in user-type property, a visible column reads FULL_NAME from
                     // the resource view through a new LEFT OUTER JOIN and saves that join's
                     // alias. A hidden-id column reads RESOURCE_ID through the saved alias and
                     // adds no join.
                     if (metaProperty.isOfUserType() && !metaProperty.isCustomProperty())
                     {
                        tableId = "Common:RIDW.VW_RESOURCE";

                        customTableName = tableId.substring(tableId.indexOf(":") + 1);
                        if (hiddenIdColumn)
                        {
                           metaProperty = getMetaProperty(tableId, "Common:" + "RIDW.VW_RESOURCE.RESOURCE_ID");
                           shortTableNameForCustom = hiddenIdShortTable;
                           propertyId = "Common:" + "RIDW.VW_RESOURCE.RESOURCE_ID";
                           propertyName = "RIDW.VW_RESOURCE" + "." + "RESOURCE_ID";
                        }
                        else
                        {
                           propertyId = "Common:" + "RIDW.VW_RESOURCE.FULL_NAME";
                           propertyName = "RIDW.VW_RESOURCE" + "." + "FULL_NAME";
                           shortTableNameForCustom = getTableQueryInfo(null, customTableName, null, true, true)
                              .getShortTableName();
                           spaceJoin += 2;
                           StringBuilder joinCondition = new StringBuilder();
                           generateCustomJoin(customTableName, shortTableNameForCustom, metaProperty, tableName,
                              shortTableName, shortTableName, "LEFT OUTER JOIN ", 0, joinCondition,
                              false);
                           // The generated join clause is closed with a newline before it is added
                           // to extraJoins, which the caller collects.
                           extraJoins.add(joinCondition.append(QueryBuilderConstants.newLine).toString());

                           hiddenIdShortTable = shortTableNameForCustom;
                        }
                        // Resolves the meta property again for the chosen resource-view column, so
                        // that the later type, label and expression checks refer to that column
                        // and not to the original property.
                        metaProperty = getMetaProperty(tableId, propertyId);
                     }
                     else if (metaProperty.isCustomProperty() && metaProperty.getJoins().size() >= 2)
                     {
                        propertyName = metaProperty.getColumn();
                        customTableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));

                        shortTableNameForCustom = processCustomProperty(tableName, tableLabel, shortTableName,
                           propertyId, customTableName, metaProperty, extraJoins);
                        if (metaProperty.getQueryExpression() != null)
                        {
                           propertyName = metaProperty.getQueryExpression();
                           propertyName = propertyName.replace(customTableName, shortTableNameForCustom);
                        }
                     }

                     // From here on, tableName and shortTableName point at the joined table, so
                     // the prefix replacement below uses that table's alias.
                     tableName = customTableName;
                     shortTableName = shortTableNameForCustom;
                  }
                  else if (metaProperty.isRelationshipAsAttribute())
                  {
                     if (metaProperty.isCustomProperty() == false)
                     {
                        IMetaProperty targetMetaProperty = null;
                        if (hiddenIdColumn)
                        {
                           IMetaProperty[] idProps = metaProperty.getType().getDbIDProperties();
                           if (idProps != null && idProps.length > 0)
                           {
                              targetMetaProperty = idProps[0];
                           }
                           shortTableName = hiddenIdShortTable;
                        }
                        else
                        {
                           shortTableName = processRelationshipAsAttributeProperty(metaProperty, tableName,
                              shortTableName, false, extraJoins)[0];
                           targetMetaProperty = metaProperty.getType().getNameProperty();
                           hiddenIdShortTable = shortTableName;
                        }
                        tableName = QueryBuilderConstants.fixOdsTableName(metaProperty.getType().getName());
                        if (targetMetaProperty.getQueryExpression() != null)
                        {
                           origPropertyName = propertyName;
                           propertyName = targetMetaProperty.getQueryExpression();
                           propertyName = propertyName.replace(tableName, shortTableName);
                        }
                        else
                        {
                           propertyName = targetMetaProperty.getName();
                        }

                        // The property id is rebuilt from the target property's URI with slashes
                        // turned into colons, so that the URL-map lookups below use the target
                        // property.
                        propertyId = targetMetaProperty.getURI().replace("/", ":");
                        metaProperty = targetMetaProperty;
                     }
                     else
                     {
                        // The joins for a custom relationship are gathered in a separate list and
                        // then added to extraJoins in one step.
                        List<String> tempExtraJoins = new ArrayList<String>();
                        shortTableName = processCustomRelationshipAsAttributeProperty(metaProperty, tableName,
                           shortTableName, false, tempExtraJoins)[0];
                        extraJoins.addAll(tempExtraJoins);
                        propertyName = metaProperty.getColumn();
                        tableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
                     }
                  }
                  else if (metaProperty.getIdEquivalentProperty() != null)
                  {
                     if (hiddenIdColumn)
                     {
                        metaProperty = metaProperty.getIdEquivalentProperty();
                        propertyName = metaProperty.getColumn();
                     }
                  }

                  // Replaces only a leading table prefix with its alias. For example,
                  // "RIDW.VW_X.NAME" with alias "T1" becomes "T1.NAME". A name that does not start
                  // with the table name and a dot is left as it is.
                  if (propertyName.indexOf(tableName + QueryBuilderConstants.dot) == 0 && shortTableName != null)
                  {
                     propertyName = propertyName.replace(tableName + QueryBuilderConstants.dot, shortTableName
                        + QueryBuilderConstants.dot);
                  }
                  // By default the written expression is the plain one; an aggregate modifier
                  // replaces it below.
                  modifiedPropertyName = propertyName;

                  if (modifier != null)
                  {
                     modifier = columnNode.get(QueryBuilderConstants.modifier).getTextValue();

                     // Only a bare function name is accepted as a modifier. Anything else sets the
                     // modifier to null, and the column is then written plainly and joins the
                     // GROUP BY list.
                     if (modifier.trim().length() > 0 && isSqlFunctionName(modifier.trim()))
                     {
                        // range1 is the local type name after the XML Schema namespace, or empty
                        // for other types. MIN and MAX need a date, dateTime or numeric type, and
                        // AVG and SUM need a numeric type. Otherwise a ModelHandleException naming
                        // the column label is thrown.
                        String range = metaProperty.getTypeURI();
                        boolean isDate = (range.equals("http://www.w3.org/2001/XMLSchema#date"))
                           || (range.equals("http://www.w3.org/2001/XMLSchema#dateTime"));
                        String range1 = (range.length() > "http://www.w3.org/2001/XMLSchema#".length())
                           ? range.substring("http://www.w3.org/2001/XMLSchema#".length()) : "";
                        boolean isNumber = XSDTypeMap.NUMBER_DATA_TYPES.contains(range1);
                        if ((modifier.equalsIgnoreCase(QueryBuilderConstants.min))
                           || (modifier.equalsIgnoreCase(QueryBuilderConstants.max)))
                        {
                           if (!isDate && !isNumber)
                           {
                              throw new ModelHandleException("SaveQueryBuilder_InvalidModifierMIN_MAX",
                                 new String[]
                                 {
                                    columnLabel
                                 });
                           }
                        }
                        else if ((modifier.equalsIgnoreCase(QueryBuilderConstants.avg))
                           || (modifier.equalsIgnoreCase(QueryBuilderConstants.sum)))
                        {
                           if (!isNumber)
                           {
                              throw new ModelHandleException("SaveQueryBuilder_InvalidModifierAVG_SUM",
                                 new String[]
                                 {
                                    columnLabel
                                 });
                           }
                        }

                        modifiedColumnExists = true;
                        JsonNode modifierValObj = columnNode.get(QueryBuilderConstants.filterValue);
                        JsonNode relativeDateOp = columnNode.get(QueryBuilderConstants.filterRelativeDateOp);

                        // With no filter value and no relative-date operator, the aggregate is
                        // applied directly. COUNT counts DISTINCT values, the custom modifier is
                        // built by buildCustomExpression, and any other name is wrapped around the
                        // expression with the brace constants, for example SUM around T1.EFFORT.
                        if (isJsonNodeEmpty(modifierValObj) && isJsonNodeEmpty(relativeDateOp))
                        {
                           if (QueryBuilderConstants.count.equalsIgnoreCase(modifier))
                           {
                              modifiedPropertyName = modifier + QueryBuilderConstants.openBrace + " DISTINCT "
                                 + propertyName + QueryBuilderConstants.closedBrace;
                           }
                           else if (QueryBuilderConstants.custom.equalsIgnoreCase(modifier))
                           {
                              modifiedPropertyName = buildCustomExpression(columnNode, modifiedPropertyName);

                           }
                           else
                           {
                              IMetaType metaType = (IMetaType) metaProperty.getOwner();
                              String idPropertyName = getGeneratedIDPropertyForMetaType(tableLabel, metaType);

                              StringBuilder noIDFilterStr = new StringBuilder();
                              addUnassignedFilter(noIDFilterStr, idPropertyName, true, true);

                              modifiedPropertyName = modifier + QueryBuilderConstants.openBrace + propertyName
                                 + QueryBuilderConstants.closedBrace;
                           }
                        }
                        else
                        {
                           // With a filter, the condition built by processIndividualFilterNode
                           // sits inside a CASE. COUNT counts the distinct IDs of the owning type
                           // that match, while other functions get the value or 0, so rows that do
                           // not match add nothing to a SUM.
                           StringBuilder filterStrTemp = new StringBuilder();
                           FilterTableInfo tableInfo = processIndividualFilterNode(columnNode, 0, extraJoins,
                              filterStrTemp, QueryBuilderConstants.AND, false, true, true, true);
                           IMetaType metaType = (IMetaType) tableInfo.metaProperty.getOwner();
                           String idPropertyName = getGeneratedIDPropertyForMetaType(tableLabel, metaType);

                           if (modifier.equalsIgnoreCase(QueryBuilderConstants.count))
                           {
                              modifiedPropertyName = modifier + QueryBuilderConstants.openBrace
                                 + "DISTINCT CASE WHEN " + filterStrTemp.toString() + " THEN " + idPropertyName
                                 + " END " + QueryBuilderConstants.closedBrace;
                           }
                           else
                           {
                              modifiedPropertyName = modifier + QueryBuilderConstants.openBrace + "CASE WHEN "
                                 + filterStrTemp.toString() + " THEN " + propertyName + " ELSE 0 END "
                                 + QueryBuilderConstants.closedBrace;
                           }

                           // As a percentage, the filtered aggregate is divided, as DECIMAL, by
                           // the same function over all distinct IDs. The greater-than-zero test
                           // gives 0 instead of dividing by zero when there are no rows.
                           boolean asPercentage = false;
                           JsonNode asPercentageObj = columnNode.get(QueryBuilderConstants.asPercentage);
                           if (asPercentageObj != null)
                           {
                              asPercentage = asPercentageObj.getBooleanValue();
                           }
                           if (asPercentage)
                           {
                              String countAll = modifier + QueryBuilderConstants.openBrace + " DISTINCT "
                                 + idPropertyName + QueryBuilderConstants.closedBrace;
                              modifiedPropertyName = "CASE WHEN (CAST(" + countAll + " AS DECIMAL)) > 0 THEN CAST("
                                 + modifiedPropertyName + " AS DECIMAL) / " + "CAST(" + countAll
                                 + " AS DECIMAL) ELSE 0 END ";
                           }
                        }
                        // AVG results are cast to DECIMAL(15, 2), so an average has at most two
                        // decimal places.
                        if (QueryBuilderConstants.avg.equalsIgnoreCase(modifier))
                           modifiedPropertyName = "CAST(" + modifiedPropertyName + " AS DECIMAL" + "(" + 15 + ", "
                              + 2 + ")" + ")";
                        resultColumnsStr.append(modifiedPropertyName);
                     }
                     else
                     {
                        modifier = null;
                     }
                  }

                  // Columns without a modifier are written plainly and recorded for GROUP BY. A
                  // custom expression records the expression built from the column's variables.
                  if (modifier == null)
                  {
                     if (isCustomExpression)
                     {
                        modifiedPropertyName = buildCustomExpression(columnNode, propertyName);
                        nonModifiedColumns.add(modifiedPropertyName);
                        resultColumnsStr.append(modifiedPropertyName);
                     }
                     else
                     {
                        nonModifiedColumns.add(propertyName);
                        resultColumnsStr.append(propertyName);
                     }
                  }
               }

               // For expression-based properties, the column name comes from the original property
               // name, cut at "_ID__ref" and then after the last underscore, so "OWNER_ID__ref"
               // gives "OWNER" and "WI_STATE" gives "STATE". Other properties take the part after
               // the last dot, so "T1.NAME" gives "NAME".
               String propertyColumnName;
               if (metaProperty.getQueryExpression() != null)
               {
                  propertyColumnName = origPropertyName;

                  int refIdx = propertyColumnName.indexOf("_ID__ref");
                  if (refIdx != -1)
                  {
                     propertyColumnName = propertyColumnName.substring(0, refIdx);
                  }
                  propertyColumnName = propertyColumnName.substring(propertyColumnName
                     .lastIndexOf(QueryBuilderConstants.underscore) + 1);
               }
               else
               {
                  propertyColumnName = propertyName
                     .substring(propertyName.lastIndexOf(QueryBuilderConstants.dot) + 1);
               }

               // A URL column gets the alias saved for it in the first pass. A NAME column whose
               // matching URL property is in the map gets that alias plus "_title". In the lookup
               // key, index - 1 drops the separator before NAME. These aliases bypass the
               // uniqueness tracking below.
               if (modifier == null)
               {
                  int index;
                  if (urlToNameMap.containsKey(propertyId + tableLabel))
                  {
                     variableIdentifier = urlToNameMap.get(propertyId + tableLabel);
                     resultColumnsStr.append(" AS ").append(validateColumnAlias(variableIdentifier));
                  }
                  else if (propertyColumnName.toUpperCase(Locale.ENGLISH).equals(QueryBuilderConstants.nameColumn))
                  {
                     index = propertyId.toUpperCase(Locale.ENGLISH).indexOf(QueryBuilderConstants.nameColumn);
                     if (index != -1)
                     {
                        String correspondingUrlPropId = propertyId.substring(0, index - 1)
                           + QueryBuilderConstants.dot + QueryBuilderConstants.urlColumn;
                        if (urlToNameMap.containsKey(correspondingUrlPropId + tableLabel))
                        {
                           variableIdentifier = urlToNameMap.get(correspondingUrlPropId + tableLabel) + "_title";
                           resultColumnsStr.append(" AS ").append(validateColumnAlias(variableIdentifier));
                        }

                     }
                  }
               }
               // When no URL alias applies, the stored variable name is used unless it contains a
               // dot, in which case the derived column name is used instead.
               if (variableIdentifier == null)
               {
                  variableIdentifier = propertyColumnName;

                  JsonNode variableNameObj = columnNode.get(QueryBuilderConstants.variableName);
                  if (variableNameObj != null)
                  {
                     variableIdentifier = variableNameObj.getTextValue();
                     if (variableIdentifier.lastIndexOf(QueryBuilderConstants.dot) != -1)
                     {
                        variableIdentifier = propertyColumnName;
                     }
                  }

                  int intIndex = 1;
                  Integer index = usedColumnNames.get(propertyColumnName);

                  // A stored name that differs from the column name and is still free becomes the
                  // alias. If it is the column name plus a number, with or without an underscore,
                  // the next suffix is that number plus one. For example, "STATE_2" for column
                  // "STATE" gives 3. If parsing fails, the suffix stays 1.
                  if (variableIdentifier.equals(propertyColumnName) == false
                     && usedVariableNames.contains(variableIdentifier) == false)
                  {
                     resultColumnsStr.append(" AS ").append(validateColumnAlias(variableIdentifier));

                     try
                     {
                        if (variableIdentifier.length() > propertyColumnName.length())
                        {
                           String num = variableIdentifier.substring(propertyColumnName.length());
                           if (num.startsWith(QueryBuilderConstants.underscore))
                           {
                              num = num.substring(1);
                           }
                           intIndex = Integer.parseInt(num);
                           intIndex++;
                        }
                     }
                     catch (Exception e)
                     {}
                     ;

                  }
                  else
                  {
                     boolean forceAs = false;
                     // A name already in use is replaced by the column name, plus an underscore
                     // for expressions, plus the first free number from the stored suffix. For
                     // example, a second STATE column finds suffix 1 and becomes "STATE1" with
                     // next suffix 2, while the first STATE column kept the bare name.
                     if (index != null && usedVariableNames.contains(variableIdentifier))
                     {
                        variableIdentifier = propertyColumnName;
                        if (metaProperty.getQueryExpression() != null)
                        {
                           // if the variable is the result of an expression an underscore goes before the index
                           variableIdentifier += QueryBuilderConstants.underscore;
                        }
                        int nextIndex = index.intValue();
                        String uniqueID = variableIdentifier + nextIndex;
                        while (usedVariableNames.contains(uniqueID))
                        {
                           nextIndex++;
                           uniqueID = variableIdentifier + nextIndex;
                        }
                        variableIdentifier = uniqueID;
                        intIndex = nextIndex + 1;
                        forceAs = true;
                     }
                     if (modifier != null || metaProperty.getQueryExpression() != null)
                     {
                        // modified columns and columns from a query expression always get an alias
                        forceAs = true;
                     }

                     if (columnBelongsToUsedTable(tableName, tableLabel) == false)
                     {
                        // The column doesn't belong to any of the used tables/resource
                        forceAs = true;
                     }

                     if (isCustomExpression)
                     {
                        // custom expressions always get an alias
                        forceAs = true;
                     }

                     if (forceAs)
                     {
                        resultColumnsStr.append(" AS ").append(validateColumnAlias(variableIdentifier));
                     }
                  }

                  // Records the name and its next suffix so that later columns with the same base
                  // name get new numbers.
                  usedColumnNames.put(propertyColumnName, intIndex);
                  usedVariableNames.add(variableIdentifier);
               }

               // The type is chosen in this order. A custom expression uses its stored type or
               // xsd:string. A COUNT column uses xsd:integer, or gw:percentage when shown as a
               // percentage. A name ending in URL uses xsd:anyURI. Otherwise the metamodel type is
               // shortened to an xsd: or gw: form where known and kept as the full URI if not.
               String type = null;
               String httpTypeString = "xsd:anyURI";

               if (isCustomExpression)
               {
                  type = JSONUtils.getString(columnNode, QueryBuilderConstants.variableType);
                  if (type == null)
                  {
                     type = "xsd:string";
                  }

               }
               else if ("COUNT".equals(modifier))
               {
                  type = "xsd:integer";
                  JsonNode asPercentageObj = columnNode.get(QueryBuilderConstants.asPercentage);
                  if (asPercentageObj != null && asPercentageObj.getBooleanValue())
                  {
                     type = "gw:percentage";
                  }
               }
               else if (propertyColumnName.endsWith("URL"))
               {
                  type = httpTypeString;
               }
               else
               {
                  type = metaProperty.getTypeURI();
                  if (type.indexOf("http://www.w3.org/2001/XMLSchema#") == 0)
                  {
                     type = type.replace("http://www.w3.org/2001/XMLSchema#", "xsd:");
                  }
                  else if (GW.dayOfWeek.getURI().equals(type))
                  {
                     type = "gw:dayOfWeek";
                  }
                  else if (GW.monthOfYear.getURI().equals(type))
                  {
                     type = "gw:monthOfYear";
                  }
                  else if (GW.quarterOfYear.getURI().equals(type))
                  {
                     type = "gw:quarterOfYear";
                  }
               }

               // For URL columns only, the URI of the owner of the property's owning type is kept,
               // without a trailing slash.
               String metamodelId = null;
               if (type.equals(httpTypeString))
               {
                  metamodelId = metaProperty.getOwner().getOwner().getURI();
                  if (metamodelId.endsWith("/"))
                  {
                     metamodelId = metamodelId.substring(0, metamodelId.length() - 1);
                  }
               }

               JsonNode hideGenerate = columnNode.get(QueryBuilderConstants.hideGenerate);
               // The bean keeps the column's position in the filtered list and the hideGenerate
               // flag, which defaults to false when missing.
               variables.add(new VariableBean(variableIdentifier, type, columnLabel, i, metamodelId,
                  (hideGenerate == null) ? false : hideGenerate.getBooleanValue()));

               // Writes the final variable name and type back into the caller's JSON node, so that
               // the saved model carries the generated aliases.
               columnNode.put(QueryBuilderConstants.variableName, variableIdentifier);
               columnNode.put(QueryBuilderConstants.variableType, type);
               String sortType = null;
               if (columnNode.get(QueryBuilderConstants.sortType) != null)
               {
                  sortType = columnNode.get(QueryBuilderConstants.sortType).getTextValue();
               }
               // Each column that starts a sort entry goes into the slot of its order number,
               // moved forward past filled slots, because equal orders share neighbouring slots.
               // For example, orders 1, 1, 2 fill slots 0, 1 and 2.
               if (sortType != null && sameLabelAsPrevious == false)
               {
                  int order = 0;
                  boolean okNumber = false;
                  if (columnNode.get(QueryBuilderConstants.sortOrder) != null)
                  {
                     try
                     {
                        order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder)
                           .getTextValue());
                        okNumber = true;
                     }
                     catch (NumberFormatException e)
                     {}
                  }
                  else
                  {
                     okNumber = true;
                  }
                  if (okNumber)
                  {
                     for (int j = 0; j < sortOrder_Numbers.size(); j++)
                     {
                        if (sortOrder_Numbers.get(j) == order)
                        {
                           int pos = j;
                           while (pos < sortList.length && sortList[pos] != null)
                           {
                              pos++;
                           }
                           // A plain expression-based column is sorted by its alias instead of by
                           // repeating the expression.
                           if (modifiedPropertyName.equals(propertyName)
                              && metaProperty.getQueryExpression() != null)
                           {
                              modifiedPropertyName = variableIdentifier;
                           }

                           sortList[pos] = lastSortInfo = new SortInfo(modifiedPropertyName,
                              variableIdentifier, sortType, columnLabel);
                           break;
                        }
                     }
                  }
               }
               else if (sameLabelAsPrevious)
               {
                  if (lastSortInfo != null && columnLabel != null && columnLabel.equals(lastSortInfo.columnLabel))
                  {
                     lastSortInfo.addCombineColumn(variableIdentifier, modifiedPropertyName);
                  }
               }
            }
         }
      }
      // add column name of the group by part
      if (modifiedColumnExists && nonModifiedColumns.size() > 0)
      {
         groupByStr.append("GROUP BY ");
         for (int i = 0; i < nonModifiedColumns.size(); i++)
         {
            groupByStr.append(nonModifiedColumns.get(i));
            if (i < (nonModifiedColumns.size() - 1))
            {
               groupByStr.append(",\n         ");
            }
         }
      }
      // Copies the slots in order into the caller's list. A slot never filled, for example one
      // counted for a manual-mode column, is added as null.
      for (int i = 0; i < sortList.length; i++)
      {
         sortInfoList.add(i, sortList[i]);
      }
   }
}
