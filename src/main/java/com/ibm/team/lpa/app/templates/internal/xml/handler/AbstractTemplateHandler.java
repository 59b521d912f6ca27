package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.templates.internal.xml.IDublinCoreNS;
import com.ibm.team.lpa.app.templates.internal.xml.ILifeCycleProjectsNS;
import com.ibm.team.lpa.app.templates.internal.xml.IScenarioNS;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract superclass for all of the sample template XML parser implementations
 */
public abstract class AbstractTemplateHandler extends DefaultHandler implements IDublinCoreNS,
    ILifeCycleProjectsNS, IScenarioNS
{
    /** Value used to detect relations/refs */
    protected final static String HASH = "#"; //$NON-NLS-1$

    /** Value used to detect wildcard identifiers */
    private static final String WILDCARD_IDENTIFIER = "$"; //$NON-NLS-1$

    /** Identifier for this handler */
    private final String fId;

    /** Context for the entire parse operation */
    protected final TemplateContext fContext;

    /** Buffer to capture characters in the XML file between element tags */
    private final StringBuilder fCharBuffer;

    /** Parser wildcard replacements */
    private final Map<String,String> fWildcards;
    
    /** Composite task */
    private CompositeTask fCompositeTask;


    /**
     * @param id The identifier for the handler
     * @param context The template context which defines namespaces, resources, and provides a utility method
     * @param wildcards Wildcards and their values
     * @param compositeTask The parent composite task
     */
    protected AbstractTemplateHandler(String id, TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask)
    {
        fId = id;
        fContext = context;
        fWildcards = wildcards;
        fCharBuffer = new StringBuilder();
        fCompositeTask = compositeTask;
    }


    public void startDocument(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
    	// do nothing
    }


    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // SAX may deliver one element's text in several calls, so chunks pile up here until
        // clearText() empties the buffer. Without clearing, text from earlier elements is carried
        // into later getText() results.
        fCharBuffer.append(ch, start, length);
    }


    public String getId()
    {
        return fId;
    }


    /**
     * add a task to composite task
     * @param task
     */
    protected void addTask(ITask task) {
    	fCompositeTask.addTask(task);
    }
    
    /**
     * TaskException is turned into an unchecked exception, so SAX callbacks need not declare it.
     * Returns the monitored sub-task count after adding, which DashboardsHandler keeps as the step
     * position of the task just added.
     */
    protected int addMonitoredTask(String message, ITask task){
    	try {
			fCompositeTask.addMonitoredTask(message, task);
		} catch (TaskException e) {
			throw new RuntimeException(e);
		}
    	
    	return fCompositeTask.monitoredSubTasksCount();
    	
    }
    
    /**
     * get the uri of the task status
     * @return
     */
    protected String getTaskStatusUri(){
    	return fCompositeTask.getTaskStatusUri();

    }
    
    
    protected void registerElement(String id, Object obj) throws SAXException
    {
        // Ids beginning with HASH are rejected because that prefix marks references to other
        // elements. A second registration of the same id fails instead of replacing the first.
        if (id.startsWith(HASH)){
        	throw new SAXException(NLS.bind(Messages.getClientString("AbstractTemplateHandler.INVALID_ID", fContext.getLocales()), id)); //$NON-NLS-1$
        }

        // Otherwise, make sure we don't already have the ID
        if (fContext.getResource(id) != null){
        	throw new SAXException(NLS.bind(Messages.getClientString("AbstractTemplateHandler.DUPLICATE_ID_REGISTERED", fContext.getLocales()), id)); //$NON-NLS-1$
        }

        fContext.registerElement(id, obj);
    }


    /**
     * Never returns null; an unknown id becomes a SAXException naming the id.
     */
    protected Object getResource(String id) throws SAXException
    {
        Object element = fContext.getResource(id);
        if (element == null){
        	throw new SAXException(NLS.bind(Messages.getClientString("AbstractTemplateHandler.UNRESOLVED_ELEMENT", fContext.getLocales()), id)); //$NON-NLS-1$
        }

        return element;
    }


    /**
     * Validate that a given attribute is present on an XML element
     * @param element The name of the element (used in error messages)
     * @param attributes The list of attributes
     * @param localNames The names of the attributes to validate
     */
    protected void validateAttributes(String element, Attributes attributes, String... localNames) throws SAXException
    {
        // Every named attribute must be present. A "ref" value starting with HASH must also be
        // registered already, so the element it names has to appear earlier in the document. Other
        // "ref" values pass unchecked.
        for (String localName : localNames){
            String value = attributes.getValue(localName);
            if (value == null){
            	throw new SAXException(NLS.bind(Messages.getClientString("AbstractTemplateHandler.MISSING_ATTRIBUTE", fContext.getLocales()), localName, element)); //$NON-NLS-1$
            }

            // Ensure we can resolve any referenced elements
            if ("ref".equals(localName) && value.startsWith(HASH) && fContext.getResource(value) == null){ //$NON-NLS-1$
            	throw new SAXException(NLS.bind(Messages.getClientString("AbstractTemplateHandler.RELATION_UNRESOLVED", fContext.getLocales()), value, element)); //$NON-NLS-1$
            }
        }
    }


    protected String getText()
    {
        return getText(true);
    }


    protected String getText(boolean isExpanded)
    {
        // Text is trimmed before expansion, so surrounding whitespace never reaches a wildcard
        // value.
        String text = fCharBuffer.toString().trim();
        if (isExpanded){
            return expandValue(text);
        }
        return text;
    }


    /**
     * Attempt to expand a value with a reserved wildcard character to a non-wildcard
     * equivalent.
     * @param value Value to expand.
     * @return Non-wildcard equivalent, or the original value (if there is no wildcard or it cannot be resolved)
     */
    private String expandValue(String value)
    {
        // Values without "$" skip expansion. Keys are replaced in the map's iteration order, so a
        // replacement value that contains another key is expanded only if that key comes later.
        // Example: with "$name" mapped to "Sample", "Hi $name" becomes "Hi Sample". Unmatched "$"
        // text stays as it is.
        if (value == null || value.length() == 0 || !value.contains(WILDCARD_IDENTIFIER)){
            return value;
        }
        Set<Map.Entry<String,String>> entries = fWildcards.entrySet();
        for (Map.Entry<String,String> entry : entries){
            if (value.contains(entry.getKey())){
                value = value.replace(entry.getKey(), entry.getValue());
            }

        }
        return value;
    }


    /**
     * Clear the buffered text. This method should be called once the parser encounters an end element.
     */
    public final void clearText()
    {
        // Must run after each element's text is read; otherwise the next getText() also returns
        // this element's text.
        fCharBuffer.setLength(0);
    }


    protected URI toURI(String value) throws SAXException
    {
        try{
            return new URI(value);
        }catch (URISyntaxException e){
            throw new SAXException(NLS.bind(Messages.getClientString("AbstractTemplateHandler.INVALID_URI", fContext.getLocales()), value)); //$NON-NLS-1$
        }
    }
}
