package com.ibm.es.nuvo.search.summarizer.highlighter;

/**
 * Defines the markup hooks a summary builder calls: opening and closing per-term highlights, the
 * group around them and ellipses, plus appending document text escaped as the markup needs.
 */
public interface SummaryFormatter {
    
    public void appendHighlightPrefix(StringBuilder buffer, int id) ;
    
    public void appendHighlightPostfix(StringBuilder buffer, int id) ;
    
    public void appendHighlightGroupPrefix(StringBuilder buffer) ;
    
    public void appendHighlightGroupPostfix(StringBuilder buffer) ;

    public void appendEllipsisPrefix(StringBuilder buffer);

    public void appendEllipsisPostfix(StringBuilder buffer);

    public void appendString( StringBuilder b, String s ) ;

    public void appendChar(StringBuilder b, char c) ;
}
