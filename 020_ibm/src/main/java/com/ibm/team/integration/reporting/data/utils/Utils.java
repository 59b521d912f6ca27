/*
 * Rewrites a stored SPARQL or SQL query string to match a request: a fields expression, plain
 * name/value parameters, a result limit, template variable values or dynamic filters. Each public
 * entry point reads the query bean and branches on isSparqlQuery; most paths end in SparqlUtils or
 * SqlUtils, and the query builder parsers serve built queries. For template queries,
 * getQueryParameterValues gathers a value for each template variable. For manual templates it
 * builds a boolean expression text with createTemplateParameterValue, which reads the template
 * around the variable through skipToNextToken to find the operator and the other operand. The
 * runtime update methods write their result back into the bean with setQueryString, so calling
 * them changes the caller's bean.
 */
package com.ibm.team.integration.reporting.data.utils;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.common.utils.StringtemplateUtil;
import com.ibm.team.integration.reporting.common.xpath.FieldsParameterParser;
import com.ibm.team.integration.reporting.common.xpath.XPathCondition;
import com.ibm.team.integration.reporting.common.xpath.XPathElement;
import com.ibm.team.integration.reporting.common.xpath.XPathException;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.TemplateVariableBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.constants.StringTemplateDataType;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.IncongruentVariableException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser_SPARQL;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser_SQL;
import com.ibm.team.integration.reporting.model.utils.FilterUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Methods for modifying a source query as described in the
 * incoming HTTP request.
 */
public class Utils extends com.ibm.team.integration.reporting.model.utils.Utils {
	// define a common logger
	private static Logger logger = Logger.getLogger(Utils.class.getName());
	
	/**
	 * Returns the stored query string untouched when it is null or fields is null or empty; in
	 * that case the limit is not applied either.
	 */
	public static String modifyQueryForFields(QueryBean query, String fields, int limit) 
			throws SparqlParseException, InfoInsufficientException, IncongruentVariableException 
	{
		String queryString = query.getQueryString();
		if (queryString != null && fields != null && fields.length() > 0) {
			// parse the fields condition into an XPathCondition
			XPathCondition fieldsCondition = null;
			
			try {
				// The decoded text replaces the raw parameter; if decoding throws, the raw text is
				// parsed as it is.
				fields = URLDecoder.decode(fields, "UTF-8");
			} catch (Exception e) {
				// ignore....
			}
			
		    FieldsParameterParser fieldParser = new FieldsParameterParser(fields);
			try {
			    XPathElement root = fieldParser.parse();
			    // A condition is taken only when the first nested element is named "results" and
			    // its own first nested element is "result"; any other shape leaves fieldsCondition
			    // null.
			    if (root.hasNestedElements() && ((XPathElement)root.getNestedElements().get(0)).getElementName().equals("results")) {
			    	XPathElement subdir = (XPathElement)root.getNestedElements().get(0);
				    if (subdir.hasNestedElements() && ((XPathElement)subdir.getNestedElements().get(0)).getElementName().equals("result")) {
				    	XPathElement result = (XPathElement)subdir.getNestedElements().get(0);
				    	fieldsCondition = result.getFilterCondition();
				    }
			    }
			} catch (XPathException e) {
				// The parse error is logged at info level and rethrown as
				// IncongruentVariableException, with the parser exception's class name as the
				// message argument.
				IncongruentVariableException qe = new IncongruentVariableException("DataService_updateQuery_invalidVariable", e, new String[]{e.getClass().getName()});
				logger.info(qe.getMessage());
				throw qe;
			}
		    
			// The query is rewritten even when fieldsCondition stayed null, so the limit is still
			// applied in that case.
			if (query.isSparqlQuery()) {
				queryString = SparqlUtils.modifySparql(query, fieldsCondition, null, limit);
			} else {
				queryString = SqlUtils.modifySqlQuery(query, fieldsCondition, null, limit);
			}		
		}
		return queryString;
	}
	
