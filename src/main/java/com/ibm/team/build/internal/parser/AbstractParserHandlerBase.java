package com.ibm.team.build.internal.parser;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A base class for parsers. This class provides support for parsing
 * a file into its various elements and attributes, and calls back the 
 * subclass to handle the content.
 * 
 * Parsers are required to implement a context to track the element currently being 
 * parsed, and a stack of the tree of parent contexts.
 */
public abstract class AbstractParserHandlerBase extends DefaultHandler2 {
 
	/**
	 * The parsed file.
	 */
	private File fFileToParse;
	
    /**
     * A string to parse.
     */
	private String fStringToParse;

	/**
	 * A stack of element contexts.
	 */
	private Stack<ElementContext> fElementContext = new Stack<ElementContext>();
	
	/**
	 * Recoverable problems collected during parsing. They never stop parse(), so callers read them
	 * through getParseErrors(). The list is never cleared, so a second parse() call adds to the
	 * messages of the first.
	 */
	private List<String> fParseErrors = new LinkedList<String>();

	/**
	 * Create a parser to parse this file.
	 * @param fileToParse - the file to parse
	 */
	protected AbstractParserHandlerBase(File fileToParse) {
		super();
		// Exactly one of the file and the string is set; parse() reads the file when it is
		// non-null and the string otherwise.
		ValidationHelper.validateNotNull("fileToParse", fileToParse);
		fFileToParse = fileToParse;
	}
	
	/**
	 * Create a parser for a string input.
	 */
	protected AbstractParserHandlerBase(String stringToParse) {
        super();
        // The string must be non-empty, since parse() falls back to it whenever no file was given.
        ValidationHelper.validateNotEmpty("stringToParse", stringToParse);
        fStringToParse = stringToParse;
    }

	/**
	 * Parses the xml file.
	 * @throws SAXException if the parser encounters a parsing error
	 * @throws IOException if there is an issue reading the file
	 */
	public void parse() throws SAXException, IOException {
		// A fresh reader is created for each call and reports content, errors and lexical events
		// back to this handler.
		XMLReader xmlReader= XMLReaderFactory.createXMLReader();
		xmlReader.setContentHandler(this);
		xmlReader.setErrorHandler(this);
		// DefaultHandler2 also implements LexicalHandler, which SAX registers only through this
		// property, not through setContentHandler.
		xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", this);
		// Apache parser feature: the external DTD named by a DOCTYPE is not fetched.
		xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Do not resolve external entities
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Together with the line above, references to external entities are not expanded, so
		// nothing outside the given file or string is read.
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		// Only the file input opens a stream that needs closing; the string reader holds no
		// external resource.
		BufferedInputStream bufferedInputStream = null;
		InputSource source = new InputSource();
		try {
    		if (fFileToParse != null) {
                // Raw bytes are handed over so the XML parser detects the encoding from the
                // document itself.
                bufferedInputStream = new BufferedInputStream(new FileInputStream(fFileToParse));
                source.setByteStream(bufferedInputStream);		        
    		} else {
    		    // The string is already decoded characters, so no encoding detection applies.
    		    source.setCharacterStream(new StringReader(fStringToParse));
    		}
			xmlReader.parse(source);
		} finally {
			// Closed even when parsing throws; it stays null on the string path.
			if (bufferedInputStream != null) {
				bufferedInputStream.close();
			}
		}
	}
	
	/**
	 * Reports an error in the file.
	 * @param errorMessage
	 */
	protected void error(String errorMessage) {
	    // Records the message and lets parsing of the current element continue.
	    addParseError(errorMessage);
	}
	
	/**
	 * With fatal set, the message is recorded and SkipElementException unwinds to startElement,
	 * which then ignores the element and all its children. Thrown from endChildElement, it only
	 * stops that handler.
	 */
	protected void error(String errorMessage, boolean fatal) throws SkipElementException {
	    addParseError(errorMessage);
	    if (fatal) {
	        throw new SkipElementException();
	    }
	}
	
