/*
 * Menu action that sets one category on every selected plan item. Its label is built relative to
 * the category listed just above it, so a sorted list reads as an indented tree. The check mark
 * appears only for a single selected item whose category matches.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class AssignCategoryAction extends PlanViewModelAction<PlanItem> {
    
    private ICategory fCategory;

    public AssignCategoryAction(IWorkbenchSite site, PlanViewModel viewModel, ICategory predecessor, ICategory category) {
    	super(site, viewModel, PlanItem.class, ONE_OR_MORE);
        // Worked example: predecessor "/A" becomes "/A/" and current is "/A/B". The common prefix
        // "/A/" has its last slash at index 2, which equals the last slash of "/A/B", so the label
        // is "B" indented by the category's depth. After "/A", the name "/C/D" shares only "/", so
        // the separator index is 0 while its last slash is at 2. That gives no indent and the
        // label "/C/D".
        String predecessorName = predecessor != null ? predecessor.getHierarchicalName() + "/" : "/"; //$NON-NLS-1$ //$NON-NLS-2$
        String currentName = category.getHierarchicalName();

        // count characters that match
        int maxLength = Math.min(predecessorName.length(), currentName.length());
        int lastCommonSeparator = 0;
        for (int i = 0; i < maxLength && predecessorName.charAt(i) == currentName.charAt(i); i++) {
            if (currentName.charAt(i) == '/') {
                lastCommonSeparator = i;
            }
        }

        // prepare prefix to prepend and indentation
        String prependedCategories = ""; //$NON-NLS-1$
        int indent = category.getDepth();
        int lastSlash = currentName.lastIndexOf('/');
        if (lastSlash != lastCommonSeparator) {
            prependedCategories = currentName.substring(0, lastSlash + 1);
            indent = 0;
        }
        
        StringBuilder labelBuilder = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            labelBuilder.append(Messages.AssignCategoryAction_INDENTATION);
        }
        labelBuilder.append(prependedCategories);
        labelBuilder.append(category.getName());
        
        setText(labelBuilder.toString());
        fCategory = category;
    }
    
    /**
     * Checked only when exactly one item is selected and its category equals this action's
     * category.
     */
    protected void updateAction(Collection<IViewEntry<PlanItem>> selectedEntries) {
        boolean checked = false;
        if (selectedEntries.size() == 1) {
            PlanItem item = (PlanItem) EntryUtils.firstEntry(selectedEntries).getElement();
            if (fCategory.equals(item.getCategory())) {
                checked = true;
            }
        }
        setChecked(checked);
    } 
    
    public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
        for (IViewEntry<PlanItem> selectedEntry : selectedEntries) {
	        selectedEntry.getElement().setCategory(fCategory);
        }
        // Selects the same elements again after the change.
        getPlanViewModel().setSelectedElements(EntryUtils.elements(selectedEntries));
    }
}
