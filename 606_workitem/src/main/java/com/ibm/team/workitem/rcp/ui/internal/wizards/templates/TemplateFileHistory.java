/*
 * Keeps a most-recent-first list of path strings, capped at a maximum size, and stores it as an
 * XML memento file in the plugin's state location under a name chosen by the subclass.
 * restoreState creates the list and must run before any other use; subclass constructors call it.
 * addEntry, clear and setMaximalSize each save right away, and when saving throws an IOException
 * they undo their in-memory change and log the error.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 *
 * Maintains a history of file paths.
 *
 */
public abstract class TemplateFileHistory {

	/**
	 * Creates a new file history based on the given size.
	 *
	 * @param historySize the maximal size of the history list
	 */
	protected TemplateFileHistory(final int historySize) {
		// The list stays null until restoreState runs.
		fMaxSize = historySize;
	}

	/** The root element of the history file. */
	private static final String WORKITEM_TEMPLATE_FILE_HISTORY = "WorkItemTemplateFileHistory"; //$NON-NLS-1$
	/** The element containing the template file history paths. */
	private static final String WORKITEM_TEMPLATE_FILE_PATH = "WorkItemTemplateFilePath"; //$NON-NLS-1$

	/** The name of the file in which the history is saved between sessions. */
	protected abstract String getHistoryMemento();
	/**
	 * Index 0 holds the most recent path.
	 */
	private List<String> fHistory;
	private int fMaxSize;

	public List<String> getEntries() {
		// Returns the internal list itself, not a copy.
		return fHistory;
	}

	/**
	 * Null is ignored, and an existing entry moves to the front. For example, with a maximum of 8
	 * and entries a to h, adding i gives i, a to g and drops h; if saving fails, i is removed
	 * again and h is appended back.
	 */
	public void addEntry(final String entry) {
		final List<String> data = fHistory;
		if (entry != null) {
			if (data.contains(entry)) {
				data.remove(entry);
			}

			data.add(0, entry);
			String removed = null;
			if (data.size() > fMaxSize) {
				removed = data.remove(fMaxSize);
			}

			try {
				saveState();
			} catch (IOException ex) {
				data.remove(0);
				if (removed != null) {
					data.add(removed);
				}
				WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateImportHistory_ERROR_SAVING_TEMPLATE_HISTORY, ex);
			}
		}
	}

	public void clear() {
		// The copy lets a failed save put back the entries that were just cleared.
		List<String> oldState = new ArrayList<String>(fHistory);
		fHistory.clear();
		try {
			saveState();
		} catch (IOException ex) {
			fHistory = oldState;
			WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateImportHistory_ERROR_SAVING_TEMPLATE_HISTORY, ex);
		}
		oldState = null;
	}

	/**
	 * Entries beyond the new size are dropped from the end. For example, size 5 on eight entries
	 * removes indices 7, 6 and 5. The file is saved only when something was dropped, and a failed
	 * save restores both the size and the entries.
	 */
	public void setMaximalSize(final int size) {
		final int origSize = fMaxSize;
		fMaxSize = size;

		if (fHistory.size() > size) {
			List<String> origData = new ArrayList<String>(fHistory);
			for (int idx = fHistory.size() - 1; idx >= size; idx--) {
				fHistory.remove(idx);
			}

			try {
				saveState();
			} catch (IOException ex) {
				fMaxSize = origSize;
				fHistory = origData;
				WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateImportHistory_ERROR_SAVING_TEMPLATE_HISTORY, ex);
			}
			origData = null;
		}
	}

	/**
	 * Saves the current template file history list to the state location of
	 * the {@link WorkItemRCPUIPlugin}.
	 *
	 * @throws IOException if the history could not be saved
	 */
	private void saveState() throws IOException {
		// Nothing is written while the list is null; each path becomes the text of one child
		// element, written as UTF-8.
		if (fHistory != null) {
			final XMLMemento memento = XMLMemento.createWriteRoot(WORKITEM_TEMPLATE_FILE_HISTORY);
			for (final String cur : fHistory) {
				memento.createChild(WORKITEM_TEMPLATE_FILE_PATH).putTextData(cur);
			}

			final File historyFile = getHistoryFile();
			if (!historyFile.exists()) {
				historyFile.createNewFile();
			}

			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(historyFile),
						HttpUtil.CharsetEncoding.UTF8.name()));
				memento.save(writer);
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
		}
	}

	/**
	 * Restores the previous session's template file history from the Plug-In's
	 * state history location.
	 */
	protected void restoreState() {
		// Starts from an empty list, so a missing, unreadable or malformed file leaves the history
		// empty; errors are logged, not thrown.
		fHistory = new ArrayList<String>();

		final File historyFile = getHistoryFile();
		if (historyFile.exists()) {
			IMemento memento = null;

			try {
				final Reader reader = new InputStreamReader(new FileInputStream(historyFile),
						HttpUtil.CharsetEncoding.UTF8.name());
				try {
					memento = XMLMemento.createReadRoot(reader);
				} catch (WorkbenchException ex) {
					WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateImportHistory_ERROR_RESTORING_TEMPLATE_HISTORY, ex);
				} finally {
					reader.close();
				}
			} catch (IOException ex) {
				WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateImportHistory_ERROR_RESTORING_TEMPLATE_HISTORY, ex);
			}

			if (memento != null) {
				final IMemento[] pathEntries = memento.getChildren(WORKITEM_TEMPLATE_FILE_PATH);
				if (pathEntries != null) {
					for (final IMemento cur : pathEntries) {
						// Entries with null text are skipped.
						if (cur != null && cur.getTextData() != null) {
							fHistory.add(cur.getTextData());
						}
					}
					return;
				}
			}
		}
	}

	private File getHistoryFile() {
		IPath metadata = WorkItemRCPUIPlugin.getDefault().getStateLocation();
		// The separator is added so that the memento name becomes a file inside the state
		// directory rather than being glued onto its last segment.
		if (!metadata.hasTrailingSeparator()) {
			metadata = metadata.addTrailingSeparator();
		}

		return new File(metadata.toOSString() + getHistoryMemento());
	}
}
