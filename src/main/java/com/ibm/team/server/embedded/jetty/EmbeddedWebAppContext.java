/*
 * Provides a Jetty web app context that falls back to files inside OSGi bundles when its own
 * lookup of a path finds nothing. The constructor picks a configuration list based on whether the
 * owning bundle can load the JSP API. Each addContributor call appends a handler, and getResource
 * asks the handlers in the order they were added until one reports an existing resource. Each
 * handler caches the resources it finds per requested URI. For a miss it returns a placeholder
 * whose exists() is false.
 */
package com.ibm.team.server.embedded.jetty;

import com.ibm.team.server.embedded.common.WebAppContributionConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.mortbay.jetty.webapp.WebAppContext;
import org.mortbay.resource.Resource;
import org.mortbay.resource.URLResource;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * WebAppContext subclass that looks up resources missing from the web app in contributing bundles.
 */
public class EmbeddedWebAppContext extends WebAppContext {

	private static final long serialVersionUID = 1L;

	private static final String WebInfConfiguration="org.mortbay.jetty.webapp.WebInfConfiguration";
	private static final String XMLConfiguration="com.ibm.team.server.embedded.jetty.EmbeddedXMLConfiguration";
	private static final String JettyWebConfiguration="org.mortbay.jetty.webapp.JettyWebXmlConfiguration";
	private static final String TagLibConfiguration="com.ibm.team.server.embedded.jetty.TagLibConfiguration";
	private static final String EquinoxTagLibConfiguration="com.ibm.team.server.embedded.jetty.EmbeddedTagLibConfiguration";
	
	/**
	 * Full configuration list, used only when the JSP API class loads, so the two tag library
	 * configurations run after the web.xml and jetty-web configurations.
	 */
	private static final String[] configurationClassNames =
	    {
	        WebInfConfiguration,
	        XMLConfiguration,
	        JettyWebConfiguration,
	        TagLibConfiguration,
	        EquinoxTagLibConfiguration
	    };
	/**
	 * Same first three configurations as the full list, without the tag library ones.
	 */
	private static final String[] configurationClassNamesNoJsp =
	    {
	        WebInfConfiguration,
	        XMLConfiguration,
	        JettyWebConfiguration
	    };	
	
	/**
	 * Holds EmbeddedResourceHandler instances; getResource tries them in insertion order, so the
	 * contributor added first wins when several contain the same path.
	 */
	private List contextList = new ArrayList();

	protected BundleContext bundleContext = null;


	public EmbeddedWebAppContext(String webApp, String contextPath,
			BundleContext bundleContext) {
		super(webApp, contextPath);
		this.bundleContext = bundleContext;
		
		// Only use the tag library configurations when JSP support is available
		try {
			// Any exception from this lookup, including the class not being visible to the bundle,
			// selects the no-JSP list in the catch below.
			bundleContext.getBundle().loadClass("javax.servlet.jsp.JspContext");
			setConfigurationClasses(configurationClassNames);
		}
		catch (Exception e) {
			setConfigurationClasses(configurationClassNamesNoJsp);
		}
		
		
	}

	protected void doStart() throws Exception {
		
		Thread thread = Thread.currentThread();
		ClassLoader lastContextLoader = thread.getContextClassLoader();
		// The previous loader is restored in finally, so a failed start does not leave the webapp
		// loader on the calling thread.
		try {
			// set the context class loader to be this webapp's classloader while starting
			thread.setContextClassLoader(getClassLoader());
			super.doStart();
		} finally {
			thread.setContextClassLoader(lastContextLoader);
		}
		
	}
	

