package com.ibm.team.enterprise.smpe.client.packaging;

import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.internal.client.Password;
import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.enterprise.smpe.client.nls.Messages;
import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingEngine;
import com.ibm.team.enterprise.smpe.common.IPackagingEngineJbe;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingMetadata;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.common.IPackagingPropertyKey;
import com.ibm.team.enterprise.smpe.common.IPackagingStepAsm;
import com.ibm.team.enterprise.smpe.common.IPackagingStepIrx;
import com.ibm.team.enterprise.smpe.common.IPackagingStepLnk;
import com.ibm.team.enterprise.smpe.common.IPackagingStepSld;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;
import com.ibm.team.enterprise.smpe.common.PackagingFactoryException;
import com.ibm.team.enterprise.smpe.internal.client.packaging.LanguageDataset;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingEngineJbe;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingLanguage;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingMetadata;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingProjectProperties;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingStepAsm;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingStepIrx;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingStepLnk;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingStepSld;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingToken;
import com.ibm.team.enterprise.smpe.internal.common.PackagingPropertyKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Factory class for the packaging editor. Returns a set of utilities for
 * creating the various packaging tree structures in the project explorer.
 *
 */
public class PackagingFactory {

	
	/***************************************************************************************************
	*                                                                                                  *
	*                             P R I V A T E   C O N S T R U C T O R                                *
	*                                                                                                  *
	***************************************************************************************************/

	/**
	 * Default restricted access constructor.
	 * <p>
	 * The Packaging Factory utility class contains static methods for accessing packaging artifact 
	 * creation and content. It is not intended to be instantiated by API clients.
	 * 
	 */
	private PackagingFactory(){}

	
	
	/***************************************************************************************************
	*                                                                                                  *
	*                                F A C T O R Y   M E T H O D S                                     *
	*                                                                                                  *
	***************************************************************************************************/
	
	
	
