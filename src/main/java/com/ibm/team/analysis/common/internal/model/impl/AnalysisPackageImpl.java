/*
 * Builds the Ecore metadata for the analysis model: a contribution class with eight attributes and
 * one reference to repository content, plus a handle class that it extends. init is the entry
 * point. It reuses or creates the package instance, then runs createPackageContents, which makes
 * the bare classes and features. After that comes initializePackageContents, which names them,
 * wires supertypes from the repository package, sets types and bounds, and attaches annotations.
 * Each feature getter reads the class's feature list by position, so the order of the create calls
 * fixes what each getter returns. Boolean flags keep init and both content steps from repeating.
 */
package com.ibm.team.analysis.common.internal.model.impl;

import com.ibm.team.analysis.common.IAnalysisContribution;
import com.ibm.team.analysis.common.IAnalysisContributionHandle;
import com.ibm.team.analysis.common.internal.model.AnalysisContribution;
import com.ibm.team.analysis.common.internal.model.AnalysisFactory;
import com.ibm.team.analysis.common.internal.model.AnalysisPackage;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class AnalysisPackageImpl extends EPackageImpl implements AnalysisPackage {
    /**
     * Set by createPackageContents and null before it runs, so every getter and
     * initializePackageContents depend on that call having happened first.
     */
    private EClass analysisContributionEClass = null;
	private EClass analysisContributionHandleEClass = null;

    private AnalysisPackageImpl() {
        super("com.ibm.team.analysis", AnalysisFactory.eINSTANCE);
    }

    /**
     * Static, so it guards init across all callers, while isCreated and isInitialized guard only a
     * single instance.
     */
    private static boolean isInited = false;

    public static AnalysisPackage init() {
        // On a repeat call, returns whatever the registry holds under the namespace URI rather
        // than a local instance.
        if (isInited)
            return (AnalysisPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.analysis");

        // Reuses an instance already registered under the namespace URI if it is of this class;
        // otherwise constructs a new one.
        AnalysisPackageImpl theAnalysisPackage = (AnalysisPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.analysis") instanceof AnalysisPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.analysis") : new AnalysisPackageImpl());

        // Set before the content steps, so a call to init made while they run returns early
        // instead of starting a second build.
        isInited = true;

        // Touches the repository package so it is loaded before initializePackageContents fetches
        // it from the registry for supertypes and the content type.
        RepositoryPackage.eINSTANCE.eClass();

        theAnalysisPackage.createPackageContents();

        theAnalysisPackage.initializePackageContents();

        // Frozen only after both content steps, because those steps still modify the package.
        theAnalysisPackage.freeze();
        return theAnalysisPackage;
    }

    public EClass getAnalysisContribution() {
        return analysisContributionEClass;
    }

    /**
     * Indexes 0 to 8 follow the order of the create calls in createPackageContents: engineLabel is
     * the first feature created, and reportContent is the ninth.
     */
    public EAttribute getAnalysisContribution_EngineLabel() {
        return (EAttribute)analysisContributionEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getAnalysisContribution_EngineInformation() {
        return (EAttribute)analysisContributionEClass.getEStructuralFeatures().get(1);
    }

    public EAttribute getAnalysisContribution_Scope() {
        return (EAttribute)analysisContributionEClass.getEStructuralFeatures().get(2);
    }

    public EAttribute getAnalysisContribution_TimeTaken() {
        return (EAttribute)analysisContributionEClass.getEStructuralFeatures().get(3);
    }

    public EAttribute getAnalysisContribution_ErrorCount() {
        return (EAttribute)analysisContributionEClass.getEStructuralFeatures().get(4);
    }

    public EAttribute getAnalysisContribution_WarningCount() {
        return (EAttribute)analysisContributionEClass.getEStructuralFeatures().get(5);
    }

    public EAttribute getAnalysisContribution_InfoCount() {
        return (EAttribute)analysisContributionEClass.getEStructuralFeatures().get(6);
    }

    public EAttribute getAnalysisContribution_ActiveRuleCount() {
        return (EAttribute)analysisContributionEClass.getEStructuralFeatures().get(7);
    }

    /**
     * Cast to EReference because position 8 is the only feature made with createEReference.
     */
    public EReference getAnalysisContribution_ReportContent() {
        return (EReference)analysisContributionEClass.getEStructuralFeatures().get(8);
    }

    public EClass getAnalysisContributionHandle() {
		return analysisContributionHandleEClass;
	}

	public AnalysisFactory getAnalysisFactory() {
        return (AnalysisFactory)getEFactoryInstance();
    }

    private boolean isCreated = false;

    public void createPackageContents() {
        if (isCreated) return;
        isCreated = true;
        // The number passed to each create call is an ID handed to EMF; the order of the calls,
        // not those IDs, decides the positions the getters read.
        analysisContributionEClass = createEClass(0);
        createEAttribute(analysisContributionEClass, 19);
        createEAttribute(analysisContributionEClass, 20);
        createEAttribute(analysisContributionEClass, 21);
        createEAttribute(analysisContributionEClass, 22);
        createEAttribute(analysisContributionEClass, 23);
        createEAttribute(analysisContributionEClass, 24);
        createEAttribute(analysisContributionEClass, 25);
        createEAttribute(analysisContributionEClass, 26);
        createEReference(analysisContributionEClass, 27);
        
        // The handle class gets no features of its own.
        analysisContributionHandleEClass = createEClass(1);
    }

    private boolean isInitialized = false;

    /**
     * Must run after createPackageContents, since it reads the class fields and the features that
     * step made.
     */
    public void initializePackageContents() {
        if (isInitialized) return;
        isInitialized = true;
        setName("analysis");
        setNsPrefix("analysis");
        setNsURI("com.ibm.team.analysis");
        RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
        // The contribution class gets two supertypes: the repository's auditable class and its own
        // handle class. The handle class in turn extends the repository's auditable handle.
        analysisContributionEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
        analysisContributionEClass.getESuperTypes().add(getAnalysisContributionHandle());
        analysisContributionHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
        
        initEClass(analysisContributionEClass, IAnalysisContribution.class, "AnalysisContribution", false, false, false);
        // The three string attributes default to an empty string, and the long and int attributes
        // default to null. All eight have bounds 1 to 1, so each holds exactly one value.
        initEAttribute(getAnalysisContribution_EngineLabel(), ecorePackage.getEString(), "engineLabel", "", 1, 1, AnalysisContribution.class, false, false, true, true, false, true, false, false);
        initEAttribute(getAnalysisContribution_EngineInformation(), ecorePackage.getEString(), "engineInformation", "", 1, 1, AnalysisContribution.class, false, false, true, true, false, true, false, false);
        initEAttribute(getAnalysisContribution_Scope(), ecorePackage.getEString(), "scope", "", 1, 1, AnalysisContribution.class, false, false, true, true, false, true, false, false);
        initEAttribute(getAnalysisContribution_TimeTaken(), ecorePackage.getELong(), "timeTaken", null, 1, 1, AnalysisContribution.class, false, false, true, true, false, true, false, false);
        initEAttribute(getAnalysisContribution_ErrorCount(), ecorePackage.getEInt(), "errorCount", null, 1, 1, AnalysisContribution.class, false, false, true, true, false, true, false, false);
        initEAttribute(getAnalysisContribution_WarningCount(), ecorePackage.getEInt(), "warningCount", null, 1, 1, AnalysisContribution.class, false, false, true, true, false, true, false, false);
        initEAttribute(getAnalysisContribution_InfoCount(), ecorePackage.getEInt(), "infoCount", null, 1, 1, AnalysisContribution.class, false, false, true, true, false, true, false, false);
        initEAttribute(getAnalysisContribution_ActiveRuleCount(), ecorePackage.getEInt(), "activeRuleCount", null, 1, 1, AnalysisContribution.class, false, false, true, true, false, true, false, false);
        // reportContent targets the repository's content class with bounds 0 to 1, so a
        // contribution may carry no report; no opposite reference is given.
        initEReference(getAnalysisContribution_ReportContent(), theRepositoryPackage.getContent(), null, "reportContent", null, 0, 1, AnalysisContribution.class, false, false, true, true, false, true, true, false, false);
        
        initEClass(analysisContributionHandleEClass, IAnalysisContributionHandle.class, "AnalysisContributionHandle", false, false, false);

        // Places the package in a resource under its namespace URI once every class and feature is
        // set.
        createResource("com.ibm.team.analysis");

        // The annotation steps run last because they reach features through the getters, which
        // need the contents created above.
        createTeamPackageAnnotations();
        createTeamClassAnnotations();
        createTeamAttributeAnnotations();
        createQueryablePropertyAnnotations();
        createTeamReferenceAnnotations();
    }

    protected void createTeamPackageAnnotations() {
        String source = "teamPackage";
        // addAnnotation takes keys and values in alternating order. dbMapQueryablePropertiesOnly
        // pairs with the single queryableProperty annotation, which is on engineLabel.
        addAnnotation(this, source, new String[] { "version", "0.03", "clientBasePackage", "com.ibm.team", "clientPackageSuffix", "common.internal.model", "dbMapQueryablePropertiesOnly", "true" });
    }

    protected void createTeamClassAnnotations() {
        String source = "teamClass";
        // Both classes receive identical teamClass settings.
        addAnnotation(analysisContributionEClass, source, new String[] { "hasHandle", "false", "dbPersistable", "true", "allowsStateExtensions", "false", "queryModelVisibility", "DEFAULT" });
        addAnnotation(analysisContributionHandleEClass, source, new String[] { "hasHandle", "false", "dbPersistable", "true", "allowsStateExtensions", "false", "queryModelVisibility", "DEFAULT" });
        }

    protected void createTeamAttributeAnnotations() {
        String source = "teamAttribute";
        addAnnotation(getAnalysisContribution_EngineLabel(), source, new String[] { "minRetrievalProfile", "DEFAULT", "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false" });
        // engineInformation and scope are the only attributes marked LARGE; the other six, numeric
        // ones included, use SMALL. reportContent has no teamAttribute entry; its settings are
        // under teamReference.
        addAnnotation(getAnalysisContribution_EngineInformation(), source, new String[] { "minRetrievalProfile", "DEFAULT", "belongsToHandle", "false", "dbStringSize", "LARGE", "id", "false" });
        addAnnotation(getAnalysisContribution_Scope(), source, new String[] { "minRetrievalProfile", "DEFAULT", "belongsToHandle", "false", "dbStringSize", "LARGE", "id", "false" });
        addAnnotation(getAnalysisContribution_TimeTaken(), source, new String[] { "minRetrievalProfile", "DEFAULT", "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false" });
        addAnnotation(getAnalysisContribution_ErrorCount(), source, new String[] { "minRetrievalProfile", "DEFAULT", "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false" });
        addAnnotation(getAnalysisContribution_WarningCount(), source, new String[] { "minRetrievalProfile", "DEFAULT", "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false" });
        addAnnotation(getAnalysisContribution_InfoCount(), source, new String[] { "minRetrievalProfile", "DEFAULT", "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false" });
        addAnnotation(getAnalysisContribution_ActiveRuleCount(), source, new String[] { "minRetrievalProfile", "DEFAULT", "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false" });
    }

    protected void createQueryablePropertyAnnotations() {
        String source = "queryableProperty";
        // engineLabel is the only queryable attribute, matching the single own field that the
        // query model exposes.
        addAnnotation(getAnalysisContribution_EngineLabel(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
    }

    protected void createTeamReferenceAnnotations() {
        String source = "teamReference";
        addAnnotation(getAnalysisContribution_ReportContent(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "dbReuseMembers", "false", "minRetrievalProfile", "DEFAULT" });
    }

}
