/*
 * Exposes provisioning and OSGi bundle state as a REST resource under /provision: the connection
 * to an update site, the installed and available features, the framework's bundles with start and
 * stop links, bulk start, stop and remove, uploading a zipped site to install from, and a reset
 * request. Every operation reads live data from the provision service, the BundleContext and
 * PackageAdmin, all obtained through Activator, and wraps it in the FeatureItem, BundleItem or
 * BundleItemDetailed beans. The framework serializes the beans' public fields and getActions
 * links. Listings are returned as sorted sets, so output order is stable. Uploads are written to
 * upload.zip and extracted into an upload directory in this bundle's data area before the
 * provision service installs from it.
 */
package com.ibm.team.repository.debug;

import static java.lang.String.format;

import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.dto.Link;
import com.ibm.juno.core.utils.IOPipe;
import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.SafeResourceBundle;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Header;
import com.ibm.juno.server.annotation.Messages;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceDescription;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.provision.ProvisionException;
import com.ibm.team.repository.provision.model.Descriptor;
import com.ibm.team.repository.provision.model.Feature;
import com.ibm.team.repository.service.rest.JazzDebugGuard;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.ServletContext;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;
import org.osgi.service.startlevel.StartLevel;

/**
 * REST resource for display provision information.
 */
@RestResource(path="/provision", messages="nls/messages")
public class ProvisionService extends DebugRestServlet {

	private static final long serialVersionUID = 1L;

	//--------------------------------------------------------------------------------
	// Inner classes
	//--------------------------------------------------------------------------------

	public static enum BundleState {
		/**
		 * Mirrors the six OSGi bundle state constants so serializers emit a readable name; the int
		 * passed to each constant is not stored, so mapping back from an int goes through
		 * forState.
		 */
		UNINSTALLED(Bundle.UNINSTALLED),
		INSTALLED(Bundle.INSTALLED),
		RESOLVED(Bundle.RESOLVED),
		STARTING(Bundle.STARTING),
		STOPPING(Bundle.STOPPING),
		ACTIVE(Bundle.ACTIVE);

		BundleState(int state) {}

		/**
		 * Maps a Bundle.getState() value to its constant with a switch; any value outside the six
		 * OSGi constants yields null, which the getActions methods treat as offering no actions.
		 */
		static BundleState forState(int state) {
			switch (state) {
				case Bundle.ACTIVE: return ACTIVE;
				case Bundle.INSTALLED: return INSTALLED;
				case Bundle.RESOLVED: return RESOLVED;
				case Bundle.STARTING: return STARTING;
				case Bundle.STOPPING: return STOPPING;
				case Bundle.UNINSTALLED: return UNINSTALLED;
			}
			return null;
		}
	}

	/**
	 * Serializable view of one feature: id is a link to its own /features/{id} page, and installed
	 * decides which action links are offered. Each plugin descriptor becomes a BundleItem, so
	 * building one queries PackageAdmin once per plugin.
	 */
	public class FeatureItem {
		public Link id;
		public String version;
		public String category;
		public boolean installed;
		public boolean patch;
		public List<BundleItem> bundles = new LinkedList<BundleItem>();

		FeatureItem(Feature f, boolean installed) throws Exception {
			this.id = new Link(f.getId(), format("repodebug/provision/features/%s", f.getId()));
			this.version = f.getVersion();
			this.category = f.getCategoryName();
			this.patch = f.isPatch();
			this.installed = installed;
			for (Descriptor d : f.getPlugins()) {
				bundles.add(new BundleItem(d));
			}
		}

		/**
		 * Installed features offer remove and start; features that are not installed offer install
		 * only.
		 */
		public List<Link> getActions() {
			List<Link> l = new LinkedList<Link>();
			if (installed) {
				l.add(new Link("remove", format("repodebug/provision/features/%s/remove", id)));
				l.add(new Link("start", format("repodebug/provision/features/%s/start", id)));
			} else {
				l.add(new Link("install", format("repodebug/provision/features/%s/install", id)));
			}
			return l;
		}
	}

