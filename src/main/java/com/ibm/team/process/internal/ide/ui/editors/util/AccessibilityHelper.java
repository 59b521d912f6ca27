/*
 * Answers screen reader queries for a control with a fixed name and with a keyboard shortcut taken
 * from the ampersand mnemonic in that name. When the query targets a child of a Table, List or
 * Tree, the child's item text is reported instead of the fixed name. Description and help are
 * answered from their fields.
 */
package com.ibm.team.process.internal.ide.ui.editors.util;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Helper class to augment the screen reader capabilities
 *
 */
public class AccessibilityHelper extends AccessibleAdapter {
    
    private String name = null;
    private String help = null;
    private String description = null;
    private String mneumonic = null;

    public AccessibilityHelper(String cName) {
        this.name = cName;
        this.mneumonic = findMneumonic(cName);
    }
    
    @Override
    public void getKeyboardShortcut(AccessibleEvent e) {
        e.result = mneumonic;
    }
    
    @Override
    public void getName(AccessibleEvent e) {
        // CHILDID_SELF means the query concerns the control itself; any other childID is used as
        // the item index within the control.
        if (e.childID == ACC.CHILDID_SELF) {
            e.result = this.name;
        }
        else {
            Object obj = e.getSource();
            if (obj instanceof Accessible) {
                Control c = ((Accessible) obj).getControl();
                if (c instanceof Table) {
                    TableItem tableItem = ((Table)c).getItem(e.childID);
                    if (tableItem != null)
                        e.result = tableItem.getText();
                }
                else if (c instanceof List) {
                    e.result = ((List)c).getItem(e.childID);
                }
                else if (c instanceof Tree) {
                    TreeItem treeItem = ((Tree)c).getItem(e.childID);
                    if (treeItem != null)
                        e.result = treeItem.getText();
                }
            }
        }
    }
    
    @Override
    public void getDescription(AccessibleEvent e) {
        e.result = this.description;
    }
    
    @Override
    public void getHelp(AccessibleEvent e) {
        e.result = this.help;
    }
    
    
    /**
     * Only the first ampersand counts, and the character after it is the shortcut. For example,
     * "&Name" gives "N", while "Save&" and "Name" give null. "A&&B" gives "&".
     */
    private String findMneumonic(String cName) {
        int idx = cName.indexOf("&"); //$NON-NLS-1$
        return (idx > -1) && (idx+1) < cName.length() ? String.valueOf(cName.charAt(idx+1)) : null;
    }
}
