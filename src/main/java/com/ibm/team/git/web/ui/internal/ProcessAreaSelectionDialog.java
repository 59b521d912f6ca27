/*
 * Mirrors a process area selection dialog named in the @Stub annotation; the constructor has an
 * empty body. Callers pass a ProcessAreaSelectionDialogParams whose IOkCallback takes a
 * ProcessClient.ProcessAreaDTO, and whose flags default to false and references to null.
 */
package com.ibm.team.git.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.calm.foundation.web.client.ProcessClient;

/**
 * ProcessAreaSelectionDialog Proxy
 * 
 */
@Stub("com.ibm.team.process.web.ui.internal.ProcessAreaSelectionDialog")
public class ProcessAreaSelectionDialog extends DojoObject  {
	
	public interface IOkCallback extends IJSFunction {
		void onOkClicked(ProcessClient.ProcessAreaDTO processArea);
	}

	public static class ProcessAreaSelectionDialogParams {
		public IOkCallback onOk = null;
		public boolean teams = false;
		public boolean projects = false;
		public String filterProjectArea = null;
	}
	
	public ProcessAreaSelectionDialog(ProcessAreaSelectionDialogParams parameterObject) {
	}


}