	/**
	 * Summary row for a bundle, built either from a feature's plugin descriptor or from a live
	 * Bundle. Only the Bundle constructor fills details and isFragment; an item built from a
	 * descriptor keeps details null and isFragment false.
	 */
	public class BundleItem {
		public String id;
		public String version;
		public Link details;
		public BundleState state;

		private boolean isFragment;

		BundleItem(Descriptor d) {
			this.id = d.getId();
			this.version = d.getVersion();
			// Looks up installed bundles with this exact symbolic name and version; only the first
			// match sets state, and when none is found state stays null, so no actions are
			// offered.
			Bundle b[] = getPackageAdmin().getBundles(id, version);
			if (b != null && b.length > 0)
				state = BundleState.forState(b[0].getState());
		}

		BundleItem(Bundle b) {
			this.id = b.getSymbolicName();
			this.version = b.getVersion().toString();
			this.state = BundleState.forState(b.getState());
			this.isFragment = isFragment(b);
			// details points to the detailed view served by getBundle.
			this.details = new Link("details", format("repodebug/provision/bundles/%s/%s", id, version));
		}

		/**
		 * Offers start for INSTALLED or RESOLVED bundles and stop for ACTIVE ones; fragments, a
		 * null state, and STARTING, STOPPING or UNINSTALLED bundles get an empty list.
		 */
		public List<Link> getActions() {
			List<Link> l = new LinkedList<Link>();
			if (state != null && ! isFragment) {
				if (state == BundleState.INSTALLED || state == BundleState.RESOLVED)
					l.add(new Link("start", format("repodebug/provision/bundles/%s/%s/start", id, version)));
				if (state == BundleState.ACTIVE)
					l.add(new Link("stop", format("repodebug/provision/bundles/%s/%s/stop", id, version)));
			}
			return l;
		}
	}

	/**
	 * Full detail for one live bundle; every map and set is a TreeMap or TreeSet, so headers,
	 * services and packages come out sorted by name.
	 */
	public static class BundleItemDetailed {
		public long id;
		public String symbolicName;
		public String version;
		public Map<String,Object> headers = new TreeMap<String,Object>();
		public Date lastModified;
		public String location;
		public BundleState state;
		public Set<String> registeredServices = new TreeSet<String>();
		public Set<String> servicesInUse = new TreeSet<String>();
		public Set<String> exportedPackages = new TreeSet<String>();
		public Set<String> importedPackages = new TreeSet<String>();
		public Set<String> requiredBundles = new TreeSet<String>();
		public String dataRoot;

		BundleItemDetailed(Bundle b) {
			this.id = b.getBundleId();
			this.symbolicName = b.getSymbolicName();
			// Copies every manifest header except Export-Package, Import-Package and
			// Require-Bundle, which are split into their own sets below instead of being shown as
			// one long string.
			Dictionary h = b.getHeaders();
			Enumeration e = h.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement().toString();
				if (! (key.equals(org.osgi.framework.Constants.EXPORT_PACKAGE) || key.equals(org.osgi.framework.Constants.IMPORT_PACKAGE) || key.equals(org.osgi.framework.Constants.REQUIRE_BUNDLE)))
					headers.put(key, h.get(key));
			}
			this.lastModified = new Date(b.getLastModified());
			this.location = b.getLocation();
			this.state = BundleState.forState(b.getState());
			this.version = b.getVersion().toString();

			// Collects the interface names under each service's objectClass property, which OSGi
			// stores as a String[]; a service registered under two interfaces adds both names. The
			// framework returns a null array when there are none, which leaves the set empty.
			ServiceReference[] srs = b.getRegisteredServices();
			if (srs != null)
				for (ServiceReference sr : srs)
					for (String oc : ((String[])sr.getProperty("objectClass")))
						if (! registeredServices.contains(oc))
							registeredServices.add(oc);

			// Same collection as above, for the services this bundle is currently using.
			ServiceReference[] siu = b.getServicesInUse();
			if (siu != null)
				for (ServiceReference sr : siu)
					for (String oc : ((String[])sr.getProperty("objectClass")))
						if (! servicesInUse.contains(oc))
							servicesInUse.add(oc);

