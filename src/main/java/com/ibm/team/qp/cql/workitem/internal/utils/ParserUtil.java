package com.ibm.team.qp.cql.workitem.internal.utils;

import com.ibm.team.qp.cql.BailCqlLexer;
import com.ibm.team.qp.cql.internal.generated.CqlLexer;
import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.visitors.common.ReservedTermVisitor;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.TokenSource;
import org.antlr.v4.runtime.TokenStream;

public class ParserUtil {

    public final static String QUOTE = "\""; //$NON-NLS-1$
    private final static String QUOTED_STRING_FORMAT = QUOTE + "%s" + QUOTE; //$NON-NLS-1$
    private final static String SINGLE_QUOTE = "'"; //$NON-NLS-1$

    /**
     * Position in this list equals the token type, so indexOf on a name yields its type.
     */
    private final static List<String> TOKENS = Arrays.asList(CqlParser.tokenNames);

    /*
     * Token types of the short form attribute identifiers. Each one is mapped to its attribute
     * identifier in the maps below.
     */
    public static int[] SHORT_FORM_IDENTIFIERS = { 8, 9, 10, 11, 12, 13 };

    /**
     * Both maps are sized to SHORT_FORM_IDENTIFIERS. The literal keys put below must match those
     * token types.
     */
    private final static Map<Integer, String> shortFormIdToAttrIdMap = new LinkedHashMap<Integer, String>(SHORT_FORM_IDENTIFIERS.length);
    private final static Map<String, Integer> attrIdToShortFormIdMap = new LinkedHashMap<String, Integer>(SHORT_FORM_IDENTIFIERS.length);

