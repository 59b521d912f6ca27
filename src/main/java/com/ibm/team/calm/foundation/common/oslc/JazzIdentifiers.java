/*
 * Gathers Property constants for several vocabularies used together: a presentation namespace for
 * compact rendering and previews, a tracked resource set namespace for base pages and change logs,
 * and an access control namespace. It also holds a few plain strings. Namespaced constants take a
 * namespace and a local name, while the user id parameter and user agent constants pass a single
 * string. The class holds only static final fields.
 */
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public class JazzIdentifiers
{
	public static final Property COMPACT_RENDERING = new Property(
			"http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "CompactRendering");

	public static final Property PROPERTY_CR_ABBREVIATION = new Property(
			"http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "abbreviation");

	public static final Property PROPERTY_CR_ICON = new Property(
			"http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "icon");

	public static final Property PROPERTY_CR_SMALL_PREVIEW = new Property(
			"http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "smallPreview");

	public static final Property PROPERTY_CR_LARGE_PREVIEW = new Property(
			"http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "largePreview");

	public static final Property PROPERTY_CR_PREFERRED_WIDTH = new Property(
			"http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "preferred_width");

	public static final Property PROPERTY_CR_PREFERRED_HEIGHT = new Property(
			"http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", "preferred_height");

	/**
	 * The trs terms share one namespace ending in a hash. The change event type URIs further down
	 * are written out whole by joining that same namespace with a local name.
	 */
	public static final Property TRACKED_RESOURCE_SET_RESOURCE = new Property(
			"http://galbenia.net/ns/trs#", "TrackedResourceSet");
	public static final Property TRS_PROPERTY_BASE = new Property(
			"http://galbenia.net/ns/trs#", "base");
	public static final Property TRS_PROPERTY_CHANGE_LOG = new Property(
			"http://galbenia.net/ns/trs#", "changeLog");

	public static final Property TRS_BASE_PROPERTY_CUTOFF_EVENT = new Property(
			"http://galbenia.net/ns/trs#", "cutoffEvent");
	public static final Property TRS_BASE_PROPERTY_NEXT_PAGE = new Property(
			"http://galbenia.net/ns/trs#", "nextPage");

	public static final Property CHANGE_LOG_PROPERTY_CHANGES = new Property(
			"http://galbenia.net/ns/trs#", "changes");
	public static final Property CHANGE_LOG_PROPERTY_PREVIOUS = new Property(
			"http://galbenia.net/ns/trs#", "previous");

	public static final Property CHANGE_EVENT_PROPERTY_CHANGED = new Property(
			"http://galbenia.net/ns/trs#", "changed");
	public static final Property CHANGE_EVENT_PROPERTY_ORDER = new Property(
			"http://galbenia.net/ns/trs#", "order");

	/**
	 * Full type URIs for the three kinds of change event, kept as plain strings rather than
	 * Property values.
	 */
	public static final String CHANGE_EVENT_TYPE_CREATION = "http://galbenia.net/ns/trs#Creation";
	public static final String CHANGE_EVENT_TYPE_MODIFICATION = "http://galbenia.net/ns/trs#Modification";
	public static final String CHANGE_EVENT_TYPE_DELETION = "http://galbenia.net/ns/trs#Deletion";

	// Access Control

	public static final Property PROPERTY_ACCESS_CONTROL = new Property(
			"http://galbenia.net/ns/acp#", "accessControl");
	/**
	 * Sits in the same access control namespace as the accessControl property above.
	 * OSLCCoreIdentifiers.PROPERTY_ACCESS_CONTROL declares that same property with the same
	 * namespace and local name.
	 */
	public static final Property ACCESS_CONTROL_PROPERTY_AUTHORIZED = new Property(
			"http://galbenia.net/ns/acp#", "authorized");

	/**
	 * Built with the one-argument constructor, so unlike the namespaced terms it carries no
	 * namespace.
	 */
	public static final Property ACCESS_CONTROL_PARAM_USER_ID = new Property(
			"user_id");

	// LQE USER AGENT
	public static final String LQE_USER_AGENT = "LQE/1.0";

	public static final Property USER_AGENT = new Property(
			"User Agent");
}
