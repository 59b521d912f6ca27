package com.ibm.team.repository.rcp.ui.parts;

/**
 * A part that can be 'pinned' to guarantee that the input won't change, or 'unpinned' to allow it to receive input from 
 * the rest of the workbench via normal means.
 * 
 */
public interface IPinnablePart {
    /**
     * @return <code>true</code> if this part is 'pinned' to its current input
     */
    public boolean isPinned();

    /**
     * Get the current input object. Note that the identity of the input may change in response to pin/unpin buttons being pushed
     * or setInput. Note that this object may be very strongly linked to the current state of the control
     * 
     * @return the current input, or <code>null</code>
     */
    public Object getInput();
}
