/*
 * Reads, creates and deletes templates held in a storage area, through calls inherited from the
 * storage client base class. getTemplates runs a SPARQL query for the URIs of stored templates,
 * fetches and parses each resource into a Template, can append built-in permanent templates loaded
 * from the classpath, and then sorts the list by a fixed order. createTemplate and deleteTemplate
 * record the storage resource's modified time in one static helper, and its value is passed to
 * every later query. getTemplate and deleteTemplate scan the full list from getTemplates rather
 * than fetching a single resource.
 */
package com.ibm.team.lpa.app.templates.internal;

import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.query.DefaultSparqlCollector;
import com.ibm.team.jfs.sdk.query.ISparqlBinding;
import com.ibm.team.jfs.sdk.query.ISparqlSelectResult;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.clients.LastModifiedHelper;
import com.ibm.team.lpa.common.jfs.clients.AbstractStorageClient;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.ServerRenameUtil;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class TemplateClient extends AbstractStorageClient {

	public TemplateClient() {
		super();
	}
	
	/**
	 * Static, so all instances share it; create and delete update it, and getTemplates hands its
	 * value to executeSparql.
	 */
	private static LastModifiedHelper lastModifiedHelper = new LastModifiedHelper();
	
	public String getStorageAreaName() {
		return LpaConfiguration.getTemplateStorageAreaName();
	}
	
	/**
	 * Collects the "uri" binding of every sparql result row.
	 */
	public static class TemplateUriCollector extends DefaultSparqlCollector {
		
		List<String> records = new ArrayList<String>();

		/**
		 * Adds one entry per row, and adds null when a row has no "uri" binding; returning true
		 * keeps the query delivering rows.
		 */
		public boolean acceptResult(ISparqlSelectResult sparqlRecord) {
			String resource = null;
			ISparqlBinding result = sparqlRecord.getBinding( "uri" ); //$NON-NLS-1$
			if ( result != null) {
				resource = result.getURI();
			} 
			records.add(resource);
			
			return true;
		}
		public List<String> getTemplateUris() {
			return records;
		}

	}
	
	/**
	 * Validates before storing, then copies the storage-assigned resource name back onto the
	 * template so later lookups by resource name can find it.
	 */
	public void createTemplate(Template template) throws IOException, JfsException {
		LoggingConcerns.TEMPLATES.trace("In createTemplate. Template id: " + template.getId());
		template.validate();
		IResource storageResource = createResource(template);
		template.setResourceName(storageResource.getName());
		lastModifiedHelper.update(new Timestamp(storageResource.getModified().getTime()));	

		if (LoggingConcerns.TEMPLATES.isTraceEnabled())
			LoggingConcerns.TEMPLATES.trace("Exiting createTemplate. Template id: " + template.getId());
		
	}

	/**
	 * Matches either the resource name or the template id, deletes only the first match and
	 * returns; permanent templates are left out of the list, so they never match, and an unknown
	 * id only traces.
	 */
	public void deleteTemplate(String id) throws IOException, JfsException {
		if (LoggingConcerns.TEMPLATES.isTraceEnabled())
			LoggingConcerns.TEMPLATES.trace(NLS.bind("In TemplateClient.deleteTemplate. id: {0}", id)); //$NON-NLS-1$
		// get all Templates 
		List<Template> templates = getTemplates(null, /*includePermananent*/ false);
		for (Template curTemplate : templates) {
			// delete if its ID matches top-level id
			if (curTemplate.getResourceName().equals(id) || curTemplate.getId().equals(id)) {

				if (LoggingConcerns.TEMPLATES.isTraceEnabled())
					LoggingConcerns.TEMPLATES.trace("executing DELETE");
				IResource storageResource = deleteResource(curTemplate);
				lastModifiedHelper.update(new Timestamp(storageResource.getModified().getTime()));	
				return;
			}
		}
		if (LoggingConcerns.TEMPLATES.isTraceEnabled())
			LoggingConcerns.TEMPLATES.trace(NLS.bind("No existing template found with id: {0}", id)); //$NON-NLS-1$
	}
	
	/**
	 * Matches on resource name only, never on template id, searches stored and permanent templates
	 * (localized with the given locale), and returns null when nothing matches.
	 */
	public Template getTemplate(String id, Locale locale) throws IOException, JfsException {
		List<Template> templates = getTemplates(locale, /*includePermanent*/ true);
		for (Template curTemplate : templates) {
			if (curTemplate.getResourceName().equals(id))
				return curTemplate;
		}
		return null;
	}
	/**
	 * Sparql query to pull all template metadata that has been stored
	 */
	protected String getTemplatesSparql() {
		StringBuilder sparql = new StringBuilder();
		sparql.append("PREFIX dc: <http://purl.org/dc/terms/> \n" ); //$NON-NLS-1$
		sparql.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/> \n" ); //$NON-NLS-1$
		sparql.append("SELECT ?uri ?format ?creator ?modified ?created ?etag ?context\n"); //$NON-NLS-1$
		sparql.append("WHERE { \n");  //$NON-NLS-1$
		// Only resources that are part of the template frontside collection, after its URL is
		// mapped by ServerRenameUtil, match; the collector reads only ?uri from each row.
		sparql.append(" ?uri dc:isPartOf <" + new ServerRenameUtil().getJpiUrl(LpaConfiguration.getTemplateFrontsideUrl()) + ">; \n" ); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
		sparql.append(" jfs:etag ?etag; \n" );  //$NON-NLS-1$
		sparql.append(" jfs:resourceContext ?context; \n" );  //$NON-NLS-1$
		sparql.append(" dc:format ?format; \n" );  //$NON-NLS-1$
		sparql.append(" dc:creator ?creator; \n" );  //$NON-NLS-1$
		sparql.append(" dc:created ?created; \n" );  //$NON-NLS-1$
		sparql.append(" dc:modified ?modified. \n" );  //$NON-NLS-1$ 
		sparql.append("}");  //$NON-NLS-1$
		return sparql.toString();	
	}


	public List<Template> getTemplates(Locale locale, boolean includePermanent) throws IOException, JfsException {
		
		LoggingConcerns.TEMPLATES.trace("\tIn TemplateClient.getTemplates"); //$NON-NLS-1$

		List<Template> templates = new ArrayList<Template>();
		TemplateUriCollector collector = new TemplateUriCollector();
		String sparql = getTemplatesSparql();
		
		if (LoggingConcerns.TEMPLATES.isTraceEnabled())
			LoggingConcerns.TEMPLATES.trace(NLS.bind("Executing sparql query: {0}", sparql)); //$NON-NLS-1$
		
		// Fills the collector with one URI per result row before any resource is fetched.
		executeSparql(sparql, collector, lastModifiedHelper.getLastModified());		
		for (String templateFsUri: collector.getTemplateUris()) {
			// Each stored template is fetched by the last path segment of its URI.
			String resourceName = this.getResourceName(templateFsUri);
			if (LoggingConcerns.TEMPLATES.isTraceEnabled())
				LoggingConcerns.TEMPLATES.trace(NLS.bind("getting template for id: {0}", resourceName)); //$NON-NLS-1$
			IResource resource = getResource(resourceName);
			try {
				// A template that fails to parse is logged and skipped so the others are still
				// returned; IOException and JfsException from the fetch are not caught and end the
				// whole call.
				templates.add(Template.create(XmlUtil.parse(resource.getContent())));
				LoggingConcerns.TEMPLATES.trace(NLS.bind("template retrieval successful. Retrieved template with id {0} ", resourceName)); //$NON-NLS-1$
			} catch (TransformerException e1) {
				LoggingConcerns.TEMPLATES.error(e1);
			} catch (ParserConfigurationException e1) {
				LoggingConcerns.TEMPLATES.error(e1);
			} catch (SAXException e1) {
				LoggingConcerns.TEMPLATES.error(e1);
			}
		}
		if (includePermanent) {
			for (String id: Template.PERMANENT_TEMPLATES) {
				try {
					Document templateXml = XmlUtil.parse(getClass().getResourceAsStream(Template.getFilesystemPath(id)));
					// NLS keys are replaced only when the template has a properties file on the
					// classpath; otherwise the XML is used as written.
					if (getClass().getResourceAsStream(Template.getPropertiesPath(id)) != null)
						XmlUtil.convertNLSKeys(templateXml, this, id, locale, Template.getFilesystemDir(id));
					Template permTemplate = Template.create(templateXml);

					templates.add(permTemplate);
				} catch (TransformerException e) {
					LoggingConcerns.TEMPLATES.error(e);
				} catch (ParserConfigurationException e) {
					LoggingConcerns.TEMPLATES.error(e);
				} catch (SAXException e) {
					LoggingConcerns.TEMPLATES.error(e);
				}
			}
		}
		
		// Templates whose id appears in TEMPLATE_ORDER come first in that order; all others get
		// Integer.MAX_VALUE and compare equal, and because Collections.sort is stable they keep
		// their list order, stored before permanent. Example: order {"a","b"} and ids x, b, a give
		// a, b, x.
		Collections.sort(templates, new Comparator<Template>() {
			public int compare(Template t1, Template t2) {
				int index1 = indexOf(t1);
				int index2 = indexOf(t2);
				if (index1 == index2) {
					return 0;
				}
				return index1 < index2 ? -1 : 1;
			}
			
			private int indexOf(Template t) {
				for (int i=0;i<Template.TEMPLATE_ORDER.length;i++) {
					if (Template.TEMPLATE_ORDER[i].equals(t.getId())) {
						return i;
					}
				}
				return Integer.MAX_VALUE;
			}
			
		});
		
		if (LoggingConcerns.TEMPLATES.isTraceEnabled())
			LoggingConcerns.TEMPLATES.trace(NLS.bind("{0} templates in query result", templates.size())); //$NON-NLS-1$
		return templates;
	}
	private String getResourceName(String uri) {
		// find where the last slash is in the frontside URI
		int lastSlash = uri.lastIndexOf("/");
		// resource name will be everything after that
		String resourceName = uri.substring(lastSlash+1); 
		return resourceName;
	}
}
