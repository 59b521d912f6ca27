package com.ibm.team.enterprise.common.common.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser parameter extensions that use RegEx.
 */
public class ParserParameters
{

  /** Comma string, internal use only */
  private static final String stringComma = ","; //$NON-NLS-1$
  /** Empty string, internal use only */
  private static final String stringEmpty = ""; //$NON-NLS-1$
  /** Keyword group id, internal use only */
  private static final String groupKeyword = "keywd"; //$NON-NLS-1$
  /** Regular expression used to parse a parameter, internal use only */
  private static final String ParameterRegex  = "^([^,\\('=]+|"                                   //$NON-NLS-1$
                                                   + "'.*?(?:(?<!')'|''')|\\([^\\(]+\\)"          //$NON-NLS-1$
                                                   + "|\\((?:[^\\(]+)?\\([^\\()]+\\)(?:[^\\()]+)?" //$NON-NLS-1$
                                                   + "(?:\\([^\\()]+\\)(?:[^\\()]+)?)?\\)"        //$NON-NLS-1$
                                                   + "|(?=[\\s\\S]))"                             //$NON-NLS-1$
                                                   + "(?:,| |$)";                                 //$NON-NLS-1$
  /** Regular expression used to parse parameters, internal use only */
  private static final String ParametersRegex = "([^,\\('=]+|"                                    //$NON-NLS-1$
                                                   + "(?<keywd>[A-Z@#$][A-Z0-9@#$]+)=("           //$NON-NLS-1$
                                                   + "[^,\\('](?:[^,]+)?|'.*?(?:(?<!')'|''')"     //$NON-NLS-1$
                                                   + "|\\([^\\(]+\\)"                             //$NON-NLS-1$
                                                   + "|\\((?:[^\\(]+)?\\([^\\()]+\\)(?:[^\\()]+)?"//$NON-NLS-1$
                                                   + "(?:\\([^\\()]+\\)(?:[^\\()]+)?)?\\)"        //$NON-NLS-1$
                                                   + ")|'.*?(?:(?<!')'|''')|\\([^\\(]+\\)"        //$NON-NLS-1$
                                                   + "|\\((?:[^\\(]+)?\\([^\\()]+\\)(?:[^\\()]+)?"//$NON-NLS-1$
                                                   + "(?:\\([^\\()]+\\)(?:[^\\()]+)?)?\\)"        //$NON-NLS-1$
                                                   + "|(?=[\\s\\S]))"                             //$NON-NLS-1$
                                                   + "(?:,| |$)";                                 //$NON-NLS-1$
  /** Regular expression pattern used to parse a parameter, internal use only */
  private static final Pattern ParameterPattern = Pattern.compile(ParameterRegex);
  /** Regular expression pattern used to parse parameters, internal use only */
  private static final Pattern ParametersPattern = Pattern.compile(ParametersRegex);

  /**
   * Parse a comma delimited parameter(s) where a parameter is any of the following forms:
   * <ul>
   * <li><code>unquoted text</code>
   * <li><code>!@#$%^&)A"string"()ABCD(ABCD,EFGH)</code>
   * <li><code>'A string where anything goes. Apostrophes are doubled: They''re good!'</code>
   * <li><code>(COPY)</code>
   * <li><code>ABCD</code>
   * <li><code>(ABCD,EFGH)</code>
   * </ul><br><br>
   * The {@link Parser#classifier()} value is "parameters". The {@link ParserInput#cursor} is advanced
   * past all matched parameters; keyword=value pairs are skipped and not stored. Empty parameters are
   * stored as empty strings in the {@link List}, for example a parse of ",,end" would return a List containing
   * 3 values: "", "" and "end".
   */
  public static class ParametersParser extends Parser.AbstractParser<ParseResult>
  {
    private String errorMsg;

