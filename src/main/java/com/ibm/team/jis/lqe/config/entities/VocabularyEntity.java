/*
 * Describes one vocabulary by its URI, title, optional local path and prefix, each stored as a
 * field on this entity. It is built either from a parent and a child resource, or under an owner
 * resource with all values set at once. VocabularyManifestEntity keys its vocabulary map by the
 * URI this entity holds.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.ResourceField;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;

public class VocabularyEntity extends AbstractEntity
{
	// inherited vocabulary constant for this entity type
	static final Resource _type = VocabularyEntity;

	final ResourceField _uri = new ResourceField(this, _type, "uri");
	final StringField _title = new StringField(this, _type, "title");
	final StringField _localPath = new StringField(this, _type, "localPath");
	final StringField _prefix = new StringField(this, _type, "prefix");

	public VocabularyEntity(Resource parent, Resource child)
	{
		super(_type, parent, child);
	}

	/**
	 * Delegates to the five-argument constructor with a null local path.
	 */
	public VocabularyEntity(Resource owner, String uri, String title, String prefix)
	{
		this(owner, uri, title, null, prefix);
	}
	
	public VocabularyEntity(Resource owner, String uri, String title, String localPath, String prefix)
	{
		super(_type, owner);
		setUri(uri);
		setTitle(title);
		setLocalPath(localPath);
		setPrefix(prefix);
	}

	public String getUri()
	{
		return _uri.get();
	}

	/**
	 * Protected, so only subclasses and classes in this package can change the URI.
	 * VocabularyManifestEntity.putVocabulary reads the URI at call time to use as the entry's key.
	 */
	protected void setUri(String uri)
	{
		_uri.set(uri);
	}

	public String getTitle()
	{
		return _title.get();
	}

	public void setTitle(String title)
	{
		_title.set(title);
	}

	public String getLocalPath()
	{
		return _localPath.get();
	}

	public void setLocalPath(String localPath)
	{
		_localPath.set(localPath);
	}
	
	public String getPrefix() {
		return _prefix.get();
	}
	
	public void setPrefix(String prefix) {
		_prefix.set(prefix);
	}
}
