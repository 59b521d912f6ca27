package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.client.IBuildDefinitionResource;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import org.apache.tools.ant.AntClassLoader;

/**
 * Suppresses the Eclipse compiler warnings about access to restricted or discouraged API.
 */
@SuppressWarnings("restriction")
/**
 * The BuildDefinitionResourceFactory class implements logic for bean facade operations.
 * <p>
 * BuildDefinitionResourceFactory class serves as the staging area for bean facade runtime
 * execution.  It determines whether the requested operation is supported, and maps it
 * to the staged bean code.
 * <p>
 *
 */
public class BuildDefinitionResourceFactory {

    /**
     * Static, because every method is static and the class cannot be instantiated.
     */
    private static final String className = BuildDefinitionResourceFactory.class.getSimpleName();

    /**
     * These class names are resolved only at runtime through loadClass, so the compiler never
     * checks them. A misspelled or absent class shows up only as a TeamRepositoryException from
     * the matching create method. Each named class must implement IBuildDefinitionResource and
     * have an accessible no-argument constructor.
     */
    private static final String RESOURCE_CLASSNAME_DATASET = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceDataset";
    private static final String RESOURCE_CLASSNAME_DATASETEXISTING = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceDatasetExisting";
    
    /**
     * Like the dataset names, these are checked only when the matching create method loads them,
     * not at compile time.
     */
    private static final String RESOURCE_CLASSNAME_LANGUAGE = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceLanguage";
    private static final String RESOURCE_CLASSNAME_LANGUAGEIBMI = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceLanguageIBMi";
    private static final String RESOURCE_CLASSNAME_LANGUAGEZOS = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceLanguageZos";
    
    private static final String RESOURCE_CLASSNAME_LIBRARY = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceLibrary";
    private static final String RESOURCE_CLASSNAME_LIBRARYEXISTING = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceLibraryExisting";
    
    private static final String RESOURCE_CLASSNAME_SEARCHPATH = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceSearchPath";
    
    /**
     * Same rule as the other names: a wrong entry fails only at runtime, inside its own create
     * method.
     */
    private static final String RESOURCE_CLASSNAME_TRANSLATOR = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceTranslator";
    private static final String RESOURCE_CLASSNAME_TRANSLATORIBMI = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceTranslatorIBMi";
    private static final String RESOURCE_CLASSNAME_TRANSLATORZOS = "com.ibm.team.enterprise.build.extensions.client.BuildDefinitionResourceTranslatorZos";

    /**
     * Constructor to prevent instantiation of BuildDefinitionResourceFactory.
     */
    private BuildDefinitionResourceFactory() {
    }

