/*
 * Keeps a most-recent-first list of entries for one project area and key, capped in size and
 * persisted as an XML memento file under the plug-in's state location. initialize must run first.
 * Until then the list is null, every mutator returns without effect, and the size and iterator
 * report empty. Each mutator changes the list in memory, then rewrites the whole file. On an
 * IOException its catch block adjusts the list using data saved before the change, and logs the
 * error. Subclasses convert a single entry to and from a string.
 */
package com.ibm.team.workitem.rcp.ui.internal.history;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.client.IAuditableClient;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * @param <T>
 *            The type of the elements managed by the history
 */
public abstract class AbstractSelectionHistory<T> {
    /**
     * Cap applied by the constructor. setMaximalSize can later raise or lower it.
     */
    public final static int MAXIMAL_HISTORY_SIZE_ON_DISK = 20;

    /**
     * Null until initialize. Once set, it also serves as the lock for its own updates.
     */
    private List<T> fHistory;
    private int fMaxSize;
    private final IProjectAreaHandle fProject;
    private final String fKey;

    protected AbstractSelectionHistory(IProjectAreaHandle project, String key) {
	fMaxSize = MAXIMAL_HISTORY_SIZE_ON_DISK;

	Assert.isNotNull(project);
	Assert.isNotNull(key);

	fProject = project;
	fKey = key;
    }

    /**
     * @return the project
     */
    protected IProjectAreaHandle getProjectAreaHandle() {
	return fProject;
    }

    /**
     * This method must be called before usage. The persisted
     * entries are deserialized.
     */
    public void initialize(IProgressMonitor monitor) {
	// Only the first call reads the file. Later calls keep the list already in memory.
	if (fHistory == null)
	    restoreState(monitor);
    }

    public int getSize() {
	return fHistory == null ? 0 : fHistory.size();
    }

    public boolean isEmpty() {
	return fHistory == null || fHistory.isEmpty();
    }

    /**
     * Example: [A,B,C] with cap 3, adding D gives [D,A,B,C], then index 3 is removed, leaving
     * [D,A,B]. If saving fails, D is removed from the front and C is appended again, giving
     * [A,B,C]. An entry already present is moved to the front instead of duplicated.
     */
    public void addHistoryEntry(T entry) {
	if (fHistory == null)
	    return;

	T removed = null;

	// run first without persisting
	synchronized (fHistory) {
	    if (fHistory.contains(entry))
		fHistory.remove(entry);

	    addEntryToHistory(0, entry);

	    if (fHistory.size() > fMaxSize)
		removed = fHistory.remove(fMaxSize);
	}

	try {
	    saveState();
	} catch (IOException ex) {
	    // recover
	    synchronized (fHistory) {
		fHistory.remove(0);
		addEntryToHistory(-1, removed);
	    }

	    WorkItemRCPUIPlugin.getDefault().log(
		    Messages.IterationSelectionHistory_ERROR_SAVING_ITERATION_SELECTION_HISTORY,
		    ex);
	}
    }

    public void removeHistoryEntry(T found) {
	if (fHistory == null)
	    return;

	// The index is taken before removal, so a failed save can put the entry back at its former
	// position.
	int index = fHistory.indexOf(found);

	// run first without persisting
	if (found != null) {
	    synchronized (fHistory) {
		fHistory.remove(found);
	    }

	    try {
		saveState();
	    } catch (IOException ex) {
		// recover
		synchronized (fHistory) {
		    addEntryToHistory(index, found);				
		}

		WorkItemRCPUIPlugin.getDefault().log(
			Messages.IterationSelectionHistory_ERROR_SAVING_ITERATION_SELECTION_HISTORY,
			ex);
	    }

	}
    }

    public void clear() {
	if (fHistory == null)
	    return;

	// Copied before clearing. If saving fails, the copy becomes the new list object.
	List<T> oldState = new ArrayList<T>(fHistory);

	synchronized (fHistory) {
	    fHistory.clear();
	}

	try {
	    saveState();
	} catch (IOException ex) {
	    // recover
	    synchronized (fHistory) {
		fHistory = oldState;				
	    }

	    WorkItemRCPUIPlugin.getDefault().log(
		    Messages.IterationSelectionHistory_ERROR_SAVING_ITERATION_SELECTION_HISTORY,
		    ex);
	}

	oldState = null;
    }

    /**
     * Trims from the end, keeping the first size entries, which are the most recent. Example: five
     * entries and size 3 remove indices 4 and then 3. When nothing needs trimming, only the new
     * cap is recorded and no file is written.
     */
    public void setMaximalSize(int size) {
	if (fHistory == null)
	    return;

	int origSize = this.fMaxSize;
	this.fMaxSize = size;

	if (fHistory.size() > fMaxSize) {
	    // preserve old state, currently uses extra space!
	    List<T> origData = new ArrayList<T>(fHistory);

	    for (int i = fHistory.size() - 1; i >= fMaxSize; --i) {
		synchronized (fHistory) {
		    fHistory.remove(i);
		}
	    }

	    try {
		saveState();
	    } catch (IOException ex) {
		// recover
		fMaxSize = origSize;
		synchronized (fHistory) {
		    fHistory = origData;
		}

		WorkItemRCPUIPlugin.getDefault().log(
			Messages.IterationSelectionHistory_ERROR_SAVING_ITERATION_SELECTION_HISTORY,
			ex);
	    }

	    origData = null;
	}
    }

