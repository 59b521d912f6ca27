/*
 * Singleton group element that accepts every plan element offered to it, reports a fixed ID and
 * has a null label.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;

import org.eclipse.core.runtime.IProgressMonitor;

public class DefaultRootElement extends GroupElement {

	public static final DefaultRootElement INSTANCE = new DefaultRootElement();
	public static final String ID = "_YpOR48YpEd2DQP0MvE2Tkw";
	/**
	 * Private, so INSTANCE is the only instance created through this class.
	 */
	private DefaultRootElement() {
	}
	
	@Override
	public String getId() {
		return ID;
	}
	
	/**
	 * Returns true without looking at its arguments, so no element is ever refused by this group.
	 */
	@Override
	public boolean adopt(PlanElement toAdopt, OutlineEntry<? extends GroupElement> groupEntry, IProgressMonitor monitor) {
		return true;
	}

	@Override
	public String getLabel() {
		return null;
	}

}
