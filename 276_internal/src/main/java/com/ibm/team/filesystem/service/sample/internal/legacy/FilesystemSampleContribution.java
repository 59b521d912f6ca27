package com.ibm.team.filesystem.service.sample.internal.legacy;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.money.constants.SourceControl;
import com.ibm.team.calm.foundation.sample.money.constants.Team;
import com.ibm.team.calm.foundation.sample.money.constants.User;
import com.ibm.team.calm.foundation.sample.service.AbstractSampleContribution;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.calm.foundation.sample.service.SampleException;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.filesystem.common.util.LineDelimiterUtil;
import com.ibm.team.filesystem.common.util.LineDelimiterVerifier;
import com.ibm.team.filesystem.service.internal.IServerSideFileContentService;
import com.ibm.team.filesystem.service.sample.internal.Messages;
import com.ibm.team.internal.repository.rcp.streams.LengthCountingInputStream;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.ContentHashAlgorithmException;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.dto.CustomVisibility;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.PredecessorInfo;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.query.BaseWorkspaceQueryModel;
import com.ibm.team.scm.common.links.ChangeSetLinks;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Create a set of SCM streams and workspaces based on sample data located in this
 * plugin.
 * 
 * - Change set folders have a properties file in the folder describing the creator,
 *   comment, time offset and links of the change set.
 * - Ordering of streams, workspaces and change sets is read from their properties files.
 * - We support creating streams and workspaces
 * - We support doing something after a change set is created: baselines, snapshots or suspends.
 * - We support resuming a change set before creating a change set.
 * - We create a baseline for a stream when one is named in its properties
 * - We create links via OSLC
 * - We impersonate the creator of each change set
 * - We handle binary/text files -- this is done via reading the file twice, one to scan
 *   content for a line delimiter, and a second time to store it
 * - A directory without children is created as an empty folder.
 */
public class FilesystemSampleContribution extends AbstractSampleContribution {
	private static final String
		// ordering number used to sort the streams and workspaces
		PROP_STREAM_ORDERING = "stream.ordering",
		PROP_WORKSPACE_ORDERING = "workspace.ordering",
		
		// a seed to a stream is the name in the Source Control enum
		PROP_STREAM_SEED = "stream.seed",
		PROP_WORKSPACE_SEED = "workspace.seed",
		
		
		// Name of the baseline to create when creating a stream
		PROP_STREAM_BASELINE = "stream.baseline",
		
		// Name of the stream or workspace
		PROP_STREAM_NAME = "stream.name",
		PROP_WORKSPACE_NAME = "workspace.name",
		
		// Owner of the stream (project or team area id) or of the workspace
		// (id from the users list enum)
		PROP_STREAM_OWNER = "stream.owner",
		PROP_WORKSPACE_OWNER = "workspace.owner",
		
		// whether or not to discard the changes in this workspace on creation
		PROP_WORKSPACE_DISCARDCHANGES = "workspace.discardchanges",
		PROP_WORKSPACE_DISCARDCHANGES_TRUE = "true",
		
		// Name of contributor (from users list enum) who creates this changeset
		PROP_CS_CREATOR = "cs.creator",
		
		// Comment for changeset
		PROP_CS_COMMENT = "cs.comment",
		
		// Time offset of changeset from now, specified as a number of hours.
		PROP_CS_TIME_OFFSET = "cs.time-offset",
		
		// Whitespace separated ids of the artifacts the changeset is linked to.
		PROP_CS_LINKS = "cs.links",
		
		// Whenever a CS is created by this tool, we can "do something after"
		// it is created. What is done is defined by prop value. Possible
		// options:
		//   suspend
		//   baseline <name of baseline>
		//   snapshot <id of artifact> | <name of snapshot>
		PROP_CS_AFTER = "cs.after",
		PROP_CS_AFTER_SUSPEND_VALUE = "suspend",
		PROP_CS_AFTER_BASELINE_VALUE = "baseline",
		PROP_CS_AFTER_SNAPSHOT_VALUE = "snapshot",
		
		// Sometimes we want to do an operation before creating a change set.
		// The supported operation is:
		//   resume <portable name of CS to resume>
		PROP_CS_BEFORE = "cs.before",
		CS_BEFORE_RESUME_VALUE_START = "resume ",
		
		// ordering number used to sort the changesets
		PROP_CS_ORDERING = "cs.ordering";
	
	// Location of where we store our content to create
	private static final String
		BASE = "content", // base coordinate
		MTM_SAMPLE_NAME = "money-that-matters";
	
	// Name of the folder that has the contents of the change set. It is a
	// child of the folder that has the change set description.
	private static final String
		VERSIONABLES = "versionables";
	
	/** Names of the components created for the sample */
	private static final String[] COMPONENT_NAMES = new String[] {
		Messages.FilesystemSampleContribution_COMPENT_0,
		Messages.FilesystemSampleContribution_COMPENT_1,
		Messages.FilesystemSampleContribution_COMPENT_2,
		Messages.FilesystemSampleContribution_COMPENT_3,
		Messages.FilesystemSampleContribution_COMPENT_4,
		Messages.FilesystemSampleContribution_COMPENT_5,
		Messages.FilesystemSampleContribution_COMPENT_6,
		Messages.FilesystemSampleContribution_COMPENT_7
	};
	