	public Resource getResource(String uriInContext)
			throws MalformedURLException {
		
		Resource resource = super.getResource(uriInContext);
		
		// Contributors are consulted only when the context's own lookup returns null or a resource
		// that does not exist.
		if (resource == null || !resource.exists()) {
		
			// We didn't find it, so let's try looking in other known places.

			Iterator itr = contextList.iterator();
			while(itr.hasNext()) {
				EmbeddedResourceHandler handler = (EmbeddedResourceHandler) itr.next();
				// Handlers never return null, so if none matches, the result is the last handler's
				// NotFoundResource; with no contributors, the possibly null result from super is
				// returned unchanged.
				resource = handler.getResource(uriInContext);
				if (resource != null && resource.exists()) {
					break;
				}
			}
		}

		return resource;
	}


	public void addContributor(WebAppContributionConfig contributionConfig) {
		EmbeddedResourceHandler handler = new EmbeddedResourceHandler(contributionConfig.getPrefix(), contributionConfig.getBase(), contributionConfig.getBundleId());
		contextList.add(handler);
	}
	

	
	/**
	 * The inherited map caches requested URI to found Resource; misses are not stored, so an entry
	 * added to the bundle later can still be found.
	 */
	private class EmbeddedResourceHandler extends HashMap{
		
		private static final long serialVersionUID = 1L;
		private String prefix = null; 
		private String path = null;
		private long bundleId = 0;

		public EmbeddedResourceHandler(String prefix, String path, long bundleId) {
			this.prefix = prefix;
			this.path = path;
			// Appends a trailing slash so the entry path joins cleanly, e.g. base "web", prefix
			// "/ext/" and URI "/ext/a.js" give "web/a.js".
			if (!this.path.endsWith("/")) {
				this.path = this.path + "/";
			}
			this.bundleId = bundleId;
		}

		/**
		 * Synchronized because the cache map is read and filled by concurrent requests.
		 */
		public synchronized Resource getResource(String uri) throws MalformedURLException {
			
			if (containsKey(uri)) {
				return (Resource) get(uri);
			}
			String checkUri = uri;
			// The prefix is stripped only when the URI starts with it; otherwise the whole URI is
			// appended to the base path.
			if (prefix != null) {
				if (checkUri.startsWith(prefix)) {
					checkUri = checkUri.substring(prefix.length());
				}
			}
			// The bundle is looked up by id on every uncached call rather than being held.
			Bundle bundle = bundleContext.getBundle(bundleId);
			URL url = bundle.getEntry(path+checkUri);
			if (url != null) {
				try {
					// Opening the URL connection can fail; the error is printed and the lookup
					// falls through to a not-found result, which is not cached.
					BundleJettyResource resource = new BundleJettyResource(url);
					put(uri, resource);
					return resource;
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			return new NotFoundResource(uri);
		}
		
	}

	private class BundleJettyResource extends URLResource {


		private static final long serialVersionUID = 1;

		public BundleJettyResource(URL url) throws IOException {
			super(url, url.openConnection());
		}

	}

	/**
	 * Placeholder for a miss: exists() is false and the read and write calls throw, so callers
	 * treat it as absent.
	 */
	private class NotFoundResource extends Resource {
		
		private static final long serialVersionUID = 1;

		private String resource = null;
		
		public NotFoundResource (String resource) {
			this.resource = resource;
		}
		
		public Resource addPath(String path) throws IOException,
				MalformedURLException {
			return null;
		}

		public String getName() {
			return null;
		}

		public URL getURL() {
			return null;
		}

		public void release() {
		}

		public boolean exists() {
			return false;
		}

		public long lastModified() {
			return -1;
		}

		public boolean isDirectory() {
			return false;
		}

		public long length() {
			return -1;
		}

		public File getFile() {
			return null;
		}

		public InputStream getInputStream() throws IOException {
			throw new FileNotFoundException("");
		}

		public OutputStream getOutputStream() throws IOException,
				SecurityException {
			throw new FileNotFoundException(resource);
		}

		public boolean delete() throws SecurityException {
			throw new SecurityException(resource);
		}

		public boolean renameTo(Resource dest) throws SecurityException {
			throw new SecurityException(resource);
		}

		public String[] list() {
			return null;
		}
		
	}
}
