package com.ibm.team.reports.common.oda.generic;

import com.ibm.team.reports.common.internal.dto.DtoFactory;
import com.ibm.team.reports.common.internal.dto.FilterDTO;
import com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO;
import com.ibm.team.reports.common.oda.internal.nls.Messages;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * Parses a textual filter into a tree of FilterDTO objects. "and" binds tighter than "or", and
 * parentheses group sub-filters. Field names and operators are lowercased, while values are kept
 * as written. Any syntax error throws OdaException.
 */
public class Filter
{
    public static final String AND = "and"; //$NON-NLS-1$
    public static final String OR = "or"; //$NON-NLS-1$
    public static final String EQ = "="; //$NON-NLS-1$
    public static final String LESS = "<"; //$NON-NLS-1$
    public static final String GREATER = ">"; //$NON-NLS-1$
    public static final String NOT = "not"; //$NON-NLS-1$
    public static final String NOT_EQ = "!="; //$NON-NLS-1$
    public static final String LESS_OR_EQ = "<="; //$NON-NLS-1$
    public static final String GREATER_OR_EQ = ">="; //$NON-NLS-1$
    public static final String LESS_OR_GREATER = "<>"; //$NON-NLS-1$
    public static final String IN = "in"; //$NON-NLS-1$
    public static final String NOT_IN = "not in"; //$NON-NLS-1$
    public static final String LIKE = "like"; //$NON-NLS-1$
    public static final String NOT_LIKE = "not like"; //$NON-NLS-1$
    public static final String OPEN_PAREN = "("; //$NON-NLS-1$
    public static final String CLOSE_PAREN = ")"; //$NON-NLS-1$
    public static final String COMMA = ","; //$NON-NLS-1$

    /**
     * These sets are matched against lowercased tokens. "not" on its own is in neither set, so it
     * is accepted only as part of "not in" or "not like".
     */
    private static final Set<String> LOGICAL_OPERATORS = new HashSet<String>();
    private static final Set<String> RELATIONAL_OPERATORS = new HashSet<String>();

    static
    {
        LOGICAL_OPERATORS.add(AND);
        LOGICAL_OPERATORS.add(OR);

        RELATIONAL_OPERATORS.add(EQ);
        RELATIONAL_OPERATORS.add(LESS);
        RELATIONAL_OPERATORS.add(GREATER);
        RELATIONAL_OPERATORS.add(NOT_EQ);
        RELATIONAL_OPERATORS.add(LESS_OR_EQ);
        RELATIONAL_OPERATORS.add(GREATER_OR_EQ);
        RELATIONAL_OPERATORS.add(LESS_OR_GREATER);
        RELATIONAL_OPERATORS.add(IN);
        RELATIONAL_OPERATORS.add(NOT_IN);
        RELATIONAL_OPERATORS.add(LIKE);
        RELATIONAL_OPERATORS.add(NOT_LIKE);
    }

    public static FilterDTO parse(String filter) throws OdaException
    {
        // FILTER ::= TERM | logical TERM | logical ( FILTER )
        // TERM ::= identifier relational value | identifier in ( value , ... )
        // value ::= identifier | number | string

        // Tokenize the string.
        LinkedList<String> terms = new LinkedList<String>();
        // Tokenizing stops at the first character that no token pattern matches, but the tokens
        // found before it are still collected.
        Tokenizer tokenizer = new Tokenizer(filter);
        while (tokenizer.hasNext())
            terms.add(tokenizer.next());

        // Track original position for error reporting.
        ListIterator<String> iterator = terms.listIterator();
        // hitEnd() is false when an unmatched character stopped tokenizing, so the error is
        // reported with every token read before that character.
        if (tokenizer.hitEnd() == false)
        {
            // The tokenizer stopped before the end of the input, so move past
            // all tokens found before reporting the error.
            while (iterator.hasNext())
                iterator.next();

            error(iterator);
        }

        return parseFilter(iterator, false);
    }

