package com.ibm.team.enterprise.common.common.parser;

import com.ibm.team.enterprise.common.common.parser.nls.Messages;

import java.text.MessageFormat;

/** Parser reparse extensions. */
public class ParserReparse
{

  /**
   * Runs an initial parser on the input and stores its {@link ParseResult} in
   * {@link ParserInput#pr}, then runs each reparse parser on the same input,
   * collecting every non-null result. The parser {@link #classifier()} value
   * is "reparse".
   */
  public static class ReparseParser extends Parser.AbstractParser<ParseResult>
  {
    private final Parser<?>   parser;
    private final Parser<?> []reparser;
    private String            errorMsg;

    /**
     * Constructor supporting initial and reparse phases
     * @param parser   - the initial {@link Parser} to run
     * @param reparser - the reparse {@link Parser}s to run as reparse parsers
     */
    ReparseParser(Parser<?> parser, Parser<?> [] reparser)
    {
      this.parser   = parser;
      this.reparser = reparser;
    }
    /**
     * {@inheritDoc}
     * @throws ParserRejected
     * @see com.ibm.team.enterprise.common.common.parser.Parser.AbstractParser#parseImpl(com.ibm.team.enterprise.common.common.parser.ParserInput)
     */
    @Override
    public ParseResult parseImpl(ParserInput in) throws ParserRejected
    {
      // Ultimate result
      ParseResult result = new ParseResult(this);
      // Apply initial parse
      try
      {
        // The initial parser must return a ParseResult or null; any other type fails the cast
        // below with ClassCastException, which is not caught here. Its result is added even when
        // null.
        Object r = parser.parse(in);
        result.add(this.parser, r);
        // Set initial reparser result
        in.pr = (ParseResult)r;
      }
      catch(ParserRejected e)
      {
        // Recording the failing phase lets errorMessage() report it after the throw.
        this.errorMsg = MessageFormat.format(Messages.ParserReparse_ReparseParser_INITIAL, parser.classifier());
        throw new ParserRejected(this.errorMsg, e);
      }
      // Reparse parsers share in, so each starts from the cursor left by the previous parser, with
      // in.pr holding the initial result. The first rejection stops the loop and discards the
      // results collected so far.
      for ( Parser<?>p : reparser)
      {
        try
        {
          Object r = p.parse(in);
          if (r!=null)
          {
            // Collect reparse result
            result.add(p, r);
          }
        }
        catch (ParserRejected e)
        {
          this.errorMsg = MessageFormat.format(Messages.ParserReparse_ReparseParser_REPARSE, p.classifier());
          throw new ParserRejected(this.errorMsg, e);
        }
      }
      return result;
    }

    /**
     * {@inheritDoc}
     * Consistent value for all {@link ReparseParser}s
     * @see com.ibm.team.enterprise.common.common.parser.Parser#classifier()
     */
    @Override
    public String classifier()
    {
      // Always "reparse", whichever parsers are wrapped.
      return "reparse"; //$NON-NLS-1$
    }

    /**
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
