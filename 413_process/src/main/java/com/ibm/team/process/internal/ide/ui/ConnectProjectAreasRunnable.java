/*
 * Lets ConnectProjectAreasAction be used where a Runnable is expected; each run builds a new
 * action and runs it.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.ide.ui.ConnectProjectAreasAction;

public class ConnectProjectAreasRunnable implements Runnable {

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
	    ConnectProjectAreasAction connectProjectAreas = new ConnectProjectAreasAction();
	    connectProjectAreas.run();
    }

}
