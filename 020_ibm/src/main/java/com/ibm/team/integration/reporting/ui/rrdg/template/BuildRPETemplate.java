package com.ibm.team.integration.reporting.ui.rrdg.template;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.icu.util.ULocale;
import com.ibm.rational.rpe.common.auth.AuthenticationException;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.ConstantExpression;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.dataset.ModelSchema;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.DefaultElementNotFoundException;
import com.ibm.rational.rpe.common.template.api.TemplateDocumentBuilder;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.CommonUtils;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.StreamUtils;
import com.ibm.rational.rpe.common.utils.ThreadLocales;
import com.ibm.rational.rpe.common.utils.TranslationUtils;
import com.ibm.rational.rpe.common.utils.XSDSchemaAccessImpl;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.cache.ExportDataCache;
import com.ibm.team.integration.reporting.data.utils.DataServiceUtil;
import com.ibm.team.integration.reporting.data.utils.ExportUtil;
import com.ibm.team.integration.reporting.data.utils.XSDGenerateUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;
import com.ibm.team.integration.reporting.ui.rrdg.docgen.RRDGDocGenUtil;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDElementDeclaration;

/**
 * This class is used to generate RPE template (.dta) using RPE API for a report
 * 
 * 
 */
public class BuildRPETemplate {

	private TemplateDocumentBuilder tBuilder = null;
	private Template template = null;
	private String format = null;
	private ModelSchema modelSchema = null;
	private DataSource dataSource = null;
	private String localSchemaPath = null;
	private File localSchemaFolder = null;
	private QueryBean query = null;

	/* RPETemplateConstants */
	public static final String EXPRESSION_TEXT = "text";
	public static final String EXPRESSION_QUERY = "query";
	public static final String FORMAT_BOOK = "book";
	public static final String FORMAT_TABLE = "table";
	public static final String FORMAT_GRAPH = "graph";

	/**
	 * Instantiate a BuildRPETemplate and prepare it for use
	 * 
	 * @param query
	 *            query data
	 * @param schemaUrl
	 *            the URL of the schema
	 * @param credential
	 *            credential for the schema
	 * @throws RPEException
	 *             when an initialization error occurs
	 */
	public BuildRPETemplate(QueryBean query, String schemaUrl, Credential credential) throws RPEException {
		super();
		this.query = query;

		try {
			init();
		} catch (Exception e) {
			throw new RPEException(e);
		}
	}

	/**
	 * Initializes the Document builder with a schema generated from the query
	 * so we can start building the template.
	 * 
	 * @throws TemplateException
	 *             when we can't instantiate the document builder
	 * @throws IOException
	 * @throws RPEException
	 */
	private void init() throws TemplateException, IOException, RPEException {
		// get page Locale
		String charset = "UTF-8"; //$NON-NLS-1$
		// Only English-language page locales get UTF-8 for the generated schema. Every other
		// language gets ISO-8859-1.
		Locale locale = ServletThreadContext.getCurrent().getServletRequest().getLocale();
		if (!locale.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
			charset = "ISO-8859-1";
		}
		ULocale uLocale = ULocale.forLocale(locale);
		// The thread locale is set before the schema is generated and the builder is created.
		ThreadLocales.setThreadLocale(uLocale);

		// build the schema
		String xsdString = XSDGenerateUtil.generateXSDRPE(query, charset, DataServiceUtil.getDataServiceNameSpace(query
				.getIndex()));
		
		// The schema must exist as a local file before addSchema, which takes its path.
		localSchemaPath = createLocalSchemaFile(xsdString);
		
		// Custom generated schema needs following steps...
		tBuilder = new TemplateDocumentBuilder(FileUtils.getTempFileName("API_"));   //$NON-NLS-1$
		setTemplate(2);
		modelSchema = tBuilder
				.addSchema(template, query.getTitle(), "Generic XML", localSchemaPath);   //$NON-NLS-1$
		dataSource = tBuilder.addDataSource(template, query.getTitle(), modelSchema.getId());
	}

