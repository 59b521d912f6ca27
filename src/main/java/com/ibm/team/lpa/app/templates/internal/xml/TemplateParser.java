/*
 * Routes the SAX events of a template document to one handler per top-level section, picking the
 * handler by the element's namespace URI joined to its local name. Once a section starts, every
 * nested start, end and text event goes to that handler until the section's own end tag, and
 * attributes are wrapped so the handlers see them with wildcards replaced. The call parse() first
 * rebuilds the handlers, then fills the wildcard map they all share, then reads and closes the
 * stream. The map must be filled before the reader starts, because the handlers read it during
 * parsing.
 */
package com.ibm.team.lpa.app.templates.internal.xml;

import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.templates.internal.xml.handler.AbstractTemplateHandler;
import com.ibm.team.lpa.app.templates.internal.xml.handler.DashboardsHandler;
import com.ibm.team.lpa.app.templates.internal.xml.handler.DescriptionHandler;
import com.ibm.team.lpa.app.templates.internal.xml.handler.LPAProjectsHandler;
import com.ibm.team.lpa.app.templates.internal.xml.handler.ProjectAreaLinksHandler;
import com.ibm.team.lpa.app.templates.internal.xml.handler.ProjectAreasHandler;
import com.ibm.team.lpa.app.templates.internal.xml.handler.ReportsHandler;
import com.ibm.team.lpa.app.templates.internal.xml.handler.SampleSetupHandler;
import com.ibm.team.lpa.app.templates.internal.xml.handler.TeamAreasHandler;
import com.ibm.team.lpa.app.templates.internal.xml.handler.UsersHandler;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LaunchConfigModel;
import com.ibm.team.lpa.common.util.LoggingConcerns;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility used to instantiate different Handler types to parse each top-level
 * template element (scenario, user definition, artifact container, existing artifact container)
 * in dedicated handler. Utility can be instantiated per template. However it is
 * re-startable and hence reusable. Any number of template definitions can be
 * run through the same handler as long as they do not run in parallel.
 */
public class TemplateParser extends DefaultHandler implements IDublinCoreNS,ILifeCycleProjectsNS {

	/**
	 * Keys the handlers can replace in attribute values; PARAM is a format pattern, so the request
	 * parameter "lang" becomes the key "${request.param.lang}".
	 */
	private static final String DATE = "${date}";
	private static final String USER = "${user}";
	private static final String REQUEST_LOCALE = "${request.locale}";
	private static final String PARAM = "${request.param.%s}";
	
    /** The InputStream with the scenario definition */
	final private InputStream fInS;
    
	/** The task to log information entries */
	private final CompositeTask fCompositeTask;
	
    /** Context of the ongoing processing of a template */
    final private TemplateContext fContext;

	/** Map of all elements handler by this parser */
	private final Map<String, AbstractTemplateHandler> fHandlers;
	
	/**
	 * One map instance is given to every handler, and initWildcards clears and refills it in
	 * place, so handlers built earlier in initHandlers still see the values it sets later.
	 */
	private final Map<String, String> fWildcards;
	
    /** The current element handler */
	private AbstractTemplateHandler fCurrentHandler;
	
	/**
	 * Built from the simple class name; initHandlers asks it whether dashboards are to be left
	 * out.
	 */
	private LaunchConfigModel fLaunchConfig;
	
	/**
	 * The constructor only stores its arguments; nothing is read until parse(), which also closes
	 * the stream.
	 */
	public TemplateParser(TemplateContext context, CompositeTask compositeTask, InputStream inS) {
		fHandlers = new HashMap<String, AbstractTemplateHandler>();
		fWildcards = new HashMap<String, String>();
		this.fContext = context;
		this.fCompositeTask = compositeTask;
		this.fInS = inS;
		this.fLaunchConfig = new LaunchConfigModel(this.getClass().getSimpleName());
	}

	/**
	 * Each handler is stored under its getId(), the same uri+localName key that startElement looks
	 * up, so a handler whose id repeats an earlier one replaces it.
	 */
	private void initHandlers() {
		fHandlers.clear();
		
		AbstractTemplateHandler handler = new DescriptionHandler(fContext, fWildcards, fCompositeTask);
		fHandlers.put(handler.getId(),handler);
		
		handler = new UsersHandler(fContext, fWildcards, fCompositeTask);
		fHandlers.put(handler.getId(),handler);
		
		handler = new ProjectAreasHandler(fContext, fWildcards, fCompositeTask);
		fHandlers.put(handler.getId(),handler);

		handler = new TeamAreasHandler(fContext, fWildcards, fCompositeTask);
		fHandlers.put(handler.getId(),handler);

		handler = new ProjectAreaLinksHandler(fContext, fWildcards, fCompositeTask);
		fHandlers.put(handler.getId(),handler);

		handler = new LPAProjectsHandler(fContext, fWildcards, fCompositeTask);
		fHandlers.put(handler.getId(),handler);

		handler = new SampleSetupHandler(fContext, fWildcards, fCompositeTask);
		fHandlers.put(handler.getId(),handler);

		// dashboards are not deployed in a launch configuration
		if (!fLaunchConfig.isLaunchConfig()) {
			handler = new DashboardsHandler(fContext, fWildcards, fCompositeTask);
			fHandlers.put(handler.getId(),handler);
		}

		handler = new ReportsHandler(fContext, fWildcards, fCompositeTask);
		fHandlers.put(handler.getId(),handler);
	}

