/*
 * Builds and registers the model's metadata: three classes (Entry, ViewDescriptor, Status) with
 * their features, plus three enumerations. init runs two phases in order: createPackageContents
 * allocates classifiers and features by ID, then initializePackageContents names, types and bounds
 * them. It then freezes the package and registers it under its namespace URI. The feature getters
 * read features by position, so they work only after createPackageContents, and their indices must
 * follow the creation order there.
 */
package com.ibm.team.qp.views.services.model.impl;

import com.ibm.team.qp.views.services.model.ModelFactory;
import com.ibm.team.qp.views.services.model.ModelPackage;
import com.ibm.team.qp.views.services.model.Status;
import com.ibm.team.qp.views.services.model.StatusSeverity;
import com.ibm.team.qp.views.services.model.ViewDescriptor;
import com.ibm.team.qp.views.services.model.ViewScope;
import com.ibm.team.qp.views.services.model.ViewType;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class ModelPackageImpl extends EPackageImpl implements ModelPackage {

	/**
	 * This and the other classifier fields stay null until createPackageContents runs, and any
	 * getter that indexes into them throws before then.
	 */
	private EClass entryEClass = null;

	private EClass viewDescriptorEClass = null;

	private EClass statusEClass = null;

	private EEnum viewTypeEEnum = null;

	private EEnum viewScopeEEnum = null;

	private EEnum statusSeverityEEnum = null;

	/**
	 * The constructor is private so instances come only through init, and each one is bound to the
	 * factory constant.
	 */
	private ModelPackageImpl() {
		super("com.ibm.team.qp.views.model", ModelFactory.eINSTANCE);
	}

	/**
	 * This guard is class-wide: once true, init returns whatever the registry holds instead of
	 * building again.
	 */
	private static boolean isInited = false;

	public static ModelPackage init() {
		if (isInited) return (ModelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.qp.views.model");

		// Reuses an instance of this class already in the registry and otherwise constructs one.
		// The registry is read twice only to feed the cast.
		ModelPackageImpl theModelPackage = (ModelPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.qp.views.model") instanceof ModelPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.qp.views.model") : new ModelPackageImpl());

		// The flag is raised before the build steps, so a nested call to init during building
		// returns early instead of starting a second build.
		isInited = true;

		theModelPackage.createPackageContents();

		theModelPackage.initializePackageContents();

		// Freezing follows both phases so the metadata is only marked complete once it is fully
		// initialized.
		theModelPackage.freeze();

		// Registering last means other code finds the package under its URI only after it is fully
		// built.
		EPackage.Registry.INSTANCE.put("com.ibm.team.qp.views.model", theModelPackage);
		return theModelPackage;
	}

	public EClass getEntry() {
		return entryEClass;
	}

	public EAttribute getEntry_Key() {
		// Index 0 is the key because it is created first for entryEClass. Reordering the
		// createEAttribute calls would make these getters return the wrong feature.
		return (EAttribute)entryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getEntry_Value() {
		return (EAttribute)entryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getViewDescriptor() {
		return viewDescriptorEClass;
	}

	public EAttribute getViewDescriptor_Id() {
		return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getViewDescriptor_Type() {
		return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getViewDescriptor_Name() {
		return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getViewDescriptor_Filter() {
		return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getViewDescriptor_Scope() {
		return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getViewDescriptor_Url() {
		return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(5);
	}

	public EReference getViewDescriptor_AdditionalFilters() {
		return (EReference)viewDescriptorEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getViewDescriptor_Personal() {
		return (EAttribute)viewDescriptorEClass.getEStructuralFeatures().get(7);
	}

	public EReference getViewDescriptor_Status() {
		return (EReference)viewDescriptorEClass.getEStructuralFeatures().get(8);
	}

	public EClass getStatus() {
		return statusEClass;
	}

	public EAttribute getStatus_Message() {
		return (EAttribute)statusEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getStatus_Severity() {
		return (EAttribute)statusEClass.getEStructuralFeatures().get(1);
	}

	public EEnum getViewType() {
		return viewTypeEEnum;
	}

	public EEnum getViewScope() {
		return viewScopeEEnum;
	}

	public EEnum getStatusSeverity() {
		return statusSeverityEEnum;
	}

	public ModelFactory getModelFactory() {
		return (ModelFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * The guard keeps the first set of classifiers on repeated calls. The numbers passed are the
	 * IDs that the factory and the reflective switches rely on; for example, Entry's key 0 and
	 * value 1 match EntryImpl's cases.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		entryEClass = createEClass(0);
		createEAttribute(entryEClass, 0);
		createEAttribute(entryEClass, 1);

		viewDescriptorEClass = createEClass(1);
		createEAttribute(viewDescriptorEClass, 0);
		createEAttribute(viewDescriptorEClass, 1);
		createEAttribute(viewDescriptorEClass, 2);
		createEAttribute(viewDescriptorEClass, 3);
		createEAttribute(viewDescriptorEClass, 4);
		createEAttribute(viewDescriptorEClass, 5);
		// Positions 6 and 8 are references, so their getters cast to EReference while the rest
		// cast to EAttribute.
		createEReference(viewDescriptorEClass, 6);
		createEAttribute(viewDescriptorEClass, 7);
		createEReference(viewDescriptorEClass, 8);

		statusEClass = createEClass(2);
		createEAttribute(statusEClass, 0);
		createEAttribute(statusEClass, 1);

		viewTypeEEnum = createEEnum(3);

		viewScopeEEnum = createEEnum(4);

		statusSeverityEEnum = createEEnum(5);
	}

	private boolean isInitialized = false;

	/**
	 * This must run after createPackageContents, since every getter it calls indexes into classes
	 * created there. The guard makes a second call a no-op.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		setName("model");
		setNsPrefix("model");
		setNsURI("com.ibm.team.qp.views.model");

		// Entry's instance class is Map.Entry rather than a model interface, which is why the
		// factory returns entries typed as map entries.
		initEClass(entryEClass, Map.Entry.class, "Entry", false, false, false);
		initEAttribute(getEntry_Key(), ecorePackage.getEString(), "key", null, 1, 1, Map.Entry.class, false, false, true, true, false, true, false, true);
		// Lower bound 1 and upper bound -1 make value a list with no maximum size. Like every
		// attribute here, it is changeable, unsettable and unique.
		initEAttribute(getEntry_Value(), ecorePackage.getEString(), "value", null, 1, -1, Map.Entry.class, false, false, true, true, false, true, false, true);

		initEClass(viewDescriptorEClass, ViewDescriptor.class, "ViewDescriptor", false, false, true);
		initEAttribute(getViewDescriptor_Id(), ecorePackage.getEString(), "id", null, 1, 1, ViewDescriptor.class, false, false, true, true, false, true, false, true);
		initEAttribute(getViewDescriptor_Type(), this.getViewType(), "type", null, 1, 1, ViewDescriptor.class, false, false, true, true, false, true, false, true);
		initEAttribute(getViewDescriptor_Name(), ecorePackage.getEString(), "name", null, 1, 1, ViewDescriptor.class, false, false, true, true, false, true, false, true);
		initEAttribute(getViewDescriptor_Filter(), ecorePackage.getEString(), "filter", null, 0, 1, ViewDescriptor.class, false, false, true, true, false, true, false, true);
		initEAttribute(getViewDescriptor_Scope(), this.getViewScope(), "scope", null, 1, 1, ViewDescriptor.class, false, false, true, true, false, true, false, true);
		initEAttribute(getViewDescriptor_Url(), ecorePackage.getEString(), "url", null, 0, 1, ViewDescriptor.class, false, false, true, true, false, true, false, true);
		// additionalFilters is a containment of zero or more Entry objects, so each entry's
		// container is its descriptor, which is what EntryImpl.getEMap reads back.
		initEReference(getViewDescriptor_AdditionalFilters(), this.getEntry(), null, "additionalFilters", null, 0, -1, ViewDescriptor.class, false, false, true, true, false, true, true, false, true);
		initEAttribute(getViewDescriptor_Personal(), ecorePackage.getEBoolean(), "personal", null, 0, 1, ViewDescriptor.class, false, false, true, true, false, true, false, true);
		// status is not a containment and resolves proxies, so the descriptor only points to a
		// Status owned elsewhere.
		initEReference(getViewDescriptor_Status(), this.getStatus(), null, "status", null, 0, 1, ViewDescriptor.class, false, false, true, false, true, true, true, false, true);

		initEClass(statusEClass, Status.class, "Status", false, false, true);
		initEAttribute(getStatus_Message(), ecorePackage.getEString(), "message", null, 1, 1, Status.class, false, false, true, true, false, true, false, true);
		initEAttribute(getStatus_Severity(), this.getStatusSeverity(), "severity", null, 1, 1, Status.class, false, false, true, true, false, true, false, true);

		initEEnum(viewTypeEEnum, ViewType.class, "ViewType");
		// The literals are added in this order, which is the order the enumeration lists them.
		addEEnumLiteral(viewTypeEEnum, ViewType.MYWORK_LITERAL);
		addEEnumLiteral(viewTypeEEnum, ViewType.SUBSCRIBEDTO_LITERAL);
		addEEnumLiteral(viewTypeEEnum, ViewType.INBOX_LITERAL);
		addEEnumLiteral(viewTypeEEnum, ViewType.BACKLOG_LITERAL);
		addEEnumLiteral(viewTypeEEnum, ViewType.SPRINTPLANNING_LITERAL);
		addEEnumLiteral(viewTypeEEnum, ViewType.TEAMSWORK_LITERAL);
		addEEnumLiteral(viewTypeEEnum, ViewType.ALLWORK_LITERAL);

		initEEnum(viewScopeEEnum, ViewScope.class, "ViewScope");
		addEEnumLiteral(viewScopeEEnum, ViewScope.PERSONAL_LITERAL);
		addEEnumLiteral(viewScopeEEnum, ViewScope.PROJECT_LITERAL);

		initEEnum(statusSeverityEEnum, StatusSeverity.class, "StatusSeverity");
		addEEnumLiteral(statusSeverityEEnum, StatusSeverity.INFO_LITERAL);
		addEEnumLiteral(statusSeverityEEnum, StatusSeverity.WARNING_LITERAL);
		addEEnumLiteral(statusSeverityEEnum, StatusSeverity.ERROR_LITERAL);

		// Places the package in a new resource at its namespace URI.
		createResource("com.ibm.team.qp.views.model");

		createTeamPackageAnnotations();
	}
	
	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";				
		// The string array holds alternating detail keys and values.
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
				"clientBasePackage", "com.ibm.team.qp.views.services", 
				"version", "0.1"
		   });			
	}

} //ModelPackageImpl
