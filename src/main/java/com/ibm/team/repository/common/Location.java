package com.ibm.team.repository.common;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Map;

import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.RepositoryFactory;

/**
 * The location of a resource of a repository, and its URI.
 * <p>
 * A location is absolute (it knows its repository's URI) or relative. Its relative URI names the
 * resource; the absolute URI is the repository URI, then "resource" (or "service/" and the name
 * of the service that serves it), then the relative URI. The relative URI of a resource is a
 * kind marker, then the type and what identifies the resource within the type:
 * <ul>
 * <li><code>itemName/&lt;type&gt;/&lt;named id&gt;</code>: an item by its named identifier,</li>
 * <li><code>itemOid/&lt;type&gt;/&lt;item id&gt;[/&lt;state id&gt;]</code>: an item by its id (its
 * current state, or one state),</li>
 * <li><code>itemPath/&lt;type&gt;/&lt;path&gt;</code>: an item by a path,</li>
 * <li><code>virtualPath/&lt;virtual type&gt;/&lt;path&gt;</code> and <code>virtual/&lt;path&gt;</code>:
 * a virtual resource,</li>
 * <li><code>itemCol/&lt;type&gt;</code> and <code>virtualCol/&lt;virtual type&gt;</code>: the
 * collection of a type,</li>
 * <li><code>content/&lt;content id&gt;/...</code>: a content, and <code>content</code> alone: the
 * collection of contents.</li>
 * </ul>
 * A type is written as its namespace URI, '.', and its name. When reading, the marker may be
 * preceded by a namespace segment ("com.ibm.team.repository/itemOid/..."), "csid" and "sid" stand
 * for "itemOid" (current state and state), a type may be given by its name alone, and the marker
 * may be left out: then "&lt;type&gt;" is a collection, "&lt;type&gt;/&lt;item id&gt;" an item,
 * "&lt;type&gt;/&lt;item id&gt;/&lt;state id&gt;" a state, "&lt;type&gt;/&lt;name&gt;" a named item and
 * longer paths an item path. A query and a fragment (the property path) may follow. A relative
 * URI of no such form is kept as it is (an anonymous location); so is an absolute URI that is not
 * below a repository's "resource" or "service".
 */
public final class Location {

	/** the service name of an absolute location served by the repository's resource service */
	private static final String DEFAULT_SERVICE = "{default}"; //$NON-NLS-1$

	private static final String RESOURCE = "resource"; //$NON-NLS-1$
	private static final String SERVICE = "service"; //$NON-NLS-1$

	private static final String ITEM_NAME = "itemName"; //$NON-NLS-1$
	private static final String ITEM_OID = "itemOid"; //$NON-NLS-1$
	private static final String CURRENT_STATE_ID = "csid"; //$NON-NLS-1$
	private static final String STATE_ID = "sid"; //$NON-NLS-1$
	private static final String ITEM_PATH = "itemPath"; //$NON-NLS-1$
	private static final String VIRTUAL_PATH = "virtualPath"; //$NON-NLS-1$
	private static final String VIRTUAL = "virtual"; //$NON-NLS-1$
	private static final String ITEM_COLLECTION = "itemCol"; //$NON-NLS-1$
	private static final String VIRTUAL_COLLECTION = "virtualCol"; //$NON-NLS-1$
	private static final String CONTENT = "content"; //$NON-NLS-1$

	/** the namespace preferred when a type is given by its name alone and several types have it */
	private static final String REPOSITORY_NAMESPACE = "com.ibm.team.repository"; //$NON-NLS-1$

	private static final String[] NO_PATH = new String[0];

	private enum Kind {
		/** a URI of no location form, kept as it is */
		ANONYMOUS,
		/** an absolute URI that is not below a repository's resource or service */
		FOREIGN,
		SERVICE,
		NAMED,
		ITEM,
		STATE,
		ITEM_PATH,
		VIRTUAL_PATH,
		ITEM_COLLECTION,
		VIRTUAL_COLLECTION,
		CONTENT,
		CONTENT_COLLECTION
	}

	private final Kind kind;
	/** the repository URI without a trailing '/', "" if relative */
	private final String repoUri;
	/** "{default}", a service name, or "" if relative */
	private final String serviceName;
	private final IItemType itemType;
	private final IVirtualType virtualType;
	private final IItemHandle itemHandle;
	private final String namedId;
	private final String[] path;
	private final IContent content;
	private final String propertyPath;
	private final String query;
	/** the relative URI of an anonymous location, or the whole URI of a foreign one */
	private final String raw;

