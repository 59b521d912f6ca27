package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.common.helper.TagsHelper;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * <p>A custom Ant task for the Jazz RTC Build Toolkit.  Invoking this task
 * in an Ant build script will update the label, tags and delete-allowed flag
 * of the build result with the values given in the attributes.</p>
 * 
 * <pre>
 *  &lt;!-- Import Jazz RTC Build Toolkit ant task definitions --&gt;
 *  &lt;taskdef
 *    resource=&quot;buildtasks.properties&quot;
 *    classpath=&quot;<em>path.to.repository</em>/buildToolkit.jar&quot;/&gt;
 *   
 *   &lt;target name=&quot;main.build&quot;&gt;
 *     &lt;buildResultPublisher
 *            label=&quot;RTCBuild-${build.version}&quot;
 *             tags=&quot;alpha trunk&quot;
 *    deleteAllowed=&quot;false&quot;
 *  repositoryAddress=&quot;${repositoryAddress}&quot;
 *         password=&quot;${password}&quot;
 *           userId=&quot;${userId}&quot;/&gt; 
 *   &lt;/target&gt;
 * </pre>
 */
public final class BuildResultPublisherTask extends AbstractPublisherTask {

	/*
	 **************************************************************
	 * [START] Task-specific attribute names
	 **************************************************************
	 */
	public static final String BUILD_LABEL = "label"; //$NON-NLS-1$
	public static final String BUILD_TAGS = "tags"; //$NON-NLS-1$
	public static final String DELETE_ALLOWED = "deleteAllowed"; //$NON-NLS-1$
	/*
	 **************************************************************
	 * [END] Task-specific attribute names
	 **************************************************************
	 */

	private String fLabel = null;
	private String fTags = null;
	private boolean fDeleteAllowed = true;
	/**
	 * A primitive boolean cannot be null, so this flag records whether deleteAllowed was given at
	 * all. The default of true alone does not mean it was requested.
	 */
	private boolean fDeleteAllowedSet = false;

	/*
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#collectAntAttributes(java.util.List)
	 */
	protected void collectAntAttributes(List antAttributes) {
		super.collectAntAttributes(antAttributes);

		antAttributes.add(new AntAttribute(BUILD_LABEL, fLabel, false));
		antAttributes.add(new AntAttribute(BUILD_TAGS, fTags, false));
		// Null when unset, so the attribute shows as absent rather than as the default "true".
		antAttributes.add(new AntAttribute(DELETE_ALLOWED, (fDeleteAllowedSet) ? Boolean.toString(fDeleteAllowed) : null, false));
	}
	
	/*
	 * @see com.ibm.team.build.ant.task.AbstractPublisherTask#updateBuildResult()
	 */
	protected void updateBuildResult() throws Exception {
		// Fetches only the three properties this task may change. A working copy is needed before
		// any setter is called.
		IBuildResult buildResult = getBuildResult(new String[]{IBuildResult.PROPERTY_LABEL,
				                                               IBuildResult.PROPERTY_TAGS,
				                                               IBuildResult.PROPERTY_DELETE_ALLOWED});
		buildResult = (IBuildResult) buildResult.getWorkingCopy();

		// Tracks whether any attribute was given. When none was, no save is sent to the server.
		boolean modified = false;
		if (null != fLabel) {
			if (isVerbose()) {
				log(NLS.bind(AntMessages.BuildResultPublisherTask_UPDATE_LABEL, getBuildIdentifier(), fLabel));
			}
			buildResult.setLabel(fLabel);
			modified = true;
		}
		if (null != fTags) {
			if (isVerbose()) {
				// The verbose log shows the current tags next to the normalized new tags.
				log(NLS.bind(AntMessages.BuildResultPublisherTask_UPDATE_TAGS, buildResult.getTags(), TagsHelper.normalizeTags(fTags)));
			}
			// Tags are stored in the form TagsHelper.normalizeTags returns, not as typed.
			buildResult.setTags(TagsHelper.normalizeTags(fTags));
			modified = true;
		}
		// Applied only when setDeleteAllowed was called, so an omitted attribute leaves the server
		// value unchanged.
		if (fDeleteAllowedSet) {
			if (isVerbose()) {
				log(NLS.bind(AntMessages.BuildResultPublisherTask_UPDATE_DELETEALLOWED, Boolean.valueOf(buildResult.isDeleteAllowed()), Boolean.valueOf(fDeleteAllowed)));
			}
			buildResult.setDeleteAllowed(fDeleteAllowed);
			modified = true;
		}
		if (modified) {
			getTeamBuildClient().save(buildResult, getProgressMonitor());
		}
	}

	public void setLabel(String label) {
		this.fLabel = label;
	}

	public void setTags(String tags) {
		this.fTags = tags;
	}
	
	public void setDeleteAllowed(boolean deleteAllowed) {
		this.fDeleteAllowed = deleteAllowed;
		this.fDeleteAllowedSet = true;
	}

}
