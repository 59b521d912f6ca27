package com.ibm.team.jis.lqe.config;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * Additional configuration for vocabulary models, kept apart from IConfig.
 *
 */
public interface ITempConfig {
	public Model getVocabulary(String file);
	public void addVocabulary(Model model, String file);
	public void removeVocabulary(String file);
}
