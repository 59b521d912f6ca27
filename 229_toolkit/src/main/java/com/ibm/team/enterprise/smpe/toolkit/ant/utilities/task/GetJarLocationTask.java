/*
 * Ant task that locates the jar holding a given class and stores the jar's path in a user
 * property. The class name defaults to this task's own class, so leaving name empty reports the
 * jar this task was loaded from. The property is required, and the task fails unless the class
 * resource is found and comes from a jar.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.utilities.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.net.URL;

import org.apache.tools.ant.BuildException;

/**
 * Retrieves the jar location and sets the property value.
 */
public class GetJarLocationTask extends AbstractExtensionsTask {

    private String name;
    private String property;

    @Override
    protected void doExecute() throws BuildException {
        Debug.enter(dbg, simpleName);
        // Do checks
        if (!Verification.isNonBlank(name))
            name = getClass().getName();
        if (!Verification.isNonBlank(property))
            throw new BuildException(Common.COMMON_REQUIRED_PROPERTY);

        // The class resource must be found inside a jar
        Class<? extends GetJarLocationTask> clazz = getClass();
        // Converts the class name to a resource path: "com.x.Tool" becomes "com/x/Tool" and is
        // looked up as "/com/x/Tool.class". The leading slash makes the lookup absolute rather
        // than relative to this class's package.
        String classPath = name.replace('.', '/');
        URL location = clazz.getResource("/" + classPath + ".class");
        // A null result means no loader visible to this class can find the resource. A directory
        // on the class path gives a file: URL, which is rejected.
        if (location == null)
            throw new BuildException(NLS.bind(Messages.GJL_NOTFOUND_LOCATION, name));
        else if (!location.getProtocol().equals("jar"))
            throw new BuildException(NLS.bind(Messages.GJL_NOTVALID_LOCATION, name, location.getProtocol()));
        // For "jar:file:/lib/t.jar!/com/x/Tool.class", the path is
        // "file:/lib/t.jar!/com/x/Tool.class", which reduces to "/lib/t.jar".
        String[] result = location.getPath().replace("file:", "").split("!");

        // Response
        getProject().setUserProperty(property, result[0]);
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
