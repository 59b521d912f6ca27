/*
 * Wraps one "product" element from a plugin's extension registry, checks its attributes and works
 * out a build identifier for its bundle. checkElement rejects the element with
 * IllegalArgumentException if id, name or version is unset, if it has children or text, or if an
 * application product's requiredJtsVersions is not a bracketed range. initialize computes buildId
 * once: it takes key "0" of the bundle's about.mappings, else the bundle version qualifier, else a
 * timestamp, and getBuildId returns that cached value. The product type is JTS only when the type
 * attribute says so; otherwise it is APPLICATION.
 */
package com.ibm.team.repository.service.productregistry;

import com.ibm.team.jfs.app.util.registry.AbstractElementDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

public class ProductElementDescriptor extends AbstractElementDescriptor implements IProductElementDescriptor {

	/**
	 * Format arguments are, in order, the bundle symbolic name, the element name and the offending
	 * value.
	 */
	private static final String ELEMENT_HAS_ILLEGAL_CONTENT =
		"The %s bundle's plugin.xml file contains a <%s> element that has content where none is allowed: \"%s\""; //$NON-NLS-1$
	/**
	 * Stays null until initialize runs; getBuildId returns it without computing anything.
	 */
	private String buildId;
	private static final String JTS_TYPE_STRING = "JTS"; //$NON-NLS-1$
	private static final String APPLICATION_TYPE_STRING = "APPLICATION"; //$NON-NLS-1$

	protected ProductElementDescriptor(IConfigurationElement element) {
		super(element, ELEMENT);
	}

	@Override
	protected void checkElement() {
		super.checkElement();

		checkIdAttribute();
		checkNameAttribute();
		checkVersionAttribute();
		checkHasNoChildren();
		checkHasNoValue();
		// Runs last and only for application products, because getRequiredJtsVersionsAttribute
		// throws UnsupportedOperationException for JTS products.
		checkRequiredRequiredJtsVersionsAttribute();
	}

	/**
	 * Any non-null value fails, even whitespace text, because no trimming or emptiness test is
	 * done.
	 */
	private void checkHasNoValue() {
		Object value = getValue();
		if (value == null) {
			return;
		}

		String bundleSymbolicName = getBundleSymbolicName();
		String elementName = getElementName();
		String message = 
			String.format(
				ELEMENT_HAS_ILLEGAL_CONTENT, 
				bundleSymbolicName, 
				elementName, 
				value);
		throw new IllegalArgumentException(message);
	}

	private void checkIdAttribute() {
		String value = getIdAttribute();
		checkAttributeIsSet(value, ID_ATTRIBUTE);
	}

	private void checkNameAttribute() {
		String value = getNameAttribute();
		checkAttributeIsSet(value, NAME_ATTRIBUTE);
	}

	private void checkVersionAttribute() {
		String value = getVersionAttribute();
		checkAttributeIsSet(value, VERSION_ATTRIBUTE);
	}

	private void checkRequiredRequiredJtsVersionsAttribute() {
		// check optional requiredJtsVersions attribute - must be a bracketed range with a comma
		if(getProductTypeAttribute() == ProductType.APPLICATION) {
			validateRequiredJtsVersions(getRequiredJtsVersionsAttribute());
		}
	}

	/**
	 * Null, empty and "!UNKNOWN!" skip validation. Otherwise only the end characters and a comma
	 * are checked, so "[6.0,7.0)" passes while "6.0" and "[6.0]" throw; the versions inside are
	 * not parsed.
	 */
	private static void validateRequiredJtsVersions(final String requiredJtsVersions) {
		if(requiredJtsVersions == null || requiredJtsVersions.isEmpty() || requiredJtsVersions.equals("!UNKNOWN!")) { //$NON-NLS-1$
			return;
		}

		final char minBracket = requiredJtsVersions.charAt(0);
		final char maxBracket = requiredJtsVersions.charAt(requiredJtsVersions.length() - 1);

		final boolean noMinBracket = minBracket != '(' && minBracket != '[';
		final boolean noMaxBracket = maxBracket != ')' && maxBracket != ']';
		final boolean noComma = !requiredJtsVersions.contains(","); //$NON-NLS-1$

		if(noMinBracket || noMaxBracket || noComma) {
			throw new IllegalArgumentException(String.format("The requiredJtsVersions string '%s' is malformed", requiredJtsVersions)); //$NON-NLS-1$
		}
	}

	/**
	 * A missing file is logged as a warning, not an error, and the null URL makes
	 * loadAboutMappings return null.
	 */
	private URL createAboutMappingsUrl() {
		Bundle bundle = getBundle();
		String filename = "about.mappings"; //$NON-NLS-1$
		URL url = bundle.getEntry(filename);
		if (url == null) {
			String pattern = "Failed to find \"%s\" at the root of the \"%s\" bundle."; //$NON-NLS-1$
			String symbolicName = bundle.getSymbolicName();
			String message = String.format(pattern, filename, symbolicName);
			logWarning(message);
		}
		return url;
	}

	private String createBuildId() {

		String buildId = null;

		Properties properties = null;
		try {
			properties = loadAboutMappings();
		} catch (IOException exception) {
			String message = exception.getMessage();
			logError(message, exception);
		}

		if (properties != null) {
			buildId = (String) properties.get("0");
		}

		if(buildId == null || buildId.equals("@build@")) { //$NON-NLS-1$
			buildId = createPseudoBuildId();
		}

		return buildId;
	}