	private Location(Kind kind, String repoUri, String serviceName, IItemType itemType, IVirtualType virtualType,
			IItemHandle itemHandle, String namedId, String[] path, IContent content, String propertyPath, String query,
			String raw) {
		this.kind = kind;
		this.repoUri = repoUri;
		this.serviceName = serviceName;
		this.itemType = itemType;
		this.virtualType = virtualType;
		this.itemHandle = itemHandle;
		this.namedId = namedId;
		this.path = path == null ? NO_PATH : path;
		this.content = content;
		this.propertyPath = propertyPath == null ? "" : propertyPath; //$NON-NLS-1$
		this.query = query == null ? "" : query; //$NON-NLS-1$
		this.raw = raw;
	}

	// ---- factories

	/**
	 * @return the location of an item by its named identifier
	 */
	public static Location namedLocation(IItem item, String repoUri) {
		return namedLocation(item, repoUri, null, null);
	}

	/**
	 * @param item the item, whose type has a named identifier
	 * @param repoUri the repository URI, or <code>null</code> for a relative location
	 * @param query the query, or <code>null</code>
	 * @param serviceName the service, or <code>null</code> for the default one
	 * @return the location of an item by its named identifier
	 */
	public static Location namedLocation(IItem item, String repoUri, String query, String serviceName) {
		Object value = LocationUtil.namedIdentifierPropValue(item);
		return new Location(Kind.NAMED, repo(repoUri), service(repoUri, serviceName), item.getItemType(), null, item,
				String.valueOf(value), null, null, null, query, null);
	}

	/**
	 * @return the location of the current state of an item
	 */
	public static Location itemLocation(IItemHandle handle, String repoUri) {
		return itemLocation(handle, repoUri, null, null);
	}

	/**
	 * @return the location of the current state of an item: its handle holds the item id only
	 */
	public static Location itemLocation(IItemHandle handle, String repoUri, String query, String serviceName) {
		IItemType type = handle.getItemType();
		IItemHandle itemOnly = type.createItemHandle(handle.getItemId(), null);
		return new Location(Kind.ITEM, repo(repoUri), service(repoUri, serviceName), type, null, itemOnly, null, null,
				null, null, query, null);
	}

	/**
	 * @return the location of one state of an auditable item
	 */
	public static Location stateLocation(IItemHandle handle, String repoUri) {
		return stateLocation(handle, repoUri, null, null);
	}

	/**
	 * @return the location of one state of an auditable item
	 * @throws IllegalArgumentException if the item is not auditable, or the handle names no state
	 */
	public static Location stateLocation(IItemHandle handle, String repoUri, String query, String serviceName) {
		if (!handle.isAuditable()) {
			throw new IllegalArgumentException("Only auditable items have state locations: " + handle.getItemType().getName()); //$NON-NLS-1$
		}
		if (handle.getStateId() == null) {
			throw new IllegalArgumentException("The handle names no state"); //$NON-NLS-1$
		}
		IItemType type = handle.getItemType();
		IItemHandle state = type.createItemHandle(handle.getItemId(), handle.getStateId());
		return new Location(Kind.STATE, repo(repoUri), service(repoUri, serviceName), type, null, state, null, null,
				null, null, query, null);
	}

	/**
	 * @return the location, by a path, of an item (for an item type) or of a virtual resource
	 *         (for a virtual type)
	 */
	public static Location pathLocation(IType type, String repoUri, String[] path) {
		return pathLocation(type, repoUri, path, null, null);
	}

	/**
	 * @return the location, by a path, of an item (for an item type) or of a virtual resource
	 *         (for a virtual type)
	 */
	public static Location pathLocation(IType type, String repoUri, String[] path, String query, String serviceName) {
		String[] segments = path == null ? NO_PATH : path.clone();
		if (type instanceof IVirtualType) {
			return new Location(Kind.VIRTUAL_PATH, repo(repoUri), service(repoUri, serviceName), null,
					(IVirtualType) type, null, null, segments, null, null, query, null);
		}
		if (type instanceof IItemType) {
			return new Location(Kind.ITEM_PATH, repo(repoUri), service(repoUri, serviceName), (IItemType) type, null,
					null, null, segments, null, null, query, null);
		}
		throw new IllegalArgumentException("type must be an item type or a virtual type"); //$NON-NLS-1$
	}

