/*
 * Builds a composite task that looks up a project's catalog entry on a source server and on a
 * target server, then links the two projects. The same GetCatalogUriTask and GetCatalogDataTask
 * pair runs twice, first for the source and then for the target, each fed by an adapter that fills
 * its input from this composite's own input. Because both runs write the same context-backed
 * outputs, the source results are copied under namespaced context attributes before the target run
 * overwrites them. The final adapter combines that saved source registry with the fresh target
 * results to feed CreateProjectLinkTask.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.tasks.io.CreateProjectLinkTaskInput;
import com.ibm.team.lpa.common.tasks.io.FullCreateProjectLinkTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetCatalogDataTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetCatalogDataTaskOutput;
import com.ibm.team.lpa.common.tasks.io.GetCatalogUriTaskInput;
import com.ibm.team.lpa.common.tasks.io.GetCatalogUriTaskOutput;
import com.ibm.team.lpa.common.util.NLS;

import java.net.URI;
import java.net.URISyntaxException;

public class FullCreateProjectLinkTask extends AbstractCompositeTask {

	/**
	 * Prefix that keeps the saved source-catalog attributes from colliding with other keys in the
	 * shared context.
	 */
	private static final String NS = "com.ibm.team.sandbox.tasks.FullCreateProjectLinkTask."; //$NON-NLS-1$
	private static final String SOURCE_CONSUMER_REGISTRY = NS+"SOURCE_CONSUMER_REGISTRY"; //$NON-NLS-1$
	private static final String SOURCE_DETAILS = NS+"SOURCE_DETAILS"; //$NON-NLS-1$
	private static final String SOURCE_SERVICES = NS+"SOURCE_SERVICES"; //$NON-NLS-1$

	public FullCreateProjectLinkTask() {
		super();
		
		addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				FullCreateProjectLinkTaskInput parentInput = new FullCreateProjectLinkTaskInput(context);
				
				GetCatalogUriTaskInput input = new GetCatalogUriTaskInput(context);
				input.setRootServicesUri(parentInput.getSourceRootServicesUri());
				input.setDomain(parentInput.getSourceDomain());
			}
		});
		
		addTask(new GetCatalogUriTask());
		
		addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				GetCatalogUriTaskOutput output = new GetCatalogUriTaskOutput(context);
				
				FullCreateProjectLinkTaskInput parentInput = new FullCreateProjectLinkTaskInput(context);
				GetCatalogDataTaskInput input = new GetCatalogDataTaskInput(context);
				input.setCatalogUri(output.getCatalogUri());
				input.setProjectName(parentInput.getSourceProjectName());
			}
		});
		
		addTask(new GetCatalogDataTask());
		
		// Must run right after the source catalog lookup and before the target one; placed later,
		// it would save the target's values as the source's.
		addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				GetCatalogDataTaskOutput output = new GetCatalogDataTaskOutput(context);
				
				// Get the source catalog's consumer registry URL
				String catalogConsumerRegistry = output.getCatalogConsumerRegistry();
				// Without a consumer registry the link cannot be made, so the whole composite
				// stops here with a message naming the source project.
				if (catalogConsumerRegistry == null) {
					FullCreateProjectLinkTaskInput parentInput = new FullCreateProjectLinkTaskInput(context);
					throw new TaskException(NLS.bind(Messages.getServerString("LpaTask.ConsumerRegistryNotFound"), parentInput.getSourceProjectName())); //$NON-NLS-1$
				}
				
				context.setAttribute(SOURCE_CONSUMER_REGISTRY, catalogConsumerRegistry);
				context.setAttribute(SOURCE_DETAILS, output.getCatalogDetails());
				context.setAttribute(SOURCE_SERVICES, output.getCatalogServices());
			}
		});
		
		// Reuses the same catalog tasks for the target project, which overwrites the source
		// results now held only in the saved attributes.
		addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				FullCreateProjectLinkTaskInput parentInput = new FullCreateProjectLinkTaskInput(context);
				
				GetCatalogUriTaskInput input = new GetCatalogUriTaskInput(context);
				input.setRootServicesUri(parentInput.getTargetRootServicesUri());
				input.setDomain(parentInput.getTargetDomain());
			}
		});
		
		addTask(new GetCatalogUriTask());
		
		addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				GetCatalogUriTaskOutput output = new GetCatalogUriTaskOutput(context);
				
				FullCreateProjectLinkTaskInput parentInput = new FullCreateProjectLinkTaskInput(context);
				GetCatalogDataTaskInput input = new GetCatalogDataTaskInput(context);
				input.setCatalogUri(output.getCatalogUri());
				input.setProjectName(parentInput.getTargetProjectName());
			}
		});
		
		addTask(new GetCatalogDataTask());
		
		// At this point the catalog output holds the target's data, while the source side comes
		// only from the saved registry attribute, parsed into a URI; a malformed value is wrapped
		// in a TaskException.
		addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				GetCatalogDataTaskOutput output = new GetCatalogDataTaskOutput(context);
				
				FullCreateProjectLinkTaskInput parentInput = new FullCreateProjectLinkTaskInput(context);
				CreateProjectLinkTaskInput input = new CreateProjectLinkTaskInput(context);

				input.setLinkType(parentInput.getLinkType());
				input.setTargetCatalogConsumerRegistry(output.getCatalogConsumerRegistry());
				input.setTargetCatalogDetails(output.getCatalogDetails());
				input.setTargetCatalogServices(output.getCatalogServices());
				input.setTargetProjectName(parentInput.getTargetProjectName());
				try {
					input.setSourceConsumerRegistryUri(new URI((String)context.getAttribute(SOURCE_CONSUMER_REGISTRY)));
				} catch (URISyntaxException e) {
					throw new TaskException(e);
				}
			}
		});
		
		addTask(new CreateProjectLinkTask());
	}

	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new FullCreateProjectLinkTaskInput(context);
	}

	/**
	 * This composite exposes no output object of its own.
	 */
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}

}
