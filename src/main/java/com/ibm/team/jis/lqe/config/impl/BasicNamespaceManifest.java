/*
 * Keeps a registry of vocabularies keyed by URI. Each one stored is a fresh BasicNamespace copied
 * from the given vocabulary's URI, title, local path and prefix, so any model it held is not
 * carried over. The stored prefixes are used to build a Jena prefix mapping and to rewrite the
 * namespace prefixes of a given model to match the registered ones.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.ibm.team.jis.lqe.config.IVocabulary;
import com.ibm.team.jis.lqe.config.IVocabularyManifest;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BasicNamespaceManifest implements IVocabularyManifest {
	private HashMap<String, BasicNamespace> _namespaces = new HashMap<String, BasicNamespace>();
	
	@Override
	public Set<IVocabulary> getVocabularies() {
		// Returns a new set on each call, so adding or removing elements does not touch the
		// registry, though the elements are the stored objects themselves.
		return new HashSet<IVocabulary>(_namespaces.values());
	}

	@Override
	public PrefixMapping getPrefixMapping() {
		PrefixMapping prefixMap = PrefixMapping.Factory.create();
		Set<IVocabulary> namespaces = getVocabularies();
		for(IVocabulary ns : namespaces) {
			String prefix = ns.getPrefix();
			if (prefix != null) {
				// If two vocabularies share a prefix, the one met later in the set's unspecified
				// iteration order replaces the earlier mapping.
				prefixMap.setNsPrefix(prefix, ns.getUri());
			}
		}
		return prefixMap;
	}

	@Override
	public IVocabulary getVocabulary(String uri) {
		return _namespaces.get(uri);
	}

	@Override
	public void putVocabulary(IVocabulary namespace) {
		try {
			// Copies the vocabulary rather than storing it, so later changes to the passed object
			// are not seen, and the new entry has no model.
			_namespaces.put(namespace.getUri(), new BasicNamespace(namespace.getUri(), namespace.getTitle(), namespace.getLocalPath(), namespace.getPrefix()));
		} catch (URISyntaxException e) {
			// putVocabulary declares no checked exception, so an invalid URI surfaces as an
			// unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void removeAllVocabularies() {
		_namespaces.clear();
	}

	@Override
	public void removeVocabulary(String uri) {
		_namespaces.remove(uri);
	}
	
	@Override
	public void updatePrefixMapping(Model model) {
		if (model == null) return;
		List<String> nsList = model.listNameSpaces().toList();
		if (nsList.isEmpty()) return;
		
		for(String nsUri : nsList) {
			if (_namespaces.containsKey(nsUri)) {
				BasicNamespace nsEntity = _namespaces.get(nsUri);
				String prefix = nsEntity.getPrefix();
				if (prefix != null) {
					String curPrefix = model.getNsURIPrefix(nsUri);
					// For example, with registered prefix "dcterms" and current prefix "dc", the
					// check matches and the model is left alone. With registered "rdfs" and
					// current "ex", the model's "ex" is dropped and "rdfs" is set in its place.
					if (curPrefix != null && prefix.contains(curPrefix)) {
						// Keep the current prefix when the known one contains it
						continue;
					}
					if (curPrefix != null) {
						// The old prefix is removed first, so the namespace is not left mapped
						// under two prefixes.
						model.removeNsPrefix(curPrefix);
					}
					model.setNsPrefix(prefix, nsUri);
				}
			}
		}
	}

	@Override
	public IVocabulary createVocabulary(String uri, String title, String prefix)
			throws URISyntaxException {
		// With no local path, updateFromLocalModel on the result throws IllegalStateException.
		return new BasicNamespace(uri, title, null, prefix);
	}

	@Override
	public IVocabulary createVocabulary(String uri, String title,
			String localPath, String prefix) throws URISyntaxException {
		return new BasicNamespace(uri, title, localPath, prefix);
	}
}