	/**
	 * @return the location of a virtual resource of no type by a path
	 */
	public static Location virtualLocation(String repoUri, String[] path) {
		return virtualLocation(repoUri, path, null, null);
	}

	/**
	 * @return the location of a virtual resource of no type by a path
	 */
	public static Location virtualLocation(String repoUri, String[] path, String query, String serviceName) {
		return new Location(Kind.VIRTUAL_PATH, repo(repoUri), service(repoUri, serviceName), null, null, null, null,
				path == null ? NO_PATH : path.clone(), null, null, query, null);
	}

	/**
	 * @return the location of the collection of all items (for an item type) or virtual
	 *         resources (for a virtual type) of a type
	 */
	public static Location collectionLocation(IType type, String repoUri, String query, String serviceName) {
		if (type instanceof IVirtualType) {
			return new Location(Kind.VIRTUAL_COLLECTION, repo(repoUri), service(repoUri, serviceName), null,
					(IVirtualType) type, null, null, null, null, null, query, null);
		}
		if (type instanceof IItemType) {
			return new Location(Kind.ITEM_COLLECTION, repo(repoUri), service(repoUri, serviceName), (IItemType) type,
					null, null, null, null, null, null, query, null);
		}
		throw new IllegalArgumentException("type must be an item type or a virtual type"); //$NON-NLS-1$
	}

	/**
	 * @return the location of a content
	 */
	public static Location contentLocation(IContent content, String repoUri) {
		if (content == null || content.getContentId() == null) {
			throw new IllegalArgumentException("content must have a content id"); //$NON-NLS-1$
		}
		return new Location(Kind.CONTENT, repo(repoUri), service(repoUri, null), null, null, null, null, null,
				content, null, null, null);
	}

	/**
	 * @return the location of a service of the repository
	 */
	public static Location serviceLocation(String repoUri, Class serviceClass) {
		return serviceLocation(repoUri, serviceClass, null, null);
	}

	/**
	 * @param serviceClass the interface of the service, or <code>null</code> for the default one
	 * @param path the path within the service, or <code>null</code>
	 * @param query the query, or <code>null</code>
	 * @return the location of a service of the repository
	 */
	public static Location serviceLocation(String repoUri, Class serviceClass, String path, String query) {
		String name = serviceClass == null ? null : serviceClass.getName();
		String relative = path == null ? "" : LocationUtil.encode(path); //$NON-NLS-1$
		return new Location(Kind.SERVICE, repo(repoUri), service(repoUri, name), null, null, null, null, null, null,
				null, query, relative);
	}

	/**
	 * The same location for another repository (its relative URI is kept).
	 *
	 * @param repoUri the repository URI, or <code>null</code> for a relative location
	 * @param serviceName the service, or <code>null</code> to keep the location's own (the
	 *            default one, if it had none)
	 */
	public static Location location(Location location, String repoUri, String serviceName) {
		String service = serviceName;
		if (service == null && location.serviceName.length() > 0) {
			service = location.serviceName;
		}
		return new Location(location.kind, repo(repoUri), service(repoUri, service), location.itemType,
				location.virtualType, location.itemHandle, location.namedId, location.path, location.content,
				location.propertyPath, location.query, location.raw);
	}