    /**
     * Create a BuildDefinitionResourceDataset instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createDatasetResource(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // All create methods in this class follow the same steps: load by name, instantiate, cast,
        // init, close the loader, trace and return. Any Exception along the way becomes a
        // TeamRepositoryException naming the class.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            // Class.newInstance needs an accessible no-argument constructor. Anything the
            // constructor throws, checked or not, is caught below as an Exception.
            Object o = loader.loadClass(RESOURCE_CLASSNAME_DATASET).newInstance();
            // A loaded class that does not implement IBuildDefinitionResource fails here with
            // ClassCastException. The catch below turns it into the same load-class exception as a
            // missing class.
            bean = (IBuildDefinitionResource) o;

            // init is inside the try, so a TeamRepositoryException thrown by init is wrapped again
            // under the load-class message, with the original kept as the cause. A failure here
            // does not necessarily mean the class failed to load.
            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            // The catch covers checked and runtime exceptions but not Errors such as
            // NoClassDefFoundError or LinkageError. Those propagate unwrapped, although the
            // finally block still closes the loader.
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_DATASET),e);
            throw tre;
        } finally {
            if (loader != null) {
                // Runs on both success and failure. The null check covers a failure in the
                // AntClassLoader constructor, before loader was assigned.
                loader.close();
            }
        }
        
        // Traced only on success, since every failure has already thrown. dbg is also passed to
        // init, so it must be non-null.
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
    
    /**
     * Create a BuildDefinitionResourceDatasetExisting instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createDatasetResourceExisting(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // Same steps and failure rules as createDatasetResource, but loads
        // RESOURCE_CLASSNAME_DATASETEXISTING, which the exception message names.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            Object o = loader.loadClass(RESOURCE_CLASSNAME_DATASETEXISTING).newInstance();
            bean = (IBuildDefinitionResource) o;

            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_DATASETEXISTING),e);
            throw tre;
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
        
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
    
    /**
     * Create a BuildDefinitionResourceLanguage instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createLanguageResource(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // Same steps and failure rules as createDatasetResource, but loads
        // RESOURCE_CLASSNAME_LANGUAGE, which the exception message names.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            Object o = loader.loadClass(RESOURCE_CLASSNAME_LANGUAGE).newInstance();
            bean = (IBuildDefinitionResource) o;

            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_LANGUAGE),e);
            throw tre;
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
        
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
  
    /**
     * Create a BuildDefinitionResourceLanguageIBMi instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createLanguageResourceIBMi(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // Same steps and failure rules as createDatasetResource, but loads
        // RESOURCE_CLASSNAME_LANGUAGEIBMI, which the exception message names.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            Object o = loader.loadClass(RESOURCE_CLASSNAME_LANGUAGEIBMI).newInstance();
            bean = (IBuildDefinitionResource) o;

            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_LANGUAGEIBMI),e);
            throw tre;
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
        
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
    
    /**
     * Create a BuildDefinitionResourceLanguageZos instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createLanguageResourceZos(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // Same steps and failure rules as createDatasetResource, but loads
        // RESOURCE_CLASSNAME_LANGUAGEZOS, which the exception message names.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            Object o = loader.loadClass(RESOURCE_CLASSNAME_LANGUAGEZOS).newInstance();
            bean = (IBuildDefinitionResource) o;

            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_LANGUAGEZOS),e);
            throw tre;
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
        
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
   
    /**
     * Create a BuildDefinitionResourceLibrary instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createLibraryResource(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // Same steps and failure rules as createDatasetResource, but loads
        // RESOURCE_CLASSNAME_LIBRARY, which the exception message names.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            Object o = loader.loadClass(RESOURCE_CLASSNAME_LIBRARY).newInstance();
            bean = (IBuildDefinitionResource) o;

            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_LIBRARY),e);
            throw tre;
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
        
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
 
    /**
     * Create a BuildDefinitionResourceLibraryExisting instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createLibraryResourceExisting(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // Same steps and failure rules as createDatasetResource, but loads
        // RESOURCE_CLASSNAME_LIBRARYEXISTING, which the exception message names.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            Object o = loader.loadClass(RESOURCE_CLASSNAME_LIBRARYEXISTING).newInstance();
            bean = (IBuildDefinitionResource) o;

            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_LIBRARYEXISTING),e);
            throw tre;
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
        
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
 
    /**
     * Create a BuildDefinitionResourceSearchPath instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createSearchPathResource(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // Same steps and failure rules as createDatasetResource, but loads
        // RESOURCE_CLASSNAME_SEARCHPATH, which the exception message names.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            Object o = loader.loadClass(RESOURCE_CLASSNAME_SEARCHPATH).newInstance();
            bean = (IBuildDefinitionResource) o;

            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_SEARCHPATH),e);
            throw tre;
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
        
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
 
    /**
     * Create a BuildDefinitionResourceTranslator instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createTranslatorResource(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // Same steps and failure rules as createDatasetResource, but loads
        // RESOURCE_CLASSNAME_TRANSLATOR, which the exception message names.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            Object o = loader.loadClass(RESOURCE_CLASSNAME_TRANSLATOR).newInstance();
            bean = (IBuildDefinitionResource) o;

            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_TRANSLATOR),e);
            throw tre;
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
        
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
 
    /**
     * Create a BuildDefinitionResourceTranslatorIBMi instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createTranslatorResourceIBMi(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // Same steps and failure rules as createDatasetResource, but loads
        // RESOURCE_CLASSNAME_TRANSLATORIBMI, which the exception message names.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            Object o = loader.loadClass(RESOURCE_CLASSNAME_TRANSLATORIBMI).newInstance();
            bean = (IBuildDefinitionResource) o;

            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_TRANSLATORIBMI),e);
            throw tre;
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
        
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
    
    /**
     * Create a BuildDefinitionResourceTranslatorZos instance.
     * 
     * @param repository ITeamRepository instance representing the repository connection.
     * @param processArea IProcesssArea instance representing the project area or team area.
     * @param dbg IDebugger instance representing runtime debug options.
     * 
     * @return IBuildDefinitionResource instance representing the bean facade interface.
     * 
     * @throws TeamRepositoryException
     *             in the event there is an issue.
     */
    public static IBuildDefinitionResource createTranslatorResourceZos(ITeamRepository repository, IProcessArea processArea, IDebugger dbg) throws TeamRepositoryException {

        // Same steps and failure rules as createDatasetResource, but loads
        // RESOURCE_CLASSNAME_TRANSLATORZOS, which the exception message names.
        IBuildDefinitionResource bean = null;

        /*
         * Use an AntClassLoader to minimize the amount of class references that are
         * resolved ahead of runtime class loading.
         */
        AntClassLoader loader = null;
        try {
            loader = new AntClassLoader();
            Object o = loader.loadClass(RESOURCE_CLASSNAME_TRANSLATORZOS).newInstance();
            bean = (IBuildDefinitionResource) o;

            bean.init(repository, processArea, dbg);

        } catch (Exception e) {
            TeamRepositoryException tre = new TeamRepositoryException(
                    NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_TRANSLATORZOS),e);
            throw tre;
        } finally {
            if (loader != null) {
                loader.close();
            }
        }
        
        if (dbg.isDebug())
            Debug.inout(dbg, className, new MethodName() {}.getName(), LogString.valueOf(bean));

        return bean;
    }
   
}
