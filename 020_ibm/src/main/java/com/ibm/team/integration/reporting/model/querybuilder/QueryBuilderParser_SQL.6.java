/*
 * Turns query-builder filter settings for date, boolean and number properties into SQL WHERE
 * fragments, appending them to a caller's StringBuilder and shaping the SQL for the vendor
 * reported by getDataSource(). parseFilterDate hands each bound of a date filter to
 * getDateCondition. That method compares either against a one-day window for an exact date or
 * against a vendor-specific elapsed-time expression from getDateDifferenceString. The elapsed time
 * is measured from the owning type's metrics date property when one exists, resolved through
 * tableNames, and otherwise from CURRENT_TIMESTAMP. The parse methods return true when the filter
 * selects unassigned values, and optional filters gain an IS NULL alternative.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.codehaus.jackson.JsonNode;

/**
 * Builds SQL filter conditions for the query builder.
 */
public class QueryBuilderParser_SQL extends QueryBuilderParser {
	/**
	 * Maps a table name taken from a filter query expression to its table entries;
	 * getDateDifferenceString uses only the first entry's shortTableName and needs this map to be
	 * non-null when it reaches the lookup.
	 */
	private Map<String, List<TableQueryInfo>> tableNames;

	
	
	/**
	 * Builds the filter condition for a date property.
	 * 
	 * @param propertyName the property expression the condition is built for
	 * @param metaProperty the meta property of the filtered property
	 * @param operator the filter operator
	 * @param relativeDateOp The value of the relative date operator for the filter (for example, "Any", "#Month(s)Ago")
	 * @param valueStr the corresponding value of the relative date operator (an exact date or a number of days, months or years)
	 * @param wrapInParenthesis <b>true</b> if the filter condition should be wrapped in parenthesis.
	 * 
	 * @return the SQL date condition
	 * @throws ModelHandleException if the value cannot be parsed
	 */
	private String getDateCondition(String propertyName, final IMetaProperty metaProperty, final String operator, final String relativeDateOp, final String valueStr, boolean wrapInParenthesis) throws ModelHandleException {
		// The same pattern parses the incoming exact date and formats the SQL literals, so both
		// sides always use yyyy-MM-dd.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		String exactDate = null;
		String exactNextDate = null;
		
		// Stays -1 for exact dates and when relativeDateOp is null; in those cases dateDiffString
		// stays null, so compareStr is not used in a comparison.
		int nrOfDaysBefore = -1;
		boolean isMonths = false;
		boolean isYears = false;
		String dateDiffString = null;
		
		// With a null relativeDateOp neither exactDate nor dateDiffString is set, so the operator
		// branches below add no comparison.
		if (relativeDateOp != null) {
			if (QueryBuilderConstants.filterYesterday.equals(relativeDateOp)) {
				nrOfDaysBefore = 1;
				dateDiffString = getDateDifferenceString(propertyName, metaProperty, false, false, nrOfDaysBefore);
			} else if (QueryBuilderConstants.filterExactdate.equals(relativeDateOp)) {
				try {
					Date date = dateformat.parse(valueStr);
					Calendar exactFilterDate = null;
					exactFilterDate = Calendar.getInstance();
					exactFilterDate.setTime(date);
					// nextDate is the following day, so a single day becomes the half-open window
					// [day, day+1); for example 2011-08-28 gives >= '2011-08-28' AND <
					// '2011-08-29', which also matches rows with a time part.
					Calendar nextDate = Calendar.getInstance();
					nextDate.setTimeInMillis(exactFilterDate.getTimeInMillis());
					nextDate.add(Calendar.DATE, 1);
					
					// Oracle gets TO_DATE with an explicit format; other vendors get a plain
					// quoted literal.
					if ("oracle".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
						exactDate = new StringBuilder("TO_DATE('").append(dateformat.format(exactFilterDate.getTime())).append("', 'YYYY-MM-DD')").toString();
						exactNextDate = new StringBuilder("TO_DATE('").append(dateformat.format(nextDate.getTime())).append("', 'YYYY-MM-DD')").toString();
					} else {
						exactDate = new StringBuilder("'").append(dateformat.format(exactFilterDate.getTime())).append("'").toString();				
						exactNextDate = new StringBuilder("'").append(dateformat.format(nextDate.getTime())).append("'").toString();
					}
					
					
				} catch (ParseException e) {
					throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
				}
			} else if (QueryBuilderConstants.filterToday.equals(relativeDateOp)) {
				nrOfDaysBefore = 0;
				dateDiffString = getDateDifferenceString(propertyName, metaProperty, false, false, nrOfDaysBefore);
			} else if (QueryBuilderConstants.filterAny.equals(relativeDateOp)) {
				// Any returns a tautology at once, ignoring both the operator and
				// wrapInParenthesis.
				return "1 = 1 ";
			} else {
				try {
					// Every remaining relative operator needs an integer count; it counts months
					// or years for those two operators, and days for all others.
					nrOfDaysBefore = Integer.parseInt(valueStr);
				} catch (NumberFormatException e) {
					throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
				}
					
				if (QueryBuilderConstants.filterMonthsAgo.equals(relativeDateOp)) {
						isMonths = true;
				} else if (QueryBuilderConstants.filterYearsAgo.equals(relativeDateOp)) {
						isYears = true;
				}
				dateDiffString = getDateDifferenceString(propertyName, metaProperty, isMonths, isYears, nrOfDaysBefore);
	        }
		}
		
		// compareStr is the count that the elapsed-time expression is compared with, for example
		// "3" for three months ago.
		String compareStr = new StringBuilder().append(nrOfDaysBefore).toString(); 
		// For Derby, getDateDifferenceString returns a reference date shifted back by the count
		// rather than a count, so the comparison becomes that date against the property cast to
		// DATE. The same relational operators still work because the two sides swap: diff < n and
		// (reference - n) < property both mean "later than n units ago".
		if ("derby".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			propertyName = new StringBuilder("CAST(").append(propertyName).append(" AS DATE)").toString();
			compareStr = propertyName; 
		}
		
		StringBuilder dateCondition = new StringBuilder();
		
		if (wrapInParenthesis) {
			dateCondition.append(QueryBuilderConstants.openBrace);
		}
		
		// The elapsed-time value shrinks as the property date gets later, so After uses "<",
		// Before uses ">", and the Including forms add equality.
		if (operator.equals(QueryBuilderConstants.filterIs)) {
			if (exactDate != null) {
				//in db2 "Aug 28, 2011" is ''2011-08-28-00.00.00.000000' - so to get all days we need to check that the date is bigger or equals to the the current day 
				//and smaller than the next day
				dateCondition.append(QueryBuilderConstants.openBrace).append(propertyName).append(" >= ").append(exactDate).append(" AND ").append(propertyName).append(" < ").append(exactNextDate).append(QueryBuilderConstants.closedBrace).append(" ");
			} else if (dateDiffString!= null) {
				dateCondition.append(dateDiffString).append(" = ").append(compareStr).append(" ");
			} 
		} else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
			// The extra brace keeps the negated test and its IS NULL alternative together when
			// this fragment is combined with others.
			dateCondition.append(QueryBuilderConstants.openBrace);
			if (exactDate != null) {
				dateCondition.append(QueryBuilderConstants.openBrace).append(propertyName).append(" < ").append(exactDate).append(" OR ").append(propertyName).append(" >= ").append(exactNextDate).append(QueryBuilderConstants.closedBrace);
			} else if (dateDiffString!= null) {
				dateCondition.append(dateDiffString).append(" <> ").append(compareStr);
			}
			//add null, to get all unassigned items
			dateCondition.append(" OR ").append(propertyName).append(" IS NULL").append(QueryBuilderConstants.closedBrace).append(" ");
		} else if (operator.equals(QueryBuilderConstants.filterAfter)) {
			if (exactDate != null) {
				// After an exact day starts at the next day, so the chosen day is excluded;
				// AfterIncluding below starts at the day itself.
				dateCondition.append(propertyName).append(" >= ").append(exactNextDate).append(" ");
			} else if (dateDiffString!= null) {
				dateCondition.append(dateDiffString).append(" < ").append(compareStr).append(" ");
			}
		} else if (operator.equals(QueryBuilderConstants.filterAfterIncluding)) {
			if (exactDate != null) {
				dateCondition.append(propertyName).append(" >= ").append(exactDate).append(" ");
			} else if (dateDiffString!= null) {
				dateCondition.append(dateDiffString).append(" <= ").append(compareStr).append(" ");
			}
		} else if (operator.equals(QueryBuilderConstants.filterBefore)) {
			if (exactDate != null) {
				// Before an exact day ends at its start, so the chosen day is excluded.
				dateCondition.append(propertyName).append(" < ").append(exactDate).append(" ");
			} else if (dateDiffString!= null) {
				dateCondition.append(dateDiffString).append(" > ").append(compareStr).append(" ");
			}
		} else if (operator.equals(QueryBuilderConstants.filterBeforeIncluding)) {
			if (exactDate != null) {
				//in db2 "Aug 28, 2011" is ''2011-08-28-00.00.00.000000' - so to get all days we need to check that the date is smaller than the next day
				dateCondition.append(propertyName).append(" < ").append(exactNextDate).append(" ");
			} else if (dateDiffString!= null) {
				dateCondition.append(dateDiffString).append(" >= ").append(compareStr).append(" ");
			}
		}
		
