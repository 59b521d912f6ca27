/*
 * Rebuilds the query-builder JSON from a hand-edited query string and the builder's previous JSON
 * output, so that its result columns match the columns the query now selects. The public entry
 * point first collapses whitespace and removes quoted text from the query. It then splits the
 * query into SELECT, FROM, WHERE and ORDER BY clauses and fills the shared column list and lookup
 * maps from them. Next it reads the old output for templates, domains and labels. Last, it writes
 * one result-column object per parsed column and puts the new array in place of the old one. The
 * isSQL flag picks between SQL parsing (table aliases and AS clauses) and variable parsing, where
 * names start with '?'. All parse state lives in instance fields, so each instance parses once,
 * and the finished string is cached in result.
 */
package com.ibm.team.integration.reporting.model.utils;

import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.TextNode;

public class QueryStringParser {
	
	/**
	 * One entry of the parsed SELECT list: the column expression, the name it is exposed as, an
	 * optional table alias and aggregate function, plus the ORDER BY position and direction, which
	 * stay null when the column is not sorted.
	 */
	private static class TableColumn {
		private String columnName;
	    private String variableName;
	    private String tableId;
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
	
	private static String SELECT = "SELECT";
	private static String FROM = "FROM";
	private static String WHERE = "WHERE";
	private static String ORDER_BY = "ORDER BY";
	private static String DISTINCT = "DISTINCT";
	private static String AS = "AS";
	private static String QUOTE = "\"";
	
	private String queryString;
	private String oldQueryBuilderOutput;
	/**
	 * Cached output: set by the constructor for a blank query or after a successful rebuild, and
	 * returned as is by later calls.
	 */
	private String result;
	
	/**
	 * Parsed SELECT columns in query order; the output array follows this order.
	 */
	private List<TableColumn> columns = new ArrayList<TableColumn>();
	/**
	 * Maps each table alias seen in SELECT to itself at first, then parseFromStatement replaces
	 * the value with the real table name that comes before the alias in FROM.
	 */
	private Map<String,String> tableIdToNameMap = new HashMap<String,String>();
	/**
	 * First word of each comma-separated FROM item, so aliases are dropped; the first entry is the
	 * fallback table for columns that have no alias.
	 */
	private List<String> tableNames = new ArrayList<String>();
	
	/**
	 * Field names of the first old result column, used as the template for new columns when no
	 * custom column can be reused.
	 */
	private List<String> defaultColumnFields = new ArrayList<String>();
	private String defaultDomainId = new String();
	private String defaultDomainLabel = new String();
	private Map<String,String> domainNameToLabelMap = new HashMap<String,String>();
	/**
	 * In SQL mode keyed by table name and holding the old domain name; in variable mode
	 * parseWhereStatement keys it by variable name and stores the predicate that comes before that
	 * variable.
	 */
	private Map<String,String> tableNameToDomainNameMap = new HashMap<String,String>();
	/**
	 * Old result-column elements, searched by name when each new column is written.
	 */
	private List<JsonNode> resultColumnList = new ArrayList<JsonNode>();
	private JsonNode queryBuilder;
	
	private boolean isSQL = true;
	/**
	 * Null until createCustomLabel first computes the prefix that all variable names share; it is
	 * only computed in variable mode.
	 */
	private String variableNameCommonPrefix;
	
	public QueryStringParser(String queryString, boolean isSQL, String oldQueryBuilderOutput) {
		this.queryString = queryString;
		this.isSQL = isSQL;
		this.oldQueryBuilderOutput = oldQueryBuilderOutput;
		
		// An empty query leaves nothing to parse, so the old output is returned unchanged.
		if (queryString == null || queryString.trim().isEmpty()) {
			result = oldQueryBuilderOutput;
		}
	}
	