	/**
	 * A query can take parameters in form of xxx=xxx&yyy=yyy as input from HTTP parameters using URL, then modify the query 
	 * from the query string by substituting in a condition in form of xxx xxx and yyy=yyy by the parameters users provided.
	 * 
	 * I.e, if the query is "select CreatedBy from service.requst", a user enter 
	 * "https://hostAddress:portNum/smart/rest/data/prjName/qryName?CreateDate='2014-06-05'", then this query should modified to 
	 * "select CreatedBy from service.requst where CreateDate='2014-06-05'"
	 * 
	 * @param query
	 *            - the query to be modified
	 * @param httpParameterMap
	 *            - the query parameters users provided
	 * @param limit
	 *            - the query results limit
	 * @return the query can be run in SMART server.
	 */
	public static String modifyQueryForHttpParameters(QueryBean query, Map<String, String[]> httpParameterMap, int limit) 
			throws SparqlParseException, InfoInsufficientException, IncongruentVariableException 
	{
		String queryString = query.getQueryString();
		if (queryString != null && httpParameterMap != null && httpParameterMap.size() > 0) {
			// Throws if any remaining parameter is not a query variable, so a single unknown name
			// fails the whole request.
			Map<String, String> httpParameters = getQueryVariableParameters(query, httpParameterMap);
			// When every parameter was skipped (pName, pVal or reserved), nothing is rewritten and
			// the limit is not applied here.
			if (httpParameters.size() > 0) {
				if (query.isSparqlQuery()) {
					queryString = SparqlUtils.modifySparql(query, null, httpParameters, limit);
				} else {
					queryString = SqlUtils.modifySqlQuery(query, null, httpParameters, limit);
				}				
			}
		}
		return queryString;
	}

	/**
	 * The endpoint argument is not read; the limit always comes from the application
	 * configuration.
	 */
	public static int getQueryResultsLimit(EndpointBean endpoint) {
		//if query results limit is set in the configuration file
		int limit = AppConfiguration.getInstance().getQueryResultsLimit();
		return limit;		
	}
	
	public static String modifyQueryForLimitParameter(QueryBean query, int limit) 
			throws SparqlParseException, InfoInsufficientException, IncongruentVariableException 
	{
		String queryString = query.getQueryString();
		// A limit of zero or below leaves the query string as stored.
		if (queryString != null && limit > 0) {
			if (query.isSparqlQuery()) {
				queryString = SparqlUtils.modifySparql(query, null, null, limit);
			} else {
				queryString = SqlUtils.modifySqlQuery(query, null, null, limit);
			}
		}
		return queryString;
	}	
	
	/**
	 * Go through the parameter map provided and check if any parameter is actually a variable in the query.
	 * 
	 * @throws IncongruentVariableException
	 */
	private static Map<String, String> getQueryVariableParameters(QueryBean queryB, Map<String, String[]> httpParameters) 
			throws IncongruentVariableException {
		
		final Map<String, String> newParameters = new HashMap<String, String>();
		final Set<String> pKeys = httpParameters.keySet();
		for (String pKey : pKeys) {
			// pName and pVal are skipped before validation, so they never cause the mismatch
			// exception.
			if ("pName".equals(pKey) || "pVal".equals(pKey)) {
				continue;
			}			
			logger.debug(SGSMessages.getString(SGSMessages.RestDataService_parameter, new String[] {pKey}));
			// Returns null for reserved names, the same key for an exact, case-sensitive match
			// with a result variable, and throws otherwise.
			String validatedKey = validateFilterField(queryB, pKey);
			if (validatedKey != null) {
				// Only the first value of a repeated parameter is used: for a=1&a=2 the map gets
				// a=1.
				final String pVal = httpParameters.get(validatedKey)[0];
				newParameters.put(validatedKey, pVal);
				logger.debug(SGSMessages.getString(SGSMessages.RestDataService_realParameter, new String[] {validatedKey, pVal}));
			}
		}
		return newParameters;
	}
	
