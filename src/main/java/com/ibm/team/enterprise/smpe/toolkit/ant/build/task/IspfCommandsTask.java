package com.ibm.team.enterprise.smpe.toolkit.ant.build.task;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.team.build.extensions.client.BuildCache;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.build.nls.Messages;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * Ant task that queues ISPF commands in the build cache and writes a queued
 * command list to a dataset.
 * 
 */
public class IspfCommandsTask extends AbstractExtensionsTask {

    private static final String CMD_ALLOC_NEW = "alloc dd(%1$s) dsn('%2$s') new catalog reuse space(1,1) cyl unit(sysda) dsorg(ps) recfm(v,b) lrecl(255)";
    private static final String CMD_FREE = "free dd(%s)";
    private static final String CMD_TEXT = "        %s";
    private static final String OPT_WRITE_TXT = "wt";
    private static final String PRM_DD_COLON = "//DD:%s";

    private final BuildCache buildCache = BuildCache.getInstance();

    private String id;
    private String cmd;

    private String dsn;
    private String queue;

    /**
     * @throws BuildException
     * 
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void doExecute() throws BuildException {

        if (dbg.isFlow()) {
            Debug.enter(dbg, simpleName);
        }

        if (!Verification.isNonBlank(cmd) && !Verification.isNonBlank(dsn)) {
            throw new BuildException(Messages.ICS_REQUIRED_COMMAND);
        }

        if (Verification.isNonBlank(cmd) && Verification.isNonBlank(dsn)) {
            throw new BuildException(Messages.ICS_INVALID_NOTBOTH);
        }

        // Limit is 243 because each queued line gets an 8-space indent: 8 + 243 = 251 data bytes.
        // Adding the 4-byte record descriptor of a variable-length record gives the allocated
        // lrecl of 255.
        if (cmd != null && cmd.length() > 243) {
            throw new BuildException(Messages.ICS_INVALID_COMMAND);
        }

        // This defines the cache lookup ID
        id = Verification.isNonBlank(queue) ? new StringBuilder("team.build.extensions.buildCache.commandlist.").append(queue).toString()
                : "team.build.extensions.buildCache.commandlist";

        // If the list does not exist in the cache, then create and add it
        if (!buildCache.contains(id)) {
            // The list lives in the shared build cache across task executions. Every task using
            // the same queue name appends to the same entry until a dsn call writes it out.
            buildCache.set(id, Collections.synchronizedList(new LinkedList<String>()));
        }

        // The cached entry is the list of queued commands.
        List<String> cmds = (List<String>) buildCache.get(id);

        // If a command is given, then add it to the list.
        // Otherwise, write the entire list to the dataset
        // and remove it from the cache.
        if (Verification.isNonNull(cmd)) {
            // Commands are stored already indented. The write step copies them as they are.
            synchronized (this) {
                cmds.add(String.format("        %s", cmd));
            }
        } else {
            // With no cmd, dsn is non-blank here. If nothing was queued, the list was just created
            // empty and an empty dataset is written.
            write(cmds, dsn);
            // The entry is removed only after a successful write, so the next command for this
            // queue starts a new list. If the write throws, the queued commands stay cached.
            buildCache.remove(id);
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, simpleName);
        }
    }

    /**
     * Private method to allocate the <strong>dataset</strong> with BPXWDYN, write the commands to it and free it.
     * 
     * @param cmds
     *            The {@link List}<{@link String}> of commands to write to the <strong>dataset</strong>.
     * @param dsn
     *            The name of the <strong>dataset</strong> to allocate.
     */
    private void write(final List<String> cmds, final String dsn) {

        final String methodName = new MethodName() {}.getName();

        if (dbg.isFlow())
            Debug.enter(dbg, simpleName, methodName);

        final StringBuilder sb = new StringBuilder();

        // Allocation, text-mode open and free all go through one system-generated DD name, so the
        // dataset is reached through //DD:name and not by its dsn.
        final String ddName;
        try {
            ddName = ZFile.allocDummyDDName();
        } catch (ZFileException e) {
            throw new BuildException(e);
        }
        final String ddParm = String.format(PRM_DD_COLON, ddName);
        final String dsAllc = String.format(CMD_ALLOC_NEW, ddName, dsn);
        final String dsFree = String.format(CMD_FREE, ddName);

        if (dbg.isDebug())
            Debug.debug(dbg, simpleName, methodName, "ddName", ddName);
        if (dbg.isDebug())
            Debug.debug(dbg, simpleName, methodName, "ddParm", ddParm);
        if (dbg.isDebug())
            Debug.debug(dbg, simpleName, methodName, "dsAllc", dsAllc);
        if (dbg.isDebug())
            Debug.debug(dbg, simpleName, methodName, "dsFree", dsFree);

        // Each command becomes one line, and text mode writes each line as one record.
        for (String cmd : cmds) {
            sb.append(cmd).append(System.lineSeparator());
        }

        try {

            // Invoke BPXWDYN to allocate the dataset
            ZFile.bpxwdyn(dsAllc);

            // Write the commands to the allocated dataset
            final ZFile zFile = new ZFile(ddParm, OPT_WRITE_TXT);
            // The writer is closed before the free below, so the dataset is released only after
            // its records are flushed.
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(zFile.getOutputStream()))) {
                writer.write(sb.toString());
            } catch (IOException e) {
                throw new BuildException(e);
            }

            // Invoke BPXWDYN to free the dataset
            ZFile.bpxwdyn(dsFree);

        } catch (Exception e) {
            throw new BuildException(e);
        }

        if (dbg.isFlow())
            Debug.leave(dbg, simpleName, methodName);
    }

    /**
     * Get the command string.
     * 
     * @return the command string.
     */
    protected final String getCmd() {
        return cmd;
    }

    /**
     * Set the command string.
     * 
     * @param cmd
     *            the command string.
     */
    public final void setCmd(String cmd) {
        this.cmd = cmd;
        if (dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(cmd));
        }
    }

    /**
     * Get the dataset name string.
     * 
     * @return the dataset name string.
     */
    protected final String getDsn() {
        return dsn;
    }

    /**
     * Set the dataset name string.
     * 
     * @param dsn
     *            the dataset name string.
     */
    public final void setDsn(String dsn) {
        this.dsn = dsn;
        if (dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(dsn));
        }
    }

    /**
     * Get the queue name string.
     * 
     * @return the queue name string.
     */
    protected final String getQueue() {
        return queue;
    }

    /**
     * Set the queue name string.
     * 
     * @param queue
     *            the queue name string.
     */
    public final void setQueue(String queue) {
        this.queue = queue;
        if (dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(queue));
        }
    }

    /**
     * <p>
     * Sets the command from the nested text, with project properties replaced.
     * </p>
     * 
     * @param text
     *            the command text - <code>{@link String}</code>
     */
    public final void addText(String text) {
        // Nested text replaces any cmd attribute, and properties are expanded before the length
        // check in doExecute.
        cmd = getProject().replaceProperties(text);
        if (dbg.isFlow()) {
            Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(cmd));
        }
    }

}
