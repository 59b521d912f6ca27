package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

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
import com.ibm.team.internal.repository.rcp.streams.LengthCountingInputStream;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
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

public abstract class AbstractFilesystemSampleContribution extends AbstractSampleContribution
{
	/** The stream.baseline prop is an optional name of a baseline to create. */
	private static final String PROP_STREAM_BASELINE = "stream.baseline"; //$NON-NLS-1$

	/** The stream.name prop is the name of the created stream. Required. */
	private static final String PROP_STREAM_NAME = "stream.name"; //$NON-NLS-1$

	/** The workspace.name prop is the name of the created workspace. Required. */
	private static final String PROP_WORKSPACE_NAME = "workspace.name"; //$NON-NLS-1$

	/** The stream.owner prop is the id of the project or team who owns the created stream. Required. */
	private static final String PROP_STREAM_OWNER = "stream.owner"; //$NON-NLS-1$

	/** The workspace.owner prop is the id of the user who owns the created workspace. Required. */
	private static final String PROP_WORKSPACE_OWNER = "workspace.owner"; //$NON-NLS-1$

	/** The cs.creator prop is the id of the user who is the owner of the created change set. Required. */
	protected static final String PROP_CS_CREATOR = "cs.creator"; //$NON-NLS-1$

	/** The cs.comment prop is the comment on the created change set. Required. */
	private static final String PROP_CS_COMMENT = "cs.comment"; //$NON-NLS-1$

	/** The cs.time-offset prop is the offset in hours from now at which the change is created. Required. */
	private static final String PROP_CS_TIME_OFFSET = "cs.time-offset"; //$NON-NLS-1$

	/** The cs.links prop is a whitespace-separated list of artifact IDs to link to. */
	private static final String PROP_CS_LINKS = "cs.links"; //$NON-NLS-1$

	/** What to do with the change set after it's created. Optional. One of null, suspend, baseline, snapshot. */
	private static final String PROP_CS_AFTER = "cs.after"; //$NON-NLS-1$
	private static final String PROP_CS_AFTER_SUSPEND_VALUE = "suspend"; //$NON-NLS-1$
	private static final String PROP_CS_AFTER_BASELINE_VALUE = "baseline"; //$NON-NLS-1$
	private static final String PROP_CS_AFTER_SNAPSHOT_VALUE = "snapshot"; //$NON-NLS-1$

	/** What to do BEFORE creating the change set. Optional. */
	private static final String PROP_CS_BEFORE = "cs.before"; //$NON-NLS-1$
	/**
	 * The trailing space is part of the prefix.
	 */
	private static final String CS_BEFORE_RESUME_VALUE_START = "resume "; //$NON-NLS-1$

	/** The property keys that are for specifying the ordering of the stream, workspace, and change
	 *  sets within a category.
	 */
	protected static final String PROP_STREAM_ORDERING = "stream.ordering"; //$NON-NLS-1$
	protected static final String PROP_WORKSPACE_ORDERING = "workspace.ordering"; //$NON-NLS-1$
	protected static final String PROP_CS_ORDERING = "cs.ordering"; //$NON-NLS-1$


	// Property Names
	/*
	 * Id of the artifact a stream is seeded from and flows to. Optional.
	 */
	protected static final String PROP_STREAM_SEED = "stream.seed"; //$NON-NLS-1$
	/*
	 * Id of the artifact a workspace is seeded from and flows to.
	 */
	protected static final String PROP_WORKSPACE_SEED = "workspace.seed"; //$NON-NLS-1$
	/*
	 * true or false.  Indicates whether the pending changes of this workspace should be discarded
	 */
	protected static final String PROP_WORKSPACE_DISCARDCHANGES = "workspace.discardchanges"; //$NON-NLS-1$
	/*
	 * Value of the discard-changes property that enables it.
	 */
	protected static final String PROP_WORKSPACE_DISCARDCHANGES_TRUE = "true"; //$NON-NLS-1$


	protected static final String BASE = "content"; //$NON-NLS-1$

	protected static final String MTM_SAMPLE_NAME = "money-that-matters";

	/**
	 * Folder under each change set directory that holds its files and folders.
	 */
	private static final String VERSIONABLES = "versionables"; //$NON-NLS-1$

	/** Names of the description files. */
	protected static final String FILE_CS = "cs.properties"; //$NON-NLS-1$
	protected static final String FILE_STREAM = "stream.properties"; //$NON-NLS-1$
	protected static final String FILE_WORKSPACE = "workspace.properties"; //$NON-NLS-1$

	/** When treating a file as binary rather than text we can't analyze the contents for line separators. Thus we guess. */
	private static final String[] TEXT_SUFFIXES = { ".gph", ".websettings", ".factorypath", ".java", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		".bat", ".project", ".classpath", ".jazzignore", ".jsp", ".jtpl", ".xml", ".css", "MANIFEST.MF", ".properties" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	protected static String[] ADDITIONAL_TEXT_SUFFIXES = new String[0];

	/** Debug switch; off. */
	private static final boolean DEBUG = false;

	/** UTF-8 character encoding. */
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	/** A period of one hour, in milliseconds. */
	private static final int ONE_HOUR = 1000 * 60 * 60;

	

	// Implementation of AbstractSampleContribution

    public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
    	// One stream artifact stands for the whole set. Creation is skipped when it is already
    	// present.
    	if (context.getArtifact(SourceControl.STREAM_JKE_BANKING_INTEGRATION) == null) {
    		// if one exists, then others must too
    		createSampleStreams(context, MTM_SAMPLE_NAME, SubMonitor.convert(monitor));
    	}
    }

