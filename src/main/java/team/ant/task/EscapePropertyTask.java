/*
 * Rewrites an existing Ant property so that every "${" in its value becomes either the literal
 * text \$\{ or the caller's chars string. The new value is stored as a user property, and the
 * value before and after is logged at verbose level.
 */
package team.ant.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.repository.common.util.NLS;

import org.apache.tools.ant.BuildException;

/**
 * Escape characters that may appear in the value of a property so the value
 * is used literally. Currently only handles the special meaning of ${, which
 * is replaced by an escaped form or by the given chars.
 */
public class EscapePropertyTask extends AbstractExtensionsTask implements IDebugAnt {

    /**
     * Setting this true switches on debug and trace output; false leaves the debug state as it
     * was.
     */
    private boolean verbose;

    /**
     * Replacement text for "${"; when null, the default escaped form is used.
     */
    private String chars;
    private String name;

    public void doExecute() throws BuildException {

        // Method name for logging
        String mnm = dbg.isOn() ? new Mnm(){}.get() : null;

        if (dbg.isFlow())
            Debug.enter(dbg, new String[]{cls, mnm});

        // The property name is required and must not be blank.
        if(!Verification.isNonBlank(name))
            throw new BuildException(Common.COMMON_REQUIRED_PROPERTYNAME);

        // Only a property that already exists can be rewritten.
        if(getProject().getProperty(name) == null)
            throw new BuildException(NLS.bind(Common.COMMON_NOTFOUND_PROPERTYNAME, name));

        log(NLS.bind(Common.COMMON_STATUS_PROPERTY_VALUE_CURRENT, name,
                        getProject().getProperty(name)), 3);

        // Example: a value of a${b} becomes a\$\{b} by default, or aXb} with chars set to X.
        if(chars == null)
            getProject().setUserProperty(name,
                    getProject().getProperty(name).replace("${", "\\$\\{"));
        else
            getProject().setUserProperty(name,
                    getProject().getProperty(name).replace("${", chars));

        log(NLS.bind(Common.COMMON_STATUS_PROPERTY_VALUE_UPDATED, name,
                        getProject().getProperty(name)), 3);

        if (dbg.isFlow())
            Debug.leave(dbg, new String[]{cls, mnm});
    }

    protected final String getChars() {
        return chars;
    }

    public void setChars(String chars) {
        this.chars = chars;

        if (dbg.isFlow())
            Debug.inout(dbg, new String[]{cls,new Mnm(){}.get(), LogString.valueOf(this.chars)});
    }

    protected final String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;

        if (dbg.isFlow())
            Debug.inout(dbg, new String[]{cls,new Mnm(){}.get(), LogString.valueOf(this.name)});
    }

    protected final boolean getVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
        // Enabling verbose turns on both debug and trace on the shared debugger.
        if (verbose) {
            dbg.setDebugOn(true);
            dbg.setTrace(true);
        }
        if (dbg.isFlow())
            Debug.inout(dbg, new String[]{cls,new Mnm(){}.get(), Boolean.toString(this.verbose)});
    }
}