	/**
	 * Returns null if any stage fails: no SELECT, no columns, a bad ORDER BY, no old result
	 * columns, or JSON that does not load. Both the new result-column array and the whole document
	 * are loaded back with JSONUtils, and result is set only after both load.
	 */
	public String parseQueryAndRecreateQueryBuilderOutput() {
		if (result != null) {
			return result;
		}
		
		// Strip out quoted literals and unnecessary whitespaces
		String query = stripUnsedData(queryString);
		if (!parseQueryString(query)) {
			return null;
		}
		if (!parseOldBuilderOutput()) {
			return null;
		}
		
		String resultColumsJson = buildResultColumns();
		JsonNode loadNode = JSONUtils.load(resultColumsJson);
		if (loadNode == null) {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("{\"").append(QueryBuilderConstants.queryBuilder); //$NON-NLS-1$
		sb.append("\":{ "); //$NON-NLS-1$
		// Copies every top-level builder field as raw JSON text, in the old node's order, and
		// swaps only the result-columns value for the rebuilt array.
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
		loadNode = JSONUtils.load(newBuilderOutput);
		if (loadNode == null) {
			return null;
		}
		
		result = newBuilderOutput;
		return result;
	}
	
	/**
	 * Returns the index of the first whitespace after the given position, or the string length if
	 * there is none. For "?a DESC(?b)" from 0 it returns 2.
	 */
	private static int skipToNextSpace(String s, int startQuotIndex) {
		int index = startQuotIndex + 1;
		int count = s.length();
		while (index < count) {
			if (Character.isWhitespace(s.charAt(index))) {
				break;
			}
			++index;
		}
		return index;
	}
	
	/**
	 * Collapses each whitespace run to one space, drops leading and trailing whitespace, and
	 * removes quoted text together with its quotes. For example SELECT  a AS "x" FROM t becomes
	 * SELECT a AS FROM t. The space before the quote sets prevCh, so the space after the quote is
	 * not added again. Keywords can then be found with single-space matching.
	 */
	private static String stripUnsedData(String s) {
		StringBuffer sb = new StringBuffer();
		char prevCh = ' ';
		int count = s.length();
		for (int i = 0; i < count; ++i) {
			char ch = s.charAt(i);
			if (Character.isWhitespace(ch)) {
				if (prevCh != ' ') {
					sb.append(' ');
					prevCh = ' ';
				}
				continue;
			}
			// If a quote is never closed, i is left unchanged, so only the quote character is
			// dropped and the rest of the text is kept.
			if (ch == '"' || ch == '\'') {
				for (int j = i + 1; j < count; ++j) {
					if (s.charAt(j) == ch) {
						i = j;
						break;
					}
				}
				continue;
			}
			sb.append(ch);
			prevCh = ch;
		}
		
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
			sb.setLength(sb.length() - 1);
		}
		
		return sb.toString();
	}

	private static int indexOfWholeWord(String sqlString, String keyWord) {
		return indexOfWholeWord(sqlString, keyWord, 0, false);
	}
	
	private static int indexOfWholeWord(String sqlString, String keyWord, int startIndex) {
		return indexOfWholeWord(sqlString, keyWord, startIndex, false);
	}
	
	/**
	 * Case-insensitive search for keyWord as a separate word, forward from startIndex or backward
	 * when lastFound is set. A match needs whitespace just before it, and no letter or digit just
	 * after it. Returns -1 when nothing matches. For "SELECT a.from_x FROM t" the first "from" is
	 * rejected because '.' comes before it, and the search moves on to the second one.
	 */
	private static int indexOfWholeWord(String sqlString, String keyWord, int startIndex, boolean lastFound) {
		keyWord = keyWord.toUpperCase();
		String s = sqlString.toUpperCase();
		int i = startIndex;
		do {
			 if (lastFound) {
				 i = s.lastIndexOf(keyWord, i);
			 } else {
				 i = s.indexOf(keyWord, i);
			 }
			// A match inside the string must have whitespace before it, so "x,FROM" is not treated
			// as a keyword.
			if (i > 0) {
				int start = i-1;
				int end = i + keyWord.length();
				boolean found = true;
				if (start >= 0 && !Character.isWhitespace(s.charAt(start))) {
					found = false;
				}
				if (end < s.length() && Character.isLetterOrDigit(s.charAt(end))) {
					found = false;
				}
				if (found) {
					return i;
				}
			} else if (i == 0) {
				int end = i + keyWord.length();
				if (end < s.length() && Character.isWhitespace(s.charAt(end))) {
					return i;
				}
			} else {
				return i;
			}
			// Moves past the rejected match, forward or backward, so the next indexOf or
			// lastIndexOf call finds a different occurrence.
			if (lastFound) {
				i -= keyWord.length();
			} else {
				i += keyWord.length();
			}
		} while (i != -1);
		return i;
	}
	
