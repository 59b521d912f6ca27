package com.ibm.team.repository.service.productregistry;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The registry of the <b>patch</b> elements that the bundles of the server declare, read from the
 * same bundle's <b>patches</b> extension point as the products. A caller makes its own registry,
 * starts it, reads it and stops it.
 */
public class PatchRegistry extends ExtensionRegistryReader<IPatchElementDescriptor> {

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	private static final String EXTENSION_POINT_ID = "patches"; //$NON-NLS-1$

	public PatchRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	@Override
	protected IPatchElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		if (!IPatchElementDescriptor.ELEMENT.equals(element.getName())) {
			return null;
		}
		return new PatchElementDescriptor(element);
	}

	/**
	 * @return the patches that apply to the product with the given id attribute, in the order
	 *         they were read; empty when there are none
	 */
	public List<IPatchElementDescriptor> getPatches(String productId) {
		List<IPatchElementDescriptor> patches = new ArrayList<IPatchElementDescriptor>();
		if (productId == null) {
			return patches;
		}
		for (IPatchElementDescriptor patch : getDescriptors()) {
			if (productId.equals(patch.getProductId())) {
				patches.add(patch);
			}
		}
		return patches;
	}
}
