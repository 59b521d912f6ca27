/*
 * Stores the build cache's next macro counter, as a decimal string, in the Ant user property named
 * by the property attribute. The property name is required; the verbose attribute switches on
 * debug and trace output.
 */
package team.ant.task;

import com.ibm.team.build.extensions.client.BuildCache;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;

import org.apache.tools.ant.BuildException;

/**
 * Sets the given property to the next macro counter value from the build cache.
 */
public class GetNextMacroCounterTask extends AbstractExtensionsTask implements IDebugAnt {

    private String property;
    private boolean verbose;

    public void doExecute() throws BuildException {

        // Method name for logging
        String mnm = dbg.isOn() ? new Mnm(){}.get() : null;

        if (dbg.isFlow())
            Debug.enter(dbg, new String[]{cls,mnm});

        // The target property name must be present and not blank.
        if (!Verification.isNonBlank(property))
            throw new BuildException(Common.COMMON_REQUIRED_PROPERTY);

        BuildCache bc = BuildCache.getInstance();
        // The counter comes from the shared BuildCache instance; the value is written as a user
        // property, which overrides any earlier value.
        getProject().setUserProperty(property, Integer.toString(bc.getNextMacroCounter()));

        if (dbg.isFlow())
            Debug.leave(dbg, new String[]{cls,mnm});
    }


    protected final String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;

        if (dbg.isFlow())
            Debug.inout(dbg, new String[]{cls,new Mnm(){}.get(), LogString.valueOf(this.property)});
    }

    protected final boolean getVerbose() {
        return verbose;
    }

    /**
     * Setting verbose to true enables debug and trace; false does not turn them off.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
        if (verbose) {
            dbg.setDebugOn(true);
            dbg.setTrace(true);
        }
        if (dbg.isFlow())
            Debug.inout(dbg, new String[]{cls,new Mnm(){}.get(), Boolean.toString(this.verbose)});
    }
}