	/**
	 * Create RPE temp schema file
	 * 
	 * @param xsdString
	 * @return
	 */
	private String createLocalSchemaFile(String xsdString) {
		String fileName = ExportUtil.computeQueryFilename(query, ".xsd"); //$NON-NLS-1$
		
		// RPE需要本地文件，在临时目录放xsd本地文件
		localSchemaFolder = ExportDataCache.INSTANCE.createExportFolder("rpe_template"); //$NON-NLS-1$
		String schemaFilePath = localSchemaFolder.getAbsolutePath() + File.separator + fileName;
		
		BufferedWriter bw = null;
		FileWriter fw = null;

		try {
			fw = new FileWriter(schemaFilePath);
			bw = new BufferedWriter(fw);
			bw.write(xsdString);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The BufferedWriter is closed first so its buffered text is flushed into the
			// FileWriter before that is closed.
			StreamUtils.closeStream(bw);
			StreamUtils.closeStream(fw);
		}
		
		return schemaFilePath;
	}

	/**
	 * Sets the template that gets built. If a template file exists under the
	 * product home, use that. Otherwise we create a new one with the default
	 * styles.
	 * 
	 * @param version
	 *            - which version of the template to use
	 * @throws TemplateException
	 *             - when the template cannot be loaded/created
	 * @throws AuthenticationException
	 *             - when the authentication information is incorrect
	 */
	private void setTemplate(int version) throws TemplateException, AuthenticationException {
		String productHome = null;
		String pathToTemplate = null;
		try {
			// If the product home cannot be found it stays null. The template path then resolves
			// against the working directory, and without a file there a new template is created.
			productHome = AppUtils.getProductHome();
		} catch (RPEException e) {
			// do nothing.
		}
		final String NORMAL_TEMPLATE_DTA = "utils/template.dta";   //$NON-NLS-1$
		pathToTemplate = new File(productHome, NORMAL_TEMPLATE_DTA).getAbsolutePath();

		// has the dta set.
		if (FileUtils.fileExists(pathToTemplate)) {
			template = tBuilder.loadFromFile(pathToTemplate, new Credential("", ""), //$NON-NLS-1$   //$NON-NLS-2$
					new TranslationUtils(), version);
		} else {
			template = tBuilder.create(version);
		}
	}

