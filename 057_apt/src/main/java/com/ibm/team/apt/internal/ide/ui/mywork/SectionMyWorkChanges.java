/*
 * Lists new and changed plan items grouped by GroupByMyWorkChangesDescription and raises the
 * section alert when a new unread item is found, either while the plan is initialized or when one
 * is added later. The header teaser counts plan elements in the view model. When the service
 * allows the quick-start affordance and the section is not empty, an information bar offers an
 * accept link, which clears the new flag on every plan item, and an assistance link that opens
 * help. Items are drawn by a custom gadget factory whose node content is always expanded and shows
 * the planned iteration and filed-against controls.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementVisitor;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.ide.ui.common.GadgetFactory;
import com.ibm.team.apt.internal.ide.ui.common.IGadgetCreator;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GFiledAgainst;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GPlannedIteration;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationBar;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;

public class SectionMyWorkChanges extends AbstractPlanItemViewerSection {

	public static final String SECTION_ID= "com.ibm.team.apt.internal.ui.mywork.SectionMyWorkChanges"; //$NON-NLS-1$
	
	public SectionMyWorkChanges() {
		super("com.ibm.team.apt.actions.mywork.inbox");	//$NON-NLS-1$
	}
	
	protected void onInit(IMemento memento) {
		super.onInit(memento);
	}
	
	public void createContent(Composite parent) {
		super.createContent(parent);
		UI.hookHelpListener(getViewer().getControl(), "com.ibm.team.apt.ide.ui.section_myWorkNew"); //$NON-NLS-1$
	}
	
	@Override
	public void createTeaser(Composite parent) {
		super.createTeaser(parent);
		UI.hookHelpListener(parent.getParent(), "com.ibm.team.apt.ide.ui.section_myWorkNew"); //$NON-NLS-1$
	}
	
	@Override
	protected GroupByDescription createGroupByDescription() {
		return new GroupByMyWorkChangesDescription();
	}
	
	@Override
	protected void onInitializePlan() {
		// Scans the plan items until the first one that is new and not yet marked read, then shows
		// the alert once through runInUI and stops; any further matching items make no difference.
		ResolvedPersonalPlan plan = getPlan();
		if (plan != null) {
			Iterator iterator= getPlan().getAllPlanItems().iterator();
			while (iterator.hasNext()) {
				PlanItem planItem= (PlanItem)iterator.next();
				if (planItem.isNewItem() && !planItem.isMarkedRead()) {
					runInUI(new Runnable() {
						public void run() {
							getSectionSite().showAlert(true, true);
						}
					});
					break;
				}
			}
		}
	}
	
	@Override
	protected void onUpdateSectionHeader(final SectionLabel teaserLabel) {
		final StringBuilder teaserTextBuilder = new StringBuilder();
		final PlanViewModel viewModel= getViewModel();
		if (viewModel != null) {
			// Slot 0 counts all plan elements and slot 1 counts the visible ones.
			final int[] counts= new int[2]; // 0= All, 1= Visible
			viewModel.readModel(new IViewModelReadFunction<int[], RuntimeException>() {
				public int[] run(IViewModelReader readAccessor) throws RuntimeException {
					readAccessor.accept(new IViewEntryVisitor() {
						public boolean visit(IViewEntry<?> entry) {
							if (EntryUtils.isType(entry, PlanElement.class)) {
								counts[0]++;
								if (entry.isVisible()) {
									counts[1]++;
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
			// With a quick filter the teaser shows visible against total. Otherwise it shows the
			// total count: 1 gives the singular text, 4 gives the plural text with 4 bound in, and
			// 0 leaves it empty.
			if (isQuickFilterActive()) {
				String format= Messages.SectionMyWorkChanges_TEASER_QUICK_FILTER;
				teaserTextBuilder.append(MessageFormat.format(format, c1, c2));
			} else {
				if (c2 == 1) {
					teaserTextBuilder.append(Messages.SectionMyWorkChanges_TEASER_ITEM);
					
				} else if (c2 > 1) {
					teaserTextBuilder.append(NLS.bind(Messages.SectionMyWorkChanges_TEASER_ITEMS, c2, new Object[0]));
				}
			}
			
			// The bar needs both the service flag and at least one element; in any other case it
			// is cleared, so a section that becomes empty drops the bar on its next header update.
			if (getPersonalPlanService().shouldShowQuickStartAffordance() && c2 > 0) {
				final String ACCEPT_LINK= "accept"; //$NON-NLS-1$
				final String ASSISTANCE_LINK= "assistance"; //$NON-NLS-1$
				// The two link names are bound into the message as hrefs, and clicked compares the
				// href it receives against those same constants.
				String message= NLS.bind(Messages.SectionMyWorkChanges_ACCEPT_GETTING_STARTED, ACCEPT_LINK, ASSISTANCE_LINK);
				setInformationMessage(message, 1, new InformationBar.IInformationBarListener() {
					public void clicked(String href) {
						if (ACCEPT_LINK.equals(href)) {
							// Accepting walks the whole plan, and the visitor returns true so that
							// every element is reached; only plan items that are still flagged new
							// are changed.
							getPlan().accept(new IPlanElementVisitor() {
								public boolean visit(PlanElement planElement) {
									if (planElement instanceof PlanItem) {
										PlanItem planItem= (PlanItem)planElement;
										if (planItem.isNewItem()) {
											planItem.markAsNewItem(false);
										}
									}
									return true;
								}
							});
						} else if (ASSISTANCE_LINK.equals(href)) {
							// Opens the same help context that the content and teaser listeners
							// use.
							PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.ibm.team.apt.ide.ui.section_myWorkNew"); //$NON-NLS-1$
						}
					}
    				public void closed() {
    					// Closing the bar tells the service to disable the quick-start affordance.
    					getPersonalPlanService().disableQuickStartAffordance();
    				}
			    });
			} else {
				clearInformationMessage();
			}
		}
		teaserLabel.setText(teaserTextBuilder.toString());
	}

	protected void onDispose() {
		super.onDispose();
	}
	
	/**
	 * The view site is read once when the factory is built. Each PlanItem entry gets a
	 * MyWorkItemGadget carrying its ColorizeTag tags, and the gadget's default content is replaced
	 * with CustomizedWorkItemNodeContent.
	 */
	protected GadgetFactory getGadgetFactory() {
		final IViewSite viewSite= getSectionSite().getViewSite();
		return new MyWorkGadgetFactory(new IGadgetCreator<PlanItem>() {
			public Class<PlanItem> getEntryType() {
				return PlanItem.class;
			}
			public GTreeNode<?> createGadget(ContentOutlineItem parent, IViewEntry<PlanItem> entry) {
				List<ColorizeTag> colorTags= entry.getTags(ColorizeTag.class);
				MyWorkItemGadget gadget= new MyWorkItemGadget(parent, entry, viewSite, colorTags);
				gadget.setContent(new CustomizedWorkItemNodeContent(gadget, (PlanItem)entry.getElement()));
				return gadget;
			}
		});
	}
	
	private static class CustomizedWorkItemNodeContent extends MyWorkItemNodeContent {
		
		/**
		 * The array is sorted in the static block because isLabelProperty looks ids up with
		 * Arrays.binarySearch, which needs sorted input whatever order getId returns.
		 */
		private static final String[] LABEL_PROPERTIES= new String[]{ PlanItem.CATEGORY.getId(), PlanItem.TARGET.getId() };
		static {
			Arrays.sort(LABEL_PROPERTIES);
		}
		
		/**
		 * Constructor
		 * @param gadget The gadget displaying this content.
		 */
		public CustomizedWorkItemNodeContent(MyWorkItemGadget gadget, PlanItem planItem) {
			super(gadget, planItem);
		}
		
		@Override
		protected void contributeToPlanningControls(GColumnBox box) {
			PlanItem planItem= (PlanItem)getElement();
			// The iteration label width is measured from the unassigned-target name in the
			// outline's text layout, so the label always has room for that text.
			GPlannedIteration timeline= new GPlannedIteration(box, planItem);
			TextLayout layout= getOutlineResources().getTextLayout();
			layout.setText(IWorkItem.UNASSIGNED_TARGET_NAME);
			int width= layout.getBounds().width;
			timeline.setLabelWidth(width);
			
			new GFiledAgainst(box, planItem);
		}
		
		@Override
		protected boolean isExpanded() {
			// Item nodes in this section are always shown expanded.
			return true;
		}
		
		@Override
		protected boolean showPlanningDetails() {
			// Planning details are always shown, which lets contributeToPlanningControls add its
			// controls.
			return true;
		}
		
		@Override
		public boolean isLabelProperty(String id) {
			// Category and target ids are label properties here, in addition to whatever the
			// superclass accepts.
			return super.isLabelProperty(id) || Arrays.binarySearch(LABEL_PROPERTIES, id) >= 0;
		}
	}
	
	/**
	 * Adding, removing, or changing the new-item or resolved attribute of a plan item refreshes
	 * the header. Separately, an added item that is new and unread raises the alert and returns
	 * false without calling the superclass. Every other case, including a header-only refresh,
	 * falls through to the superclass.
	 */
	protected boolean onPlanElementChanged(IPlanElementDelta delta) {
		if (delta.getPlanElement() instanceof PlanItem) {
			PlanItem item= (PlanItem)delta.getPlanElement();
			if ((delta.isAdded() || delta.isRemoved()) ||
			    delta.affectsAttribute(PlanItem.NEW_ITEM) ||
			    delta.affectsAttribute(PlanItem.RESOLVED)) {
				updateSectionHeader();
			}
			if (delta.isAdded() && item.isNewItem() && !item.isMarkedRead()) {
				runInUI(new Runnable() {
					public void run() {
						getSectionSite().showAlert(true, true);
					}
				});
				return false;
			}
		}
		return super.onPlanElementChanged(delta);
	}
}
