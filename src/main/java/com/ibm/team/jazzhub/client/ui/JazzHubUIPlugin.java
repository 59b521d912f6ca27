/*
 * Plugin class that keeps the instance the platform constructs in a static field for getDefault.
 * It defines the plugin id, the hub URL preference key and its default, and sends logged errors to
 * the plugin log.
 */
package com.ibm.team.jazzhub.client.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class JazzHubUIPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.ibm.team.jazzhub.client";

    public static final String PREF_JAZZHUB_URL = "hubURL";

    public static final String JAZZHUB_PUBLIC_URL = "https://hub.galbenia.net";

    /**
     * Set in the constructor, so getDefault returns null until the platform creates the plugin.
     */
    private static JazzHubUIPlugin fDefault;

    public static JazzHubUIPlugin getDefault() {
        return fDefault;
    }

    /**
     * Creates a new JazzHubUIPlugin
     */
    public JazzHubUIPlugin() {
        super();
        fDefault = this;
    }

    public void log(Throwable exception) {
        log("Error logged from JazzHub Client UI:", exception);
    }

    public void log(String message, Throwable exception) {
        // Wraps the exception in an ERROR status with code OK under this plugin's id.
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, exception));
    }

    public void log(IStatus status) {
        getLog().log(status);
    }

    public static ImageDescriptor getImageDescriptor(String pathRelativeToPlugin) {
        return imageDescriptorFromPlugin(PLUGIN_ID, pathRelativeToPlugin);
    }

}
