/*
 * Builds a labelled command that changes one model property to a new value; running it just
 * executes the recorded update.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisModel;

public class SetPropertyCommand extends FlowVisCommand {

    @Override
    protected void createAndExecute() {
        execute();
    }

    public SetPropertyCommand(FlowVisModel source, Object id, Object newValue, String label) {
        // The old value is read from the model now, so build the command before the property
        // changes.
        add(new UpdateArg(source, id, newValue));
        setLabel(label);
    }
}
