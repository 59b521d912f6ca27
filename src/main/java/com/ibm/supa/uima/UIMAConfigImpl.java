package com.ibm.supa.uima;

import java.util.List;

/**
 * A UIMAConfig as the UIMA configuration file of a collection declares it, through the
 * properties indexedTAESpecs and jarPaths.
 */
public class UIMAConfigImpl implements UIMAConfig {

	private List<IndexedTAESpec> indexedTAESpecs;

	private List<String> jarPaths;

	public List<IndexedTAESpec> getIndexedTAESpecs() {
		return indexedTAESpecs;
	}

	public void setIndexedTAESpecs(List<IndexedTAESpec> indexedTAESpecs) {
		this.indexedTAESpecs = indexedTAESpecs;
	}

	public List<String> getJarPaths() {
		return jarPaths;
	}

	public void setJarPaths(List<String> jarPaths) {
		this.jarPaths = jarPaths;
	}
}
