// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server.converters;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;

/**
 * Searches, views, sorts and pages a list of maps or beans that a method returned, from request
 * parameters: {@code q} a map of keys to patterns ("*" any text, "?" one character), e.g.
 * {@code q={name:'foo*'}}; {@code v} the keys to keep, comma-separated; {@code s} the keys to sort
 * by, each ending in "-" for descending; {@code p} the first position and {@code l} the most entries
 * to return.
 */
public class Queryable implements RestConverter {

	@Override
	public Object convert(RestRequest req, Object o) throws Exception {
		if (o == null)
			return null;
		String q = req.getParameter("q"), v = req.getParameter("v"), s = req.getParameter("s"), p = req.getParameter("p"), l = req.getParameter("l");
		if (q == null && v == null && s == null && p == null && l == null)
			return o;
		BeanContext bc = req.getBeanContext();
		List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
		Iterator<?> it = o instanceof Collection ? ((Collection<?>)o).iterator() : o.getClass().isArray() ? arrayIterator(o) : null;
		if (it == null)
			throw new RestException(400, "Only lists can be searched, viewed, sorted or paged");
		while (it.hasNext()) {
			Object e = bc.applyFilters(it.next());
			if (e instanceof Map)
				rows.add(new LinkedHashMap<String,Object>(castMap(e)));
			else if (e != null && bc.isBean(e.getClass()))
				rows.add(new LinkedHashMap<String,Object>(bc.forBean(e)));
			else
				throw new RestException(400, "Only lists of maps or beans can be searched, viewed, sorted or paged");
		}
		if (q != null && !q.trim().isEmpty()) {
			ObjectMap query = JsonParser.DEFAULT.parse(q, ObjectMap.class);
			List<Map<String,Object>> found = new ArrayList<Map<String,Object>>();
			for (Map<String,Object> r : rows) {
				boolean ok = true;
				for (Map.Entry<String,Object> e : query.entrySet()) {
					Object x = r.get(e.getKey());
					if (x == null || !pattern(String.valueOf(e.getValue())).matcher(String.valueOf(x)).matches()) {
						ok = false;
						break;
					}
				}
				if (ok)
					found.add(r);
			}
			rows = found;
		}
		if (s != null && !s.trim().isEmpty()) {
			final String[] keys = s.split(",");
			rows.sort((a, b) -> {
				for (String k : keys) {
					boolean desc = k.trim().endsWith("-");
					String key = desc ? k.trim().substring(0, k.trim().length() - 1) : k.trim();
					int c = compare(a.get(key), b.get(key));
					if (c != 0)
						return desc ? -c : c;
				}
				return 0;
			});
		}
		int pos = p == null ? 0 : Math.max(0, Integer.parseInt(p.trim()));
		int lim = l == null ? Integer.MAX_VALUE : Math.max(0, Integer.parseInt(l.trim()));
		rows = rows.subList(Math.min(pos, rows.size()), (int)Math.min((long)pos + lim, rows.size()));
		List<Map<String,Object>> out = new ArrayList<Map<String,Object>>();
		for (Map<String,Object> r : rows) {
			if (v == null || v.trim().isEmpty())
				out.add(r);
			else {
				Map<String,Object> m = new LinkedHashMap<String,Object>();
				for (String k : v.split(","))
					if (r.containsKey(k.trim()))
						m.put(k.trim(), r.get(k.trim()));
				out.add(m);
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static Map<String,Object> castMap(Object o) {
		return (Map<String,Object>)o;
	}

	private static Iterator<Object> arrayIterator(final Object a) {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < Array.getLength(a); i++)
			l.add(Array.get(a, i));
		return l.iterator();
	}

	private static Pattern pattern(String p) {
		StringBuilder sb = new StringBuilder();
		for (char c : p.toCharArray())
			sb.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		return Pattern.compile(sb.toString(), Pattern.DOTALL);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b) {
		if (a == b)
			return 0;
		if (a == null)
			return -1;
		if (b == null)
			return 1;
		if (a instanceof Comparable && a.getClass().isInstance(b))
			return ((Comparable)a).compareTo(b);
		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
