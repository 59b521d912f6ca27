/*
 * Wraps an SWT Combo with a most-recent-first history kept in Preferences. Entries are stored as
 * child nodes named history0, history1 and so on, each holding its text under the key value.
 * Loading reads them in index order into the combo. addToHistory builds the new list, optionally
 * shows it, then writes and flushes it.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class HistoryCombo {
    private static final String PREF_HISTORY = "history"; //$NON-NLS-1$

    private static final int MAX_HISTORY_LENGTH = 10;

    private Combo toWrap;
    private Preferences whereToSave;

    public HistoryCombo(Composite parent, Preferences savedState, boolean autoSelect) {
        this(new Combo(parent, SWT.BORDER | SWT.DROP_DOWN), savedState, autoSelect);
    }

    public HistoryCombo(Combo toWrap, Preferences savedState, boolean autoSelect) {
        this.toWrap = toWrap;
        this.whereToSave = savedState;
        if (savedState != null)
            loadState(toWrap, savedState);
        // With autoSelect, the first item, which is the most recent entry, is selected.
        if (toWrap.getItemCount() > 0 && autoSelect)
            toWrap.select(0);
    }

    public HistoryCombo(Combo toWrap, Preferences savedState) {
        this(toWrap, savedState, true);
    }

    private void loadState(Combo toWrap, Preferences savedState) {
        List result = new ArrayList();
        int idx = 0;
        try {
            // Reading stops at the first missing index, so entries after a gap are not loaded. On
            // a backing-store failure, the entries read so far are kept.
            while (savedState.nodeExists(PREF_HISTORY + idx)) {
                Preferences child = savedState.node(PREF_HISTORY + idx);
                String next = child.get("value", ""); //$NON-NLS-1$ //$NON-NLS-2$
                result.add(next);
                idx++;
            }
        } catch (BackingStoreException e) {
            // keep the entries read so far
        }
        // Replaces all combo items, leaving the combo empty if nothing was stored.
        toWrap.setItems((String[]) result.toArray(new String[result.size()]));
    }

    protected void reload() {
        loadState(toWrap, whereToSave);
    }

    public Combo getCombo() {
        return toWrap;
    }

    public Control getControl() {
        return toWrap;
    }

    public String[] getHistory() {
        return toWrap.getItems();
    }

    public void addToHistory(String toAdd, boolean updateControl) {
        String[] items = toWrap.getItems();
        List newItems = new ArrayList();
        newItems.add(toAdd);
        // Only the first nine old items are considered, so the list never exceeds ten, and a
        // repeat of the new entry is skipped. Adding an entry that is already present therefore
        // moves it to the front: old [b, a, c] plus a gives [a, b, c].
        for (int i = 0, toCopy = Math.min(items.length, MAX_HISTORY_LENGTH - 1); i < toCopy; i++) {
            String next = items[i];
            if (!newItems.contains(next))
                newItems.add(next);
        }
        String[] newItemsArray = (String[]) newItems.toArray(new String[newItems.size()]);
        // With updateControl false, the combo keeps its old items, but the new list is still
        // saved.
        if (updateControl)
            toWrap.setItems(newItemsArray);
        try {
            save(whereToSave, newItemsArray);
            // Flush writes to the backing store; a failure is logged rather than thrown.
            whereToSave.flush();
        } catch (BackingStoreException e) {
            RepositoryUiPlugin.log(e);
        }
    }

    public void addToHistory() {
        addToHistory(toWrap.getText(), false);
    }

    private void save(Preferences whereToSave, String[] items) throws BackingStoreException {
        if (whereToSave.nodeExists(PREF_HISTORY)) {
            Preferences historyNode = whereToSave.node(PREF_HISTORY);
            historyNode.removeNode();
        }
        // The numbered entry nodes are children of whereToSave itself, siblings of the history
        // node, and each write replaces that index's value.
        whereToSave.node(PREF_HISTORY);
        for (int i = 0; i < items.length; i++) {
            String next = items[i];
            Preferences child = whereToSave.node(PREF_HISTORY + i);
            child.put("value", next); //$NON-NLS-1$
        }
    }
}
