/*
 * Builds a complete HTML page around a table. The header row opens html, head (with a UTF-8 meta
 * tag), body and a bordered table. The heading row is a silver-backed tr of th cells, each data
 * row is a tr of td cells, and the footer closes table, body and html in reverse order. Tabulator
 * calls these in that order, so the tags nest only when the header comes before the rows and the
 * footer after them. Data cells are HTML-encoded through the base class; headings are appended
 * unchanged.
 */
package com.ibm.team.repository.service.diagnostic.util;

import java.util.List;

import com.ibm.team.repository.service.diagnostic.util.ITabulator.IColumn;

public class HtmlRowFormatter<P, T> extends AbstractRowFormatter<P, T> {

  @SuppressWarnings("nls")
  protected static final String HTML_BODY_BEGIN = "<body>";

  @SuppressWarnings("nls")
  protected static final String HTML_BODY_END = "</body>";

  @SuppressWarnings("nls")
  protected static final String HTML_HEAD_BEGIN = "<head>";
  
  @SuppressWarnings("nls")
  protected static final String HTML_HEAD_END = "</head>";

  @SuppressWarnings("nls")
  protected static final String HTML_HTML_BEGIN = "<html>";
  
  @SuppressWarnings("nls")
  protected static final String HTML_HTML_END = "</html>";

  @SuppressWarnings("nls")
  protected static final String HTML_META_ELEMENT = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>";
  
  @SuppressWarnings("nls")
  protected static final String HTML_TABLE_BEGIN = "<table border=\"1\">";

  @SuppressWarnings("nls")
  protected static final String HTML_TABLE_DATA_BEGIN = "<td>";
  
  @SuppressWarnings("nls")
  protected static final String HTML_TABLE_DATA_END = "</td>";
  
  @SuppressWarnings("nls")
  protected static final String HTML_TABLE_END = "</table>";

  @SuppressWarnings("nls")
  protected static final String HTML_TABLE_HEADING_BEGIN = "<th>";
  
  @SuppressWarnings("nls")
  protected static final String HTML_TABLE_HEADING_END = "</th>";
  
  @SuppressWarnings("nls")
  protected static final String HTML_TABLE_ROW_BEGIN = "<tr>";
  
  @SuppressWarnings("nls")
  protected static final String HTML_TABLE_ROW_END = "</tr>";
  
  @SuppressWarnings("nls")
  protected static final String HTML_TABLE_ROW_SILVER_BEGIN = "<tr style=\"background-color: silver\">";
  
  public HtmlRowFormatter(P printer) {
    super(printer);
  }

  /**
   * Subclasses may override this hook to add more head content; the default writes only the
   * charset meta element and a newline.
   */
  protected void appendHtmlHeadElementContentOn(StringBuffer buffer) {
    buffer.append(HTML_META_ELEMENT);
    appendNewLineOn(buffer);
  }

  /**
   * Final so that the head tags always enclose whatever the overridable content hook writes.
   */
  protected final void appendHtmlHeadElementOn(StringBuffer buffer) {
    buffer.append(HTML_HEAD_BEGIN);
    appendNewLineOn(buffer);
    appendHtmlHeadElementContentOn(buffer);
    buffer.append(HTML_HEAD_END);
    appendNewLineOn(buffer);
  }

  /**
   * The closing td and newline sit in finally, so they are appended even when getData throws, and
   * the tags in the buffer stay balanced while the exception propagates. A null or empty value
   * shows as &nbsp;.
   */
  private void formatDataRowOn(StringBuffer buffer, IColumn<P, T> column, T object) {
    buffer.append(HTML_TABLE_DATA_BEGIN);
    try {
      P printer = getPrinter();
      String value = column.getData(printer, object);
      value = toHtmlEncodedValue(value);
      buffer.append(value);
    } finally {
      buffer.append(HTML_TABLE_DATA_END);
      appendNewLineOn(buffer);
    }
  }

  /**
   * Each row opens a tr and a newline, then writes one td line per column; an empty column list
   * yields an empty tr.
   */
  public void formatDataRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T object) {
    buffer.append(HTML_TABLE_ROW_BEGIN);
    try {
      appendNewLineOn(buffer);
      for (IColumn<P, T> column : columns) {
        formatDataRowOn(buffer, column, object);
      }
    } finally {
      buffer.append(HTML_TABLE_ROW_END);
      appendNewLineOn(buffer);
    }
  }

  @Override
  public void formatFooterRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T... objects) {
    buffer.append(HTML_TABLE_END);
    appendNewLineOn(buffer);
    buffer.append(HTML_BODY_END);
    appendNewLineOn(buffer);
    buffer.append(HTML_HTML_END);
    appendNewLineOn(buffer);
  }
  
  @Override
  public void formatHeaderRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T... objects) {
    buffer.append(HTML_HTML_BEGIN);
    appendNewLineOn(buffer);
    appendHtmlHeadElementOn(buffer);
    buffer.append(HTML_BODY_BEGIN);
    appendNewLineOn(buffer);
    buffer.append(HTML_TABLE_BEGIN);
    appendNewLineOn(buffer);
  }

  private void formatHeadingRowOn(StringBuffer buffer, IColumn<P, T> column) {
    buffer.append(HTML_TABLE_HEADING_BEGIN);
    try {
      String heading = column.getHeading();
      buffer.append(heading);
    } finally {
      buffer.append(HTML_TABLE_HEADING_END);
      appendNewLineOn(buffer);
    }
  }

  /**
   * Uses the silver-background tr so the heading row stands apart from the data rows; each th is
   * closed in finally, like the data cells.
   */
  public void formatHeadingRowOn(StringBuffer buffer, List<IColumn<P, T>> columns) {
    buffer.append(HTML_TABLE_ROW_SILVER_BEGIN);
    try {
      appendNewLineOn(buffer);
      for (IColumn<P, T> column : columns) {
        formatHeadingRowOn(buffer, column);
      }
    } finally {
      buffer.append(HTML_TABLE_ROW_END);
      appendNewLineOn(buffer);
    }
  }

}
