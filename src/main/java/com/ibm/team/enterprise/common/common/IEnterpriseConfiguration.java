package com.ibm.team.enterprise.common.common;

import com.ibm.team.enterprise.internal.common.common.model.CodePage;
import com.ibm.team.enterprise.internal.common.common.model.ModelPackage;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * Represents the EE Configuration associated with a given project area.
 * <p>
 * Note that the IEnterpriseConfig interface is (and must remain) similar
 * to an entity class.
 */
public interface IEnterpriseConfiguration extends IAuditable {
	
	/**
	 * The name used to refer to the {@link IEnterpriseConfiguration} of
	 * the default Enterprise Extensions setup.
	 */
	public static final String EC_NAME_DEFAULT = "Default"; //$NON-NLS-1$
	
	/**
	 * Returns a formatted string supplied by the EE team.
	 */
	public static final String EC_NAME_TEMPLATE = "%s - Enterprise Extensions Configuration"; //$NON-NLS-1$
	
	/**
	 * Returns a formatted string supplied by the EE team.
	 */
	public static final String EC_DESC_TEMPLATE = "Enterprise Extensions configuration information for the %s project area."; //$NON-NLS-1$
	
	/**
	 * Returns the default/recommended codepage supplied by the EE team.
	 */
	public static final CodePage EC_DEFAULT_CODEPAGE = CodePage.IBM037_LITERAL;
	
	/**
	 * Default national characters: the three characters '@', '$' and '#'. Per
	 * getNationalCharacters, they stand in for national characters the code page leaves unmapped
	 * when transferring from Unicode to EBCDIC. The set therefore only has meaning together with a
	 * code page such as EC_DEFAULT_CODEPAGE.
	 */
	public static final String EC_DEFAULT_NATIONALCHARACTERS = "@$#";

	/**
	 * This field provides the {@link IItemType} associated with {@link IEnterpriseConfiguration} instances.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(ModelPackage.eINSTANCE.getEnterpriseConfiguration().getName(), "com.ibm.team.enterprise.common");
	
	/**
	 * Returns the name associated with this {@link IEnterpriseConfiguration} object.
	 * <p>
	 * The name is initialized with a value of the form "{@value #EC_NAME_TEMPLATE}".
	 * The name is displayed on the Enterprise Extensions configuration page.
	 */
	public String getName();
	
	/**
	 * Sets the name associated with this {@link IEnterpriseConfiguration} object.
	 * <p>
	 * The name is displayed on the Enterprise Extensions configuration page.
	 * 
	 * @param name the name to be associated with this {@link IEnterpriseConfiguration} object.
	 */
	public void setName(String name);
	
	/**
	 * Returns the description associated with this {@link IEnterpriseConfiguration} object.
	 * <p>
	 * The description is initialized with a value of the form "{@value #EC_DESC_TEMPLATE}".
	 * The description is currently not displayed anywhere in the Enterprise Extensions UI.
	 */
	public String getDescription();
	
	/**
	 * Sets the description associated with this {@link IEnterpriseConfiguration} object.
	 * <p>
	 * The description is currently not displayed anywhere in the Enterprise Extensions UI.
	 * 
	 * @param description the description to be associated with this {@link IEnterpriseConfiguration} object.
	 */
	public void setDescription(String description);
	
	/**
	 * Returns the code page associated with this {@link IEnterpriseConfiguration} object.
	 * <p>
	 * The code page is initialized with a value of "{@link #EC_DEFAULT_CODEPAGE}".
	 * The code page determines the translation map used when transferring Enterprise Extensions resources from Unicode to EBCDIC.
	 */
	public CodePage getCodePage();
	
	/**
	 * Sets the code page associated with this {@link IEnterpriseConfiguration} object.
	 * <p>
	 * The code page determines the translation map used when transferring Enterprise 
	 * Extensions resources from Unicode to EBCDIC.
	 * 
	 * @param codepage the code page to be associated with this {@link IEnterpriseConfiguration} object.
	 */
	public void setCodePage(CodePage codepage);
	
	/**
	 * Returns the national characters associated with this {@link IEnterpriseConfiguration} object.
 	 * The national characters are used to substitute the unmapped national characters for the given codepage when transferring from Unicode to EBCDIC
	 */
	public String getNationalCharacters();
	
	/**
	 * Sets the national characters associated with this {@link IEnterpriseConfiguration} object.
 	 * The national characters are used to substitute the unmapped national characters for the given codepage when transferring from Unicode to EBCDIC
 	 * @param nationalCharacters the national characters to be associated with this {@link IEnterpriseConfiguration} object.
	 */
	public void setNationalCharacters(String nationalCharacters);
	
	/**
	 * Returns the project area associated with this {@link IEnterpriseConfiguration} object.
	 * <p>
	 * The project area is initialized when this object is first created.
	 */
	public IProjectAreaHandle getProjectArea();
		
	/**
	 * Sets the project area associated with this {@link IEnterpriseConfiguration} object, 
	 * and accordingly associates this object with that project area.
	 * 
	 * @param projectArea	This {@link IEnterpriseConfiguration} object will then be associated with this project area.
	 */
	public void setProjectArea(IProjectAreaHandle projectArea);
	
	/**
	 * Returns whether this {@link IEnterpriseConfiguration} object is the default configuration.
	 * A sample scenario is if you are reparenting this instance's project area, you will have to change the default.
	 */
	public boolean isDefaultItem();
	
	/**
	 * Sets whether this {@link IEnterpriseConfiguration} object is the default configuration.
	 * A sample scenario is if you are reparenting this instance's project area, you will have to change the default.
	 * 
	 * @param defaultItem Whether this {@link IEnterpriseConfiguration} object is default.
	 */
	public void setDefaultItem(boolean defaultItem);
	/**
	 * Translate the passed in string from national characters to the common code page that is stored in repository 
	 */
	public String toCommonCodePage(String string);
	/**
	 * Translate the passed in string from common code page to the national characters
	 */
	public String toNationalCharacters(String string);
}