	/**
	 * 
	 * @param query
	 * @param schemaURI
	 * @param tempFolder
	 *            : Output folder for the template
	 * @return : template file full path
	 * @throws RPEException
	 * @throws IOException
	 */
	public String buildTemplate(QueryBean query, String schemaURI, String reportTitle, File tempFolder)
			throws RPEException, IOException {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("name", "JRS Report");  //$NON-NLS-1$   //$NON-NLS-2$
		properties.put("showinoutline", "true");   //$NON-NLS-1$   //$NON-NLS-2$
		Element container = createElement("container", null, null, null, null, null, properties);   //$NON-NLS-1$

		template.getContent().addElement(container);

		XSDSchemaAccessImpl schemaUtil = new XSDSchemaAccessImpl(modelSchema.getSchema());
		HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
		ReportDefinitionBean repDefBean = RRDGDocGenUtil.getReportDefinition(servletRequest);
		Locale locale = ServletThreadContext.getCurrent().getServletRequest().getLocale();
		Map<String, String> queryAttributes = getElements(schemaUtil, "results/result", repDefBean, locale);
		queryAttributes = updateColumnSequence(queryAttributes);

		properties = new HashMap<String, String>();
		properties.put("name", "Title");   //$NON-NLS-1$   //$NON-NLS-2$
		properties.put("showinoutline", "true");    //$NON-NLS-1$   //$NON-NLS-2$
		properties.put("style name", "Title");   //$NON-NLS-1$   //$NON-NLS-2$		
		Element paragraph = createElement("paragraph", null, null, null, null, null, properties);   //$NON-NLS-1$
		container.addElement(paragraph);

		properties = new HashMap<String, String>();
		Element text = createElement("text", null, null, repDefBean.getTitle(), null, null, properties);   //$NON-NLS-1$
		paragraph.addElement(text);

		paragraph = createElement("paragraph", null, null, null, null, null, properties);   //$NON-NLS-1$
		container.addElement(paragraph);
		
		// A single space is used because createElement ignores empty content, so an empty string
		// would leave this paragraph without text.
		text = createElement("text", null, null, " ", null, null, properties);   //$NON-NLS-1$   //$NON-NLS-2$
		paragraph.addElement(text);

		if (queryAttributes != null) {

			Element image = null;
			Element table = null;
			Element header = null;
			Element row = null;
			Element cell = null;
			Element container2 = null;
			DataLink dl = null;

			properties = new HashMap<String, String>();

			// Only book and table formats emit per-column elements in the loop below. For graph,
			// null or any other format, the loop adds nothing, and the output holds just the
			// title, the spacer and, for graph, the image.
			if (FORMAT_BOOK.equals(format)) {
				properties = new HashMap<String, String>();
				properties.put("name", "Report Details");  //$NON-NLS-1$   //$NON-NLS-2$
				properties.put("showinoutline", "true");   //$NON-NLS-1$   //$NON-NLS-2$
				container2 = createElement("container", null, null, null, null, null, properties);   //$NON-NLS-1$
				// Binds container2 to each "results/result" row. The returned link is the context
				// for every column expression built in the loop.
				dl = tBuilder.setQuery(template, container2, "results/result", dataSource.getDataSourceID(), 0, null);	//$NON-NLS-1$					
				container.addElement(container2);
			} else if (FORMAT_TABLE.equals(format)) {
				properties = new HashMap<String, String>();
				properties.put("name", "Report Details");  //$NON-NLS-1$   //$NON-NLS-2$
				properties.put("showinoutline", "true");   //$NON-NLS-1$   //$NON-NLS-2$
				properties.put("table auto fit", "autofit to window");  //$NON-NLS-1$       //$NON-NLS-2$
				table = createElement("table", null, null, null, null, null, properties);   //$NON-NLS-1$
				container.addElement(table);

				properties = new HashMap<String, String>();
				properties.put("bold", "true");    //$NON-NLS-1$   //$NON-NLS-2$
				header = createElement("row", null, null, null, null, null, properties);   //$NON-NLS-1$
				table.addElement(header);

				properties = new HashMap<String, String>();
				container2 = createElement("container", null, null, null, null, null, properties);   //$NON-NLS-1$
				// The query sits on a container inside the table, so only this data row repeats
				// per result and the bold header row stays single.
				dl = tBuilder.setQuery(template, container2, "results/result", dataSource.getDataSourceID(), 0, null);	//$NON-NLS-1$				
				table.addElement(container2);

				row = createElement("row", null, null, null, null, null, properties);   //$NON-NLS-1$
				container2.addElement(row);				
			} else if (FORMAT_GRAPH.equals(format)) {
				// Generate the URI of the graphic by converting the service URI
				// into a view URI
				String imageURL = schemaURI.replace("/dataservice?", "/view?");  //$NON-NLS-1$   //$NON-NLS-2$
				imageURL += "&imgType=png"; //$NON-NLS-1$
				properties = new HashMap<String, String>();
				properties.put("inherited data configuration", modelSchema.getId());   //$NON-NLS-1$
				image = createElement("image", null, null, imageURL, null, null, properties);   //$NON-NLS-1$
				container.addElement(image);
			} 

			properties = new HashMap<String, String>();
			
			List<String> doneAttributes = new ArrayList<String>();


			// Columns are visited in the order set by updateColumnSequence. A column whose
			// "_title" partner was already emitted with it is skipped through doneAttributes. For
			// example, with keys "owner" and "owner_title", reaching "owner" builds one hyperlink
			// from both, and "owner_title" is then skipped.
			for (Map.Entry<String, String> attributeMapEntry : queryAttributes.entrySet()) {

				if (doneAttributes.contains(attributeMapEntry.getKey())) {
					continue;
				}

				properties = new HashMap<String, String>();

				String key = attributeMapEntry.getKey();

				String hyperlinkKey = attributeMapEntry.getKey();

				String URL = null;
				String display = null;
				String headerText = null;

				/**
				 * Check whether Link or not
				 */
				if (key.endsWith("_title")) {                                //$NON-NLS-1$
					// Strips the suffix: "owner_title" gives "owner".
					URL = key.substring(0, key.lastIndexOf("_title"));   //$NON-NLS-1$
					if (queryAttributes.containsKey(URL)) {
						display = key;
						hyperlinkKey = URL;
					} else {
						URL = null;
					}
				}

				// This check also runs after the branch above. If "<key>_title" exists, it wins:
				// this key is the link target, and the header uses the title column's label.
				if (queryAttributes.containsKey(key + "_title")) {    //$NON-NLS-1$
					URL = key;
					display = key + "_title";                //$NON-NLS-1$
					headerText = queryAttributes.get(display);
				}

				// Falls back to this column's own label when no paired title label was taken.
				if (headerText == null) {
					headerText = attributeMapEntry.getValue();
				}

				if (FORMAT_BOOK.equals(format)) {
					paragraph = createElement("paragraph", null, null, null, null, null, properties);   //$NON-NLS-1$
					container2.addElement(paragraph);

					properties = new HashMap<String, String>();
					properties.put("bold", "true");    //$NON-NLS-1$   //$NON-NLS-2$
					// The trailing space separates the bold label from the value that follows in
					// the same paragraph.
					text = createElement("text", null, null, headerText + " ", null, null, properties);   //$NON-NLS-1$   //$NON-NLS-2$
					paragraph.addElement(text);

					properties = new HashMap<String, String>();

					text = getTextHyperlink(doneAttributes, display, hyperlinkKey, URL, dl);
					paragraph.addElement(text);
				} else if (FORMAT_TABLE.equals(format)) {
					cell = createElement("cell", null, null, null, null, null, properties);   //$NON-NLS-1$
					header.addElement(cell);

					text = createElement("text", null, null, headerText, null, null, properties);   //$NON-NLS-1$
					cell.addElement(text);

					cell = createElement("cell", null, null, null, null, null, properties);   //$NON-NLS-1$
					row.addElement(cell);

					text = getTextHyperlink(doneAttributes, display, hyperlinkKey, URL, dl);
					cell.addElement(text);
				}
			}

			properties = new HashMap<String, String>();
			if (FORMAT_BOOK.equals(format)) {
				paragraph = createElement("paragraph", null, null, null, null, null, properties);   //$NON-NLS-1$
				container2.addElement(paragraph);
				text = createElement("text", null, null, " ", null, null, properties);   //$NON-NLS-1$   //$NON-NLS-2$
				paragraph.addElement(text);
			}
		} else {
			throw new RPEException(Messages.getInstance().getMessage("webResource.jrs.report.no_attributes"));
		}

		String snippetPath = null;
		if (tempFolder == null) {
			// Without an output folder, the template is saved beside the builder's workspace. The
			// file name is "template_" plus the computed .dta name.
			snippetPath = FileUtils.getTempFileName(new File(tBuilder.getWorkSpace()).getParent(), //$NON-NLS-1$
					"template_" + ExportUtil.computeQueryFilename(query, ".dta"), ""); //$NON-NLS-1$   //$NON-NLS-2$  //$NON-NLS-3$
		} else {
			snippetPath = FileUtils.getTempFileName(tempFolder.getAbsolutePath(), //$NON-NLS-1$
					"template_" + ExportUtil.computeQueryFilename(query, ".dta"), ""); //$NON-NLS-1$   //$NON-NLS-2$  //$NON-NLS-3$
		}
		// save template to file in the folder
		tBuilder.saveToFile(template, snippetPath);
		
		// delete RPE temp xsd file
		if (localSchemaFolder != null) {
			ExportDataCache.INSTANCE.deleteExportFolder(localSchemaFolder);
		}

		return snippetPath;
	}

