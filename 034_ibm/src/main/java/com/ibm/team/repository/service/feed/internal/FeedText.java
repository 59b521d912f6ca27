package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.service.feed.IFeedText;

/**
 * This class is used to represent elements that can contain either plain text
 * or XML fragments (e.g. ATOM entry summary, etc.).
 */
public class FeedText implements IFeedText {

    @SuppressWarnings("hiding")
    private Type _type;
    @SuppressWarnings("hiding")
    private String _text;

    /**
     * Construct a FeedText
     * <p>
     * @param text the text or markup
     * @param type the content type, defaults to HTML if null
     * @throws IllegalArgumentException if text is null
     */
    FeedText(final String text, final Type type) {
        super();
        // _text is never null after construction or setText, which lets equals and hashCode
        // dereference it without checks.
        if (text == null) {
            throw new IllegalArgumentException("text must not be null");
        }
        _text = text;
        // A null type falls back to HTML here, whereas setType rejects null, so _type is never
        // null once constructed. equals and toAtom rely on that.
        if (type != null) {
            _type = type;
        } else {
            _type = Type.HTML;
        }
    }

    /**
     * Construct a FeedText
     * <p>
     * @param text the text or markup, HTML type assumed.
     * @throws IllegalArgumentException if text is null
     */
    protected FeedText(String text) {
        this(text, Type.HTML);
    }

    /**
     * @see IFeedText#getType()
     */
    public Type getType() {
        return _type;
    }

    /**
     * @see IFeedText#getText()
     */
    public String getText() {
        return _text;
    }

    /**
     * @see IFeedText#setText(java.lang.String)
     */
    public void setText(final String text) {
        if (text == null) {
            throw new IllegalArgumentException("text must not be null");
        }
        _text = text;
    }

    /**
     * Set the text type
     * <p>
     * @param type the text type
     * @throws IllegalArgumentException if type is null
     */
    public void setType(final Type type) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        _type = type;
    }

    /**
     * @see IFeedText#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes keeps equals symmetric: a subclass instance never equals a plain
        // FeedText, even with the same text and type.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FeedText rhs = (FeedText) obj;
        if (getText().equals(rhs.getText()) && getType().equals(rhs.getType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see IFeedText#hashCode()
     */
    @Override
    public int hashCode() {
        // Only the text is hashed. FeedTexts that are equal always share their text, so they hash
        // alike, while ones that differ only in type collide.
        return getText().hashCode();
    }

    /**
     * @see IFeedText#toString()
     */
    @Override
    public String toString() {
        // toAtom rejects null or empty names, so a fixed placeholder name is used to render any
        // instance.
        return XMLFormatter.format(toAtom("unspecified"));
    }

    /**
     * Format as an ATOM XML element,
     * e.g.:
     * <pre>
     * <title type="xhtml">
     *   <xhtml:div xmlns:xhtml="http://www.w3.org/1999/xhtml"><span>A title element</span></xhtml:div> 
     * </title>
     * </pre>
     * or
     * <pre>
     * <summary type="text">a simple summary element</summary>
     * </pre>
     * <p>
     * @param elementName the ATOM element name that will contain the text
     * @return the element
     * @throws IllegalArgumentException if elementName is null or is a zero length string.
     */
    String toAtom(String elementName) {
        if (elementName == null) {
            throw new IllegalArgumentException("elementName must not be null");
        }
        if (elementName.length() == 0) {
            throw new IllegalArgumentException("elementName must not have a length of zero");
        }
        StringBuffer buf = new StringBuffer(256);
        buf.append(String.format("<%s ", elementName));
        buf.append(String.format("type=\"%s\">", this._type));
        // For XHTML the text goes inside an XHTML-namespace div. The closing tag below must stay
        // under the same condition or the element is unbalanced. The text is escaped by quote for
        // every type.
        if (this._type == Type.XHTML) {
            // Wrap in the xhtml div
            buf.append("<xhtml:div xmlns:xhtml=\"http://www.w3.org/1999/xhtml\">");
        }
        buf.append(FeedUtils.quote(_text));
        if (this._type == Type.XHTML) {
            // Wrap in the xhtml div
            buf.append("</xhtml:div>");
        }
        buf.append(String.format("</%s>", elementName));
        return buf.toString();
    }

    /**
     * Only null is rejected; unlike toAtom, an empty key is accepted. The text is stored
     * unescaped.
     */
    JSONObject toActivityStream(final String key) {
        if (key == null) {
            throw new IllegalArgumentException("elementName must not be null");
        }
        final JSONObject result = new JSONObject();
        /*
         * We're going to quote the String when we write it out to the JSONObject.
         * So cheat and just pass the String.
         */
        result.put(key, this._text);
        return result;
    }

    /**
     * Wrap text in an RSS element, such as &lt;title&gt; &lt;/title&gt;.<br>
     * (RSS does not want XML content markup so the title text comes out as
     * plain text).
     * 
     * @return an RSS element, such as &lt;title&gt; &lt;/title&gt;
     */
    String toRSS() {
        return toRSS(null);
    }

    /**
     * Wrap text in an RSS element, such as &lt;title&gt; &lt;/title&gt;<br>
     * (RSS does not want XML content markup so the title text comes out as
     * plain text).
     * <p>
     * <p>
     * @param elementName the element name, or null for the quoted text alone
     * @return an RSS element, such as &lt;title&gt; &lt;/title&gt;
     */
    String toRSS(final String elementName) {
        StringBuffer buf = new StringBuffer(256);
        // A null elementName yields the escaped text alone; e.g. text "a<b" with "title" gives
        // "<title>a&lt;b</title>".
        if (elementName != null) {
            buf.append(String.format("<%s>", elementName));
        }
        buf.append(FeedUtils.quote(_text));
        if (elementName != null) {
            buf.append(String.format("</%s>", elementName));
        }
        return buf.toString();
    }
}
