/*
 * Menu action that toggles one tag on every selected plan item. A null tag makes it a "more tags"
 * entry that asks for the tag in a dialog. Each applied tag is recorded in the recently used
 * registry when one was given.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchSite;

public class AssignTagAction  extends PlanViewModelAction<PlanItem> {
    private final String fTag;
    private final IRecentlyUsedTagsRegistry fRecentlyUsedTagsRegistry;

    public AssignTagAction(IWorkbenchSite site, PlanViewModel viewModel, String tag, IRecentlyUsedTagsRegistry recentlyUsedTagsRegistry) {
    	super(site, viewModel, PlanItem.class, ONE_OR_MORE);
        fTag = tag;
        fRecentlyUsedTagsRegistry = recentlyUsedTagsRegistry;
        setText(fTag != null ? fTag : Messages.AssignTagAction_LABEL_MORE_TAGS);
    }
    
	protected void updateAction(Collection<IViewEntry<PlanItem>> selectedEntries) {
        boolean checked = false;
        // The "more tags" entry is never checked; a named tag is checked only when the single
        // selected item already carries it.
        if (fTag != null && selectedEntries.size() == 1) {
            PlanItem item = (PlanItem)EntryUtils.firstEntry(selectedEntries).getElement();
            checked = item.hasTag(fTag);
        }
        setChecked(checked);
    }

    /**
     * Cancelling the dialog or getting an empty result changes nothing. Because the tag is
     * toggled, items that already carry it lose it while the others gain it.
     */
    public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
        String tag = fTag;
        if (tag == null) {
            TagSelectionDialog tagSelectionDialog = new TagSelectionDialog(getShell(), getPlanViewModel().getInput().getProjectArea());
            if (tagSelectionDialog.open() == Window.OK) {
                tag = tagSelectionDialog.getResult();
            }
        }
        if (tag != null && tag.length() > 0) {
            for (IViewEntry<PlanItem> selectedEntry : selectedEntries) {
                selectedEntry.getElement().toggleTag(tag);
			}
            getPlanViewModel().setSelectedElements(EntryUtils.elements(selectedEntries));
            if (fRecentlyUsedTagsRegistry != null) {
                fRecentlyUsedTagsRegistry.registerRecentlyUsedTag(tag);
            }
        }
    }
}
