/*
 * Serializes a dashboard item into an RDF/XML document and wraps the bytes in a DashboardResource.
 * toResource resets the per-call state (id counters, the viewlet-id to widget-id map and the
 * per-viewlet contributor info) and then calls writeDashboard. writeDashboard walks the pages; for
 * each page, writePage first writes every viewlet in full through writeWidget and only afterwards
 * writes the layout, whose columns refer back to those widgets by rdf:nodeID. Widget ids are
 * recorded in widgetIdsByViewletId as each widget finishes, so the layout can only reference
 * widgets already written in the same call. Each widget's URLs come from a root-services object
 * chosen from the viewlet's origin, the moveViewlets flag and the definition id, and its memento
 * merges the viewlet's memento with the contributor's user memento.
 */
package com.ibm.team.dashboard.service.internal.legacy;

import static com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe;

import com.ibm.team.dashboard.common.internal.Column;
import com.ibm.team.dashboard.common.internal.Dashboard;
import com.ibm.team.dashboard.common.internal.DashboardContributorInfo;
import com.ibm.team.dashboard.common.internal.DashboardFactory;
import com.ibm.team.dashboard.common.internal.Preference;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.dashboard.common.internal.ViewletContributorInfo;
import com.ibm.team.dashboard.common.internal.ViewletPage;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.service.internal.Messages;
import com.ibm.team.dashboard.service.internal.jfs.DashboardResource;
import com.ibm.team.dashboard.service.internal.names.JDB;
import com.ibm.team.dashboard.service.internal.names.JW;
import com.ibm.team.dashboard.service.internal.registry.ViewletRegistry;
import com.ibm.team.dashboard.service.internal.util.URLUtil;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.rdf.names.DC;
import com.ibm.team.jfs.app.rdf.names.RDF;
import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.app.xml.util.XmlWriter.Attribute;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.ClientMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

public class DashboardTransformer {

    /**
     * Value of the rdf:parseType attribute on the pages, widgets, preferences and columns list
     * elements.
     */
    private static final String RDF_COLLECTION = "Collection";
    
    private static final String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static final String DC_NAMESPACE = "http://purl.org/dc/terms/";
    private static final String DASHBOARD_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/";
    private static final String WIDGET_NAMESPACE = "http://galbenia.net/xmlns/prod/jazz/widget/1.0/";
    
    /**
     * Set in the static block rather than at the declaration because the URI constructor can throw
     * a checked URISyntaxException, which must be caught there.
     */
    private static URI RDF_NODE_ID;
    private static URI RDF_PARSE_TYPE;
    
    /**
     * Page ids are this prefix followed by the per-call page counter, giving _1, _2 and so on in
     * page order.
     */
    private static final String PAGE_ID_PREFIX = "_";
    private static final String WIDGET_ID_PREFIX = "_";
    
    private static final String INDENT = "\t";
    private static final String NEWLINE = "\n";
    
    private static final Log LOG = LogFactory.getLog(DashboardTransformer.class);
    
    /**
     * Definition ids whose URLs are built from jtsRootServices instead of localRootServices when
     * moveViewlets is set and the viewlet has no remote origin.
     */
    private static final Set<String> JTS_VIEWLET_IDS;

    /**
     * Definition ids that get a queryCategory preference defaulted to the dashboard's process area
     * when the dashboard scope value is 0.
     */
    private static final Set<String> WORK_ITEM_VIEWLET_IDS;
    
    /**
     * Maps each namespace URI, including its trailing '#' or '/', to a prefix; writeDashboard
     * declares these mappings on the root element, and qName looks up prefixes in the same map.
     */
    private static final Map<String, String>	PREFIX_BY_NS;
    
    /**
     * Maps a viewlet's numeric trim to the text written in the trim element, by array index; for
     * example, trim 3 is written as green, and values outside 0 to 7 write no trim element.
     */
    private static final String[] TRIM_BY_NUMBER = {"blue", "gray", "gold", "green", "teal", "purple", "orange", "none"};

