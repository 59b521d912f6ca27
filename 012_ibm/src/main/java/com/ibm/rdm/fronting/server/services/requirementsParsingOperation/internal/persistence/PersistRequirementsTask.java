/*
 * Runs the persistence step of a requirements parsing operation as a task. It opens a change set
 * as a preauthorized user, makes it the context's active change set, and reads each parsed source
 * back as a Java-serialized ParsedRequirement tree. In SINGLE batch mode all sources are merged
 * under one new root and persisted once; in MULTIPLE mode each source is persisted on its own.
 * Each persist call hands the tree to a strategy chosen by output mode, and all calls add to one
 * OperationReport. After the change set is committed, the report is stored as RDF/XML in the
 * operation state, which is then marked COMPLETE and committed.
 */
package com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.persistence;

import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.state.ResourceData;
import com.ibm.rdm.fronting.server.core.state.ResourceObject;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.tasks.Task;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.OperationState;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.OperationReport;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.ParsedRequirement;
import com.ibm.team.repository.common.util.NLS;

import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.w3c.dom.Element;

/**
 * The state and context are fixed at construction and shared by every persist call that execute
 * makes.
 */
public class PersistRequirementsTask extends Task
{

	private static final Log perfLogger = PerfLog.getPerfLogger(PersistRequirementsTask.class);
	
	private final OperationState state;
	private final InternalHttpExecutionContext context;

	public PersistRequirementsTask(OperationState state, InternalHttpExecutionContext context)
	{
		// The creator taken from the context is passed to Task.
		super(URIUtil.getCreator(context));
		this.state = state;
		this.context = context;
	}

