/*
 * Builds the repository's sample source-control data from bundle resources under
 * content/money-that-matters: it deletes existing project-area streams, creates fresh components,
 * then turns each sample directory into a stream or a workspace. For each sample it makes a
 * scratch workspace, imports every change-set directory in order with backdated timestamps and
 * impersonated creators, adds links, runs before/after steps such as resume, suspend, baseline or
 * snapshot, and then copies the result into a stream or workspace. Files are hashed and stored
 * with line-delimiter conversion before being committed, and missing folders are created on the
 * way. The SampleData objects, the shared component array and the sample context hold the state;
 * the context registers artifacts that later samples and change sets look up by id.
 */
package com.ibm.team.filesystem.service.sample.internal;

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
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.transport.IOSLCReference;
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
 * Contribution to create the various filesystem streams that are present in the
 * Money That Matters project
 */
@SuppressWarnings("restriction")
public class FilesystemSampleContribution extends AbstractSampleContribution {
    private static final String PROP_STREAM_ORDERING = "stream.ordering"; // stream seed
                                                                          // comes before
                                                                          // workspaces that
                                                                          // flow from it
    private static final String PROP_WORKSPACE_ORDERING = "workspace.ordering"; // workspace
                                                                                // for
                                                                                // maintenance
                                                                                // changes
                                                                                // come
                                                                                // before
                                                                                // the
                                                                                // streams
                                                                                // that
                                                                                // flow
                                                                                // from
                                                                                // them
    private static final String PROP_STREAM_SEED = "stream.seed"; // optional seed which mains are forked from
    private static final String PROP_WORKSPACE_SEED = "workspace.seed"; // required for seeds
    private static final String PROP_STREAM_BASELINE = "stream.baseline"; // baseline to set on the stream; optional
    private static final String PROP_STREAM_NAME = "stream.name"; // used when creating stream
    private static final String PROP_WORKSPACE_NAME = "workspace.name"; // used when creating workspace
    private static final String PROP_STREAM_OWNER = "stream.owner"; // used when creating stream
    private static final String PROP_WORKSPACE_OWNER = "workspace.owner"; // used when creating workspace
    private static final String PROP_WORKSPACE_DISCARDCHANGES = "workspace.discardchanges"; // if set to
                                                                                            // "true"
                                                                                            // then
                                                                                            // the
                                                                                            // changes
                                                                                            // on
                                                                                            // the
                                                                                            // stream
                                                                                            // will
                                                                                            // be
                                                                                            // discarded
                                                                                            // on
                                                                                            // the
                                                                                            // workspace
                                                                                            // that
                                                                                            // was
                                                                                            // created
    private static final String PROP_WORKSPACE_DISCARDCHANGES_TRUE = "true"; // if set to "true"

    private static final String PROP_CS_CREATOR = "cs.creator"; // required for changesets
    private static final String PROP_CS_COMMENT = "cs.comment"; // required for changesets
    private static final String PROP_CS_TIME_OFFSET = "cs.time-offset"; // required for changesets
    private static final String PROP_CS_LINKS = "cs.links"; // required for changesets
    private static final String PROP_CS_AFTER = "cs.after"; // optional for changesets
    private static final String PROP_CS_AFTER_SUSPEND_VALUE = "suspend"; // optional value for
                                                                         // PROP_CS_AFTER
    private static final String PROP_CS_AFTER_BASELINE_VALUE = "baseline"; // optional value for
                                                                           // PROP_CS_AFTER
    private static final String PROP_CS_AFTER_SNAPSHOT_VALUE = "snapshot"; // optional value for
                                                                           // PROP_CS_AFTER
    private static final String PROP_CS_BEFORE = "cs.before"; // optional for changesets
    private static final String CS_BEFORE_RESUME_VALUE_START = "resume "; // optional value for
                                                                          // PROP_CS_BEFORE
    private static final String PROP_CS_ORDERING = "cs.ordering"; // relative ordering of
                                                                  // changesets (optional)
    private static final String BASE = "content"; //$NON-NLS-1$
    /**
     * Name of the directory under BASE that holds the sample directories, so sample roots have the
     * form content/money-that-matters/<sample>/.
     */
    private static final String MTM_SAMPLE_NAME = "money-that-matters"; //$NON-NLS-1$
    /**
     * Subdirectory inside each change-set directory whose file tree is mirrored into the
     * component's root folder by buildCommitParameter.
     */
    private static final String VERSIONABLES = "versionables"; //$NON-NLS-1$
    /**
     * Every run creates one component per name here, and they are shared by all samples; a
     * change-set directory's name must begin with one of these names followed by a hyphen or
     * nothing, as findComponentForCsPath and findComponent require.
     */
    private static final String[] COMPONENT_NAMES = new String[] {
            Messages.FilesystemSampleContribution_COMPENT_0, Messages.FilesystemSampleContribution_COMPENT_1,
            Messages.FilesystemSampleContribution_COMPENT_2,
            Messages.FilesystemSampleContribution_COMPENT_3, Messages.FilesystemSampleContribution_COMPENT_4,
            Messages.FilesystemSampleContribution_COMPENT_5, Messages.FilesystemSampleContribution_COMPENT_6,
            Messages.FilesystemSampleContribution_COMPENT_7
            };
    /**
     * Descriptor file names; each is looked up through getLocalizedEntry, so a locale-specific
     * variant such as cs_de.properties is preferred when it exists.
     */
    private static final String FILE_CS = "cs.properties"; // $NON-NLS-1$
    private static final String FILE_STREAM = "stream.properties"; // $NON-NLS-1$
    private static final String FILE_WORKSPACE = "workspace.properties"; // $NON-NLS-1$
    /**
     * A file counts as text only when its full URL ends with one of these suffixes, compared
     * case-sensitively; every other file is stored as binary with no delimiter conversion. Entries
     * like "MANIFEST.MF" match a whole file name, not an extension.
     */
    private static final String[] TEXT_SUFFIXES = new String[] {
            ".gph", ".websettings", ".factorypath", ".java", ".bat", ".project", ".classpath", ".jazzignore", ".jsp", ".jtpl", ".xml", ".css", "MANIFEST.MF", ".properties" //$NON-NLS-1$
            };
    private static final boolean DEBUG = false;
    /**
     * Charset used both to read sample text and to record the content's character encoding.
     */
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    /**
     * One hour in milliseconds (3,600,000); cs.time-offset values are expressed in hours and
     * multiplied by this.
     */
    private static final int ONE_HOUR = 3600 * 1000;

