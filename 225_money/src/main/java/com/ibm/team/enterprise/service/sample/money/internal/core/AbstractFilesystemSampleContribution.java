/*
 * Builds sample source-control content from resource trees packaged inside the OSGi bundle:
 * properties files describe streams, workspaces and change sets, and each change-set directory
 * holds a "versionables" tree with the files to commit. contributeArtifacts starts the subclass's
 * stream creation only when the integration stream is not yet recorded in the shared sample
 * context. visitChangeSets reads every change-set directory's cs.properties, sorts the entries and
 * passes them one by one to a caller-supplied visitor, which can use createChangeSet.
 * createChangeSet walks the versionables tree, stores each file's content, collects new folders
 * and files in a commit parameter and imports it into the sample workspace with a back-dated
 * timestamp. Created change sets and snapshots are put into the sample context, so later steps
 * such as runBefore, runAfter and addLinks can resolve them by identifier.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import com.ibm.team.calm.foundation.sample.lpa.money.constants.Project;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.SourceControl;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Team;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.User;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.filesystem.common.util.LineDelimiterUtil;
import com.ibm.team.filesystem.common.util.LineDelimiterVerifier;
import com.ibm.team.filesystem.service.internal.IServerSideFileContentService;
import com.ibm.team.internal.repository.rcp.streams.LengthCountingInputStream;
import com.ibm.team.lpa.sample.sdk.service.AbstractSampleContribution;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.lpa.sample.sdk.service.SampleException;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.transport.IOSLCReference;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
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
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.dto.CustomVisibility;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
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

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Shared machinery for sample contributions; subclasses decide which streams to build, how a
 * string identifier maps to a source-control artifact and which extra file suffixes count as text.
 */
@SuppressWarnings("restriction")
public abstract class AbstractFilesystemSampleContribution extends AbstractSampleContribution {
	
	/**
	 * Property keys read from the sample's properties; the seed keys name the artifact a workspace
	 * or stream flows to.
	 */
	protected static final String PROP_STREAM_ORDERING = "stream.ordering"; //$NON-NLS-1$
	protected static final String PROP_WORKSPACE_ORDERING = "workspace.ordering"; //$NON-NLS-1$

	protected static final String PROP_STREAM_SEED = "stream.seed"; //$NON-NLS-1$
	protected static final String PROP_WORKSPACE_SEED = "workspace.seed"; //$NON-NLS-1$
	
	private static final String PROP_STREAM_BASELINE = "stream.baseline"; //$NON-NLS-1$
	private static final String PROP_STREAM_NAME = "stream.name"; //$NON-NLS-1$
	private static final String PROP_WORKSPACE_NAME = "workspace.name"; //$NON-NLS-1$
	private static final String PROP_STREAM_OWNER = "stream.owner"; //$NON-NLS-1$
	private static final String PROP_WORKSPACE_OWNER = "workspace.owner"; //$NON-NLS-1$
	protected static final String PROP_WORKSPACE_DISCARDCHANGES = "workspace.discardchanges"; //$NON-NLS-1$
	protected static final String PROP_WORKSPACE_DISCARDCHANGES_TRUE = "true"; //$NON-NLS-1$
	
	////////////////////////////
	//// Change Set Details ////
	protected static final String PROP_CS_CREATOR = "cs.creator"; //$NON-NLS-1$
	private static final String PROP_CS_COMMENT = "cs.comment"; //$NON-NLS-1$
	/**
	 * Parsed with Integer.parseInt, so a fractional value such as "1.5" fails and createChangeSet
	 * reports it as a SampleException.
	 */
	private static final String PROP_CS_TIME_OFFSET = "cs.time-offset"; //$NON-NLS-1$ // offset in hours, relative to current time
	
	private static final String PROP_CS_LINKS = "cs.links"; //$NON-NLS-1$
	/**
	 * Accepted cs.after values are "suspend", "baseline <name>" and "snapshot <id>|<name>", all
	 * handled by runAfter.
	 */
	private static final String PROP_CS_AFTER = "cs.after"; //$NON-NLS-1$
	private static final String PROP_CS_AFTER_SUSPEND_VALUE = "suspend"; //$NON-NLS-1$
	private static final String PROP_CS_AFTER_BASELINE_VALUE = "baseline"; //$NON-NLS-1$
	private static final String PROP_CS_AFTER_SNAPSHOT_VALUE = "snapshot"; //$NON-NLS-1$
	private static final String PROP_CS_BEFORE = "cs.before"; //$NON-NLS-1$
	/**
	 * The trailing space is part of the prefix: runBefore trims the value first, so a bare
	 * "resume" with no change-set name does not match and raises a SampleException.
	 */
	private static final String CS_BEFORE_RESUME_VALUE_START = "resume "; //$NON-NLS-1$

	/**
	 * Integer position used by ChangeSetDataComparator when visitChangeSets sorts the change-set
	 * directories.
	 */
	private static final String PROP_CS_ORDERING = "cs.ordering"; //$NON-NLS-1$

	protected static final String BASE = "content"; //$NON-NLS-1$
	protected static final String MTM_SAMPLE_NAME = "money-that-matters"; //$NON-NLS-1$
	
	/**
	 * Name of the subfolder in each change-set directory whose tree becomes the files and folders
	 * committed.
	 */
	private static final String VERSIONABLES = "versionables"; //$NON-NLS-1$
	
	protected static final String FILE_CS = "cs.properties";//$NON-NLS-1$
	protected static final String FILE_STREAM = "stream.properties";//$NON-NLS-1$
	protected static final String FILE_WORKSPACE = "workspace.properties";//$NON-NLS-1$
	