	private void initWildcards() throws TaskException {
		fWildcards.clear();
		
		// The timestamp uses the JVM default locale and its format, taken once per parse.
		fWildcards.put(DATE, DateFormat.getDateTimeInstance().format(new Date()));
		LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
		String userId = serviceContext.getUserId();
		// The user id is stored on the context before the null check, so a null id is recorded
		// before the exception below.
		fContext.setCurrentUserId(userId);
		
		if (userId != null) {
			fWildcards.put(USER, userId);
			
			Map<String, String[]> params = fContext.getRequestParams();
			Set<Entry<String, String[]>> entries = params.entrySet();
			for (Entry<String, String[]> entry : entries) {
				String key = entry.getKey();
				String[] value = entry.getValue();
				// Only parameters with exactly one value become wildcards: "?a=1" yields
				// "${request.param.a}" = "1", while "?a=1&a=2" yields no entry for "a".
				if (value != null && value.length == 1)
					fWildcards.put(String.format(PARAM, key), value[0]);
			}
			Enumeration<Locale> locales = fContext.getLocales();
			// The first locale the context lists is used; if it lists none, the JVM default is
			// used.
			Locale locale = locales.hasMoreElements() ? locales.nextElement(): Locale.getDefault();
			fWildcards.put(REQUEST_LOCALE, locale.toString());
		} else {
			// Without a user the parse stops here, before any XML is read.
			throw new TaskException(Messages.getServerString("TemplateParser.CONFIGURE_USER")); //$NON-NLS-1$
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		// Resetting here keeps a handler from an earlier run from receiving events of the next
		// document.
		this.fCurrentHandler = null; // the handler for a given element
	}
	
	@Override
	public void endDocument() throws SAXException {
		this.fCurrentHandler = null;
	}
	
	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// URI and local name are joined with no separator, so a handler id must hold both, for
		// example a URI ending in "#" followed by "users".
		String fullyQualifiedName = uri + localName;
		
		if (fCurrentHandler != null) {
			// The text gathered for the previous element is discarded, so characters() only
			// collects text for the current one.
			this.fCurrentHandler.clearText();
			this.fCurrentHandler.startElement(uri, localName, qName, new WildcardAwareAttributes(attributes, fWildcards));
		} else {
			// Elements with no registered handler are ignored, but their child elements are still
			// checked against the handler ids.
			if (fHandlers.containsKey(fullyQualifiedName)) {
				this.fCurrentHandler = fHandlers.get(fullyQualifiedName);
				this.fCurrentHandler.clearText();
				this.fCurrentHandler.startDocument(uri, localName, qName, new WildcardAwareAttributes(attributes, fWildcards));
			}
		}
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	if (fCurrentHandler != null) {
			String fullyQualifiedName = uri + localName;
			// Any end tag whose name equals the active handler's id ends that handler, so a nested
			// element of the same name would end the section at its closing tag.
			if (fullyQualifiedName.equals(fCurrentHandler.getId())) {
				fCurrentHandler.endDocument();
				fCurrentHandler = null;
			} else {
				fCurrentHandler.endElement(uri, localName, qName);
			}
    	}
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException{
    	// Text outside a handled section is dropped.
    	if (fCurrentHandler != null) {
    		fCurrentHandler.characters(ch, start, length);
    	}
    }

    /**
     * Parses the template, passing each top-level element to its registered handler.
     * 
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws IOException 
     * @throws TaskException 
     */
    public void parse() throws SAXException, ParserConfigurationException, IOException, TaskException {
    	// Handlers must exist before the wildcards are filled, and both must be ready before the
    	// reader delivers the first event.
    	initHandlers();
    	initWildcards();
        XMLReader reader = getReader();
	    try {
	        reader.parse(new InputSource(fInS));
	    } finally {
	        // Clean up
	        try {
                // The stream is closed in the finally block even when parsing fails; a failure to
                // close is only logged, so it does not replace the parse exception.
                fInS.close();
            } catch (IOException e) {
                LoggingConcerns.TEMPLATES.error(e);
            }
	    }
    }
    
    /**
     * Configure the XML reader.
     * @return the namespace aware reader using this parser as handler
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    private XMLReader getReader() throws SAXException, ParserConfigurationException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The parser does not resolve external general or parameter entities, and the secure
        // processing feature turns on the JAXP processing limits.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        
        // Namespace awareness is needed so that uri and localName are filled in; without it they
        // can be empty and no handler key would match.
        factory.setNamespaceAware(true);
        SAXParser saxParser = factory.newSAXParser();
        
        // Register this parser as content and error handler
        saxParser.getXMLReader().setContentHandler(this);
        // This object receives both the content and the error callbacks, so parse errors are
        // reported through the DefaultHandler error methods.
        saxParser.getXMLReader().setErrorHandler(this);
        return saxParser.getXMLReader();
	}
}
