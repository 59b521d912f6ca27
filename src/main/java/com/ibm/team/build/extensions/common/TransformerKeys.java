/*
 * Holds settings and regex/replacement strings for reformatting serialized XML text, which the
 * nested TransformerUtil applies with java.util.regex. formatHeader breaks lines after the XML
 * declaration and after a comment that directly precedes a tag. The three formatComment methods
 * insert an indent-only line before comment lines at three indent levels, and formatTask puts each
 * attribute of a named start tag on its own line. No pattern uses DOTALL, so '.' never crosses a
 * line.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.extensions.common.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransformerKeys {

	private TransformerKeys() {
		// make default ctor private
	}

	public static final String				ENCODING					= "UTF-8";
	public static final String				INDENT						= "yes";
	public static final String				METHOD						= "xml";
	public static final String				AMOUNT						= "4";

	public static final String				FMT_INDENT1					= StringUtil.copies(' ', 4);
	public static final String				FMT_INDENT2					= StringUtil.copies(' ', 8);
	public static final String				FMT_INDENT3					= StringUtil.copies(' ', 12);

	/**
	 * \< and \> are literal angle brackets, and group 2 is the indent plus one comment. In the
	 * first two patterns group 1 is the whole preceding line, because "\n" must follow it. The
	 * level-3 pattern has no "\n", so its group 1 is any text earlier on the comment's own line.
	 */
	public static final String				FMT_INDENT1_PATTERN			= "(.*)\n(" + FMT_INDENT1 + "\\<!-- .*? --\\>)(.*)";
	public static final String				FMT_INDENT2_PATTERN			= "(.*)\n(" + FMT_INDENT2 + "\\<!-- .*? --\\>)(.*)";
	public static final String				FMT_INDENT3_PATTERN			= "(.*)(" + FMT_INDENT3 + "\\<!-- .*? --\\>)(.*)";

	/**
	 * These pairs are used with String.replace, which is literal. Each quote-space between
	 * attributes becomes quote, newline, FMT_INDENT3, and each $ becomes \$, so appendReplacement
	 * emits a literal dollar.
	 */
	public static final String				FMT_ATTRIBUTE_RGX			= "\" ";
	public static final String				FMT_ATTRIBUTE_RPL			= "\"\n" + FMT_INDENT3;

	public static final String				FMT_ATTRPROPS_RGX			= "$";
	public static final String				FMT_ATTRPROPS_RPL			= "\\$";

	public static final String				FMT_COPYRIGHTS_RGX			= "--\\><";
	public static final String				FMT_COPYRIGHTS_RPL			= "-->\n<";

	public static final String				FMT_XMLVERSION_RGX			= "\\?\\><";
	public static final String				FMT_XMLVERSION_RPL			= "?>\n<";

	public static final String				KEY_INDENTAMOUNT			= "{http://xml.apache.org/xslt}indent-amount";

	public static class TransformerUtil {

		
		public static String formatComment1Task(final String xml) {
			Pattern p = Pattern.compile(FMT_INDENT1_PATTERN);
			Matcher m = p.matcher(xml);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				// quoteReplacement keeps any $ or \ in the captured text literal. The output
				// places a line holding only FMT_INDENT1 between the preceding line and the
				// comment.
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)) + "\n" + FMT_INDENT1 + "\n"
						+ Matcher.quoteReplacement(m.group(2)));
			}
			m.appendTail(sb);
			return sb.toString();
		}
		
		
		public static String formatComment2Task(final String xml) {
			Pattern p = Pattern.compile(FMT_INDENT2_PATTERN);
			Matcher m = p.matcher(xml);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)) + "\n" + FMT_INDENT2 + "\n"
						+ Matcher.quoteReplacement(m.group(2)));
			}
			m.appendTail(sb);
			return sb.toString();
		}
		
		
		public static String formatComment3Task(final String xml) {
			Pattern p = Pattern.compile(FMT_INDENT3_PATTERN);
			Matcher m = p.matcher(xml);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)) + FMT_INDENT3 + "\n"
						+ Matcher.quoteReplacement(m.group(2)));
			}
			m.appendTail(sb);
			return sb.toString();
		}
		
		
		public static String formatHeader(final String xml) {
			String result = xml;
			// replaceFirst changes only the first occurrence of each. A declaration ending in ?>
			// directly followed by <!-- c --><project> comes out as three lines: the declaration,
			// the comment and <project>.
			result = result.replaceFirst(FMT_XMLVERSION_RGX, FMT_XMLVERSION_RPL);
			result = result.replaceFirst(FMT_COPYRIGHTS_RGX, FMT_COPYRIGHTS_RPL);
			return result;
		}


		public static String formatTask(final String xml, String task) {
			Pattern p = Pattern.compile(getTaskPattern(task));
			Matcher m = p.matcher(xml);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				// Group 2 is rewritten in order: "<task " becomes "<task" plus newline and
				// FMT_INDENT3, then the attribute and dollar pairs apply. For task echo, <echo
				// a="1" b="2"> becomes <echo, then a="1" and b="2"> on separate
				// FMT_INDENT3-indented lines.
				m.appendReplacement(sb, m.group(1)
						+ m.group(2).replace(getTaskRgx(task), getTaskRpl(task)).replace(FMT_ATTRIBUTE_RGX, FMT_ATTRIBUTE_RPL).replace(FMT_ATTRPROPS_RGX, FMT_ATTRPROPS_RPL));
			}
			m.appendTail(sb);
			return sb.toString();
		}
		

		public static String getTaskPattern(String task) {
			// task goes into the regex without Pattern.quote, so it is read as regex syntax. The
			// space required after the name means a start tag with no attributes, such as <echo>,
			// never matches, and the lazy .*? stops at the first '>'.
			return "(.*)(" + "\\<" + task + " .*?" + "\\>)" + "(.*)";
		}
		
		
		public static String getTaskRgx(String task) {
			return "<" + task + " ";
		}
		
		
		public static String getTaskRpl(String task) {
			return "<" + task + "\n" + FMT_INDENT3;
		}
		
		
	}

}
