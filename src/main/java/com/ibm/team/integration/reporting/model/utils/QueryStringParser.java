/*
 * Rebuilds the saved query-builder JSON so that its result columns match a hand-edited query
 * string. The query is either SQL or, when isSQL is false, a form whose variables start with '?'
 * and whose comments start with '#'. parseQueryAndRecreateQueryBuilderOutput drives the work in a
 * fixed order: strip comments and extra whitespace, split the top-level SELECT, FROM, WHERE and
 * ORDER BY clauses into TableColumn entries and lookup maps, then read the old JSON for column
 * templates and default domains. buildResultColumns merges the two, and the rest of the old
 * queryBuilder object is copied around the new array. All of this state lives in instance fields,
 * so one instance handles one query and caches its answer.
 */
package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.TextNode;

public class QueryStringParser {
	/**
	 * Keywords are matched case-insensitively, because both search helpers uppercase the keyword
	 * and the text.
	 */
	private static String SELECT =		"SELECT"; //$NON-NLS-1$
	private static String FROM =		"FROM"; //$NON-NLS-1$
	private static String WHERE =		"WHERE"; //$NON-NLS-1$
	private static String ORDER_BY =	"ORDER BY"; //$NON-NLS-1$
	private static String DISTINCT =	"DISTINCT"; //$NON-NLS-1$
	private static String AS =			"AS"; //$NON-NLS-1$
	private static String QUOTE =		"\"";//$NON-NLS-1$
	
	/**
	 * The unstripped query text is kept so that parseSelectStatement can re-read a quoted alias
	 * from it.
	 */
	private String queryString;
	private String oldQueryBuilderOutput;
	/**
	 * Cached answer. The constructor sets it when the query is blank; otherwise it is set only
	 * after a successful rebuild, so a failed attempt returns null and is parsed again on the next
	 * call.
	 */
	private String result;
	/**
	 * Select-list entries in query order; the rebuilt result columns follow this order.
	 */
	private List<TableColumn> columns = new ArrayList<TableColumn>();
	/**
	 * Maps a table qualifier to a table name. parseSelectStatement first maps each qualifier to
	 * itself, and parseFromStatement then overwrites it with the word written before that
	 * qualifier in FROM.
	 */
	private Map<String,String> tableIdToNameMap = new HashMap<String,String>();
	/**
	 * FROM tables in the order written; the first one supplies the domain for unqualified SQL
	 * columns.
	 */
	private List<String> tableNames = new ArrayList<String>();
	/**
	 * Field names of the first old result column; they are the template for a new column that has
	 * no custom-domain template.
	 */
	private List<String> defaultColumnFields = new ArrayList<String>();
	/**
	 * Taken from the last old column with a non-custom domain: the text before ':' in SQL mode,
	 * the whole domain otherwise.
	 */
	private String defaultDomainId = new String();
	private String defaultDomainLabel = new String();
	private Map<String,String> domainNameToLabelMap = new HashMap<String,String>();
	/**
	 * In SQL mode this maps a table name (the text after ':' in an old domain) to that full
	 * domain. In the other mode it maps a variable name to the prefixed word written before it in
	 * WHERE, which becomes that new column's id.
	 */
	private Map<String, String> tableNameToDomainNameMap = new HashMap<String, String>();
	/**
	 * Wrapper objects from the old resultColumns array; each one holds a resultColumn field.
	 */
	private List<JsonNode>	resultColumnList = new ArrayList<JsonNode>();
	/**
	 * Old queryBuilder object; every field except resultColumns is copied into the output
	 * unchanged.
	 */
	private JsonNode queryBuilder;
	private boolean isSQL = true;
	/**
	 * Computed once per instance by createCustomLabel, and only in the non-SQL mode; in SQL mode
	 * it stays null.
	 */
	private String variableNameCommonPrefix;
	
	/**
	 * One select-list entry. columnName holds the declaration, or the qualified name pulled out of
	 * an aggregate call, and variableName holds the alias; both are the same text when there is no
	 * AS. tableId is the qualifier before the first dot when it is a valid name, otherwise null.
	 * modifier is an aggregate function name. The sort fields stay null unless ORDER BY names the
	 * column.
	 */
	private static class TableColumn {
		private String tableId;
		private String columnName;
		private String variableName;
		private String modifier;
		private String sortOrder;
		private String sortType;
		
		private TableColumn(String tableId, String columnName, String variableName, String modifier) {
			this.tableId = tableId;
			this.columnName = columnName;
			this.variableName = variableName;
			this.modifier = modifier;
		}
		
		public String getSortOrder() {
			return sortOrder;
		}
		
		public void setSortOrder(String sortOrder) {
			this.sortOrder = sortOrder;
		}
		
		public String getSortType() {
			return sortType;
		}

		public void setSortType(String sortType) {
			this.sortType = sortType;
		}
		public String getColumnName() {
			return columnName;
		}
		public String getVariableName() {
			return variableName;
		}
		public String getTableId() {
			return tableId;
		}
		public String getModifier() {
			return modifier;
		}
	}
	
	/**
	 * A blank or null query leaves nothing to reconcile, so the old output becomes the cached
	 * result and no parsing ever runs.
	 */
	public QueryStringParser(String queryString, boolean isSQL, String oldQueryBuilderOutput) {
		this.queryString = queryString;
		this.isSQL = isSQL;
		this.oldQueryBuilderOutput = oldQueryBuilderOutput;
		if (queryString == null || queryString.trim().isEmpty()) {
			this.result = oldQueryBuilderOutput;
		}
	}
	
