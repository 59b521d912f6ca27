/*
 * Supplies a history-table column whose cell text comes from converting each history entry to a
 * string. A versionable entry shows its version id when one is set; otherwise it shows a deleted
 * label if its target's file item is deleted. Every other case shows the not-applicable label.
 * Default visibility follows the view input's flag, and the column adds no context menu.
 */
package com.ibm.team.internal.filesystem.ui.views.history.columns;

import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;

import org.eclipse.jface.action.IContributionItem;

public class VersionIdColumn extends ConvertColumn<IHistoryEntry, String> implements IHistoryViewColumn {

    public VersionIdColumn(SimpleTableViewer<IHistoryEntry> viewer, String id, int widthInChars) {
        super(viewer, id, widthInChars, new IConversion<IHistoryEntry, String>() {
            @Override
            public String createAdapter(IHistoryEntry historyEntry) {
                if(historyEntry instanceof VersionableHistoryEntry) {
                    VersionableHistoryEntry entry = (VersionableHistoryEntry)historyEntry;
                    
                    // Do we have a version id specified? If so, use it
                    if(entry.getVersionId() != null)
                        return entry.getVersionId();
                    
                    AbstractFileSystemItemWrapper item = entry.getTargetItem();
                    
                    // If the item has been deleted, return 'deleted'
                    if(item != null && item.getFileItem().isDeleted()) {
                        return Messages.HistoryView_deletedVersionLabel;
                    }
                }
                
                return Messages.IHistoryViewColumn_NOT_APPLICABLE;
            }
        });
    }
    
    @Override
    public boolean getDefaultVisible(AbstractHistoryViewInput input) {
        return input.getShowVersionIdColumn();
   }
    
    public IContributionItem getContextMenu() {
        return null;
    }
}
