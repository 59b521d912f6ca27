/*
 * Writes highlighted summaries as HTML. Each highlight group, highlighted term, secondary
 * highlight and preformatted region is wrapped in a SPAN whose class is one of the constants
 * below. appendText HTML-escapes plain text with Spring's HtmlUtils before appending it, so
 * characters such as angle brackets and ampersands in the content cannot form markup. The line
 * start and line end hooks write nothing.
 */
package com.ibm.supa.search.summarizer.highlighter;

import com.ibm.es.nuvo.search.summarizer.highlighter.HTMLFormatter;

import org.springframework.web.util.HtmlUtils;

/**
 * Extended HTML formatter
 */
public class ExtendedHTMLFormatter extends HTMLFormatter implements ExtendedSummaryFormatter {

  /**
   * These are the class names written into the SPAN tags; the two term class names are followed
   * directly by a numeric id.
   */
  public static final String HIGHLIGHT_TERM_SPAN_CLASS_NAME = "supaHlTerm";
  public static final String HIGHLIGHT_GROUP_SPAN_CLASS_NAME = "supaHighlight";
  public static final String SECONDARY_HIGHLIGHT_TERM_SPAN_CLASS_NAME = "supaSecHlTerm";
  public static final String SECONDARY_HIGHLIGHT_GROUP_SPAN_CLASS_NAME = "supaSecHighlight";
  public static final String PRE_STYLE = "supaPre";

  @Override
  public void appendHighlightGroupPrefix(StringBuilder buffer) {
    // Group prefixes carry no id, so every highlight group shares one class name.
    buffer.append("<SPAN class=\"");
    buffer.append(HIGHLIGHT_GROUP_SPAN_CLASS_NAME);
    buffer.append("\">");
  }

  @Override
  public void appendHighlightPrefix(StringBuilder buffer, final int id) {
    buffer.append("<SPAN class=\"");
    buffer.append(HIGHLIGHT_TERM_SPAN_CLASS_NAME);
    // The id is appended with no separator, so id 3 yields class supaHlTerm3.
    buffer.append(id);
    buffer.append("\">");
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.supa.search.summarizer.highlighter.ExtendedSummaryFormatter#appendSecondaryHighlightGroupPrefix
   * (java.lang.StringBuilder)
   */
  public void appendSecondaryHighlightGroupPrefix(StringBuilder buffer) {
    buffer.append("<SPAN class=\"");
    buffer.append(SECONDARY_HIGHLIGHT_GROUP_SPAN_CLASS_NAME);
    buffer.append("\">");
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.supa.search.summarizer.highlighter.ExtendedSummaryFormatter#appendSecondaryHighlightGroupPostfix
   * (java.lang.StringBuilder)
   */
  public void appendSecondaryHighlightGroupPostfix(StringBuilder buffer) {
    // Writes a bare closing tag that does not name the span it closes, so prefix and postfix calls
    // have to nest.
    buffer.append("</SPAN>");
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.supa.search.summarizer.highlighter.ExtendedSummaryFormatter#appendSecondaryHighlightPrefix
   * (java.lang.StringBuilder, int)
   */
  public void appendSecondaryHighlightPrefix(StringBuilder buffer, final int id) {
    // Has the same shape as the primary term prefix but uses the secondary class, so id 2 yields
    // class supaSecHlTerm2.
    buffer.append("<SPAN class=\"");
    buffer.append(SECONDARY_HIGHLIGHT_TERM_SPAN_CLASS_NAME);
    buffer.append(id);
    buffer.append("\">");
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.supa.search.summarizer.highlighter.ExtendedSummaryFormatter#appendSecondaryHighlightPostfix
   * (java.lang.StringBuilder, int)
   */
  public void appendSecondaryHighlightPostfix(StringBuilder buffer, final int id) {
    // The id is unused, so every secondary highlight closes with the same tag.
    buffer.append("</SPAN>");
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.supa.search.summarizer.highlighter.ExtendedSummaryFormatter#appendPreStylePrefix(java
   * .lang.StringBuilder)
   */
  public void appendPreStylePrefix(StringBuilder buffer) {
    // Paired with appendPreStylePostfix, which writes the matching closing tag.
    buffer.append("<SPAN class=\"");
    buffer.append(PRE_STYLE);
    buffer.append("\">");
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.supa.search.summarizer.highlighter.ExtendedSummaryFormatter#appendPreStylePostfix(java
   * .lang.StringBuilder)
   */
  public void appendPreStylePostfix(StringBuilder buffer) {
    buffer.append("</SPAN>");
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.supa.search.summarizer.highlighter.ExtendedSummaryFormatter#appendLineStart(java.lang
   * .StringBuilder, int)
   */
  public void appendLineStart(final StringBuilder buffer, final int lineNumber) {
    // No-op unless overridden
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.supa.search.summarizer.highlighter.ExtendedSummaryFormatter#appendLineEnd(java.lang
   * .StringBuilder, int)
   */
  public void appendLineEnd(final StringBuilder buffer, final int lineNumber) {
    // No-op unless overridden
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.supa.search.summarizer.highlighter.ExtendedSummaryFormatter#appendText(java.lang.StringBuilder
   * , java.lang.CharSequence)
   */
  public void appendText(final StringBuilder buffer, final CharSequence charSequence) {
    /*
     * Escape any special characters in the HTML content (e.g replace '<' with &lt; and '&' with
     * &amp)
     */
    buffer.append(HtmlUtils.htmlEscape(charSequence.toString()));
  }

}
