/*
 * Numbers history entries by their place in a sorted list and shows that number as a label.
 * setOrdering replaces the whole number map and asks viewers to refresh every label. updateLabel
 * looks up the entry's number and shows it as text with no image.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ViewerLabel;

public class HistoryEntryNumberingLabelProvider extends BaseLabelProvider {

    private Map<IHistoryEntry, Integer> entryIndices;

    public HistoryEntryNumberingLabelProvider(ISetWithListeners<IHistoryEntry> historyEntries) {
        entryIndices = new HashMap<IHistoryEntry, Integer>();
    }
    
    public void setOrdering(List<IHistoryEntry> sortedList) {
        // Builds a new map each time, numbering from 1; for [a, b, c] it gives a=1, b=2, c=3. An
        // entry listed twice keeps its later number.
        entryIndices = new HashMap<IHistoryEntry, Integer>();
        int index = 1;
        for (IHistoryEntry next : sortedList) {
           entryIndices.put(next, index);
           index++;
        }
        this.fireAllElementsChangedEvent();
    }

    public void updateLabel(ViewerLabel label, Object element) {
        IHistoryEntry entry = (IHistoryEntry)element;
        label.setImage(null);
        Integer value = entryIndices.get(entry);
        // Entries missing from the last ordering, or any label before the first setOrdering, show
        // empty text.
        if (value == null) {
            label.setText(""); //$NON-NLS-1$
        } else {
            label.setText(value.toString());
        }
        
    }

}