	/**
	 * Create an environment structure in the SMP/E project.
	 * <p>
	 * Creates SMP/E build tree structure required for building a SMP/E environment.
	 * 
	 * @param project the SMP/E project receiving these artifacts.
	 * @param engine the descriptor for the SMP/E environment artifacts to create.
	 * @param monitor the progress monitor to use for reporting progress to the user.
	 * @throws PackagingFactoryException if the packaging utility fails to create packaging 
	 * environment structure by the machine dataset for the SMP/E project.
	 * 
	 */
	@SuppressWarnings("nls")
	public static void createEngine(IProject project, IPackagingEngine engine, IProgressMonitor monitor) throws PackagingFactoryException {
		// A null monitor is replaced so every create call below can pass one without further
		// checks.
		IProgressMonitor progressMonitor = monitor;
		if (progressMonitor == null) progressMonitor = new NullProgressMonitor();
		
		// The project must already exist; it is checked before the engine, so a missing project is
		// reported even when the engine is also null.
		if (project.exists() == false) {
			String message = NLS.bind(Messages.PKG_FACTORY_PROJECT_ERROR_NAME_NONEXISTS, project.getName());
			throw new PackagingFactoryException(message);
		}

		if (engine == null) {
			throw new PackagingFactoryException(Messages.PKG_FACTORY_ENGINE_REQUIRED_PARAMETER);
		}

		try {
			IDebugger dbg = new Debugger(PackagingFactory.class);
			IFolder resource = null;
			IFile   file = null;
			
			// createProject already makes this folder, but the check lets an engine be added to a
			// project where it is missing. The first true forces creation even when the workspace
			// is out of sync with the disk.
			resource = project.getFolder("engines");
			if (resource.exists() == false) 
			    resource.create(true, true, progressMonitor);
			
			// Example: engine id ENG1 gives ENG1.xml; its launch file ENG1.xml.launch sits beside
			// it in the engines folder.
			StringBuilder name = new StringBuilder();
			name.append(engine.getEngineId());
			name.append(".xml");
			file = resource.getFile(name.toString());
            // Existing files are never overwritten, so a repeat call keeps user edits and only
            // fills in files that are missing; template changes never reach a file that is already
            // present.
            if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getEngineJbe(engine.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
			name = new StringBuilder();
			name.append(engine.getEngineId());
			name.append(".xml.launch");
			file = resource.getFile(name.toString());
            if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getEngineJbeLaunch(engine.createTokenList(), dbg).getBytes()), true, progressMonitor);
		}
		catch(Exception e) {
			// Every exception, including runtime ones from the template factory, reaches callers
			// as a PackagingFactoryException. Files created before the failure stay in place, and
			// a later call skips them.
			throw new PackagingFactoryException(e);
		}
	}
	
	
	
	/**
	 * Create a language structure in the SMP/E project.
	 * <p>
	 * Creates SMP/E build tree structure required for building a SMP/E product.
	 * 
	 * @param project the SMP/E project receiving these artifacts.
	 * @param language the descriptor for the SMP/E language artifacts to create.
	 * @param monitor the progress monitor to use for reporting progress to the user.
	 * @throws PackagingFactoryException if the packaging utility fails to create packaging 
	 * language structure by the machine dataset for the SMP/E project.
	 * 
	 */
	@SuppressWarnings("nls")
    public static void createLanguage(IProject project, IPackagingLanguage language, IProgressMonitor monitor) throws PackagingFactoryException {
		IProgressMonitor progressMonitor = monitor;
		if (progressMonitor == null) progressMonitor = new NullProgressMonitor();
		
		// Same order as for engines: project existence first, then the language argument.
		if (project.exists() == false) {
			String message = NLS.bind(Messages.PKG_FACTORY_PROJECT_ERROR_NAME_NONEXISTS, project.getName());
			throw new PackagingFactoryException(message);
		}

		if (language == null) {
			throw new PackagingFactoryException(Messages.PKG_FACTORY_LANGUAGE_REQUIRED_PARAMETER);
		}

		try {
			IDebugger dbg = new Debugger(PackagingFactory.class);
			IFolder properties = null;
			IFolder launches = null;
			IFolder resource = null;
			IFile   file = null;
			
			// Language launch files go to launches while their XML goes to resources, so both
			// folders must exist before any file is written.
			launches = project.getFolder("launches");
			if (launches.exists() == false) 
				launches.create(true, true, progressMonitor);
			
			resource = project.getFolder("resources");
			if (resource.exists() == false) 
			    resource.create(true, true, progressMonitor);
			
            // Example: product id PRD and language id ASM1 give PRD.Build.ASM1.xml here and
            // PRD.Build.ASM1.xml.launch in the launches folder. Each XML and its launch file are
            // checked separately, so one can be created while the other is kept.
            file = resource.getFile(String.format("%s.Build.%s.xml", language.getProjectProperties().getProductId(), language.getLanguageId()));
			if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getBuild(language.getLanguageType().getName(), language.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = launches.getFile(String.format("%s.Build.%s.xml.launch", language.getProjectProperties().getProductId(), language.getLanguageId()));
			if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getBuildLaunch(language.getLanguageType().getName(), language.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = resource.getFile(String.format("%s.Language.%s.xml", language.getProjectProperties().getProductId(), language.getLanguageId()));
			if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getLanguage(language.getLanguageType().getName(), language.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = launches.getFile(String.format("%s.Language.%s.xml.launch", language.getProjectProperties().getProductId(), language.getLanguageId()));
			if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getLanguageLaunch(language.getLanguageType().getName(), language.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = resource.getFile(String.format("%s.Resource.%s.xml", language.getProjectProperties().getProductId(), language.getLanguageId()));
			if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getResource(language.getLanguageType().getName(), language.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = launches.getFile(String.format("%s.Resource.%s.xml.launch", language.getProjectProperties().getProductId(), language.getLanguageId()));
			if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getResourceLaunch(language.getLanguageType().getName(), language.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = resource.getFile(String.format("%s.Translator.%s.xml", language.getProjectProperties().getProductId(), language.getLanguageId()));
			if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getTranslator(language.getLanguageType().getName(), language.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = launches.getFile(String.format("%s.Translator.%s.xml.launch", language.getProjectProperties().getProductId(), language.getLanguageId()));
			if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getTranslatorLaunch(language.getLanguageType().getName(), language.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            properties = project.getFolder("config");
            if (properties.exists() == false)
                properties.create(true, true, progressMonitor);
                
            // The export document is built from the language object itself, not from a token list,
            // and is placed in config beside the project properties.
            file = properties.getFile(String.format("%s.Export.Language.%s.xml", language.getProjectProperties().getProductId(), language.getLanguageId()));
            if (file.exists() == false)
                file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getLanguageDocument(language).getBytes()), true, progressMonitor);
		}
		catch(Exception e) {
			// Every exception is wrapped the same way; files already written stay in place, so a
			// repeat call creates only the ones still missing.
			throw new PackagingFactoryException(e);
		}
	}



	/**
	 * Create a metadata structure in the SMP/E project.
	 * <p>
	 * Creates SMP/E build tree structure required for building a SMP/E product.
	 * 
	 * @param project the SMP/E project receiving these artifacts.
	 * @param metadata the descriptor for the SMP/E metadata artifacts to create.
	 * @param monitor the progress monitor to use for reporting progress to the user.
	 * @throws PackagingFactoryException if the packaging utility fails to create packaging 
	 * metadata structure by the machine dataset for the SMP/E project.
	 * 
	 */
    @SuppressWarnings("nls")
    public static void createMetadata(IProject project, IPackagingMetadata metadata, IProgressMonitor monitor) throws PackagingFactoryException {
        IProgressMonitor progressMonitor = monitor;
        if (progressMonitor == null) progressMonitor = new NullProgressMonitor();
        
        // Same order as for engines: project existence first, then the metadata argument.
        if (project.exists() == false) {
            String message = NLS.bind(Messages.PKG_FACTORY_PROJECT_ERROR_NAME_NONEXISTS, project.getName());
            throw new PackagingFactoryException(message);
        }

        if (metadata == null) {
            throw new PackagingFactoryException(Messages.PKG_FACTORY_METADATA_REQUIRED_PARAMETER);
        }

        try {
            IDebugger dbg = new Debugger(PackagingFactory.class);
            IFolder   resource = null;
            IFile     file = null;
            
            resource = project.getFolder("resources");
            if (resource.exists() == false) 
                resource.create(true, true, progressMonitor);
            
            // Example: product id PRD gives PRD.Metadata.xml and PRD.Metadata.xml.launch. Unlike
            // language launches, metadata launch files stay in resources next to their XML.
            file = resource.getFile(String.format("%s.Metadata.xml", metadata.getProjectProperties().getProductId()));
            if (file.exists() == false) 
                file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getMetadata(metadata.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = resource.getFile(String.format("%s.Metadata.xml.launch", metadata.getProjectProperties().getProductId()));
            if (file.exists() == false) 
                file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getMetadataLaunch(metadata.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = resource.getFile(String.format("%s.MetadataResolve.xml", metadata.getProjectProperties().getProductId()));
            if (file.exists() == false) 
                file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getMetadataResolve(metadata.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = resource.getFile(String.format("%s.MetadataResolve.xml.launch", metadata.getProjectProperties().getProductId()));
            if (file.exists() == false) 
                file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getMetadataResolveLaunch(metadata.createTokenList(), dbg).getBytes()), true, progressMonitor);

        }
        catch(Exception e) {
            throw new PackagingFactoryException(e);
        }
    }



    /**
	 * Create an empty packaging language dataset.
	 * <p>
	 * Creates an object implementing the ILanguageDataset interface.
	 * 
	 * @return the new empty packaging language dataset.
	 * 
	 */
	public static ILanguageDataset createLanguageDataset() {
		return new LanguageDataset();
	}
	
	
	
	/**
	 * Create a packaging engine JBE.
	 * <p>
	 * Creates an object implementing the IPackagingEngineJbe interface.
	 * 
	 * @return the new packaging engine JBE.
	 * 
	 */
	public static IPackagingEngineJbe createPackagingEngineJbe() {
		return new PackagingEngineJbe();
	}

	
	
	/**
	 * Create properties for the packaging pipeline.
	 * <p>
	 * Creates an object implementing the IPackagingProjectProperties interface.
	 * 
	 * @return the new packaging pipeline properties.
	 */
	public static IPackagingProjectProperties createPackagingProjectProperties() {
		return new PackagingProjectProperties();
	}
	
	
	
	/**
	 * Create properties for the packaging pipeline.
	 * <p>
	 * Creates an object implementing the IPackagingProjectProperties interface.
	 * 
	 * @param properties a set of properties to use for initializing the new object.
	 * @return the new packaging pipeline properties.
	 */
	public static IPackagingProjectProperties createPackagingProjectProperties(Properties properties) {
		return new PackagingProjectProperties(properties);
	}
	
	
	
	/**
	 * Create a packaging property key outside of a packaging project context.
	 * <p>
	 * Creates an object implementing the IPackagingPropertyKey interface.
	 *  
	 * @param suffix a raw key suffix value.
	 * @return the new packaging property key.
	 * 
	 */
	public static IPackagingPropertyKey createPackagingPropertyKey(String suffix) {
		return new PackagingPropertyKey(suffix);
	}
	
	
	
	/**
	 * Create a SMP/E language.
	 * <p>
	 * Creates an object implementing IPackagingLanguage interface.
	 * 
	 * @return the new language.
	 * 
	 */
	public static IPackagingLanguage createPackagingLanguage() {
		return new PackagingLanguage();
	}

	

	/**
	 * Create a SMP/E metadata.
	 * <p>
	 * Creates an object implementing IPackagingMetadata interface.
	 * 
	 * @return the new metadata.
	 * 
	 */
	public static IPackagingMetadata createPackagingMetadata() {
		return new PackagingMetadata();
	}

	

	/**
	 * Create an empty packaging language assembly step.
	 * <p>
	 * Creates an object implementing the IPackagingStepAsm interface. The step is initialized 
	 * but not populated with its default values.
	 *   
	 * @return the new packaging language assembly step.
	 * 
	 */
	public static IPackagingStepAsm createPackagingStepAsm() {
		return createPackagingStepAsm(false);
	}
	
	
	
	/**
	 * Create a packaging language assembly step.
	 * <p>
	 * Creates an object implementing the IPackagingStepAsm interface. The initial state of the step 
	 * depends on whether its default values are applied after the step is initialized.
	 * 
	 * @param defaultsBuiltin if true the step is also populated with its default values.
	 * @return the new packaging language assembly step.
	 * 
	 */
	public static IPackagingStepAsm createPackagingStepAsm(boolean defaultsBuiltin) {
		IPackagingStepAsm step = new PackagingStepAsm();
        // init always runs first, and defaults are applied on top of its state only when asked;
        // the no-argument form passes false.
        step.init();
		if (defaultsBuiltin) step.initDefault();
		
		return step;
	}
	


	/**
	 * Create an empty packaging language irx step.
	 * <p>
	 * Creates an object implementing the IPackagingStepIrx interface. The step is initialized 
	 * but not populated with its default values.
	 *   
	 * @return the new packaging language irx step.
	 * 
	 */
	public static IPackagingStepIrx createPackagingStepIrx() {
		return createPackagingStepIrx(false);
	}
	
	
	
	/**
	 * Create a packaging language irx step.
	 * <p>
	 * Creates an object implementing the IPackagingStepIrx interface. The initial state of the step 
	 * depends on whether its default values are applied after the step is initialized.
	 * 
	 * @param defaultsBuiltin if true the step is also populated with its default values.
	 * @return the new packaging language irx step.
	 * 
	 */
	public static IPackagingStepIrx createPackagingStepIrx(boolean defaultsBuiltin) {
		IPackagingStepIrx step = new PackagingStepIrx();
        // Same order as the assembly step: init always, defaults only when requested.
        step.init();
		if (defaultsBuiltin) step.initDefault();
		
		return step;
	}
	


	/**
	 * Create an empty packaging language linkage step.
	 * <p>
	 * Creates an object implementing the IPackagingStepLnk interface. The step is initialized 
	 * but not populated with its default values.
	 *   
	 * @return the new packaging language linkage step.
	 * 
	 */
	public static IPackagingStepLnk createPackagingStepLnk() {
		return createPackagingStepLnk(false);
	}
	
	
	
	/**
	 * Create a packaging language linkage step.
	 * <p>
	 * Creates an object implementing the IPackagingStepLnk interface. The initial state of the step 
	 * depends on whether its default values are applied after the step is initialized.
	 * 
	 * @param defaultsBuiltin if true the step is also populated with its default values.
	 * @return the new packaging language linkage step.
	 * 
	 */
	public static IPackagingStepLnk createPackagingStepLnk(boolean defaultsBuiltin) {
		IPackagingStepLnk step = new PackagingStepLnk();
        // Same order as the assembly step: init always, defaults only when requested.
        step.init();
		if (defaultsBuiltin) step.initDefault();
		
		return step;
	}
	


	/**
	 * Create an empty packaging language side deck step.
	 * <p>
	 * Creates an object implementing the IPackagingStepSld interface. The step is initialized 
	 * but not populated with its default values.
	 *   
	 * @return the new packaging language side deck step.
	 * 
	 */
	public static IPackagingStepSld createPackagingStepSld() {
		return createPackagingStepSld(false);
	}
	
	
	
	/**
	 * Create a packaging language side deck step.
	 * <p>
	 * Creates an object implementing the IPackagingStepSld interface. The initial state of the step 
	 * depends on whether its default values are applied after the step is initialized.
	 * 
	 * @param defaultsBuiltin if true the step is also populated with its default values.
	 * @return the new packaging language side deck step.
	 * 
	 */
	public static IPackagingStepSld createPackagingStepSld(boolean defaultsBuiltin) {
		IPackagingStepSld step = new PackagingStepSld();
        // Same order as the assembly step: init always, defaults only when requested.
        step.init();
		if (defaultsBuiltin) step.initDefault();
		
		return step;
	}
	


	/**
	 * Create a packaging token.
	 * <p>
	 * Creates an object implementing the IPackagingToken interface.
	 * 
	 * @return the new packaging token.
	 * 
	 */
	public static IPackagingToken createPackagingToken() {
		return new PackagingToken();
	}
	
	
	
	/**
	 * Create a SMP/E project.
	 * <p>
	 * Creates SMP/E project for packaging an SMP/E product.
	 * 
	 * @param projectName the name of the SMP/E project to create.
	 * @param natures the project natures that should be set up for the project. This 
	 * parameter can be null.
	 * @param properties the properties of the SMP/E project.
	 * @param monitor the progress monitor to use for reporting progress to the user.
	 * @return an iProject object containing specifics on the resources associated 
	 * with the project that is created.
	 * @throws PackagingFactoryException if the packaging utility fails to create 
	 * the SMP/E project.
	 * 
	 */
	@SuppressWarnings("nls")
    public static IProject createProject(String projectName, List<String> natures, IPackagingProjectProperties properties, IProgressMonitor monitor) throws PackagingFactoryException {
		List<String> nature = natures;
		IProgressMonitor progressMonitor = monitor;
		
		if (nature == null) nature = new ArrayList<String>();
		
		if (progressMonitor == null) progressMonitor = new NullProgressMonitor();
		
		// The name is checked before the properties, so an invalid name is reported first.
		PackagingUtilities.validateProjectName(projectName);
		
		if (properties == null) {
			throw new PackagingFactoryException(Messages.PKG_FACTORY_PROJECT_REQUIRED_PROPERTIES);
		}
		
		// natures
		nature.add("com.ibm.team.enterprise.smpe.client.zPackaging");
		nature.add("com.ibm.ftt.ui.views.project.navigator.local");
		
		// workspace
		IWorkspace workspaceModel = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot rootModel = ResourcesPlugin.getWorkspace().getRoot();
		IProject newProject = rootModel.getProject(projectName);

		// project exists
		if (newProject.exists()) {
			throw new PackagingFactoryException(NLS.bind(Messages.PKG_FACTORY_PROJECT_ERROR_NAME_NONUNIQUE, projectName));
		}

		IProjectDescription descriptionModel = workspaceModel.newProjectDescription(newProject.getName());
		descriptionModel.setName(projectName);
		// Natures are set in the description before creation, so the project has them from the
		// moment it exists.
		descriptionModel.setNatureIds(nature.toArray(new String[nature.size()]));
		try {
			// The project must be created and opened before any folder or file inside it can be
			// created.
			newProject.create(descriptionModel, progressMonitor);
			newProject.open(progressMonitor);
			IDebugger dbg = new Debugger(PackagingFactory.class);
			IFolder   resource = null;
			IFile     file = null;
			
			// All folders except config are created empty; only config receives files here.
			resource = newProject.getFolder("builds");
			if (resource.exists() == false) 
			    resource.create(true, true, progressMonitor);
			
			resource = newProject.getFolder("config");
			if (resource.exists() == false) 
			    resource.create(true, true, progressMonitor);
			
			// resource now refers to config; the properties file is filled from the token list of
			// the given properties.
			file = resource.getFile("project.properties");
            if (file.exists() == false) 
			    file.create(new java.io.ByteArrayInputStream(PackagingTemplateFactory.getProjectProperties(properties.createTokenList(), dbg).getBytes()), true, progressMonitor);
            
            file = resource.getFile(".password");
            if (file.exists() == false) 
                try {
                    // The password file is written through java.io at its raw file-system
                    // location, outside the workspace API, so the workspace does not see it until
                    // the refresh at the end. The password held in the properties is decrypted
                    // before it is passed to the helper, and any failure in this step is wrapped
                    // here.
                    PasswordHelper.createPasswordFile(file.getRawLocation().toFile(), new Password().getDecryptedPassword(properties.getPassword()));
                } 
                catch (Exception e) {
                    throw new PackagingFactoryException(e);
                }
            
			resource = newProject.getFolder("engines");
			if (resource.exists() == false) 
			    resource.create(true, true, progressMonitor);
			
			resource = newProject.getFolder("imports");
			if (resource.exists() == false) 
			    resource.create(true, true, progressMonitor);

			resource = newProject.getFolder("resources");
			if (resource.exists() == false) 
			    resource.create(true, true, progressMonitor);
			
			resource = newProject.getFolder("scripts");
			if (resource.exists() == false) 
			    resource.create(true, true, progressMonitor);

			resource = newProject.getFolder("utilities");
			if (resource.exists() == false) 
			    resource.create(true, true, progressMonitor);

            // Needed so the workspace picks up the .password file written directly to disk;
            // without it that file stays out of sync with the workspace after the call returns.
            newProject.refreshLocal(IResource.DEPTH_INFINITE, progressMonitor);

		}
		catch(CoreException e) {
			// Only CoreException is wrapped here; runtime exceptions from the template factory
			// pass through unchanged. Any failure after the project is created leaves it in the
			// workspace, so a repeat call with the same name is then rejected by the existence
			// check.
			throw new PackagingFactoryException(e);
		}

		return newProject;
	}
	
}