		if (wrapInParenthesis) {
			dateCondition.append(QueryBuilderConstants.closedBrace);
		}
		
		return dateCondition.toString();
	}
	
	private boolean parseFilterDate(final JsonNode node, final String object, final IMetaProperty metaProperty, final String valueStr, final String range, final String xsdSchema, String relativeDateOp, String operatorEnd, String relativeDateOpEnd, String valueEnd, final StringBuilder filterStr, final boolean filterIsOptional) throws ModelHandleException {
		boolean isUnassigned = false;
		// The operator is read from the node's filterOperator field, so that field must be present
		// and textual.
		final String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();	
		// The unassigned check ignores case; IsNot selects rows with a value, and every other
		// operator selects rows without one.
		if (relativeDateOp != null && relativeDateOp.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			isUnassigned = true;
			//add property for unassigned filter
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
			
			//closed area or greater / less than
			if ("null".equals(relativeDateOpEnd)  || relativeDateOpEnd == null || relativeDateOpEnd.isEmpty()) {
				filterStr.append(getDateCondition(object, metaProperty, operator, relativeDateOp, valueStr, false));
			} else {
				filterStr.append(getDateCondition(object, metaProperty, operator, relativeDateOp, valueStr, true)).append(" AND ").append(getDateCondition(object, metaProperty, operatorEnd, relativeDateOpEnd, valueEnd, true));
			}
			
			// Closes the brace opened above after adding the IS NULL alternative, so optional
			// filters also keep rows with no date.
			if (filterIsOptional) {
				filterStr.append(" OR ");
				//add new filterForNullValues
				filterStr.append(object).append(" IS NULL");
		        filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
			}	 
		}
		return isUnassigned;
	}

	private String getDateDifferenceString(final String object, final IMetaProperty metaProperty, boolean isMonths, boolean isYears, int nrOfDaysBefore) {
		String result = null;
		String currentDay = "CURRENT_TIMESTAMP";
		
		//get metricsDateProperty
		IMetaType metaType = (IMetaType) metaProperty.getOwner();
		IMetaProperty metricsDateProp = metaType.getMetricsDateProperty();

		//check if the current property is not the metrics date property, because you cant 
		//compare metrics date with metricsdate
		if (metricsDateProp != null && metaProperty != metricsDateProp) {
			//we have to parse the querExpression, to get the table name and right property name with the right table name.
			String propertyName = metricsDateProp.getFilterQueryExpression();
			
			if (propertyName != null) {
				//get the shortTableName of the mertics date property 
				String tableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
				String propName = propertyName.substring(propertyName.lastIndexOf(QueryBuilderConstants.dot) + 1, propertyName.length());
				
				List<TableQueryInfo> tableQIList = this.tableNames.get(tableName);
				// Without a mapped entry for the table, the reference stays CURRENT_TIMESTAMP.
				if (tableQIList != null && tableQIList.size() > 0) {
					//TODO check how to handle more than 1 shortTableName
					TableQueryInfo tableQI = tableQIList.get(0);
					currentDay = new StringBuilder(String.valueOf(tableQI.shortTableName)).append(QueryBuilderConstants.dot).append(propName).toString();
				}
			} else {
				// Without a query expression, the table prefix comes from the filtered expression
				// and the column from the last dot segment of the metrics property's name.
				String tableName = object.substring(0, object.lastIndexOf(QueryBuilderConstants.dot));
				String propName = metricsDateProp.getName();
				propName = propName.substring(propName.lastIndexOf(QueryBuilderConstants.dot) + 1, propName.length());
				currentDay = new StringBuilder(String.valueOf(tableName)).append(QueryBuilderConstants.dot).append(propName).toString();
			}
		}
		
		
		if ("oracle".equalsIgnoreCase(getDataSource().getDatabaseVendorName()) || "db2".equalsIgnoreCase(getDataSource().getDatabaseVendorName()) || "db2z".equalsIgnoreCase(getDataSource().getDatabaseVendorName()) || "db2i".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			if (isMonths || isYears) {
				// MONTHS_BETWEEN gives a month count between the reference and the property; for
				// years it is divided by 12 and floored, so 30 months gives FLOOR(30/12) = 2.
				result = new StringBuilder("MONTHS_BETWEEN(CAST(").append(currentDay).append(" AS DATE), CAST(").append(object).append(" AS DATE))").toString();
				if (isYears) {
					result = new StringBuilder("FLOOR(").append(result).append("/12)").toString();
				}
			} else if ("db2".equalsIgnoreCase(getDataSource().getDatabaseVendorName()) || "db2i".equalsIgnoreCase(getDataSource().getDatabaseVendorName()) || "db2z".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
				// For the DB2 family, days are the difference of DAYS() values.
				result = new StringBuilder("DAYS(").append(currentDay).append(" ) - DAYS(").append(object).append(")").toString();;
			} else {
				///get the date difference as Integer
				result = new StringBuilder("CAST(CAST(").append(currentDay).append("  AS DATE) - CAST(").append(object).append(" AS DATE) AS INTEGER)").toString(); 
			}
		} else if (!"sqlserver".equalsIgnoreCase(getDataSource().getDatabaseVendorName()) && !"derby".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			// Months and years here are computed from CURRENT_DATE and do not use the metrics date
			// reference; only the day count uses currentDay.
			if (isMonths) {
				result = new StringBuilder("YEAR(CURRENT_DATE - ").append(object).append(")*12 + MONTH(CURRENT_DATE - ").append(object).append(")").toString();
			} else if (isYears) {
				result = new StringBuilder("YEAR(CURRENT_DATE - ").append(object).append(")").toString();
			} else {
				result = new StringBuilder("DAYS(").append(currentDay).append(" ) - DAYS(").append(object).append(")").toString();
			}
		} else if ("sqlserver".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			String day = "DAY";
			if (isMonths) {
				day = "MONTH";
			} else if (isYears) {
				day = "YYYY"; 
			}
			// DATEDIFF counts unit boundaries crossed from the property to the reference, so
			// larger values mean older dates.
			result = new StringBuilder("DATEDIFF(").append(day).append(", ").append(object).append(", ").append(currentDay).append(" )").toString();
		} else if ("derby".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			//derby works only with addition of time, so use a negative value 
			nrOfDaysBefore = -1*nrOfDaysBefore;
			String day = "SQL_TSI_DAY";
			if (isMonths) {
				day = "SQL_TSI_MONTH";
			} else if (isYears) {
				day = "SQL_TSI_YEAR"; 
			}
			// Returns a date, not a count; getDateCondition compares it directly with the cast
			// property.
			result = new StringBuilder("CAST({fn TIMESTAMPADD(").append(day).append(", ").append(nrOfDaysBefore).append(", ").append(currentDay).append(" )} AS DATE)").toString();
		}
		return result;
	}
	
	/**
	 * A case-insensitive "true" adds "= 1", except when the filter is optional, in which case
	 * nothing is appended and false is returned. Any other value adds "= 0" and is reported as
	 * unassigned.
	 */
	private boolean parseFilterBoolean(final String object, final String valueStr, final StringBuilder filterStr, final boolean filterIsOptional) {
		boolean isUnassigned = false;
		if (valueStr.equalsIgnoreCase(Boolean.TRUE.toString())) {
			if (filterIsOptional) {
				return false;
			}
			filterStr.append(object).append(" = 1");
		} else {
			//Generate query for unassigned condition
			isUnassigned = true;
			filterStr.append(object).append(" = 0");
		}
		return isUnassigned;
	}

	
	private boolean parseFilterNumber(final String object, final String valueStr, final String range, final JsonNode node, final String xsdSchema, final StringBuilder filterStr, final boolean filterIsOptional) throws ModelHandleException {
		//xsdSchema is the type prefix of the range, so we know which number type to parse
		boolean isUnassigned = false;
		final String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		
		// Unassigned is matched ignoring case; the IsNot flag lets addUnassignedFilter choose
		// between selecting rows with a value and rows without one.
		if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			isUnassigned = true;
			
			addUnassignedFilter(filterStr, object, true, operator.equals(QueryBuilderConstants.filterIsNot));
		} else {
			String op = null;
			//prove that number is a number
			try {
				// The range is matched as the schema prefix followed by a type name, such as
				// prefix + "double". Any unrecognized range is checked as a float. Parsing only
				// validates; valueStr is appended unchanged.
				if (range.equals(new StringBuilder(String.valueOf(xsdSchema)).append("double").toString())) {
					Double.parseDouble(valueStr);
				} else if (range.equals(new StringBuilder(String.valueOf(xsdSchema)).append("integer").toString()) || range.equals(new StringBuilder(String.valueOf(xsdSchema)).append("int").toString())) {
					Integer.parseInt(valueStr);
				} else if (range.equals(new StringBuilder(String.valueOf(xsdSchema)).append("long").toString()) || range.equals(new StringBuilder(String.valueOf(xsdSchema)).append("nonNegativeInteger").toString())) {
					Long.parseLong(valueStr);
				} else {
					Float.parseFloat(valueStr);
				}
			} catch (NumberFormatException e) {
				throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
			}
					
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
			// An unrecognized operator appends nothing and still returns false.
			if (op != null) {
				if (filterIsOptional) {
					filterStr.append(QueryBuilderConstants.openBrace);
				}
				filterStr.append(object).append(" ").append(op).append(" ").append(valueStr).append(" ");
				if (filterIsOptional) {
					filterStr.append(" OR ");
					
					// An optional filter also keeps rows with no value, grouped in the brace
					// opened above.
					addUnassignedFilter(filterStr, object, true, false);
					
					filterStr.append(QueryBuilderConstants.closedBrace).append(" ");		
				}
			}	
		}	
		return isUnassigned;
	}
	
	
	
	/**
	 * Null and JSON null count as empty; text is empty only when it is ""; numbers, objects and
	 * other kinds never count as empty.
	 */
	private boolean isJsonNodeEmpty(final JsonNode node) {
		if ((node == null) || (node.isNull())) {
			return true;
		} 
		
		//check if textnode contains a value or if the array is empty
		
		if (node.isTextual()) {
			return node.getTextValue().isEmpty();
		} 
		
		// An array is judged only by its first element, recursively, so ["", "a"] counts as empty
		// and [] counts as empty.
		if (node.isArray()) {
			if (node.getElements().hasNext()) {
				return isJsonNodeEmpty(node.getElements().next());
				
			}
			return true;
		} 
		return false;
	}
	
	private boolean isTreeFilterByTwoLevels(final IMetaProperty metaProperty, final String operator) {
		// True only when the property carries a two-level tree filter setting and the operator is
		// one of the two two-level operators.
		if (metaProperty.getTreeFilterByTwoLevels() != null && (operator.equals(QueryBuilderConstants.filterIsInTwoLevels) || operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels))) {
			return true;
		}
		return false;
	}
	
}
