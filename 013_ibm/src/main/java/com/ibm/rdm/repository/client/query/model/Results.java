package com.ibm.rdm.repository.client.query.model;

import com.ibm.rdm.client.api.Activator;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.repository.client.query.model.properties.IQueryProperty;
import com.ibm.rdm.repository.client.query.model.properties.QueryProperty;
import com.ibm.rdm.repository.client.query.model.properties.ResourceProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Query results parsed from an XML feed of entries and their bindings.
 */
public class Results implements IResults {

	private String url;
	private List<Entry> entries = new ArrayList<Entry>();
	private List<EntryGroup> groups;
	private final Class<? extends Entry> entryType;
	private IStatus status;
	private int resultSize = -1;
	private int upToPage = 1;
	private Repository repository;
	private boolean hasMoreResults;
	private int maximumResultsSize = 1000;
	public interface AppendNextPageInput {
		
		/**
		 * @return the URL of the next page, or null if there is none
		 */
		public String getNextPageUrl();
		
		public Results getResults(String url) throws IOException;

		public void setReturnResultsUpToPage(int upToPage);

		/**
		 * Reissue a request, starting at the beginning including all pages up to and 
		 * including the page for the last set of our results.
		 */
		public Results reexecute();

		/**
		 * Re-issue a request with the given paging parameters
		 * @param pageSize
		 * @param pageCount
		 * @return
		 */
		public Results reexecute(int pageSize, int pageCount);

	}

	/**
	 * This constructor creates a results with no entries
	 * @param entryClass
	 */
	public Results(Class<? extends Entry> entryClass) {
		this(entryClass, null);
	}
	
	/**
	 * This constructor creates a results with no entries
	 * @param entryClass
	 */
	public Results(Class<? extends Entry> entryClass, Repository repo) {
		this.entryType = entryClass;
		this.repository = repo;
	}


	public Results(InputStream stream, Map<String, QueryProperty> properties) {
		this(stream,properties,Entry.class);
	}

