package com.ibm.team.process.internal.common.model.settings;

import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * The definition of a role, &lt;role-definition role-id="..." name="..." cardinality="single|many"
 * description="..."/&gt;.
 */
public class RoleDefinition extends AbstractElement implements IRole2 {

	public RoleDefinition(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	public static final String ROLE_ID_ATTRIBUTE = "role-id"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	public static final String CARDINALITY_ATTRIBUTE = "cardinality"; //$NON-NLS-1$
	public static final String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
	public static final String CARDINALITY_SINGLE = "single"; //$NON-NLS-1$

	public String getId() {
		return getAttribute(ROLE_ID_ATTRIBUTE);
	}

	public String getRoleName() {
		return getAttribute(NAME_ATTRIBUTE);
	}

	/**
	 * The name of the role, or its id when it has no name.
	 */
	public String getRoleLabel() {
		String name = getRoleName();
		return name != null && name.trim().length() > 0 ? name : getId();
	}

	public String getDescription() {
		return getAttribute(DESCRIPTION_ATTRIBUTE);
	}

	/**
	 * 1 for cardinality="single" (in any case), else 0: any number of members.
	 */
	public int getCardinality() {
		return CARDINALITY_SINGLE.equalsIgnoreCase(getAttribute(CARDINALITY_ATTRIBUTE)) ? 1 : 0;
	}
}
