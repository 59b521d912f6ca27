/*
 * Adds a drop-down toolbar action to the iteration plan editor's outline that highlights plan
 * items linked through reference attributes. Each reference attribute of the plan gets a check-box
 * LinkTypeAction and a ReferenceColorizer, paired in fRegistry. Checking a box installs its
 * colorizer, which follows the outline selection and tags the selected item (ReferenceSourceTag)
 * and the items it links to (ReferenceTargetTag). Tagging first makes sure the attribute's values
 * are prepared, through a deferred resolve if needed, then updates the view model on the UI
 * thread. The main button switches all checks off and later restores them, and each check state is
 * stored as a boolean preference.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.ReferenceAttribute;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.util.IDeferredResolveListener;
import com.ibm.team.apt.internal.client.util.IDeferredResolver;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.CustomMarkerTag;
import com.ibm.team.apt.internal.ide.ui.editor.IterationPlanEditor;
import com.ibm.team.apt.internal.ide.ui.editor.OutlinePage;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IterationPlanViewModel;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.internal.registry.LinkTypeRegistry;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class LinkTypeColorizeAction extends IterationPlanEditor.PlanAction implements IPropertyChangeListener {

	/**
	 * One colorizer per reference attribute, filled as each LinkTypeAction is constructed;
	 * LinkTypeAction.isEnabled depends on its attribute being present here.
	 */
	private Map<ReferenceAttribute,ReferenceColorizer> fRegistry;
	private IMenuCreator fMenuCreator;
	private List<Action> fActions;
	/**
	 * Ids of the attributes that were checked when run() switched everything off; non-empty means
	 * colorizing is suspended and the next run() restores exactly these.
	 */
	private Set<String> fActionCheckedState;
	private ImageDescriptor fNormalImage;
	/**
	 * Shown while colorizing is not suspended; built in the constructor as the normal icon with an
	 * overlay.
	 */
	private ImageDescriptor fActiveImage;

	public LinkTypeColorizeAction(final IterationPlanEditor editor) {
		super(editor, IAction.AS_DROP_DOWN_MENU, new Class[]{OutlinePage.class});

		fRegistry = new HashMap<ReferenceAttribute, ReferenceColorizer>();
		fActionCheckedState = new HashSet<String>();

		fNormalImage = ImagePool.LINKS_COLORIZE_ENABLED;
		// Places ITERATION_UPDATED in the second overlay slot, at the bottom right of a 16x16
		// icon.
		fActiveImage = new OverlayIcon(ImagePool.LINKS_COLORIZE_ENABLED, new ImageDescriptor[]{null, ImagePool.ITERATION_UPDATED}, new Point(16, 16), SWT.BOTTOM | SWT.RIGHT);

		setText(Messages.LinkTypeColorizeAction_LABEL);
		setToolTipText(Messages.LinkTypeColorizeAction_TOOL_TIP);
		setImageDescriptor(fActiveImage);

		// Listening to its own properties lets propertyChange build the link-type actions as soon
		// as this action becomes enabled.
		addPropertyChangeListener(this);
	}

	/**
	 * Get or set preferences.
	 * If get is executed (newValue == null) then return will be either Boolean.TRUE or Boolean.FALSE.
	 * If set is executed then the preference will be (over-)written and the new value returned.
	 *
	 * @param newValue the value to store or null to just query the current value
	 */
	protected Boolean preferences(final String name, Boolean newValue) {
		final IPreferenceStore store = PlanningUIPlugin.getDefault().getPreferenceStore();

		if (newValue == null) {
			// An unset key reads as false, so every link type starts unchecked.
			return store.getBoolean(name);
		}

		// Stored as the string "true" or "false", which getBoolean reads back as the same boolean.
		store.putValue(name, String.valueOf(newValue));
		return newValue;
	}

	@Override
	protected boolean updateEnabled() {
		final IterationPlanViewModel viewModel = fEditor.getOutlinePage().getViewModel();
		// getActions reads the attribute registry from this input, so the action needs both a view
		// model and a plan.
		return viewModel != null && viewModel.getInput() != null ? true : false;
	}

	/**
	 * Builds the list once and reuses it; constructing each LinkTypeAction registers its colorizer
	 * and installs it right away when its preference is true.
	 */
	private List<Action> getActions() {
		if (fActions == null) {
			fActions = new ArrayList<Action>();
			for (Iterator<ReferenceAttribute> iter = getPlanViewModel().getInput().getAttributeRegistry().getAttributes(ReferenceAttribute.class).iterator(); iter.hasNext(); ) {
				fActions.add(new LinkTypeAction(iter.next()));
			}
		}
		return fActions;
	}

	@Override
	public void run() {
		// Works as a toggle. With A and B checked and C unchecked, the first run stores {A, B} and
		// unchecks all three, then the second run checks A and B again and empties the set.
		// setChecked fires only the check-box listeners, not LinkTypeAction.run, so the stored
		// preferences stay as they were.
		Iterator<Action> iter = getActions().iterator();
		if (!fActionCheckedState.isEmpty()) {
			while (iter.hasNext()) {
				final Action action = iter.next();
				if (fActionCheckedState.contains(((LinkTypeAction)action).fAttribute.getId())) {
					action.setChecked(true);
				}
			}
			fActionCheckedState.clear();
		} else {
			while (iter.hasNext()) {
				final Action action = iter.next();
				if (action.isChecked()) {
					fActionCheckedState.add(((LinkTypeAction)action).fAttribute.getId());
				}
				action.setChecked(false);
			}
		}
		// If nothing was checked, the first run stores nothing, the set stays empty and the active
		// icon remains.
		setImageDescriptor(fActionCheckedState.isEmpty() ? fActiveImage : fNormalImage);
	}

	@Override
	public IMenuCreator getMenuCreator() {
		// Created once; the menu holds the same Action instances as getActions, so check states
		// changed by run() appear in the menu.
		if (fMenuCreator == null) {
			final MenuManager mgr = new MenuManager();
			for (Iterator<Action> iter = getActions().iterator(); iter.hasNext(); ) {
				mgr.add(iter.next());
			}
			fMenuCreator = new IMenuCreator() {
				public Menu getMenu(Control parent) {
					return mgr.createContextMenu(parent);
				}
				public Menu getMenu(Menu parent) {
					// Returning null means this drop-down cannot appear as a cascading submenu.
					return null; // no support for pull down mode
				}
				public void dispose() {
					mgr.dispose();
				}
			};
		}
		return fMenuCreator;
	}

	public void propertyChange(final PropertyChangeEvent event) {
		if (!event.getProperty().equals("enabled")) { //$NON-NLS-1$
			return;
		}
		if (isEnabled()) {
			getActions(); // create the actions once the action becomes enabled
		}
	}

	protected PlanViewModel getPlanViewModel() {
		return fEditor.getOutlinePage().getViewModel();
	}

	/**
	 * Only the first element of a multiple selection is used; null means nothing is selected or
	 * the first entry is not a plan item.
	 */
	protected IViewEntry<PlanItem> getSelectedPlanItem() {
		final IStructuredSelection selection = (IStructuredSelection) fEditor.getOutlinePage().getViewModel().getViewer().getSelection();
		final boolean triggerSelected = !selection.isEmpty();
		if (!triggerSelected) {
			return null;
		}
		final IViewEntry<?> entry = (IViewEntry<?>) selection.getFirstElement();
		if (!EntryUtils.isType(entry, PlanItem.class)) {
			return null;
		}
		return (IViewEntry<PlanItem>) entry;
	}

	private class ReferenceColorizer implements ISelectionChangedListener, IPlanElementListener {

		private ReferenceAttribute fAttribute;
		private boolean fInstalled = false;
		/**
		 * Counts selection events so a delayed retag runs only if no newer selection arrived
		 * during its delay.
		 */
		private int fTokenPool = 0;

		public ReferenceColorizer(final ReferenceAttribute attribute) {
			fAttribute = attribute;
		}

		public boolean isInstalled() {
			return fInstalled;
		}

		public void install() {
			if (fInstalled) {
				return;
			}
			// Tags the current selection at once rather than waiting for the next selection
			// change.
			updateTags(false);

			getPlanViewModel().getViewer().addSelectionChangedListener(this);

			fInstalled = true;
		}

		public void uninstall() {
			if (!fInstalled) {
				return;
			}
			// The listener is removed before the tags are cleared, so no selection event can tag
			// again afterwards.
			getPlanViewModel().getViewer().removeSelectionChangedListener(this);

			updateTags(true);
			fInstalled = false;
		}

		/**
		 * Old tags go away at once, and new ones appear 300 ms after the selection settles.
		 * Selections at 0 and 100 ms take tokens 0 and 1, leaving fTokenPool at 2; at 300 ms the
		 * first timer sees 0+1 != 2 and skips, and at 400 ms the second sees 1+1 == 2 and retags.
		 */
		public void selectionChanged(final SelectionChangedEvent event) {
			updateTags(true);

			final Control control = getPlanViewModel().getViewer().getControl();
			final Display display = control.getDisplay();

			final long token = fTokenPool++;

			display.timerExec(300, new Runnable() {
				public void run() {
					if (token + 1 == fTokenPool) {
						updateTags(false);
					}
				}
			});
		}

		/**
		 * Retags only when the change carries a delta for this colorizer's attribute.
		 */
		public void planElementChanged(final IPlanElementChangeEvent event) {
			IPlanAttributeDelta delta = event.getDelta().getAttributeDelta(fAttribute);
			if (delta == null) {
				return;
			}
			updateTags(false);
		}

		/**
		 * @param clearOnly only remove the tags of this colorizer without tagging the references of the current selection
		 */
		protected void updateTags(final boolean clearOnly) {

			final IViewModelUpdateFunction<Void,RuntimeException> runnable = new IViewModelUpdateFunction<Void,RuntimeException>() {
				@Override
				public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {

					// clear own tags
					updateAccessor.accept(new IViewEntryVisitor() {
						@Override
						public boolean visit(final IViewEntry<?> entry) {
							// Only tags whose attribute matches this colorizer are cleared, so
							// tags from other checked link types survive.
							final List<ReferenceTag> tags = entry.getTags(ReferenceTag.class);
							for (Iterator<ReferenceTag> iter = tags.iterator(); iter.hasNext(); ) {
								final ReferenceTag tag = iter.next();
								if (tag.getAttribute().equals(fAttribute)) {
									updateAccessor.clearTag(entry, tag);
								}
							}
							return true;
						}
					}, null);

					// only clean up all tags
					if (clearOnly) {
						return null;
					}

					// get the currently selected plan item
					final IViewEntry<PlanItem> planItemEntry = getSelectedPlanItem();
					if (planItemEntry == null) {
						return null;
					}

					// get the linked ids
					final List<IReference> references = fAttribute.getValue(planItemEntry.getElement());
					// Only item references are collected, so the other references can never be
					// matched to plan items.
					final List<UUID> itemIds = new ArrayList<UUID>(references.size());
					for (Iterator<IReference> iter = references.iterator(); iter.hasNext(); ) {
						IReference reference = iter.next();
						if (reference.isItemReference()) {
							itemIds.add(((IItemReference)reference).getReferencedItem().getItemId());
						}
					}

					// tag all referenced plan items
					final List<PlanItem> referencedItems = new ArrayList<PlanItem>();
					updateAccessor.accept(new IViewEntryVisitor() {
						@Override
						public boolean visit(final IViewEntry<?> entry) {
							Object element = entry.getElement();
							if (element instanceof PlanItem) {
								final UUID itemId = ((PlanItem) element).getWorkItemId();
								// remove consumes each matched id, and the visit reads as done
								// once no ids remain.
								if (itemIds.remove(itemId)) {
									updateAccessor.setTag(entry, new ReferenceTargetTag(fAttribute, planItemEntry.getElement()));
									referencedItems.add((PlanItem) element);
								}
							}
							return !itemIds.isEmpty(); // stop visiting when there are no more referenced ids left
						}
					}, null);

					// if all referenced items were found then tag the current element
					if (!references.isEmpty() && itemIds.isEmpty()) {
						updateAccessor.setTag(planItemEntry, new ReferenceSourceTag(fAttribute, referencedItems));
					}

					return null;
				}
			};

			final IDeferredResolver<Void> resolver = new IDeferredResolver<Void>() {
				// Loads this attribute's values for the plan in the background so getValue in the
				// update has data.
				public Void resolve(final IProgressMonitor monitor) throws TeamRepositoryException {
					final ResolvedPlan plan = getPlanViewModel().getInput();
					plan.prepare(plan, Collections.singleton(fAttribute), monitor);
					return null;
				}
			};
			final IDeferredResolveListener<Void> resolveListener = new IDeferredResolveListener<Void>() {
				public void resolved(final Void result) {
					// The view model update is posted to the display of the viewer's control,
					// whether it comes after a background resolve or the direct call below.
					UI.asyncExec(getPlanViewModel().getViewer().getControl(), new Runnable() {
						public void run() {
							getPlanViewModel().updateModel(runnable);
						}
					});
				}
				public void failed(IStatus status) {
					PlanningClientPlugin.log(status);
					// A failed resolve is logged and the colorizer stops following the selection.
					uninstall();
				}
				public void canceled() {}
			};
			// Asks the plan whether the attribute is already prepared; if so, the resolve step is
			// skipped and resolved(null) is called directly.
			if (!getPlanViewModel().getInput().isPrepared(Collections.singleton(fAttribute))) {
				fEditor.deferredResolve(resolver, resolveListener, false);
			} else {
				resolveListener.resolved(null);
			}
		}
	}

	/**
	 * A marker tag whose hover text lists the summaries of fElements; subclasses choose which link
	 * endpoint supplies the name and icon.
	 */
	public abstract class ReferenceTag extends CustomMarkerTag {

		protected final ReferenceAttribute fAttribute;
		private final Collection<? extends PlanElement> fElements;

		public ReferenceTag(final ReferenceAttribute attribute, final Collection<? extends PlanElement> elements) {
			super(new Object(), Severity.INFO, ""); //$NON-NLS-1$
			fAttribute = attribute;
			fElements = elements;
		}

		public ReferenceAttribute getAttribute() {
			return fAttribute;
		}

		/**
		 * Loads the endpoint's icon; a missing or unreadable file gives null.
		 */
		public ImageDescriptor getImage() {
			try {
				URL url = JazzResources.createImageURL(getEndPointDescriptor().getIcon());
				ImageDescriptor result = ImageDescriptor.createFromURL(url);
				JazzResources.registerUrl(result, url);
				return result;
			} catch (FileNotFoundException ex) {
				// ignore
			} catch (IOException ex) {
				// ignore
			}
			return null;
		}

		@Override
		public String getMessage() {
			// Returns an empty message when there are no elements or when their plan has no
			// summary attribute.
			if (fElements.isEmpty()) {
				return ""; //$NON-NLS-1$
			}
			IPlanningAttribute<Object,Object> attribute = fElements.iterator().next().getPlan().findAttribute(PlanItem.SUMMARY);
			if (attribute == null) {
				return ""; //$NON-NLS-1$
			}

			// A set, so identical summaries count once and the number in the label is the count of
			// distinct summaries; list order follows the HashSet.
			final Set<String> summaries = new HashSet<String>();
			for (Iterator<? extends PlanElement> iter = fElements.iterator(); iter.hasNext(); ) {
				final PlanElement element = iter.next();
				if (attribute.isDefined(element)) {
					Object value = attribute.getValue(element);
					summaries.add(String.valueOf(value));
				}
			}

			// Builds HTML in this order: icon, bold label with endpoint name and count, line
			// break, then an ordered list of the summaries.
			final Html.Writer writer = new Html.Writer();
			writer.img(JazzResources.createURL(getImage()).toString());
			writer.open(Html.BOLD).text(NLS.bind(Messages.LinkTypeColorizeAction_ENDPOINT_LABEL_PATTERN, getEndPointDescriptor().getDisplayName(), summaries.size())).close();
			writer.open(Html.BR);
			writer.open(Html.OL).many(Html.LI, summaries).close();
			return writer.toString();
		}

		protected abstract IEndPointDescriptor getEndPointDescriptor();
	}

	public class ReferenceSourceTag extends ReferenceTag {
		public ReferenceSourceTag(ReferenceAttribute attribute, Collection<? extends PlanElement> elements) {
			super(attribute, elements);
		}
		@Override
		protected IEndPointDescriptor getEndPointDescriptor() {
			// Uses the endpoint opposite to the one LinkTypeAction shows in its label, while
			// ReferenceTargetTag uses the same one.
			final ILinkType linkType = LinkTypeRegistry.INSTANCE.getLinkType(fAttribute.getLinkType());
			final IEndPointDescriptor endPointDescriptor = fAttribute.isSource() ? linkType.getTargetEndPointDescriptor() : linkType.getSourceEndPointDescriptor();
			return endPointDescriptor;
		}
	}

	public class ReferenceTargetTag extends ReferenceTag {
		public ReferenceTargetTag(ReferenceAttribute attribute, PlanItem planItem) {
			super(attribute, Collections.singleton(planItem));
		}
		@Override
		protected IEndPointDescriptor getEndPointDescriptor() {
			final ILinkType linkType = LinkTypeRegistry.INSTANCE.getLinkType(fAttribute.getLinkType());
			final IEndPointDescriptor endPointDescriptor = fAttribute.isSource() ? linkType.getSourceEndPointDescriptor() : linkType.getTargetEndPointDescriptor();
			return endPointDescriptor;
		}
	}

	/**
	 * A check box for one reference attribute; its check state drives the colorizer and is saved
	 * in the preferences.
	 */
	public class LinkTypeAction extends Action implements IPropertyChangeListener {
		private ReferenceAttribute fAttribute;
		private final String fPrefKey;

		public LinkTypeAction(ReferenceAttribute attribute) {
			super(null, AS_CHECK_BOX);
			fAttribute = attribute;

			// Class name and attribute id joined without a separator, giving one preference per
			// attribute.
			fPrefKey = LinkTypeColorizeAction.class.getName() + fAttribute.getId();

			ILinkType linkType = LinkTypeRegistry.INSTANCE.getLinkType(fAttribute.getLinkType());
			IEndPointDescriptor endPointDescriptor = fAttribute.isSource() ? linkType.getSourceEndPointDescriptor() : linkType.getTargetEndPointDescriptor();
			setText(endPointDescriptor.getDisplayName());
			setImageDescriptor(ImageDescriptor.createFromURL(endPointDescriptor.getIcon()));

			ReferenceColorizer colorizer = new ReferenceColorizer(fAttribute);
			fRegistry.put(fAttribute, colorizer);
			// The listener is added only after this, so setChecked here does not reach
			// propertyChange and install is called directly.
			if (LinkTypeColorizeAction.this.preferences(fPrefKey, null)) {
				colorizer.install();
				setChecked(true);
			}

			addPropertyChangeListener(this);
		}

		@Override
		public boolean isEnabled() {
			// True once the constructor has put the attribute into fRegistry.
			return fRegistry.containsKey(fAttribute);
		}

		@Override
		public void run() {
			// Runs on a user toggle after the check state has changed and stores it;
			// propertyChange does the install or uninstall.
			LinkTypeColorizeAction.this.preferences(fPrefKey, isChecked());
		}

		public void propertyChange(PropertyChangeEvent event) {
			// Only check state changes matter; text, image and enabled changes are ignored.
			if (!event.getProperty().equals("checked")) { //$NON-NLS-1$
				return;
			}
			if (isChecked()) {
				ReferenceColorizer colorizer = fRegistry.get(fAttribute);
				colorizer.install();
			} else {
				ReferenceColorizer colorizer = fRegistry.get(fAttribute);
				colorizer.uninstall();
			}
		}
	}
}
