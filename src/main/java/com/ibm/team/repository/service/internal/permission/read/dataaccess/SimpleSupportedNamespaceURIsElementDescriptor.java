package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the namespaceURI descriptors read from a supportedNamespaceURIs element, in the order the
 * element lists them.
 */
public class SimpleSupportedNamespaceURIsElementDescriptor {

	private final Set<NamespaceURIElementDescriptor> namespaceURIElementDescriptors = new LinkedHashSet<NamespaceURIElementDescriptor>();

	public void addNamespaceURIElementDescriptor(NamespaceURIElementDescriptor descriptor) {
		namespaceURIElementDescriptors.add(descriptor);
	}

	public Set<NamespaceURIElementDescriptor> getNamespaceURIElementDescriptors() {
		return namespaceURIElementDescriptors;
	}
}
