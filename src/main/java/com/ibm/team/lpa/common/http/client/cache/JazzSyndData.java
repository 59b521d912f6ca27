/*
 * Reads identifier, type, timestamp and URL values out of one syndication entry's foreign markup
 * once, in the constructor, and keeps them for the getters. process first copies the categories
 * built by JazzSyndCategory.fromSyndEntry, then scans each foreign-markup element, matching its
 * namespace URI and then its local name against the constant names below. Values absent from the
 * markup stay null. toString lists the categories and then every field as name=value.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.ibm.team.lpa.common.Constants;
import com.sun.syndication.feed.synd.SyndEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Container class for the Jazz-specific syndication data.
 */
public class JazzSyndData {

	/**
	 * Namespace URI whose child elements supply every field except resourceURL, which is read from
	 * PROCESS_NS instead.
	 */
	protected final String	JAZZ_SYND_NS			= "http://www.ibm.com/jazz/0.1.0/syndication";
	protected final String	repositoryIdName		= "repositoryId";
	protected final String	itemIdName				= "itemId";
	protected final String	typeNamespaceName		= "typeNamespace";
	protected final String	typeNameName			= "typeName";
	protected final String	modifiedName			= "modified";
	protected final String	publicUriName			= "publicUri";
	protected final String	stateIdName				= "stateId";
	protected final String	repositoryURLName		= "repositoryURL";
	protected final String	PROCESS_NS				= "com.ibm.team.process";
	protected final String	resourceURLName			= "resourceURL";

	/**
	 * Kept and returned by getEntry; the fields are never re-read from it after construction.
	 */
	protected final SyndEntry		entry;
	protected final List<JazzSyndCategory>	jazzCategories			= new ArrayList<JazzSyndCategory>();
	
	protected String		repositoryId;
	protected String		itemId;
	protected String		typeNamespace;
	protected String		typeName;
	protected String		modified;
	protected String		publicUri;
	protected String		stateId;
	protected String		repositoryURL;
	protected String		resourceURL;

	public JazzSyndData(SyndEntry syndEntry) {
		entry = syndEntry;
		process();
	}
	
	@SuppressWarnings("unchecked")
	private void process() {
		this.jazzCategories.addAll(JazzSyndCategory.fromSyndEntry(entry));
		// Anything other than a List leaves every field null; a List is assumed to hold only JDOM
		// Element objects, since any other item makes the loop's cast throw ClassCastException.
		Object obj = entry.getForeignMarkup();
		if (obj instanceof List<?>) {
			List<Element> list = (List<Element>) obj;
			for (Element element : list) {
				// When a name appears more than once the later element's value overwrites the
				// earlier one; elements in other namespaces or with unknown names are ignored.
				if (element.getNamespaceURI().equals(JAZZ_SYND_NS)) {
					if (element.getName().equals(repositoryIdName)) {
						repositoryId = element.getValue();
					} else if (element.getName().equals(itemIdName)) {
						itemId = element.getValue();
					} else if (element.getName().equals(typeNamespaceName)) {
						typeNamespace = element.getValue();
					} else if (element.getName().equals(typeNameName)) {
						typeName = element.getValue();
					} else if (element.getName().equals(modifiedName)) {
						modified = element.getValue();
					} else if (element.getName().equals(publicUriName)) {
						publicUri = element.getValue();
					} else if (element.getName().equals(stateIdName)) {
						stateId = element.getValue();
					} else if (element.getName().equals(repositoryURLName)) {
						repositoryURL = element.getValue();
					}
				} else if (element.getNamespaceURI().equals(PROCESS_NS)) {
					if (element.getName().equals(this.resourceURLName)) {
						resourceURL = element.getValue();
					}
				}
			}
		}
	}

	public SyndEntry getEntry() {
		return entry;
	}
	/**
	 * Returns the internal list itself, so changes made by the caller are seen by this object and
	 * by toString.
	 */
	public List<JazzSyndCategory> getJazzCategories() {
		return this.jazzCategories;
	}
	public String getRepositoryId() {
		return this.repositoryId;
	}
	public String getItemId() {
		return this.itemId;
	}
	public String getTypeNamespace() {
		return typeNamespace;
	}
	public String getTypeName() {
		return typeName;
	}
	public String getModified() {
		return modified;
	}
	public String getPublicUri() {
		return publicUri;
	}
	public String getStateId() {
		return stateId;
	}
	public String getRepositoryURL() {
		return repositoryURL;
	}
	public String getResourceURL() {
		return resourceURL;
	}
	
	/**
	 * Each pair is preceded by Constants.LF, so the text starts with that separator; a missing
	 * value prints as null.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		Iterator<JazzSyndCategory> catiter = this.jazzCategories.iterator();
		while (catiter.hasNext()) {
			buf.append(Constants.LF).append("category").append("=").append(catiter.next());
		}
		buf.append(Constants.LF).append(repositoryIdName).append("=").append(repositoryId);
		buf.append(Constants.LF).append(itemIdName).append("=").append(itemId);
		buf.append(Constants.LF).append(typeNamespaceName).append("=").append(typeNamespace);
		buf.append(Constants.LF).append(typeNameName).append("=").append(typeName);
		buf.append(Constants.LF).append(modifiedName).append("=").append(modified);
		buf.append(Constants.LF).append(publicUriName).append("=").append(publicUri);
		buf.append(Constants.LF).append(stateIdName).append("=").append(stateId);
		buf.append(Constants.LF).append(repositoryURLName).append("=").append(repositoryURL);
		buf.append(Constants.LF).append(resourceURLName).append("=").append(resourceURL);
		return buf.toString();
	}

}
