/*
 * Keeps a stored manifest of RDF vocabularies, each a namespace URI with an optional title,
 * optional local file path and optional prefix, and hands out fresh Vocabulary objects built from
 * it. The constructor loads the stored record through the superclass; when there is none, it
 * creates an empty entity, seeds a fixed list of vocabularies, then reloads each one from its
 * local file to fill in its title. Each public accessor refreshes the shared entity field before
 * reading it, and each successful mutation saves afterwards, all under the instance lock. The
 * prefix methods turn stored prefixes into a Jena PrefixMapping or rewrite a model's own prefixes
 * to match them.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IVocabulary;
import com.ibm.team.jis.lqe.config.IVocabularyManifest;
import com.ibm.team.jis.lqe.config.entities.VocabularyEntity;
import com.ibm.team.jis.lqe.config.entities.VocabularyManifestEntity;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VocabularyManifest extends AbstractConfigWrapper implements IVocabularyManifest
{
	private static final Log logger = LogFactory.getLog(VocabularyManifest.class);

	private final IDatasetProvider indexDatasetProvider;
	/**
	 * Replaced as a whole by updateModel whenever the superclass loads a model, so never hold a
	 * reference to it across calls that refresh.
	 */
	private VocabularyManifestEntity entity;

	public VocabularyManifest(ILQEDatabaseConfiguration dbconfig, ICache<String,String> hashCache, ICache<String,byte[]> blobCache, IDatasetProvider indexDatasetProvider)
		throws IOException, DatasetProviderException
	{
		super(dbconfig, hashCache, blobCache);
		// Every Vocabulary this manifest creates receives this provider, so it is rejected here
		// rather than failing later inside a Vocabulary.
		if (indexDatasetProvider == null)
			throw new IllegalArgumentException("indexDatasetProvider must not be null");
		this.indexDatasetProvider = indexDatasetProvider;

		// Initialize to defaults
		try {
			// A stored manifest fills entity through updateModel; the catch below runs only when
			// no record exists yet, which makes it the first-run seeding path.
			updateModelFromConfig();
		} catch (RecordNotFoundException e) {
			this.entity = new VocabularyManifestEntity();
			// Creates the record before the seeding loop, since each putVocabulary below refreshes
			// first and then saves against this entry.
			save(); // Create entry
			try {
				// Most defaults pass a null title; titles are read from the local files in the
				// second pass below.
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/diagram#", null, "/vocab/dmdiagram.xml", "dm_diagram"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/document#", null, "/vocab/dmdocument.xml", "dm_document"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/linktypes#", null, "/vocab/dmlinktypes.xml", "dm_linktypes"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/sketcher#", null, "/vocab/dmsketcher.xml", "dm_sketcher"));
				putVocabulary(createVocabulary("http://open-services.net/ns/am#", null, "/vocab/oslc-am.xml", "oslc_am"));
				putVocabulary(createVocabulary("http://open-services.net/ns/asset#", null, "/vocab/oslc-asset.xml", "oslc_asset"));
				putVocabulary(createVocabulary("http://open-services.net/ns/cm#", null, "/vocab/oslc-cm.xml", "oslc_cm"));
				putVocabulary(createVocabulary("http://open-services.net/ns/core#", null, "/vocab/oslc-core.xml", "oslc"));
				putVocabulary(createVocabulary("http://open-services.net/ns/qm#", null, "/vocab/oslc-qm.xml", "oslc_qm"));
				putVocabulary(createVocabulary("http://open-services.net/ns/rm#", null, "/vocab/oslc-rm.xml", "oslc_rm"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/qm/rqm#", null, "/vocab/rqm-qm.xml", "rqm_qm"));
				putVocabulary(createVocabulary("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/", null, "/vocab/rtc-cm.xml", "rtc_cm"));
				putVocabulary(createVocabulary("http://open-services.net/ns/basicProfile#", null, "/vocab/ldbp.xml", "bp"));
				putVocabulary(createVocabulary("http://www.w3.org/ns/ldp#", null, "/vocab/ldp.xml", "ldp"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/pd#", null, "/vocab/pd-vocabulary.xml", "pd"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/rsa/uml#", null, "/vocab/RSA_UML.xml", "rsa_uml"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/rsa/bpmn#", null, "/vocab/RSA_BPMN.xml", "rsa_bpmn"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/rsa/deployment/core#", null, "/vocab/RSA_DEPLOY_CORE.xml",
				                               "rsa_deploy_core"));
				putVocabulary(createVocabulary("http://www.w3.org/2002/12/cal/icaltzd#",
				                               "Internet Calendaring and Scheduling Core (iCalendar)", "/vocab/ical.xml", "cal"));
				putVocabulary(createVocabulary("http://www.w3.org/2002/07/owl#", "OWL Web Ontology Language", "/vocab/owl.xml", "owl"));
				putVocabulary(createVocabulary("http://www.w3.org/1999/02/22-rdf-syntax-ns#", null, "/vocab/rdf.xml", "rdf"));
				putVocabulary(createVocabulary("http://www.w3.org/2000/01/rdf-schema#", null, "/vocab/rdfs.xml", "rdfs"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/rhapsody/uml#", null, "/vocab/rhapsody-vocabulary.xml", "rhp_uml"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/rhapsody/soaml#", null, "/vocab/SoaML-vocabulary.xml", "rhp_soaml"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/rhapsody/sysml#", null, "/vocab/sysml-vocabulary.xml", "rhp_sysml"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/rhapsody/testing#", null, "/vocab/testing-vocabulary.xml", "rhp_testing"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/rhapsody/updml1#", null, "/vocab/UPDM1_L1-vocabulary.xml", "rhp_updm1"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/dm/rhapsody/updm20#", null, "/vocab/UPDM20-vocabulary.xml", "rhp_updm20"));
				putVocabulary(createVocabulary("http://galbenia.net/ns/rm#", null, "/vocab/rm-vocabulary.xml", "jazz_rm"));
			} catch (URISyntaxException e1) {
				// Only a malformed literal URI above could reach this.
				throw new IllegalStateException(e1); // programming error
			}
			save();
			// Second pass over vocabularies rebuilt from the saved entity: each loads its local
			// file, takes its title from that model, and is put again under the same URI so the
			// new title is stored.
			for(IVocabulary ns : getVocabularies())
			{
				ns.updateFromLocalModel();
				ns.updateTitleFromModel(); // refresh title from model just added
				putVocabulary(ns);
			}
			save();
		}
	}

	/**
	 * With no local path, the vocabulary has no bundled file to load.
	 */
	@Override
	public IVocabulary createVocabulary(String uri, String title, String prefix) throws URISyntaxException
	{
		return new Vocabulary(uri, title, null, prefix, indexDatasetProvider);
	}


	@Override
	public IVocabulary createVocabulary(String uri, String title, String localPath, String prefix) throws URISyntaxException {
		return new Vocabulary(uri, title, localPath, prefix, indexDatasetProvider);
	}


	@Override
	protected synchronized void updateModel(Model model)
	{
		// Called by the superclass with a freshly loaded model; the old entity is dropped.
		this.entity = new VocabularyManifestEntity(model);
	}

	@Override
	protected synchronized Resource getEntity()
	{
		return entity;
	}

	@Override
	public synchronized String getRecordKey()
	{
		// With no parameters the key is the same every time, so there is one manifest record per
		// store.
		LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
		return StorageKeyFactory.createStorageKey("namespacemanifest", params);
	}

	@Override
	public synchronized String getBlobCacheKey(String hash)
	{
		// Blob keys use the same record name and differ from the record key only by the hash
		// parameter.
		LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
		params.put("hash", hash);
		return StorageKeyFactory.createStorageKey("namespacemanifest", params);
	}

	@Override
	public synchronized void purgeCachedInstance() {
	}

	//
	// Vocabulary management
	//

	@Override
	public synchronized Set<IVocabulary> getVocabularies()
	{
		// A HashSet, so iteration order is unspecified. If updateModelIfNecessary throws, the
		// error is logged and the empty set is returned.
		Set<IVocabulary> vocabularies = new HashSet<IVocabulary>();
		try
		{
			updateModelIfNecessary();
			Map<String,VocabularyEntity> vocabularyEntities = entity.getVocabularies();
			for(VocabularyEntity vocabulary : vocabularyEntities.values())
				try {
					// A new Vocabulary is built on each call, so edits to the returned objects are
					// not stored until they are passed to putVocabulary.
					vocabularies.add(new Vocabulary(vocabulary.getUri(), vocabulary.getTitle(),vocabulary.getLocalPath(), vocabulary.getPrefix(), indexDatasetProvider));
				} catch (URISyntaxException e) {
					throw new IllegalStateException(e); // programming error
				}
		} catch(IOException e) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
		}
		return vocabularies;
	}
	
	@Override
	public synchronized IVocabulary getVocabulary(String uri)
	{
		try
		{
			updateModelIfNecessary();
			// Returns null both for an unknown URI and when the refresh fails with an IOException.
			VocabularyEntity vocabulary = entity.getVocabulary(uri);
			if(vocabulary == null)
				return null;
			try {
				return new Vocabulary(vocabulary.getUri(), vocabulary.getTitle(),vocabulary.getLocalPath(), vocabulary.getPrefix(),indexDatasetProvider);
			} catch (URISyntaxException e) {
				throw new IllegalStateException(e); // programming error
			}
		} catch(IOException e) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
			return null;
		}
	}

	@Override
	public synchronized void putVocabulary(IVocabulary vocabulary)
	{
		try
		{
			updateModelIfNecessary();
			// Copies the four fields into a new entity entry keyed by URI, replacing any entry
			// with the same URI, then saves. Seeding N vocabularies therefore saves N times.
			entity.putVocabulary(new VocabularyEntity(entity, vocabulary.getUri(), vocabulary.getTitle(), vocabulary.getLocalPath(), vocabulary.getPrefix()));
			save();
		} catch(IOException e) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
		}
	}

	@Override
	public synchronized void removeAllVocabularies(){
		try
		{
			updateModelIfNecessary();
			// Iterates over a separate set from getVocabularies, so removing entries from the
			// entity does not disturb the loop; each removal saves, and the final save repeats
			// that.
			for(IVocabulary ns : getVocabularies()){
				removeVocabulary(ns.getUri());
			}
			save();
		} catch(IOException e) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
		 }
	}
	
	@Override
	public synchronized  void removeVocabulary(String uri){
		// An unknown URI is ignored silently.
		IVocabulary vocabulary = getVocabulary(uri);
		if(vocabulary != null){
			removeVocabulary(vocabulary);
		}
	}
	
	protected synchronized  void removeVocabulary(IVocabulary vocabulary){
		try
		{
			updateModelIfNecessary();
			// The stored model is removed first; if that throws, the manifest entry is kept and
			// nothing is saved.
			vocabulary.removeModel();
			entity.removeVocabulary(vocabulary.getUri());
			save();
		} catch(DatasetProviderException e) {
			logger.error("An exception occurred trying to remove the following vocabulary model: "+vocabulary.getUri(), e);
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
		}
		
	}
	
	@Override
	public synchronized PrefixMapping getPrefixMapping(){
		// Vocabularies without a prefix are skipped. If two share a prefix, the one met later in
		// the unspecified set order keeps the mapping.
		PrefixMapping prefixMap = PrefixMapping.Factory.create();
		Set<IVocabulary> vocabularys = getVocabularies();
		for(IVocabulary ns : vocabularys){
			String prefix = ns.getPrefix();
			if(prefix != null){
				prefixMap.setNsPrefix(prefix, ns.getUri());
			}
		}
		return prefixMap;
	}
	
	@Override
	public synchronized void updatePrefixMapping(Model model)
	{
		if (model == null)
			return;
		// Jena lists the namespaces used by the model's predicates and types, so prefixes declared
		// but unused are not considered.
		List<String> nsList = model.listNameSpaces().toList();
		if (nsList.isEmpty())
			return;

		Map<String,VocabularyEntity> vocabularyEntities;
		try {
			updateModelIfNecessary();
			vocabularyEntities = entity.getVocabularies();
		} catch(IOException e) {
			logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
			return;
		}
		// Example: if the model maps "foo" to a namespace the manifest lists with prefix "oslc",
		// then "foo" is removed and "oslc" is set; if it already maps "oslc", nothing changes.
		// Namespaces not in the manifest, or with a null prefix, are left as they are.
		for(String nsUri : nsList)
			if (vocabularyEntities.containsKey(nsUri)) {
				VocabularyEntity nsEntity = vocabularyEntities.get(nsUri);
				String prefix = nsEntity.getPrefix();
				if (prefix == null)
					continue;
				String curPrefix = model.getNsURIPrefix(nsUri);
				if (curPrefix != null && prefix.equals(curPrefix))
					continue;
				// The old prefix is dropped first so the namespace does not keep two prefixes.
				if (curPrefix != null)
					model.removeNsPrefix(curPrefix);
				model.setNsPrefix(prefix, nsUri);
			}
	}
	
}