	public Results(InputStream stream, Map<String, QueryProperty> properties,Class<? extends Entry> entryClass) {
		this(stream,properties,entryClass,null);
	}
	public Results(InputStream stream, Map<String, QueryProperty> properties,Class<? extends Entry> entryClass, Repository repo) {
		this(entryClass,repo);
		Map<String,Entry> entryMap = new HashMap<String, Entry>();	// Map from entry URL => first entry with that URL

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			// Disable external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);	
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(stream);

			NodeList nodes = findNodes("//feed/entry",doc);
			for (int j=0; j<nodes.getLength(); j++) {
				// For each entry...
				Element entryElement = (Element) nodes.item(j);
				Entry detailsEntry = null;
				Entry entry = newEntry();
				Element title = (Element) findNodes("title",entryElement).item(0);
				entry.setTitle(title.getTextContent());
				NodeList bindings = entryElement.getElementsByTagName("binding");
				for (int k=0; k<bindings.getLength(); k++) {
					// For each binding...
					Element binding = (Element) bindings.item(k);
					String bindingName = binding.getAttribute("name");
					QueryProperty property = properties.get(bindingName);
					if("resource".equals(bindingName)){
						property = ResourceProperties.URL;
					}

					if ("formatPredicate".equals(bindingName)) {
						Element formatPredicate = (Element)findNodes("uri",binding).item(0);
						entry.setFormatPredicate(formatPredicate.getTextContent());
					}
					
					if (property!=null) {
						String path = property.getPath();
						Element value = (Element) findNodes(path, binding).item(0);
						String v = value.getTextContent();
						entry.setProperty( property, property.parseValue(this, v));
						if (ResourceProperties.URL == property) {
							// Avoid duplicate rows
							// We assume that the URL property is first in the binding XML such that it will appear first in the Entry.
							Entry existingEntry = entryMap.get(v);
							if (existingEntry == null) {
								entryMap.put(v, entry);
							} else {
								detailsEntry = existingEntry;
								this.entries.remove(this.entries.size() - 1);
							}
						}
					}
				}

				if (detailsEntry != null) {
					// Merge the duplicate into the entry already seen for this URL
					mergeEntries(detailsEntry, entry);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies certain properties from srcEntry to destEntry.
	 */
	private void mergeEntries(Entry destEntry, Entry srcEntry) {
		for (IQueryProperty p : destEntry.getProperties()) {
			Object destV = destEntry.getProperty(p);
			Object srcV = srcEntry.getProperty(p);
			if (ResourceProperties.CONTENT_TYPE == p) {
				if (Entry.FormatPredicate.WRAPPER == srcEntry.getFormatPredicate()) {
					// The source entry is a wrapper, so its content type wins.
					destEntry.setProperty(p, srcV, true);
					destEntry.setFormatPredicate(Entry.FormatPredicate.WRAPPER);
				}
			} else if (srcV!=null) {
				destEntry.setProperty(p, ((QueryProperty)p).mergeValue(destV, srcV), true);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Entry>List<T> getEntries() {
		return (List<T>) entries;
	}

	protected NodeList findNodes(String path, Object src) throws Exception {
		XPathExpression keyExpr = xpath(path);
		NodeList returnValues = (NodeList) keyExpr.evaluate(src, XPathConstants.NODESET);
		return returnValues;
	}

	protected XPathExpression xpath(String path) throws Exception {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		XPathExpression expr = xpath.compile(path);
		return expr;
	}

	public Entry newEntry() {
		Entry result = null;
		try {
			result = entryType.newInstance();
			result.setRepository(repository);
		} catch (Exception e) {
			Activator.LOGGER.log(Level.SEVERE,e.getMessage(),e);
		} 
		entries.add(result);
		return result;
	}


	public int appendNextPage(Query query) {
		AppendNextPageInput input = query.getPaginationHelper();
		if(input == null) {
			return 0;
		}
		
		String nextPageToken = input.getNextPageUrl();
		int origNumEntries = this.resultSize;
		if (nextPageToken != null) {
			try {
				Results results = input.getResults(nextPageToken);
				setHasMoreResults(results.hasMoreResults);
				//Don't copy more then the difference between the maximum limit and our current size
				int numToAdd = this.maximumResultsSize - results.resultSize - this.entries.size();
				
				this.entries.addAll(results.entries.subList(0, Math.min(results.entries.size(), numToAdd) - 1));
				this.groups = null;
				query.postProcess(this);
				results.setURL(nextPageToken);
			} catch (IOException e) {
				//Fall back to re-executing
				input.setReturnResultsUpToPage(++this.upToPage);
				Results newResults = input.reexecute();
				this.entries = newResults.entries;
				this.groups = newResults.groups;
				this.resultSize = newResults.resultSize;
			}
			return this.entries.size() - origNumEntries;
		}
		return 0;
	}
	
	public int appendAllPages(Query query) {
		AppendNextPageInput input = query.getPaginationHelper();
		if(input == null) {
			return 0;
		}
		int origSize = this.entries.size();
		Results newResults = input.reexecute(512, (int)(this.maximumResultsSize / 512.0f) + 1);
		this.entries = newResults.entries;
		this.groups = newResults.groups;
		this.resultSize = newResults.resultSize;
		hasMoreResults = false;
		return entries.size() - origSize;
	}

	public void setStatus(IStatus status) {
		this.status=status;
	}
	public IStatus getQueryStatus() {
		return this.status;
	}

	public void setGroups(List<EntryGroup> values) {
		this.groups = values;
	}
	public List<EntryGroup> getGroups() {
		return this.groups;
	}

	public void setURL(String url) {
		this.url = url;
	}
	public String getURL() {
		return this.url;
	}

	void setResultSize(int size) {
		this.resultSize = size;
	}
	
	public int getResultSize() {
		return this.resultSize == -1 ? this.getEntries().size() : this.resultSize; 
	}

	protected void setMaximumResultsSize(int maximumResultsSize) {
		this.maximumResultsSize = maximumResultsSize;
	}

	public Repository getRepository() {
		return repository;
	}

	public boolean hasMoreResults() {
		if(!hasMoreResults || this.maximumResultsSize == this.getEntries().size()) {
			return false;
		}
		return true;
	}
	
	void setHasMoreResults(boolean hasMoreResults) {
		this.hasMoreResults = hasMoreResults;
	}
}