    /** Default constructor */
    public ParametersParser()
    {
      classifier("parameters"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.enterprise.common.common.parser.Parser.AbstractParser#parseImpl(com.ibm.team.enterprise.common.common.parser.ParserInput)
     */
    @Override
    public ParseResult parseImpl(ParserInput in) throws ParserRejected
    {
      ParseResult result = new ParseResult(this);
      List<String> values = new ArrayList<String>();
      String stringToMatch = in.string.toString().substring(in.cursor);
      errorMsg = stringToMatch;
      // Group 1 holds the whole text of each match. The named group keywd is set only when the
      // keyword=value alternative matched. groupKeyword must stay equal to that group name, or
      // m.group throws IllegalArgumentException. The last alternative (?=[\s\S]) matches an empty
      // value before a comma, so ",,end" yields "", "" and "end".
      Matcher m = ParametersPattern.matcher(stringToMatch);
      while (m.find())
      {
        // Keyword=value matches are not parameters
        if (m.group(groupKeyword) == null)
        {
          // For a keyword match, group 1 is the whole KEY=VALUE text, so it is left out here
          // instead of being stored.
          values.add(m.group(1));
        }
        // The cursor advances by the sum of the match lengths, separators included, and keyword
        // matches count too.
        in.cursor += m.end()-m.start();
      }
      // The empty alternative needs a character after it, so nothing matches at the end of input
      // after a final comma. The trailing empty parameter is added here instead. Example: "a,"
      // yields "a" and "".
      if (stringToMatch.endsWith(stringComma))
      {
        values.add(stringEmpty);
      }
      // With no match the list is empty but still stored, and nothing is rejected.
      result.map.put(classifier(), values);
      return result;
    }

    /**
     * Returns the input that remained when the last parse was attempted.
     * {@inheritDoc}
     * @see com.ibm.team.enterprise.common.common.parser.Parser#errorMessage()
     */
    @Override
    public String errorMessage()
    {
      return this.errorMsg;
    }

  }
  /**
   * Parse a comma delimited parameter where a value is any of the following forms:
   * <ul>
   * <li><code>unquoted text</code>
   * <li><code>!@#$%^&)A"string"()ABCD(ABCD,EFGH)</code>
   * <li><code>'A string where anything goes. Apostrophes are doubled: They''re good!'</code>
   * <li><code>(COPY)</code>
   * <li><code>ABCD</code>
   * <li><code>(ABCD,EFGH)</code>
   * </ul><br><br>
   * The {@link Parser#classifier()} value is "parameter". The {@link ParserInput#cursor} is
   * incremented by the length of the parameter if found in {@link ParserInput#string},
   * otherwise the input is unchanged. If no parameter is found and the string ends with a comma,
   * an empty parameter is stored.
   */
  public static class ParameterParser extends Parser.AbstractParser<ParseResult>
  {
    private String errorMsg;

    /** Default constructor */
    public ParameterParser()
    {
      classifier("parameter"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.enterprise.common.common.parser.Parser.AbstractParser#parseImpl(com.ibm.team.enterprise.common.common.parser.ParserInput)
     */
    @Override
    public ParseResult parseImpl(ParserInput in) throws ParserRejected
    {
      ParseResult result = new ParseResult(this);
      String stringToMatch = in.string.toString().substring(in.cursor);
      errorMsg = stringToMatch;
      // ParameterPattern is anchored with ^ and has no keyword alternative, so input such as AB=1
      // at the cursor does not match.
      Matcher m = ParameterPattern.matcher(stringToMatch);
      if (m.find())
      {
        result.map.put(classifier(), m.group(1));
        // m.start() is 0 because of ^, so the cursor moves past the parameter and its separator.
        // Example: "abc,def" stores "abc" and moves the cursor by 4.
        in.cursor += m.end()-m.start();
      }
      // No parameter matched but the input ends with "," so store an empty parameter
      else if (stringToMatch.endsWith(stringComma))
      {
        // The cursor is not advanced here. This branch is reached for input such as "=,". When
        // nothing matches and there is no final comma, no "parameter" entry is stored at all.
        result.map.put(classifier(), stringEmpty);
      }
      return result;
    }

    /**
     * Returns the input that remained when the last parse was attempted.
     * {@inheritDoc}
     * @see com.ibm.team.enterprise.common.common.parser.Parser#errorMessage()
     */
    @Override
    public String errorMessage()
    {
      return this.errorMsg;
    }

  }

}