	/**
	 * Reads a location from its URI (absolute or relative).
	 *
	 * @throws IllegalArgumentException if an absolute URI asks the resource service for a service
	 * @throws TeamRepositoryException if the URI names an item type that isn't known
	 */
	public static Location location(URI uri) throws TeamRepositoryException {
		if (uri.isOpaque()) {
			return foreign(uri.toString());
		}
		String rawPath = uri.getRawPath() == null ? "" : uri.getRawPath(); //$NON-NLS-1$
		String rawQuery = uri.getRawQuery();
		String fragment = uri.getFragment();
		if (!uri.isAbsolute() && uri.getRawAuthority() == null) {
			return relative(rawPath, rawQuery, fragment, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// absolute: find the repository's resource or service segment
		String[] segments = rawPath.split("/", -1); //$NON-NLS-1$
		for (int i = 0; i < segments.length; i++) {
			if (RESOURCE.equals(segments[i]) || SERVICE.equals(segments[i]) && i + 1 < segments.length) {
				String repoPath = join(segments, 0, i);
				String base = baseOf(uri, repoPath);
				if (RESOURCE.equals(segments[i])) {
					if (i + 1 < segments.length && SERVICE.equals(segments[i + 1])) {
						throw new IllegalArgumentException("A resource URI can't name a service: " + uri); //$NON-NLS-1$
					}
					return relative(join(segments, i + 1, segments.length), rawQuery, fragment, base, DEFAULT_SERVICE);
				}
				String service = LocationUtil.decode(segments[i + 1]);
				String rest = join(segments, i + 2, segments.length);
				if (rest.length() == 0 && rawQuery == null) {
					return new Location(Kind.SERVICE, base, service, null, null, null, null, null, null, fragment, null, ""); //$NON-NLS-1$
				}
				Location inner = relative(rest, rawQuery, fragment, base, service);
				if (inner.kind == Kind.ANONYMOUS) {
					return new Location(Kind.SERVICE, base, service, null, null, null, null, null, null, fragment,
							decodeQuery(rawQuery), rest);
				}
				return inner;
			}
		}
		return foreign(uri.toString());
	}

	private static String decodeQuery(String rawQuery) {
		return rawQuery == null ? null : LocationUtil.decode(rawQuery);
	}

	private static String baseOf(URI uri, String repoPath) {
		StringBuilder buf = new StringBuilder();
		buf.append(uri.getScheme()).append("://").append(uri.getRawAuthority()).append(repoPath); //$NON-NLS-1$
		return repo(buf.toString());
	}

	private static Location foreign(String uri) {
		return new Location(Kind.FOREIGN, uri, DEFAULT_SERVICE, null, null, null, null, null, null, null, null, uri);
	}

	private static Location anonymous(String rawPath, String rawQuery, String fragment, String repoUri, String service) {
		String relative = rawQuery == null ? rawPath : rawPath + '?' + rawQuery;
		return new Location(Kind.ANONYMOUS, repoUri, service, null, null, null, null, null, null, fragment, null, relative);
	}

	/**
	 * Reads the relative part of a location URI.
	 */
	private static Location relative(String rawPath, String rawQuery, String fragment, String repoUri, String service)
			throws TeamRepositoryException {
		String p = rawPath;
		while (p.startsWith("/")) { //$NON-NLS-1$
			p = p.substring(1);
		}
		if (p.length() == 0) {
			return anonymous(rawPath, rawQuery, fragment, repoUri, service);
		}
		String[] raw = p.split("/", -1); //$NON-NLS-1$
		for (String segment : raw) {
			if (".".equals(segment) || "..".equals(segment)) { //$NON-NLS-1$ //$NON-NLS-2$
				return anonymous(rawPath, rawQuery, fragment, repoUri, service);
			}
		}
		String[] seg = new String[raw.length];
		for (int i = 0; i < raw.length; i++) {
			seg[i] = LocationUtil.decode(raw[i]);
		}
		String query = decodeQuery(rawQuery);
		String namespace = null;
		int m = -1;
		if (isMarker(seg[0])) {
			m = 0;
		} else if (seg.length > 1 && isMarker(seg[1])) {
			namespace = seg[0];
			m = 1;
		}
		if (m < 0) {
			return bare(seg, query, fragment, repoUri, service, rawPath, rawQuery);
		}
		String marker = seg[m];
		String[] rest = Arrays.copyOfRange(seg, m + 1, seg.length);
		if (VIRTUAL.equals(marker)) {
			return new Location(Kind.VIRTUAL_PATH, repoUri, service, null, null, null, null, rest, null, fragment, query, null);
		}
		if (CONTENT.equals(marker) && rest.length == 0) {
			return new Location(Kind.CONTENT_COLLECTION, repoUri, service, null, null, null, null, null, null, fragment,
					query, null);
		}
		if (CONTENT.equals(marker)) {
			return new Location(Kind.CONTENT, repoUri, service, null, null, null, null, null, readContent(rest), fragment,
					query, null);
		}
		if (rest.length == 0) {
			throw new TeamRepositoryException("Location has no type: " + rawPath); //$NON-NLS-1$
		}
		String[] afterType = Arrays.copyOfRange(rest, 1, rest.length);
		if (VIRTUAL_PATH.equals(marker) || VIRTUAL_COLLECTION.equals(marker)) {
			IVirtualType virtualType = virtualType(rest[0], namespace);
			if (virtualType == null) {
				throw new TeamRepositoryException("Virtual type not known: " + rest[0]); //$NON-NLS-1$
			}
			if (VIRTUAL_COLLECTION.equals(marker)) {
				return new Location(Kind.VIRTUAL_COLLECTION, repoUri, service, null, virtualType, null, null, null, null,
						fragment, query, null);
			}
			return new Location(Kind.VIRTUAL_PATH, repoUri, service, null, virtualType, null, null, afterType, null,
					fragment, query, null);
		}
		IItemType type = itemType(rest[0], namespace);
		if (type == null) {
			throw new TeamRepositoryException("Unknown item type: " + rest[0]); //$NON-NLS-1$
		}
		if (ITEM_COLLECTION.equals(marker)) {
			return new Location(Kind.ITEM_COLLECTION, repoUri, service, type, null, null, null, null, null, fragment,
					query, null);
		}
		if (ITEM_PATH.equals(marker)) {
			return new Location(Kind.ITEM_PATH, repoUri, service, type, null, null, null, afterType, null, fragment, query,
					null);
		}
		if (ITEM_NAME.equals(marker)) {
			if (afterType.length == 0) {
				throw new TeamRepositoryException("Named location has no name: " + rawPath); //$NON-NLS-1$
			}
			return new Location(Kind.NAMED, repoUri, service, type, null, null, join(afterType), null, null, fragment,
					query, null);
		}
		// itemOid, csid, sid
		if (afterType.length == 0 || afterType.length > 2) {
			throw new TeamRepositoryException("Item location needs an item id and at most a state id: " + rawPath); //$NON-NLS-1$
		}
		return itemOrState(type, afterType, repoUri, service, fragment, query, rawPath);
	}

	private static Location itemOrState(IItemType type, String[] ids, String repoUri, String service, String fragment,
			String query, String rawPath) throws TeamRepositoryException {
		UUID itemId = uuid(ids[0]);
		UUID stateId = ids.length > 1 ? uuid(ids[1]) : null;
		if (itemId == null || (ids.length > 1 && stateId == null)) {
			throw new TeamRepositoryException("Not an item id: " + rawPath); //$NON-NLS-1$
		}
		IItemHandle handle = type.createItemHandle(itemId, stateId);
		return new Location(stateId == null ? Kind.ITEM : Kind.STATE, repoUri, service, type, null, handle, null, null,
				null, fragment, query, null);
	}

	/**
	 * Reads a relative URI without a kind marker.
	 */
	private static Location bare(String[] seg, String query, String fragment, String repoUri, String service,
			String rawPath, String rawQuery) throws TeamRepositoryException {
		IItemType type = itemType(seg[0], null);
		if (type == null) {
			return anonymous(rawPath, rawQuery, fragment, repoUri, service);
		}
		String[] rest = Arrays.copyOfRange(seg, 1, seg.length);
		if (rest.length == 0) {
			return new Location(Kind.ITEM_COLLECTION, repoUri, service, type, null, null, null, null, null, fragment,
					query, null);
		}
		if (rest.length == 1 && uuid(rest[0]) != null || rest.length == 2 && uuid(rest[0]) != null && uuid(rest[1]) != null) {
			return itemOrState(type, rest, repoUri, service, fragment, query, rawPath);
		}
		if (rest.length == 1) {
			return new Location(Kind.NAMED, repoUri, service, type, null, null, rest[0], null, null, fragment, query,
					null);
		}
		return new Location(Kind.ITEM_PATH, repoUri, service, type, null, null, null, rest, null, fragment, query, null);
	}

	private static boolean isMarker(String segment) {
		return ITEM_NAME.equals(segment) || ITEM_OID.equals(segment) || CURRENT_STATE_ID.equals(segment)
				|| STATE_ID.equals(segment) || ITEM_PATH.equals(segment) || VIRTUAL_PATH.equals(segment)
				|| VIRTUAL.equals(segment) || ITEM_COLLECTION.equals(segment) || VIRTUAL_COLLECTION.equals(segment)
				|| CONTENT.equals(segment);
	}

	private static UUID uuid(String text) {
		if (text == null || !text.startsWith("_")) { //$NON-NLS-1$
			return null;
		}
		try {
			return UUID.valueOf(text);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Finds an item type given as "namespace.Name", or by its name in the given namespace, or by
	 * its name alone (preferring the repository's own namespace).
	 */
	private static IItemType itemType(String typeName, String namespace) {
		final IItemType.IRegistry registry = IItemType.IRegistry.INSTANCE;
		return findType(typeName, namespace, new TypeLookup<IItemType>() {
			public IItemType get(String name, String namespaceURI) {
				return registry.getItemType(name, namespaceURI);
			}

			public IItemType[] all() {
				return registry.getAllItemTypes();
			}
		});
	}

	/**
	 * Finds a virtual type as {@link #itemType(String, String)} finds an item type.
	 */
	private static IVirtualType virtualType(String typeName, String namespace) {
		final IVirtualType.IRegistry registry = IVirtualType.IRegistry.INSTANCE;
		return findType(typeName, namespace, new TypeLookup<IVirtualType>() {
			public IVirtualType get(String name, String namespaceURI) {
				return registry.getVirtualType(name, namespaceURI);
			}

			public IVirtualType[] all() {
				return registry.getAllVirtualTypes();
			}
		});
	}

	/**
	 * The types of one registry, by name and namespace URI, or all of them.
	 */
	private interface TypeLookup<T extends IType> {
		T get(String name, String namespaceURI);

		T[] all();
	}

	private static <T extends IType> T findType(String typeName, String namespace, TypeLookup<T> registry) {
		int dot = typeName.lastIndexOf('.');
		if (dot > 0) {
			T type = registry.get(typeName.substring(dot + 1), typeName.substring(0, dot));
			if (type != null) {
				return type;
			}
		}
		if (namespace != null) {
			T type = registry.get(typeName, namespace);
			if (type != null) {
				return type;
			}
		}
		if (dot > 0) {
			return null;
		}
		T found = null;
		for (T type : registry.all()) {
			if (typeName.equals(type.getName())) {
				if (REPOSITORY_NAMESPACE.equals(type.getNamespaceURI())) {
					return type;
				}
				if (found == null) {
					found = type;
				}
			}
		}
		return found;
	}

	private static String typeName(IType type) {
		return type.getNamespaceURI() + '.' + type.getName();
	}

	// ---- content

	private static final String NONE = "-"; //$NON-NLS-1$

	private static IContent readContent(String[] fields) throws TeamRepositoryException {
		if (fields.length == 0) {
			throw new TeamRepositoryException("Content location has no content id"); //$NON-NLS-1$
		}
		UUID contentId = uuid(fields[0]);
		if (contentId == null) {
			throw new TeamRepositoryException("Not a content id: " + fields[0]); //$NON-NLS-1$
		}
		Content result = RepositoryFactory.eINSTANCE.createContent();
		result.setContentId(contentId);
		try {
			if (fields.length > 1 && !NONE.equals(fields[1])) {
				result.setContentType(fields[1]);
			}
			if (fields.length > 2 && !NONE.equals(fields[2])) {
				result.setCharacterEncoding(fields[2]);
			}
			if (fields.length > 3 && !NONE.equals(fields[3])) {
				result.setLineDelimiter(LineDelimiter.valueOf(fields[3]));
			}
			if (fields.length > 4) {
				result.setContentLength(Long.parseLong(fields[4]));
			}
			if (fields.length > 5) {
				result.setChecksum(Long.parseLong(fields[5]));
			}
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException("Malformed content location", e); //$NON-NLS-1$
		}
		return result;
	}

	private static String[] contentFields(IContent c) {
		return new String[] { c.getContentId().getUuidValue(), orNone(c.getContentType()),
				orNone(c.getCharacterEncoding()), c.getLineDelimiter() == null ? NONE : c.getLineDelimiter().name(),
				String.valueOf(c.getRawLength()),
				String.valueOf(c.getRawHashCode() == null ? 0 : c.getRawHashCode().getValue()) };
	}

	private static String orNone(String s) {
		return s == null || s.length() == 0 ? NONE : s;
	}

	// ---- helpers

	private static String repo(String repoUri) {
		if (repoUri == null) {
			return ""; //$NON-NLS-1$
		}
		String r = repoUri;
		while (r.endsWith("/")) { //$NON-NLS-1$
			r = r.substring(0, r.length() - 1);
		}
		return r;
	}

	private static String service(String repoUri, String serviceName) {
		if (repoUri == null) {
			return ""; //$NON-NLS-1$
		}
		return serviceName == null ? DEFAULT_SERVICE : serviceName;
	}

	private static String join(String[] segments, int from, int to) {
		StringBuilder buf = new StringBuilder();
		for (int i = from; i < to; i++) {
			if (i > from) {
				buf.append('/');
			}
			buf.append(segments[i]);
		}
		return buf.toString();
	}

	private static String join(String[] segments) {
		return join(segments, 0, segments.length);
	}

	private static void appendSegments(StringBuilder buf, String[] segments) {
		for (String segment : segments) {
			buf.append('/').append(LocationUtil.encodeComponent(segment));
		}
	}

	// ---- the URIs

	/**
	 * @return the relative URI of the location: it names the resource within its repository
	 *         and service; it neither begins nor ends with '/'
	 */
	public URI toRelativeUri() {
		return toUri(relativeText());
	}

	private String relativeText() {
		StringBuilder buf = new StringBuilder();
		switch (kind) {
		case ANONYMOUS:
		case SERVICE:
			buf.append(raw);
			break;
		case FOREIGN:
			break;
		case NAMED:
			buf.append(ITEM_NAME).append('/').append(LocationUtil.encodeComponent(typeName(itemType)));
			buf.append('/').append(LocationUtil.encodeComponent(namedId));
			break;
		case ITEM:
		case STATE:
			buf.append(ITEM_OID).append('/').append(LocationUtil.encodeComponent(typeName(itemType)));
			buf.append('/').append(itemHandle.getItemId().getUuidValue());
			if (kind == Kind.STATE) {
				buf.append('/').append(itemHandle.getStateId().getUuidValue());
			}
			break;
		case ITEM_PATH:
			buf.append(ITEM_PATH).append('/').append(LocationUtil.encodeComponent(typeName(itemType)));
			appendSegments(buf, path);
			break;
		case VIRTUAL_PATH:
			if (virtualType == null) {
				buf.append(VIRTUAL);
			} else {
				buf.append(VIRTUAL_PATH).append('/').append(LocationUtil.encodeComponent(typeName(virtualType)));
			}
			appendSegments(buf, path);
			break;
		case ITEM_COLLECTION:
			buf.append(ITEM_COLLECTION).append('/').append(LocationUtil.encodeComponent(typeName(itemType)));
			break;
		case VIRTUAL_COLLECTION:
			buf.append(VIRTUAL_COLLECTION).append('/').append(LocationUtil.encodeComponent(typeName(virtualType)));
			break;
		case CONTENT:
			buf.append(CONTENT);
			appendSegments(buf, contentFields(content));
			break;
		case CONTENT_COLLECTION:
			buf.append(CONTENT);
			break;
		default:
			break;
		}
		if (kind != Kind.ANONYMOUS && kind != Kind.FOREIGN && query.length() > 0) {
			buf.append('?').append(LocationUtil.encode(query));
		}
		if (propertyPath.length() > 0 && kind != Kind.FOREIGN) {
			buf.append('#').append(LocationUtil.encode(propertyPath));
		}
		return buf.toString();
	}

	/**
	 * @return the URI the relative URI is resolved against: the repository URI and the service
	 *         segment, ending with '/'; <code>null</code> for a relative location or one not
	 *         within a repository
	 */
	public URI toBaseUri() {
		if (repoUri.length() == 0 || kind == Kind.FOREIGN) {
			return null;
		}
		return toUri(serviceBase() + '/');
	}

	private String serviceBase() {
		if (DEFAULT_SERVICE.equals(serviceName)) {
			return repoUri + '/' + RESOURCE;
		}
		return repoUri + '/' + SERVICE + '/' + LocationUtil.encodeComponent(serviceName);
	}

	/**
	 * @return the absolute URI of the location; for a relative location, its relative URI
	 */
	public URI toAbsoluteUri() {
		if (kind == Kind.FOREIGN) {
			return toUri(raw);
		}
		String relative = relativeText();
		if (repoUri.length() == 0) {
			return toUri(relative);
		}
		if (relative.length() == 0) {
			return toUri(serviceBase());
		}
		char first = relative.charAt(0);
		return toUri(first == '?' || first == '#' ? serviceBase() + relative : serviceBase() + '/' + relative);
	}

	private static URI toUri(String text) {
		try {
			return new URI(text);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	// ---- the parts

	/**
	 * @return the repository URI, without a trailing '/'; "" for a relative location; the whole
	 *         URI for an absolute URI that isn't within a repository
	 */
	public String getRepoUri() {
		return repoUri;
	}

	/**
	 * @return "{default}" for the repository's resource service, the name of another service,
	 *         or "" for a relative location
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return the item handle: the item of a named location made from it, the item (current
	 *         state) or the state of an item location; otherwise <code>null</code>
	 */
	public IItemHandle getItemHandle() {
		return itemHandle;
	}

	/**
	 * @return the item type of an item location, or <code>null</code>
	 */
	public IItemType getItemType() {
		return itemType;
	}

	/**
	 * @return the virtual type of a virtual location, or <code>null</code>
	 */
	public IVirtualType getVirtualType() {
		return virtualType;
	}

	/**
	 * @return the item type or the virtual type, or <code>null</code>
	 */
	public IType getType() {
		return itemType != null ? itemType : virtualType;
	}

	/**
	 * @return the named identifier of a named location, or <code>null</code>
	 */
	public String getNamedId() {
		return namedId;
	}

	/**
	 * @return the segments of the path of a path location (never <code>null</code>)
	 */
	public String[] getPath() {
		return path.clone();
	}

	/**
	 * @return the path of an item path location, its segments joined by '/'
	 */
	public String getItemPath() {
		return kind == Kind.ITEM_PATH ? join(path) : null;
	}

	/**
	 * @return the path of a virtual location, its segments joined by '/'
	 */
	public String getVirtualPath() {
		return kind == Kind.VIRTUAL_PATH ? join(path) : null;
	}

	/**
	 * @return the content of a content location, or <code>null</code>
	 */
	public IContent getContent() {
		return content;
	}

	/**
	 * @return the property path (the URI's fragment), "" if none
	 */
	public String getPropertyPath() {
		return propertyPath;
	}

	public boolean hasPropertyPath() {
		return propertyPath.length() > 0;
	}

	/**
	 * @return the query, "" if none
	 */
	public String getQueryString() {
		return query;
	}

	/**
	 * @return the query's parameters: each key with all its values (a String[]); empty if none
	 */
	public Map getQueryParms() {
		return LocationUtil.parseQueryParameters(query);
	}

	public boolean hasQueryParms() {
		return query.length() > 0;
	}

	public boolean isAbsolute() {
		return repoUri.length() > 0;
	}

	/**
	 * @return whether the location names items: by name, id or path, or as the collection of a
	 *         type
	 */
	public boolean isItem() {
		return kind == Kind.NAMED || kind == Kind.ITEM || kind == Kind.STATE || kind == Kind.ITEM_PATH
				|| kind == Kind.ITEM_COLLECTION;
	}

	public boolean isNamed() {
		return kind == Kind.NAMED;
	}

	public boolean isItemOid() {
		return kind == Kind.ITEM || kind == Kind.STATE;
	}

	public boolean isItemPath() {
		return kind == Kind.ITEM_PATH;
	}

	public boolean isItemCollection() {
		return kind == Kind.ITEM_COLLECTION;
	}

	public boolean isVirtual() {
		return kind == Kind.VIRTUAL_PATH || kind == Kind.VIRTUAL_COLLECTION;
	}

	public boolean isVirtualPath() {
		return kind == Kind.VIRTUAL_PATH;
	}

	public boolean isVirtualCollection() {
		return kind == Kind.VIRTUAL_COLLECTION;
	}

	public boolean isContent() {
		return kind == Kind.CONTENT;
	}

	public boolean isContentCollection() {
		return kind == Kind.CONTENT_COLLECTION;
	}

	/**
	 * Two locations are equal when they are of the same kind in the same repository and service
	 * and name the same resource the same way: a named location is equal to one of the same name
	 * whether or not it knows its item.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Location)) {
			return false;
		}
		Location other = (Location) obj;
		return kind == other.kind && repoUri.equals(other.repoUri) && serviceName.equals(other.serviceName)
				&& eq(itemType, other.itemType) && eq(virtualType, other.virtualType) && eq(namedId, other.namedId)
				&& Arrays.equals(path, other.path) && propertyPath.equals(other.propertyPath)
				&& query.equals(other.query) && eq(raw, other.raw) && sameIds(other)
				&& (kind != Kind.CONTENT || content.getContentId().equals(other.content.getContentId()));
	}

	private boolean sameIds(Location other) {
		if (kind != Kind.ITEM && kind != Kind.STATE) {
			return true;
		}
		return itemHandle.sameItemId(other.itemHandle) && eq(itemHandle.getStateId(), other.itemHandle.getStateId());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int h = kind.hashCode();
		h = h * 31 + repoUri.hashCode();
		h = h * 31 + (itemType == null ? 0 : itemType.hashCode());
		h = h * 31 + (namedId == null ? 0 : namedId.hashCode());
		h = h * 31 + (itemHandle == null || kind == Kind.NAMED ? 0 : itemHandle.getItemId().hashCode());
		h = h * 31 + Arrays.hashCode(path);
		return h * 31 + query.hashCode();
	}

	/**
	 * @return the absolute URI (or, for a relative location, the relative URI) as text
	 */
	@Override
	public String toString() {
		return toAbsoluteUri().toString();
	}
}
