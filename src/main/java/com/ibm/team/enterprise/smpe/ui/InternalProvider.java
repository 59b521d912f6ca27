package com.ibm.team.enterprise.smpe.ui;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * <p>Holds the zPackaging Internal activation state.
 */
public class InternalProvider {

    private static InternalProvider instance = null;

    private boolean internal = false; // zPackaging Internal activation state

    /**
     * <p>Constructor.
     */
    private InternalProvider() {

    } // method

    /**
     * <p>Returns the singleton InternalProvider instance.
     * 
     * @return InternalProvider instance
     */
    public static synchronized InternalProvider getInstance() {

        // Created lazily inside the synchronized method, so concurrent first calls still share a
        // single instance.
        if (instance == null) {
            instance = new InternalProvider();
        } // if

        return instance;

    } // method

    /**
     * <p>Returns the zPackaging Internal activation state.
     * 
     * @return zPackaging Internal activation state
     */
    public boolean isInternal() {

        return internal;

    } // method

    /**
     * <p>Sets the zPackaging Internal activation state.
     * 
     * @param newInternal new zPackaging Internal activation state to set
     */
    public synchronized void setInternal(final boolean newInternal) {

        if (internal != newInternal) {
            // The state changes only when both the service and the provider are found; otherwise
            // the call does nothing and the old value stays.
            ISourceProviderService spService =
                    (ISourceProviderService) PlatformUI.getWorkbench().getService(ISourceProviderService.class);
            if (spService != null) {
                SourceProvider sp =
                        (SourceProvider) spService
                                .getSourceProvider("com.ibm.team.enterprise.smpe.ui.variable.zPackagingInternal"); //$NON-NLS-1$
                if (sp != null) {
                    // Set before notifying, because SourceProvider reads the new value back from
                    // this instance when it reports the change.
                    internal = newInternal;
                    sp.setInternal(); // this reports the internal state change
                } // if
            } // if
        } // if

    } // method

} // class
