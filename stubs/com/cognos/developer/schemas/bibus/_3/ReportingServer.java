// Stand-in for the reporting server that the SDK's SOAP API (com.cognos.developer.schemas.bibus._3)
// talks to, which no registry serves: a plain in-process server, one per dispatcher URL.
package com.cognos.developer.schemas.bibus._3;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain in-process reporting server: a content store of objects (folders, packages, reports and
 * their outputs) known by search path, which starts empty, and no report engine. Queries are
 * answered from the store; running a report that is not in the store is refused.
 */
final class ReportingServer {

	private static final Map<String, ReportingServer> SERVERS = new HashMap<String, ReportingServer>();

	private final List<BaseClass> content = new ArrayList<BaseClass>();

	private ReportingServer() {
	}

	static synchronized ReportingServer at(URL dispatcher) {
		String key = dispatcher.toExternalForm();
		ReportingServer server = SERVERS.get(key);
		if (server == null) {
			server = new ReportingServer();
			SERVERS.put(key, server);
		}
		return server;
	}

	/**
	 * The objects a search expression names: alternatives split by '|', each either a search path
	 * (the object with that path) or PATH//TYPE (the objects of that type below PATH, e.g.
	 * /content//report).
	 */
	synchronized BaseClass[] find(String expression) {
		List<BaseClass> found = new ArrayList<BaseClass>();
		if (expression != null) {
			for (String alternative : expression.split("\\|")) { //$NON-NLS-1$
				String search = alternative.trim();
				int descendants = search.lastIndexOf("//"); //$NON-NLS-1$
				for (BaseClass object : content) {
					String path = object.getSearchPath().getValue();
					boolean match;
					if (descendants >= 0) {
						String below = search.substring(0, descendants);
						String type = search.substring(descendants + 2);
						String last = path.substring(path.lastIndexOf('/') + 1);
						match = path.startsWith(below + "/") && (last.equals(type) || last.startsWith(type + "[")); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						match = path.equals(search);
					}
					if (match && !found.contains(object)) {
						found.add(object);
					}
				}
			}
		}
		return found.toArray(new BaseClass[found.size()]);
	}
}