    /**
     * Parses until the tokens run out or, when embedded, until an unmatched ")", which is left for
     * the caller to consume. Each Term records the logical written before it; the first Term has
     * none.
     */
    private static FilterDTO parseFilter(ListIterator<String> iterator, boolean embedded) throws OdaException
    {
        // Keep track of sub-expressions and their logicals.
        LinkedList<Term> filters = new LinkedList<Term>();
        String logical = null;
        String term;

        while (iterator.hasNext())
        {
            term = iterator.next();

            if (term.equals(OPEN_PAREN))
            {
                // Can't have two terms in a row without a logical.
                if (filters.isEmpty() == false && logical == null)
                    error(iterator);

                // The nested call stops in front of the ")", so it can be checked and consumed
                // here.
                FilterDTO exp = parseFilter(iterator, true);

                if (iterator.hasNext())
                {
                    term = iterator.next();
                    if (term.equals(CLOSE_PAREN))
                    {
                        filters.add(new Term(exp, logical));
                        logical = null;
                    }
                    else
                    {
                        error(iterator);
                    }
                }
                else
                {
                    error(iterator);
                }
            }
            else if (term.equals(CLOSE_PAREN))
            {
                if (embedded)
                {
                    // re-backup to finish processing.
                    iterator.previous();
                    // The ")" was stepped back over, so the enclosing call sees it as the end of
                    // its group.
                    break;
                }

                error(iterator);
            }
            else if (LOGICAL_OPERATORS.contains(term.toLowerCase(Locale.ENGLISH)))
            {
                // Error to have an initial logical or two logicals in a row.
                if (filters.isEmpty())
                    error(iterator);
                else if (logical == null)
                    logical = term.toLowerCase(Locale.ENGLISH);
                else
                    error(iterator);
            }
            else
            {
                // Can't have two terms in a row without a logical.
                if (filters.isEmpty() == false && logical == null)
                    error(iterator);

                // Found a term.
                RelationalOperatorDTO exp = DtoFactory.eINSTANCE.createRelationalOperatorDTO();

                // Field name must be an identifer.
                if (Tokenizer.isIdentifier(term))
                    exp.setField(term.toLowerCase(Locale.ENGLISH));
                else
                    error(iterator);

                // Next must be a known relational expression.
                if (iterator.hasNext())
                {
                    term = iterator.next();
                    // Comparing in lowercase lets "IN", "Like" and similar spellings match. "not
                    // in" arrives as one token with a single blank, so it equals NOT_IN.
                    if (RELATIONAL_OPERATORS.contains(term.toLowerCase(Locale.ENGLISH)))
                    {
                        exp.setOperator(term.toLowerCase(Locale.ENGLISH));
                    }
                    else
                    {
                        error(iterator);
                        continue;
                    }
                }
                else
                {
                    // A trailing field name without an operator is ignored.
                    continue;
                }

                // Next must be a value or list of values.
                // value ::= identifier | number | string
                if (iterator.hasNext())
                    term = iterator.next();
                else
                    error(iterator);

                // Special case for parsing in ( value, value )
                if (exp.getOperator().equals(IN) || exp.getOperator().equals(NOT_IN))
                {
                    // We need a list of terms.
                    if (term.equals(OPEN_PAREN))
                    {
                        // Each list element must be an identifier, string or number, separated by
                        // "," and closed by ")". For example, "state in ( 'open' , 2 )" yields the
                        // values 'open' and 2, with the quotes kept.
                        while (iterator.hasNext())
                        {
                            term = iterator.next();
                            if (Tokenizer.isIdentifier(term) || Tokenizer.isString(term) || Tokenizer.isNumber(term))
                                exp.getValues().add(term);
                            else
                                error(iterator);

                            if (iterator.hasNext())
                            {
                                term = iterator.next();
                                if (term.equals(COMMA))
                                    ; // good, loop
                                else if (term.equals(CLOSE_PAREN))
                                    break; // done with list
                                else
                                    error(iterator);
                            }
                        }
                    }
                    else if (Tokenizer.isIdentifier(term))
                    {
                        // Without parentheses, "in" accepts only a single identifier, not a string
                        // or a number.
                        exp.getValues().add(term);
                    }
                    else
                    {
                        error(iterator);
                    }

                    filters.add(new Term(exp, logical));
                    logical = null;
                }
                else
                {
                    // Every other operator takes exactly one identifier, string or number.
                    if (!Tokenizer.isIdentifier(term) && !Tokenizer.isString(term) && !Tokenizer.isNumber(term))
                    {
                        error(iterator);
                    }
                    else
                    {
                        exp.getValues().add(term);
                        filters.add(new Term(exp, logical));
                        logical = null;
                    }
                }
            }
        }

        // Must have something.
        if (filters.isEmpty())
            error(iterator);

        // If there is only one term, don't bother with the logical expression.
        if (filters.size() == 1)
            return filters.getFirst().filter;

        // Otherwise, build the full expression.
        LogicalOperatorDTO result = DtoFactory.eINSTANCE.createLogicalOperatorDTO();
        // Grouping example: "a = 1 or b = 2 and c = 3" becomes or(a = 1, and(b = 2, c = 3)).
        result.setOperator(OR);

        // Iterate over the filter breaking it down into high level ors that
        // delimit lower level and sets.
        LogicalOperatorDTO and = DtoFactory.eINSTANCE.createLogicalOperatorDTO();
        and.setOperator(AND);
        // A null or "and" logical extends the current and-group. An "or" closes that group and
        // starts a new one with this operand.
        for (Term element : filters)
        {
            String lop = element.logical;
            if (lop == null)
            {
                and.getOperands().add(element.filter);
            }
            else if (lop.equals(AND))
            {
                and.getOperands().add(element.filter);
            }
            else if (lop.equals(OR))
            {
                // end current and.
                if (!and.getOperands().isEmpty())
                {
                    // A group of one operand is added directly instead of being wrapped in a
                    // one-operand "and".
                    if (and.getOperands().size() == 1)
                    {
                        result.getOperands().add(and.getOperands().get(0));
                    }
                    else
                    {
                        result.getOperands().add(and);
                    }

                    and = DtoFactory.eINSTANCE.createLogicalOperatorDTO();
                    and.setOperator(AND);
                }

                and.getOperands().add(element.filter);
            }
        }

        if (!and.getOperands().isEmpty())
        {
            // Just add the last and.
            if (and.getOperands().size() == 1)
            {
                result.getOperands().add(and.getOperands().get(0));
            }
            else
            {
                result.getOperands().add(and);
            }
        }

        // When no "or" occurred, the single and-group is returned without the outer "or".
        if (result.getOperands().size() == 1)
            return (FilterDTO) result.getOperands().get(0);

        return result;
    }

