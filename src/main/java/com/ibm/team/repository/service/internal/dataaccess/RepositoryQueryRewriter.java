package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class does pattern matching on a query to replace Repository table references
 * with their symbolic Db names and Repository column references with their Db names.
 * 
 * <p>
 * An exception will be raised if:
 * <ul>
 * <li> The table described is not defined in the schema
 * <li> Two different tables use the same prefix name
 * </ul> 
 * <p>
 * The patterns used for matching are:
 * <ul>
 * <li>Table reference: "\\{Schema\\.([\\w\\._]+)(\\s+\\w+\\s*)?\\}"
 * <li>Column reference with table prefix: "\\{(\\w\\.)?Attribute\\}"
 * </ul> 
 */
public class RepositoryQueryRewriter {
    /**
     * Used only in the shared columnPattern. Group 2 allows dots, commas and underscores, so it
     * can take a ",n" suffix.
     */
    private static final String PATTERN1 = "([\\w\\.,_]+)"; //$NON-NLS-1$
    private static final String PATTERN2 = "(\\w\\.)?"; //$NON-NLS-1$
    private static final String EMPTY_STR = ""; //$NON-NLS-1$
    private static final String PATTERN5 = "\\."; //$NON-NLS-1$
    private static final String DOT = "."; //$NON-NLS-1$
    private static final String SPACE = " "; //$NON-NLS-1$
    private static final String PATTERN6 = "\\{%s%s\\}"; //$NON-NLS-1$
    /**
     * Rewritten queries cached by their original text. Entries are never removed, and schemas
     * added later do not change a rewrite that is already cached.
     */
    private final ConcurrentMap<String,String> mappedQueries = new ConcurrentHashMap<String,String>();
    private final ConcurrentMap<String,Table> tables = new ConcurrentHashMap<String,Table>();
    /**
     * Replaced with a fresh copy each time, never changed in place, so findAndReplaceTableRefs
     * always iterates a complete map.
     */
    private Map<Pattern,Schema> tablePatterns;
    /**
     * Matches "{Attr}" or "{p.Attr}". For "{p.ITEM_ID}", group 1 is "p." and group 2 is "ITEM_ID".
     */
    private static final Pattern columnPattern = getColumnMatchingPattern(PATTERN1, PATTERN2);
    private final Set<String> registeredSchemas = Collections.newSetFromMap(new ConcurrentHashMap<String,Boolean>());

    /**
     * Create the instance with any number of Schemas which might be referenced
     * in queries subsequently presented to {@link #rewriteQuery(String)}.
     * 
     * @param schemas
     */
    public RepositoryQueryRewriter(Schema...schemas) {
        tablePatterns = new HashMap<Pattern,Schema>();
        getTableMatchingPatterns(schemas);
    }
    
    /**
     * Add schemas to the rewriting capability after it has been constructed.
     * 
     * @param schemas The schemas to be added to the writer.
     * @return This object after the schema have been added to the rewriter.
     */
    public RepositoryQueryRewriter addSchema(Schema... schemas) {
        getTableMatchingPatterns(schemas);
        return this;
    }
    
    /**
     * Given a SQL query that uses Repository references to tables, columns and indexes,
     * replaces the table and column symbolic references with the mapped database names.
     * 
     * @param query the query to be rewritten
     * @return the mapped query.
     */
    public String rewriteQuery(String query) {
        String mappedQuery = mappedQueries.get( query );
        if( mappedQuery != null ) return mappedQuery;
        mappedQuery = internalRewriteQuery( query );
        // Two threads may rewrite the same query at once. Only the first result stored is kept,
        // and both threads return it.
        String oldValue = mappedQueries.putIfAbsent(query, mappedQuery);
        if( oldValue == null ) return mappedQuery;
        return oldValue;
    }

