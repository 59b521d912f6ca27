// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.filters;

import java.util.Iterator;

import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.filter.PojoFilter;
import com.ibm.juno.core.parser.ParseException;

/**
 * Writes an iterator as the list of what it returns; a parsed list is read back as an iterator over it.
 */
@SuppressWarnings("rawtypes")
public class IteratorFilter extends PojoFilter<Iterator,ObjectList> {

	@Override
	public ObjectList filter(Iterator o) {
		ObjectList l = new ObjectList();
		while (o.hasNext())
			l.add(o.next());
		return l;
	}

	@Override
	public Iterator unfilter(ObjectList o, ClassMeta<?> hint) throws ParseException {
		return o.iterator();
	}
}