    /**
     * Always throws. It drops the tokens after the current position, so the message lists the
     * tokens up to and including the one that failed.
     */
    private static void error(ListIterator<String> iterator) throws OdaException
    {
        // Remove all remaining tokens from the parser.
        while (iterator.hasNext())
        {
            iterator.next();
            iterator.remove();
        }

        // Get all remaining tokens for error report.
        while (iterator.hasPrevious())
            iterator.previous();

        StringBuffer term = new StringBuffer();
        while (iterator.hasNext())
            term.append(iterator.next()).append(' ');

        // The message text comes from the "Filter.0" resource, with the joined tokens as its
        // argument.
        throw new OdaException(MessageFormat.format(Messages.getString("Filter.0"), term.toString())); //$NON-NLS-1$
    }

    /**
     * Scanner used to split filter expressions into token stream.
     */
    public static class Tokenizer
    {
        /**
         * The order of the alternatives in PATTERN matters. NOT_IDENTIFIER comes before IDENTIFIER
         * so that "not in" stays one token, and two-character operators come before single ones so
         * that "<=" is not split into "<" and "=".
         */
        private static final String BLANKS = "(\\p{Space}+)"; //$NON-NLS-1$
        /**
         * An identifier starts with a letter and may contain letters, digits, "_" and "."; for
         * example, "owner.name".
         */
        private static final String IDENTIFIER = "(\\p{Alpha}[\\p{Alnum}\\_\\.]*)"; //$NON-NLS-1$
        private static final String NOT_IDENTIFIER = "((?i)not(?-i)(\\p{Space}+)(\\p{Alpha}[\\p{Alnum}\\_\\.]*))"; //$NON-NLS-1$
        /**
         * A quote inside a string is doubled; for example, 'it''s'.
         */
        private static final String STRING = "('[^']*(('')*[^']*)*')"; //$NON-NLS-1$
        /**
         * The sign and the fraction are optional: "-3" and "2.5" match, but ".5" does not.
         */
        private static final String NUMBER = "([-+]?\\p{Digit}+(\\.\\p{Digit}+)?)"; //$NON-NLS-1$
        private static final String OPERATOR = "(!=|<=|>=|<>|[,\\(\\)=<>])"; //$NON-NLS-1$
        private static final Pattern PATTERN = Pattern.compile(BLANKS + '|' + NOT_IDENTIFIER + '|' + IDENTIFIER + '|' + STRING + '|' + NUMBER + '|' + OPERATOR);

