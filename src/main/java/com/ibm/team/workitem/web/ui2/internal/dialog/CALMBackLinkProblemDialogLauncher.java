package com.ibm.team.workitem.web.ui2.internal.dialog;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class CALMBackLinkProblemDialogLauncher extends DojoObject {

	public native void openCALMBackLinkProblemDialog(CALMBackLinkProblemParameters parms);

	/**
	 * Inlined as the numbers 0, 4 and 8, so severities compare numerically.
	 */
	public enum StatusSeverity {
	    @Inline("0")
		SEVERITY_OK,
		@Inline("4")
		SEVERITY_WARNING,
		@Inline("8")
		SEVERITY_ERROR
	}
	
	/**
	 * Inlined as the strings '1', '2' and '3', not numbers. Compare results with these constants,
	 * not numeric literals.
	 */
	public enum DialogResult {

		/**
		 * The user would like to retry the operation.
		 */
		@Inline("'1'")
		RETRY,

		/**
		 * The user would like to revert the operation.
		 */
		@Inline("'2'")
		REVERT,

		/**
		 * The user would like to skip problematic CALM back links the operation.
		 */
		@Inline("'3'")
		SKIP_BACK_LINKS;
	}

	public static class DetailInfo {
		public String summary;	
		public String description;	
	}
	
	public static class CALMBackLinkError  {
		public StatusSeverity severity;
		public DetailInfo[] infos;
	}
	
	public interface IDialogCallback extends IJSFunction {

		void callback(DialogResult result);
	}
	
	/**
	 * Both onOk and onCancel receive a DialogResult.
	 */
	public static class CALMBackLinkProblemParameters {
		public CALMBackLinkError  error;
		public IDialogCallback  onOk;
		public IDialogCallback  onCancel;
	}

}
