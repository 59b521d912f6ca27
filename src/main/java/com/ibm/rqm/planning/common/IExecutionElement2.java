package com.ibm.rqm.planning.common;

import com.ibm.rqm.common.IExecutionVariableHandle;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.keyword.common.IKeywordHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * One step of a test script: its description and expected result, or a keyword that the step
 * runs.
 */
public interface IExecutionElement2 extends IExecutionElement2Handle, IAuditable {

	/**
	 * The item type of script steps, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ExecutionElement2", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * @return the test script the step belongs to
	 */
	public IVersionedExecutionScriptHandle getVExecutionScript();

	public void setVExecutionScript(IVersionedExecutionScriptHandle script);

	public IProjectAreaHandle getProjectArea();

	public void setProjectArea(IProjectAreaHandle projectArea);

	public String getSummary();

	public void setSummary(String summary);

	/**
	 * @return the description of the step (rich text)
	 */
	public IContent getContent();

	public void setContent(IContent content);

	/**
	 * @return the expected result of the step (rich text), or <code>null</code>
	 */
	public IContent getExpectedResult();

	public void setExpectedResult(IContent expectedResult);

	public String getComment();

	public void setComment(String comment);

	public String getCompare();

	public void setCompare(String compare);

	/**
	 * @return the keyword the step runs, or <code>null</code>
	 */
	public IKeywordHandle getKeyword();

	public void setKeyword(IKeywordHandle keyword);

	public List<IAttachmentHandle> getAttachments();

	/**
	 * @return the execution variables the step's texts use
	 */
	public List<IExecutionVariableHandle> getExecutionVariables();

	public boolean isArchived();

	public void setArchived(boolean archived);

	public boolean isPurged();

	/**
	 * @return the id of the kind of step (a full id, whose last segment names the kind)
	 */
	public String getElementType();

	public List<IPropertyEntry> getProperties();
}
