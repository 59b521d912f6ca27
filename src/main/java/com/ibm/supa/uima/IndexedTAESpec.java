package com.ibm.supa.uima;

import com.ibm.supa.uima.index.Mapping;

import java.util.List;
import java.util.Map;

/**
 * An annotator (text analysis engine) whose annotations are indexed: the path of its descriptor,
 * the path of the index build specification that says what of its output is indexed, and, for
 * the items of that specification, the mappings of annotation features to index names.
 */
public interface IndexedTAESpec {

	/**
	 * The path of the annotator's descriptor.
	 */
	public String getTAEDescriptorPath();

	/**
	 * The path of the index build specification, or null when the annotator has none.
	 */
	public String getIndexBuildSpecificationPath();

	/**
	 * The feature to index name mappings of each item of the index build specification, by the
	 * item's name; null when the annotator has none.
	 */
	public Map<String, List<Mapping>> getAttributeMappings();
}