    /**
     * Registers a table matching pattern for each schema not yet registered.
     * 
     * @param schemas The schema to be used to link tables.
     */
    private void getTableMatchingPatterns(Schema... schemas) {
        for( Schema schema: schemas ) {
            String schemaName = schema.getLogicalName();
            // Schemas are keyed by logical name, so a later schema with a name already registered
            // is ignored.
            if( ! registeredSchemas.contains( schemaName ) ) {
                synchronized(this) {
                    Map<Pattern,Schema> m = new HashMap<Pattern,Schema>(tablePatterns);
                    // The schema name goes into the regex unescaped. Group 1 is the table name and
                    // group 2 the optional alias. For "{S.ITEM p}", group 1 is "ITEM" and group 2
                    // is " p".
                    String pattern = "\\{" + schemaName + "\\.([\\w\\._]+)(\\s+\\w+\\s*)?\\}"; //$NON-NLS-1$ //$NON-NLS-2$
                    Pattern p = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
                    m.put(p, schema);
                    registeredSchemas.add(schemaName);
                    tablePatterns = m;
                }
            }
        }
    }
    
    /**
     * Builds the pattern matching a specific table reference.
     * @param schemaName
     * @param tableName
     * @param shortName
     * @return the pattern for the table reference
     */
    private Pattern getTableMatchingPattern(String schemaName, String tableName, String shortName) {
        // Matches one exact table reference, so replaceAll rewrites every occurrence of it at
        // once.
        return Pattern.compile("\\{" + schemaName + "\\." + tableName + "(\\s+" + shortName + "\\s*)?\\}",Pattern.CASE_INSENSITIVE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
    }
    
    private static Pattern getColumnMatchingPattern(String colName, String tableAlias) {
        if( colName.indexOf('.') != -1 ) {
            // Dots in the column name are escaped so that they match only a literal dot.
            colName = colName.replace(DOT, PATTERN5);
        }
        // The generic alias pattern "(\\w\\.)?" and an empty alias both match "", so no dot is
        // added. A real alias such as "P" gets a literal dot, giving "\\{P\\.NAME\\}".
        if( ! Pattern.matches(tableAlias, EMPTY_STR) ) {
            tableAlias += PATTERN5; 
        }
        return Pattern.compile(String.format(Locale.ENGLISH, PATTERN6, tableAlias, colName),Pattern.CASE_INSENSITIVE);
    }

    /**
     * Given a SQL string using symbolic table and column names, replace those column
     * names with database names according to the mappings from the dataMapping.
     * 
     * @param query the query to be rewritten
     * @return the mapped query.
     */
    private String internalRewriteQuery(String query) {
        Map<String,Table> tableRefs = new HashMap<String,Table>();
        // Tables must be replaced first, because column references are resolved only through the
        // aliases recorded in tableRefs.
        query = findAndReplaceTableRefs(query, tableRefs);
        query = findAndReplaceColumnRefs(query, tableRefs);
        return query;
    }

    /**
     * Replaces the column references of the tables found in the query.
     * 
     * @param query the query to be rewritten
     * @param tableRefs the tables of the query by their upper case short name
     * @return the query with the column references replaced
     */
    private String findAndReplaceColumnRefs(String query, Map<String, Table> tableRefs) {
        String replacedQuery = query;
        // Matching runs on the unchanged query while replacements build up in replacedQuery, so
        // earlier replacements do not shift the matches.
        Matcher matcher = columnPattern.matcher(query);
        while (matcher.find()) {
            String logicalColName = matcher.group(2);
            String tableAlias = matcher.group(1);
            if( tableAlias == null ) {
                tableAlias = EMPTY_STR;
            } else {
                tableAlias = tableAlias.trim();
                // Drops the trailing dot and upper-cases the alias to match the tableRefs keys,
                // e.g. "p." becomes "P".
                tableAlias = tableAlias.substring(0,tableAlias.length() - 1).toUpperCase(Locale.ENGLISH);
            }
            Table table = tableRefs.get( tableAlias );
            // References whose alias belongs to no table in the query are left as they are.
            if( table == null ) continue;
            String colName = null;
            int logicalColNameIndex = 0;
            String logicalColName2 = logicalColName;
            // A ",n" suffix picks the n-th column (0-based) that shares the logical name. For
            // example, "{p.NAME,1}" picks the second NAME column. The suffix must be an integer,
            // or parseInt throws.
            int i = logicalColName.indexOf(',');
            if (i != -1) { 
                logicalColNameIndex = Integer.parseInt(logicalColName.substring(i + 1));
                logicalColName2 = logicalColName.substring(0,i);
            }
            for( Column c: table.getColumns() ) {
                if (logicalColName2.equalsIgnoreCase(c.getLogicalName())) {
                    if( logicalColNameIndex <= 0 ) {
                        colName = c.getDbName();
                        break;
                    }
                    logicalColNameIndex--;
                }
            }
            // If no column matches, the reference is left unchanged in the query.
            if( colName != null ) {
                Pattern specificColFinder = getColumnMatchingPattern(logicalColName, tableAlias);
                Matcher specificMatcher = specificColFinder.matcher(replacedQuery);
                // The alias is written back upper-cased. For example, "{p.NAME}" becomes "P."
                // followed by the column's database name.
                StringBuilder newColRef = new StringBuilder(tableAlias.length() + colName.length() + 1);
                if( tableAlias.length() > 0 ) {
                    newColRef.append(tableAlias);
                    newColRef.append(DOT);
                }
                newColRef.append(colName);
                replacedQuery = specificMatcher.replaceAll(newColRef.toString());
            }
        }
        return replacedQuery;
    }
    
    /**
     * Replaces the table references of the query and records the referenced tables.
     * 
     * @param query the query to be rewritten
     * @param tableRefs receives the tables of the query by their upper case short name
     * @return the query with the table references replaced
     */
    private String findAndReplaceTableRefs(String query, Map<String, Table> tableRefs) {
        String replacedQuery = query;
        for (Map.Entry<Pattern,Schema> e: tablePatterns.entrySet()) {
            Pattern pattern = e.getKey();
            Schema schema = e.getValue();
            // As with columns, matching runs on the original query and replacements build up in
            // replacedQuery.
            Matcher matcher = pattern.matcher(query);
            while (matcher.find()) {
                String tableName = matcher.group(1);
                String shortName = matcher.group(2);
                if( shortName == null ) {
                    shortName = EMPTY_STR;
                } else {
                    shortName = shortName.trim();
                }
                String shortNameKey = shortName.toUpperCase(Locale.ENGLISH);
                // One alias may not name two different tables. The same table repeated is allowed.
                // An empty alias counts as a key too, so two unaliased tables also conflict.
                if( tableRefs.containsKey(shortNameKey) ) {
                    if( ! tableRefs.get(shortNameKey).getLogicalName().equalsIgnoreCase(tableName) ) {
                        throw new IllegalArgumentException(NLS.bind(
                                "The query \"{0}\" has two tables that try to use the same reference letter \"{1}\"",  //$NON-NLS-1$
                                query,shortName));
                    }
                }
                Table table = getTable(schema, tableName);
                tableRefs.put(shortNameKey, table);
                // The alias goes back into the replacement, so "{S.ITEM p}" becomes the qualified
                // table name followed by " p".
                Pattern specificTableFinder = getTableMatchingPattern(schema.getLogicalName(), tableName, shortName);
                Matcher specificMatcher = specificTableFinder.matcher(replacedQuery);
                StringBuilder newTableRef = new StringBuilder(20);
                newTableRef.append(table.getQualifiedName());
                if( shortName.length() > 0 ) {
                    newTableRef.append(SPACE);
                    newTableRef.append(shortName);
                }
                replacedQuery = specificMatcher.replaceAll(newTableRef.toString());
            }
        }
        return replacedQuery;
    }

    private Table getTable(Schema schema, String logicalName) {
        logicalName = logicalName.toUpperCase(Locale.ENGLISH);
        // The cache key is the schema's string form, a dot, and the upper-cased logical name, so
        // lookups ignore case.
        Table table = tables.get( schema + DOT + logicalName );
        if( table != null ) return table;
        for( Table t: schema.getTables() ) {
            if( logicalName.equalsIgnoreCase(t.getLogicalName() ) ) {
                tables.putIfAbsent(schema + DOT + logicalName, t);
                return t;
            }
        }
        // Thrown when the schema has no table with this logical name.
        throw new IllegalArgumentException(
                NLS.bind("There is no Repository table logically named \"{0}\"",logicalName));   //$NON-NLS-1$
    }
    

  
}
