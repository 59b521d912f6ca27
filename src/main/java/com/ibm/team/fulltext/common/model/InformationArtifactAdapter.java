/*
 * Mutable holder that supplies an artifact's data for indexing through IInformationArtifact and
 * its modified time through IModified. Every constructor chains down to the six-argument one,
 * which checks the ID and stores name, content, tags, meta and container. Context, owner,
 * container context, language and the modified time are left at their defaults until their setters
 * are called. Getters return whatever was last stored.
 */
package com.ibm.team.fulltext.common.model;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.repository.common.UUID;

import java.io.Reader;

import org.eclipse.core.runtime.Assert;

public class InformationArtifactAdapter implements IInformationArtifact, IModified {

	private String fName;
	private Reader fContent;
	private String fTags;
	private String fMeta;
	private String fLanguage;
	/**
	 * The only final field, so the ID cannot change after construction.
	 */
	private final URIReference fId;
	private UUID fContext;
	private UUID fOwner;
	/**
	 * Stays 0 until setModified is called, and modified() returns it unchanged.
	 */
	private long fModified;
	private UUID fContainerContext;
	private URIReference fContainer;
	
	public InformationArtifactAdapter(URIReference id) {
		// Each shorter constructor passes null for the arguments it omits, so a missing name,
		// content, tags, meta or container reads back as null.
		this(id, null, null, null, null);
	}
	
	public InformationArtifactAdapter(URIReference id, String name) {
		this(id, name, null, null, null);
	}
	
	public InformationArtifactAdapter(URIReference id, String name, Reader content) {
		this(id, name, content, null, null);
	}

	public InformationArtifactAdapter(URIReference id, String name, Reader content, String tags) {
		this(id, name, content, tags, null);
	}
	
	public InformationArtifactAdapter(URIReference id, String name, Reader content, String tags,
			String meta) {
		this(id, name, content, tags, meta, null);
	}
	
	public InformationArtifactAdapter(URIReference id, String name, Reader content, String tags,
			String meta, URIReference container) {

		// Eclipse Assert throws on a null ID before any field is assigned, so no instance ever
		// exists without an ID.
		Assert.isNotNull(id, "ID must not be null!"); //$NON-NLS-1$

		this.fId = id;
		this.fName = name;
		this.fContent = content;
		this.fTags = tags;
		this.fMeta = meta;
		// Language is not a constructor argument and is only set through setLanguage.
		this.fLanguage = null;
		this.fContainer = container;
	}

	public URIReference getId() {
		return this.fId;
	}

	public UUID getContext() {
		return this.fContext;
	}
	
	public UUID getContainerContext() {
		return this.fContainerContext;
	}
	
	public URIReference getContainerId() {
		return this.fContainer;
	}

	public Reader getContent() {
		return this.fContent;
	}
	
	public String getLanguage() {
	    return this.fLanguage;
    }

	public String getMeta() {
		return this.fMeta;
	}

	public String getName() {
		return this.fName;
	}

	public String getTags() {
		return this.fTags;
	}
	
	public UUID getOwner() {
		return this.fOwner;
	}

	/**
	 * Setters do no null checks, so passing null clears a value.
	 */
	public void setContent(Reader content) {
		this.fContent = content;
	}
	
	public void setLanguage(String language) {
	    this.fLanguage = language;
    }

	public void setMeta(String meta) {
		this.fMeta = meta;
	}

	public void setContext(UUID context) {
		this.fContext = context;
	}
	
	public void setContainerContext(UUID containerContext) {
		this.fContainerContext = containerContext;
	}

	public void setName(String name) {
		this.fName = name;
	}

	public void setTags(String tags) {
		this.fTags = tags;
	}
	
	public void setContainer(URIReference container) {
		this.fContainer = container;
	}
	
	public void setOwner(UUID owner) {
		this.fOwner = owner;
	}
	
	public void setModified(long modified) {
		fModified = modified;
	}

	public long modified() {
		return fModified;
	}
}
