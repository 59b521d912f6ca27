package com.ibm.team.repository.service.productregistry;

import com.ibm.team.jfs.app.util.registry.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for one patch element. Id, version and product id must be set; the element carries
 * attributes only.
 */
public class PatchElementDescriptor extends AbstractElementDescriptor implements IPatchElementDescriptor {

	protected PatchElementDescriptor(IConfigurationElement element) {
		super(element, ELEMENT);
	}

	@Override
	protected void checkElement() {
		super.checkElement();

		checkAttributeIsSet(getId(), ID_ATTRIBUTE);
		checkAttributeIsSet(getVersion(), VERSION_ATTRIBUTE);
		checkAttributeIsSet(getProductId(), PRODUCT_ID_ATTRIBUTE);
		checkHasNoChildren();
	}

	public String getId() {
		return getAttribute(ID_ATTRIBUTE);
	}

	public String getName() {
		return getAttribute(NAME_ATTRIBUTE);
	}

	public String getVersion() {
		return getAttribute(VERSION_ATTRIBUTE);
	}

	public String getBuildId() {
		return getAttribute(BUILD_ID_ATTRIBUTE);
	}

	public String getProductId() {
		return getAttribute(PRODUCT_ID_ATTRIBUTE);
	}
}
