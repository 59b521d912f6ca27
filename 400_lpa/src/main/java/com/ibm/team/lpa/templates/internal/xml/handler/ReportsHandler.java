/*
 * Notes during parsing whether a runCollectionJobs element appeared and, only if it did, adds one
 * monitored composite task when the document ends. That composite first sets the collection jobs
 * service URI on the input and then runs the data warehouse jobs task.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.tasks.RunDataWarehouseJobsTask;
import com.ibm.team.lpa.tasks.io.RunDataWarehouseJobsTaskInput;
import com.ibm.team.lpa.templates.internal.model.Application;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <code>ReportsHandler</code> handles reports for the template.
 * <p>
 * Currently, the only supported <code>report</code> is the <code>runCollectionJobs</code>
 * word which spawns a task to run all data warehouse collection jobs for the tool applications.
 * 
 */
public class ReportsHandler extends AbstractTemplateHandler {
	
	// content handling
    private final AtomicBoolean fRunDataWarehouseCollectionJobs = new AtomicBoolean(false);

	public ReportsHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
		super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/reports", context, wildcards, compositeTask);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	    if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "runCollectionJobs".equals(localName)) {
	        // Repeated elements only set the flag again, so the jobs are queued at most once.
	        fRunDataWarehouseCollectionJobs.set(true);
	    }
	}
	
	@Override
	public void endDocument() throws SAXException {
	    // If no such element appeared, no tasks are added.
	    if (fRunDataWarehouseCollectionJobs.get()) {
	        runDataWarehouseCollectionJobs();
	    }
	}
	
    private void runDataWarehouseCollectionJobs() {
        CompositeTask runDataWarehouseCollectionJobsTask = new CompositeTask();
        addMonitoredTask(Messages.getClientString("ReportsHandler.RUN_DW_COLLECTION_JOBS", fContext.getLocales()), runDataWarehouseCollectionJobsTask);
        runDataWarehouseCollectionJobsTask.addTask(new ITask() {
            @Override
            public void run(IExecutionContext context) throws TaskException {
                // Set the collection jobs service URI on the template context
                RunDataWarehouseJobsTaskInput input = new RunDataWarehouseJobsTaskInput(fContext);
                input.setHttpContext(fContext.getHttpContext());
                // The service URI is derived from the HTTP context when the task runs, not while
                // the document is parsed.
                input.setPostRunDataWarehouseJobsUri(Application.getInternalJTSReportsCollectionService(fContext.getHttpContext()));
            }
        });
        // Runs after the input task, so the URI is already set.
        runDataWarehouseCollectionJobsTask.addTask(new RunDataWarehouseJobsTask(fContext.getHttpClient()));
	}
}
