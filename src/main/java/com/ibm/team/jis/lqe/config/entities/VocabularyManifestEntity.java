/*
 * Keeps the known vocabularies as a map from URI to VocabularyEntity, with methods to create, look
 * up, add and remove entries. putVocabulary keys each entry by the entity's own URI, and both
 * removeVocabulary overloads remove by that URI.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.VocabularyMapField;

import java.util.Map;

public class VocabularyManifestEntity extends AbstractEntity
{
	// inherited vocabulary constant for this entity type
	static final Resource _type = VocabularyManifestEntity;

	public VocabularyManifestEntity(Model model)
	{
		super(_type, model);
	}

	public VocabularyManifestEntity()
	{
		super(_type);
	}

	/**
	 * Creates a vocabulary owned by this manifest but does not add it to the map; putVocabulary
	 * must be called to register it.
	 */
	public VocabularyEntity createNamespaceEntity(String uri, String title, String prefix)
	{
		return new VocabularyEntity(this, uri, title, prefix);
	}

	final VocabularyMapField _vocabularies = new VocabularyMapField(this, _type, "vocabularies");

	public Map<String, VocabularyEntity> getVocabularies()
	{
		return _vocabularies.get();
	}

	/**
	 * Looks the URI up in the map that getVocabularies returns.
	 */
	public VocabularyEntity getVocabulary(String uri)
	{
		return getVocabularies().get(uri);
	}

	public void putVocabulary(VocabularyEntity namespace)
	{
		_vocabularies.put(namespace.getUri(), namespace);
	}

	/**
	 * Reads the URI from the entity and removes the entry stored under that key.
	 */
	public void removeVocabulary(VocabularyEntity namespace)
	{
		removeVocabulary(namespace.getUri());
	}

	public void removeVocabulary(String namespaceUri)
	{
		_vocabularies.remove(namespaceUri);
	}

	public void removeAllVocabularies()
	{
		_vocabularies.clear();
	}
}
