package com.ibm.team.build.extensions.toolkit.internal.buildengine.util;

import com.ibm.team.build.extensions.client.IBuildEngineResource;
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
 * Every create method follows one pattern: load the named class through a new AntClassLoader,
 * instantiate it, call init(), then close the loader. The failOnException overloads either throw
 * or return null on failure.
 */
public class BuildEngineResourceFactory {

    /**
     * First element of every debug trace entry written by this class.
     */
    private static final String className = BuildEngineResourceFactory.class.getSimpleName();

    /**
     * Fully qualified class names resolved only at run time; a wrong name is not caught at compile
     * time and surfaces as the load-class error naming this string.
     */
    private static final String RESOURCE_CLASSNAME_DATASET = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceDataset";
    private static final String RESOURCE_CLASSNAME_DATASETEXISTING = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceDatasetExisting";
    private static final String RESOURCE_CLASSNAME_LANGUAGE = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceLanguage";
    private static final String RESOURCE_CLASSNAME_LANGUAGEIBMI = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceLanguageIBMi";
    private static final String RESOURCE_CLASSNAME_LANGUAGEZOS = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceLanguageZos";
    private static final String RESOURCE_CLASSNAME_LIBRARY = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceLibrary";
    private static final String RESOURCE_CLASSNAME_LIBRARYEXISTING = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceLibraryExisting";
    private static final String RESOURCE_CLASSNAME_SEARCHPATH = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceSearchPath";
    private static final String RESOURCE_CLASSNAME_TRANSLATOR = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceTranslator";
    private static final String RESOURCE_CLASSNAME_TRANSLATORIBMI = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceTranslatorIBMi";
    private static final String RESOURCE_CLASSNAME_TRANSLATORZOS = "com.ibm.team.enterprise.build.extensions.client.BuildEngineResourceTranslatorZos";

    /**
     * Private constructor
     */
    private BuildEngineResourceFactory() {
        // intentionally blank
    }