    /**
     * Entry point: the integration stream artifact is registered by createSampleStreams only after
     * that sample has been turned into a stream, so its presence in the context marks an earlier
     * completed run and skips all work.
     */
    public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        // use a sample artifact to determine if we've been run before
        if (context.getArtifact(SourceControl.STREAM_JKE_BANKING_INTEGRATION) == null)
            createSampleStreams(context, MTM_SAMPLE_NAME, SubMonitor.convert(monitor));
    }

    /**
     * Runs the whole build: clear old streams, create components, load and order the sample
     * descriptors, then for each sample build a scratch workspace, fill it with change sets,
     * publish it as a stream or workspace, register the artifact and delete the scratch workspace.
     * The monitor has 20 units: one for components, 17 for change sets and one for the stream.
     */
    private void createSampleStreams(ISampleContext context, String sampleName, SubMonitor monitor) throws TeamRepositoryException {
        monitor = SubMonitor.convert(monitor, Messages.FilesystemSampleContribution_CREATING_SCM_ITEMS_TASK, 20);
        debug("Starting sample creation for", sampleName); //$NON-NLS-1$

        IScmService scm = (IScmService) getService(IScmService.class);
        IScmQueryService scmQuery = (IScmQueryService) getService(IScmQueryService.class);

        // make sure we start from a blank slate
        IProjectArea pa = (IProjectArea) context.resolveArtifact(Project.RTC_JKE_BANKING);
        // Only streams whose owner is the project area itself are matched, so streams owned by
        // team areas survive this cleanup.
        IWorkspaceSearchCriteria searchExistingStreams = IWorkspaceSearchCriteria.FACTORY.newInstance();
        searchExistingStreams.setKind(1); // streams
        searchExistingStreams.getFilterByOwnerOptional().addAll(Collections.singleton(pa));
        ItemQueryResult result = scmQuery.findWorkspaces(searchExistingStreams, 10, null);
        for (Object stream : result.getItemHandles())
            if (stream instanceof IWorkspaceHandle)
                scm.deleteWorkspace((IWorkspaceHandle) stream, null, null);

        // Components are new on every run, so each sample's change sets land in fresh components
        // rather than in ones left from earlier runs.
        IComponent[] comps = createComponents(pa, monitor.newChild(1));

        Bundle bundle = FrameworkUtil.getBundle(getClass());
        String streamRoot = BASE + "/" + sampleName + '/'; //$NON-NLS-1$
        // Each child entry returned here is one sample directory with a trailing slash;
        // Bundle.getEntryPaths yields null when the path has no children.
        Enumeration<String> streamDirs = bundle.getEntryPaths(streamRoot);
        if (streamDirs == null)
            throw new SampleException(NLS.bind("No child entries in {0} - the jar file may have been built " + //$NON-NLS-1$
                    "without directory entries", streamRoot, new Object[] {})); //$NON-NLS-1$

        // load all the samples first and order them so that the streams
        // they depend on are created before them
        TreeSet<SampleData> ordered = new TreeSet<>(new SampleDataComparator());
        while (streamDirs.hasMoreElements()) {
            SampleData sample = new SampleData(context);
            sample.fComponents = comps;
            sample.fDirectory = streamDirs.nextElement();

            String propPath = sample.fDirectory + FILE_STREAM;
            // A directory with stream.properties becomes a stream; otherwise workspace.properties
            // is required and the sample is marked as a workspace, and having neither aborts the
            // run.
            URL desc = getLocalizedEntry(propPath, bundle, Locale.getDefault());

            // If can't find the properties as a stream - try as workspace
            if (desc == null) {
                sample.fIsWorkspace = true;
                propPath = sample.fDirectory + FILE_WORKSPACE;
                desc = getLocalizedEntry(propPath, bundle, Locale.getDefault());
                if (desc == null)
                    throw new SampleException(NLS.bind("Could not find stream/workspace description at {0}", propPath, new Object[] {})); //$NON-NLS-1$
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
            // Check for workspace first which is the more specific question. A
            // workspace uses its workspace ordering, otherwise the stream ordering
            // is used.
            if (sample.fIsWorkspace && sample.fProperties.containsKey(PROP_WORKSPACE_ORDERING))
                sample.fOrdering = Integer.parseInt(sample.fProperties.getProperty(PROP_WORKSPACE_ORDERING).trim());
            else if (sample.fProperties.containsKey(PROP_STREAM_ORDERING))
                sample.fOrdering = Integer.parseInt(sample.fProperties.getProperty(PROP_STREAM_ORDERING).trim());
            ordered.add(sample);
        }

        for (SampleData sample : ordered) {
            // for stream reference purposes, we use the last segment of
            // the directory as the source control id. In this case
            // it looks like content/MTM Base Workspace/
            String id = new Path(sample.fDirectory).lastSegment();
            IArtifactIdentifier<?> artifactId = SourceControl.byId(id);

            // create a (tmp) workspace to use to create the stream and to generate
            // the change sets

            // Create a scratch workspace
            IWorkspaceHandle seed = resolveSeed(sample);
            IContributorHandle loggedInUser = getAuthenticatedContributor();
            // The scratch workspace belongs to the authenticated contributor, and every change set
            // of the sample is imported into it before it is copied and then deleted.
            sample.fWorkspace = scm.createWorkspace(loggedInUser, sample.fDirectory + " Scratch Workspace", //$NON-NLS-1$
                    "Scratch workspace used to generate artifacts for SCM sample", null, null, seed, null, null, null).getWorkspace(); //$NON-NLS-1$
            // Make changesets
            List<IChangeSet> changeSets = visitChangeSets(sample, new IChangeSetVisitor() {
                public IChangeSet visit(final SampleData sample, final Bundle bundle, final String csNick,
                        final Properties props, SubMonitor mon) throws IOException, TeamRepositoryException {
                    String creatorName = props.getProperty(PROP_CS_CREATOR);
                    // An unknown creator id fails here before any repository change is made for
                    // this change set.
                    final IContributor creator = (IContributor) sample.fContext.resolveArtifact(User.byId(creatorName));
                    if (creator == null)
                        throw new IllegalArgumentException(NLS.bind("Unknown contributor {0}", creatorName, new Object[] {})); //$NON-NLS-1$

                    String path = csNick + FILE_CS;
                    final URL desc = getLocalizedEntry(path, bundle, Locale.getDefault());
                    if (desc == null)
                        throw new SampleException(NLS.bind(Messages.FilesystemSampleContribution_COULD_NOT_FIND_DESCRIPTION_ERROR, path, new Object[] {}));

                    IScmImportService service = (IScmImportService) getService(IScmImportService.class);
                    IImpersonationService impersonatingService = (IImpersonationService) getService(IImpersonationService.class);
                    try {
                        // callAs runs the import with the creator as the acting user; any
                        // exception thrown inside arrives wrapped in ExecutionException and is
                        // rethrown as TeamRepositoryException.
                        final IChangeSet changeSet = impersonatingService.callAs(creator, new Callable<IChangeSet>() {
                            public IChangeSet call() throws Exception {
                                return createChangeSet(sample, bundle, desc, csNick, props, mon);
                            }
                        });
                        // Links are created outside the impersonated call, so they are made by the
                        // running user, while the change set itself carries the creator.
                        addLinks(sample, desc, props, changeSet, mon);
                        impersonatingService.callAs(creator, new Callable<IChangeSet>() {
                            public IChangeSet call() throws Exception {
                                // The change-set name is the last segment of its directory, the
                                // same key createChangeSet used to register the change set.
                                String csName = findCsName(csNick);
                                runAfter(sample, bundle, sample.fDirectory, csName, props, changeSet);
                                return null;
                            }
                        });
                        return changeSet;
                    } catch (ExecutionException e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            }, monitor.newChild(17));

            if (sample.fIsWorkspace) { //Make workspace from stream
                // A workspace sample is copied into a new public workspace that flows to its seed
                // stream instead of becoming a stream.
                IWorkspace workspace = makeWorkspaceFromStream(sample, monitor);
                // if limited chosen, discard changes in stream
                if (PROP_WORKSPACE_DISCARDCHANGES_TRUE.equals(sample.fProperties.getProperty(PROP_WORKSPACE_DISCARDCHANGES))) {
                        // With workspace.discardchanges set to exactly "true" (any other value, or
                        // none, keeps them), every change set just created is discarded from the
                        // new workspace, so it holds only the seed's state while the change sets
                        // stay in the repository.
                        IChangeSet[] csArray = changeSets.toArray(new IChangeSet[changeSets.size()]);
                        scm.discardChangeSets(workspace, false, csArray, null, null, null);
                }
                // The registered reference uses the item's absolute URI and display name, and
                // later samples resolve their seeds through this artifact id.
                sample.fContext.putArtifact(artifactId, new InternalOSLCReference(Location.itemLocation(workspace,
                        getRequestRepositoryURL()).toAbsoluteUri(), workspace.getName()));
            } else {
                monitor.setTaskName(Messages.FilesystemSampleContribution_CREATING_STREAM_TASK);
                IWorkspace stream = makeStream(sample, monitor.newChild(1));
                sample.fContext.putArtifact(artifactId, new InternalOSLCReference(Location.itemLocation(stream,
                        getRequestRepositoryURL()).toAbsoluteUri(), stream.getName()));
            }

            // the change sets are in the change set repository now so we
            // can discard our scratch workspace
            monitor.setTaskName(Messages.FilesystemSampleContribution_DELETING_SCRATCH_WORKSPACE_TASK);
            // Deleting the scratch workspace is the last step for each sample, after its contents
            // have been copied into the stream or workspace that was just registered.
            scm.deleteWorkspace(sample.fWorkspace, null, null);
        }
        monitor.done();
    }

    /**
     * Tries each candidate from getPossiblePaths in order and returns the first one present in the
     * bundle, or null when none exists, including the unlocalized name.
     */
    private URL getLocalizedEntry(String propPath, Bundle bundle, Locale locale) {
        URL result = null;
        for (String path : getPossiblePaths(propPath, locale)) {
            result = bundle.getEntry(path);
            if (result != null)
                break;
        }
        return result;
    }

    /**
     * Builds locale candidates from most to least specific. Example: "a/cs.properties" with locale
     * de_DE gives builder "a/cs", then "a/cs_de" and "a/cs_de_DE", each inserted at the front, so
     * the list is [a/cs_de_DE.properties, a/cs_de.properties, a/cs.properties]. Empty locale parts
     * are skipped. The path must contain a dot, since lastIndexOf returning -1 would make
     * substring throw.
     */
    private List<String> getPossiblePaths(String path, Locale locale) {
        int fileExtensionStartIndex = path.lastIndexOf('.');
        String filenameWithoutExtension = path.substring(0, fileExtensionStartIndex);
        String extension = path.substring(fileExtensionStartIndex);
        StringBuilder builder = new StringBuilder(filenameWithoutExtension);
        List<String> result = new LinkedList<>();
        String[] ids = { locale.getLanguage(), locale.getCountry(), locale.getVariant() };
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
     * Picks workspace.seed for workspace samples and stream.seed for streams, and resolves the raw
     * string as an artifact id; no property means no seed, while an id that is set but not yet
     * registered is an error naming the sample directory.
     */
    private IWorkspaceHandle resolveSeed(SampleData sample) throws TeamRepositoryException {
        String seed = sample.fIsWorkspace ? sample.fProperties.getProperty(PROP_WORKSPACE_SEED) : sample.fProperties
                .getProperty(PROP_STREAM_SEED);
        if (seed == null)
            return null;
        IWorkspaceHandle item = (IWorkspaceHandle) sample.fContext.resolveArtifact(new StringId<IWorkspaceHandle>(seed));
        if (item == null)
            throw new TeamRepositoryException(NLS.bind(Messages.FilesystemSampleContribution_STREAM_1_ERROR, seed, //
                    new Object[] { sample.fDirectory }));
        return item;
    }

    /**
     * Creates the stream, then adds every component of the scratch workspace to it using the
     * scratch workspace as the source, so the stream takes on the configuration built by the
     * change sets.
     */
    private IWorkspace makeStream(final SampleData sample, SubMonitor monitor) throws TeamRepositoryException {
        IScmService scm = (IScmService) getService(IScmService.class);
        IProjectArea pa = (IProjectArea) sample.fContext.resolveArtifact(Project.RTC_JKE_BANKING);

        // always create a fresh stream
        IWorkspace stream = findOrCreateStream(sample, scm, pa, true);

        // sync it to be in line with our work workspace
        ComponentEntry[] comps = scm.getComponentEntries(sample.fWorkspace, null);
        IComponentOpDescriptor[] ops = new IComponentOpDescriptor[comps.length];
        for (int j = 0; j < comps.length; j++)
            ops[j] = IComponentOpDescriptor.FACTORY.addComponent(comps[j].getComponent(), sample.fWorkspace, false);
        scm.updateComponents(stream, null, ops, true, null, null, null);

        // give it a baseline if it is present
        final String baselineId = sample.fProperties.getProperty(PROP_STREAM_BASELINE);
        if (baselineId != null) {
            // The baseline id becomes the name of a snapshot over the stream; an empty component
            // array is passed rather than a component list.
            scm.createBaselineSet2(stream, new IComponentHandle[0], baselineId, "", 1, null, null, null); //$NON-NLS-1$
        }
        monitor.done();
        return stream;
    }

    /**
     * Reads three required properties (name, owner and seed) and throws SampleException naming the
     * directory when any is missing. The new workspace is owned by the owner user, gets the seed
     * stream as flow target and the scratch workspace in the position the scratch-workspace
     * creation uses for its seed.
     */
    private IWorkspace makeWorkspaceFromStream(SampleData sample, SubMonitor monitor) throws TeamRepositoryException {
        String workspaceName = sample.fProperties.getProperty(PROP_WORKSPACE_NAME);
        if (workspaceName == null)
            throw new SampleException(NLS.bind("Missing workspace name property in properties for {0}", sample.fDirectory, new Object[] {})); //$NON-NLS-1$

        String workspaceOwner = sample.fProperties.getProperty(PROP_WORKSPACE_OWNER);
        if (workspaceOwner == null)
            throw new SampleException(NLS.bind("Missing workspace owner property in properties for {0}", sample.fDirectory, new Object[] {})); //$NON-NLS-1$

        String workspaceFlow = sample.fProperties.getProperty(PROP_WORKSPACE_SEED);
        if (workspaceFlow == null)
            throw new SampleException(NLS.bind("Missing workspace seed property in properties for {0}", sample.fDirectory, new Object[] {})); //$NON-NLS-1$

        IScmService scm = (IScmService) getService(IScmService.class);

        IContributor user = (IContributor) sample.fContext.resolveArtifact(User.byId(workspaceOwner));
        // The seed is looked up through SourceControl.byId, unlike resolveSeed, so it must be one
        // of that enum's ids.
        IWorkspaceHandle flowTarget = (IWorkspaceHandle) sample.fContext.resolveArtifact(SourceControl.byId(workspaceFlow));
        IWorkspace resultWorkspace = scm.createWorkspace(user, workspaceName, "", flowTarget, null, sample.fWorkspace, null, //$NON-NLS-1$
                null, null).getWorkspace();

        // Make it publicly visible
        scm.setWorkspaceVisibility(resultWorkspace, CustomVisibility.PUBLIC_LITERAL, null, null, null);
        return resultWorkspace;
    }

    /**
     * Requires stream.name and stream.owner. With forceCreate false it may reuse a single existing
     * team-owned stream that has exactly one component, dropping that component and renaming it;
     * otherwise it creates a stream owned by the project or team named in stream.owner, flowing to
     * stream.seed when given.
     */
    private IWorkspace findOrCreateStream(final SampleData sample, IScmService scm, final IProjectArea pa,
            boolean forceCreate) throws TeamRepositoryException {
        String streamName = sample.fProperties.getProperty(PROP_STREAM_NAME);
        if (streamName == null)
            throw new SampleException(NLS.bind("Missing stream name property in properties for {0}", sample.fDirectory, new Object[] {})); //$NON-NLS-1$

        String streamOwner = sample.fProperties.getProperty(PROP_STREAM_OWNER);
        if (streamOwner == null)
            throw new SampleException(NLS.bind("Missing stream owner property in properties for {0}", sample.fDirectory, new Object[] {})); //$NON-NLS-1$

        IWorkspaceHandle candidate = forceCreate ? null
                : ((ITransactionService) getService(ITransactionService.class)).runInTransaction(true, new ITransactionRunnable<IWorkspaceHandle>() {
                    public IWorkspaceHandle run() throws TeamRepositoryException {
                        BaseWorkspaceQueryModel.WorkspaceQueryModel root = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
                        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);
                        List<ITeamAreaHandle> teamAreas = pa.getTeamAreas();
                        IItemHandleInputArg[] owners = new IItemHandleInputArg[teamAreas.size()];
                        Object[] params = new Object[owners.length + 1];
                        int i = 0;
                        for (; i < owners.length; i++) {
                            owners[i] = query.newItemHandleArg();
                            params[i] = teamAreas.get(i);
                        }
                        params[i++] = true;
                        query.filter(root.owner()._in(owners)._and(root.stream()._eq(query.newBooleanArg())));

                        IServerQueryService qs = (IServerQueryService) getService(IServerQueryService.class);
                        IItemQueryResult queryItems = qs.queryItems(query, params);
                        try {
                            // Only a unique match is returned: no result or more than one result
                            // both yield null, which forces a new stream.
                            if (!queryItems.hasNext())
                                return null;

                            IWorkspaceHandle candidate = (IWorkspaceHandle) queryItems.nextHandle();
                            if (!queryItems.hasNext())
                                return candidate;
                        } finally {
                            queryItems.close();
                        }
                        return null;
                    }
                });
        IWorkspace stream = null;
        if (candidate != null) {
            ComponentEntry[] entries = scm.getComponentEntries(candidate, null);
            // A candidate is reused only when it has exactly one component; its component is
            // dropped so makeStream can add the scratch workspace's components, and it is renamed
            // to stream.name.
            if (entries.length == 1) {
                stream = (IWorkspace) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(
                        candidate, IRepositoryItemService.COMPLETE);
                IComponentOpDescriptor[] ops = new IComponentOpDescriptor[] { IComponentOpDescriptor.FACTORY.dropComponent(
                        entries[0].getComponent(), false) };
                scm.updateComponents(stream, null, ops, true, null, null, null);
                scm.setWorkspaceName(candidate, streamName, null, null);
            }
        }

        if (stream == null) {
            // must create new stream
            Object owner = Project.byId(streamOwner);
            if (owner == null)
                owner = Team.byId(streamOwner);
            if (owner == null)
                throw new SampleException(NLS.bind("Unable to resolve stream owner for {0}", sample.fDirectory, new Object[] {})); //$NON-NLS-1$

            stream = scm.createStream((IProcessAreaHandle) sample.fContext.resolveArtifact((IArtifactIdentifier<?>) owner),
                    streamName, "", null, null).getWorkspace(); //$NON-NLS-1$
            String streamFlow = sample.fProperties.getProperty(PROP_STREAM_SEED);
            if (streamFlow != null) {
                IWorkspace flowTarget = (IWorkspace) sample.fContext.resolveArtifact(SourceControl.byId(streamFlow));
                // Two flow entries point at the seed: one goes into the first array and the other
                // into the second, and the integer flags distinguish them.
                FlowEntry activeEntry = ScmFactory.eINSTANCE.createFlowEntry();
                activeEntry.setFlags(1);
                activeEntry.setTargetWorkspace(flowTarget);

                FlowEntry otherEntry = ScmFactory.eINSTANCE.createFlowEntry();
                otherEntry.setFlags(2);
                otherEntry.setTargetWorkspace(flowTarget);

                scm.setWorkspaceFlows(stream, new IFlowEntry[] { activeEntry }, new IFlowEntry[] { otherEntry },
                        ScmFactory.eINSTANCE.createCurrentFlows(), new IComponentHandle[] {}, new CurrentFlows[] {}, null, null);
            }

        }
        return stream;
    }

    /**
     * Creates one component per configured name, all owned by the project area, advancing the
     * monitor one unit per component.
     */
    private IComponent[] createComponents(IProjectArea owner, SubMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.FilesystemSampleContribution_CREATING_COMPONENTS_TASK, COMPONENT_NAMES.length);
        IScmService scm = (IScmService) getService(IScmService.class);
        IComponent[] comps = new IComponent[COMPONENT_NAMES.length];
        for (int i = 0; i < COMPONENT_NAMES.length; i++) {
            comps[i] = scm.createComponent(COMPONENT_NAMES[i], owner, null, null);
            monitor.worked(1);
        }
        return comps;
    }

    /**
     * Loads every change-set descriptor of a sample, orders them with ChangeSetDataComparator so
     * that cs.ordering decides the import sequence, and then calls the visitor for each in that
     * order. Each directory must have a cs.properties (localized variants allowed), and a missing
     * one aborts the sample.
     */
    private List<IChangeSet> visitChangeSets(SampleData sample, IChangeSetVisitor visitor, SubMonitor monitor)
            throws TeamRepositoryException {
        monitor.beginTask(Messages.FilesystemSampleContribution_CREATING_CS_TASK, 100);
        List<IChangeSet> changesets = new ArrayList<>();

        Bundle bundle = FrameworkUtil.getBundle(getClass());
        try {
            // need to load all the simple data in case dependencies appear in reversed order.
            monitor.subTask(Messages.FilesystemSampleContribution_LOADING_SIMPLE_DATA_TASK);
            Enumeration<String> changeSets = bundle.getEntryPaths(sample.fDirectory);
            if (changeSets == null)
                throw new SampleException(NLS.bind("No child entries in {0} - the jar file may have been built " + //$NON-NLS-1$
                        "without directory entries", sample.fDirectory, new Object[] {})); //$NON-NLS-1$
            SortedSet<ChangeSetData> ordered = new TreeSet<>(new ChangeSetDataComparator());
            while (changeSets.hasMoreElements()) {
                String csName = changeSets.nextElement();
                // Entries ending in .properties are the sample's own stream or workspace
                // descriptors, not change-set directories, so they are skipped; every other child
                // is treated as a change-set directory.
                if (csName.endsWith(".properties")) //$NON-NLS-1$
                    continue; // No support for localized directory names
                String path = csName + FILE_CS;
                URL desc = getLocalizedEntry(path, bundle, Locale.getDefault());
                if (desc == null)
                    throw new SampleException(NLS.bind("Could not find changeset description at {0}", path, new Object[] {})); //$NON-NLS-1$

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
                if (data.fProperties.containsKey(PROP_CS_ORDERING))
                    data.fOrdering = Integer.parseInt(data.fProperties.getProperty(PROP_CS_ORDERING).trim());
                ordered.add(data);
            }
            // Ten units per change set, so a sample with 5 change sets reserves 50 units.
            monitor.setWorkRemaining(ordered.size() * 10);
            for (ChangeSetData cs : ordered) {
                SubMonitor newChild = monitor.newChild(1);
                newChild.beginTask(Messages.FilesystemSampleContribution_READING_CHANGE_SET_TASK, 1);
                IChangeSet changeset = visitor.visit(sample, bundle, cs.fId, cs.fProperties, monitor.newChild(1));
                changesets.add(changeset);
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
        return changesets;
    }

    /**
     * Returns a required property or throws SampleException that names the descriptor URL, the
     * missing key and all keys that were present, which helps when fixing a descriptor.
     */
    private String findProp(URL file, Properties props, String key) throws SampleException {
        String val = props.getProperty(key);
        if (val == null)
            throw new SampleException(NLS.bind("{0} missing property \"{1}\". Known properties: {2}", file, //
                    new Object[] { key, props.keySet() }));
        return val;
    }

    /**
     * Imports one change set: resolves creator and component from the descriptor and directory
     * name, makes sure the scratch workspace has that component, runs any cs.before step, builds a
     * commit of everything under versionables with a backdated timestamp, and registers the change
     * set under its directory name so later resume steps can find it.
     */
    private IChangeSet createChangeSet(SampleData sample, Bundle bundle, URL desc, String csPath,
            Properties props, SubMonitor monitor) throws IOException, TeamRepositoryException {
        debug("\n\n------------------------------------------------------------------\nCreating change set in", csPath); //$NON-NLS-1$
        monitor.beginTask(null, 21);
        monitor.subTask(Messages.FilesystemSampleContribution_CREATING_SINGLE_CS_TASK);
        String csName = findCsName(csPath);
        IArtifactIdentifier<?> artifactId = new ChangeSetIdentifier<>(csName);
        // who are we?
        String creatorName = findProp(desc, props, PROP_CS_CREATOR);
        IContributor creator = (IContributor) sample.fContext.resolveArtifact(User.byId(creatorName));
        if (creator == null)
            throw new IllegalArgumentException(NLS.bind("Unknown contributor {0}", creatorName, new Object[] {})); //$NON-NLS-1$

        // create commit, pick time that is in the past
        String comment = findProp(desc, props, PROP_CS_COMMENT);
        // The component is chosen from the directory name: for a directory ending in "Foo-3", the
        // prefix "Foo" must equal one of the created component names.
        String compName = findComponentForCsPath(csPath);
        IComponent comp = findComponent(sample, desc, compName);
        ensureWorkspaceHasComponent(sample, comp, monitor.newChild(1));
        monitor.worked(1);

        // The before-step runs before the import, so a change set resumed here is in the workspace
        // when this one is imported on top of it.
        runBefore(sample, bundle, sample.fDirectory, csName, props);
        long offset;
        try {
            // The cast to long happens before multiplying, so large hour counts do not overflow
            // int: 1000 hours gives 3,600,000,000 ms, which is above Integer.MAX_VALUE. A value
            // such as "-48" gives -172,800,000 ms.
            offset = (long) Integer.parseInt(findProp(desc, props, PROP_CS_TIME_OFFSET).trim()) * ONE_HOUR;
        } catch (NumberFormatException e) {
            throw new SampleException(NLS.bind("{0} time offset can''t be parsed", desc, new Object[] {})); //$NON-NLS-1$
        }

        // add some randomness
        offset = (long) (offset - ONE_HOUR * Math.random());

        monitor.subTask(Messages.FilesystemSampleContribution_STORING_CONTENT_ERROR);
        ICommitParameter cp = ICommitParameter.FACTORY.create();
        // Folders created during this change set are remembered by path so that files in the same
        // new folder share one folder item and are not created twice.
        HashMap<IPath, IFolderHandle> ancestors = new HashMap<>();
        IPath withVersionables = new Path(csPath);
        withVersionables = withVersionables.append(VERSIONABLES);
        // The file tree is read from <change-set directory>/versionables and mapped onto component
        // paths starting at "/".
        buildCommitParameter(sample, bundle, withVersionables.toPortableString(), new Path("/"), comp, cp, ancestors, csName, //$NON-NLS-1$
                monitor.newChild(18));

        IScmImportService svc = (IScmImportService) getService(IScmImportService.class);
        // The commit time is the current time plus the (usually negative) offset, so samples
        // appear to have been made in the past.
        IChangeSet cs = (IChangeSet) svc.importChangeSet(sample.fWorkspace, comp, comment, cp, System.currentTimeMillis()
                + offset, creator, null, null).getItem();
        // The artifact key is the bare change-set directory name, which is the name runBefore
        // resolves for "resume <name>".
        sample.fContext.putArtifact(artifactId, new InternalOSLCReference(Location.itemLocation(cs, getRequestRepositoryURL()).toAbsoluteUri(),
                cs.getComment()));
        return cs;
    }

    /**
     * Adds the component to the scratch workspace only if it is not already there, comparing by
     * item id, so repeated change sets in one component do not add it again.
     */
    private void ensureWorkspaceHasComponent(SampleData sample, IComponent comp, SubMonitor newChild) throws TeamRepositoryException {
        IScmService scm = (IScmService) getService(IScmService.class);
        IComponentHandle[] comps = scm.getComponentsForWorkspace(sample.fWorkspace, null);
        for (IComponentHandle candidate : comps) {
            if (comp.sameItemId(candidate))
                return;
        }
        scm.updateComponents(sample.fWorkspace, null, //
                new IComponentOpDescriptor[] { IComponentOpDescriptor.FACTORY.addComponent(comp, false) }, true, null, null, null);
    }

    private void addLinks(SampleData sample, URL desc, Properties props, IChangeSet cs, SubMonitor newChild)
            throws TeamRepositoryException {
        // cs.links is required even when empty; it is split on runs of whitespace, so "A  B" gives
        // A and B, and an empty token from leading whitespace is skipped.
        String allLinks = findProp(desc, props, PROP_CS_LINKS);
        IScmService scm = (IScmService) getService(IScmService.class);
        String[] links = allLinks.split("\\s+"); //$NON-NLS-1$
        for (String link : links) {
            link = link.trim();
            if (link.length() == 0)
                continue;
            IOSLCReference ref = sample.fContext.getArtifact(new StringId<IOSLCReference>(link));
            // Ids with no registered artifact are skipped without error, so a link to an artifact
            // that was not created is simply left out.
            if (ref == null) {
                debug("No artifact for", link); //$NON-NLS-1$
                continue;
            }
            // One link is created per referenced artifact, from the change set to the artifact's
            // URI, with its label, extra info built from the public repository URL and repository
            // root id, and an HTML content type.
            scm.createLinks("com.ibm.team.filesystem.oslc_cm.change_request.change_set", sample.fWorkspace, cs, new String[] { ref.getResourceURI().toString() }, //$NON-NLS-1$
                    new String[] { ref.getLabel() }, new String[] {
                            ChangeSetLinks.serializeExtraInfo(getPublicRepositoryURL(), ((IRepositoryItemService) getService(IRepositoryItemService.class)).getRepositoryRoot()
                                    .getItemId()) }, new String[] { "text/html" }, //$NON-NLS-1$
                    true, false, null);
        }
    }

    /**
     * Interprets cs.after: "suspend" suspends the new change set; "baseline <name>" baselines its
     * component; "snapshot <id>|<name>" creates a workspace snapshot and registers it under that
     * SourceControl id. Any other non-empty value throws SampleException, and a missing property
     * does nothing.
     */
    private void runAfter(SampleData sample, Bundle bundle, String root, String csName, Properties props, IChangeSet cs)
            throws TeamRepositoryException {
        String after = props.getProperty(PROP_CS_AFTER);
        if (after == null)
            return;
        after = after.trim();
        if (PROP_CS_AFTER_SUSPEND_VALUE.equals(after)) {
            debug("Suspending", csName); //$NON-NLS-1$
            IScmService svc = (IScmService) getService(IScmService.class);
            svc.suspend(sample.fWorkspace, new IChangeSetHandle[] { cs }, null, null, null);
        } else if (after.startsWith(PROP_CS_AFTER_BASELINE_VALUE)) {
            debug("Baselining after", csName); //$NON-NLS-1$
            // The text after the keyword is trimmed, so "baseline  Release 1" gives the name
            // "Release 1".
            String baselineName = after.substring(PROP_CS_AFTER_BASELINE_VALUE.length()).trim();
            IScmService svc = (IScmService) getService(IScmService.class);
            svc.createBaseline(sample.fWorkspace, cs.getComponent(), baselineName, "", null, null, null); //$NON-NLS-1$
        } else if (after.startsWith(PROP_CS_AFTER_SNAPSHOT_VALUE)) {
            debug("Snapshot after", csName); //$NON-NLS-1$
            // Splitting on a literal bar: "snapshot S1|First Release" yields id "S1" and name
            // "First Release"; a value without exactly one bar is ignored without error.
            String[] snapshotValues = after.substring(PROP_CS_AFTER_SNAPSHOT_VALUE.length()).trim().split("\\|"); //$NON-NLS-1$
            if (snapshotValues.length == 2) {
                String id = snapshotValues[0].trim();
                SourceControl snapshot = SourceControl.byId(id);
                String name = snapshotValues[1].trim();
                IScmService svc = (IScmService) getService(IScmService.class);
                WorkspaceItemListResult result = svc.createBaselineSet2(sample.fWorkspace, new IComponent[0], name, "", 1, null, null, null); //$NON-NLS-1$
                // The snapshot is registered only when the service returns a created item; the
                // first returned item is taken as the snapshot.
                if (!result.getItems().isEmpty()) {
                    IBaselineSet set = (IBaselineSet) result.getItems().get(0);
                    sample.fContext.putArtifact(snapshot, new InternalOSLCReference(Location.itemLocation(set, getRequestRepositoryURL()).toAbsoluteUri(), set
                            .getName()));
                }
            }
        } else throw new SampleException(NLS.bind("Unknown operation after creating changeset \"{0}\"", after, new Object[] {})); //$NON-NLS-1$
    }

    /**
     * Interprets cs.before; a missing or blank value does nothing. Only "resume <change-set name>"
     * is handled, and the name must belong to a change set imported earlier in this run. Because
     * the value is trimmed first, a bare "resume" no longer has its trailing space and is rejected
     * as unknown.
     */
    private void runBefore(SampleData sample, Bundle bundle, String root, String csName, Properties props) throws TeamRepositoryException {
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
            IChangeSet cs = (IChangeSet) sample.fContext.resolveArtifact(new ChangeSetIdentifier<IChangeSetHandle>(toResume));
            svc.resume(sample.fWorkspace, 0, new IChangeSetHandle[] { cs },
                    null, null, null);
        } else throw new SampleException(NLS.bind("Don''t know how to handle cs.before value of: {0}", before, new Object[] {})); //$NON-NLS-1$
    }

    /**
     * Walks the bundle tree below base+current recursively, ensuring each parent folder exists and
     * adding a file item to the commit for every non-directory entry; directory entries recurse
     * with current extended by one segment. A directory with no entries still gets its folder
     * created.
     */
    private void buildCommitParameter(SampleData sample, Bundle bundle, String base, IPath current, IComponent comp,
            ICommitParameter cp, HashMap<IPath, IFolderHandle> ancestors, String csName, SubMonitor newChild)
            throws TeamRepositoryException, IOException {
        Enumeration<String> entries = bundle.getEntryPaths(base + current.toPortableString());
        if (entries == null) {
            // this is an empty folder. We want to create this, but no files
            findOrCreateFolder(sample, comp, ancestors, cp, current);
            return;
        }
        while (entries.hasMoreElements()) {
            String entry = entries.nextElement();
            // Removing the base prefix gives a component path such as "/src/Foo.java", whose
            // parent "/src" is resolved or created; a file directly under versionables has no
            // parent segments and goes into the root folder.
            Path path = new Path(entry.substring(base.length()));
            IPath parentPath = path.removeLastSegments(1);
            IFolderHandle parent = findOrCreateFolder(sample, comp, ancestors, cp, parentPath);
            // true only when the parent was created in this change set; for such a parent no
            // existing file can be there, so the lookup in buildFileCommitParameter is skipped.
            boolean isNewParent = ancestors.containsKey(parentPath);
            URL entryUrl = bundle.getEntry(entry);
            boolean isDirectory = true;
            try {
                // isDirectory is decided before the stream is opened, so a directory whose stream
                // fails to open is still recursed into, while a file that can't be read is left
                // out of the commit.
                isDirectory = entry.endsWith("/"); //$NON-NLS-1$
                PushbackInputStream in = new PushbackInputStream(entryUrl.openStream());
                if (!isDirectory) {
                    try {
                        FileContent content = createFileContent(sample, in, entryUrl);
                        buildFileCommitParameter(sample, comp, cp, parent, isNewParent, path.lastSegment(), content, csName);
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // best effort only
                        }
                    }
                }
            } catch (IOException e) {
                // entries that can't be read are skipped
            }
            if (isDirectory)
                buildCommitParameter(sample, bundle, base, current.append(path.lastSegment()), comp, cp, ancestors, csName,
                        newChild);
        }
    }

    /**
     * Updates an existing file when the parent already existed and a versionable of that name
     * resolves there, using the fetched working copy so the save becomes a new version of the same
     * item; otherwise a new file item is created. Name, parent, content type, content and
     * timestamp are then set, conflicts are resolved and the item is added to the commit.
     */
    private void buildFileCommitParameter(SampleData sample, IComponent comp, ICommitParameter cp, IFolderHandle parent,
            boolean isNewParent, String name, FileContent content, String csName) throws TeamRepositoryException {
        FileItem file = null;
        if (!isNewParent) {
            try {
                IScmService scm = (IScmService) getService(IScmService.class);
                ServiceConfigurationProvider config = ServiceConfigurationProvider.FACTORY.create(sample.fWorkspace,
                        comp);
                IVersionableHandle handle = scm.configurationResolvePath(config, parent,
                        new String[] { name }, null, null);
                if (handle == null)
                    file = null;
                else {
                    IVersionable[] versions = scm.configurationFetch(config, new IVersionableHandle[] { handle },
                            IScmService.COMPLETE, null, null);
                    file = (FileItem) versions[0].getWorkingCopy();
                }
            } catch (NoSuchElementException e) {
                file = null;
            }
        }
        if (file == null)
            // it is new
            file = (FileItem) IFileItem.ITEM_TYPE.createItem();

        file.setName(name);
        file.setParent(parent);
        // Every file, binary or not, is given this content type.
        file.setContentType("text/text"); //$NON-NLS-1$
        file.setContent(content);
        file.setFileTimestamp(new Date());
        resolveAnyConflictsOnItem(sample, comp, cp, parent, name, file, csName);
        cp.addItemToSave(file);
    }

    /**
     * Scans all conflicts in the scratch workspace and, for the one on this file's item id,
     * records the original and proposed states as predecessor and merge predecessor, so the commit
     * also resolves that conflict. Invalid predecessor info throws IllegalArgumentException.
     */
    private void resolveAnyConflictsOnItem(SampleData sample, IComponent comp, ICommitParameter cp,
            IFolderHandle parent, String name, FileItem file, String csName) throws TeamRepositoryException {
        IScmService scm = (IScmService) getService(IScmService.class);
        // if the item is in conflict in the workspace, resolve the conflict
        // automatically by recording the predecessors on the commit
        for (IItemConflictReport rpt : scm.conflictReport(sample.fWorkspace, null, null).conflicts()) {
            if (rpt.item().sameItemId(file)) {
                PredecessorInfo info = ScmDtoFactory.eINSTANCE.createPredecessorInfo();
                info.setItemId(file.getItemId());

                info.setPredecessor(rpt.getOriginalSelectedContributorState());
                info.setMergePredecessor(rpt.getProposedContributorState());

                if (!info.isValid())
                    throw new IllegalArgumentException("MarkAsMerge operation malformed."); //$NON-NLS-1$

                debug("Resolving conflict on", name, "in", csName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                cp.addPredecessorInformation(info);
            }
        }
    }

    private boolean hasTextSuffix(URL url) {
        // Matching uses the whole external URL form, so a suffix matches only at the very end of
        // the path.
        String urlText = url.toExternalForm();
        for (String suffix : TEXT_SUFFIXES) {
            if (urlText.endsWith(suffix))
                return true;
        }
        return false;
    }

    /**
     * Wraps text streams in a UTF-8 line-delimiter converter targeting delim, read back as bytes
     * through ReaderToInputStream; binary streams and the NONE delimiter pass through unchanged.
     * Hashing and storage both use it, so the stored bytes are the ones that were hashed.
     */
    private InputStream wrapForLineDelimConversion(InputStream in, boolean isText, FileLineDelimiter delim)
            throws IOException {
        if (isText && delim != FileLineDelimiter.LINE_DELIMITER_NONE) {
            LineDelimiterVerifier converter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in,
                    UTF_8, delim);
            in = new ReaderToInputStream(converter);
        }
        return in;
    }

    /**
     * Produces stored file content in three passes over the resource: for text, a pass that
     * records the delimiter and count reported by the converter; a pass that hashes and measures
     * the bytes to store; and a pass that uploads them with that hash and size. Any IOException
     * becomes TeamRepositoryException.
     */
    private FileContent createFileContent(SampleData sample, InputStream in, URL url) throws TeamRepositoryException {
        FileContent content = FilesystemFactory.eINSTANCE.createFileContent();
        content.setPredecessorHint(null);
        // we know the samples are in UTF-8
        content.setCharacterEncoding(UTF_8);
        try {
            boolean isText = hasTextSuffix(url);
            if (isText) {
                // compute delimiter usage
                LineDelimiterVerifier converter = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(in, UTF_8,
                        FileLineDelimiter.LINE_DELIMITER_PLATFORM);
                in = url.openStream();
                try {
                    // The buffer is drained only so the converter sees the whole text before its
                    // delimiter type and count are read.
                    char[] buf = new char[9000];
                    while (-1 != converter.read(buf)) {
                        // noop
                    }
                    content.setLineDelimiter(converter.getLineDelimiter());
                    content.setLineDelimiterCount(converter.getLineDelimiterCount());
                } finally {
                    in.close();
                }
                in = wrapForLineDelimConversion(url.openStream(), isText, content.getLineDelimiter());
            } else {
                debug("Treating", url.toString(), "as binary"); //$NON-NLS-1$ //$NON-NLS-2$
                content.setLineDelimiter(FileLineDelimiter.LINE_DELIMITER_NONE);
                content.setLineDelimiterCount(0);
            }
            try {

                // Size is the number of bytes read while hashing, after any delimiter conversion,
                // so it matches the uploaded stream rather than the raw resource length.
                LengthCountingInputStream wrapper = new LengthCountingInputStream(in);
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
                ((IServerSideFileContentService) getService(IServerSideFileContentService.class)).storeContent(
                        content.getHash(), content.getSize(), null, content.getCharacterEncoding(),
                        content.getLineDelimiter(), content.getLineDelimiterCount(), in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
        return content;
    }

    /**
     * Returns the folder for a component path: the root folder for zero segments, an existing
     * folder in the scratch workspace, a folder already created in this change set, or a new
     * folder. Example: "/a/b" with neither existing creates "a" under root, then "b" under "a",
     * and records both keys.
     */
    private IFolderHandle findOrCreateFolder(SampleData sample, IComponent comp, HashMap<IPath, IFolderHandle> parents,
            ICommitParameter cp, IPath path) throws TeamRepositoryException {
        if (path.segmentCount() == 0)
            return comp.getRootFolder();

        // quickly see if it already exists
        ServiceConfigurationProvider config = ServiceConfigurationProvider.FACTORY.create(sample.fWorkspace, comp);
        IVersionableHandle potentialParent = ((IScmService) getService(IScmService.class)).configurationResolvePath(config,
                comp.getRootFolder(), path.segments(), null, null);
        // Folders found in the workspace are returned without entering the map, which lets callers
        // tell existing folders from ones created in this change set; an item at that path that is
        // not a folder falls through to folder creation.
        if (potentialParent instanceof IFolderHandle)
            return (IFolderHandle) potentialParent;

        // see if we haven't made it in this CS yet
        if (parents.containsKey(path))
            return parents.get(path);

        // create the folder. We need the full path so we recurse up
        IFolder parent = (IFolder) IFolder.ITEM_TYPE.createItem();
        parent.setName(path.lastSegment());
        // The parent is resolved first through the recursive call, so ancestor folders are added
        // to the commit before their children.
        parent.setParent(findOrCreateFolder(sample, comp, parents, cp, path.removeLastSegments(1)));
        debug("Creating new directory", path.toPortableString()); //$NON-NLS-1$
        cp.addItemToSave(parent);
        parents.put(path, parent);
        return parent;
    }

    /**
     * Takes the text before the first hyphen of the last segment: "Foo-3" gives "Foo", and a name
     * without a hyphen is returned whole.
     */
    private String findComponentForCsPath(String csPath) {
        String csName = new Path(csPath).lastSegment();
        return csName.split("-")[0]; //$NON-NLS-1$
    }

    /**
     * Path ignores the trailing separator, so "…/Foo-3/" yields "Foo-3".
     */
    private String findCsName(String csPath) {
        return new Path(csPath).lastSegment();
    }

    /**
     * Matches the name exactly against the shared component array; an unknown name throws
     * SampleException listing the descriptor URL and every known component.
     */
    private IComponent findComponent(SampleData sample, URL url, String compName) throws SampleException {
        for (IComponent comp : sample.fComponents) {
            if (compName.equals(comp.getName()))
                return comp;
        }
        throw new SampleException(NLS.bind("{0} refers to nonexistant component \"{1}\". Known components: {2}", url, //
                new Object[] { compName, Arrays.toString(sample.fComponents) }));
    }

    /**
     * Every debug call in this class passes through here.
     */
    private void debug(String... messages) {
        // debug output is disabled
    }
}
