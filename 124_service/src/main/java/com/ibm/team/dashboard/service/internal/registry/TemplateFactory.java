/*
 * Turns a contributed dashboard template, read as a tree of structured elements, into RDF/XML text
 * describing a dashboard with its pages, widgets, preferences and column layout. newTemplate
 * resets the id counters, points the writer at an in-memory buffer and calls writeDashboard, which
 * descends through writePage, writeWidget, writePreference, writeLayout, writeLayoutData,
 * writeColumn and writeWidgetReference, each writing its elements one tab deeper than its caller.
 * The writer and the three counters are instance fields shared by all these methods, so an
 * instance builds one template at a time. Widget nodes and the layout's references to them are
 * numbered from separate counters that advance in the same page, column, viewlet order, and static
 * helpers build prefixed names and memento JSON.
 */
package com.ibm.team.dashboard.service.internal.registry;

import static com.ibm.team.jfs.app.xml.util.XmlUtil.xmlSafe;

import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.dashboard.common.internal.dto.ViewletAudienceDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.service.internal.Messages;
import com.ibm.team.dashboard.service.internal.names.JDB;
import com.ibm.team.dashboard.service.internal.names.JW;
import com.ibm.team.jfs.app.rdf.names.DC;
import com.ibm.team.jfs.app.rdf.names.RDF;
import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.app.xml.util.XmlWriter.Attribute;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.galbenia.ensemble.catalog.internal.registry.IStructuredElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class TemplateFactory {

    /**
     * Attribute names read from the contributed template elements, not attributes of the generated
     * XML.
     */
    private static final String ATTR_BACKGROUND = "background";
    private static final String ATTR_ICON = "icon";
    private static final String ATTR_ID = "id";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_TITLE = "title";
    private static final String ATTR_TRIM = "trim";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_VALUE = "value";

    /**
     * Child element names looked up with getChildren on the contributed template tree.
     */
    private static final String ELEM_COLUMN = "column";
    private static final String ELEM_MEMENTO = "memento";
    private static final String ELEM_PREFERENCE = "preference";
    private static final String ELEM_PROPERTY = "property";
    private static final String ELEM_VALUE = "value";
    private static final String ELEM_VIEWLET = "viewlet";
    private static final String ELEM_PAGE = "page";

    /**
     * Values of a property's type attribute that castJson turns into numbers or booleans; any
     * other type, or none, keeps the text as a string.
     */
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_INT = "int";

    /**
     * Each nesting level of the output adds one INDENT, and a NEWLINE follows each opening tag
     * that has children.
     */
    private static final String INDENT = "\t"; //$NON-NLS-1$
    private static final String NEWLINE = "\n"; //$NON-NLS-1$
    /**
     * Page ids and widget ids share this prefix but go into different attributes, rdf:ID for pages
     * and rdf:nodeID for widgets, so "_1" can appear once as each.
     */
    private static final String PAGE_ID_PREFIX = "_"; //$NON-NLS-1$
    private static final String WIDGET_ID_PREFIX = "_"; //$NON-NLS-1$

    /**
     * Token inside the four patterns below that writeWidget replaces with the viewlet's definition
     * id before wrapping the result with variable.
     */
    private static final String VAR_VIEWLET_DEFINITION_ID = "${viewlet-definition-id}"; //$NON-NLS-1$
    private static final String VAR_VIEWLET_DEFINITION_URL = "viewlet-definition-url:${viewlet-definition-id}"; //$NON-NLS-1$
    private static final String VAR_VIEWLET_DEFINITION_JTS_URL = "viewlet-definition-jts-url:${viewlet-definition-id}"; //$NON-NLS-1$
    private static final String VAR_VIEWLET_ICON_URL = "viewlet-icon-url:${viewlet-definition-id}"; //$NON-NLS-1$
    private static final String VAR_VIEWLET_ICON_JTS_URL = "viewlet-icon-jts-url:${viewlet-definition-id}"; //$NON-NLS-1$

    private static final String RDF_COLLECTION = "Collection"; //$NON-NLS-1$

    /**
     * The one definition id that writeWidget may still emit when the registry has no definition
     * for it, provided the id is also in jtsViewletIds.
     */
    private static final String WELCOME_DEFINITION_ID = "com.ibm.team.dashboard.viewlets.web.welcome"; //$NON-NLS-1$

    /**
     * Attribute URIs in the RDF namespace, built in the static block because the URI constructor
     * throws a checked exception.
     */
    private static URI RDF_NODE_ID = null;
    private static URI RDF_PARSE_TYPE = null;

    /**
     * Maps each namespace URI, ending in '#' or '/', to the prefix that qName puts in front of
     * local names; writeDashboard declares every entry on the root element.
     */
    private static final Map<String, String> PREFIX_BY_NS;

    private static final Log LOG = LogFactory.getLog(TemplateFactory.class);

    static {
        // Wrapped in a synchronized map because the map is static and shared by every instance; it
        // is only read after this block.
        PREFIX_BY_NS = Collections.synchronizedMap(new HashMap<String, String>());
        PREFIX_BY_NS.put("http://purl.org/dc/terms/", "dc"); //$NON-NLS-1$ //$NON-NLS-2$
        PREFIX_BY_NS.put("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/", "jdb"); //$NON-NLS-1$ //$NON-NLS-2$
        PREFIX_BY_NS.put("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", "jw"); //$NON-NLS-1$ //$NON-NLS-2$
        PREFIX_BY_NS.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf"); //$NON-NLS-1$ //$NON-NLS-2$

        try {
            RDF_NODE_ID = new URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#nodeID"); //$NON-NLS-1$
            RDF_PARSE_TYPE = new URI("http://www.w3.org/1999/02/22-rdf-syntax-ns#parseType"); //$NON-NLS-1$
        } catch (URISyntaxException e) {
            LOG.error("Error initializing dashboard template factory", e); //$NON-NLS-1$
        }
    }

    /**
     * Replaced by each newTemplate call, so the write methods always target the current call's
     * buffer.
     */
    private XmlWriter writer;
    /**
     * Supplies the default team, project area and contributor that writeWidget puts into scope
     * preferences; never null after the constructor.
     */
    private ScopeDefaults scopeDefaults;
    /**
     * Ids of viewlets that get the JTS flavour of definition and icon URL variables; never null
     * after the constructor.
     */
    private Set<String> jtsViewletIds;

    /**
     * Single-element arrays used as mutable counters, reset to 1 at the start of each newTemplate
     * call and post-incremented when an id is taken, so the first page and first widget get "_1".
     */
    private int pageIdCounter[];
    private int widgetIdCounter[];
    private int widgetIdRefCounter[];

    public TemplateFactory() {
        this(null, null);
    }

    public TemplateFactory(ScopeDefaults scopeDefaults) {
        this(scopeDefaults, null);
    }

    public TemplateFactory(ScopeDefaults scopeDefaults, Set<String> jtsViewletIds) {
        setScopeDefaults(scopeDefaults);
        setJtsViewletIds(jtsViewletIds);
    }

    /**
     * Builds one template: resets counters, writes the whole document into memory, then copies the
     * element's id and localized title into a Template along with the XML text. A SAXException
     * from the writer propagates and no Template is returned.
     */
    public Template newTemplate(IStructuredElement elem, Locale locale) throws IOException, SAXException {
        // The counters are not reset between pages, so ids stay unique across the whole document;
        // a second page whose first widget follows three earlier widgets starts at "_4".
        this.pageIdCounter = new int[] { 1 };
        this.widgetIdCounter = new int[] { 1 };
        this.widgetIdRefCounter = new int[] { 1 };

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer = new XmlWriter(out);
        writeDashboard(elem, locale);
        out.close();

        Template template = new Template();
        template.setId(elem.getAttribute(ATTR_ID));
        template.setName(elem.getAttribute(locale, ATTR_TITLE));
        // The buffered bytes are decoded as UTF-8 to produce the template content string.
        template.setContent(out.toString("UTF-8")); //$NON-NLS-1$
        return template;
    }

    /**
     * A null set is replaced by an empty one so writeWidget can call contains without a null
     * check; every viewlet then uses the non-JTS URL variables.
     */
    public void setJtsViewletIds(Set<String> jtsViewletIds) {
        if (jtsViewletIds == null) {
            jtsViewletIds = Collections.emptySet();
        }
        this.jtsViewletIds = jtsViewletIds;
    }

    /**
     * A null argument is replaced with a fresh ScopeDefaults so writeWidget can call its getters
     * without a null check.
     */
    public void setScopeDefaults(ScopeDefaults scopeDefaults) {
        if (scopeDefaults == null) {
            scopeDefaults = new ScopeDefaults();
        }
        this.scopeDefaults = scopeDefaults;
    }

    /**
     * Writes the root dashboard element with its title, type, scope relation, optional template id
     * and the collection of pages, one writePage call per page child in document order.
     */
    private void writeDashboard(IStructuredElement elem, Locale locale) throws SAXException {
        writer.startDocument();
        {
            // An empty rdf:about makes the dashboard the resource described by the document
            // itself.
            List<Attribute> attrs = attr(RDF.ABOUT, "");
            writer.startElement("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/", localName(JDB.DASHBOARD), qName(JDB.DASHBOARD), attrs); //$NON-NLS-1$

            {
                // Declares every namespace prefix known to qName, so each prefixed name written
                // below resolves.
                for (Iterator<Map.Entry<String, String>> iter = PREFIX_BY_NS.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry<String, String> entry = iter.next();
                    writer.startPrefixMapping(entry.getValue(), entry.getKey());
                }
            }
            {
                writer.ignorableWhitespace(NEWLINE);

                writer.ignorableWhitespace(INDENT);
                writer.startElement(qName(DC.TITLE));
                writer.characters(xmlSafe(elem.getAttribute(locale, ATTR_TITLE)), false);
                writer.endElement(qName(DC.TITLE));

                writer.ignorableWhitespace(INDENT);
                writer.startElement(qName(DC.TYPE));
                String type;
                // Maps the template's type attribute to a dashboard type: "mini" becomes the mini
                // dashboard type; no type, "contributor", "project" or "team" all become the plain
                // dashboard type; any other value is written unchanged.
                String templateType = elem.getAttribute(ATTR_TYPE);
                if ("mini".equals(templateType)) { //$NON-NLS-1$
                    type = "com.ibm.team.dashboard.mini"; //$NON-NLS-1$
                } else if (templateType == null || templateType.equals("contributor") || //$NON-NLS-1$
                        templateType.equals("project") || //$NON-NLS-1$
                        templateType.equals("team")) { //$NON-NLS-1$
                    type = "com.ibm.team.dashboard"; //$NON-NLS-1$
                } else {
                    type = templateType;
                }
                writer.characters(xmlSafe(type), false);
                writer.endElement(qName(DC.TYPE));

                writer.ignorableWhitespace(INDENT);
                // The relation points at a placeholder, written as ${scope-url} by variable,
                // rather than a concrete URL.
                attrs = attr(RDF.RESOURCE, variable("scope-url")); //$NON-NLS-1$
                writer.startElement("http://purl.org/dc/terms/", localName(DC.RELATION), qName(DC.RELATION), attrs); //$NON-NLS-1$
                writer.endElement(qName(DC.RELATION));

                String id = elem.getAttribute(ATTR_ID);
                // The template id element is written only when the contributed element has an id
                // attribute.
                if (id != null) {
                    writer.ignorableWhitespace(INDENT);
                    writer.startElement(qName(JDB.TEMPLATE_ID));
                    writer.characters(xmlSafe(id), false);
                    writer.endElement(qName(JDB.TEMPLATE_ID));
                }

                writer.ignorableWhitespace(INDENT);
                // rdf:parseType="Collection" makes the child page nodes an ordered RDF list, so
                // page order in the output follows the order of page children in the template.
                attrs = attr(RDF_PARSE_TYPE, RDF_COLLECTION);
                writer.startElement("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", localName(JW.PAGES), qName(JW.PAGES), attrs); //$NON-NLS-1$
                {
                    writer.ignorableWhitespace(NEWLINE);

                    {
                        IStructuredElement pages[] = elem.getChildren(ELEM_PAGE);
                        for (IStructuredElement page : pages) {
                            writePage(page, locale, INDENT + INDENT);
                        }
                    }

                    writer.ignorableWhitespace(INDENT);
                }
                writer.endElement(qName(JW.PAGES));
            }
            writer.endElement(qName(JDB.DASHBOARD));
        }
        writer.endDocument();
    }

    /**
     * Writes one page: its title, its widgets gathered from every column, then its layout. Widgets
     * are written before the layout, so within a page the widget counter advances before the
     * reference counter does, in matching column-then-viewlet order.
     */
    private void writePage(IStructuredElement elem, Locale locale, String indent) throws SAXException {
        String childIndent = indent + INDENT;

        writer.ignorableWhitespace(indent);
        // Takes the current page number and advances it; pages without a usable title still
        // consume a number.
        List<Attribute> attrs = attr(RDF.ID, PAGE_ID_PREFIX + pageIdCounter[0]++);
        writer.startElement("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", localName(JW.PAGE), qName(JW.PAGE), attrs); //$NON-NLS-1$
        {
            writer.ignorableWhitespace(NEWLINE);

            {
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(DC.TITLE));
                writer.characters(xmlSafe(elem.getAttribute(locale, ATTR_TITLE)), false);
                writer.endElement(qName(DC.TITLE));
            }

            {
                writer.ignorableWhitespace(childIndent);
                attrs = attr(RDF_PARSE_TYPE, RDF_COLLECTION);
                writer.startElement("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", localName(JW.WIDGETS), qName(JW.WIDGETS), attrs); //$NON-NLS-1$
                {
                    writer.ignorableWhitespace(NEWLINE);

                    {
                        // Widgets from all columns are flattened into one list here; the column
                        // grouping is recorded separately in the layout written below.
                        IStructuredElement columns[] = elem.getChildren(ELEM_COLUMN);
                        for (IStructuredElement column : columns) {
                            IStructuredElement widgets[] = column.getChildren(ELEM_VIEWLET);
                            for (IStructuredElement widget : widgets) {
                                writeWidget(widget, locale, childIndent + INDENT);
                            }
                        }
                    }

                    writer.ignorableWhitespace(childIndent);
                }
                writer.endElement(qName(JW.WIDGETS));
            }

            {
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(JW.LAYOUT_PROPERTY));
                {
                    writer.ignorableWhitespace(NEWLINE);

                    {
                        writeLayout(elem, childIndent + INDENT);
                    }

                    writer.ignorableWhitespace(childIndent);
                }
                writer.endElement(qName(JW.LAYOUT_PROPERTY));
            }

            writer.ignorableWhitespace(indent);
        }
        writer.endElement(qName(JW.PAGE));
    }

    /**
     * Writes one widget node, or nothing when the definition id does not resolve, with title,
     * type, definition and icon references, an optional memento, preferences, and optional
     * background and trim settings.
     */
    private void writeWidget(IStructuredElement elem, Locale locale, String indent) throws SAXException {
        String definitionId = elem.getAttribute(ATTR_ID);

        // Checked before the registry lookup because it decides both whether the welcome fallback
        // is allowed and which URL variables are used.
        boolean isJtsViewlet = jtsViewletIds.contains(definitionId);
        ViewletDefinitionDTO definition = ViewletRegistry.getViewletDefinition(definitionId, null, locale);
        if (definition == null) {
            // A missing definition is tolerated only for the welcome viewlet listed as a JTS
            // viewlet; any other unknown id is logged and skipped before a widget id is taken, so
            // skipped viewlets leave no gap in the numbering.
            if (!(isJtsViewlet && WELCOME_DEFINITION_ID.equals(definitionId))) {
                LOG.info("Invalid viewlet definition id \"" + definitionId + "\" for viewlet in dashboard template declared from " //$NON-NLS-1$ //$NON-NLS-2$
                        + elem.getContributor());
                return;
            }
            // Builds a minimal definition for the welcome viewlet with just its id and a localized
            // name, enough for the title fallback below.
            definition = DtoFactory.eINSTANCE.createViewletDefinitionDTO();
            definition.setId(definitionId);
            definition.setName(Messages.getClientString("TemplateFactory.viewlet.welcome")); //$NON-NLS-1$
        }

        String childIndent = indent + INDENT;

        writer.ignorableWhitespace(indent);
        // Takes the next widget number; writeWidgetReference in the layout takes numbers from its
        // own counter in the same order.
        List<Attribute> attrs = attr(RDF_NODE_ID, WIDGET_ID_PREFIX + widgetIdCounter[0]++);
        writer.startElement("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", localName(JW.WIDGET), qName(JW.WIDGET), attrs); //$NON-NLS-1$
        {
            writer.ignorableWhitespace(NEWLINE);

            {
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(DC.TITLE));
                // A title given on the viewlet element wins; otherwise the definition's name is
                // used.
                String title = elem.getAttribute(locale, ATTR_TITLE);
                if (title == null) {
                    title = definition.getName();
                }
                writer.characters(xmlSafe(title), false);
                writer.endElement(qName(DC.TITLE));

                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(JW.CUSTOM_TITLE));
                writer.characters(xmlSafe(Boolean.toString(title != null)), false);
                writer.endElement(qName(JW.CUSTOM_TITLE));
            }

            {
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(DC.TYPE));
                writer.characters(xmlSafe("com.ibm.team.dashboard.viewlet"), false); //$NON-NLS-1$
                writer.endElement(qName(DC.TYPE));
            }

            {
                writer.ignorableWhitespace(childIndent);
                // For id "a.b" the definition reference becomes ${viewlet-definition-url:a.b}, or
                // ${viewlet-definition-jts-url:a.b} for a JTS viewlet.
                String varName = isJtsViewlet ? VAR_VIEWLET_DEFINITION_JTS_URL : VAR_VIEWLET_DEFINITION_URL;
                String replaceStr = variable(varName.replace(VAR_VIEWLET_DEFINITION_ID, definitionId));
                attrs = attr(RDF.RESOURCE, replaceStr);
                writer.startElement("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", localName(JW.DEFINITION), qName(JW.DEFINITION), attrs); //$NON-NLS-1$
                writer.endElement(qName(JW.DEFINITION));
            }

            {
                writer.ignorableWhitespace(childIndent);
                // An explicit icon attribute is written as given; otherwise an icon URL variable
                // is built the same way as the definition URL above.
                String icon = elem.getAttribute(locale, ATTR_ICON);
                if (icon == null) {
                    String varName = isJtsViewlet ? VAR_VIEWLET_ICON_JTS_URL : VAR_VIEWLET_ICON_URL;
                    icon = variable(varName.replace(VAR_VIEWLET_DEFINITION_ID, definitionId));
                }
                attrs = attr(RDF.RESOURCE, icon);
                writer.startElement("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", localName(JW.ICON), qName(JW.ICON), attrs); //$NON-NLS-1$
                writer.endElement(qName(JW.ICON));
            }

            // Only the first memento child is used; its properties are converted to JSON and
            // written as escaped text of the memento element.
            IStructuredElement mementos[] = elem.getChildren(ELEM_MEMENTO);
            if (mementos.length > 0) {
                JSONObject json = new JSONObject();
                putJSONProperties(mementos[0], json, locale);
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(JW.MEMENTO));
                writer.characters(xmlSafe(json.toString(false)), false);
                writer.endElement(qName(JW.MEMENTO));
            }

            List<String[]> prefs = new ArrayList<String[]>();
            // Scope preferences are added only for scope-sensitive definitions, and they come
            // before the preferences declared on the viewlet element.
            if (definition.isScopeSensitive()) {
                String scope = null;
                String scopeItemId = null;
                ViewletAudienceDTO appliesToDTO = definition.getAppliesTo();
                if (appliesToDTO != null) {
                    // Audience 0 always picks the default team; 1 and 2 pick the default team when
                    // there is one, otherwise the default project; 3 picks the default
                    // contributor; any other value picks no scope.
                    switch (appliesToDTO.getValue()) {
                    case 0:
                        scope = Scope.TEAM_AREA_LITERAL.getLiteral();
                        scopeItemId = scopeDefaults.getDefaultTeam();
                        break;
                    case 1:
                    case 2:
                        if (scopeDefaults.getDefaultTeam() != null) {
                            scope = Scope.TEAM_AREA_LITERAL.getLiteral();
                            scopeItemId = scopeDefaults.getDefaultTeam();
                        } else {
                            scope = Scope.PROJECT_AREA_LITERAL.getLiteral();
                            scopeItemId = scopeDefaults.getDefaultProject();
                        }
                        break;
                    case 3:
                        scope = Scope.CONTRIBUTOR_LITERAL.getLiteral();
                        scopeItemId = scopeDefaults.getDefaultContributor();
                        break;
                    }
                }
                // Both preferences are skipped unless a scope was chosen and the chosen default is
                // set, so a team audience with no default team adds nothing.
                if (scope != null && scopeItemId != null) {
                    prefs.add(new String[] { "_scope", scope }); //$NON-NLS-1$
                    prefs.add(new String[] { "_scopeItem", scopeItemId }); //$NON-NLS-1$
                }
            }
            for (IStructuredElement prefElem : elem.getChildren(ELEM_PREFERENCE)) {
                // Declared preferences are added in document order; a missing id or value is
                // passed on as null.
                prefs.add(new String[] { prefElem.getAttribute(ATTR_ID), prefElem.getAttribute(ATTR_VALUE) });
            }
            // The preferences element is omitted entirely when there are no scope or declared
            // preferences.
            if (!prefs.isEmpty()) {
                writer.ignorableWhitespace(childIndent);
                attrs = attr(RDF_PARSE_TYPE, RDF_COLLECTION);
                writer.startElement("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", localName(JW.PREFERENCES), qName(JW.PREFERENCES), attrs); //$NON-NLS-1$
                {
                    writer.ignorableWhitespace(NEWLINE);

                    {
                        for (String[] pref : prefs) {
                            writePreference(pref[0], pref[1], locale, childIndent + INDENT);
                        }
                    }

                    writer.ignorableWhitespace(childIndent);
                }
                writer.endElement(qName(JW.PREFERENCES));
            }

            String background = elem.getAttribute(ATTR_BACKGROUND);
            if (background != null) {
                // Only the exact, case-sensitive text "true" yields true; any other present value,
                // such as "TRUE" or "yes", writes false.
                boolean value = background.equals(Boolean.toString(true));
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(JW.SHOW_BACKGROUND));
                writer.characters(xmlSafe(Boolean.toString(value)), false);
                writer.endElement(qName(JW.SHOW_BACKGROUND));
            }

            String trim = elem.getAttribute(ATTR_TRIM);
            if (trim != null) {
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(JW.TRIM));
                writer.characters(xmlSafe(trim), false);
                writer.endElement(qName(JW.TRIM));
            }

            writer.ignorableWhitespace(indent);
        }
        writer.endElement(qName(JW.WIDGET));
    }

    /**
     * Writes one name and value pair as a preference element; both strings go through xmlSafe
     * before being written as text.
     */
    private void writePreference(String name, String value, Locale locale, String indent) throws SAXException {
        String childIndent = indent + INDENT;

        writer.ignorableWhitespace(indent);
        writer.startElement(qName(JW.PREFERENCE));
        {
            writer.ignorableWhitespace(NEWLINE);

            {
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(JW.NAME));
                writer.characters(xmlSafe(name), false);
                writer.endElement(qName(JW.NAME));
            }

            {
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(JW.VALUE));
                writer.characters(xmlSafe(value), false);
                writer.endElement(qName(JW.VALUE));
            }

            writer.ignorableWhitespace(indent);
        }
        writer.endElement(qName(JW.PREFERENCE));
    }

    /**
     * Writes the page's layout resource: a layout type chosen from the number of columns, then the
     * layout data with per-column widths and widget references.
     */
    private void writeLayout(IStructuredElement elem, String indent) throws SAXException {
        String childIndent = indent + INDENT;

        writer.ignorableWhitespace(indent);
        writer.startElement(qName(JW.LAYOUT_RESOURCE));
        {
            writer.ignorableWhitespace(NEWLINE);

            {
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(DC.TYPE));
                String layoutId = null;
                // One column gives the one-column layout and two give the two-column layout; any
                // other count, including zero or more than three, gives the three-column layout
                // id.
                switch (elem.getChildren(ELEM_COLUMN).length) {
                case 1:
                    layoutId = "jazz.ensemble.layout.1column"; //$NON-NLS-1$
                    break;
                case 2:
                    layoutId = "jazz.ensemble.layout.2column"; //$NON-NLS-1$
                    break;
                default:
                    layoutId = "jazz.ensemble.layout.3column"; //$NON-NLS-1$
                    break;
                }

                writer.characters(xmlSafe(layoutId), false);
                writer.endElement(qName(DC.TYPE));
            }

            {
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(JW.DATA));
                {
                    writer.ignorableWhitespace(NEWLINE);

                    {
                        writeLayoutData(elem, childIndent + INDENT);
                    }

                    writer.ignorableWhitespace(childIndent);
                }
                writer.endElement(qName(JW.DATA));
            }

            writer.ignorableWhitespace(indent);
        }
        writer.endElement(qName(JW.LAYOUT_RESOURCE));
    }

    /**
     * Writes the ordered collection of columns, giving each column the same width and passing it
     * to writeColumn.
     */
    private void writeLayoutData(IStructuredElement elem, String indent) throws SAXException {
        String childIndent = indent + INDENT;

        writer.ignorableWhitespace(indent);
        writer.startElement(qName(JW.LAYOUT_DATA));
        {
            writer.ignorableWhitespace(NEWLINE);

            writer.ignorableWhitespace(childIndent);
            List<Attribute> attrs = attr(RDF_PARSE_TYPE, RDF_COLLECTION);
            writer.startElement("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", localName(JW.COLUMNS), qName(JW.COLUMNS), attrs); //$NON-NLS-1$
            {
                writer.ignorableWhitespace(NEWLINE);

                {
                    final IStructuredElement columns[] = elem.getChildren(ELEM_COLUMN);
                    // All columns get the same share of the width
                    final float width = 100F / columns.length;
                    for (IStructuredElement column : columns) {
                        writeColumn(column, width, childIndent + INDENT);
                    }
                }

                writer.ignorableWhitespace(childIndent);
            }
            writer.endElement(qName(JW.COLUMNS));

            writer.ignorableWhitespace(indent);
        }
        writer.endElement(qName(JW.LAYOUT_DATA));
    }

    /**
     * Writes one column's width and an ordered collection of references to the widgets it holds.
     */
    private void writeColumn(IStructuredElement elem, float width, String indent) throws SAXException {
        String childIndent = indent + INDENT;

        writer.ignorableWhitespace(indent);
        writer.startElement(qName(JW.COLUMN));
        {
            writer.ignorableWhitespace(NEWLINE);

            {
                writer.ignorableWhitespace(childIndent);
                writer.startElement(qName(JW.WIDTH));
                writer.characters(xmlSafe(String.valueOf(width)), false);
                writer.endElement(qName(JW.WIDTH));
            }

            {
                writer.ignorableWhitespace(childIndent);
                List<Attribute> attrs = attr(RDF_PARSE_TYPE, RDF_COLLECTION);
                writer.startElement("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", localName(JW.WIDGETS), qName(JW.WIDGETS), attrs); //$NON-NLS-1$
                {
                    writer.ignorableWhitespace(NEWLINE);

                    {
                        for (IStructuredElement widget : elem.getChildren(ELEM_VIEWLET)) {
                            String definitionId = widget.getAttribute(ATTR_ID);
                            // Writes a reference only for a viewlet whose id resolves in the
                            // registry under the default locale, or that carries the welcome id;
                            // viewlets failing that test take no reference number.
                            if (ViewletRegistry.getViewletDefinition(definitionId, null, Locale.getDefault()) != null
                                    || WELCOME_DEFINITION_ID.equals(definitionId)) {
                                writeWidgetReference(childIndent + INDENT);
                            }
                        }
                    }

                    writer.ignorableWhitespace(childIndent);
                }
                writer.endElement(qName(JW.WIDGETS));
            }

            writer.ignorableWhitespace(indent);
        }
        writer.endElement(qName(JW.COLUMN));
    }

    /**
     * Writes an empty widget element whose rdf:nodeID points at a widget node written earlier by
     * writeWidget; the nth reference in the document gets "_n".
     */
    private void writeWidgetReference(String indent) throws SAXException {
        writer.ignorableWhitespace(indent);
        List<Attribute> attrs = attr(RDF_NODE_ID, WIDGET_ID_PREFIX + widgetIdRefCounter[0]++);
        writer.startElement("http://galbenia.net/xmlns/prod/jazz/widget/1.0/", localName(JW.WIDGET), qName(JW.WIDGET), attrs); //$NON-NLS-1$
        writer.endElement(qName(JW.WIDGET));
    }

    /**
     * Builds a one-element attribute list with the prefixed attribute name and the escaped value,
     * as the writer's startElement expects.
     */
    private static List<Attribute> attr(URI uri, String value) {
        List<Attribute> attrs = new ArrayList<Attribute>();
        attrs.add(new Attribute(qName(uri), xmlSafe(value)));
        return attrs;
    }

    /**
     * Returns the text after the last '#', or after the last '/' when there is no '#'; the rdf
     * parseType URI gives "parseType".
     */
    private static String localName(URI uri) {
        String str = uri.toString();
        int index = str.lastIndexOf('#');
        if (index == -1) {
            index = str.lastIndexOf('/');
        }
        return str.substring(index + 1);
    }

    /**
     * Splits the URI like localName, keeps the namespace including its separator, and looks up its
     * prefix. For the rdf nodeID URI the namespace ends in '#' and the result is "rdf:nodeID"; a
     * URI such as the dc terms namespace followed by "title" gives "dc:title".
     */
    private static String qName(URI uri) {
        String str = uri.toString();
        int index = str.lastIndexOf('#');
        if (index == -1) {
            index = str.lastIndexOf('/');
        }
        String ns = str.substring(0, index + 1);
        String localName = str.substring(index + 1);
        String prefix = PREFIX_BY_NS.get(ns);
        // String.valueOf turns a namespace missing from PREFIX_BY_NS into the text "null".
        return new StringBuilder(String.valueOf(prefix)).append(':').append(localName).toString();
    }

    /**
     * Converts the text to an Integer, Boolean or Double when the type names one, otherwise
     * returns the text unchanged. Integer and Double throw NumberFormatException for text that
     * does not parse, while Boolean yields false for anything other than "true" ignoring case.
     */
    private static Object castJson(String type, String value) {
        if (TYPE_INT.equals(type)) {
            return new Integer(value);
        }
        if (TYPE_BOOLEAN.equals(type)) {
            return new Boolean(value);
        }
        if (TYPE_DOUBLE.equals(type)) {
            return new Double(value);
        }
        return value;
    }

    /**
     * Adds one JSON entry per property child, keyed by its name attribute. A property with memento
     * children becomes an array of objects built recursively; otherwise value children become an
     * array of cast values; otherwise child properties become a nested object; otherwise the
     * property's own text is cast and stored. For example a property named "count" of type int
     * with text 5 yields "count":5.
     */
    private static void putJSONProperties(IStructuredElement elem, JSONObject json, Locale locale) {
        IStructuredElement properties[] = elem.getChildren(ELEM_PROPERTY);
        for (int i = 0; i < properties.length; i++) {
            IStructuredElement property = properties[i];
            IStructuredElement[] mementos = property.getChildren(ELEM_MEMENTO);
            IStructuredElement[] values = property.getChildren(ELEM_VALUE);
            IStructuredElement[] childProperties = property.getChildren(ELEM_PROPERTY);
            String key = property.getAttribute(ATTR_NAME);
            if (mementos.length > 0) {
                JSONArray array = new JSONArray();
                for (int j = 0; j < mementos.length; j++) {
                    JSONObject child = new JSONObject();
                    putJSONProperties(mementos[j], child, locale);
                    array.add(child);
                }
                // A repeated property name replaces the earlier entry, so the last property with
                // that name wins.
                json.put(key, array);
            } else if (values.length > 0) {
                JSONArray jsonArray = new JSONArray();
                // In the array case the type is read once and applied to every value element.
                String type = property.getAttribute(ATTR_TYPE);
                for (int j = 0; j < values.length; j++) {
                    String value = values[j].getValue(locale);
                    jsonArray.add(castJson(type, value));
                }
                json.put(key, jsonArray);
            } else if (childProperties.length > 0) {
                JSONObject child = new JSONObject();
                // Recursing on the property itself makes its property children the keys of the
                // nested object.
                putJSONProperties(properties[i], child, locale);
                json.put(key, child);
            } else {
                String value = property.getValue(locale);
                // Unlike the array case, the scalar case reads the type attribute with the locale.
                String type = property.getAttribute(locale, ATTR_TYPE);
                json.put(key, castJson(type, value));
            }
        }
    }

    /**
     * Wraps a name in the ${...} placeholder syntax, so "scope-url" becomes ${scope-url}.
     */
    private static String variable(String name) {
        return "${" + name + "}"; //$NON-NLS-1$//$NON-NLS-2$
    }
}
