/*
 * Rewrites queries written with logical names into SQL that uses a Schema's physical table and
 * column names. Table references look like {schema.TABLE alias}: the schema's logical name matches
 * in any letter case, and the alias is an optional single character. Table references are replaced
 * first, and each alias is recorded in a per-call map. Column references like {alias.COLUMN} or
 * {COLUMN} are then resolved through that map to the table's column names. Rewritten queries are
 * cached by their original text, and tables by upper-cased logical name, in concurrent maps filled
 * with putIfAbsent.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RepositoryQueryRewriter {
    
    /**
     * Captures a logical table or column name made of word characters; the underscore is already
     * part of \w.
     */
    static final String PATTERN1 = "([\\w_]+)";
    /**
     * An optional one-character alias followed by a dot, as in t. — it can match empty text, which
     * getColumnMatchingPattern checks before deciding whether to add a dot.
     */
    static final String PATTERN2 = "(\\w\\.)?";
    static final String PATTERN3 = "\\w";
    static final String OPEN_BRACKET ="[";
    static final String CLOSE_BRACKET="]";
    static final String EMPTY_STR="";
    /**
     * Table reference format: opening brace, schema name, dot, table name, then optional
     * whitespace, alias and trailing whitespace, then closing brace.
     */
    static final String PATTERN4 = "\\{%s\\.%s(\\s+%s\\s*)?\\}";
    static final String PATTERN5 = "\\.";
    static final String DOT = ".";
    static final String SPACE = " ";
    /**
     * Column reference format: brace, an alias prefix that may be empty, the column name and a
     * closing brace.
     */
    static final String PATTERN6 = "\\{%s%s\\}";
    static final String COLUMN_REF_MSG =  Messages.getServerString("RepositoryQueryRewriter.columnReferneceToNonExistantAlias"); //$NON-NLS-1$
    static final String TWO_TABLES_MSG = Messages.getServerString("RepositoryQueryRewriter.twoTablesUseSameReferenceLetter"); //$NON-NLS-1$
    static final String NO_REPO_TABLE_MSG = Messages.getServerString("RepositoryQueryRewriter.noRepositoryTableNamed"); //$NON-NLS-1$

    private final Schema schema;
    /**
     * Maps each original query string to its rewritten form.
     */
    private final ConcurrentMap mappedQueries = new ConcurrentHashMap();
    /**
     * Caches Table objects by upper-cased logical name, so getTable scans the schema only once per
     * name.
     */
    private final ConcurrentMap tables = new ConcurrentHashMap ();
    /**
     * Built per instance because it embeds this schema's logical name. The column pattern depends
     * on no schema and is shared statically.
     */
    private final Pattern tablePattern;
    private static final Pattern columnPattern= getColumnMatchingPattern(PATTERN1, PATTERN2);
    
    public RepositoryQueryRewriter(Schema schema) {
        this.schema = schema;
        this.tablePattern = getTableMatchingPattern(PATTERN1, PATTERN3);
    }
    
    /**
     * A cache miss computes the rewrite without locking. If two threads race, putIfAbsent keeps
     * the first stored result and both callers return that one.
     */
    public String rewriteQuery(String query) {
        String mappedQuery = (String)mappedQueries.get(query);
        if (mappedQuery != null)
            return mappedQuery;
        
        mappedQuery = internalRewriteQuery(query);
        String oldValue = (String)mappedQueries.putIfAbsent(query, mappedQuery);
        if (oldValue == null)
            return mappedQuery;
        
        return oldValue;
    }

    private Pattern getTableMatchingPattern(String tableName, String shortName) {
        String logicalSchemaName = schema.getLogicalName();
        // Each character becomes a two-letter class, so a schema named repo yields
        // [rR][eE][pP][oO] and also matches REPO or Repo. The builder is sized for four output
        // characters per input character.
        StringBuilder logicalCaseInsensitive = new StringBuilder(logicalSchemaName.length() * 4);
        for (int i=0; i<logicalSchemaName.length(); i++) {
            char ch = logicalSchemaName.charAt(i);
            logicalCaseInsensitive.append(OPEN_BRACKET);
            logicalCaseInsensitive.append(Character.toLowerCase(ch));
            logicalCaseInsensitive.append(Character.toUpperCase(ch));
            logicalCaseInsensitive.append(CLOSE_BRACKET);
        }
            
        // With the generic arguments, group 1 captures the table name and group 2 the optional
        // alias with its leading whitespace. With literal arguments, the pattern matches only that
        // one reference.
        return Pattern.compile(String.format(Locale.ENGLISH, PATTERN4, logicalCaseInsensitive, tableName, shortName));
    }
    
    private static Pattern getColumnMatchingPattern(String colName, String tableAlias) {
        // Adds an escaped dot only when the alias pattern cannot match empty text. So the generic
        // optional group stays as it is, a literal alias T becomes T\. and an empty alias adds
        // nothing.
        if (!Pattern.matches(tableAlias, EMPTY_STR))
            tableAlias = tableAlias + PATTERN5;
        
        return Pattern.compile(String.format(Locale.ENGLISH, PATTERN6, tableAlias, colName));        
    }
    
    private String internalRewriteQuery(String query) {
        Map tableRefs = new HashMap();
        
        // Tables must be rewritten first, because column resolution looks up aliases in the map
        // this step fills.
        query = findAndReplaceTableRefs(query, tableRefs);
        query = findAndReplaceColumnRefs(query, tableRefs);
        
        return query;
    }

    private String findAndReplaceColumnRefs(String query, Map tableRefs) {
        String replacedQuery = query;

        Matcher matcher = columnPattern.matcher(query);
        while (matcher.find()) {
            // For {T.NAME}, group 1 is T. and group 2 is NAME, and the alias becomes T once its
            // dot is stripped and it is upper-cased. A missing alias becomes the empty key, which
            // a table reference without an alias registers.
            String logicalColName = matcher.group(2);
            String tableAlias = matcher.group(1);
            if (tableAlias == null)
                tableAlias = EMPTY_STR;
            else {
                tableAlias = tableAlias.trim();
                tableAlias = tableAlias.substring(0, tableAlias.length()-1).toUpperCase(Locale.ENGLISH);
            }
            
            Table table = (Table)tableRefs.get(tableAlias);
            // A column whose alias names no table reference in this query is rejected.
            if (table == null) {
                throw new IllegalArgumentException(NLS.bind(COLUMN_REF_MSG, 
                    new Object[] {query, tableAlias}));
            }
            
            String colName = table.getColumnName(logicalColName);
            // Scanning continues over the original query while replacements go into replacedQuery.
            // replaceAll rewrites every occurrence of this exact reference, turning {T.NAME} into
            // T followed by a dot and the physical column name.
            Pattern specificColFinder = getColumnMatchingPattern(logicalColName, tableAlias);
            Matcher specificMatcher = specificColFinder.matcher(replacedQuery);
            
            StringBuilder newColRef = new StringBuilder(tableAlias.length() + colName.length()+1);
            if (tableAlias.length() > 0) {
                newColRef.append(tableAlias);
                newColRef.append(DOT);
            }
            newColRef.append(colName);
            replacedQuery = specificMatcher.replaceAll(newColRef.toString());
        }
        
        return replacedQuery;
    }

    private String findAndReplaceTableRefs(String query, Map tableRefs) {
        String replacedQuery = query;

        // As with columns, matching runs over the original text and each match drives a replaceAll
        // on the accumulated result.
        Matcher matcher = tablePattern.matcher(query);
        while (matcher.find()) {
            String tableName = matcher.group(1);
            String shortName = matcher.group(2);
            if (shortName == null)
                shortName = EMPTY_STR;
            else
                shortName = shortName.trim();       
                    
            // An alias already present as a key in tableRefs is rejected, so two tables cannot
            // share one alias within a query.
            if (tableRefs.containsKey(shortName)) 
                throw new IllegalArgumentException(NLS.bind(TWO_TABLES_MSG, 
                    new Object[] {query, shortName}));
                
                
            Table table = getTable(tableName);
            // The alias is stored upper-cased because findAndReplaceColumnRefs upper-cases aliases
            // before looking them up.
            tableRefs.put(shortName.toUpperCase(Locale.ENGLISH), table);
            
            Pattern specificTableFinder = getTableMatchingPattern(tableName, shortName);
            Matcher specificMatcher = specificTableFinder.matcher(replacedQuery);
        
            StringBuilder newTableRef  = new StringBuilder(20);
            newTableRef.append(table.getQualifiedName());
            // The replacement is the table's qualified name, plus a space and the alias when one
            // was given. For example, {repo.ITEM T} becomes the qualified name followed by T.
            if (shortName.length() > 0) {
                newTableRef.append(SPACE);
                newTableRef.append(shortName);
            }
            replacedQuery = specificMatcher.replaceAll(newTableRef.toString());            
        }
        
        return replacedQuery;
    }

    private Table getTable(String logicalName) {
        // Upper-casing makes the cache key independent of letter case. The schema scan compares
        // case-insensitively, and an unknown name throws IllegalArgumentException.
        logicalName = logicalName.toUpperCase(Locale.ENGLISH);
        Table table = (Table)tables.get(logicalName);
        if (table != null)
            return table;
        
        Iterator iterator = schema.getTables().iterator();
        while (iterator.hasNext()) {
            Table t = (Table)iterator.next();
            if (logicalName.equalsIgnoreCase(t.getLogicalName())) {
                tables.putIfAbsent(logicalName, t);
                return t;
            }
        }

        throw new IllegalArgumentException(NLS.bind(NO_REPO_TABLE_MSG, 
            new Object[] {logicalName}));
    }
}
