/*
 * Serves a JavaScript resource that gives a client the REST service URLs it needs. provide wraps
 * any requested id in a RestApis resource. When it is written, RestApis looks up six service URLs
 * through the object from getRootServicesUtil and derives a service alias from the practices URL.
 * It fills each value into a named parameter of a template read from RestApisTemplate.txt beside
 * the class, then appends the result in one piece.
 */
package com.ibm.team.process.internal.authoring.common.utils;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;

import java.io.IOException;

import net.galbenia.ajax.BootstrapProperties;
import net.galbenia.ajax.internal.util.MasterTemplate;
import net.galbenia.ajax.internal.util.ParameterizedTemplate;
import net.galbenia.ajax.model.JavaScriptResource;
import net.galbenia.ajax.model.RenderContext;
import net.galbenia.ajax.model.Resource;
import net.galbenia.ajax.model.ResourceProvider;

/**
 * Abstract Rest Apis Provider
 */
public class AbstractRestApisProvider extends ResourceProvider {

	@Override
	public Resource provide(String id) {
		return new RestApis(id);
	}

	public class RestApis extends Resource {
		/**
		 * Loaded once per RestApis object; write takes a new instance from it on each call before
		 * appending any parameter.
		 */
		private final MasterTemplate TEMPLATE = new MasterTemplate(RestApis.class.getResourceAsStream("RestApisTemplate.txt")); //$NON-NLS-1$

		public RestApis(String id) {
			super(JavaScriptResource.TYPE, id);
		}

		@Override
		public void write(Appendable output, RenderContext context) throws IOException {
			// The returned object is used without a null check, so getRootServicesUtil must return
			// a usable instance whenever a resource is written.
			RootServicesUtil rootServices = getRootServicesUtil();
			ParameterizedTemplate template = TEMPLATE.newInstance();
			setParameter(template, "serviceAlias", getServiceAlias(rootServices)); //$NON-NLS-1$
			setParameter(template, "practices", //$NON-NLS-1$
					rootServices.getService("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", Constants.PRACTICES_URL)); //$NON-NLS-1$
			setParameter(template, "processDescriptions", //$NON-NLS-1$
					rootServices.getService("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", Constants.PROCESS_DESCRIPTION_URL)); //$NON-NLS-1$
			setParameter(template, "file", //$NON-NLS-1$
					rootServices.getService("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", Constants.FILE_URL)); //$NON-NLS-1$
			setParameter(template, "defaultPracticeLibraryUrl", //$NON-NLS-1$
					rootServices.getService("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", Constants.PRACTICE_LIBRARY_URL)); //$NON-NLS-1$
			setParameter(template, "associations", //$NON-NLS-1$
					rootServices.getService("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", Constants.ASSOCIATIONS_URL)); //$NON-NLS-1$
			setParameter(template, "license", //$NON-NLS-1$
					rootServices.getService("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", Constants.LICENSE_URL)); //$NON-NLS-1$
			output.append(template.getResult());
		}

		/**
		 * Takes the first path segment of the practices URL after its base. Example: with
		 * frontside URL F and practices URL F + "/alias/api", the text after F and its slash is
		 * "alias/api", and the part before the next slash is "alias".
		 */
		private String getServiceAlias(RootServicesUtil rootServices) {
			String practiceUrl = rootServices.getService("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", Constants.PRACTICES_URL); //$NON-NLS-1$
			String relativePracticeUrl = null;
			if (practiceUrl.startsWith(BootstrapProperties.getFrontsideUrl())) {
				relativePracticeUrl = practiceUrl.substring(BootstrapProperties.getFrontsideUrl().length() + 1);
			} else {
				// The practices URL is not below the frontside URL, so strip off the base URL derived from the
				// discovery service URL and use whatever is left
				String discoveryUrl = BootstrapProperties.getDiscoveryServiceUrl();
				// The base is the discovery URL minus its last path segment, so a discovery URL B
				// + "/discovery" gives base B.
				String jtsUrl = discoveryUrl.substring(0, discoveryUrl.lastIndexOf('/'));
				relativePracticeUrl = practiceUrl.substring(jtsUrl.length() + 1);
			}
			// If no slash follows the alias, indexOf returns -1 and substring throws.
			String serviceAlias = relativePracticeUrl.substring(0, relativePracticeUrl.indexOf('/'));
			return serviceAlias;
		}

		/**
		 * A null value becomes the bare token null and any other value is wrapped in double
		 * quotes, e.g. abc becomes "abc", so the template gets a script literal either way.
		 */
		private void setParameter(ParameterizedTemplate template, String parameter, String value) {
			if (value == null) {
				value = "null"; //$NON-NLS-1$
			} else {
				value = "\"" + value + "\""; //$NON-NLS-1$ //$NON-NLS-2$
			}
			template.getParameter(parameter).append(value);
		}

	}

	protected RootServicesUtil getRootServicesUtil() {
		return null;
	}
}