	public void error(SAXParseException e) {
        // Overrides the SAX ErrorHandler so recoverable parser errors become entries in the error
        // list instead of ending the parse. Fatal errors still go to the inherited fatalError,
        // which throws.
        addParseError(e.getLocalizedMessage());
	}
	
	/**
	 * Keeps track of all the character data that is being provided
	 * for the current element.
	 */
	@Override
	public void characters (char ch[], int start, int length) throws SAXException {	
		// Text goes to the innermost open context, so an element's buffer holds only its own
		// direct text, including whitespace between its children. Text inside ignored elements is
		// dropped when their context is popped.
		fElementContext.peek().addCharacterData(ch, start, length);
	}
	
	protected StringBuffer getCurrentCharacterData() {
	    // Null when the current element has received no character data, because the buffer is
	    // created lazily.
	    return fElementContext.peek().characterData;
	}
	
	/**
	 * Get any parse errors found.  This does not have to be called to determine if there were problems.
	 * @return the parse error messages
	 */
	public String[] getParseErrors() {
		// Returns a copy, so later errors do not appear in an array already handed out.
		return fParseErrors.toArray(new String[fParseErrors.size()]);
	}
	
	public void addParseError(String message) {
		fParseErrors.add(message);
	}
	
	/**
	 * This method does further parsing of its children. First it calls on the startNewContext method to push 
	 * this element onto a stack of elements currently being parsed and set the current 'context'. Then the
	 * subclass is asked to handle the element's attributes.
	 */
	@Override
	public final void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
	    // Validate element context
	    String name = localName.equals("") ? qName : localName;
        // Readers that are not namespace-aware pass an empty localName, hence the qName fallback.
        // Exactly one context is pushed for every start tag, valid or ignored, so the single pop
        // in endElement stays balanced. False means an ignored context was pushed and the subclass
        // is not called.
        if (!startNewContext(name)) {
            return;
        }
		
        // A subclass may map an element to getIgnoreContext(); such an element is skipped
        // silently, with no error recorded.
        if (getCurrentContext() == BaseContextType.PARSING_IGNORED_NODE) {
		    return;
		}
		
