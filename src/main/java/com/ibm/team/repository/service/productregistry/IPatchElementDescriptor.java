package com.ibm.team.repository.service.productregistry;

/**
 * A <b>patch</b> element: a fix installed over a product. Each patch names, in its
 * <b>productId</b> attribute, the id of the product element it applies to.
 */
public interface IPatchElementDescriptor {

	/**
	 * Name of the extension element that each patch descriptor reads its attributes from.
	 */
	static public final String ELEMENT = "patch"; //$NON-NLS-1$

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	public static final String VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$
	public static final String BUILD_ID_ATTRIBUTE = "buildId"; //$NON-NLS-1$
	public static final String PRODUCT_ID_ATTRIBUTE = "productId"; //$NON-NLS-1$

	/**
	 * Returns the value of this patch's <b>id</b> attribute.
	 */
	String getId();

	/**
	 * Returns the value of this patch's <b>name</b> attribute.
	 */
	String getName();

	/**
	 * Returns the value of this patch's <b>version</b> attribute.
	 */
	String getVersion();

	/**
	 * Returns the value of this patch's <b>buildId</b> attribute.
	 */
	String getBuildId();

	/**
	 * Returns the id of the product this patch applies to.
	 */
	String getProductId();
}
