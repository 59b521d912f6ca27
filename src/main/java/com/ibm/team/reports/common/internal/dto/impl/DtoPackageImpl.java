/*
 * Defines, in EMF's Ecore, the metamodel of the report data-transfer objects: engine and report
 * descriptors, parameters and their values, folders, rows of typed values, filter trees, custom
 * parameter pages and render jobs. The static init method builds it once. It creates an empty
 * package and makes the repository package ready for its UUID and timestamp types. It then calls
 * createPackageContents to make each class and feature, and initializePackageContents to give them
 * names, types, bounds and supertypes. The getters read classes from fields and features by their
 * position in each class's own feature list, so they hold only after createPackageContents has run
 * and only while its creation order matches them.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.dto.IReportBaseParameter;
import com.ibm.team.reports.common.dto.IReportEngineDescriptor;
import com.ibm.team.reports.common.dto.IReportParameter;
import com.ibm.team.reports.common.dto.IReportParameterGroup;
import com.ibm.team.reports.common.dto.IReportParameterGroupValues;
import com.ibm.team.reports.common.dto.IReportParameterValues;
import com.ibm.team.reports.common.internal.dto.BooleanValueDTO;
import com.ibm.team.reports.common.internal.dto.CustomParamsDTO;
import com.ibm.team.reports.common.internal.dto.DoubleValueDTO;
import com.ibm.team.reports.common.internal.dto.DtoFactory;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.FilterDTO;
import com.ibm.team.reports.common.internal.dto.FloatValueDTO;
import com.ibm.team.reports.common.internal.dto.FolderDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.IntegerValueDTO;
import com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.LongValueDTO;
import com.ibm.team.reports.common.internal.dto.NullValueDTO;
import com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO;
import com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO;
import com.ibm.team.reports.common.internal.dto.ReportDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportEngineDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportParameterDTO;
import com.ibm.team.reports.common.internal.dto.ReportParameterGroupDTO;
import com.ibm.team.reports.common.internal.dto.ReportParameterGroupValuesDTO;
import com.ibm.team.reports.common.internal.dto.ReportParameterValuesDTO;
import com.ibm.team.reports.common.internal.dto.ReportQueryDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportRenderJobDTO;
import com.ibm.team.reports.common.internal.dto.RowDTO;
import com.ibm.team.reports.common.internal.dto.StringValueDTO;
import com.ibm.team.reports.common.internal.dto.TimestampValueDTO;
import com.ibm.team.reports.common.internal.dto.UUIDValueDTO;
import com.ibm.team.reports.common.internal.dto.ValueDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the reports' data-transfer metamodel: creates the classes and their features in the order
 * of DtoPackage's ids, then types them, and registers the package under its namespace URI.
 */
public class DtoPackageImpl extends EPackageImpl implements DtoPackage {
	/**
	 * One field per class of the metamodel, each set by createPackageContents and null until it
	 * runs; the class getters return these fields as they are, so a getter called before that step
	 * yields null.
	 */
	private EClass reportEngineDescriptorDTOEClass;
	/**
	 * The facade classes are given no features; initializePackageContents binds them, as abstract
	 * interface classes, to the public report interfaces such as IReportEngineDescriptor, and the
	 * matching DTO classes take them as supertypes.
	 */
	private EClass reportEngineDescriptorDTOFacadeEClass;
	private EClass reportBaseParameterDTOEClass;
	private EClass reportBaseParameterDTOFacadeEClass;
	private EClass reportParameterDTOEClass;
	private EClass reportParameterDTOFacadeEClass;
	private EClass reportParameterGroupDTOEClass;
	private EClass reportParameterGroupDTOFacadeEClass;
	private EClass reportParameterValuesDTOEClass;
	private EClass reportParameterValuesDTOFacadeEClass;
	private EClass reportParameterGroupValuesDTOEClass;
	private EClass reportParameterGroupValuesDTOFacadeEClass;
	private EClass reportDescriptorDTOEClass;
	private EClass reportQueryDescriptorDTOEClass;
	private EClass folderDescriptorDTOEClass;
	private EClass rowDTOEClass;
	/**
	 * The abstract base of the nine typed value classes declared below it; a row's values list is
	 * typed by this class, so it can hold any of them.
	 */
	private EClass valueDTOEClass;
	private EClass integerValueDTOEClass;
	private EClass stringValueDTOEClass;
	private EClass booleanValueDTOEClass;
	private EClass longValueDTOEClass;
	private EClass doubleValueDTOEClass;
	private EClass floatValueDTOEClass;
	private EClass timestampValueDTOEClass;
	private EClass uuidValueDTOEClass;
	private EClass nullValueDTOEClass;
	/**
	 * The common supertype of the logical and relational operators; a logical operator's operands
	 * are typed by it, so filters nest into a tree.
	 */
	private EClass filterDTOEClass;
	private EClass logicalOperatorDTOEClass;
	private EClass relationalOperatorDTOEClass;
	private EClass customParamsDTOEClass;
	private EClass reportRenderJobDTOEClass;
	/**
	 * Private, so only init makes the instance; the superclass takes the namespace URI and the
	 * factory that the package will create objects with.
	 */
	private DtoPackageImpl() {
		super(eNS_URI, DtoFactory.eINSTANCE);
	}

	/**
	 * Static, set once and never reset, so every init call after the first returns the registered
	 * package instead of building another one.
	 */
	private static boolean isInited = false;

