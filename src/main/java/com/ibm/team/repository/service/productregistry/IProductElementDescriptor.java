package com.ibm.team.repository.service.productregistry;

/**
 * Allow plugin's to define the products included in the plugin's build.
 * <p>
 * Any number of <b>product</b> elements can be defined per plugin.
 * </p>
 * <p>
 * A strategy to use product elements is to declare each application separately,
 * i.e., rather than one product definition with multiple feature definitions
 * provide separate product definitions for each application. This provides
 * better version tracking for each application feature set.
 * </p>
 * <p>
 * The product definitions are used to identify the JTS feature versions needed
 * by an application and the collection of features used to form the application. This
 * information is used for determining compatibility etc. between feature sets, 
 * reporting the About box like information etc. 
 * </p> 
 */

public interface IProductElementDescriptor {
	
	/**
	 * Name of the extension element that each product descriptor reads its attributes from.
	 */
	static public final String ELEMENT = "product";  //$NON-NLS-1$

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	public static final String VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
	/**
	 * Applies only to APPLICATION products. When present, it must start with '(' or '[', end with
	 * ')' or ']' and contain a comma, as in "[3.0,4.0)".
	 */
	public static final String REQUIRED_JTS_VERSIONS_ATTRIBUTE = "requiredJtsVersions"; //$NON-NLS-1$
	/**
	 * The type is JTS only when this attribute equals "JTS" in any letter case. Any other value,
	 * or no value, gives APPLICATION.
	 */
	public static final String TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$
	/**
	 * Parsed with Boolean.parseBoolean, so only "true" in any case yields true.
	 */
	public static final String CONFIGURATION_AWARE_ITEMS_ATTRIBUTE = "configurationAwareItems"; //$NON-NLS-1$

	public enum ProductType {
		/** A product that is a JTS feature. */
		JTS,
		/** A product that is an application feature. */
		APPLICATION;
	}

	/**
	 * Returns the product build identifier.
	 */
	String getBuildId();

	/**
	 * Returns the value of this product's <b>id</b> attribute.
	 */
	String getIdAttribute();

	/**
	 * Returns the value of this product's <b>name</b> attribute.
	 */
	String getNameAttribute();

	/**
	 * Returns the value of this product's <b>version</b> attribute.
	 */
	String getVersionAttribute();

	/**
	 * If this product is an application, we return the list of required JTS
	 * versions.
	 * 
	 * @throws UnsupportedOperationException
	 *             if product type is JTS
	 */
	String getRequiredJtsVersionsAttribute() throws UnsupportedOperationException;

	/**
	 * @return product type. Defaults to {@link ProductType#APPLICATION} if not
	 *         defined.
	 * 
	 **/
	ProductType getProductTypeAttribute();

	/**
	 * Returns the value of this product's <b>configurationAwareItems</b>
	 * attribute.
	 * 
	 *         <code>false</code> is returned if this
	 *         attribute is not set.
	 */
	boolean isConfigurationAware();
}
