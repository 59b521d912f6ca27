/*
 * Outline model specialised for plans: its input is a ResolvedPlan, its viewer is a PlanViewer,
 * and it holds the outline settings given at construction. Plan elements are mapped to their
 * primary view entries so callers can select or reveal elements without handling entries
 * themselves.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class PlanViewModel extends OutlineModel {

	private final IOutlineSettings fOutlineSettings;
	
	public PlanViewModel(IOutlineSettings settings) {
		fOutlineSettings= settings;
	}
	
	@Override
	public ResolvedPlan getInput() {
		return (ResolvedPlan) super.getInput();
	}

	public IOutlineSettings getOutlineSettings() {
		return fOutlineSettings;
	}
	
	/**
	 * Varargs convenience that wraps the array as a list and delegates to the collection overload.
	 */
	public void setSelectedElements(PlanElement... planElements) {
		setSelectedElements(Arrays.asList(planElements));
	}

	/**
	 * Each element is mapped to its primary entry, and that list then becomes the new selection.
	 */
	public <T extends PlanElement> void setSelectedElements(Collection<T> planElements) {
		List<IViewEntry<T>> primaryEntries= getPrimaryEntries(planElements);
		setSelectedEntries(primaryEntries);
	}
	
	/**
	 * The primary entry is looked up inside readModel so the navigator is used under model read
	 * access. Revealing happens afterwards, outside the read function.
	 */
	public void revealElement(final PlanElement planElement) {
		IViewEntry<PlanElement> elementEntry= readModel(new IViewModelReadFunction<IViewEntry<PlanElement>, RuntimeException>() {
			public IViewEntry<PlanElement> run(IViewModelReader readAccessor) throws RuntimeException {
				return readAccessor.getEntryNavigator(true).findPrimaryEntry(planElement);
			}
		});
		super.revealEntry(elementEntry);
	}

	@Override
	public PlanViewer getViewer() {
		return (PlanViewer) super.getViewer();
	}

}
