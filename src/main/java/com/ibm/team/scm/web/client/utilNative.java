package com.ibm.team.scm.web.client;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.dtos.ContributorDTO;
import com.ibm.team.scm.web.dtos.ReasonDTO;
import com.ibm.team.scm.web.ui.internal.widgets.dojoWebEditor.Editor;
import com.ibm.team.scm.web.ui.internal.widgets.dojoWebEditor.TextView;
import com.ibm.team.scm.web.ui.internal.widgets.dojoWebEditor.WebEditor;

/**
 * Every method here is native and has no Java body, and messages is a public, mutable static
 * field.
 */
@Stub
public class utilNative {

	public static Messages messages;
	/**
	 * Two date formatters take the same instant in different forms: this one as a String, the next
	 * as a long.
	 */
	public static native String getDateString(String time);
	public static native String getDateStringFromLong(long time);

	public static native boolean dashboardInstalled();	
	public static native boolean workItemsInstalled();	

	/**
	 * Both Reason accessors read the same ReasonDTO: one yields its URI, the other its work item
	 * id.
	 */
	public static native String getReasonURI(ReasonDTO Reason);
	public static native String getReasonWorkItemId(ReasonDTO Reason);

	public static native long Math_Round(long value, long fractionalDigit);
	public static native Object getVersionablePropertyValue(Object versionable, String attributeName);	
	
	// all public methods

	public static native ContributorDTO getLoggedInContributor();
	public static native String restoreTags(String value);
	
	public static native String getOslcBaselineServiceURI(String projectAreaItemId);

	
	public static native String getProjectAreaResourceURI(String projectAreaItemId);
	
/**
 * Get the project area uri of the current project area.
 * @returns {String} Project Area resource URI
 */
	public static native String getCurrentProjectAreaResourceURI();
	
/**
 * Add all the scripts in the supplied array, a parameter list to the head of the document. When the last
 * script is loaded, the loaded callback function is invoked.
 * @param {array} srcArray: an array of filenames of scripts to be loaded.
 * @param {function} loaded: callback when scripts in srcArray are loaded.
 */
	public static class AddScriptTagsParams {
		public String[] src;
		public ICallbackLoaded loaded;
	}	
	public static native void addScriptTags(AddScriptTagsParams params);
		
	/**
	 * loaded takes no arguments, so the callback learns only that loading finished, not which
	 * scripts loaded.
	 */
	public interface ICallbackLoaded extends IJSFunction{
		public void loaded();
	}

	/**
	 * The parent WebEditor hosts the created editor, and textViewTitle labels its text view.
	 */
	public static class CreateEclipseEditorParms{		
		public WebEditor parent;
		public String textViewTitle;
	}

	public static native Editor createEclipseEditor(CreateEclipseEditorParms params);
	
	
	public static native void highlightSyntax(String text, TextView textView);
	
}