    /**
	* Create the sample streams.
	*/
	protected abstract void createSampleStreams(final ISampleContext context, String sampleName,
			final SubMonitor monitor) throws TeamRepositoryException;

	// Definitions

	/** Find a file whose contents are intended for the current locale. */
	protected URL getLocalizedEntry(final String propPath, final Bundle bundle, final Locale locale) {

		// The first path that exists in the bundle wins. The result is null when none exists.
		URL result = null;
		for (final String path : getPossiblePaths(propPath, locale)) {
			result = bundle.getEntry(path);
			if (null != result) {
				break;
			}
		}

		return result;
	}


	/** Returns possible paths the locale-sensitive contents of the specified file name. */
	private List<String> getPossiblePaths(final String path, final Locale locale) {

		// The path must contain a '.'. Otherwise lastIndexOf gives -1 and substring throws.
		final int fileExtensionStartIndex = path.lastIndexOf('.');
		final String filenameWithoutExtension = path.substring(0, fileExtensionStartIndex);
		final String extension = path.substring(fileExtensionStartIndex);
		final StringBuilder builder = new StringBuilder(filenameWithoutExtension);
		final List<String> result = new LinkedList<String>();

		final String[] ids = new String[] { locale.getLanguage(), locale.getCountry(), locale.getVariant() };
		result.add(builder.toString() + extension);
		for (final String id : ids) {
			if ((null == id) || (id.length() <= 0)) {
				continue;
			}

			builder.append('_').append(id);
			// Each longer name is inserted at the front, so the most specific comes first.
			// Example: "a/cs.properties" with fr_CA gives "a/cs_fr_CA.properties",
			// "a/cs_fr.properties", "a/cs.properties". Empty locale parts are skipped.
			result.add(0, builder.toString() + extension);
		}

		return result;
	}


	/** Find the workspace handle we are seeding from. */
	protected IWorkspaceHandle resolveSeed(final SampleData sample)
	throws TeamRepositoryException
	{
		// Workspaces read workspace.seed, streams stream.seed. Returns null when unset and throws
		// when the seed cannot be resolved.
		final String seed = sample.isIsWorkspace()
			? sample.getProperties().getProperty(PROP_WORKSPACE_SEED)
			: sample.getProperties().getProperty(PROP_STREAM_SEED);
		if (null == seed) {
			return null;
		}

		final IWorkspaceHandle item = (IWorkspaceHandle)sample.getContext().resolveArtifact(new StringId<>(seed));
		if (item == null){
			throw new TeamRepositoryException(NLS.bind(Messages.FilesystemSampleContribution_STREAM_1_ERROR, seed, new Object[] {sample.getDirectory()}));
		}

		return item;
	}

	/** Make a stream out of the specified workspace. */
	protected IWorkspace makeStream(SampleData sample, SubMonitor monitor)
	throws TeamRepositoryException
	{
		final IScmService scm = getService(IScmService.class);

		final IProjectArea pa = (IProjectArea) sample.getContext().resolveArtifact(Project.RTC_JKE_BANKING);
		// forceCreate skips the search, so a new stream is always created here.
		final IWorkspace stream = findOrCreateStream(sample, scm, pa, true /* forceCreate */ );

		// move components over
		final ComponentEntry[] comps = scm.getComponentEntries(sample.getWorkspace(), null);
		final IComponentOpDescriptor[] ops = new IComponentOpDescriptor[comps.length];
		for (int j = 0; j < comps.length; j++) {
			// Adds each component of the sample workspace as is. false keeps new workspace
			// components from being created.
			ops[j] = IComponentOpDescriptor.FACTORY.addComponent(comps[j].getComponent(), sample.getWorkspace(), false /* don't create workspace components */);
		}
		// strict mode.
		scm.updateComponents(stream, null, ops, true /* strict */, null, null, null);

		// baseline the stream, if requested
		final String baselineId = sample.getProperties().getProperty(PROP_STREAM_BASELINE);
		if (baselineId != null) {
			scm.createBaselineSet(stream, new IComponentHandle[0], baselineId, "", true /* autoDeliver */, null, null, null); //$NON-NLS-1$
		}

		monitor.done();
		return stream;
	}

