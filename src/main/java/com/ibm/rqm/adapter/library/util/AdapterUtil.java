/*
 * Static helpers for the adapter: building and parsing XML elements with Abdera, testing strings
 * for content, cutting strings to a UTF-8 byte budget, and re-decoding ISO-8859-1 text. The Abdera
 * helpers switch the thread's context class loader to Abdera's own loader for the parse or build
 * call and restore the saved loader in a finally block, so the caller's loader is back even when
 * the call throws.
 */
package com.ibm.rqm.adapter.library.util;

import com.ibm.rqm.adapter.library.data.AdapterConstants;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import javax.xml.namespace.QName;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Document;
import org.apache.abdera.model.Element;

public class AdapterUtil implements AdapterConstants {

    /**
     * Byte budgets used by trimToSmallString and trimToMediumString, measured in UTF-8 bytes, not
     * characters.
     */
    private static final long SMALL_STRING_BYTES = 250;
    private static final long MEDIUM_STRING_BYTES = 1000;
	
	public static Element getElement(Object object) {
		// Null, or an object whose string form is empty, gives null without parsing.
		if (object != null && object.toString().length() != 0) {
			return getElement(object.toString());
		}
		return null;
	}

	public static Element getElement(String content) {
		ClassLoader saveContextClassloader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(Abdera.class.getClassLoader());
		Document document = null;
		Element element = null;
		try {
			// The content is encoded as UTF-8 before it reaches the parser; any exception,
			// including an encoding or parse failure, returns null.
			document = Abdera.getNewParser().parse(
							new ByteArrayInputStream(content.getBytes("utf-8")));
            } catch (Exception e) {
	            // unparsable content yields no element
				return null;
			} finally {
				Thread.currentThread().setContextClassLoader(
					saveContextClassloader);
			}
		if (document != null) {
			element = document.getRoot();
		}
		return element;
	}

	public static Element newXmlElement(String name, Element parent) {
		ClassLoader saveContextClassloader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(Abdera.class.getClassLoader());
		Element element = null;
		try {
			if (parent == null) {
				// Elements are created in the XHTML namespace; with a parent, the parent's factory
				// is used and the new element is attached to that parent.
				element = Abdera.getNewFactory().newElement(new QName("http://www.w3.org/1999/xhtml", name));
			} else {
				element = parent.getFactory().newElement(new QName("http://www.w3.org/1999/xhtml", name), parent);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(saveContextClassloader);
		}
		return element;
	}

	public static Element getImageXhtml(String imageName, String attachmentId, String attachmentUrl){
        // Builds div > a > img, where both the link target and the image source are the attachment
        // URL, and returns the outer div.
        Element div = newXmlElement("div", null);
        Element a = newXmlElement("a", div);
        a.setAttributeValue("href", attachmentUrl);
        Element img = newXmlElement("img", a);
        img.setAttributeValue("border", "0");
        img.setAttributeValue("id", attachmentId);
        img.setAttributeValue("alt", imageName);
        img.setAttributeValue("src", attachmentUrl);
        return div;
    }
	
    /**
     * Whitespace-only text counts as not set.
     */
    public static boolean isSet(String text) {
        if (text != null && text.trim().length() > 0) {
            return true;
        }
        return false;
    }

    public static String trimToSmallString(String string) {
        return trim(string, (int) SMALL_STRING_BYTES);
    }

    public static String trimToMediumString(String string) {
        return trim(string, (int) MEDIUM_STRING_BYTES);
    }

    /**
     * A null string or negative size returns the input unchanged. Otherwise it first cuts
     * proportionally by characters, then drops one character at a time until the byte size fits.
     * Example: 300 ASCII characters followed by 100 two-byte ones is 500 bytes; size 250 cuts to
     * 400*250/500 = 200 characters, all ASCII and 200 bytes, so no further trimming is needed.
     */
    public static String trim(String string, int size) {
        if (string != null && size > -1) {
            int sizeInBytes = getUtf8ByteSize(string);
            if (sizeInBytes > size) {
                string = string.substring(0, string.length() * size / sizeInBytes);
                while (getUtf8ByteSize(string) > size) {
                    string = string.substring(0, string.length() - 1);
                }
            }
        }
        return string;
    }

    private static int getUtf8ByteSize(String string) {
        int result = 0;
        if (string != null) {
            // Counts bytes per UTF-16 unit: below 0x80 is one byte, below 0x800 two, a high
            // surrogate together with its partner four, anything else three.
            for (int i = 0; i < string.length(); i++) {
                char charAt = string.charAt(i);
                // Byte count is determined by checking the leading bits with bit masks.
                if ((charAt & 0xFF80) == 0) {
                    result++;
                } else if ((charAt & 0xF800) == 0) {
                    result += 2;
                } else if ((charAt & 0xFC00) == 0xD800) {
                    // High surrogate code units are in the 0xD800-0xDBFF
                    // range; together with the following low surrogate
                    // they form a pair encoded in 4 bytes.
                    i++;
                    result += 4;
                } else {
                    result += 3;
                }
            }
        }

        return result;
    }

	/**
	 * Convert the input string which is in ISO-8859-1 to default
	 * encoding set on the system
	 * 
	 * @param inString
	 *            String
	 * @return String
	 */
	public static String convertToDefaultEncodedString(String inString) {
		String retString = "";
		// Null, empty or blank input returns an empty string, not null.
		if (inString != null && inString.trim().length() != 0 ){
			try{
				// A default charset of ISO-8859-1 or windows-1252 is replaced by UTF-8 before the
				// string's ISO-8859-1 bytes are decoded in it.
				String charSet = Charset.defaultCharset().toString();
				if (charSet == null || charSet.trim().length() == 0 ||
					charSet.equalsIgnoreCase("ISO-8859-1") || 
					charSet.equalsIgnoreCase("windows-1252")){
					charSet = "UTF-8";
				}
				retString = new String(inString.getBytes("ISO-8859-1"), charSet);
			}
			catch(UnsupportedEncodingException uee)
			{
				// When the charset name is unsupported, the input text is returned unchanged as a
				// new string.
				retString = new String(inString);
			}
		}
		return retString;
	}
}
