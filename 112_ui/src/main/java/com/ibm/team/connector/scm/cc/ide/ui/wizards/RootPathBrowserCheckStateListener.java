/*
 * Reacts to check-state changes in the path tree of a RootPathBrowserDialog. When an element
 * becomes checked and is a PathBrowserInfo, it schedules a CheckedItemJob that loads the node's
 * children off the UI thread and then checks the node on the UI thread. After every event, checked
 * or unchecked, it asks the dialog to re-evaluate the OK button.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.team.jface.util.UIUpdaterJob;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

final class RootPathBrowserCheckStateListener implements ICheckStateListener {
    final RootPathBrowserDialog dialog; 

    RootPathBrowserCheckStateListener(RootPathBrowserDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Must run on the UI thread, since Display.getCurrent() is null elsewhere; returns true only
     * the first time a given item is painted gray, which lets CheckedItemJob warn once per item.
     */
    final boolean setItemGrayed (RootPathBrowserDialog.PathBrowserInfo info) {
        Display display = Display.getCurrent();
        Color gray = display.getSystemColor(SWT.COLOR_GRAY);

        Widget widget = dialog.m_tree.testFindItem(info);
        // testFindItem may yield nothing or a non-TreeItem widget for an element not yet shown, in
        // which case nothing is grayed and false is returned.
        if (widget instanceof TreeItem) {
            TreeItem item = (TreeItem)widget;
            if (item.getBackground().equals(gray) == false) {
                // If item is not already grayed out, then gray it out
                item.setBackground (gray);
                return true;
            }
        }
        return false;
    }

    public void checkStateChanged(CheckStateChangedEvent event) {
        // Can the item be checked?
        if (event.getChecked()) {
            Object obj = event.getElement();
            if (obj instanceof RootPathBrowserDialog.PathBrowserInfo) {
                UIUpdaterJob job;
                RootPathBrowserDialog.PathBrowserInfo info = (RootPathBrowserDialog.PathBrowserInfo)obj;
                job = new CheckedItemJob (this, Messages.RootPathBrowserDialog_FETCHING_CHILDREN_NONAME_TASK, info, event);
                job.schedule ();
            }
        }

        // Runs for both checks and unchecks, so unchecking the last item disables OK again.
        dialog.setButtonsEnablement(true);      
    }
}
