package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.common.model.IBuildResult;

public class BuildResultTextHelper {
	
	
	static {
		new BuildResultTextHelper();
	}

	/**
	 * Constructor
	 */
	private BuildResultTextHelper() {
	}
	
	/**
	 * Get a display label for the build result that handles unlabeled builds
	 * 
	 * @param result the build result
	 * @return a display label for the build result
	 */
	public static String getLabel(IBuildResult result) {
		String label = result.getLabel();
		
		// Only the exact empty string is replaced. The result's label must not be null, since
		// equals is called on it.
		if (label.equals("")) { //$NON-NLS-1$
			label = BuildUIHelperMessages.BuildResultTextHelper_UNLABELED_LABEL;
		}
		
		return label;
	}

	public static String getScheduledBuildRequestorText() {

		return BuildUIHelperMessages.BuildResultTextHelper_SCHEDULED_BUILD_REQUESTOR;
	}
}