		try {
		    startChildElement(attributes);
		} catch (SkipElementException e) {
		    // The element's own context is swapped for an ignored one. Its children are then
		    // skipped without further errors, and endElement pops it without calling
		    // endChildElement.
		    endCurrentContext();
		    startNewIgnoredElementContext();
		    return;
		}
	}

	/**
	 * This method is called when the end of an element is reached. 
	 * Unless the current context is a special base context, the subclass is asked to end the element; 
	 * then the current context is ended, restoring the parent context.
	 */
	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		// Validate element context
		if (getCurrentContext() instanceof BaseContextType) {
		    // Special contexts have no child element to end
	        endCurrentContext();
	        return;
		}
		
		// The element is ending anyway, so a SkipElementException here is swallowed; the context
		// is popped either way.
		try {
		    endChildElement();
		} catch (SkipElementException e) {
		    // Element ending will be ignored
		}
		
	    // Pops the element, making its parent current again.
	    endCurrentContext();
	}
	
	/**
	 * Cause the the Object parsing the state machine to start for the current element
	 * 
	 * @param attributes the attributes in the next child element
	 */
	abstract protected void startChildElement(Attributes attributes) throws SAXException, SkipElementException;

    /**
     * Cause the the Object parsing the state machine to end for the current element
     */
    abstract protected void endChildElement() throws SAXException, SkipElementException;

    /**
     * Used when starting a new context.
     *
     * @param elementName the name of the current element
     */
    abstract protected ContextType getContextForElement(String elementName);

	/**
	 * Verify that the childContext is a valid child of the parentContext.
	 * If it is a valid child, return the childContext.
	 * Returns null if this is not a valid child.
	 * @param childContext
	 * @param parentContext 
	 */
    abstract protected ContextType getValidChildElementContext(ContextType childContext, ContextType parentContext);
    
    /**
     * Verify that the rootContext is a valid root.
     * @param rootContext
     * @return the valid context or null if it is not
     * @throws SAXParseException
     */
    abstract protected ContextType getValidRootElementContext(ContextType rootContext) throws SAXParseException;

    /**
     * Marker type. Each subclass supplies its own enum of contexts, and the base class tells its
     * own contexts apart from those only by instanceof BaseContextType.
     */
    protected static interface ContextType {
        
    }

    /**
     * Contexts handled entirely by this class: endElement never passes them to endChildElement.
     */
    protected enum BaseContextType implements ContextType {
        /**
         * Bottom of the stack, pushed by startDocument; the next element is validated as the
         * document root.
         */
        PARSING_NONE,
        /**
         * Every descendant of such an element is ignored as well, without further errors.
         */
        PARSING_IGNORED_NODE, // Ignore this node - it's an invalid value or irrelevant to parsing
        /**
         * Any child element of an empty node is reported as unexpected and ignored together with
         * its subtree.
         */
        PARSING_EMPTY_NODE, // Unsupported
    }
    
    /**
     * The representation of a parsing context.
     */
    protected class ElementContext {
        
        ContextType contextType;
        
        /**
         * the name of the current element's context
         */
    	String contextName;
    	
    	/**
    	 * the gathered character data for this element.
    	 */
 		StringBuffer characterData;
 		
 		/**
 		 * The parent of this ElementContext so we can track errors within a context.
 		 */
 		ElementContext parentContext;

        /**
         * characterData stays null until the first text for this element arrives.
         */
        ElementContext(ContextType type, String name, ElementContext parent) {
            contextType = type;
            contextName = name;
            parentContext = parent;
        }
        
        void addCharacterData(char[] ch, int start, int length) {
            if (characterData == null) {
                characterData = new StringBuffer();
            }
            characterData.append(new String(ch, start, length));
        }

    }
    
    /**
     * Pushes the PARSING_NONE context so that peek() in startElement never meets an empty stack
     * and the root's parent name is null.
     */
    @Override
    public final void startDocument() {
        startNewContext(BaseContextType.PARSING_NONE, null);
    }

    protected String getCurrentContextName() {
		return fElementContext.peek().contextName;
    }
    
    protected ContextType getCurrentContext() {
        return fElementContext.peek().contextType;
    }
    
    /**
     * Null only when the current context is the PARSING_NONE bottom context.
     */
    protected ContextType getParentContext() {
        return fElementContext.peek().parentContext == null ? null : fElementContext.peek().parentContext.contextType;
    }
    
    protected String getParentContextName() {
        return fElementContext.peek().parentContext == null ? null : fElementContext.peek().parentContext.contextName;
    }
    
    /**
     * Pops of the current element context and returns the 
     * parsing that was done on that context.
     */
    private ContextType endCurrentContext() {
		// Every pop matches a push made in startElement or startDocument.
		return fElementContext.pop().contextType;
    }

	/**
	 * This method starts a new context for a particular element. 
	 * This allows for checking of the parents context to ensure the proper element nesting.
	 * @param newContext
	 */
	private void startNewContext(ContextType newContext, String contextName) {
	    // The bottom context gets a null parent; every other context links to the one beneath it
	    // on the stack.
	    ElementContext parentContext = null;
        if (fElementContext.size() > 0) {
           parentContext = fElementContext.peek();
        }
		fElementContext.push(new ElementContext(newContext, contextName, parentContext));
	}

	/**
     * Validates the given element is allowed in the current context.
     * @param elementName
     * @throws SAXParseException
     * @return true if the element is valid in this context
     */
    private boolean startNewContext(String elementName) throws SAXParseException {
        ContextType newContext = null;
        boolean rootContext = false;
        
        // Base contexts decide the new element without asking the subclass. Under PARSING_NONE it
        // becomes the root; under an ignored node it is ignored silently; under an empty node it
        // is reported and ignored.
        if (getCurrentContext() instanceof BaseContextType) {
            switch ((BaseContextType)getCurrentContext()) {
            case PARSING_NONE: {
                rootContext = true;
                break;
            } case PARSING_IGNORED_NODE: {
                startNewIgnoredElementContext();
                return false;
            } case PARSING_EMPTY_NODE: {
                unexpectedElementError(elementName);
                startNewIgnoredElementContext();
                return false;
            }}
        }
        
        // Null means the subclass does not know this element name at all.
        newContext = getContextForElement(elementName);
        if (newContext != null) {
            if (rootContext) {
                newContext = getValidRootElementContext(newContext);
            } else {
                // Reached only when the current context is a subclass context, since every base
                // context returned above except PARSING_NONE, which took the root branch.
                newContext = getValidChildElementContext(newContext, getCurrentContext());
            }
        }
        
        // Unknown names and names the validators reject are treated alike: one error, then the
        // element and its subtree are ignored. At the root the current context name is null, which
        // selects the message without a parent.
        if (newContext == null) {
            unexpectedElementError(elementName);
            startNewIgnoredElementContext();
            return false;
        }
        
        // Start new element context
        startNewContext(newContext, elementName);
        return true;
    }
    
    private void startNewIgnoredElementContext() {
        startNewContext(BaseContextType.PARSING_IGNORED_NODE, null);
    }
    
    /**
     * Subclasses may return this from getContextForElement or the validators to skip an element
     * and its subtree without an error.
     */
    protected ContextType getIgnoreContext() {
        return BaseContextType.PARSING_IGNORED_NODE;
    }
    
    /**
     * Returning this keeps the element but rejects every child element it has.
     */
    protected ContextType getEmptyContext() {
        return BaseContextType.PARSING_EMPTY_NODE;
    }

    /**
     * Verify that an sub-element was found in the current context
     * @param subElementName the sub-element that is to be verified
     * @param isSet whether the sub-element was set or not
     * @param necessary whether it is necessary to abort element
     */
    protected void verifySubElement(String subElementName, boolean isSet, boolean necessary) throws SkipElementException {
        // With necessary set, the current element is abandoned through SkipElementException;
        // otherwise only the message is recorded.
        if (!isSet) {
            error(NLS.bind(ParserMessages.MISSING_REQUIRED_CHILD_ELEMENT, subElementName, getCurrentContextName()), necessary);
        }
    }

    protected String getOptionalAttribute(Attributes attributes, String attributeName) throws SkipElementException {
        // Empty strings are accepted; an absent attribute yields null and no error.
        return getOptionalAttribute(attributes, attributeName, true);
    }

    /**
     * Get an optional attribute.
     * @param attributes
     * @param attributeName
     * @param mayBeEmpty whether an empty string is allowed for this attribute
     * @return the string found or null if not found
     */
    protected String getOptionalAttribute(Attributes attributes, String attributeName, boolean mayBeEmpty) throws SkipElementException {
        // Not required, so absence is silent. An empty value with mayBeEmpty false is reported,
        // yet the empty string is still returned.
        return doGetAttribute(attributes, attributeName, false, false, mayBeEmpty);
    }

    /**
     * Get a required attribute.
     * @param attributes
     * @param attributeName
     * @param necessary whether it is necessary to be able to continue parsing if the attribute was absent/invalid
     * @return the string found, or an empty string if the attribute is not found or invalid
     */
    protected String getRequiredAttribute(Attributes attributes, String attributeName, boolean necessary) throws SkipElementException {
        // Empty values are rejected here. A missing or rejected value comes back as "" unless
        // necessary made the call throw.
        String value = doGetAttribute(attributes, attributeName, necessary, true);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Get a required attribute.
     * @param attributes
     * @param attributeName
     * @param necessary whether it is necessary to be able to continue parsing if the attribute was absent/invalid
     * @param mayBeEmpty whether an empty string is allowed for this attribute
     * @return the string found or null if error or not found
     */
    protected String getRequiredAttribute(Attributes attributes, String attributeName, boolean necessary, boolean mayBeEmpty) throws SkipElementException {
        // A missing value, or an empty one when mayBeEmpty is false, comes back as null unless
        // necessary made the call throw.
        return doGetAttribute(attributes, attributeName, necessary, true, mayBeEmpty);
    }
    
    private String doGetAttribute(Attributes attributes, String attributeName, boolean necessary, boolean required) throws SkipElementException {
        return doGetAttribute(attributes, attributeName, necessary, required, false);
    }

    /**
     * Get an attribute.
     * @param attributes
     * @param attributeName
     * @param necessary if absolutely necessary for parsing that the attribute is valid
     * @param required whether this is an error if the attribute is not found
     * @param mayBeEmpty whether an empty string is allowed for this attribute
     * @return the string found or null if error or not found
     */
    private String doGetAttribute(Attributes attributes, String attributeName, boolean necessary, boolean required, boolean mayBeEmpty) throws SkipElementException {
        // Looked up by qualified name.
        String attributeValue = attributes.getValue(attributeName);
        String errorMessage = null;
        if (attributeValue == null) {
            if (required) {
                errorMessage = NLS.bind(ParserMessages.MISSING_REQUIRED_ATTRIBUTE, attributeName, getCurrentContextName());
            }
        } else if (attributeValue.length() == 0 && !mayBeEmpty) {
            errorMessage = NLS.bind(ParserMessages.INVALID_ATTRIBUTE_VALUE, new String[]{attributeValue, attributeName, getCurrentContextName()});
            if (required) {
                attributeValue = null;
            }
        }
        if (errorMessage != null) {
            // Only an actual error can throw; an absent optional attribute never does, whatever
            // necessary says.
            error(errorMessage, necessary);
        }
        return attributeValue;
    }

    /**
     * Get an optional attribute, that may only be one of the provided values.
     * @param attributes
     * @param attributeName
     * @param validValues the valid values for the attribute
     * @return the string found, an empty string if invalid, or null if not found
     */
    protected String getOptionalAttribute(Attributes attributes, String attributeName, String[] validValues) throws SkipElementException {
        return doGetAttribute(attributes, attributeName, validValues, false, false);
    }

    /**
     * Get a required attribute, that may only be one of the provided values.
     * @param attributes
     * @param attributeName
     * @param validValues the valid values for the attribute
     * @param necessary whether it is necessary to be able to continue parsing if the attribute was absent/invalid
     * @return the string found, an empty string if invalid, or null if not found
     */
    protected String getRequiredAttribute(Attributes attributes, String attributeName, String[] validValues, boolean necessary) throws SkipElementException {
        return doGetAttribute(attributes, attributeName, validValues, necessary, true);
    }

    private String doGetAttribute(Attributes attributes, String attributeName, String[] validValues, boolean necessary, boolean required) throws SkipElementException {
        // First see if it is present at all
        String attributeValue = doGetAttribute(attributes, attributeName, necessary, required);
        
        if (attributeValue != null) {
            // We have a value so validate it
            boolean valid = false;
            for (String validValue : validValues) {
                // Exact, case-sensitive match.
                if (validValue.equals(attributeValue)) {
                    valid = true;
                }
            }
            if (!valid) {
                error(NLS.bind(ParserMessages.INVALID_ATTRIBUTE_VALUE, new String[]{attributeValue, attributeName, getCurrentContextName()}), necessary);
                // "" marks a present but invalid value, as opposed to null for an absent one. With
                // necessary set, error() has already thrown and this line is not reached.
                attributeValue = "";
            }
        }   
        
        return attributeValue;
    }

    /**
     * Get an optional number attribute, with restrictions on its values.
     * @param attributes
     * @param attributeName
     * @param positive whether this attribute may only be a positive number (or zero)
     * @param nonZero whether this attribute may only be non-zero
     * @return the number found or null if error or not found
     */
    protected Float getOptionalNumericAttribute(Attributes attributes, String attributeName, boolean positive, boolean nonZero) throws SkipElementException {
        // necessary is false, so problems are only recorded and never skip the element.
        return doGetNumericAttribute(attributes, attributeName, positive, nonZero, false, false);
    }

    /**
     * Get an optional numeric attribute, with restrictions on its values.
     * If the number is not found the provided default value is returned.
     * @param attributes
     * @param attributeName
     * @param positive whether this attribute may only be a positive number (or zero)
     * @param nonZero whether this attribute may only be non-zero
     * @param defaultValue the default value to be returned if the value is not found or invalid
     * @return the number found or the default value
     */
    protected Float getOptionalNumericAttribute(Attributes attributes, String attributeName, boolean positive, boolean nonZero, float defaultValue) throws SkipElementException {
        Float value = doGetNumericAttribute(attributes, attributeName, positive, nonZero, false, false);
        
        // The default covers both absence and an invalid value; for example, "-3" with positive
        // set records an error and returns the default.
        return value == null ? defaultValue : value.floatValue();
    }

    /**
     * Get a required numeric attribute, with restrictions on its values.
     * @param attributes
     * @param attributeName
     * @param positive whether this attribute may only be a positive number (or zero)
     * @param nonZero whether this attribute may only be non-zero
     * @return the number found or null if error or not found
     */
    protected Float getRequiredNumericAttribute(Attributes attributes, String attributeName, boolean positive, boolean nonZero) throws SkipElementException {
        // With necessary set, every error path throws, so a normal return always carries a valid
        // number.
        return doGetNumericAttribute(attributes, attributeName, positive, nonZero, true, true);
    }

    /**
     * Get a required numeric attribute, with restrictions on its values.
     * If the number is not found, or is not of the correct format, an error is raised.
     * @param attributes
     * @param attributeName
     * @param positive whether this attribute may only be a positive number (or zero)
     * @param nonZero whether this attribute may only be non-zero
     * @param defaultValue the default value to be returned if the value is not found or invalid
     * @return the number found or the default value
     */
    protected float getRequiredNumericAttribute(Attributes attributes, String attributeName, boolean positive, boolean nonZero, float defaultValue) throws SkipElementException {
        // Required but not necessary: a missing or bad value is recorded, the default is returned,
        // and the element carries on.
        Float value = doGetNumericAttribute(attributes, attributeName, positive, nonZero, false, true);
        
        return value == null ? defaultValue : value.floatValue();
    }

    private Float doGetNumericAttribute(Attributes attributes, String attributeName, boolean positive, boolean nonZero, boolean necessary, boolean required) throws SkipElementException {
        Float value = null;
        // An empty optional value arrives here as "" and fails parsing, adding a second error to
        // the one already recorded.
        String attributeValue = doGetAttribute(attributes, attributeName, necessary, required);
        
        if (attributeValue != null) {
            // See if it can be parsed into a number
            boolean invalid = false;
            try {
                // parseFloat also accepts forms such as "1e3" and surrounding whitespace.
                value = Float.parseFloat(attributeValue);
            } catch (NumberFormatException e) {
                invalid = true;
            }
            
            // invalid is tested first so that a null value is never unboxed. positive admits zero:
            // "0" passes positive but fails nonZero.
            if (invalid || (positive && value < 0) || (nonZero && value == 0)) {
                error(NLS.bind(ParserMessages.INVALID_ATTRIBUTE_VALUE, new String[]{attributeValue, attributeName, getCurrentContextName()}), necessary);
                value = null;
            }
        }   
        
        return value;
    }

    /**
     * Get an optional long (whole number) attribute, with restrictions on its values.
     * @param attributes
     * @param attributeName
     * @param positive whether this attribute may only be a positive number (or zero)
     * @param nonZero whether this attribute may only be non-zero
     * @return the number found or null if error or not found
     */
    protected Long getOptionalWholeNumberAttribute(Attributes attributes, String attributeName, boolean positive, boolean nonZero) throws SkipElementException {
        return doGetWholeNumberAttribute(attributes, attributeName, positive, nonZero, false, false);
    }

    /**
     * Get an optional (whole number) numeric attribute, with restrictions on its values.
     * If the number is not found the provided default value is returned.
     * @param attributes
     * @param attributeName
     * @param positive whether this attribute may only be a positive number (or zero)
     * @param nonZero whether this attribute may only be non-zero
     * @param defaultValue the default value to be returned if the value is not found or invalid
     * @return the number found or the default value
     */
    protected Long getOptionalWholeNumberAttribute(Attributes attributes, String attributeName, boolean positive, boolean nonZero, long defaultValue) throws SkipElementException {
        Long value = doGetWholeNumberAttribute(attributes, attributeName, positive, nonZero, false, false);
        
        return value == null ? defaultValue : value.longValue();
    }

    /**
     * Get a required long (whole number) attribute, with restrictions on its values.
     * @param attributes
     * @param attributeName
     * @param positive whether this attribute may only be a positive number (or zero)
     * @param nonZero whether this attribute may only be non-zero
     * @return the number found or null if error or not found
     */
    protected Long getRequiredWholeNumberAttribute(Attributes attributes, String attributeName, boolean positive, boolean nonZero) throws SkipElementException {
        return doGetWholeNumberAttribute(attributes, attributeName, positive, nonZero, true, true);
    }

    /**
     * Get a required (whole number) numeric attribute, with restrictions on its values.
     * If the number is not found, or is not of the correct format, an error is raised.
     * @param attributes
     * @param attributeName
     * @param positive whether this attribute may only be a positive number (or zero)
     * @param nonZero whether this attribute may only be non-zero
     * @param defaultValue the default value to be returned if the value is not found or invalid
     * @return the number found or the default value
     */
    protected long getRequiredWholeNumberAttribute(Attributes attributes, String attributeName, boolean positive, boolean nonZero, long defaultValue) throws SkipElementException {
        Long value = doGetWholeNumberAttribute(attributes, attributeName, positive, nonZero, false, true);
        
        return value == null ? defaultValue : value.longValue();
    }

    private Long doGetWholeNumberAttribute(Attributes attributes, String attributeName, boolean positive, boolean nonZero, boolean necessary, boolean required) throws SkipElementException {
        Long value = null;
        String attributeValue = doGetAttribute(attributes, attributeName, necessary, required);
        
        if (attributeValue != null) {
            // See if it can be parsed into a number
            boolean invalid = false;
            try {
                // Values outside the long range, decimals such as "1.0", and surrounding
                // whitespace all throw here and count as invalid.
                value = Long.parseLong(attributeValue);
            } catch (NumberFormatException e) {
                invalid = true;
            }
            
            // Same order as the float check: invalid comes first, so a null value is never
            // unboxed.
            if (invalid || (positive && value < 0) || (nonZero && value == 0)) {
                error(NLS.bind(ParserMessages.INVALID_ATTRIBUTE_VALUE, new String[]{attributeValue, attributeName, getCurrentContextName()}), necessary);
                value = null;
            }
        }   
        
        return value;
    }

    protected void unexpectedElementError() {
        // Reports the current element as unexpected inside its parent; meant for use after the
        // element's context has been pushed.
        unexpectedElementError(getCurrentContextName(), getParentContextName());
    }

    protected void unexpectedElementError(String unexpectedElementName) {
        // Reports the named element as a child of the current one.
        unexpectedElementError(unexpectedElementName, getCurrentContextName());
    }
    
    protected void unexpectedElementError(String unexpectedElementName, String parentElementName) {
        // A null parent means the element sits at the document root, which gets the message
        // without a parent.
        if (parentElementName == null) {
            error(NLS.bind(ParserMessages.UNEXPECTED_ELEMENT, unexpectedElementName));
        } else {
            error(NLS.bind(ParserMessages.UNEXPECTED_CHILD_ELEMENT, unexpectedElementName, parentElementName));
        }
    }

}
