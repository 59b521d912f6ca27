/*
 * Lets JFace viewers match process state elements by qualified id instead of object identity. A
 * process state element is keyed by its name alone. Development line and iteration state elements
 * add their id, with no separator, to their parent's qualified id. equals compares these strings
 * and hashCode hashes them.
 */
package com.ibm.team.process.internal.ide.ui.settings.model;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.state.DevelopmentLineStateElement;
import com.ibm.team.process.internal.common.model.state.IterationStateElement;
import com.ibm.team.process.internal.common.model.state.ProcessStateElement;

import org.eclipse.jface.viewers.IElementComparer;

public class StateElementComparer implements IElementComparer {

	/**
	 * Stands in for null or blank ids, so those elements still get a segment; siblings without ids
	 * then compare equal.
	 */
	static final String MISSING_ID = "<missing_id>"; //$NON-NLS-1$

	public int hashCode(Object element) {
		String qualifiedId= getQualifiedId(element);
		if (qualifiedId != null)
			return qualifiedId.hashCode();
		return 0;
	}

	public boolean equals(Object a, Object b) {
		if (a == b)
			return true;
		if (a == null)
			return false;

		String aId= getQualifiedId(a);
		String bId= getQualifiedId(b);
		return aId.equals(bId);
	}

	/**
	 * Any other type, or null, gives the empty string, which ends the parent chain.
	 */
	private String getQualifiedId(Object object) {
		if (object instanceof ProcessStateElement) {
			return ((AbstractElement)object).getName();
		} else if (object instanceof DevelopmentLineStateElement) {
			DevelopmentLineStateElement element= (DevelopmentLineStateElement)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(checkId(element.getId())).toString();
		} else if (object instanceof IterationStateElement) {
			IterationStateElement element= (IterationStateElement)object;
			return new StringBuilder(String.valueOf(getQualifiedId(element.getParentElement()))).append(checkId(element.getId())).toString();
		}
		return ""; //$NON-NLS-1$
	}

	private String checkId(String id) {
		if (id == null || id.trim().equals(""))  //$NON-NLS-1$
			id= MISSING_ID;
		return id;
	}
}
