/*
 * Static helpers for the Git web UI: a check for underscore-prefixed keys, a view id for a ref
 * editor, hash-fragment URLs that open the ref or repository editor actions, and a status-message
 * reset. Every method is stateless apart from the last, which writes to the shared page model.
 */
package com.ibm.team.git.web.ui.internal;

import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.git.web.model.internal.GitPageModel;
import com.ibm.team.git.web.model.internal.GitRefDescriptorModel;
import com.ibm.team.git.web.model.internal.GitRepositoryDescriptorModel;

public class UIUtils extends DojoObject {

	public UIUtils() {
		super();
	}

	/**
	 * True only for a defined, non-null key whose first character is an underscore: "_abc" gives
	 * true, while "a_b" gives false because indexOf returns 1.
	 */
	public static boolean isKeyItemId(String key) {
		if (!Undefined.isDefined(key) || key == null)
			return false;
		return (JSStrings.indexOf(key, "_") == 0);
	}

	/**
	 * Builds "repoKey/timeStamp" from the ref's repository model, returning null when the ref or
	 * its repository model is undefined or null.
	 */
	public static String computeGitRefEditorViewId(GitRefDescriptorModel refModel) {
		if (!Undefined.isDefined(refModel) || refModel == null)
			return null;
		GitRepositoryDescriptorModel repoModel = refModel.getRepositoryModel();
		if (Undefined.isDefined(repoModel) && repoModel != null) {
			return repoModel.getKey() + "/" + refModel.getTimeStamp();
		}
		return null;
	}
	
	/**
	 * Only refName goes through Html.escape; repoKey is appended as given, and the refName
	 * parameter is left out when refName is undefined or null.
	 */
	public static String makeGitRefEditorUrl(String repoKey, String refName) {
		assert(Undefined.isDefined(repoKey) && repoKey != null);
		String url = "";
		url = url + "#action=com.ibm.team.git.web.ui.action.show_git_ref_editor&repoKey=" + repoKey;
		if (Undefined.isDefined(refName) && refName != null)
			url = url + "&refName=" + Html.escape(refName);
		return url;
	}
	
	public static String makeGitRepositoryEditorUrl(String repoKey) {
		String url = "";
		url = url + "#action=com.ibm.team.git.web.ui.action.show_git_repository_editor";
		if (Undefined.isDefined(repoKey) && repoKey != null)
			url = url + "&repoKey=" + repoKey;
		return url;
	}
	
	public static void clearAndSetWorkBenchMessage(MessageBox.Type type, String message) {
		// Clears any existing workbench message before the new status message is set.
		GitPageModel.setWorkbenchMessage(null);
		GitPageModel.setStatusMessage(type, message);
	}
	
}
