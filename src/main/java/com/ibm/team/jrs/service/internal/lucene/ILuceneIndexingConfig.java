/*
 * Supplies per-content-type indexing rules: the default text indexing mode and, for each
 * namespace, the field descriptions to index.
 */
package com.ibm.team.jrs.service.internal.lucene;

import com.ibm.team.jrs.internal.FieldDescription;

import java.util.List;

public interface ILuceneIndexingConfig {

	public enum DefaultTextIndexing {
		None, Elements, All
	};

	public DefaultTextIndexing getDefaultTextIndexingRuleForContentType(String contentType);
	public List<FieldDescription> getTextIndex(String namespace,String contentType);	
}
