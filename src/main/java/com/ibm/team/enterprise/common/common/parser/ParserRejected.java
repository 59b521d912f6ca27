package com.ibm.team.enterprise.common.common.parser;

import com.ibm.team.enterprise.common.common.parser.nls.Messages;

import java.text.MessageFormat;

/**
 * A rejected input parse attempt. This is a checked exception.<br>
 */
public class ParserRejected extends Exception
{

  /** The serialisation id */
  private static final long serialVersionUID = -2241087158748595705L;

  /** Unknown string for error message array, internal use only */
  private static final String ERROR_UNKNOWN    = "unknown";                    //$NON-NLS-1$
  /** Blank string for error message array, internal use only */
  private static final String ERROR_BLANK      = " ";                          //$NON-NLS-1$
  /** New line string for error message array, internal use only */
  private static final String ERROR_NL         = "\n";                         //$NON-NLS-1$
  /** Caret string for error message array, internal use only */
  private static final String ERROR_CARET      = "^";                          //$NON-NLS-1$

  // Represent the exception message before it is requested, for example for logging
  public String errorMsg;
  // Storage for parser errors allows for delay in generating the message text
  public Object[] errorArgs;

  /**
   * Default constructor.
   * Instantiation of a ParserRejected with a <code>null</code> {@link #errorMsg}
   * results in a call to {@link #getMessage(Object[])} which provides three
   * <code>0-index</code> arguments to {@link MessageFormat#format(String, Object...)}.
   * <ul>
   * <li><code>0</code> is the {@link ParserInput#cursor} index into the input
   * <li><code>1</code> is the {@link Parser#errorMessage()}
   * <li><code>2</code> is the {@link Parser#classifier()}
   * </ul>
   * @see <code>com.ibm.team.enterprise.common.common.parser.nls.Messages#ParserRejected_Message</code>
   */
  public ParserRejected()
  {
    // Both errorMsg and errorArgs stay null here.
    super();
  }

  /**
   * This constructor is used to set the {@link #errorMsg} to the supplied {@link String}.
   * @param message - what went wrong
   */
  public ParserRejected(String message)
  {
    super(message);
    // A non-null errorMsg takes precedence over errorArgs in getLocalizedMessage().
    this.errorMsg = message;
  }

  /**
   * This constructor is used to set the {@link #errorMsg} to the supplied {@link Throwable#getMessage()}.
   * @param cause - why did parsing of the input string fail
   */
  public ParserRejected(Throwable cause)
  {
    super(cause);
    // cause must not be null. If its message is null, errorMsg stays null and errorArgs is also
    // left unset.
    this.errorMsg = cause.getMessage();
  }

  /**
   * This constructor is used to set the {@link #errorMsg} to the supplied message and cause.
   * @param message - what went wrong
   * @param cause   - why did parsing of the input string fail
   */
  public ParserRejected(String message, Throwable cause)
  {
    super(message, cause);
    this.errorMsg = message;
  }

  /**
   * This constructor sets the {@link #errorArgs} from the supplied parser and the
   * {@link ParserInput#cursor} of the input.
   * @param p  - the {@link Parser} that failed
   * @param in - the {@link ParserInput} at the time of failure
   */
  public ParserRejected(Parser<?> p, ParserInput in)
  {
    // Only the cursor is captured from in, which must not be null.
    this(p, in.cursor);
  }

  /**
   * This constructor sets the {@link #errorArgs} from the supplied parser and index.
   * @param p          - the {@link Parser} that failed
   * @param errorIndex - the {@link ParserInput#cursor} index previously into the string
   */
  public ParserRejected(Parser<?> p, int errorIndex)
  {
    super();
    // Throwable.getMessage() stays null for this constructor. The text is formatted on demand by
    // getLocalizedMessage(), which Throwable.toString() uses. The arguments are captured now, so
    // later parser state does not change the message.
    this.errorArgs = getErrorArgs(p, errorIndex);
  }

  /**
   * This constructor sets the {@link #errorArgs} from the supplied parser and index, where
   * <ul>
   * <li><code>getMessage(errorArgs)</code> provides the exception message
   * <li><code>cause</code> is the exception cause
   * </ul>
   * @param p          - the {@link Parser} that failed
   * @param errorIndex - the {@link ParserInput#cursor} index into the string
   *                     supplied to the parser
   * @param cause      - why did parsing of the input string fail
   */
  public ParserRejected(Parser<?> p, int errorIndex, Throwable cause)
  {
    // Here the message is also formatted up front for Throwable.getMessage(). errorMsg stays null,
    // so getLocalizedMessage() formats errorArgs again.
    super(getMessage(getErrorArgs(p, errorIndex)), cause);
    this.errorArgs = getErrorArgs(p, errorIndex);
  }

  /**
   * Provides the error message by calling
   * {@link #getMessage(Object[])} with the {@link #errorArgs} values. If
   * {@link #errorMsg} was set by a constructor, it is returned instead.
   * @see com.ibm.team.enterprise.common.common.parser.ParserRejected#getLocalizedMessage()
   */
  @Override
  public String getLocalizedMessage()
  {
    // errorMsg is public, so assigning it after construction replaces the formatted message.
    return this.errorMsg == null ? getMessage(errorArgs) : errorMsg;
  }

  /**
   * Provides the formatted message where
   * <ul>
   * <li><code>{0}</code> is the index into the input string
   * <li><code>{1}</code> is the reason {@link Parser#errorMessage()}
   * <li><code>{2}</code> is the {@link Parser#classifier()}
   * </ul>
   * @param errorArgs - the values used to populate the message string,
   *                    the values need to follow the order of: index,
   *                    reason and parser classifier
   * @return a formatted message string
   */
  public static String getMessage(Object[] errorArgs)
  {
    return MessageFormat.format(Messages.ParserRejected_Message, errorArgs);
  }

  /**
   * Provides the three values needed to customize the
   * error message string {@link Messages#ParserRejected_Message}.
   * @param p          - the {@link Parser} that failed
   * @param errorIndex - the {@link ParserInput#cursor} index into the string
   *                     supplied to the parser
   * @return an Array containing the cursor position, parser error message
   *         and the classifier
   */
  public static Object[] getErrorArgs(Parser<?> p, int errorIndex)
  {
    // The index is autoboxed to Integer, which toString(String) relies on when it casts
    // errorArgs[0]. A null errorMessage() or classifier() becomes "unknown".
    return new Object[]
    {
      errorIndex,
      p.errorMessage()==null ?
      ERROR_UNKNOWN :
      p.errorMessage(),
      p.classifier()==null ?
      ERROR_UNKNOWN :
      p.classifier()
    };
  }

  /**
   * Provides a formatted form of the parser error.
   * <pre>
   * [Localized error message]                                  <--- new line
   * [input]                                                    <--- new line
   * >>>>>>>>>>>>>>>>>>>>>>>cursor index spaces>>>^
   * </pre>
   * @param input - the string that was being parsed
   * @return a formatted String representing the failure
   */
  public String toString(String input)
  {
    StringBuffer sb = new StringBuffer(getLocalizedMessage()).append(ERROR_NL).append(input).append(ERROR_NL);
    // Without error arguments there is no index, so the caret stays at the start
    int errorIndex = errorArgs == null ? 0 : ((Integer)(errorArgs[0])).intValue();
    // One space per index position puts the caret under that character of input. For example,
    // errorIndex 3 gives three spaces and then ^.
    for(int i = 0; i < errorIndex; i++)
    {
      sb.append(ERROR_BLANK);
    }
    sb.append(ERROR_CARET);
    return sb.toString();
  }

}
