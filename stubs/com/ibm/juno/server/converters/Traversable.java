// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server.converters;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;

/**
 * Goes into what a method returned along the rest of the path (the part its "/*" took): each segment
 * is a map key, a bean property or a list index. A segment that leads nowhere gives a 404.
 */
public class Traversable implements RestConverter {

	@Override
	public Object convert(RestRequest req, Object o) throws Exception {
		String rem = req.getPathRemainder();
		if (rem == null || rem.isEmpty())
			return o;
		BeanContext bc = req.getBeanContext();
		for (String seg : rem.split("/")) {
			if (seg.isEmpty())
				continue;
			o = bc.applyFilters(o);
			if (o == null)
				throw new RestException(404, "Nothing found at ''{0}''", rem);
			if (o instanceof Map) {
				Map<?,?> m = (Map<?,?>)o;
				if (!m.containsKey(seg))
					throw new RestException(404, "Nothing found at ''{0}''", rem);
				o = m.get(seg);
			} else if (o instanceof List || o.getClass().isArray() || o instanceof Iterable) {
				int i;
				try {
					i = Integer.parseInt(seg);
				} catch (NumberFormatException e) {
					throw new RestException(404, "Nothing found at ''{0}''", rem);
				}
				o = element(o, i, rem);
			} else if (bc.isBean(o.getClass())) {
				Map<String,Object> m = bc.forBean(o);
				if (!m.containsKey(seg))
					throw new RestException(404, "Nothing found at ''{0}''", rem);
				o = m.get(seg);
			} else
				throw new RestException(404, "Nothing found at ''{0}''", rem);
		}
		return o;
	}

	private static Object element(Object o, int i, String rem) {
		if (o instanceof List) {
			List<?> l = (List<?>)o;
			if (i < 0 || i >= l.size())
				throw new RestException(404, "Nothing found at ''{0}''", rem);
			return l.get(i);
		}
		if (o.getClass().isArray()) {
			if (i < 0 || i >= Array.getLength(o))
				throw new RestException(404, "Nothing found at ''{0}''", rem);
			return Array.get(o, i);
		}
		Iterator<?> it = ((Iterable<?>)o).iterator();
		for (int j = 0; it.hasNext(); j++) {
			Object e = it.next();
			if (j == i)
				return e;
		}
		throw new RestException(404, "Nothing found at ''{0}''", rem);
	}
}
