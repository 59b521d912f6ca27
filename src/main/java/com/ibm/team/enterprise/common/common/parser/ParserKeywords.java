package com.ibm.team.enterprise.common.common.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser keyword extensions that use RegEx.
 */
public class ParserKeywords
{

  /** Regular expression used to parse a keyword=value pair, internal use only */
  private static final String KeywordRegex     = "^([A-Z@#$][A-Z0-9@#$]+)=([^,\\('](?:[^,]+)?|'.*?(?:(?<!')'|''')"  //$NON-NLS-1$
                                                   + "|\\([^\\(]+\\)"                                              //$NON-NLS-1$
                                                   + "|\\((?:[^\\(]+)?\\([^\\()]+\\)(?:[^\\()]+)?"                 //$NON-NLS-1$
                                                   + "(?:\\([^\\()]+\\)(?:[^\\()]+)?)?\\)"                         //$NON-NLS-1$
                                                   + "|\\((?:(?:[A-Z0-9@#$]+)?(?:\\(.+?\\))?[,]?)+\\)"              //$NON-NLS-1$
                                                   + ")(?:,|\\w|$)";                                               //$NON-NLS-1$
  /** Regular expression used to parse keyword=value pairs, internal use only */
  private static final String KeywordsRegex    = "([A-Z@#$][A-Z0-9@#$]+)=([^,\\('](?:[^,]+)?|'.*?(?:(?<!')'|''')" //$NON-NLS-1$
                                                   + "|\\([^\\(]+\\)"                                              //$NON-NLS-1$
                                                   + "|\\((?:[^\\(]+)?\\([^\\()]+\\)(?:[^\\()]+)?"                 //$NON-NLS-1$
                                                   + "(?:\\([^\\()]+\\)(?:[^\\()]+)?)?\\)"                         //$NON-NLS-1$
                                                   + "|\\((?:(?:[A-Z0-9@#$]+)?(?:\\(.+?\\))?[,]?)+\\)"              //$NON-NLS-1$
                                                   + ")(?:,|\\w|$)";                                               //$NON-NLS-1$
  /** Regular expression pattern used to parse a keyword=value pair, internal use only */
  private static final Pattern KeywordPattern  = Pattern.compile(KeywordRegex);
  /** Regular expression pattern used to parse keyword=value pairs, internal use only */
  private static final Pattern KeywordsPattern = Pattern.compile(KeywordsRegex);

  /**
   * Parse a comma delimited keyword=value pair(s) where a value is any of the following forms:
   * <ul>
   * <li><code>"!@#$%^&)A"</code>
   * <li><code>'A string where anything goes. Apostrophes are doubled: They''re good!'</code>
   * <li><code>(COPY)</code>
   * <li><code>ABCD</code>
   * <li><code>(ABCD,EFGH)</code>
   * </ul>
   * The {@link Parser#classifier()} value is "keywords". The matched keyword=value pairs are removed:
   * if other text precedes or lies between them, {@link ParserInput#string} is replaced by that text
   * followed by the unparsed remainder and the {@link ParserInput#cursor} is set to zero, otherwise the
   * {@link ParserInput#cursor} is advanced past the matched pairs.
   */
  public static class KeywordsParser extends Parser.AbstractParser<ParseResult>
  {
    /**
     * Overwritten on each parse with the input from the cursor onward, so it reflects only the
     * most recent call.
     */
    private String errorMsg;

    /** Default constructor */
    public KeywordsParser()
    {
      classifier("keywords"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.enterprise.common.common.parser.Parser.AbstractParser#parseImpl(com.ibm.team.enterprise.common.common.parser.ParserInput)
     */
    @Override
    public ParseResult parseImpl(ParserInput in) throws ParserRejected
    {
      ParseResult result = new ParseResult(this);
      // If a keyword appears more than once, only the value from its last occurrence is kept.
      Map<String,String> keywords = new HashMap<String,String>();
      // Need to parse input until end since this parser strips out matching strings
      StringBuffer sb = new StringBuffer();
      String stringToMatch = in.string.toString().substring(in.cursor);
      errorMsg = stringToMatch;
      int findStart = 0;
      // KeywordsPattern has no ^ anchor, so find() locates pairs anywhere in the remaining input
      // and skips the text between them. A keyword is an uppercase letter, @, # or $ followed by
      // at least one more such character or digit, so lowercase or one-character keywords never
      // match.
      Matcher m = KeywordsPattern.matcher(stringToMatch);
      while (m.find())
      {
        keywords.put(m.group(1), m.group(2));
        // Text between the previous match and this keyword is kept for the rewritten input.
        // Example: from "X,AB=1,Y" the text "X," is kept, the pair ends at 7, and the input
        // becomes "X,Y" with cursor 0.
        if (findStart != m.start(1))
        {
          sb.append(stringToMatch.substring(findStart, m.start(1)));
        }
        // The cursor also counts the skipped text, so after the loop it points just past the last
        // match in the original string.
        in.cursor += m.end()-findStart;
        findStart = m.end();
      }
      // The input is rewritten only when text was skipped, and any text before the original cursor
      // is dropped. With no matches an empty map is still stored, the input is unchanged and
      // nothing is rejected.
      if (sb.length() > 0)
      {
        if (in.cursor < in.size)
        {
          sb.append(in.string.toString().substring(in.cursor));
        }
        // Removes one comma that was left by skipped text when no remainder follows it. Example:
        // "X,AB=1" becomes "X".
        if (sb.toString().endsWith(",")) //$NON-NLS-1$
        {
          sb.setLength(sb.length()-1);
        }
        in.string = sb.toString();
        in.size = in.string.length();
        in.cursor = 0;
      }
      result.map.put(classifier(), keywords);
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
   * Parse a comma delimited keyword=value pair where a value is any of the following forms:
   * <ul>
   * <li><code>!@#$%^&)A</code>
   * <li><code>'A string where anything goes. Apostrophes are doubled: They''re good!'</code>
   * <li><code>(COPY)</code>
   * <li><code>ABCD</code>
   * <li><code>(ABCD,EFGH)</code>
   * </ul>
   * The {@link Parser#classifier()} value is "keyword". The {@link ParserInput#cursor}
   * is incremented by the length of the keyword=value pair if found in {@link ParserInput#string},
   * otherwise the input is unchanged.
   */
  public static class KeywordParser extends Parser.AbstractParser<ParseResult>
  {
    private String errorMsg;

    /** Default constructor */
    public KeywordParser()
    {
      classifier("keyword"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.team.enterprise.common.common.parser.Parser.AbstractParser#parseImpl(com.ibm.team.enterprise.common.common.parser.ParserInput)
     */
    @Override
    public ParseResult parseImpl(ParserInput in) throws ParserRejected
    {
      ParseResult result = new ParseResult(this);
      Map<String,String> keywords = new HashMap<String,String>();
      String stringToMatch = in.string.toString().substring(in.cursor);
      errorMsg = stringToMatch;
      // KeywordPattern is anchored with ^, so only a pair that starts exactly at the cursor
      // matches.
      Matcher m = KeywordPattern.matcher(stringToMatch);
      if (m.find())
      {
        keywords.put(m.group(1), m.group(2));
        // Because of the ^ anchor, m.start() is 0, so the cursor moves by the pair length
        // including its trailing comma. With no match an empty map is still stored and the cursor
        // is unchanged.
        in.cursor += m.end()-m.start();
      }
      result.map.put(classifier(), keywords);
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