	/** Make a public workspace that flows to the seed stream. */
	protected IWorkspace makeWorkspaceFromStream(SampleData sample, SubMonitor monitor)
	throws TeamRepositoryException
	{
		final String workspaceName = sample.getProperties().getProperty(PROP_WORKSPACE_NAME);
		// All three required properties are checked before any service call, so a bad description
		// creates nothing.
		if (null == workspaceName) {
			throw new SampleException(NLS.bind("Missing workspace name property in properties for {0}", //$NON-NLS-1$
						sample.getDirectory()));
		}

		final String workspaceOwner = sample.getProperties().getProperty(PROP_WORKSPACE_OWNER);
		if (null == workspaceOwner) {
			throw new SampleException(NLS.bind("Missing workspace owner property in properties for {0}", //$NON-NLS-1$
				sample.getDirectory()));
		}

		final String workspaceFlow = sample.getProperties().getProperty(PROP_WORKSPACE_SEED);
		if (null == workspaceFlow) {
			throw new SampleException(NLS.bind("Missing workspace seed property in properties for {0}", //$NON-NLS-1$
				sample.getDirectory()));
		}

		final IScmService scm = getService(IScmService.class);
		final IContributor user = (IContributor)sample.getContext().resolveArtifact(User.byId(workspaceOwner));
		final IWorkspaceHandle flowTarget = (IWorkspaceHandle) sample.getContext().resolveArtifact(getSourceControlArtifactById(workspaceFlow));
		// Seeded from the sample workspace and flowing to the resolved seed artifact.
		final IWorkspace resultWorkspace = scm.createWorkspace(user, workspaceName, "", flowTarget, null, sample.getWorkspace(), null, null, null).getWorkspace(); //$NON-NLS-1$
		scm.setWorkspaceVisibility(resultWorkspace, CustomVisibility.PUBLIC_LITERAL, null, null, null);
		return resultWorkspace;
	}

	protected abstract IArtifactIdentifier getSourceControlArtifactById(final String id);


	/** Reuse the single stream owned by the project's team areas if it has a single component, else create one. */
	private IWorkspace findOrCreateStream(final SampleData sample, final IScmService scm, final IProjectArea pa, boolean forceCreate)
	throws TeamRepositoryException {
		final String streamName = sample.getProperties().getProperty(PROP_STREAM_NAME);
		if (null == streamName) {
			throw new SampleException(NLS.bind("Missing stream name property in properties for {0}", //$NON-NLS-1$
				sample.getDirectory()));
		}

		final String streamOwner = sample.getProperties().getProperty(PROP_STREAM_OWNER);
		if (null == streamOwner) {
			throw new SampleException(NLS.bind("Missing stream owner property in properties for {0}", //$NON-NLS-1$
				sample.getDirectory()));
		}

		// search for an existing stream unless creation is forced
		IWorkspaceHandle candidate;
		// Without forceCreate, a read-only transaction looks for one existing stream owned by a
		// team area.
		if (forceCreate) {
			candidate = null;
		} else {
			final ITransactionService ts = getService(ITransactionService.class);
			candidate = ts.runInTransaction(true /* readOnly */, new ITransactionRunnable<IWorkspaceHandle>()
			{
				public IWorkspaceHandle run() throws TeamRepositoryException 
				{
					final BaseWorkspaceQueryModel.WorkspaceQueryModel root = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
					final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);

					final java.util.List<ITeamAreaHandle> teamAreas = pa.getTeamAreas();
					final IItemHandleInputArg[] owners = new IItemHandleInputArg[teamAreas.size()];
					// One slot per team area plus one for the boolean stream argument. After the
					// loop, i equals owners.length, so true lands last. Example: 2 team areas give
					// [ta0, ta1, true], matching the order in which the filter below creates its
					// arguments.
					final Object[] params = new Object[owners.length + 1];
					int i;
					for (i = 0; i < owners.length; ++i) {
						owners[i] = query.newItemHandleArg();
						params[i] = teamAreas.get(i);
					}
					params[i++] = true;

					// owned by one of the team areas and is a stream
					query.filter(root.owner()._in(owners)._and(root.stream()._eq(query.newBooleanArg())));
					final IServerQueryService qs = getService(IServerQueryService.class);
					final IItemQueryResult queryItems = qs.queryItems(query, params);
					try {
						// Reuse needs exactly one matching stream. Zero or several matches return
						// null, so a new stream is created.
						if (!queryItems.hasNext()) {
							return null;
						}

						final IWorkspaceHandle candidate = (IWorkspaceHandle)queryItems.nextHandle();
						if (queryItems.hasNext()) {
							return null;	// too many is bad, none is okay
						}
						return candidate;
					} finally {
						queryItems.close();
					}
				}
			});
		}

		IWorkspace stream = null;
		if (candidate != null) {
			final ComponentEntry[] entries = scm.getComponentEntries(candidate, null);
			// A candidate is reused only when it has exactly one component. That component is
			// dropped and the stream renamed, otherwise a new stream is created.
			if (entries.length == 1) {
				final IRepositoryItemService ris = getService(IRepositoryItemService.class);
				stream = (IWorkspace)ris.fetchItem(candidate, IRepositoryItemService.COMPLETE);
				final IComponentOpDescriptor[] ops = new IComponentOpDescriptor[] { IComponentOpDescriptor.FACTORY.dropComponent(entries[0].getComponent(), false) };
				scm.updateComponents(stream, null, ops, true /* strict */, null, null, null);
				// rename
				scm.setWorkspaceName(candidate, streamName, null, null);
			}
		}