    /*
     * figure out attribute ids/property names that will match short form ids. Add an entry to the two maps above so we can
     * map short values to attribute ids when query is parsed.
     */
    static {
        // These keys repeat SHORT_FORM_IDENTIFIERS, so changing one means changing the other.
        shortFormIdToAttrIdMap.put(8, IWorkItem.TAGS_PROPERTY);
        shortFormIdToAttrIdMap.put(9, IWorkItem.OWNER_PROPERTY);
        shortFormIdToAttrIdMap.put(10, IWorkItem.PRIORITY_PROPERTY);
        shortFormIdToAttrIdMap.put(11, IWorkItem.SEVERITY_PROPERTY);
        shortFormIdToAttrIdMap.put(12, IWorkItem.TYPE_PROPERTY);
        shortFormIdToAttrIdMap.put(13, QueryableLinkAttribute.createIdentifier(WorkItemEndPoints.PARENT_WORK_ITEM));

        // while we are at it, setup the reverse look up map
        for (Map.Entry<Integer, String> entry : shortFormIdToAttrIdMap.entrySet()) {
            // Attribute identifiers must be unique, or a later entry would overwrite an earlier
            // one in the reverse map.
            attrIdToShortFormIdMap.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * With listeners removed, syntax errors are not reported. ANTLR still recovers and returns a
     * tree.
     */
    public static CqlParser createSilentParser(String query) {
        ANTLRInputStream input = new ANTLRInputStream(query);
        TokenSource lexer = new CqlLexer(input);
        TokenStream tokens = new CommonTokenStream(lexer);
        CqlParser parser = new CqlParser(tokens);
        parser.removeErrorListeners();
        return parser;
    }

    /**
     * BailErrorStrategy throws on the first syntax error instead of recovering.
     */
    public static CqlParser createBailOutParser(String cqlText) {
        CharStream antlrStream = new ANTLRInputStream(cqlText);
        TokenSource lexer = new BailCqlLexer(antlrStream);
        TokenStream tokenStream = new CommonTokenStream(lexer);
        CqlParser parser = new CqlParser(tokenStream);
        parser.setErrorHandler(new BailErrorStrategy());
        return parser;
    }

    public static String createProposalText(String value) {
        return asParserValue(value);
    }

    public static String asParserValue(String value) {
        // Escaping happens first, so the parser sees the value as it would appear in a query, e.g.
        // say "hi" becomes say \"hi\".
        String quotedValue = escape(value);
        CqlParser cqlParser = createSilentParser(quotedValue);
        CqlParser.QueryContext queryContext = cqlParser.query();
        // If the escaped text parses as a reserved term, it is wrapped in double quotes so that it
        // reads as a literal value.
        Boolean isReserved = queryContext.accept(new ReservedTermVisitor(quotedValue));

        if (isReserved) {
            quotedValue = String.format(QUOTED_STRING_FORMAT, quotedValue);
        }

        return quotedValue;
    }

    public static String asNormalValue(String parserValue) {
        // This runs in the reverse order of asParserValue: quotes are stripped first, then
        // escapes, e.g. "a\\b" gives a\\b and then a\b.
        String unquotedValue = stripQuotes(parserValue);
        unquotedValue = unEscape(unquotedValue);

        return unquotedValue;
    }

    private static String escape(String value) {
        // Backslashes are doubled before quotes are escaped. Otherwise the backslash added for
        // each quote would be doubled too.
        value = value.replace("\\", "\\\\");  // escape \ //$NON-NLS-1$//$NON-NLS-2$
        value = value.replace(QUOTE, "\\" + QUOTE);  // escape " //$NON-NLS-1$//$NON-NLS-2$
        return value;
    }

    private static String unEscape(String value) {
        // Removes one level of the escaping added by escape.
        value = value.replace("\\\\", "\\");  // unescape \ //$NON-NLS-1$//$NON-NLS-2$
        value = value.replace("\\" + QUOTE, QUOTE);  // unescape " //$NON-NLS-1$//$NON-NLS-2$
        return value;
    }

    public static String stripQuotes(String text) {
        if (isQuoted(text)) {
            // Removes exactly one leading and one trailing double quote.
            text = text.substring(1, text.length() - 1);
        }
        return text;
    }

    public static boolean isQuoted(String text) {
        // The length check stops a lone " from counting as both its opening and closing quote.
        return (text.length() > 1 && text.startsWith(QUOTE) && text.endsWith(QUOTE));
    }

    public static String getTokenName(int tokenType) {
        // The token type must be a literal token, whose name is wrapped in single quotes. A name
        // 'x' yields x.
        String tokenName = CqlParser.tokenNames[tokenType];
        return tokenName.substring(1, tokenName.length() - 1);
    }

    /**
     * Gives -1 when no literal token has this name.
     */
    public static int getTokenType(String tokenName) {
        // literal token names are enclosed in single quotes
        return TOKENS.indexOf(SINGLE_QUOTE + tokenName + SINGLE_QUOTE);
    }

    public static String createAttributeLabelWithIdentifier(IQueryableAttribute attribute) {
        // Display name Foo and identifier bar give Foo(bar) when Foo is not reserved. The
        // parentheses are taken from the grammar's token names.
        return new StringBuilder(ParserUtil.createProposalText(attribute.getDisplayName())).append(getTokenName(CqlParser.L_PARENTHESIS)).append(attribute.getIdentifier())
                .append(getTokenName(CqlParser.R_PARENTHESIS)).toString();
    }

    /**
     * Map short form id to its attribute id equivalent.
     *
     * @param shortIdentifierType: the identifier of the short form type, specified as an int
     * @return the canonical attribute id if a mapping exists, null otherwise
     */
    public static String getAttributeId(int shortIdentifierType) {
        return shortFormIdToAttrIdMap.get(shortIdentifierType);
    }

    /**
     * If attribute having the specified id is supported as a short form, return an integer equivalent
     *
     * @param attrIdentifier the id of the attribute
     * @return the short form id, or 0 if the attribute is not supported as a short form
     */
    public static int getShortFormId(String attrIdentifier) {
        Integer shortFormId = attrIdToShortFormIdMap.get(attrIdentifier);
        // Unsupported identifiers map to 0, which is not among SHORT_FORM_IDENTIFIERS.
        return shortFormId != null ? shortFormId.intValue() : 0;
    }

    /**
     * Check if the specified attributeId is supported as a short form.
     *
     * @param attributeId: the id of the attribute checked
     * @return true if the attribute is supported as a short form, false otherwise
     */
    public static boolean isShortFormId(String attributeId) {
        return attrIdToShortFormIdMap.containsKey(attributeId);
    }

    public static String getStringValue(CqlParser.StringValueContext stringValueContext) {
        // Uses whichever literal kind the grammar matched. asNormalValue removes the surrounding
        // quotes of the quoted form.
        String value = stringValueContext.STRING_LITERAL() != null ? stringValueContext.STRING_LITERAL().getText() : stringValueContext.QUOTED_STRING_LITERAL().getText();
        return ParserUtil.asNormalValue(value);
    }

    public static boolean isScopedExpression(Term term) {
        // A scoped expression is an AND term that holds exactly one expression.
        if(!term.getOperator().equals(Term.Operator.AND)) {
            return false;
        }
        if(term.getExpressions().size() != 1) {
            return false;
        }
        return true;
    }

    public static Term.Operator getOperator(CqlParser.ClausesContext clausesContext) {
        // Any operator token other than OR is treated as AND.
        return clausesContext.op.getType() == CqlParser.OR ? Term.Operator.OR : Term.Operator.AND;
    }

    public static String getOperatorDisplayString(int operatorTokenType, Locale locale) {
        switch (operatorTokenType) {
        case CqlParser.R_PARENTHESIS:
            return Messages.getString("OPERATORS_CLOSE_SCOPE"); //$NON-NLS-1$
        case CqlParser.L_PARENTHESIS:
            return Messages.getString("OPERATORS_OPEN_SCOPE"); //$NON-NLS-1$
        case CqlParser.NOT:
            return Messages.getString("OPERATORS_NOT"); //$NON-NLS-1$
        case CqlParser.AND:
            return Messages.getString("OPERATORS_AND"); //$NON-NLS-1$
        case CqlParser.OR:
            return Messages.getString("OPERATORS_OR"); //$NON-NLS-1$
        case CqlParser.COMMA:
            return Messages.getString("OPERATORS_COMMA"); //$NON-NLS-1$
        case CqlParser.EQ:
            // EQ is labelled by AttributeOperation in the given locale, while the other tokens
            // come from the bundle. Unknown token types return null.
            LocalizationContext context = LocalizationContext.createCustomContext(locale);
            return AttributeOperation.EQUALS.getDisplayName(context);
        }
        return null;
    }
}
