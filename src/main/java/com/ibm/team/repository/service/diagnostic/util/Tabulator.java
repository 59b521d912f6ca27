/*
 * Renders objects as one text table through a row formatter. tabulate creates a StringBuffer of
 * the configured capacity. It then asks the formatter for a header, a heading row, one data row
 * per object and a footer, and returns the buffer's text. If no formatter has been set, it lazily
 * builds a default one that writes plain comma-and-space rows between fixed banner lines.
 */
package com.ibm.team.repository.service.diagnostic.util;

import java.util.Iterator;
import java.util.List;

public class Tabulator<P, T> implements ITabulator<P, T> {

  /**
   * Initial buffer capacity in characters; it is also used whenever the given size is not
   * positive.
   */
  private static final int DEFAULT_SIZE = 10000;

  private static final char NEW_LINE = '\n'; //$NON-NLS-1$
  
  private static final char COMMA = ','; //$NON-NLS-1$

  private static final char SPACE = ' '; //$NON-NLS-1$
  
  private int size;

  private IRowFormatter<P, T> rowFormatter;

  public Tabulator() {
    this(DEFAULT_SIZE);
  }

  public Tabulator(int size) {
    setSize(size);
  }

  /**
   * Any size of zero or below falls back to the default, so 0 and -5 both become 10000 and the
   * buffer constructor never gets a negative capacity.
   */
  private int asValidSize(int sizeInt) {
    if (sizeInt <= 0) {
      sizeInt = DEFAULT_SIZE;
    }
    return sizeInt;
  }

  private StringBuffer createBuffer() {
    int sizeInt = getSize();
    return new StringBuffer(sizeInt);
  }

  @SuppressWarnings("nls")
  private IRowFormatter<P, T> createDefaultRowFormatter() {
    // The anonymous formatter forwards to this Tabulator's private methods: the header ignores
    // columns and objects, and the footer uses only the object count.
    return new IRowFormatter<P, T>() {

      public void formatDataRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T object) {
        Tabulator.this.formatDefaultDataRowOn(buffer, columns, object);
      }

      public void formatFooterRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T... objects) {
        Tabulator.this.formatFooterRowOn(buffer, objects);
      }

      public void formatHeaderRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T... objects) {
        Tabulator.this.formatHeaderRowOn(buffer);
      }
      
      public void formatHeadingRowOn(StringBuffer buffer, List<IColumn<P, T>> columns) {
        Tabulator.this.formatDefaultHeadingRowOn(buffer, columns);
      }

    };
  }

  private void formatDefaultDataRowOn(StringBuffer buffer, IColumn<P, T> column, T object) {
    P printer = null; // default formatting has no printer
    // Columns used with the default formatter must therefore accept a null printer in getData.
    String value = column.getData(printer, object);
    buffer.append(value);
  }

  /**
   * For two columns returning x and y, the row is "x, y" followed by a newline.
   */
  private void formatDefaultDataRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T object) {
    for (Iterator<IColumn<P, T>> iterator = columns.iterator(); iterator.hasNext();) {
      IColumn<P, T> column = iterator.next();
      formatDefaultDataRowOn(buffer, column, object);
      if (iterator.hasNext()) {
        buffer.append(COMMA);
        buffer.append(SPACE);
      }
    }
    buffer.append(NEW_LINE);
  }

  private void formatDefaultHeadingRowOn(StringBuffer buffer, IColumn<P, T> column) {
    String heading = column.getHeading();
    buffer.append(heading);
  }

  private void formatDefaultHeadingRowOn(StringBuffer buffer, List<IColumn<P, T>> columns) {
    for (Iterator<IColumn<P, T>> iterator = columns.iterator(); iterator.hasNext();) {
      IColumn<P, T> column = iterator.next();
      formatDefaultHeadingRowOn(buffer, column);
      if (iterator.hasNext()) {
        buffer.append(COMMA);
        buffer.append(SPACE);
      }
    }
    buffer.append(NEW_LINE);
  }

  @SuppressWarnings("nls")
  private void formatFooterRowOn(StringBuffer buffer, T... objects) {
    // For example, three objects give "--- Data Rows: 3 ---".
    String message = String.format("--- Data Rows: %d ---", objects.length);
    buffer.append(message);
    buffer.append(NEW_LINE);
  }
  
  @SuppressWarnings("nls")
  private void formatHeaderRowOn(StringBuffer buffer) {
    buffer.append("--- Tabulated Data ---");
    buffer.append(NEW_LINE);
  }
  
  /**
   * This check-and-create and setRowFormatter both lock on this Tabulator. Concurrent first calls
   * therefore build at most one default, and a formatter set in the meantime is not overwritten.
   */
  private IRowFormatter<P, T> getRowFormatter() {
    synchronized (this) {
      if (rowFormatter == null) {
        IRowFormatter<P, T> formatter = createDefaultRowFormatter();
        setRowFormatter(formatter);
      }
      return rowFormatter;
    }
  }

  private int getSize() {
    return size;
  }

  public void setRowFormatter(IRowFormatter<P, T> rowFormatter) {
    synchronized (this) {
      this.rowFormatter = rowFormatter;
    }
  }

  private void setSize(int size) {
    this.size = asValidSize(size);
  }

  @SuppressWarnings("nls")
  public String tabulate(List<IColumn<P, T>> columns, T... objects) {
    if (columns == null) {
      throw new IllegalArgumentException("columns must not be null");
    }
    if (objects == null) {
      throw new IllegalArgumentException("objects must not be null");
    }
    StringBuffer buffer = createBuffer();
    IRowFormatter<P, T> formatter = getRowFormatter();
    // The header is written before the try, so if it throws, no footer is written. Once the
    // headings start, the footer is written in finally even when a heading or data row throws, but
    // the exception still propagates and the text is not returned.
    formatter.formatHeaderRowOn(buffer, columns, objects);
    try {
      formatter.formatHeadingRowOn(buffer, columns);
      for (T object : objects) {
        formatter.formatDataRowOn(buffer, columns, object);
      }
    } finally {
      formatter.formatFooterRowOn(buffer, columns, objects);
    }
    return buffer.toString();
  }

}
