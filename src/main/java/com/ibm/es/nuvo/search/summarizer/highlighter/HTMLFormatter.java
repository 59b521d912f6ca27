/*
 * Turns summary pieces into HTML: each query hit becomes a SPAN whose class carries the query term
 * index, overlapping hits sit inside one outer highlight SPAN, ellipses become ellipsis SPANs, and
 * document text is entity-escaped one character at a time. Every prefix opens one SPAN and every
 * postfix closes one, so a caller only has to match their counts, not their ids, to keep the
 * markup nested.
 */
package com.ibm.es.nuvo.search.summarizer.highlighter;

public class HTMLFormatter implements SummaryFormatter {
    @SuppressWarnings("unused")
    private static final String copyright = "Example Corp Confidential OCO Source Materials 5724-R21 © Copyright Example Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
    
    
    public void appendHighlightPrefix(StringBuilder buffer, int id) {
        buffer.append("<SPAN class=\"");
        buffer.append("hlTerm"); // match color of query term
        // The id is appended as a number, so term index 3 gives class hlTerm3, and each query term
        // can be styled on its own.
        buffer.append(id);
        buffer.append("\">");
    }
    
    public void appendHighlightPostfix(StringBuilder buffer, int id) {
        // The id is not needed here because the closing tag is the same for every term.
        buffer.append("</SPAN>");
    }
    
    public void appendHighlightGroupPrefix(StringBuilder buffer) {
        buffer.append("<SPAN class=\"");
        buffer.append("highlight");
        buffer.append("\">");
    }
    
    public void appendHighlightGroupPostfix(StringBuilder buffer) {
        buffer.append("</SPAN>");
    }

    public void appendEllipsisPrefix(StringBuilder buffer){
        buffer.append("<SPAN class=\"");
        buffer.append("ellipsis");
        // The dots and the trailing space sit inside the span, so the ellipsis text itself takes
        // the style.
        buffer.append("\">... ");
    }
    
    public void appendEllipsisPostfix(StringBuilder buffer){
        buffer.append("</SPAN>");
    }

    public void appendString( StringBuilder b, String s ) {
        for ( int i = 0; i < s.length(); i++ ) {
            char c = s.charAt( i );
            appendEscapedChar( b, c );
        }
    }

    public void appendChars(StringBuilder b, char[] c) {
        for(int i=0; i < c.length; i++){
            appendEscapedChar( b, c[i] );
        }
    }
    
    public void appendChar(StringBuilder b, char c) {
        appendEscapedChar( b, c );
    }

    /**
     * Replaces characters that are special in HTML with entities and copies all others unchanged.
     * For example, a<b becomes a&lt;b.
     */
    private void appendEscapedChar(StringBuilder b, char c) {
        switch(c){
            case '<' : {
                b.append("&lt;");
                break;
            }
            case '>' : {
                b.append("&gt;");
                break;
            }
            case '&' : {
                b.append("&amp;");
                break;
            }
            case '\"' : {
                b.append("&quot;");
                break;
            }
            default : {
                b.append(c);
            }
        }
    }

}
