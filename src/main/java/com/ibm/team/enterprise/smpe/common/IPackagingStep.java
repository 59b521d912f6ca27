package com.ibm.team.enterprise.smpe.common;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Common packaging step attributes
 * 
 */
public interface IPackagingStep {

	/**
	 * Initial setup for any class attributes.
	 */
	public void init();
	
	/**
	 * Initial setup for any class attributes using a parser step.
	 * 
	 * @param parserStep Parser step object.
	 */
	public void init(IPackagingParserStep parserStep);

	/**
	 * Initialize internal structures.
	 */
	public void initDefault();

	/**
	 * Create XML document tag.
	 * 
	 * @param document XML document.
	 * @param parent XML parent element.
	 */
	public void createDocumentStep(Document document, Element parent);

	/**
	 * Create step tokens.
	 * 
	 * @param language Packaging language.
	 * @param tokens List of {@code IPackagingToken} values.
	 * @param buffer Output buffer.
	 * @param includeTabs Whether to include tabs.
	 */
	public void createTokenListStep(IPackagingLanguage language, List<IPackagingToken> tokens, StringBuilder buffer, boolean includeTabs);

	/**
	 * Create step resource tokens.
	 * 
	 * @param language Packaging language.
	 * @param tokens List of {@code IPackagingToken} values.
	 * @param buffer Output buffer.
	 * @param includeTabs Whether to include tabs.
	 */
	public void createTokenListStepResource(IPackagingLanguage language, List<IPackagingToken> tokens, StringBuilder buffer, boolean includeTabs);

	/**
	 * Create step translator tokens.
	 * 
	 * @param language Packaging language.
	 * @param tokens List of {@code IPackagingToken} values.
	 * @param buffer Output buffer.
	 * @param includeTabs Whether to include tabs.
	 */
	public void createTokenListStepTranslator(IPackagingLanguage language, List<IPackagingToken> tokens, StringBuilder buffer, boolean includeTabs);

	/**
	 * Get build options object.
	 * 
	 * @return {@code IPackagingBuildOptions} object.
	 */
	public IPackagingBuildOptions getBuildOptions();
	
	/**
	 * Set build options object.
	 * 
	 * @param buildOptions {@code IPackagingBuildOptions} object.
	 */
	public void setBuildOptions(IPackagingBuildOptions buildOptions);
	
	/**
	 * Get stepName field.
	 * 
	 * @return Step name value.
	 */
	public String getStepName();
	
	/**
	 * Set stepName field.
	 * 
	 * @param stepName Step name value.
	 */
	public void setStepName(String stepName);

}
