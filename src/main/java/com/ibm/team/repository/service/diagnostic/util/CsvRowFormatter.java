/*
 * Writes rows as comma-separated text. Each data cell comes from the column's getData with the
 * shared printer, is wrapped in quotes and has its inner quotes doubled. Headings are written
 * exactly as returned, and the header and footer stay empty from the base class.
 */
package com.ibm.team.repository.service.diagnostic.util;

import java.util.List;

import com.ibm.team.repository.service.diagnostic.util.ITabulator.IColumn;

public class CsvRowFormatter<P, T> extends AbstractRowFormatter<P, T> {

  @SuppressWarnings("nls")
  private static final String DOUBLED_QUOTE = "\"\"";

  private static final char COMMA = ','; //$NON-NLS-1$

  @SuppressWarnings("nls")
  private static final String QUOTE = "\"";

  public CsvRowFormatter(P printer) {
    super(printer);
  }

  /**
   * Formats one cell: the text He said "hi" is written as "He said ""hi""", including the
   * enclosing quotes.
   */
  private void formatDataRowOn(StringBuffer buffer, IColumn<P, T> column, T object) {
    P printer = getPrinter();
    String value = column.getData(printer, object);

    // handle embedded double-quote per CSV specification
    if (value != null)
      value = value.replace(QUOTE, DOUBLED_QUOTE);

    // append CSV-quoted value
    buffer.append(QUOTE);
    buffer.append(value);
    buffer.append(QUOTE);
  }

  /**
   * Separators go only between cells, so three columns yielding a, b and c give "a","b","c"
   * followed by one newline; an empty column list writes just the newline.
   */
  public void formatDataRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T object) {
    int count = columns.size();
    for (int i = 0; i < count; i++) {
      IColumn<P, T> column = columns.get(i);
      formatDataRowOn(buffer, column, object);
      if (i != count - 1) {
        printSeparatorOn(buffer);
      }
    }
    appendNewLineOn(buffer);
  }

  private void formatHeadingRowOn(StringBuffer buffer, IColumn<P, T> column) {
    String heading = column.getHeading();
    buffer.append(heading);
  }

  public void formatHeadingRowOn(StringBuffer buffer, List<IColumn<P, T>> columns) {
    int count = columns.size();
    for (int i = 0; i < count; i++) {
      IColumn<P, T> column = columns.get(i);
      formatHeadingRowOn(buffer, column);
      if (i != count - 1) {
        printSeparatorOn(buffer);
      }
    }
    appendNewLineOn(buffer);
  }

  private void printSeparatorOn(StringBuffer buffer) {
    buffer.append(COMMA);
  }
}