	public static DtoPackage init() {
		// Later calls take the package from the global registry, where the end of the first call
		// put it, and cast it back to the package interface.
		if (isInited) return (DtoPackage) EPackage.Registry.INSTANCE.getEPackage(DtoPackage.eNS_URI);
		// The registry may already hold an object under this URI; only an actual DtoPackageImpl is
		// reused, and anything else, such as a descriptor, is passed over for a new instance.
		DtoPackageImpl thePackage = (DtoPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof DtoPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new DtoPackageImpl());
		isInited = true;
		// The UUID and timestamp values are the repository's data types.
		RepositoryPackage.eINSTANCE.eClass();
		// Creation must come first: initializePackageContents finds every feature through the
		// getters, which index into the feature lists this call fills.
		thePackage.createPackageContents();
		// Adds names, types, bounds and supertypes; it takes the repository package from the
		// registry, which is why that package was touched before this point.
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized (the factory looks the package
		// up first), the package has no factory yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new DtoFactoryImpl());
		// Marks the finished package and its contents as frozen, which EMF treats as a sign the
		// metamodel will not change; it comes after both build steps so that nothing is frozen
		// half built.
		thePackage.freeze();
		// Registering only at the very end means a lookup by the namespace URI finds a complete
		// package; the put replaces whatever entry the URI had before.
		EPackage.Registry.INSTANCE.put(DtoPackage.eNS_URI, thePackage);
		return thePackage;
	}

	/**
	 * Each feature getter takes the class's own features, not inherited ones, by position,
	 * counting attributes and references together in the order createPackageContents made them.
	 * For example getReportDescriptorDTO_Engine reads position 5 because the engine reference is
	 * the sixth feature created for ReportDescriptorDTO, after name, description, shared, reportId
	 * and reportUUID.
	 */
	public EClass getReportEngineDescriptorDTO() { return reportEngineDescriptorDTOEClass; }
	/**
	 * Positions 0 to 4 follow the five createEAttribute calls for ReportEngineDescriptorDTO;
	 * inserting, removing or reordering one of those calls shifts every later position, and a
	 * getter would then return the wrong feature or fail its cast.
	 */
	public EAttribute getReportEngineDescriptorDTO_TitleHidden() { return (EAttribute) reportEngineDescriptorDTOEClass.getEStructuralFeatures().get(0); }
	public EAttribute getReportEngineDescriptorDTO_ExportValues() { return (EAttribute) reportEngineDescriptorDTOEClass.getEStructuralFeatures().get(1); }
	public EAttribute getReportEngineDescriptorDTO_ExportLabels() { return (EAttribute) reportEngineDescriptorDTOEClass.getEStructuralFeatures().get(2); }
	public EAttribute getReportEngineDescriptorDTO_HasCustomParams() { return (EAttribute) reportEngineDescriptorDTOEClass.getEStructuralFeatures().get(3); }
	public EAttribute getReportEngineDescriptorDTO_SupportsArchived() { return (EAttribute) reportEngineDescriptorDTOEClass.getEStructuralFeatures().get(4); }
	/**
	 * A facade class has no features of its own, so it has only this class getter and no feature
	 * getters.
	 */
	public EClass getReportEngineDescriptorDTOFacade() { return reportEngineDescriptorDTOFacadeEClass; }
	public EClass getReportBaseParameterDTO() { return reportBaseParameterDTOEClass; }
	public EAttribute getReportBaseParameterDTO_Name() { return (EAttribute) reportBaseParameterDTOEClass.getEStructuralFeatures().get(0); }
	public EAttribute getReportBaseParameterDTO_DisplayName() { return (EAttribute) reportBaseParameterDTOEClass.getEStructuralFeatures().get(1); }
	public EClass getReportBaseParameterDTOFacade() { return reportBaseParameterDTOFacadeEClass; }
	public EClass getReportParameterDTO() { return reportParameterDTOEClass; }
	/**
	 * ReportParameterDTO also inherits name and displayName from ReportBaseParameterDTO, but only
	 * the class's own list is read here, so kind is still at position 0.
	 */
	public EAttribute getReportParameterDTO_Kind() { return (EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(0); }
	public EAttribute getReportParameterDTO_DefaultValue() { return (EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(1); }
	public EAttribute getReportParameterDTO_Required() { return (EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(2); }
	public EAttribute getReportParameterDTO_Concealed() { return (EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(3); }
	public EAttribute getReportParameterDTO_Flags() { return (EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(4); }
	public EAttribute getReportParameterDTO_Display() { return (EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(5); }
	public EAttribute getReportParameterDTO_Sort() { return (EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(6); }
	public EAttribute getReportParameterDTO_ValueConcealed() { return (EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(7); }
	public EAttribute getReportParameterDTO_DisplayHint() { return (EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(8); }
	/**
	 * Settings is the tenth feature created for ReportParameterDTO, so it sits at position 9, the
	 * last one of that class.
	 */
	public EAttribute getReportParameterDTO_Settings() { return (EAttribute) reportParameterDTOEClass.getEStructuralFeatures().get(9); }
	public EClass getReportParameterDTOFacade() { return reportParameterDTOFacadeEClass; }
	public EClass getReportParameterGroupDTO() { return reportParameterGroupDTOEClass; }
	/**
	 * The only feature of the group class is a containment reference, so it sits at position 0 and
	 * is cast to EReference; an EAttribute cast here would fail.
	 */
	public EReference getReportParameterGroupDTO_Parameters() { return (EReference) reportParameterGroupDTOEClass.getEStructuralFeatures().get(0); }
	public EClass getReportParameterGroupDTOFacade() { return reportParameterGroupDTOFacadeEClass; }
	public EClass getReportParameterValuesDTO() { return reportParameterValuesDTOEClass; }
	public EAttribute getReportParameterValuesDTO_ParameterName() { return (EAttribute) reportParameterValuesDTOEClass.getEStructuralFeatures().get(0); }
	public EAttribute getReportParameterValuesDTO_Flags() { return (EAttribute) reportParameterValuesDTOEClass.getEStructuralFeatures().get(1); }
	public EAttribute getReportParameterValuesDTO_Values() { return (EAttribute) reportParameterValuesDTOEClass.getEStructuralFeatures().get(2); }
	public EAttribute getReportParameterValuesDTO_Labels() { return (EAttribute) reportParameterValuesDTOEClass.getEStructuralFeatures().get(3); }
	/**
	 * Children is made after the four attributes of this class, so the reference sits at position
	 * 4 in a list that mixes both kinds of feature.
	 */
	public EReference getReportParameterValuesDTO_Children() { return (EReference) reportParameterValuesDTOEClass.getEStructuralFeatures().get(4); }
	public EClass getReportParameterValuesDTOFacade() { return reportParameterValuesDTOFacadeEClass; }
	public EClass getReportParameterGroupValuesDTO() { return reportParameterGroupValuesDTOEClass; }
	public EAttribute getReportParameterGroupValuesDTO_GroupName() { return (EAttribute) reportParameterGroupValuesDTOEClass.getEStructuralFeatures().get(0); }
	/**
	 * The group name attribute is made first, so the parameters reference follows at position 1.
	 */
	public EReference getReportParameterGroupValuesDTO_Parameters() { return (EReference) reportParameterGroupValuesDTOEClass.getEStructuralFeatures().get(1); }
	public EClass getReportParameterGroupValuesDTOFacade() { return reportParameterGroupValuesDTOFacadeEClass; }
	public EClass getReportDescriptorDTO() { return reportDescriptorDTOEClass; }
	public EAttribute getReportDescriptorDTO_Name() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(0); }
	public EAttribute getReportDescriptorDTO_Description() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(1); }
	public EAttribute getReportDescriptorDTO_Shared() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(2); }
	public EAttribute getReportDescriptorDTO_ReportId() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(3); }
	public EAttribute getReportDescriptorDTO_ReportUUID() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(4); }
	public EReference getReportDescriptorDTO_Engine() { return (EReference) reportDescriptorDTOEClass.getEStructuralFeatures().get(5); }
	public EAttribute getReportDescriptorDTO_ProcessAreaUUID() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(6); }
	public EAttribute getReportDescriptorDTO_SupportsDataCaching() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(7); }
	public EAttribute getReportDescriptorDTO_Resources() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(8); }
	public EAttribute getReportDescriptorDTO_ProjectAreaUUID() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(9); }
	public EAttribute getReportDescriptorDTO_LocalContents() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(10); }
	public EAttribute getReportDescriptorDTO_Source() { return (EAttribute) reportDescriptorDTOEClass.getEStructuralFeatures().get(11); }
	public EClass getReportQueryDescriptorDTO() { return reportQueryDescriptorDTOEClass; }
	public EAttribute getReportQueryDescriptorDTO_QueryUUID() { return (EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(0); }
	public EAttribute getReportQueryDescriptorDTO_Name() { return (EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(1); }
	public EAttribute getReportQueryDescriptorDTO_Description() { return (EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(2); }
	public EAttribute getReportQueryDescriptorDTO_Shared() { return (EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(3); }
	public EAttribute getReportQueryDescriptorDTO_ReportUUID() { return (EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(4); }
	public EAttribute getReportQueryDescriptorDTO_FolderUUID() { return (EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(5); }
	public EAttribute getReportQueryDescriptorDTO_ParameterNames() { return (EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(6); }
	public EAttribute getReportQueryDescriptorDTO_ParameterValues() { return (EAttribute) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(7); }
	/**
	 * Engine is the last of the nine features made for ReportQueryDescriptorDTO, hence position 8.
	 */
	public EReference getReportQueryDescriptorDTO_Engine() { return (EReference) reportQueryDescriptorDTOEClass.getEStructuralFeatures().get(8); }
	public EClass getFolderDescriptorDTO() { return folderDescriptorDTOEClass; }
	public EAttribute getFolderDescriptorDTO_FolderUUID() { return (EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(0); }
	public EAttribute getFolderDescriptorDTO_Name() { return (EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(1); }
	public EAttribute getFolderDescriptorDTO_Description() { return (EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(2); }
	public EAttribute getFolderDescriptorDTO_ParentUUID() { return (EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(3); }
	public EAttribute getFolderDescriptorDTO_ProcessAreaUUID() { return (EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(4); }
	public EAttribute getFolderDescriptorDTO_Shared() { return (EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(5); }
	public EAttribute getFolderDescriptorDTO_System() { return (EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(6); }
	public EAttribute getFolderDescriptorDTO_ProjectAreaUUID() { return (EAttribute) folderDescriptorDTOEClass.getEStructuralFeatures().get(7); }
	public EClass getRowDTO() { return rowDTOEClass; }
	/**
	 * A row's only feature is its list of values, at position 0.
	 */
	public EReference getRowDTO_Values() { return (EReference) rowDTOEClass.getEStructuralFeatures().get(0); }
	/**
	 * ValueDTO has no features; each typed subclass below has a single value feature, always at
	 * position 0, with a different type per subclass.
	 */
	public EClass getValueDTO() { return valueDTOEClass; }
	public EClass getIntegerValueDTO() { return integerValueDTOEClass; }
	public EAttribute getIntegerValueDTO_Value() { return (EAttribute) integerValueDTOEClass.getEStructuralFeatures().get(0); }
	public EClass getStringValueDTO() { return stringValueDTOEClass; }
	public EAttribute getStringValueDTO_Value() { return (EAttribute) stringValueDTOEClass.getEStructuralFeatures().get(0); }
	public EClass getBooleanValueDTO() { return booleanValueDTOEClass; }
	public EAttribute getBooleanValueDTO_Value() { return (EAttribute) booleanValueDTOEClass.getEStructuralFeatures().get(0); }
	public EClass getLongValueDTO() { return longValueDTOEClass; }
	public EAttribute getLongValueDTO_Value() { return (EAttribute) longValueDTOEClass.getEStructuralFeatures().get(0); }
	public EClass getDoubleValueDTO() { return doubleValueDTOEClass; }
	public EAttribute getDoubleValueDTO_Value() { return (EAttribute) doubleValueDTOEClass.getEStructuralFeatures().get(0); }
	public EClass getFloatValueDTO() { return floatValueDTOEClass; }
	public EAttribute getFloatValueDTO_Value() { return (EAttribute) floatValueDTOEClass.getEStructuralFeatures().get(0); }
	public EClass getTimestampValueDTO() { return timestampValueDTOEClass; }
	public EAttribute getTimestampValueDTO_Value() { return (EAttribute) timestampValueDTOEClass.getEStructuralFeatures().get(0); }
	public EClass getUUIDValueDTO() { return uuidValueDTOEClass; }
	public EAttribute getUUIDValueDTO_Value() { return (EAttribute) uuidValueDTOEClass.getEStructuralFeatures().get(0); }
	/**
	 * NullValueDTO and FilterDTO have no features of their own, so they have only class getters.
	 */
	public EClass getNullValueDTO() { return nullValueDTOEClass; }
	public EClass getFilterDTO() { return filterDTOEClass; }
	public EClass getLogicalOperatorDTO() { return logicalOperatorDTOEClass; }
	public EAttribute getLogicalOperatorDTO_Operator() { return (EAttribute) logicalOperatorDTOEClass.getEStructuralFeatures().get(0); }
	/**
	 * The operands reference is made after the operator attribute, so it sits at position 1.
	 */
	public EReference getLogicalOperatorDTO_Operands() { return (EReference) logicalOperatorDTOEClass.getEStructuralFeatures().get(1); }
	public EClass getRelationalOperatorDTO() { return relationalOperatorDTOEClass; }
	public EAttribute getRelationalOperatorDTO_Operator() { return (EAttribute) relationalOperatorDTOEClass.getEStructuralFeatures().get(0); }
	public EAttribute getRelationalOperatorDTO_Field() { return (EAttribute) relationalOperatorDTOEClass.getEStructuralFeatures().get(1); }
	public EAttribute getRelationalOperatorDTO_Values() { return (EAttribute) relationalOperatorDTOEClass.getEStructuralFeatures().get(2); }
	public EClass getCustomParamsDTO() { return customParamsDTOEClass; }
	public EAttribute getCustomParamsDTO_Html() { return (EAttribute) customParamsDTOEClass.getEStructuralFeatures().get(0); }
	public EAttribute getCustomParamsDTO_TempQueryUUID() { return (EAttribute) customParamsDTOEClass.getEStructuralFeatures().get(1); }
	public EAttribute getCustomParamsDTO_MissingRequired() { return (EAttribute) customParamsDTOEClass.getEStructuralFeatures().get(2); }
	public EClass getReportRenderJobDTO() { return reportRenderJobDTOEClass; }
	public EAttribute getReportRenderJobDTO_JobUUID() { return (EAttribute) reportRenderJobDTOEClass.getEStructuralFeatures().get(0); }
	public EAttribute getReportRenderJobDTO_RequestingUserId() { return (EAttribute) reportRenderJobDTOEClass.getEStructuralFeatures().get(1); }
	public EAttribute getReportRenderJobDTO_Cancelled() { return (EAttribute) reportRenderJobDTOEClass.getEStructuralFeatures().get(2); }
	public EAttribute getReportRenderJobDTO_ProjectAreaName() { return (EAttribute) reportRenderJobDTOEClass.getEStructuralFeatures().get(3); }
	/**
	 * The report reference is made between the project area name and the task attributes, so it
	 * sits at position 4, and the later attributes take positions 5 and 6.
	 */
	public EReference getReportRenderJobDTO_Report() { return (EReference) reportRenderJobDTOEClass.getEStructuralFeatures().get(4); }
	public EAttribute getReportRenderJobDTO_Task() { return (EAttribute) reportRenderJobDTOEClass.getEStructuralFeatures().get(5); }
	public EAttribute getReportRenderJobDTO_RunningTime() { return (EAttribute) reportRenderJobDTOEClass.getEStructuralFeatures().get(6); }
	/**
	 * Returns the factory that init left on the package, either the one passed to the constructor
	 * or the DtoFactoryImpl set when that was null; the cast holds as long as that factory
	 * implements DtoFactory.
	 */
	public DtoFactory getDtoFactory() {
		return (DtoFactory) getEFactoryInstance();
	}

	/**
	 * Guards createPackageContents, which makes new classes and features each time it runs; a
	 * second run would add a duplicate set of classes to the package.
	 */
	private boolean isCreated = false;

	/**
	 * Creates each class with its id and, right after it, its own features in getter order; none
	 * gets a name or type here, which initializePackageContents adds later.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		// The ids passed here are DtoPackage's constants; a feature's position in its class, which
		// the getters use, comes from the order of these calls and not from the id.
		reportEngineDescriptorDTOEClass = createEClass(REPORT_ENGINE_DESCRIPTOR_DTO);
		createEAttribute(reportEngineDescriptorDTOEClass, REPORT_ENGINE_DESCRIPTOR_DTO__TITLE_HIDDEN);
		createEAttribute(reportEngineDescriptorDTOEClass, REPORT_ENGINE_DESCRIPTOR_DTO__EXPORT_VALUES);
		createEAttribute(reportEngineDescriptorDTOEClass, REPORT_ENGINE_DESCRIPTOR_DTO__EXPORT_LABELS);
		createEAttribute(reportEngineDescriptorDTOEClass, REPORT_ENGINE_DESCRIPTOR_DTO__HAS_CUSTOM_PARAMS);
		createEAttribute(reportEngineDescriptorDTOEClass, REPORT_ENGINE_DESCRIPTOR_DTO__SUPPORTS_ARCHIVED);
		// The facade gets no features but is created now so that it exists when
		// initializePackageContents makes it a supertype.
		reportEngineDescriptorDTOFacadeEClass = createEClass(REPORT_ENGINE_DESCRIPTOR_DTO_FACADE);
		reportBaseParameterDTOEClass = createEClass(REPORT_BASE_PARAMETER_DTO);
		createEAttribute(reportBaseParameterDTOEClass, REPORT_BASE_PARAMETER_DTO__NAME);
		createEAttribute(reportBaseParameterDTOEClass, REPORT_BASE_PARAMETER_DTO__DISPLAY_NAME);
		reportBaseParameterDTOFacadeEClass = createEClass(REPORT_BASE_PARAMETER_DTO_FACADE);
		reportParameterDTOEClass = createEClass(REPORT_PARAMETER_DTO);
		createEAttribute(reportParameterDTOEClass, REPORT_PARAMETER_DTO__KIND);
		createEAttribute(reportParameterDTOEClass, REPORT_PARAMETER_DTO__DEFAULT_VALUE);
		createEAttribute(reportParameterDTOEClass, REPORT_PARAMETER_DTO__REQUIRED);
		createEAttribute(reportParameterDTOEClass, REPORT_PARAMETER_DTO__CONCEALED);
		createEAttribute(reportParameterDTOEClass, REPORT_PARAMETER_DTO__FLAGS);
		createEAttribute(reportParameterDTOEClass, REPORT_PARAMETER_DTO__DISPLAY);
		createEAttribute(reportParameterDTOEClass, REPORT_PARAMETER_DTO__SORT);
		createEAttribute(reportParameterDTOEClass, REPORT_PARAMETER_DTO__VALUE_CONCEALED);
		createEAttribute(reportParameterDTOEClass, REPORT_PARAMETER_DTO__DISPLAY_HINT);
		createEAttribute(reportParameterDTOEClass, REPORT_PARAMETER_DTO__SETTINGS);
		reportParameterDTOFacadeEClass = createEClass(REPORT_PARAMETER_DTO_FACADE);
		reportParameterGroupDTOEClass = createEClass(REPORT_PARAMETER_GROUP_DTO);
		// createEReference rather than createEAttribute, because this feature is later typed by a
		// class; the getter casts it to EReference to match.
		createEReference(reportParameterGroupDTOEClass, REPORT_PARAMETER_GROUP_DTO__PARAMETERS);
		reportParameterGroupDTOFacadeEClass = createEClass(REPORT_PARAMETER_GROUP_DTO_FACADE);
		reportParameterValuesDTOEClass = createEClass(REPORT_PARAMETER_VALUES_DTO);
		createEAttribute(reportParameterValuesDTOEClass, REPORT_PARAMETER_VALUES_DTO__PARAMETER_NAME);
		createEAttribute(reportParameterValuesDTOEClass, REPORT_PARAMETER_VALUES_DTO__FLAGS);
		createEAttribute(reportParameterValuesDTOEClass, REPORT_PARAMETER_VALUES_DTO__VALUES);
		createEAttribute(reportParameterValuesDTOEClass, REPORT_PARAMETER_VALUES_DTO__LABELS);
		// Children are made here as a reference after four attributes, which the getter's position
		// 4 mirrors.
		createEReference(reportParameterValuesDTOEClass, REPORT_PARAMETER_VALUES_DTO__CHILDREN);
		reportParameterValuesDTOFacadeEClass = createEClass(REPORT_PARAMETER_VALUES_DTO_FACADE);
		reportParameterGroupValuesDTOEClass = createEClass(REPORT_PARAMETER_GROUP_VALUES_DTO);
		createEAttribute(reportParameterGroupValuesDTOEClass, REPORT_PARAMETER_GROUP_VALUES_DTO__GROUP_NAME);
		createEReference(reportParameterGroupValuesDTOEClass, REPORT_PARAMETER_GROUP_VALUES_DTO__PARAMETERS);
		reportParameterGroupValuesDTOFacadeEClass = createEClass(REPORT_PARAMETER_GROUP_VALUES_DTO_FACADE);
		reportDescriptorDTOEClass = createEClass(REPORT_DESCRIPTOR_DTO);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__NAME);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__DESCRIPTION);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__SHARED);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__REPORT_ID);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__REPORT_UUID);
		// The engine reference is made among the attributes of ReportDescriptorDTO, so it takes
		// position 5 and pushes the later attributes to positions 6 to 11.
		createEReference(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__ENGINE);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__PROCESS_AREA_UUID);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__SUPPORTS_DATA_CACHING);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__RESOURCES);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__PROJECT_AREA_UUID);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__LOCAL_CONTENTS);
		createEAttribute(reportDescriptorDTOEClass, REPORT_DESCRIPTOR_DTO__SOURCE);
		reportQueryDescriptorDTOEClass = createEClass(REPORT_QUERY_DESCRIPTOR_DTO);
		createEAttribute(reportQueryDescriptorDTOEClass, REPORT_QUERY_DESCRIPTOR_DTO__QUERY_UUID);
		createEAttribute(reportQueryDescriptorDTOEClass, REPORT_QUERY_DESCRIPTOR_DTO__NAME);
		createEAttribute(reportQueryDescriptorDTOEClass, REPORT_QUERY_DESCRIPTOR_DTO__DESCRIPTION);
		createEAttribute(reportQueryDescriptorDTOEClass, REPORT_QUERY_DESCRIPTOR_DTO__SHARED);
		createEAttribute(reportQueryDescriptorDTOEClass, REPORT_QUERY_DESCRIPTOR_DTO__REPORT_UUID);
		createEAttribute(reportQueryDescriptorDTOEClass, REPORT_QUERY_DESCRIPTOR_DTO__FOLDER_UUID);
		createEAttribute(reportQueryDescriptorDTOEClass, REPORT_QUERY_DESCRIPTOR_DTO__PARAMETER_NAMES);
		createEAttribute(reportQueryDescriptorDTOEClass, REPORT_QUERY_DESCRIPTOR_DTO__PARAMETER_VALUES);
		createEReference(reportQueryDescriptorDTOEClass, REPORT_QUERY_DESCRIPTOR_DTO__ENGINE);
		folderDescriptorDTOEClass = createEClass(FOLDER_DESCRIPTOR_DTO);
		createEAttribute(folderDescriptorDTOEClass, FOLDER_DESCRIPTOR_DTO__FOLDER_UUID);
		createEAttribute(folderDescriptorDTOEClass, FOLDER_DESCRIPTOR_DTO__NAME);
		createEAttribute(folderDescriptorDTOEClass, FOLDER_DESCRIPTOR_DTO__DESCRIPTION);
		createEAttribute(folderDescriptorDTOEClass, FOLDER_DESCRIPTOR_DTO__PARENT_UUID);
		createEAttribute(folderDescriptorDTOEClass, FOLDER_DESCRIPTOR_DTO__PROCESS_AREA_UUID);
		createEAttribute(folderDescriptorDTOEClass, FOLDER_DESCRIPTOR_DTO__SHARED);
		createEAttribute(folderDescriptorDTOEClass, FOLDER_DESCRIPTOR_DTO__SYSTEM);
		createEAttribute(folderDescriptorDTOEClass, FOLDER_DESCRIPTOR_DTO__PROJECT_AREA_UUID);
		rowDTOEClass = createEClass(ROW_DTO);
		createEReference(rowDTOEClass, ROW_DTO__VALUES);
		// ValueDTO gets no features; each subclass made below gets its own single value attribute
		// right after its class.
		valueDTOEClass = createEClass(VALUE_DTO);
		integerValueDTOEClass = createEClass(INTEGER_VALUE_DTO);
		createEAttribute(integerValueDTOEClass, INTEGER_VALUE_DTO__VALUE);
		stringValueDTOEClass = createEClass(STRING_VALUE_DTO);
		createEAttribute(stringValueDTOEClass, STRING_VALUE_DTO__VALUE);
		booleanValueDTOEClass = createEClass(BOOLEAN_VALUE_DTO);
		createEAttribute(booleanValueDTOEClass, BOOLEAN_VALUE_DTO__VALUE);
		longValueDTOEClass = createEClass(LONG_VALUE_DTO);
		createEAttribute(longValueDTOEClass, LONG_VALUE_DTO__VALUE);
		doubleValueDTOEClass = createEClass(DOUBLE_VALUE_DTO);
		createEAttribute(doubleValueDTOEClass, DOUBLE_VALUE_DTO__VALUE);
		floatValueDTOEClass = createEClass(FLOAT_VALUE_DTO);
		createEAttribute(floatValueDTOEClass, FLOAT_VALUE_DTO__VALUE);
		timestampValueDTOEClass = createEClass(TIMESTAMP_VALUE_DTO);
		createEAttribute(timestampValueDTOEClass, TIMESTAMP_VALUE_DTO__VALUE);
		uuidValueDTOEClass = createEClass(UUID_VALUE_DTO);
		createEAttribute(uuidValueDTOEClass, UUID_VALUE_DTO__VALUE);
		// NullValueDTO carries no value at all, so no feature follows its class.
		nullValueDTOEClass = createEClass(NULL_VALUE_DTO);
		// FilterDTO likewise has no features; its operator subclasses carry them.
		filterDTOEClass = createEClass(FILTER_DTO);
		logicalOperatorDTOEClass = createEClass(LOGICAL_OPERATOR_DTO);
		createEAttribute(logicalOperatorDTOEClass, LOGICAL_OPERATOR_DTO__OPERATOR);
		createEReference(logicalOperatorDTOEClass, LOGICAL_OPERATOR_DTO__OPERANDS);
		relationalOperatorDTOEClass = createEClass(RELATIONAL_OPERATOR_DTO);
		createEAttribute(relationalOperatorDTOEClass, RELATIONAL_OPERATOR_DTO__OPERATOR);
		createEAttribute(relationalOperatorDTOEClass, RELATIONAL_OPERATOR_DTO__FIELD);
		createEAttribute(relationalOperatorDTOEClass, RELATIONAL_OPERATOR_DTO__VALUES);
		customParamsDTOEClass = createEClass(CUSTOM_PARAMS_DTO);
		createEAttribute(customParamsDTOEClass, CUSTOM_PARAMS_DTO__HTML);
		createEAttribute(customParamsDTOEClass, CUSTOM_PARAMS_DTO__TEMP_QUERY_UUID);
		createEAttribute(customParamsDTOEClass, CUSTOM_PARAMS_DTO__MISSING_REQUIRED);
		reportRenderJobDTOEClass = createEClass(REPORT_RENDER_JOB_DTO);
		createEAttribute(reportRenderJobDTOEClass, REPORT_RENDER_JOB_DTO__JOB_UUID);
		createEAttribute(reportRenderJobDTOEClass, REPORT_RENDER_JOB_DTO__REQUESTING_USER_ID);
		createEAttribute(reportRenderJobDTOEClass, REPORT_RENDER_JOB_DTO__CANCELLED);
		createEAttribute(reportRenderJobDTOEClass, REPORT_RENDER_JOB_DTO__PROJECT_AREA_NAME);
		// The report reference is made fifth among this class's features, between two attribute
		// calls.
		createEReference(reportRenderJobDTOEClass, REPORT_RENDER_JOB_DTO__REPORT);
		createEAttribute(reportRenderJobDTOEClass, REPORT_RENDER_JOB_DTO__TASK);
		createEAttribute(reportRenderJobDTOEClass, REPORT_RENDER_JOB_DTO__RUNNING_TIME);
	}

	/**
	 * Guards initializePackageContents: a second run would add every supertype again and redo the
	 * settings of every feature.
	 */
	private boolean isInitialized = false;

	/**
	 * Must run after createPackageContents. It links supertypes first, then for each class calls
	 * initEClass before the class's features, because the attribute and containment helpers read
	 * the Java class that initEClass sets.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		// Name, prefix and URI come from DtoPackage's constants; the URI is the same one that init
		// registers the package under.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Found in the registry rather than through RepositoryPackage.eINSTANCE; init touched that
		// package beforehand so it is there. Only its UUID and Timestamp data types are used
		// below.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);
		// The DTO classes that have a facade take it as a supertype, so their objects are also of
		// the facade's public interface type.
		reportEngineDescriptorDTOEClass.getESuperTypes().add(getReportEngineDescriptorDTOFacade());
		reportBaseParameterDTOEClass.getESuperTypes().add(getReportBaseParameterDTOFacade());
		// Supertype order matters: ReportBaseParameterDTO is added first, so its name and
		// displayName lead ReportParameterDTO's list of all features and its own ten features
		// follow, twelve in all, since the facade adds none.
		reportParameterDTOEClass.getESuperTypes().add(getReportBaseParameterDTO());
		reportParameterDTOEClass.getESuperTypes().add(getReportParameterDTOFacade());
		// The facades form their own hierarchy: the parameter and group facades both extend the
		// base parameter facade, alongside the DTO classes extending ReportBaseParameterDTO.
		reportParameterDTOFacadeEClass.getESuperTypes().add(getReportBaseParameterDTOFacade());
		// A parameter group is a base parameter too, so it also has a name and a display name,
		// besides its list of parameters.
		reportParameterGroupDTOEClass.getESuperTypes().add(getReportBaseParameterDTO());
		reportParameterGroupDTOEClass.getESuperTypes().add(getReportParameterGroupDTOFacade());
		reportParameterGroupDTOFacadeEClass.getESuperTypes().add(getReportBaseParameterDTOFacade());
		reportParameterValuesDTOEClass.getESuperTypes().add(getReportParameterValuesDTOFacade());
		reportParameterGroupValuesDTOEClass.getESuperTypes().add(getReportParameterGroupValuesDTOFacade());
		// The nine typed value classes each extend ValueDTO, so a row's values list, typed by
		// ValueDTO, can hold any mix of them.
		integerValueDTOEClass.getESuperTypes().add(getValueDTO());
		stringValueDTOEClass.getESuperTypes().add(getValueDTO());
		booleanValueDTOEClass.getESuperTypes().add(getValueDTO());
		longValueDTOEClass.getESuperTypes().add(getValueDTO());
		doubleValueDTOEClass.getESuperTypes().add(getValueDTO());
		floatValueDTOEClass.getESuperTypes().add(getValueDTO());
		timestampValueDTOEClass.getESuperTypes().add(getValueDTO());
		uuidValueDTOEClass.getESuperTypes().add(getValueDTO());
		nullValueDTOEClass.getESuperTypes().add(getValueDTO());
		// Both operators extend FilterDTO, which lets a logical operator's operands mix relational
		// and logical operators at any depth.
		logicalOperatorDTOEClass.getESuperTypes().add(getFilterDTO());
		relationalOperatorDTOEClass.getESuperTypes().add(getFilterDTO());
		// Binds the EClass to its Java class and name; not abstract and not an interface, so the
		// factory can create its objects, and IS_GENERATED_INSTANCE_CLASS marks the Java class as
		// generated from this model.
		initEClass(reportEngineDescriptorDTOEClass, ReportEngineDescriptorDTO.class, "ReportEngineDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// An upper bound of 1 makes a single value; -1, as for exportValues next, makes an
		// unbounded list, so the DTO holds a list of strings rather than one string.
		attribute(getReportEngineDescriptorDTO_TitleHidden(), ecorePackage.getEBoolean(), "titleHidden", 1); //$NON-NLS-1$
		attribute(getReportEngineDescriptorDTO_ExportValues(), ecorePackage.getEString(), "exportValues", -1); //$NON-NLS-1$
		attribute(getReportEngineDescriptorDTO_ExportLabels(), ecorePackage.getEString(), "exportLabels", -1); //$NON-NLS-1$
		attribute(getReportEngineDescriptorDTO_HasCustomParams(), ecorePackage.getEBoolean(), "hasCustomParams", 1); //$NON-NLS-1$
		attribute(getReportEngineDescriptorDTO_SupportsArchived(), ecorePackage.getEBoolean(), "supportsArchived", 1); //$NON-NLS-1$
		// Facades are bound to the public interfaces as abstract interface classes, marked as not
		// generated, so the factory never makes objects of them directly.
		initEClass(reportEngineDescriptorDTOFacadeEClass, IReportEngineDescriptor.class, "ReportEngineDescriptorDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Abstract, so an object of this class is always a parameter or a group, the two classes
		// that extend it.
		initEClass(reportBaseParameterDTOEClass, ReportBaseParameterDTO.class, "ReportBaseParameterDTO", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getReportBaseParameterDTO_Name(), ecorePackage.getEString(), "name", 1); //$NON-NLS-1$
		attribute(getReportBaseParameterDTO_DisplayName(), ecorePackage.getEString(), "displayName", 1); //$NON-NLS-1$
		initEClass(reportBaseParameterDTOFacadeEClass, IReportBaseParameter.class, "ReportBaseParameterDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(reportParameterDTOEClass, ReportParameterDTO.class, "ReportParameterDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Kind, flags, display, sort and settings are plain ints; this package gives their values
		// no meaning.
		attribute(getReportParameterDTO_Kind(), ecorePackage.getEInt(), "kind", 1); //$NON-NLS-1$
		attribute(getReportParameterDTO_DefaultValue(), ecorePackage.getEString(), "defaultValue", 1); //$NON-NLS-1$
		attribute(getReportParameterDTO_Required(), ecorePackage.getEBoolean(), "required", 1); //$NON-NLS-1$
		attribute(getReportParameterDTO_Concealed(), ecorePackage.getEBoolean(), "concealed", 1); //$NON-NLS-1$
		attribute(getReportParameterDTO_Flags(), ecorePackage.getEInt(), "flags", 1); //$NON-NLS-1$
		attribute(getReportParameterDTO_Display(), ecorePackage.getEInt(), "display", 1); //$NON-NLS-1$
		attribute(getReportParameterDTO_Sort(), ecorePackage.getEInt(), "sort", 1); //$NON-NLS-1$
		attribute(getReportParameterDTO_ValueConcealed(), ecorePackage.getEBoolean(), "valueConcealed", 1); //$NON-NLS-1$
		attribute(getReportParameterDTO_DisplayHint(), ecorePackage.getEString(), "displayHint", 1); //$NON-NLS-1$
		attribute(getReportParameterDTO_Settings(), ecorePackage.getEInt(), "settings", 1); //$NON-NLS-1$
		initEClass(reportParameterDTOFacadeEClass, IReportParameter.class, "ReportParameterDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(reportParameterGroupDTOEClass, ReportParameterGroupDTO.class, "ReportParameterGroupDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Parameters are typed by the parameter facade rather than ReportParameterDTO; being
		// containment, each parameter object is owned by a single group.
		containment(getReportParameterGroupDTO_Parameters(), getReportParameterDTOFacade(), "parameters", -1); //$NON-NLS-1$
		initEClass(reportParameterGroupDTOFacadeEClass, IReportParameterGroup.class, "ReportParameterGroupDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(reportParameterValuesDTOEClass, ReportParameterValuesDTO.class, "ReportParameterValuesDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getReportParameterValuesDTO_ParameterName(), ecorePackage.getEString(), "parameterName", 1); //$NON-NLS-1$
		attribute(getReportParameterValuesDTO_Flags(), ecorePackage.getEInt(), "flags", 1); //$NON-NLS-1$
		attribute(getReportParameterValuesDTO_Values(), ecorePackage.getEString(), "values", -1); //$NON-NLS-1$
		attribute(getReportParameterValuesDTO_Labels(), ecorePackage.getEString(), "labels", -1); //$NON-NLS-1$
		// Children are typed by the values facade that ReportParameterValuesDTO itself extends, so
		// value sets nest into a tree of any depth.
		containment(getReportParameterValuesDTO_Children(), getReportParameterValuesDTOFacade(), "children", -1); //$NON-NLS-1$
		initEClass(reportParameterValuesDTOFacadeEClass, IReportParameterValues.class, "ReportParameterValuesDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(reportParameterGroupValuesDTOEClass, ReportParameterGroupValuesDTO.class, "ReportParameterGroupValuesDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getReportParameterGroupValuesDTO_GroupName(), ecorePackage.getEString(), "groupName", 1); //$NON-NLS-1$
		containment(getReportParameterGroupValuesDTO_Parameters(), getReportParameterValuesDTOFacade(), "parameters", -1); //$NON-NLS-1$
		initEClass(reportParameterGroupValuesDTOFacadeEClass, IReportParameterGroupValues.class, "ReportParameterGroupValuesDTOFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(reportDescriptorDTOEClass, ReportDescriptorDTO.class, "ReportDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_Name(), ecorePackage.getEString(), "name", 1); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_Description(), ecorePackage.getEString(), "description", 1); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_Shared(), ecorePackage.getEBoolean(), "shared", 1); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_ReportId(), ecorePackage.getEString(), "reportId", 1); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_ReportUUID(), ecorePackage.getEString(), "reportUUID", 1); //$NON-NLS-1$
		// Holds one engine descriptor owned by the report descriptor; with the lower bound of 0
		// the helper passes, it may also be absent.
		containment(getReportDescriptorDTO_Engine(), getReportEngineDescriptorDTOFacade(), "engine", 1); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_ProcessAreaUUID(), ecorePackage.getEString(), "processAreaUUID", 1); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_SupportsDataCaching(), ecorePackage.getEBoolean(), "supportsDataCaching", 1); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_Resources(), ecorePackage.getEString(), "resources", -1); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_ProjectAreaUUID(), ecorePackage.getEString(), "projectAreaUUID", 1); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_LocalContents(), ecorePackage.getEBoolean(), "localContents", 1); //$NON-NLS-1$
		attribute(getReportDescriptorDTO_Source(), ecorePackage.getEString(), "source", 1); //$NON-NLS-1$
		initEClass(reportQueryDescriptorDTOEClass, ReportQueryDescriptorDTO.class, "ReportQueryDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getReportQueryDescriptorDTO_QueryUUID(), ecorePackage.getEString(), "queryUUID", 1); //$NON-NLS-1$
		attribute(getReportQueryDescriptorDTO_Name(), ecorePackage.getEString(), "name", 1); //$NON-NLS-1$
		attribute(getReportQueryDescriptorDTO_Description(), ecorePackage.getEString(), "description", 1); //$NON-NLS-1$
		attribute(getReportQueryDescriptorDTO_Shared(), ecorePackage.getEBoolean(), "shared", 1); //$NON-NLS-1$
		attribute(getReportQueryDescriptorDTO_ReportUUID(), ecorePackage.getEString(), "reportUUID", 1); //$NON-NLS-1$
		attribute(getReportQueryDescriptorDTO_FolderUUID(), ecorePackage.getEString(), "folderUUID", 1); //$NON-NLS-1$
		attribute(getReportQueryDescriptorDTO_ParameterNames(), ecorePackage.getEString(), "parameterNames", -1); //$NON-NLS-1$
		attribute(getReportQueryDescriptorDTO_ParameterValues(), ecorePackage.getEString(), "parameterValues", -1); //$NON-NLS-1$
		// The query descriptor owns its own engine descriptor as well; as a contained object has a
		// single container, one engine object cannot sit in a report and a query descriptor at
		// once.
		containment(getReportQueryDescriptorDTO_Engine(), getReportEngineDescriptorDTOFacade(), "engine", 1); //$NON-NLS-1$
		initEClass(folderDescriptorDTOEClass, FolderDescriptorDTO.class, "FolderDescriptorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getFolderDescriptorDTO_FolderUUID(), ecorePackage.getEString(), "folderUUID", 1); //$NON-NLS-1$
		attribute(getFolderDescriptorDTO_Name(), ecorePackage.getEString(), "name", 1); //$NON-NLS-1$
		attribute(getFolderDescriptorDTO_Description(), ecorePackage.getEString(), "description", 1); //$NON-NLS-1$
		attribute(getFolderDescriptorDTO_ParentUUID(), ecorePackage.getEString(), "parentUUID", 1); //$NON-NLS-1$
		attribute(getFolderDescriptorDTO_ProcessAreaUUID(), ecorePackage.getEString(), "processAreaUUID", 1); //$NON-NLS-1$
		attribute(getFolderDescriptorDTO_Shared(), ecorePackage.getEBoolean(), "shared", 1); //$NON-NLS-1$
		attribute(getFolderDescriptorDTO_System(), ecorePackage.getEBoolean(), "system", 1); //$NON-NLS-1$
		attribute(getFolderDescriptorDTO_ProjectAreaUUID(), ecorePackage.getEString(), "projectAreaUUID", 1); //$NON-NLS-1$
		initEClass(rowDTOEClass, RowDTO.class, "RowDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Unbounded and ordered, so a row keeps its values in the order they were added, each of
		// any ValueDTO subclass.
		containment(getRowDTO_Values(), getValueDTO(), "values", -1); //$NON-NLS-1$
		// Abstract, unlike FilterDTO, so a value is always one of the nine typed subclasses.
		initEClass(valueDTOEClass, ValueDTO.class, "ValueDTO", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(integerValueDTOEClass, IntegerValueDTO.class, "IntegerValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getIntegerValueDTO_Value(), ecorePackage.getEInt(), "value", 1); //$NON-NLS-1$
		initEClass(stringValueDTOEClass, StringValueDTO.class, "StringValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getStringValueDTO_Value(), ecorePackage.getEString(), "value", 1); //$NON-NLS-1$
		initEClass(booleanValueDTOEClass, BooleanValueDTO.class, "BooleanValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getBooleanValueDTO_Value(), ecorePackage.getEBoolean(), "value", 1); //$NON-NLS-1$
		initEClass(longValueDTOEClass, LongValueDTO.class, "LongValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getLongValueDTO_Value(), ecorePackage.getELong(), "value", 1); //$NON-NLS-1$
		initEClass(doubleValueDTOEClass, DoubleValueDTO.class, "DoubleValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getDoubleValueDTO_Value(), ecorePackage.getEDouble(), "value", 1); //$NON-NLS-1$
		initEClass(floatValueDTOEClass, FloatValueDTO.class, "FloatValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getFloatValueDTO_Value(), ecorePackage.getEFloat(), "value", 1); //$NON-NLS-1$
		initEClass(timestampValueDTOEClass, TimestampValueDTO.class, "TimestampValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Typed by the repository package's Timestamp data type rather than an Ecore type, which
		// is why that package must be registered before this method runs.
		attribute(getTimestampValueDTO_Value(), theRepositoryPackage.getTimestamp(), "value", 1); //$NON-NLS-1$
		initEClass(uuidValueDTOEClass, UUIDValueDTO.class, "UUIDValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getUUIDValueDTO_Value(), theRepositoryPackage.getUUID(), "value", 1); //$NON-NLS-1$
		initEClass(nullValueDTOEClass, NullValueDTO.class, "NullValueDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Not abstract, so a bare filter with no operator and no fields can be created, unlike
		// ValueDTO.
		initEClass(filterDTOEClass, FilterDTO.class, "FilterDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(logicalOperatorDTOEClass, LogicalOperatorDTO.class, "LogicalOperatorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getLogicalOperatorDTO_Operator(), ecorePackage.getEString(), "operator", 1); //$NON-NLS-1$
		// Operands are unbounded and typed by FilterDTO, so a logical operator may hold relational
		// operators, further logical operators or bare filters.
		containment(getLogicalOperatorDTO_Operands(), getFilterDTO(), "operands", -1); //$NON-NLS-1$
		initEClass(relationalOperatorDTOEClass, RelationalOperatorDTO.class, "RelationalOperatorDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getRelationalOperatorDTO_Operator(), ecorePackage.getEString(), "operator", 1); //$NON-NLS-1$
		attribute(getRelationalOperatorDTO_Field(), ecorePackage.getEString(), "field", 1); //$NON-NLS-1$
		// Values is a list of strings whatever field is compared; no typed value classes are used
		// in filters.
		attribute(getRelationalOperatorDTO_Values(), ecorePackage.getEString(), "values", -1); //$NON-NLS-1$
		initEClass(customParamsDTOEClass, CustomParamsDTO.class, "CustomParamsDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getCustomParamsDTO_Html(), ecorePackage.getEString(), "html", 1); //$NON-NLS-1$
		// The temporary query id uses the repository's UUID type, as do the UUID value and the
		// render job's id, while the other UUID-named fields here are plain strings.
		attribute(getCustomParamsDTO_TempQueryUUID(), theRepositoryPackage.getUUID(), "tempQueryUUID", 1); //$NON-NLS-1$
		attribute(getCustomParamsDTO_MissingRequired(), ecorePackage.getEBoolean(), "missingRequired", 1); //$NON-NLS-1$
		initEClass(reportRenderJobDTOEClass, ReportRenderJobDTO.class, "ReportRenderJobDTO", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		attribute(getReportRenderJobDTO_JobUUID(), theRepositoryPackage.getUUID(), "jobUUID", 1); //$NON-NLS-1$
		attribute(getReportRenderJobDTO_RequestingUserId(), ecorePackage.getEString(), "requestingUserId", 1); //$NON-NLS-1$
		attribute(getReportRenderJobDTO_Cancelled(), ecorePackage.getEBoolean(), "cancelled", 1); //$NON-NLS-1$
		attribute(getReportRenderJobDTO_ProjectAreaName(), ecorePackage.getEString(), "projectAreaName", 1); //$NON-NLS-1$
		// The job owns a full report descriptor, which in turn may own its engine descriptor, so
		// one job object carries the whole report description.
		containment(getReportRenderJobDTO_Report(), getReportDescriptorDTO(), "report", 1); //$NON-NLS-1$
		attribute(getReportRenderJobDTO_Task(), ecorePackage.getEString(), "task", 1); //$NON-NLS-1$
		// The running time is an ELong, a Java long; no unit is given in this package.
		attribute(getReportRenderJobDTO_RunningTime(), ecorePackage.getELong(), "runningTime", 1); //$NON-NLS-1$
		// Wraps the package in a resource under its namespace URI, so its classes and features can
		// be found by URI; this is the last step of initialization.
		createResource(eNS_URI);
	}

	/**
	 * Every feature is optional and unsettable (the objects keep a flag of what was set); many-valued
	 * where the upper bound is -1.
	 */
	private void attribute(EAttribute attribute, EClassifier type, String name, int upperBound) {
		// The container class is read from the owning EClass, which has one only after its
		// initEClass call, so each attribute call must follow its class's initEClass. Being
		// unique, a list attribute such as exportValues ignores a value it already holds, and
		// being stored rather than transient, the values take part in serialization.
		initEAttribute(attribute, type, name, null, 0, upperBound, attribute.getEContainingClass().getInstanceClass(), !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}

	/**
	 * The references all own their targets (the objects hold them in containment lists).
	 */
	private void containment(EReference reference, EClass type, String name, int upperBound) {
		// No opposite end is given, so the contained objects have no feature pointing back;
		// IS_COMPOSITE makes the reference a containment, proxies are not resolved, and being
		// unique, the same object is not added twice to a list reference.
		initEReference(reference, type, null, name, null, 0, upperBound, reference.getEContainingClass().getInstanceClass(), !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	}
}
