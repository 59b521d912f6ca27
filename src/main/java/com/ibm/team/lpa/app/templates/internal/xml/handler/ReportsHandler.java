/*
 * Watches the reports section of a template for a runCollectionJobs element. If one appears, a
 * monitored job is queued at the end of the document that starts the data warehouse collection
 * jobs. startElement only raises a flag, and endDocument checks it once, so any number of such
 * elements yields a single run. The queued composite first points the job input at the internal
 * reports collection service, then runs RunDataWarehouseJobsTask.
 */
package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.RunDataWarehouseJobsTask;
import com.ibm.team.lpa.app.tasks.io.RunDataWarehouseJobsTaskInput;
import com.ibm.team.lpa.app.templates.internal.model.Application;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.util.LPAServiceContext;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReportsHandler extends AbstractTemplateHandler
{
	/**
	 * False until a runCollectionJobs element is seen, and never reset afterwards.
	 */
	private final AtomicBoolean	fRunDataWarehouseCollectionJobs	= new AtomicBoolean(false);

	public ReportsHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask)
	{
		super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/reports", context, wildcards, compositeTask); //$NON-NLS-1$
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "runCollectionJobs".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			fRunDataWarehouseCollectionJobs.set(true);
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		if (fRunDataWarehouseCollectionJobs.get())
		{
			runDataWarehouseCollectionJobs();
		}
	}

	private void runDataWarehouseCollectionJobs()
	{
		final CompositeTask runDataWarehouseCollectionJobsTask = new CompositeTask();
		// The composite is registered as monitored first and filled afterwards.
		addMonitoredTask(Messages.getClientString("ReportsHandler.RUN_DW_COLLECTION_JOBS", fContext.getLocales()), runDataWarehouseCollectionJobsTask); //$NON-NLS-1$

		runDataWarehouseCollectionJobsTask.addTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException
			{
				final RunDataWarehouseJobsTaskInput input = new RunDataWarehouseJobsTaskInput(fContext);
				input.setPostRunDataWarehouseJobsUri(Application.getInternalJTSReportsCollectionService());
			}
		});
		// The HTTP client is taken from the current service context when this task object is
		// built, not when it runs.
		runDataWarehouseCollectionJobsTask.addTask(new RunDataWarehouseJobsTask(LPAServiceContext.getCurrent().getInternalHttpClient()));
	}
}