	/**
	 * Reorders the columns to follow query.getDataTypes(). Columns not named there are dropped.
	 * When there are no data types, the result is an empty map, not null, so the caller proceeds
	 * with no columns.
	 */
	private Map<String, String> updateColumnSequence(Map<String, String> queryAttributes) {
		Map<String, String> seqQueryAttribute = new LinkedHashMap<String, String>();
		List<VariableBean> variables = query.getDataTypes();
		if (null != variables) {
			for (VariableBean variableBean : variables) {
				if (queryAttributes.containsKey(variableBean.getName())) {
					seqQueryAttribute.put(variableBean.getName(), queryAttributes.get(variableBean.getName()));
				}
			}
		} else {
			return seqQueryAttribute;
		}
		return seqQueryAttribute;
	}

	/**
	 * With a display column, builds a hyperlink whose target is the key column and whose shown
	 * text comes from the display column. Both columns are then marked done. Otherwise builds a
	 * plain text bound to the key column. dl must be non-null here.
	 */
	private Element getTextHyperlink(List<String> doneAttributes, String display, String key, String URL, DataLink dl)
			throws DefaultElementNotFoundException, RPEException, IOException {
		Element text;

		Map<String, String> properties = new HashMap<String, String>();

		if (!CommonUtils.isNullOrEmpty(display)) {
			doneAttributes.add(URL);
			doneAttributes.add(display);
			// has an alternative title column...
			properties.put("style name", "InternalHyperlink");   //$NON-NLS-1$   //$NON-NLS-2$
			// Passing dl's handle as context makes createElement build a query expression rather
			// than constant text.
			text = createElement("hyperlink", null, null, key, dl.getHandle(), dl, properties);   //$NON-NLS-1$
			// set the hyperlink display attribute to the query that displays the
			// alternative
			Property prop = PropertyUtils.findPropertyDeep(text.getFormatInfo(), "display");   //$NON-NLS-1$
			if (prop != null) {
				prop.setValue(new Value("expression", buildDataExpression(EXPRESSION_QUERY, display, dl   //$NON-NLS-1$
						.getHandle(), dl)));
			}

		} else {
			text = createElement("text", null, null, key, dl.getHandle(), dl, properties);   //$NON-NLS-1$
		}

		return text;
	}

