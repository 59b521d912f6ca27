/*
 * Seeds a sample project area with source control streams and workspaces built from directories
 * bundled under content/<sampleName>/ in this OSGi bundle. contributeArtifacts checks a license
 * and then calls createSampleStreams unless the mortgage dev stream artifact is already recorded
 * in the context. createSampleStreams creates the shared components, reads each directory's
 * stream.properties or workspace.properties, sorts the directories and processes them in that
 * order. For each directory it replays change sets into a temporary workspace as their creators,
 * then turns the result into a stream or a workspace, records it in the sample context, and
 * deletes the temporary workspace.
 */
package com.ibm.team.enterprise.service.sample.money.internal;

import com.ibm.team.calm.foundation.sample.lpa.money.constants.EnterpriseExtensions;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Project;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.User;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.service.sample.money.internal.core.AbstractFilesystemSampleContribution;
import com.ibm.team.enterprise.service.sample.money.internal.core.IChangeSetVisitor;
import com.ibm.team.enterprise.service.sample.money.internal.core.InternalOSLCReference;
import com.ibm.team.enterprise.service.sample.money.internal.core.SampleData;
import com.ibm.team.enterprise.service.sample.money.internal.core.SampleDataComparator;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.lpa.sample.sdk.service.SampleException;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.IScmImportService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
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

public class EnterpriseFilesystemSampleContribution extends AbstractFilesystemSampleContribution {
	
	/**
	 * Root folder inside the bundle; sample directories are listed from BASE/sampleName/.
	 */
	private static final String BASE = "content"; //$NON-NLS-1$
	

