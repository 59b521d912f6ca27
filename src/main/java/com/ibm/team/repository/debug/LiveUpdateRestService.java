/*
 * REST resource under /liveUpdate, restricted by the admins guard, that reports, applies and
 * uploads live updates through ILiveUpdateService. GET /updates first connects to the update site
 * and compares each offered feature against the provision service's installed features. It always
 * disconnects afterwards, then adds the already installed updates. POST /update runs the service's
 * update, and POST /upload streams a multipart "updateFile" field into update.zip in the bundle
 * data area, hands it to the service and deletes it. The nested DTOs are public-field response
 * bodies built only inside this class.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.utils.IOPipe;
import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.provision.ProvisionException;
import com.ibm.team.repository.provision.model.Feature;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.rest.JazzAdminsGuard;
import com.ibm.team.repository.service.rest.JazzDebugGuard;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * {@link ILiveUpdateRestService}
 */
@Service(requiredServices={ILiveUpdateService.class})
@RestResource(
		path="/liveUpdate",
		messages="nls/messages",
		properties={
			@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'?method=OPTIONS',update:'update?method=POST'}")
		},
		guards=JazzAdminsGuard.class
)
public class LiveUpdateRestService extends DebugRestServlet implements ILiveUpdateRestService {

	private static final long serialVersionUID = 1L;

	// Message keys resolved through req.getMessage; errorConnectingToSite takes the connect
	// exception's message, paramNotFoundInFormPost the field name and cannotDeleteUpdateZip the
	// file's canonical path.
	private static final String NLS_errorConnectingToSite = "LiveUpdateRestService.errorConnectingToSite";
	private static final String NLS_notUpdatable =          "LiveUpdateRestService.notUpdatable";
	private static final String NLS_allUptoDate =           "LiveUpdateRestService.allUptoDate";
	private static final String NLS_featureUptoDate =       "LiveUpdateRestService.featureUptoDate";
	private static final String NLS_noFeaturesInUpdateSite ="LiveUpdateRestService.noFeaturesInUpdateSite";
	private static final String NLS_paramNotFoundInFormPost="LiveUpdateRestService.paramNotFoundInFormPost";
	private static final String NLS_postOnlyAcceptMultipart="LiveUpdateRestService.postOnlyAcceptMultipart";
	private static final String NLS_cannotDeleteUpdateZip = "LiveUpdateRestService.cannotDeleteUpdateZip";

	// Body of GET /updates: availableUpdate describes the update site's features, and
	// installedUpdates holds one entry per installed update.
	public static class UpdatesDto {
		public boolean fileBasedUpdateSite;
		public UpdateDto availableUpdate;
		public List<UpdateDto> installedUpdates;
		private UpdatesDto(boolean fileBasedUpdateSite, UpdateDto availableUpdate,
				List<UpdateDto> installedUpdates) {
			super();
			this.fileBasedUpdateSite = fileBasedUpdateSite;
			this.availableUpdate = availableUpdate;
			this.installedUpdates = installedUpdates;
		}
	}
	// For the available update id is null; for an installed update status is null.
	public static class UpdateDto {
		public String id;// timestamp if installed update.
		public List<FeatureDto> features; // available or installed features
		public StatusDto status;
		private UpdateDto(String id, List<FeatureDto> features, StatusDto status) {
			super();
			this.id = id;
			this.features = features;
			this.status = status;
		}
	}
	public static class FeatureDto {
		public String name;
		public String id;
		public String updateVersion;
		public String installedVersion;
		public boolean canUpdate;
		public String details;
		/**
		 * installedVersion is null when nothing is installed under the feature's id; for installed
		 * updates the same Feature is passed twice, so both versions match.
		 */
		private FeatureDto(Feature updateFeature, Feature installedFeature, String details, boolean canUpdate) {
			super();
			this.id = updateFeature.getId();
			this.name = updateFeature.getLabel();
			this.updateVersion = updateFeature.getVersion();
			this.installedVersion = installedFeature==null ? null : installedFeature.getVersion();
			this.details = details;
			this.canUpdate = canUpdate;
		}
	}
	public static class StatusDto {
		public int code;
		public int severity;
		public String message;
		/**
		 * Copies code, message and severity so the IStatus itself is not serialized.
		 */
		private StatusDto(IStatus status) {
			super();
			this.code = status.getCode();
			this.message = status.getMessage();
			this.severity = status.getSeverity();
		}
	}

	// Root listing that links the two child pages, "updates" and "upload".
	@RestMethod(name="GET", path="/")
	public ResourceDescription[] getRoot(RestRequest req) {
		return new ResourceDescription[]{
				new ResourceDescription(req, "updates", req.getMessage("getUpdates")),
				new ResourceDescription(req, "upload", req.getMessage("getUploadPage"))
		};
	}

