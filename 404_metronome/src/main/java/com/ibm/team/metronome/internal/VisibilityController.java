/*
 * Applies the stored show-metronome preference to the metronome trim and, while that attempt
 * returns false, keeps one shared static window listener registered so that each window activation
 * tries again until it succeeds.
 */
package com.ibm.team.metronome.internal;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.metronome.MetronomePlugin;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class VisibilityController {

    // Retries applying the visibility on window activation until it succeeds.
    static IWindowListener listener = new IWindowListener() {
        @Override
        public void windowOpened(IWorkbenchWindow window) {
        }

        @Override
        public void windowDeactivated(IWorkbenchWindow window) {
        }

        @Override
        public void windowClosed(IWorkbenchWindow window) {
        }

        @Override
        public void windowActivated(IWorkbenchWindow window) {
            boolean result = MetronomePlugin.getDefault().setMetronomeVisible(UiPlugin.getBooleanPreference("prefs_show_metronome_trim"));

            if (result) {
                // Removing this same shared instance ends the retries; it is the object that
                // updateVisibility adds.
                PlatformUI.getWorkbench().removeWindowListener(this);
            }
        }
    };

    public static void updateVisibility() {
        boolean foundGroup = MetronomePlugin.getDefault().setMetronomeVisible(UiPlugin.getBooleanPreference("prefs_show_metronome_trim"));

        if (foundGroup) {
            // Success also removes a listener left registered by an earlier failed call.
            PlatformUI.getWorkbench().removeWindowListener(listener);
        } else {
            PlatformUI.getWorkbench().addWindowListener(listener);
        }
    }

}
