/*
 * Shows the user's plan items in a viewer grouped by GroupByMyFuturePastWorkDescription and keeps
 * the section's header teaser in step with the plan. The teaser is rebuilt by walking every view
 * model entry once and counting plan elements, visible plan elements and unread plan items. Plan
 * item deltas that add or remove an item, or that touch its read, new-item or target attribute,
 * trigger that recount. The same help context is hooked to both the viewer control and the teaser.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;

public class SectionMyFuturePastWork extends AbstractPlanItemViewerSection{
	public static final String SECTION_ID= "com.ibm.team.apt.internal.ui.mywork.SectionMyFuturePastWork"; //$NON-NLS-1$
	
	public SectionMyFuturePastWork() {
		super("com.ibm.team.apt.actions.mywork.futureWork");	//$NON-NLS-1$
	}
	
	@Override
	protected void onInit(IMemento memento) {
		super.onInit(memento);
	}
	
	@Override
	public void createContent(Composite parent) {
		super.createContent(parent);
		UI.hookHelpListener(getViewer().getControl(), "com.ibm.team.apt.ide.ui.section_myWorkFuture"); //$NON-NLS-1$
	}
	
	@Override
	public void createTeaser(Composite parent) {
		super.createTeaser(parent);
		// The listener goes on the teaser's grandparent rather than on the teaser composite, so
		// help also covers the enclosing area.
		UI.hookHelpListener(parent.getParent(), "com.ibm.team.apt.ide.ui.section_myWorkFuture"); //$NON-NLS-1$
	}
	
	protected GroupByDescription createGroupByDescription() {
		return new GroupByMyFuturePastWorkDescription();
	}
	
	/**
	 * Does nothing when a plan is initialized.
	 */
	protected void onInitializePlan() {
	}
	
	@Override
	protected void onUpdateSectionHeader(final SectionLabel teaserLabel) {
		final StringBuilder teaserTextBuilder = new StringBuilder();
		final PlanViewModel viewModel= getViewModel();
		if (viewModel != null) {
			// Slots are 0 for all plan elements, 1 for visible ones and 2 for unread plan items;
			// an array lets the anonymous visitor increment them.
			final int[] counts= new int[3]; // 0= All, 1= Visible, 2= Unread
			viewModel.readModel(new IViewModelReadFunction<int[], RuntimeException>() {
				public int[] run(IViewModelReader readAccessor) throws RuntimeException {
					// The visitor returns true for every entry, and the read function returns null
					// because the results come back through the counts array.
					readAccessor.accept(new IViewEntryVisitor() {
						public boolean visit(IViewEntry<?> entry) {
							// Only plan elements are counted, and only plan items can add to the
							// unread count; for example, 5 elements of which 3 are visible and 2
							// are unread items gives {5, 3, 2}.
							if (EntryUtils.isType(entry, PlanElement.class)) {
								counts[0]++;
								if (entry.isVisible()) {
									counts[1]++;
								}
								if (EntryUtils.isType(entry, PlanItem.class)) {
									if (!((PlanItem)entry.getElement()).isMarkedRead()) {
										counts[2]++;
									}
								}
							}
							return true;
						}
					}, null);
					return null;
				}
			});
			int c2= counts[0];
			int c1= counts[1];
			int c3= counts[2];
			
			// With a quick filter the teaser shows visible against total, such as 3 and 5.
			// Otherwise it shows only the unread count: 1 uses the singular text, 2 or more binds
			// the number into the plural text, and 0 leaves the teaser empty.
			if (isQuickFilterActive()) {
				String format= Messages.SectionMyFuturePastWork_TEASER_QUICK_FILTER;
				teaserTextBuilder.append(MessageFormat.format(format, c1, c2));
			} else {
				if (c3 == 1) {
					teaserTextBuilder.append(Messages.SectionMyFuturePastWork_TEASER_ITEM);
					
				} else if (c3 > 1) {
					teaserTextBuilder.append(NLS.bind(Messages.SectionMyFuturePastWork_TEASER_ITEMS, c3, new Object[0]));
				}
			}
		}
		// Runs even when there is no view model, so the label is then cleared to empty text.
		teaserLabel.setText(teaserTextBuilder.toString());
	}

	protected void onDispose() {
		super.onDispose();
	}
	
	/**
	 * For a plan item delta that adds, removes, or changes the read, new-item or target attribute,
	 * the header is recounted and the method returns false without calling the superclass; all
	 * other deltas go to the superclass.
	 */
	protected boolean onPlanElementChanged(IPlanElementDelta delta) {
		if (delta.getPlanElement() instanceof PlanItem) {
			PlanItem item= (PlanItem)delta.getPlanElement();
			if ((delta.isAdded() || delta.isRemoved()) ||
			    delta.affectsAttribute(PlanItem.MARKED_READ) ||
			    delta.affectsAttribute(PlanItem.NEW_ITEM) ||
			    delta.affectsAttribute(PlanItem.TARGET)) {
				updateSectionHeader();
				return false;
			}
		}
		return super.onPlanElementChanged(delta);
	}
}
