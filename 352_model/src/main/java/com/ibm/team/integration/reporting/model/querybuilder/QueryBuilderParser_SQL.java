/*
 * Turns a query-builder JSON document into one SQL SELECT DISTINCT statement, resolving tables,
 * columns and join columns through the metamodel manager for the bound endpoint. fromJsonToSql
 * drives the work: processPathGroup turns each path into a list of TableQueryInfo records carrying
 * aliases and join clauses, checks and reorders the lists so they connect, and the FROM clause is
 * written from them. Project, filter-group and soft-delete conditions then build WHERE, and
 * processResultColumns builds SELECT, GROUP BY and ORDER BY while appending VariableBean entries
 * for the caller. The helpers share instance fields that fromJsonToSql resets or fills before
 * calling them, so they depend on that order.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Each instance is tied to one endpoint and locale: the endpoint is passed to the metamodel
 * lookups in getMetaType and its vendor name picks the date SQL, while the locale lowercases
 * string filter values and picks display names. Per-conversion state lives in instance fields, so
 * one instance handles one conversion at a time.
 */
public class QueryBuilderParser_SQL {

  /**
   * Soft-delete column name: appended to the type URI to find the metamodel property, and written
   * after a table alias as the SQL column compared with 0.
   */
  private static final String ISSOFTDELETED = "ISSOFTDELETED";

  /**
   * Set at the start of fromJsonToSql; getMetaType reads it, so no helper that looks up metadata
   * can run before that call.
   */
  private IMetaModelManager metamodelManager;
  private EndpointBean endpoint;
  private Locale locale;
  /**
   * Counter behind the T<n> aliases handed out by getTableQueryInfo; it is incremented before use,
   * so on a new instance the first alias is T1.
   */
  private int tableIndex;
  /**
   * Real table name to the TableQueryInfo records registered for it, one per distinct label plus
   * one per forced new alias. Filters and result columns are checked against it, so they may only
   * refer to tables and labels that the paths introduced.
   */
  private Map<String, List<TableQueryInfo>> tableNames;
  /**
   * Counter behind the LT<n> aliases of lookup tables; incremented before use.
   */
  private int lookupTableIndex;
  /**
   * Lookup tables joined so far, each with the two aliases it connects; getLookupTableQueryInfo
   * rejects a second lookup between the same pair.
   */
  private List<LookupTableQueryInfo> lookupTableNames;
  /**
   * One list per path, element 0 being the path's starting table. processPathGroup arranges the
   * lists so each list after the first shares a table with an earlier one, and each element after
   * index 0 holds the joins that attach it to the table before it.
   */
  private List<List<TableQueryInfo>> tablePaths;
  /**
   * Display name of each path, or its 1-based position when unnamed; filled by processPathGroup.
   */
  private List<String> pathNames;
  /**
   * Custom-property join cache keyed table*label*propertyId, holding the alias of the first joined
   * custom table, so repeated uses of one property on one table label reuse one join.
   */
  private Map<String, String> customProperties;

  /**
   * Join markers on TableQueryInfo. While parsing, SELECT_ALL marks the tables kept by a left or
   * right join and SELECT_ALL_FULL those of a full join; SWITCH marks a path whose direction flips
   * after reversal. The FROM step then replaces them with OPTIONAL for tables that may come back
   * null-extended, or null for inner tables, and filters read OPTIONAL.
   */
  private enum JoinType {
    SELECT_ALL, SELECT_ALL_FULL, SWITCH, OPTIONAL
  }

  /**
   * Indentation of the next emitted JOIN; each join adds 2 before writing, so starting at -2 puts
   * the first at column 0 and later ones step right.
   */
  private int spaceJoin = -2;
  /**
   * Key is table alias plus property URI, value is {target alias, lookup alias}; filled when a
   * filter joins a relationship-as-attribute lookup table so a later result column on the same
   * property can reuse those aliases. Created lazily, so it may be null.
   */
  private Map<String, String[]> addedFilterForRelationshipAsAttProp = null;

  public QueryBuilderParser_SQL(EndpointBean endpoint, Locale locale) {
    this.endpoint = endpoint;
    this.locale = locale;
  }

  /**
   * Parses the JSON, builds the SQL clauses and returns the statement. variables receives one
   * VariableBean per output column; when updatedJsonString is non-null its first slot receives the
   * JSON re-serialized after variable names and types were written into the result column nodes.
   * Throws ModelHandleException with a message key for parse errors, invalid or disconnected
   * paths, bad filters and when no path yields a table.
   */
  public String fromJsonToSql(String jsonStr, IMetaModelManager metamodelManager,
      List<VariableBean> variables, String[] updatedJsonString) throws ModelHandleException {
    this.metamodelManager = metamodelManager;

    JsonFactory factory = new JsonFactory();
    JsonParser parser = null;
    ObjectMapper mapper = null;
    JsonNode rootNode = null;
    // Parse and I/O failures both surface as ModelHandleException carrying only the parser's
    // message.
    try {
      parser = factory.createJsonParser(new StringReader(jsonStr));
      mapper = new ObjectMapper(factory);
      rootNode = mapper.readTree(parser);
    } catch (JsonParseException e) {
      throw new ModelHandleException(e.getMessage());
    } catch (IOException e) {
      throw new ModelHandleException(e.getMessage());
    }
    // The document must hold a QueryBuilder object; its children drive every later step.
    ObjectNode root =
        (ObjectNode) rootNode.get("QueryBuilder");
    // Per-conversion collections are recreated here because the helpers below read or fill them.
    tableNames = new HashMap<String, List<TableQueryInfo>>();
    lookupTableNames = new ArrayList<LookupTableQueryInfo>();
    tablePaths = new ArrayList<List<TableQueryInfo>>();
    customProperties = new HashMap<String, String>();

    // Parse the pathGroups element plus the paths and the conditions, validate them and generate
    // the FROM part of the SQL string and a part of the WHERE part
    StringBuilder whereStr = new StringBuilder();
    // Fills tablePaths and appends to whereStr " AND <condition>" for each join that ended up
    // expressed in WHERE instead of FROM.
    processPathGroup(root.get(QueryBuilderConstants.topPathGroup).get(QueryBuilderConstants.group),
        whereStr);

    StringBuilder pathStr = new StringBuilder();
    // Reset before the FROM joins so their indentation starts at column 0; filters and columns
    // added later keep incrementing it.
    spaceJoin = -2;
    // With no path there is nothing to select from, and the else branch throws. Otherwise FROM
    // names only the first table of the first path; later paths start at a table already present,
    // so the rest arrive through JOIN lines.
    if (tablePaths.size() > 0) {
      // Generate the rest of the SQL string FROM part from the define paths
      pathStr.append("\nFROM ").append(tablePaths.get(0).get(0).tableName).append(
          " ").append(tablePaths.get(0).get(0).shortTableName).append(
          QueryBuilderConstants.newLine);

      for (List<TableQueryInfo> tablePath : tablePaths) {
        boolean leftJoin = false;
        boolean rightJoin = false;
        String joinString = QueryBuilderConstants.innerJoinSql;

        // Markers from processPathGroup: a left join marks all tables but the last, so table 0
        // carries SELECT_ALL; a right join marks tables 1 onward, so table 0 stays null and table
        // 1 carries SELECT_ALL; a full join marks all with SELECT_ALL_FULL. Example for A-B-C:
        // left gives SELECT_ALL, SELECT_ALL, null; right gives null, SELECT_ALL, SELECT_ALL.
        if (tablePath.get(0).getJoinType() == null) {
          // The very first table in the path is part of inner join
          if (tablePath.size() > 1) {
            // In case that there is more than one table in the path, we check whether the second
            // table is part of a right join, then we switch the join for the first table to right
            // join as well
            rightJoin =
                tablePath.get(1).getJoinType() == JoinType.SELECT_ALL
                    || tablePath.get(1).getJoinType() == JoinType.SWITCH;
            if (rightJoin) {
              joinString = QueryBuilderConstants.rightJoinSql;
            }
          }
        } else if (tablePath.get(0).getJoinType() == JoinType.SELECT_ALL) {
          // The very first table in the path is part of left join, apply left join for the other
          // tables
          leftJoin = true;
          joinString = QueryBuilderConstants.leftJoinSql;
        } else {
          // The very first table in the path is part of full join, apply full join for the other
          // tables
          joinString = QueryBuilderConstants.fullJoinSql;
        }

        // Table 0 is skipped: it is the FROM table or a table an earlier path already brought in,
        // and it carries no joins of its own.
        for (int i = 1; i < tablePath.size(); i++) {
          if (leftJoin || rightJoin) {
            // Adjust the left/right join according to the swap flag
            if (i >= 2 && tablePath.get(i - 1).getJoinType() == JoinType.SWITCH) {
              joinString = leftJoin ? QueryBuilderConstants.rightJoinSql : QueryBuilderConstants.leftJoinSql;
            }
          }

          // Tables of a left or full join are optional, of a right join all but the last table
          if (joinString.equals(QueryBuilderConstants.leftJoinSql)
              || joinString.equals(QueryBuilderConstants.fullJoinSql)
              || (joinString.equals(QueryBuilderConstants.rightJoinSql)
                  && i < tablePath.size() - 1)) {
            // These markers replace the parse-time ones; filters and the project and soft-delete
            // steps use OPTIONAL to also accept the null rows an outer join produces. In a right
            // join the last table is the preserved side, so it stays null.
            tablePath.get(i).setJoinType(JoinType.OPTIONAL);
          } else {
            tablePath.get(i).setJoinType(null);
          }
          
          // A direct join stores one join table and one ON condition; a lookup join stores two,
          // the lookup table then the target, each with its condition at the same index.
          for (int j = 0; j < tablePath.get(i).getJoinTables().size(); j++) {
            spaceJoin += 2;
            addSpaces(pathStr, spaceJoin);
            pathStr.append(joinString).append(" ").append(tablePath.get(i).getJoinTables().get(j)).append(
                QueryBuilderConstants.newLine);
            addSpaces(pathStr, spaceJoin);
            pathStr.append("ON ").append(tablePath.get(i).getJoinOnConditions().get(j)).append(
                QueryBuilderConstants.newLine);
          }
        }
        
        // Table 0 is marked after the loop, from the path's final join kind: it may be
        // null-extended under a full or right join, not under a left or inner one.
        if (joinString.equals(QueryBuilderConstants.fullJoinSql)
            || joinString.equals(QueryBuilderConstants.rightJoinSql)) {
          tablePath.get(0).setJoinType(JoinType.OPTIONAL);
        } else {
          tablePath.get(0).setJoinType(null);
        }
      }
      
      // processPathGroup prefixes each moved join with " AND ", so the leading five characters of
      // the first are dropped before "WHERE " is prepended.
      if (whereStr.length() > 0 && whereStr.indexOf(" AND ") == 0) {
        whereStr.delete(0, 5);
      }

      // Parse the projects element and generate from it the projects part of the WHERE part of
      // the SQL string.
      StringBuilder projectFilterStr = new StringBuilder();
      // Runs before the filter groups, so tableNames then holds only the tables the paths
      // registered.
      JsonNode projectsNode = root.get(QueryBuilderConstants.projects);
      if (projectsNode != null && projectsNode.isArray()) {
        processProjectsFilter(projectsNode, projectFilterStr);
      }

      // Parse the filterGroups element plus the filters and the conditions, validate them and
      // generate
      // the rest of the WHERE part of the SQL string
      StringBuilder filterStr = new StringBuilder();
      // The topFilterGroup element must be present; an absent or non-object group child simply
      // adds no filters.
      JsonNode node =
          root.get(QueryBuilderConstants.topFilterGroup).get(
              QueryBuilderConstants.group);
      // JOIN lines that filters and result columns need beyond the paths (custom, user and
      // relationship-as-attribute properties); appended to the FROM text only after the result
      // columns are processed, behind the path joins whose aliases they reference.
      List<String> extraJoins = new ArrayList<String>();
      if (node != null && node.isObject()) {
        // The top level starts at indentation 0 and is flagged as top so no newline follows its
        // opening brace.
        processFilterGroup((ObjectNode) node, 0, filterStr, true, extraJoins);
      }

      // Glue between the three WHERE parts. Example with all three present: "WHERE <joins> AND\n
      // <projects> AND\n<filters>". A part that is last gets a newline instead of " AND". With all
      // three empty no WHERE keyword is written.
      if (whereStr.length() > 0 || projectFilterStr.length() > 0 || filterStr.length() > 0) {
        if (whereStr.length() > 0) {
          if (projectFilterStr.length() > 0 || filterStr.length() > 0) {
            whereStr.append(" AND\n");
            if (projectFilterStr.length() > 0) {
              whereStr.append("  ");
            }
          } else {
            whereStr.append(QueryBuilderConstants.newLine);
          }
        }
        if (projectFilterStr.length() > 0) {
          if (filterStr.length() > 0) {
            projectFilterStr.append(" AND\n");
          } else {
            projectFilterStr.append(QueryBuilderConstants.newLine);
          }
        }
        whereStr.insert(0, "WHERE ");
      }
      whereStr.append(projectFilterStr).append(filterStr);
      
      // Remove soft deleted records, if they are not to be visible
      if (!AppConfiguration.getInstance().softDeleteRecordsAreVisible()) {
        StringBuilder softDeleteFilterStr = new StringBuilder();
        int j = 0;
        if (tablePaths.size() > 1) {
          softDeleteFilterStr.append(QueryBuilderConstants.openBrace);
        }
        for (List<TableQueryInfo> flatTablePaths : tablePaths) {
          if (j > 0) {
            softDeleteFilterStr.append(" AND ");
          }
          softDeleteFilterStr.append(QueryBuilderConstants.openBrace);
          boolean oneConditionAdded = false;
          boolean fullOuterJoin =
              flatTablePaths.size() > 1 && flatTablePaths.get(0).getJoinType() != null
                  && flatTablePaths.get(0).getJoinType().equals(JoinType.OPTIONAL)
                  && flatTablePaths.get(flatTablePaths.size() - 1).getJoinType() != null
                  && flatTablePaths.get(flatTablePaths.size() - 1).getJoinType().equals(
                      JoinType.OPTIONAL);
          for (TableQueryInfo tableInfo : flatTablePaths) {
            IMetaType metaType =
                getMetaType(new StringBuilder(String.valueOf(tableInfo.metamodelId)).append(":").append(
                    tableInfo.getTableName()).toString());
            // Get the soft delete property in the metamodel
            IMetaProperty softDeleteProp =
                metaType.getProperty(new StringBuilder(metaType.getURI()).append(QueryBuilderConstants.dot).append(
                    ISSOFTDELETED).toString(), null, true);
            if (softDeleteProp != null) {
              if (fullOuterJoin || tableInfo.getJoinType() == null) {
                // If this part of full join, then a joint OR condition needs to be applied,
                // otherwise AND, if the table is not part of any join
                if (oneConditionAdded) {
                  if (fullOuterJoin) {
                    softDeleteFilterStr.append(" OR ");
                  } else {
                    softDeleteFilterStr.append(" AND ");
                  }
                } else {
                  oneConditionAdded = true;
                }
                softDeleteFilterStr.append(
                    new StringBuilder(tableInfo.shortTableName).append(QueryBuilderConstants.dot).append(
                        ISSOFTDELETED).append(" = 0").toString());
              }
            }
          }
          softDeleteFilterStr.append(QueryBuilderConstants.closedBrace);
          j++;
        }
        if (tablePaths.size() > 1) {
          softDeleteFilterStr.append(QueryBuilderConstants.closedBrace);
        }
        // A single path whose tables have no soft-delete column leaves just its two braces, which
        // this length check discards.
        if (softDeleteFilterStr.length() > 2) {
          if (whereStr.length() > 0) {
            whereStr.append(" AND\n");
          } else {
            whereStr.append("WHERE ");
          }
          whereStr.append(softDeleteFilterStr);
        }
      }
      
      // Parse the resultColumns element and validate it. Generate from this part the whole
      // SELECT part of the SQL string.
      JsonNode columnsNode = root.get(QueryBuilderConstants.resultColumns);
      StringBuilder columnsStr = null;
      StringBuilder orderByStr = new StringBuilder();
      StringBuilder groupByStr = new StringBuilder();
      if (columnsNode != null && columnsNode.isArray()) {
        columnsStr = new StringBuilder();
        processResultColumns(columnsNode, columnsStr, orderByStr, groupByStr, variables, extraJoins);
        // Extra joins go after the path joins so the aliases they refer to are already defined.
        for (String joinCondition : extraJoins) {
          pathStr.append(joinCondition);
        }
        if (groupByStr.length() > 0) {
          groupByStr.append(QueryBuilderConstants.newLine);
        }
      }

      // With no resultColumns array, or one that produced no text, default columns are generated
      // from the paths.
      if (columnsStr == null) {
        columnsStr = new StringBuilder();
      }
      if (columnsStr.length() == 0) {
        generateDefaultResultColumns(columnsStr, variables);
        if (columnsStr == null || columnsStr.length() == 0) {
          columnsStr.append("*");
        }
      }
      // processResultColumns stored variableName and variableType in the column nodes, so writing
      // the tree back gives the caller JSON that records the chosen aliases.
      if (updatedJsonString != null) {
        try {
          StringWriter w = new StringWriter();
          JsonGenerator generator = factory.createJsonGenerator(w);
          mapper.writeTree(generator, rootNode);
          updatedJsonString[0] = w.toString();
        } catch (JsonParseException e) {
          throw new ModelHandleException(e.getMessage());
        } catch (IOException e) {
          throw new ModelHandleException(e.getMessage());
        }
      }

      // Clause order: columns, FROM with joins, WHERE, GROUP BY, ORDER BY.
      return new StringBuilder("SELECT DISTINCT ").append(
          columnsStr).append(pathStr).append(whereStr).append(groupByStr).append(orderByStr).toString();
    } else {
      // Message key for a query whose paths yielded no table.
      throw new ModelHandleException("SaveQueryBuilder_Empty");
    }
  }

