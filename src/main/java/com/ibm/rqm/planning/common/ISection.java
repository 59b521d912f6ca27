package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IHelperType;

import java.util.List;

/**
 * A section of a test artifact (test plan, test case, test suite, keyword): the id of the
 * section in the artifact's template, its name and description, its rich text content and its
 * properties.
 */
public interface ISection extends IHelper {

	/**
	 * The helper type of sections, in the planning model's namespace.
	 */
	public static final IHelperType HELPER_TYPE = IHelperType.IRegistry.INSTANCE.getHelperType("Section", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * @return the id of the section, as its template names it
	 */
	public String getId();

	public void setId(String id);

	public String getName();

	public void setName(String name);

	public String getDescription();

	public void setDescription(String description);

	/**
	 * @return the rich text of the section, or <code>null</code>
	 */
	public IContent getContent();

	public void setContent(IContent content);

	/**
	 * @return the properties of the section (a live list)
	 */
	public List<IPropertyEntry> getProperties();
}