    /**
     * Create a <code>BuildEngineResourceDataset</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createDatasetResource(ITeamRepository repository, IProcessArea processArea, IDebugger dbg)
            throws TeamRepositoryException {

        // Passes failOnException as true, so this form never returns null: it returns an
        // initialized resource or throws TeamRepositoryException.
        return createDatasetResource(repository, processArea, true, dbg);
    }

    /**
     * Create a <code>BuildEngineResourceDataset</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createDatasetResource(ITeamRepository repository, IProcessArea processArea, boolean failOnException, IDebugger dbg)
            throws TeamRepositoryException {

        // Starts null so the quiet failure path and the trace below always have a defined value.
        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            // The class is named only by string, so it is not needed to compile this toolkit; if
            // it is absent at run time this throws ClassNotFoundException, which becomes the
            // load-class error or a null result.
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_DATASET);
            // Needs an accessible no-argument constructor. Class.newInstance also passes on any
            // exception the constructor throws, checked or not, and the catch below takes it.
            Object clazzObj = clientClazz.newInstance();
            // Throws ClassCastException, caught below, if the loaded class does not implement the
            // IBuildEngineResource type seen by this class's own loader.
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            // Any Exception from loading, instantiating, casting or init() lands here, including a
            // TeamRepositoryException thrown by init(), which is rewrapped under the load-class
            // message with the original as cause. Errors such as NoClassDefFoundError are not
            // caught and pass straight out; the finally block still closes the loader.
            if (failOnException) {
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_DATASET), e);
            } else {
                e.printStackTrace();
                // If only init() failed, the cast has already assigned resource, so it is cleared
                // here; without this a half-initialized instance would be returned instead of the
                // documented null.
                resource = null;
            }

        } finally {
            // Runs on success, on the quiet null return and on the rethrow, so every call closes
            // the loader it created. The null check covers a failure in the AntClassLoader
            // constructor itself. The returned resource is still used after the loader that loaded
            // its class is closed.
            if (antClassLoader != null) {
                antClassLoader.close();
            }
        }

        // dbg is dereferenced outside the try, so it must not be null even when creation succeeds;
        // a null gives an unwrapped NullPointerException. A rethrow skips this trace, and the
        // quiet failure path records a null result.
        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }

    /**
     * Create an existing <code>BuildEngineResourceDataset</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createDatasetResourceExisting(ITeamRepository repository, IProcessArea processArea,
            IDebugger dbg) throws TeamRepositoryException {

        // Passes failOnException as true, so a failure throws instead of returning null.
        return createDatasetResourceExisting(repository, processArea, true, dbg);
    }

    /**
     * Create an existing <code>BuildEngineResourceDataset</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createDatasetResourceExisting(ITeamRepository repository, IProcessArea processArea,
            boolean failOnException, IDebugger dbg) throws TeamRepositoryException {

        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_DATASETEXISTING);
            Object clazzObj = clientClazz.newInstance();
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            if (failOnException) {
                // Failures in init() are reported with this same load-class message, not only
                // failures to find the class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_DATASETEXISTING), e);
            } else {
                e.printStackTrace();
                // Cleared because init() may fail after the cast has already assigned resource.
                resource = null;
            }

        } finally {
            if (antClassLoader != null) {
                // Closed on every path, including the rethrow above.
                antClassLoader.close();
            }
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }

    /**
     * Create a <code>BuildEngineResourceLanguage</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createLanguageResource(ITeamRepository repository, IProcessArea processArea, IDebugger dbg)
            throws TeamRepositoryException {

        // Passes failOnException as true, so a failure throws instead of returning null.
        return createLanguageResource(repository, processArea, true, dbg);
    }

    /**
     * Create a <code>BuildEngineResourceLanguage</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createLanguageResource(ITeamRepository repository, IProcessArea processArea, boolean failOnException, IDebugger dbg)
            throws TeamRepositoryException {

        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_LANGUAGE);
            Object clazzObj = clientClazz.newInstance();
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            if (failOnException) {
                // Failures in init() are reported with this same load-class message, not only
                // failures to find the class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_LANGUAGE), e);
            } else {
                e.printStackTrace();
                // Cleared because init() may fail after the cast has already assigned resource.
                resource = null;
            }

        } finally {
            if (antClassLoader != null) {
                antClassLoader.close();
            }
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }

    /**
     * Create a <code>BuildEngineResourceLanguageIBMi</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createLanguageResourceIBMi(ITeamRepository repository, IProcessArea processArea, IDebugger dbg)
            throws TeamRepositoryException {

        // Passes failOnException as true, so a failure throws instead of returning null.
        return createLanguageResourceIBMi(repository, processArea, true, dbg);
    }

    /**
     * Create a <code>BuildEngineResourceLanguageIBMi</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createLanguageResourceIBMi(ITeamRepository repository, IProcessArea processArea, boolean failOnException, IDebugger dbg)
            throws TeamRepositoryException {

        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_LANGUAGEIBMI);
            Object clazzObj = clientClazz.newInstance();
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            if (failOnException) {
                // Failures in init() are reported with this same load-class message, not only
                // failures to find the class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_LANGUAGEIBMI), e);
            } else {
                e.printStackTrace();
                // Cleared because init() may fail after the cast has already assigned resource.
                resource = null;
            }

        } finally {
            if (antClassLoader != null) {
                antClassLoader.close();
            }
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }

    /**
     * Create a <code>BuildEngineResourceLanguageZos</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createLanguageResourceZos(ITeamRepository repository, IProcessArea processArea, IDebugger dbg)
            throws TeamRepositoryException {

        // Passes failOnException as true, so a failure throws instead of returning null.
        return createLanguageResourceZos(repository, processArea, true, dbg);
    }

    /**
     * Create a <code>BuildEngineResourceLanguageZos</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createLanguageResourceZos(ITeamRepository repository, IProcessArea processArea, boolean failOnException, IDebugger dbg)
            throws TeamRepositoryException {

        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_LANGUAGEZOS);
            Object clazzObj = clientClazz.newInstance();
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            if (failOnException) {
                // Failures in init() are reported with this same load-class message, not only
                // failures to find the class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_LANGUAGEZOS), e);
            } else {
                e.printStackTrace();
                // Cleared because init() may fail after the cast has already assigned resource.
                resource = null;
            }

        } finally {
            if (antClassLoader != null) {
                antClassLoader.close();
            }
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }

    /**
     * Create a <code>BuildEngineResourceLibrary</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createLibraryResource(ITeamRepository repository, IProcessArea processArea, IDebugger dbg)
            throws TeamRepositoryException {

        // Passes failOnException as true, so a failure throws instead of returning null.
        return createLibraryResource(repository, processArea, true, dbg);
    }

    /**
     * Create a <code>BuildEngineResourceLibrary</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createLibraryResource(ITeamRepository repository, IProcessArea processArea, boolean failOnException, IDebugger dbg)
            throws TeamRepositoryException {

        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_LIBRARY);
            Object clazzObj = clientClazz.newInstance();
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            if (failOnException) {
                // Failures in init() are reported with this same load-class message, not only
                // failures to find the class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_LIBRARY), e);
            } else {
                e.printStackTrace();
                // Cleared because init() may fail after the cast has already assigned resource.
                resource = null;
            }

        } finally {
            if (antClassLoader != null) {
                antClassLoader.close();
            }
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }

    /**
     * Create an existing <code>BuildEngineResourceLibrary</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createLibraryResourceExisting(ITeamRepository repository, IProcessArea processArea,
            IDebugger dbg) throws TeamRepositoryException {

        // Passes failOnException as true, so a failure throws instead of returning null.
        return createLibraryResourceExisting(repository, processArea, true, dbg);
    }

    /**
     * Create an existing <code>BuildEngineResourceLibrary</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createLibraryResourceExisting(ITeamRepository repository, IProcessArea processArea,
            boolean failOnException, IDebugger dbg) throws TeamRepositoryException {

        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_LIBRARYEXISTING);
            Object clazzObj = clientClazz.newInstance();
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            if (failOnException) {
                // Failures in init() are reported with this same load-class message, not only
                // failures to find the class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_LIBRARYEXISTING), e);
            } else {
                e.printStackTrace();
                // Cleared because init() may fail after the cast has already assigned resource.
                resource = null;
            }

        } finally {
            if (antClassLoader != null) {
                antClassLoader.close();
            }
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }

    /**
     * Create a <code>BuildEngineResourceSearchPath</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createSearchPathResource(ITeamRepository repository, IProcessArea processArea, IDebugger dbg)
            throws TeamRepositoryException {

        // Passes failOnException as true, so a failure throws instead of returning null.
        return createSearchPathResource(repository, processArea, true, dbg);
    }

    /**
     * Create a <code>BuildEngineResourceSearchPath</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createSearchPathResource(ITeamRepository repository, IProcessArea processArea, boolean failOnException, IDebugger dbg)
            throws TeamRepositoryException {

        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_SEARCHPATH);
            Object clazzObj = clientClazz.newInstance();
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            if (failOnException) {
                // Failures in init() are reported with this same load-class message, not only
                // failures to find the class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_SEARCHPATH), e);
            } else {
                e.printStackTrace();
                // Cleared because init() may fail after the cast has already assigned resource.
                resource = null;
            }

        } finally {
            if (antClassLoader != null) {
                antClassLoader.close();
            }
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }

    /**
     * Create a <code>BuildEngineResourceTranslator</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createTranslatorResource(ITeamRepository repository, IProcessArea processArea, IDebugger dbg)
            throws TeamRepositoryException {

        // Passes failOnException as true, so a failure throws instead of returning null.
        return createTranslatorResource(repository, processArea, true, dbg);
    }

    /**
     * Create a <code>BuildEngineResourceTranslator</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createTranslatorResource(ITeamRepository repository, IProcessArea processArea, boolean failOnException, IDebugger dbg)
            throws TeamRepositoryException {

        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_TRANSLATOR);
            Object clazzObj = clientClazz.newInstance();
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            if (failOnException) {
                // Failures in init() are reported with this same load-class message, not only
                // failures to find the class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_TRANSLATOR), e);
            } else {
                e.printStackTrace();
                // Cleared because init() may fail after the cast has already assigned resource.
                resource = null;
            }

        } finally {
            if (antClassLoader != null) {
                antClassLoader.close();
            }
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }

    /**
     * Create a <code>BuildEngineResourceTranslatorIBMi</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createTranslatorResourceIBMi(ITeamRepository repository, IProcessArea processArea, IDebugger dbg)
            throws TeamRepositoryException {

        // Passes failOnException as true, so a failure throws instead of returning null.
        return createTranslatorResourceIBMi(repository, processArea, true, dbg);
    }

    /**
     * Create a <code>BuildEngineResourceTranslatorIBMi</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createTranslatorResourceIBMi(ITeamRepository repository, IProcessArea processArea, boolean failOnException, IDebugger dbg)
            throws TeamRepositoryException {

        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_TRANSLATORIBMI);
            Object clazzObj = clientClazz.newInstance();
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            if (failOnException) {
                // Failures in init() are reported with this same load-class message, not only
                // failures to find the class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_TRANSLATORIBMI), e);
            } else {
                e.printStackTrace();
                // Cleared because init() may fail after the cast has already assigned resource.
                resource = null;
            }

        } finally {
            if (antClassLoader != null) {
                antClassLoader.close();
            }
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }

    /**
     * Create a <code>BuildEngineResourceTranslatorZos</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createTranslatorResourceZos(ITeamRepository repository, IProcessArea processArea, IDebugger dbg)
            throws TeamRepositoryException {

        // Passes failOnException as true, so a failure throws instead of returning null.
        return createTranslatorResourceZos(repository, processArea, true, dbg);
    }

    /**
     * Create a <code>BuildEngineResourceTranslatorZos</code> instance
     * 
     * @param repository <code>ITeamRepository</code>, repository
     * @param processArea <code>IProcessArea</code>, process area
     * @param failOnException boolean, whether to throw an exception if it fails
     * @param dbg IDebugger, debugger
     * @return <code>IBuildEngineResource</code> resource, null if unable to create instance
     * @throws TeamRepositoryException
     */
    public static IBuildEngineResource createTranslatorResourceZos(ITeamRepository repository, IProcessArea processArea, boolean failOnException, IDebugger dbg)
            throws TeamRepositoryException {

        IBuildEngineResource resource = null;
        AntClassLoader antClassLoader = null;

        try {

            antClassLoader = new AntClassLoader();
            Class clientClazz = antClassLoader.loadClass(RESOURCE_CLASSNAME_TRANSLATORZOS);
            Object clazzObj = clientClazz.newInstance();
            resource = (IBuildEngineResource) clazzObj;
            resource.init(repository, processArea, dbg);

        } catch (Exception e) {

            if (failOnException) {
                // Failures in init() are reported with this same load-class message, not only
                // failures to find the class.
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_LOADCLASS, RESOURCE_CLASSNAME_TRANSLATORZOS), e);
            } else {
                e.printStackTrace();
                // Cleared because init() may fail after the cast has already assigned resource.
                resource = null;
            }

        } finally {
            if (antClassLoader != null) {
                antClassLoader.close();
            }
        }

        // As in every create method, dbg must not be null; it is dereferenced here outside the
        // try.
        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] {className, new MethodName() {
                }.getName(), LogString.valueOf(resource)});
        }
        return resource;
    }
}