  /**
   * Builds tablePaths from the top path group's pathsAndGroups entries; entries without a path
   * node are skipped. For each condition that names a relationship property it registers the
   * domain and target tables and records on the target the join tables and ON conditions derived
   * from the property's metamodel joins. It then rejects joins defined twice, reorders and
   * reverses paths so each connects to the earlier ones, and moves joins to already-present tables
   * into whereStr.
   */
  private void processPathGroup(JsonNode group, StringBuilder whereStr) throws ModelHandleException {
    int numberOfPathsGroups = 0;
    JsonNode pathsAndGroups = group.get(QueryBuilderConstants.pathsAndGroups);
    // An absent or empty array leaves tablePaths empty, which makes fromJsonToSql throw its
    // empty-query error.
    if (pathsAndGroups == null || pathsAndGroups.size() == 0) {
      return;
    }

    if (pathsAndGroups != null) {
      numberOfPathsGroups = pathsAndGroups.size();
      pathNames = new ArrayList<String>(numberOfPathsGroups);
      // Iterate through the path(s)
      for (int i = 0; i < numberOfPathsGroups; i++) {
        JsonNode node = pathsAndGroups.get(i).get(QueryBuilderConstants.path);
        if (node != null) {
          JsonNode path = node;
          JsonNode conditions = path.get(QueryBuilderConstants.conditions);
          JsonNode pathNameNode = path.get(QueryBuilderConstants.name);
          if (pathNameNode != null) {
            pathNames.add(pathNameNode.getTextValue());
          } else {
            pathNames.add(String.valueOf(i + 1));
          }
          List<TableQueryInfo> tablePath = new ArrayList<TableQueryInfo>();
          // Iterate through the condition(s) of the path
          for (int j = 0; j < conditions.size(); j++) {
            JsonNode condition = conditions.get(j).get(QueryBuilderConstants.condition);
            String domain = condition.get(QueryBuilderConstants.domain).getTextValue();

            // A condition with an id is one relationship step from domain to target; without an id
            // it names a single table, accepted only when the first entry is the group's only
            // entry.
            if (condition.get(QueryBuilderConstants.id) != null) {
              String propertyId = condition.get(QueryBuilderConstants.id).getTextValue();
              IMetaProperty metaProperty = getMetaProperty(domain, propertyId);
              // Properties without join definitions contribute nothing to the path.
              if (metaProperty != null && metaProperty.getJoins() != null) {
                // Owner URIs have the form <metamodel id>/<table>; the part before the first slash
                // is the metamodel id and the rest the table name, e.g. M1/S.REQ gives M1 and
                // S.REQ.
                String domainTableName = metaProperty.getOwner().getURI();
                String domainMetamodelId =
                    domainTableName.substring(0, domainTableName.indexOf("/"));
                domainTableName =
                    domainTableName.substring(domainTableName.indexOf("/") + 1);

                // returnExisting is false: for a label already registered this returns a fresh
                // record reusing its alias, so each path gets its own join lists while the SQL
                // alias stays shared.
                TableQueryInfo domainTableQueryInfo =
                    getTableQueryInfo(
                        condition.get(QueryBuilderConstants.domainLabel).getTextValue(),
                        domainTableName, domainMetamodelId, false);
                String domainTableShortName = domainTableQueryInfo.getShortTableName();

                // The path is treated as a chain, so each later condition's domain is taken to be
                // the previous target, which is already in the list.
                if (j == 0) {
                  // Only add the domain table for the first condition
                  tablePath.add(domainTableQueryInfo);
                }
                // The target table name comes from the type URI string and its metamodel id
                // separately from the type object's URI, not from the domain's id.
                String targetTableName = metaProperty.getTypeURI();
                String targetTypeURI = metaProperty.getType().getURI();
                String targetMetamodelId =
                    targetTypeURI.substring(0, targetTypeURI.indexOf("/"));
                targetTableName =
                    targetTableName.substring(targetTableName.indexOf("/") + 1);
                String targetTableLabel =
                    condition.get(QueryBuilderConstants.targetLabel).getTextValue();
                TableQueryInfo targetInfoRec =
                    getTableQueryInfo(targetTableLabel, targetTableName, targetMetamodelId, false);
                String targetTableShortName = targetInfoRec.getShortTableName();

                tablePath.add(targetInfoRec);

                boolean isLookupJoin = false;
                boolean isDomainJoin = false;
                String joinedTable = null;
                String joinedTableShortName = null;
                String domainJoinStr = "";
                String targetJoinStr = "";

                // Verify the joins defined in the metamodel of the property
                for (int k = 0; k < metaProperty.getJoins().size(); k++) {
                  String[] joins = metaProperty.getJoins().get(k);

                  String joinTable1 =
                      joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
                  String joinTable2 =
                      joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();

                  LookupTableQueryInfo lookupTableQueryInfo = null;

                  if (k == 0) {
                    // Entry 0 is a lookup join when it does not link domain and target directly
                    // and neither side is an _alias pseudo-table; its third table is then the
                    // lookup table.
                    if (!(joinTable1.equals(domainTableName) && joinTable2.equals(targetTableName) || joinTable2.equals(
                        domainTableName)
                        && joinTable1.equals(targetTableName))
                        && !(joinTable1.endsWith("_alias") || joinTable2.endsWith("_alias"))) {
                      // This is a join with lookup table
                      isLookupJoin = true;
                      // The lookup table is whichever side is neither domain nor target;
                      // isDomainJoin records whether the other side of this pair is the domain
                      // table.
                      if (!joinTable1.equals(domainTableName) && !joinTable1.equals(targetTableName)) {
                        joinedTable = joinTable1;
                        isDomainJoin = joinTable2.equals(domainTableName);
                      } else {
                        joinedTable = joinTable2;
                        isDomainJoin = joinTable1.equals(domainTableName);
                      }

                      // Check if we need to generate new names or the lookup table has already been
                      // used
                      lookupTableQueryInfo =
                          getLookupTableQueryInfo(joinedTable, domainTableShortName,
                              targetTableShortName, domainTableQueryInfo.getTableLabel(), targetTableLabel);
                      joinedTableShortName = lookupTableQueryInfo.getShortTableName();

                    } else {
                      // Direct join with the target table
                      joinedTable = targetTableName;
                      joinedTableShortName = targetInfoRec.getShortTableName();
                    }

                    // First join table: the lookup table under its LT alias, or the target under
                    // its T alias for a direct join.
                    targetInfoRec.addJoinTables(joinedTable + " " + joinedTableShortName);
                    String oneJoin =
                        getOneJoin(joins, joinTable1, joinTable2, domainTableName,
                            domainTableShortName, joinedTable, joinedTableShortName, targetTableName,
                            targetTableShortName);
                    // A direct join's condition goes at index 0; lookup join conditions are
                    // collected per side and stored once all entries are read.
                    if (!isLookupJoin) {
                      targetInfoRec.addJoinOnConditions(oneJoin);
                    } else {
                      if (isDomainJoin) {
                        domainJoinStr += oneJoin;
                      } else {
                        targetJoinStr += oneJoin;
                      }
                    }
                  } else {
                    String oneJoin =
                        getOneJoin(joins, joinTable1, joinTable2, domainTableName,
                            domainTableShortName, joinedTable, joinedTableShortName, targetTableName,
                            targetTableShortName);
                    if (!isLookupJoin) {
                      // Extra pairs of a direct join are appended to the condition at index 0 as
                      // an indented AND.
                      targetInfoRec.addJoinOnConditions(0, "\n    AND " + oneJoin);
                    } else {
                      // For a lookup join each extra pair belongs to the side whose table it
                      // touches.
                      isDomainJoin =
                          joinTable1.equals(domainTableName) || joinTable2.equals(domainTableName);
                      if (isDomainJoin) {
                        if (domainJoinStr.length() == 0) {
                          domainJoinStr = oneJoin;
                        } else {
                          domainJoinStr += "\n    AND " + oneJoin;
                        }
                      } else {
                        if (targetJoinStr.length() == 0) {
                          targetJoinStr = oneJoin;
                        } else {
                          targetJoinStr += "\n    AND " + oneJoin;
                        }
                      }
                    }
                  }
                }

                // Lookup joins end up as two join tables with matching conditions, e.g. joinTables
                // [LINK LT1, S.B T2] and conditions [LT1.A_ID = T1.ID, LT1.B_ID = T2.ID]: the
                // lookup table joins the domain first, then the target joins the lookup table.
                if (isLookupJoin) {
                  // Store the lookup table joins in the target table info
                  targetInfoRec.addJoinOnConditions(domainJoinStr);
                  targetInfoRec.addJoinTables((targetTableName + " " + targetTableShortName));
                  targetInfoRec.addJoinOnConditions(targetJoinStr);
                }
              }
            } else if (i == 0 && numberOfPathsGroups == 1) {
              // If the condition contains only one table add just that table
              TableQueryInfo tableQueryInfo =
                  getTableQueryInfo(
                      condition.get(QueryBuilderConstants.domainLabel).getTextValue(),
                      domain.substring(domain.indexOf(":") + 1),
                      domain.substring(0, domain.indexOf(":")), false);
              tablePath.add(tableQueryInfo);
            }
          }

          // Join markers for a path of n tables: left marks 0..n-2, right marks 1..n-1, full marks
          // all n with SELECT_ALL_FULL. Only the presence of the leftJoin, rightJoin or fullJoin
          // key counts, checked in that order. Paths that produced no table are dropped.
          if (tablePath.size() > 0) {
            int startIndex = -1;
            int endIndex = -1;
            JoinType joinType = JoinType.SELECT_ALL;
            if (path.get(QueryBuilderConstants.leftJoin) != null) {
              startIndex = 0;
              endIndex = tablePath.size() - 1;
            } else if (path.get(QueryBuilderConstants.rightJoin) != null) {
              startIndex = 1;
              endIndex = tablePath.size();
            } else if (path.get(QueryBuilderConstants.fullJoin) != null) {
              startIndex = 0;
              endIndex = tablePath.size();
              joinType = JoinType.SELECT_ALL_FULL;
            }
            if (startIndex > -1 && endIndex > -1) {
              for (int j = startIndex; j < endIndex; j++) {
                TableQueryInfo tableQueryInfo = tablePath.get(j);
                tableQueryInfo.setJoinType(joinType);
              }
            }
            // Store the defined path
            tablePaths.add(tablePath);
          }
        }
      }

      // Verify that there aren't the same joins defined in different paths. This can
      // happen if there are two paths with common tables, but only one path defines the
      // join between them. In this case an error message needs to be shown.
      for (int i = 0; i < tablePaths.size(); i++) {
        List<TableQueryInfo> tablePath = tablePaths.get(i);
        for (int j = 0; j < tablePath.size(); j++) {
          TableQueryInfo tableQueryInfo = tablePath.get(j);
          if (tableQueryInfo.getJoinOnConditions() != null
              && tableQueryInfo.getJoinOnConditions().size() > 0
              && tableQueryInfo.getJoinTables() != null && tableQueryInfo.getJoinTables().size() > 0) {
            for (int k = i + 1; k < tablePaths.size(); k++) {
              List<TableQueryInfo> tablePath1 = tablePaths.get(k);
              for (int l = 0; l < tablePath1.size(); l++) {
                TableQueryInfo tableQueryInfo1 = tablePath1.get(l);
                if (tableQueryInfo.equals(tableQueryInfo1)) {
                  // Same join defined twice
                  throw new ModelHandleException("SaveQueryBuilder_SameRelationshipTwice",
                      new String[] {
                          tableQueryInfo.getTableLabel(), tableQueryInfo1.getTableLabel()});
                }
              }
            }
          }
        }
      }

      // Re-arrange the paths, so that all paths are connected via their first condition.
      // In case not, return with an error message.
      int mainIndex = 1;
      int checkConnectedPathsUpToPath = 1;
      boolean found = true;
      boolean doneCheckingOrder = false;
      // Iterate through all the paths for being sure about the order
      while (!doneCheckingOrder) {
        int indexOfConnectedPath = -1;
        int indexOfNonConnectedPath = -1;
        boolean haveToReverse = false;
        boolean haveToReverseNow = false;
        // Go through the list of paths from the mainIndex position until you find the first path
        // connected to the previous paths or until it's time to reverse the paths or until you
        // reach the end of the path
        while (mainIndex < tablePaths.size() && !haveToReverseNow) {
          List<TableQueryInfo> tablePath = tablePaths.get(mainIndex);
          TableQueryInfo tableQueryInfo = null;
          found = false;
          int j;
          // Loop through all the tables in this path
          for (j = 0; j < tablePath.size() && !found; j++) {
            tableQueryInfo = tablePath.get(j);
            // Loop through all the paths checked up to now
            for (int k = 0; k < checkConnectedPathsUpToPath && !found; k++) {
              List<TableQueryInfo> tablePath1 = tablePaths.get(k);
              // Loop through all the tables in these paths
              for (int l = 0; l < tablePath1.size() && !found; l++) {
                if (tableQueryInfo.equalLabels(tablePath1.get(l))) {
                  found = true;
                }
              }
            }
          }

          if (!found) {
            if (!haveToReverse) {
              // This is the first non-connected path
              haveToReverse = true;
              indexOfNonConnectedPath = mainIndex;
            }
          } else {
            indexOfConnectedPath = mainIndex;
            if (!haveToReverse) {
              // If there won't be a reversal, then we can accept this connected path
              checkConnectedPathsUpToPath++;
              // The for loop increments j once more after the match, so this brings j back to the
              // shared table's index.
              j--;
              // Check whether the join types need to be switched in the connected path, before the
              // paths are reversed
              // Only need to go through the connected path and adjust the last table's join types,
              // if the path is longer thant 1 table, otherwise there is only one table involved in
              // the join
              if (j > 0) {
                // Before reversing, direction markers are swapped for outer joins other than full:
                // the shared table gets SELECT_ALL if the path started inner, else null, and table
                // 0 becomes SWITCH so the FROM step flips the direction after it.
                if ((tablePath.get(0).getJoinType() != null || tablePath.get(1).getJoinType() != null)
                    && tablePath.get(0).getJoinType() != JoinType.SELECT_ALL_FULL) {
                  // Right join is applied to the first table of the path and to the connected table
                  // switch the join
                  if (tablePath.get(0).getJoinType() == null) {
                    tableQueryInfo.setJoinType(JoinType.SELECT_ALL);
                  } else {
                    tableQueryInfo.setJoinType(null);
                  }
                  tablePath.get(0).setJoinType(JoinType.SWITCH);
                }
                
                // We need to reverse the path, as the connected table is not the first table in the
                // path,
                // but as we connect the paths through the first condition's table, we need to
                // reverse the path
                List<TableQueryInfo> tempList = new ArrayList<TableQueryInfo>(j + 1);
                TableQueryInfo rec = tableQueryInfo;
                List<String> rec_joinOnCond = rec.joinOnConditions;
                List<String> rec_joinTables = rec.joinTables;
                tempList.add(rec);
                for (int k = j - 1; k >= 0; k--) {
                  TableQueryInfo prev_rec = tablePath.get(k);
                  List<String> prev_rec_joinOnCond = prev_rec.joinOnConditions;
                  List<String> prev_rec_joinTables = prev_rec.joinTables;
                  
                  // Reverse also the join conditions
                  List<String> temp = new ArrayList<String>(rec_joinOnCond.size());
                  // Index 1 holds the target-side condition of a lookup join; after reversal the
                  // former target side is joined first, so the two are swapped.
                  if (rec_joinOnCond.size() > 1 && rec_joinOnCond.get(1) != null) {
                    // If there is a lookup table join in the record, then change the order in it
                    // also
                    temp.add(rec_joinOnCond.get(1));
                    temp.add(rec_joinOnCond.get(0));
                  } else {
                    temp.add(rec_joinOnCond.get(0));
                  }
                  prev_rec.joinOnConditions = temp;

                  temp = new ArrayList<String>(rec_joinOnCond.size());
                  if (rec_joinTables.size() > 1) {
                    temp.add(rec_joinTables.get(0));
                  }
                  if (prev_rec_joinTables != null && prev_rec_joinTables.size() != 0) {
                    temp.add(prev_rec_joinTables.get(prev_rec_joinTables.size() - 1));
                  } else {
                    temp.add(new StringBuilder(prev_rec.getTableName()).append(" ").append(
                        prev_rec.getShortTableName()).toString());
                  }
                  prev_rec.joinTables = temp;

                  rec = prev_rec;
                  rec_joinOnCond = prev_rec_joinOnCond;
                  rec_joinTables = prev_rec_joinTables;
                  tempList.add(rec);
                }
                // The shared table now leads the path and is already joined through an earlier
                // path, so its join lists are cleared to null; the FROM loop starts at index 1 and
                // does not read them.
                tableQueryInfo.joinOnConditions = null;
                tableQueryInfo.joinTables = null;
                // Drops the old j+1 leading records and inserts the reversed ones in their place.
                for (int k = 0; k <= j; k++) {
                  tablePath.remove(0);
                }
                tablePath.addAll(0, tempList);
              }
              // Now move on to the next path from the point where we've found the connected path
            } else {
              // Seeing that the paths need to be reordered, stop the processing of the paths and
              // try to do the reordering
              haveToReverseNow = true;
            }
          }

          if (!haveToReverseNow) {
            // Move on to the next path
            mainIndex++;
          }
        }

        // Moves the connected path in front of the first unconnected one and rescans from there,
        // so the moved path is accepted first.
        if (haveToReverseNow) {
          // Having found a connected path, which is not the first (so we need to reverse)
          List<TableQueryInfo> path = tablePaths.get(indexOfConnectedPath);
          tablePaths.remove(indexOfConnectedPath);
          tablePaths.add(indexOfNonConnectedPath, path);
          mainIndex = indexOfNonConnectedPath;
        } else {
          // Move on to the next path
          mainIndex++;
        }

        // Reached with found false when the scan hit the end without connecting the last path; the
        // message carries the 1-based position of the first unconnected one.
        if (!found) {
          throw new ModelHandleException("SaveQueryBuilder_DisconnectedPath", new String[] {String.valueOf(String.valueOf(
              indexOfNonConnectedPath + 1))});
        }
        doneCheckingOrder = (mainIndex >= tablePaths.size());
      }
      
      // In case of paths that share only one or more tables in common with the other path(s)
      // join the tables in the WHERE clause of the SQL statement. Then eliminate these extra
      // joins from the paths.
      for (int i = tablePaths.size() - 1; i >= 0; i--) {
        List<TableQueryInfo> tablePath = tablePaths.get(i);
        List<TableQueryInfo> tableQueryInfosToRemove = new ArrayList<TableQueryInfo>();
        for (int j = tablePath.size() - 1; j > 0; j--) {
          TableQueryInfo tableQueryInfo = tablePath.get(j);
          for (int k = 0; k <= i; k++) {
            List<TableQueryInfo> tablePath1 = tablePaths.get(k);
            for (int l = 0; l < tablePath1.size(); l++) {
              // Do not compare with the first table of the paths other than the first path
              // Do not compare with itself
              if (!(l == 0 && k != 0) && !(k == i && l == j)) {
                TableQueryInfo tableQueryInfo1 = tablePath1.get(l);
                if (tableQueryInfo.equalLabels(tableQueryInfo1)) {
                  whereStr.append(" AND ");
                  // With a lookup join the lookup table still has to appear in FROM, so only the
                  // target-side condition and target join table are taken off; a direct join's
                  // record is dropped entirely, after the loop so indexes stay valid.
                  if (tableQueryInfo.joinOnConditions.size() > 1) {
                    // In case that there is also a lookup join, don't remove the records from the
                    // table lists, because the lookup table join need to be applied in FROM clause
                    whereStr.append(tableQueryInfo.joinOnConditions.get(1));
                    tableQueryInfo.joinOnConditions.remove(1);
                    tableQueryInfo.joinTables.remove(tableQueryInfo.joinTables.size() - 1);
                  } else {
                    whereStr.append(tableQueryInfo.joinOnConditions.get(0));
                    // Remove the join table and condition in case of regular join
                    tableQueryInfosToRemove.add(tableQueryInfo);
                  }
                }
              }
            }
          }
        }
        
        // List.remove uses TableQueryInfo.equals, matching on table, label and join lists.
        for (TableQueryInfo tableQueryInfoToRemove : tableQueryInfosToRemove) {
          tablePath.remove(tableQueryInfoToRemove);
        }
      }
    }
  }

