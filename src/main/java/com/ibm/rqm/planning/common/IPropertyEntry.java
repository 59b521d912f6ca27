package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.UUID;

/**
 * A property of a section, a remote script or a result: a key, its value and the kind of the
 * property (for properties read from XML, the namespace of the element they came from).
 */
public interface IPropertyEntry extends IHelper {

	/**
	 * The helper type of property entries, in the planning model's namespace.
	 */
	public static final IHelperType HELPER_TYPE = IHelperType.IRegistry.INSTANCE.getHelperType("PropertyEntry", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	public String getKey();

	public void setKey(String key);

	public String getValue();

	public void setValue(String value);

	public String getPropertyType();

	public void setPropertyType(String propertyType);

	/**
	 * Sets the id that names the entry inside the item that holds it.
	 */
	public void setInternalId(UUID internalId);
}
