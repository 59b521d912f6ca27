/*
 * Fills a read-only SWT combo with the streams owned by a process area, loading them in a
 * background repository operation and updating the widget on the UI thread. refresh disables the
 * combo and shows a placeholder text, then queues the search on the supplied runner. The job
 * stores the name-sorted result in the shared volatile streams field and posts a UI task that
 * rebuilds the items and notifies the optional listener. Combo item positions match indices in
 * streams, which getSelection relies on.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class StreamCombo {
	/**
	 * Both callbacks run on the UI thread at the end of a refresh: noEntriesFound when the search
	 * found nothing, refreshed once items are filled and the combo is enabled.
	 */
	public interface StreamComboListener {
		public void refreshed();
		public void noEntriesFound();
	}
	
	Combo combo;
	IOperationRunner runner;
	ITeamRepository repo;
	IProcessArea processArea;
	Display display;
	StreamComboListener listener;
	/**
	 * The background job replaces this list rather than mutating it, and volatile makes the newest
	 * list visible to the UI thread.
	 */
	volatile List<IWorkspace> streams = new ArrayList<IWorkspace>();
	
	public StreamCombo(Composite parent, IProcessArea processArea, ITeamRepository repo, IOperationRunner runner, StreamComboListener listener) {
		this.processArea = processArea;
		this.repo = repo;
		this.runner = runner;
		this.combo = new Combo(parent, SWT.BORDER | SWT.READ_ONLY);
		this.display = parent.getDisplay();
		this.listener = listener;
		// Stays disabled until a refresh completes with at least one stream.
		this.combo.setEnabled(false);
	}
	public Combo getCombo() {
		return combo;
	}

	/**
	 * defaultSelectionHint names the stream to preselect; null selects the first one, and a name
	 * not in the list gives index -1, which SWT's select ignores, leaving nothing selected.
	 */
	public void refresh(final String defaultSelectionHint) {
		combo.setText(Messages.StreamCombo_0);
		combo.setEnabled(false);
		runner.enqueue(Messages.StreamCombo_1, new RepositoryOperation(repo) {

			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// 80 of the 100 progress units go to the search and 20 to fetching the complete
				// items.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
				criteria.setExactOwnerName(processArea.getName());
				// search for streams
				criteria.setKind(1);
				final List itemHandles = SCMPlatform.getWorkspaceManager(repo).findWorkspaces(criteria, Integer.MAX_VALUE, progress.newChild(80));
				List<IWorkspace> streams = repo.itemManager().fetchCompleteItems(itemHandles, 0, progress.newChild(20));
				// Sorting by name fixes the order shared by the streams list and the combo items,
				// which keeps combo indices usable as list indices.
				Collections.sort(streams, new Comparator<IWorkspace>() {
					public int compare(IWorkspace w1, IWorkspace w2) {
						return w1.getName().compareTo(w2.getName());
					}
				});
				// Published before the UI task is posted so that the runnable reads this result
				// through the field.
				StreamCombo.this.streams = streams;
				display.asyncExec(new Runnable() {
					public void run() {
						combo.removeAll();
						// An empty result leaves the combo cleared and still disabled from
						// refresh, and skips refreshed.
						if (StreamCombo.this.streams.isEmpty()) {
							if (listener != null)
								listener.noEntriesFound();
							return;
						}
						for (IWorkspace workspace : StreamCombo.this.streams) {
							combo.add(workspace.getName());
						}
						String[] items = combo.getItems();
						int defaultIndex = -1;
						if (defaultSelectionHint != null) {
							defaultIndex = Arrays.asList(combo.getItems()).indexOf(defaultSelectionHint);
						} else {
							defaultIndex = 0;
						}
						// Always true at this point, because an empty stream list has already
						// returned.
						if (items.length > 0) {
							combo.select(defaultIndex);
						}
						combo.setEnabled(true);
						if (listener != null)
							listener.refreshed();
					}
				});
		
				
			}
			
		});
		
	}
	
	public List<IWorkspace> getStreams() {
		return streams;
	}
	
	/**
	 * Copies the field once so the index check and the get use the same list even if a refresh
	 * replaces it meanwhile. Returns null when nothing is selected or the index falls outside the
	 * list, e.g. index 3 against a two-element list.
	 */
	public IWorkspace getSelection() {
		List<IWorkspace> streams = this.streams;
		int index = combo.getSelectionIndex();
		return index >= 0 && index < streams.size() ? streams.get(index) : null;
	}
}