  /**
   * Writes one filter group as a braced list of filters and nested groups joined by the group's
   * AND/OR operation, indented two more spaces per nesting level. Each filter is checked against
   * the tables in use, mapped to an aliased column or expression according to the property kind,
   * and passed to the writer for its type. Joins a filter needs are added to extraJoins.
   */
  private void processFilterGroup(ObjectNode group, int space, StringBuilder filterStr,
      boolean topGroup, List<String> extraJoins) throws ModelHandleException {
    int origSpace = space;
    String operation = group.get(QueryBuilderConstants.operation).getTextValue();
    JsonNode filtersAndGroups = group.get(QueryBuilderConstants.filtersAndGroups);
    addSpaces(filterStr, space);
    space += 2;
    if (filtersAndGroups != null) {
      int numberOfFiltersGroups = filtersAndGroups.size();
      // An empty filtersAndGroups array returns right after the indentation, without writing a
      // brace.
      if (numberOfFiltersGroups == 0) {
        return;
      }
      filterStr.append(QueryBuilderConstants.openBrace);
      // Nested groups put their first entry on a new line; the top group continues on the brace
      // line.
      if (!topGroup) {
        filterStr.append('\n');
      }
      for (int i = 0; i < numberOfFiltersGroups; i++) {
        JsonNode node = filtersAndGroups.get(i).get(
            QueryBuilderConstants.filter);
        if (node != null) {
          String propertyId =
              node.get(QueryBuilderConstants.id).getTextValue();
          String propertyName =
              propertyId.substring(propertyId.indexOf(":") + 1);
          String tableId =
              node.get(QueryBuilderConstants.domain).getTextValue();
          String tableName =
              tableId.substring(tableId.indexOf(":") + 1);
          String tableLabel =
              node.get(QueryBuilderConstants.filterLabel).getTextValue();
          // Labels may embed the table label after an open brace that is not at position 0: the
          // text between the last open brace and the final character is kept, then a trailing
          // bracketed suffix is dropped with the character before it, e.g. a remainder Req [2]
          // becomes Req.
          int ind = tableLabel.lastIndexOf(QueryBuilderConstants.openBrace);
          if (ind > 0) {
            tableLabel = tableLabel.substring(ind + 1, tableLabel.length() - 1);
            ind = tableLabel.lastIndexOf("[");
            if (ind > 0) {
              tableLabel = tableLabel.substring(0, ind - 1);
            }
          }
          // Filters on a table or label that no path introduced are rejected with the label in the
          // message.
          if (!columnBelongsToUsedTable(tableName, tableLabel)) {
            throw new ModelHandleException("SaveQueryBuilder_IrrelvantFilter",
                new String[] {tableLabel});
          }

          // returnExisting true returns the record registered first for this label; if it carries
          // OPTIONAL, the writers below also accept the null rows of an outer join.
          TableQueryInfo tableInfo = getTableQueryInfo(tableLabel, tableName, null, true);
          String shortTableName = tableInfo.getShortTableName();
          boolean filterIsOptional =
              tableInfo.getJoinType() != null && tableInfo.getJoinType().equals(JoinType.OPTIONAL);

          IMetaProperty metaProperty = getMetaProperty(tableId, propertyId);
          // Column choice by property kind, first match wins: a user type uses the property's
          // column, a query expression is used with the table name replaced by the alias, a custom
          // property with two or more joins reads from a separately joined custom table, a
          // relationship-as-attribute reads the lookup table column that references the target,
          // and an enumeration with an id-equivalent property uses that property's column.
          if (metaProperty.isOfUserType()) {
            // In case of a user type, the property name can't be used. We use instead the
            // joined column's value to filter
            propertyName = metaProperty.getColumn();
          } else if (metaProperty.getQueryExpression() != null) {
            propertyName = metaProperty.getQueryExpression();
            propertyName = propertyName.replace(tableName, shortTableName);
          } else if (metaProperty.isCustomProperty() && metaProperty.getJoins().size() >= 2) {
            propertyName = metaProperty.getColumn();
            String customTableName =
                propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
            String shortTableNameForCustom =
                processCustomProperty(tableName, tableLabel, shortTableName, propertyId,
                    customTableName, metaProperty, extraJoins);
            tableName = customTableName;
            shortTableName = shortTableNameForCustom;
          } else if (metaProperty.isRelationshipAsAttribute()) {
            String[] result =
                processRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName,
                    true, extraJoins);
            propertyName = result[0];
            tableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
            shortTableName = result[1];
          } else if (metaProperty.isEnumerationProperty()
              && metaProperty.getIdEquivalentProperty() != null) {
            // In case of user enumerations, use the id equivalent property, for filtering
            propertyName = metaProperty.getIdEquivalentProperty().getColumn();
          }

          // A column written as <table>.<column> gets the alias instead of the table name, e.g.
          // S.REQ.STATUS becomes T2.STATUS; replace acts on every occurrence of the prefix.
          if (propertyName.indexOf(new StringBuilder(tableName).append(QueryBuilderConstants.dot).toString()) == 0
              && shortTableName != null) {
            propertyName =
                propertyName.replace(new StringBuilder(tableName).append(QueryBuilderConstants.dot).toString(),
                    new StringBuilder(shortTableName).append(QueryBuilderConstants.dot).toString());
          }

          // Enumerations whose filter node says STRING are handled as strings below, not as value
          // lists.
          boolean isBackwardCompatibleStr = isBackwardCompatibleString(metaProperty, node);

          if (metaProperty.isEnumerationProperty() && !isBackwardCompatibleStr
              || metaProperty.isOfUserType()) {
            JsonNode values = node.get(QueryBuilderConstants.filterValue);
            if (values != null && values.size() != 0) {
              // Integer values are written unquoted: user types and id-equivalent enumerations
              // compare ids.
              boolean isInteger =
                  metaProperty.isOfUserType()
                      || (metaProperty.isEnumerationProperty() && metaProperty.getIdEquivalentProperty() != null)
                      || metaProperty.isRelationshipAsAttribute();
              parseFilterEnumeration(node, values, propertyName, space, i, operation, isInteger,
                  filterStr, metaProperty.getIsFilterByFQN(), filterIsOptional);
            }
          } else {
            String range = metaProperty.getTypeURI();
            JsonNode value = node.get(QueryBuilderConstants.filterValue);
            String xsdSchema = "http://www.w3.org/2001/XMLSchema#";
            String valueStr = null;

            boolean isDate =
                range.equals(new StringBuilder(xsdSchema).append("date").toString())
                    || range.equals(new StringBuilder(xsdSchema).append("dateTime").toString());

            // Date filters continue without a value because relative operators such as today need
            // none; other types need a text value or an array with a first element.
            if (isDate
                || (value != null && (value.getTextValue() != null || value.get(0) != null))) {

              if (value != null) {
                if (value.getTextValue() != null) {
                  // Double quotes get a backslash; a text value is used directly, otherwise the
                  // array's first element.
                  valueStr = value.getTextValue().replace("\"", "\\\"");
                } else if (value.get(0).getTextValue() != null) {
                  valueStr = value.get(0).getTextValue().replace("\"", "\\\"");
                }
              }
              // The operation goes before each entry after the first; i counts nested groups too.
              if (i > 0) {
                filterStr.append(getSqlOperation(operation)).append(QueryBuilderConstants.newLine);
              }
              addSpaces(filterStr, space);

              if (range.equals(new StringBuilder(xsdSchema).append("string").toString())
                  || range.equals(new StringBuilder(xsdSchema).append("anyURI").toString())
                  || isBackwardCompatibleStr) {
                parseFilterString(node, propertyName, valueStr, filterStr, filterIsOptional);
              } else if (isDate) {
                JsonNode relativeDateOpNode =
                    node.get(QueryBuilderConstants.filterRelativeDateOp);
                String relativeDateOp = null;
                if (relativeDateOpNode != null) {
                  relativeDateOp = relativeDateOpNode.getTextValue();
                }
                // A date filter with neither a relative operator nor a value writes no condition.
                if (relativeDateOp != null || valueStr != null) {
                  parseFilterDate(node, propertyName, valueStr, range, xsdSchema, relativeDateOp,
                      filterStr, filterIsOptional);
                }
              } else if (range.equals(new StringBuilder(xsdSchema).append("boolean").toString())) {
                parseFilterBoolean(propertyName, valueStr, filterStr, filterIsOptional);
              } else {
                String range1 = range.substring(xsdSchema.length());
                // Ranges are XSD URIs; the local name after the schema prefix selects numeric
                // handling, and other types write no condition.
                if (XSDTypeMap.NUMBER_DATA_TYPES.contains(range1)) {
                  parseFilterNumber(propertyName, valueStr, range, node, xsdSchema, filterStr,
                      filterIsOptional);
                }
              }
            }
          }
        } else {
          // Nested groups with no filter anywhere below them are skipped, so they add neither
          // braces nor an operator.
          node = filtersAndGroups.get(i).get(QueryBuilderConstants.group);
          if (node != null && !isEmptyGroup(node)) {
            StringBuilder filterStrTemp = new StringBuilder();
            processFilterGroup((ObjectNode) node, space, filterStrTemp, false, extraJoins);
            // Output of two characters or fewer counts as empty. The operation is inserted only
            // when something other than whitespace is already written and the builder does not end
            // with an opening parenthesis and one more character.
            if (filterStrTemp.length() > 2) {
              if (filterStr.toString().trim().length() > 1
                  && filterStr.charAt(filterStr.length() - 2) != '(') {
                filterStr.append(" ").append(getSqlOperation(operation)).append(
                    QueryBuilderConstants.newLine);
              }
              filterStr.append(filterStrTemp);
            }
          }
        }
      }
      // Closes on a new line at the indentation the group started with.
      filterStr.append(QueryBuilderConstants.newLine);
      addSpaces(filterStr, origSpace);
      filterStr.append(QueryBuilderConstants.closedBrace);
    }
  }

  /**
   * True when no filter node exists anywhere in the group's tree; a null group and a missing or
   * empty array count as empty. Stops at the first filter found or at the first non-empty nested
   * group.
   */
  private boolean isEmptyGroup(JsonNode group) {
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
    for (int i = 0; i < numberOfFiltersGroups && result; i++) {
      JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
      if (node != null) {
        return false;
      } else {
        result = isEmptyGroup(filtersAndGroups.get(i).get(QueryBuilderConstants.group));
      }
    }
    return result;
  }

  /**
   * Adds LEFT OUTER JOINs for the table holding a custom property's value and returns the alias to
   * read the column from. Per table, label and property the joins are built once, cached in
   * customProperties and added to extraJoins as one entry. With more than two join entries the
   * value sits in a second table: entries 0 and 1 join an intermediate table, entries 2 and 3 join
   * the value table under the intermediate alias plus _1, which is also what a cached call
   * returns.
   */
  private String processCustomProperty(String tableName, String tableLabel, String shortTableName,
      String propertyName, String customTableName, IMetaProperty metaProperty,
      List<String> extraJoins) {
    String key = new StringBuilder(tableName).append("*").append(tableLabel).append("*").append(propertyName).toString();
    String shortTableNameForCustom = customProperties.get(key);
    if (shortTableNameForCustom == null) {
      String newCustomTableName = customTableName;

      // With more than two entries the first join targets the table of entry 0's second column;
      // the value table named by the caller is joined second.
      if (metaProperty.getJoins().size() > 2) {
        String enumProp = metaProperty.getJoins().get(0)[1];
        customTableName =
            enumProp.substring(0, enumProp.lastIndexOf(QueryBuilderConstants.dot));
      }
      // A forced new alias with a null label; getTableQueryInfo then uses the alias as the label,
      // so the record is registered under its alias.
      shortTableNameForCustom =
          getTableQueryInfo(null, customTableName, null, true, true).getShortTableName();
      customProperties.put(key, shortTableNameForCustom);

      spaceJoin += 2;
      StringBuilder joinCondition = new StringBuilder();

      generateCustomJoin(customTableName, shortTableNameForCustom, metaProperty, tableName,
          shortTableName, shortTableName, "LEFT OUTER JOIN ", 0, joinCondition);
      // Entry 1 adds an equality to the same ON clause; the side starting with the custom table
      // name is rewritten to the alias, the other side is written as stored.
      joinCondition.append(" AND ");

      String[] joins = metaProperty.getJoins().get(1);
      if (joins[0].indexOf(customTableName) == 0) {
        joinCondition.append(joins[0].replace(customTableName, shortTableNameForCustom));
        joinCondition.append("=");
        joinCondition.append(joins[1]);
      } else {
        joinCondition.append(joins[1].replace(customTableName, shortTableNameForCustom));
        joinCondition.append("=");
        joinCondition.append(joins[0]);
      }

      if (metaProperty.getJoins().size() > 2) {
        joins = metaProperty.getJoins().get(2);

        String newShortTableNameForCustom = new StringBuilder(shortTableNameForCustom).append("_1").toString();
        shortTableNameForCustom = newShortTableNameForCustom;

        spaceJoin += 2;
        joinCondition.append(QueryBuilderConstants.newLine);
        // The second join resolves references to the intermediate table through its cached alias
        // and uses the base alias as root alias.
        generateCustomJoin(newCustomTableName, newShortTableNameForCustom, metaProperty,
            customTableName, customProperties.get(key), shortTableName,
            "LEFT OUTER JOIN ", 2, joinCondition);

        if (metaProperty.getJoins().size() > 3) {
          joins = metaProperty.getJoins().get(3);
          joinCondition.append(" AND ");
          if (joins[0].indexOf(newCustomTableName) == 0) {
            joinCondition.append(joins[0].replace(newCustomTableName,
                newShortTableNameForCustom));
            joinCondition.append("=");
            joinCondition.append(joins[1]);
          } else {
            joinCondition.append(joins[1].replace(newCustomTableName,
                newShortTableNameForCustom));
            joinCondition.append("=");
            joinCondition.append(joins[0]);
          }
        }
      }
      // Both joins, if present, go into extraJoins as one text with a trailing newline.
      extraJoins.add(joinCondition.append(QueryBuilderConstants.newLine).toString());
    } else if (metaProperty.getJoins().size() > 2) {
      shortTableNameForCustom = new StringBuilder(shortTableNameForCustom).append("_1").toString();
    }
    return shortTableNameForCustom;
  }

  /**
   * Handles a property stored through a lookup table between a base table and a target table. Of
   * the first two join entries, the one touching tableName links base and lookup (joins), the
   * other links lookup and target (targetJoins). With addingFilter it joins only the lookup table
   * and returns {lookup column referencing the target, lookup alias}; otherwise it also joins the
   * target table and returns {target alias}, reusing aliases a filter stored earlier.
   */
  private String[] processRelationshipAsAttributeProperty(IMetaProperty metaProperty,
      String tableName, String shortTableName, boolean addingFilter, List<String> extraJoins) throws ModelHandleException {
    String targetTableName = metaProperty.getTypeURI();
    targetTableName = targetTableName.substring(targetTableName.indexOf("/") + 1);

    String[] joins = metaProperty.getJoins().get(0);
    String joinTable1 = joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
    String joinTable2 = joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
    String[] targetJoins;
    // If entry 0 touches neither side of the base table, entry 0 is the target join and entry 1
    // the base join; otherwise the reverse.
    if (!joinTable1.equals(tableName) && !joinTable2.equals(tableName)) {
      targetJoins = joins;
      joins = metaProperty.getJoins().get(1);
      joinTable1 = joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
      joinTable2 = joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
    } else {
      targetJoins = metaProperty.getJoins().get(1);
    }

    String targetTableShortName = null;
    String joinedTableShortName = null;
    
    // The lookup join is added for filters every time, and for result columns only when no filter
    // on the same alias and property has added it already.
    if (addingFilter || addedFilterForRelationshipAsAttProp == null ||
        !addedFilterForRelationshipAsAttProp.containsKey(new StringBuilder(shortTableName).append(metaProperty.getURI()).toString())) {
      // add a lookup table join, in case that the filtering with lookup table hasn't been added yet
      String joinedTable = null;
      // The lookup table is the side of the base pair that is neither base nor target.
      if (!joinTable1.equals(tableName) && !joinTable1.equals(targetTableName)) {
        joinedTable = joinTable1;
      } else {
        joinedTable = joinTable2;
      }
      
      // A fresh target alias each time; getLookupTableQueryInfo keys the lookup by the base and
      // target aliases.
      targetTableShortName =
          getTableQueryInfo(null, targetTableName, null, true, true).getShortTableName();
      LookupTableQueryInfo lookupTableQueryInfo =
          getLookupTableQueryInfo(joinedTable, shortTableName, targetTableShortName, null, null);
      joinedTableShortName = lookupTableQueryInfo.getShortTableName();
      
      StringBuilder joinCondition = new StringBuilder();
      spaceJoin += 2;
      addSpaces(joinCondition, spaceJoin);
      joinCondition.append("LEFT OUTER JOIN ").append(joinedTable).append(" ").append(
          joinedTableShortName);

      joinCondition.append(QueryBuilderConstants.newLine);
      addSpaces(joinCondition, spaceJoin);
        
      String oneJoin =
          getOneJoin(joins, joinTable1, joinTable2, tableName, shortTableName, joinedTable,
              joinedTableShortName, targetTableName, targetTableShortName);
      joinCondition.append("ON ").append(oneJoin).append(
          QueryBuilderConstants.newLine);
      
      extraJoins.add(joinCondition.toString());
      if (addingFilter) {
        if (addedFilterForRelationshipAsAttProp == null) {
          addedFilterForRelationshipAsAttProp = new HashMap<String, String[]>();
        }
        addedFilterForRelationshipAsAttProp.put(new StringBuilder(shortTableName).append(metaProperty.getURI()).toString(),
            new String[] {targetTableShortName, joinedTableShortName});
        String[] result = new String[2];
        String propertyInLookupTable = null;
        // Returns the side of the target pair that is not in the target table, the lookup table's
        // reference column, e.g. LINK.B_ID; the caller swaps its table prefix for the lookup
        // alias, giving e.g. LT3.B_ID.
        String targetJoinTable1 =
            targetJoins[0].substring(0, targetJoins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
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
    
    // Reuse case: aliases come from the earlier filter's entry.
    if (targetTableShortName == null) {
      targetTableShortName = addedFilterForRelationshipAsAttProp.get(new StringBuilder(shortTableName).append(metaProperty.getURI()).toString())[0];
      joinedTableShortName = addedFilterForRelationshipAsAttProp.get(new StringBuilder(shortTableName).append(metaProperty.getURI()).toString())[1];
    }
    StringBuilder joinCondition = new StringBuilder();
    spaceJoin += 2;
    addSpaces(joinCondition, spaceJoin);
    joinCondition.append("LEFT OUTER JOIN ").append(targetTableName).append(" ").append(
        targetTableShortName);
    joinCondition.append(QueryBuilderConstants.newLine);
    addSpaces(joinCondition, spaceJoin);
    joinCondition.append("ON ");
    joinTable1 =
        targetJoins[0].substring(0, targetJoins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
    joinTable2 =
        targetJoins[1].substring(0, targetJoins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
    // The side belonging to the base or target table is rewritten with the target alias, the other
    // side with the lookup alias.
    if (joinTable1.equals(tableName) || joinTable1.equals(targetTableName)) {
      joinCondition.append(targetJoins[1].replace(joinTable2, joinedTableShortName)).append(" ").append(
          "=").append(" ").append(targetJoins[0].replace(joinTable1, targetTableShortName));
    } else {
      joinCondition.append(targetJoins[0].replace(joinTable1, joinedTableShortName)).append(" ").append(
          "=").append(" ").append(targetJoins[1].replace(joinTable2, targetTableShortName));
    }
    joinCondition.append(QueryBuilderConstants.newLine);

    extraJoins.add(joinCondition.toString());
    String[] result = new String[1];
    result[0] = targetTableShortName;
    return result;
  }

  /**
   * Writes one enumeration, user-type or FQN filter. Is and is-not on plain enumerations use only
   * the first value; otherwise all values are written, joined with OR, or AND for is-not-any-of,
   * and braced when there are several. An Unassigned value becomes an addUnassignedFilter test;
   * others are compared with = or <>, quoted unless isUserProperty. Returns whether an Unassigned
   * value was among those considered.
   */
  private boolean parseFilterEnumeration(JsonNode node, JsonNode values, String object, int space,
      int i, String operation, boolean isUserProperty, StringBuilder filterStr, boolean isFQNProperty, boolean filterIsOptional) {
    boolean isUnassigned = false;
    if (i > 0) {
      filterStr.append(getSqlOperation(operation)).append(QueryBuilderConstants.newLine);
    }
    addSpaces(filterStr, space);
    String operator =
        node.get(QueryBuilderConstants.filterOperator).getTextValue();
    int valueSize;
    if ((operator.equals(QueryBuilderConstants.filterIs) || operator.equals(QueryBuilderConstants.filterIsNot))
        && !isUserProperty && !isFQNProperty) {
      valueSize = 1;
    } else {
      valueSize = values.size();
      if (valueSize > 1) {
        filterStr.append(QueryBuilderConstants.openBrace);
      }
    }
    // The first pass only detects Unassigned; an explicit Unassigned value turns the
    // optional-table wrapper off.
    for (int j = 0; j < valueSize; j++) {
      String filterValue = values.get(j).getTextValue();
      if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
        isUnassigned = true;
        break;
      }
    }
    if (filterIsOptional && !isUnassigned) {
      filterStr.append(QueryBuilderConstants.openBrace);
    }
    for (int j = 0; j < valueSize; j++) {
      if (j > 0) {
        if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf)) {
          filterStr.append("AND ");
        } else {
          filterStr.append("OR ");
        }
      }
      String filterValue = values.get(j).getTextValue();
      if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
        boolean isNotUnassigned =
            operator.equals(QueryBuilderConstants.filterIsNot) || operator.equals(QueryBuilderConstants.filterIsNotAnyOf);
        if (isUserProperty) {
          addUnassignedFilter(filterStr, object, true, isNotUnassigned);
        } else {
          addUnassignedFilter(filterStr, object, false, isNotUnassigned);
        }
      } else {
        if (isFQNProperty) {
          filterStr.append(QueryBuilderConstants.openBrace);
        }
        filterStr.append(object);
        if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)) {
          filterStr.append(" <> ");
        } else {
          filterStr.append(" ").append("=").append(" ");
        }

        if (!isUserProperty) {
          filterStr.append("'");
          // Doubling single quotes keeps the value one SQL string literal, e.g. O'Neil becomes
          // 'O''Neil'.
          filterValue = filterValue.replace("'", "''");
        }
        filterStr.append(filterValue);
        if (!isUserProperty) {
          filterStr.append("'");
        }
        // FQN values also match descendants: besides the exact value, LIKE 'value/%' catches
        // values below it, and for negative operators both tests must fail. The pair is braced.
        if (isFQNProperty) {
          filterStr.append(" ");
          if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)) {
            filterStr.append("AND ");
          } else {
            filterStr.append("OR ");
          }
          filterStr.append(object);
          if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)) {
            filterStr.append(" NOT LIKE ");
          } else {
            filterStr.append(" LIKE ");
          }
          filterStr.append("'");
          filterStr.append(filterValue);
          filterStr.append("/%");
          filterStr.append("'");
          filterStr.append(QueryBuilderConstants.closedBrace);
        }
      }
      filterStr.append(" ");
    }
    if (valueSize > 1) {
      filterStr.append(") ");
    }
    // On an optional table the value test is ORed with an unassigned test so rows the outer join
    // left null still pass. Example with one value a: open brace, X = 'a', then OR and the
    // unassigned test, then the closing brace.
    if (filterIsOptional && !isUnassigned) {
      filterStr.append(" OR ");
      if (isUserProperty) {
        addUnassignedFilter(filterStr, object, true, false);
      } else {
        addUnassignedFilter(filterStr, object, false, false);
      }
      filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
    }
    return isUnassigned;
  }

  /**
   * Writes one string filter. Contains, does-not-contain, starts-with and ends-with compare
   * LOWER(column) through LIKE with the value lowercased in the instance locale; is and is-not
   * compare exactly. Example for contains Ab: LOWER(X) LIKE '%ab%'. Unassigned matches the
   * placeholder texts or null. An unknown operator writes no comparison. Returns whether
   * Unassigned was requested.
   */
  private boolean parseFilterString(JsonNode node, String object, String valueStr,
      StringBuilder filterStr, boolean filterIsOptional) {
    boolean isUnassigned = false;
    String operator =
        node.get(QueryBuilderConstants.filterOperator).getTextValue();
    if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
      isUnassigned = true;
      addUnassignedFilter(filterStr, object, false, operator.equals(QueryBuilderConstants.filterIsNot));
    } else {
      if (filterIsOptional) {
        filterStr.append(QueryBuilderConstants.openBrace);
      }
      valueStr = valueStr.replace("'", "''");
      String lowerCaseObj = new StringBuilder("LOWER(").append(object).append(")").toString();
      if (operator.equals(QueryBuilderConstants.filterContains)) {
        filterStr.append(lowerCaseObj).append(" LIKE '%").append(
            valueStr.toLowerCase(locale)).append("%' ");
      } else if (operator.equals(QueryBuilderConstants.filterDoesNotContain)) {
        filterStr.append(lowerCaseObj).append(" NOT LIKE '%").append(
            valueStr.toLowerCase(locale)).append("%' ");
      } else if (operator.equals(QueryBuilderConstants.filterStartWith)) {
        filterStr.append(lowerCaseObj).append(" LIKE '").append(
            valueStr.toLowerCase(locale)).append("%' ");
      } else if (operator.equals(QueryBuilderConstants.filterEndsWith)) {
        filterStr.append(lowerCaseObj).append(" LIKE '%").append(
            valueStr.toLowerCase(locale)).append("' ");
      } else if (operator.equals(QueryBuilderConstants.filterIs)) {
        filterStr.append(object).append(" = '").append(valueStr).append("' ");
      } else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
        filterStr.append(object).append(" <> '").append(valueStr).append("' ");
      }
      if (filterIsOptional) {
        filterStr.append(" OR ");
        addUnassignedFilter(filterStr, object, false, false);
        filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
      }
    }
    return isUnassigned;
  }

  /**
   * Writes one date filter. The relative operator Unassigned gives IS NULL or IS NOT NULL. An
   * exact date D becomes a half-open range from D to the next day, written as vendor literals;
   * today, yesterday and N days, months or years ago compare a vendor date-difference expression
   * with a count. Example: before 3 days ago gives difference > 3, after gives difference < 3.
   */
  private boolean parseFilterDate(JsonNode node, String object, String valueStr, String range,
      String xsdSchema, String relativeDateOp, StringBuilder filterStr, boolean filterIsOptional) throws ModelHandleException {
    boolean isUnassigned = false;
    String operator =
        node.get(QueryBuilderConstants.filterOperator).getTextValue();
    if (relativeDateOp != null && relativeDateOp.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
      isUnassigned = true;
      filterStr.append(object);
      if (operator.equals(QueryBuilderConstants.filterIsNot)) {
        filterStr.append(" IS NOT NULL ");
      } else {
        filterStr.append(" IS NULL ");
      }
    } else {
      if (filterIsOptional) {
        filterStr.append(QueryBuilderConstants.openBrace);
      }
      // The exact-date value must be yyyy-MM-dd; a parse failure reuses the invalid-number message
      // key.
      SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
      String exactDate = null;
      String exactNextDate = null;
      int nrOfDaysBefore = -1;
      boolean isMonths = false;
      boolean isYears = false;
      String dateDiffString = null;
      if (relativeDateOp != null) {
        if (QueryBuilderConstants.filterYesterday.equals(relativeDateOp)) {
          nrOfDaysBefore = 1;
          dateDiffString = getDateDifferenceString(object, false, false);
        } else if (QueryBuilderConstants.filterExactdate.equals(relativeDateOp)) {
          try {
            Date date = dateformat.parse(valueStr); 
            Calendar exactFilterDate = null;
            exactFilterDate = Calendar.getInstance();
            exactFilterDate.setTime(date);
            Calendar nextDate = Calendar.getInstance();
            nextDate.setTimeInMillis(exactFilterDate.getTimeInMillis());
            // The next day bounds the range so timestamps anywhere within day D match is.
            nextDate.add(Calendar.DATE, 1);
            if ("oracle".equalsIgnoreCase(endpoint.getDatabaseVendorName())) {
              exactDate = "TO_DATE('"+dateformat.format(exactFilterDate.getTime())+"', 'YYYY-MM-DD')";
              exactNextDate = "TO_DATE('"+dateformat.format(nextDate.getTime())+"', 'YYYY-MM-DD')";
            } else {
              exactDate = "'"+dateformat.format(exactFilterDate.getTime())+"'";
              exactNextDate = "'"+dateformat.format(nextDate.getTime())+"'";
            }
          } catch (ParseException e) {
            throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
          }
        } else if (QueryBuilderConstants.filterToday.equals(relativeDateOp)) {
          nrOfDaysBefore = 0;
          dateDiffString = getDateDifferenceString(object, false, false);
        } else {
          // For the remaining relative operators the value is the count N; days are used unless
          // the operator is months-ago or years-ago.
          try {
            nrOfDaysBefore = Integer.parseInt(valueStr);
          } catch (NumberFormatException e) {
            throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
          }
          if (QueryBuilderConstants.filterMonthsAgo.equals(relativeDateOp)) {
            isMonths = true;
          } else if (QueryBuilderConstants.filterYearsAgo.equals(relativeDateOp)) {
            isYears = true;
          }
          dateDiffString = getDateDifferenceString(object, isMonths, isYears);
        }
      }

      // Difference expressions grow with age, so after means a smaller difference and before a
      // larger one; exact-date after starts at the next day and before-including ends before it.
      if (operator.equals(QueryBuilderConstants.filterIs)) {
        if (exactDate != null) {
          filterStr.append(QueryBuilderConstants.openBrace).append(object).append(" >= ").append(
              exactDate).append(" AND ").append(object).append(" < ").append(exactNextDate).append(QueryBuilderConstants.closedBrace).append(" ");
        } else if (dateDiffString != null) {
          filterStr.append(dateDiffString).append(" = ").append(nrOfDaysBefore).append(" ");
        }
      } else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
        if (exactDate != null) {
          filterStr.append(QueryBuilderConstants.openBrace).append(object).append(" < ").append(
              exactDate).append(" OR ").append(object).append(" >= ").append(exactNextDate).append(QueryBuilderConstants.closedBrace).append(" ");
        } else if (dateDiffString != null) {
          filterStr.append(dateDiffString).append(" <> ").append(nrOfDaysBefore).append(" ");
        }
      } else if (operator.equals(QueryBuilderConstants.filterAfter)) {
        if (exactDate != null) {
          filterStr.append(object).append(" >= ").append(exactNextDate).append(" ");
        } else if (dateDiffString != null) {
          filterStr.append(dateDiffString).append(" < ").append(nrOfDaysBefore).append(
              " ");
        }
      } else if (operator.equals(QueryBuilderConstants.filterAfterIncluding)) {
        if (exactDate != null) {
          filterStr.append(object).append(" >= ").append(exactDate).append(" ");
        } else if (dateDiffString != null) {
          filterStr.append(dateDiffString).append(" <= ").append(nrOfDaysBefore).append(
              " ");
        }
      } else if (operator.equals(QueryBuilderConstants.filterBefore)) {
        if (exactDate != null) {
          filterStr.append(object).append(" < ").append(exactDate).append(" ");
        } else if (dateDiffString != null) {
          filterStr.append(dateDiffString).append(" > ").append(nrOfDaysBefore).append(
              " ");
        }
      } else if (operator.equals(QueryBuilderConstants.filterBeforeIncluding)) {
        if (exactDate != null) {
          filterStr.append(object).append(" < ").append(exactNextDate).append(" ");
        } else if (dateDiffString != null) {
          filterStr.append(dateDiffString).append(" >= ").append(nrOfDaysBefore).append(
              " ");
        }
      }
      // Optional tables also accept a null date, the row an outer join left empty.
      if (filterIsOptional) {
        filterStr.append(" OR ");
        filterStr.append(object).append(" IS NULL");
        filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
      }
    }
    return isUnassigned;
  }
  
  /**
   * Builds a vendor-specific expression for the whole days, months or years between the column and
   * now. The "oracle" vendor subtracts DATE casts for days and uses MONTHS_BETWEEN for months,
   * divided by 12 and floored for years; "sqlserver" uses DATEDIFF with the unit; other vendors
   * use YEAR and MONTH of CURRENT_DATE minus the column, or a DAYS difference. Vendor names
   * compare case-insensitively.
   */
  private String getDateDifferenceString(String object, boolean isMonths, boolean isYears) {
    String result = null;
    if ("oracle".equalsIgnoreCase(endpoint.getDatabaseVendorName())) {
      if (!isMonths && !isYears) {
        result = "CAST(CAST(CURRENT_TIMESTAMP AS DATE) - CAST("+object+" AS DATE) AS INTEGER)";
      } else {
        result = "MONTHS_BETWEEN(CAST(CURRENT_TIMESTAMP AS DATE), CAST("+object+" AS DATE))";
        if (isYears) {
          result = "FLOOR("+result+"/12)";
        }
      }
    } else if ("sqlserver".equalsIgnoreCase(endpoint.getDatabaseVendorName())) {
      String day = "DAY";
      if (isMonths) {
        day = "MONTH";
      } else if (isYears) {
        day = "YEAR";
      }
      result = "DATEDIFF("+day+", "+object+", CURRENT_TIMESTAMP)";
    } else {
      if (isMonths) {
        result = "YEAR(CURRENT_DATE - " + object + ")*12 + MONTH(CURRENT_DATE - " + object + ")";
      } else if (isYears) {
        result = "YEAR(CURRENT_DATE - " + object + ")";
      } else {
        result = "DAYS(CURRENT_TIMESTAMP) - DAYS(" + object + ")";
      }
    }
    return result;
  }

  /**
   * Writes = 1 for the value true, compared case-insensitively, and = 0 for anything else; the
   * operator is not read. On an optional table true writes nothing. Returns true when the value is
   * not true.
   */
  private boolean parseFilterBoolean(String object, String valueStr, StringBuilder filterStr, boolean filterIsOptional) {
    boolean isUnassigned = false;
    if (valueStr.equalsIgnoreCase(Boolean.TRUE.toString())) {
      if (filterIsOptional) {
        return false;
      }
      filterStr.append(object).append(" = 1");
    } else {
      isUnassigned = true;
      filterStr.append(object).append(" = 0");
    }
    return isUnassigned;
  }

  /**
   * Writes one numeric comparison. The value must parse as the property's XSD type (double;
   * integer or int; long or nonNegativeInteger; otherwise float) and is then written unquoted.
   * Example: greater-than 5 gives X > 5. An unknown operator writes nothing; Unassigned becomes a
   * -1 or NULL test.
   */
  private boolean parseFilterNumber(String object, String valueStr, String range,
      JsonNode node, String xsdSchema, StringBuilder filterStr, boolean filterIsOptional) throws ModelHandleException {
    boolean isUnassigned = false;
    String operator =
        node.get(QueryBuilderConstants.filterOperator).getTextValue();
    if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
      isUnassigned = true;
      addUnassignedFilter(filterStr, object, true, operator.equals(QueryBuilderConstants.filterIsNot));
    } else {
      try {
        if (range.equals(new StringBuilder(xsdSchema).append("double").toString())) {
          Double.parseDouble(valueStr);
        } else if (range.equals(new StringBuilder(xsdSchema).append("integer").toString())
                || range.equals(new StringBuilder(xsdSchema).append("int").toString())) {
          Integer.parseInt(valueStr);
        } else if (range.equals(new StringBuilder(xsdSchema).append("long").toString())
                  || range.equals(new StringBuilder(xsdSchema).append("nonNegativeInteger").toString())) {
          Long.parseLong(valueStr);
        } else {
          Float.parseFloat(valueStr);
        }
      } catch (NumberFormatException e) {
        throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
      }

      String op = null;
      if (operator.equals(QueryBuilderConstants.filterIs)) {
        op = "=";
      } else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
        op = "<>";
      } else if (operator.equals(QueryBuilderConstants.filterGreaterThan)) {
        op = ">";
      } else if (operator.equals(QueryBuilderConstants.filterGreaterThanOrEquals)) {
        op = ">=";
      } else if (operator.equals(QueryBuilderConstants.filterLessThan)) {
        op = "<";
      } else if (operator.equals(QueryBuilderConstants.filterLessThanOrEquals)) {
        op = "<=";
      }
      if (op != null) {
        if (filterIsOptional) {
          filterStr.append(QueryBuilderConstants.openBrace);
        }
        filterStr.append(object).append(" ").append(op).append(" ").append(valueStr).append(" ");
        if (filterIsOptional) {
          filterStr.append(" OR ");
          addUnassignedFilter(filterStr, object, true, false);
          filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
        }
      }
    }
    return isUnassigned;
  }

  /**
   * Builds the SELECT list, GROUP BY and ORDER BY from resultColumns in two passes. The first pass
   * gives each URL column a variable name of the URL constant plus a counter and collects the sort
   * orders; the second writes each column with its alias, appends its VariableBean and writes
   * variableName and variableType back into the JSON node. Custom columns only add a variable.
   */
  private void processResultColumns(JsonNode columnsNode, StringBuilder resultColumnsStr,
      StringBuilder orderByStr, StringBuilder groupByStr, final List<VariableBean> variables, List<String> extraJoins)
      throws ModelHandleException {
    Map<String, Integer> usedColumnNames = new HashMap<String, Integer>(columnsNode.size());
    Map<String, String> urlToNameMap = new HashMap<String, String>();
    List<Integer> sortOrder_Numbers = new ArrayList<Integer>();
    List<String> nonModifiedColumns = new ArrayList<String>(columnsNode.size());
    boolean modifiedColumnExists = false;

    int nrOfUrlColumns = 0;
    // Create a list of Urls, to be reused in case of a column for the title, instead of
    // processing
    // it twice.
    // Create also a list of order by values, so that they can be sorted at the beginning
    for (int i = 0; i < columnsNode.size(); i++) {
      ObjectNode columnNode =
          (ObjectNode) columnsNode.get(i).get(
              QueryBuilderConstants.resultColumn);
      if (columnNode != null) {
        String propertyId =
            columnNode.get(QueryBuilderConstants.id).getTextValue();
        // Key is property id plus domain label, so a name column of the same table label can later
        // find its URL variable.
        if (propertyId.toUpperCase(Locale.ENGLISH).endsWith(QueryBuilderConstants.urlColumn)) {
          // store the URL in case of later need
          nrOfUrlColumns++;
          urlToNameMap.put(new StringBuilder(propertyId).append(
              columnNode.get(QueryBuilderConstants.domainLabel).getTextValue()).toString(), new StringBuilder(
              QueryBuilderConstants.urlColumn).append(nrOfUrlColumns).toString());
        }
        // A missing sort order counts as 0; an unparseable one is left out here, and that column
        // gets no ORDER BY slot.
        if (columnNode.get(QueryBuilderConstants.sortType) != null) {
          int order = 0;
          boolean okNumber = false;
          if (columnNode.get(QueryBuilderConstants.sortOrder) != null) {
            try {
              order =
                  Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
              okNumber = true;
            } catch (NumberFormatException e) {
              // Expected exception
            }
          } else {
            okNumber = true;
          }
          if (okNumber) {
            sortOrder_Numbers.add(order);
          }
        }
      }
    }
    // Sort the order numbers
    if (sortOrder_Numbers.size() > 1) {
      // Ascending; slot j of sortList then belongs to the j-th smallest order, and columns with
      // equal orders take the next free slots in column order.
      Collections.sort(sortOrder_Numbers, new Comparator<Integer>() {
        public int compare(Integer o1, Integer o2) {
          return o1 > o2 ? 1 : (o1 == o2 ? 0 : -1);
        }
      });
    }

    String[] sortList = null;
    if (sortOrder_Numbers.size() > 0) {
      sortList = new String[sortOrder_Numbers.size()];
    }

    // Process the columns now
    for (int i = 0; i < columnsNode.size(); i++) {
      // Parse the properties and ordering defined in the resultColumns part of the JSON
      ObjectNode columnNode =
          (ObjectNode) columnsNode.get(i).get(
              QueryBuilderConstants.resultColumn);
      if (columnNode != null) {
        // Generate the parts of the SQL query and the list of variables
        if (i > 0 && i <= columnsNode.size() - 1) {
          resultColumnsStr.append(",\n       ");
        }
        String propertyId =
            columnNode.get(QueryBuilderConstants.id).getTextValue();

        if (propertyId.equals(QueryBuilderConstants.CustomColumnId)) {
          String variableName =
              columnNode.get(QueryBuilderConstants.variableName).getTextValue();
          String columnLabel =
              columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
          String variableType =
              columnNode.get(QueryBuilderConstants.variableType).getTextValue();
          variables.add(new VariableBean(variableName, variableType, columnLabel, i));
        } else {
          String propertyName =
              propertyId.substring(propertyId.indexOf(":") + 1);
          String origPropertyName = propertyName;
          String tableId =
              columnNode.get(QueryBuilderConstants.domain).getTextValue();
          String tableName =
              tableId.substring(tableId.indexOf(":") + 1);
          String tableLabel = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();
          // A trailing bracketed suffix is dropped with the character before it, e.g. Req [2]
          // becomes Req.
          int ind = tableLabel.lastIndexOf("[");
          if (ind > 0) {
            tableLabel = tableLabel.substring(0, ind - 1);
          }
          String columnLabel = null;
          if (columnNode.get(QueryBuilderConstants.customLabel) != null) {
            columnLabel =
                columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
          }

          if (!columnBelongsToUsedTable(tableName, tableLabel)) {
            throw new ModelHandleException(
                "SaveQueryBuilder_IrrelvantResultColumn", new String[] {
                    columnLabel, tableLabel});
          }

          // The registered record for this label supplies the alias.
          String shortTableName =
              getTableQueryInfo(tableLabel, tableName, null, true).getShortTableName();
          IMetaProperty metaProperty = getMetaProperty(tableId, propertyId);
          if (columnLabel == null) {
            // If no custom label is defined, then get the one from the metamodel
            columnLabel = metaProperty.getDisplayName(locale);
          }

          // User-type and custom properties that have joins read from another table joined through
          // extraJoins.
          if (metaProperty.getJoins() != null
              && metaProperty.getJoins().size() > 0
              && (metaProperty.isOfUserType() || metaProperty.isCustomProperty())) {
            String customTableName = null;
            String shortTableNameForCustom = null;
            // User properties show the FULL_NAME column of the hard-coded resource view, joined
            // with INNER JOIN through the property's first join entry under a fresh alias; that
            // view's property then replaces the original for type and naming.
            if (metaProperty.isOfUserType()) {
              // In case of a user property, add the table with the user name
              propertyId = "Common:RIDW.VW_RESOURCE.FULL_NAME";
              tableId = "Common:RIDW.VW_RESOURCE";
              propertyName = "RIDW.VW_RESOURCE.FULL_NAME";
              customTableName = tableId.substring(tableId.indexOf(":") + 1);
              shortTableNameForCustom =
                  getTableQueryInfo(null, customTableName, null, true, true).getShortTableName();

              spaceJoin += 2;
              StringBuilder joinCondition = new StringBuilder();
              generateCustomJoin(customTableName, shortTableNameForCustom, metaProperty, tableName,
                  shortTableName, shortTableName, "INNER JOIN ", 0, joinCondition);
              extraJoins.add(joinCondition.append(QueryBuilderConstants.newLine).toString());
              metaProperty = getMetaProperty(tableId, propertyId);
            } else if (metaProperty.isCustomProperty() && metaProperty.getJoins().size() >= 2) {
              propertyName = metaProperty.getColumn();
              customTableName =
                  propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
              shortTableNameForCustom =
                  processCustomProperty(tableName, tableLabel, shortTableName, propertyId,
                      customTableName, metaProperty, extraJoins);
            }

            tableName = customTableName;
            shortTableName = shortTableNameForCustom;

          } else {
            // Expressions get the alias in place of the table name; origPropertyName keeps the
            // id-based name used to derive the column name.
            if (metaProperty.getQueryExpression() != null) {
              origPropertyName = propertyName;
              propertyName = metaProperty.getQueryExpression();
              propertyName = propertyName.replace(tableName, shortTableName);
            } else if (metaProperty.isRelationshipAsAttribute()) {
              shortTableName =
                  processRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, false, extraJoins)[0];
              tableName = metaProperty.getType().getName();
              IMetaProperty targetMetaProperty = metaProperty.getType().getNameProperty();
              if (targetMetaProperty.getQueryExpression() != null) {
                origPropertyName = propertyName;
                propertyName = targetMetaProperty.getQueryExpression();
                propertyName = propertyName.replace(tableName, shortTableName);
              } else {
                propertyName = targetMetaProperty.getName();
              }
              propertyId = metaProperty.getType().getNameProperty().getURI().replace("/", ":");
              metaProperty = targetMetaProperty;
            }
          }
          // Same prefix rewrite as for filters: <table>.<column> becomes <alias>.<column>;
          // String.valueOf turns a null table name into text so indexOf still works.
          if (propertyName.indexOf(new StringBuilder(String.valueOf(tableName)).append(QueryBuilderConstants.dot).toString()) == 0
              && shortTableName != null) {
            propertyName =
                propertyName.replace(new StringBuilder(String.valueOf(tableName)).append(QueryBuilderConstants.dot).toString(),
                    new StringBuilder(shortTableName).append(QueryBuilderConstants.dot).toString());
          }

          String modifier = null;
          String modifiedPropertyName = propertyName;

          if (columnNode.get(QueryBuilderConstants.modifier) != null) {
            modifier =
                columnNode.get(QueryBuilderConstants.modifier).getTextValue();
            // A blank modifier counts as none. A non-blank one must be an identifier, since it is
            // written as a function name; MIN and MAX need a date or number, AVG and SUM a number,
            // and others are accepted for any type. Example: MAX on T2.CREATED gives MAX wrapped
            // around T2.CREATED in braces.
            if (modifier.trim().length() > 0) {
              if (!modifier.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                throw new ModelHandleException("SaveQueryBuilder_InvalidModifierAVG_SUM",
                    new String[] {columnLabel});
              }
              String range = metaProperty.getTypeURI();
              String xsdSchema = "http://www.w3.org/2001/XMLSchema#";
              boolean isDate = range.equals(new StringBuilder(xsdSchema).append("date").toString())
                  || range.equals(new StringBuilder(xsdSchema).append("dateTime").toString());

              String range1 = range.substring(xsdSchema.length());
              boolean isNumber = XSDTypeMap.NUMBER_DATA_TYPES.contains(range1);
              if (modifier.equalsIgnoreCase(QueryBuilderConstants.min)
                  || modifier.equalsIgnoreCase(QueryBuilderConstants.max)) {
                if (!isDate && !isNumber) {
                  throw new ModelHandleException("SaveQueryBuilder_InvalidModifierMIN_MAX",
                      new String[] {columnLabel});
                }
              } else if ((modifier.equalsIgnoreCase(QueryBuilderConstants.avg) || modifier.equalsIgnoreCase(QueryBuilderConstants.sum))
                  && !isNumber) {
                throw new ModelHandleException("SaveQueryBuilder_InvalidModifierAVG_SUM",
                    new String[] {columnLabel});
              }
              modifiedColumnExists = true;
              modifiedPropertyName =
                  new StringBuilder(modifier).append(QueryBuilderConstants.openBrace).append(propertyName).append(
                      QueryBuilderConstants.closedBrace).toString();
              resultColumnsStr.append(modifiedPropertyName);
            } else {
              modifier = null;
            }
          }

          // Plain columns are remembered for GROUP BY in case another column is aggregated.
          if (modifier == null) {
            nonModifiedColumns.add(propertyName);
            resultColumnsStr.append(propertyName);
          }
          String variableIdentifier = null;

          // Column name for the variable: after the last underscore of the original name for
          // expressions, after the last dot otherwise, e.g. S.REQ.NAME gives NAME.
          String propertyColumnName;
          if (metaProperty.getQueryExpression() != null) {
            propertyColumnName =
                origPropertyName.substring(origPropertyName.lastIndexOf(QueryBuilderConstants.underscore) + 1);
          } else {
            propertyColumnName =
                propertyName.substring(propertyName.lastIndexOf(QueryBuilderConstants.dot) + 1);
          }

          // Change the name of the variable, in case there are more then one URL/name columns for
          // the same line
          if (modifier == null) {
            String label = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();
            if (urlToNameMap.containsKey(new StringBuilder(propertyId).append(label).toString())) {
              // There already was another URL column for the same line, we need to use as title
              // variable name that old URL variable name and add "_title" to it
              variableIdentifier =
                  urlToNameMap.get(new StringBuilder(propertyId).append(label).toString());
              resultColumnsStr.append(" AS ").append(variableIdentifier);
            } else if (propertyColumnName.toUpperCase(Locale.ENGLISH).equals(
                QueryBuilderConstants.nameColumn)) {
              // It is the Name column of an object, check whether there was an URL column for it,
              // and name the variable as its variable
              int index = propertyId.toUpperCase(Locale.ENGLISH).indexOf(QueryBuilderConstants.nameColumn);
              // The URL id is built by cutting the id just before the name part, dropping its
              // separator, and appending a dot and the URL constant.
              String correspondingUrlPropId =
                  new StringBuilder(propertyId.substring(0, index - 1)).append(QueryBuilderConstants.dot).append(
                      QueryBuilderConstants.urlColumn).toString();
              if (urlToNameMap.containsKey(new StringBuilder(correspondingUrlPropId).append(label).toString())) {
                variableIdentifier =
                    new StringBuilder(String.valueOf(urlToNameMap.get(new StringBuilder(correspondingUrlPropId).append(
                        label).toString()))).append("_title").toString();
                resultColumnsStr.append(" AS ").append(variableIdentifier);
              }
            }
          }

          // Keeps SELECT names unique. A plain column's first use keeps its name without AS;
          // repeats get the name plus the next number, with an underscore for expressions; a first
          // aggregate gets name1 and a first expression name_1. Example: three NAME columns give
          // NAME, NAME AS NAME1, NAME AS NAME2. The map stores the next number.
          if (variableIdentifier == null) {
            variableIdentifier = propertyColumnName;
            // Process the column's name, to avoid to have two columns with the same name in the
            // SELECT phrase of the SQL query
            Integer index = usedColumnNames.get(propertyColumnName);
            int intIndex = 1;
            if (index != null) {
              variableIdentifier = propertyColumnName;
              if (metaProperty.getQueryExpression() != null) {
                variableIdentifier += QueryBuilderConstants.underscore;
              }
              variableIdentifier += index;
              resultColumnsStr.append(" AS ").append(variableIdentifier);
              intIndex = index + 1;
            } else if (modifier != null) {
              variableIdentifier = propertyColumnName + 1;
              resultColumnsStr.append(" AS ").append(variableIdentifier);
              intIndex = 2;
            } else if (metaProperty.getQueryExpression() != null) {
              variableIdentifier = propertyColumnName + QueryBuilderConstants.underscore + 1;
              resultColumnsStr.append(" AS ").append(variableIdentifier);
              intIndex = 2;
            }
            usedColumnNames.put(propertyColumnName, intIndex);
          }

          // Variable type: COUNT in exact case gives integer, a name ending in URL gives anyURI,
          // otherwise the property's XSD range with the schema prefix shortened to xsd:.
          String type = null;
          String httpTypeString = "xsd:anyURI";

          if ("COUNT".equals(modifier)) {
            type = "xsd:integer";
          } else if (propertyColumnName.endsWith("URL")) {
            type = httpTypeString;
          } else {
            type = metaProperty.getTypeURI();
            if (type.indexOf("http://www.w3.org/2001/XMLSchema#") == 0) {
              type = type.replace("http://www.w3.org/2001/XMLSchema#", "xsd:");
            }
          }
          String metamodelId = null;
          // URL variables carry the metamodel id, taken from the owner's owner URI without its
          // trailing slash.
          if (type.equals(httpTypeString)) {
            metamodelId = metaProperty.getOwner().getOwner().getURI();
            if (metamodelId.endsWith("/")) {
              metamodelId = metamodelId.substring(0, metamodelId.length() - 1);
            }
          }
          variables.add(new VariableBean(variableIdentifier, type, columnLabel, i, metamodelId));

          columnNode.put(QueryBuilderConstants.variableName,
              variableIdentifier);
          columnNode.put(QueryBuilderConstants.variableType, type);
          if (columnNode.get(QueryBuilderConstants.sortType) != null) {
            String sortType =
                columnNode.get(QueryBuilderConstants.sortType).getTextValue();
            // The sort type must be letters only, as it is written into ORDER BY unchanged.
            if (sortType == null || !sortType.matches("[A-Za-z]*")) {
              throw new ModelHandleException("SaveQueryBuilder_IrrelvantResultColumn",
                  new String[] {columnLabel, tableLabel});
            }
            int order = 0;
            boolean okNumber = false;
            if (columnNode.get(QueryBuilderConstants.sortOrder) != null) {
              try {
                order =
                    Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
                okNumber = true;
              } catch (NumberFormatException e) {
                // Expected exception
              }
            } else {
              okNumber = true;
            }
            if (okNumber) {
              // Finds the first slot whose order matches and moves right past filled slots.
              // Expression columns without a modifier sort by their variable name instead of the
              // expression.
              for (int j = 0; j < sortOrder_Numbers.size(); j++) {
                if (sortOrder_Numbers.get(j) == order) {
                  int pos = j;
                  while (sortList[pos] != null && pos < sortList.length) {
                    pos++;
                  }
                  if (modifiedPropertyName.equals(propertyName) && metaProperty.getQueryExpression() != null) {
                    modifiedPropertyName = variableIdentifier;
                  }
                  sortList[pos] =
                      new StringBuilder(modifiedPropertyName).append(" ").append(sortType).toString();
                  break;
                }
              }
            }

          }
        }
      }
    }

    // GROUP BY lists the plain columns, written only when at least one column is aggregated and
    // one is not.
    if (modifiedColumnExists && nonModifiedColumns.size() > 0) {
      groupByStr.append("GROUP BY ");
      // Add the column units for the "group by" part of the SQL query
      for (int groupIndex = 0; groupIndex < nonModifiedColumns.size(); groupIndex++) {
        groupByStr.append(nonModifiedColumns.get(groupIndex));
        if (groupIndex < nonModifiedColumns.size() - 1) {
          groupByStr.append(",\n         ");
        }
      }
    }

    // Slots are written in order, ascending by sort order number.
    if (sortList != null) {
      orderByStr.append(" ORDER BY ");
      // Add the column units for the "ORDER BY" part of the SQL query
      for (int sortIndex = 0; sortIndex < sortList.length; sortIndex++) {
        orderByStr.append(sortList[sortIndex]);
        if (sortIndex < sortList.length - 1) {
          orderByStr.append(",\n         ");
        }
      }
    }

  }

  /**
   * Used when no result column was given. In name/URL mode each collected property becomes a title
   * column named URL constant plus counter plus _title, typed string and labelled with the table
   * label, followed by a URL column named URL constant plus counter when it has a URL property.
   * Otherwise each attribute becomes a column, named uniquely as in processResultColumns.
   * Positions number the variables in output order.
   */
  private void generateDefaultResultColumns(StringBuilder resultColumns,
      List<VariableBean> variables) throws ModelHandleException {
    List<IMetaProperty> properties = new ArrayList<IMetaProperty>();
    List<IMetaProperty> urlProperties = new ArrayList<IMetaProperty>();
    List<String> shortTableNames = new ArrayList<String>();
    List<String[]> resourceTypes = new ArrayList<String[]>();
    // Get the properties to be used as default result columns
    getPropertiesForDefaultResultColumns(properties, urlProperties, resourceTypes,
        shortTableNames);
    // getPropertiesForDefaultResultColumns fills urlProperties only in name/URL mode, one entry
    // per property, so an empty list means all-attributes mode.
    boolean isAllProperties = (urlProperties.size() == 0);
    int posIndex = -1;
    int nameIndex = 0;
    Map<String, Integer> usedColumnNames = null;
    if (isAllProperties) {
      usedColumnNames = new HashMap<String, Integer>(properties.size());
    }

    for (int i = 0; i < properties.size(); i++) {
      if (i > 0) {
        resultColumns.append(",\n       ");
      }

      String propertyColumnName;
      String columnSql;
      if (properties.get(i).getQueryExpression() != null) {
        // For expressions the column name is the property name minus its owner's name and one
        // separator character, and the expression gets the alias in place of the owner name.
        propertyColumnName =
            properties.get(i).getName().substring(
                properties.get(i).getOwner().getName().length() + 1);
        columnSql = properties.get(i).getQueryExpression();
        columnSql = columnSql.replace(properties.get(i).getOwner().getName(), shortTableNames.get(i));
      } else {
        // Add the current object to the resultColumns part of the SQL query
        propertyColumnName = properties.get(i).getURI();
        propertyColumnName =
            propertyColumnName.substring(propertyColumnName.lastIndexOf(QueryBuilderConstants.dot) + 1);
        columnSql =
            new StringBuilder(String.valueOf(shortTableNames.get(i))).append(QueryBuilderConstants.dot).append(propertyColumnName).toString();
      }
      resultColumns.append(columnSql);

      String varIdentifier;
      boolean addAs = false;
      String type;
      String label;
      if (!isAllProperties) {
        nameIndex++;
        varIdentifier =
            new StringBuilder(QueryBuilderConstants.urlColumn).append(nameIndex).append("_title").toString();
        addAs = true;
        type = "xsd:string";
        label = resourceTypes.get(i)[1];
      } else {
        varIdentifier = propertyColumnName;
        // Process the column's name, to avoid to have two columns with the same name in the SELECT
        // phrase of the SQL query
        Integer index = usedColumnNames.get(propertyColumnName);
        int intIndex = 1;
        label = properties.get(i).getDisplayName(locale);
        if (index != null) {
          addAs = true;
          varIdentifier = propertyColumnName;
          if (properties.get(i).getQueryExpression() != null) {
            varIdentifier += QueryBuilderConstants.underscore;
          }
          varIdentifier += index;
          intIndex = index + 1;
        } else if (properties.get(i).getQueryExpression() != null) {
          varIdentifier = propertyColumnName + QueryBuilderConstants.underscore + 1;
          addAs = true;
          intIndex = 2;
        }
        usedColumnNames.put(propertyColumnName, intIndex);
        type = properties.get(i).getTypeURI();
        if (type.indexOf("http://www.w3.org/2001/XMLSchema#") == 0) {
          type = type.replace("http://www.w3.org/2001/XMLSchema#", "xsd:");
        }
      }
      if (addAs) {
        resultColumns.append(new StringBuilder(" AS ").append(varIdentifier).toString());
      }

      posIndex++;
      // Add the information, so that we can order them later on
      variables.add(new VariableBean(varIdentifier, type, label, posIndex));
      // Reference-id entries have a null URL and add no URL column.
      if (!isAllProperties && urlProperties.get(i) != null) {
        // Add the URL too
        resultColumns.append(",\n       ");
        propertyColumnName = urlProperties.get(i).getURI();
        propertyColumnName =
            propertyColumnName.substring(propertyColumnName.lastIndexOf(QueryBuilderConstants.dot) + 1);
        resultColumns.append(
            new StringBuilder(String.valueOf(shortTableNames.get(i))).append(QueryBuilderConstants.dot).append(propertyColumnName).toString());
        varIdentifier = new StringBuilder(QueryBuilderConstants.urlColumn).append(nameIndex).toString();
        resultColumns.append(new StringBuilder(" AS ").append(varIdentifier).toString());
        posIndex++;
        String metamodelId = properties.get(i).getOwner().getOwner().getURI();
        if (metamodelId.endsWith("/")) {
          metamodelId = metamodelId.substring(0, metamodelId.length() - 1);
        }
        variables.add(new VariableBean(varIdentifier, "xsd:anyURI",
            resourceTypes.get(i)[1], posIndex, metamodelId));
      }
    }
  }

  /**
   * Collects default columns from each distinct table name and label in the paths. It first takes
   * each table's reference-id property, if any, then its name property with the URL property
   * beside it; if some table has no name property, everything collected is discarded and every
   * attribute of every table is used instead. The four lists stay index-aligned, with resource
   * type info {short id, label, label}.
   */
  private void getPropertiesForDefaultResultColumns(List<IMetaProperty> properties,
      List<IMetaProperty> urlProperties, List<String[]> resourceTypes, List<String> shortTableNames)
      throws ModelHandleException {
    List<String> encountered = new ArrayList<String>();
    boolean useNameUrlProps = true;
    for (List<TableQueryInfo> path : tablePaths) {
      for (TableQueryInfo tableInfo : path) {
        String key = new StringBuilder(String.valueOf(tableInfo.getTableName())).append(QueryBuilderConstants.underscore).append(
            tableInfo.getTableLabel()).toString();
        if (!encountered.contains(key)) {
          encountered.add(key);
          IMetaType metaType = getMetaType(new StringBuilder(String.valueOf(tableInfo.metamodelId)).append(":").append(
              tableInfo.getTableName()).toString());

          if (metaType != null && metaType.getReferenceIDProperty() != null) {
            properties.add(metaType.getReferenceIDProperty());
            urlProperties.add(null);
            shortTableNames.add(tableInfo.getShortTableName());
            String[] resourceTypeInfo = new String[3];
            resourceTypeInfo[0] = metaType.getShortID();
            resourceTypeInfo[1] = tableInfo.getTableLabel();
            resourceTypeInfo[2] = tableInfo.getTableLabel();
            resourceTypes.add(resourceTypeInfo);
          }
          if (metaType != null && metaType.getNameProperty() != null) {
            properties.add(metaType.getNameProperty());
            urlProperties.add(metaType.getURLProperty());
            shortTableNames.add(tableInfo.getShortTableName());
            String[] resourceTypeInfo = new String[3];
            resourceTypeInfo[0] = metaType.getShortID();
            resourceTypeInfo[1] = tableInfo.getTableLabel();
            resourceTypeInfo[2] = tableInfo.getTableLabel();
            resourceTypes.add(resourceTypeInfo);
          } else {
            useNameUrlProps = false;
            properties.clear();
            urlProperties.clear();
            encountered.clear();
            shortTableNames.clear();
            resourceTypes.clear();
            // This break leaves the inner loop; the check below leaves the outer one.
            break;
          }
        }
      }
      if (!useNameUrlProps) {
        break;
      }
    }

    if (!useNameUrlProps) {
      for (List<TableQueryInfo> path : tablePaths) {
        for (TableQueryInfo tableInfo : path) {
          String key = new StringBuilder(String.valueOf(tableInfo.getTableName())).append(QueryBuilderConstants.underscore).append(
              tableInfo.getTableLabel()).toString();
          if (!encountered.contains(key)) {
            encountered.add(key);
            IMetaType metaType =
                getMetaType(new StringBuilder(String.valueOf(tableInfo.metamodelId)).append(":").append(
                    tableInfo.getTableName()).toString());
            List<IMetaProperty> typeProperties = metaType.getAllProperties(null);
            for (IMetaProperty metaProp : typeProperties) {
              if (metaProp.isAttribute()) {
                properties.add(metaProp);
                shortTableNames.add(tableInfo.getShortTableName());
                String[] resourceTypeInfo = new String[3];
                resourceTypeInfo[0] = metaType.getShortID();
                resourceTypeInfo[1] = tableInfo.getTableLabel();
                resourceTypeInfo[2] = tableInfo.getTableLabel();
                resourceTypes.add(resourceTypeInfo);
              }
            }
          }
        }
      }
    }
  }

  /**
   * ANDs one project condition per table label whose table has a project id column, found either
   * in reference form (table name with dots as underscores, an underscore, the project column,
   * __ref) or as table.project column. Each condition ORs alias.project = id over the ids, braced
   * when there are several ids or the table is optional; an optional table also accepts the
   * unassigned value -1 or null. Tables follow HashMap iteration order.
   */
  private void processProjectsFilter(JsonNode projectsNode, StringBuilder projectsFilterStr)
      throws ModelHandleException {
    int numOfProjects = projectsNode.size();
    if (numOfProjects < 1) {
      return;
    }
    for (String tableName : tableNames.keySet()) {
      List<TableQueryInfo> tableLabels = tableNames.get(tableName);
      boolean hasProjectColumn = false;
      if (tableLabels != null && tableLabels.size() > 0) {
        IMetaType metaType =
            getMetaType(new StringBuilder(String.valueOf(tableLabels.get(0).metamodelId)).append(":").append(
                tableName).toString());
        if (metaType != null) {
          String propertyName =
              new StringBuilder(tableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore)).append(QueryBuilderConstants.underscore).append(
                  QueryBuilderConstants.projectIdColumn).append("__ref").toString();
          hasProjectColumn =
              metaType.getProperty(new StringBuilder(String.valueOf(tableLabels.get(0).metamodelId)).append(
                  "/").append(propertyName).toString(), null, true) != null;
          if (!hasProjectColumn) {
            propertyName =
                new StringBuilder(tableName).append(QueryBuilderConstants.dot).append(QueryBuilderConstants.projectIdColumn).toString();
            hasProjectColumn =
                metaType.getProperty(new StringBuilder(String.valueOf(tableLabels.get(0).metamodelId)).append(
                    "/").append(propertyName).toString(), null, true) != null;
          }
        }
      }
      if (hasProjectColumn) {
        for (int i = 0; i < tableLabels.size(); i++) {
          TableQueryInfo tableQueryInfo = tableLabels.get(i);
          boolean tableIsOptional =
              tableQueryInfo.getJoinType() != null
                  && tableQueryInfo.getJoinType().equals(JoinType.OPTIONAL);
          if (numOfProjects > 1 || tableIsOptional) {
            projectsFilterStr.append(QueryBuilderConstants.openBrace);
          }
          String projectField =
              new StringBuilder(tableQueryInfo.shortTableName).append(QueryBuilderConstants.dot).append(
                  QueryBuilderConstants.projectIdColumn).toString();
          for (int j = 0; j < numOfProjects; j++) {
            String projectId = projectsNode.get(j).getTextValue();
            // Ids must be text that parses as a long, since they are written unquoted; a non-text
            // node yields null and fails the same way.
            try {
              Long.parseLong(projectId);
            } catch (NumberFormatException e) {
              throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
            }
            projectsFilterStr.append(projectField).append(" = ").append(
                projectId);
            if (j < numOfProjects - 1) {
              projectsFilterStr.append(" OR ");
            }
          }
          if (tableIsOptional) {
            projectsFilterStr.append(" OR ");
            addUnassignedFilter(projectsFilterStr, projectField, true, false);
          }
          if (numOfProjects > 1 || tableIsOptional) {
            projectsFilterStr.append(QueryBuilderConstants.closedBrace);
          }
          projectsFilterStr.append(" AND\n  ");
        }
      }
    }
    // Drops the last separator, the six characters of " AND\n  ".
    if (projectsFilterStr.length() > 5) {
      projectsFilterStr.delete(projectsFilterStr.length() - 6, projectsFilterStr.length());
    }
  }

  /**
   * Appends one JOIN line and its ON line at the current join indentation. The side of the join
   * entry that starts with the joined table's name gets that alias, the other side gets
   * shortTableName for tableName. A four-element entry adds an AND equality between the third
   * column, aliased, and the root alias dotted with the fourth element. Example: CUST.OWNER_ID and
   * S.T.ID with aliases T5 and T2 give ON T5.OWNER_ID=T2.ID.
   */
  private void generateCustomJoin(String resTableName, String shortTableNameForResource,
      IMetaProperty metaProperty, String tableName, String shortTableName,
      String rootShortTableName, String joinType, int joinIndex, StringBuilder joinCondition) {
    addSpaces(joinCondition, spaceJoin);
    joinCondition.append(joinType).append(resTableName).append(" ").append(shortTableNameForResource).append(QueryBuilderConstants.newLine);
    addSpaces(joinCondition, spaceJoin);
    joinCondition.append("ON ");
    String[] joins = metaProperty.getJoins().get(joinIndex);
    if (joins[0].indexOf(resTableName) == 0) {
      joinCondition.append(joins[0].replace(resTableName, shortTableNameForResource));
      joinCondition.append("=");
      joinCondition.append(joins[1].replace(tableName, shortTableName));
      if (joins.length > 2) {
        joinCondition.append(" AND ");
        joinCondition.append(joins[2].replace(resTableName, shortTableNameForResource));
        joinCondition.append("=");
        joinCondition.append(new StringBuilder(String.valueOf(rootShortTableName)).append(".").append(joins[3]).toString());
      }
    } else {
      joinCondition.append(joins[1].replace(resTableName, shortTableNameForResource));
      joinCondition.append("=");
      joinCondition.append(joins[0].replace(tableName, shortTableName));
    }
  }

  /**
   * True when the table was registered under this exact label.
   */
  private boolean columnBelongsToUsedTable(String tableName, String tableLabel) {
    List<TableQueryInfo> tableLabels = tableNames.get(tableName);
    if (tableLabels == null) {
      return false;
    }
    for (TableQueryInfo info : tableLabels) {
      if (info.getTableLabel().equals(tableLabel)) {
        return true;
      }
    }
    return false;
  }

  private String getFirstTableLabel(String tableName) {
    List<TableQueryInfo> tableLabels = tableNames.get(tableName);
    if (tableLabels == null) {
      return null;
    }
    return tableLabels.get(0).getTableLabel();
  }

  private TableQueryInfo getTableQueryInfo(String tableLabel, String origTableName,
      String metamodelId, boolean returnExisting) {
    return getTableQueryInfo(tableLabel, origTableName, metamodelId, false, returnExisting);
  }

  /**
   * Returns a record naming the alias to use. forceNewName creates and registers a new T alias.
   * Otherwise an existing label is returned as stored with returnExisting, or copied as a fresh
   * unregistered record sharing its alias; an unknown label gets a new registered alias. A null
   * label becomes the alias itself. Example on a new instance: Req on S.REQ gives T1, Req again
   * T1, Req2 T2.
   */
  private TableQueryInfo getTableQueryInfo(String tableLabel, String origTableName,
      String metamodelId, boolean forceNewName, boolean returnExisting) {
    List<TableQueryInfo> labels = tableNames.get(origTableName);
    if (labels == null) {
      labels = new ArrayList<TableQueryInfo>();
      tableNames.put(origTableName, labels);
    }

    String thisTableLabelShortName = null;
    if (!forceNewName) {
      for (TableQueryInfo existingInfo : labels) {
        if (existingInfo.getTableLabel().equals(tableLabel)) {
          if (returnExisting) {
            return existingInfo;
          } else {
            thisTableLabelShortName = existingInfo.getShortTableName();
            break;
          }
        }
      }
    }

    boolean exists = true;
    if (thisTableLabelShortName == null) {
      tableIndex++;
      thisTableLabelShortName = new StringBuilder("T").append(tableIndex).toString();
      exists = false;
    }

    if (tableLabel == null) {
      tableLabel = thisTableLabelShortName;
    }
    TableQueryInfo tableLabelShortName =
        new TableQueryInfo(tableLabel, origTableName, thisTableLabelShortName, metamodelId);
    if (!exists) {
      labels.add(tableLabelShortName);
    }
    return tableLabelShortName;
  }

  /**
   * Hands out LT aliases; the same lookup table between the same two aliases, in either order, is
   * rejected with the table labels in the message.
   */
  private LookupTableQueryInfo getLookupTableQueryInfo(String lookupTableName, String joinTable1,
      String joinTable2, String domainTableName, String targetTableName) throws ModelHandleException {
    for (LookupTableQueryInfo lookupTableInfo : lookupTableNames) {
      if (lookupTableInfo.matches(lookupTableName, joinTable1, joinTable2)) {
        throw new ModelHandleException("SaveQueryBuilder_SameRelationshipTwice", new String[] {
            domainTableName, targetTableName});
      }
    }
    lookupTableIndex++;
    LookupTableQueryInfo lookupTableInfo =
        new LookupTableQueryInfo(lookupTableName, joinTable1, joinTable2, lookupTableIndex);
    lookupTableNames.add(lookupTableInfo);
    return lookupTableInfo;
  }

  /**
   * Turns one join entry into aliased SQL a = b, plus AND c = d for a four-element entry with both
   * extra parts set. A side whose table ends with the alias marker has the marker removed and its
   * target-table prefix, with dots written as underscores, replaced by the target alias; other
   * sides go through getShortNameForJoin.
   */
  private String getOneJoin(String[] joins, String joinTable1, String joinTable2,
      String domainTableName, String domainTableShortName, String joinedTable,
      String joinedTableShortName, String targetTableName, String targetTableShortName) {
    String oneJoin_partOne;
    String oneJoin_partTwo;
    if (joinTable1.endsWith(QueryBuilderConstants.alias)) {
      String tempTargetTableName = targetTableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore);
      oneJoin_partOne =
          joins[0].replace(QueryBuilderConstants.alias, "").replace(new StringBuilder(tempTargetTableName).append(QueryBuilderConstants.dot).toString(),
              new StringBuilder(String.valueOf(targetTableShortName)).append(QueryBuilderConstants.dot).toString());
      oneJoin_partTwo =
          getShortNameForJoin(joins[1], domainTableName, domainTableShortName, joinedTable,
              joinedTableShortName, targetTableName, targetTableShortName);
    } else if (joinTable2.endsWith(QueryBuilderConstants.alias)) {
      String tempTargetTableName = targetTableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore);
      // The aliased side may name the target with underscores or with dots; whichever spelling it
      // contains is replaced.
      if (joins[1].contains(tempTargetTableName)) {
        oneJoin_partTwo = joins[1].replace(QueryBuilderConstants.alias, "").replace(new StringBuilder(tempTargetTableName).append(QueryBuilderConstants.dot).toString(),
                    new StringBuilder(String.valueOf(targetTableShortName)).append(QueryBuilderConstants.dot).toString());
      } else {
        oneJoin_partTwo = joins[1].replace(QueryBuilderConstants.alias, "").replace(new StringBuilder(targetTableName).append(QueryBuilderConstants.dot).toString(),
            new StringBuilder(String.valueOf(targetTableShortName)).append(QueryBuilderConstants.dot).toString());
      }
      oneJoin_partOne =
          getShortNameForJoin(joins[0], domainTableName, domainTableShortName, joinedTable,
              joinedTableShortName, targetTableName, targetTableShortName);
    } else {
      oneJoin_partOne =
          getShortNameForJoin(joins[0], domainTableName, domainTableShortName, joinedTable,
              joinedTableShortName, targetTableName, targetTableShortName);
      oneJoin_partTwo =
          getShortNameForJoin(joins[1], domainTableName, domainTableShortName, joinedTable,
              joinedTableShortName, targetTableName, targetTableShortName);
    }

    String joinResult =
        new StringBuilder(String.valueOf(oneJoin_partOne)).append(" ").append("=").append(" ").append(
            oneJoin_partTwo).toString();
    if (joins.length == 4 && joins[2] != null && joins[3] != null) {
      String oneJoin_part3 =
          getShortNameForJoin(joins[2], domainTableName, domainTableShortName, joinedTable,
              joinedTableShortName, targetTableName, targetTableShortName);
      String oneJoin_part4 =
          getShortNameForJoin(joins[3], domainTableName, domainTableShortName, joinedTable,
              joinedTableShortName, targetTableName, targetTableShortName);
      joinResult =
          new StringBuilder(joinResult).append(" ").append(QueryBuilderConstants.AND).append(" ").append(
              oneJoin_part3).append(" ").append("=").append(" ").append(oneJoin_part4).toString();
    }

    return joinResult;
  }

  /**
   * Replaces the first of the three table prefixes, checked in this order, that the column starts
   * with by its alias; replace changes every occurrence of it. Unmatched names come back
   * unchanged. Example: S.T.ID with table1 S.T and alias T1 gives T1.ID.
   */
  private String getShortNameForJoin(String fullName, String table1Name, String table1ShortName,
      String table2Name, String table2ShortName, String table3Name, String table3ShortName) {
    if (fullName.indexOf(new StringBuilder(String.valueOf(table1Name)).append(QueryBuilderConstants.dot).toString()) == 0) {
      return fullName.replace(new StringBuilder(String.valueOf(table1Name)).append(QueryBuilderConstants.dot).toString(),
          new StringBuilder(String.valueOf(table1ShortName)).append(QueryBuilderConstants.dot).toString());
    } else if (fullName.indexOf(new StringBuilder(String.valueOf(table2Name)).append(QueryBuilderConstants.dot).toString())== 0) {
      return fullName.replace(new StringBuilder(String.valueOf(table2Name)).append(QueryBuilderConstants.dot).toString(),
          new StringBuilder(String.valueOf(table2ShortName)).append(QueryBuilderConstants.dot).toString());
    } else if (fullName.indexOf(new StringBuilder(String.valueOf(table3Name)).append(QueryBuilderConstants.dot).toString()) == 0) {
      return fullName.replace(new StringBuilder(String.valueOf(table3Name)).append(QueryBuilderConstants.dot).toString(),
          new StringBuilder(String.valueOf(table3ShortName)).append(QueryBuilderConstants.dot).toString());
    } else {
      return fullName;
    }
  }

  /**
   * Property ids use a colon where metamodel URIs use a slash, e.g. M:S.T.COL is looked up as
   * M/S.T.COL.
   */
  private IMetaProperty getMetaProperty(String domain, String propertyId) throws ModelHandleException {
    IMetaType metaType = getMetaType(domain);
    return metaType.getProperty(propertyId.replace(":", "/"), null);
  }

  /**
   * The metamodel URI is the domain text before the first colon plus a slash; a domain without a
   * colon fails in substring.
   */
  private IMetaType getMetaType(String domain) throws ModelHandleException {
    IMetaModel metaModel =
        metamodelManager.getMetaModel(endpoint, new StringBuilder(domain.substring(0, domain.indexOf(":"))).append(
            "/").toString());
    return metaModel.getTypeByURI(domain.replace(":", "/"));
  }

  /**
   * Zero or negative counts append nothing.
   */
  private void addSpaces(StringBuilder sparqlStr, int space) {
    for (int i = 0; i < space; i++) {
      sparqlStr.append(" ");
    }
  }

  /**
   * Anything other than the OR constant means AND.
   */
  private String getSqlOperation(String operation) {
    return operation.equals(QueryBuilderConstants.OR) ? "OR" : "AND";
  }
  
  /**
   * Appends a braced test for a missing value. Integer columns use -1 as the missing marker,
   * strings the two placeholder texts shown, and null also counts. Negated, it requires the column
   * to differ from each marker and be NOT NULL. Example for a non-negated integer: X=-1 OR X IS
   * NULL inside braces.
   */
  private void addUnassignedFilter(StringBuilder filterStr, String object, boolean isInt, boolean isNotUnassigned) {
    filterStr.append(QueryBuilderConstants.openBrace).append(object);
    if (isNotUnassigned) {
      filterStr.append(" <> ");
    } else {
      filterStr.append("=");
    }
    if (isInt) {
      filterStr.append("-1");
    } else {
      filterStr.append("'Info not available'");
      if (isNotUnassigned) {
        filterStr.append(" AND "+object+" <> ");
      } else {
        filterStr.append(" OR "+object+"=");
      }
      filterStr.append("'Unassigned'");
    }
    
    if (isNotUnassigned) {
      filterStr.append(" AND "+object+" IS NOT NULL");
    } else {
      filterStr.append(" OR "+object+" IS NULL");
    }
    filterStr.append(QueryBuilderConstants.closedBrace);
  }

  /**
   * One occurrence of a table in a path: real name, label, metamodel id, alias, and the join
   * tables and ON conditions, paired by index, that attach it to its predecessor. Several records
   * may share an alias. After path reversal a leading record's lists may be null.
   */
  private class TableQueryInfo {
    String tableName;
    String tableLabel;
    String metamodelId;
    String shortTableName;
    List<String> joinTables;
    List<String> joinOnConditions;
    JoinType joinType;

    TableQueryInfo(String tableLabel, String tableName, String shortTableName, String metamodelId) {
      this.joinTables = new ArrayList<String>(2);
      this.joinOnConditions = new ArrayList<String>(2);
      this.tableLabel = tableLabel;
      this.shortTableName = shortTableName;
      this.tableName = tableName;
      this.metamodelId = metamodelId;
    }

    String getTableName() {
      return tableName;
    }

    String getTableLabel() {
      return tableLabel;
    }

    String getShortTableName() {
      return shortTableName;
    }

    List<String> getJoinTables() {
      return joinTables;
    }

    void addJoinTables(String joinTables) {
      this.joinTables.add(joinTables);
    }

    List<String> getJoinOnConditions() {
      return joinOnConditions;
    }

    void addJoinOnConditions(String condition) {
      joinOnConditions.add(condition);
    }

    /**
     * Appends text to the condition at index, e.g. an indented AND pair; the index must already
     * exist.
     */
    void addJoinOnConditions(int index, String condition) {
      String newCondition = joinOnConditions.get(index) + condition;
      joinOnConditions.remove(index);
      joinOnConditions.add(index, newCondition);
    }

    JoinType getJoinType() {
      return joinType;
    }

    void setJoinType(JoinType joinType) {
      this.joinType = joinType;
    }

    @Override
    public boolean equals(Object obj) {
      // Equal when table and label match and both join lists are element-wise equal; a null list
      // equals only a null list. Used by the duplicate-join check and by List.remove, which
      // removes the first equal element.
      if (!(obj instanceof TableQueryInfo)) {
        return false;
      }
      TableQueryInfo rec = (TableQueryInfo) obj;

      boolean equalJoins = false;

      if (((joinTables == null && rec.joinTables == null) || ((joinTables != null && rec.joinTables != null)))
          && (((joinOnConditions == null && rec.joinOnConditions == null)) || ((joinOnConditions != null && rec.joinOnConditions != null)))) {
        equalJoins = true;
      }
      if (equalJoins && joinTables != null && rec.joinTables != null) {
        if (joinTables.size() != rec.joinTables.size()) {
          return false;
        }
        for (int i = 0; i < joinTables.size(); i++) {
          if (!joinTables.get(i).equals(rec.joinTables.get(i))) {
            return false;
          }
        }
      }
      if (equalJoins && joinOnConditions != null && rec.joinOnConditions != null) {
        if (joinOnConditions.size() != rec.joinOnConditions.size()) {
          return false;
        }
        for (int i = 0; i < joinOnConditions.size(); i++) {
          if (!joinOnConditions.get(i).equals(rec.joinOnConditions.get(i))) {
            return false;
          }
        }
      }

      if (equalJoins && (equalLabels(rec))) {
        return true;
      } else {
        return false;
      }
    }

    boolean equalLabels(TableQueryInfo rec) {
      // Table name and label only, ignoring joins; this is what decides whether paths connect.
      if (getTableName().equals(rec.getTableName()) && getTableLabel().equals(rec.getTableLabel())) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * A lookup table joined under its LT alias between two table aliases.
   */
  private class LookupTableQueryInfo {
    String lookupTableName;
    String joinedTableShortName1;
    String joinedTableShortName2;
    String lookupTableShortName;

    LookupTableQueryInfo(String lookupTableName, String joinedTableShortName1,
        String joinedTableShortName2, int index) {
      this.lookupTableName = lookupTableName;
      this.joinedTableShortName1 = joinedTableShortName1;
      this.joinedTableShortName2 = joinedTableShortName2;
      lookupTableShortName = new StringBuilder("LT").append(index).toString();
    }

    String getShortTableName() {
      return lookupTableShortName;
    }

    boolean matches(String lookupTableName, String joinedTableShortName1, String joinedTableShortName2) {
      // The order of the two aliases does not matter.
      if (this.lookupTableName.equals(lookupTableName)
          && ((this.joinedTableShortName1.equals(joinedTableShortName1) && this.joinedTableShortName2.equals(joinedTableShortName2))
              || (this.joinedTableShortName1.equals(joinedTableShortName2) && this.joinedTableShortName2.equals(joinedTableShortName1)))) {
        return true;
      }
      return false;
    }
  }

  /**
   * Decides whether an enumeration property should be treated as a string. This is the case when
   * the filter node has the type "STRING".
   */
  private boolean isBackwardCompatibleString(IMetaProperty metaProperty, JsonNode node) {

    // Non-enumeration properties return false whatever the node says; the type field compares
    // case-insensitively.
    if (metaProperty.isEnumerationProperty() && node.get("type") != null
        && node.get("type").getTextValue().equalsIgnoreCase("STRING")) {
      return true;
    }
    return false;
  }

  /**
   * Gets the default result columns only.
   * 
   * @param queryJson
   * @param metaModelManager
   * @param properties - aggregated list of properties and url/title columns.
   * @param resourceTypes
   * @return isAllProperties - whether Name & URL properties are used
   * @throws ModelHandleException
   */

  public boolean getDefaultResultColumns(String queryJson, IMetaModelManager metaModelManager, List<IMetaProperty> properties, List<String[]> resourceTypes)
    throws ModelHandleException {

    // Runs the full conversion only for its side effects on tablePaths and the other fields; the
    // SQL is discarded, and its errors propagate.
    fromJsonToSql(queryJson, metaModelManager, new ArrayList<VariableBean>(), null);

    List<IMetaProperty> urlProperties = new ArrayList<IMetaProperty>();
    List<String> shortTableNames = new ArrayList<String>();
    List<String[]> resourceTypesTemp = new ArrayList<String[]>();

    getPropertiesForDefaultResultColumns(properties, urlProperties, resourceTypesTemp, shortTableNames);
    // True when the name/URL mode was used, the only mode that fills urlProperties.
    boolean isAllProperties = (urlProperties.size() > 0);
    int index = 0;
    if (isAllProperties) {
      // Interleaves each URL right after its property and duplicates that resource type entry,
      // keeping resourceTypes aligned with properties; index advances once per entry and once more
      // per URL. Example: [refId, name1, name2] with URLs [null, u1, u2] becomes [refId, name1,
      // u1, name2, u2], with resource types [r0, r1, r1, r2, r2].
      for (int i = 0; i < urlProperties.size(); i++) {
        String[] domainRes = resourceTypesTemp.get(i);
        IMetaProperty urlProp = urlProperties.get(i);
        if (urlProp != null) {
          resourceTypes.add(domainRes);
          index++;
          if (index <= properties.size()) {
            properties.add(index, urlProp);
          } else {
            properties.add(urlProp);
          }
          resourceTypes.add(domainRes);
        } else {
          resourceTypes.add(domainRes);
        }
        index++;
      }
    } else {
      resourceTypes.addAll(resourceTypesTemp);
    }
    return isAllProperties;
  }
}