        private final Matcher matcher;

        /**
         * The current token.
         */
        private String token = null;
        /**
         * The position right behind the current token. -1 indicates invalid match.
         */
        private int index = 0;

        public Tokenizer(String filter)
        {
            matcher = PATTERN.matcher(filter);
            advance();
        }

        public boolean hasNext()
        {
            if (token == null)
                return false;

            return true;
        }

        /**
         * Returns the current token and reads ahead, so hasNext() reflects the token after it.
         */
        public String next()
        {
            // Set return value.
            String prev = token;
            advance();

            // Return clean value.
            return clean(prev);
        }

        /**
         * True only when the whole input was consumed without a gap.
         */
        public boolean hitEnd()
        {
            if (matcher.hitEnd() && index != -1)
                return true;

            return false;
        }

        public static boolean isIdentifier(String term)
        {
            if (term == null)
                return false;

            return term.matches(IDENTIFIER);
        }

        public static boolean isNotIdentifier(String term)
        {
            if (term == null)
                return false;

            return term.matches(NOT_IDENTIFIER);
        }

        public static boolean isBoolean(String term)
        {
            if (term == null)
                return false;

            if (term.equalsIgnoreCase(Boolean.TRUE.toString()))
                return true;

            if (term.equalsIgnoreCase(Boolean.FALSE.toString()))
                return true;

            return false;
        }

        public static boolean isString(String term)
        {
            if (term == null)
                return false;

            return term.matches(STRING);
        }

        public static boolean isNumber(String term)
        {
            if (term == null)
                return false;

            return term.matches(NUMBER);
        }

        /**
         * Tokens must be contiguous. A match that starts after a gap sets index to -1, and the
         * loop then runs out of matches, so no further tokens are returned and hitEnd() reports
         * false. Blank matches are skipped.
         */
        private void advance()
        {
            while (true)
            {
                if (!matcher.find())
                {
                    // At end of filter.
                    token = null;
                    break;
                }

                if (matcher.start() != index)
                {
                    // Not right behind the previous token.
                    token = null;
                    index = -1;
                    continue;
                }

                // Got a valid token. Make sure the next search is right behind
                // this token.
                token = matcher.group();
                index = matcher.end();

                // Only exit for non-blank tokens.
                if (token.trim().length() > 0)
                {
                    break;
                }
            }
        }

        /**
         * Collapses "not   in" to "not in" so that it equals NOT_IN. Other tokens are returned
         * unchanged.
         */
        private String clean(String term)
        {
            // If term is multi-word not, clean out blanks.
            if (isNotIdentifier(term))
                return term.replaceAll(BLANKS, " "); //$NON-NLS-1$

            return term;
        }
    }

    /**
     * A parsed operand together with the logical written before it, which is null for the first
     * operand of a group.
     */
    private static class Term
    {
        public final FilterDTO filter;
        public final String logical;

        public Term(FilterDTO filter, String logical)
        {
            this.filter = filter;
            this.logical = logical;
        }
    }
}