	/**
	 * Builds "X" plus year, month and day, a dash, then hour and minute in local time; 14 is
	 * exactly that length (1+8+1+4). Calendar.MONTH is zero-based, so index 2 becomes 3 and prints
	 * as "03".
	 */
	private String createNowBuildId() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		StringBuffer buffer = 
			new StringBuffer(14);

		buffer.append('X');

		printNumberOn(buffer, year, 4);
		printNumberOn(buffer, month, 2);
		printNumberOn(buffer, day, 2);
		buffer.append('-');
		printNumberOn(buffer, hour, 2);
		printNumberOn(buffer, minute, 2);

		String buildId = buffer.toString();

		return buildId;
	}

	/**
	 * A qualifier of "qualifier" or empty gives a timestamp id; any other qualifier goes to
	 * parseBundleId, which may still fall back to a timestamp.
	 */
	private String createPseudoBuildId() {
		String versionString = getBundleVersion();
		Version version = Version.parseVersion(versionString);

		String id = null;
		
		if("qualifier".equals(version.getQualifier()) || "".equals(version.getQualifier())) { //$NON-NLS-1$
			id = createNowBuildId();
		} else {
			id = parseBundleId(version);
		}

		return id;
	}

	public String getBuildId() {
		return buildId;
	}

	/**
	 * getHeaders returns a raw Dictionary, hence the unchecked assignment.
	 */
	private String getBundleVersion() {
		Bundle bundle = getBundle();
		@SuppressWarnings("unchecked")
		Dictionary<String, String> headers = bundle.getHeaders();
		String version = headers.get(Constants.BUNDLE_VERSION);
		return version;
	}

	public String getIdAttribute() {
		IConfigurationElement element = getElement();
		String value = element.getAttribute(ID_ATTRIBUTE);
		return value;
	}

	public String getNameAttribute() {
		IConfigurationElement element = getElement();
		String value = element.getAttribute(NAME_ATTRIBUTE);
		return value;
	}

	public String getVersionAttribute() {
		IConfigurationElement element = getElement();
		String value = element.getAttribute(VERSION_ATTRIBUTE);
		return value;
	}

	public String getRequiredJtsVersionsAttribute() throws UnsupportedOperationException {
		final ProductType type = getProductTypeAttribute();
		if(type != ProductType.APPLICATION) {
			String message = String.format(
				"The requiredJtsVersions attribute is not supported for type \"%s\".", //$NON-NLS-1$
				getProductTypeString());
			throw new UnsupportedOperationException(message);
		}

		IConfigurationElement element = getElement();
		String value = element.getAttribute(REQUIRED_JTS_VERSIONS_ATTRIBUTE);
		// Trimmed so surrounding whitespace cannot break the first and last character checks in
		// validateRequiredJtsVersions.
		return value == null ? null : value.trim();
	}

	public ProductType getProductTypeAttribute() {
		// Case-insensitive, so "jts" counts; an absent, misspelled or any other value yields
		// APPLICATION.
		String type = getAttribute(TYPE_ATTRIBUTE);
		if(type != null && type.equalsIgnoreCase(JTS_TYPE_STRING)) {
			return ProductType.JTS;
		}

		return ProductType.APPLICATION;
	}

	public boolean isConfigurationAware() {
		// Boolean.parseBoolean gives true only for "true" in any case; null or other text gives
		// false.
		String isConfigurationAware = getAttribute(CONFIGURATION_AWARE_ITEMS_ATTRIBUTE);
		return Boolean.parseBoolean(isConfigurationAware);
	}

	private String getProductTypeString() {
		ProductType type = getProductTypeAttribute();
		if(ProductType.JTS == type) {
			return JTS_TYPE_STRING;
		}
		return APPLICATION_TYPE_STRING;
	}

	protected void initialize() {
		this.buildId = createBuildId();
	}

	private Properties loadAboutMappings() throws IOException {
		URL url = createAboutMappingsUrl();
		if (url == null) {
			return null;
		}

		Properties properties = new Properties();
		InputStream stream = url.openStream();
		// The finally closes the stream even if load fails, and the IOException still reaches
		// createBuildId.
		try {
			properties.load(stream);
		} finally {
			stream.close();
		}

		return properties;
	}

	private String parseBundleId(Version version) {
		String qualifier = version.getQualifier();

		// The qualifier is non-empty here because createPseudoBuildId sends empty ones to the
		// timestamp path. A leading letter keeps it as is, so "v123" becomes the build id while
		// "123" is replaced by a timestamp.
		char type = qualifier.charAt(0);
		if (!Character.isLetter(type)) {
			return createNowBuildId();
		}

		String buildId = qualifier;
		return buildId;
	}

	/*
	 * Appends the number, left-padded with zeros to the specified width.
	 */
	private void printNumberOn(StringBuffer buffer, int number, int width) {
		// Values wider than the width are appended whole, since a negative padding skips the loop;
		// for example, 7 at width 2 gives "07" and 123 gives "123".
		String value = Integer.toString(number);
		int length = value.length();
		int padding = width - length;
		char pad = '0';
		for (int i = 0; i < padding; i++) {
			buffer.append(pad);
		}
		buffer.append(value);
	}
}
