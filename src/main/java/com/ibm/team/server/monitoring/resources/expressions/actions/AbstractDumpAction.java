/*
 * Base for actions that write dump files. Subclasses implement doExecute, which execute calls
 * while ignoring the execution context. Helpers create uniquely named files in the working
 * directory and build a link to a dump served under the monitor's public URI.
 */
package com.ibm.team.server.monitoring.resources.expressions.actions;

import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.SystemMonitor;
import com.ibm.team.server.monitoring.resources.IActiveResource;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public abstract class AbstractDumpAction implements IAction {

    private static final String USER_DIR = System.getProperty("user.dir");


    protected String computeLinkToDumpFile(String fileName) {

        String publicUri =SystemMonitor.aspectOf().getPublicURI();
        
        // Trimming the trailing slash avoids a doubled slash before the dumps path.
        return HttpUtil.trimTrailingSlash(publicUri) + "/monitoring/dumps?file="
            + fileName;
    }

    protected File createFileInDumpDirectory(String suffix, String extension) throws IOException {

        File dir = new File(USER_DIR);
        // The random UUID prefix keeps names unique, so suffix "heap" with extension "txt" gives
        // "<uuid>_heap.txt".
        File f = new File(dir, UUID.randomUUID().toString() + "_" + suffix + "." + extension);
        if (!f.exists()) {
            f.createNewFile();
        }
        return f;
    }

    protected abstract void doExecute(IActiveResource resource);

    @Override
    public final void execute(IActiveResource resource, ExecutionContext ctx) {
        
        doExecute(resource);
    }

    @Override
    public void preExecute(IActiveResource resource, ExecutionContext exeContext) {
        
    }
 }
