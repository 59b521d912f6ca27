package com.ibm.team.qp.cql.workitem.services.internal.query;

import com.ibm.team.qp.cql.BailCqlLexer;
import com.ibm.team.qp.cql.internal.generated.CqlLexer;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.TokenSource;
import org.antlr.v4.runtime.TokenStream;

/**
 * Helper class to support parsing a CQL query.
 *
 *
 */
public class ParserUtil {

    /*
     * The quote character.
     */
    public static final String QUOTE = "\""; //$NON-NLS-1$
    
    /**
     * The regular expression pattern for a space character.
     */
    private static final Pattern SPACE_PATTERN = Pattern.compile("\\s");  //$NON-NLS-1$

    /*
     * The single quote character.
     */
    private static final String SINGLE_QUOTE = "'"; //$NON-NLS-1$

    /*
     * The format string for quoted text or contexts.
     */
    private static final String QUOTED_STRING_FORMAT = (QUOTE + "%s" + QUOTE); //$NON-NLS-1$

    /*
     * The list of CQL tokens as defined in the CQL grammar.
     */
    private static final List<String> TOKENS = Arrays.asList(CqlParser.tokenNames);

    /**
     * Creates the text of a proposal. If the text is a token or contains a space
     * it's wrapped into a double quote as it has to be in the CQL query.
     * @param text the proposal text.
     * @return the proposal text ready for insertion into the completion box.
     */
    public static String createProposalText(String text) {

        // Quote when the text has any whitespace character or matches a literal grammar token.
        // tokenNames lists literals wrapped in single quotes, hence the wrapping before lookup.
        // For example, "My Project" becomes "\"My Project\"".
        if (
                (SPACE_PATTERN.matcher(text).find()) /* If the text contains a space */
                ||
                (TOKENS.contains(SINGLE_QUOTE + text + SINGLE_QUOTE)) /* If the text is defined as CQL token */
                ) {
            return String.format(QUOTED_STRING_FORMAT, text); /* Wrap the text in quotes */
        }

        return text;
    }

    /**
     * Strips the quotes from the text if the text is quoted.
     *
     * @param quotedText the quoted text.
     * @return the text without quotes.
     */
    public static String stripQuotes(String quotedText){
        if (isQuoted(quotedText)){
            // Removes exactly one character from each end; inner quotes are kept.
            return quotedText.substring(1, quotedText.length()-1);
        }
        return quotedText;
    }

    /**
     * Checks whether the given text is quoted, i.e. whether is has a quote character
     * at the beginning and at the end.
     *
     * @param text the text to be checked.
     * @return <code>true</code> if the text is quoted, otherwise <code>false</code>.
     */
    public static boolean isQuoted(String text){
        // The length check stops a lone quote character, which both starts and ends with a quote,
        // from counting as quoted; "\"\"" still counts and strips to an empty string.
        if ((text.length() > 1) && text.startsWith(QUOTE) && text.endsWith(QUOTE)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the display name of the CQL token name. The CQL token names are defined as
     * quoted strings. So this method removes the quotes and returns the display name of
     * a CQL token name ready for display.
     *
     * @param tokenIndex the index of the token name.
     * @return the display name of the token name.
     */
    public static String getTokenName(int tokenIndex) {
        // Expects a literal token name wrapped in single quotes and drops the first and last
        // characters, so "'x'" becomes "x". An index outside tokenNames throws
        // ArrayIndexOutOfBoundsException.
        String tokenName = CqlParser.tokenNames[tokenIndex];
        return tokenName.substring(1, tokenName.length() - 1);
    }

    /**
     * Returns the token type of the CQL token name.
     *
     * @param tokenName the token name.
     * @return the token type of the given token name.
     *
     * @see {@link CqlParser#tokenNames}
     */
    public static int getTokenType(String tokenName){
        // The index in tokenNames is the token type; a name that is not a literal token returns
        // -1.
        return TOKENS.indexOf(SINGLE_QUOTE + tokenName + SINGLE_QUOTE);
    }

    /**
     * Creates a CQL parser for the given input using the default lexer.
     *
     * @param input the input CQL query.
     * @return the parser.
     */
    public static CqlParser createParser(String input) {
        CharStream stream = new ANTLRInputStream(input);
        TokenSource lexer = new CqlLexer(stream);
        TokenStream tokens = new CommonTokenStream(lexer);
        // Uses ANTLR's default error strategy, which reports syntax errors and recovers, so a tree
        // is still produced for invalid input.
        CqlParser parser = new CqlParser(tokens);
        return parser;
    }

    /**
     * Creates a bail-out parser with Antlr that will bail on the first error.
     *
     * @param cqlText the CQL query.
     * @return the bail-out parser.
     */
    public static CqlParser createBailOutParser(String cqlText){
        CharStream stream = new ANTLRInputStream(cqlText);
        TokenSource lexer = new BailCqlLexer(stream);
        TokenStream tokens = new CommonTokenStream(lexer);
        CqlParser parser = new CqlParser(tokens);
        // With BailErrorStrategy the first syntax error cancels the parse with
        // ParseCancellationException instead of recovering.
        parser.setErrorHandler(new BailErrorStrategy());
        return parser;
    }
    
    /*
     * Tokens 6 and 7 are the brackets enclosing the attribute identifier.
     */
    public static String createAttributeLabelWithIdentifier(IQueryableAttribute attribute) {
    	// Only the display name goes through proposal quoting; the identifier is inserted as is
    	// between the two tokens.
    	return createProposalText(attribute.getDisplayName()) +
    		getTokenName(6) + attribute.getIdentifier() + getTokenName(7);
    }
}