	/**
	 * Maps each schema element name to its header label, keeping schema order. The report
	 * definition title wins if it is not blank. Otherwise the first appinfo label is used, and
	 * otherwise the element name itself.
	 */
	private Map<String, String> getElements(XSDSchemaAccessImpl schemaUtil, String path,
			ReportDefinitionBean repDefBean, Locale locale) {

		Map<String, String> columnTitleLocaleMap = new HashMap<String, String>();
		repDefBean.setLocale(locale.getLanguage());
		Model repDefModel = repDefBean.getReportDefinitionModel();
		ResIterator columns = repDefModel.listResourcesWithProperty(RDF.type, SparqlReporting.ReportQueryDataItem);
		while (columns.hasNext()) {
			Resource column = columns.next();
			String columnTitle = null;
			String defaultTitle = null;
			Statement variableProperty = column.getProperty(SparqlReporting.reportQueryDisplayValueVariable);
			if (variableProperty != null) {
				String displayValue = variableProperty.getString();
				// A title tagged with the page language is taken at once. An untagged title is
				// kept as a fallback; if there are several, the last one wins. With neither, the
				// value is null and the schema label is used instead.
				StmtIterator titleIter = column.listProperties(DCTerms.title);
				while (titleIter.hasNext()) {
					Statement stmt = titleIter.next();
					String lang = stmt.getLanguage();
					String title = stmt.getString();
					if (lang == null || lang.length() == 0) {
						defaultTitle = title;
					} else if (lang.equals(locale.getLanguage())) {
						columnTitle = title;
						break;
					}
				}
				if (columnTitle == null) {
					columnTitle = defaultTitle;
				}
				// Keyed by the column's display-value variable, which is matched against schema
				// element names below.
				columnTitleLocaleMap.put(displayValue, columnTitle);
			}

		}

		XSDElementDeclaration decl = schemaUtil.getElementDecl(path);
		Iterator<XSDElementDeclaration> iterator = XSDSchemaAccessImpl.getElements(decl).iterator();
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		String attrName = null;

		while (iterator.hasNext()) {
			XSDElementDeclaration element = iterator.next();
			attrName = element.getName();
			EList<org.w3c.dom.Element> informations = element.getAnnotation().getApplicationInformation();
			for (org.w3c.dom.Element el : informations) {
				String name = el.getLocalName();
				// The tag name is compared case-insensitively. An appinfo with no label makes
				// item(0) return null, and the resulting exception moves the loop on to the next
				// appinfo.
				if (!"appinfo".equals(name.toLowerCase())) { //$NON-NLS-1$
					continue;
				}
				try {
					attrName = el.getElementsByTagName("label").item(0).getTextContent();    //$NON-NLS-1$
					break;
				}
				catch (Exception e) {
				}
			}
			
			if (columnTitleLocaleMap.get(element.getName()) != null
					&& !columnTitleLocaleMap.get(element.getName()).trim().isEmpty()) {
				attrName = columnTitleLocaleMap.get(element.getName());
			}
			// The key stays the raw element name, because that name is what the data expressions
			// query.
			attributes.put(element.getName(), attrName);
		}
		return attributes;
	}

