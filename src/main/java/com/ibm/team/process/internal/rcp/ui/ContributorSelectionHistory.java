package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.common.UUID;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.IMemento;

/**
 * The contributors last chosen in a contributor selection block, the most recently chosen first.
 * It is kept in the block's dialog settings as a memento: one child for each contributor, with
 * its item id, repository URL, labels and name.
 */
public class ContributorSelectionHistory {

	private static final String CONTRIBUTOR = "contributor"; //$NON-NLS-1$
	private static final String KEY_ID = "id"; //$NON-NLS-1$
	private static final String KEY_REPOSITORY_URL = "repositoryURL"; //$NON-NLS-1$
	private static final String KEY_LABEL = "label"; //$NON-NLS-1$
	private static final String KEY_DETAIL_LABEL = "detailLabel"; //$NON-NLS-1$
	private static final String KEY_NAME = "name"; //$NON-NLS-1$

	private final LinkedList fHistory = new LinkedList();

	/**
	 * The items were chosen now: each moves to the front of the history, the first of them first.
	 */
	public synchronized void accessed(List items) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Object item = items.get(i);
			fHistory.remove(item);
			fHistory.addFirst(item);
		}
	}

	public synchronized boolean contains(Object item) {
		return fHistory.contains(item);
	}

	public synchronized void remove(Object item) {
		fHistory.remove(item);
	}

	/**
	 * @return the items of the history, the most recently chosen first
	 */
	public synchronized Object[] getHistoryItems() {
		return fHistory.toArray();
	}

	/**
	 * Replaces the history with the one the memento holds.
	 */
	public synchronized void load(IMemento memento) {
		fHistory.clear();
		IMemento[] children = memento.getChildren(CONTRIBUTOR);
		for (int i = 0; i < children.length; i++) {
			IMemento child = children[i];
			ContributorDialogItem item = new ContributorDialogItem(UUID.valueOf(child.getString(KEY_ID)),
					child.getString(KEY_REPOSITORY_URL), child.getString(KEY_LABEL),
					child.getString(KEY_DETAIL_LABEL), child.getString(KEY_NAME));
			item.setIsHistoryItem(true);
			fHistory.add(item);
		}
	}

	/**
	 * Writes the history into the memento, in its order.
	 */
	public synchronized void save(IMemento memento) {
		for (Iterator iterator = fHistory.iterator(); iterator.hasNext();) {
			ContributorDialogItem item = (ContributorDialogItem) iterator.next();
			IMemento child = memento.createChild(CONTRIBUTOR);
			child.putString(KEY_ID, item.getContributorId());
			child.putString(KEY_REPOSITORY_URL, item.getRepositoryURL());
			child.putString(KEY_LABEL, item.getLabel());
			child.putString(KEY_DETAIL_LABEL, item.getDetailLabel());
			child.putString(KEY_NAME, item.getContributorName());
		}
	}
}
