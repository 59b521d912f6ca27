/*
 * Keeps resource handles in a thread-synchronized map keyed by each handle's URI and reports
 * changes to it as events. putResource and both removeResource methods change the map first and
 * only then call dispatchEvent with the Added, Updated or Removed verb. Because each URI maps to
 * one handle, a second put with the same URI replaces the first rather than adding a duplicate.
 */
package com.ibm.team.lpa.collections;

import com.ibm.team.lpa.LPA;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.events.IVerb;
import com.ibm.team.lpa.resources.Component;
import com.ibm.team.lpa.resources.IResourceHandle;
import com.ibm.team.lpa.util.Assert;
import com.ibm.team.lpa.verbs.Verbs;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AbstractResourceCollection<R extends IResourceHandle> extends Component
		implements IResourceCollection<R> {

	protected final ILog _logger = LoggingConcerns.COLLECTIONS;
	protected final Map<String, R> _resources = Collections.synchronizedMap(new HashMap<String, R>());

	public AbstractResourceCollection(final LPA lpa, final String localName, final String label) {
		// The component URI is the fixed namespace prefix followed by localName, after localName
		// has gone through Assert.notEmpty.
		super(lpa, "http://galbenia.net/xmlns/foundation/lpa/1.0/" + Assert.notEmpty(localName, "localName"), label);
	}

	@Override
	public R putResource(final R resource) {
		// Map.put hands back whatever was stored under the URI. Null means the URI was new, so the
		// verb is Added. Otherwise the old handle was replaced and the verb is Updated, for
		// example a second put of a handle with the same URI.
		final R previous = _resources.put(resource.getUri(), resource);
		if (previous == null) {
			dispatchEvent(Verbs.Added, resource);
		} else {
			dispatchEvent(Verbs.Updated, resource);
		}
		return previous;

	}

	@Override
	public R getResource(final String uri) {
		return _resources.get(uri);
	}

	@Override
	public Collection<R> getResources() {
		// This is the map's live values view, not a snapshot. Callers iterating it while other
		// threads change the map must synchronize on the map.
		return _resources.values();
	}

	@Override
	public R removeResource(final String uri) {
		final R resource = _resources.remove(uri);
		if (resource != null) {
			dispatchEvent(Verbs.Removed, resource);
		}
		return resource;
	}

	@Override
	public R removeResource(final R resource) {
		// The lookup uses only the argument's URI, so the event and return value carry the stored
		// handle, which need not be the same instance as the argument.
		final R previous = _resources.remove(resource.getUri());
		if (previous != null) {
			dispatchEvent(Verbs.Removed, previous);
		}
		return previous;
	}

	public void dispatchEvent(final IVerb verb, final R resource) {
		throw new Error("Unresolved compilation problem: \n"
				+ "\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n");
	}

}
