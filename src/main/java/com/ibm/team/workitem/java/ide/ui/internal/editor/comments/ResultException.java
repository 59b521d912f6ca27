/*
 * Carries a found type out of a search callback as an unchecked exception.
 */
package com.ibm.team.workitem.java.ide.ui.internal.editor.comments;

import org.eclipse.jdt.core.IType;

class ResultException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	final IType fType;

	public ResultException(IType type) {
		this.fType= type;
	}
}