	/**
	 * Returns an empty map unless the query is a template with at least one template variable and
	 * the request carries at least one template value; variables with no value found are left out
	 * of the map.
	 */
	public static Map<String, Object> getQueryParameterValues(QueryBean query, Map<String, String[]> params) 
			throws SPARQLRuntimeException, InvalidDataTypeException 
	{
		Map<String, Object> parameterValues = new HashMap<String, Object>();
		boolean isRelmQuery = query.isRelmQuery();
		List<TemplateVariableBean> templateParameters = query.getTemplateVariables();
		if (query.isTemplate() && templateParameters != null && templateParameters.size() > 0) {
			Map<String, Object> runtimeValuesFromRequest = getTemplatevarMap(params);
			if (runtimeValuesFromRequest.size() > 0) {
				Map<String, Object> defaultValuesFromQuery = getDefaultTemplatevarMap(query);
				for (TemplateVariableBean tempParam : templateParameters) {
					String paramName = tempParam.getName();
					// find parameter value from runtime first.
					// We believe that when a user provides parameter value at runtime, this could be the most updated runtime parameters
					Object paramValue = runtimeValuesFromRequest.get(paramName);
					// Next tries a request key that starts with the variable name plus the
					// separator; the first such key met in the map's iteration order wins.
					if (paramValue == null) {
						String prefix = paramName + FilterUtil.VARIABLE_NAME_SEPARATOR;
						for (String key : runtimeValuesFromRequest.keySet()) {
							if (key.startsWith(prefix)) {
								paramValue = runtimeValuesFromRequest.get(key);
								break;
							}
						}
					}
					// Defaults stored with the query are the last resort, so a request value
					// always overrides them.
					if (paramValue == null) {
						paramValue = defaultValuesFromQuery.get(paramName);
					}
					if (paramValue != null) {
						// For Relm queries one pair of surrounding single quotes is removed, e.g.
						// 'open' becomes open; the manual-template branch below is then skipped.
						if (isRelmQuery && (paramValue instanceof String)) {
							String strParamValue = (String) paramValue;
							// The length check keeps a lone "'", which both starts and ends with a
							// quote, from being cut to an empty string.
							if (strParamValue.startsWith("'") && strParamValue.endsWith("'") && strParamValue.length() >= 2) {
								paramValue = strParamValue.substring(1, strParamValue.length() - 1);
							}							
						}
						else if (query.isManual() && query.getTemplateString() != null && query.getTemplateString().length() > 0) {
							// Manual Query
							String value = null;
							String templateString = query.getTemplateString();
							if (paramValue instanceof List) {
								@SuppressWarnings("rawtypes")
								List possibleValuesList = (List)paramValue;
								value = createTemplateParameterValue(paramName, possibleValuesList, templateString, 
										query.isSparqlQuery());			
							} else if (paramValue instanceof String){
								value = (String) paramValue;
								// A plain string is split on commas so that "a,b" is expanded the
								// same way as a two-item list.
								List<String> values = FilterUtil.parseCommaSeparatedItems(value);
								if (values.size() > 0) {
									value = createTemplateParameterValue(paramName, values, templateString, 
											query.isSparqlQuery());
								}
							}

							// If no expression could be built, the raw value is kept.
							if (value != null) {
								paramValue = value; 
							}
						}						
						// Throws InvalidDataTypeException when the value does not fit the
						// variable's declared data type, so one bad value fails the whole lookup.
						StringTemplateDataType.validateDataTypeWithVal(paramName, paramValue, tempParam.getDataType());
						parameterValues.put(paramName, paramValue);					
					}
				}
			}
		} 
			
		return parameterValues;
	}

