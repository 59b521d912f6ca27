/*
 * Rewrites the HTML of a query result table. Rows are split into <td> cells, runs of identical
 * cells in consecutive rows are merged with rowspan, and highlight conditions color cells, matched
 * text or whole rows. Each HtmlColumn keeps offsets into its parent row's HTML string plus its own
 * group count, style map and highlight text list, and output rebuilds a row only when one of these
 * differs from its default. Rows are added through the list from getRows; then buildColumnGroups
 * sets group counts, processHighlightConditions reads those counts to skip spanned rows, and
 * outputHtmlText writes the result. Rows whose cell count differs from the first row are set aside
 * during grouping and written unchanged after the others.
 */
package com.ibm.team.integration.reporting.ui.queryresult;

import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.ui.queryresult.UIResult.ComparableValue;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UIResultTable {
	
	/**
	 * CSS property names, used both as keys of a cell's style map and as the property text written
	 * into style attributes.
	 */
	private final static String COLOR     = "color";
	private final static String BG_COLOR  = "background-color";

	/**
	 * One table row kept as its original HTML text; its cells are parsed from that text only when
	 * getColumns is first called.
	 */
	public static class HtmlRow {
		private String htmlText;
		private List<HtmlColumn> columns;
		
		public HtmlRow(String htmlText) {
            this.htmlText = htmlText;
		}
		
		public String getHtmlText() {
            return this.htmlText;
		}
		
		/**
		 * If getColumns was never called, or no cell has a group count other than 1, a style or
		 * highlight text, the original HTML is appended untouched. Otherwise the text before the
		 * first <td is copied, each cell writes itself, and a literal </tr> closes the row, so
		 * anything after the last </td> is replaced by that tag.
		 */
		public void outputHtmlText(StringBuffer sb) {
			if (columns != null) {
	            boolean changed = false;
	            for (HtmlColumn column : columns) {
	            	if ( column.getGroupCount() != 1) {
	            		changed = true;
	            		break;
	            	}
	            	else if (!column.getStyle().isEmpty() || !column.highlightTextList.isEmpty()) {
	            		changed = true;
	            		break;
	            	}
	            }
	            if (changed) {
		            sb.append(this.htmlText.substring(0, this.columns.get(0).htmlTextStartIndex));
		            for (HtmlColumn column : columns) {
		            	column.outputHtmlText(sb);
		            }
		            sb.append("</tr>");
	            }
	            else {
	                sb.append(htmlText);
	            }
			}
			else {
                sb.append(htmlText);
			}
		}
		
		/**
		 * Pairs each "<td" with the next "</td>" and caches the result. Example:
		 * "<tr><td>a</td><td>b</td></tr>" gives cells covering [4,14) and [14,24). An "<td" with
		 * no closing tag after it sets startIndex to -1 and ends the scan.
		 */
		public List<HtmlColumn> getColumns() {
			if (columns == null) {
				columns = new ArrayList<HtmlColumn>();
				int startIndex = 0;
				String endTag = "</td>";   // the pattern for finding column objects
				do {
					startIndex = htmlText.indexOf("<td", startIndex);
					if (startIndex >= 0) {
						int endIndex = htmlText.indexOf(endTag, startIndex);
						if (endIndex > 0) {
							endIndex = endIndex + endTag.length();
							columns.add(new HtmlColumn(this, startIndex, endIndex));
						}
						startIndex = endIndex;
					}
					
				} while (startIndex > 0);
			}
			return columns;
		}
		
	}
	
	/**
	 * A cell described by offsets into its parent row's text, plus the grouping and highlight
	 * state that outputHtmlText turns back into HTML.
	 */
	public static class HtmlColumn {
		private HtmlRow parentRow;
		private int htmlTextStartIndex;  // message start/end is relative to the parent row  "<td...>"
		private int closeBracketTdTagIndex;  // this is the position of first ">" in "<td...>"
		private int htmlTextEndIndex;    // ends with </td>
		/**
		 * True when the cell has no visible text, or its text is only "&nbsp;" and whitespace.
		 */
		private boolean empty;
		/**
		 * Values used by this code: 1 for a normal cell, above 1 for the top cell of a rowspan,
		 * and 0 for a cell covered by a span above it, which is not written at all.
		 */
		private int groupCount = 1;   // how many rows the column spans for the result row
		private int plainTextStartIndex;  // the starting index of the displayed text content
		private int plainTextEndIndex = -1;  // the ending index of the disaplyed text content
		/**
		 * Maps COLOR or BG_COLOR to the HighlightColor set by appliedColor; each entry is written
		 * as key:value; in the cell's style attribute.
		 */
		private Map<String, Object> style = new HashMap<String, Object>();
		/**
		 * Texts to wrap in colored spans inside the cell's visible text, added by text-level
		 * highlight conditions.
		 */
		private List<HighlightText> highlightTextList = new ArrayList<HighlightText>();
		
		/**
		 * The visible text starts at the first non-whitespace character outside any tag and runs
		 * to the next '<'. Example: "<td><a href='x'>Foo</a></td>" gives "Foo", ending where
		 * "</a>" begins. When there is no visible character, both text offsets are set to the end
		 * of the cell.
		 */
		public HtmlColumn(HtmlRow parentRow, int htmlTextStartIndex, int htmlTextEndIndex) {
			this.parentRow = parentRow;
			this.htmlTextStartIndex = htmlTextStartIndex;
			this.htmlTextEndIndex = htmlTextEndIndex;
			this.closeBracketTdTagIndex = parentRow.htmlText.indexOf('>', htmlTextStartIndex);
			plainTextStartIndex = indexOfPlainText(parentRow.htmlText, htmlTextStartIndex, htmlTextEndIndex);
			
			if (plainTextStartIndex != -1) {
				plainTextEndIndex = plainTextStartIndex;
				// The scan stays inside this cell because the cell always ends with "</td>", whose
				// '<' stops the loop.
				while (plainTextEndIndex < htmlTextEndIndex) {
					char ch = parentRow.htmlText.charAt(plainTextEndIndex);
					if (ch == '<') {
						// plain text ends
						if (plainTextStartIndex == plainTextEndIndex) {
							empty = true;
							break;
						}
						// Text made only of "&nbsp;" and whitespace counts as empty. Only the
						// first "&nbsp;" after the start is searched for, and the check applies
						// only when it lies inside the text.
						String nbsp = "&nbsp;";
						int index = parentRow.htmlText.indexOf(nbsp, plainTextStartIndex);
						if (index >= plainTextStartIndex && index < plainTextEndIndex) {
							String s = parentRow.htmlText.substring(plainTextStartIndex , plainTextEndIndex);
							s = s.replace(nbsp, " ");
							s = s.trim();
							if (s.length() == 0) {
								empty = true;
							}
						}
						break;
					}
					else {
						plainTextEndIndex++;
					}
				}
			}
			else {
				empty = true;
				plainTextEndIndex = htmlTextEndIndex;
				plainTextStartIndex = htmlTextEndIndex;
			}		
		}
		
		/**
		 * Two cells count as the same when their whole HTML is identical, or when everything from
		 * the '>' of the opening tag onwards matches and the attributes inside the opening tag are
		 * equal once lowercased and stripped of class="bidiaware". Cells are compared by their
		 * HTML, not their decoded text.
		 */
		public boolean isSame(HtmlColumn otherColumn) {
			if (otherColumn != null) {
				String myRow = parentRow.getHtmlText();
				String otherRow = otherColumn.parentRow.getHtmlText();
				if (otherRow.regionMatches(otherColumn.htmlTextStartIndex, myRow, htmlTextStartIndex, htmlTextEndIndex - htmlTextStartIndex)) {
					return true;
				}
				else if (otherRow.regionMatches(otherColumn.closeBracketTdTagIndex, myRow, closeBracketTdTagIndex, htmlTextEndIndex - closeBracketTdTagIndex)) {
	                // The offset + 3 skips the "<td" itself, leaving only the attribute text
	                // before the '>'.
	                String myTag = myRow.substring(htmlTextStartIndex + 3, closeBracketTdTagIndex);
	                String otherTag = otherRow.substring(otherColumn.htmlTextStartIndex + 3, otherColumn.closeBracketTdTagIndex);
	                myTag = myTag.toLowerCase().replaceAll("class=\"bidiaware\"", "").trim();
	                otherTag = otherTag.toLowerCase().replaceAll("class=\"bidiaware\"", "").trim();
					if (myTag.equals(otherTag)) {
						return true;
					}
				}
			}
			return false;
		}
		
		public void setGroupCount(int groupCount) {
			this.groupCount = groupCount;
		}
		public int getGroupCount() {
			return this.groupCount;
		}

		/**
		 * A cell with group count 0 writes nothing because a rowspan above covers it. Otherwise
		 * "<td" is written, then the rowspan and style attributes, then the rest of the original
		 * tag and content. Example: a count of 3 and a text color give <td rowspan="3"
		 * style="color:...;" followed by the original attributes.
		 */
		public void outputHtmlText(StringBuffer sb) {
			if (groupCount <= 0) {
				return;
			}
			String htmlRowText = parentRow.getHtmlText();
			int endTdTag = htmlTextStartIndex + 3;
			sb.append(htmlRowText.substring(htmlTextStartIndex, endTdTag));
			if ( groupCount > 1) {
				sb.append(" rowspan=\"").append(groupCount).append('"');
			}
			
			Object textColor = null;
			if (!this.style.isEmpty()) {
				sb.append(" style=\"");
				for (Map.Entry<String, Object> entry : style.entrySet()) {
					sb.append(entry.getKey()).append(':');
					sb.append(entry.getValue()).append(';');
					// The text color is kept so it can also be set on a span around text that sits
					// inside a link.
					if ( COLOR.equals(entry.getKey())) {
						textColor = entry.getValue();
					}
				}
				sb.append('"');
			}		
			if (empty) {
				// empty content, does not matter for highlight
				sb.insert(sb.length(), htmlRowText, endTdTag, htmlTextEndIndex);
				return;
			}
			
			// check if still in anchor section
			StringBuffer textColorSpan = new StringBuffer();
			// The visible text is followed directly by "</a>", so it is link text; when the cell
			// has a text color, a span carrying that color is prepared to go inside the link,
			// right around the text.
			if (htmlRowText.startsWith("</a>", plainTextEndIndex)) {
				if ( textColor != null) {
					textColorSpan.append("<span style=\"");
					textColorSpan.append(COLOR).append(':').append(textColor);
					textColorSpan.append("\">");
				}
			}

			if (!highlightTextList.isEmpty()) {
                // Each character of the raw visible text is tagged with the highlight that covers
                // it. Only the first occurrence of each highlight's text is marked, and a later
                // highlight in the list overwrites an earlier one where they overlap.
                String plainText = htmlRowText.substring(plainTextStartIndex, plainTextEndIndex);
                HighlightText[] charColors = new HighlightText[plainText.length()];
                for (HighlightText ht : highlightTextList) {
                	String text = ht.text;
                	int i = plainText.indexOf(text);
                	if (i != -1) {
                		for (int n = 0; n < text.length(); n++) {
                			charColors[i + n] = ht;
                		}
                	}
                }
                
                StringBuffer result = new StringBuffer();
                // Consecutive characters tagged with the same highlight are wrapped in one span.
                // Example: text "abcdef" with highlight "cd" gives ab<span
                // style='...'>cd</span>ef.
                for (int i = 0; i < charColors.length; i++) {
                    HighlightText ht = charColors[i];
                    if (ht != null) {
                        // group consecutive chars together
                        int end = i + 1;
                        while (end < charColors.length) {
                            ht = charColors[end];
                            if (ht == charColors[i]) {
                                end++;
                            }
                            else {
                            	break;
                            }
                        }

                        result.append(charColors[i].createColorText(plainText.substring(i, end)));
                        // This is set to end - 1 because the loop's own increment then moves to
                        // the first character after the run.
                        i = end - 1;
                    }
                    else {
                    	// default html color
                        result.append(plainText.charAt(i));
                    }
                }
                if (textColorSpan.length() > 0) {
                    result.insert(0, textColorSpan).append("</span>");
                }
                // The original text from after "<td" to the visible text (the rest of the opening
                // tag and any inner opening tags such as <a ...>) is kept, then the rebuilt text
                // is written, then the original text from the end of the visible text through
                // "</td>".
                sb.insert(sb.length(), htmlRowText, endTdTag, plainTextStartIndex);
                sb.append(result.toString());
                sb.insert(sb.length(), htmlRowText, plainTextEndIndex, htmlTextEndIndex);
			}
			else {
				if (textColorSpan.length() > 0) {
	                sb.insert(sb.length(), htmlRowText, endTdTag, plainTextStartIndex);
	                sb.append(textColorSpan);
	                sb.append(htmlRowText.substring(plainTextStartIndex, plainTextEndIndex));
	                sb.append("</span>");
	                sb.insert(sb.length(), htmlRowText, plainTextEndIndex, htmlTextEndIndex);
					
				}
				else {
					sb.insert(sb.length(), htmlRowText, endTdTag, htmlTextEndIndex);
                }
			}
		}
		
		
		/**
		 * Returns the index of the first non-whitespace character outside a tag, or -1. Quoted
		 * attribute values are skipped whole, so a '>' inside quotes does not end the tag. An
		 * entity such as "&nbsp;" counts as visible here; the constructor treats it as empty
		 * afterwards.
		 */
		private static int indexOfPlainText(String htmlText, int startIndex, int endIndex) {
			boolean inTag = false;
			for (int i = startIndex; i < endIndex; i++) {
				char ch = htmlText.charAt(i);
				if (inTag) {
					if (ch == '>') {
						inTag = false;
					}
					else if (ch == '\'' || ch == '"') {
						char quote = ch;
						while (++i < endIndex) {
							ch = htmlText.charAt(i);
							if (ch == quote) {
								break;
							}
						}
					}
				}
				else if (ch == '<') {
					inTag = true;
				}
				else if (!Character.isWhitespace(ch)) {
					return i;
				}
			}
			return -1;
		}
		
		
		/**
		 * Returns the whole "<td...>...</td>" slice of the parent row.
		 */
		public String getHtmlText()
		{
            String htmlText = this.parentRow.getHtmlText().substring(this.htmlTextStartIndex, this.htmlTextEndIndex);
			return htmlText;
		}
		
		/**
		 * Returns the visible text decoded by Utils.decodeForHTML, or "" when no visible text was
		 * found. A cell marked empty because it holds only "&nbsp;" still returns its decoded
		 * text.
		 */
		public String getDisplayText() {
			if (plainTextStartIndex >= 0 && plainTextEndIndex > plainTextStartIndex) {
				String text = parentRow.getHtmlText().substring(plainTextStartIndex, plainTextEndIndex);
				return Utils.decodeForHTML(text);
			}
            return "";
		}
		
		public String toString() {
			return getDisplayText();
		}
		
		public Map<String, Object> getStyle() {
			return style;
		}
		
		public boolean isEmpty() {
			return empty;
		}
	}
	
	/**
	 * One highlight rule: which column to test, the operator and value, the colors to apply,
	 * whether to color the cell, the matched text or the row, and a priority that orders groups of
	 * rules.
	 */
	public static class HighlightCondition {
		/**
		 * Operator and target names come from QueryBuilderConstants and are matched against
		 * compareOperator and highlightElement with equals.
		 */
		private final static String EQUAL    = QueryBuilderConstants.filterIs;
		private final static String NOT_EQUAL = QueryBuilderConstants.filterIsNot;
		private final static String GREATER_THAN = QueryBuilderConstants.filterGreaterThan;
		private final static String GREATER_THAN_OR_EQUAL = QueryBuilderConstants.filterGreaterThanOrEquals;
		private final static String LESS_THAN        = QueryBuilderConstants.filterLessThan;
		private final static String LESS_THAN_OR_EQUAL = QueryBuilderConstants.filterLessThanOrEquals;
		private final static String IS_ANY_OF   = QueryBuilderConstants.filterIsAnyOf;
		private final static String IS_NOT_ANY_OF = QueryBuilderConstants.filterIsNotAnyOf;
		private final static String LIKE = QueryBuilderConstants.filterLike;
		private final static String NOT_LIKE = QueryBuilderConstants.filterNotLike;
		private final static String BETWEEN = QueryBuilderConstants.filterBetween;
		
		private final static String HIGHLIGHT_CELL = QueryBuilderConstants.highlightCell;
		private final static String HIGHLIGHT_TEXT = QueryBuilderConstants.highlightText;
		private final static String HIGHLIGHT_ROW  = QueryBuilderConstants.highlightRow;
		
		private int columnIndex;
		private String columnName;
		private String columnValue;
		private String compareOperator;
		private HighlightColor textColor;
		private HighlightColor backgroundColor;
		private String highlightElement;
		private int hightlightPriority;
		
		private String dataType;
		private boolean bIntegerColumn;
		private String[] betweenEndValues;  // second value required for between operator
		/**
		 * Trimmed, comma-separated values for the any-of operators; null for all other operators.
		 */
		private String[] anyOfValues;
		
		
		public HighlightCondition(int columnIndex, String columnName, String columnValue
				                 , String compareOperator
				                 , HighlightColor textColor, HighlightColor backgroundColor
				                 , String highlightElement
				                 , int hightlightPriority
				                 , String dataType, boolean bIntegerColumn) {
			// A null value or a quoted empty literal ("" or '') becomes "", so later comparisons
			// and splits never see null.
			if (columnValue == null || "\"\"".equals(columnValue) || "''".equals(columnValue)) {
				columnValue = "";
			}
			this.columnIndex = columnIndex;
			this.columnName = columnName;
			this.columnValue = columnValue;
			this.compareOperator = compareOperator;
			this.textColor = textColor;
			this.backgroundColor = backgroundColor;
			this.highlightElement = highlightElement;
			this.hightlightPriority = hightlightPriority;
			this.dataType = dataType;
			this.bIntegerColumn = bIntegerColumn;
			// For between, the value holds two tab-separated bounds, for example "10\t20" gives
			// {"10","20"}. If either bound is blank, betweenEndValues stays null; isMatched then
			// falls to the single-value operators, none of which is between, so the rule never
			// matches.
			if (BETWEEN.equals(compareOperator)) {
				String[] values = parseBetweenEndValues();
				if (values != null && values.length == 2 && values[0] != null && values[1] != null) {
					String v1 = values[0].trim();
					String v2 = values[1].trim();
					if (v1.length() > 0 && v2.length() > 0) {
						betweenEndValues = new String[] {v1, v2};
					}
				}
			}
			else if (IS_ANY_OF.equals(compareOperator) || IS_NOT_ANY_OF.equals(compareOperator)) {
				// Example: "a, b ,c" becomes ["a","b","c"]; split drops trailing empty pieces, so
				// "a,b," gives two values.
				anyOfValues = columnValue.split(",");
				for (int i = 0; i < anyOfValues.length; i++) {
					anyOfValues[i] = anyOfValues[i].trim();
				}
			}
		}
		
		public int getcolumnIndex() {
			return columnIndex;
		}
		
		public void setColumnIndex(int columnIndex) {
			this.columnIndex = columnIndex;
		}
		
		public String getColumnName() {
			return this.columnName;
		}
		
		public String getDataType() {
			return dataType;
		}
		
		public String getColumnValue() {
			return this.columnValue;
		}
		
		public HighlightColor getTextColor() {
			return textColor;
		}
		
		public HighlightColor getBackgroundColor() {
			return backgroundColor;
		}

		public String getHighlightElement() {
			return highlightElement;
		}
		
		public String getCompareOperator() {
			return compareOperator;
		}
		
		public boolean isIntegerColumn() {
			return bIntegerColumn;
		}
		
		public int getHightlightPriority() {
			return hightlightPriority;
		}
		
		/**
		 * Splits at the first tab and trims both sides; example "5\t 9 " gives {"5","9"}. Returns
		 * null when there is no tab or either side is blank.
		 */
		private String[] parseBetweenEndValues() {
			String value1 = null;
			String value2 = null;
			int i = columnValue.indexOf('\t');
			if (i >= 0) {
				value1 = columnValue.substring(0, i).trim();
				value2 = columnValue.substring(i+1).trim();
				if (value1 != null && value2 != null && value1.length() > 0 && value2.length() > 0) {
					return new String[] {value1, value2};
				}
			}
			return null;
		}
		
		public String[] getBetweenEndValues() {
			return this.betweenEndValues;
		}
		
		/**
		 * These operators compare parsed row values with the rule's value, so
		 * doHighlightResultTable builds a ComparableValue list for their column; the like and
		 * any-of operators compare text only.
		 */
		public boolean isComparableValueRequired() {
			if ( EQUAL.equals(compareOperator) || NOT_EQUAL.equals(compareOperator)
                    || GREATER_THAN.equals(compareOperator)	|| GREATER_THAN_OR_EQUAL.equals(compareOperator)
					|| LESS_THAN.equals(compareOperator) || LESS_THAN_OR_EQUAL.equals(compareOperator)
                    || BETWEEN.equals(compareOperator) || NOT_EQUAL.equals(compareOperator) || NOT_EQUAL.equals(compareOperator) ) {
				return true;
			}
			return false;
		}

		/**
		 * This doesn't support regex like pattern
		 * @param pattern
		 * @param text
		 * @param matchedText
		 * @return
		 */
		private boolean isLike(String pattern, String text, StringBuffer matchedText) {
			if (text.equalsIgnoreCase(pattern)) {
				matchedText.append(text);
				return true;
			}
			boolean startsWithCheck = false;
			boolean endsWithCheck = false;
			String wildCard = "*";
			if (!columnValue.startsWith(wildCard) && columnValue.endsWith(wildCard)) {
				startsWithCheck = true;
			}
			else if (columnValue.startsWith(wildCard) && !columnValue.endsWith(wildCard)) {
				endsWithCheck = true;
			}

            String lowercase = text.toLowerCase();
			String[] parts = columnValue.split("\\*");
			int startMatchedIndex = -1;
			int endMatchedIndex = -1;
			boolean finalMatching = false;
			int start = 0;
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i];
				if (part.length() == 0) {
					continue;
				}
                boolean found = false;
                // An exact-case search is tried first; the lowercase search runs only if it fails,
                // so "foo" still finds "Foo".
                int index = text.indexOf(part, start);
                if (index == -1) {
                	index = lowercase.indexOf(part.toLowerCase(), start);
                	if (index != -1) {
                		found = true;
                	}
                }
                else {
                	found = true;
                }
				if (!found || index < start) {  // not found or not in order
					finalMatching = false;
					break;
				}
				else if (i == 0 && startsWithCheck && index > 0) {
					finalMatching = false;
					break;
				}
				else if (i == parts.length - 1 && endsWithCheck && index + part.length() != text.length()) {
					finalMatching = false;
					break;
				}
				else {
					finalMatching = true;
					if (startMatchedIndex == -1) {
						startMatchedIndex = index;
					}
                    endMatchedIndex = index + part.length();
				}
				// The next piece is searched for only after the end of this one, which enforces
				// the order of the pieces.
				start = endMatchedIndex;
			}
			
			if (finalMatching) {
				int startIndex = startMatchedIndex;
				int endIndex = endMatchedIndex;
				// With an anchor, the matched text is widened to the text start or end. Example:
				// "foo*" with "Food" finds "foo" at 0 in lowercase and yields "Foo".
				if (startsWithCheck) {
					startIndex = 0;
				}
				if (endsWithCheck) {
					endIndex = text.length();
				}
                matchedText.append(text.substring(startIndex, endIndex));
			}
			else {
				finalMatching = false;
			}
			return finalMatching;
		}
		
		
		/**
		 *  return which part it matches, e.g. when column value is "foo*", w/ text "foo", matchedText= "foo"
		 *                                     when column value is "foo*", w/ text "food", matchedText= "foo"
		 */
		public boolean isMatched(HtmlColumn column, ComparableValue testValue, ComparableValue betweenEndValue, ComparableValue otherValue, StringBuffer matchedText) {
			boolean matched = false;
			String text = column.getDisplayText();
            // By default the string order of the cell text against the raw value is used. An empty
            // cell counts as equal when the value is the filterUnassigned constant.
            int result = text.compareTo(columnValue);
			if (result != 0 && text.length() == 0 && QueryBuilderConstants.filterUnassigned.equals(columnValue)) {
				result = 0;
			}
			if (LIKE.equals(compareOperator)) {
                return isLike(columnValue, text, matchedText);
			}
			else if (NOT_LIKE.equals(compareOperator)) {
				// The text not-like returns is the whole cell text, so anything isLike appended
				// for a partial match is cleared first.
				matched = !isLike(columnValue, text, matchedText);
				if (matched) {
					matchedText.setLength(0);
					matchedText.append(text);
				}
				return matched;
			}
			else if (betweenEndValue != null && testValue != null && otherValue != null) {
				result = otherValue.compareTo(testValue);
				int result2 = otherValue.compareTo(betweenEndValue);
				if (result >=0 && result2 <= 0) {
					matchedText.append(text);
					return true;
				}
				return false;
			}
			else {
                // When the text differs and both sides have a ComparableValue, the comparison
                // switches to ComparableValue.compareTo, with the row value first, so a positive
                // result means the row is greater. This replaces string order, where "9" sorts
                // after "10". An empty rule value keeps the string result.
                if (result != 0 && testValue != null && otherValue != null) {
                	if ( columnValue.length() > 0) {
                		result = otherValue.compareTo(testValue);
                	}
                }
                if (EQUAL.equals(compareOperator) && result == 0) {
                	matched = true;
                }
                else if (NOT_EQUAL.equals(compareOperator) && result != 0) {
                	matched = true;
                }
                else if (GREATER_THAN.equals(compareOperator) && result > 0) {
                	matched = true;
                }
                else if (GREATER_THAN_OR_EQUAL.equals(compareOperator) && result >= 0) {
                	matched = true;
                }
                else if (LESS_THAN.equals(compareOperator) && result < 0) {
                	matched = true;
                }
                else if (LESS_THAN_OR_EQUAL.equals(compareOperator) && result <= 0) {
                	matched = true;
                }
                else if (IS_ANY_OF.equals(compareOperator)) {
                	for (String v : anyOfValues) {
                		v = v.trim();
                		if (v.equalsIgnoreCase(text)) {
                			matched = true;
                			break;
                		}
                	}
                	if (!matched && text.trim().length() == 0) {
                		for (String v : anyOfValues) {
                			if (QueryBuilderConstants.filterUnassigned.equals(v)) {
                    			matched = true;
                    			break;
                			}
                		}
                	}
                }
                else if (IS_NOT_ANY_OF.equals(compareOperator)) {
                	// Not-any-of is the inverse: it matches unless a listed value equals the text,
                	// or the cell is blank and the list contains filterUnassigned.
                	matched = true;
                	for (String v : anyOfValues) {
                		v = v.trim();
                		if (v.equalsIgnoreCase(text)) {
                			matched = false;
                			break;
                		}
                	}
                	if (matched && text.trim().length() == 0) {
                		for (String v : anyOfValues) {
                			if (QueryBuilderConstants.filterUnassigned.equals(v)) {
                    			matched = false;
                    			break;
                			}
                		}
                	}
                }
			}
			// For the comparison and any-of operators, the text reported is always the whole cell
			// text.
			if (matched) {
				matchedText.append(text);
			}
			return matched;
		}
		
		/**
		 * Turns "#rrggbb" plus an opacity into "rgba(r,g,b,opacity)"; example "#ff8000" with 0.5
		 * gives "rgba(255,128,0,0.5)". Hex shorter than six digits is padded with '0' on the
		 * right, e.g. "#ff8" is read as "ff8000". Non-hex digits give null, opacity 0 gives null,
		 * opacity 1 returns the color unchanged, and colors without '#' are returned as is.
		 */
		static String getColor(String color, float opacity) {
			if (opacity == 1.0f) {
				return color;
			}
			else if (opacity == 0f) {
				return null;
			}
			else {
				if (color.startsWith("#")) {
					StringBuffer sb = new StringBuffer(color.substring(1));
					while (sb.length() < 6) {
						sb.append('0');
					}
					
					int[] rgb = new int[3];
					for (int i = 0; i < rgb.length; i++) {
						try {
							rgb[i] = Integer.parseInt(sb.substring(i * 2, i * 2 + 2), 16);
						}
						catch (NumberFormatException e) {
							return null;
						}
					}
					sb = new StringBuffer("rgba(");
					for (int i = 0; i < rgb.length; i++) {
						sb.append(rgb[i]).append(',');
					}
					sb.append(opacity).append(')');
					return sb.toString();
				}
				else {
					return color;
				}
			}
		}
		
	}
	
	/**
	 * A piece of cell text to color, with its own text and background colors.
	 */
	public static class HighlightText {
		private String text;
		private HighlightColor textColor;
		private HighlightColor bgColor;
		
		public HighlightText(String text, HighlightColor textColor, HighlightColor bgColor) {
			this.text = text;
			this.textColor = textColor;
			this.bgColor = bgColor;
		}
		
		/**
		 * Wraps the given text in a span whose single-quoted style holds the colors that are set,
		 * written using the HighlightColor values' string form.
		 */
		public String createColorText(String plainText) {
            StringBuffer sb = new StringBuffer();
			sb.append("<span style='");
			if (this.textColor != null) {
				sb.append(COLOR).append(':').append(this.textColor).append(';');
			}
			if (this.bgColor != null) {
				sb.append(BG_COLOR).append(':').append(this.bgColor).append(';');
			}
			sb.append("'>").append(plainText).append("</span>");
			return sb.toString();
		}
	}
	
	
	/**
	 * rows is the list that grouping and highlighting act on. exclusiveRows holds rows that
	 * buildColumnGroups moved out because their cell count differs; they are only written.
	 */
	private List<HtmlRow> rows = new ArrayList<HtmlRow>();
	private List<HtmlRow> exclusiveRows = new ArrayList<HtmlRow>();
	/**
	 * The smallest column in a group order derived from sortOrderColumnIndices; at that level,
	 * columns 0 up to it are grouped too. It stays -1 when an explicit sort column is given.
	 */
	int minSortColumnIndex = -1;
    /**
     * Column indices from coarsest to finest; buildGroups handles the entry at position
     * groupOrderIndex and recurses to the next.
     */
    int[] groupOrder;
	
	public List<HtmlRow> getRows()
	{
        return this.rows;
	}
	
	/**
	 * Taken from the first row only; rows with a different count are moved aside during grouping.
	 */
	public int getColumnCount() {
		if (rows.size() > 0) {
			return rows.get(0).getColumns().size();
		}
        return 0;
	}

	/**
	 * First, every row from the first one whose cell count differs from row 0 onward is moved to
	 * exclusiveRows. With a sort column, groups use only that column. Otherwise the given indices
	 * are deduplicated and sorted. Leading columns with no two adjacent equal non-empty cells are
	 * dropped, stopping at the first column that has such a pair. Example: {3,1,1,2}, where column
	 * 1 has no repeats and column 2 does, gives [2,3] and minSortColumnIndex 2.
	 */
	public void buildColumnGroups(int sortColumnIndex, int[] sortOrderColumnIndices) {
		if (rows.isEmpty() || getColumnCount() < 2) {
			return;
		}
		
		// find if there are rows w/ exclusive columns in this result
		if (rows.size() > 0) {
			int columnCount = rows.get(0).getColumns().size();
			int rowCount = rows.size();
            for (int i = 1; i < rowCount; i++) {
				int count = rows.get(i).getColumns().size();
				if (count != columnCount) {
					for (int j = i; j < rowCount; j++) {
						exclusiveRows.add(rows.get(j));
					}
					rows.removeAll(exclusiveRows);
					break;
				}			
            }
		}
		
		int rowCount = rows.size();
        this.groupOrder = sortOrderColumnIndices;
        if (sortColumnIndex < 0) {
            if (this.groupOrder == null || this.groupOrder.length <= 0) {
                return;
            }
            List<Integer> sortOrder = new ArrayList<Integer>();
            for (int i = 0; i < this.groupOrder.length; i++) {
            	Integer index = groupOrder[i];
            	if (!sortOrder.contains(index)) {
            		sortOrder.add(index);
            	}
            }
            Collections.sort(sortOrder);
            Iterator<Integer> it = sortOrder.iterator();
            while (it.hasNext()) {
                int columnIndex = it.next().intValue();
				boolean foundSameData = false;
				// The variable holds the cell from the previous row, despite its name; an empty
				// cell never counts as a repeat.
				HtmlColumn prevRow = rows.get(0).getColumns().get(columnIndex);
				for (int i = 1; i < rowCount; i++) {
					HtmlColumn column = rows.get(i).getColumns().get(columnIndex);
					if (!prevRow.isEmpty()) {
						if (prevRow.isSame(column)) {
							foundSameData = true;
							break;
						}
					}
					prevRow = column;
				}
				if (!foundSameData) {
				    it.remove();
				}
				else {
					break;
				}
            }
            
            if (sortOrder.isEmpty()) {
            	return;
            }
            minSortColumnIndex = sortOrder.get(0);
            int count = sortOrder.size();
            // The order is capped at one less than the column count, so at most columnCount - 1
            // levels are grouped.
            if (count >= getColumnCount()) {
            	count = getColumnCount() - 1;
            }
            this.groupOrder = new int[count];
            for (int i = 0; i < groupOrder.length; i++) {
            	groupOrder[i] = sortOrder.get(i);
            }
        }
        else {
        	this.groupOrder = new int[] { sortColumnIndex };
        }
        buildGroups(0, rowCount, 0);
	}
	
	/**
	 * All rows between start and end rows have groups ordered by columns of the specified order.
	 * 
	 * @param startRowIndex
	 * @param endRowIndex
	 * @param groupOrderIndex index of groupOrder array
	 */
	private void buildGroups(int startRowIndex, int endRowIndex, int groupOrderIndex) {
		 if (this.groupOrder == null || groupOrderIndex < 0 || groupOrderIndex >= groupOrder.length) {
			 return;
		 }
		 int groupColumnIndex = this.groupOrder[groupOrderIndex];
		 // A range of fewer than two rows has nothing to merge.
		 if (startRowIndex < 0 || endRowIndex - startRowIndex < 2) {
			 return;
		 }
		 if (groupColumnIndex < 0 || groupColumnIndex >= getColumnCount()) {
			 return;
		 }
		 
		 HtmlRow topRow = null;
		 HtmlColumn topRowColumn = null;
		 int subgroupStartRowIndex = startRowIndex;
		 for (int i = startRowIndex; i < endRowIndex; i++) {
			 HtmlRow nextRow = rows.get(i);
			 if (topRow == null) {
				 topRow = nextRow;
				 subgroupStartRowIndex = i; 
				 topRowColumn = topRow.getColumns().get(groupColumnIndex);
			 }
			 else {
                 HtmlColumn nextRowColumn = nextRow.getColumns().get(groupColumnIndex);
				 if (topRowColumn.isEmpty() || !topRowColumn.isSame(nextRowColumn)) {
					 // a group ends (exclusive)
                     buildSubGroups(subgroupStartRowIndex, i, groupColumnIndex, startRowIndex, groupOrderIndex);
                     topRow = nextRow;   // new group starts
                     subgroupStartRowIndex = i;
                     topRowColumn = nextRowColumn;
				 }
				 else {
					 // If this cell already carries a span from an earlier pass, the rows it
					 // covers are skipped. Example: a count of 3 at row i advances i by 2, and the
					 // loop's increment moves past the span.
					 int count = nextRowColumn.getGroupCount();
					 if ( count > 1) {
						 i += (count - 1);
					 }
				 }
			 }
		}
        buildSubGroups(subgroupStartRowIndex, endRowIndex, groupColumnIndex, startRowIndex, groupOrderIndex);
	}
	
	/**
	 * Check if it's able to group consecutive columns, return the index of the last column that could be grouped.
	 */
	private int groupConsecutiveColumns(int startRowIndex, int endRowIndex, int startColumnIndex, int endColumnIndex, int leftGroupStartRowIndex) {
		for (int groupColumnIndex = startColumnIndex; groupColumnIndex < endColumnIndex; groupColumnIndex++) {
			boolean same = true;
			HtmlRow topRow = null;
			HtmlColumn topRowColumn = null;
            for (int i = startRowIndex; i < endRowIndex; i++) {
                HtmlRow nextRow = rows.get(i);
                if (topRow == null) {
					 topRow = nextRow;
					 topRowColumn = topRow.getColumns().get(groupColumnIndex);
					 if (topRowColumn.isEmpty()) {
						 break;
					 }
				 }
				 else {
                     HtmlColumn nextColumn = nextRow.getColumns().get(groupColumnIndex);
                     if (!topRowColumn.isSame(nextColumn)) {
						 same = false;
						 break;
					 }
				 }
			}
			// topRow is null only for an empty row range.
			if (!same || topRow == null) {
				return groupColumnIndex - 1;   // stop and return the consecutive column group indices
			}

            // top group column
			HtmlColumn topGroupColumn = topRow.getColumns().get(groupColumnIndex);
			topGroupColumn.setGroupCount(endRowIndex - startRowIndex);
			for (int i = startRowIndex+1; i < endRowIndex; i++) {
				rows.get(i).getColumns().get(groupColumnIndex).setGroupCount(0);
			}
			
			// check left group row
			int prevRowIndex = startRowIndex - 1;
			// If the row just above the range, still inside the enclosing group, holds the same
			// cell, this span is merged into the span above rather than starting a new one.
			if (prevRowIndex >= leftGroupStartRowIndex) {
				HtmlColumn prevColumn = rows.get(prevRowIndex).getColumns().get(groupColumnIndex);
				if (!topGroupColumn.isEmpty() && topGroupColumn.isSame(prevColumn)) {
					// top group is the rowspan of left group
					int prevGroupCount = prevColumn.getGroupCount();
					// The row above is hidden, so the search walks up to the visible cell that
					// owns its span. Example: rows 0–1 share a span (counts 2 and 0) and rows 2–3
					// repeat it, so row 0 ends with count 4 and row 2 with 0.
					if (prevGroupCount < 1) {
						do {
							--prevRowIndex;
							if (prevRowIndex < leftGroupStartRowIndex) {
								break;
							}
							prevColumn = rows.get(prevRowIndex).getColumns().get(groupColumnIndex);
							prevGroupCount = prevColumn.getGroupCount();
						} while (prevGroupCount <= 0);
					}
					else if (prevGroupCount == 1) {
						// check prev-prev row
						if (prevRowIndex - 1 >= leftGroupStartRowIndex) {
                            HtmlColumn c1 = rows.get(prevRowIndex-1).getColumns().get(endColumnIndex);
							HtmlColumn c2 = rows.get(prevRowIndex).getColumns().get(endColumnIndex);
							if (c1.isSame(c2)) {
								// brought up from sub group
								continue;
							}
						}
					}
					
                    // previous grouped column
					prevColumn.setGroupCount(prevGroupCount + topGroupColumn.getGroupCount());
					topGroupColumn.setGroupCount(0);
				}
			}
		}
		return endColumnIndex - 1;
	}
	
	
	/**
	 * Sets the span for one run of equal cells in groupColumnIndex and recurses one level finer.
	 * At the minSortColumnIndex level, columns from 0 up to it are also grouped where possible,
	 * and the span is always created.
	 */
	private void buildSubGroups(int startRowIndex, int endRowIndex, int groupColumnIndex, int leftGroupStartRowIndex, int groupOrderIndex) {
		boolean doGroup = true;
		if (groupColumnIndex == this.minSortColumnIndex) {
			 //check if these consecutive columns are able to be grouped as well
			 groupConsecutiveColumns(startRowIndex, endRowIndex, 0, groupColumnIndex, leftGroupStartRowIndex);
		}
		else {
			int prevIndex = groupOrderIndex - 1;   // more coarse level of grouping
			if (prevIndex >= 0) {
				int prevGroupColumnIndex = groupOrder[prevIndex];
				// The columns between the previous group column and this one are grouped over the
				// same run first. If one of them cannot be, a span here would cross rows whose
				// in-between cells differ, so this level is not grouped and the recursion stops
				// for this run.
				int lastGroupIndex = groupConsecutiveColumns(startRowIndex, endRowIndex, prevGroupColumnIndex + 1, groupColumnIndex, leftGroupStartRowIndex);
				if (lastGroupIndex < groupColumnIndex - 1) {
					// a column between the previous group column and this one can't be grouped, don't create a separate group for this column
					doGroup = false;
				}
			}
		}
		
		// A one-row run sets a count of 1, which changes nothing, and its recursion returns at
		// once.
		if (doGroup) {
            ((HtmlColumn)rows.get(startRowIndex).getColumns().get(groupColumnIndex)).setGroupCount(endRowIndex - startRowIndex);
			
            // make the rest of subgroup invisible
            for (int j = startRowIndex + 1; j < endRowIndex; j++) {
            	HtmlRow row = rows.get(j);
            	((HtmlColumn)row.getColumns().get(groupColumnIndex)).setGroupCount(0); // not visible cell	
            }
            buildGroups(startRowIndex, endRowIndex, groupOrderIndex + 1);
		}
	}

	/**
	 * Groups conditions by priority. With several priorities, the groups are applied from the
	 * highest number down, so lower numbers are applied last and are mixed into colors already on
	 * the cells. Example: priorities 1 and 3 apply the group for 3 first, then 1. With a single
	 * priority, the list is applied in its given order.
	 */
	public void processHighlightConditions(List<HighlightCondition> highlightConditions, Locale locale) {
		if (highlightConditions == null || rows.isEmpty()) {
			return;
		}
		Map<Integer, List<HighlightCondition>> priorityToHighlightConditions = new HashMap<Integer, List<HighlightCondition>>();
		for (HighlightCondition condition : highlightConditions) {
			Integer priority = Integer.valueOf(condition.getHightlightPriority());
			List<HighlightCondition> conditions = priorityToHighlightConditions.get(priority);
			if (conditions == null) {
				conditions = new ArrayList<HighlightCondition>();
				priorityToHighlightConditions.put(priority, conditions);
			}
			conditions.add(condition);
		}
		
		if (priorityToHighlightConditions.size() != 1) {
			Map<List<HighlightCondition>, Integer> highlightConditionsToPriority = new HashMap<List<HighlightCondition>, Integer>();
			List<List<HighlightCondition>> orderList = new ArrayList<List<HighlightCondition>>();
			for (Integer priority : priorityToHighlightConditions.keySet()) {
				List<HighlightCondition> conditions = priorityToHighlightConditions.get(priority);
				highlightConditionsToPriority.put(conditions, priority);
				orderList.add(conditions);
			}
			Collections.sort(orderList, new Comparator<List<HighlightCondition>>() {
				public int compare(List<HighlightCondition> list1,List<HighlightCondition> list2) {
					Integer priority1 = highlightConditionsToPriority.get(list1);
					Integer priority2 = highlightConditionsToPriority.get(list2);
					return priority1.intValue() - priority2.intValue();
				}
			});
			// apply highlight conditions from the largest number first
			for (int i = orderList.size() - 1; i >= 0; i--) {
				List<HighlightCondition> conditions = orderList.get(i);
				doHighlightResultTable(conditions, locale);
			}
		}
		else {
			doHighlightResultTable(highlightConditions, locale);
		}

		
	}
	

	/**
	 * Works in two passes. The first picks a NumberFormat for each condition and, for the first
	 * condition on a column that needs comparisons, parses every row's cell into a ComparableValue
	 * indexed by row. The second tests each condition against each row and applies its colors.
	 */
	private void doHighlightResultTable(List<HighlightCondition> highlightConditions, Locale locale) {
		Map<Integer, List<ComparableValue>> columnIndexToComparableValues = new HashMap<Integer, List<ComparableValue>>();
		Map<HighlightCondition, NumberFormat> conditionToNumberFormat = new HashMap<HighlightCondition, NumberFormat>();
		
		for (HighlightCondition condition : highlightConditions) {

			int columnIndex = condition.getcolumnIndex();

			String type = condition.getDataType();
			NumberFormat numberFormat = null;
			boolean bInteger = condition.isIntegerColumn();
			
            // The integer flag wins over the data type; other types get no format, and their
            // values are never parsed here.
            if (bInteger) {
            	numberFormat = (NumberFormat)XSDTypeMap.getFormatForType("integer", locale);
            }
            else if (type.equals("xsd:decimal") || type.equals("xsd:float") || type.equals("xsd:double")) {
            	numberFormat = (NumberFormat)XSDTypeMap.getFormatForType("decimal", locale);
            }
            else if (type.equals("gw:percentage")) {
            	numberFormat = (NumberFormat)XSDTypeMap.getFormatForType("percentage", locale);
            }
            else if (type.equals("gw:currency")) {
            	numberFormat = (NumberFormat)XSDTypeMap.getFormatForType("currency", locale);
            }
            if (numberFormat != null) {
            	conditionToNumberFormat.put(condition, numberFormat);
            }
			
			List<ComparableValue> rowInfos = columnIndexToComparableValues.get(columnIndex);
			//  retrieve rowInfos by columnIndex
			if (rowInfos == null && condition.isComparableValueRequired()) {
				rowInfos = new ArrayList<ComparableValue>();
				columnIndexToComparableValues.put(columnIndex, rowInfos);
				boolean foundBadValue = false;
				for (int i = 0; i < rows.size(); i++) {
					HtmlRow row = rows.get(i);
					List<HtmlColumn> columns = row.getColumns();
					HtmlColumn column = columns.get(columnIndex);
					String text = column.getDisplayText().trim();
					ComparableValue rowInfo = new ComparableValue(i, text);
					if (!foundBadValue) {
						try {
							if (numberFormat != null) {
								if (bInteger) {
									// An empty cell parses as 0, so a blank cell counts as zero in
									// numeric comparisons.
									if (text.length() == 0) {
										rowInfo.setValue(Long.valueOf(0));
									}
									else {
										rowInfo.setValue(Long.valueOf(numberFormat.parse(text).longValue()));
									}
								}
								else {
									if (text.length() == 0) {
										rowInfo.setValue(Float.valueOf(0));
									}
									else {
										rowInfo.setValue(Float.valueOf(numberFormat.parse(text).floatValue()));
									}
								}
							}
						}
						catch (Exception e) {
							// unsupported text, html text, etc
							foundBadValue = true;
						}
						// Once a cell throws on parsing, or getValue() is still null after
						// parsing, every value already built is cleared and later cells are not
						// parsed, so the whole column falls back to text comparison.
						if (foundBadValue || rowInfo.getValue() == null) {
							foundBadValue = true;
							for (ComparableValue v : rowInfos) {
								v.setValue(null);
							}
						}
					}
					rowInfos.add(rowInfo);
				}
			}
		}
		
		for (HighlightCondition condition : highlightConditions) {
			
			int columnIndex = condition.getcolumnIndex();
			String testPattern = condition.getColumnValue();

		    HighlightColor textColor = condition.getTextColor();
		    HighlightColor bgColor = condition.getBackgroundColor();

		    // nothing to highlight without any color
		    if (textColor == null && bgColor == null) {
		    	// A condition with neither color is skipped without being tested.
		    	continue;
		    }
		
		    ComparableValue testValue = null;
		    ComparableValue betweenEndValue = null;
		    List<ComparableValue> rowValues = null;
		    if (condition.isComparableValueRequired()) {
			    NumberFormat numberFormat = conditionToNumberFormat.get(condition);
			    boolean bInteger = condition.isIntegerColumn();
			    
				rowValues = columnIndexToComparableValues.get(columnIndex);
				// A column has no list only when no condition on it needed comparisons.
				if (rowValues == null || rowValues.isEmpty()) {
					continue;    // no row values for this column
				}
	
				String[] endValues = condition.getBetweenEndValues();
				if (endValues != null && endValues.length == 2) {
					testValue = new ComparableValue(0, endValues[0]);
					// The rule's values are parsed with the same format as the row values; a value
					// that fails to parse is left as set by the ComparableValue constructor.
					parseAndSetValue(testValue, endValues[0], numberFormat, bInteger);
	
					betweenEndValue = new ComparableValue(0, endValues[1]);
					parseAndSetValue(betweenEndValue, endValues[1], numberFormat, bInteger);
				}
				else {
					testValue = new ComparableValue(0, testPattern);
					parseAndSetValue(testValue, testPattern, numberFormat, bInteger);
				}
			}
            
            StringBuffer matchedText = new StringBuffer();
			for (int i = 0; i < rows.size(); i++) {
				HtmlRow row = rows.get(i);
				List<HtmlColumn> columns = row.getColumns();
				HtmlColumn column = columns.get(columnIndex);
				int groupCount = column.getGroupCount();
				
				ComparableValue other = null;
				if (testValue != null && rowValues != null) {
					other = rowValues.get(i);
				}
				// isMatched appends to the buffer, so it is cleared before each row.
				matchedText.setLength(0);
				if (condition.isMatched(column, testValue, betweenEndValue, other, matchedText)) {
					String highlightElement = condition.getHighlightElement();
					if (HighlightCondition.HIGHLIGHT_CELL.equals(highlightElement)) {
						appliedColor(textColor, bgColor, column);
					}
					else if (HighlightCondition.HIGHLIGHT_TEXT.equals(highlightElement)) {
					    // The colors are duplicated, so mixing later conditions into this
					    // highlight does not change the condition's own color objects.
					    HighlightText ht = new HighlightText(matchedText.toString(),
					    		textColor != null ? textColor.duplicate() : null,
					    		bgColor != null ? bgColor.duplicate() : null);
						column.highlightTextList.add(ht);
					}
					else if (HighlightCondition.HIGHLIGHT_ROW.equals(highlightElement)) {
						 highlightRows(i, i + groupCount, condition);
					}
					// When a matched cell spans several rows, the rows it covers are skipped; the
					// top cell stands for the whole group.
					if (groupCount > 1) {
						i = i + groupCount - 1;
					}
				}
			}
		}

	}

	/**
	 * The first color set on a cell is stored as a copy, so the later mixColor calls change the
	 * cell's copy and not the condition's color. The same colors are also mixed into any text
	 * highlights already on the cell, but only into the kinds of color those highlights already
	 * have.
	 */
	private void appliedColor(HighlightColor textColor, HighlightColor bgColor, HtmlColumn column) {
		Map<String, Object> style = column.getStyle();
		HighlightColor columnTextColor;
		if (textColor != null) {
			columnTextColor = (HighlightColor)style.get(COLOR);
			if (columnTextColor == null) {
				style.put(COLOR, textColor.duplicate());
			}
			else {
				columnTextColor.mixColor(textColor);
			}
		}
		HighlightColor columnBgColor;
		if (bgColor != null) {
			columnBgColor = (HighlightColor)style.get(BG_COLOR);
			if (columnBgColor == null) {
				style.put(BG_COLOR, bgColor.duplicate());
			}
			else {
				columnBgColor.mixColor(bgColor);
			}
		}
		if (!column.highlightTextList.isEmpty()) {
			for (HighlightText ht : column.highlightTextList) {
				if (textColor != null && ht.textColor != null) {
					ht.textColor.mixColor(textColor);
				}
				if (bgColor != null && ht.bgColor != null) {
					ht.bgColor.mixColor(bgColor);
				}
			}
		}
    }

    /**
     * Colors every visible cell in rows start up to end, one column at a time. Hidden cells (count
     * 0) are skipped, and a spanning cell is colored once before its covered rows are jumped. The
     * column count is taken from the first row in the range.
     */
    private void highlightRows(int startRowIndex, int endRowIndex, HighlightCondition condition) {
		HighlightColor textColor = condition.getTextColor();
		HighlightColor bgColor = condition.getBackgroundColor();
		int columnCount = rows.get(startRowIndex).getColumns().size();
		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
			for (int rowIndex = startRowIndex; rowIndex < endRowIndex; rowIndex++) {
				HtmlRow row = rows.get(rowIndex);
				List<HtmlColumn> columns = row.getColumns();			
				HtmlColumn column = columns.get(columnIndex);
				int groupCount = column.getGroupCount();
				if (groupCount > 0) {
                    appliedColor(textColor, bgColor, column);

				    if (groupCount > 1) {
					    rowIndex = rowIndex + groupCount - 1;
				    }
				}
			}
		}		
	}
	
	
	/**
	 * Parses the same way as the row values; parsing errors are swallowed, leaving the value as it
	 * was.
	 */
	private static void parseAndSetValue(ComparableValue rowInfo, String text, NumberFormat numberFormat, boolean bInteger)
	{
		try {
			if (numberFormat != null) {
				if (bInteger) {
					if (text.length() == 0) {
						rowInfo.setValue(Long.valueOf(0));
					}
					else {
						rowInfo.setValue(Long.valueOf(numberFormat.parse(text).longValue()));
					}
				}
				else {
					if (text.length() == 0) {
						rowInfo.setValue(Float.valueOf(0));
					}
					else {
						rowInfo.setValue(Float.valueOf(numberFormat.parse(text).floatValue()));
					}
				}
			}
		}
		catch (Exception e) {
			// unsupported text, html text, etc
		}
	}
	
	/**
	 * Exclusive rows come after the grouped rows. Grouping and highlighting never change their
	 * cells, so each is written as its original HTML.
	 */
	public void outputHtmlText(StringBuffer sb) {
		for (HtmlRow row : rows) {
			row.outputHtmlText(sb);
		}
		for (HtmlRow row : exclusiveRows) {
			row.outputHtmlText(sb);
		}
	}
	
}
