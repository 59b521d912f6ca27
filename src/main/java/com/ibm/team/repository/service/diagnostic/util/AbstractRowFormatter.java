/*
 * Base for row formatters that write into a caller's StringBuffer. It holds the required printer,
 * which subclasses pass to each column when they fetch cell text. It also supplies a newline
 * helper, leaves header and footer rows empty, and turns cell text into HTML-safe form.
 */
package com.ibm.team.repository.service.diagnostic.util;

import java.util.List;

import com.ibm.team.repository.service.diagnostic.util.ITabulator.IColumn;
import com.ibm.team.repository.service.diagnostic.util.ITabulator.IRowFormatter;

public abstract class AbstractRowFormatter<P, T> implements IRowFormatter<P, T> {

  private static final char NEW_LINE = '\n'; //$NON-NLS-1$

  @SuppressWarnings("nls")
  static private final String NON_BREAKING_SPACE = "&nbsp;"; //$NON-NLS-1$

  private P printer;

  /**
   * The printer is checked only here and can never be replaced, because setPrinter is private, so
   * getPrinter never returns null in subclasses.
   */
  protected AbstractRowFormatter(P printer) {
    if (printer == null)
      throw new IllegalArgumentException("printer must not be null"); //$NON-NLS-1$
    setPrinter(printer);
  }

  protected final void appendNewLineOn(StringBuffer buffer) {
    buffer.append(NEW_LINE);
  }

  public void formatFooterRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T... objects) {
    // do nothing by default
  }

  public void formatHeaderRowOn(StringBuffer buffer, List<IColumn<P, T>> columns, T... objects) {
    // do nothing by default
  }

  protected final P getPrinter() {
    return printer;
  }

  private void setPrinter(P printer) {
    this.printer = printer;
  }

  /**
   * Null and empty text both become a non-breaking-space entity, so the cell still has content;
   * other text goes through encodeHtml. For example, "" gives "&nbsp;" and "x>1" gives "x&gt;1".
   */
  protected final String toHtmlEncodedValue(String value) {
    if (value == null || value.length() == 0)
      return NON_BREAKING_SPACE;
    return encodeHtml(value);
  }

  @SuppressWarnings("nls")
  private static String encodeHtml(String value) {
    StringBuffer encoded = new StringBuffer(value.length() + 16);
    // One pass over the input, so entities written here are never escaped again: "a<b&c" becomes
    // "a&lt;b&amp;c".
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      switch (ch) {
        case '&':
          encoded.append("&amp;");
          break;
        case '<':
          encoded.append("&lt;");
          break;
        case '>':
          encoded.append("&gt;");
          break;
        case '"':
          encoded.append("&quot;");
          break;
        case '\'':
          encoded.append("&#39;");
          break;
        default:
          encoded.append(ch);
      }
    }
    return encoded.toString();
  }

}