	/**
	 * Splits the stripped query into its clauses. Each keyword is searched for only after SELECT,
	 * and the select list ends at FROM, or at WHERE when there is no FROM. Fails when SELECT is
	 * missing, when the select list ends nowhere, when no columns are found, or when ORDER BY
	 * cannot be read.
	 */
	private boolean parseQueryString(String query) {
		int selectIndex = indexOfWholeWord(query, SELECT);
		if (selectIndex == -1) {
			return false;
		}
		
		int fromIndex = indexOfWholeWord(query, FROM, selectIndex);
		int whereIndex = indexOfWholeWord(query, WHERE, selectIndex);
		// ORDER BY is matched with a single space between the words; this works because stripping
		// has already collapsed whitespace runs to one space.
		int orderByIndex = indexOfWholeWord(query, ORDER_BY, selectIndex);
		String selectStatement;
		if (fromIndex != -1) {
			selectStatement = query.substring(selectIndex + SELECT.length(), fromIndex);
		} else {
			if (whereIndex == -1) {
				return false;
			}
			selectStatement = query.substring(selectIndex + SELECT.length(), whereIndex);
		}
		
		// The SELECT list is parsed first because it registers the table aliases that
		// parseFromStatement then resolves to table names.
		parseSelectStatement(selectStatement.trim());
		if (columns.size() == 0) {
			return false;
		}
		
		if (fromIndex != -1) {
			String fromStatement;
			// The FROM clause ends at WHERE when WHERE comes after FROM; otherwise it runs to the
			// end of the query.
			if (whereIndex > fromIndex) {
				fromStatement = query.substring(fromIndex + FROM.length(), whereIndex);
			} else {
				fromStatement = query.substring(fromIndex + FROM.length());
			}
			parseFromStatement(fromStatement.trim());
		}
		
		if (whereIndex != -1) {
			String whereStatement;
			if (orderByIndex != -1) {
				whereStatement = query.substring(whereIndex + WHERE.length(), orderByIndex);
			} else {
				whereStatement = query.substring(whereIndex);
			}
			parseWhereStatement(whereStatement.trim());
		}
		
		if (orderByIndex != -1) {
			// Everything after ORDER BY is the sort list; the keyword itself is skipped.
			String orderByStatement = query.substring(orderByIndex + ORDER_BY.length()).trim();
			if (!parseOrderByStatement(orderByStatement)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Variable mode only. For each column it looks for ?name as a separate word in the WHERE text
	 * and takes the token just before it. The first such token that contains ':' is stored as that
	 * variable's predicate. In "?s ns:title ?title" the column title maps to ns:title.
	 */
	private void parseWhereStatement(String whereStatement) {
		if (isSQL) {
			return;
		}
		for (TableColumn column : columns) {
			
			String name = '?' + column.getVariableName();
			int index = indexOfWholeWord(whereStatement, name);
			while (index >= 0 && index < whereStatement.length()) {
				int end = index - 1;
				while (end > 0) {
					if (!Character.isWhitespace(whereStatement.charAt(end))) {
						break;
					}
					--end;
				}
				// The token starts just after the last space before end; end has already moved
				// back over the whitespace before the variable.
				int start = whereStatement.lastIndexOf(' ', end) + 1;
				if (start != -1) {
					String tableName = whereStatement.substring(start, end+1);
					if ((tableName.indexOf(':') != -1)) {
						tableNameToDomainNameMap.put(column.getVariableName(), tableName);
						break;
					}
				}
				index = indexOfWholeWord(whereStatement, name, index + name.length());
			}
		}
	}
	
	/**
	 * Gives each sorted column a 1-based sort position and a direction. In SQL mode the position
	 * is the item's place in the comma list. In "b DESC, a", b gets 1 and desc, and a gets 2 and
	 * asc; any last word other than asc or desc makes the whole parse fail.
	 */
	private boolean parseOrderByStatement(String orderByStatement) {
		
		if (isSQL) {
			String[] parts = orderByStatement.split(",");
			for (int i = 0; i < parts.length; ++i) {
				String variableName = parts[i].trim();
				String sortType = QueryBuilderConstants.asc;
				int index = variableName.lastIndexOf(' ');
				if (index != -1) {
					sortType = variableName.substring(index).toLowerCase().trim();
					variableName = variableName.substring(0, index).trim();
					if (!(QueryBuilderConstants.desc.equalsIgnoreCase(sortType) || QueryBuilderConstants.asc.equalsIgnoreCase(sortType))) {
						return false;
					}
				}
				TableColumn column = findTableColumn(variableName);
				if (column == null) {
					// When an item names no known column, parsing stops and reports success, so
					// the items after it get no sort order.
					return true;
				}
				column.setSortOrder(String.valueOf(i+1));
				column.setSortType(sortType);
			}
			return true;
		}
		
		// Variable mode counts only items that match a column. In "?a DESC(?b)", ?a is read with
		// an empty prefix as ascending order 1. The second item has the prefix "DESC(", the
		// statement ends with ')', and ?b becomes descending order 2. Any other text before a
		// variable makes the parse fail.
		int sortOrder = 0;
		int startIndex = 0;
		do {
			int start = orderByStatement.indexOf('?', startIndex);
			if (start == -1) {
				break;
			}
			int end = skipToNextSpace(orderByStatement, start);
			String prefix = orderByStatement.substring(startIndex, start).trim();
			String sortType = QueryBuilderConstants.asc;
			String variableName;
			if (prefix.length() == 0) {
				variableName = orderByStatement.substring(start + 1, end);
			} else if (prefix.endsWith("(") && orderByStatement.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
				variableName = orderByStatement.substring(start + 1, end - 1);
				String type = prefix.substring(0, prefix.length() - 1);
				if (type.equalsIgnoreCase(QueryBuilderConstants.asc) || type.equalsIgnoreCase(QueryBuilderConstants.desc)) {
					sortType = type;
				} 
			} else {
				return false;
			}
			
			TableColumn column = findTableColumn(variableName);
			if (column != null) {
				++sortOrder;
				column.setSortOrder(String.valueOf(sortOrder));
				column.setSortType(sortType);
			}
			startIndex = end + 1;
		} while (startIndex < orderByStatement.length());
		
		return true;
	}

	/**
	 * Matches an ORDER BY item to a column without regard to case. An exact match on the full
	 * text, alias included, is returned at once. Otherwise the part after the first dot is
	 * compared with each column name. A column is returned only for a full match or for exactly
	 * one match on the bare name; no match leads to null.
	 */
	private TableColumn findTableColumn(String columnId) {
		
		String variableName = columnId;
		int i = variableName.indexOf('.');
		String tableId = null;
		if (i != -1) {
			tableId = variableName.substring(0, i);
			variableName = variableName.substring(i+1);
		}
		
		List<TableColumn> foundColumns = new ArrayList<TableColumn>();
		for (TableColumn column : columns) {
			if ((columnId.equalsIgnoreCase(column.getColumnName()))) {
				return column;
			}
			
			if ((variableName.equalsIgnoreCase(column.getColumnName()))) {
				foundColumns.add(column);
			}
		}
		
		if (foundColumns.size() == 1) {
			return foundColumns.get(0);
			
		} else if (tableId != null) {
			for (TableColumn column : foundColumns) {
				if (tableId.equalsIgnoreCase(column.getTableId())) {
					foundColumns.add(column);
				}
			}
		}
		
		return null;
	}

	/**
	 * SQL mode only; it must run after parseSelectStatement has registered the aliases. For
	 * "RIDW.VW_REQUEST r" and the alias r, it steps back over the whitespace before r and takes
	 * the word before it, RIDW.VW_REQUEST, as the table name.
	 */
	private void parseFromStatement(String fromStatement) {
		if (!isSQL) {
			return;
		}
		String[] names = fromStatement.split(","); //$NON-NLS-1$
		for (String name : names) {
			name = name.trim();
			int spaceIndex = name.indexOf(' ');
			if (spaceIndex != -1) {
				name = name.substring(0, spaceIndex);
			}
			tableNames.add(name);
		}
		
		// Calling put with an existing key only replaces a value, so the key set can safely be
		// iterated while it changes.
		Set<String> keySet = tableIdToNameMap.keySet();
		for (String tableId : keySet) {
			int end = indexOfWholeWord(fromStatement, tableId);
			if (end != -1) {
				
				// Skip the whitespace between the table name and its alias
				--end;
				while (end > 0) {
					if (!Character.isWhitespace(fromStatement.charAt(end))) {
						break;
					}
					--end;
				}
				
				// lastIndexOf returns -1 when there is no earlier space, so adding 1 starts the
				// name at index 0.
				int start = fromStatement.lastIndexOf(' ', end) + 1;
				if (start != -1) {
					String tableName = fromStatement.substring(start, end+1);
					tableIdToNameMap.put(tableId, tableName);
				}
			}
		}
	}

	/**
	 * Builds the column list. A leading DISTINCT is dropped first; the clause has single spaces,
	 * so DISTINCT.length() + 1 skips the word and the one space after it.
	 */
	private void parseSelectStatement(String selectStatement) {
		int index = indexOfWholeWord(selectStatement, DISTINCT, 0);
		if (index == 0) {
			selectStatement = selectStatement.substring(DISTINCT.length() + 1).trim();
		}
		
		if (isSQL) {
			List<String> selectElements = findSelectElements(selectStatement);
			for (String selectElement : selectElements) {
				
				selectElement = selectElement.trim();
				
				String variableName;
				String columnName;
				String modifier = null;
				// The last AS in the element is taken as the alias separator, so an AS inside a
				// nested expression does not split the element.
				int i = indexOfWholeWord(selectElement, AS, selectElement.length(), true);
				if (i == -1) {
					columnName = variableName = trimParenthesis(selectElement);
				} else {
					variableName = selectElement.substring(i+AS.length()).trim();
					String columnDeclaration = selectElement.substring(0,i).trim();
					if (variableName.isEmpty()) {
						// The alias was a quoted literal removed while stripping, read it from the original query
						i = queryString.indexOf(selectElement);
						// If the element text cannot be found as is in the original query, the
						// alias stays empty.
						if (i != -1) {
							i += selectElement.length();
							while (i < queryString.length()) {
								char ch = queryString.charAt(i);
								if (Character.isWhitespace(ch)) {
									++i;
									continue;
								}
								else if (ch == '"' || ch == '\'') {
									
									++i;
									StringBuffer sb = new StringBuffer();
									char quote = ch;
									while (i < queryString.length()){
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
					
					// trimParenthesis strips outer parentheses from each end separately, so
					// "MAX(x)" becomes "MAX(x". A '(' that remains marks a function call, and the
					// column name is then read from the untrimmed declaration.
					String word = trimParenthesis(columnDeclaration);
					i = word.indexOf('(');
					if (i == -1) {
						columnName = word;
						
					} else {
						
						// For "COUNT(r.ID) AS N" the column is r.ID and the modifier is COUNT. For
						// "COUNT(*)" there is no dot, the whole text fails isVariableName, and no
						// modifier is set.
						columnName = extractColumnName(columnDeclaration);
						if (isVariableName(columnName)) {
							String operation = word.substring(0,i);
							if (isModifierOperation(operation)) {
								modifier = operation;
							}
						}
					}
				}
				
				// The alias prefix comes from the exposed name if it has a dot, else from the
				// column expression. In "r.ID AS N" the prefix r comes from r.ID.
				String tableId = null;
				i = variableName.indexOf('.');
				if (i != -1) {
					tableId = variableName.substring(0,i);
				} else {
					i = columnName.indexOf('.');
					if (i != -1) {
						tableId = columnName.substring(0,i);
					}
				}
				if (tableId != null) {
					if (isVariableName(tableId)) {
						// A placeholder that maps the alias to itself; parseFromStatement replaces
						// the value when FROM names a table for it.
						tableIdToNameMap.put(tableId, tableId);
					} else {
						tableId = null;
					}
				}
				columns.add(new TableColumn(tableId, columnName, variableName, modifier));
			}
			return;
		}
		
		// Variable mode: each '?' followed by letters, digits or underscores becomes one column,
		// with the same column and variable name. "?a ?b_c" gives a and b_c.
		index = selectStatement.indexOf('?');
		while (index != -1) {
			int start = index + 1;
			int end = start;
			while (end < selectStatement.length()) {
				char ch = selectStatement.charAt(end);
				if (Character.isLetterOrDigit(ch) || ch == '_') {
					++end;
				} else {
					break;
				}
			}
			String variableName = selectStatement.substring(start, end);
			index = selectStatement.indexOf("?",end); //$NON-NLS-1$
			columns.add(new TableColumn(null, variableName, variableName, null));
		}
	}

	private static boolean isModifierOperation(String operation) {
		if (QueryBuilderConstants.count.equalsIgnoreCase(operation) || 
				QueryBuilderConstants.avg.equalsIgnoreCase(operation) ||
				QueryBuilderConstants.max.equalsIgnoreCase(operation) ||
				QueryBuilderConstants.min.equalsIgnoreCase(operation) ||
				QueryBuilderConstants.sum.equalsIgnoreCase(operation)) {
			return true;
		}
		return false;
	}

	/**
	 * True when every column's variable name starts with prefix, and also when there are no
	 * columns.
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
	 * Reads the identifier around the first dot, extending both ways over letters, digits and
	 * _@#$. "SUM(t.AMOUNT)" gives t.AMOUNT. Without a dot the declaration is returned unchanged.
	 */
	private static String extractColumnName(String columnDeclaration) {
		final String validVarNameChars = "_@#$"; //$NON-NLS-1$
		
		int index = columnDeclaration.indexOf('.');
		if (index != -1) {
			int i = index-1;
			while (i >= 0) {
				char ch = columnDeclaration.charAt(i);
				if (Character.isLetterOrDigit(ch) || validVarNameChars.indexOf(ch) != -1) {
					--i;
				} else {
					break;
				}
			}
			int start = i + 1;
			i = index+1;
			while (i < columnDeclaration.length()) {
				char ch = columnDeclaration.charAt(i);
				if (Character.isLetterOrDigit(ch) || validVarNameChars.indexOf(ch) != -1) {
					++i;
				} else {
					break;
				}
			}
			int end = i;
			
			return columnDeclaration.substring(start, end);
		}
		
		return columnDeclaration;
	}
	
	/**
	 * Splits the select list at commas that are not inside parentheses. "a, MAX(b, c) AS m" gives
	 * "a" and "MAX(b, c) AS m". Splitting stops at the first empty element.
	 */
	private List<String> findSelectElements(String selectStatement) {
		List<String> elements = new ArrayList<String>();
		int count = selectStatement.length();
		int start = 0;
		while (start < count) {
			int end = endIndexOfSelectElement(selectStatement, start);
			if (end <= start) {
				break;
			}
			elements.add(selectStatement.substring(start, end).trim());
			start = end+1;
		}
		return elements;
	}

	/**
	 * Returns the index of the first comma at parenthesis depth zero, or the string length when
	 * there is none.
	 */
	private int endIndexOfSelectElement(String selectStatement, int start) {
		int count = selectStatement.length();
		int index = start;
		int openParenthesisCount = 0;
		for (; index < count; ++index) {
			char ch = selectStatement.charAt(index);
			if (ch == ',') {
				if (openParenthesisCount > 0) {
					continue;
				} else {
					return index;
				}
			} else if (ch == '(') {
				++openParenthesisCount;
			} else if (ch == ')') {
				--openParenthesisCount;
			}
		}
		return index;
	}

	/**
	 * Reads the old builder output. Each element of the result-column array is kept for later
	 * matching. For each element with an inner result-column object, it records domain labels and
	 * the default domain. Elements with a custom or missing domain are kept but add no domain
	 * data. Fails when the array is missing or empty.
	 */
	private boolean parseOldBuilderOutput() {
		JsonNode rootNode = JSONUtils.load(oldQueryBuilderOutput);
		queryBuilder = rootNode.get(QueryBuilderConstants.queryBuilder);
		JsonNode resultColumns = queryBuilder.get(QueryBuilderConstants.resultColumns);
		if (resultColumns == null || resultColumns.size() == 0) {
			return false;
		}
		
		Iterator<JsonNode> it = resultColumns.getElements();
		while (it.hasNext()) {
			JsonNode resultColumn = it.next();
			if (resultColumn == null) {
				continue;
			}
			resultColumnList.add(resultColumn);
			
			JsonNode column = resultColumn.get(QueryBuilderConstants.resultColumn);
			if (column == null) {
				continue;
			}
			
			// Only the first inner column object sets the field template.
			if (defaultColumnFields.size() == 0) {
				defaultColumnFields = getFieldNames(column);
			}
			
			String domainName = JSONUtils.getString(column, QueryBuilderConstants.domain);
			String domainLabel = JSONUtils.getString(column, QueryBuilderConstants.domainLabel);
			
			if (domainName == null || QueryBuilderConstants.CustomDomain.equals(domainName)) {
				continue;
			}
			
			domainNameToLabelMap.put(domainName, domainLabel);
			// The last non-null label seen becomes the fallback label for domains that have no
			// label of their own.
			if (domainLabel != null) {
				defaultDomainLabel = domainLabel;
			}
			
			// SQL domain names look like id:table. The part before the first colon becomes the
			// default id, and the table is mapped back to the full domain name; the last domain
			// seen sets the default.
			if (isSQL) {
				int i = domainName.indexOf(':');
				if (i != -1) {
					defaultDomainId = domainName.substring(0,i);
					String tableName = domainName.substring(i+1);
					tableNameToDomainNameMap.put(tableName, domainName);
				}
			} else {
				defaultDomainId = domainName;
			}
		}
		
		return true;
	}
	
	/**
	 * Writes one result-column object per parsed column as a JSON array. An old column is reused
	 * when one matches by name and has a real domain; otherwise a new column is written, using a
	 * matching custom-domain column as its template if there is one.
	 */
	private String buildResultColumns() {
		StringBuffer sb = new StringBuffer();
		

		sb.append('[');
		int count = columns.size();
		for (int columnIndex = 0; columnIndex < count; ++columnIndex){
			
			if (columnIndex > 0) {
				sb.append(',');
			}
			
			TableColumn column = columns.get(columnIndex);
			String selectVarName = column.getVariableName();
			String columnDeclaration = column.getColumnName();
			int index;
			// Without an alias in the exposed name, a dotted plain column expression is used
			// instead, so "r.ID AS N" resolves through table r.
			String columnName = selectVarName;
			index = columnName.lastIndexOf('.');
			if (index == -1 && isVariableName(columnDeclaration)) {
				index = columnDeclaration.lastIndexOf('.');
				if (index != -1) {
					columnName = columnDeclaration;
				}
			}
			
			String domainName = null;
			// The domain is found through alias, then table name, then the old domain name, with a
			// fallback of defaultDomainId:table. A column without an alias uses the first FROM
			// table; in variable mode every column uses the default domain.
			if (isSQL) {
				index = columnName.lastIndexOf('.');
				if (index != -1) {
					String tableId = columnName.substring(0,index);
					columnName = columnName.substring(index+1);
					
					String tableName = tableIdToNameMap.get(tableId);
					domainName = tableNameToDomainNameMap.get(tableName);
					if (domainName == null) {
						domainName = defaultDomainId + ':' + tableName;
					}
				} else if (!tableNames.isEmpty()) {
					domainName = defaultDomainId + ':' + tableNames.get(0);
				}
			} else {
				domainName = defaultDomainId;
			}
			
			sb.append("{\"").append(QueryBuilderConstants.resultColumn); //$NON-NLS-1$
			sb.append("\": { "); //$NON-NLS-1$
			
			JsonNode customDomainColumn = null;
			// This opens the object; outputColumn and outputNewColumn each write the fields and
			// the closing braces.
			JsonNode resultColumn = findResultColumn(resultColumnList, selectVarName, domainName);
			if (resultColumn != null) {
				JsonNode columnNode = resultColumn.get(QueryBuilderConstants.resultColumn);
				String domain = JSONUtils.getString(columnNode, QueryBuilderConstants.domain);
				if (domain == null || QueryBuilderConstants.CustomDomain.equals(domain)) {
					customDomainColumn = columnNode;
				} else {
					outputColumn(column, columnNode, sb);
					continue;
				}
			}
			outputNewColumn(column, customDomainColumn, domainName, columnName, sb);
		}
		
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Writes the fields of a new column in template order, overriding domain, label, id, type,
	 * variable name and sort fields, and adds filter fields when an aggregate modifier is set.
	 */
	private void outputNewColumn(TableColumn tableColumn, JsonNode resultColumn, String domainName,
			String columnName, StringBuffer sb) {
		
		List<String> fields = null;
		Map<String, String> nameValueMap = new HashMap<String, String>();
		if (resultColumn != null) {
			fields = getFieldNames(resultColumn);
			nameValueMap = getFieldNameValueMap(resultColumn);
		}
		if (fields == null) {
			fields = defaultColumnFields;
		}
		// The contains checks stop the sort fields from being added twice, because the default
		// template list is shared by every new column.
		if (!fields.contains(QueryBuilderConstants.sortOrder)) {
			fields.add(QueryBuilderConstants.sortOrder);
		}
		if (!fields.contains(QueryBuilderConstants.sortType)) {
			fields.add(QueryBuilderConstants.sortType);
		}
		
		String columnId = null;
		if (isSQL) {
			if (domainName  != null) {
				columnId = domainName + '.' + columnName;
			}
			
			// A resource FULL_NAME column becomes the request owner-name column labelled Owner.
			// For "x:RIDW.VW_RESOURCE" the prefix keeps the text up to and including the colon,
			// "x:", which gives "x:RIDW.VW_REQUEST". The label is stored with its quotes because
			// map values are raw JSON.
			String viewResource = ":RIDW.VW_RESOURCE"; //$NON-NLS-1$
			if (domainName != null && domainName.endsWith(viewResource) && columnName.equalsIgnoreCase("FULL_NAME")) { //$NON-NLS-1$
				String prefix = domainName.substring(0, domainName.length() - viewResource.length() + 1);
				domainName = prefix + "RIDW.VW_REQUEST"; //$NON-NLS-1$
				columnId = prefix + "RIDW_VW_REQUEST_OWNER_NAME"; //$NON-NLS-1$
				String label = "\"Owner\""; //$NON-NLS-1$
				nameValueMap.put(QueryBuilderConstants.customLabel, label);
				nameValueMap.put(QueryBuilderConstants.filterLabel, label);
			}
		} else {
			columnId = tableNameToDomainNameMap.get(columnName);
		}
		
		boolean addComma = false;
		int fieldNameCount = fields.size();
		for (int i = 0; i < fieldNameCount; ++i) {
			String field = fields.get(i);
			String mapValue = nameValueMap.get(field);
			
			// Values taken from the map are already JSON text; computed values are told apart
			// later by reference and quoted when written.
			String value = mapValue;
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
				// An aggregate modifier forces integer type over any stored type; with no modifier
				// the stored type is kept, or string is used if there is none.
				String modifier = tableColumn.getModifier();
				if (modifier != null) {
					String[] intOperator = new String[] {QueryBuilderConstants.count, QueryBuilderConstants.avg, QueryBuilderConstants.max, QueryBuilderConstants.min, QueryBuilderConstants.sum};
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
				value = tableColumn.getVariableName();
				int index = value.lastIndexOf('.');
				if (index != -1) {
					value = value.substring(index+1);
				}
				
			} else if (QueryBuilderConstants.customLabel.equals(field) || QueryBuilderConstants.filterLabel.endsWith(field)) {
				// A missing label is generated from the column name. A stored label that equals
				// the column name apart from quotes and case is replaced by the column name
				// itself.
				if (value == null) {
					
					value = createCustomLabel(tableColumn.getModifier(), columnName);
					
				} else {
					String v = value;
					if (v.startsWith(QUOTE) && v.endsWith(QUOTE)) {
						v = v.substring(1, v.length() - 1);
					}
					if (columnName.equalsIgnoreCase(v)) {
						value = columnName;
					}
				}
			} else if (QueryBuilderConstants.sortOrder.equals(field)) {
				value = tableColumn.getSortOrder();
				
			} else if (QueryBuilderConstants.sortType.equals(field)) {
				value = tableColumn.getSortType();
			}
			
			if (value != null) {
				if (addComma) {
					sb.append(',');
				} else {
					addComma = true;
				}
				sb.append(QUOTE).append(field).append(QUOTE);
				sb.append(':');
				// The reference check means only newly computed strings are quoted; values copied
				// from the template keep their original JSON form.
				if (value != mapValue) {
					sb.append(encloseQuotes(value));
				} else {
					sb.append(value);
				}
			}
		}
		
		// The leading comma assumes that at least one field was written before it. count maps to
		// the contains operator and every other modifier to is, with an empty value list.
		String modifier = tableColumn.getModifier();
		if (modifier != null) {
			sb.append(',');
			sb.append(encloseQuotes(QueryBuilderConstants.modifier));
			sb.append(':').append(encloseQuotes(modifier));
			sb.append(',').append(encloseQuotes(QueryBuilderConstants.filterOperator));
			sb.append(':');
			if (QueryBuilderConstants.count.equals(modifier)) {
				sb.append(encloseQuotes(QueryBuilderConstants.filterContains));
			} else {
				sb.append(encloseQuotes(QueryBuilderConstants.filterIs));
			}
			sb.append(",\"value\":[null],\"valueLabel\":\"\",\"relativeDateOp\":null,\"asPercentage\":false"); //$NON-NLS-1$
		}
		sb.append("}}"); //$NON-NLS-1$
	}

	/**
	 * Makes a readable label from a column name. In variable mode it first removes the prefix that
	 * every variable name shares. For variables req_id and req_title the prefix is req_, so
	 * req_title becomes "Title". With modifier COUNT, OPEN_ITEMS gives "Open Items: Count".
	 */
	private String createCustomLabel(String modifier, String columnName) {
		if (variableNameCommonPrefix == null && !isSQL) {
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
			
			// Starts from the shortest name and cuts it back at each earlier underscore, keeping
			// the underscore, until every name starts with the result. If no cut works, the prefix
			// stays empty. The columns list is not empty here, because parsing fails earlier when
			// it is.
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
		if (variableNameCommonPrefix != null && variableNameCommonPrefix.length() > 0) {
			if (shortName.startsWith(variableNameCommonPrefix)) {
				shortName = shortName.substring(variableNameCommonPrefix.length());
			}
		}
		
		StringBuffer sb = new StringBuffer();
		
		String[] words = shortName.split("_");
		for (String word : words) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(capitalize(word.trim()));
		}
		
		if (modifier != null) {
			sb.append(": ");
			sb.append(capitalize(modifier));
		}
		
		return sb.toString();
	}

	/**
	 * Upper-cases the first letter and lower-cases the rest, but keeps an upper-case letter that
	 * follows a lower-case one and puts a space before it. "dueDate" gives "Due Date", and "COUNT"
	 * gives "Count".
	 */
	private static String capitalize(String word) {
		StringBuffer sb = new StringBuffer();
		int count = word.length();
		for (int i = 0; i < count; ++i) {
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
	 * Adds quotes only when the value neither starts nor ends with one.
	 */
	private static String encloseQuotes(String value) {
		if (!value.startsWith(QUOTE) && !value.endsWith(QUOTE)) {
			value = QUOTE + value + QUOTE;
		}
		return value;
	}

	/**
	 * Copies an old column's fields and their raw JSON values in the old order. Sort fields are
	 * dropped when the column is unsorted, or set to quoted values when it is sorted. It closes
	 * the object that buildResultColumns opened.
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
		if (sortOrder == null) {
			nameValueMap.remove(QueryBuilderConstants.sortOrder);
			nameValueMap.remove(QueryBuilderConstants.sortType);
			fieldNames.remove(QueryBuilderConstants.sortOrder);
			fieldNames.remove(QueryBuilderConstants.sortType);
		} else {
			nameValueMap.put(QueryBuilderConstants.sortOrder, encloseQuotes(sortOrder));
			nameValueMap.put(QueryBuilderConstants.sortType, encloseQuotes(tableColumn.getSortType()));
			if (!fieldNames.contains(QueryBuilderConstants.sortOrder)) {
				fieldNames.add(QueryBuilderConstants.sortOrder);
			}
			if (!fieldNames.contains(QueryBuilderConstants.sortType)) {
				fieldNames.add(QueryBuilderConstants.sortType);
			}
		}
		
		boolean addComma = false;
		for (String field : fieldNames) {
			Object value = nameValueMap.get(field);
			if (value == null) {
				continue;
			}
			
			if (addComma) {
				sb.append(',');
			} else {
				addComma = true;
			}
			sb.append(QUOTE).append(field).append(QUOTE);
			sb.append(':').append(value);
		}
		sb.append("}}"); //$NON-NLS-1$
		
		resultColumnList.remove(resultColumn);
	}

	/**
	 * Matches old columns by variable name, ignoring case and any alias prefix. A single match is
	 * returned whatever its domain; several matches are narrowed by exact domain equality;
	 * otherwise the result is null.
	 */
	private static JsonNode findResultColumn(List<JsonNode> resultColumns, String columnName, String domainName) {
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
			
		} else if (domainName != null) {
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
	 * Returns the node's field names in the node's own iteration order, as a new list that callers
	 * may change.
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
	 * Maps each field to its JSON text form, and makes sure text values carry quotes so they can
	 * be written back without change.
	 */
	private static Map<String, String> getFieldNameValueMap(JsonNode column) {
		Map<String, String> map = new HashMap<String, String>();
		
		List<String> fieldNames = getFieldNames(column);
		for (String fieldName : fieldNames) {
			JsonNode value = column.get(fieldName);
			if (value != null) {
				String s = value.toString();
				if (value instanceof TextNode) {
					if (!s.startsWith(QUOTE) && !s.endsWith(QUOTE)) {
						s = QUOTE + s + QUOTE;
					}
				}
				map.put(fieldName, s);
			}
		}
		return map;
	}

	/**
	 * Rejects an empty name and a first character of _, @ or #, then allows only letters, digits,
	 * _@#$ and dots. "r.ID" passes, "COUNT(*)" does not.
	 */
	private static boolean isVariableName(String name) {
		if (name.length() == 0) {
			return false;
		}
		
		char ch = name.charAt(0);
		if (!Character.isLetter(ch)) {
			if ("_@#".indexOf(ch) != -1) { //$NON-NLS-1$
				return false;
			}
		}
		
		for (int i = 1; i < name.length(); ++i) {
			ch = name.charAt(i);
			if (Character.isLetterOrDigit(ch)) {
				continue;
			}
			if ("_@#$".indexOf(ch) != -1) { //$NON-NLS-1$
				continue;
			}
			if (ch == '.') {
				continue;
			}
			
			return false;
		}
		
		return true;
	}

	/**
	 * Strips leading '(' and whitespace and trailing ')' and whitespace, without pairing them.
	 * "((a.b))" gives a.b.
	 */
	private static String trimParenthesis(String s) {
		if (s == null) {
			return s;
		}
		
		int start = 0;
		int end = s.length();
		while (start < end) {
			char ch = s.charAt(start);
			if (ch == '(' || Character.isWhitespace(ch)) {
				++start;
			} else {
				break;
			}
		}
		while (end > start) {
			char ch = s.charAt(end -1);
			if (ch == ')' || Character.isWhitespace(ch)) {
				--end;
			} else {
				break;
			}
		}
		if (start > 0 || end < s.length()) {
			s = s.substring(start, end);
		}
		return s;
	}
}
