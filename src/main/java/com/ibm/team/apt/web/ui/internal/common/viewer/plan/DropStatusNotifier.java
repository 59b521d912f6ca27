/*
 * Shows a warning in the workbench message area and hides that area again after 4000 milliseconds.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.ajax.ui.Workbench;
import com.ibm.jdojo.lang.DojoObject;

public class DropStatusNotifier extends DojoObject {

    public void showDropNotification(String warning) {
        final Workbench workbench = PlatformUI.getWorkbench();
    
        workbench.showMessage(warning, true);
        
        // Each call starts its own timer, and the timer hides the whole message area, not only
        // this warning.
        BrowserEnvironment.window.setTimeout(new  Window.IDeferredRunnable(){
            @Override
            public void run() {
                workbench.hideMessageArea();
            }
        },4000);
    }

}