	private static final String
		FILE_CS = "cs.properties",
		FILE_STREAM = "stream.properties",
		FILE_WORKSPACE = "workspace.properties";
	
	// various text files we need to handle line delimiter conversion for
	private static final String[] TEXT_SUFFIXES =
	{
    	".gph",
    	".websettings",
    	".factorypath",
    	".java",
    	".bat",
    	".project",
    	".classpath",
    	".jazzignore",
    	".jsp",
    	".jtpl",
    	".xml",
    	".css",
    	"MANIFEST.MF",
    	".properties"
	};
	
	private static final boolean
		DEBUG = false;
	
	private static final String
		UTF_8 = "UTF-8";

	private static final int
		ONE_HOUR = 1000 * 60 * 60;
	
	public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		// create content for our source control
		if (context.getArtifact(SourceControl.STREAM_JKE_BANKING_INTEGRATION) == null) {
			createSampleStreams(context, MTM_SAMPLE_NAME, SubMonitor.convert(monitor));
		}
	}

	private void createSampleStreams(ISampleContext context, String sampleName, SubMonitor monitor) throws TeamRepositoryException {
		monitor = SubMonitor.convert(monitor, Messages.FilesystemSampleContribution_CREATING_SCM_ITEMS_TASK, 20);
		
		// base & seeding for everything else
		debug("Starting sample creation for", sampleName);
		IScmService scm = getService(IScmService.class);
		IScmQueryService scmQuery = getService(IScmQueryService.class);
		
		IProjectArea pa = (IProjectArea) context.resolveArtifact(Project.RTC_JKE_BANKING);
		
		// query all the streams in this project area and get rid of them
		IWorkspaceSearchCriteria searchExistingStreams = IWorkspaceSearchCriteria.FACTORY.newInstance();
		searchExistingStreams.setKind(1);
		searchExistingStreams.getFilterByOwnerOptional().addAll(Collections.singleton(pa));
		ItemQueryResult result = scmQuery.findWorkspaces(searchExistingStreams, 10, null);
		for (Object stream : result.getItemHandles()) {
			if (stream instanceof IWorkspaceHandle) {
				scm.deleteWorkspace((IWorkspaceHandle) stream, null, null);
			}
		}
		
		IComponent[] comps = createComponents(pa, monitor.newChild(1));
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		
		// get list of all files in the base directory
		String streamRoot = BASE + '/' + sampleName + '/';
		Enumeration<String> streamDirs = bundle.getEntryPaths(streamRoot);
		if (streamDirs == null) {
			throw new SampleException(NLS.bind("No child entries in {0} - the jar file may have been built without directory entries", streamRoot)); //$NON-NLS-1$
		}
		
		TreeSet<SampleData> ordered = new TreeSet<SampleData>(new SampleDataComparator());
		while (streamDirs.hasMoreElements()) {
			SampleData sample = new SampleData(context);
			sample.fComponents = comps;
			sample.fDirectory = streamDirs.nextElement();
			
			// read in basic property file
			String propPath = sample.fDirectory + FILE_STREAM;
			URL desc = getLocalizedEntry(propPath, bundle, Locale.getDefault());
			
			if (desc == null) {
				sample.fIsWorkspace = true;
				propPath = sample.fDirectory + FILE_WORKSPACE;
				desc = getLocalizedEntry(propPath, bundle, Locale.getDefault());
				if (desc == null)
					throw new SampleException(NLS.bind("Could not find stream/workspace description at {0}", propPath)); //$NON-NLS-1$
			}
			
			try {
				InputStream in = desc.openStream();
				try {
					sample.fProperties = new Properties();
					sample.fProperties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
			
			// figure out ordering
			if (sample.fIsWorkspace && sample.fProperties.containsKey(PROP_WORKSPACE_ORDERING)) {
				sample.fOrdering = Integer.parseInt(sample.fProperties.getProperty(PROP_WORKSPACE_ORDERING).trim());
			} else if (sample.fProperties.containsKey(PROP_STREAM_ORDERING)) {
				sample.fOrdering = Integer.parseInt(sample.fProperties.getProperty(PROP_STREAM_ORDERING).trim());
			}
				
			ordered.add(sample);
		}
		
		// create the streams and workspaces, in order
		for (SampleData sample : ordered) {
			String id = new Path(sample.fDirectory).lastSegment();
			IArtifactIdentifier<?> artifactId = SourceControl.byId(id);
			
			IWorkspaceHandle seed = resolveSeed(sample);
			IContributorHandle loggedInUser = getAuthenticatedContributor();
			sample.fWorkspace = scm.createWorkspace(loggedInUser, sample.fDirectory + " Scratch Workspace", "Scratch workspace used to generate artifacts for SCM sample", null, null, seed, null, null, null).getWorkspace(); //$NON-NLS-1$ //$NON-NLS-2$
			
			List<IChangeSet> changeSets = visitChangeSets(sample, new IChangeSetVisitor() {
				
				public IChangeSet visit(final SampleData sample, final Bundle bundle, final String csNick, final Properties props, SubMonitor mon) throws IOException, TeamRepositoryException {
					// create it
					String creatorName = props.getProperty(PROP_CS_CREATOR); 
					IContributor creator = (IContributor) sample.fContext.resolveArtifact(User.byId(creatorName));
					if (creator == null) {
						throw new IllegalArgumentException(NLS.bind("Unknown contributor {0}", creatorName)); //$NON-NLS-1$
					}
					
					String path = csNick + FILE_CS;
					final URL desc = getLocalizedEntry(path, bundle, Locale.getDefault());
					if (desc == null) {
						throw new SampleException(NLS.bind(Messages.FilesystemSampleContribution_COULD_NOT_FIND_DESCRIPTION_ERROR, path));
					}
					
					IScmImportService service = getService(IScmImportService.class);
					IImpersonationService impersonatingService = getService(IImpersonationService.class);
					IChangeSet changeSet;
					try {
						changeSet = (IChangeSet) impersonatingService.callAs(creator, new Callable<IChangeSet>() {
							public IChangeSet call() throws Exception {
								return createChangeSet(sample, bundle, desc, csNick, props, mon);
							}
						});
						addLinks(sample, desc, props, changeSet, mon);
						
						// handle suspend if needed
						impersonatingService.callAs(creator, new Callable<IChangeSet>() {
							public IChangeSet call() throws Exception {
								String csName = findCsName(csNick);
								runAfter(sample, bundle, sample.fDirectory, csName, props, changeSet);
								return null;
							}
						});
					}
					catch (ExecutionException e) {
						throw new TeamRepositoryException(e);
					}
					return changeSet;
				}
			}, monitor.newChild(17));
			
			// if it is a workspace, we aren't done
			if (sample.fIsWorkspace) {
				IWorkspace workspace = makeWorkspaceFromStream(sample, monitor);	
				// discard the workspace's changes if requested
				if (PROP_WORKSPACE_DISCARDCHANGES_TRUE.equals(sample.fProperties.getProperty(PROP_WORKSPACE_DISCARDCHANGES))) {
					IChangeSet[] csArray = changeSets.toArray(new IChangeSet[changeSets.size()]);
					scm.discardChangeSets(workspace, false, csArray, null, null, null);
				}			
				sample.fContext.putArtifact(
					artifactId, new OSLCReference(Location.itemLocation(workspace, getRequestRepositoryURL()).toAbsoluteUri(), workspace.getName()));
			} else {
				// make proper configuration of the new stream
				monitor.setTaskName(Messages.FilesystemSampleContribution_CREATING_STREAM_TASK);
				IWorkspace stream = makeStream(sample, monitor.newChild(1));
				sample.fContext.putArtifact(
					artifactId, new OSLCReference(Location.itemLocation(stream, getRequestRepositoryURL()).toAbsoluteUri(), stream.getName()));
			}
			
			// delete our scratch workspace
			monitor.setTaskName(Messages.FilesystemSampleContribution_DELETING_SCRATCH_WORKSPACE_TASK);
			scm.deleteWorkspace(sample.fWorkspace, null, null);
		}
		monitor.done();
	}
	
	private URL getLocalizedEntry(String propPath, Bundle bundle, Locale locale) {
			URL result = null;
			for (String path : getPossiblePaths(propPath, locale)) {
				result = bundle.getEntry(path);
				if (result != null) {
					break;
				}
			}
			return result;
	}

	private List<String> getPossiblePaths(String path, Locale locale) {
			int fileExtensionStartIndex = path.lastIndexOf('.');
			String filenameWithoutExtension = path.substring(0, fileExtensionStartIndex);
			String extension = path.substring(fileExtensionStartIndex);

			StringBuilder builder = new StringBuilder(filenameWithoutExtension);
			List<String> result = new LinkedList<String>();
			String[] ids = {locale.getLanguage(), locale.getCountry(), locale.getVariant()}; 
			
			// the unlocalized path is the last fallback
			result.add(builder.toString()+extension);
			for (String id : ids) {
					// more specific paths go to the front
					if (id != null && id.length() > 0) {
							builder.append('_').append(id);
							result.add(0, builder.toString()+extension);
					}
			}
			
			return result;
	}

		private IWorkspaceHandle resolveSeed(SampleData sample) throws TeamRepositoryException {
		String seed;
		if (sample.fIsWorkspace)
			seed = sample.fProperties.getProperty(PROP_WORKSPACE_SEED);
		else
			seed = sample.fProperties.getProperty(PROP_STREAM_SEED);
		if (seed == null)
			return null;
		
		IWorkspaceHandle item = (IWorkspaceHandle) sample.fContext.resolveArtifact(new StringId<IWorkspaceHandle>(seed));
		if (item == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.FilesystemSampleContribution_STREAM_1_ERROR, seed, sample.fDirectory));
		}
		return item;
	}

	private IWorkspace makeStream(SampleData sample, SubMonitor monitor) throws TeamRepositoryException {
		IScmService scm = getService(IScmService.class);
		IProjectArea pa = (IProjectArea) sample.fContext.resolveArtifact(Project.RTC_JKE_BANKING);
		IWorkspace stream = findOrCreateStream(sample, scm, pa, true);
		
		// add components from the scratch workspace
		ComponentEntry[] comps = scm.getComponentEntries(sample.fWorkspace, null);
		IComponentOpDescriptor[] ops = new IComponentOpDescriptor[comps.length];
		for (int j = 0; j < comps.length; j++) {
			ops[j] = IComponentOpDescriptor.FACTORY.addComponent(comps[j].getComponent(), sample.fWorkspace, false);
		}
		scm.updateComponents(stream, null, ops, true, null, null, null);
		
		// create a baseline if one is named
		String baselineId = sample.fProperties.getProperty(PROP_STREAM_BASELINE);
		if (baselineId != null) {
			scm.createBaselineSet2(stream, new IComponentHandle[] { }, baselineId, "", 1, null, null, null); //$NON-NLS-1$
		}
		monitor.done();
		
		return stream;
	}

	private IWorkspace makeWorkspaceFromStream(SampleData sample,
			SubMonitor monitor) throws TeamRepositoryException {
		
		String workspaceName = sample.fProperties.getProperty(PROP_WORKSPACE_NAME); //$NON-NLS-1$
		if (workspaceName == null) {
			throw new SampleException(NLS.bind("Missing workspace name property in properties for {0}", sample.fDirectory)); //$NON-NLS-1$
		}
		
		String workspaceOwner = sample.fProperties.getProperty(PROP_WORKSPACE_OWNER); //$NON-NLS-1$
		if (workspaceOwner == null) {
			throw new SampleException(NLS.bind("Missing workspace owner property in properties for {0}", sample.fDirectory)); //$NON-NLS-1$
		}
		
		String workspaceFlow = sample.fProperties.getProperty(PROP_WORKSPACE_SEED);
		if (workspaceFlow == null) {
			throw new SampleException(NLS.bind("Missing workspace seed property in properties for {0}", sample.fDirectory)); //$NON-NLS-1$
		}
		
		IScmService scm = getService(IScmService.class);
		IContributor user = (IContributor) sample.fContext.resolveArtifact(User.byId(workspaceOwner));
		IWorkspaceHandle flowTarget = (IWorkspaceHandle) sample.fContext.resolveArtifact(SourceControl.byId(workspaceFlow));
		IWorkspace resultWorkspace = scm.createWorkspace(user, workspaceName, "", flowTarget, null, sample.fWorkspace, null, null, null).getWorkspace(); //$NON-NLS-1$ //$NON-NLS-2$
		scm.setWorkspaceVisibility(resultWorkspace, CustomVisibility.PUBLIC_LITERAL, null, null, null);
					
		return resultWorkspace;
	}

	private IWorkspace findOrCreateStream(SampleData sample, IScmService scm,
			final IProjectArea pa, boolean forceCreate) throws TeamRepositoryException {
		String streamName = sample.fProperties.getProperty(PROP_STREAM_NAME);
		if (streamName == null) {
			throw new SampleException(NLS.bind("Missing stream name property in properties for {0}", sample.fDirectory)); //$NON-NLS-1$
		}
		
		String streamOwner = sample.fProperties.getProperty(PROP_STREAM_OWNER);
		if (streamOwner == null) {
			throw new SampleException(NLS.bind("Missing stream owner property in properties for {0}", sample.fDirectory)); //$NON-NLS-1$
		}
		
		// If we can find a stream that already matches, use it. This is done
		// by looking for the only stream owned by the team areas of the
		// project area; if it has exactly one component, we drop that
		// component and set its name
		IWorkspaceHandle candidate = forceCreate ? null :
				(IWorkspaceHandle) getService(ITransactionService.class).runInTransaction(true, new ITransactionRunnable<IWorkspaceHandle>() {
				public IWorkspaceHandle run() throws TeamRepositoryException {
					// query all the streams owned by the team areas
					BaseWorkspaceQueryModel.WorkspaceQueryModel root = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
					IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);
					IItemHandleInputArg[] owners = new IItemHandleInputArg[pa.getTeamAreas().size()]; 
					Object[] params = new Object[owners.length + 1];
					
					// one parameter for each team area
					int i = 0;
					for (; i < owners.length; i++) {
						owners[i] = query.newItemHandleArg();
						params[i] = pa.getTeamAreas().get(i);
					}
					params[i++] = true;
					query.filter(root.owner()._in(owners)._and(root.stream()._eq(query.newBooleanArg())));
					
					IServerQueryService qs = getService(IServerQueryService.class);
					IItemQueryResult queryItems = qs.queryItems(query, params);
					try {
						// just in case...
						if (!queryItems.hasNext())
							return null;
						
						IWorkspaceHandle candidate = (IWorkspaceHandle) queryItems.nextHandle();
						if (queryItems.hasNext())
							return null;
						
						return candidate;
					} finally {
						queryItems.close();
					}
				}});
		
		IWorkspace stream = null;
		if (candidate != null) {
			ComponentEntry[] entries = scm.getComponentEntries(candidate, null);
			if (entries.length == 1) {
				// fetch the full stream
				stream = (IWorkspace) getService(IRepositoryItemService.class).fetchItem(candidate, IRepositoryItemService.COMPLETE);
				
				// reset its components
				IComponentOpDescriptor[] ops = new IComponentOpDescriptor[] {
					IComponentOpDescriptor.FACTORY.dropComponent(entries[0].getComponent(), false)	
				};
				scm.updateComponents(stream, null, ops, true, null, null, null);
				
				// and change its name
				scm.setWorkspaceName(candidate, streamName, null, null);
			}
		}
		
		if (stream == null) {
			// the owner is a project area or a team area
			Object o = Project.byId(streamOwner);
			if (o == null) {
				o = Team.byId(streamOwner);
			}
			
			if (o == null) {
				throw new SampleException(NLS.bind("Unable to resolve stream owner for {0}", sample.fDirectory)); //$NON-NLS-1$
			}
			
			stream = scm.createStream((IProcessAreaHandle) sample.fContext.resolveArtifact((IArtifactIdentifier) o), streamName, "", null, null).getWorkspace(); //$NON-NLS-1$			
			String streamFlow = sample.fProperties.getProperty(PROP_STREAM_SEED);
			if (streamFlow != null) {
				IWorkspace flowTarget = (IWorkspace) sample.fContext.resolveArtifact(SourceControl.byId(streamFlow));
				FlowEntry addEntry = ScmFactory.eINSTANCE.createFlowEntry();
				addEntry.setFlags(1);
				addEntry.setTargetWorkspace(flowTarget);
				
				FlowEntry dropEntry = ScmFactory.eINSTANCE.createFlowEntry();
				dropEntry.setFlags(2);
				dropEntry.setTargetWorkspace(flowTarget);
				
				scm.setWorkspaceFlows(stream, new FlowEntry[] { addEntry },
						new FlowEntry[] { dropEntry }, ScmFactory.eINSTANCE.createCurrentFlows(),
						new IComponentHandle[] { }, new CurrentFlows[] { }, null, null);
			}
		}
		
		return stream;
	}

	private IComponent[] createComponents(IProjectArea owner, SubMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.FilesystemSampleContribution_CREATING_COMPONENTS_TASK, COMPONENT_NAMES.length);
		IScmService scm = getService(IScmService.class);
		IComponent[] comps = new IComponent[COMPONENT_NAMES.length];
		for (int i = 0; i < COMPONENT_NAMES.length; i++) {
			comps[i] = scm.createComponent(COMPONENT_NAMES[i], owner, null, null);
			monitor.worked(1);
		}
		return comps;
	}

	private List<IChangeSet> visitChangeSets(SampleData sample, IChangeSetVisitor visitor, SubMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.FilesystemSampleContribution_CREATING_CS_TASK, 100);
		List<IChangeSet> changesets = new ArrayList<IChangeSet>();
		final Bundle bundle = FrameworkUtil.getBundle(getClass());
		
		// make our properties
		try {
			// use this to sort our properties
			SortedSet<ChangeSetData> ordered;
			monitor.subTask(Messages.FilesystemSampleContribution_LOADING_SIMPLE_DATA_TASK);
			{
				Enumeration<String> changeSets = bundle.getEntryPaths(sample.fDirectory);
				if (changeSets == null) {
					throw new SampleException(NLS.bind("No child entries in {0} - the jar file may have been built without directory entries", sample.fDirectory)); //$NON-NLS-1$
				}
				ordered = new TreeSet<ChangeSetData>(new ChangeSetDataComparator());
				while (changeSets.hasMoreElements()) {
					String csName = changeSets.nextElement();
					if (csName.endsWith(".properties")) { //$NON-NLS-1$
						// properties file, not a change set folder
						continue;
					}
					String path = csName + FILE_CS;
					
					final URL desc = getLocalizedEntry(path, bundle, Locale.getDefault());
					if (desc == null) {
						throw new SampleException(NLS.bind("Could not find changeset description at {0}", path)); //$NON-NLS-1$
					}
					
					InputStream in = desc.openStream();
					Properties props;
					try {
						props = new Properties();
						props.load(in);
					} finally {
						in.close();
					}

					ChangeSetData data = new ChangeSetData(csName, sample.fContext);
					data.fProperties = props;
					
					// figure out ordering
					if (data.fProperties.containsKey(PROP_CS_ORDERING)) {
						data.fOrdering = Integer.parseInt(data.fProperties.getProperty(PROP_CS_ORDERING).trim());
					}
					
						
					ordered.add(data);
				}
			}
			
			monitor.setWorkRemaining(ordered.size() * 10);
			
			// go in order to create our changesets
			for (ChangeSetData cs : ordered) {
				monitor.newChild(1).beginTask(Messages.FilesystemSampleContribution_READING_CHANGE_SET_TASK, 1);
				IChangeSet changeset = visitor.visit(sample, bundle, cs.fId, cs.fProperties, monitor.newChild(1));
				changesets.add(changeset);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		return changesets;
	}
	
	private String findProp(URL file, Properties props, String key)
			throws SampleException {
		String val = props.getProperty(key);
		if (val == null) {
			throw new SampleException(NLS.bind("{0} missing property \"{1}\". Known properties: {2}", file, key, props.keySet()));
		}
		return val;
	}

	private IChangeSet createChangeSet(SampleData sample, Bundle bundle, URL desc,
			String csPath, Properties props, SubMonitor monitor) throws IOException, TeamRepositoryException {
		debug("\n\n------------------------------------------------------------------\nCreating change set in", csPath); //$NON-NLS-1$
		monitor.beginTask(null, 21);
		monitor.subTask(Messages.FilesystemSampleContribution_CREATING_SINGLE_CS_TASK);
		String csName = findCsName(csPath);
		IArtifactIdentifier<?> artifactId = new ChangeSetIdentifier<IChangeSetHandle>(csName);
		
		// create it
		String creatorName = findProp(desc, props, PROP_CS_CREATOR); 
		IContributor creator = (IContributor) sample.fContext.resolveArtifact(User.byId(creatorName));
		if (creator == null) {
			throw new IllegalArgumentException(NLS.bind("Unknown contributor {0}", creatorName)); //$NON-NLS-1$
		}
		
		String comment = findProp(desc, props, PROP_CS_COMMENT); 
		
		String compName = findComponentForCsPath(csPath);
		IComponent comp = findComponent(sample, desc, compName);
		
		// make sure the workspace has the component
		ensureWorkspaceHasComponent(sample, comp, monitor.newChild(1));
		monitor.worked(1);
		
		// handle the "before" -- resume
		runBefore(sample, bundle, sample.fDirectory, csName, props);
			
		// offset from now, in hours
		long offset;
		try {
			offset = Integer.parseInt(findProp(desc, props, PROP_CS_TIME_OFFSET).trim()) * ONE_HOUR;
		} catch (NumberFormatException e) {
			throw new SampleException(NLS.bind("{0} time offset can''t be parsed", desc)); //$NON-NLS-1$
		}
		
		// fuzz it a little
		offset -= ((double) ONE_HOUR) * Math.random();
		
		monitor.subTask(Messages.FilesystemSampleContribution_STORING_CONTENT_ERROR);
		ICommitParameter cp = ICommitParameter.FACTORY.create();
		HashMap<IPath, IFolderHandle> ancestors = new HashMap<IPath, IFolderHandle>();
		IPath withVersionables = new Path(csPath);
		withVersionables = withVersionables.append(VERSIONABLES);
		buildCommitParameter(sample, bundle, withVersionables.toPortableString(), new Path("/"), comp, cp, ancestors, csName, monitor.newChild(18)); //$NON-NLS-1$
				
		IScmImportService svc = getService(IScmImportService.class);
		IChangeSet cs = (IChangeSet) svc.importChangeSet(sample.fWorkspace, comp, comment, cp, System.currentTimeMillis() + offset, creator, null, null).getItem();
		sample.fContext.putArtifact(artifactId, new OSLCReference(Location.itemLocation(cs, getRequestRepositoryURL()).toAbsoluteUri(),
				cs.getComment()));
		return cs;
	}

	private void ensureWorkspaceHasComponent(SampleData sample,
			IComponent comp, SubMonitor newChild)
			throws TeamRepositoryException {
		IScmService scm = getService(IScmService.class);
		
		IComponentHandle[] comps = scm.getComponentsForWorkspace(sample.fWorkspace, null);
		for (IComponentHandle candidate : comps) {
			if (comp.sameItemId(candidate))
				return;
		}
		
		scm.updateComponents(sample.fWorkspace, null, new IComponentOpDescriptor[] {
			IComponentOpDescriptor.FACTORY.addComponent(comp, false)	
		}, true, null, null, null);
	}
	
	
	private void addLinks(SampleData sample, URL desc, Properties props, IChangeSet cs, SubMonitor newChild) throws TeamRepositoryException {
		String allLinks = findProp(desc, props, PROP_CS_LINKS);
		IScmService scm = getService(IScmService.class);
		
		for (String link : allLinks.split("\\s+")) { //$NON-NLS-1$
			link = link.trim();
			if (link.length() == 0)
				continue;
			OSLCReference ref = sample.fContext.getArtifact(new StringId<ChangeSetIdentifier>(link));
			if (ref == null) {
				debug("No artifact for", link); //$NON-NLS-1$
				continue;
			}
			
			scm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", sample.fWorkspace, cs, //$NON-NLS-1$
				new String[] {
					ref.getResourceURI().toString()
				},
				new String[] {
					ref.getLabel()	
				},
				new String[] {
					ChangeSetLinks.serializeExtraInfo(getPublicRepositoryURL(), 
							getService(IRepositoryItemService.class).getRepositoryRoot().getItemId())
				},
				new String[] {
					"text/html"	//$NON-NLS-1$
				},
				true, false, null);
		}
	}

	private void runAfter(SampleData sample, Bundle bundle, String root, String csName,
			Properties props, IChangeSet cs) throws TeamRepositoryException {
		String after = props.getProperty(PROP_CS_AFTER);
		if (after == null)
			return;
		after = after.trim();
		
		if (PROP_CS_AFTER_SUSPEND_VALUE.equals(after)) {
			debug("Suspending", csName);
			IScmService svc = getService(IScmService.class);			
			svc.suspend(sample.fWorkspace, new IChangeSetHandle[] {cs}, null, null, null);
		} else if (after.startsWith(PROP_CS_AFTER_BASELINE_VALUE)) {
			debug("Baselining after", csName);
			String baselineName = after.substring(PROP_CS_AFTER_BASELINE_VALUE.length()).trim();
			IScmService svc = getService(IScmService.class);
			svc.createBaseline(sample.fWorkspace, cs.getComponent(), baselineName, "", null, null, null); //$NON-NLS-1$
		} else if (after.startsWith(PROP_CS_AFTER_SNAPSHOT_VALUE)) {
			debug("Snapshot after", csName);
			String[] snapshotValues = after.substring(PROP_CS_AFTER_SNAPSHOT_VALUE.length()).trim().split("\\|");
			if (snapshotValues.length == 2) {
				// first is the <id>, second the name of the snapshot
				String id = snapshotValues[0].trim();
				SourceControl snapshot = SourceControl.byId(id);
				String name = snapshotValues[1].trim();
				
				IScmService svc = getService(IScmService.class);
				WorkspaceItemListResult result = svc.createBaselineSet2(sample.fWorkspace, new IComponent[0], name, "", 1, null, null, null); //$NON-NLS-1$
				if (!result.getItems().isEmpty()) {
					IBaselineSet set = (IBaselineSet) result.getItems().get(0);
					sample.fContext.putArtifact(snapshot, new OSLCReference(Location.itemLocation(set, getRequestRepositoryURL()).toAbsoluteUri(), set.getName()));
				}				
			}
		} else {
			throw new SampleException(NLS.bind("Unknown operation after creating changeset \"{0}\"", after)); //$NON-NLS-1$
		}
	}

	private void runBefore(SampleData sample, Bundle bundle, String root, String csName,
			Properties props) throws TeamRepositoryException {
		String before = props.getProperty(PROP_CS_BEFORE);
		if (before == null)
			return;
		before = before.trim();
		if (before.length() == 0)
			return;
		
		if (before.startsWith(CS_BEFORE_RESUME_VALUE_START)) {
			String toResume = before.substring(CS_BEFORE_RESUME_VALUE_START.length()).trim();
			debug("Running resume");
			IScmService svc = getService(IScmService.class);
			IChangeSet cs = (IChangeSet) sample.fContext.resolveArtifact(new ChangeSetIdentifier<IChangeSetHandle>(toResume));
			svc.resume(sample.fWorkspace, 0, new IChangeSetHandle[] { cs }, null, null, null);
		} else {
			throw new SampleException(NLS.bind("Don''t know how to handle cs.before value of: {0}", before));
		}
	}

	/**
	 * Walk the root presented and add all the contained versionables to
	 * commit parameter. Path to the building, rooted at the component root
	 * is current, where it is seeded with "/".
	 */
	private void buildCommitParameter(SampleData sample, Bundle bundle, String base, IPath current,
			IComponent comp, ICommitParameter cp, HashMap<IPath, IFolderHandle> ancestors,
			String csName, SubMonitor newChild)
		throws TeamRepositoryException, IOException {
		Enumeration<String> entries = bundle.getEntryPaths(base + current.toPortableString());
		if (entries == null) {
			// it is an empty directory, create it
			findOrCreateFolder(sample, comp, ancestors, cp, current);
			return;
		}

		while (entries.hasMoreElements()) {
			String entry = entries.nextElement();
			Path path = new Path(entry.substring(base.length()));
			IPath parentPath = path.removeLastSegments(1);
			IFolderHandle parent = findOrCreateFolder(sample, comp, ancestors, cp, parentPath);
			boolean isNewParent = ancestors.containsKey(parentPath);
			
			URL entryUrl = bundle.getEntry(entry);
			boolean isDirectory = true;
			try {
				isDirectory = entry.endsWith("/"); //$NON-NLS-1$
				
				PushbackInputStream in = new PushbackInputStream(entryUrl.openStream());
				try {
					if (!isDirectory) {
						FileContent content = createFileContent(sample, in, entryUrl);
						
						buildFileCommitParameter(sample, comp, cp, parent, isNewParent, path.lastSegment(), content, csName);
					}
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						// nothing we can do here
					}
				}
			}
			catch (IOException exc) {
				// if it throws, we just keep on going - empty directory
			}
			
			if (!isDirectory)
				continue;
			
			// recurse into the directory
			buildCommitParameter(sample, bundle, base, current.append(path.lastSegment()), comp, cp, ancestors, csName, newChild);
		}
	}
	
	private void buildFileCommitParameter(SampleData sample, IComponent comp, ICommitParameter cp, 
			IFolderHandle parent, boolean isNewParent, String name, FileContent content, String csName)
		throws TeamRepositoryException {
		FileItem file = null;
		
		// look for an existing file item, unless its parent folder is new
		if (!isNewParent) {
			try {
				IScmService scm = getService(IScmService.class);
				ServiceConfigurationProvider config = ServiceConfigurationProvider.FACTORY.create(sample.fWorkspace, comp);
				IVersionableHandle handle = scm.configurationResolvePath(config, parent, new String[] { name }, null, null);
				if (handle != null) {
					IVersionable[] ver = scm.configurationFetch(config, new IVersionableHandle[] { handle }, IScmService.COMPLETE, null, null);
					file = (FileItem) ver[0].getWorkingCopy();					
				}
			} catch (NoSuchElementException e) {
				// it can't be found, fine
				file = null;
			}
		}
		
		if (file == null) {
			file = (FileItem) IFileItem.ITEM_TYPE.createItem();	
		}
		
		// set properties on our file item
		file.setName(name); 
		file.setParent(parent);
		String contentType = "text/text"; //$NON-NLS-1$
		file.setContentType(contentType);
		file.setContent(content);
		Date timestamp = new Date();
		file.setFileTimestamp(timestamp);
	
		// resolve any conflicts on this item
		resolveAnyConflictsOnItem(sample, comp, cp, parent, name, file, csName);
		
		// schedule change for item
		cp.addItemToSave(file);
	}

	private void resolveAnyConflictsOnItem(SampleData sample, IComponent comp,
			ICommitParameter cp, IFolderHandle parent, String name, FileItem file, String csName) throws TeamRepositoryException {
		// resolve any conflicts on this item
		IScmService scm = getService(IScmService.class);
		for (IItemConflictReport rpt : scm.conflictReport(sample.fWorkspace, null, null).conflicts()) {
			if (rpt.item().sameItemId(file)) {
				// this is a problem, resolve as merge
				PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
				info.setItemId(file.getItemId());
				info.setPredecessor(rpt.getOriginalSelectedContributorState());
				info.setMergePredecessor(rpt.getProposedContributorState());
				if (!info.isValid())
					throw new IllegalArgumentException("MarkAsMerge operation malformed.");
				debug("Resolving conflict on", name, "in", csName); //$NON-NLS-1$ //$NON-NLS-2$
				cp.addPredecessorInformation(info);
			}
		}
	}

	private boolean hasTextSuffix(URL url) {
		String urlText = url.toExternalForm();
		for (String suffix : TEXT_SUFFIXES) {
			if (urlText.endsWith(suffix))
			    return true;
		}
		return false;
	}

	/**
	 * Wrap an input stream to handle isText and lineDelim needed.
	 */
	private InputStream wrapForLineDelimConversion(InputStream in, boolean isText,
			FileLineDelimiter delim) throws IOException {
		if (isText && delim != FileLineDelimiter.LINE_DELIMITER_NONE) {
			LineDelimiterVerifier converter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, UTF_8, delim);
			return new ReaderToInputStream(converter);
		} else {
			return in;
		}
	}

	/**
	 * Compute the line delimiters, hash and size of the file at the url
	 * and store its content.
	 */
	private FileContent createFileContent(SampleData sample, InputStream in, URL url) throws TeamRepositoryException {
		FileContent content = FilesystemFactory.eINSTANCE.createFileContent();
		content.setPredecessorHint(null);
		content.setCharacterEncoding(UTF_8);		
		
		try {
			// We need to read the file twice. Once to figure out everything
			// we need about the file, the second time to store it.
			boolean isText = hasTextSuffix(url);

			{
				if (isText) {
					LineDelimiterVerifier converter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, UTF_8, FileLineDelimiter.LINE_DELIMITER_PLATFORM);
					in = url.openStream();
					try {
						char[] buf = new char[9000];
						while (-1 != converter.read(buf)) {
							// empty
						}
						
						content.setLineDelimiter(converter.getLineDelimiter());
						content.setLineDelimiterCount(converter.getLineDelimiterCount());
					}
					finally {
						in.close();
					}
					in = wrapForLineDelimConversion(url.openStream(), isText, content.getLineDelimiter());
				} else {
					debug("Treating", url.toString(), "as binary");
					content.setLineDelimiter(FileLineDelimiter.LINE_DELIMITER_NONE);
					content.setLineDelimiterCount(0);
				}
			}
		
			// this rewraps in if in line delimiter conversion mode
			// this gets the hash and the size
			try {
				LengthCountingInputStream wrapper = new LengthCountingInputStream(in);
				content.setHash(ContentHash.valueOf(wrapper));
				content.setSize(wrapper.bytesRead());
			} catch (ContentHashAlgorithmException e) {
				throw new TeamRepositoryException(e);
			} finally {
				in.close();
			}
			
			// storing the content is done by the server side content service
			in = url.openStream();
			try {
				in = wrapForLineDelimConversion(in, isText, content.getLineDelimiter());
				IServerSideFileContentService fileContentService = getService(IServerSideFileContentService.class);
				fileContentService.storeContent(content.getHash(), content.getSize(), null, content.getCharacterEncoding(), 
						content.getLineDelimiter(), content.getLineDelimiterCount(), in);
			} finally {
				in.close();
			}
			
		}
		catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
		return content;
	}
	
	private IFolderHandle findOrCreateFolder(SampleData sample, IComponent comp, HashMap<IPath, IFolderHandle> parents, ICommitParameter cp,
			IPath path) throws TeamRepositoryException  {
		if (path.segmentCount() == 0)
			return comp.getRootFolder();
		
		ServiceConfigurationProvider config = ServiceConfigurationProvider.FACTORY.create(sample.fWorkspace, comp);
		
		// use the folder if it already exists in the workspace
		IVersionableHandle potentialParent = getService(IScmService.class).configurationResolvePath(config, comp.getRootFolder(), path.segments(), null, null);
		if (potentialParent instanceof IFolderHandle)
			return (IFolderHandle) potentialParent;
		
		if (parents.containsKey(path))
			return parents.get(path);
		
		IFolder parent = (IFolder) IFolder.ITEM_TYPE.createItem();
		parent.setName(path.lastSegment());
		parent.setParent(findOrCreateFolder(sample, comp, parents, cp, path.removeLastSegments(1)));
		debug("Creating new directory", path.toPortableString());
		
		cp.addItemToSave(parent);
		parents.put(path, parent);
		return parent;
	}

	/**
	 * Find and return the portable name for the component given a commit
	 * path. It is the part of the change set folder name before the first '-'.
	 */
	private String findComponentForCsPath(String csPath) {
		String csName = new Path(csPath).lastSegment();
		return csName.split("-")[0]; //$NON-NLS-1$
	}
	
	/**
	 * We use the current path as the way to find the change set name.
	 */
	private String findCsName(String csPath) {
		return new Path(csPath).lastSegment();
	}

	private IComponent findComponent(SampleData sample, URL url, String compName) throws SampleException {
		for (IComponent comp : sample.fComponents) {
			if (compName.equals(comp.getName())) {
				return comp;
			}
		}
		throw new SampleException(NLS.bind("{0} refers to nonexistant component \"{1}\". Known components: {2}", url, compName, Arrays.toString(sample.fComponents)));
	}
	private void debug(String... messages) {
		// debug output is disabled
	}
}