		if (stream == null) {
			// try the project first, then the team
			IArtifactIdentifier owner = (IArtifactIdentifier)Project.byId(streamOwner);
			if (null == owner) {
				owner = (IArtifactIdentifier)Team.byId(streamOwner);
			}

			if (null == owner) {
				throw new SampleException(NLS.bind("Unable to resolve stream owner for {0}", //$NON-NLS-1$
						sample.getDirectory()));
			}

			// stream
			stream = scm.createStream((IProcessAreaHandle) sample.getContext().resolveArtifact(owner), streamName, "" /* empty description */, null, null).getWorkspace(); //$NON-NLS-1$

			// add the back and forth flows if necessary
			String streamFlow = sample.getProperties().getProperty(PROP_STREAM_SEED);
			if (null != streamFlow) {
				IWorkspace flowTarget = (IWorkspace)sample.getContext().resolveArtifact(getSourceControlArtifactById(streamFlow));

				final FlowEntry addEntry = ScmFactory.eINSTANCE.createFlowEntry();
				addEntry.setFlags(1); // accept flow
				addEntry.setTargetWorkspace(flowTarget);

				final FlowEntry dropEntry = ScmFactory.eINSTANCE.createFlowEntry();
				dropEntry.setFlags(2); // deliver flow
				dropEntry.setTargetWorkspace(flowTarget);

				// The same seed is both the accept and the deliver target, giving a two-way flow.
				scm.setWorkspaceFlows(stream, new FlowEntry[] { addEntry }, new FlowEntry[] { dropEntry }, ScmFactory.eINSTANCE.createCurrentFlows(), new IComponentHandle[0], new CurrentFlows[0], null, null);
			}
		}

