/*
 * Wraps a caller-supplied data object in a move response whose canMove always returns true; the
 * shared DENY constant holds a separate DenyResponse instance instead.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;

public class CategoriesMoveResponse extends DojoObject implements IMoveHandler.IMoveResponse {

	public static final IMoveHandler.IMoveResponse DENY = new DenyResponse();

	private final Object fData;

	public CategoriesMoveResponse(final Object data) {

		fData = data;
	}

	public boolean canMove() {

		return true;
	}

	@Override
	public Object getData() {

		return fData;
	}
}