	/**
	 * Each stage depends on fields filled by the one before: the query must be parsed before the
	 * old JSON is read, and both must be done before columns are built. Any failure returns null
	 * and leaves result unset.
	 */
	public String parseQueryAndRecreateQueryBuilderOutput() {
		if (result != null)
			return result;
		
		// A null filter tag drops every comment.
		String query = stripUnsedData(queryString, isSQL, null);
		
		if (! parseQueryString(query)) {
			return null;
		}
		
		if (! parseOldBuilderOutput()) {
			return null;
		}
		
		// The generated array is parsed once on its own, so malformed column JSON stops the
		// rebuild before it is embedded.
		String resultColumsJson = buildResultColumns();
		JsonNode loadNode = JSONUtils.load(resultColumsJson);
		if (loadNode == null) {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("{\"").append(QueryBuilderConstants.queryBuilder); //$NON-NLS-1$
		sb.append("\":{ "); //$NON-NLS-1$
		// Fields are written back in the old object's order, using their JSON text; only
		// resultColumns is swapped for the new array.
		Iterator<String> it = queryBuilder.getFieldNames();
		boolean addComma = false;
		while (it.hasNext()) {
			if (addComma) {
				sb.append(',');
			} else {
				addComma = true;
			}
			String key = it.next();
			Object value = queryBuilder.get(key);
			if (value != null) {
				sb.append(QUOTE).append(key).append("\":"); //$NON-NLS-1$
				if (QueryBuilderConstants.resultColumns.equals(key)) {
					sb.append(resultColumsJson);
				} else {
					sb.append(value.toString());
				}
			}
		}
		sb.append("}}"); //$NON-NLS-1$
		
		String newBuilderOutput = sb.toString();
		// The whole new document is parsed again, so only text that loads as JSON gets cached.
		loadNode = JSONUtils.load(newBuilderOutput);
		if (loadNode == null) {
			return null;
		}
		
		result = newBuilderOutput;
		return result;
	}
	
	/**
	 * Returns the index of the first whitespace after startIndex, or the text length; the
	 * character at startIndex itself is never tested. For "?a ?b" with startIndex 0 it returns 2.
	 */
	private static int skipToNextSpace(String text, int startIndex) {
		int index = startIndex+1;
		int count = text.length();
		while (index < count && ! Character.isWhitespace(text.charAt(index))) {
			++index;
		}
		return index;
	}
	
	private static String stripUnsedData(String text, boolean isSQL, String filterTag) {
		StringBuffer sb = new StringBuffer();
		char prevCh = ' ';
		int count = text.length();
		for (int i=0; i < count; ++i) {
			char ch = text.charAt(i);
			// prevCh starts as a space, so leading whitespace is dropped rather than turned into a
			// space.
			if (isSQL && Character.isWhitespace(ch)) {
				if (prevCh != ' ') {
					sb.append(' ');
					prevCh = ' ';
				}
			} else if (ch == '\'' || ch == '"') {
				char quote = ch;
				sb.append(ch);
				while (++i < count) {
					ch = text.charAt(i);
					if (ch == '\n')
						continue;
					sb.append(ch);
					if (ch == quote) {
						break;
					}
				}
				prevCh = 0;
			} else if (isSQL && ch == '-' && prevCh == '-') {
				int endIndex = text.indexOf('\n', i);
				if (endIndex == -1) {
					endIndex = count;
				}
				sb.setLength(sb.length()-1); // remove previous char
				if (filterTag != null) {
					String inlineComment = text.substring(i-1, endIndex).trim();
					// A kept comment must start with the tag, ignoring case, and have text after
					// it; a comment that is only the tag is dropped.
					if (startsWith(inlineComment, filterTag) && inlineComment.length() > filterTag.length()) {
						sb.append(inlineComment).append('\n');
					}
				}
				i = endIndex;
				prevCh = 0;
			} else if (isSQL && ch == '*' && prevCh == '/') {
				sb.setLength(sb.length()-1); // remove previous char
				while (++i < count) {
					ch = text.charAt(i);
					if (ch == '/' && prevCh == '*')
						break;
					prevCh = ch;
				}
				prevCh = 0;
			} else if (!isSQL && ch == '#' && Character.isWhitespace(prevCh)) {
				int endIndex = text.indexOf('\n', i);
				if (endIndex == -1) {
					endIndex = count;
				}
				if (filterTag != null) {
					String inlineComment = text.substring(i, endIndex).trim();
					if (startsWith(inlineComment, filterTag) && inlineComment.length() > filterTag.length()) {
						sb.append(inlineComment).append('\n');
						i = endIndex;
						prevCh = '\n';
						continue;
					}
				} else if (prevCh != '\n') {
					sb.append('\n');
				}
				i = endIndex;
				prevCh = '\n';
			} else {
				sb.append(ch);
				prevCh = ch;
			}
		}
		return sb.toString().trim();
	}
	
	private static boolean startsWith(String text, String prefix) {
		return startsWith(text, prefix, 0);
	}
	/**
	 * Case-insensitive prefix test at an offset; it is false when the text is too short to hold
	 * the prefix.
	 */
	private static boolean startsWith(String text, String prefix, int textStartIndex) {
		return text.regionMatches(true, textStartIndex, prefix, 0, prefix.length());
	}
	
	private static int indexOfWholeWord(String sqlString, String keyWord) {
		return indexOfWholeWord(sqlString, keyWord, 0, false);
	}
	
	private static int indexOfWholeWord(String sqlString, String keyWord, int startIndex) {
		return indexOfWholeWord(sqlString, keyWord, startIndex, false);
	}
	
	/**
	 * Case-insensitive search that moves forward from startIndex, or backward when lastFound is
	 * set. A hit counts only when whitespace comes before it and a non-letter, non-digit or the
	 * end comes after it; a hit at index 0 needs whitespace after it. Rejected hits are skipped by
	 * the keyword length and the search repeats, returning -1 when nothing is left. Unlike
	 * indexOfTopLevelKeyWord, it ignores quotes and parentheses.
	 */
	private static int indexOfWholeWord(String sqlString, String keyWord, int startIndex, boolean lastFound) {
		keyWord = keyWord.toUpperCase();
		sqlString = sqlString.toUpperCase();
		int i = startIndex;
		do {
			if (lastFound) {
				i = sqlString.lastIndexOf(keyWord, i);
			} else {
				i = sqlString.indexOf(keyWord, i);
			}
			// For "a AS b" searched backward from 6, lastIndexOf gives 2; index 1 is a space and
			// index 4 is a space, so 2 is returned.
			if (i > 0) {
				int start = i-1;
				int end = i+keyWord.length();
				boolean found = true;
				if (start >= 0 && ! Character.isWhitespace(sqlString.charAt(start))) {
					found = false;
				}
				if (end < sqlString.length()) {
					if (Character.isLetterOrDigit(sqlString.charAt(end))) {
						found = false;
					}
				}
				if (found) {
					return i;
				}
			} else if (i == 0) {
				int end = i+keyWord.length();
				if (end < sqlString.length() && Character.isWhitespace(sqlString.charAt(end))) {
					return i;
				}
			} else {
				return i;
			}
			// Step past the rejected hit so the next search cannot return it again.
			if (lastFound) {
				i -= keyWord.length();
			} else {
				i += keyWord.length();
			}
		} while (i != -1);
		return i;
	}
	
	/**
	 * Splits the stripped query into clauses by keyword position and hands each one to its parser;
	 * it fails only when there is no SELECT, no select-list end, no columns, or an invalid ORDER
	 * BY.
	 */
	private boolean parseQueryString(String query) {
		int selectIndex = indexOfTopLevelKeyWord(query, SELECT, 0);
		if (selectIndex == -1) {
			return false;
		}
		// Searching only at top level ignores keywords inside parentheses: in "SELECT a FROM
		// (SELECT b FROM t) x WHERE c" the FROM at index 9 is the one found.
		int fromIndex = indexOfTopLevelKeyWord(query, FROM, selectIndex);
		int whereIndex = indexOfTopLevelKeyWord(query, WHERE, selectIndex);
		int orderByIndex = -1;
		// ORDER BY is looked for only when a WHERE exists, and with a whole-word search that
		// expects exactly one space between ORDER and BY, which the whitespace collapsing
		// guarantees in SQL mode.
		if (whereIndex > 0) {
			orderByIndex = indexOfWholeWord(query, ORDER_BY, whereIndex);
		}
		
		String selectStatement;
		String fromStatement;
		String whereStatement;
		String orderByStatement;
		
		// Without FROM, as in "SELECT ?a ?b WHERE {...}", the select list ends at WHERE; with
		// neither keyword the query is rejected.
		if (fromIndex != -1) {
			selectStatement = query.substring(selectIndex+SELECT.length(), fromIndex);
		} else {
			if (whereIndex == -1) {
				return false;
			} else {
				selectStatement = query.substring(selectIndex+SELECT.length(), whereIndex);
			}
		}
		parseSelectStatement(selectStatement.trim());
		// A "*" or empty select list produces no columns, so the rebuild fails.
		if (columns.size() == 0) {
			return false;
		}
		
		// The FROM clause ends at WHERE when WHERE comes after it; otherwise the substring starts
		// at FROM itself and runs to the end.
		if (fromIndex != -1) {
			if (whereIndex > fromIndex) {
				fromStatement = query.substring(fromIndex+FROM.length(), whereIndex);
			} else {
				fromStatement = query.substring(fromIndex);
			}
			parseFromStatement(fromStatement.trim());
		}
		
		if (whereIndex != -1) {
			if (orderByIndex > whereIndex) {
				whereStatement = query.substring(whereIndex+WHERE.length(), orderByIndex);
			} else {
				whereStatement = query.substring(whereIndex);
			}
			parseWhereStatement(whereStatement.trim());
		}
		
		// Only the ORDER BY parser can reject a query; the FROM and WHERE parsers only fill maps.
		if (orderByIndex != -1) {
			orderByStatement = query.substring(orderByIndex+ORDER_BY.length()).trim();
			if (! parseOrderByStatement(orderByStatement)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Non-SQL only. For each column it finds "?name" as a whole word and takes the word just
	 * before it. The first preceding word that contains ':' is stored as that variable's id; words
	 * without ':' move the search to the next occurrence.
	 */
	private void parseWhereStatement(String whereStatement) {
		if (isSQL) {
			return;
		}
		
		for (TableColumn column : columns) {
			String name = '?' + column.getVariableName();
			int index = indexOfWholeWord(whereStatement, name);
			while (index >=0 && index < whereStatement.length()) {
				// Walk back over whitespace to the last character of the preceding word; the word
				// then starts after the previous space.
				int end = index-1;
				while (end > 0 && Character.isWhitespace(whereStatement.charAt(end))) {
					--end;
				}
				int start = whereStatement.lastIndexOf(' ', end)+1;
				if (start != -1) {
					String tableName = whereStatement.substring(start, end+1);
					if (tableName.indexOf(':') != -1) {
						tableNameToDomainNameMap.put(column.getVariableName(), tableName);
						break;
					}
				}
				index = indexOfWholeWord(whereStatement, name, index + name.length());
			}
		}
	}

	/**
	 * Assigns a 1-based sort position and a direction to each column named in ORDER BY; it returns
	 * false only on a direction or syntax it does not accept.
	 */
	private boolean parseOrderByStatement(String orderByStatement) {
		if (isSQL) {
			List<String> parts = findSelectElements(orderByStatement);
			for (int i=0; i<parts.size(); ++i) {
				String variableName = parts.get(i).trim();
				String sortType = QueryBuilderConstants.asc;
				// The text after the last space must be asc or desc, ignoring case, and is
				// lowercased. For "a.NAME desc" the column is "a.NAME" and the type is "desc"; any
				// other trailing word rejects the query.
				int index = variableName.lastIndexOf(' ');
				if (index != -1) {
					sortType = variableName.substring(index).toLowerCase().trim();
					variableName = variableName.substring(0, index).trim();
					if (! QueryBuilderConstants.desc.equalsIgnoreCase(sortType) &&
							! QueryBuilderConstants.asc.equalsIgnoreCase(sortType)) {
						return false;
					}
				}
				// The first item that matches no column ends processing with success, so later
				// items get no sort order.
				TableColumn column = findTableColumn(variableName);
				if (column == null) {
					return true;
				}
				column.setSortOrder(String.valueOf(i+1));
				column.setSortType(sortType);
			}
			return true;
		}
		
		// The non-SQL form is scanned one '?' at a time, accepting "?x" or "ASC(?x)"/"DESC(?x)"
		// items.
		int sortOrder = 0;
		int startIndex = 0;
		while (true) {
			int start = orderByStatement.indexOf('?', startIndex);
			if (start == -1) {
				break;
			}
			int end = skipToNextSpace(orderByStatement, start);
			
			String variableName;
			String prefix = orderByStatement.substring(startIndex, start).trim();
			String sortType = QueryBuilderConstants.asc;
			if (prefix.length() == 0) {
				variableName = orderByStatement.substring(start+1, end);
			} else if (prefix.endsWith("(") && orderByStatement.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
				variableName = orderByStatement.substring(start+1, end-1);
				String type = prefix.substring(0, prefix.length()-1);
				// A direction is kept as written, such as "DESC"; any other function name before
				// '(' leaves the default asc.
				if (type.equalsIgnoreCase(QueryBuilderConstants.asc) ||
						type.equalsIgnoreCase(QueryBuilderConstants.desc)) {
					sortType = type;
				}
			} else {
				return false;
			}
			
			TableColumn column = findTableColumn(variableName);
			// The position counter moves only for matched columns, so unmatched variables leave no
			// gaps.
			if (column != null) {
				column.setSortOrder(String.valueOf(++sortOrder));
				column.setSortType(sortType);
			}
			startIndex = end+1;
			if (startIndex >= orderByStatement.length()) {
				break;
			}
		}
		return true;
	}

	/**
	 * Resolves an ORDER BY item to a select-list entry. An exact match on the full text against
	 * columnName wins at once. Otherwise it collects entries whose columnName equals the part
	 * after the first dot, or, when there is no qualifier, whose alias equals it; a single
	 * candidate is returned, and no match or several give null.
	 */
	private TableColumn findTableColumn(String columnId) {
		String variableName = columnId;
		int dotIndex = variableName.indexOf('.');
		String tableId = null;
		if (dotIndex != -1) {
			tableId = variableName.substring(0, dotIndex);
			variableName = variableName.substring(dotIndex+1);
		}
		
		// Unwraps "CONCAT(COALESCE(t.col, ...": the qualifier text "CONCAT(COALESCE(t" shrinks to
		// "T", and the name is cut at the first comma to "col", so the lookup becomes "T.col" when
		// both parts are valid names.
		if (tableId != null) {
			String tableUpper = tableId.toUpperCase();
			if (tableUpper.startsWith("CONCAT")) { //$NON-NLS-1$
				tableUpper = tableUpper.substring(6).trim();
				if (tableUpper.startsWith("(")) { //$NON-NLS-1$
					tableUpper = tableUpper.substring(1).trim();
					if (tableUpper.startsWith("COALESCE")) { //$NON-NLS-1$
						tableUpper = tableUpper.substring(8).trim();
						int endIndex = variableName.indexOf(',');
						if (tableUpper.startsWith("(") && endIndex != -1) { //$NON-NLS-1$
							tableUpper = tableUpper.substring(1).trim();
							String prefixName = variableName.substring(0, endIndex);
							if (isVariableName(tableUpper) && isVariableName(prefixName)) {
								tableId = tableUpper;
								variableName = prefixName;
								columnId = tableUpper+'.'+prefixName;
							}
						}
					}
				}
			}
		}
		
		List<TableColumn> foundColumns = new ArrayList<TableColumn>();
		for (TableColumn column : columns) {
			if (columnId.equalsIgnoreCase(column.getColumnName())) {
				return column;
			} else if (variableName.equalsIgnoreCase(column.getColumnName())) {
				foundColumns.add(column);
			} else if (tableId == null && variableName.equalsIgnoreCase(column.getVariableName())) {
				foundColumns.add(column);
			}
		}
		if (foundColumns.size() == 1) {
			return foundColumns.get(0);
		}
		
		if (tableId != null) {
			for (TableColumn column : foundColumns) {
				if (tableId.equalsIgnoreCase(column.getTableId())) {
					foundColumns.add(column);
				}
			}
		}
		
		return null;
	}

	/**
	 * SQL only. It records the FROM tables and resolves each qualifier seen in the select list to
	 * its real table name.
	 */
	private void parseFromStatement(String fromStatement) {
		if (! isSQL) {
			return;
		}
		
		// Each comma-separated item keeps only its first word, so "S.T1 a, S.T2 b" gives S.T1 and
		// S.T2.
		String[] names = fromStatement.split(",");
		for (String name : names) {
			name = name.trim();
			int spaceIndex = name.indexOf(' ');
			if (spaceIndex != -1) {
				name = name.substring(0, spaceIndex);
			}
			tableNames.add(name);
		}
		
		// For each qualifier, the word before it in FROM is taken as its table: in "S.T1 a, S.T2
		// b", qualifier b maps to S.T2.
		for (String tableId : tableIdToNameMap.keySet()) {
			int start;
			int end = indexOfWholeWord(fromStatement, tableId);
			if (end != -1) {
				--end;
				while (end > 0 && Character.isWhitespace(fromStatement.charAt(end))) {
					--end;
				}
				start = fromStatement.lastIndexOf(' ', end)+1;
				if (start != -1) {
					String tableName = fromStatement.substring(start, end+1);
					tableIdToNameMap.put(tableId, tableName);
				}
			}
		}
	}

	/**
	 * Fills columns from the select list. SQL entries are split on top-level commas and may carry
	 * an alias, an aggregate modifier and a table qualifier. Entries of the other form are split
	 * on whitespace and reduced to their '?' variable name.
	 */
	private void parseSelectStatement(String selectStatement) {
		// DISTINCT is removed only when it is the first word, together with the one character
		// after it.
		int index = indexOfWholeWord(selectStatement, DISTINCT, 0);
		if (index == 0) {
			selectStatement = selectStatement.substring(DISTINCT.length()+1).trim();
		}
		
		// "*" names no columns, which later makes parseQueryString fail.
		if ("*".equals(selectStatement)) { //$NON-NLS-1$
			return;
		}
		
		String modifier;
		if (isSQL) {
			List<String> selectElements = findSelectElements(selectStatement);
			for (String selectElement : selectElements) {
				selectElement = selectElement.trim();
				modifier = null;
				// The last whole-word AS is the alias, so "CAST(x AS INT) AS y" gives alias y.
				int i = indexOfWholeWord(selectElement, AS, selectElement.length(), true);
				String variableName, columnName;
				// Without AS, both names are the element with its outer parentheses and whitespace
				// trimmed.
				if (i == -1) {
					variableName = columnName = trimParenthesis(selectElement);
				} else {
					variableName = selectElement.substring(i+AS.length()).trim();
					String columnDeclaration = selectElement.substring(0, i).trim();
					// An empty alias is read from the original query: after the element's first
					// occurrence, whitespace is skipped and the text of a quoted string is taken.
					// Any other character leaves the alias empty.
					if (variableName.isEmpty()) {
						i = queryString.indexOf(selectElement);
						if (i != -1) {
							i += selectElement.length();
							while (i < queryString.length()) {
								char ch = queryString.charAt(i);
								if (Character.isWhitespace(ch)) {
									++i;
									continue;
								} else if (ch == '"' || ch == '\'') {
									++i;
									StringBuffer sb = new StringBuffer();
									char quote = ch;
									while (i < queryString.length()) {
										ch = queryString.charAt(i);
										if (ch == quote) {
											variableName = sb.toString();
											break;
										}
										sb.append(ch);
										++i;
									}
									break;
								}
								break;
							}
						}
					}
					// For "COUNT(t.id)", trimming gives "COUNT(t.id", the column name becomes
					// "t.id" and the modifier becomes "COUNT", because that prefix is an aggregate
					// name.
					String word = trimParenthesis(columnDeclaration);
					
					i = word.indexOf('(');
					if (i == -1) {
						columnName = word;
					} else {
						columnName = extractColumnName(columnDeclaration);
						if (isVariableName(columnName)) {
							String operation = word.substring(0, i);
							if (isModifierOperation(operation)) {
								modifier = operation;
							}
						}
					}
				}
				// The qualifier comes from the alias first, then from the column name. It is kept
				// only when it is a valid name, and it maps to itself until parseFromStatement
				// resolves it.
				String tableId = null;
				i = variableName.indexOf('.');
				if (i != -1) {
					tableId = variableName.substring(0, i);
				} else {
					i = columnName.indexOf('.');
					if (i != -1) {
						tableId = columnName.substring(0, i);
					}
				}
				if (tableId != null) {
					if (isVariableName(tableId)) {
						tableIdToNameMap.put(tableId, tableId);						
					} else {
						tableId = null;
					}
				}
				columns.add(new TableColumn(tableId, columnName, variableName, modifier));
			}
			return;
		}
		
		// For "(COUNT(?x) AS ?n)" the last AS is at 11, the '?' after it is at 14, and trimming
		// "n)" gives the variable "n"; with no '?' the whole element is used.
		List<String> selectElements = findSelectElements(selectStatement);
		for (String selectElement : selectElements) {
			selectElement = selectElement.trim();
			int i = indexOfWholeWord(selectElement, AS, selectElement.length(), true);
			if (i == -1) {
				index = selectElement.indexOf('?');
			} else {
				index = selectElement.indexOf('?', i);
			}
			String variableName = trimParenthesis(selectElement.substring(index+1));
			columns.add(new TableColumn(null /*tableId*/, variableName, variableName, null));
		}
	}
		
	/**
	 * Matches, ignoring case, the aggregate names plus custom; only the first five are typed as
	 * integers in outputNewColumn.
	 */
	private static boolean isModifierOperation(String operation) {
		if (! QueryBuilderConstants.count.equalsIgnoreCase(operation) &&
			! QueryBuilderConstants.avg.equalsIgnoreCase(operation) &&
			! QueryBuilderConstants.max.equalsIgnoreCase(operation) &&
			! QueryBuilderConstants.min.equalsIgnoreCase(operation) &&
			! QueryBuilderConstants.sum.equalsIgnoreCase(operation) &&
			! QueryBuilderConstants.custom.equalsIgnoreCase(operation)) {
			return false;
		}
		return true;
	}
	
	/**
	 * True when every alias starts with the prefix, comparing case; it is also true when there are
	 * no columns.
	 */
	private boolean isColumnNameCommonPrefix(String prefix) {
		for (TableColumn column : columns) {
			String name = column.getVariableName();
			if (! name.startsWith(prefix)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Expands around the first dot across letters, digits and _@#$ characters, so "SUM(t.amount)"
	 * gives "t.amount"; text without a dot is returned unchanged.
	 */
	private static String extractColumnName(String columnDeclaration) {
		int index = columnDeclaration.indexOf('.');
		if (index != -1) {
			String validVarNameChars = "_@#$"; //$NON-NLS-1$
			int i = index - 1;
			for (; i >=0; --i) {
				char ch = columnDeclaration.charAt(i);
				if (! Character.isLetterOrDigit(ch) && validVarNameChars.indexOf(ch) == -1) {
					break;
				}
			}
			int start = i + 1;
			i = index + 1;
			for (; i < columnDeclaration.length(); ++i) {
				char ch = columnDeclaration.charAt(i);
				if (! Character.isLetterOrDigit(ch) && validVarNameChars.indexOf(ch) == -1) {
					break;
				}
			}
			return columnDeclaration.substring(start, i);
		}
		return columnDeclaration;
	}

	/**
	 * Splits at the delimiters found by endIndexOfSelectElement and trims each piece; it stops at
	 * the first empty piece.
	 */
	private List<String> findSelectElements(String selectStatement) {
		List<String> elements = new ArrayList<String>();
		int start = 0;
		int count = selectStatement.length();
		while (start < count) {
			int end = endIndexOfSelectElement(selectStatement, start);
			if (end <= start) {
				break;
			}
			elements.add(selectStatement.substring(start, end).trim());
			start = end + 1;
		}
		return elements;
	}

	/**
	 * Returns the index of the next delimiter outside parentheses, or the length: a comma in SQL
	 * mode, whitespace otherwise. Leading whitespace is skipped first; only parentheses are
	 * counted, and quote characters get no special handling.
	 */
	private int endIndexOfSelectElement(String selectStatement, int start) {
		int count = selectStatement.length();
		int openParenthesisCount = 0;
		int index = start;
		while (index < count) {
			char ch = selectStatement.charAt(index);
			if (! Character.isWhitespace(ch)) {
				break;
			}
			++index;
		}
		while (index < count) {
			char ch = selectStatement.charAt(index);
			if ((isSQL && ch == ',') || (!isSQL && Character.isWhitespace(ch))) {
				if (openParenthesisCount <= 0) {
					break;
				}
			} else if (ch == '(') {
				++openParenthesisCount;
			} else if (ch == ')') {
				--openParenthesisCount;
			}
			++index;
		}
		return index;
	}

	/**
	 * Reads the old JSON and fills resultColumnList and the default field, domain and label data;
	 * it fails when resultColumns is missing or empty.
	 */
	private boolean parseOldBuilderOutput() {
		JsonNode rootNode = JSONUtils.load(oldQueryBuilderOutput);
		queryBuilder = rootNode.get(QueryBuilderConstants.queryBuilder);
		JsonNode resultColumns = queryBuilder.get(QueryBuilderConstants.resultColumns);
		if (resultColumns == null || resultColumns.size() == 0) {
			return false;
		}
		for (Iterator<JsonNode> it = resultColumns.getElements(); it.hasNext();) {
			JsonNode resultColumn = it.next();
			if (resultColumn == null) {
				continue;
			}
			resultColumnList.add(resultColumn);
			JsonNode column = resultColumn.get(QueryBuilderConstants.resultColumn);
			if (column == null) {
				continue;
			}
			// Only the first column that has a resultColumn object supplies the default field
			// list.
			if (defaultColumnFields.size() == 0) {
				defaultColumnFields = getFieldNames(column);
			}
			String domainName = JSONUtils.getString(column, QueryBuilderConstants.domain);
			String domainLabel = JSONUtils.getString(column, QueryBuilderConstants.domainLabel);
			// Custom-domain columns add nothing to the defaults, and later columns overwrite the
			// defaults set by earlier ones.
			if (domainName != null && ! QueryBuilderConstants.CustomDomain.equals(domainName)) {
				domainNameToLabelMap.put(domainName, domainLabel);
				if (domainLabel != null) {
					defaultDomainLabel = domainLabel;
				}
				if (isSQL) {
					// A SQL domain "P:S.T" sets the default prefix to "P" and maps table "S.T" to
					// "P:S.T".
					int i = domainName.indexOf(':');
					if (i != -1) {
						defaultDomainId = domainName.substring(0, i);
						String tableName = domainName.substring(i+1);
						tableNameToDomainNameMap.put(tableName, domainName);
					}
				} else {
					defaultDomainId = domainName;
				}
			}
		}
		return true;
	}
	
	/**
	 * Builds one {"resultColumn": {...}} entry per parsed column, in select order. An old column
	 * is reused when it matches and has a real domain; otherwise a new one is built.
	 */
	private String buildResultColumns() {
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		int count = columns.size();
		for (int columnIndex = 0; columnIndex < count; ++columnIndex) {
			if (columnIndex > 0) {
				sb.append(',');
			}
			TableColumn column = columns.get(columnIndex);
			String selectVarName = column.getVariableName();
			String columnDeclaration = column.getColumnName();
			// The alias is used as the column name unless it has no dot and the declaration is a
			// valid dotted name such as "t.col".
			String columnName = selectVarName;
			int index = columnName.lastIndexOf('.');
			if (index == -1 && isVariableName(columnDeclaration)) {
				index = columnDeclaration.lastIndexOf('.');
				if (index != -1) {
					columnName = columnDeclaration;
				}
			}
			String domainName = null;
			// "a.NAME" with a mapped to S.T and S.T mapped to "P:S.T" gives domain "P:S.T" and
			// name "NAME"; an unmapped table falls back to the default prefix plus ':' plus the
			// table name.
			if (isSQL) {
				index = columnName.lastIndexOf('.');
				if (index != -1) {
					String tableId = columnName.substring(0, index);
					columnName = columnName.substring(index+1);
					String tableName = tableIdToNameMap.get(tableId);
					domainName = tableNameToDomainNameMap.get(tableName);
					if (domainName == null && defaultDomainId.length() > 0) {
						domainName = defaultDomainId+':'+tableName;
					}
				} else if (! tableNames.isEmpty()) {
					domainName = defaultDomainId+':'+tableNames.get(0);
				}
			} else {
				domainName = defaultDomainId;
			}
			
			sb.append("{\"").append(QueryBuilderConstants.resultColumn); //$NON-NLS-1$
			sb.append("\": { ");//$NON-NLS-1
			
			JsonNode customDomainColumn = null;
			// A matched old column in a custom domain is not copied; it becomes the template for a
			// new column.
			JsonNode resultColumn = findResultColumn(resultColumnList, selectVarName, domainName);
			if (resultColumn != null) {
				JsonNode columnNode = resultColumn.get(QueryBuilderConstants.resultColumn);
				String domain = JSONUtils.getString(columnNode, QueryBuilderConstants.domain);
				if (domain != null && ! QueryBuilderConstants.CustomDomain.equals(domain)) {
					outputColumn(column, columnNode, sb);
					continue;
				}
				customDomainColumn = columnNode;
			}
			
			outputNewColumn(column, customDomainColumn, domainName, columnName, sb);
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Writes the inner object of a new column. It takes fields from the template, or the defaults,
	 * and fills domain, label, id, type, name and sort values from the parsed column, then adds
	 * aggregate filter fields when there is a modifier.
	 */
	private void outputNewColumn(TableColumn tableColumn, JsonNode resultColumn, String domainName, String columnName, StringBuffer sb) {
		List<String> fields = null;
		Map<String, String> nameValueMap = new HashMap<String, String>();
		if (resultColumn != null) {
			fields = getFieldNames(resultColumn);
			nameValueMap = getFieldNameValueMap(resultColumn);
		}
		
		// Without a template the shared default list is used, and the sort fields are added to it
		// so every column can carry a sort order.
		if (fields == null) {
			fields = defaultColumnFields;
		}
		
		if (! fields.contains(QueryBuilderConstants.sortOrder)) {
			fields.add(QueryBuilderConstants.sortOrder);
		}
		if (! fields.contains(QueryBuilderConstants.sortType)) {
			fields.add(QueryBuilderConstants.sortType);
		}
		
		String columnId = null;
		if (isSQL) {
			if (domainName != null) {
				columnId = domainName+'.'+columnName;
			}
			final String viewResource = ":RIDW.VW_RESOURCE";//$NON-NLS-1
			
			// A FULL_NAME column from the resource view is rewritten to the request view's
			// owner-name column with the label "Owner".
			if (domainName != null && domainName.endsWith(viewResource) && columnName.equalsIgnoreCase("FULL_NAME")) { //$NON-NLS-1$
				String prefix = domainName.substring(0, domainName.length()-viewResource.length()+1);
				domainName = prefix + "RIDW.VW_REQUEST"; //$NON-NLS-1$
				columnId = prefix + "RIDW_VW_REQUEST_OWNER_NAME"; //$NON-NLS-1$
				String label = "\"Owner\""; //$NON-NLS-1$
				nameValueMap.put(QueryBuilderConstants.customLabel, label);
				nameValueMap.put(QueryBuilderConstants.filterLabel, label);
			}
		} else {
			// In the non-SQL mode the id is the prefixed word found before the variable in WHERE,
			// or null when none was found.
			columnId = tableNameToDomainNameMap.get(columnName);
		}
		
		boolean addComma = false;
		for (int i=0, fieldNameCount=fields.size(); i<fieldNameCount; ++i) {
			String field = fields.get(i);
			String mapValue = nameValueMap.get(field);
			String value = mapValue;
				// A parsed domain wins, then the template's value, then the custom-domain marker.
				if (QueryBuilderConstants.domain.equals(field)) {
					if (domainName != null) {
						value = domainName;
					} else if (value == null) {
						value = QueryBuilderConstants.CustomDomain;
					}
			} else if (QueryBuilderConstants.domainLabel.equals(field)) {
				String label = domainNameToLabelMap.get(domainName);
				if (label != null) {
					value = label;
				} else {
					value = defaultDomainLabel;
				}
			} else if (QueryBuilderConstants.id.equals(field)) {
				if (columnId != null) {
					value = columnId;
				} else if (value == null) {
					value = QueryBuilderConstants.CustomColumnId;
				}
			} else if (QueryBuilderConstants.variableType.equals(field)) {
				// The five aggregates other than custom produce an integer type; otherwise the
				// template's type is kept, or string when there is none.
				String modifier = tableColumn.getModifier();
				if (modifier != null) {
					String[] intOperator = {QueryBuilderConstants.count, QueryBuilderConstants.avg, QueryBuilderConstants.max, QueryBuilderConstants.min, QueryBuilderConstants.sum};
					for (String op : intOperator) {
						if (op.equalsIgnoreCase(modifier)) {
							value = "xsd:integer"; //$NON-NLS-1$
							break;
						}
					}
				}
				if (value == null) {
					value = "xsd:string"; //$NON-NLS-1$
				}
			} else if (QueryBuilderConstants.variableName.equals(field)) {
				// Only the text after the last dot is written, so alias "t.col" becomes "col".
				value = tableColumn.getVariableName();
				int index = value.lastIndexOf('.');
				if (index != -1) {
					value = value.substring(index+1);
				}
			} else if (QueryBuilderConstants.customLabel.equals(field) ||
						QueryBuilderConstants.filterLabel.endsWith(field)) {
				// A missing label is generated from the column name. A template label that equals
				// the column name ignoring case, with its quotes stripped, is replaced by the
				// column name itself.
				if (value == null) {
					value = createCustomLabel(tableColumn.getModifier(), columnName);
				} else {
					String stripped = value;
					if (stripped.startsWith(QUOTE) && stripped.endsWith(QUOTE)) {
						stripped = stripped.substring(1, stripped.length()-1);
					}
					if (columnName.equalsIgnoreCase(stripped)) {
						value = columnName;
					}
				}
			} else if (QueryBuilderConstants.sortOrder.equals(field)) {
				value = tableColumn.getSortOrder();
			} else if (QueryBuilderConstants.sortType.equals(field)) {
				value = tableColumn.getSortType();
			}

			// Null values are left out. The reference check separates template values, which are
			// already JSON text and are written raw, from computed values, which get quoted.
			if (value != null) {
				if (addComma) {
					sb.append(',');
				} else {
					addComma = true;
				}
				sb.append(QUOTE).append(field).append(QUOTE);
				sb.append(':');
				if (value != mapValue) {
					sb.append(encloseQuotes(value));
				} else {
					sb.append(value);
				}
			}
		}
		
		// With an aggregate, the filter operator is filterContains only when the modifier equals
		// count exactly, including case; every other modifier uses filterIs.
		String modifier = tableColumn.getModifier();
		if (modifier != null) {
			sb.append(',');
			sb.append(encloseQuotes(QueryBuilderConstants.modifier));
			sb.append(':').append(encloseQuotes(modifier));
			sb.append(',');
			sb.append(encloseQuotes(QueryBuilderConstants.filterOperator));
			sb.append(':');
			if (QueryBuilderConstants.count.equals(modifier)) {
				sb.append(encloseQuotes(QueryBuilderConstants.filterContains)); 
			} else {
				sb.append(encloseQuotes(QueryBuilderConstants.filterIs));
			}
			sb.append(",\"value\":[null],\"valueLabel\":\"\",\"relativeDateOp\":null,\"asPercentage\":false");
		}
		sb.append("}}");//$NON-NLS-1
	}

	/**
	 * Builds a readable label from a variable name by dropping the shared prefix, splitting at
	 * underscores and capitalising each word; the modifier is appended after ": ". "due_date" with
	 * modifier "max" gives "Due Date: Max".
	 */
	private String createCustomLabel(String modifier, String columnName) {
		if (variableNameCommonPrefix == null && ! isSQL) {
			variableNameCommonPrefix = new String();
			String shortestName = null;
			for (TableColumn column : columns) {
				String variableName = column.getVariableName();
				if (shortestName == null) {
					shortestName = variableName;
				} else if (shortestName.length() > variableName.length()) {
					shortestName = variableName;
				}
			}
			
			// Tries the shortest alias, then shorter prefixes ending at each '_'. For "task_id"
			// and "task_name": "task_id" is not shared, lastIndexOf gives 4, and "task_" is
			// shared, so it becomes the prefix. columns is non-empty here because parseQueryString
			// rejects an empty select list.
			int index = shortestName.length();
			String prefix = shortestName;
			while (index > 0) {
				if (isColumnNameCommonPrefix(prefix)) {
					variableNameCommonPrefix = prefix;
					break;
				}
				index = prefix.lastIndexOf('_', index);
				if (index > 0) {
					prefix = prefix.substring(0, index+1);
					--index;
				}
			}
		}
		
		String shortName = columnName;
		if (variableNameCommonPrefix != null && variableNameCommonPrefix.length() > 0 && shortName.startsWith(variableNameCommonPrefix)) {
			shortName = shortName.substring(variableNameCommonPrefix.length());
		}
		
		StringBuffer sb = new StringBuffer();
		String[] words = shortName.split("_"); //$NON-NLS-1$
		for (String word : words) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(capitalize(word.trim()));
		}
		
		if (modifier != null) {
			sb.append(": "); //$NON-NLS-1$
			sb.append(capitalize(modifier));
		}
		return sb.toString();
	}
	
	/**
	 * Uppercases the first character and lowercases the rest, except that an uppercase letter
	 * after a lowercase one keeps its case and gets a space first: "dueDate" gives "Due Date" and
	 * "DUE" gives "Due".
	 */
	private static String capitalize(String word) {
		StringBuffer sb = new StringBuffer();
		int count = word.length();
		for (int i=0; i < count; ++i) {
			char ch = word.charAt(i);
			if (i == 0) {
				ch = Character.toUpperCase(ch);
			} else if (Character.isUpperCase(ch) && Character.isLowerCase(word.charAt(i-1))) {
				sb.append(' ');
			} else {
				ch = Character.toLowerCase(ch);
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Wraps the value in double quotes unless it already starts or ends with one.
	 */
	private static String encloseQuotes(String value) {
		if (! value.startsWith(QUOTE) && ! value.endsWith(QUOTE)) {
			return QUOTE + value + QUOTE;
		}
		return value;
	}

	/**
	 * Copies an old column's fields as raw JSON text, adding or dropping the sort fields to match
	 * what ORDER BY set. The custom-domain early return leaves the object unclosed, but
	 * buildResultColumns calls this only for real domains.
	 */
	private void outputColumn(TableColumn tableColumn, JsonNode resultColumn, StringBuffer sb) {
		JsonNode column = resultColumn;
		String domain = JSONUtils.getString(column, QueryBuilderConstants.domain);
		if (domain == null || QueryBuilderConstants.CustomDomain.equals(domain)) {
			return;
		}
		List<String> fieldNames = getFieldNames(column);
		Map<String, String> nameValueMap = getFieldNameValueMap(column);
		String sortOrder = tableColumn.getSortOrder();
		// A column no longer in ORDER BY loses its old sort fields; a sorted one gets quoted
		// values, appended when the template lacked them.
		if (sortOrder == null) {
			nameValueMap.remove(QueryBuilderConstants.sortOrder);
			nameValueMap.remove(QueryBuilderConstants.sortType);
			fieldNames.remove(QueryBuilderConstants.sortOrder);
			fieldNames.remove(QueryBuilderConstants.sortType);
		} else {
			nameValueMap.put(QueryBuilderConstants.sortOrder, encloseQuotes(sortOrder));
			nameValueMap.put(QueryBuilderConstants.sortType, encloseQuotes(tableColumn.getSortType()));
			if (! fieldNames.contains(QueryBuilderConstants.sortOrder)) {
				fieldNames.add(QueryBuilderConstants.sortOrder);
			}
			if (! fieldNames.contains(QueryBuilderConstants.sortType)) {
				fieldNames.add(QueryBuilderConstants.sortType);
			}
		}
		
		boolean addComma = false;
		for (String field : fieldNames) {
			Object value = nameValueMap.get(field);
			if (value != null) {
				if (addComma) {
					sb.append(',');
				} else {
					addComma = true;
				}
				sb.append(QUOTE).append(field).append(QUOTE);
				sb.append(':')
					.append(value);
			}
		}
		sb.append("}}"); //$NON-NLS-1$
		resultColumnList.remove(resultColumn);
	}

	/**
	 * Matches old columns by variableName, ignoring case, after the last dot of the given name. A
	 * single match wins; with several, the first whose domain equals domainName is returned;
	 * otherwise null.
	 */
	private static JsonNode findResultColumn(List<JsonNode> resultColumns,
										String columnName, String domainName) {
		List<JsonNode> foundNodes = new ArrayList<JsonNode>();
		int i = columnName.lastIndexOf('.');
		if (i != -1) {
			columnName = columnName.substring(i+1);
		}
		for (JsonNode resultColumn : resultColumns) {
			JsonNode column = resultColumn.get(QueryBuilderConstants.resultColumn);
			String varName = JSONUtils.getString(column, QueryBuilderConstants.variableName);
			if (columnName.equalsIgnoreCase(varName)) {
				foundNodes.add(resultColumn);
			}
		}
		
		if (foundNodes.size() == 1) {
			return foundNodes.get(0);
		}
		
		if (domainName != null) {
			for (JsonNode resultColumn : foundNodes) {
				JsonNode column = resultColumn.get(QueryBuilderConstants.resultColumn);
				String domain = JSONUtils.getString(column, QueryBuilderConstants.domain);
				if (domainName.equals(domain)) {
					return resultColumn;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a new list of the node's field names in iteration order, so callers can change it
	 * freely.
	 */
	private static List<String> getFieldNames(JsonNode column) {
		List<String> fields = new ArrayList<String>();
		Iterator<String> it = column.getFieldNames();
		while (it.hasNext()) {
			String fieldName = it.next();
			fields.add(fieldName);
		}
		return fields;
	}
	
	/**
	 * Maps each field to its JSON text, so strings keep their quotes and objects stay serialized;
	 * an unquoted text value is wrapped.
	 */
	private static Map<String,String> getFieldNameValueMap(JsonNode column) {
		Map<String,String> map = new HashMap<String,String>();
		List<String> fieldNames = getFieldNames(column);
		for (String fieldName : fieldNames) {
			JsonNode value = column.get(fieldName);
			if (value != null) {
				String text = value.toString();
				if (value instanceof TextNode && ! text.startsWith(QUOTE) && ! text.endsWith(QUOTE)) {
					text = QUOTE + text + QUOTE;
				}
				map.put(fieldName, text);
			}
		}
		return map;
	}
	
	/**
	 * A valid name starts with a letter or _@#, followed by letters, digits, _@#$ or dots, so
	 * "t.col" qualifies and an empty string does not.
	 */
	private static boolean isVariableName(String name) {
		if (name.length() == 0) {
			return false;
		}
		char ch = name.charAt(0);
		if (! Character.isLetter(ch) && "_@#".indexOf(ch) == -1) { //$NON-NLS-1$
			return false;
		}
		for (int i=1; i < name.length(); ++i) {
			ch = name.charAt(i);
			if (! Character.isLetterOrDigit(ch) && "_@#$".indexOf(ch) == -1 && ch != '.') { //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Strips leading '(' and trailing ')' along with whitespace, without balancing them:
	 * "COUNT(x)" becomes "COUNT(x".
	 */
	private static String trimParenthesis(String text) {
		if (text == null) {
			return text;
		}
		char ch;
		int start = 0;
		int end = text.length();
		while (start < end) {
			ch = text.charAt(start);
			if (ch != '(' && ! Character.isWhitespace(ch)) {
				break;
			}
			++start;
		}
		while (end > start) {
			ch = text.charAt(end-1);
			if (ch != ')' && ! Character.isWhitespace(ch)) {
				break;
			}
			--end;
		}
		if (start > 0 || end < text.length()) {
			text = text.substring(start, end);
		}
		return text;
	}
	
	/**
	 * Case-insensitive scan that skips parenthesised groups, counting nesting and quoted text
	 * inside them, and skips quoted literals. A hit needs whitespace, ')' or '}' before it and
	 * whitespace, '(' or '{' after it. Braces are not skipped as groups. It returns -1 for a null
	 * or empty keyword or when nothing matches.
	 */
	private static int indexOfTopLevelKeyWord(String sqlString, String keyWord, int startIndex) {
		if (keyWord == null || keyWord.length() == 0) {
			return -1;
		}
		keyWord = keyWord.toUpperCase();
		sqlString = sqlString.toUpperCase();
		char firstChar = keyWord.charAt(0);
		int length = sqlString.length();
		for (int i=startIndex; i < length; ++i) {
			char ch = sqlString.charAt(i);
			// After the inner loop, i rests on the closing parenthesis, and the outer increment
			// moves past it.
			if (ch == '(') {
				int count = 1;
				while (count > 0 && ++i < length) {
					ch = sqlString.charAt(i);
					if (ch == ')') {
						--count;
					} else if (ch == '(') {
						++count;
					} else if (ch == '\'' || ch == '"') {
						while (++i < length && ch != sqlString.charAt(i));
					}
				}
			} else if (ch == '\'' || ch == '"') {
				while (++i < length && ch != sqlString.charAt(i));
			} else if (ch == firstChar && sqlString.startsWith(keyWord, i)) {
				if (i > 0) {
					char c = sqlString.charAt(i-1);
					if (! Character.isWhitespace(c) && c != ')' && c != '}') {
						continue;
					}
				}
				int endIndex = i+keyWord.length();
				if (endIndex < length) {
					char c = sqlString.charAt(endIndex);
					if (! Character.isWhitespace(c) && c != '(' && c != '{') {
						continue;
					}
				}
				return i;
			}
		}
		return -1;
	}
}
