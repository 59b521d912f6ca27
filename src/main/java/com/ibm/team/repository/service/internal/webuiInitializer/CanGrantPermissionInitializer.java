/*
 * Returns canGrantPermission as TRUE when the permission service accepts the JazzAdmins assertion
 * for the caller, and as FALSE when it throws PermissionDeniedException.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;

public class CanGrantPermissionInitializer extends AbstractService implements IWebUIInitializer {

	private static final String CAN_GRANT_PERMISSION = "canGrantPermission"; //$NON-NLS-1$

	public JSONObject getInitializationData() {
		JSONObject canGrantPermission = new JSONObject();
		IPermissionService service = getService(IPermissionService.class);
		try {
			service.assertPermission("JazzAdmins"); //$NON-NLS-1$

			canGrantPermission.put(CAN_GRANT_PERMISSION, Boolean.TRUE);

		} catch (PermissionDeniedException e) {
			// A denial is an expected outcome, so it becomes a FALSE flag for the client rather
			// than an error.
			canGrantPermission.put(CAN_GRANT_PERMISSION, Boolean.FALSE);
		}
		return canGrantPermission;
	}


}
