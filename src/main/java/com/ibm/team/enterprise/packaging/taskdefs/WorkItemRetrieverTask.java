package com.ibm.team.enterprise.packaging.taskdefs;

import com.ibm.team.build.ant.task.AbstractRetrieverTask;
import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.repository.common.IContent;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Retrieves the work items fixed in a build result.
 * 
 *         WorkItemRetrieverTask = AbstractRetrieverTask + workItemsProperty
 */
public class WorkItemRetrieverTask extends AbstractRetrieverTask {

	/**
	 * Name of the required attribute that gives the property receiving the UUID list.
	 */
	public final static String WORKITEMS_PROPERTY = "workItemsProperty";// NON-NLS-1

	/** Delimiter used for the extended contribution data. */
	private static final char EXTENDED_DATA_DELIMITER = '\n';

	/** Property in which the work items id list is set. */
	private String fWorkItemsProperty = null;

	/**
	 * Reads the fixed work item UUIDs from the build result contributions and
	 * sets them, separated by ';', in the work items property.
	 * 
	 * @throws Exception
	 */
	protected void retrieveDataFromBuildResult() throws Exception {
		IBuildResult buildResult = getBuildResult(IBuildResult.PROPERTIES_COMPLETE);
		IProgressMonitor monitor = new NullProgressMonitor();
		// Only contributions of the "fixedWorkItems" type are read.
		IBuildResultContribution[] buildResultContributions = getTeamBuildClient()
				.getBuildResultContributions(buildResult, "fixedWorkItems",
						monitor);
		// Starts empty, so the property is set to an empty string when no contribution carries
		// extended data.
		String[] workItemHandleIds = new String[] {};
		for (IBuildResultContribution contribution : buildResultContributions) {
			IContent content = contribution.getExtendedContributionData();
			// if the contribution has no extended contribution data it is
			// ignored
			if (null != content) {
				workItemHandleIds = ContentUtil.contentToStringArray(
						getTeamRepository(), content, EXTENDED_DATA_DELIMITER,
						monitor);
			}
		}

		String workItems = "";// NON-NLS-1
		// Entries are joined with ';' and no trailing separator; for example, entries a, b and c
		// give "a;b;c".
		for (String workItemUUID : workItemHandleIds) {
			if (workItems.length() == 0) {
				workItems = workItemUUID;
			} else {
				workItems += ";" + workItemUUID;// NON-NLS-1
			}
		}
		getProject().setProperty(fWorkItemsProperty, workItems);
	}

	@SuppressWarnings("unchecked")// Unavoidable
	@Override
	protected void collectAntAttributes(List antAttributes) {
		// Keeps the base class attributes and adds this one as required.
		super.collectAntAttributes(antAttributes);
		antAttributes.add(new AbstractTeamBuildTask.AntAttribute(WORKITEMS_PROPERTY,
				fWorkItemsProperty, true));
	}

	/**
	 * Set the work items property
	 * 
	 * @param workItemsProperty
	 */
	public void setWorkItemsProperty(String workItemsProperty) {
		fWorkItemsProperty = workItemsProperty;
	}

}
