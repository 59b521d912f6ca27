package com.ibm.team.repository.service.productregistry;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.productregistry.IProductElementDescriptor.ProductType;

import java.util.Dictionary;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * The registry of the <b>product</b> elements that the bundles of the server declare. The
 * foundation server's product gives the product version and build id; the first application
 * product gives the application version and the foundation server versions it requires.
 * <p>
 * {@link #INSTANCE} is started on first use by the static accessors. A caller may also make its
 * own registry, start it, read it and stop it.
 * </p>
 */
public class ProductRegistry extends ExtensionRegistryReader<IProductElementDescriptor> {

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	private static final String EXTENSION_POINT_ID = "products"; //$NON-NLS-1$

	/**
	 * Id of the product element of the foundation server.
	 */
	public static final String FOUNDATION_SERVER_PRODUCT_ID = "com.ibm.team.jazz.foundation.server"; //$NON-NLS-1$

	private static final String DETAILS_LINE = "%s, Version %s (%s)"; //$NON-NLS-1$

	public static final ProductRegistry INSTANCE = new ProductRegistry();

	public ProductRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	@Override
	protected IProductElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		if (!IProductElementDescriptor.ELEMENT.equals(element.getName())) {
			return null;
		}
		return new ProductElementDescriptor(element);
	}

	/**
	 * @return the product with the given id attribute, or null when no bundle declares it
	 */
	public IProductElementDescriptor getDescriptor(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
		}
		for (IProductElementDescriptor descriptor : getDescriptors()) {
			if (id.equals(descriptor.getIdAttribute())) {
				return descriptor;
			}
		}
		return null;
	}

	/**
	 * @return the foundation server's product when declared, else the first product of type
	 *         {@link ProductType#JTS}; null when there is none
	 */
	public IProductElementDescriptor getJtsDescriptor() {
		IProductElementDescriptor descriptor = getDescriptor(FOUNDATION_SERVER_PRODUCT_ID);
		if (descriptor != null) {
			return descriptor;
		}
		return getFirstDescriptor(ProductType.JTS);
	}

	/**
	 * @return the first product of type application, or null when there is none
	 */
	public IProductElementDescriptor getApplicationDescriptor() {
		return getFirstDescriptor(ProductType.APPLICATION);
	}

	private IProductElementDescriptor getFirstDescriptor(ProductType type) {
		for (IProductElementDescriptor descriptor : getDescriptors()) {
			if (descriptor.getProductTypeAttribute() == type) {
				return descriptor;
			}
		}
		return null;
	}

	private static ProductRegistry getStartedInstance() {
		synchronized (INSTANCE) {
			if (!INSTANCE.isStarted()) {
				INSTANCE.start();
			}
		}
		return INSTANCE;
	}

	/**
	 * @return the version attribute of the foundation server's product, or null when there is none
	 */
	public static String getProductVersion() {
		IProductElementDescriptor descriptor = getStartedInstance().getJtsDescriptor();
		return descriptor == null ? null : descriptor.getVersionAttribute();
	}

	/**
	 * @return the build id of the foundation server's product, or null when there is none
	 */
	public static String getBuildId() {
		IProductElementDescriptor descriptor = getStartedInstance().getJtsDescriptor();
		return descriptor == null ? null : descriptor.getBuildId();
	}

	/**
	 * @return the Bundle-Version of the bundle that declares the foundation server's product, or
	 *         null when there is none
	 */
	public static String getProductBundleVersion() {
		IProductElementDescriptor descriptor = getStartedInstance().getJtsDescriptor();
		if (!(descriptor instanceof ProductElementDescriptor)) {
			return null;
		}
		Bundle bundle = ContributorFactoryOSGi.resolve(((ProductElementDescriptor) descriptor).getElement().getContributor());
		if (bundle == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Dictionary<String, String> headers = bundle.getHeaders();
		return headers.get(Constants.BUNDLE_VERSION);
	}

	/**
	 * @return the version attribute of the application product, or null when there is none
	 */
	public static String getApplicationVersion() {
		IProductElementDescriptor descriptor = getStartedInstance().getApplicationDescriptor();
		return descriptor == null ? null : descriptor.getVersionAttribute();
	}

	/**
	 * @return the range of foundation server versions the application product requires, as declared (for
	 *         example "[6.0,7.0)"), or null when there is no application product or it declares none
	 */
	public static String getRequiredJtsVersions() {
		IProductElementDescriptor descriptor = getStartedInstance().getApplicationDescriptor();
		return descriptor == null ? null : descriptor.getRequiredJtsVersionsAttribute();
	}

	/**
	 * @return the version the string gives, in the OSGi form major.minor.micro.qualifier
	 * @throws IllegalArgumentException if the string is not such a version
	 */
	public static Version getVersion(String versionString) {
		return Version.parseVersion(versionString);
	}

	/**
	 * @return one line for each product, "name, Version version (build id)", each indented by two
	 *         spaces and ended by a newline
	 */
	public static String toDetailsString() {
		List<IProductElementDescriptor> descriptors = getStartedInstance().getDescriptors();
		StringBuffer buffer = new StringBuffer(descriptors.size() * 75);
		for (IProductElementDescriptor descriptor : descriptors) {
			buffer.append("  "); //$NON-NLS-1$
			buffer.append(String.format(DETAILS_LINE, descriptor.getNameAttribute(), descriptor.getVersionAttribute(), descriptor.getBuildId()));
			buffer.append('\n');
		}
		return buffer.toString();
	}
}
