/*
 * Declares a set of vocabularies looked up and removed by URI. Creating one from a URI, title,
 * prefix and optional local path can throw URISyntaxException. The manifest also exposes a Jena
 * PrefixMapping.
 */
package com.ibm.team.jis.lqe.config;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.PrefixMapping;

import java.net.URISyntaxException;
import java.util.Set;

public interface IVocabularyManifest {

	public static final String TYPE = "namespacemanifest";
	
	public IVocabulary createVocabulary(String uri, String title, String prefix) throws URISyntaxException;

	public IVocabulary createVocabulary(String uri, String title, String prefix, String localPath) throws URISyntaxException;
	
	public Set<IVocabulary> getVocabularies();
	
	public IVocabulary getVocabulary(String uri);
	
	public void putVocabulary(IVocabulary vocabulary);
	
	public void removeVocabulary(String uri);
	
	public void removeAllVocabularies();
	
	/**
	 * updatePrefixMapping takes a Model, so the mapping can be brought up to date from RDF data.
	 */
	public PrefixMapping getPrefixMapping();
	
	public void updatePrefixMapping(Model model);
	
}
