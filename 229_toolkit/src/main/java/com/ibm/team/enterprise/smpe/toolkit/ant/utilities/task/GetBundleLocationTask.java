/*
 * Ant task that finds an installed OSGi bundle by symbolic name, resolves its root entry to a
 * file-system URL, and stores the bundle's directory or jar path in a user property. Both name and
 * property are required. The task fails when the bundle is missing, when its location cannot be
 * resolved, or when it resolves to a protocol other than file or jar.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.utilities.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.net.URL;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Retrieves the bundle location and sets the property value.
 */
public class GetBundleLocationTask extends AbstractExtensionsTask {

    private String name;
    private String property;

    @Override
    protected void doExecute() throws BuildException {
        Debug.enter(dbg, simpleName);
        // Do checks
        if (!Verification.isNonBlank(name))
            throw new BuildException(Common.COMMON_REQUIRED_NAME);
        if (!Verification.isNonBlank(property))
            throw new BuildException(Common.COMMON_REQUIRED_PROPERTY);

        // Could have a jar or file location
        Bundle bundle = Platform.getBundle(name);
        // Platform.getBundle returns null when no bundle with that symbolic name is available in
        // the running platform.
        if (bundle == null)
            throw new BuildException(NLS.bind(Messages.GBL_NOTFOUND_LOCATION, name));
        URL entry = bundle.getEntry("/");
        URL pluginUrl = null;
        String pluginPath = null;
        try {
            // FileLocator.resolve turns the bundle-internal URL into a URL the platform can open
            // directly, such as a file: or jar: URL. I/O failures are rethrown as build failures.
            pluginUrl = FileLocator.resolve(entry);
        } catch (IOException e) {
            throw new BuildException(e);
        }

        // A file: URL means the bundle is an unpacked directory, so its path is used as it stands.
        if (pluginUrl.getProtocol().equals("file")) {
            pluginPath = pluginUrl.getPath();
        } else if (pluginUrl.getProtocol().equals("jar")) {
            // A jar: URL path looks like "file:/opt/x.jar!/". Removing "file:" and cutting at "!"
            // leaves "/opt/x.jar".
            String[] tokens = pluginUrl.getPath().replace("file:", "").split(
                    "!");
            pluginPath = tokens[0];
        } else {
            // Any other protocol cannot be mapped to a local path, so the build fails and the
            // message names the protocol.
            throw new BuildException(NLS.bind(Messages.GBL_NOTVALID_LOCATION, name, pluginUrl.getProtocol()));
        }

        // Response
        getProject().setUserProperty(property, pluginPath);
        Debug.leave(dbg, simpleName);
    }

    /**
     * @return the name
     */
    protected final String getPlugin() {
        return name;
    }
    
    /**
     * @param name the name to set
     */
    public final void setName(String name) {
        this.name = name;
        Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.name);
    }

    /**
     * @return the property
     */
    protected final String getProperty() {
        return property;
    }

    /**
     * @param property the property to set
     */
    public final void setProperty(String property) {
        this.property = property;
        Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.property);
    }
}
