/*
 * Watches the reports section for a runCollectionJobs element and, if one appeared anywhere in it,
 * queues a single data warehouse job task when the document ends. Several such elements only set
 * the same flag again, so they still yield one task.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.tasks.*;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReportsHandler extends AbstractTemplateHandler {
	/**
	 * Starts false and is only ever set to true.
	 */
	private final AtomicBoolean fRunDataWarehouseCollectionJobs;

	public ReportsHandler(final TemplateContext context,
						  final Map<String, String> wildcards,
						  final CompositeTask compositeTask) {
		super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/reports",
				context,
				wildcards,
				compositeTask);
		fRunDataWarehouseCollectionJobs = new AtomicBoolean(false);
	}

	@Override
	public void startElement(final String uri,
							 final String localName,
							 final String qName,
							 final Attributes attributes) throws SAXException {
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "runCollectionJobs".equals(localName)) {
			fRunDataWarehouseCollectionJobs.set(true);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		if (fRunDataWarehouseCollectionJobs.get()) {
			runDataWarehouseCollectionJobs();
		}
	}

	private void runDataWarehouseCollectionJobs() {
		// Added directly to the handler's tasks, without a monitored composite of its own.
		final RunDataWarehouseJobsTask runDataWarehouseJobsTask = new RunDataWarehouseJobsTask(fClient, fContext.getHttpContext());
		addTask(runDataWarehouseJobsTask);
	}
}
