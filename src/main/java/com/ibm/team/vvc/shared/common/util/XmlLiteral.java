package com.ibm.team.vvc.shared.common.util;

import com.hp.hpl.jena.datatypes.DatatypeFormatException;
import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.impl.XMLLiteralType;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * Encapsulates a Jena {@link Literal} that fits the criteria of an RDF
 * XML Literal,
 * i.e. the lexical form is NOT NULL
 * and the datatype is rdf:XMLLiteral.
 */
public class XmlLiteral {

    /** The regular expression that matches the XML escape sequences of &amp;lt; &amp;gt; &amp;quot; &amp;apos; and &amp;amp;. */
    private static final Pattern XmlEntityPattern;

    /**
     * The replacement mappings of the XML entity escape sequences to the corresponding 
     * character(s) for which they stand.
     */
    private static final Map<String, String> XmlEntityReplacements;
    private final Literal literal;
    
    static {
        // Matching ignores case, so '&LT;' is also unescaped; numeric references such as '&#60;'
        // are left as they are.
        XmlEntityPattern = Pattern.compile("\\&(?:(?:lt)|(?:gt)|(?:quot)|(?:amp)|(?:apos));", Pattern.CASE_INSENSITIVE);
        // appendReplacement gives '$' and '\' special meaning, so quoting keeps each replacement
        // literal.
        XmlEntityReplacements = new HashMap<String, String>() {
            {
                // need to quote the replacement strings since they have meaning within replacement strings
                put("&lt;", Matcher.quoteReplacement("<"));
                put("&gt;", Matcher.quoteReplacement(">"));
                put("&quot;", Matcher.quoteReplacement("\""));
                put("&amp;", Matcher.quoteReplacement("&"));
                put("&apos;", Matcher.quoteReplacement("'"));
            }
        };
    }

    /**
     * Creates an XmlLiteral from an existing plain string.
     * If isXml is true, then the string parameter is an XML literal string.
     * Otherwise, the string is escaped for '&', '<', and '>'.
     * (E.g. '1 bars range from >= 2 to < 5' would be escaped to
     * '1 bars range from &gt;= 2 to &lt; 5')
     */
    public XmlLiteral(final String string, final boolean isXml)
        throws DatatypeFormatException
    {
        if (string == null)
            throw new NullPointerException("null string");
        // Plain text is escaped before NFC normalization, so the stored form is both escaped and
        // normalized. XML input is only normalized.
        final String escapedString = UnicodeUtils.nfcNormalize(isXml ? string : escapeForXmlLiteral(string));

        final RDFDatatype type = XMLLiteralType.theXMLLiteralType;
        this.literal = ResourceFactory.createTypedLiteral(escapedString, type);
        // Checking here keeps the rule that every instance holds well-formed XML, so the getters
        // need no further checks.
        this.literal.getValue(); // will throw an exception if the literal is not well-formed XML
    }
    
    /** Creates an XmlLiteral from an existing RDF literal */
    public XmlLiteral(final Literal literal)
        throws DatatypeFormatException
    {
        if (literal == null)
            throw new NullPointerException("null literal");
        String string = literal.getString();
        final String datatypeUri = literal.getDatatypeURI();
        // A literal without a datatype is taken as plain text and escaped. Unlike the string
        // constructor, no NFC normalization is applied.
        if (datatypeUri == null) {
            string = escapeForXmlLiteral(string);
        }
        else if (! datatypeUri.equals(XMLLiteralType.theXMLLiteralType.getURI())) {
            // Any datatype other than rdf:XMLLiteral is rejected.
            throw new DatatypeFormatException("invalid literal datatype");
        }
        
        this.literal = ResourceFactory.createTypedLiteral(string, XMLLiteralType.theXMLLiteralType);
        this.literal.getValue(); // will throw an exception if the literal is not valid XML
    }

    /** Gets the unescaped lexical form of this XmlLiteral */
    public String getUnescapedString() {
        return getUnescapedString(this.literal.getString());
    }

    /**
     * Gets the escaped lexical form of this XmlLiteral.
     */
    public String getEscapedString() {
        return this.literal.getString();
    }

    /**
     * Gets the underlying {@link Literal} object that this XmlLiteral wraps.
     */
    public Literal getLiteral() {
        return this.literal;
    }

    /** Escapes an unescaped XML string into a form to store within an RDF literal */
    public static String escapeForXmlLiteral(final String unescapedString) {
        if (unescapedString == null)
            throw new NullPointerException("null unescapedString");
        // '&' has to be replaced first. Otherwise the '&' added by '&lt;' and '&gt;' would be
        // escaped again, and '<' would end up as '&amp;lt;'. Quotes are left unchanged.
        String result = unescapedString.replace("&", "&amp;");
        result = result.replace("<", "&lt;");
        result = result.replace(">", "&gt;");
        return result;
    }

    /** Translate an escaped lexical form into an unescaped XML string. */
    public static String getUnescapedString(final String escapedString) {
        if (escapedString == null)
            throw new NullPointerException("null escapedString");

        // This is a single pass, so 'a &amp;lt; b' becomes 'a &lt; b' and is not unescaped a
        // second time.
        final Matcher matcher = XmlEntityPattern.matcher(escapedString);
        final StringBuffer buffer = new StringBuffer(escapedString.length());
        while (matcher.find()) {
            final String group = matcher.group();
            // the pattern matches case-insensitively, the map keys are lower case
            final String rep = XmlEntityReplacements.get(group.toLowerCase(Locale.ENGLISH));
            // rep is never null, because every match lower-cases to one of the five map keys.
            matcher.appendReplacement(buffer, rep);

        }
        // Without this call, the text after the last entity would be lost.
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /** Gets the unescaped lexical form of a Jena RDF literal */
    public static String getUnescapedString(final Literal literal) {
        if (literal == null)
            throw new NullPointerException("null literal");
        // Only rdf:XMLLiteral values are unescaped. Plain and other typed literals return their
        // lexical form unchanged.
        if (XMLLiteralType.theXMLLiteralType.getURI().equals(literal.getDatatypeURI())) {
            return getUnescapedString(literal.getString());
        }
        return literal.getString();
    }

    /**
     * Equality and hashing both delegate to the wrapped literal, so two instances are equal
     * exactly when their Literals are equal.
     */
    @Override
    public int hashCode() {
        return this.literal.hashCode();
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject instanceof XmlLiteral) {
            return this.literal.equals(((XmlLiteral)otherObject).literal);
        }
        return false;
    }

    @Override
    public String toString() {
        return this.literal.toString();
    }
}