    /**
     * Persists history to the local file system
     * 
     * @throws IOException
     */
    private void saveState() throws IOException {
	if (fHistory != null) {
	    // Entries are written as attributes item0, item1 and so on, in list order, under a root
	    // named by the key. The file is created if absent and then overwritten in UTF-8.
	    XMLMemento memento = XMLMemento.createWriteRoot(fKey);

	    synchronized (fHistory) {
		int i = 0;
		for (T cur : fHistory) {
		    memento.putString("item" //$NON-NLS-1$
			    + (i++), serialize(cur));
		}
	    }

	    File historyFile = getHistoryFile(fProject);
	    if (!historyFile.exists())
		historyFile.createNewFile();

	    BufferedWriter writer = null;
	    try {
		writer = new BufferedWriter(new OutputStreamWriter(
			new FileOutputStream(historyFile),
			HttpUtil.CharsetEncoding.UTF8.name()));
		memento.save(writer);
	    } finally {
		if (writer != null)
		    writer.close();
	    }
	}
    }

    private void restoreState(IProgressMonitor monitor) {
	// Starts from an empty list, so a missing or unreadable file yields an empty history.
	fHistory = new ArrayList<T>(); // in case of no existing history

	File historyFile = getHistoryFile(fProject);
	if (historyFile.exists()) {
	    IMemento memento = null;

	    try {
		Reader reader = new InputStreamReader(new FileInputStream(
			historyFile), HttpUtil.CharsetEncoding.UTF8.name());
		try {
		    memento = XMLMemento.createReadRoot(reader);
		} catch (WorkbenchException ex) {
		    WorkItemRCPUIPlugin
			    .getDefault()
			    .log(Messages.IterationSelectionHistory_ERROR_RESTORING_ITERATION_SELECTION_HISTORY,
				    ex);
		} finally {
		    reader.close();
		}
	    } catch (IOException ex) {
		WorkItemRCPUIPlugin
			.getDefault()
			.log(Messages.IterationSelectionHistory_ERROR_RESTORING_ITERATION_SELECTION_HISTORY,
				ex);
	    }

	    if (memento != null) {
		IAuditableClient auditableClient = this.getAuditableClient();
		// Entries are appended in the order getAttributeKeys returns them. An
		// IllegalArgumentException from deserialize is logged and that entry skipped. A
		// TeamRepositoryException skips it silently, and null results are dropped by
		// addEntryToHistory.
		String[] attributeKeys = memento.getAttributeKeys();
		if (attributeKeys != null) {
		    for (String curKey : attributeKeys) {
			try {
			    String curValue = memento.getString(curKey);
			    T entry = deserialize(auditableClient, curValue,
				    monitor);

			    if (entry != null) {
				synchronized (fHistory) {
				    addEntryToHistory(-1, entry);
				}
			    }
			} catch (IllegalArgumentException ex) {
			    WorkItemRCPUIPlugin.getDefault().log(
				    ex.getMessage(), ex);
			} catch (TeamRepositoryException ex) {
			    // continue through...
			}
		    }
		}
	    }
	}
    }

    /**
     * The client comes from the repository that the project area handle originates from.
     */
    protected IAuditableClient getAuditableClient() {
	ITeamRepository repository = (ITeamRepository) this
		.getProjectAreaHandle().getOrigin();
	return (IAuditableClient) (repository)
		.getClientLibrary(IAuditableClient.class);
    }

    /**
     * Returns an iterator over the live list, not a copy, or an empty iterator before initialize.
     */
    public Iterator<T> getHistory() {
	if (fHistory != null)
	    return fHistory.iterator();
	else
	    return Collections.<T> emptyList().iterator();
    }

    /**
     * Index -1 means append. A null entry is ignored, which is why the recovery in addHistoryEntry
     * adds nothing back when no entry was dropped.
     */
    private void addEntryToHistory(int index, T entry) {
	if (fHistory == null || entry == null)
	    return;

	if (index == -1)
	    fHistory.add(entry);
	else
	    fHistory.add(index, entry);
    }

    private File getHistoryFile(IProjectAreaHandle project) {
	IPath metadata = WorkItemRCPUIPlugin.getDefault().getStateLocation();

	if (!metadata.hasTrailingSeparator())
	    metadata = metadata.addTrailingSeparator();

	// The file name is the key followed by the project area's UUID, directly inside the state
	// directory.
	return new File(metadata.toOSString() + fKey
		+ project.getItemId().getUuidValue());
    }

    protected abstract T deserialize(IAuditableClient auditableClient,
	    String value, IProgressMonitor m) throws TeamRepositoryException,
	    IllegalArgumentException;

    protected abstract String serialize(T entry);
}
