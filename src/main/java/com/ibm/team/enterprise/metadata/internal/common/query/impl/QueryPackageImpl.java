/*
 * Builds and registers the EMF package described by QueryPackage. init creates or reuses one
 * instance. It has that instance create its classes and features by ID, then fill in names,
 * supertypes, types, bounds and annotations. Finally it freezes the package and puts it in the
 * global package registry under its namespace URI. The getters read the objects made in
 * createPackageContents, so before that step they return null or throw. Three flags stop init and
 * each build step from running more than once.
 */
package com.ibm.team.enterprise.metadata.internal.common.query.impl;

import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptorHandle;
import com.ibm.team.enterprise.metadata.internal.common.query.QueryFactory;
import com.ibm.team.enterprise.metadata.internal.common.query.QueryPackage;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptorHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.ScmPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class QueryPackageImpl extends EPackageImpl implements QueryPackage {
    /**
     * These start null and are assigned only in createPackageContents; the getters below return
     * them as they are.
     */
    private EClass scdQueryDescriptorEClass = null;
    private EClass scdQueryDescriptorHandleEClass = null;
    private EClass scdQueryDescriptorHandleFacadeEClass = null;
    private EClass scdQueryDescriptorFacadeEClass = null;

    /**
     * Private so that instances come only from init. QueryFactory.eINSTANCE becomes the factory
     * that getQueryFactory later casts back.
     */
    private QueryPackageImpl() {
        super(eNS_URI, QueryFactory.eINSTANCE);
    }

    /**
     * Static, so once any call has built the package, later calls only look it up in the registry.
     */
    private static boolean isInited = false;

    public static QueryPackage init() {
        if (isInited) return (QueryPackage)EPackage.Registry.INSTANCE.getEPackage(QueryPackage.eNS_URI);
        // If the registry already holds a QueryPackageImpl under this URI, that object is reused
        // and built in place instead of a new one.
        QueryPackageImpl theQueryPackage = (QueryPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof QueryPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new QueryPackageImpl());
        // This is set before other packages are touched, so a nested call to init while they
        // initialize takes the early return instead of building a second package.
        isInited = true;
        // Calling eClass forces these packages to initialize, so initializePackageContents can
        // fetch them from the registry by namespace URI.
        ProcessPackage.eINSTANCE.eClass();
        ScmPackage.eINSTANCE.eClass();
        theQueryPackage.createPackageContents();
        theQueryPackage.initializePackageContents();
        // The package is frozen only after both build steps, and registered after freezing, so a
        // registry lookup finds the finished metadata.
        theQueryPackage.freeze();
        EPackage.Registry.INSTANCE.put(QueryPackage.eNS_URI, theQueryPackage);
        return theQueryPackage;
    }

    public EClass getScdQueryDescriptor() {
        return scdQueryDescriptorEClass;
    }

    /**
     * Index 0 is the first feature created for the class. The four feature getters rely on the
     * creation order name, internalExpression, projectArea, stream, so reordering those create
     * calls changes what each getter returns.
     */
    public EAttribute getScdQueryDescriptor_Name() {
        return (EAttribute)scdQueryDescriptorEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getScdQueryDescriptor_InternalExpression() {
        return (EAttribute)scdQueryDescriptorEClass.getEStructuralFeatures().get(1);
    }

    public EReference getScdQueryDescriptor_ProjectArea() {
        return (EReference)scdQueryDescriptorEClass.getEStructuralFeatures().get(2);
    }

    public EReference getScdQueryDescriptor_Stream() {
        return (EReference)scdQueryDescriptorEClass.getEStructuralFeatures().get(3);
    }

    public EClass getScdQueryDescriptorHandle() {
        return scdQueryDescriptorHandleEClass;
    }

    public EClass getScdQueryDescriptorHandleFacade() {
        return scdQueryDescriptorHandleFacadeEClass;
    }

    public EClass getScdQueryDescriptorFacade() {
        return scdQueryDescriptorFacadeEClass;
    }

    public QueryFactory getQueryFactory() {
        // This is the factory passed to the constructor, so the cast holds.
        return (QueryFactory)getEFactoryInstance();
    }

    private boolean isCreated = false;

    public void createPackageContents() {
        // The guard makes a repeated call a no-op, so the class objects are not replaced after
        // callers have obtained them.
        if (isCreated) return;
        isCreated = true;
        // The IDs come from QueryPackage; each feature is appended to its class in call order.
        scdQueryDescriptorEClass = createEClass(SCD_QUERY_DESCRIPTOR);
        createEAttribute(scdQueryDescriptorEClass, SCD_QUERY_DESCRIPTOR__NAME);
        createEAttribute(scdQueryDescriptorEClass, SCD_QUERY_DESCRIPTOR__INTERNAL_EXPRESSION);
        createEReference(scdQueryDescriptorEClass, SCD_QUERY_DESCRIPTOR__PROJECT_AREA);
        createEReference(scdQueryDescriptorEClass, SCD_QUERY_DESCRIPTOR__STREAM);

        scdQueryDescriptorHandleEClass = createEClass(SCD_QUERY_DESCRIPTOR_HANDLE);

        scdQueryDescriptorHandleFacadeEClass = createEClass(SCD_QUERY_DESCRIPTOR_HANDLE_FACADE);

        scdQueryDescriptorFacadeEClass = createEClass(SCD_QUERY_DESCRIPTOR_FACADE);
    }

    private boolean isInitialized = false;

    public void initializePackageContents() {
        // This step runs after createPackageContents, since every getter used here needs the
        // created objects.
        if (isInitialized) return;
        isInitialized = true;
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        // The dependent packages are fetched by namespace URI and cast directly, so they must
        // already be registered; init forces this for process and scm.
        RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository"); //$NON-NLS-1$
        ProcessPackage theProcessPackage = (ProcessPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.process"); //$NON-NLS-1$
        ScmPackage theScmPackage = (ScmPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.scm"); //$NON-NLS-1$

        // EMF numbers inherited features by walking supertypes in list order. Reordering these
        // adds would shift the inherited IDs that QueryPackage fixes as 0 to 19.
        scdQueryDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        scdQueryDescriptorEClass.getESuperTypes().add(this.getScdQueryDescriptorHandle());
        scdQueryDescriptorEClass.getESuperTypes().add(this.getScdQueryDescriptorFacade());
        scdQueryDescriptorHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        scdQueryDescriptorHandleEClass.getESuperTypes().add(this.getScdQueryDescriptorHandleFacade());

        // The concrete descriptor is backed by a generated instance class and is neither abstract
        // nor an interface.
        initEClass(scdQueryDescriptorEClass, ScdQueryDescriptor.class, "ScdQueryDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
        // name and internalExpression have the same settings: EString type, default "", exactly
        // one value, unsettable, unique, not ordered.
        initEAttribute(getScdQueryDescriptor_Name(), ecorePackage.getEString(), "name", "", 1, 1, ScdQueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        initEAttribute(getScdQueryDescriptor_InternalExpression(), ecorePackage.getEString(), "internalExpression", "", 1, 1, ScdQueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        // projectArea is a required single reference to the process package's project area handle
        // facade. It is not a containment reference and resolves proxies.
        initEReference(getScdQueryDescriptor_ProjectArea(), theProcessPackage.getProjectAreaHandleFacade(), null, "projectArea", null, 1, 1, ScdQueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$
        // stream is set up like projectArea, except its lower bound is 0, so it may stay unset.
        initEReference(getScdQueryDescriptor_Stream(), theScmPackage.getWorkspaceHandleFacade(), null, "stream", null, 0, 1, ScdQueryDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED); //$NON-NLS-1$

        initEClass(scdQueryDescriptorHandleEClass, ScdQueryDescriptorHandle.class, "ScdQueryDescriptorHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        // The two facade classes are abstract interfaces mapped to the public
        // IScdQueryDescriptorHandle and IScdQueryDescriptor types, not to generated classes.
        initEClass(scdQueryDescriptorHandleFacadeEClass, IScdQueryDescriptorHandle.class, "ScdQueryDescriptorHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        initEClass(scdQueryDescriptorFacadeEClass, IScdQueryDescriptor.class, "ScdQueryDescriptorFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

        // The package is put in a resource under its namespace URI before the annotations are
        // added, and every annotation target already exists by this point.
        createResource(eNS_URI);
        createTeamPackageAnnotations();
        createTeamClassAnnotations();
        createQueryablePropertyAnnotations();
        createTeamAttributeAnnotations();
        createTeamReferenceAnnotations();
    }

    /**
     * Initializes the annotations for <b>teamPackage</b>.
     */
     protected void createTeamPackageAnnotations() {
        // Each details array lists keys and values alternately, so it must always have an even
        // length.
        String source = "teamPackage"; //$NON-NLS-1$
        addAnnotation
        (this,
         source,
         new String[] {
             "clientBasePackage", "com.ibm.team.enterprise.metadata.internal.common", //$NON-NLS-1$ //$NON-NLS-2$
             "dbMapQueryablePropertiesOnly", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelPackage", "com.ibm.team.enterprise.metadata.query.common" //$NON-NLS-1$ //$NON-NLS-2$
           });
    }

    /**
     * Initializes the annotations for <b>teamClass</b>.
     */
     protected void createTeamClassAnnotations() {
        String source = "teamClass"; //$NON-NLS-1$
        // The concrete descriptor and handle classes receive identical settings.
        addAnnotation
        (scdQueryDescriptorEClass,
         source,
         new String[] {
             "allowsStateExtensions", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
             "readAccessPolicy", "PUBLIC" //$NON-NLS-1$ //$NON-NLS-2$
           });
        addAnnotation
        (scdQueryDescriptorHandleEClass,
         source,
         new String[] {
             "allowsStateExtensions", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
             "hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "indices", "", //$NON-NLS-1$ //$NON-NLS-2$
             "queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
             "readAccessPolicy", "PUBLIC" //$NON-NLS-1$ //$NON-NLS-2$
           });
        // The facades carry only facadeForClass, naming the class each one fronts by its EClass
        // name.
        addAnnotation
        (scdQueryDescriptorHandleFacadeEClass,
         source,
         new String[]{
             "facadeForClass", "ScdQueryDescriptorHandle" //$NON-NLS-1$ //$NON-NLS-2$
           });
        addAnnotation
        (scdQueryDescriptorFacadeEClass,
         source,
         new String[]{
             "facadeForClass", "ScdQueryDescriptor" //$NON-NLS-1$ //$NON-NLS-2$
           });
    }

    /**
     * Initializes the annotations for <b>queryableProperty</b>.
     */
     protected void createQueryablePropertyAnnotations() {
        String source = "queryableProperty"; //$NON-NLS-1$
        // name, projectArea and stream receive this annotation; internalExpression does not.
        addAnnotation
        (getScdQueryDescriptor_Name(),
         source,
         new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });
        addAnnotation
        (getScdQueryDescriptor_ProjectArea(),
         source,
         new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });
        addAnnotation
        (getScdQueryDescriptor_Stream(),
         source,
         new String[] {
             "unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
           });
    }

    /**
     * Initializes the annotations for <b>teamAttribute</b>.
     */
     protected void createTeamAttributeAnnotations() {
        String source = "teamAttribute"; //$NON-NLS-1$
        // The two attributes differ only in size and profile: name is SMALL with LARGE retrieval,
        // while internalExpression is LARGE with MEDIUM retrieval.
        addAnnotation
        (getScdQueryDescriptor_Name(),
         source,
         new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });
        addAnnotation
        (getScdQueryDescriptor_InternalExpression(),
         source,
         new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "dbStringSize", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$
             "id", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "MEDIUM" //$NON-NLS-1$ //$NON-NLS-2$
           });
    }

    /**
     * Initializes the annotations for <b>teamReference</b>.
     */
     protected void createTeamReferenceAnnotations() {
        String source = "teamReference"; //$NON-NLS-1$
        // Both references receive the same three settings, all belongsToHandle false.
        addAnnotation
        (getScdQueryDescriptor_ProjectArea(),
         source,
         new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });
        addAnnotation
        (getScdQueryDescriptor_Stream(),
         source,
         new String[] {
             "belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
             "minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
           });
    }
}