	/**
	 * Create an RPE element
	 * 
	 * @param elementType
	 *            template element type
	 * @param query
	 * @param name
	 * @param content
	 *            content of the created element
	 * @param context
	 * @param dataLink
	 * @param properties
	 * @return
	 * @throws DefaultElementNotFoundException
	 * @throws RPEException
	 * @throws IOException
	 */
	private Element createElement(String elementType, String query, String name, String content, String context,
			DataLink dataLink, Map<String, String> properties) throws DefaultElementNotFoundException, RPEException,
			IOException {

		// The steps run in order: metadata name, query, content, then properties. Property entries
		// come from a HashMap, so their order is not fixed.
		Element newElement = tBuilder.makeElement(elementType);

		if (!CommonUtils.isNullOrEmpty(name)) {
			Property prop = PropertyUtils.findPropertyDeep(newElement.getMetadata(),
					"name");   //$NON-NLS-1$
			if (prop != null) {
				prop.setValue(new Value("", name));   //$NON-NLS-1$
			}
		}

		// Apply query if present...
		if (!CommonUtils.isNullOrEmpty(query)) {
			processQuery(newElement, dataLink, query, context);
		}

		// apply content if present...
		if (content != null && !"".equals(content)) {     //$NON-NLS-1$
			String type = EXPRESSION_TEXT;
			if (!CommonUtils.isNullOrEmpty(context)) {
				type = EXPRESSION_QUERY;
			}
			processContent(newElement, content, type, context, dataLink);
		}

		// let's apply properties, if we can find them on the element at any
		// level
		if (properties != null) {
			for (Map.Entry<String, String> entrySet : properties.entrySet()) {
				addProperty(newElement, entrySet.getKey(), entrySet.getValue());
			}
		}

		return newElement;
	}

	/**
	 * Set the query on the given element
	 * 
	 * @param dl
	 *            - the data link to apply
	 * @param element
	 *            - the element to apply the link to
	 * @param query
	 *            - the query
	 * @param context
	 *            - context container for the query
	 * @throws RPEException
	 *             - If the query is invalid or we cannot find the query to apply
	 *             to the given element
	 */
	private void processQuery(Element element, DataLink dl, String query, String context) throws RPEException {
		DataLink ctxLink = null;

		if (!CommonUtils.isNullOrEmpty(context)) {
			ctxLink = dl;
			// Drops the context's absolute name and its separator. For example, with context
			// "results/result", the query "results/result/title" becomes "title". The query must
			// start with that prefix.
			query = query.substring(ctxLink.getAbsoluteQName().length() + 1);
		}

		tBuilder.setQuery(template, element, query, dataSource.getDataSourceID(), 0, ctxLink);

	}

	/**
	 * Set the content on the given element
	 * 
	 * @param dl
	 *            - the data link to apply
	 * @param element
	 *            - the element to apply the link to
	 * @param content
	 *            - the query or constant text
	 * @param contextId
	 *            - context container for the query
	 * @param type
	 *            - the type of content (TEXT | QUERY)
	 * @throws RPEException
	 *             - If the content is invalid , we cannot find the query to
	 *             apply to the content is a query, or the type is not
	 *             recognized
	 */
	private void processContent(Element element, String content, String type, String contextId, DataLink dl)
			throws RPEException {
		IExpression expression = buildDataExpression(type, content, contextId, dl);
		element.setContent(expression);
	}

