/*
 * Checks and edits a dashboard sent as RDF/XML, with the HTTP entity as its starting point.
 * getDocument parses the entity once into a cached DOM, and getBinding wraps that DOM in a
 * Dashboard for the field getters and setters. Each setter clears the inherited entity field, and
 * getEntity turns the cached DOM back into bytes whenever the superclass has no entity. setEntity
 * drops both caches, so the next read parses the new body. validate runs in order: the content
 * type, a strict Jena RDF parse, then the semantic rules for pages, widgets, preferences, layouts
 * and columns, each failure raised as IllegalArgumentException.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import com.hp.hpl.jena.rdf.arp.SAX2Model;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFErrorHandler;
import com.ibm.team.dashboard.service.internal.binding.Column;
import com.ibm.team.dashboard.service.internal.binding.Dashboard;
import com.ibm.team.dashboard.service.internal.binding.Layout;
import com.ibm.team.dashboard.service.internal.binding.LayoutData;
import com.ibm.team.dashboard.service.internal.binding.Page;
import com.ibm.team.dashboard.service.internal.binding.Preference;
import com.ibm.team.dashboard.service.internal.binding.Widget;
import com.ibm.team.dashboard.service.internal.binding.WidgetReference;
import com.ibm.team.dashboard.service.internal.util.ReportingErrorHandler;
import com.ibm.team.dashboard.service.internal.util.XmlUtil;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.xml.DocumentBuilderPool;
import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Handles I/O for a dashboard resource, which is an RDF representation of
 * tabs, widgets, layout data, and user preferences.
 */
public class DashboardResource extends Resource {	
	public static final String CONTENT_TYPE = "application/rdf+xml";
	
	/**
	 * Layout type ids that validateLayout accepts; a page whose layout type is not in this set is
	 * rejected.
	 */
	private static final Set<String> LAYOUT_TYPES = Collections.synchronizedSet(new HashSet<String>(
			Arrays.asList("jazz.ensemble.layout.1column",
						  "jazz.ensemble.layout.2column",
						  "jazz.ensemble.layout.3column")));
	
	/**
	 * Trim values that validateWidget allows; a widget with no trim passes, but any other value
	 * not listed here is rejected.
	 */
	private static final Set<String> TRIMS = Collections.synchronizedSet(new HashSet<String>(
			Arrays.asList("blue", "gray", "gold", "green", "teal", "purple", "orange", "none")));
	
	/**
	 * Allowed gap between the sum of column widths and 100. Widths of 33.33, 33.33 and 33.34 pass,
	 * while 33, 33 and 33 add up to 99 and fail.
	 */
	private static final float WIDTH_TOLERANCE = 0.1f;
	
	/**
	 * Lazily built from the document and cleared by setEntity; the setters change the dashboard
	 * through this object.
	 */
	private Dashboard binding;
	/**
	 * DOM parsed from the entity the first time it is needed; getEntity writes it back out once
	 * the entity field has been cleared.
	 */
	private Document document;
	
	public DashboardResource() {
		setContentType(CONTENT_TYPE);
	}