	/**
	 * Builds the text that replaces $name$ in a manual template so that several values become one
	 * condition. It finds the operator and the other operand around the variable. For "a = '$v$'"
	 * with values x and y in SQL it returns x' OR a = 'y, which the template's own quotes turn
	 * into 'x' OR a = 'y'.
	 */
	private static String createTemplateParameterValue(String templateVariableName, 
			List<?> possibleValuesList, String templateString, boolean isSparql) {
		String paramValue = null;
		// get rid of all the special characters which may be occur on multiple lines
		StringBuffer sb = new StringBuffer();
		// Each whitespace character becomes one space, so lengths and indexes match the template
		// string given.
		for (int i=0; i<templateString.length(); i++) {
			char ch = templateString.charAt(i);
			if (Character.isWhitespace(ch)) {
				ch = ' ';
			}
			sb.append(ch);
		}
		// Fresh templateString with all the possible whitespaces to a simple space
		templateString = sb.toString();

		String templateVar = '$'+templateVariableName+'$';
		int i = templateString.indexOf(templateVar);
		char startQuote = 0;
		char endQuote = 0;
		int varEndIndex = 0;
		if (i > 0) {
			varEndIndex = i + templateVar.length();
			char ch = templateString.charAt(i-1);
			// A quote or '<' right before the variable marks a quoted slot; the character right
			// after the variable is taken as the closing mark, and varEndIndex moves past it.
			if (ch=='\'' || ch=='"' || ch=='<') {
				startQuote = ch;
				endQuote = templateString.charAt(varEndIndex);
				varEndIndex++;
			}
			i--;
		}
		
		// skip back over whitespaces and opening brackets
		while (i-- > 0) {
			char ch = templateString.charAt(i);
			if (ch=='(' || Character.isWhitespace(ch)) {
				continue;
			}
			break;
		}
		int end = i;
		// Backwards, the scan returns the first index of the token that ends at end, so
		// substring(start, end+1) is that whole token.
		int start = skipToNextToken(templateString, end, true);
		if (start >= 0 && start <= end) {
			String operator = templateString.substring(start, end+1).trim();
			String leftOperand = null;
			boolean templateVarIsLeftOperand = false;
			String OrOperator = isSparql ? " || " : " OR ";
			String AndOperator = isSparql ? " && " : " AND ";
			String AndOrOperator = OrOperator;
			if (isValidOperator(operator)) {
				int startOperatorIndex = start-1;
				start = skipToNextToken(templateString, startOperatorIndex, true);
				// In SPARQL the leading '?' of a variable is not a token character, so it is
				// pulled back into the left operand.
				if (isSparql && start>0 && templateString.charAt(start-1)=='?') {
					start--;
				}
				leftOperand = templateString.substring(start, startOperatorIndex+1);

				// For "col NOT LIKE $v$" the token before LIKE is "not", so the operator grows to
				// "NOT LIKE" and the operand is read one token further left. Negated tests are
				// joined with AND.
				if (Character.isLetter(operator.charAt(0)) && leftOperand.equalsIgnoreCase("not")) {
					AndOrOperator = AndOperator;
					operator = templateString.substring(start, end+1);
					startOperatorIndex = start - 1;
					start = skipToNextToken(templateString, startOperatorIndex, true);
					leftOperand = templateString.substring(start, startOperatorIndex).trim();
				}
				else if (operator.equals("!=") || operator.equals("<>")) {
					AndOrOperator = AndOperator;
				}
			}
			else {
				// probably templateVar is left operand
				templateVarIsLeftOperand = true;
				// No known operator precedes the variable, so the operator and the other operand
				// are read forward from just after the variable or its closing quote.
				start = varEndIndex;
				end = skipToNextToken(templateString, start, false);
				operator = templateString.substring(start, end+1).trim();
				// If no comparison follows, leftOperand stays null and the values become a plain
				// list below.
				if (isCompareOperator(operator)) {
					// get the right operand
					start = end+1;
					end = skipToNextToken(templateString, start, false);
					leftOperand = templateString.substring(start, end+1).trim();
				}				
			}
			
			// IN (including NOT IN) and slots with no operand get a comma list; in a quoted slot
			// the separator carries the quotes, so IN ('$v$') with a and b gives 'a','b'.
			if (leftOperand==null || operator.equalsIgnoreCase("IN") || operator.toUpperCase().endsWith(" IN")) {
				// make a list
				String separator = ",";
				if (startQuote!=0&& endQuote!=0) {
					separator = endQuote+separator+startQuote;
				}
				sb = new StringBuffer();
				for (Object value : possibleValuesList) {
					if (sb.length() > 0) {
						sb.append(separator);
					}
					if (value instanceof String) {
						value = escapeQuote((String) value, startQuote, isSparql);
					}
					sb.append(value);
				}
				paramValue = sb.toString();
			}
			else {
				// make a list with left operand
				boolean likeOperator = operator.toUpperCase().endsWith("LIKE");
				sb = new StringBuffer();
				int count = possibleValuesList.size();
				// With the variable on the left and several values, e.g. "$v$ = col" with x, y, z,
				// this builds x = col OR col = y OR z; the template supplies the final " = col".
				if (templateVarIsLeftOperand && count>1) {
					sb = new StringBuffer();
					for (int index=0; index<count; index++) {
						Object value = possibleValuesList.get(index);
						if (value instanceof String) {
							String s = (String) value;
							s = escapeQuote(s, startQuote, isSparql);
							if (likeOperator) {
								// replace wildcard
								s = s.replace("*", "%");
							}
							// Each value gets its own quotes here; the outer leading and trailing
							// ones are removed further down because the template already has them.
							if (startQuote!=0 && endQuote!=0) {
								s = startQuote+s+endQuote;
							}
							value = s;
						}

						if (index == 0) {
							sb.append(value).append(' ').append(operator).append(' ').append(leftOperand);
						} else {
							if (index+1 < count) {
								sb.append(AndOrOperator).append(leftOperand).append(' ').append(operator).append(' ').append(value);
							}
							else {
								// last one
								sb.append(AndOrOperator).append(value);
							}
						}
					}
				}
				else {
					for (Object value : possibleValuesList) {
						// The unassigned marker is sent as -1; for SQL an IS NULL test on the same
						// operand is joined after it.
						boolean isUnassigned = QueryBuilderConstants.filterUnassigned.equals(value);
						if (isUnassigned) {
							value = "-1";
						}
						// Every value after the first repeats "operand operator" and reopens the
						// quote, since the template only provides the text before the first value.
						if (sb.length() > 0) {
							sb.append(AndOrOperator).append(leftOperand).append(' ').append(operator).append(' ');
							if (startQuote != 0) {
								sb.append(startQuote);
							}
						}
						if (value instanceof String) {
							String s = (String) value;
							s = escapeQuote(s, startQuote, isSparql);
							if (likeOperator) {
								// replace wildcard
								s = s.replace("*", "%");
							}
							value = s;
						}
						sb.append(value);
						if (endQuote != 0) {
							sb.append(endQuote);
						}
						if (isUnassigned && !isSparql) {
							sb.append(AndOrOperator).append(leftOperand).append(" IS NULL");
						}
					}
				}

				// The template already has the opening and closing quotes, so one leading and one
				// trailing quote are removed from the built text.
				if (startQuote != 0 && endQuote != 0) {
					// eliminate leading & trailing quotes if any
					if (sb.charAt(0) == startQuote) {
						sb.deleteCharAt(0);
					}
					if (sb.charAt(sb.length()-1) == endQuote) {
						sb.setLength(sb.length()-1);
					}
				}
				paramValue = sb.toString();
			}
		}

		// When no operator could be found, the first value is used on its own as text.
		if (paramValue==null && !possibleValuesList.isEmpty()) {
			Object value = possibleValuesList.get(0);
			if (value != null) {
				paramValue = String.valueOf(value);
			}
		}
		return paramValue;
	}
	
