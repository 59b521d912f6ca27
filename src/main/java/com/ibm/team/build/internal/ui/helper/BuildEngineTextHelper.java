package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;

/**
 * The helper to get the text for the build engine for a record
 */
public class BuildEngineTextHelper {
	
	/**
	 * Get the text to display for the build engine of the given record
	 * 
	 * @param record the record
	 * @return the text to display
	 */
	public static String getBuildEngineText(IBuildResultRecord record) {
		// record must not be null. A record without an engine shows the no-engine message in place
		// of an engine ID.
		IBuildEngine buildEngine = record.getBuildEngine();
		String text;
		if (buildEngine != null) {
			text = buildEngine.getId();
		} else {
			text = BuildResultEditorMessages.GeneralInfoSummarySection_NO_BUILD_ENGINE;
		}
		return text;
	}

}
