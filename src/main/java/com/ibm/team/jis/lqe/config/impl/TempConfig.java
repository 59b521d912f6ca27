/*
 * Keeps temporary RDF vocabulary models in the database configuration, keyed by a GUID.
 * addVocabulary serializes the model to bytes and stores them as a property, getVocabulary reads
 * the same property back and deserializes it, and removeVocabulary clears it. All three build the
 * key through createVocabularyTempKey, so a given GUID always maps to the same entry.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITempConfig;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.ModelUtil;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;

public class TempConfig implements ITempConfig {
	
	private final ILQEDatabaseConfiguration dbconfig;
	@SuppressWarnings("unused")
	private final ICache<String, String> hashCache;
    @SuppressWarnings("unused")
    private final ICache<String, byte[]> blobCache;
	
	public TempConfig(ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
		this.dbconfig = dbconfig;
		this.hashCache = hashCache;
        this.blobCache = blobCache;
	}

	@Override
	public void addVocabulary(Model vocabulary, String guid) {
		byte[] serializeModel = ModelUtil.serializeModel(vocabulary);
		// The stored value is a byte stream over the serialized model, not the Model object
		// itself.
		dbconfig.addProperty(createVocabularyTempKey(guid), new ByteArrayInputStream(serializeModel));
	}
	
	/**
	 * Builds the storage key from the fixed "vocabulary" name and a single guid parameter.
	 */
	private String createVocabularyTempKey(String guid){
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("guid", guid);
		return StorageKeyFactory.createStorageKey("vocabulary", params);
	}

	@Override
	public Model getVocabulary(String guid) {
		// The cast requires the property to come back as a ByteArrayInputStream; any other stream
		// type throws ClassCastException here.
		ByteArrayInputStream bis = (ByteArrayInputStream)dbconfig.getProperty(createVocabularyTempKey(guid));
		return ModelUtil.deserializeModel(bis);
	}

	@Override
	public void removeVocabulary(String guid) {
		dbconfig.clearProperty(createVocabularyTempKey(guid));
	}
}