	/**
	 * @param element
	 * @param key
	 * @param value
	 * @throws IOException
	 * @throws RPEException
	 */
	private void addProperty(Element element, String key, String value) throws IOException, RPEException {
		// Format info is searched before metadata. A key found in neither is ignored without
		// error.
		Property prop = PropertyUtils.findPropertyDeep(element.getFormatInfo(), key);
		if (prop != null) {
			prop.setValue(new Value("", value)); //$NON-NLS-1$
		} else {
			prop = PropertyUtils.findPropertyDeep(element.getMetadata(), key);
			if (prop != null) {
				prop.setValue(new Value("", value));     //$NON-NLS-1$
			}
		}

	}

	/**
	 * 
	 * @param type
	 *            - the type of expression (TEXT | QUERY)
	 * @param queryText
	 *            - the query or text to use in the expression
	 * @param contextId
	 *            - the id of the context of the query
	 * @param dl
	 *            - the data link of the query
	 * @return an expression for the given query, within the given context, of
	 *         the given type
	 * @throws RPEException
	 *             if an error occurs while creating an expression
	 */
	private IExpression buildDataExpression(String type, String queryText, String contextId, DataLink dl)
			throws RPEException {
		IExpression expression = null;

		// Any type other than text or query throws, with the type appended to the message.
		if (EXPRESSION_TEXT.equals(type)) {
			expression = new ConstantExpression();
		} else if (EXPRESSION_QUERY.equals(type)) {
			expression = new DataExpression();
		} else {
			StringBuilder builder = new StringBuilder();
			throw new RPEException(builder.append(SGSMessages.getString("RPE_RRDG_LOG_INVALID_EXPRESSION_TYPE"))
					.append(type).toString());
		}

		// if this is a query, set the associated context
		if (expression instanceof DataExpression) {
			// a query only keeps its last path segment
			if (queryText.lastIndexOf("/") != -1) {   //$NON-NLS-1$
				// Keeps only the last path segment, so "results/result/title" becomes "title". The
				// content set below uses this shortened text too.
				queryText = queryText.substring(queryText.lastIndexOf("/") + 1);   //$NON-NLS-1$
			}

			// Query expressions need a non-null dl, which supplies the context, the schema and the
			// absolute name.
			expression.setComponent("context", dl.getHandle());     //$NON-NLS-1$

			XSDSchemaAccessImpl xsdAccess = new XSDSchemaAccessImpl(dl.getDeclaration().getSchema());

			String absQName = dl.createAbsoluteExpressQName(queryText);

			DataExpression dataExpression = (DataExpression) expression;
			// An absolute name ending in "]" is resolved as an attribute of the link's
			// declaration. Anything else is looked up as an element.
			if (absQName.endsWith("]")) {     //$NON-NLS-1$
				XSDAttributeDeclaration attrDecl = null;
				for (XSDAttributeDeclaration aDecl : xsdAccess.getAttributes(dl.getDeclaration())) {
					if (dataExpression.getQName().equals(aDecl.getName())) {
						attrDecl = aDecl;
						break;
					}
				}

				dataExpression.setAttribute(attrDecl);
				dataExpression.setDataExpressionType(DataExpression.DataExpressionType.ATTRIBUTE);
			}
			else {
				dataExpression.setElement(xsdAccess.getElementDecl(absQName));
				dataExpression.setDataExpressionType(DataExpression.DataExpressionType.ELEMENT);
			}

			((DataExpression) expression).setLink(dl);
		}

		// set the query content
		expression.setComponent("content", queryText);   //$NON-NLS-1$

		return expression;
	}

	/**
	 * Returns the format of the template to be generated
	 * 
	 * @return
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Sets the format for the template to be generated
	 * 
	 * @param format
	 */
	public void setFormat(String format) {
		this.format = format;
	}
}
