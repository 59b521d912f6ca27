/*
 * Stores the three properties of an indexed annotator spec as a mutable bean. Each setter keeps
 * its argument and the matching getter returns it, so readers should only ask once the properties
 * are set; any property left unset reads as null.
 */
package com.ibm.supa.uima;

import com.ibm.supa.uima.index.Mapping;

import java.util.List;
import java.util.Map;

/**
 * An IndexedTAESpec as the UIMA configuration file of a collection declares it, through the
 * properties TAEDescriptorPath, indexBuildSpecificationPath and attributeMappings.
 */
public class IndexedTAESpecImpl implements IndexedTAESpec {

	private String taeDescriptorPath;

	private String indexBuildSpecificationPath;

	private Map<String, List<Mapping>> attributeMappings;

	public String getTAEDescriptorPath() {
		return taeDescriptorPath;
	}

	public void setTAEDescriptorPath(String taeDescriptorPath) {
		this.taeDescriptorPath = taeDescriptorPath;
	}

	public String getIndexBuildSpecificationPath() {
		return indexBuildSpecificationPath;
	}

	public void setIndexBuildSpecificationPath(String indexBuildSpecificationPath) {
		this.indexBuildSpecificationPath = indexBuildSpecificationPath;
	}

	public Map<String, List<Mapping>> getAttributeMappings() {
		return attributeMappings;
	}

	/**
	 * Keeps the caller's map itself, not a copy, so later changes to that map or its lists show
	 * through the getter.
	 */
	public void setAttributeMappings(Map<String, List<Mapping>> attributeMappings) {
		this.attributeMappings = attributeMappings;
	}
}
