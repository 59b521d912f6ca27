/*
 * Builds a Dashboard object tree from dashboard RDF/XML with a SAX handler that keeps one stack
 * entry per open element. On each start tag, startElement looks at the object on top of the stack
 * and pushes one of these: a new model object already linked into its parent, a StringBuilder to
 * collect text, a Collection or InlineResourceProperty placeholder, or null for anything it does
 * not recognize. characters appends text to a StringBuilder on top of the stack. endElement pops,
 * and when the popped entry is a StringBuilder it stores the text on the object beneath, chosen by
 * element name. parse runs one pass and returns the root dashboard.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import com.ibm.team.dashboard.service.internal.binding.ColumnImpl;
import com.ibm.team.dashboard.service.internal.binding.Dashboard;
import com.ibm.team.dashboard.service.internal.binding.DashboardImpl;
import com.ibm.team.dashboard.service.internal.binding.LayoutDataImpl;
import com.ibm.team.dashboard.service.internal.binding.LayoutImpl;
import com.ibm.team.dashboard.service.internal.binding.PageImpl;
import com.ibm.team.dashboard.service.internal.binding.PreferenceImpl;
import com.ibm.team.dashboard.service.internal.binding.WidgetImpl;
import com.ibm.team.dashboard.service.internal.binding.WidgetReferenceImpl;
import com.ibm.team.dashboard.service.internal.util.XmlUtil;
import com.ibm.team.jfs.app.xml.PooledXmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse state lives in instance fields, so one instance must not run two parses at the same time.
 */
public class DashboardReader extends DefaultHandler
{
    /**
     * Borrows a SAX reader from the shared pool, runs this handler over the stream, and returns
     * the dashboard built from the root element.
     */
    public Dashboard parse(InputStream in) throws IOException, ParserConfigurationException, SAXException
    {
        // Each call starts with a fresh stack, so entries left by an earlier failed parse cannot
        // leak into this one.
        stack = new Stack();
        PooledXmlReader xmlReaderPool = XmlUtil.getXMLReaderPool();
        XMLReader reader = xmlReaderPool.getReader();
        try
        {
            InputSource input = new InputSource(in);
            reader.setContentHandler(this);
            reader.setErrorHandler(this);
            reader.parse(input);
        }
        finally
        {
            // The handlers and the lexical-handler property are cleared before the reader goes
            // back to the pool, so the pooled reader no longer refers to this handler or its
            // state.
            if (reader != null)
            {
                reader.setDTDHandler(null);
                reader.setContentHandler(null);
                reader.setErrorHandler(null);
                reader.setProperty("http://xml.org/sax/properties/lexical-handler", null);
            }
            xmlReaderPool.returnReader(reader);
        }
        return dashboard;
    }
    