		return stream;
	}

	protected IComponent[] createComponents(final IProjectArea owner, final String[] componentNames, final SubMonitor	monitor)
	throws TeamRepositoryException {
		monitor.beginTask(Messages.FilesystemSampleContribution_CREATING_COMPONENTS_TASK, componentNames.length);

		final IScmService scm = getService(IScmService.class);
		final IComponent[] comps = new IComponent[componentNames.length];

		// One tick per component. An empty name array returns an empty array.
		for( int i = 0; i < componentNames.length; i++) {
			comps[i] = scm.createComponent(componentNames[i], owner, null, null);
			monitor.worked(1);
		}
		return comps;
	}

	/**
	* Visit change sets using the specified visitor function.
	*/
	protected List<IChangeSet> visitChangeSets(final SampleData sample, final IChangeSetVisitor visitor, final SubMonitor monitor)
	throws TeamRepositoryException
	{
		monitor.beginTask(Messages.FilesystemSampleContribution_CREATING_CS_TASK, 100);

		final List<IChangeSet> changesets = new ArrayList<IChangeSet>();
		final Bundle bundle = FrameworkUtil.getBundle(getClass());
		try {
			monitor.subTask(Messages.FilesystemSampleContribution_LOADING_SIMPLE_DATA_TASK);
			final Enumeration<String> changeSets = bundle.getEntryPaths( sample.getDirectory());
			// getEntryPaths returns null when the directory has no entries in the bundle.
			if( changeSets == null ){
				throw new SampleException(NLS.bind("No child entries in {0} - the jar file may have been built without directory entries", //$NON-NLS-1$
						sample.getDirectory()));
			}

			// A TreeSet keeps only one of two change sets the comparator reports as equal.
			final SortedSet<ChangeSetData> ordered = new TreeSet<ChangeSetData>(new ChangeSetDataComparator());
			while(changeSets.hasMoreElements()) {
				final String csName = changeSets.nextElement();
				// Top-level .properties and .xml files are description files. Every other entry is
				// taken as a change set directory ending in "/", so appending FILE_CS names the
				// file inside it.
				if (csName.endsWith(".properties") || csName.endsWith(".xml")) { //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}

				final String path = csName + FILE_CS;
				final URL desc = getLocalizedEntry(path, bundle, Locale.getDefault());
				if( desc == null ){
					throw new SampleException(NLS.bind("Could not find changeset description at {0}", path)); //$NON-NLS-1$
				}

				final InputStream in = desc.openStream();
				final Properties props;
				try {
					props = new Properties();
					props.load(in);
				} finally {
					in.close();
				}

				final ChangeSetData data = new ChangeSetData(csName, sample.getContext());
				data.setProperties(props);
				if (data.getProperties().containsKey(PROP_CS_ORDERING)) {
					// The ordering must be an integer after trimming, or NumberFormatException
					// propagates.
					data.setOrdering(Integer.parseInt(data.getProperties().getProperty(PROP_CS_ORDERING).trim()));
				}

				ordered.add(data);
			}

			// Budgets 10 units per change set. Example: 5 change sets give 50.
			monitor.setWorkRemaining(ordered.size() * 10);
			for (final ChangeSetData cs : ordered) {
				monitor.newChild(1).beginTask(Messages.FilesystemSampleContribution_READING_CHANGE_SET_TASK, 1);
				final IChangeSet changeset = visitor.visit(sample, bundle, cs.getId(), cs.getProperties(), monitor.newChild(1));
				changesets.add(changeset);
			}
		} catch (final IOException e) {
			throw new TeamRepositoryException(e);
		}

		return changesets;
	}

	/** Throws if the property is not found. */
	private String findProp(final URL file, final Properties props, final String key)
	throws SampleException {
		final String val = props.getProperty(key);
		if( val == null ){
			// Lists the known keys to help spot a misspelled property.
			throw new SampleException(NLS.bind("{0} missing property \"{1}\". Known properties: {2}", //$NON-NLS-1$
				file, key, props.keySet()));
		}

		return val;
	}

	/**
	* Create a change set in the specified directory
	* @param sample the sample we're loading
	* @param bundle the bundle holding the sample content
	* @param desc the URL of the change set description
	* @param csPath
	* @param props
	* @param monitor
	 * @throws TeamRepositoryException
	 * @throws IOException
	*/
	protected IChangeSet createChangeSet(final SampleData sample, final Bundle bundle, final URL desc, final String csPath, final Properties props, final SubMonitor monitor)
	throws IOException, TeamRepositoryException {
		debug("\n\n------------------------------------------------------------------\nCreating change set in", csPath); //$NON-NLS-1$

		// 21 ticks, of which 1 goes to the component check, 1 is worked directly and 18 go to the
		// content.
		monitor.beginTask(null, 21);
		monitor.subTask(Messages.FilesystemSampleContribution_CREATING_SINGLE_CS_TASK);

		final String csName = findCsName(csPath);
		final IArtifactIdentifier artifactId = new ChangeSetIdentifier<>(csName);

		// User
		final String creatorName = findProp(desc, props, PROP_CS_CREATOR);
		final IContributor creator = (IContributor) sample.getContext().resolveArtifact(User.byId(creatorName));
		// An unknown creator raises IllegalArgumentException, not SampleException.
		if( creator == null){
			throw new IllegalArgumentException( NLS.bind( "Unknown contributor {0}", creatorName)); //$NON-NLS-1$
		}

		// Comment
		final String comment = findProp(desc, props, PROP_CS_COMMENT);

		final String compName = findComponentForCsPath( csPath);
		final IComponent comp = findComponent(sample, desc, compName);

		// Make sure the sandbox has the component
		ensureWorkspaceHasComponent(sample, comp, monitor.newChild(1));

		monitor.worked(1);
		// Runs before the import, so a change set named in "resume" is active before the new
		// commit.
		runBefore(sample, bundle, sample.getDirectory(), csName, props);

		// Account for the time-offset
		final long offset;
		try {
			// The cast to long makes the hours-to-milliseconds product 64-bit. With int
			// arithmetic, 3,600,000 ms per hour overflows past about 596 hours. Example: -48 gives
			// -172,800,000 ms.
			offset = Integer.parseInt(findProp(desc, props, PROP_CS_TIME_OFFSET).trim()) * (long) ONE_HOUR;
		} catch (final NumberFormatException e) {
			throw new SampleException(NLS.bind("{0} time offset can''t be parsed", desc)); //$NON-NLS-1$
		}

		// add the random offset
		final long offsetWithRandom = (long)(offset - ONE_HOUR * Math.random());

		// Content
		monitor.subTask(Messages.FilesystemSampleContribution_STORING_CONTENT_ERROR);
		final ICommitParameter cp = ICommitParameter.FACTORY.create();
		final HashMap<IPath, IFolderHandle> ancestors = new HashMap<IPath, IFolderHandle>();
		IPath withVersionables = new Path(csPath);
		withVersionables = withVersionables.append(VERSIONABLES);
		buildCommitParameter(sample, bundle, withVersionables.toPortableString(), new Path("/"), comp, cp, ancestors, csName, monitor.newChild(18)); //$NON-NLS-1$

		final IScmImportService svc = getService(IScmImportService.class);
		final IChangeSet cs = (IChangeSet) svc.importChangeSet(sample.getWorkspace(), comp, comment, cp, System.currentTimeMillis() + offsetWithRandom, creator, null, null).getItem();

		// publish change set artifact
		sample.getContext().putArtifact(artifactId, new OSLCReference(Location.itemLocation(cs,getRequestRepositoryURL()).toAbsoluteUri(), cs.getComment()));

		return cs;
	}
	private void ensureWorkspaceHasComponent(final SampleData sample, final IComponent comp, final SubMonitor newChild) throws TeamRepositoryException {
		final IScmService scm = getService(IScmService.class);
		final IComponentHandle[] comps = scm.getComponentsForWorkspace(sample.getWorkspace(), null);
		for (final IComponentHandle candidate : comps) {
			// Compared by item id, and the component is added only when it is absent.
			if (comp.sameItemId(candidate)) {
				return;
			}
		}

		scm.updateComponents(sample.getWorkspace(), null, new IComponentOpDescriptor[] { IComponentOpDescriptor.FACTORY.addComponent(comp, false) }, true, null, null, null);
	}

	/** Add any links. */
	protected void addLinks(final SampleData sample, final URL desc, final Properties props, final IChangeSet cs, final SubMonitor newChild)
	throws TeamRepositoryException
	{
		// cs.links is required here, and findProp throws when it is missing.
		final String allLinks = findProp(desc, props, PROP_CS_LINKS);

		final IScmService scm = getService(IScmService.class);
		for (String link : allLinks.split("\\s+")) { //$NON-NLS-1$
			link = link.trim();
			// Leading whitespace yields an empty first token, which this check skips.
			if (link.length() != 0) {
				final OSLCReference ref = sample.getContext().getArtifact(new StringId<>(link));
				// Ids with no published artifact are skipped, not treated as errors.
				if (null == ref) {
					debug("No artifact for", link); //$NON-NLS-1$
					continue;
				}

				//OK to link to this artifact
				scm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", sample.getWorkspace(), cs, new String[] { ref.getResourceURI().toString() }, new String[] { ref.getLabel() }, new String[]{ChangeSetLinks.serializeExtraInfo(getPublicRepositoryURL(), //$NON-NLS-1$
						((IRepositoryItemService)getService(IRepositoryItemService.class)).getRepositoryRoot().getItemId())}, new String[]{"text/html"}, true, false, null); //$NON-NLS-1$
			}
		}
	}


	/** Run the specified after tasks */
	protected void runAfter(final SampleData sample, final Bundle bundle, final String root, final String csName, final Properties props, final IChangeSet cs)
	throws TeamRepositoryException
	{
		// Run any "after" tasks
		String after = props.getProperty(PROP_CS_AFTER);
		if (after == null) {
			return;
		}
		after = after.trim();
		// "suspend" must match exactly after trimming. Any longer value starting with it is
		// rejected below.
		if (PROP_CS_AFTER_SUSPEND_VALUE.equals(after)) {
			debug("Suspending", csName); //$NON-NLS-1$
			final IScmService svc = getService(IScmService.class);
			svc.suspend(sample.getWorkspace(), new IChangeSetHandle[] { cs }, null, null, null);
		} else if (after.startsWith(PROP_CS_AFTER_BASELINE_VALUE)) {
			debug("Baselining after", csName); //$NON-NLS-1$
			// The rest of the value names the baseline. Example: "baseline Beta" gives "Beta", and
			// a bare "baseline" gives an empty name.
			final String baselineName = after.substring(PROP_CS_AFTER_BASELINE_VALUE.length()).trim();
			final IScmService svc = getService(IScmService.class);
			svc.createBaseline(sample.getWorkspace(), cs.getComponent(), baselineName, "", null, null, null); //$NON-NLS-1$
		} else if (after.startsWith(PROP_CS_AFTER_SNAPSHOT_VALUE)) {
			debug("Snapshot after", csName); //$NON-NLS-1$ 
			// Expects "snapshot <id>|<name>". Example: "snapshot s1 | Release" gives id "s1" and
			// name "Release".
			final String snapshotValues[] = after.substring(PROP_CS_AFTER_SNAPSHOT_VALUE.length()).trim().split("\\|");  //$NON-NLS-1$
			// Any count of parts other than two does nothing and throws nothing.
			if (snapshotValues.length == 2) {
				String id = snapshotValues[0].trim();
				IArtifactIdentifier snapshot = getSourceControlArtifactById(id);
				String name = snapshotValues[1].trim();
				final IScmService svc = getService(IScmService.class);
				WorkspaceItemListResult result = svc.createBaselineSet(sample.getWorkspace(), new IComponent[0], name, "", true, null, null, null);
				// Only the first returned item is published as the snapshot artifact.
				if (!result.getItems().isEmpty()) {
					IBaselineSet set = (IBaselineSet) result.getItems().get(0);
					sample.getContext().putArtifact(snapshot, new OSLCReference(Location.itemLocation(set,getRequestRepositoryURL()).toAbsoluteUri(), set.getName()));
				}
				
			}
		} else {
			throw new SampleException(NLS.bind("Unknown operation after creating changeset \"{0}\"", //$NON-NLS-1$
						after));
		}
	}

	

	/** Run the specified pre-commit tasks */
	private void runBefore(final SampleData sample, final Bundle bundle, final String root, final String csName, final Properties props)
	throws TeamRepositoryException
	{
		// Run any "before" tasks
		String before = props.getProperty(PROP_CS_BEFORE);
		if( before == null ){
			return;
		}

		before = before.trim();
		if( before.length() == 0 ){
			return;		// treat an empty string as "none"
		}

		// The prefix includes a trailing space and the value is trimmed first, so a bare "resume"
		// is rejected as unknown.
		if (before.startsWith(CS_BEFORE_RESUME_VALUE_START)) {
			final String toResume = before.substring(CS_BEFORE_RESUME_VALUE_START.length()).trim();
			debug("Running resume"); //$NON-NLS-1$
			final IScmService svc = getService(IScmService.class);
			final IChangeSet cs = (IChangeSet)sample.getContext().resolveArtifact(new ChangeSetIdentifier<>(toResume));
			// The resumed change set is placed at position 0.
			svc.resume(sample.getWorkspace(), 0, new IChangeSetHandle[] { cs }, null, null, null);
		} else {
			throw new SampleException(NLS.bind("Don''t know how to handle cs.before value of: {0}", before));
		}
	}

	/**
	* Build a commit parameter out of the specified folder
	* @param sample
	* @param base
	* @param current Current directory relative to the component root ("/" = component root)
	*/
	private void buildCommitParameter(final SampleData sample, final Bundle bundle, final String base, final IPath current,
		final IComponent comp, final ICommitParameter cp, final HashMap<IPath, IFolderHandle> ancestors, final String csName, final SubMonitor newChild)
	throws TeamRepositoryException, IOException
	{
		// current starts at "/", so base + current names a directory inside the bundle.
		final Enumeration<String> entries = bundle.getEntryPaths(base + current.toPortableString());
		if (entries == null) {
			return;
		}

		while( entries.hasMoreElements() ){
			final String entry = entries.nextElement();
			// The path is relative to the versionables root. Example: with base
			// ".../versionables", entry ".../versionables/src/a.txt" gives "/src/a.txt" with
			// parent "/src".
			final Path path = new Path(entry.substring(base.length())); 	// compute aggregate name
			final IPath parentPath = path.removeLastSegments(1);
			// Must run before the containsKey check below: findOrCreateParent records each folder
			// it creates in ancestors, so isNewParent is true exactly when the parent folder is
			// new in this commit rather than already in the workspace.
			final IFolderHandle parent = findOrCreateParent(sample, comp, ancestors, cp, parentPath);		// parent directory relative to component root
			final boolean isNewParent = ancestors.containsKey( parentPath);
			final URL entryUrl = bundle.getEntry(entry);

			// if this URL points to a directory, then it will be virtually impossible to open
			// as an input stream. The way to tell is: not being able to read any bytes.
			boolean isDirectory = true;
			// isDirectory starts as true so that failing to open the entry also sends it down the
			// directory branch.
			try {
				final PushbackInputStream in = new PushbackInputStream(entryUrl.openStream());
				// Directory detection rests on reading zero bytes, so an empty file is also taken
				// for a directory. getEntryPaths then returns null for it, and it is never
				// committed.
				isDirectory = isDirectory(in);
				if( !isDirectory ){
					try {
						final FileContent content = createFileContent(sample, in, entryUrl);
						buildFileCommitParameter(sample, comp, cp, parent, isNewParent, path.lastSegment(), content, csName);
					} finally {
						try {
							in.close();
						}
						catch(final IOException e) {
						}
					}
				}
			} catch (final IOException e) {
				// Swallow this one - it means we're a directory
			}

			if (isDirectory) {
				buildCommitParameter(sample, bundle, base, current.append(path.lastSegment()), comp, cp, ancestors, csName, newChild);
			}
		}
	}


	/** Returns true if the input stream points at a directory. Note that the pushback input stream must be positioned at the beginning. */
	private boolean isDirectory(final PushbackInputStream in)
	throws IOException
	{
		final int read = in.read();
		if (read == -1) {
			return true;
		}

		// The probe byte is pushed back so later readers still start at byte 0.
		in.unread(read);
		return false;
	}

	/** Build commit parameter as a file commit */
	private void buildFileCommitParameter(final SampleData sample, final IComponent comp, final ICommitParameter cp, final IFolderHandle parent, final boolean isNewParent, final String name,
		final FileContent content, final String csName)
	throws TeamRepositoryException
	{
		FileItem file = null;
		// Existing files are looked up only under folders that existed before this commit. Under a
		// newly created folder the file is always new.
		if( !isNewParent ){
			try {
				final IScmService scm = getService(IScmService.class);
				final ServiceConfigurationProvider config = ServiceConfigurationProvider.FACTORY.create(sample.getWorkspace(), comp);
				final IVersionableHandle handle = scm.configurationResolvePath(config, parent, new String[] { name }, null, null);
				if (handle != null) {
					final IVersionable[] ver = scm.configurationFetch(config, new IVersionableHandle[] { handle }, IScmService.COMPLETE, null, null);
					// The working copy is modified, so the commit saves a new state of the
					// existing file.
					file = (FileItem)ver[0].getWorkingCopy();
				}
			} catch( final NoSuchElementException e )  {
				file = null;
			}
		}

		if (file == null) {
			file = (FileItem)IFileItem.ITEM_TYPE.createItem();
		}

		file.setName(name);
		file.setParent(parent);
		// Every file, binary included, gets this content type.
		file.setContentType("text/text");
		file.setContent(content);
		// The file timestamp is the load time, not the change set's offset time.
		file.setFileTimestamp(new Date());

		// Conflicts are recorded before the file is added to cp, so the commit carries merge
		// information for it.
		resolveAnyConflictsOnItem(sample, comp, cp, parent, name, file, csName);
		cp.addItemToSave(file);
	}

	/** See if this new commit will cause a conflict. If so, resolve it */
	private void resolveAnyConflictsOnItem(final SampleData sample, final IComponent comp,
		final ICommitParameter cp, final IFolderHandle parent, final String name,
		final FileItem file, final String csName)
	throws TeamRepositoryException
	{
		final IScmService scm = getService(IScmService.class);
		// Every conflict in the workspace is scanned for each file. Only reports on this file's
		// item id contribute.
		for (final IItemConflictReport rpt : scm.conflictReport(sample.getWorkspace(), null, null).conflicts()) {
			if (rpt.item().sameItemId(file)) {
				final PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
				info.setItemId(file.getItemId());
				// The original selected state becomes the predecessor and the proposed state the
				// merge predecessor.
				info.setPredecessor(rpt.getOriginalSelectedContributorState());
				info.setMergePredecessor(rpt.getProposedContributorState());
				if (!info.isValid()) {
					throw new IllegalArgumentException("MarkAsMerge operation malformed."); //$NON-NLS-1$
				}

				debug("Resolving conflict on", name, "in", csName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				cp.addPredecessorInformation(info);
			}
		}
	}


	protected abstract String[] getAdditionalSuffixes();

	/** Returns true if we should treat this file as a text file (when loading) */
	private boolean hasTextSuffix(final URL url) {
		final String externalForm = url.toExternalForm();
		for (final String suffix : TEXT_SUFFIXES) {
			// Matches the end of the whole URL, case-sensitively, so "MANIFEST.MF" matches by file
			// name. The built-in suffixes are checked before the subclass ones.
			if (externalForm.endsWith(suffix)) {
				return true;
			}
		}

		for (final String suffix : getAdditionalSuffixes()) {
			if (externalForm.endsWith(suffix)) {
				return true;
			}
		}

		return false;
	}

	/** Create a reader that converts line delimiters if this is a text file. */
	private InputStream wrapForLineDelimConversion(final InputStream in, final boolean isText, final FileLineDelimiter delim)
	throws IOException {
		// Binary files and text with no delimiter pass through unchanged.
		if (isText && (delim != FileLineDelimiter.LINE_DELIMITER_NONE)) {
			final LineDelimiterVerifier converter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, UTF_8, delim);
			return new ReaderToInputStream(converter);
		}

		return in;
	}

	/** Create content for a file.
	 * @throws TeamRepositoryException */
	private FileContent createFileContent(final SampleData sample, InputStream in, final URL url)
	throws TeamRepositoryException {
		final FileContent content = FilesystemFactory.eINSTANCE.createFileContent();
		content.setPredecessorHint(null);
		content.setCharacterEncoding(UTF_8);

		try {
			final boolean isText = hasTextSuffix(url);
			if (isText) {
				// find the line discipline
				final LineDelimiterVerifier converter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, UTF_8, FileLineDelimiter.LINE_DELIMITER_PLATFORM);
				final InputStream in2 = url.openStream();
				try {
					final char[] buf = new char[9000];
					// The converter must be read to the end before getLineDelimiter and
					// getLineDelimiterCount are meaningful. The buffer is only scratch space.
					while (-1 != converter.read(buf)) {
						;
					}
					content.setLineDelimiter(converter.getLineDelimiter());
					content.setLineDelimiterCount(converter.getLineDelimiterCount());
				} finally {
					in2.close();
				}

				in = wrapForLineDelimConversion(url.openStream(), isText, content.getLineDelimiter());
			} else {
				debug("Treating", url.toString(), "as binary"); //$NON-NLS-1$ //$NON-NLS-2$
				content.setLineDelimiter(FileLineDelimiter.LINE_DELIMITER_NONE);
				content.setLineDelimiterCount(0L);
			}

			// find the content hash
			try {
				final LengthCountingInputStream wrapper = new LengthCountingInputStream(in);
				// The hash and size are taken over the converted bytes, so they describe exactly
				// what storeContent receives below. Both passes must apply the same conversion.
				content.setHash(ContentHash.valueOf(wrapper));
				content.setSize(wrapper.bytesRead());
			} catch (final ContentHashAlgorithmException e) {
				throw new TeamRepositoryException(e);
			} finally {
				in.close();
			}

			// now store the content
			in = url.openStream();
			try {
				in = wrapForLineDelimConversion(in, isText, content.getLineDelimiter());

				final IServerSideFileContentService cs = getService(IServerSideFileContentService.class);
				cs.storeContent(content.getHash(), content.getSize(), null, content.getCharacterEncoding(), content.getLineDelimiter(), content.getLineDelimiterCount(), in);
			} finally {
				in.close();
			}
		} catch (final IOException e) {
			throw new TeamRepositoryException(e);
		}

		return content;
	}

	private IFolderHandle findOrCreateParent(final SampleData sample, final IComponent comp, final HashMap<IPath, IFolderHandle> parents, final ICommitParameter cp, final IPath path)
	throws TeamRepositoryException {
		// An empty parent path means the component root.
		if (path.segmentCount() == 0) {
			return comp.getRootFolder();
		}

		final ServiceConfigurationProvider config = ServiceConfigurationProvider.FACTORY.create(sample.getWorkspace(), comp);
		// A folder already in the workspace wins over the cache. If the path resolves to a
		// non-folder, a new folder is created for it.
		final IVersionableHandle potentialParent = getService(IScmService.class).configurationResolvePath(config, comp.getRootFolder(), path.segments(), null, null);
		if (potentialParent instanceof IFolderHandle) {
			return (IFolderHandle)potentialParent;
		}

		// Caches folders created in this commit so each one is added to cp only once.
		if (parents.containsKey(path)) {
			return parents.get(path);
		}

		final IFolder parent = (IFolder)IFolder.ITEM_TYPE.createItem();
		parent.setName(path.lastSegment());
		// Recursion creates missing ancestors first and puts them in cp before this folder.
		parent.setParent(findOrCreateParent(sample, comp, parents, cp, path.removeLastSegments(1)));
		debug("Creating new directory", path.toPortableString()); //$NON-NLS-1$
		cp.addItemToSave(parent);
		parents.put(path, parent);
		return parent;
	}

	/**
	* Convert the cs path into its component name: the part of the last segment
	* before the first '-'.
	*/
	private String findComponentForCsPath(final String csPath) {
		final String csName = new Path(csPath).lastSegment();
		// Example: ".../jke-001/" gives "jke-001", then "jke". A name with no '-' is returned
		// whole.
		return csName.split("-")[0]; //$NON-NLS-1$
	}

	/**
	* Find the change set name from the specified path. Default implementation uses last
	* segment. May be overridden by clients.
	*/
	protected String findCsName(final String csPath) {
		return new Path(csPath).lastSegment();
	}

	/** Find the component with the specific name in the sample. */
	private IComponent findComponent(final SampleData sample, final URL url, final String compName)
	throws SampleException
	{
		for (final IComponent comp : sample.getComponents()) {
			// Exact, case-sensitive name match.
			if (compName.equals(comp.getName())) {
				return comp;
			}
		}

		throw new SampleException(NLS.bind("{0} refers to nonexistant component \"{1}\". Known components: {2}", //$NON-NLS-1$
				url, compName, Arrays.toString(sample.getComponents())));
	}

	/**
	* Debug output hook; does nothing.
	* @param strs
	*/
	protected void debug(final String... strs){
	}
}
