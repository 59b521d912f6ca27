/*
 * Builds one text label per change set by binding up to five values into one of four format
 * strings, and batches refresh notices for the viewer. The work item provider is always built.
 * Component, author and date providers are built only when the work-item-and-comment format
 * contains {1}, {2} or {3}, and per-change-set item listeners are added only when it contains {4}.
 * Notices from the sub-providers and from repository item events are gathered in enqueuedEvents
 * and flushed by enqueueChange, so several notices become one label change event.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.item.ItemListenerUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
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
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class DecoratedChangeSetLabelProvider extends ListeningLabelProvider {
	
	private boolean customMarkup = false;
	
	/**
	 * Change sets waiting for a refresh; emptied on each flush and not filled while
	 * allItemsEnqueued is true, since a whole-viewer refresh covers them.
	 */
	private Set<ChangeSetWrapper> enqueuedEvents = new HashSet<ChangeSetWrapper>();
	
	private boolean allItemsEnqueued = false;
	
	/**
	 * Number of scheduled flush runnables that have not yet run; only the run that brings it back
	 * to zero fires an event.
	 */
	private int enqueueCounter = 0;
	
	/**
	 * Each call increments the counter and schedules a runnable; each run decrements it and
	 * returns while later runs are still pending. Example: three calls before any run leave the
	 * counter at 3, the first two runs drop it to 2 and 1 and return, and the third reaches 0 and
	 * fires one event for everything gathered.
	 */
	protected void enqueueChange() {
			enqueueCounter++;
			SWTUtil.greedyExec (getDisplay(), new Runnable() {
				public void run() {
					enqueueCounter--;
					if (enqueueCounter > 0) {
						return;
					}
					// Copy and reset the shared state before firing, so notices that arrive while
					// listeners handle the event start a new batch instead of being wiped by a
					// later clear.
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
	
	private ILabelProviderListener labelListener = new ILabelProviderListener() {

		public void labelProviderChanged(LabelProviderChangedEvent event) {
			Object[] elements = event.getElements();
			// A null element array means every label changed, so the individual set is dropped and
			// a full refresh is marked.
			if (elements == null) {
				allItemsEnqueued = true;
				enqueuedEvents.clear();
			}
			else if (!allItemsEnqueued) {
				for (int i = 0; i < elements.length; i++) {
					// The sub-providers are built over the same change set collection, so their
					// elements are cast to ChangeSetWrapper.
					ChangeSetWrapper next = (ChangeSetWrapper)elements[i];
					enqueuedEvents.add(next);
				}
			}
			enqueueChange();
		}
		
	};
	
	private ConvertingLabelProvider workItemLabel;

	private ConvertingLabelProvider usernameLabel;

	private ConvertingLabelProvider dateLabel;

	private ConvertingLabelProvider componentLabel;
	
	private String formatWorkItemComment;
	private String formatWorkItem;
	private String formatComment;
	private String formatNone;
	
	private boolean includeComment = false;
	
	/**
	 * Only formatWorkItemComment is checked for placeholders, so a placeholder that appears only
	 * in the other three formats binds to an empty string when its provider was not created.
	 */
	public DecoratedChangeSetLabelProvider(String formatWorkItemComment, String formatWorkItem, String formatComment, String formatNone, boolean customMarkup, ISetWithListeners<ChangeSetWrapper> changeSets, IOperationRunner operationRunner) {
		super(changeSets);
		this.formatWorkItemComment = formatWorkItemComment;
		this.formatWorkItem = formatWorkItem;
		this.formatComment = formatComment;
		this.formatNone = formatNone;
		this.customMarkup = customMarkup;
		workItemLabel= new ConvertingLabelProvider(
				new ChangeSetToWorkItemSummaryLabelProvider(),
				new ChangeSetToChangeDescriptionFunction(changeSets, operationRunner, true)); 
		workItemLabel.addListener(labelListener);
		// Each optional provider is created only when its placeholder appears; otherwise its field
		// stays null.
		if (formatWorkItemComment.contains("{1}")) { //$NON-NLS-1$
			ChangeSetComponentFunction changeSetComponents = new ChangeSetComponentFunction(changeSets, operationRunner, 
					Display.getCurrent(), true);
			
			componentLabel = new ConvertingLabelProvider(
						new ComponentShortLabelProvider(changeSetComponents.getRange(), operationRunner), changeSetComponents);
			componentLabel.addListener(labelListener);
		}
		if (formatWorkItemComment.contains("{2}")) { //$NON-NLS-1$
			ChangeSetAuthorFunction changeSetAuthor = new ChangeSetAuthorFunction(changeSets, operationRunner);
			usernameLabel = new ConvertingLabelProvider(
					LabelProviders.create(changeSetAuthor.getRange()), changeSetAuthor);
					
			usernameLabel.addListener(labelListener);
		}
		if (formatWorkItemComment.contains("{3}")) { //$NON-NLS-1$
			ChangeSetDateFunction changeSetDates = new ChangeSetDateFunction(changeSets, true);
			dateLabel = new ConvertingLabelProvider(
					new DateLabelProvider(), changeSetDates);
			dateLabel.addListener(labelListener);
		}
		// {4} is the comment; when present, elementAdded subscribes to item changes of each change
		// set so comment edits refresh its label.
		if (formatWorkItemComment.contains("{4}")) { //$NON-NLS-1$
			includeComment = true;
		}
	}
	
	/**
	 * Turns repository change events for change sets into wrappers; the shared batch is touched
	 * only inside the runnable passed to SWTUtil.greedyExec.
	 */
	private ISharedItemChangeListener changeSetListener = new ISharedItemChangeListener () {
		public void itemsChanged(List events) {
			final Collection<ChangeSetWrapper> changed = NewCollection.hashSet ();
			Iterator i = events.iterator ();
			while (i.hasNext ()) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) i.next ();
				IItem item = event.getSharedItem ();
				if (item instanceof IChangeSet) {
					IChangeSet changeSet = (IChangeSet) item;
					ChangeSetWrapper csw = new ChangeSetWrapper(event.getItemManager().teamRepository(), changeSet);
					changed.add(csw);
				}
			}
			SWTUtil.greedyExec(getDisplay(), new Runnable() {
				public void run() {
					if (!allItemsEnqueued) {
						for (ChangeSetWrapper next: changed) {
							enqueuedEvents.add(next);
						}
					}
					enqueueChange();
				}
			});
			
		}
	};
	
	/**
	 * Adding here and removing in elementRemoved both depend on includeComment, which is set only
	 * in the constructor, so each add has a matching remove.
	 */
	protected void elementAdded(Object element) {
		ChangeSetWrapper csw = (ChangeSetWrapper)element;
		if (includeComment) {
			ItemListenerUtil.addListener(csw.getChangeSet(), changeSetListener);
		}
		super.elementAdded(element);
	}
	
	protected void elementRemoved(Object element) {
		ChangeSetWrapper csw = (ChangeSetWrapper)element;
		if (includeComment) {
			ItemListenerUtil.removeListener(csw.getChangeSet(), changeSetListener);
		}
		super.elementRemoved(element);
	}
	
	
	/**
	 * The work item provider writes into the label first and its text is read back as {0}; then
	 * the text is replaced by the bound format. The format depends on whether the comment and work
	 * item text are empty. Example: comment "" and work item "" gives formatNone, with the full
	 * context label used as {4}; comment "Fix" and work item "" gives formatComment.
	 */
	public void doUpdateLabel(ViewerLabel label, Object element) {
		ChangeSetWrapper csw = (ChangeSetWrapper)element;
		workItemLabel.updateLabel(label, element);

		String commentString = csw.getChangeSet().getComment();
		// No new text from the work item provider is treated as no work item.
		String workItemString = label.hasNewText() ? label.getText () : "";
				
		String componentString = getText(componentLabel, csw);
		String authorString = CustomTreeViewer.markupName(getText(usernameLabel, csw), customMarkup);
		String dateString = getText(dateLabel, csw);
		
		String formatter = null;
		if (commentString.length() == 0) {
			commentString = ChangeSetLocationFactory.getFullContextLabel(csw.getChangeSet(), " "); //$NON-NLS-1$
			if (workItemString.length() == 0) {
				formatter = formatNone;
			} else {
				formatter = formatWorkItem;
			}
		} else {
			commentString = ChangeSetLocationFactory.replaceLineEnding(commentString.trim(), " "); //$NON-NLS-1$
			if (workItemString.length() == 0) {
				formatter = formatComment;
			} else {
				formatter = formatWorkItemComment;
			}
		}

		// The array positions fix the placeholders: {0} work item, {1} component, {2} author, {3}
		// date, {4} comment.
		label.setText(NLS.bind(formatter, new String[] {workItemString, componentString, authorString, dateString, commentString}));
		
	}
	
	/**
	 * Runs a provider on a fresh empty ViewerLabel and returns its text; a null provider, meaning
	 * its placeholder was absent, gives "".
	 */
	private static String getText (IViewerLabelProvider labelProvider, Object element) {
		if (labelProvider == null) return ""; //$NON-NLS-1$
		ViewerLabel vl = new ViewerLabel("", null); //$NON-NLS-1$
		labelProvider.updateLabel(vl, element);
		return vl.getText ();
	}
	
	/**
	 * Each sub-provider is unhooked from labelListener before disposal so no later notice is
	 * queued; the optional ones are null when their placeholder was absent.
	 */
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

		super.dispose();
	}

}