	@RestMethod(name="GET", path="/updates")
	public UpdatesDto getUpdates(RestRequest req) throws Exception {
		// Runs first, so the site connection is opened and closed before the installed updates are
		// read.
		UpdateDto available = getAvailableUpdate(req);
		List<UpdateDto> installed = new ArrayList<UpdateDto>();
		for (Map.Entry<String, List<Feature>> update : getLiveUpdateService().getInstalledUpdates().entrySet()) {
			List<FeatureDto> l = new ArrayList<FeatureDto>();
			for (Feature f : update.getValue()) {
				// Installed features are never offered for update, so canUpdate is false and there
				// are no details.
				l.add(new FeatureDto(f, f, null, false));
			}
			installed.add(new UpdateDto(update.getKey(), l, null));
		}
		boolean isFileBased = getLiveUpdateService().isFileBasedUpdateSite();
		return new UpdatesDto(isFileBased, available, installed);
	}
	// Besides the class-level admins guard, this method also names JazzDebugGuard, as does each
	// upload method.
	@RestMethod(name="POST", path="/update", guards=JazzDebugGuard.class)
	public StatusDto update() throws Exception {
		IStatus status = getLiveUpdateService().update();
		return new StatusDto(status);
	}
	@RestMethod(name="GET", path="/upload", guards=JazzDebugGuard.class)
	public ReaderResource getUploadSitePage(RestRequest req) throws IOException {
		return req.getReaderResource("LiveUpdateRestService_Upload.html", true);
	}
	@RestMethod(name="POST", path="/upload", guards=JazzDebugGuard.class)
	public String upload(RestRequest req) {
		// A non-multipart post is rejected with 400 before the data file is touched.
		if (!ServletFileUpload.isMultipartContent(req)) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, req.getMessage(NLS_postOnlyAcceptMultipart));
		}
		// update.zip
		File f = getContext().getDataFile("update.zip");
		try {
			// delete existing update.zip
			if (f.exists() && !f.delete()) {
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, req.getMessage(NLS_cannotDeleteUpdateZip, f.getCanonicalPath()));
			}
			// write posted update.zip to file	
			ServletFileUpload sfu = new ServletFileUpload();
			try {
				boolean fileUploaded = false;
				// Each item named updateFile is written to the file, and a later one overwrites an
				// earlier one; closeOut closes the file stream once the copy ends.
				for (FileItemIterator i = sfu.getItemIterator(req); i.hasNext(); ) {
					FileItemStream item = i.next();
					String name = item.getFieldName();
					 if ("updateFile".equals(name)) {
						 IOPipe.create(item.openStream(), new BufferedOutputStream(new FileOutputStream(f))).closeOut().run();
						 fileUploaded = true;
					 }
				}
				// No updateFile field gives 400; the finally block still removes any leftover
				// file.
				if (!fileUploaded) {
					throw new RestException(HttpServletResponse.SC_BAD_REQUEST, req.getMessage(NLS_paramNotFoundInFormPost,"updateFile"));
				}
			} catch (FileUploadException e) {
				throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
			}

			// Reached only after the upload stream has been fully written to disk.
			getLiveUpdateService().uploadUpdateZip(f);
		} catch (IOException e) {
			throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
		} finally {
			// Runs on success and on failure, and a failed delete is only logged so it does not
			// replace the response or the thrown exception.
			if (f.exists() && !f.delete()) {
				getLog().debugMsg("Could not delete file {0}", f.getAbsolutePath());
			}
		}
		return "OK";
	}

	// helper methods
	
	private UpdateDto getAvailableUpdate(RestRequest req) throws ProvisionException {
		// A failed connect does not throw: the ERROR status is kept, featureDtos stays null, and
		// the result carries null features plus that error.
		try {
			IStatus status = connectToUpdateSite(req);
			ArrayList<FeatureDto> featureDtos = null;
			if (status.isOK()) {
				Feature[] features = getLiveUpdateService().getFeatures();
				// An empty site becomes a 500, and the finally block still disconnects.
				if (features.length == 0) {
					throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, req.getMessage(NLS_noFeaturesInUpdateSite));
				}
				boolean updatable = true;
				boolean allUpToDate = true;
				featureDtos = new ArrayList<FeatureDto>(features.length);
				for (Feature f : features) {
					boolean canUpdate = true;
					String details = null;
					// A feature already installed at the offered version is reported as up to date
					// and not updatable; otherwise assertCanUpdate decides, and its exception
					// message becomes the details.
					if (getProvisionService().isFeatureInstalled(f.getId(), f.getVersion())) {
						canUpdate = false;
						details = req.getMessage(NLS_featureUptoDate);
					} else {
						allUpToDate = false;
						try {
							getLiveUpdateService().assertCanUpdate(f.getId());
						} catch (ProvisionException e) {
							canUpdate = false;
							details = e.getMessage();
						}
					}
					// updatable stays true only if every feature can update. With one feature up
					// to date and one updatable, allUpToDate is false and updatable is false,
					// which gives the WARNING.
					updatable &= canUpdate;
					Feature installedFeature = getProvisionService().getInstalledFeature(f.getId());
					featureDtos.add(new FeatureDto(f, installedFeature, details, canUpdate));
				}
				// If all features are installed, INFO replaces the OK status; if any is blocked,
				// WARNING does; otherwise OK_STATUS from the connect stays.
				if (allUpToDate) {
					status = new Status(IStatus.INFO, Activator.getBundleSymbolicName(), req.getMessage(NLS_allUptoDate));
				} else if (!updatable) {
					status = new Status(IStatus.WARNING, Activator.getBundleSymbolicName(), req.getMessage(NLS_notUpdatable));
				}
			}
			return new UpdateDto(null, featureDtos, new StatusDto(status));
		} finally {
			// Disconnects on every path, including a failed connect and the empty-site exception.
			getLiveUpdateService().disconnect();
		}
	}
	
	// Turns a connect ProvisionException into an ERROR status with a localized message.
	private IStatus connectToUpdateSite(RestRequest req) {
		try {
			getLiveUpdateService().connect();
			return Status.OK_STATUS;
		} catch (ProvisionException e) {
			return new Status(IStatus.ERROR, Activator.getBundleSymbolicName(),
					req.getMessage(NLS_errorConnectingToSite,e.getMessage()));
		}
	}

	private BundleContext getContext() {
		return Activator.getBundleContext();
	}
	private ILiveUpdateService getLiveUpdateService() {
		// Looked up on each call through the base class rather than cached in a field.
		return (ILiveUpdateService)getService(ILiveUpdateService.class);
	}
	private IProvisionService getProvisionService() {
		return Activator.getProvisionService();
	}
}
