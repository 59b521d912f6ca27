package com.ibm.team.enterprise.internal.build.ui.dialogs;

/**
 * Listener for notification that the contents of a library list control have changed.
 * Interested clients may register with the 'real' control and receive notfication when
 * its contents change.
 * 
 *
 */
public interface BaseLibraryListControlListener {
    public final static String copyright = "(c) Copyright Example Corp 2011."; //$NON-NLS-1$

	/**
	 * Called after the control's contents change. No data is passed, so listeners re-read the list
	 * themselves.
	 */
	public void baseLibraryListModified();
}