	/**
	 * Trims the value and removes one pair of matching outer quotes. It then escapes the slot's
	 * quote character inside the value: in SPARQL O'Brien becomes O\'Brien, in SQL O''Brien. A '<'
	 * slot or an unquoted slot is not escaped.
	 */
	private static String escapeQuote(String s, char quote, boolean isSparql) {
		s = s.trim();
		if (s.length() >= 2) {
			for (String q : new String[] {"'", "\""}) {
				if (s.startsWith(q) && s.endsWith(q)) {
					s = s.substring(1, s.length()-1);
					break;
				}
			}
		}
		if ((quote=='\'' || quote=='"') && s.indexOf(quote) != -1) {
			if (isSparql) {
				// use \\ to escape quote within quotes
				String quoteString = ""+quote;
				s = s.replace(quoteString, ""+'\\'+quoteString);
			}
			else {
				// use double quotes to escape single quote within quotes
				String quoteString = ""+quote;
				s = s.replace(quoteString, quoteString+quoteString);
			}
		}
		return s.trim();
	}
	
	
	/**
	 * Returns the index at the far end of the next token from startIndex in the given direction.
	 * That is the token's first character when scanning backwards and its last when scanning
	 * forwards. Whitespace is skipped first, and a call with balanced brackets counts as one
	 * token.
	 */
	private static int skipToNextToken(String s, int startIndex, boolean reverse) {
		int increment = reverse ? -1 : 1;

		// skip whitespaces first
		int start = startIndex;
		while (start>=0 && start<s.length()) {
			char ch = s.charAt(start);
			if (Character.isWhitespace(ch)) {
				start += increment;
				continue;
			}
			break;
		}

		// get into the first non-whitespace character
		char ch = s.charAt(start);
		String operators = "!=<>";
		// An operator character is a token by itself; if its neighbour in the scan direction is
		// also one, that neighbour is returned, so scanning "<=" backwards from '=' returns the
		// index of '<'.
		if (operators.indexOf(ch) != -1) {
			int nextIndex = start + increment;
			if (nextIndex>=0 && nextIndex<s.length()) {
				ch = s.charAt(start+increment);
				if (operators.indexOf(ch) != -1) {
					return nextIndex;
				}
				return start;
			}
		}
		
		
		int bracketCount = 0;
		while (start>=0 && start<s.length()) {
			ch = s.charAt(start);
			// Letters, digits, '.' and '_' extend a token, so names like t.col_1 stay whole.
			if (Character.isLetterOrDigit(ch) || ch == '.' || ch == '_') {
				// those characters are part of a string token
				start += increment;
				continue;
			}

			// Backwards, ')' raises bracketCount and '(' lowers it; when a '(' brings it back to
			// zero, the scan carries on through it. Backwards from the ')' of "f(x)", the scan
			// returns the index of f.
			if (ch == '(') {
				bracketCount += increment;
				if (bracketCount == 0 && reverse) {
					// skip preceding '(' if it is the first character
					start += increment;
					continue;
				}
			}
			else if (ch == ')') {
				bracketCount -= increment;
			}
			else if (bracketCount == 0) {
				// backup to last character of token
				start -= increment;
			}
			
			if(bracketCount > 0) {
				start += increment;
			}
			else {
				// An unmatched bracket drops the count below zero, so the index steps back and the
				// bracket is left out of the token.
				if (bracketCount<0) {
					start -= increment;
				}
				break;
			}
		}
		
		// A backwards scan that runs off the start of the string is clamped to index 0.
		if (start < 0) {
			start = 0;
		}
		return start;
	}