	@Override
	public String getName()
	{
		return ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).PersistRequirementsTask_persisting;
	}

	/**
	 * Progress is split into 65 units for persisting, 33 after the change set commit and 2 after
	 * the report is stored, 100 in all. An empty set of parsed sources throws a RuntimeException
	 * before the configuration is read.
	 */
	@Override
	protected RDMStatus execute(IProgressMonitor monitor) throws Exception
	{
		
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "execute");
		
		SubMonitor sub = SubMonitor.convert(monitor,
				((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).PersistRequirementsTask_persisting, 100);

		// The artifacts that the strategies create are written into this change set through the
		// context.
		IServiceResponse changeSetResponse = ((IStorageService) Activator.getInstance().getService(IStorageService.class))
				.createChangeSet(context.getStorageParams().setPreauthorizedUser());
		ChangeSet cs = (ChangeSet) changeSetResponse.getAdapter(ChangeSet.class);
		context.setActiveChangeSet(cs);
		
		Collection<ResourceObject> sources = state.getParsedData();
		if(sources.isEmpty())
			throw new RuntimeException("Could not find source");
		
		sub.subTask(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).PersistRequirementsTask_loading_config);
		ParserConfiguration settings = state.getConfig();
		
		// One report collects the artifacts from every source, so MULTIPLE mode also yields a
		// single combined report.
		OperationReport report = new OperationReport("");
		
		int count = 0;
		SubMonitor child = sub.newChild(65);
		child.setWorkRemaining(sources.size());
		perfLog.startTiming("2");
		ParserConfiguration configuration = state.getConfig();
		if (ParserConfiguration.BatchMode.SINGLE == configuration.getBatchmode())
		{
			
			// A fresh root that receives each source root's children, appended after those already
			// added, so source order is kept.
			ParsedRequirement r = new ParsedRequirement();
			List<Element> comments = Lists.newArrayList();
			int i=0;
			for (ResourceObject source : sources)
			{
				child.subTask(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).PersistRequirementsTask_source_loading, r.getSourceName()));
				ResourceData parsedData = source.getData(context);
				ObjectInputStream stream = new ObjectInputStream(parsedData.getStream());
				ParsedRequirement rootRequirement = (ParsedRequirement) stream.readObject();
				r.addAllChildren(r.getChildren().size(), rootRequirement.getChildren());
				comments.addAll(rootRequirement.getCommentList());
				

				// Under ORIGINAL_NAME with several sources, the module name is set once, on the
				// first source, to the default message. With a single source, both the merged root
				// and the module take that source's name. Any other policy leaves the name as
				// configured.
				if(settings.getBatchmodeNamingPolicy()==ParserConfiguration.BatchModeNamingPolicy.ORIGINAL_NAME && sources.size() > 1 && i == 0)
				{ // Only do this once for multiple documents to avoid overwriting module name
					settings.setModuleName(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).PersistRequirementsTask_default_module_name);
				} else if (settings.getBatchmodeNamingPolicy()==ParserConfiguration.BatchModeNamingPolicy.ORIGINAL_NAME && sources.size() == 1)
				{ // For a single doc just set the module name to be the doc name
					r.setSourceName(rootRequirement.getSourceName());
					settings.setModuleName(rootRequirement.getSourceName());
				}
				
				i++;
				
			}
			// The comments of all sources are attached to the merged root, and the single persist
			// call gets all of child's remaining work.
			r.setCommentsListTmp(comments);
			persist(0, 1, r, report, settings, child.newChild(sources.size()));
		} 
		else if (ParserConfiguration.BatchMode.MULTIPLE == configuration.getBatchmode())
		{
			for (ResourceObject source : sources)
			{
				
				SubMonitor newChild = child.newChild(1);
				
				// Each source gets its own 1000-unit child wrapped in a sub progress monitor,
				// so persist always receives a non-null monitor.
				newChild.beginTask("", 1000);
				
				SubProgressMonitor s = new SubProgressMonitor(newChild, 1000, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
				ResourceData parsedData = source.getData(context);
				ObjectInputStream stream = new ObjectInputStream(parsedData.getStream());
				ParsedRequirement rootRequirement = (ParsedRequirement) stream.readObject();
				// count++ passes 0, 1, 2 and so on as the sequence, with the number of sources as
				// the total.
				persist(count++, sources.size(), rootRequirement, report, settings, s);
				
			}
		} else
		{
			// Any other batch mode is rejected as a bad request.
			throw RRSException.newBadRequestException("Invalid batchmode configuration");
		}
		// The raw monitor may be null, which SubMonitor.convert accepts but a direct call does
		// not.
		if (monitor != null)
		{
			perfLog.startTiming("subTask");
			monitor.subTask(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).PersistRequirementsTask_commiting);
		}
		// The commit runs only after every source has been persisted, so all created artifacts
		// belong to the one change set.
		perfLog.startTiming("3");
		((IStorageService) Activator.getInstance().getService(IStorageService.class)).commitChangeSet(context
				.getStorageParams().setChangeSet(cs));
		
		sub.worked(33);
		sub.subTask(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).PersistRequirementsTask_creating);
		
		// The report is serialized as UTF-8 RDF/XML and kept in the state as the operation's
		// result.
		byte[] bytes = RDFWriterUtil.serializeModelToUTF8(RDFWriterUtil.createCommonWriter(), report.toModel(), "");
		
		ResourceData reportData = new ResourceData(HttpContentTypes.RdfXml, StreamUtil.toStream(bytes));
		
		state.setReportData(reportData);
		// The state is marked COMPLETE before it is committed, so the stored state records
		// completion.
		state.changeState(OperationState.PState.COMPLETE);		
		state.commit(context);
		
		
		sub.worked(2);
		if (monitor != null)
		{
			monitor.done();
		}
		
		perfLog.endTiming();
		
		return RDMStatus.OK;
	}

	/**
	 * Builds a new strategy for each call from the output mode: FOLDER uses
	 * FlatRequirementPersistence, MODULE uses ModuleRequirementPersistence and EMBEDDED uses
	 * LinkedRequirementPersistence; any other mode throws a RuntimeException. The call's time is
	 * logged through the perf logger.
	 */
	private void persist(int seq, int total, ParsedRequirement root, OperationReport report, ParserConfiguration settings, IProgressMonitor monitor) {
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "persist");
		PersistenceStrategy o;
		switch(settings.getOutputMode()) {
		case FOLDER:
			o = new FlatRequirementPersistence();
		break;
		case MODULE:
			o = new ModuleRequirementPersistence();
		break;
		
		case EMBEDDED:
			o = new LinkedRequirementPersistence();
		break;
		default:
			throw new RuntimeException("Not supported");
		}
		
		o.persist(seq, total, report, context, settings, root, monitor);
		perfLog.endTiming();
	}


}
