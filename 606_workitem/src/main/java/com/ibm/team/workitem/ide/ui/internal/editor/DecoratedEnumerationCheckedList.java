/*
 * Checked list whose stored data for an enumeration literal is the literal's identifier rather
 * than the literal object.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.ui.editor.TeamFormToolkit;
import com.ibm.team.workitem.common.model.ILiteral;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.widgets.Composite;

public class DecoratedEnumerationCheckedList extends DecoratedCheckedList {

    public DecoratedEnumerationCheckedList(TeamFormToolkit toolkit, Composite parent, int heightHint, int options,
            ResourceManager resourceManager) {
        super(toolkit, parent, heightHint, options, resourceManager);
    }
    
    public DecoratedEnumerationCheckedList(TeamFormToolkit toolkit, Composite parent, int heightHint) {
        super(toolkit, parent, heightHint);
    }

    @Override
    protected Object getDataValue(Object item) {
        // Literals are reduced to getIdentifier2(); any other item, including null, passes through
        // unchanged.
        if (item instanceof ILiteral) {
            return ((ILiteral) item).getIdentifier2();
        }
        return item;
    }
}