	/**
	 * Only these exact symbols count, after trimming; IN and LIKE are accepted only by
	 * isValidOperator.
	 */
	private static boolean isCompareOperator(String operator) {
		String[] operators = new String[] { 
				"=",
				"<>",
				"!=",
				">",
				">=",
				"<",
				"<="
		};
		
		operator = operator.trim();
		for (String op : operators) {
			if (operator.equals(op)) {
				return true;
			}
		}
		
		return false;
	}
	
	private static boolean isValidOperator(String operator) {
		operator = operator.trim();
		if (isCompareOperator(operator)) {
			return true;
		}
		
		String[] operators = new String[] {
				"IN",
				"LIKE"
		};
		
		for (String op : operators) {
			// IN and LIKE match in any case; a word pair like "NOT LIKE" never matches here and is
			// handled by the caller.
			if (operator.equalsIgnoreCase(op)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Given a query is stored in a template file which contains template parameter(s), update the template parameters based on runtime request 
	 * and store the resulting valid query string in the query bean.
	 * 
	 * @param tempBean A query is stored in a template file which contains template parameter(s)
	 * @param params Template parameter(s) values from runtime request, when query is executed.
	 * @throws InvalidDataTypeException 
	 */
	public static void updateQueryBeanForTemplateInRuntime(QueryBean tempBean, Map<String, String[]> params)
			throws SPARQLRuntimeException, STParseException, ModelHandleException, SparqlParseException, InfoInsufficientException, 
			InvalidDataTypeException {
		// Non-template beans are left unchanged.
		if (tempBean.isTemplate()) {
			String templateString = tempBean.getTemplateString();
			String updatedQueryString;
			Map<String, Object> parameterValues = getQueryParameterValues(tempBean, params);					
			if (!parameterValues.isEmpty()) {				
				// The variable list is checked against the rendered text because the values put in
				// may change which variables the query selects.
				updatedQueryString = StringtemplateUtil.getTemplateString(templateString, parameterValues);
				//compare variable names from stored query and the result after executing the query
				List<VariableBean> varBeansFromQueryBean = tempBean.getDataTypes();
				List<String> varsFromQuery = Utils.getVarsFromQueryString(updatedQueryString, tempBean.getEndpoint());
				final List<String> resultVars = new LinkedList<String>();
				final List<Integer> varPos = new LinkedList<Integer>();
				for (VariableBean x : varBeansFromQueryBean) {
					resultVars.add(x.getName());
					varPos.add(x.getPosition());
				}
				// The list is rebuilt only when names or order differ. Known names keep their type
				// and label, matched without regard to case. New names get the default XSD type
				// and an empty label, and each position is its index in the rendered query.
				if (!resultVars.equals(varsFromQuery)) {
					List<VariableBean> newVarBeans = new LinkedList<VariableBean>();
					for (int i=0; i < varsFromQuery.size(); i++) {
						String varNameFromSparql = varsFromQuery.get(i);
						boolean found = false;
						for (VariableBean varBean : varBeansFromQueryBean) {
							if (varNameFromSparql.equalsIgnoreCase(varBean.getName())) {
								newVarBeans.add(new VariableBean(varBean.getName(),varBean.getType(), varBean.getLabel(), i));
								found = true;
								break;
							}
						}
						if (!found) {
							newVarBeans.add(new VariableBean(varNameFromSparql, XSDTypeMap.getInstance().getDefaultTypeName(), "", i));
						}
					}
					tempBean.setDataTypes(newVarBeans);
				}
			} else {
				// Without runtime values the template is rendered from its stored defaults, and
				// the variable list is kept as it is.
				Map<String, Object> defaultTempVarMap = getDefaultTemplatevarMap(tempBean);
				updatedQueryString = StringtemplateUtil.getTemplateString(templateString, defaultTempVarMap);
			}

			tempBean.setQueryString(updatedQueryString);
		}
	}
	

	/**
	 * Update the query string of the given query bean with the runtime filter parameters
	 * and return the resulting query string.
	 * 
	 * @param tempBean the querybean with querystring and others
	 * @param userAccount the current user account
	 * @param params the parameters ask for updating the query filter
	 * @return A valid query string.
	 */
	public static String updateDynamicallyFilteredQueryString(final QueryBean tempBean,final UserAccountBean userAccount, Map<String, String[]> params) 
			throws ModelHandleException, SPARQLRuntimeException {
		// Manual queries are rewritten from their own query string; other queries are rebuilt by
		// the query builder for the language in use, and the user account is used only on that
		// path.
		if (tempBean.isManual()) {
			String queryString = updateDynamicallyFilteredManualQueryString(tempBean, params);
			tempBean.setQueryString(queryString);
			return queryString;
		}

		String queryString = tempBean.isSparqlQuery() ? 
				QueryBuilderParser_SPARQL.getRuntimeQuery(tempBean, userAccount, params) :
					QueryBuilderParser_SQL.getRuntimeQuery(tempBean, userAccount, params); 
		tempBean.setQueryString(queryString);
		return queryString;
	}
	
	private static String validateFilterField(QueryBean queryB, String fieldName) throws IncongruentVariableException {
		// blocked filter parameters
		if (ServletConstants.RESERVED_PARANETERS.contains(fieldName)) {
			return null;
		}
		
		final List<VariableBean> variables = queryB.getDataTypes();
		for (final VariableBean v : variables) {
			if (v.getName().equals(fieldName)) return fieldName;
		}
		IncongruentVariableException qe = new IncongruentVariableException("DataService_updateQuery_variableNotMatch", new String[] {fieldName});
		logger.info(qe.getMessage());
		throw qe;
	}
	
	private static String updateDynamicallyFilteredManualQueryString(final QueryBean query, Map<String, String[]> runtimeParams) 
			throws SPARQLRuntimeException {
		// Only names with at least one value are passed on, so an empty filter does not reach the
		// rewrite.
		Map<String, ArrayList<String>> nameValuePairs = getRuntimeVarsFromParameterMap(runtimeParams, true);		
		Map<String, List<String>> filterNameAndValues = new HashMap<String, List<String>> ();
		for (String name : nameValuePairs.keySet()) {
			ArrayList<String> values = nameValuePairs.get(name);
			if (values != null && values.size() > 0) {
				filterNameAndValues.put(name, values);
			}
		}
		
		String queryString = query.getQueryString();
		try {
			// Any failure is logged and the stored query string is returned unchanged, so the
			// request runs without the filter.
			queryString = query.isSparqlQuery() ? SparqlUtils.modifySparql(query, filterNameAndValues) : SqlUtils.modifySqlQuery(query, filterNameAndValues);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return queryString;
	}

}