    /**
     * Holds one entry per open element, pushed in startElement and popped in endElement; a null
     * entry marks an ignored element.
     */
    private Stack stack;
    /**
     * Set only when the root element is Dashboard in the dashboard namespace, with its URL taken
     * from the rdf:about attribute.
     */
    private DashboardImpl dashboard;
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // obj stays null unless a branch recognizes the element. The null is still pushed so each
        // pop matches a push, and because no branch matches a null top, the whole subtree under an
        // unknown element is skipped.
        Object obj = null;
        if (uri != null)
        {
            // An empty stack means this is the document's root element. A root with any other name
            // pushes null, and nothing below it is read.
            if (stack.isEmpty())
            {
                if ("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/".equals(uri) && "Dashboard".equals(localName))
                {
                    this.dashboard = new DashboardImpl();
                    // The pages list is created now because the pages Collection built later wraps
                    // the list returned by getPages and adds to it directly.
                    dashboard.setPages(new ArrayList());
                    dashboard.setUrl(attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about"));
                    
                    obj = dashboard;
                }
            }
            else
            {
                // The object on top of the stack is the nearest recognized ancestor, and it alone
                // decides which child names are accepted.
                Object top = stack.peek();
                if (top instanceof DashboardImpl)
                {
                    DashboardImpl dashboard = (DashboardImpl)top;
                    if ("http://purl.org/dc/terms/".equals(uri))
                    {
                        if ("relation".equals(localName))
                        {
                            // relation takes its value from the rdf:resource attribute rather than
                            // from text, so null is pushed for it.
                            dashboard.setRelation(attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"));
                        }
                        else if ("title".equals(localName))
                        {
                            // Text-valued children get a StringBuilder; endElement passes its
                            // content to this dashboard's setter based on the element name.
                            obj = new StringBuilder();
                        }
                        else if ("type".equals(localName))
                        {
                            obj = new StringBuilder();
                        }
                        else if ("source".equals(localName))
                        {
                            obj = new StringBuilder();
                        }
                    }
                    else if ("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/".equals(uri))
                    {
                        if ("templateId".equals(localName))
                        {
                            obj = new StringBuilder();
                        }
                    }
                    else if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri))
                    {
                        if ("pages".equals(localName))
                        {
                            // A list element becomes a Collection that holds the target list and
                            // the single item class it accepts.
                            obj = new Collection(dashboard.getPages(), PageImpl.class);
                        }
                    }
            }
            else if (top instanceof Collection)
            {
                Collection collection = (Collection)top;
                // Items must match both the collection's item class and the element name in the
                // widget namespace. Anything else pushes null and is skipped along with its
                // content.
                if (collection.type == PageImpl.class && "http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri) && "Page".equals(localName))
                {
                    PageImpl page = new PageImpl();
                    // Each new page, column and widget gets its child list before it is pushed,
                    // for the same reason as the dashboard's pages list.
                    page.setWidgets(new ArrayList());
                    collection.list.add(page);

                    obj = page;
                }
                else if (collection.type == ColumnImpl.class && "http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri) && "Column".equals(localName))
                {
                    ColumnImpl column = new ColumnImpl();
                    column.setWidgetReferences(new ArrayList());
                    collection.list.add(column);

                    obj = column;
                }
                else if (collection.type == WidgetImpl.class && "http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri) && "Widget".equals(localName))
                {
                    WidgetImpl widget = new WidgetImpl();
                    // The same Widget element name yields a full WidgetImpl inside a page's
                    // widgets list but only a WidgetReferenceImpl inside a column's widgets list;
                    // the collection's item class decides. Both take their id from rdf:nodeID.
                    widget.setId(attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "nodeID"));
                    widget.setPreferences(new ArrayList());
                    collection.list.add(widget);

                    obj = widget;
                }
                else if (collection.type == WidgetReferenceImpl.class && "http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri) && "Widget".equals(localName))
                {
                    WidgetReferenceImpl widgetReference = new WidgetReferenceImpl();
                    widgetReference.setId(attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "nodeID"));
                    collection.list.add(widgetReference);

                    obj = widgetReference;
                }
                else if (collection.type == PreferenceImpl.class && "http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri) && "Preference".equals(localName))
                {
                    PreferenceImpl preference = new PreferenceImpl();
                    // A preference is added empty; its name and value are filled from text
                    // children when they close.
                    collection.list.add(preference);

                    obj = preference;
                }
            }
            else if (top instanceof PageImpl)
            {
                PageImpl page = (PageImpl)top;
                if ("http://purl.org/dc/terms/".equals(uri))
                {
                    if ("title".equals(localName))
                    {
                        obj = new StringBuilder();
                    }
                }
                else if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri))
                {
                    if ("layout".equals(localName))
                    {
                        // layout holds a nested resource rather than a value, so a marker that
                        // remembers this element's namespace, name and parent page is pushed. The
                        // Layout element inside is then matched against that marker.
                        InlineResourceProperty property = new InlineResourceProperty(uri, localName, page);
                        obj = property;
                    }
                    else if ("widgets".equals(localName))
                    {
                        obj = new Collection(page.getWidgets(), WidgetImpl.class);
                    }
                }
            }
            else if (top instanceof InlineResourceProperty)
            {
                InlineResourceProperty property = (InlineResourceProperty)top;

                // The marker's parent and property name decide which nested resource is expected:
                // a Layout inside a page's layout, or a LayoutData inside a layout's data. Any
                // other element inside pushes null.
                if (property.parent instanceof PageImpl)
                {
                    PageImpl page = (PageImpl)property.parent;
                    if (property.uri.equals("http://galbenia.net/xmlns/prod/jazz/widget/1.0/") && property.localName.equals("layout"))
                    {
                        if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri) && "Layout".equals(localName))
                        {
                            LayoutImpl layout = new LayoutImpl();
                            // The layout is attached to the page at its start tag and then filled
                            // in while it sits on the stack.
                            page.setLayout(layout);
                            obj = layout;
                        }
                    }
                }

                if (property.parent instanceof LayoutImpl)
                {
                    LayoutImpl layout = (LayoutImpl)property.parent;
                    if (property.uri.equals("http://galbenia.net/xmlns/prod/jazz/widget/1.0/") && property.localName.equals("data"))
                    {
                        if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri) && "LayoutData".equals(localName))
                        {
                            LayoutDataImpl layoutData = new LayoutDataImpl();
                            // The columns list is created before pushing so the columns Collection
                            // can wrap it.
                            layoutData.setColumns(new ArrayList());
                            layout.setData(layoutData);
                            obj = layoutData;
                        }
                    }
                }
            }
            else if (top instanceof LayoutImpl)
            {
                LayoutImpl layout = (LayoutImpl)top;
                if ("http://purl.org/dc/terms/".equals(uri))
                {
                    if ("type".equals(localName))
                    {
                        obj = new StringBuilder();
                    }
                }
                else if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri))
                {
                    // data is handled the same way as layout: a marker parented by this layout is
                    // pushed, and the LayoutData inside is recognized through it.
                    if ("data".equals(localName))
                    {
                        InlineResourceProperty property = new InlineResourceProperty(uri, localName, layout);
                        obj = property;
                    }
                }
            }
            else if (top instanceof LayoutDataImpl)
            {
                LayoutDataImpl layoutData = (LayoutDataImpl)top;
                if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri))
                {
                    if ("columns".equals(localName))
                    {
                        obj = new Collection(layoutData.getColumns(), ColumnImpl.class);
                    }
                }
            }
            else if (top instanceof ColumnImpl)
            {
                ColumnImpl column = (ColumnImpl)top;
                if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri))
                {
                    if ("width".equals(localName))
                    {
                        // Width is collected as text and stored as a string without conversion.
                        obj = new StringBuilder();
                    }
                    else if ("widgets".equals(localName))
                    {
                        // A column's widgets list holds references, not full widgets, as the
                        // Collection's item class records.
                        obj = new Collection(column.getWidgetReferences(), WidgetReferenceImpl.class);
                    }
                }
            }
            else if (top instanceof PreferenceImpl)
            {
                if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri))
                {
                    if ("name".equals(localName))
                    {
                        obj = new StringBuilder();
                    }
                    else if ("value".equals(localName))
                    {
                        obj = new StringBuilder();
                    }
                }
            }
            else if (top instanceof WidgetImpl)
            {
                WidgetImpl widget = (WidgetImpl)top;
                if ("http://purl.org/dc/terms/".equals(uri))
                {
                    if ("title".equals(localName))
                    {
                        obj = new StringBuilder();
                    }
                    else if ("type".equals(localName))
                    {
                        obj = new StringBuilder();
                    }
                }
                else if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri))
                {
                    if ("definition".equals(localName))
                    {
                        // definition and icon are read from rdf:resource at the start tag, so null
                        // is pushed and any text inside them is ignored.
                        widget.setDefinition(attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"));
                    }
                    else if ("icon".equals(localName))
                    {
                        widget.setIcon(attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"));
                    }
                    else if ("memento".equals(localName))
                    {
                        obj = new StringBuilder();
                    }
                    else if ("preferences".equals(localName))
                    {
                        // Preferences are collected into the widget's own list, which was created
                        // when the widget was.
                        obj = new Collection(widget.getPreferences(), PreferenceImpl.class);
                    }
                    else if ("trim".equals(localName))
                    {
                        obj = new StringBuilder();
                    }
                }
            }
        }
        }
        // Exactly one push happens per start tag, whatever branch ran.
        stack.push(obj);
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // The pop always happens, keeping the stack in step with element nesting; only a popped
        // StringBuilder leads to further work.
        Object top = stack.pop();
        if (top instanceof StringBuilder)
        {
            
            String value = top.toString();
            
            // The object beneath the text holder is the one that created it in startElement, and
            // the element name picks the setter. Example: a dc:title inside a Page pushed a
            // StringBuilder, and on its end tag the text goes to page.setTitle.
            top = stack.peek();
            // Each name handled here must match a name that created a StringBuilder in
            // startElement for the same parent type, or that element's text is lost.
            if (top instanceof DashboardImpl)
            {
                DashboardImpl dashboard = (DashboardImpl)top;
                if ("http://purl.org/dc/terms/".equals(uri))
                {
                    if ("source".equals(localName))
                    {
                        dashboard.setSource(value);
                    }
                    else if ("title".equals(localName))
                    {
                        dashboard.setTitle(value);
                    }
                    else if ("type".equals(localName))
                    {
                        dashboard.setType(value);
                    }
                }
                else if ("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/".equals(uri) && "templateId".equals(localName))
                {
                    dashboard.setTemplateId(value);
                }
            }
            else if (top instanceof PageImpl)
            {
                PageImpl page = (PageImpl)top;
                if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName))
                {
                    page.setTitle(value);
                }
            }
            else if (top instanceof LayoutImpl)
            {
                LayoutImpl layout = (LayoutImpl)top;
                if ("http://purl.org/dc/terms/".equals(uri) && "type".equals(localName))
                {
                    // A layout's only text property is its Dublin Core type.
                    layout.setType(value);
                }
            }
            else if (top instanceof ColumnImpl)
            {
                ColumnImpl column = (ColumnImpl)top;
                if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri) && "width".equals(localName))
                {
                    column.setWidth(value);
                }
            }
            else if (top instanceof PreferenceImpl)
            {
                PreferenceImpl preference = (PreferenceImpl)top;
                if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri))
                {
                    if ("name".equals(localName))
                    {
                        // Name and value are set independently; a preference missing either
                        // element keeps that field unset.
                        preference.setName(value);
                    }
                    else if ("value".equals(localName))
                    {
                        preference.setValue(value);
                    }
                }
            }
            else if (top instanceof WidgetImpl)
            {
                WidgetImpl widget = (WidgetImpl)top;
                if ("http://purl.org/dc/terms/".equals(uri))
                {
                    if ("title".equals(localName))
                    {
                        widget.setTitle(value);
                    }
                    else if ("type".equals(localName))
                    {
                        widget.setType(value);
                    }
                }
                else if ("http://galbenia.net/xmlns/prod/jazz/widget/1.0/".equals(uri))
                {
                    if ("memento".equals(localName))
                    {
                        // Memento and trim text is stored as collected, without parsing.
                        widget.setMemento(value);
                    }
                    else if ("trim".equals(localName))
                    {
                        widget.setTrim(value);
                    }
                }
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // SAX may deliver one element's text in several calls, so the chunks are appended. Text
        // arriving while the top entry is not a StringBuilder is dropped, such as whitespace
        // between structural elements or text in ignored elements.
        Object top = stack.peek();
        if (top instanceof StringBuilder)
        {
            StringBuilder builder = (StringBuilder)top;
            builder.append(ch, start, length);
        }
    }
}
