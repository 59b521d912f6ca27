package com.ibm.team.enterprise.common.common.utils;

import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EPackage;

/**
 * This class holds utility functions for working with EMF models
 * 
 */
public class ItemUtilities {

	/**
	 * Default encoding used when there isn't an encoding provided.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * Creates an absolute URI for the given item, using its state location when it has a state id.
	 * 
	 * @param item
	 * @param repositoryURI
	 * @return
	 */
	public static URI createItemURI(IItem item, String repositoryURI) {
		try {
			if (item.hasStateId()) {
				return Location.stateLocation(item, repositoryURI).toAbsoluteUri();
			}
			return Location.itemLocation(item, repositoryURI).toAbsoluteUri();
		} catch (IllegalStateException e) {
			// An IllegalStateException here reaches callers wrapped in a RuntimeException, so
			// catching IllegalStateException will not see it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates an absolute URI for the given item handle, using its state location when it has a state id.
	 * 
	 * @param handle
	 * @param repositoryURI
	 * @return
	 */
	public static URI createItemURI(IItemHandle handle, String repositoryURI) {
		try {
			if (handle.hasStateId()) {
				return Location.stateLocation(handle, repositoryURI).toAbsoluteUri();
			}
			return Location.itemLocation(handle, repositoryURI).toAbsoluteUri();
		} catch (IllegalStateException e) {
			// Same wrapping as for items.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses the registry when the query's type parameter yields both a name and a namespace URI;
	 * otherwise parses the URI as a Location.
	 */
	public static IItemType findItemType(URI itemUri) {
		String namespaceURI = findItemTypeNamespaceURI(itemUri);
		if (namespaceURI == null) {
			return findItemType2(itemUri);
		}
		String name = findItemTypeName(itemUri);
		if (name == null) {
			return findItemType2(itemUri);
		}
		return IItemType.IRegistry.INSTANCE.getItemType(name, namespaceURI);
	}

	private static IItemType findItemType2(URI itemUri) {
		Location location = createLocation(itemUri);
		// Null when the URI cannot be parsed as a Location.
		return location != null ? location.getItemType() : null;
	}

	/**
	 * Example: type=com.x.WorkItem gives "WorkItem"; a value without a dot gives null.
	 */
	private static String findItemTypeName(URI itemUri) {
		String query = itemUri.getQuery();
		if (query == null) {
			return null;
		}
		String qualifiedTypeName = getValue(query, "type"); //$NON-NLS-1$
		if (qualifiedTypeName == null) {
			return null;
		}
		int i = qualifiedTypeName.lastIndexOf("."); //$NON-NLS-1$
		if (i == -1) {
			return null;
		}
		return qualifiedTypeName.substring(i + 1);
	}

	private static String findItemTypeNamespaceURI(URI itemUri) {
		String query = itemUri.getQuery();
		if (query == null) {
			return null;
		}
		String qualifiedTypeName = getValue(query, "type"); //$NON-NLS-1$
		if (qualifiedTypeName == null) {
			return null;
		}
		int i = qualifiedTypeName.lastIndexOf("."); //$NON-NLS-1$
		if (i == -1) {
			return null;
		}

		// Strip off the namespace type name component (e.g., "WorkItem").
		String namespacePrefix = qualifiedTypeName.substring(0, i);

		String URI = null;

		EPackage.Registry registry = EPackage.Registry.INSTANCE;
		// The loop runs over a copy because resolving a descriptor may change the registry during
		// iteration.
		List<Object> ePackages = new ArrayList<Object>(registry.values());
		for (Iterator<Object> i2 = ePackages.iterator(); i2.hasNext();) {
			Object object = i2.next();

			// try to find the EPackage
			EPackage ePackage;
			// Descriptors are resolved lazily; packages whose classes are missing are skipped, and
			// other wrapped failures propagate.
			if (object instanceof EPackage.Descriptor) {
				try {
					ePackage = ((EPackage.Descriptor) object).getEPackage();
				} catch (WrappedException x) {
					// skip packages whose classes cannot be loaded
					if (x.exception() instanceof ClassNotFoundException) {
						continue;
					}
					throw x;
				}
			} else {
				// The map is heterogeneous so appease the compiler.
				ePackage = (EPackage) object;
			}

			// The first package whose prefix matches wins; null is returned when none does.
			if (ePackage != null && ePackage.getNsPrefix().equals(namespacePrefix)) {
				URI = ePackage.getNsURI();
				break;
			}
		}

		return URI;
	}

	/**
	 * Each of these failures yields null rather than an exception, so callers must handle null.
	 */
	private static Location createLocation(URI itemUri) {
		try {
			return Location.location(itemUri);
		} catch (TeamRepositoryException e) {
			// Ignore.
		} catch (IllegalArgumentException e) {
			// Ignore.
		} catch (IllegalStateException e) {
			// Ignore.
		}

		return null;
	}

	public static IItemHandle getItemHandle(URI itemUri) {
		Location location = createLocation(itemUri);
		IItemHandle itemHandle = location != null ? location.getItemHandle() : null;
		return itemHandle;
	}

	/**
	 * Example: query "a=1&type=com.x.WorkItem&b=2" with name "type" gives i=3, j=9 and
	 * "com.x.WorkItem".
	 */
	public static String getValue(String query, String name) {
		int j;
		// The name must start the query or follow "&", so "subtype=" does not match "type"; the
		// value is not decoded and may be empty.
		if (query.startsWith(name + "=")) { //$NON-NLS-1$
			j = name.length() + 1;
		} else {
			int i = query.indexOf("&" + name + "="); //$NON-NLS-1$ //$NON-NLS-2$
			if (i == -1) {
				return null;
			}
			j = i + name.length() + 2;
		}
		int k = query.indexOf("&", j); //$NON-NLS-1$
		if (k == -1) {
			k = query.length();
		}
		return query.substring(j, k);
	}

	/**
	 * Counts entries in the set sharing handle's item id; zero or one counts as unique, so a
	 * handle absent from the set is also unique.
	 */
	public static boolean isStateUnique(IItemHandle handle, IItemHandle[] setOfStates) {
		Set<IItemHandle> states = new ItemHandleAwareHashSet(Arrays.asList(setOfStates));
		int count = 0;
		for (IItemHandle state : states) {
			if (state.sameItemId(handle)) {
				count++;
			}
		}
		return count <= 1;
	}

	public static boolean isStateUnique(IItemHandle handle, List<IItemHandle> setOfStates) {
		Set<IItemHandle> states = new ItemHandleAwareHashSet(setOfStates);
		int count = 0;
		for (IItemHandle state : states) {
			if (state.sameItemId(handle)) {
				count++;
			}
		}
		return count <= 1;
	}
}
