/*
 * Builds the text for each change set row from a format pattern whose placeholders {0} to {4} take
 * the work item, component, author, date and comment. A sub-provider is made for the work item and
 * for each of the component, author and date placeholders present in the pattern. Change events
 * from the sub-providers, matching preference changes and, when the comment is shown, edits to
 * watched change sets all feed one batched refresh. They either collect changed elements in
 * enqueuedEvents or set allItemsEnqueued, and enqueueChange fires one event once its queued
 * runnables settle. Each row's hints may strip fields, and the dangling " - " separators are
 * removed with them.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.item.ItemListenerUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetAuthorFunction;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetComponentFunction;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class MaskableChangeSetLabelProvider extends ListeningLabelProvider {

	/**
	 * The placeholder indices follow the order of the array passed to NLS.bind in doUpdateLabel (0
	 * work item, 1 component, 2 author, 3 date, 4 comment), so changing one means changing that
	 * array too.
	 */
	static private final String WORK_ITEM_DESCRIPTION = "{0}"; //$NON-NLS-1$
	static private final String COMPONENT_NAME = "{1}"; //$NON-NLS-1$
	static private final String AUTHOR = "{2}"; //$NON-NLS-1$
	static private final String DATE = "{3}"; //$NON-NLS-1$
	static private final String CHANGE_SET_COMMENT = "{4}"; //$NON-NLS-1$

	/**
	 * Only workItemLabel is always created; the other three stay null unless the verbose pattern
	 * holds their placeholder, and getText turns a null provider into "".
	 */
	private ConvertingLabelProvider workItemLabel;
	private ConvertingLabelProvider usernameLabel;
	private ConvertingLabelProvider dateLabel;
	private ConvertingLabelProvider componentLabel;
	private String verboseLabel;
	/**
	 * Set when the pattern holds {4}; it decides whether each added change set is watched through
	 * changeSetListener so that comment edits refresh the row.
	 */
	private boolean includeComment = false;
	/**
	 * Elements waiting for a refresh event; the set is cleared and left unused while
	 * allItemsEnqueued asks for every element to be refreshed.
	 */
	private Set<ChangeSetWrapper> enqueuedEvents = new HashSet<ChangeSetWrapper>();
	private boolean allItemsEnqueued = false;
	/**
	 * Counts runnables posted by enqueueChange that have not yet run; only the runnable that
	 * brings it back to zero fires an event.
	 */
	private int enqueueCounter = 0;
	private boolean customMarkup = false;

	/**
	 * A null element array means the sub-provider changed everything, so a full refresh replaces
	 * any partial set. Otherwise the elements are collected unless a full refresh is already
	 * pending. Elements are cast to ChangeSetWrapper, so sub-providers must report wrappers.
	 */
	private ILabelProviderListener labelListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			Object[] elements = event.getElements();
			if (elements == null) {
				allItemsEnqueued = true;
				enqueuedEvents.clear();			
			} else if (! allItemsEnqueued) {
				for (int i = 0; i < elements.length; i++) {
					ChangeSetWrapper next = (ChangeSetWrapper)elements[i];
					enqueuedEvents.add(next);
				}
			}
			enqueueChange();
		}
	};

	/**
	 * A preference that UiPlugin reports as a change property may affect every row, so a full
	 * refresh is queued.
	 */
	private IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (UiPlugin.isChangeProperty(event.getProperty())) {
				allItemsEnqueued = true;
				enqueueChange();
			}
		}
	};

	private ISharedItemChangeListener changeSetListener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			// The changed change sets are gathered into a local set first, and the shared fields
			// are left alone at this point.
			final Collection<ChangeSetWrapper> changed = NewCollection.hashSet();
			for (Iterator i = events.iterator(); i.hasNext();) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) i.next();
				IItem item = event.getSharedItem();
				if (item instanceof IChangeSet) {
					IChangeSet changeSet = (IChangeSet) item;
					ChangeSetWrapper csw = new ChangeSetWrapper(event.getItemManager().teamRepository(), changeSet);
					changed.add(csw);
				}
			}
			// The shared set and flag are only touched inside a runnable handed to the display, as
			// they are in the other listeners.
			SWTUtil.greedyExec(getDisplay(), new Runnable() {
				public void run() {
					if (! allItemsEnqueued) {
						for (ChangeSetWrapper next : changed) {
							enqueuedEvents.add(next);
						}
					}
					enqueueChange();
				}
			});
		}
	};

	/**
	 * verboseLabel is the format pattern; for example, "{0} - {2}" adds only the author provider
	 * beside the work item one. The preference listener registered at the end is removed again in
	 * dispose.
	 */
	public MaskableChangeSetLabelProvider(String verboseLabel, boolean customMarkup, ISetWithListeners<ChangeSetWrapper> changeSets, IOperationRunner operationRunner) {
		super(changeSets);
		this.verboseLabel = verboseLabel;
		// Always built because doUpdateLabel reads the work item text back from the label this
		// provider fills.
		workItemLabel = new ConvertingLabelProvider(new ChangeSetToWorkItemSummaryLabelProvider(), new ChangeSetToChangeDescriptionFunction(changeSets, operationRunner, true));
		workItemLabel.addListener(labelListener);

		if (verboseLabel.contains(COMPONENT_NAME)) {
			ChangeSetComponentFunction changeSetComponents = new ChangeSetComponentFunction(changeSets, operationRunner, Display.getCurrent(), true);
			componentLabel = new ConvertingLabelProvider(new ComponentShortLabelProvider(changeSetComponents.getRange(), operationRunner), changeSetComponents);
			componentLabel.addListener(labelListener);
		}
		if (verboseLabel.contains(AUTHOR)) {
			ChangeSetAuthorFunction changeSetAuthor = new ChangeSetAuthorFunction(changeSets, operationRunner);
			usernameLabel = new ConvertingLabelProvider(LabelProviders.create(changeSetAuthor.getRange()), changeSetAuthor);
			usernameLabel.addListener(labelListener);
		}
		if (verboseLabel.contains(DATE)) {
			ChangeSetDateFunction changeSetDates = new ChangeSetDateFunction(changeSets, true);
			dateLabel = new ConvertingLabelProvider(new DateLabelProvider(), changeSetDates);
			dateLabel.addListener(labelListener);
		}
		// The comment needs no sub-provider, since doUpdateLabel reads it straight from the change
		// set.
		if (verboseLabel.contains(CHANGE_SET_COMMENT))
			includeComment  = true;

		UiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
	}

	/**
	 * Watching happens only while the comment is shown, and elementRemoved mirrors this test so
	 * every listener added here is removed again.
	 */
	@Override
	protected void elementAdded(Object element) {
		ChangeSetWrapper csw = (ChangeSetWrapper) element;
		if (includeComment)
			ItemListenerUtil.addListener(csw.getChangeSet(), changeSetListener);
		super.elementAdded(element);
	}

	@Override
	protected void elementRemoved(Object element) {
		ChangeSetWrapper csw = (ChangeSetWrapper) element;
		if (includeComment)
			ItemListenerUtil.removeListener(csw.getChangeSet(), changeSetListener);
		super.elementRemoved(element);
	}

	public void doUpdateLabel(ViewerLabel label, Object element) {
		ChangeSetWrapper csw = (ChangeSetWrapper) element;

		// The work item provider writes into the real label first; its text is read back as
		// workItemString, then overwritten by the bound pattern below.
		workItemLabel.updateLabel(label, element);
		String commentString = csw.getChangeSet().getComment();
		String workItemString = label.getText();
		String componentString=  getText(componentLabel,csw);
		String authorString = CustomTreeViewer.markupName(getText(usernameLabel,csw), customMarkup);
		String dateString = getText(dateLabel,csw);

		// initially use the verbose string as the label
		String newLabel = applyHints(verboseLabel, csw);

		// With an empty comment, the comment field is dropped when {0} is still present and a work
		// item exists; otherwise a "no comment" message fills it. Example: "{0} - {4}" becomes
		// "{0} - ", then "{0}" once the trailing dash is cut, so the row shows only the work item.
		if (commentString.isEmpty()) {
			if (newLabel.contains(WORK_ITEM_DESCRIPTION) && !workItemString.isEmpty())
				newLabel = removeField(newLabel, CHANGE_SET_COMMENT);
			else
				commentString = Messages.MaskableChangeSetLabelProvider_noComment;
		}

		// Example: "{0} - {4}" with no work item becomes " - {4}", then "{4}" once the leading
		// dash is cut, leaving just the comment.
		if (workItemString.isEmpty()) {
			newLabel = removeField(newLabel, WORK_ITEM_DESCRIPTION);
		}

		label.setText(NLS.bind(newLabel, new String[] { workItemString, componentString, authorString, dateString, commentString }));
	}

	/**
	 * Coalesces bursts of changes. Three quick calls raise the counter to 3; the first two
	 * runnables bring it to 2 and then 1 and return, and the third fires one event covering
	 * everything collected.
	 */
	protected void enqueueChange() {
		enqueueCounter++;
		SWTUtil.greedyExec(getDisplay(), new Runnable() {
			public void run() {
				enqueueCounter--;
				if (enqueueCounter > 0) return;

				// State is copied and reset before firing, so a change queued while listeners
				// handle the event starts a fresh batch rather than being cleared.
				boolean allItems = allItemsEnqueued;
				Collection<ChangeSetWrapper> changedItems = new ArrayList<ChangeSetWrapper>();
				changedItems.addAll(enqueuedEvents);
				enqueuedEvents.clear();
				allItemsEnqueued = false;

				if (allItems) {
					fireAllElementsChangedEvent();
				} else {
					fireChangeEvent(changedItems);
				}
			}
		});
	}

	/**
	 * Applies the wrapper's own hints to the shared pattern, removing each hidden field and its
	 * separator one at a time.
	 */
	private String applyHints(String formatter, ChangeSetWrapper changeSetWrapper) {
		String result = formatter;

		if (changeSetWrapper.shouldHideWorkItemDescription())
			result = removeField(result, WORK_ITEM_DESCRIPTION);

		if (changeSetWrapper.shouldHideComponent())
			result = removeField(result, COMPONENT_NAME);

		if (changeSetWrapper.shouldHideAuthor())
			result = removeField(result, AUTHOR);

		if (changeSetWrapper.shouldHideDate())
			result = removeField(result, DATE);

		if (changeSetWrapper.shouldHideComment())
			result = removeField(result, CHANGE_SET_COMMENT);

		return result;
	}

	private String removeField(String format, String field) {
		return removeDash(format.replace(field, "")); //$NON-NLS-1$
	}

	/**
	 * Only one case applies per call, and a leading dash is checked first. Example: removing {1}
	 * from "{0} - {1} - {2}" leaves "{0} -  - {2}", which collapses to "{0} - {2}".
	 */
	private String removeDash(String format) {
		// strip the separator left dangling by a removed field
		if (format.startsWith(" - ")) //$NON-NLS-1$
			return format.substring(3, format.length());
		else if (format.endsWith(" - ")) //$NON-NLS-1$
			return format.substring(0, format.length()-3);
		else return format.replace(" -  - ", " - "); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A throwaway ViewerLabel keeps the sub-provider from touching the row's real label; a null
	 * provider yields "" so unused placeholders bind to empty text.
	 */
	private static String getText(IViewerLabelProvider labelProvider, Object element) {
		if (labelProvider == null)
			return ""; //$NON-NLS-1$
		ViewerLabel vl = new ViewerLabel("", null); //$NON-NLS-1$
		labelProvider.updateLabel(vl, element);
		return vl.getText();
	}

	/**
	 * Listeners are detached before each sub-provider is disposed; the preference listener field
	 * is nulled so a second dispose skips that removal.
	 */
	@Override
	public void dispose() {
		if (workItemLabel != null) {
			workItemLabel.removeListener(labelListener);
			workItemLabel.dispose();
		}
		if (usernameLabel != null) {
			usernameLabel.removeListener(labelListener);
			usernameLabel.dispose();
		}
		if (componentLabel != null) {
			componentLabel.removeListener(labelListener);
			componentLabel.dispose();
		}
		if (dateLabel != null) {
			dateLabel.removeListener(labelListener);
			dateLabel.dispose();
		}
		if (propertyChangeListener != null) {
			UiPlugin.getDefault().getPreferenceStore()
					.removePropertyChangeListener(propertyChangeListener);
			propertyChangeListener = null;
		}
		super.dispose();
	}
}
