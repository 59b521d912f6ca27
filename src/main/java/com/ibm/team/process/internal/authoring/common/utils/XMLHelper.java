package com.ibm.team.process.internal.authoring.common.utils;

import com.ibm.team.jfs.app.xml.util.IterableNodeList;

import java.io.IOException;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers for the five predefined XML entities and for DOM parsing, XPath queries and
 * serialization. Failures are rethrown as ProcessAuthoringException.
 */
public class XMLHelper {
	

	// Entities for the five basic characters in XML 1.0
	private static final String LT = "lt",  GT = "gt",  QUOT = "quot",  APOS = "apos",  AMP = "amp";
	private static final String LT_ENTITY   = '&' + LT   + ';';
	private static final String GT_ENTITY   = '&' + GT   + ';';
	private static final String QUOT_ENTITY = '&' + QUOT + ';';
	private static final String APOS_ENTITY = '&' + APOS + ';';
	private static final String AMP_ENTITY  = '&' + AMP  + ';';

	/**
	 * Two views of the same five entities. Names without '&' and ';' are used for unescaping; the
	 * full entity text is used for escaping.
	 */
	private static Map<String, Character> entityNameToCharacterMap = new HashMap<String, Character>();
	private static Map<Character, String> characterToEntityMap     = new HashMap<Character, String>();
	static {
		entityNameToCharacterMap.put(LT,   '<');
		entityNameToCharacterMap.put(GT,   '>');
		entityNameToCharacterMap.put(QUOT, '"');
		entityNameToCharacterMap.put(APOS, '\'');
		entityNameToCharacterMap.put(AMP,  '&');

		characterToEntityMap.put('<',  LT_ENTITY);
		characterToEntityMap.put('>',  GT_ENTITY);
		characterToEntityMap.put('"',  QUOT_ENTITY);
		characterToEntityMap.put('\'', APOS_ENTITY);
		characterToEntityMap.put('&',  AMP_ENTITY);
	}

    /**
     * Knows only the "atom" prefix, so any other prefix or namespace gives null.
     */
    private static class AtomNamespaceContext implements NamespaceContext {
        private Map<String, String> prefixToNsURIMap = new HashMap<String, String>();
        private Map<String, String> nsURIToPrefixMap = new HashMap<String, String>();

        AtomNamespaceContext() {
            super();
            prefixToNsURIMap.put("atom", "http://www.w3.org/2005/Atom");
            nsURIToPrefixMap.put("http://www.w3.org/2005/Atom", "atom");
        } 

        public String getNamespaceURI(String prefix) {
            return prefixToNsURIMap.get(prefix);
        } 

        public String getPrefix(String namespaceURI) {
            return nsURIToPrefixMap.get(namespaceURI);
        } 

        public Iterator<?> getPrefixes(String namespaceURI) {
            String prefix = getPrefix(namespaceURI);
            if (prefix != null) {
                return Collections.singleton(prefix).iterator();
            } else {
                // Unknown namespaces yield null, not an empty iterator.
                return null;
            }
        } 
    }

	public static Document constructDocument(String xmlDocumentContent) throws ProcessAuthoringException {

		try {
			return XmlUtil.constructDocument(xmlDocumentContent);
		} catch (IllegalArgumentException exception) {
			throw new ProcessAuthoringException(exception);
		} catch (DOMException exception) {
			throw new ProcessAuthoringException(exception);
		} catch (ParserConfigurationException exception) {
			throw new ProcessAuthoringException(exception);
		} catch (SAXException exception) {
			throw new ProcessAuthoringException(exception);
		} catch (IOException exception) {
			throw new ProcessAuthoringException(exception);
		}
	}

	@SuppressWarnings("unchecked")
	public static IterableNodeList query(Node node, String xpathExpression, NamespaceContext nsContext) throws ProcessAuthoringException {
		IterableNodeList nodeList = null;
		NodeList results = null;
		try {
			results = XmlUtil.query(node, xpathExpression, nsContext);
		} catch (Exception e) {
			throw new ProcessAuthoringException(e);
		}
		// Callers get null, not an empty list, when XmlUtil.query returns no NodeList.
		if (results != null) {
			nodeList = new IterableNodeList(results);
		}
		return nodeList;
	}

