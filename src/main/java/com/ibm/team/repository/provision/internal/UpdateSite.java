package com.ibm.team.repository.provision.internal;

import com.ibm.team.repository.provision.ProvisionException;
import com.ibm.team.repository.provision.model.Descriptor;
import com.ibm.team.repository.provision.model.Feature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An update site read from its <code>site.xml</code>: the features it lists, each read from its
 * <code>feature.xml</code> (in the feature's archive or folder), and the locations of their
 * plug-ins under <code>plugins/</code>.
 */
class UpdateSite {

	private static final String SITE_XML = "site.xml"; //$NON-NLS-1$
	private static final String FEATURE_XML = "feature.xml"; //$NON-NLS-1$
	private static final String PLUGINS = "plugins/"; //$NON-NLS-1$

	private final String url;
	private final URL base;
	private final String authorization;
	private final List<Feature> features = new ArrayList<Feature>();

	/**
	 * Reads the site.
	 * 
	 * @param url
	 *            the site's URL; a separator is added where it has none
	 */
	UpdateSite(String url, String userid, String password) throws ProvisionException {
		if (url == null) {
			throw new ProvisionException("No update site URL given"); //$NON-NLS-1$
		}
		this.url = url.endsWith("/") ? url : url + '/'; //$NON-NLS-1$
		try {
			this.base = new URL(this.url);
		} catch (MalformedURLException e) {
			throw new ProvisionException("Invalid update site URL " + url, e); //$NON-NLS-1$
		}
		if (userid != null && userid.length() > 0) {
			String pair = userid + ':' + (password == null ? "" : password); //$NON-NLS-1$
			this.authorization = "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		} else {
			this.authorization = null;
		}
		readSite();
	}

	String getUrl() {
		return url;
	}

	Feature[] getFeatures() {
		return features.toArray(new Feature[features.size()]);
	}

	/**
	 * @return the feature with the id and version, or with the id and the highest version when
	 *         the version is <code>null</code>; <code>null</code> if the site has none
	 */
	Feature findFeature(String id, String version) {
		Feature found = null;
		for (Feature f : features) {
			if (!f.getId().equals(id)) {
				continue;
			}
			if (version != null) {
				if (f.getVersion().equals(version)) {
					return f;
				}
			} else if (found == null || compareVersions(f.getVersion(), found.getVersion()) > 0) {
				found = f;
			}
		}
		return found;
	}

	/**
	 * @return the location to install the plug-in's bundle from: its archive, or where the site
	 *         holds it as a folder, a reference to the folder
	 */
	String getPluginLocation(Descriptor plugin) throws ProvisionException {
		String name = plugin.getId() + '_' + plugin.getVersion();
		try {
			URL jar = new URL(base, PLUGINS + name + ".jar"); //$NON-NLS-1$
			if ("file".equals(jar.getProtocol())) { //$NON-NLS-1$
				File jarFile = toFile(jar);
				if (!jarFile.isFile()) {
					File dir = toFile(new URL(base, PLUGINS + name + '/'));
					if (dir.isDirectory()) {
						return "reference:" + dir.toURI().toURL().toExternalForm(); //$NON-NLS-1$
					}
					throw new ProvisionException("The update site " + url + " has no plug-in " + name); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return jar.toExternalForm();
		} catch (MalformedURLException e) {
			throw new ProvisionException("Invalid plug-in location for " + name, e); //$NON-NLS-1$
		}
	}

	/**
	 * Opens a resource of the site, sending the site's credentials.
	 */
	InputStream open(URL resource) throws IOException {
		URLConnection connection = resource.openConnection();
		// The site's files may be replaced while the server runs (an uploaded site).
		connection.setUseCaches(false);
		if (authorization != null) {
			connection.setRequestProperty("Authorization", authorization); //$NON-NLS-1$
		}
		return connection.getInputStream();
	}

	static int compareVersions(String v1, String v2) {
		try {
			return Version.parseVersion(v1).compareTo(Version.parseVersion(v2));
		} catch (IllegalArgumentException e) {
			return v1.compareTo(v2);
		}
	}

	private void readSite() throws ProvisionException {
		Document site = parse(resolve(SITE_XML));
		Map<String, String> categoryLabels = new HashMap<String, String>();
		NodeList defs = site.getDocumentElement().getElementsByTagName("category-def"); //$NON-NLS-1$
		for (int i = 0; i < defs.getLength(); i++) {
			Element def = (Element) defs.item(i);
			String label = def.getAttribute("label"); //$NON-NLS-1$
			categoryLabels.put(def.getAttribute("name"), label.length() > 0 ? label : def.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		NodeList entries = site.getDocumentElement().getElementsByTagName("feature"); //$NON-NLS-1$
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			String category = null;
			NodeList categories = entry.getElementsByTagName("category"); //$NON-NLS-1$
			if (categories.getLength() > 0) {
				String name = ((Element) categories.item(0)).getAttribute("name"); //$NON-NLS-1$
				category = categoryLabels.containsKey(name) ? categoryLabels.get(name) : name;
			}
			features.add(readFeature(entry, category));
		}
	}

	private Feature readFeature(Element entry, String category) throws ProvisionException {
		String location = entry.getAttribute("url"); //$NON-NLS-1$
		if (location.length() == 0) {
			location = "features/" + entry.getAttribute("id") + '_' + entry.getAttribute("version") + ".jar"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		URL featureXml;
		try {
			if (location.endsWith(".jar")) { //$NON-NLS-1$
				featureXml = new URL("jar:" + resolve(location).toExternalForm() + "!/" + FEATURE_XML); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				featureXml = resolve(location + (location.endsWith("/") ? "" : "/") + FEATURE_XML); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} catch (MalformedURLException e) {
			throw new ProvisionException("Invalid feature location " + location + " in " + url + SITE_XML, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Element feature = parse(featureXml).getDocumentElement();
		String id = feature.getAttribute("id"); //$NON-NLS-1$
		String version = feature.getAttribute("version"); //$NON-NLS-1$
		String label = feature.getAttribute("label"); //$NON-NLS-1$
		boolean patch = false;
		NodeList imports = feature.getElementsByTagName("import"); //$NON-NLS-1$
		for (int i = 0; i < imports.getLength(); i++) {
			if ("true".equals(((Element) imports.item(i)).getAttribute("patch"))) { //$NON-NLS-1$ //$NON-NLS-2$
				patch = true;
			}
		}
		List<Descriptor> plugins = new ArrayList<Descriptor>();
		NodeList pluginElements = feature.getElementsByTagName("plugin"); //$NON-NLS-1$
		for (int i = 0; i < pluginElements.getLength(); i++) {
			Element p = (Element) pluginElements.item(i);
			plugins.add(new Descriptor(p.getAttribute("id"), p.getAttribute("version"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new Feature(id, version, label.length() > 0 ? label : null, category, patch, plugins.toArray(new Descriptor[plugins.size()]));
	}

	private URL resolve(String relative) throws ProvisionException {
		try {
			return new URL(base, relative);
		} catch (MalformedURLException e) {
			throw new ProvisionException("Invalid location " + relative + " on update site " + url, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private Document parse(URL resource) throws ProvisionException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream in = open(resource);
			try {
				return builder.parse(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ProvisionException("Could not read " + resource, e); //$NON-NLS-1$
		} catch (SAXException e) {
			throw new ProvisionException("Could not parse " + resource, e); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			throw new ProvisionException("Could not parse " + resource, e); //$NON-NLS-1$
		}
	}

	private static File toFile(URL url) {
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			return new File(url.getPath());
		} catch (IllegalArgumentException e) {
			return new File(url.getPath());
		}
	}
}
