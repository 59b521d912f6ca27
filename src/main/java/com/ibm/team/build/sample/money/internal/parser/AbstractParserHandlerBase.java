package com.ibm.team.build.sample.money.internal.parser;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public abstract class AbstractParserHandlerBase extends DefaultHandler2
{
    /**
     * Invariant: startDocument pushes one PARSING_NONE entry, and every startElement then pushes
     * exactly one entry (recognized or ignored) that the matching endElement pops. The stack depth
     * therefore always equals element depth plus one, and peek() never sees an empty stack.
     */
    private Stack<ElementContext> fElementContext = new Stack<ElementContext>();

    private InputStream fFileToParse;

    private String fStringToParse;

    private List<String> fParseErrors = new LinkedList<String>();

    protected interface ContextType
    {
    }

    protected enum BaseContextType implements ContextType
    {
        /**
         * When in this context, no elements have been parsed.
         */
        PARSING_NONE,

        /**
         * When in this context, this element is not recognized. This context is used to ignore any unknown
         * sub-elements in a recognized element.
         */
        PARSING_IGNORED_NODE,

        /**
         * When in this context, an element that should not have any sub-elements is being parsed, so like
         * PARSING_IGNORED_NODE its sub-elements are skipped. But unlike PARSING_IGNORED_NODE, an unexpected
         * sub-element should be reported as an error.
         */
        PARSING_EMPTY_NODE;
    }

    protected class ElementContext
    {
        ContextType contextType;
        String contextName;
        /**
         * Stays null until the element receives character data, so getCurrentCharacterData can
         * return null.
         */
        StringBuffer characterData;
        ElementContext parentContext;

        ElementContext(ContextType type, String name, ElementContext parent)
        {
            this.contextType = type;
            this.contextName = name;
            this.parentContext = parent;
        }

        void addCharacterData(char[] ch, int start, int length)
        {
            if (this.characterData == null)
            {
                this.characterData = new StringBuffer();
            }

            // SAX may deliver one run of text in several calls, so the pieces are appended.
            this.characterData.append(new String(ch, start, length));
        }

    }

    protected AbstractParserHandlerBase(InputStream fileToParse)
    {
        // Exactly one of fFileToParse and fStringToParse is set, and parse() picks the source by
        // which is non-null.
        ValidationHelper.validateNotNull("fileToParse", fileToParse); //$NON-NLS-1$

        this.fFileToParse = fileToParse;
    }

    protected AbstractParserHandlerBase(String stringToParse)
    {
        // An empty string is rejected here, so parse() never reads an empty document from this
        // constructor.
        ValidationHelper.validateNotEmpty("stringToParse", stringToParse); //$NON-NLS-1$

        this.fStringToParse = stringToParse;
    }

    public void parse() throws SAXException, IOException
    {
        XMLReader xmlReader = XMLReaderFactory.createXMLReader();

        xmlReader.setContentHandler(this);
        xmlReader.setErrorHandler(this);

        // Registers this handler for lexical events, such as comments and CDATA boundaries, from
        // DefaultHandler2.
        xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", this); //$NON-NLS-1$
        // Do not load external DTDs or resolve external entities
        xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$

        BufferedInputStream bufferedInputStream = null;

        InputSource source = new InputSource();

        try
        {
            // Each constructor sets exactly one source; the stream is used when present.
            if (this.fFileToParse != null)
            {
                bufferedInputStream = new BufferedInputStream(fFileToParse);
                source.setByteStream(bufferedInputStream);
            }
            else
            {
                source.setCharacterStream(new StringReader(fStringToParse));
            }

            xmlReader.parse(source);
        }
        finally
        {
            // Closing the wrapper also closes the stream passed to the constructor.
            if (bufferedInputStream != null)
            {
                bufferedInputStream.close();
            }
        }
    }

    /**
     * Adds an error to the parseErrors collection, and continues to parse. Note, if this command is sent during a call
     * to startElement, it is considered a recoverable error, and parsing continues. To generate a non-recoverable
     * error, use error(String, true)
     * 
     * @param errorMessage
     */
    protected void error(String errorMessage)
    {
        addParseError(errorMessage);
    }

    /**
     * Adds an error to the parseErrors collection. If "isFatal" is set to false, the message is treated as an error
     * and parsing continues. If "isFatal" is true, the message is treated as a fatal error and the current element is
     * skipped.
     * 
     * @param errorMessage
     * @param isFatal
     *        Set to true if the error is not recoverable
     * @throws SkipElementException
     *         This will be thrown if calling this causes an unrecoverable error. If thrown, within startElement or
     *         endElement, the caller should immediately return.
     */
    protected void error(String errorMessage, boolean isFatal) throws SkipElementException
    {
        // The message is recorded before throwing, so it is kept even though the element is
        // skipped.
        addParseError(errorMessage);
        if (isFatal)
        {
            throw new SkipElementException();
        }
    }

    /*
     * Remaining are methods implemented from the DefaultHandler interface
     */

    @Override
    public void error(SAXParseException exception)
    {
        // Recoverable SAX errors are collected and parsing continues. Fatal errors still use
        // DefaultHandler's fatalError, which rethrows.
        addParseError(exception.getLocalizedMessage());
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Text goes to whichever context is on top, so text inside ignored elements is collected
        // and then dropped when that context is popped.
        fElementContext.peek().addCharacterData(ch, start, length);
    }

    @Override
    public final void startElement(String namespaceUri, String localName, String qualifiedName, Attributes attributes)
            throws SAXException
    {
        String context = (localName.equals("")) ? qualifiedName : localName; //$NON-NLS-1$

        if (startNewContext(context))
        {
            // A subclass may return the ignore context for a recognized element; startChildElement
            // is then not called. An empty-node context still gets startChildElement.
            if (getCurrentContext() != BaseContextType.PARSING_IGNORED_NODE)
            {
                try
                {
                    startChildElement(attributes);
                }
                catch (SkipElementException ex)
                {
                    // The exception indicates that an error has occurred in processing the element.
                    // Need to ignore the sub-elements, so use the ignore context.
                    endCurrentContext();
                    startNewIgnoredElementContext();
                }
            }
        }
    }

    /**
     * Called after the new context is pushed, so getCurrentContext and getCurrentContextName
     * describe this element and getParentContext its parent. Throwing SkipElementException makes
     * the element and its subtree ignored.
     */
    protected abstract void startChildElement(Attributes attributes) throws SAXException, SkipElementException;

    @Override
    public final void endElement(String namespaceUri, String localName, String qualifiedName) throws SAXException
    {
        // endChildElement runs only for subclass-defined contexts; elements held in PARSING_NONE,
        // PARSING_IGNORED_NODE or PARSING_EMPTY_NODE are popped without it.
        if (!(getCurrentContext() instanceof BaseContextType))
        {
            try
            {
                endChildElement();
            }
            catch (SkipElementException ex)
            {
                // nothing to do here. But still need to pop context
            }
        }

        // Always pop, even after SkipElementException or for ignored and empty contexts, or the
        // stack would drift out of step with the element nesting.
        endCurrentContext();
    }

    /**
     * This method is to handle cleanup when the end of an element is encountered. An implementation may implement this
     * method to generate errors when required sub-elements are not found.
     * 
     * @throws SAXException
     * @throws SkipElementException
     */
    protected abstract void endChildElement() throws SAXException, SkipElementException;

    /**
     * When an element is encountered, this gives the subclass the opportunity to determine if that element is
     * recognized, which if so, it should return a ContextType for that element. If the element is not recognized,
     * return null, and normal processing will handle how the unknown element will be handled.
     * 
     * @param elementName
     *        The element encountered.
     * @return the ContextType for the element encountered.
     */
    protected abstract ContextType getContextForElement(String elementName);

    /**
     * When an element is encountered, this gives the subclass the opportunity to determine if that element is validly in
     * the correct position within its parent element.
     * 
     * @param newContext
     *        The ContextType of the element encountered.
     * @param parentContext
     *        The ContextType of the parent element.
     * @return if the newContext is within the parentContext, return the same ContextType of the newContext, or if the
     *         newContext is not within the parentContext, return null.
     */
    protected abstract ContextType getValidChildElementContext(ContextType newContext, ContextType parentContext);

    /**
     * When an element is encountered, this gives the subclass the opportunity to determine if that element is validly
     * the root element.
     * 
     * @param newContext
     *        The ContextType of the element encounterd.
     * @return if the newContext is the root element, return the same ContextType of the newContext, or if the
     *         newContext is not the root element, return null.
     * @throws SAXParseException
     *         If the subclass encounters a fatal error, it should throw this exception.
     */
    protected abstract ContextType getValidRootElementContext(ContextType newContext) throws SAXParseException;

    @Override
    public final void startDocument()
    {
        // The PARSING_NONE entry has a null name and becomes the parent of the root element. For
        // the root, getParentContextName therefore returns null.
        startNewContext(BaseContextType.PARSING_NONE, null);
    }

    /*
     * Remaining methods are considered internal API, and should only be called from a derived class. In particular,
     * these are not part of the DefaultHandler method overrides.
     */

    /**
     * @return Returns the current element context name.
     */
    protected String getCurrentContextName()
    {
        return fElementContext.peek().contextName;
    }

    /**
     * @return Returns the current element context.
     */
    protected ContextType getCurrentContext()
    {
        return fElementContext.peek().contextType;
    }

    /**
     * @return Returns the parent context, or null if the current element is the root element.
     */
    protected ContextType getParentContext()
    {
        return fElementContext.peek().parentContext == null ? null : fElementContext.peek().parentContext.contextType;
    }

    /**
     * @return Returns the parent context name, or null if the current element is the root element.
     */
    protected String getParentContextName()
    {
        return fElementContext.peek().parentContext == null ? null : fElementContext.peek().parentContext.contextName;
    }

    /**
     * @return Returns the CharacterData context from the current context.
     */
    protected StringBuffer getCurrentCharacterData()
    {
        return fElementContext.peek().characterData;
    }

    /**
     * Return all parse errors encountered during parsing.
     * 
     * @return All parse errors encountered, or an empty array if no errors were encountered.
     */
    public String[] getParseErrors()
    {
        // Returns a new array each call, with length 0 when nothing was recorded.
        return fParseErrors.toArray(new String[fParseErrors.size()]);
    }

    /**
     * Add a message to the parse errors collection;
     * 
     * @param message
     */
    public void addParseError(String message)
    {
        fParseErrors.add(message);
    }

    private ContextType endCurrentContext()
    {
        return fElementContext.pop().contextType;
    }

    private void startNewContext(ContextType newContext, String contextName)
    {
        ElementContext parentContext = null;

        // Guards the first push from startDocument, which has no parent.
        if (fElementContext.size() > 0)
        {
            parentContext = fElementContext.peek();
        }

        fElementContext.push(new ElementContext(newContext, contextName, parentContext));
    }

    private boolean startNewContext(String elementName) throws SAXParseException
    {
        ContextType newContext = null;
        boolean rootContext = false;

        // Here the current context is the parent of the incoming element. PARSING_NONE means the
        // element is the document root.
        if (getCurrentContext() instanceof BaseContextType)
        {
            switch ((BaseContextType) getCurrentContext())
            {
                case PARSING_NONE:
                    rootContext = true;
                    break;

                // Children of an ignored element are skipped silently; only the first ignored
                // element of a subtree is reported.
                case PARSING_IGNORED_NODE:
                    startNewIgnoredElementContext();
                    return false;

                // An element under an empty-node context is reported once, and its own subtree is
                // then ignored silently.
                case PARSING_EMPTY_NODE:
                    unexpectedElementError(elementName);
                    startNewIgnoredElementContext();
                    return false;

                default:
                    break;
            }
        }

        newContext = getContextForElement(elementName);

        if (newContext != null)
        {
            if (rootContext)
            {
                // A SAXParseException thrown here is not caught and ends the whole parse.
                newContext = getValidRootElementContext(newContext);
            }
            else
            {
                newContext = getValidChildElementContext(newContext, getCurrentContext());
            }
        }

        // An unrecognized element and a recognized but misplaced one are treated alike: one error,
        // then an ignored entry so the closing tag still has something to pop.
        if (newContext == null)
        {
            unexpectedElementError(elementName);
            startNewIgnoredElementContext();
            return false;
        }

        startNewContext(newContext, elementName);
        return true;
    }

    private void startNewIgnoredElementContext()
    {
        startNewContext(BaseContextType.PARSING_IGNORED_NODE, null);
    }

    /**
     * Lets subclasses return the ignore context from their lookup methods without reaching the
     * enum directly.
     */
    protected ContextType getIgnoreContext()
    {
        return BaseContextType.PARSING_IGNORED_NODE;
    }

    /**
     * A subclass returns this for elements that must have no children, so any child is reported.
     */
    protected ContextType getEmptyContext()
    {
        return BaseContextType.PARSING_EMPTY_NODE;
    }

    /**
     * isRequired only decides whether the error is fatal; the message is recorded whenever isFound
     * is false.
     */
    protected void verifySubElement(String subElementName, boolean isFound, boolean isRequired)
            throws SkipElementException
    {
        if (!isFound)
        {
            error(
                    NLS.bind(
                            "Required child element \"{0}\" was not found in element \"{1}\".", subElementName, getCurrentContextName()), isRequired); //$NON-NLS-1$
        }
    }

    protected String getOptionalAttribute(Attributes attributes, String attributeName) throws SkipElementException
    {
        // A missing attribute returns null with no error, and an empty value is accepted.
        return getOptionalAttribute(attributes, attributeName, true);
    }

    protected String getOptionalAttribute(Attributes attributes, String attributeName, boolean nullOrEmptyIsAllowed)
            throws SkipElementException
    {
        return doGetAttribute(attributes, attributeName, false, false, nullOrEmptyIsAllowed);
    }

    protected String getRequiredAttribute(Attributes attributes, String attributeName, boolean isRequired)
            throws SkipElementException
    {
        // A missing or empty value has already been reported as an error; if it comes back null here, the error
        // was not fatal because isRequired was false. This should always return a non-null object.
        String attributeValue = doGetAttribute(attributes, attributeName, isRequired, true);

        // Callers of this overload receive "" instead of null when a non-fatal error was reported.
        if (attributeValue == null)
        {
            attributeValue = ""; //$NON-NLS-1$
        }

        return attributeValue;
    }

    protected String getRequiredAttribute(
        Attributes attributes,
        String attributeName,
        boolean isRequired,
        boolean nullOrEmptyIsAllowed) throws SkipElementException
    {

        // Missing is still reported (isForced). With nullOrEmptyIsAllowed true, an empty value is
        // accepted as "".
        return doGetAttribute(attributes, attributeName, isRequired, true, nullOrEmptyIsAllowed);
    }

    private String doGetAttribute(Attributes attributes, String attributeName, boolean isRequired, boolean isForced)
            throws SkipElementException
    {
        return doGetAttribute(attributes, attributeName, isRequired, isForced, false);
    }

    private String doGetAttribute(
        Attributes attributes,
        String attributeName,
        boolean isRequired,
        boolean isForced,
        boolean nullOrEmptyIsAllowed) throws SkipElementException
    {

        String errorMessage = null;

        // Looks the attribute up by its qualified name.
        String attributeValue = attributes.getValue(attributeName);

        // Rules: a missing value is an error only when isForced. An empty value is an error unless
        // nullOrEmptyIsAllowed. When it is an error, isForced turns the empty value into null,
        // otherwise "" is returned. Any error is fatal only when isRequired.
        if (attributeValue == null)
        {
            if (isForced)
            {
                errorMessage = NLS.bind(
                        "Required attribute \"{0}\" in element \"{1}\" must be set and not be empty.", attributeName, getCurrentContextName()); //$NON-NLS-1$
            }
        }
        else if (attributeValue.length() == 0 && !nullOrEmptyIsAllowed)
        {
            errorMessage = NLS.bind(
                    "\"{0}\" is an invalid value for attribute \"{1}\" of element \"{2}\"", new String[] { attributeValue, attributeName, getCurrentContextName() }); //$NON-NLS-1$

            if (isForced)
            {
                attributeValue = null;
            }
        }

        if (errorMessage != null)
        {
            error(errorMessage, isRequired);
        }

        return attributeValue;
    }

    protected String getOptionalAttribute(Attributes attributes, String attributeName, String[] validValues)
            throws SkipElementException
    {
        return doGetAttribute(attributes, attributeName, validValues, false, false);
    }

    protected String getRequiredAttribute(
        Attributes attributes,
        String attributeName,
        String[] validValues,
        boolean isRequired) throws SkipElementException
    {
        return doGetAttribute(attributes, attributeName, validValues, isRequired, true);
    }

    private String doGetAttribute(
        Attributes attributes,
        String attributeName,
        String[] validValues,
        boolean isRequired,
        boolean isForced) throws SkipElementException
    {

        String attributeValue = doGetAttribute(attributes, attributeName, isRequired, isForced);

        // Null means the value was missing or rejected and already handled, so no membership check
        // is made.
        if (attributeValue != null)
        {
            boolean isValueValid = false;

            for (String validValue : validValues)
            {
                // Matching is exact and case-sensitive.
                if (validValue.equals(attributeValue))
                {
                    isValueValid = true;
                    break;
                }
            }

            if (!isValueValid)
            {
                error(
                        NLS.bind(
                                "\"{0}\" is an invalid value for attribute \"{1}\" of element \"{2}\"", new String[] { attributeValue, attributeName, getCurrentContextName() }), isRequired); //$NON-NLS-1$
                // After a non-fatal error the caller gets "", which no valid value matches unless
                // the list contains "".
                attributeValue = ""; //$NON-NLS-1$
            }
        }

        return attributeValue;
    }

    protected Float getOptionalNumericAttribute(
        Attributes attributes,
        String attributeName,
        boolean forcePositive,
        boolean cannotBeZero) throws SkipElementException
    {
        return doGetNumericAttribute(attributes, attributeName, forcePositive, cannotBeZero, false, false);
    }

    protected Float getOptionalNumericAttribute(
        Attributes attributes,
        String attributeName,
        boolean forcePositive,
        boolean cannotBeZero,
        float defaultValue) throws SkipElementException
    {

        Float numericAttribute = doGetNumericAttribute(attributes, attributeName, forcePositive, cannotBeZero,
                false, false);

        // The default replaces a missing attribute silently. An invalid value is reported and also
        // replaced by the default.
        return numericAttribute == null ? defaultValue : numericAttribute;
    }

    protected Float getRequiredNumericAttribute(
        Attributes attributes,
        String attributeName,
        boolean forcePositive,
        boolean cannotBeZero) throws SkipElementException
    {
        // isRequired is true, so a missing or invalid value throws SkipElementException instead of
        // returning.
        return doGetNumericAttribute(attributes, attributeName, forcePositive, cannotBeZero, true, true);
    }

    protected float getRequiredNumericAttribute(
        Attributes attributes,
        String attributeName,
        boolean forcePositive,
        boolean cannotBeZero,
        float defaultValue) throws SkipElementException
    {

        // isForced is true but isRequired is false, so a missing value is reported and parsing
        // continues with defaultValue.
        Float numericAttribute = doGetNumericAttribute(attributes, attributeName, forcePositive, cannotBeZero,
                false, true);

        return numericAttribute == null ? defaultValue : numericAttribute;
    }

    private Float doGetNumericAttribute(
        Attributes attributes,
        String attributeName,
        boolean forcePositive,
        boolean cannotBeZero,
        boolean isRequired,
        boolean isForced) throws SkipElementException
    {

        Float returnedValue = null;

        String attributeValue = doGetAttribute(attributes, attributeName, isRequired, isForced);

        if (attributeValue != null)
        {
            boolean numberIsValid = true;

            try
            {
                returnedValue = Float.parseFloat(attributeValue);
            }
            catch (NumberFormatException nfe)
            {
                numberIsValid = false;
            }

            // Short-circuiting keeps the unboxing safe, because returnedValue is non-null whenever
            // numberIsValid is true. forcePositive rejects only negatives: with forcePositive
            // alone, "0" passes and "-3" fails. Add cannotBeZero to require a value above zero.
            if (!numberIsValid ||
                (forcePositive && returnedValue < 0) ||
                (cannotBeZero && returnedValue == 0))
            {
                error(
                        NLS.bind(
                                "\"{0}\" is an invalid value for attribute \"{1}\" of element \"{2}\"", new String[] { attributeValue, attributeName, getCurrentContextName() }), isRequired); //$NON-NLS-1$

                returnedValue = null;
            }
        }

        return returnedValue;
    }

    protected Long getOptionalWholeNumberAttribute(
        Attributes attributes,
        String attributeName,
        boolean forcePositive,
        boolean cannotBeZero) throws SkipElementException
    {
        return doGetWholeNumberAttribute(attributes, attributeName, forcePositive, cannotBeZero, false, false);
    }

    protected Long getOptionalWholeNumberAttribute(
        Attributes attributes,
        String attributeName,
        boolean forcePositive,
        boolean cannotBeZero,
        long defaultValue) throws SkipElementException
    {

        Long numericAttribute = doGetWholeNumberAttribute(attributes, attributeName, forcePositive, cannotBeZero,
                false, false);

        return numericAttribute == null ? defaultValue : numericAttribute;
    }

    protected Long getRequiredWholeNumberAttribute(
        Attributes attributes,
        String attributeName,
        boolean forcePositive,
        boolean cannotBeZero) throws SkipElementException
    {
        return doGetWholeNumberAttribute(attributes, attributeName, forcePositive, cannotBeZero, true, true);
    }

    protected long getRequiredWholeNumberAttribute(
        Attributes attributes,
        String attributeName,
        boolean forcePositive,
        boolean cannotBeZero,
        long defaultValue) throws SkipElementException
    {

        // Same rule as the float variant: a missing value is reported but not fatal, and
        // defaultValue is used.
        Long wholeNumberAttribute = doGetWholeNumberAttribute(attributes, attributeName, forcePositive,
                cannotBeZero, false, true);

        return wholeNumberAttribute == null ? defaultValue : wholeNumberAttribute;
    }

    private Long doGetWholeNumberAttribute(
        Attributes attributes,
        String attributeName,
        boolean forcePositive,
        boolean cannotBeZero,
        boolean isRequired,
        boolean isForced) throws SkipElementException
    {

        Long returnedValue = null;

        String attributeValue = doGetAttribute(attributes, attributeName, isRequired, isForced);

        if (attributeValue != null)
        {
            boolean numberIsValid = true;

            try
            {
                // Decimals such as "2.5" and values beyond the long range throw
                // NumberFormatException and are reported as invalid.
                returnedValue = Long.parseLong(attributeValue);
            }
            catch (NumberFormatException nfe)
            {
                numberIsValid = false;
            }

            if (!numberIsValid ||
                (forcePositive && returnedValue < 0) ||
                (cannotBeZero && returnedValue == 0))
            {
                error(
                        NLS.bind(
                                "\"{0}\" is an invalid value for attribute \"{1}\" of element \"{2}\"", new String[] { attributeValue, attributeName, getCurrentContextName() }), isRequired); //$NON-NLS-1$

                returnedValue = null;
            }
        }

        return returnedValue;
    }

    protected void unexpectedElementError()
    {
        // Reports the current element inside its parent. For the root, the parent name is null and
        // the message omits "inside".
        unexpectedElementError(getCurrentContextName(), getParentContextName());
    }

    protected void unexpectedElementError(String unexpectedElementName)
    {
        unexpectedElementError(unexpectedElementName, getCurrentContextName());
    }

    protected void unexpectedElementError(String unexpectedElementName, String parentElementName)
    {
        if (parentElementName == null)
        {
            error(NLS.bind("Found unexpected element \"{0}\".", unexpectedElementName)); //$NON-NLS-1$
        }
        else
        {
            error(
                    NLS.bind(
                            "Found unexpected element \"{0}\" inside element \"{1}\".", unexpectedElementName, parentElementName)); //$NON-NLS-1$
        }
    }
}
