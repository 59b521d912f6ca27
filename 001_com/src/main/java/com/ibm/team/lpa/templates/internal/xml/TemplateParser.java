/*
 * Streams template XML through SAX and hands each top-level section to the handler registered for
 * it. parse first builds the handlers, which all share the context, the wildcard map and the
 * composite task, then fills the wildcard map, then runs the reader and closes the input. A
 * section's key is its namespace URI followed directly by its local name, and elements outside any
 * known section are ignored. While a section is open, every nested event goes to its handler, and
 * the end tag matching its key closes it.
 */
package com.ibm.team.lpa.templates.internal.xml;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.templates.internal.xml.handler.AbstractTemplateHandler;
import com.ibm.team.lpa.templates.internal.xml.handler.DashboardsHandler;
import com.ibm.team.lpa.templates.internal.xml.handler.DescriptionHandler;
import com.ibm.team.lpa.templates.internal.xml.handler.LPAProjectsHandler;
import com.ibm.team.lpa.templates.internal.xml.handler.ProjectAreaLinksHandler;
import com.ibm.team.lpa.templates.internal.xml.handler.ProjectAreasHandler;
import com.ibm.team.lpa.templates.internal.xml.handler.ReportsHandler;
import com.ibm.team.lpa.templates.internal.xml.handler.SampleSetupHandler;
import com.ibm.team.lpa.templates.internal.xml.handler.TeamAreasHandler;
import com.ibm.team.lpa.templates.internal.xml.handler.UsersHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateParser extends DefaultHandler implements IDublinCoreNS, ILifeCycleProjectsNS
{
    
    /* Wild cards: */

    private static final String DATE = "${date}"; //$NON-NLS-1$

    private static final String USER = "${user}"; //$NON-NLS-1$

    /**
     * %s is replaced by a request parameter name; for example, owner gives ${request.param.owner}.
     */
    private static final String PARAM = "${request.param.%s}"; //$NON-NLS-1$

    /* Fields */
    
    private final InputStream fInS;
    private final CompositeTask fCompositeTask;
    private final TemplateContext fContext;
    
    /**
     * Keyed by each handler's getId, which must equal the namespace URI plus the local name of its
     * section element for that section to be recognized.
     */
    private final Map<String, AbstractTemplateHandler> fHandlers = new HashMap<String, AbstractTemplateHandler>();

    private final Map<String, String> fWildcards = new HashMap<String, String>();

    private AbstractTemplateHandler fCurrentHandler;

    
    /* Constructor */
    public TemplateParser(TemplateContext context, CompositeTask compositeTask, InputStream inS)
    {
        this.fContext = context;
        this.fCompositeTask = compositeTask;
        this.fInS = inS;
    }

    /**
     * Clears first so a repeated call does not keep handlers from an earlier setup; two handlers
     * with the same id would overwrite each other, and the last one registered wins.
     */
    private void initHandlers()

    {
        this.fHandlers.clear();
        // Handlers receive the wildcard map before initWildcards fills it. Because the same map
        // instance is passed, entries added later are visible to handlers that keep it.
        AbstractTemplateHandler handler = new DescriptionHandler( fContext, fWildcards, fCompositeTask );
        this.fHandlers.put( handler.getId(), handler );

        handler = new UsersHandler( fContext, fWildcards, fCompositeTask );
        this.fHandlers.put( handler.getId(), handler );

        handler = new ProjectAreasHandler( fContext, fWildcards, fCompositeTask );
        this.fHandlers.put( handler.getId(), handler );

        handler = new TeamAreasHandler( fContext, fWildcards, fCompositeTask );
        this.fHandlers.put( handler.getId(), handler );
        
        handler = new ProjectAreaLinksHandler(fContext, fWildcards, fCompositeTask );
        this.fHandlers.put( handler.getId(), handler );

        handler = new LPAProjectsHandler( fContext, fWildcards, fCompositeTask );
        this.fHandlers.put( handler.getId(), handler );

        
        handler = new SampleSetupHandler( fContext, fWildcards, fCompositeTask );
        this.fHandlers.put( handler.getId(), handler );
        
        handler = new DashboardsHandler( fContext, fWildcards, fCompositeTask );
        this.fHandlers.put( handler.getId(), handler );

		handler = new ReportsHandler( fContext, fWildcards, fCompositeTask );
        this.fHandlers.put( handler.getId(), handler );
        
        
    }
    
    private void initWildcards() throws TaskException
    {
        // The date uses the default locale's date format and is taken once, when parse starts.
        this.fWildcards.put( DATE, DateFormat.getDateInstance().format( new Date() ) );

        // ${user} is defined only when the context knows the current user; otherwise the map has
        // no entry for it.
        if(this.fContext.getCurrentUserId() != null) {
            this.fWildcards.put( USER, this.fContext.getCurrentUserId() );
        }

        // add request parameters
        Map<String, String[]> requestParams = this.fContext.getRequestParams();
        if(requestParams != null) {
            // Only the first value of each parameter is used, and parameters with null or empty
            // value arrays are skipped. Example: owner=[a, b] maps ${request.param.owner} to a.
            for(Entry<String, String[]> param : requestParams.entrySet()) {
                String[] values = param.getValue();
                if(values != null && values.length > 0) {
                    this.fWildcards.put( String.format( PARAM, param.getKey() ), values[0] );
                }
            }
        }

    }

    /**
     * Resets the active handler so that state from an earlier document cannot carry into this one.
     */
    @Override
    public void startDocument() throws SAXException
    {
        fCurrentHandler = null;
    }

    @Override
    public void endDocument() throws SAXException
    {
        fCurrentHandler = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        String fullyQualifiedName = uri + localName;

        // Once a section is open, nested elements go to its handler even when their names match
        // another handler's key. The handler's text is cleared at every start tag, so text from an
        // earlier element does not carry over.
        if(fCurrentHandler != null) {
            fCurrentHandler.clearText();
            fCurrentHandler.startElement( uri, localName, qName, new WildcardAwareAttributes( attributes, fWildcards ) );
        }
        else if(fHandlers.containsKey( fullyQualifiedName )) {
            fCurrentHandler = fHandlers.get( fullyQualifiedName );
            fCurrentHandler.clearText();
            // The section's own opening tag goes to startDocument rather than startElement, so the
            // handler treats it as the start of its own document.
            fCurrentHandler.startDocument( uri, localName, qName, new WildcardAwareAttributes( attributes, fWildcards ) );
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if(fCurrentHandler != null) {
            String fullyQualifiedName = uri + localName;
            // An end tag with the section's key closes the section; a nested element with that
            // same key would close it early.
            if(fullyQualifiedName.equals( fCurrentHandler.getId() ))
            {
                fCurrentHandler.endDocument();
                fCurrentHandler = null;
            }
            else
            {
                fCurrentHandler.endElement( uri, localName, qName );
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Text outside any section is dropped.
        if(fCurrentHandler != null)
        {
            fCurrentHandler.characters( ch, start, length );
        }
    }

    public void parse() throws SAXException, ParserConfigurationException, IOException, TaskException
    {
        initHandlers();
        initWildcards();
        
        XMLReader reader = getReader();
        try
        {
          // The stream is closed in finally, so it is released on both success and failure. A
          // failing close is only logged, so it never hides the parse exception.
          reader.parse( new InputSource( fInS ) );
        }
        finally
        {
          // ensure that the input stream is closed in case of error
          try
          {
            fInS.close();
          }
          catch(IOException e)
          {
            LoggingConcerns.TEMPLATES.error( e );
          }
        }
    }

    private XMLReader getReader() throws SAXException, ParserConfigurationException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness is needed for uri to be filled in; without it, the keys built in
        // startElement would lack the namespace and match no handler.
        factory.setNamespaceAware( true );
        // do not resolve external entities or DTDs
        factory.setFeature( "http://xml.org/sax/features/external-general-entities", false ); //$NON-NLS-1$
        factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false ); //$NON-NLS-1$
        factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false ); //$NON-NLS-1$
        SAXParser saxParser = factory.newSAXParser();
        saxParser.getXMLReader().setContentHandler( this );
        // As error handler, DefaultHandler ignores warnings and recoverable errors and rethrows
        // fatal ones, so only malformed XML stops the parse.
        saxParser.getXMLReader().setErrorHandler( this );
        return saxParser.getXMLReader();
    }
}
