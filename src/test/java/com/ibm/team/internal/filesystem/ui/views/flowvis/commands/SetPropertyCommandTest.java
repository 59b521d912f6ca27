package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisModel;

public class SetPropertyCommandTest {

    /** A model element with one property, "name". */
    private static class Named extends FlowVisModel {
        private Object name;

        @Override
        public Object getPropertyValue(Object id) {
            return "name".equals(id) ? name : super.getPropertyValue(id); //$NON-NLS-1$
        }

        @Override
        protected void setPropertyValue2(Object id, Object value) {
            if ("name".equals(id)) { //$NON-NLS-1$
                name = value;
            } else {
                super.setPropertyValue2(id, value);
            }
        }
    }

    @Test
    public void executeSetsAndTellsObserversUndoRestores() {
        Named model = new Named();
        model.setPropertyValue("name", "old"); //$NON-NLS-1$ //$NON-NLS-2$
        final List<Object> args = new ArrayList<Object>();
        model.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                args.add(arg);
            }
        });

        SetPropertyCommand command = new SetPropertyCommand(model, "name", "new", "Rename"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        command.execute();

        assertEquals("new", model.getPropertyValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(1, args.size());
        UpdateArg arg = (UpdateArg) args.get(0);
        assertSame(model, arg.getObservable());
        assertEquals("name", arg.getPropertyId()); //$NON-NLS-1$
        assertEquals("old", arg.getOldValue()); //$NON-NLS-1$
        assertEquals("new", arg.getNewValue()); //$NON-NLS-1$

        command.undo();
        assertEquals("old", model.getPropertyValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("old", ((UpdateArg) args.get(1)).getNewValue()); //$NON-NLS-1$
    }
}