    /**
     * Escapes all five characters, so text that already holds entities is escaped again. For
     * example, "a<b" becomes "a&lt;b" and "&lt;" becomes "&amp;lt;". Null and empty input come
     * back unchanged.
     */
    public static String escapeXML(String plainText) {
		if (plainText == null || plainText.length() == 0) {
			return plainText;
		}
        StringBuilder result = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(plainText);
        char character = iterator.current();
        while (character != StringCharacterIterator.DONE){
			if (character == '<') {
				result.append(LT_ENTITY);
			} else if (character == '>') {
				result.append(GT_ENTITY);
			} else if (character == '\"') {
				result.append(QUOT_ENTITY );
			} else if (character == '\'') {
				result.append(APOS_ENTITY);
			} else if (character == '&') {
				result.append(AMP_ENTITY);
			} else {
				result.append(character);
			}
        	
			character = iterator.next();
        }
        return result.toString();
      }

    /**
     * Replace XML entities with their character equivalents unless the equivalent is in the map of
     * already unescaped characters.
     * Also, the max length of the returned string is the same length as the original string.
     * @param str The string to unescape
     * @param unescapedHistory  Unescaped character history (from other strings).
     *    This set will be updated to contain all newly unescaped characters.
     *    It is possible that a string contains already unescaped characters which must remain escaped.
     *    This keeps a history of the unescaped characters, so they are not escaped again (so not double unescaped).
     * @return The unescaped string.
     */
    public static String unescapeXMLWithHistory(String str, Set<Character>unescapedHistory) {
        if (str == null)
            return null;
        
        final int len = str.length();
		StringBuilder sb = new StringBuilder(len);
		
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if (c == '&') {
				// Look for entity end
				final int start = i + 1; // skip the '&'
				// An entity runs from '&' to the first ';' after it, whatever lies between. In "&a
				// &lt;" the name is "a &lt", which is unknown and is copied back unchanged.
				final int end = str.indexOf(';', start);
				if (end == -1) {
					// No entities to look for
					sb.append(str.substring(i));
					break;
				}
				final String entityName = str.substring(start, end);
		        Character unescaped = entityNameToCharacterMap.get(entityName);
		        if (unescaped != null) {
		        	sb.append(unescaped);
		        	// The set must not be null once a known entity is found. It records each
		        	// character produced: "a&lt;b" gives "a<b" and adds '<'.
		        	unescapedHistory.add(unescaped);
		        } else {
		        	// Either an illegal or unknown entity. Don't unescape it.
		        	// Just add the original entity to the string.
		        	sb.append('&').append(entityName).append(';');
		        }
				// Resuming after the ';' makes this a single pass, so "&amp;lt;" yields "&lt;",
				// not "<".
				i = end;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
    }
    
    /**
     * Escapes only characters in needEscape. With the set filled by unescapeXMLWithHistory, it
     * re-escapes just the characters that method turned back. A null or empty set returns the
     * input unchanged.
     */
    public static String escapeXML(String str, Set<Character>needEscape) {
        if (str == null || str.length() == 0 || needEscape == null || needEscape.isEmpty()) {
			return str;
		}
        StringBuilder result = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(str);
        char character = iterator.current();
        while (character != StringCharacterIterator.DONE){
        	Character charObj = character;
        	if (needEscape.contains(charObj)) {
                String entity = characterToEntityMap.get(charObj);
                if (entity != null)
                	result.append(entity);
                else // Shouldn't occur but we must at least append the character
                	result.append(character);
        	} else {
				result.append(character);
        	}
			character = iterator.next();
        }
        return result.toString();
    }

    /**
     * Shared instance whose maps are filled in the constructor and only read afterwards.
     */
    public static final NamespaceContext atomNamespaceContext = new AtomNamespaceContext();

	public static String toXML(Node node) throws ProcessAuthoringException {

		try {
			return XmlUtil.toXML(node);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
	}
}
