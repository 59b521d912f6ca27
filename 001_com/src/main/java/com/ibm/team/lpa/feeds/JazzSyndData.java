/*
 * Pulls Jazz metadata out of a feed entry's foreign markup once, in the constructor, and exposes
 * it through getters. The attributes of each foreign-markup element are matched by full name
 * against fixed keys that share one namespace prefix. Matching values fill the fields, and any
 * field that is never matched stays null.
 */
package com.ibm.team.lpa.feeds;

import java.util.Iterator;

import unnamed.Attribute;
import unnamed.Element;
import unnamed.SyndEntry;

/**
 * Simple interpreter for the Jazz meta-data that flows through the atom&lt;entry&gt;.
 * 
 */
public class JazzSyndData {

	/**
	 * Every key below is this prefix plus a local name, so changing the prefix changes every key.
	 */
	protected String NS = "http://galbenia.net/ns/"; //$NON-NLS-1$
	protected String repositoryIdName = NS + "repositoryId"; //$NON-NLS-1$
	protected String itemIdName = NS + "itemId"; //$NON-NLS-1$
	protected String typeNamespaceName = NS + "typeNamespace"; //$NON-NLS-1$
	protected String typeNameName = NS + "typeName"; //$NON-NLS-1$
	protected String modifiedName = NS + "modified"; //$NON-NLS-1$
	protected String publicUriName = NS + "publicUri"; //$NON-NLS-1$
	protected String stateIdName = NS + "stateId"; //$NON-NLS-1$
	protected String repositoryURLName = NS + "repositoryURL"; //$NON-NLS-1$

	/**
	 * Fields are filled during construction and are not changed afterwards by this class.
	 */
	protected SyndEntry entry;
	protected boolean hasJazzData;
	protected String repositoryId;
	protected String itemId;
	protected String typeNamespace;
	protected String typeName;
	protected String modified;
	protected String publicUri;
	protected String stateId;
	protected String repositoryURL;

	// CONSTRUCT

	public JazzSyndData(SyndEntry entry) {
		this.entry = entry;
		process();
	}

	// IMPLEMENTATION

	private void process() {
		hasJazzData = false;
		// Each foreign-markup item is cast to Element, so any other kind of markup throws
		// ClassCastException.
		for (Object markup : entry.getForeignMarkup()) {
			for (Iterator<?> iter = ((Element)markup).getAttributes().iterator(); iter.hasNext();) {
				Attribute attribute = (Attribute) iter.next();
				// Set for any attribute, even one that matches no key, so hasJazzData can be true
				// while every field is still null.
				hasJazzData = true;
				// If a name repeats, the last value read wins.
				if (attribute.getName().equals(repositoryIdName)) {
					repositoryId = attribute.getValue();
				} else if (attribute.getName().equals(itemIdName)) {
					itemId = attribute.getValue();
				} else if (attribute.getName().equals(typeNamespaceName)) {
					typeNamespace = attribute.getValue();
				} else if (attribute.getName().equals(typeNameName)) {
					typeName = attribute.getValue();
				} else if (attribute.getName().equals(modifiedName)) {
					modified = attribute.getValue();
				} else if (attribute.getName().equals(publicUriName)) {
					publicUri = attribute.getValue();
				} else if (attribute.getName().equals(stateIdName)) {
					stateId = attribute.getValue();
				} else if (attribute.getName().equals(repositoryURLName)) {
					repositoryURL = attribute.getValue();
				}
			}
		}
	}

	// GET

	public SyndEntry getEntry() {
		return entry;
	}

	/**
	 * Check this before relying on the getters; false means the entry had no attributes in its
	 * foreign markup.
	 */
	public boolean hasJazzData() {
		return hasJazzData;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public String getItemId() {
		return itemId;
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

}
