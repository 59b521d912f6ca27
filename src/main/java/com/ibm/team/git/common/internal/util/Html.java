/*
 * Builds HTML markup as text. Each constant holds its element's open and close tag strings, with a
 * null close for self-closing tags. Its open and close methods write those tags into any buffer
 * that is both a CharSequence and an Appendable. Writer puts a StringBuilder and a stack of open
 * elements on top of these methods, so close() ends the most recent element and toString()
 * finishes any element still open.
 */
package com.ibm.team.git.common.internal.util;

import com.ibm.team.foundation.common.text.XMLString;

import java.io.IOException;
import java.util.LinkedList;

public enum Html {

    HTML("<html>", "</html>"), 
    HEAD("<head>", "</head>"), 
    TITLE("<title>", "</title>"),
    SCRIPT("<script>", "</script>"),
    META("<meta>", "</meta>"),
    STYLE("<style>", "</style>"),
    BODY("<body>", "</body>"),
    BOLD("<b>","</b>"), 
    ITALIC("<i>","</i>"), 
    /**
     * The null close makes close(buffer) write nothing, so BR, HR and IMG emit only their
     * self-closing open tag.
     */
    BR("<br/>", null),
    HR("<hr/>", null),
    DIV("<div>", "</div>"),
    SPAN("<span>", "</span>"),
    H5("<h5>", "</h5>"),
    ANCHOR("<a>", "</a>"),
    IMG("<img/>", null),
    LI("<li>", "</li>"),
    OL("<ol>", "</ol>"),
    UL("<ul>", "</ul>"),
    TABLE("<table>", "</table>"),
    THEAD("<thead>", "</thead>"),
    TR("<tr>", "</tr>"),
    TD("<td>", "</td>")
       
    ;

    public final String open;
    public final String close;

    private Html(String open, String close) {
        this.open = open;
        this.close = close;
    }

    public <T extends CharSequence & Appendable> void close(T buffer) {
        if (close != null) {
            try {
                buffer.append(close);
            } catch (IOException e) {
                // The IOException is rethrown unchecked so callers need no throws clause;
                // StringBuilder's append never raises it.
                throw new RuntimeException(e);
            }
        }
    }

    public static<T extends CharSequence & Appendable> T append(T buffer, CharSequence seq) {
        try {
            buffer.append(seq);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return buffer;
    }

    /**
     * Wraps each element of many in its own pair of tags, e.g. LI over a and b appends
     * <li>a</li><li>b</li>. It returns elem rather than the buffer.
     */
    public static<T extends CharSequence & Appendable> Html many(Html elem, T buffer, Iterable<? extends CharSequence> many) {
        try {
            for (CharSequence seq : many) {
                elem.open(buffer);
                buffer.append(seq);
                elem.close(buffer);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return elem;
    }

    public static String fromText2HTML(String s) {
        return XMLString.createFromPlainText(s).getXMLText();
    }

    public static class Writer {
        private StringBuilder fBuffer;
        /**
         * Holds the open elements, newest first. open pushes and close pops, so close() with
         * nothing open throws NoSuchElementException from removeFirst.
         */
        private LinkedList<Html> fElements;

        public Writer() {
            fBuffer = new StringBuilder();
            fElements = new LinkedList<Html>();
        }

        public Writer many(Html e, Iterable<? extends CharSequence> many) {
            for (CharSequence seq : many) {
                e.open(fBuffer);
                fBuffer.append(seq);
                e.close(fBuffer);
            }
            return this;
        }

        public Writer open(Html elem) {
            fElements.addFirst(elem);
            elem.open(fBuffer);
            return this;
        }

        public Writer close() {
            // closes the most recently opened element
            Html elem = fElements.removeFirst();
            elem.close(fBuffer);
            return this;
        }

        public Writer text(CharSequence seq) {
            this.fBuffer.append(seq);
            return this;
        }

        /**
         * Writes a self-closing image tag, e.g. img("a.png") gives <img src="a.png"/>. Nothing is
         * pushed onto the stack, so no later close() is needed.
         */
        public Writer img(String src) {
            Html.IMG.open(fBuffer, new Attribute("src", src));
            Html.IMG.close(fBuffer);
            return this;
        }

        @Override
        public String toString() {
            // Closes all still-open elements, innermost first. Because this empties the stack, a
            // second toString returns the same text.
            while (fElements.isEmpty() == false) {
                this.close();
            }
            return fBuffer.toString();
        }
    }
    
    public static class Attribute{
    	
    	private final String fKey;
 
    	private final String fValue;
    	
    	public Attribute(String key, String value) {
    		fKey = key;
    		fValue = value;
    	}
    	
    	public String getKey(){
    		return fKey;
    	}

    	public String getValue(){
    		return fValue;
    	}
    	
    };
    
    /**
     * Attributes go just before the tag's end, found as the last '/' or else the last '>'. DIV
     * with class=x splits "<div>" at 4, giving <div class="x">. BR splits "<br/>" at 3, giving <br
     * class="x"/>. Values are appended as given.
     */
    public <T extends CharSequence & Appendable> void open(T buffer, Attribute ...attribs ) {
        if (open != null) {
            try {
            	if ( attribs.length == 0 ) {
            		buffer.append(open);
            	} else {
            		int end = open.lastIndexOf('/');
            		if ( end == -1 ) {
            			end = open.lastIndexOf('>');
            		}
            		buffer.append(open.substring(0, end));
            		for ( Attribute a : attribs ) {
            			buffer.append(' ');
            			buffer.append(a.getKey());
            			buffer.append('=');
            			buffer.append('"');
            			buffer.append(a.getValue());
            			buffer.append('"');            			
            		}
            		buffer.append(open.subSequence(end, open.length()));
            	}
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
    
}