	public String getContext() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		return getBinding().getContext();
	}


	/**
	 * Falls back to the DOM only when the superclass has no entity and a document has already been
	 * parsed; with neither, it returns null. The output is UTF-8 with indentation, built in
	 * memory. The result is not cached, so each call while the entity is null serializes the DOM
	 * again.
	 */
	@Override
	public HttpEntity getEntity() throws IOException, TransformerException {
		HttpEntity entity = super.getEntity();
		if (entity == null && document != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				DOMSource domSource = new DOMSource(document);
				StreamResult streamResult = new StreamResult(out);
			
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer serializer = tf.newTransformer();
				serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				serializer.setOutputProperty(OutputKeys.INDENT, "yes");
				serializer.transform(domSource, streamResult);
				entity = new ByteArrayEntity(out.toByteArray());
			}
			finally {
				out.close();
			}
		}
		return entity;
	}
	
	public String getRDFAbout() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		return getBinding().getUrl();
	}

	public String getRelation() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		return getBinding().getRelation();
	}
	
	
	public String getSource() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		return getBinding().getSource();
	}

	public String getTemplateId() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		return getBinding().getTemplateId();
	}
	
	public String getTitle() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		return getBinding().getTitle();
	}

	public void setContext(String url) throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		getBinding().setContext(url);
		entity = null; // regen content next time
	}

	/**
	 * Both caches must be dropped here, or the getters and validation would keep showing the old
	 * body after a new one is set.
	 */
	@Override
	public void setEntity(HttpEntity entity) {
		super.setEntity(entity);
		binding = null;
		document = null;
	}
	
	public void setShowWelcome(boolean value) throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		getBinding().setShowWelcome(value);
		entity = null; // regen content next time
	}

	public void setSource(String url) throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		getBinding().setSource(url);
		entity = null; // regen content next time
	}

	/**
	 * Works on the DOM directly rather than the binding. It reuses the prefix the root element
	 * already binds to the RDF syntax namespace, so the about attribute is written with the same
	 * qualified prefix as the existing RDF markup.
	 */
	public void setRDFAbout(String url) throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		Document document =  getDocument();
		Element elem = document.getDocumentElement();
		String prefix = elem.lookupPrefix("http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		elem.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", prefix + ":about", url);
		entity = null; // regen content next time
	}	

	public void setTitle(String title) throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		getBinding().setTitle(title);
		entity = null; // regen content next time
	}

	/**
	 * The content type check uses a prefix match, so "application/rdf+xml; charset=UTF-8" passes
	 * and a null type is not checked at all. The RDF check runs before the content check, so bytes
	 * that are not well-formed RDF never reach DashboardReader.
	 */
	@Override
	public void validate() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		String contentType = getContentType();
		if (contentType != null && !contentType.startsWith(CONTENT_TYPE)) {
			String msg = "Invalid Content-Type: " + contentType + ". Must be " + CONTENT_TYPE;
			throw new IllegalArgumentException(msg);
		}
		
		// If the entity field was cleared by a setter, this call serializes the edited DOM, so
		// validation sees the current edits.
		HttpEntity entity = getEntity();
		if (entity == null) {
			throw new IllegalArgumentException("Missing entity; you must include valid XML/RDF content");
		}
		validateRDF();
		validateContent();
	}

	/**
	 * The first call parses the entity through getDocument, so it can throw any of the parse
	 * exceptions even though it looks like a simple getter.
	 */
	public Dashboard getBinding() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		if (binding == null) {
			binding = new Dashboard(getDocument()); 
		}
		return binding;
	}

	/**
	 * The pooled builder goes back to the pool in the outer finally, and the stream is closed in
	 * the inner one, so a failed parse leaks neither. The document field is set only after a
	 * successful parse.
	 */
	private Document getDocument() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		if (document == null) {
			DocumentBuilderPool builderPool = XmlUtil.getDocumentBuilderPool();
			DocumentBuilder builder = builderPool.getBuilder();
			try {
				InputStream in = getEntity().getContent();
				try {
					document = builder.parse(in);
				}
				finally {
					in.close();
				}
			}
			finally {
				builderPool.returnBuilder(builder);
			}
		}
		return document;
	}

	/**
	 * Reads the entity again with DashboardReader instead of using the cached binding, so the
	 * rules apply to a Dashboard built fresh from the current bytes.
	 */
	private void validateContent() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		DashboardReader reader = new DashboardReader();
		InputStream in = getEntity().getContent();
		try {
			Dashboard dashboard = reader.parse(in);
			validateDashboard(dashboard);
		}
		finally {
			in.close();
		}
	}

	/**
	 * rdf:about is optional: null or empty skips the check. The relation is required, and
	 * java.net.URL rejects relative strings such as "dash/1" because they have no protocol.
	 */
	private void validateDashboard(Dashboard dashboard) {
		String url = dashboard.getUrl();
		try {
			if (url != null && url.length() > 0) {
				new URL(url);
			}
		}
		catch (MalformedURLException e) {
			throw new IllegalArgumentException("Dashboard rdf:about must be a valid URL");
		}
		
		String relation = dashboard.getRelation();
		if (relation == null) {
			throw new IllegalArgumentException("Dashboard must specify a relation (a URL)");
		}

		try {
			new URL(relation);
		}
		catch (MalformedURLException e) {
			throw new IllegalArgumentException("Dashboard relation must be a valid URL");
		}

		List<Page> pages = dashboard.getPages();
		if (pages.isEmpty()) {
			throw new IllegalArgumentException("Dashboard must specify at least one page");
		}
		
		Iterator<Page> iter = pages.iterator();
		while (iter.hasNext()) {
			validatePage(iter.next());
		}
	}
	
	/**
	 * Widget ids are collected in document order; the second widget with the same id fails. The
	 * collected set is handed to validateLayout, which checks that it matches the layout's
	 * references exactly.
	 */
	private void validatePage(Page page) {
		String title = page.getTitle();
		if (title == null || title.trim().length() == 0) {
			throw new IllegalArgumentException("Pages must specify a title");
		}
		
		Set<String> widgetIds = new HashSet<String>();
		List<Widget> widgets = page.getWidgets();
		Iterator<Widget> iter = widgets.iterator();
		while (iter.hasNext()) {
			Widget widget = iter.next();
			validateWidget(widget);
			
			String id = widget.getId();
			if (widgetIds.contains(id)) {
				throw new IllegalArgumentException("Duplicate widget nodeIDs are not allowed (" + id + ")");
			}
			widgetIds.add(id);
		}
		
		Layout layout = page.getLayout();
		if (layout == null) {
			throw new IllegalArgumentException("Pages must specify a layout");
		}
		
		validateLayout(layout, widgetIds);
	}
	
	private void validateWidget(Widget widget) {
		String definition = widget.getDefinition();
		if (definition == null) {
			throw new IllegalArgumentException("Widgets must specify a definition");
		}

		try {
			new URL(definition);
			// The IllegalArgumentException thrown here passes through, because the catch below
			// only handles MalformedURLException.
			if (!definition.matches("^https?://.*")) {
				throw new IllegalArgumentException("Widget definition URL schemes other than http and https are not allowed");
			}
		}
		catch (MalformedURLException e) {
			throw new IllegalArgumentException("Widget definition URL must be valid, but was malformed: " + e.getMessage());
		}

		String icon = widget.getIcon();
		if (icon != null && icon.length() > 0) {
			try {
				new URL(icon);
			}
			catch (MalformedURLException e) {
				throw new IllegalArgumentException("Widget icon, if specified, must be a valid URL, but was malformed: " + e.getMessage());
			}
		}

		String id = widget.getId();
		if (id == null || id.trim().length() == 0) {
			throw new IllegalArgumentException("Widgets must specify a nodeID");
		}
		
		List<Preference> preferences = widget.getPreferences();
		Iterator<Preference> iter = preferences.iterator();
		while (iter.hasNext()) {
			validatePreference(iter.next());
		}

		String title = widget.getTitle();
		if (title == null || title.trim().length() == 0) {
			throw new IllegalArgumentException("Widgets must specify a non-empty title");
		}

		String type = widget.getType();
		if (type == null || type.trim().length() == 0) {
			throw new IllegalArgumentException("Widgets must specify a type");
		}
		
		// Only viewlet widgets have their memento checked, and a null memento is allowed. The
		// replaced string exists only in this local variable, so the stored memento is left as it
		// was.
		if (type.equals("com.ibm.team.dashboard.viewlet")) {
			String memento = widget.getMemento();
			if (memento != null) {
				try {
					// treat "undefined" values as null so they parse as JSON
					memento = memento.replace("undefined", "null");
					
					// the memento must be a single JSON object
					JSONObject.parse(new StringReader(memento));
				}
				catch (IOException e) {
					throw new IllegalArgumentException("Invalid memento JSON for viewlet \"" + id + "\" (" + title + ")");
				}
			}
		}
		
		String trim = widget.getTrim();
		if (trim != null && !TRIMS.contains(trim)) {
			throw new IllegalArgumentException("Invalid trim \"" + trim + "\"");
		}
	}
	
	/**
	 * A value may be an empty string; only a missing value is rejected.
	 */
	private void validatePreference(Preference pref) {
		String name = pref.getName();
		if (name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException("Preferences must specify a non-empty name");
		}
		
		String value = pref.getValue();
		if (value== null) {
			throw new IllegalArgumentException("Preferences must specify a value");
		}
	}
	
	/**
	 * The type is checked before the layout data, so an unknown type is reported even when the
	 * data is also missing.
	 */
	private void validateLayout(Layout layout, Set<String> widgetIds) {
		String type = layout.getType();
		if (type == null) {
			throw new IllegalArgumentException("Layout must specify a type");
		}
		if (!LAYOUT_TYPES.contains(type)) {
			throw new IllegalArgumentException("Unknown layout type \"" + type + "\"");
		}
		
		LayoutData data = layout.getData();
		if (data == null) {
			throw new IllegalArgumentException("Layout must specify layout data");
		}
		validateLayoutData(data, widgetIds);
	}
	
	/**
	 * Allows one to three columns. References are collected across every column of the page, so
	 * the same id in two columns counts as a duplicate. For example, widgets {a, b} with
	 * references {a, c} report c as unknown, and widgets {a, b} with references {a} report an
	 * unreferenced widget.
	 */
	private void validateLayoutData(LayoutData data, Set<String> widgetIds) {
		List<Column> columns = data.getColumns();
		if (columns.isEmpty()) {
			throw new IllegalArgumentException("Layout data must specify at least one column");
		}
		if (columns.size() > 3) {
			throw new IllegalArgumentException("Layout must not have more than 3 columns");
		}
		
		Iterator<Column> iter = columns.iterator();
		float totalWidth = 0;
		Set<String> refIds = new HashSet<String>();
		while (iter.hasNext()) {
			Column column = iter.next();
			validateColumn(column);
			
			Iterator<WidgetReference> iter2 = column.getWidgetReferences().iterator();
			while (iter2.hasNext()) {
				String id = iter2.next().getId();
				if (refIds.contains(id)) {
					throw new IllegalArgumentException("Duplicate widget reference \"" + id + "\" in column. A widget can only appear in a layout once.");
				}
				refIds.add(id);
			}
			// validateColumn has already parsed this width without error, so parsing it again here
			// does not throw.
			totalWidth += Float.parseFloat(column.getWidth());
		}
		
		// The sum is checked only after every column and reference has passed.
		if (Math.abs(totalWidth - 100) > WIDTH_TOLERANCE) {
			throw new IllegalArgumentException("Columns widths must add up to 100 (actual value " + totalWidth + ")");
		}
		// removeAll keeps only the references that name no widget. If any remain, the first is
		// reported. Otherwise the sets differ only because a widget was never referenced.
		if (!widgetIds.equals(refIds)) {
			refIds.removeAll(widgetIds);
			if (!refIds.isEmpty()) {
				throw new IllegalArgumentException("Unknown widget " + refIds.iterator().next() + " referenced in layout");
			}
			else {
				throw new IllegalArgumentException("Page contained widget(s) that were not referenced in layout");
			}
		}
	}
	
	/**
	 * Widths must lie in (0, 100]: 0 is rejected and 100 is accepted. The range exception passes
	 * through, since only NumberFormatException is caught below.
	 */
	private void validateColumn(Column column) {
		String widthStr = column.getWidth();
		if (widthStr == null) {
			throw new IllegalArgumentException("Columns must specify a width");
		}
		try {
			float width = Float.parseFloat(widthStr);
			if (width <= 0 || width > 100) {
				throw new IllegalArgumentException("Columns widths must be in the range [0, 100)");
			}
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException("Column width must be a valid number");
		}
		
		List<WidgetReference> widgetRefs = column.getWidgetReferences();
		Iterator<WidgetReference> iter = widgetRefs.iterator();
		while (iter.hasNext()) {
			validateWidgetReference(iter.next());
		}
	}
	
	/**
	 * A null or blank nodeID is rejected; any other id is accepted here, and matching it to a
	 * widget happens in validateLayoutData.
	 */
	private void validateWidgetReference(WidgetReference ref) {
		String id = ref.getId();
		if (id != null && id.trim().length() != 0) {
			return;
		}
		throw new IllegalArgumentException("Widget reference must specify a nodeID");
	}
	
	/**
	 * The resource URL, or a fixed placeholder when it is null, serves as the base URI for
	 * resolving relative RDF references. Any exception, including the one thrown for reported
	 * errors, becomes an IllegalArgumentException carrying the handler's report.
	 */
	private void validateRDF() throws HttpBadRequestException, IOException, ParserConfigurationException, IllegalStateException, TransformerException {
		InputStream in = getEntity().getContent();
		ReportingErrorHandler errorHandler = new ReportingErrorHandler();
		
		try {
			String url = getUrl();
			if (url == null) {
				// fall back to a placeholder base URI
				url = "http://fakeurl.com/resource";
			}
			readRDFXml(in, url, errorHandler);
			if (errorHandler.hasErrors()) {
				throw new IllegalArgumentException("Invalid RDF:\n" + errorHandler.getErrorReport());
			}			
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Invalid RDF:\n" + errorHandler.getErrorReport());
		}
	}
	
	/**
	 * Parses RDF/XML into a new in-memory Jena model using a pooled SAX reader. SAX2Model acts as
	 * the content, error and lexical handler, and the given error handler, if any, collects the
	 * problems in strict error mode.
	 */
	private static Model readRDFXml(InputStream input, String uri, RDFErrorHandler errorHandler) throws IOException, ParserConfigurationException, SAXException {
		PooledXmlReader xmlReaderPool = XmlUtil.getXMLReaderPool();
		XMLReader reader = xmlReaderPool.getReader();
		
		try {
			InputSource inputSource = new InputSource(input);
			inputSource.setSystemId(uri);
			// A new model on each call, so nothing parsed earlier is mixed into this result.
			Model model = ModelFactory.createMemModelMaker().createFreshModel();
			SAX2Model handler = SAX2Model.create(uri, model);
			if (errorHandler != null) {
				handler.setErrorHandler(errorHandler);
			}
			handler.getOptions().setStrictErrorMode();
			reader.setContentHandler(handler);
			reader.setErrorHandler(handler);
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
			
			try {
				reader.parse(inputSource);
			}
			finally {
				// Closing the handler ends its work on the model even when the parse throws.
				handler.close();
			}
			return model;
		}
		finally {
			// Clearing the handlers before the reader goes back to the pool means the pooled
			// reader does not keep a reference to this model or error handler.
			if (reader != null) {
				// clear the handlers before the reader goes back to the pool
				reader.setDTDHandler(null);
				reader.setContentHandler(null);
				reader.setErrorHandler(null);
				reader.setProperty("http://xml.org/sax/properties/lexical-handler", null);
			}
			xmlReaderPool.returnReader(reader);
		}
	}

}