	/**
	 * If the license is not granted, the method logs a debug message and returns without creating
	 * anything. Once STREAM_MORTGAGE_DEV is present in the context, a later call does nothing.
	 */
	@Override
	public void contributeArtifacts(final ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			ILicenseService lic = (ILicenseService) getService(ILicenseService.class);
			lic.assertLicense("com.ibm.teamz.build.rbe.dependency");
		} catch (LicenseNotGrantedException e) {
			debug(Messages.EnterpriseFilesystemSampleContribution_3);
			return;
		}
		if (null==context.getArtifact(EnterpriseExtensions.STREAM_MORTGAGE_DEV)) {
			createSampleStreams(context, "money-that-matters", SubMonitor.convert(monitor)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Handles setuprtcz.xml for stream directories that contain one; it is given this contribution
	 * when constructed.
	 */
	private EnterpriseSystemDefinitionSampleContribution sysdefContrib = new EnterpriseSystemDefinitionSampleContribution(this);	
	
	/**
	 * Created once in the project area and handed to every sample directory through setComponents.
	 */
	private static final String[] COMPONENT_NAMES = {"Mortgage","Account Mgmt","Banking Services","Build Scripts","Main"};
	
	@Override
	protected void createSampleStreams(final ISampleContext context, final String sampleName, SubMonitor monitor) throws TeamRepositoryException {
		// Twenty progress units: one goes to component creation, and each directory then asks for
		// 17 for its change sets and, for streams, 1 more for makeStream.
		monitor = SubMonitor.convert(monitor, Messages.EnterpriseFilesystemSampleContribution_4, 20);
		debug(Messages.EnterpriseFilesystemSampleContribution_5, sampleName);
		final IScmService scm = (IScmService) getService(IScmService.class);
		IProjectArea pa = (IProjectArea)context.resolveArtifact(Project.RTC_JKE_BANKING);
		final IComponent[] comps = createComponents(pa, COMPONENT_NAMES, monitor.newChild(1));
		final Bundle bundle = FrameworkUtil.getBundle(getClass());
		String streamRoot = BASE + "/" + sampleName + '/'; //$NON-NLS-1$
		// getEntryPaths returns null when the bundle has nothing under streamRoot, and that case
		// is turned into a SampleException.
		Enumeration<String> streamDirs = bundle.getEntryPaths(streamRoot);
		if (streamDirs==null) {
			throw new SampleException(NLS.bind(Messages.EnterpriseFilesystemSampleContribution_6, streamRoot));
		}
		
		// Directories are handled in SampleDataComparator order, not in bundle listing order. A
		// TreeSet keeps only one of any two entries the comparator reports as equal.
		SortedSet<SampleData> ordered = new TreeSet<SampleData>(new SampleDataComparator());
		while(streamDirs.hasMoreElements()) {
			SampleData sample = new SampleData(context);
			sample.setComponents(comps);
			sample.setDirectory(streamDirs.nextElement());
			String propPath = sample.getDirectory() + "stream.properties"; //$NON-NLS-1$
			URL desc = bundle.getEntry(propPath);
			// A directory without stream.properties is treated as a workspace and must then have
			// workspace.properties, or a SampleException is thrown.
			if (desc==null) {
				sample.setIsWorkspace(true);
				propPath = sample.getDirectory() + "workspace.properties"; //$NON-NLS-1$
				desc = bundle.getEntry(propPath);
				if (desc==null) throw new SampleException(NLS.bind(Messages.EnterpriseFilesystemSampleContribution_7, propPath));
			}
			// The input stream is closed in the finally block even if loading fails, and any
			// IOException is wrapped as a TeamRepositoryException.
			try {
				InputStream in = desc.openStream();
				try {
					sample.setProperties(new Properties());
					sample.getProperties().load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
			// Workspace directories prefer workspace.ordering and fall back to stream.ordering;
			// stream directories read only stream.ordering. For example, " 3 " is trimmed and
			// parsed to 3. A non-numeric value throws NumberFormatException, and a missing key
			// leaves the ordering SampleData already holds.
			if (sample.isIsWorkspace() && sample.getProperties().containsKey("workspace.ordering")) { //$NON-NLS-1$
				sample.setOrdering(Integer.parseInt(sample.getProperties().getProperty("workspace.ordering").trim())); //$NON-NLS-1$
			} else if (sample.getProperties().containsKey("stream.ordering")) { //$NON-NLS-1$
				sample.setOrdering(Integer.parseInt(sample.getProperties().getProperty("stream.ordering").trim())); //$NON-NLS-1$
			}
			ordered.add(sample);
		}
		
		for(final SampleData sample : ordered) {

			// For a directory such as content/money-that-matters/abc/, lastSegment gives abc,
			// which is then mapped to the artifact identifier.
			IPath path = new Path(sample.getDirectory());
			String id = path.lastSegment();
			// mapping of sample id LPA artifact id
			IArtifactIdentifier<?> artifactId = EnterpriseExtensions.byId(id);

			// Temporary workspace owned by the authenticated user and started from the resolved
			// seed. The change sets are built in it, and it is deleted at the end of this
			// iteration.
			IWorkspaceHandle seed = resolveSeed(sample);
			IContributorHandle loggedInUser = getAuthenticatedContributor();
			sample.setWorkspace(scm.createWorkspace(loggedInUser, sample.getDirectory() + Messages.EnterpriseFilesystemSampleContribution_8, Messages.EnterpriseFilesystemSampleContribution_9,
									null, null, seed, null, null, null).getWorkspace());
			
			// Called for each change set description. It resolves the creator named by cs.creator,
			// finds the localized cs.properties, and creates the change set while impersonating
			// that creator. It then adds links and runs the follow-up step, again as the creator.
			// An unknown creator raises IllegalArgumentException.
			final IChangeSetVisitor visitor = new IChangeSetVisitor() {
				@Override
				public IChangeSet visit(final SampleData sample, final Bundle bundle, final String csNick, final Properties props, final SubMonitor mon) 
												throws IOException, TeamRepositoryException {
					final String creatorName = props.getProperty("cs.creator"); //$NON-NLS-1$
					final IContributor creator = (IContributor)sample.getContext().resolveArtifact(User.byId(creatorName));
					if (creator==null) throw new IllegalArgumentException(NLS.bind(Messages.EnterpriseFilesystemSampleContribution_10, creatorName));
					String path = csNick + "cs.properties"; //$NON-NLS-1$
					final URL desc = getLocalizedEntry(path, bundle, Locale.getDefault());
					if (desc==null) {
						throw new SampleException(NLS.bind(com.ibm.team.enterprise.service.sample.money.legacy.internal.core.Messages.FilesystemSampleContribution_COULD_NOT_FIND_DESCRIPTION_ERROR, path));
					}
					IScmImportService service = (IScmImportService) getService(IScmImportService.class);
					IImpersonationService impersonatingService = (IImpersonationService) getService(IImpersonationService.class);
					final IChangeSet changeSet;
					try {
						changeSet = impersonatingService.callAs(creator, new Callable<IChangeSet>() {
							@Override
							public IChangeSet call() throws Exception {
								return createChangeSet(sample, bundle, desc, csNick, props, mon);
							}
						});
						// Links are added between the two impersonated calls, so they run as the
						// current caller rather than as the creator.
						addLinks(sample, desc, props, changeSet, mon);
						impersonatingService.callAs(creator, new Callable<IChangeSet>() {
							@Override
							public IChangeSet call() throws Exception {
								String csName = findCsName(csNick);
								runAfter(sample, bundle, sample.getDirectory(), csName, props, changeSet);
								return null;
							}
						});
					} catch (ExecutionException e) {
						// Failures raised inside either callAs surface as ExecutionException and
						// are rethrown wrapped.
						throw new TeamRepositoryException(e);
					}
					return changeSet;
				}
			};
			// Holds the change sets the visitor returned, used below when changes are discarded.
			List<IChangeSet> changeSets = visitChangeSets(sample, visitor, monitor.newChild(17));
			
			if (sample.isIsWorkspace()) {
				IWorkspace workspace = makeWorkspaceFromStream(sample, monitor);
				// Only the exact value "true" discards every change set just created from the
				// workspace; any other value, or no value, keeps them.
				if ("true".equals(sample.getProperties().getProperty("workspace.discardchanges"))) { //$NON-NLS-1$ //$NON-NLS-2$
					IChangeSet[] changesetArray = changeSets.toArray(new IChangeSet[changeSets.size()]);
					scm.discardChangeSets(workspace, false, changesetArray, null, null, null);
				}
				sample.getContext().putArtifact(artifactId, new InternalOSLCReference(Location.itemLocation(workspace, getRequestRepositoryURL()).toAbsoluteUri(), workspace.getName()));
			} else {
				monitor.setTaskName(Messages.EnterpriseFilesystemSampleContribution_11); 
				IWorkspace stream = makeStream(sample, monitor.newChild(1));
				sample.getContext().putArtifact(artifactId, new InternalOSLCReference(Location.itemLocation(stream, getRequestRepositoryURL()).toAbsoluteUri(), stream.getName()));
				
				// update the scanning status of the stream
				String streamJsonString = createJsonStream(stream);
				IMetadataCollectionService metadataService = (IMetadataCollectionService) getService(IMetadataCollectionService.class);
				metadataService.updateScanningStatusForStreams(streamJsonString);

				// do system definition stuff
				URL desc = bundle.getEntry(sample.getDirectory() + "setuprtcz.xml"); //$NON-NLS-1$
				// System definitions are contributed only when the directory contains
				// setuprtcz.xml.
				if (desc!=null) {
					sysdefContrib.contributeArtifacts(context, stream, comps, monitor, sample.getDirectory() + "setuprtcz.xml");  //$NON-NLS-1$
				}
				// update the metadata of the stream
				try {
					IWorkspace[] streams = {stream};
					metadataService.updateMetadata(streams, true);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
			}
			
			monitor.setTaskName(Messages.EnterpriseFilesystemSampleContribution_12); 
			// Runs on both branches, removing the temporary workspace created at the start of this
			// iteration.
			scm.deleteWorkspace(sample.getWorkspace(), null, null);
		}
		
		monitor.done();
	}
	
	/**
	 * Builds a one-element array such as [{"name":"S","UUID":"…","scanFlag":"true"}]. scanFlag
	 * holds the string "true", not a JSON boolean.
	 */
	private String createJsonStream(IWorkspace stream) {
		JSONObject jsonStream = new JSONObject();
		jsonStream.put("name", stream.getName()); //$NON-NLS-1$
		jsonStream.put("UUID", stream.getItemId().getUuidValue()); //$NON-NLS-1$
		jsonStream.put("scanFlag", Boolean.TRUE.toString()); //$NON-NLS-1$
		JSONArray jsonStreamArray = new JSONArray();
		jsonStreamArray.add(jsonStream);
		return jsonStreamArray.toString();
	}

	/**
	 * Uses the same EnterpriseExtensions id mapping that createSampleStreams applies to directory
	 * names.
	 */
	@Override
	protected IArtifactIdentifier getSourceControlArtifactById(String artifactId) {
		return EnterpriseExtensions.byId(artifactId);
	}
	
	/**
	 * Extra file suffixes handed to the base class through getAdditionalSuffixes.
	 */
	private static String[] ADDITIONAL_SUFFIXES = {
		".bms", //$NON-NLS-1$
		".bnd", //$NON-NLS-1$
		".rex", //$NON-NLS-1$
		".cpy", //$NON-NLS-1$
		".cbl", //$NON-NLS-1$
		".launch", //$NON-NLS-1$
		".lnk" //$NON-NLS-1$
	};
	
	@Override
	protected String[] getAdditionalSuffixes() {
		return ADDITIONAL_SUFFIXES;
	}
}
