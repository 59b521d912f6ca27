package com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util.zImportPassword;

import org.apache.tools.ant.BuildException;

public class zOSPasswordTask extends AbstractExtensionsTask {
    private String password;

    /**
     * Performs initialization for the task.
     */
    @Override
    public final void init() {
        super.init();

        if (dbg.isFlow()) {
            Debug.setup(dbg, new String[] { simpleName });
        }
    }

    /**
     * Performs execution for the task.
     * 
     * @exception BuildException The task has encountered an unrecoverable error
     *                           it cannot recover from.
     */
    public final void doExecute() throws BuildException {
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName });
        }

        zImportPassword encrypt;

        /* Required parameters. */
        if (!Verification.isNonBlank(password)) {
            throw new BuildException(Messages.ZIM_REQUIRED_PASSWORD);
        }

        try {
            encrypt = new zImportPassword();
            log(encrypt.encrypt(this, password));
        } catch (Exception e) {
            throw new BuildException(e);
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName });
        }
    }

    /**
     * Sets the login password.
     * 
     * @param password The login password to set.
     */
    public final void setPassword(final String password) {
        this.password = password;
    }
}