			// getBundleContext is null unless the bundle is starting, active or stopping, and
			// getDataFile returns null without file system support; in either case dataRoot stays
			// null.
			BundleContext bc = b.getBundleContext();
			if (bc != null) {
				File dataFile = bc.getDataFile("");
				if (dataFile != null)
					this.dataRoot = dataFile.getPath();
			}

			// Each header value is split on commas with any surrounding whitespace, so "a.b, c.d"
			// gives the two entries "a.b" and "c.d".
			String eps = (String)b.getHeaders().get(org.osgi.framework.Constants.EXPORT_PACKAGE);
			if (eps != null)
				exportedPackages.addAll(Arrays.asList(eps.split("\\s*,\\s*")));

			String ips = (String)b.getHeaders().get(org.osgi.framework.Constants.IMPORT_PACKAGE);
			if (ips != null)
				importedPackages.addAll(Arrays.asList(ips.split("\\s*,\\s*")));

			String rbs = (String)b.getHeaders().get(org.osgi.framework.Constants.REQUIRE_BUNDLE);
			if (rbs != null)
				requiredBundles.addAll(Arrays.asList(rbs.split("\\s*,\\s*")));
		}

		/**
		 * Same state rules as BundleItem.getActions, but fragments are not excluded, and the links
		 * use the numeric bundle id, which findBundle also accepts in place of a symbolic name.
		 */
		public List<Link> getActions() {
			List<Link> l = new LinkedList<Link>();
			if (state != null) {
				if (state == BundleState.INSTALLED || state == BundleState.RESOLVED)
					l.add(new Link("start", format("repodebug/provision/bundles/%s/%s/start", id, version)));
				if (state == BundleState.ACTIVE)
					l.add(new Link("stop", format("repodebug/provision/bundles/%s/%s/stop", id, version)));
			}
			return l;
		}
	}

	//--------------------------------------------------------------------------------
	// Operations
	//--------------------------------------------------------------------------------

	@RestMethod(name="GET", path="/")
	public ResourceDescription[] getRoot(RestRequest req) throws Exception {
		// Lists the child resources, each with its description from the messages bundle; the names
		// match the paths of the methods below.
		return new ResourceDescription[]{
			new ResourceDescription(req, "installLog", req.getMessage("installLog")),
			new ResourceDescription(req, "connection", req.getMessage("getConnection")),
			new ResourceDescription(req, "features", req.getMessage("getFeatures")),
			new ResourceDescription(req, "bundles", req.getMessage("getBundles")),
			new ResourceDescription(req, "startAll", req.getMessage("startAll")),
			new ResourceDescription(req, "stopAll", req.getMessage("stopAll")),
			new ResourceDescription(req, "removeAll", req.getMessage("removeAll")),
			new ResourceDescription(req, "uploadSite", req.getMessage("getUploadSitePage")),
			new ResourceDescription(req, "requestReset", req.getMessage("requestReset")),
		};
	}

	//--------------------------------------------------------------------------------
	// Install log
	//--------------------------------------------------------------------------------

	@RestMethod(name="GET", path="/installLog")
	public Object getInstallLog(RestRequest req, RestResponse res, @Header("Accept") String accept) throws Exception {
		if (accept == null || ! accept.equals("text/json"))
			accept = "text/plain";
		// A null value from the provision service gives 404. For JSON the value itself is returned
		// inside an installLogStatus map; for plain text it is opened as a file path and streamed
		// as UTF-8.
		String installLog = getProvisionService().getInstallLog();
		if (installLog != null) {
			res.setContentType(accept);
			if (accept.equals("text/json"))
				return new ObjectMap().append("installLogStatus", new ObjectMap().append("log", installLog));
			return new InputStreamReader(new FileInputStream(installLog), "UTF-8");
		}
		throw new RestException(404, req.getMessage("installLogNotFound"));
	}

	//--------------------------------------------------------------------------------
	// Connection
	//--------------------------------------------------------------------------------

	@RestMethod(name="GET", path="/connection",
		properties={
			@Property(name="HtmlSerializer.description", value="Current connection info."),
			@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestURI}/..',options:'?method=OPTIONS',connect:'$R{requestURI}/connect',disconnect:'$R{requestURI}/disconnect'}")
		}
	)
	public ObjectMap getConnection() {
		// connected is derived from the URL alone: a null URL means not connected.
		String connectionURL = getProvisionService().getConnectionURL();
		return new ObjectMap()
			.append("connected", connectionURL != null)
			.append("url", connectionURL);
	}

	//--------------------------------------------------------------------------------
	// Connect/disconnect
	//--------------------------------------------------------------------------------

	@RestMethod(name="GET", path="/connection/connect", guards=JazzDebugGuard.class)
	public ReaderResource getConnectPage(RestRequest req) throws IOException {
		return req.getReaderResource("ProvisionService_Connect.html", true);
	}

	@RestMethod(name="POST", path="/connection/connect", rc={200,400}, guards=JazzDebugGuard.class)
	public List<FeatureItem> connect(RestRequest req, @Param("url") String url, @Param("userid") String userid, @Param("password") String password) throws Exception {
		if (url == null)
			throw new RestException(400, req.getMessage("noUrlProvided"));
		url = url.replace('\\', '/'); // Fix for Windows "drive:" pathnames.
		if (url.indexOf("://") == -1)
			url = "file:///" + url;
		getProvisionService().connect(url, userid, password);
		List<FeatureItem> l = new LinkedList<FeatureItem>();
		for (Feature f : getAvailableFeatures())
			l.add(new FeatureItem(f, false));
		return l;
	}

	@RestMethod(name="GET", path="/connection/disconnect", rc={200,304}, guards=JazzDebugGuard.class)
	public String disconnect() throws Exception {
		// disconnect is called only when a connection URL exists; otherwise the request ends with
		// status 304.
		String url = getProvisionService().getConnectionURL();
		if (url == null)
			throw new RestException(304, "notConnected");
		getProvisionService().disconnect();
		return OK;
	}

	//--------------------------------------------------------------------------------
	// Features
	//--------------------------------------------------------------------------------

	@RestMethod(name="GET", path="/features")
	public Set<FeatureItem> getFeatures() throws Exception {

		// Sorted by feature id. Installed features are added first, and an available feature whose
		// id is already installed is skipped, so each id appears once and the installed entry
		// wins.
		Set<FeatureItem> l = new TreeSet<FeatureItem>(new Comparator<FeatureItem>() {
			@Override
			public int compare(ProvisionService.FeatureItem f1, ProvisionService.FeatureItem f2) {
				return f1.id.getName().compareTo(f2.id.getName());
			}
		});

		Set<String> installed = new HashSet<String>();

		for (Feature f : getInstalledFeatures()) {
			installed.add(f.getId());
			l.add(new FeatureItem(f, true));
		}

		for (Feature f : getAvailableFeatures())
			if (! installed.contains(f.getId()))
				l.add(new FeatureItem(f, false));

		return l;
	}

	@RestMethod(name="GET", path="/features/{featureId}", rc={200,404})
	public FeatureItem getFeature(@Attr String featureId) throws Exception {

		// Installed features are searched before available ones, so a feature in both lists is
		// reported as installed; no match in either list gives 404.
		for (Feature f : getInstalledFeatures())
			if (f.getId().equals(featureId))
				return new FeatureItem(f, true);

		for (Feature f : getAvailableFeatures())
			if (f.getId().equals(featureId))
				return new FeatureItem(f, false);

		throw new RestException(404, "featureNotFound", featureId);
	}

	@RestMethod(name="GET", path="/features/{featureId}/install", rc={200,404}, guards=JazzDebugGuard.class)
	public String[] installFeature(@Attr String featureId) throws Exception {

		// Only features in the available list can be installed, at that list's version; the
		// captured install output is trimmed and returned one line per array element.
		for (Feature f : getAvailableFeatures()) {
			if (f.getId().equals(featureId)) {
				StringWriter out = new StringWriter();
				getProvisionService().installFeature(featureId, f.getVersion(), out, false, true);
				return out.toString().trim().split("\n");
			}
		}

		throw new RestException(404, "featureNotFound", featureId);
	}

	@RestMethod(name="GET", path="/features/{featureId}/start", rc={200,404})
	public String startFeature(@Attr String featureId) throws Exception {

		// findInstalledFeature throws 404 before the provision service is called, so f is never
		// null here.
		Feature f = findInstalledFeature(featureId);

		getProvisionService().startFeature(featureId, f.getVersion());
		return OK;
	}

	@RestMethod(name="GET", path="/features/{featureId}/remove", rc={200,404}, guards=JazzDebugGuard.class)
	public String removeFeature(@Attr String featureId) throws Exception {

		// Removes the installed version found for this id and returns the provision service's text
		// output as one string.
		Feature f = findInstalledFeature(featureId);

		StringWriter sw = new StringWriter();
		getProvisionService().removeFeature(featureId, f.getVersion(), sw, true);
		return sw.toString();
	}

	/**
	 * Linear search of the installed features by exact id; 404 when there is no match.
	 */
	private Feature findInstalledFeature(String featureId) throws Exception {

		for (Feature f : getInstalledFeatures())
			if (f.getId().equals(featureId))
				return f;

		throw new RestException(404, "featureNotFound", featureId);
	}

	/**
	 * Any ProvisionException becomes an empty array, so listings show nothing and lookups fall
	 * through to their 404 instead of failing.
	 */
	private Feature[] getAvailableFeatures() {
		try {
			return getProvisionService().getAvailableFeatureList();
		} catch (ProvisionException e) {
			return new Feature[0];
		}
	}

	/**
	 * Same empty-array fallback as getAvailableFeatures, for the installed list.
	 */
	private Feature[] getInstalledFeatures() {
		try {
			return getProvisionService().getInstalledFeatureList();
		} catch (ProvisionException e) {
			return new Feature[0];
		}
	}

	//--------------------------------------------------------------------------------
	// Bundles
	//--------------------------------------------------------------------------------

	@RestMethod(name="GET", path="/bundles")
	public Set<BundleItem> getBundles() throws Exception {

		// Every framework bundle becomes a BundleItem, ordered by symbolic name.
		Set<BundleItem> l = new TreeSet<BundleItem>(new Comparator<BundleItem>() {
			@Override
			public int compare(ProvisionService.BundleItem b1, ProvisionService.BundleItem b2) {
				return b1.id.compareTo(b2.id);
			}
		});

		for (Bundle b : getBundleContext().getBundles())
			l.add(new BundleItem(b));

		return l;
	}

	@RestMethod(name="GET", path="/bundles/{symbolicNameOrId}")
	public Set<BundleItem> getBundleVersions(@Attr String symbolicNameOrId) throws Exception {

		Set<BundleItem> l = new TreeSet<BundleItem>(new Comparator<BundleItem>() {
			@Override
			public int compare(ProvisionService.BundleItem b1, ProvisionService.BundleItem b2) {
				return b1.id.compareTo(b2.id);
			}
		});

		// The path segment may be a symbolic name or a numeric bundle id as text; for example "42"
		// matches the bundle whose getBundleId() is 42.
		for (Bundle b : getBundleContext().getBundles())
			if (symbolicNameOrId.equals(b.getSymbolicName()) || symbolicNameOrId.equals(String.valueOf(b.getBundleId())))
				l.add(new BundleItem(b));

		return l;
	}

	@RestMethod(name="GET", path="/bundles/{symbolicName}/{version}", rc={200,404})
	public BundleItemDetailed getBundle(@Attr String symbolicName, @Attr String version) throws Exception {
		// findBundle throws 404 when nothing matches, so the detail view is only built from a live
		// bundle.
		return new BundleItemDetailed(findBundle(symbolicName, version));
	}

	@RestMethod(name="GET", path="/bundles/{symbolicName}/{version}/start", rc={200,404})
	public String startBundle(@Attr String symbolicName, @Attr String version) throws Exception {
		// Bundle.start throws BundleException for a fragment or an uninstalled bundle, and that
		// exception propagates out of this method.
		findBundle(symbolicName, version).start();
		return OK;
	}

	@RestMethod(name="GET", path="/bundles/{symbolicName}/{version}/stop")
	public String stopBundle(@Attr String symbolicName, @Attr String version) throws Exception {

		findBundle(symbolicName, version).stop();
		return OK;
	}

	private Bundle findBundle(String symbolicName, String version) {
		// Returns the first bundle, in framework order, whose symbolic name or numeric id as text
		// equals the first path segment.
		for (Bundle b : getBundleContext().getBundles())
			if (symbolicName.equals(b.getSymbolicName()) || symbolicName.equals(String.valueOf(b.getBundleId())))
				return b;

		throw new RestException(404, "bundleNotFound", symbolicName, version);
	}

	//--------------------------------------------------------------------------------
	// Bulk operations
	//--------------------------------------------------------------------------------

	@RestMethod(name="GET", path="/startAll")
	public List<String> startAll(@Messages SafeResourceBundle nls) throws Exception {
		// The StartLevel service is optional; without it, bundles are started at whatever start
		// level they already have.
		ServiceReference reference = getBundleContext().getServiceReference(StartLevel.class.getName());
		StartLevel startLevel = null;
		if (reference != null)
			startLevel = (StartLevel) getBundleContext().getService(reference);
		List<String> l = new LinkedList<String>();
		// The provision service is called directly here rather than through the helpers, so a
		// ProvisionException fails the whole request. Each feature adds one message line; starting
		// its bundles adds nothing to the list.
		for (Feature f : getProvisionService().getInstalledFeatureList()) {
			l.add(nls.getString("startingFeature", f.getId()+'_'+f.getVersion()));
			Descriptor[] installedPluginList = getProvisionService().getInstalledPluginList(f.getId(), f.getVersion());
			for (Descriptor d : installedPluginList) {
				// PackageAdmin.getBundles returns null when no bundle has this symbolic name, and
				// with a null version every version matches; only the first returned bundle is
				// handled. Fragments are skipped, and other bundles get start level 5 before being
				// started.
				Bundle b[] = getPackageAdmin().getBundles(d.getId(), null);
				if (b != null && ! isFragment(b[0])) {
					if (startLevel != null)
						startLevel.setBundleStartLevel(b[0], 5);
					b[0].start();
				}
			}
		}
		return l;
	}

	private boolean isFragment(Bundle b) {
		if (b.getHeaders().get(Constants.FRAGMENT_HOST) != null)
			return true;
		return false;
	}

	@RestMethod(name="GET", path="/stopAll")
	public List<String> stopAll(@Messages SafeResourceBundle nls) throws Exception {
		// Stops the first matching bundle for each plugin in each installed feature's available
		// plugin list, pausing 50 ms after each stop; the returned list holds only one message per
		// feature.
		List l = new LinkedList<String>();
		for (Feature f : getProvisionService().getInstalledFeatureList()) {
			l.add(nls.getString("stoppingFeature", f.getId()+'_'+f.getVersion()));
			Descriptor[] availablePluginList = getProvisionService().getAvailablePluginList(f.getId(), f.getVersion());
			for (Descriptor d : availablePluginList) {
				Bundle b[] = getPackageAdmin().getBundles(d.getId(), null);
				if (b != null) {
					b[0].stop();
					Thread.sleep(50);
				}
			}
		}
		return l;
	}

	@RestMethod(name="GET", path="/removeAll", guards=JazzDebugGuard.class)
	public List<String> removeAll(@Messages SafeResourceBundle nls) throws Exception {
		// For each installed feature, its active bundles are stopped first and then the feature is
		// removed; the removal output is appended line by line after that feature's message.
		List l = new LinkedList<String>();
		for (Feature f : getProvisionService().getInstalledFeatureList()) {
			l.add(nls.getString("stoppingFeature", f.getId()+'_'+f.getVersion()));
			Descriptor[] availablePluginList = getProvisionService().getAvailablePluginList(f.getId(), f.getVersion());
			for (Descriptor d : availablePluginList) {
				Bundle b[] = getPackageAdmin().getBundles(d.getId(), null);
				if (b != null && b[0].getState() == Bundle.ACTIVE)
					b[0].stop();
			}
			StringWriter out = new StringWriter();
			getProvisionService().removeFeature(f.getId(), f.getVersion(), out, true);
			l.addAll(Arrays.asList(out.toString().split("\n")));
		}
		return l;
	}

	//--------------------------------------------------------------------------------
	// Upload site
	//--------------------------------------------------------------------------------

	private static final String
		NLS_cannotCreateDir = "cannotCreateDir",
		NLS_paramNotFoundInFormPost = "paramNotFoundInFormPost",
		NLS_postOnlyAcceptMultipart = "postOnlyAcceptMultipart",
		NLS_cannotDeleteUploadZip = "cannotDeleteUploadZip",
		NLS_cannotDeleteUploadDir = "cannotDeleteUploadDir",
		NLS_noUrlProvided = "noUrlProvided",
		NLS_notConnected = "notConnected",
		NLS_featureNotFound = "featureNotFound",
		NLS_bundleNotFound = "bundleNotFound",
		NLS_startingFeature = "startingFeature",
		NLS_stoppingFeature = "stoppingFeature",
		NLS_removingFeature = "stoppingFeature",
		NLS_resetRequestSuccessful = "resetRequestSuccessful",
		NLS_resetPreviouslyRequested = "resetPreviouslyRequested",
		NLS_resetFailed = "resetFailed",
		NLS_installLogNotFound = "installLogNotFound";

	/**
	 * Field names expected in the multipart upload form.
	 */
	private static final String
		PARAM_featureid = "featureid",
		PARAM_updatesite = "updatesite"
		;

	/**
	 * File names inside this bundle's data area; each upload deletes and recreates both.
	 */
	private static final String
		UPLOAD_ZIP = "upload.zip",
		UPLOAD_DIR = "upload";

	/**
	 * Body returned by action endpoints that have no other result.
	 */
	private static final String OK = "OK";

	@RestMethod(name="GET", path="/uploadSite", guards=JazzDebugGuard.class)
	public ReaderResource getUploadSitePage(RestRequest req) throws IOException {
		return req.getReaderResource("ProvisionService_UploadSite.html", true);
	}

	@SuppressWarnings("resource")
	@RestMethod(name="POST", path="/uploadSite", rc={200,400,500}, guards=JazzDebugGuard.class)
	public String[] uploadSite(RestRequest req) throws Exception {

		// Only multipart requests are parsed; anything else is rejected with 400 before any file
		// is touched.
		if (! ServletFileUpload.isMultipartContent(req))
			throw new RestException(400, req.getMessage("postOnlyAcceptMultipart"));

		// A zip left from an earlier upload is deleted first; if it cannot be deleted the request
		// fails with 500.
		File uploadFile = getBundleContext().getDataFile(UPLOAD_ZIP);
		if (! delete(uploadFile))
			throw new RestException(500, req.getMessage("cannotDeleteUploadZip", uploadFile.getCanonicalPath()));

		ServletFileUpload upload = new ServletFileUpload();
		try {
			FileItemIterator iter = upload.getItemIterator(req);
			String featureId = null;
			boolean fileUploaded = false;
			// Parts are read in stream order: featureid is read as text and updatesite is copied
			// into upload.zip. If updatesite appears more than once, each later part overwrites
			// the file.
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				String name = item.getFieldName();
				if (name.equals(PARAM_featureid) && item.isFormField()) {
					featureId = Streams.asString(item.openStream());
				} else if (name.equals(PARAM_updatesite)) {
					IOPipe.create(item.openStream(), new BufferedOutputStream(new FileOutputStream(uploadFile))).closeOut().run();
					fileUploaded = true;
				}
			}
			// Both fields are checked only after the whole stream has been consumed, so their
			// order in the form does not matter.
			if (featureId == null) throw new RestException(400, req.getMessage("paramNotFoundInFormPost", PARAM_featureid));
			if (! fileUploaded) throw new RestException(400, req.getMessage("paramNotFoundInFormPost", PARAM_updatesite));

			// The extraction directory is cleared after the zip is saved, so files from an earlier
			// site do not mix with this one.
			File uploadDir = getBundleContext().getDataFile(UPLOAD_DIR);
			if (! delete(uploadDir))
				throw new RestException(500, req.getMessage("cannotDeleteUploadDir", uploadDir.getCanonicalPath()));

			ZipFile uploadZip = new ZipFile(uploadFile);
			try {
				Enumeration e = uploadZip.entries();
				while (e.hasMoreElements()) {
					ZipEntry entry = (ZipEntry)e.nextElement();
					if (entry.isDirectory()) {
						// resolveEntry throws IOException for an entry whose path leaves the
						// upload directory, and the outer catch reports it as 500.
						File dir = resolveEntry(uploadDir, entry.getName());
						if (! dir.mkdirs())
							throw new RestException(500, req.getMessage("cannotCreateDir", dir.getCanonicalPath()));
					} else {
						File f = resolveEntry(uploadDir, entry.getName());
						File dir = f.getParentFile();
						// Parent directories are created on demand because a zip need not list
						// directory entries before the files inside them.
						if (! dir.exists() && ! dir.mkdirs())
							throw new RestException(500, req.getMessage("cannotCreateDir", dir.getCanonicalPath()));
						IOPipe.create(uploadZip.getInputStream(entry), new FileOutputStream(f)).closeOut().run();
					}
				}
			} finally {
				uploadZip.close();
			}

			// The extracted directory is passed to the provision service as a file: URL together
			// with featureId, and the service's output is returned one line per element.
			String url = uploadDir.toURI().toURL().toExternalForm();
			StringWriter out = new StringWriter();
			getProvisionService().connectAndInstall(url, null, null, featureId, out);
			return out.toString().split("\n");
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			throw new RestException(500, e);
		}
	}

	/**
	 * Resolves name under dir and compares canonical paths: the result must be dir itself or lie
	 * beneath it. For example "plugins/a.jar" passes, while "../x.jar" resolves beside dir and
	 * throws an IOException carrying the entry name.
	 */
	private File resolveEntry(File dir, String name) throws IOException {
		File f = new File(dir, name);
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		if (! path.equals(base) && ! path.startsWith(base + File.separator))
			throw new IOException(name);
		return f;
	}

	/**
	 * Deletes recursively and treats a missing file as already deleted. Results for children are
	 * ignored; the return value is that of the final delete, which is false if the directory could
	 * not be emptied. A null from listFiles throws IOException.
	 */
	private boolean delete(File f) throws IOException {
		if (! f.exists())
			return true;
		if (f.isDirectory()) {
			File[] fileList = f.listFiles();
			if (fileList == null)
				throw new IOException(f.toString());
			for (File c : fileList)
				delete(c);
		}
		return f.delete();
	}

	//--------------------------------------------------------------------------------
	// Other
	//--------------------------------------------------------------------------------

	@RestMethod(name="GET", path="/requestReset", rc={200,304,500})
	public String requestReset(RestRequest req) {
		// Finds the servlet context for this request's context path and its container temp
		// directory, the standard javax.servlet.context.tempdir attribute. Deleting built-on.txt
		// there returns 200, a failed delete gives 500, and a file that is already absent gives
		// 304.
		ServletContext ctx = getServletContext().getContext(req.getContextPath());
		File servletTemp = (File)ctx.getAttribute("javax.servlet.context.tempdir");
		File versionFile = new File(servletTemp, "built-on.txt");
		if (versionFile.exists()) {
			if (versionFile.delete()) {
				return req.getMessage("resetRequestSuccessful");
			}
			throw new RestException(500, req.getMessage("resetFailed", versionFile.getAbsolutePath()));
		}
		throw new RestException(304, req.getMessage("resetPreviouslyRequested"));
	}

	//--------------------------------------------------------------------------------
	// Other methods
	//--------------------------------------------------------------------------------

	private BundleContext getBundleContext() {
		// The bundle context, PackageAdmin and provision service used throughout this class all
		// come from Activator's static accessors.
		return Activator.getBundleContext();
	}

	private PackageAdmin getPackageAdmin() {
		return Activator.getPackageAdmin();
	}

	private IProvisionService getProvisionService() {
		return Activator.getProvisionService();
	}
}
