/*
 * Base for query pages whose rows are Jena bindings; it passes offset and page size to the page
 * base and fixes the writer type to SelectResultFeedWriter.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.ibm.team.jfs.cache.service.internal.AbstractQueryPage;

public abstract class JenaQueryPage extends AbstractQueryPage<SelectResultFeedWriter> implements Iterable<Binding> {

	public JenaQueryPage(int offset, int pageSize) {
		super(offset, pageSize);
	}

}
