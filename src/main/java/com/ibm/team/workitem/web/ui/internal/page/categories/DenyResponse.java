/*
 * A move response that always refuses the move and carries no data.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;

class DenyResponse extends DojoObject implements IMoveHandler.IMoveResponse {
	
	
	public boolean canMove() {
		return false;
	}

	public Object getData() {
		return null;
	}
}
