package com.ibm.team.enterprise.smpe.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

/**
 * <p>Source provider for variable values.
 */
public class SourceProvider extends AbstractSourceProvider {

    //**************************************************************
    // Constants
    //**************************************************************

    private static final Map<String, Object> StateMap = new HashMap<String, Object>();

    /**
     * These names must match the keys in getCurrentState and in fireSourceChanged;
     * InternalProvider looks this provider up under the second name.
     */
    private static final String[] VariableNames = {"com.ibm.team.enterprise.smpe.ui.variable.zPackagingActive", //$NON-NLS-1$
            "com.ibm.team.enterprise.smpe.ui.variable.zPackagingInternal"}; //$NON-NLS-1$

    //**************************************************************
    // Static Variables
    //**************************************************************

    private static boolean active = false; // zPackaging activation state

    //**************************************************************
    // Implement ISourceProvider methods
    //**************************************************************

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISourceProvider#dispose()
     */
    @Override
    public void dispose() {

    } // method

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISourceProvider#getCurrentState()
     */
    @Override
    public Map getCurrentState() {

        // StateMap and active are static, so every instance reports the same state and returns the
        // same map object, refreshed on each call.
        StateMap.put("com.ibm.team.enterprise.smpe.ui.variable.zPackagingActive", active); //$NON-NLS-1$
        StateMap.put("com.ibm.team.enterprise.smpe.ui.variable.zPackagingInternal", //$NON-NLS-1$
			InternalProvider.getInstance().isInternal());
        return StateMap;

    } // method

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.ISourceProvider#getProvidedSourceNames()
     */
    @Override
    public String[] getProvidedSourceNames() {
        return VariableNames;
    } // method

    //**************************************************************
    // Source provider methods
    //**************************************************************

    /**
     * <p>Returns the zPackaging activation state.
     * 
     * @return zPackaging activation state
     */
    public boolean isActive() {

        return active;

    } // method

    /**
     * <p>Returns the zPackaging Internal activation state.
     * 
     * @return zPackaging Internal activation state
     */
    public boolean isInternal() {

	// The internal state lives in InternalProvider; this class only reads and reports it.
	return InternalProvider.getInstance().isInternal();

    } // method

    /**
     * <p>Sets the zPackaging activation state.
     * 
     * @param newActive new zPackaging activation state to set
     */
    public void setActive(final boolean newActive) {
        // Fires even when the value is unchanged, unlike InternalProvider.setInternal, which only
        // acts on a change.
        active = newActive;
        fireSourceChanged(0, "com.ibm.team.enterprise.smpe.ui.variable.zPackagingActive", active); //$NON-NLS-1$
    } // method

    /**
     * <p>Sets the zPackaging Internal activation state.
     */
    public void setInternal() {
        // Takes no value and reads it back from InternalProvider, so it must be called after that
        // state has been updated.
        fireSourceChanged(0, "com.ibm.team.enterprise.smpe.ui.variable.zPackagingInternal", //$NON-NLS-1$
			InternalProvider.getInstance().isInternal());
    } // method

} // class
