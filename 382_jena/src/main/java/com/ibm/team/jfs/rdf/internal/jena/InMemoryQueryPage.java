/*
 * A view of one page over the binding list held by an InMemoryQueryResults, fixed by a start
 * offset and a page size. Its iterator walks the list from that offset, and render writes each of
 * those bindings with its absolute row index.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.sparql.engine.binding.Binding;

import java.io.IOException;
import java.util.Iterator;

public class InMemoryQueryPage extends JenaQueryPage {

	InMemoryQueryResults results;

	public InMemoryQueryPage(InMemoryQueryResults results, int offset,
			int pageSize) {
		super(offset, pageSize);
		this.results = results;
	}

	@Override
	public int getResultSize() {
		return results.allBindings.size();
	}

	@Override
	public Iterator<Binding> iterator() {
		return new Iterator<Binding>() {
			int current = 0;

			@Override
			public boolean hasNext() {
				// Stops at the page size or at the end of the list: offset 50, size 25 and 60
				// bindings yield rows 50 to 59.
				if (current < pageSize && offset + current < getResultSize()) {
					return true;
				}
				return false;
			}

			@Override
			public Binding next() {
				Binding ret = results.allBindings.get(offset + current);
				current++;
				return ret;
			}

			@Override
			public void remove() {
			}

		};
	}

	@Override
	public void render(int page, int size, SelectResultFeedWriter writer)
			throws IOException {
		// Numbering starts at page * size, not at the stored offset; the two agree when page and
		// size match those given to fetchPage.
		int i = page * size;
		for (Binding b : this) {
			writer.render(b, i, new StringBuilder(String.valueOf(results.uuid())).append(i)
					.toString());
			i++;
		}
	}

}
