/*
 * Builds z/OS language definitions for the language definition task. It creates the z/OS item, and
 * it adds the default metadata scanner by name and the repository's dependency types. When the
 * definition is a z/OS platform object, it also attaches a z/OS language extension by reflection.
 * Some of these steps read the shared AbstractInitTask instance, so the init task must run before
 * this one.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.client.MetadataScannerUtil;
import com.ibm.team.enterprise.metadata.scanner.common.DependencyMetadataScannerFilter;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageExtensionType;
import com.ibm.team.enterprise.systemdefinition.common.LanguageExtensionDetails;
import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractLangDefTask;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/** z/OS subclass of the language definition task.
 */
public class LangDefTask extends AbstractLangDefTask {

	private final static String ZERO_LENGTH_STRING="";

	/**
	 * Stays an empty string until the build file sets a subsystems value.
	 */
	private  String subsystems = ZERO_LENGTH_STRING;
	
	@Override
	protected ILanguageDefinition createLanguageDefinition() {
		return (ILanguageDefinition) IZosLanguageDefinition.ITEM_TYPE.createItem();
	}

	/**
	 * The default extension is stored as the base class's default patterns, so the two attributes
	 * share one value.
	 */
	public void setDefaultExtension(String extension) {
		setDefaultpatterns(extension);
	}

	public String getDefaultExtension() {
		return getDefaultpatterns();
	}
	
	public String getSubsystems() {
		return subsystems;
	}

	public void setSubsystems(String subsystems) {
		this.subsystems = subsystems;
	}
	
	/** Overrides AbstractLangDefTask.addDefaultScanner.
	 */
	protected void addDefaultScanner(ILanguageDefinition langDef) throws TeamRepositoryException 
	{
		// Reads the scanner from the shared init instance, which must exist at this point. The
		// language definition keeps only the scanner's name, wrapped in a string helper.
		IFileMetadataScanner defaultScanner = AbstractInitTask.getInstance().getDefaultMetadataScanner();
		IStringHelper id = ModelFactory.eINSTANCE.createStringHelper();

		id.setValue(defaultScanner.getName());
		langDef.getSourceCodeDataScanners().add(id);
	}

	/** Adds the default dependency types, each at level 0.
	 */
	protected void addDefaultDependencyTypes(ILanguageDefinition langDef, ITeamRepository repo)
	{
		List<IDependencyType> list = langDef.getDependencyTypes();
		// Gets the dependency type names from the repository through a dependency scanner filter.
		// Each name becomes a new dependency type at level 0, appended to whatever list the
		// definition already holds.
		List<String> types = MetadataScannerUtil.getDependencyTypes(repo, langDef, new DependencyMetadataScannerFilter(), true);
		for (String type : types)
		{
			IDependencyType dependencyType = ModelFactory.eINSTANCE.createDependencyType();
			dependencyType.setLevel(0);
			dependencyType.setName(type);
			list.add(dependencyType);
		}
	}
	
	/** Overrides AbstractLangDefTask.addLanguageExtension.  Provides a mechanism for using
	 *  platform-specific language extension.  This one creates z/OS-specific extension.
	 */
	protected void addLanguageExtension(ILanguageDefinition langDef, 
			ILanguageExtensionType languageExtensionType) 
			throws TeamRepositoryException  {
		
		// Any definition that is not a z/OS platform object gets no extension.
		if (langDef instanceof IZosPlatformObject) {
			LanguageExtensionDetails led = new LanguageExtensionDetails("zos");
			// The class name is the package name, a dot, and the create class name.
			// invokeCreateTask then calls the create method reflectively, with the language
			// definition and the extension type as its two arguments.
			String className  = led.getPackageName() + "." + led.getCreateClass();
			String methodName = led.getCreateMethod();
			Class[]  paramTypes = led.getCreateParamTypes();
			Object[] params  = new Object[] { langDef, languageExtensionType };
			invokeCreateTask(className, methodName, paramTypes, params);
		}
	}

}
