package com.ibm.supa.uima;

import java.util.List;

/**
 * The UIMA configuration of a collection: the annotators whose annotations are indexed, and the
 * jars their classes are loaded from.
 */
public interface UIMAConfig {

	public List<IndexedTAESpec> getIndexedTAESpecs();

	/**
	 * The paths of the annotators' jars; null or empty when they need none.
	 */
	public List<String> getJarPaths();
}