    static {
    	// Each set and map here is filled once in this block and is only read afterwards.
    	JTS_VIEWLET_IDS = Collections.synchronizedSet(new HashSet<String>());
    	JTS_VIEWLET_IDS.addAll(Arrays.asList(new String[] {
    			"com.ibm.team.dashboard.viewlets.web.static",
    			"com.ibm.team.dashboard.viewlets.web.headline",
    			"com.ibm.team.dashboard.viewlets.web.bookmarks",
    			"com.ibm.team.dashboard.viewlets.web.customize",
    	}));
        WORK_ITEM_VIEWLET_IDS = Collections.synchronizedSet(new HashSet<String>());
        WORK_ITEM_VIEWLET_IDS.addAll(Arrays.asList(new String[] {
                "com.ibm.team.workitem.viewlet.statistics",
                "com.ibm.team.workitem.viewlet.queryresults",
        }));
        //      Map "ns" to "prefix"
        PREFIX_BY_NS = Collections.synchronizedMap(new HashMap<String, String>());
        PREFIX_BY_NS.put(DC_NAMESPACE, "dc");
        PREFIX_BY_NS.put(DASHBOARD_NAMESPACE, "jdb");
        PREFIX_BY_NS.put(WIDGET_NAMESPACE, "jw");
        PREFIX_BY_NS.put(RDF_NAMESPACE, "rdf");
        try {
            // Both attribute URIs are the RDF namespace plus a local name, so qName later renders
            // them as rdf:nodeID and rdf:parseType.
            RDF_NODE_ID = new URI(RDF_NAMESPACE + "nodeID");
            RDF_PARSE_TYPE = new URI(RDF_NAMESPACE + "parseType");
        } catch (URISyntaxException e) {
            LOG.error("Error initializing DashboardFactory namespace constants", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Created fresh by each toResource call over a new byte stream; every write method appends to
     * it in document order.
     */
    private XmlWriter writer;
    
    /**
     * Single-element arrays serve as mutable counters, starting at 1 on each toResource call and
     * advanced with a post-increment as each page or widget is written.
     */
    private int[] pageIdCounter;
    private int[] widgetIdCounter;
    
    /**
     * Maps a viewlet's id to the rdf:nodeID of the widget element written for it; writeWidget
     * fills it, and writeColumn and writeWidgetReference read it, so the layout can reference only
     * widgets that finished writing.
     */
    private Map<String, String> widgetIdsByViewletId;
    
    /**
     * The relation URL passed to the latest toResource call, written as the rdf:resource of the
     * dashboard's relation element.
     */
    private String relationUrl;
    private RootServicesUtil localRootServices;
    private RootServicesUtil jtsRootServices;
	/**
	 * Rebuilt on each toResource call from the contributor info, keyed by viewlet id; it supplies
	 * collapsed state and user mementos in writeWidget.
	 */
	private Map<String, ViewletContributorInfo> contributorInfoByViewletId;
	/**
	 * When true, viewlets whose definition id is in JTS_VIEWLET_IDS take their web UI root from
	 * jtsRootServices.
	 */
	private boolean moveViewlets;
	/**
	 * When non-null, this URL takes precedence over the root-services web UI root for building
	 * definition and icon URLs.
	 */
	private String applicationUrl;
	/**
	 * When true, writePage swallows failures from writeWidget so that one bad viewlet does not
	 * abort the whole dashboard.
	 */
	private boolean ignoreErrors;

    public DashboardTransformer(RootServicesUtil localRootServices, RootServicesUtil jtsRootServices, boolean moveViewlets, String applicationUrl, boolean ignoreErrors) {
    	this.localRootServices = localRootServices;
    	this.jtsRootServices = jtsRootServices;
    	this.moveViewlets = moveViewlets;
    	this.applicationUrl = applicationUrl;
    	this.ignoreErrors = ignoreErrors;
    }
    
    /**
     * Writes the dashboard's working copy and returns its XML bytes as the resource's entity. All
     * output state lives in fields that this method replaces, so calls on one instance must not
     * overlap. A null contributorInfo, or a null viewlet info list, just leaves the lookup map
     * empty.
     */
    public DashboardResource toResource(Dashboard dashboardItem, DashboardContributorInfo contributorInfo, String relationUrl)
        throws IOException, SAXException {
        
        pageIdCounter = new int[] {1};
        widgetIdCounter = new int[] {1};
        
        widgetIdsByViewletId = new HashMap<String, String>();
        contributorInfoByViewletId = new HashMap<String, ViewletContributorInfo>();
        if (contributorInfo != null) {
        	List<ViewletContributorInfo> viewletInfoList = contributorInfo.getViewletInfo();
        	if (viewletInfoList != null) {
        		Iterator<ViewletContributorInfo> iter = viewletInfoList.iterator();
        		while (iter.hasNext()) {
        			ViewletContributorInfo viewletInfo = iter.next();
        			// Entries with no viewlet id are skipped because they could not be matched; if
        			// two entries share an id, the later one replaces the earlier one in the
        			// HashMap.
        			if (viewletInfo != null && viewletInfo.getViewletId() != null) {
        				contributorInfoByViewletId.put(viewletInfo.getViewletId(), viewletInfo);
        			}
        		}
        	}
        }
        this.relationUrl = relationUrl;
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer = new XmlWriter(out);
        // The dashboard is written from the result of getWorkingCopy, so a duplicate viewlet id
        // that writeWidget replaces is set on that object.
        writeDashboard((Dashboard)dashboardItem.getWorkingCopy());
        
        DashboardResource resource = new DashboardResource();
        resource.setEntity(new ByteArrayEntity(out.toByteArray()));
        return resource;
    }
    
    private void writeDashboard(Dashboard dashboardItem)
    throws IOException, SAXException {
        
        // Write the document root and the dashboard element

        writer.startDocument();
        // The root element carries rdf:about with an empty value.
        List<Attribute> attrs = attr(RDF.ABOUT, "");
        writer.startElement(DASHBOARD_NAMESPACE, localName(JDB.DASHBOARD), qName(JDB.DASHBOARD), attrs);
        // Declares every prefix in PREFIX_BY_NS, so each qName produced later in the document has
        // a declared prefix.
        Iterator<Map.Entry<String, String>> iter = PREFIX_BY_NS.entrySet().iterator();
        while(iter.hasNext()) {
        	Map.Entry<String, String> entry = iter.next();
        	writer.startPrefixMapping(entry.getValue(), entry.getKey());
        }

        // Write the item-id element
        
        writer.ignorableWhitespace(NEWLINE);
        writer.ignorableWhitespace(INDENT);
        writer.startElement(qName(JDB.ITEM_ID));
        writer.characters(xmlSafe(dashboardItem.getItemId().getUuidValue()), false);
        writer.endElement(qName(JDB.ITEM_ID));
        
        // Write the process-area element
        
        IItemHandle processAreaHandle = dashboardItem.getProcessArea();
        // The process area element is optional and is skipped when the dashboard has no process
        // area.
        if (processAreaHandle != null) {
            writer.ignorableWhitespace(INDENT);
            writer.startElement(qName(JDB.PROCESS_AREA));
            writer.characters(xmlSafe(processAreaHandle.getItemId().getUuidValue()), false);
            writer.endElement(qName(JDB.PROCESS_AREA));
        }
        
        // Write the title element

        writer.ignorableWhitespace(INDENT);
        writer.startElement(qName(DC.TITLE));
        writer.characters(xmlSafe(dashboardItem.getTitle()), false);
        writer.endElement(qName(DC.TITLE));
        
        // Write the dc:type element

        writer.ignorableWhitespace(INDENT);
        writer.startElement(qName(DC.TYPE));
        writer.characters(xmlSafe("com.ibm.team.dashboard"), false);
        writer.endElement(qName(DC.TYPE));
        
        // Write the dc:relation element

        writer.ignorableWhitespace(INDENT);
        // relationUrl comes from the current toResource call and is passed through xmlSafe by
        // attr.
        attrs = attr(RDF.RESOURCE, relationUrl);
        writer.startElement(DC_NAMESPACE, localName(DC.RELATION), qName(DC.RELATION), attrs);
        writer.endElement(qName(DC.RELATION));
        
        // Write the jdb:template-id element
        
        String id = dashboardItem.getRole();
        // The template-id element is written only when the dashboard has a role, whose value is
        // used as the template id.
        if (id != null) {
            writer.ignorableWhitespace(INDENT);
            writer.startElement(qName(JDB.TEMPLATE_ID));
            writer.characters(xmlSafe(id), false);
            writer.endElement(qName(JDB.TEMPLATE_ID));
        }
        
        // Write the widget:pages collection element

        writer.ignorableWhitespace(INDENT);
        attrs = attr(RDF_PARSE_TYPE, RDF_COLLECTION);
        writer.startElement(WIDGET_NAMESPACE, localName(JW.PAGES), qName(JW.PAGES), attrs);
        writer.ignorableWhitespace(NEWLINE);
        
        // Write the widget:pages collection items
        
        Iterator pageIter = dashboardItem.getViewletPages().iterator();
        while (pageIter.hasNext()) {
            ViewletPage page = (ViewletPage)pageIter.next();
            // Pages are nested two indents deep, inside the pages element, which is itself one
            // indent below the root.
            writePage(page, dashboardItem, INDENT + INDENT);
        }
        
        // End the widgets:pages element
        
        writer.ignorableWhitespace(INDENT);
        writer.endElement(qName(JW.PAGES));
        
        // End the dashboard element and document

        writer.endElement(qName(JDB.DASHBOARD));
        writer.endDocument();
    }
            
    /**
     * Writes one page: its id and title, every widget from every column in column order, and then
     * the layout. The layout must come after the widgets because writeColumn emits references only
     * for viewlets that writeWidget has already recorded in widgetIdsByViewletId.
     */
    private void writePage(ViewletPage page, Dashboard dashboardItem, String indent)
    throws IOException, SAXException {
        
        String childIndent = indent + INDENT;
        
        // Write the widget:page element
        
        writer.ignorableWhitespace(indent);
        // The post-increment takes the current counter value for this page, so the first page gets
        // rdf:ID _1 and the next page _2.
        List<Attribute> attrs = attr(RDF.ID, PAGE_ID_PREFIX + pageIdCounter[0]++);
        writer.startElement(WIDGET_NAMESPACE, localName(JW.PAGE), qName(JW.PAGE), attrs);
        writer.ignorableWhitespace(NEWLINE);
        
        // Write the jdb:id element
        if (page.getId() != null) {
            writer.ignorableWhitespace(childIndent);
            writer.startElement(qName(JDB.ID));
            writer.characters(xmlSafe(page.getId()), false);
            writer.endElement(qName(JDB.ID));
        }
        
        // Write the dc:title element

        writer.ignorableWhitespace(childIndent);
        writer.startElement(qName(DC.TITLE));
        String title = page.getTitle();
        // A null or whitespace-only title is written as a question mark, so the title element is
        // never empty.
        if (title == null || title.trim().length() == 0)
        	title = "?";
        writer.characters(xmlSafe(title), false);
        writer.endElement(qName(DC.TITLE));
        
        // Write the widget:widgets collection element
        
        writer.ignorableWhitespace(childIndent);
        attrs = attr(RDF_PARSE_TYPE, RDF_COLLECTION);
        writer.startElement(WIDGET_NAMESPACE, localName(JW.WIDGETS), qName(JW.WIDGETS), attrs);
        writer.ignorableWhitespace(NEWLINE);
        
        // Write the widget:widgets collection items

        Iterator columnIter = page.getColumns().iterator();
        while (columnIter.hasNext()) {
            Column column = (Column)columnIter.next();
            Iterator viewletIter = column.getViewlets().iterator();
            while (viewletIter.hasNext()) {
                Viewlet viewlet = (Viewlet)viewletIter.next();
                // With ignoreErrors set, a failing viewlet adds no entry to widgetIdsByViewletId,
                // so its column later writes no reference to it.
                if (this.ignoreErrors) {
                	try {
		                writeWidget(viewlet, dashboardItem, childIndent + INDENT);
                	}
                	catch (ThreadDeath td) {
                		// ThreadDeath is rethrown before the broad Throwable catch so that
                		// stopping the thread still propagates.
                		throw td;
                	}
                	catch (Throwable e) {
                		// Ignore errors writing a widget.
                	}
                }
                else {
	                writeWidget(viewlet, dashboardItem, childIndent + INDENT);
                }
            }
        }
        
        // End the widget:widgets element
        writer.ignorableWhitespace(childIndent);
        writer.endElement(qName(JW.WIDGETS));
        
        // Write the widget:layout-property element
        
        writer.ignorableWhitespace(childIndent);
        writer.startElement(qName(JW.LAYOUT_PROPERTY));
        writer.ignorableWhitespace(NEWLINE);
        
        // Runs after all widgets of this page have been written, because the layout reads the
        // widget ids they recorded.
        writeLayout(page, childIndent + INDENT);
        
        writer.ignorableWhitespace(childIndent);
        writer.endElement(qName(JW.LAYOUT_PROPERTY));
        
        // End the widget:page element
        
        writer.ignorableWhitespace(indent);
        writer.endElement(qName(JW.PAGE));
    }
    
    /**
     * Writes one full widget element and records its node id under the viewlet's id. Every check
     * that can throw (root services, web UI and service roots, and memento parsing) runs before
     * the widget element is opened, so those failures leave no partial widget in the output. The
     * widget counter advances only after those checks pass.
     */
    private void writeWidget(Viewlet viewlet, Dashboard dashboardItem, String indent)
        throws IOException, SAXException {

        String definitionId = viewlet.getDefinitionId();
        // Uses the first locale from ClientMessages to look up the viewlet definition; the
        // definition is used below only for the title fallback.
        Locale locale = (Locale)ClientMessages.getLocales().nextElement();
        ViewletDefinitionDTO definition = ViewletRegistry.getViewletDefinition(definitionId, null, locale);
        // The lookup uses the viewlet's id as it is before any reassignment at the end of this
        // method.
        ViewletContributorInfo contributorInfo = contributorInfoByViewletId.get(viewlet.getId());
        RootServicesUtil.IStatus status;
        
        String origin = viewlet.getOrigin();
        if (origin != null && origin.startsWith("1.0.0.1:") && origin.length() > 8) {
        	origin = origin.substring(8);
        }
        else {
        	origin = null;
        }
        boolean isRemoteViewlet = origin != null;

        RootServicesUtil rootServices;
        if (isRemoteViewlet) {
	        // A remote origin gets its own root-services instance, whose document must load
	        // successfully; otherwise a RuntimeException carries the status exception as its
	        // cause.
	        rootServices = RootServicesUtil.instance(origin);
	        status = rootServices.initRootServicesDoc();
	        if (!status.isOK())
	        {
	            String msg = NLS.bind(Messages.getClientString("DashboardTransformer.error.rootservices"), origin);
	            throw new RuntimeException(msg, status.getException());
	        }
        }
        else {
	        // Local viewlets use the JTS root services only when moving is enabled and the
	        // definition id is in JTS_VIEWLET_IDS; all others use the local root services.
	        if (this.moveViewlets && JTS_VIEWLET_IDS.contains(definitionId)) {
	        	rootServices = this.jtsRootServices;
	        } else {
	        	rootServices = this.localRootServices;
	        }
        }
        String webUIRoot = rootServices.getViewletWebUIRoot();
        if (webUIRoot == null)
        {
            // The error message names localhost for local viewlets and the origin text for remote
            // ones.
            String nns = origin == null ? "localhost" : origin;
            String msg = NLS.bind(Messages.getClientString("DashboardTransformer.error.elem"), nns, "jd:viewletWebUIRoot");
            throw new IllegalArgumentException(msg);
        }
        // A missing service root is rejected just like a missing web UI root, although only
        // webUIRoot is used further on.
        String serviceRoot = rootServices.getViewletServiceRoot();
        if (serviceRoot == null) {
            String nns = origin == null ? "localhost" : origin;
            String msg = NLS.bind(Messages.getClientString("DashboardTransformer.error.elem"), nns, "jd:viewletServiceRoot");
            throw new IllegalArgumentException(msg);
        }

        /*
         *  Sanity check the viewlet's memento
         */

        String rawMemento = viewlet.getRawMemento();
        if (rawMemento != null) {
            try {
                // Occurrences of undefined become null before parsing, so mementos containing that
                // bare word can still be parsed as JSON; the parse result is discarded here and
                // the memento is parsed again below.
                rawMemento = rawMemento.replace("undefined", "null"); //$NON-NLS-1$ //$NON-NLS-2$
                JSONObject.parse(new StringReader(rawMemento));
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid memento in viewlet \"" + viewlet.getTitle() + "\" of dashboard \"" + dashboardItem.getTitle() + "\" (" + rawMemento + ")");
            }
        }

        /*
         *  Sanity check the viewlet's user memento
         */

        if (contributorInfo != null) {
	        String rawUserMemento = contributorInfo.getMemento();
	        // A blank user memento is not checked, matching the later step that treats it as
	        // absent.
	        if (rawUserMemento != null && rawUserMemento .trim().length() > 0) {
	            try {
	            	rawUserMemento = rawUserMemento.replace("undefined", "null"); //$NON-NLS-1$ //$NON-NLS-2$
	            	JSONObject.parse(new StringReader(rawUserMemento));
	            } catch (Exception e) {
	                throw new IllegalArgumentException("Invalid user memento in viewlet \"" + viewlet.getTitle() + "\" of dashboard \"" + dashboardItem.getTitle() + "\" (" + rawUserMemento + ")");
	            }
	        }
        }

        /*
         * Write the widget
         */
         
        // Start the widget:widget element
        String widgetId = WIDGET_ID_PREFIX + widgetIdCounter[0]++;
        // The widget id is taken only after every check has passed; with ignoreErrors set, a
        // viewlet that fails a check therefore does not use up a number.
        String childIndent = indent + INDENT;
        
        writer.ignorableWhitespace(indent);
        List<Attribute> attrs = attr(RDF_NODE_ID, widgetId);
        writer.startElement(WIDGET_NAMESPACE, localName(JW.WIDGET), qName(JW.WIDGET), attrs);
        writer.ignorableWhitespace(NEWLINE);
        
        // Write the dc:title element

        writer.ignorableWhitespace(childIndent);
        writer.startElement(qName(DC.TITLE));
        String title = viewlet.getTitle();
        // A viewlet without its own title falls back to the definition's name from the registry.
        if (title == null)
        	title = definition.getName();
        writer.characters(xmlSafe(title), false);
        writer.endElement(qName(DC.TITLE));
            
        // Write the widget:custom-title element

        writer.ignorableWhitespace(childIndent);
        writer.startElement(qName(JW.CUSTOM_TITLE));
        writer.characters(xmlSafe(Boolean.toString(viewlet.isUserTitle())), false);
        writer.endElement(qName(JW.CUSTOM_TITLE));

        // Write the dc:type element
        
        writer.ignorableWhitespace(childIndent);
        writer.startElement(qName(DC.TYPE));
        writer.characters(xmlSafe("com.ibm.team.dashboard.viewlet"), false);
        writer.endElement(qName(DC.TYPE));
        
        // The collapsed element is written only when contributor info exists and explicitly sets
        // the collapsed flag.
        if (contributorInfo != null && contributorInfo.isSetCollapsed()) {
            // Write widget:collapsed element
            writer.ignorableWhitespace(childIndent);
            writer.startElement(qName(JW.COLLAPSED));
            writer.characters(xmlSafe(Boolean.toString(contributorInfo.isCollapsed())), false);
            writer.endElement(qName(JW.COLLAPSED));
        }
        
        // Write the widget:definition element
        
        String definitionUrl = null;
        // applicationUrl, when set, replaces the root-services web UI root as the base of the
        // definition URL.
        if (this.applicationUrl != null) {
	        definitionUrl = URLUtil.getViewletDefinitionURL(definitionId, this.applicationUrl);
        }
        else {
	        definitionUrl = URLUtil.getViewletDefinitionURL(definitionId, webUIRoot);
        }
        writer.ignorableWhitespace(childIndent);
        attrs = attr(RDF.RESOURCE, definitionUrl);
        writer.startElement(WIDGET_NAMESPACE, localName(JW.DEFINITION), qName(JW.DEFINITION), attrs);
        writer.endElement(qName(JW.DEFINITION));
        
        // Write the widget:icon element
        
        String iconUrl = viewlet.getIcon();
        // An icon with no :// is not treated as an absolute URL and is replaced by a URL built
        // from the definition id; for example, icon.gif is replaced, while any value containing
        // :// is kept as it is.
        if (iconUrl == null || iconUrl.indexOf("://") == -1) {
	        if (this.applicationUrl != null) {
		        iconUrl = URLUtil.getViewletIconURL(definitionId, this.applicationUrl);
	        }
	        else {
		        iconUrl = URLUtil.getViewletIconURL(definitionId, webUIRoot);
	        }
        }
        writer.ignorableWhitespace(childIndent);
        attrs = attr(RDF.RESOURCE, iconUrl);
        writer.startElement(WIDGET_NAMESPACE, localName(JW.ICON), qName(JW.ICON), attrs);
        writer.endElement(qName(JW.ICON));
        
        // Write the widget:memento element
        
        String memento = viewlet.getRawMemento();
        String userMemento = null;
        // A whitespace-only user memento is set to null here, so it neither creates nor changes
        // the memento element.
        if (contributorInfo != null) {
        	userMemento = contributorInfo.getMemento();
        	if (userMemento != null && userMemento.trim().length() == 0)
        		userMemento = null;
        }
        
        // The memento element is written only when at least one of the two mementos exists; when
        // only the user memento exists, it starts from an empty object.
        if (memento != null || userMemento != null) {
        	JSONObject jsonObj = null;
        	
        	// Write the memento
        	if (memento != null) {
            	memento = memento.replace("undefined", "null"); //$NON-NLS-1$ //$NON-NLS-2$
            	jsonObj = JSONObject.parse(new StringReader(memento));
            	
            	// For the query viewlet on a project-level dashboard whose memento has query string ids
            	// but no query item ids, add the projectAreaItemId element.
                if (definitionId.equals("com.ibm.team.workitem.viewlet.queries") &&
            		dashboardItem.getScope().getValue() == 0 &&
            		jsonObj.containsKey("queryStringIds") &&
            		!jsonObj.containsKey("queryItemIds")) {

            		IItemHandle processAreaHandle = dashboardItem.getProcessArea();
                    if (processAreaHandle != null) {
                    	jsonObj.put("projectAreaItemId", processAreaHandle.getItemId().getUuidValue());
                    }
                }
        	}
        	
        	// Write the user memento
        	if (userMemento != null) {
        		// Merge the user memento into the viewlet memento
        		if (jsonObj == null)
        			jsonObj = new JSONObject();
        		userMemento = userMemento.replace("undefined", "null"); //$NON-NLS-1$ //$NON-NLS-2$
        		JSONObject userObj = JSONObject.parse(new StringReader(userMemento));
        		// The merge keeps the viewlet memento's values: {"a":1} merged with a user memento
        		// of {"a":2,"b":3} gives {"a":1,"b":3}.
        		Iterator<Map.Entry> iter = userObj.entrySet().iterator();
        		while (iter.hasNext()) {
        			Map.Entry entry = iter.next();
        			String key = (String)entry.getKey();
        			Object value = entry.getValue();
        			// Don't overwrite values that are defined in the viewlet's memento.
        			if (!jsonObj.containsKey(key))
        				jsonObj.put(key, value);
        		}
        	}
        	
	        writer.ignorableWhitespace(childIndent);
	        writer.startElement(qName(JW.MEMENTO));

	        // The merged object is written as one JSON string, which toString(false) produces and
	        // xmlSafe makes safe for element text.
	        writer.characters(xmlSafe(jsonObj.toString(false)), false);
	        writer.endElement(qName(JW.MEMENTO));
        }
       
        // Write the widget:preferences collection element

        List<Preference> prefs = new ArrayList<Preference>(viewlet.getPreferences());
        
        // Each scope and title setting that has been explicitly set is appended as a preference
        // whose name starts with an underscore, after the viewlet's own preferences.
        if (viewlet.isSetScope()) {
	        Scope scope = viewlet.getScope();
	        if (scope != null)
	        	prefs.add(createPreference("_scope", scope.getLiteral()));
        }
        if (viewlet.isSetScopeItem()) {
        	IItemHandle scopeItem = viewlet.getScopeItem();;
        	if (scopeItem != null)
        		prefs.add(createPreference("_scopeItem", scopeItem.getItemId().getUuidValue()));
        }
        if (viewlet.isSetScopeSubteams()) {
        	prefs.add(createPreference("_scopeSubteams", String.valueOf(viewlet.isScopeSubteams())));
        }
        if (viewlet.isSetUserTitle()) {
        	prefs.add(createPreference("_userTitle", String.valueOf(viewlet.isUserTitle())));
        }

        // For work item viewlets on a project-level dashboard with an empty or missing
        // category setting, set the category to the dashboard's project.
        if (dashboardItem.getScope().getValue() == 0 && WORK_ITEM_VIEWLET_IDS.contains(definitionId)) {
            IItemHandle processAreaHandle = dashboardItem.getProcessArea();
            if (processAreaHandle != null) {
            	boolean found = false;
            	Iterator<Preference> iter = prefs.iterator();
            	while (iter.hasNext()) {
            		Preference p = iter.next();
            		String id = p.getId();
            		if (id != null && id.equals("queryCategory")) {
            			found = true;
            			String value = p.getValue();
            			if (value == null || value.length() == 0) {
            				p.setValue(processAreaHandle.getItemId().getUuidValue());
            			}
            			break;
            		}
            	}
            	if (!found) {
            		prefs.add(createPreference("queryCategory", processAreaHandle.getItemId().getUuidValue()));
            	}
            }
        }

        // The preferences element is written whenever the list is non-empty, even if every entry
        // is then skipped for lacking a name.
        if (!prefs.isEmpty()) {
        	writer.ignorableWhitespace(childIndent);
        	attrs = attr(RDF_PARSE_TYPE, RDF_COLLECTION);
        	writer.startElement(WIDGET_NAMESPACE, localName(JW.PREFERENCES), qName(JW.PREFERENCES), attrs);
        	writer.ignorableWhitespace(NEWLINE);

	        Iterator<Preference> iter = prefs.iterator();
	        while (iter.hasNext()) {
	            Preference p = iter.next();
	            
	            // Ignore preferences with no name.
	            if (p.getId() != null && p.getId().length() > 0) {
	            	writePreference(p, childIndent + INDENT);
	            }
	        }

	        writer.ignorableWhitespace(childIndent);
	        writer.endElement(qName(JW.PREFERENCES));
        }
        
        // Write widget:show-background element
        
        if (viewlet.isSetShowBackground()) {

	        writer.ignorableWhitespace(childIndent);
	        writer.startElement(qName(JW.SHOW_BACKGROUND));
	        writer.characters(xmlSafe(Boolean.toString(viewlet.isShowBackground())), false);
	        writer.endElement(qName(JW.SHOW_BACKGROUND));
        }

        // Write widget:trim element
        
        if (viewlet.isSetViewletTrim()) {
        	int trimNum = viewlet.getViewletTrim();
        	// The range check keeps the array lookup inside TRIM_BY_NUMBER; an out-of-range trim
        	// omits the element rather than throwing.
        	if (trimNum >= 0 && trimNum < TRIM_BY_NUMBER.length) {

		        writer.ignorableWhitespace(childIndent);
		        writer.startElement(qName(JW.TRIM));
		        writer.characters(xmlSafe(TRIM_BY_NUMBER[trimNum]), false);
		        writer.endElement(qName(JW.TRIM));
        	}
        }

		// End the widget:widget element
		
		writer.ignorableWhitespace(indent);
		writer.endElement(qName(JW.WIDGET));

		// If more than one widget has the same viewlet id, give this viewlet a new unique id.
		if (widgetIdsByViewletId.containsKey(viewlet.getId())) {
			viewlet.setId(com.ibm.team.repository.common.UUID.generate().getUuidValue());
		}
		widgetIdsByViewletId.put(viewlet.getId(), widgetId);
    }
    
    /**
     * Writes one name/value pair; callers skip preferences without a name, and a null value is
     * written as empty text.
     */
    private void writePreference(Preference pref, String indent)
        throws SAXException {
        
        String childIndent = indent + INDENT;

        // Write the widget:preference element
        
        writer.ignorableWhitespace(indent);
        writer.startElement(qName(JW.PREFERENCE));
        writer.ignorableWhitespace(NEWLINE);
        
        // Write widget:name element
        writer.ignorableWhitespace(childIndent);
        writer.startElement(qName(JW.NAME));
        writer.characters(xmlSafe(pref.getId()), false);
        writer.endElement(qName(JW.NAME));
        
        // Write widget:value element
        writer.ignorableWhitespace(childIndent);
        writer.startElement(qName(JW.VALUE));
        String value = pref.getValue();
        if (value == null)
        	value = new String();
        writer.characters(xmlSafe(value), false);
        writer.endElement(qName(JW.VALUE));
        
        // End the widget:preference element
        
        writer.ignorableWhitespace(indent);
        writer.endElement(qName(JW.PREFERENCE));
    }
    
    /**
     * Writes the layout resource: a type id chosen from the number of columns, followed by the
     * layout data for those columns.
     */
    private void writeLayout(ViewletPage page, String indent)
        throws SAXException {
        
        String childIndent = indent + INDENT;

        // Write the widget:layout-resource element
        
        writer.ignorableWhitespace(indent);
        writer.startElement(qName(JW.LAYOUT_RESOURCE));
        writer.ignorableWhitespace(NEWLINE);
        
        // Write the dc:type element
        
        writer.ignorableWhitespace(childIndent);
        writer.startElement(qName(DC.TYPE));
        String layoutId = null;
        // One column maps to the 1column id and two columns to the 2column id; any other count,
        // including zero or four or more, falls to the 3column id.
        switch (page.getColumns().size()) {
        case 1:
            layoutId = "jazz.ensemble.layout.1column";
            break;
        case 2:
            layoutId = "jazz.ensemble.layout.2column";
            break;
        default:
            layoutId = "jazz.ensemble.layout.3column";
            break;
        }
        writer.characters(xmlSafe(layoutId), false);
        writer.endElement(qName(DC.TYPE));
        
        // Write the widget:data element

        writer.ignorableWhitespace(childIndent);
        writer.startElement(qName(JW.DATA));
        writer.ignorableWhitespace(NEWLINE);

        writeLayoutData(page, childIndent + INDENT);
        
        writer.ignorableWhitespace(childIndent);
        writer.endElement(qName(JW.DATA));
        
        // End the widget:layout-resource element
        
        writer.ignorableWhitespace(indent);
        writer.endElement(qName(JW.LAYOUT_RESOURCE));
    }
    
    /**
     * Writes the columns collection, giving every column the same width as a percentage rounded to
     * two decimals.
     */
    private void writeLayoutData(ViewletPage page, String indent)
        throws SAXException {
        
        String childIndent = indent + INDENT;
        
        // Write the widget:layout-data element
        
        writer.ignorableWhitespace(indent);
        writer.startElement(qName(JW.LAYOUT_DATA));
        writer.ignorableWhitespace(NEWLINE);
        
        // Write the widget:columns collection element
        
        writer.ignorableWhitespace(childIndent);
        List<Attribute> attrs = attr(RDF_PARSE_TYPE, RDF_COLLECTION);
        writer.startElement(WIDGET_NAMESPACE, localName(JW.COLUMNS), qName(JW.COLUMNS), attrs);
        writer.ignorableWhitespace(NEWLINE);
        
        // Write the widget:columns collection items
        
        List columns = page.getColumns();
        // Widths are split evenly: three columns give 100/3 = 33.333..., times 100 is 3333.33,
        // which rounds to 3333 and divides back to 33.33. With no columns the loop below never
        // runs, so the width is not written.
        float width = 100f / columns.size();
        width = Math.round(width * 100f) / 100f;
        
        Iterator iter = columns.iterator();
        while(iter.hasNext()) {
            Column column = (Column)iter.next();
            writeColumn(column, width, childIndent + INDENT);
        }
        
        // End the widget:columns element
        
        writer.ignorableWhitespace(childIndent);
        writer.endElement(qName(JW.COLUMNS));
        
        // End the widget:layout-data element
        
        writer.ignorableWhitespace(indent);
        writer.endElement(qName(JW.LAYOUT_DATA));
    }
    
    /**
     * Writes one column's width and its list of widget references, in the column's viewlet order.
     */
    private void writeColumn(Column column, float width, String indent)
        throws SAXException {
        
        String childIndent = indent + INDENT;
        
        // Write the widget:column element

        writer.ignorableWhitespace(indent);
        writer.startElement(qName(JW.COLUMN));
        writer.ignorableWhitespace(NEWLINE);
        
        // Write the widget:width element
        
        writer.ignorableWhitespace(childIndent);
        writer.startElement(qName(JW.WIDTH));
        writer.characters(xmlSafe(String.valueOf(width)), false);
        writer.endElement(qName(JW.WIDTH));
        
        // Write the widget:widgets collection element
        
        writer.ignorableWhitespace(childIndent);
        List<Attribute> attrs = attr(RDF_PARSE_TYPE, RDF_COLLECTION);
        writer.startElement(WIDGET_NAMESPACE, localName(JW.WIDGETS), qName(JW.WIDGETS), attrs);
        writer.ignorableWhitespace(NEWLINE);
        
        // Write the widget:widgets collection items
        
        Iterator<Viewlet> iter = column.getViewlets().iterator();
        while (iter.hasNext()) {
            Viewlet viewlet = iter.next();
            // Viewlets that have no recorded widget id, such as ones skipped under ignoreErrors,
            // are left out of the column.
            if (widgetIdsByViewletId.get(viewlet.getId()) != null)
            	writeWidgetReference(viewlet, childIndent + INDENT);
        }
        
        // End the widget:widgets element
        
        writer.ignorableWhitespace(childIndent);
        writer.endElement(qName(JW.WIDGETS));
        
        // End the widget:column element
        
        writer.ignorableWhitespace(indent);
        writer.endElement(qName(JW.COLUMN));
    }
    
    /**
     * Writes an empty widget element whose rdf:nodeID matches the one on the full widget written
     * earlier, which is how the layout points to that widget.
     */
    private void writeWidgetReference(Viewlet viewlet, String indent) throws SAXException {
        writer.ignorableWhitespace(indent);
        List<Attribute> attrs = attr(RDF_NODE_ID, widgetIdsByViewletId.get(viewlet.getId()));
        writer.startElement(WIDGET_NAMESPACE, localName(JW.WIDGET), qName(JW.WIDGET), attrs);
        writer.endElement(qName(JW.WIDGET));
    }
    
    // Utility methods
    
    private static List<Attribute> attr(URI uri, String value) {
        // Returns a new one-element list holding the attribute's qualified name and its value
        // passed through xmlSafe.
        List<Attribute> attrs = new ArrayList<Attribute>();
        attrs.add(new Attribute(qName(uri), xmlSafe(value)));
        return attrs;
    }
    
    private static Preference createPreference(String id, String value) {
    	// Builds a standalone preference through the factory; it is added only to the caller's
    	// local list and not to the viewlet.
    	Preference pref = DashboardFactory.eINSTANCE.createPreference();
    	pref.setId(id);
    	pref.setValue(value);
    	return pref;
    }
    
	/**
	 * Takes the text after the last '#', or after the last '/' when there is no '#'; for example,
	 * RDF_PARSE_TYPE gives parseType.
	 */
	private static String localName(URI uri) {
		String text = uri.toString();
		int index = text.lastIndexOf('#');
		if (index == -1) index = text.lastIndexOf('/');
		return text.substring(index + 1);
	}

	/**
	 * Splits the URI the same way as localName, keeping the separator with the namespace, and
	 * looks up its prefix, so RDF_PARSE_TYPE becomes rdf:parseType. The namespace must be one of
	 * the four keys in PREFIX_BY_NS to get a real prefix.
	 */
	private static String qName(URI uri) {
		String text = uri.toString();
		int index = text.lastIndexOf('#');
		if (index == -1) index = text.lastIndexOf('/');
		String ns = text.substring(0, index + 1);
		String localName = text.substring(index + 1);
		String prefix = PREFIX_BY_NS.get(ns);
		return prefix + ':' + localName;
	}
}