	/**
	 * Compared with endsWith against the whole URL text, so "MANIFEST.MF" matches by file name;
	 * matching files get line-delimiter detection and conversion, all others are stored as binary.
	 */
	private static final String[] TEXT_SUFFIXES = { ".gph", //$NON-NLS-1$
			".websettings", // $NON-NLS-1$
			".factorypath", // $NON-NLS-1$
			".java", //$NON-NLS-1$
			".bat", //$NON-NLS-1$
			".project", //$NON-NLS-1$
			".classpath", // $NON-NLS-1$
			".jazzignore", // $NON-NLS-1$
			".jsp", //$NON-NLS-1$
			".jtpl", //$NON-NLS-1$
			".xml", //$NON-NLS-1$
			".css", //$NON-NLS-1$
			"MANIFEST.MF", //$NON-NLS-1$
			".properties" //$NON-NLS-1$
	};

	protected static String[] ADDITIONAL_TEXT_SUFFIXES = new String[] {};

	private static final boolean DEBUG = false;

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	
	/**
	 * 3,600,000 milliseconds; createChangeSet multiplies the hour offset by it in long arithmetic.
	 */
	private static final int ONE_HOUR = 60 * 60 * 1000;

	@Override
	public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// The integration stream artifact serves as a marker that the streams exist, so repeated
		// runs skip stream creation.
		if ( context.getArtifact(SourceControl.STREAM_JKE_BANKING_INTEGRATION) == null) {
			createSampleStreams(context, MTM_SAMPLE_NAME, SubMonitor.convert(monitor));
		}
	}
	
	/**
	 * Called at most once per contributeArtifacts call, with the fixed sample name as the root
	 * directory.
	 */
	protected abstract void createSampleStreams(ISampleContext context, String streamRoot, SubMonitor monitor) throws TeamRepositoryException;

	/**
	 * Get a localized entry from the bundle, trying the most specific locale
	 * variant first and falling back to the unlocalized path.
	 *
	 * @param propPath
	 * @param bundle
	 * @param locale
	 * @return the URL of the localized entry, or null if none exists
	 */
	protected URL getLocalizedEntry(String propPath, Bundle bundle, Locale locale) {
		// With locale fr_CA and path "x/cs.properties" this tries x/cs_fr_CA.properties,
		// x/cs_fr.properties and x/cs.properties in that order and stops at the first entry the
		// bundle has.
		URL result = null;
		for (String path : getPossiblePaths(propPath, locale)) {
			result = bundle.getEntry(path);
			if (result != null) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Find all possible paths into which a localized property file may be found,
	 * most specific first.
	 * 
	 * @param path
	 * @param locale
	 * @return the candidate paths
	 */
	private List<String> getPossiblePaths(String path, Locale locale) {
		// The path must contain a '.'; without one lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		int fileExtensionStartIndex = path.lastIndexOf('.');
		String filenameWithoutExtension = path.substring(0, fileExtensionStartIndex);
		String extension = path.substring(fileExtensionStartIndex);
		StringBuilder builder = new StringBuilder(filenameWithoutExtension);
		List<String> result = new LinkedList<String>();
		String[] ids = { locale.getLanguage(), locale.getCountry(), locale.getVariant() };
		// The unlocalized path goes in first and each longer variant is inserted at index 0, so
		// the list ends up most specific first; empty locale parts are skipped, so language "de"
		// with variant "X" yields "cs_de_X".
		result.add(builder.toString() + extension);
		for (String id : ids) {
			if (id != null && id.length() > 0) {
				builder.append('_').append(id);
				result.add(0, builder.toString() + extension);
			}
		}
		return result;
	}

	/**
	 * Reads workspace.seed or stream.seed depending on whether the sample is a workspace, returns
	 * null when that key is absent, and throws when the identifier resolves to nothing in the
	 * context.
	 */
	protected IWorkspaceHandle resolveSeed(SampleData sample) throws TeamRepositoryException {
		final String seed;
		if (sample.isIsWorkspace()) {
			seed = sample.getProperties().getProperty(PROP_WORKSPACE_SEED);
		} else {
			seed = sample.getProperties().getProperty(PROP_STREAM_SEED);
		}
		if (seed == null)
			return null;
		
		IWorkspaceHandle item = (IWorkspaceHandle) sample.getContext().resolveArtifact(new StringId<IWorkspace>(seed));
		if (item == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.FilesystemSampleContribution_STREAM_1_ERROR, seed, new Object[] {
					sample.getDirectory() }));
		}
		return item;
	}

	/**
	 * Creates the stream through findOrCreateStream with forceCreate set, copies in every
	 * component of the sample workspace, then creates a baseline set named by stream.baseline when
	 * that key is present.
	 */
	protected IWorkspace makeStream(SampleData sample, SubMonitor monitor) throws TeamRepositoryException {
		IScmService scm = (IScmService) getService(IScmService.class);
		
		IProjectArea pa = (IProjectArea) sample.getContext().resolveArtifact(Project.RTC_JKE_BANKING);
		IWorkspace stream = findOrCreateStream(sample, scm, pa, true);
		
		// add the components of the sample workspace, then set the baseline
		ComponentEntry[] comps = scm.getComponentEntries(sample.getWorkspace(), null);
		// One add operation per component entry, each passing the sample workspace along with the
		// component; all are applied in a single updateComponents call.
		IComponentOpDescriptor[] ops = new IComponentOpDescriptor[comps.length];
		for (int j = 0; j < comps.length; j++) {
			ops[j] = IComponentOpDescriptor.FACTORY.addComponent(comps[j].getComponent(), sample.getWorkspace(), false);
		}
		scm.updateComponents(stream, null, ops, true, null, null, null);
		String baselineId = sample.getProperties().getProperty(PROP_STREAM_BASELINE);
		if (baselineId != null) {
			// Passed an empty component array and an empty description.
			scm.createBaselineSet(stream, new IComponentHandle[0], baselineId, "", true,
					null, null, null);
		}
		monitor.done();
		return stream;
	}
	
	protected IWorkspace makeWorkspaceFromStream(SampleData sample, SubMonitor monitor) throws TeamRepositoryException {
		// Name, owner and seed are all required; each missing key raises a SampleException naming
		// the sample directory.
		String workspaceName = sample.getProperties().getProperty(PROP_WORKSPACE_NAME);
		if (workspaceName == null) {
			throw new SampleException(NLS.bind("Missing workspace name property in properties for {0}", //$NON-NLS-1$
					sample.getDirectory()));
		}
		String workspaceOwner = sample.getProperties().getProperty(PROP_WORKSPACE_OWNER);
		if (workspaceOwner == null) {
			throw new SampleException(NLS.bind("Missing workspace owner property in properties for {0}", //$NON-NLS-1$
					sample.getDirectory()));
		}
		String workspaceFlow = sample.getProperties().getProperty(PROP_WORKSPACE_SEED);
		if (workspaceFlow == null) {
			throw new SampleException(NLS.bind("Missing workspace seed property in properties for {0}", //$NON-NLS-1$
					sample.getDirectory()));
		}
		
		IScmService scm = (IScmService) getService(IScmService.class);
		
		// The owner resolves as a user and the seed through the subclass's identifier mapping;
		// both are handed to createWorkspace together with the sample workspace.
		IContributor user = (IContributor) sample.getContext().resolveArtifact(User.byId(workspaceOwner));
		IWorkspaceHandle flowTarget = (IWorkspaceHandle) sample.getContext().resolveArtifact(
				getSourceControlArtifactById(workspaceFlow));
				
		IWorkspace resultWorkspace = scm.createWorkspace(user, workspaceName, "", //$NON-NLS-1$
				flowTarget, null, sample.getWorkspace(), null, null, null).getWorkspace();
		
		// Publish the workspace
		scm.setWorkspaceVisibility(resultWorkspace, CustomVisibility.PUBLIC_LITERAL, null, null, null);
		
		return resultWorkspace;
	}
	
	protected abstract IArtifactIdentifier getSourceControlArtifactById(String string);

	/**
	 * Name and owner properties are checked even when an existing stream is reused. With
	 * forceCreate set the query is skipped; otherwise a stream is reused only when exactly one
	 * stream owned by the project's team areas exists and it has exactly one component.
	 */
	private IWorkspace findOrCreateStream(SampleData sample, IScmService scm, final IProjectArea pa, boolean forceCreate) throws TeamRepositoryException {
		final String streamName = sample.getProperties().getProperty(PROP_STREAM_NAME);
		if (streamName == null) {
			throw new SampleException(NLS.bind("Missing stream name property in properties for {0}", //$NON-NLS-1$
					sample.getDirectory()));
		}
		
		String streamOwner = sample.getProperties().getProperty(PROP_STREAM_OWNER);
		if (streamOwner == null) {
			throw new SampleException(NLS.bind("Missing stream owner property in properties for {0}", //$NON-NLS-1$
					sample.getDirectory()));
		}
		
		IWorkspaceHandle candidate = forceCreate ? null : ((ITransactionService)getService(ITransactionService.class)).runInTransaction(true, new ITransactionRunnable<IWorkspaceHandle>() {
			
			@Override
			@SuppressWarnings("unchecked")
			public IWorkspaceHandle run() throws TeamRepositoryException {
				BaseWorkspaceQueryModel.WorkspaceQueryModel root = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
				IItemQuery query = IItemQuery.FACTORY.newInstance(root);
				
				List<ITeamAreaHandle> teamAreas = pa.getTeamAreas();
				IItemHandleInputArg[] owners = new IItemHandleInputArg[teamAreas.size()];
				// Parameters follow the query's argument order: one slot per team-area handle,
				// then the boolean for the stream flag.
				Object[] params = new Object[owners.length + 1];
				int i = 0;
				for (i = 0; i < owners.length; i++) {
					owners[i] = query.newItemHandleArg();
					params[i] = teamAreas.get(i);
				}
				// After the loop i equals owners.length, so TRUE lands in the last slot.
				params[i++] = Boolean.TRUE;
				query.filter(root.owner()._in(owners)._and(root.stream()._eq(query.newBooleanArg())));
				
				IServerQueryService qs = (IServerQueryService) getService(IServerQueryService.class);
				IItemQueryResult queryItems = qs.queryItems(query, params);
				try {
					// Returns a handle only for exactly one match; with two or more results the
					// method returns null and a new stream is created.
					if (queryItems.hasNext()) {
						IWorkspaceHandle candidate = (IWorkspaceHandle) queryItems.nextHandle();
						boolean hasNext = queryItems.hasNext();
						if (!hasNext) {
							return candidate;
						}
					} else {
						return null;
					}
				} finally {
					queryItems.close();
				}
				return null;
			}
		});
		
		IWorkspace stream = null;
		if (candidate != null) {
			ComponentEntry[] entries = scm.getComponentEntries(candidate, null);
			// A reused stream has its single component dropped and is renamed to the configured
			// name; any other component count leaves stream null, so a new stream is created.
			if (entries.length == 1) {
				stream = (IWorkspace) ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(candidate, IRepositoryItemService.COMPLETE);
				IComponentOpDescriptor[] ops = new IComponentOpDescriptor[] { IComponentOpDescriptor.FACTORY.dropComponent(
						entries[0].getComponent(), false) };
				scm.updateComponents(stream, null, ops, true, null, null, null);
				scm.setWorkspaceName(candidate, streamName, null, null);
			}
		}
		
		if (stream == null) {
			// The owner identifier is tried first as a project and then as a team; if neither
			// matches, a SampleException is thrown.
			IArtifactIdentifier owner = Project.byId(streamOwner);
			if (owner == null)
				owner = Team.byId(streamOwner);
			if (owner == null) {
				throw new SampleException(NLS.bind("Unable to resolve stream owner for {0}", sample.getDirectory())); //$NON-NLS-1$
			}
			stream = scm.createStream((IProcessAreaHandle) sample.getContext().resolveArtifact(owner), streamName, "", null, null).getWorkspace(); //$NON-NLS-1$
			
			String streamFlow = sample.getProperties().getProperty(PROP_STREAM_SEED);
			if (streamFlow != null) {
				IWorkspace flowTarget = (IWorkspace) sample.getContext().resolveArtifact(
						getSourceControlArtifactById(streamFlow));
				// accept flow to the config that this config depends on
				FlowEntry af = ScmFactory.eINSTANCE.createFlowEntry();
				af.setFlags(1);
				af.setTargetWorkspace(flowTarget);
				
				// deliver flow to the config that this config depends on
				FlowEntry df = ScmFactory.eINSTANCE.createFlowEntry();
				df.setFlags(2);
				df.setTargetWorkspace(flowTarget);
				
				// The same seed target is set as both the accepted and the delivered flow; without
				// stream.seed the new stream has no flows.
				scm.setWorkspaceFlows(stream, new IFlowEntry[] { af }, new IFlowEntry[] { df },
						ScmFactory.eINSTANCE.createCurrentFlows(), new IComponentHandle[0], new CurrentFlows[0], null, null);
			}
		}
		return stream;
	}

	/**
	 * Creates one component per name, all owned by the given project area, and returns them in the
	 * same order as the names; progress advances one unit per component.
	 */
	protected IComponent[] createComponents(IProjectArea owner, String[] componentNames, SubMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.FilesystemSampleContribution_CREATING_COMPONENTS_TASK, componentNames.length);
		
		IScmService scm = (IScmService) getService(IScmService.class);
		IComponent[] comps = new IComponent[componentNames.length];
		for (int i = 0; i < componentNames.length; i++) {
			comps[i] = scm.createComponent(componentNames[i], owner, null, null);
			monitor.worked(1);
		}
		return comps;
	}
	
	/**
	 * Returns the change sets the visitor produced, in the sorted order of their directories.
	 */
	protected List<IChangeSet> visitChangeSets(SampleData sample, IChangeSetVisitor visitor, SubMonitor progress) throws TeamRepositoryException {
		progress.beginTask(Messages.FilesystemSampleContribution_CREATING_CS_TASK, 100);
		
		final List<IChangeSet> changesets = new ArrayList<IChangeSet>();
		Bundle bundle = FrameworkUtil.getBundle(getClass());

		try {
			progress.subTask(Messages.FilesystemSampleContribution_LOADING_SIMPLE_DATA_TASK);
			@SuppressWarnings("unchecked")
			Enumeration<String> changeSets = (Enumeration<String>) bundle.getEntryPaths(sample
					.getDirectory());
			// getEntryPaths returns null when the directory has no child entries, which happens
			// when the jar lacks directory entries.
			if (changeSets == null) {
				throw new SampleException(
						NLS.bind(
								"No child entries in {0} - the jar file may have been built without directory entries", //$NON-NLS-1$
								sample.getDirectory()));
			}
			
			// gather the change set descriptions in order
			final SortedSet<ChangeSetData> ordered = new TreeSet<ChangeSetData>(new ChangeSetDataComparator());
			while (changeSets.hasMoreElements()) {
				String csName = changeSets.nextElement();
				// Files such as stream.properties beside the change-set directories are skipped;
				// every other child is treated as a change-set directory whose path ends with '/',
				// so appending FILE_CS gives "dir/cs.properties".
				if ( csName.endsWith(".properties") || csName.endsWith(".xml"))
					continue;
				
				String path = csName + FILE_CS;
				URL desc = getLocalizedEntry(path, bundle, Locale.getDefault());
				if (desc == null) {
					throw new SampleException(NLS.bind("Could not find changeset description at {0}", path));
				}
				InputStream in = desc.openStream();
				Properties props;
				try {
					props = new Properties();
					props.load(in);
				} finally {
					in.close();
				}
				
				ChangeSetData data = new ChangeSetData(csName, sample.getContext());
				data.setProperties(props);
				// A non-numeric cs.ordering throws NumberFormatException, which this method does
				// not catch.
				if (data.getProperties().containsKey(PROP_CS_ORDERING)) {
					data.setOrdering(Integer.parseInt(data.getProperties().getProperty(PROP_CS_ORDERING).trim()));
				}
				// A TreeSet keeps only one of any entries its comparator reports as equal.
				ordered.add(data);
			}
			
			// Reserves ten units per change set; each pass gives one unit to the header task and
			// one to the visitor.
			progress.setWorkRemaining(ordered.size() * 10);
			for (ChangeSetData cs : ordered) {
				progress.newChild(1).beginTask(Messages.FilesystemSampleContribution_READING_CHANGE_SET_TASK, 1);
				IChangeSet changeset = visitor.visit(sample, bundle, cs.getId(), cs.getProperties(), progress.newChild(1));
				changesets.add(changeset);
			}
			
			return changesets;
			
		} catch (IOException e) {
			// IO failures while listing or reading the descriptions are rethrown as
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Throws a SampleException listing every key that is present, which helps spot misspelled
	 * keys.
	 */
	private String findProp (URL file, Properties props, String key) throws SampleException {
		String val = props.getProperty(key);
		if (val == null) {
			throw new SampleException(NLS.bind("{0} missing property \"{1}\". Known properties: {2}", file, key, props.keySet())); //$NON-NLS-1$
		}
		return val;
	}

	protected IChangeSet createChangeSet(SampleData sample, Bundle bundle, URL desc,
			String csPath, Properties props, SubMonitor monitor) throws IOException,
			TeamRepositoryException {
		// Required keys are cs.creator, cs.comment and cs.time-offset; the creator must resolve to
		// a known user, otherwise IllegalArgumentException is thrown.
		debug ("\n\n------------------------------------------------------------------\nCreating change set in", csPath); //$NON-NLS-1$
		// Twenty-one units: one for the component check, one after it, eighteen for walking the
		// versionables tree, one unused.
		monitor.beginTask(null, 21);
		
		monitor.subTask(Messages.FilesystemSampleContribution_CREATING_SINGLE_CS_TASK);

		String csName = findCsName(csPath);
		IArtifactIdentifier artifactId = new ChangeSetIdentifier(csName);
		
		String creatorName = findProp(desc, props, PROP_CS_CREATOR);
		IContributor creator = (IContributor) sample.getContext().resolveArtifact(
				User.byId(creatorName));
		if (creator == null) {
			throw new IllegalArgumentException(NLS.bind(
					"Unknown contributor {0}", creatorName)); //$NON-NLS-1$
		}
		
		String comment = findProp(desc, props, PROP_CS_COMMENT);

		// The component name is the directory name up to its first '-', so "core-003/" selects the
		// component named "core".
		String compName = findComponentForCsPath(csPath);
		IComponent comp = findComponent(sample, desc, compName);
		// The component must be in the workspace before files are resolved in it and before the
		// import.
		ensureWorkspaceHasComponent (sample, comp, monitor.newChild(1));
		
		monitor.worked(1);
		
		// Runs before the tree is walked, so file lookups and the conflict report see the
		// workspace after any resume.
		runBefore(sample, bundle, sample.getDirectory(), csName, props);
		
		long offset;
		try {
			offset = Integer.parseInt(findProp(desc, props, PROP_CS_TIME_OFFSET).trim());
		} catch (NumberFormatException e) {
			throw new SampleException(NLS.bind("{0} time offset can''t be parsed", desc)); //$NON-NLS-1$
		}
		
		// Convert hours to milliseconds and skew the timestamp randomly
		// within the hour before the nominal timestamp, so that changesets
		// sharing the same offset are not all created at the same time
		offset *= ONE_HOUR;
		// The double product is cast back to long by the compound assignment; an offset of -48
		// gives -172,800,000 ms, and a random value of 0.5 moves it to -174,600,000, that is 48.5
		// hours before now.
		offset -= ONE_HOUR * Math.random();
		
		monitor.subTask(Messages.FilesystemSampleContribution_STORING_CONTENT_ERROR);
		
		ICommitParameter cp = ICommitParameter.FACTORY.create();
		// Folders created by this commit, keyed by path relative to the versionables root; shared
		// through the recursion so each new folder is added once.
		HashMap<IPath, IFolderHandle> ancestors = new HashMap<IPath, IFolderHandle>();
		
		IPath withVersionables = new Path(csPath);
		withVersionables = withVersionables.append(VERSIONABLES);
		// The walk starts at "<csPath>/versionables" with the current path "/", which maps to the
		// component root folder.
		buildCommitParameter(sample, bundle, withVersionables.toPortableString(), new Path(
				"/"), comp, cp, ancestors, //$NON-NLS-1$
				csName, monitor.newChild(18));

		IScmImportService svc = (IScmImportService) getService(IScmImportService.class);
		// The import stamps the change set with the current time plus the offset and attributes it
		// to the creator.
		IChangeSet cs = (IChangeSet) svc
				.importChangeSet(sample.getWorkspace(), comp, comment, cp, System.currentTimeMillis() + offset, creator,
						null, null).getItem();
		
		// Registered under the change-set name so a later change set's "resume <name>" in
		// runBefore can resolve it.
		sample.getContext().putArtifact(artifactId, new InternalOSLCReference(
				Location.itemLocation(cs, getRequestRepositoryURL()).toAbsoluteUri(), cs.getComment()));

		return cs;
	}

	/**
	 * Adds the component to the sample workspace unless the workspace
	 * already contains it.
	 * 
	 * @param sample
	 * @param comp
	 * @param newChild
	 * @throws TeamRepositoryException
	 */
	private void ensureWorkspaceHasComponent(SampleData sample, IComponent comp,
			SubMonitor newChild) throws TeamRepositoryException {
		// Compares item ids against the workspace's components and adds the component only when
		// none matches.
		IScmService scm = (IScmService) getService(IScmService.class);
		IComponentHandle[] comps = scm.getComponentsForWorkspace(sample.getWorkspace(), null);
		for (IComponentHandle candidate : comps) {
			if (comp.sameItemId(candidate))
				return;
		}
		
		scm.updateComponents(sample.getWorkspace(), null, new IComponentOpDescriptor[] {
			IComponentOpDescriptor.FACTORY.addComponent(comp, false)
		}, true, null, null, null);
	}

	protected void addLinks(SampleData sample, URL desc, Properties props, IChangeSet cs,
			SubMonitor newChild) throws TeamRepositoryException {
		// cs.links is required here; its value is split on whitespace, and empty tokens such as
		// the one a leading space produces are skipped.
		String allLinks = findProp(desc, props, PROP_CS_LINKS);
		IScmService scm = (IScmService) getService(IScmService.class);
		for (String link : allLinks.split("\\s+")) { //$NON-NLS-1$
			link = link.trim();
			if (link.length() == 0) {
				continue;
			}
			// Each token must name an artifact already in the context; unknown tokens are skipped,
			// only reaching debug.
			IOSLCReference ref = sample.getContext().getArtifact(new StringId<IOSLCReference>(link));
			if (ref == null) {
				debug("No artifact for", link); //$NON-NLS-1$
			} else {
				// Each link carries the artifact's URI and label, extra info built from the public
				// repository URL and the repository root item id, and the MIME type text/html.
				scm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", sample.getWorkspace(), cs, new String[] { ref.getResourceURI().toString() }, //$NON-NLS-1$
						new String[] { ref.getLabel() }, new String[] { ChangeSetLinks.serializeExtraInfo(
								getPublicRepositoryURL(),
								((IRepositoryItemService)getService(IRepositoryItemService.class)).getRepositoryRoot().getItemId()) }, new String[] { "text/html" }, true, false, null);//$NON-NLS-1$
			}
		}
	}

	protected void runAfter(SampleData sample, Bundle bundle, String root, String csName,
			Properties props, IChangeSet cs) throws TeamRepositoryException {
		// No cs.after key means nothing happens; any value not matching a known form throws a
		// SampleException.
		String after = props.getProperty(PROP_CS_AFTER);
		if (after == null)
			return;
		
		after = after.trim();
		// "suspend" must match exactly after trimming, while the baseline and snapshot forms match
		// by prefix.
		if (PROP_CS_AFTER_SUSPEND_VALUE.equals(after)) {
			debug("Suspending", csName); //$NON-NLS-1$
			IScmService svc = (IScmService) getService(IScmService.class);
			svc.suspend(sample.getWorkspace(), new IChangeSetHandle[] { cs }, null, null, null);
		} else if (after.startsWith(PROP_CS_AFTER_BASELINE_VALUE)) {
			debug("Baselining after", csName); //$NON-NLS-1$
			// "baseline R1" creates a baseline named "R1" on the change set's component in the
			// sample workspace.
			String baselineName = after.substring(PROP_CS_AFTER_BASELINE_VALUE.length()).trim();
			IScmService svc = (IScmService) getService(IScmService.class);
			svc.createBaseline(sample.getWorkspace(), cs.getComponent(), baselineName, "", null, //$NON-NLS-1$
					null, null);
		} else if (after.startsWith(PROP_CS_AFTER_SNAPSHOT_VALUE)) {
			debug("Snapshot after", csName); //$NON-NLS-1$
			// "snapshot s1 | Release 1" splits on '|' into id "s1" and name "Release 1"; any other
			// number of parts creates nothing and raises no error.
			String[] snapshotValues = after.substring(
					PROP_CS_AFTER_SNAPSHOT_VALUE.length()).trim().split("\\|"); //$NON-NLS-1$
			if (snapshotValues.length == 2) {
				String id = snapshotValues[0].trim();
				IArtifactIdentifier snapshot = getSourceControlArtifactById(id);
				
				String name = snapshotValues[1].trim();
				IScmService svc = (IScmService) getService(IScmService.class);
				WorkspaceItemListResult result = svc.createBaselineSet(sample.getWorkspace(),
						new IComponent[0], name, "", true, null, null, null);
				if (!result.getItems().isEmpty()) {
					IBaselineSet set = (IBaselineSet) result.getItems().get(0);
					// The new baseline set is registered under the snapshot id; an empty result
					// registers nothing.
					sample.getContext().putArtifact(snapshot, new InternalOSLCReference(
							Location.itemLocation(set, getRequestRepositoryURL()).toAbsoluteUri(), set
									.getName()));
				}
			}
		} else {
			throw new SampleException(NLS.bind("Unknown operation after creating changeset \"{0}\"", after)); //$NON-NLS-1$
		}
	}

	private void runBefore(SampleData sample, Bundle bundle, String root, String csName,
			Properties props) throws TeamRepositoryException {
		// A missing or blank cs.before does nothing; "resume X" resolves the change set registered
		// earlier under X, so X has to sort before the current change set.
		String before = props.getProperty(PROP_CS_BEFORE);
		if (before == null)
			return;
		before = before.trim();
		if (before.length() == 0)
			return;
		if (before.startsWith(CS_BEFORE_RESUME_VALUE_START)) {
			String toResume = before.substring(CS_BEFORE_RESUME_VALUE_START.length()).trim();
			debug("Running resume"); //$NON-NLS-1$
			IScmService svc = (IScmService) getService(IScmService.class);
			IChangeSet cs = (IChangeSet) sample.getContext().resolveArtifact(
					new ChangeSetIdentifier(toResume));
			svc.resume(sample.getWorkspace(), 0,
					new IChangeSetHandle[] { cs }, null, null, null);
		} else {
			throw new SampleException(NLS.bind("Don''t know how to handle cs.before value of: {0}", before)); //$NON-NLS-1$
		}
	}

	private void buildCommitParameter(SampleData sample, Bundle bundle, String base, IPath current,
			IComponent comp, ICommitParameter cp, HashMap<IPath, IFolderHandle> ancestors, String csName,
			SubMonitor newChild) throws TeamRepositoryException, IOException {

		@SuppressWarnings("unchecked")
		Enumeration<String> entries = bundle.getEntryPaths(base
				+ current.toPortableString());
		if (entries == null) {
			return;
		}
		
		while (entries.hasMoreElements()) {
			String entry = entries.nextElement();
			// Paths are made relative to the versionables root: entry "cs/versionables/src/A.java"
			// with base "cs/versionables" gives "/src/A.java" and parent "/src".
			Path path = new Path(entry.substring(base.length()));
			
			IPath parentPath = path.removeLastSegments(1);
			IFolderHandle parent = findOrCreateParent(sample, comp, ancestors, cp, parentPath);
			// Checked after findOrCreateParent, so a folder created by that call counts as new and
			// no existing file is looked up under it.
			boolean isNewParent = ancestors.containsKey(parentPath);
			
			URL entryUrl = bundle.getEntry(entry);
			
			boolean isDirectory = true;
			try {
				// The pushback wrapper lets isDirectory peek one byte and return it, so content
				// reading still starts at the first byte.
				PushbackInputStream in = new PushbackInputStream(entryUrl.openStream());
				isDirectory = isDirectory(in);
				if (!isDirectory) {
					try {
						FileContent content = createFileContent(sample, in, entryUrl);
						buildFileCommitParameter(sample, comp, cp, parent, isNewParent,
								path.lastSegment(), content, csName);
					} finally {
						try {
							in.close();
						} catch (IOException e) {
							// ignore
						}
					}
				}
			} catch (IOException e) {
				// assume we're a directory if we can't open a stream
			}
			
			if (isDirectory) {
				// Directory entries end with '/', which Path drops, so lastSegment yields the
				// folder name for the next level.
				buildCommitParameter(sample, bundle, base, current.append(path.lastSegment()), comp,
						cp, ancestors, csName, newChild);
			}
		}
	}
	
	/**
	 * A zip entry cannot be marked as being a directory. The way that we
	 * determine if we are dealing with a directory is whether or not we get an
	 * EOF on the first read (ideally, the streams we get for other files will
	 * have some content).
	 * 
	 * @param in
	 * @return true if the stream is empty
	 * @throws IOException
	 */
	private boolean isDirectory(PushbackInputStream in) throws IOException {
		int read = in.read();
		if (read == -1) {
			return true;
		}
		// Pushing the byte back means createFileContent sees the complete file.
		in.unread(read);
		return false;
	}
	
	private void buildFileCommitParameter(SampleData sample, IComponent comp, ICommitParameter cp, IFolderHandle parent, boolean isNewParent, String name, FileContent content, String csName) throws TeamRepositoryException {
		
		// Under a folder that existed before this commit, the name is resolved in the workspace's
		// configuration of the component; a match is edited through its working copy, so saving
		// adds a new state to that file.
		FileItem file = null;
		if (!isNewParent) {
			// try to find the file if it exists already
			try {
				IScmService scm = (IScmService) getService(IScmService.class);
				ServiceConfigurationProvider config = ServiceConfigurationProvider.FACTORY.create(sample.getWorkspace(), comp);
				IVersionableHandle handle = scm.configurationResolvePath(config, parent, new String[] { name }, null, null);
				if (handle != null) {
					IVersionable[] ver = scm.configurationFetch(config, new IVersionableHandle[] { handle },
							IScmService.COMPLETE, null, null);
					file = (FileItem) ver[0].getWorkingCopy();
				}
			} catch (NoSuchElementException e) {
				// A NoSuchElementException from the lookup is treated as the file not existing.
				file = null;
			}
		}
		
		if (file == null) {
			file = (FileItem) IFileItem.ITEM_TYPE.createItem();
		}
		
		file.setName(name);
		file.setParent(parent);
		// The content type is always "text/text", binary files included, and the file timestamp is
		// the current time, not the change set's offset time.
		file.setContentType("text/text"); //$NON-NLS-1$
		file.setContent(content);
		file.setFileTimestamp(new Date());
		
		resolveAnyConflictsOnItem(sample, comp, cp, parent, name, file, csName);
		cp.addItemToSave(file);
	}
	
	private void resolveAnyConflictsOnItem(SampleData sample, IComponent comp, ICommitParameter cp, IFolderHandle parent, String name, FileItem file, String csName) throws TeamRepositoryException {
		IScmService scm = (IScmService) getService(IScmService.class);
		
		// Fetches the workspace's full conflict report once per file and acts only on entries with
		// the same item id.
		IItemConflictReport[] conflictReport = scm.conflictReport(sample.getWorkspace(), null, null).conflicts();
		for (IItemConflictReport rpt : conflictReport) {
			if (rpt.item().sameItemId(file)) {
				PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
				info.setItemId(file.getItemId());
				// The original selected state becomes the predecessor and the proposed state the
				// merge predecessor, so the commit records the conflict as merged.
				info.setPredecessor(
						rpt.getOriginalSelectedContributorState());
				info.setMergePredecessor(
						rpt.getProposedContributorState());
				if (! info.isValid()) {
					throw new IllegalArgumentException("MarkAsMerge operation malformed."); //$NON-NLS-1$
				}
				debug("Resolving conflict on", name, "in", csName); //$NON-NLS-1$ //$NON-NLS-2$
				cp.addPredecessorInformation(info);
			}
		}
	}
	
	/**
	 * Iterated by hasTextSuffix, so implementations must return an array, possibly empty, not
	 * null.
	 */
	protected abstract String[] getAdditionalSuffixes(); 
	
	private boolean hasTextSuffix(URL url) {
		// Built-in suffixes are checked first, then the subclass's; no match means the file is
		// handled as binary.
		String externalForm = url.toExternalForm();
		for (String suffix : TEXT_SUFFIXES) {
			if (externalForm.endsWith(suffix)) {
				return true;
			}
		}
		for (String suffix : getAdditionalSuffixes()) {
			if (externalForm.endsWith(suffix)) {
				return true;
			}
		}
		
		return false;
	}

	private InputStream wrapForLineDelimConversion(InputStream in, boolean isText,
			FileLineDelimiter delim) throws IOException {
		// Only text with a delimiter other than NONE is converted; the converter's characters are
		// turned back into bytes by ReaderToInputStream.
		if (isText && delim != FileLineDelimiter.LINE_DELIMITER_NONE) {
			LineDelimiterVerifier converter = LineDelimiterUtil
					.getNonVerifyingLineDelimiterConverter(in, UTF_8, delim);
			in = new ReaderToInputStream(converter);
		}
		return in;
	}

	private FileContent createFileContent(SampleData sample, InputStream in, URL url) throws TeamRepositoryException {
		
		// Reads the file up to three times: once to detect line delimiters for text, once to hash
		// and measure the bytes to store, once to store them; hash and stored bytes both pass
		// through the same conversion.
		FileContent content = FilesystemFactory.eINSTANCE.createFileContent();
		content.setPredecessorHint(null);
		// Every file, binary ones included, is recorded as UTF-8.
		content.setCharacterEncoding(UTF_8);
		
		try {

			boolean isText = hasTextSuffix(url);
			if (isText) {
				LineDelimiterVerifier converter = LineDelimiterUtil
						.getNonVerifyingLineDelimiterConverter(in, UTF_8,
								FileLineDelimiter.LINE_DELIMITER_PLATFORM);
	
				in = url.openStream();
				try {
					// The characters read are discarded; the loop only drives the converter so its
					// delimiter and count are complete.
					final int bufLen = 9000;
					char[] buf = new char[bufLen];
					while (-1 != converter.read(buf))
						;
					// The delimiter and count the converter reports become the file's values and
					// also select the conversion applied in both later passes.
					content.setLineDelimiter(converter.getLineDelimiter());
					content.setLineDelimiterCount(converter.getLineDelimiterCount());
				} finally {
					in.close();
				}
	
				in = wrapForLineDelimConversion(url.openStream(), isText, content.getLineDelimiter());
			} else {
				debug("Treating", url.toString(), "as binary"); //$NON-NLS-1$ //$NON-NLS-2$
				// Binary content is hashed and stored as raw bytes with no delimiter and a count
				// of zero.
				content.setLineDelimiter(FileLineDelimiter.LINE_DELIMITER_NONE);
				content.setLineDelimiterCount(0);
			}
	
			try {
				// The wrapper counts bytes while ContentHash consumes the stream, so the recorded
				// size equals the number of bytes hashed.
				LengthCountingInputStream wrapper = new LengthCountingInputStream (in);
				content.setHash(ContentHash.valueOf(wrapper));
				content.setSize(wrapper.bytesRead());
			} catch (ContentHashAlgorithmException e) {
				throw new TeamRepositoryException(e);
			} finally {
				in.close();
			}
	
			in = url.openStream();
			try {
				in = wrapForLineDelimConversion(in, isText, content.getLineDelimiter());
				IServerSideFileContentService scs = (IServerSideFileContentService) getService(IServerSideFileContentService.class);
				// Stores the bytes under the computed hash and size, with the same encoding and
				// delimiter settings the FileContent records.
				scs.storeContent(content.getHash(), content.getSize(), null,
						content.getCharacterEncoding(), content.getLineDelimiter(),
						content.getLineDelimiterCount(), in);
			} finally {
				in.close();
			}
	
			return content;
			
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	private IFolderHandle findOrCreateParent(SampleData sample, IComponent comp,
			HashMap<IPath, IFolderHandle> parents, ICommitParameter cp,
			IPath path) throws TeamRepositoryException {
		
		// An empty path means the component root folder.
		if (path.segmentCount() == 0) {
			return comp.getRootFolder();
		}
		
		ServiceConfigurationProvider config = ServiceConfigurationProvider.FACTORY.create(sample.getWorkspace(), comp);
		IVersionableHandle potentialParent = ((IScmService) getService(IScmService.class)).configurationResolvePath(
				config, comp.getRootFolder(), path.segments(), null, null);
		// A folder already in the workspace is reused; otherwise a folder created earlier in this
		// commit is taken from the map.
		if (potentialParent instanceof IFolderHandle)
			return (IFolderHandle) potentialParent;
		
		if (parents.containsKey(path))
			return parents.get(path);
		
		IFolder parent = (IFolder) IFolder.ITEM_TYPE.createItem();
		parent.setName(path.lastSegment());
		// Ancestors are resolved or created first, so a new "a/b" with "a" also absent creates "a"
		// under the root, then "b" under "a", and "a" is added to the commit before "b".
		parent.setParent(findOrCreateParent(sample, comp, parents, cp, path.removeLastSegments(1)));
		
		debug("Creating new directory", path.toPortableString()); //$NON-NLS-1$
		cp.addItemToSave(parent);
		parents.put(path, parent);
		return parent;
	}

	private String findComponentForCsPath(String csPath) {
		// A change-set name without '-' yields the whole name as the component name.
		String csName = new Path(csPath).lastSegment();
		return csName.split("-")[0]; //$NON-NLS-1$
	}

	protected String findCsName(String csPath) {
		// Path drops a trailing '/', so "core-003/" gives "core-003".
		return new Path(csPath).lastSegment();
	}

	private IComponent findComponent(SampleData sample, URL url, String compName)
			throws SampleException {
		// Linear search by exact name; with no match the exception lists every known component.
		for (IComponent comp : sample.getComponents()) {
			if (compName.equals(comp.getName())) {
				return comp;
			}
		}
		throw new SampleException(NLS.bind("{0} refers to nonexistant component \"{1}\". Known components: {2}", url, compName, Arrays.toString(sample.getComponents()))); //$NON-NLS-1$
	}

	/**
	 * The body is empty, so every debug message in this class is discarded unless a subclass
	 * overrides this method.
	 */
	protected void debug(String... strs) {
	}

}
