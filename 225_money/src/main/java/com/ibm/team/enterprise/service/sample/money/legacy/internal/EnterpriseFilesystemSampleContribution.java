/*
 * Seeds the sample project with source-control streams and workspaces built from content packaged
 * in the bundle, but only when a build-dependency license is granted. createSampleStreams creates
 * the components, reads each content directory's stream.properties or workspace.properties, and
 * orders those descriptions with SampleDataComparator. For each description in order, it seeds a
 * temporary workspace from resolveSeed, replays its change sets as their recorded creators, and
 * turns the result into a workspace or a stream. Streams are also registered with the metadata
 * collection service and can get system definitions from setuprtcz.xml. Each result goes into the
 * sample context under the id taken from its directory name, and each temporary workspace is
 * deleted afterwards.
 */
package com.ibm.team.enterprise.service.sample.money.legacy.internal;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.EnterpriseExtensions;
import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.money.constants.User;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.calm.foundation.sample.service.SampleException;
import com.ibm.team.enterprise.metadata.collection.common.service.IMetadataCollectionService;
import com.ibm.team.enterprise.service.sample.money.legacy.internal.core.AbstractFilesystemSampleContribution;
import com.ibm.team.enterprise.service.sample.money.legacy.internal.core.IChangeSetVisitor;
import com.ibm.team.enterprise.service.sample.money.legacy.internal.core.SampleData;
import com.ibm.team.enterprise.service.sample.money.legacy.internal.core.SampleDataComparator;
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
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class EnterpriseFilesystemSampleContribution extends AbstractFilesystemSampleContribution {

	/**
	 * Root folder inside the bundle; with the sample name "money-that-matters" the searched path
	 * becomes "content/money-that-matters/".
	 */
	private static final String                 BASE           = "content";      //$NON-NLS-1$
	/**
	 * Names handed to createComponents; the resulting component array is shared by every
	 * SampleData built in createSampleStreams.
	 */
	private static final String[]               COMPONENT_NAMES = { "Mortgage", "Account Mgmt", "Banking Services", "Build Scripts", "Main" };  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
	/**
	 * Delegate that loads system definitions into a stream when its directory holds a
	 * setuprtcz.xml.
	 */
	private EnterpriseSystemDefinitionSampleContribution sysdefContrib = new EnterpriseSystemDefinitionSampleContribution(this);

	/**
	 * Returns quietly, with only a debug message, when the license is not granted. If
	 * STREAM_MORTGAGE_DEV is already in the context, the samples count as created, so a second run
	 * does not build them again.
	 */
	@Override
	public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		//is the build dependency license installed?
		try{
			((ILicenseService)getService(ILicenseService.class)).assertLicense("com.ibm.teamz.build.rbe.dependency"); //$NON-NLS-1$
		}catch(LicenseNotGrantedException e){
			debug(Messages.EnterpriseFilesystemSampleContribution_3);
			return;
		}
		if (context.getArtifact(EnterpriseExtensions.STREAM_MORTGAGE_DEV) == null) {
			createSampleStreams(context, "money-that-matters", SubMonitor.convert(monitor)); //$NON-NLS-1$
		}
	}

	@Override
	protected void createSampleStreams(ISampleContext context, String sampleName, SubMonitor monitor) throws TeamRepositoryException {
		// The work budget is 20; child monitors of 1 (components), 17 (change-set replay) and 1
		// (stream creation) are taken from it.
		monitor = SubMonitor.convert(monitor, Messages.EnterpriseFilesystemSampleContribution_4, 20);

		debug(Messages.EnterpriseFilesystemSampleContribution_5, sampleName);

		IScmService scm = (IScmService)getService(IScmService.class);

		IProjectArea pa=(IProjectArea)context.resolveArtifact(Project.RTC_JKE_BANKING);
		final IComponent[] comps = createComponents(pa, COMPONENT_NAMES, monitor.newChild(1));

		final Bundle bundle = FrameworkUtil.getBundle(getClass());
		final String streamRoot = BASE + '/' + sampleName + '/';

		// first, find and read all SampleData property files to
		// determine which ones are workspaces and which are streams
		Enumeration<String> streamDirs = bundle.getEntryPaths(streamRoot);
		// getEntryPaths yields null when the bundle has no such folder, so a missing sample
		// content tree fails here before any directory is processed.
		if (streamDirs == null) {
			throw new SampleException(NLS.bind(Messages.EnterpriseFilesystemSampleContribution_6, streamRoot));
		}
		// Creation order comes from the comparator, not from bundle enumeration. Because this is a
		// set, two descriptions the comparator ranks equal keep only the first added.
		TreeSet<SampleData> ordered = new TreeSet<SampleData>(new SampleDataComparator());
		while (streamDirs.hasMoreElements()) {
			SampleData sample = new SampleData(context);
			sample.setComponents(comps);
			sample.setDirectory(streamDirs.nextElement());

			// see whether it's a "stream description" (named
			// "stream.properties") or a "workspace description" (named
			// "workspace.properties")
			String propPath = sample.getDirectory() + "stream.properties"; //$NON-NLS-1$
			URL desc = bundle.getEntry(propPath);
			// A directory without stream.properties is taken as a workspace and must then hold
			// workspace.properties; a directory with neither aborts the whole run.
			if (desc == null) {
				sample.setIsWorkspace(true);
				propPath = sample.getDirectory() + "workspace.properties"; //$NON-NLS-1$
				desc = bundle.getEntry(propPath);
				if (desc == null) {
					throw new SampleException(NLS.bind(Messages.EnterpriseFilesystemSampleContribution_7, propPath));
				}
			}

			// read the stream or workspace description
			try {
				// The stream is closed in finally even when load fails; an IOException is rethrown
				// as a TeamRepositoryException.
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

			// A workspace uses workspace.ordering when present; otherwise either kind falls back
			// to stream.ordering. For example, a workspace with only stream.ordering=3 gets
			// ordering 3. A non-integer value throws NumberFormatException, and with neither key
			// the ordering stays as SampleData sets it.
			if (sample.isIsWorkspace() && sample.getProperties().containsKey("workspace.ordering")) { //$NON-NLS-1$
				sample.setOrdering(Integer.parseInt(sample.getProperties().getProperty("workspace.ordering").trim())); //$NON-NLS-1$
			} else if (sample.getProperties().containsKey("stream.ordering")) { //$NON-NLS-1$
				sample.setOrdering(Integer.parseInt(sample.getProperties().getProperty("stream.ordering").trim())); //$NON-NLS-1$
			}

			ordered.add(sample);
		}

		for (SampleData sample : ordered) {
			// The artifact id is the directory's last segment, for example
			// "content/money-that-matters/dev/" gives "dev", because Path ignores the trailing
			// separator.
			String id = new Path(sample.getDirectory()).lastSegment();
			IArtifactIdentifier<?> artifactId = EnterpriseExtensions.byId(id);

			// resolve the seed for the new workspace
			IWorkspaceHandle seed = resolveSeed(sample);

			final IContributorHandle loggedInUser = getAuthenticatedContributor();

			// The temporary workspace is owned by the logged-in user, and its name is the
			// directory path plus a message suffix.
			sample.setWorkspace(scm.createWorkspace(loggedInUser, sample.getDirectory() + Messages.EnterpriseFilesystemSampleContribution_8, Messages.EnterpriseFilesystemSampleContribution_9,
				null, null, seed, null, null, null).getWorkspace());

			// add the change sets to the stream in the current directory
			List<IChangeSet> changeSets =
				visitChangeSets(sample, new IChangeSetVisitor() {
					// Called once per change set. The creator named by cs.creator must resolve to
					// a user, else IllegalArgumentException; the description is looked up in its
					// default-locale variant.
					public IChangeSet visit(final SampleData sample, final Bundle bundle, final String csNick, Properties props,final SubMonitor mon) throws IOException, TeamRepositoryException {
						String creatorName = props.getProperty("cs.creator");
						final IContributor creator = (IContributor)sample.getContext().resolveArtifact(User.byId(creatorName));
						if (creator == null) {
							throw new IllegalArgumentException(NLS.bind(Messages.EnterpriseFilesystemSampleContribution_10, creatorName));
						}

						final String path = csNick + "cs.properties"; //$NON-NLS-1$
						final URL desc = getLocalizedEntry(path, bundle, Locale.getDefault());
						if (desc == null) {
							throw new SampleException(NLS.bind(com.ibm.team.enterprise.service.sample.money.legacy.internal.core.Messages.FilesystemSampleContribution_COULD_NOT_FIND_DESCRIPTION_ERROR, path));
						}
						IScmImportService scmService = (IScmImportService)getService(IScmImportService.class);
						IImpersonationService impersonatingService = (IImpersonationService)getService(IImpersonationService.class);

						try {
							// The change set is created while impersonating its creator, so
							// authorship matches the sample data. Links are added outside
							// impersonation, then runAfter runs as the creator again using the
							// name from findCsName. Failures inside callAs arrive as
							// ExecutionException and are rewrapped.
							IChangeSet changeSet = impersonatingService.callAs(creator,
													new Callable<IChangeSet> () {
														public IChangeSet call() throws Exception {
															return createChangeSet(sample,bundle,desc,csNick,props,mon);
														}
													});

							addLinks(sample, desc, props, changeSet, mon);

							impersonatingService.callAs(creator,
														new Callable<IChangeSet>() {
															public IChangeSet call() throws Exception {
																String csName = EnterpriseFilesystemSampleContribution.this.findCsName(csNick);
																runAfter(sample,bundle,sample.getDirectory(),csName,props,changeSet);
																return null;
															}
														});
							return changeSet;
						} catch (ExecutionException e) {
							throw new TeamRepositoryException(e);
						}
					}
				}, monitor.newChild(17));

			// Workspaces discard all replayed change sets only when workspace.discardchanges is
			// exactly "true"; any other value keeps them.
			if (sample.isIsWorkspace()) {
				IWorkspace workspace = makeWorkspaceFromStream(sample, monitor);

				if ("true".equals(sample.getProperties().getProperty("workspace.discardchanges"))) { //$NON-NLS-1$ //$NON-NLS-2$
					IChangeSet[] csArray = changeSets.toArray(new IChangeSet[changeSets.size()]);
					scm.discardChangeSets(workspace, false, csArray, null, null, null);
				}
				sample.getContext().putArtifact(artifactId, new OSLCReference(Location.itemLocation(workspace, getRequestRepositoryURL()).toAbsoluteUri(), workspace.getName()));
			} else {
				// The stream branch records the stream, flags it for scanning, adds system
				// definitions if present, and then collects its metadata.
				monitor.setTaskName(Messages.EnterpriseFilesystemSampleContribution_11);
				IWorkspace stream = makeStream(sample, monitor.newChild(1));
				sample.getContext().putArtifact(artifactId, new OSLCReference(Location.itemLocation(stream, getRequestRepositoryURL()).toAbsoluteUri(), stream.getName()));
				String streamJsonString = createJsonStream(stream);
				IMetadataCollectionService metadataService = (IMetadataCollectionService)getService(IMetadataCollectionService.class);
				metadataService.updateScanningStatusForStreams(streamJsonString);
				//set up the scd system defs
				final URL desc = bundle.getEntry(sample.getDirectory() + "setuprtcz.xml"); //$NON-NLS-1$
				// System definitions are optional; directories without setuprtcz.xml get none.
				if(desc != null){
					this.sysdefContrib.contributeArtifacts(context, stream, comps, monitor,sample.getDirectory() + "setuprtcz.xml"); //$NON-NLS-1$
				}
				try {
					// Any exception from metadata collection becomes a TeamRepositoryException and
					// stops the remaining samples.
					metadataService.updateMetadata(new IWorkspace[] { stream }, true);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}

			}

			// The temporary workspace is deleted after each sample in both branches, so it does
			// not outlive its iteration unless an earlier step threw.
			monitor.setTaskName(Messages.EnterpriseFilesystemSampleContribution_12);

			// remove the temporary workspace again
			scm.deleteWorkspace(sample.getWorkspace(), null, null);
		}

		monitor.done();
	}

	/**
	 * Builds a one-element JSON array whose object holds the stream's name, its UUID, and scanFlag
	 * as the string "true", the form passed to updateScanningStatusForStreams.
	 */
	private String createJsonStream(IWorkspace stream) {
		JSONObject jsonStream = new JSONObject();
		jsonStream.put("name", stream.getName());
		jsonStream.put("UUID",stream.getItemId().getUuidValue());
		jsonStream.put("scanFlag", Boolean.TRUE.toString());
		JSONArray jsonStreamArray = new JSONArray();
		jsonStreamArray.add(jsonStream);
		return jsonStreamArray.toString();
	}

	/**
	 * Resolves source-control artifact ids through EnterpriseExtensions, the same lookup
	 * createSampleStreams uses for directory ids.
	 */
	@Override
	protected IArtifactIdentifier getSourceControlArtifactById(
			String artifactId) {
		return EnterpriseExtensions.byId(artifactId);
	}
	/**
	 * Extra file suffixes for the base class. The array itself is returned, so every caller shares
	 * this one instance.
	 */
	private static String[] ADDITIONAL_SUFFIXES = {".bms",".bnd",".rex",".cpy",".cbl",".launch",".lnk"}; 
	@Override
	protected String[] getAdditionalSuffixes(){
		return ADDITIONAL_SUFFIXES;
	}
}
