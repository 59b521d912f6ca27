/*
 * Declares, as a @Stub, the Java shape of a team-area picker widget: its parameter object, its OK
 * and Cancel callbacks and its Dialog. The constructor body is empty and destroy is native, so no
 * behaviour is defined in these Java bodies.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.calm.foundation.web.client.ProcessClient;

@Stub
public class SelectTeamAreaDialog extends _Widget {

	public interface IOnOkCallback extends IJSFunction {
		void onOk(final ProcessClient.ProcessAreaDTO[] teamAreas);
	}
	
	public interface IOnCancelCallback extends IJSFunction {
		void onCancel();
	}
	
	public static class SelectTeamAreaDialogParam extends _WidgetParameters {
		/**
		 * filterProjectArea is a string, and onOk receives an array of ProcessAreaDTO.
		 */
		public boolean allowProjectArea;
		public String filterProjectArea;
		public IOnOkCallback onOk;
		public IOnCancelCallback onCancel;
	}
	
	public Dialog floatingPane;
	
	public SelectTeamAreaDialog(final SelectTeamAreaDialogParam params) {
	}
	
	public native void destroy();
	
}
