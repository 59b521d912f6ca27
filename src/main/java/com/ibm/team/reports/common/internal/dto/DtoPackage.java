/*
 * Describes the reporting DTO model as an EMF package. It carries the namespace identity, one
 * integer ID per classifier, per-class feature IDs and counts, and accessors that return the
 * EClass, EAttribute and EReference metadata, plus a factory accessor. The single package object
 * is eINSTANCE, built by DtoPackageImpl.init(), and every accessor is called on it. The nested
 * Literals interface reads each accessor once into a constant, so callers can name metadata
 * without calling through eINSTANCE. The integer IDs and the metadata objects describe the same
 * model, so adding, removing or reordering a class or feature means changing the IDs, the counts,
 * the accessors and the literals together.
 */
package com.ibm.team.reports.common.internal.dto;

import com.ibm.team.reports.common.internal.dto.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extends EPackage, so every generic EMF package operation, such as classifier lookup by name, is
 * also available on eINSTANCE. The members fall into three blocks: integer IDs and counts,
 * metadata accessors, and the Literals constants.
 */
public interface DtoPackage extends EPackage
{
	/**
	 * The name, namespace URI and prefix form the identity EMF uses for this model. EMF's package
	 * registry keys packages by namespace URI, and XML serialization writes the prefix and URI
	 * into documents, so changing them can stop existing serialized data from resolving to this
	 * package.
	 */
	public static final String eNAME = "dto"; //$NON-NLS-1$
	public static final String eNS_URI = "com.ibm.team.reports.dto"; //$NON-NLS-1$
	public static final String eNS_PREFIX = "dto"; //$NON-NLS-1$
	/**
	 * The one package object that every accessor call and every Literals constant goes through. It
	 * is created during the interface's static initialization, which the JVM runs once, on first
	 * access to a field that is not a constant variable, such as this one. Reading eNAME, eNS_URI
	 * or any int ID does not trigger it, because those are constant variables that Java inlines at
	 * their use sites.
	 */
	public static final DtoPackage eINSTANCE = DtoPackageImpl.init();
	/**
	 * Classifier IDs are unique within the package and run from 0 to 30 with no gaps, but they are
	 * not declared in numeric order: this facade at 1 comes before the descriptor at 0. In EMF a
	 * classifier ID is the classifier's index in the package's classifier list, so these numbers
	 * hold only while that list keeps the same order.
	 */
	public static final int REPORT_ENGINE_DESCRIPTOR_DTO_FACADE = 1;
	/**
	 * A feature count of 0 means the class has no structural features, inherited ones included,
	 * because EMF feature counts cover a class's full feature list. All six facade classes here
	 * have this count.
	 */
	public static final int REPORT_ENGINE_DESCRIPTOR_DTO_FACADE_FEATURE_COUNT = 0;
	/**
	 * Feature IDs restart at 0 in every class, so the same number names different features in
	 * different classes, and an ID means nothing without its class. Each _FEATURE_COUNT is one
	 * past the last ID: here TITLE_HIDDEN to SUPPORTS_ARCHIVED take 0 to 4, so the count is 4 + 1
	 * = 5.
	 */
	public static final int REPORT_ENGINE_DESCRIPTOR_DTO = 0;
	/**
	 * In EMF a feature ID is the feature's index in the class's full feature list, with supertype
	 * features first, so these numbers follow the model's feature order.
	 */
	public static final int REPORT_ENGINE_DESCRIPTOR_DTO__TITLE_HIDDEN = 0;
	public static final int REPORT_ENGINE_DESCRIPTOR_DTO__EXPORT_VALUES = 1;
	public static final int REPORT_ENGINE_DESCRIPTOR_DTO__EXPORT_LABELS = 2;
	public static final int REPORT_ENGINE_DESCRIPTOR_DTO__HAS_CUSTOM_PARAMS = 3;
	public static final int REPORT_ENGINE_DESCRIPTOR_DTO__SUPPORTS_ARCHIVED = 4;
	public static final int REPORT_ENGINE_DESCRIPTOR_DTO_FEATURE_COUNT = 5;
	/**
	 * The base parameter's NAME at 0 and DISPLAY_NAME at 1 reappear with the same numbers in the
	 * parameter and parameter-group classes below.
	 */
	public static final int REPORT_BASE_PARAMETER_DTO_FACADE = 3;
	public static final int REPORT_BASE_PARAMETER_DTO_FACADE_FEATURE_COUNT = 0;
	public static final int REPORT_BASE_PARAMETER_DTO = 2;
	public static final int REPORT_BASE_PARAMETER_DTO__NAME = 0;
	public static final int REPORT_BASE_PARAMETER_DTO__DISPLAY_NAME = 1;
	public static final int REPORT_BASE_PARAMETER_DTO_FEATURE_COUNT = 2;
	/**
	 * ReportParameterDTO's IDs 0 and 1 match the base parameter's NAME and DISPLAY_NAME, and no
	 * accessor for them is declared on this class. Its own features therefore begin at 2,
	 * consistent with EMF placing supertype features first in the ID sequence.
	 */
	public static final int REPORT_PARAMETER_DTO = 4;
	public static final int REPORT_PARAMETER_DTO__NAME = 0;
	public static final int REPORT_PARAMETER_DTO__DISPLAY_NAME = 1;
	/**
	 * KIND through SETTINGS, IDs 2 to 11, are the ten features with their own accessors further
	 * down, and all ten are attributes.
	 */
	public static final int REPORT_PARAMETER_DTO__KIND = 2;
	public static final int REPORT_PARAMETER_DTO__DEFAULT_VALUE = 3;
	public static final int REPORT_PARAMETER_DTO__REQUIRED = 4;
	public static final int REPORT_PARAMETER_DTO__CONCEALED = 5;
	public static final int REPORT_PARAMETER_DTO__FLAGS = 6;
	public static final int REPORT_PARAMETER_DTO__DISPLAY = 7;
	public static final int REPORT_PARAMETER_DTO__SORT = 8;
	public static final int REPORT_PARAMETER_DTO__VALUE_CONCEALED = 9;
	public static final int REPORT_PARAMETER_DTO__DISPLAY_HINT = 10;
	public static final int REPORT_PARAMETER_DTO__SETTINGS = 11;
	/**
	 * Twelve slots: the two shared with the base parameter plus ten of its own, with SETTINGS at
	 * 11, so 11 + 1 = 12.
	 */
	public static final int REPORT_PARAMETER_DTO_FEATURE_COUNT = 12;
	public static final int REPORT_PARAMETER_DTO_FACADE = 5;
	public static final int REPORT_PARAMETER_DTO_FACADE_FEATURE_COUNT = 0;
	/**
	 * Same layout as the parameter class: NAME and DISPLAY_NAME at 0 and 1 match the base
	 * parameter, and only PARAMETERS at 2 has its own accessor. That accessor returns an
	 * EReference, so the group holds its parameters as model objects rather than as data values.
	 */
	public static final int REPORT_PARAMETER_GROUP_DTO = 6;
	public static final int REPORT_PARAMETER_GROUP_DTO__NAME = 0;
	public static final int REPORT_PARAMETER_GROUP_DTO__DISPLAY_NAME = 1;
	public static final int REPORT_PARAMETER_GROUP_DTO__PARAMETERS = 2;
	public static final int REPORT_PARAMETER_GROUP_DTO_FEATURE_COUNT = 3;
	public static final int REPORT_PARAMETER_GROUP_DTO_FACADE = 7;
	public static final int REPORT_PARAMETER_GROUP_DTO_FACADE_FEATURE_COUNT = 0;
	/**
	 * Here the facade (9) is listed before its concrete class (8), as with the base-parameter pair
	 * at 3 and 2. For every pair from 0 to 11, each concrete class's facade has the next-higher
	 * ID.
	 */
	public static final int REPORT_PARAMETER_VALUES_DTO_FACADE = 9;
	public static final int REPORT_PARAMETER_VALUES_DTO_FACADE_FEATURE_COUNT = 0;
	public static final int REPORT_PARAMETER_VALUES_DTO = 8;
	/**
	 * PARAMETER_NAME, FLAGS, VALUES and LABELS are attributes. CHILDREN at 4 is the one
	 * EReference, so a values object can hold further model objects by reference.
	 */
	public static final int REPORT_PARAMETER_VALUES_DTO__PARAMETER_NAME = 0;
	public static final int REPORT_PARAMETER_VALUES_DTO__FLAGS = 1;
	public static final int REPORT_PARAMETER_VALUES_DTO__VALUES = 2;
	public static final int REPORT_PARAMETER_VALUES_DTO__LABELS = 3;
	public static final int REPORT_PARAMETER_VALUES_DTO__CHILDREN = 4;
	public static final int REPORT_PARAMETER_VALUES_DTO_FEATURE_COUNT = 5;
	/**
	 * GROUP_NAME at 0 is an attribute and PARAMETERS at 1 a reference, giving a count of 2. This
	 * PARAMETERS is a separate feature from the parameter group's PARAMETERS, which sits at ID 2.
	 */
	public static final int REPORT_PARAMETER_GROUP_VALUES_DTO_FACADE = 11;
	public static final int REPORT_PARAMETER_GROUP_VALUES_DTO_FACADE_FEATURE_COUNT = 0;
	public static final int REPORT_PARAMETER_GROUP_VALUES_DTO = 10;
	public static final int REPORT_PARAMETER_GROUP_VALUES_DTO__GROUP_NAME = 0;
	public static final int REPORT_PARAMETER_GROUP_VALUES_DTO__PARAMETERS = 1;
	public static final int REPORT_PARAMETER_GROUP_VALUES_DTO_FEATURE_COUNT = 2;
	/**
	 * The report descriptor uses IDs 0 to 11, and ENGINE at 5 is its only reference. The rest,
	 * including the UUID fields, the flags, RESOURCES, LOCAL_CONTENTS and SOURCE, are attributes.
	 */
	public static final int REPORT_DESCRIPTOR_DTO = 12;
	public static final int REPORT_DESCRIPTOR_DTO__NAME = 0;
	public static final int REPORT_DESCRIPTOR_DTO__DESCRIPTION = 1;
	public static final int REPORT_DESCRIPTOR_DTO__SHARED = 2;
	public static final int REPORT_DESCRIPTOR_DTO__REPORT_ID = 3;
	public static final int REPORT_DESCRIPTOR_DTO__REPORT_UUID = 4;
	public static final int REPORT_DESCRIPTOR_DTO__ENGINE = 5;
	public static final int REPORT_DESCRIPTOR_DTO__PROCESS_AREA_UUID = 6;
	public static final int REPORT_DESCRIPTOR_DTO__SUPPORTS_DATA_CACHING = 7;
	public static final int REPORT_DESCRIPTOR_DTO__RESOURCES = 8;
	public static final int REPORT_DESCRIPTOR_DTO__PROJECT_AREA_UUID = 9;
	public static final int REPORT_DESCRIPTOR_DTO__LOCAL_CONTENTS = 10;
	public static final int REPORT_DESCRIPTOR_DTO__SOURCE = 11;
	public static final int REPORT_DESCRIPTOR_DTO_FEATURE_COUNT = 12;
	/**
	 * QUERY_UUID is at 0 here, while the report descriptor puts NAME at 0, so code that walks
	 * features by ID cannot assume one layout across the descriptor classes. ENGINE at 8 is again
	 * a reference; PARAMETER_NAMES and PARAMETER_VALUES are attributes.
	 */
	public static final int REPORT_QUERY_DESCRIPTOR_DTO = 13;
	public static final int REPORT_QUERY_DESCRIPTOR_DTO__QUERY_UUID = 0;
	public static final int REPORT_QUERY_DESCRIPTOR_DTO__NAME = 1;
	public static final int REPORT_QUERY_DESCRIPTOR_DTO__DESCRIPTION = 2;
	public static final int REPORT_QUERY_DESCRIPTOR_DTO__SHARED = 3;
	public static final int REPORT_QUERY_DESCRIPTOR_DTO__REPORT_UUID = 4;
	public static final int REPORT_QUERY_DESCRIPTOR_DTO__FOLDER_UUID = 5;
	/**
	 * Parameter names and values are two separate attributes at 6 and 7, not a single map-like
	 * reference.
	 */
	public static final int REPORT_QUERY_DESCRIPTOR_DTO__PARAMETER_NAMES = 6;
	public static final int REPORT_QUERY_DESCRIPTOR_DTO__PARAMETER_VALUES = 7;
	public static final int REPORT_QUERY_DESCRIPTOR_DTO__ENGINE = 8;
	public static final int REPORT_QUERY_DESCRIPTOR_DTO_FEATURE_COUNT = 9;
	/**
	 * Folder descriptors use IDs 0 to 7, FOLDER_UUID to PROJECT_AREA_UUID. All eight are
	 * attributes, so a folder reaches no other model object through its own features.
	 */
	public static final int FOLDER_DESCRIPTOR_DTO = 14;
	public static final int FOLDER_DESCRIPTOR_DTO__FOLDER_UUID = 0;
	public static final int FOLDER_DESCRIPTOR_DTO__NAME = 1;
	public static final int FOLDER_DESCRIPTOR_DTO__DESCRIPTION = 2;
	public static final int FOLDER_DESCRIPTOR_DTO__PARENT_UUID = 3;
	public static final int FOLDER_DESCRIPTOR_DTO__PROCESS_AREA_UUID = 4;
	public static final int FOLDER_DESCRIPTOR_DTO__SHARED = 5;
	/**
	 * SYSTEM at 6 sits between SHARED and PROJECT_AREA_UUID. Because IDs are positions, inserting
	 * a feature before it would shift the following numbers and the count.
	 */
	public static final int FOLDER_DESCRIPTOR_DTO__SYSTEM = 6;
	public static final int FOLDER_DESCRIPTOR_DTO__PROJECT_AREA_UUID = 7;
	public static final int FOLDER_DESCRIPTOR_DTO_FEATURE_COUNT = 8;
	/**
	 * A row has a single reference feature, VALUES, so its cells are model objects held by
	 * reference rather than data values.
	 */
	public static final int ROW_DTO = 15;
	public static final int ROW_DTO__VALUES = 0;
	public static final int ROW_DTO_FEATURE_COUNT = 1;
	/**
	 * VALUE_DTO has no features. Each typed value class at IDs 17 to 24 has one VALUE feature at 0
	 * and a count of 1, and NULL_VALUE_DTO at 25 has a count of 0, so a null value carries no
	 * payload feature.
	 */
	public static final int VALUE_DTO = 16;
	public static final int VALUE_DTO_FEATURE_COUNT = 0;
	/**
	 * Because every typed value class numbers its VALUE feature 0, a reflective read by feature ID
	 * 0 reaches the single payload of whichever typed value object it is given.
	 */
	public static final int INTEGER_VALUE_DTO = 17;
	public static final int INTEGER_VALUE_DTO__VALUE = 0;
	public static final int INTEGER_VALUE_DTO_FEATURE_COUNT = 1;
	public static final int STRING_VALUE_DTO = 18;
	public static final int STRING_VALUE_DTO__VALUE = 0;
	public static final int STRING_VALUE_DTO_FEATURE_COUNT = 1;
	public static final int BOOLEAN_VALUE_DTO = 19;
	public static final int BOOLEAN_VALUE_DTO__VALUE = 0;
	public static final int BOOLEAN_VALUE_DTO_FEATURE_COUNT = 1;
	public static final int LONG_VALUE_DTO = 20;
	public static final int LONG_VALUE_DTO__VALUE = 0;
	public static final int LONG_VALUE_DTO_FEATURE_COUNT = 1;
	public static final int DOUBLE_VALUE_DTO = 21;
	public static final int DOUBLE_VALUE_DTO__VALUE = 0;
	public static final int DOUBLE_VALUE_DTO_FEATURE_COUNT = 1;
	public static final int FLOAT_VALUE_DTO = 22;
	public static final int FLOAT_VALUE_DTO__VALUE = 0;
	public static final int FLOAT_VALUE_DTO_FEATURE_COUNT = 1;
	public static final int TIMESTAMP_VALUE_DTO = 23;
	public static final int TIMESTAMP_VALUE_DTO__VALUE = 0;
	public static final int TIMESTAMP_VALUE_DTO_FEATURE_COUNT = 1;
	/**
	 * UUID_VALUE_DTO follows the same one-feature pattern as the numeric, string, boolean and
	 * timestamp classes before it.
	 */
	public static final int UUID_VALUE_DTO = 24;
	public static final int UUID_VALUE_DTO__VALUE = 0;
	public static final int UUID_VALUE_DTO_FEATURE_COUNT = 1;
	public static final int NULL_VALUE_DTO = 25;
	public static final int NULL_VALUE_DTO_FEATURE_COUNT = 0;
	/**
	 * FILTER_DTO declares no features, inherited or its own, so a plain filter object holds no
	 * data through the model.
	 */
	public static final int FILTER_DTO = 26;
	public static final int FILTER_DTO_FEATURE_COUNT = 0;
	/**
	 * OPERATOR at 0 is an attribute and OPERANDS at 1 a reference, so the operands are held as
	 * model objects.
	 */
	public static final int LOGICAL_OPERATOR_DTO = 27;
	public static final int LOGICAL_OPERATOR_DTO__OPERATOR = 0;
	public static final int LOGICAL_OPERATOR_DTO__OPERANDS = 1;
	public static final int LOGICAL_OPERATOR_DTO_FEATURE_COUNT = 2;
	/**
	 * OPERATOR, FIELD and VALUES are all attributes here, so the compared values are plain data,
	 * unlike the logical operator's referenced operands.
	 */
	public static final int RELATIONAL_OPERATOR_DTO = 28;
	public static final int RELATIONAL_OPERATOR_DTO__OPERATOR = 0;
	public static final int RELATIONAL_OPERATOR_DTO__FIELD = 1;
	public static final int RELATIONAL_OPERATOR_DTO__VALUES = 2;
	public static final int RELATIONAL_OPERATOR_DTO_FEATURE_COUNT = 3;
	/**
	 * Three attributes, HTML, TEMP_QUERY_UUID and MISSING_REQUIRED, numbered 0 to 2, giving a
	 * count of 3.
	 */
	public static final int CUSTOM_PARAMS_DTO = 29;
	public static final int CUSTOM_PARAMS_DTO__HTML = 0;
	public static final int CUSTOM_PARAMS_DTO__TEMP_QUERY_UUID = 1;
	public static final int CUSTOM_PARAMS_DTO__MISSING_REQUIRED = 2;
	public static final int CUSTOM_PARAMS_DTO_FEATURE_COUNT = 3;
	/**
	 * The render job uses IDs 0 to 6. REPORT at 4 is its only reference; the other six, including
	 * CANCELLED and RUNNING_TIME, are attributes.
	 */
	public static final int REPORT_RENDER_JOB_DTO = 30;
	public static final int REPORT_RENDER_JOB_DTO__JOB_UUID = 0;
	public static final int REPORT_RENDER_JOB_DTO__REQUESTING_USER_ID = 1;
	public static final int REPORT_RENDER_JOB_DTO__CANCELLED = 2;
	public static final int REPORT_RENDER_JOB_DTO__PROJECT_AREA_NAME = 3;
	public static final int REPORT_RENDER_JOB_DTO__REPORT = 4;
	public static final int REPORT_RENDER_JOB_DTO__TASK = 5;
	public static final int REPORT_RENDER_JOB_DTO__RUNNING_TIME = 6;
	public static final int REPORT_RENDER_JOB_DTO_FEATURE_COUNT = 7;

	/**
	 * Each accessor returns a metadata object taken from eINSTANCE. The return type shows how a
	 * feature is stored: EAttribute for data values, EReference for links to other model objects.
	 * These objects are what EMF's reflective eGet, eSet and eIsSet take, as an alternative to the
	 * integer IDs.
	 */
	public EClass getReportEngineDescriptorDTO();
	public EAttribute getReportEngineDescriptorDTO_TitleHidden();
	public EAttribute getReportEngineDescriptorDTO_ExportValues();
	public EAttribute getReportEngineDescriptorDTO_ExportLabels();
	public EAttribute getReportEngineDescriptorDTO_HasCustomParams();
	public EAttribute getReportEngineDescriptorDTO_SupportsArchived();
	/**
	 * Facade accessors return only an EClass, matching their zero feature counts.
	 */
	public EClass getReportEngineDescriptorDTOFacade();
	/**
	 * Name and DisplayName accessors are declared only on the base parameter. The parameter and
	 * group classes use those same features at IDs 0 and 1 and declare no copies.
	 */
	public EClass getReportBaseParameterDTO();
	public EAttribute getReportBaseParameterDTO_Name();
	public EAttribute getReportBaseParameterDTO_DisplayName();
	public EClass getReportBaseParameterDTOFacade();
	/**
	 * The ten attribute accessors from Kind to Settings line up with feature IDs 2 to 11 of
	 * REPORT_PARAMETER_DTO.
	 */
	public EClass getReportParameterDTO();
	public EAttribute getReportParameterDTO_Kind();
	public EAttribute getReportParameterDTO_DefaultValue();
	public EAttribute getReportParameterDTO_Required();
	public EAttribute getReportParameterDTO_Concealed();
	public EAttribute getReportParameterDTO_Flags();
	public EAttribute getReportParameterDTO_Display();
	public EAttribute getReportParameterDTO_Sort();
	public EAttribute getReportParameterDTO_ValueConcealed();
	public EAttribute getReportParameterDTO_DisplayHint();
	public EAttribute getReportParameterDTO_Settings();
	public EClass getReportParameterDTOFacade();
	public EClass getReportParameterGroupDTO();
	/**
	 * Returned as an EReference; the group-values class below has its own Parameters reference,
	 * which is a different feature on a different class.
	 */
	public EReference getReportParameterGroupDTO_Parameters();
	public EClass getReportParameterGroupDTOFacade();
	public EClass getReportParameterValuesDTO();
	public EAttribute getReportParameterValuesDTO_ParameterName();
	public EAttribute getReportParameterValuesDTO_Flags();
	public EAttribute getReportParameterValuesDTO_Values();
	public EAttribute getReportParameterValuesDTO_Labels();
	/**
	 * Children is the only EReference among this class's five features.
	 */
	public EReference getReportParameterValuesDTO_Children();
	public EClass getReportParameterValuesDTOFacade();
	public EClass getReportParameterGroupValuesDTO();
	public EAttribute getReportParameterGroupValuesDTO_GroupName();
	public EReference getReportParameterGroupValuesDTO_Parameters();
	public EClass getReportParameterGroupValuesDTOFacade();
	/**
	 * The descriptor accessors follow the declared feature order, Name at 0 through Source at 11.
	 */
	public EClass getReportDescriptorDTO();
	public EAttribute getReportDescriptorDTO_Name();
	public EAttribute getReportDescriptorDTO_Description();
	public EAttribute getReportDescriptorDTO_Shared();
	public EAttribute getReportDescriptorDTO_ReportId();
	public EAttribute getReportDescriptorDTO_ReportUUID();
	/**
	 * Engine is the one EReference in this class, at ID 5; the query descriptor's Engine below is
	 * a separate reference at ID 8.
	 */
	public EReference getReportDescriptorDTO_Engine();
	public EAttribute getReportDescriptorDTO_ProcessAreaUUID();
	public EAttribute getReportDescriptorDTO_SupportsDataCaching();
	public EAttribute getReportDescriptorDTO_Resources();
	public EAttribute getReportDescriptorDTO_ProjectAreaUUID();
	public EAttribute getReportDescriptorDTO_LocalContents();
	public EAttribute getReportDescriptorDTO_Source();
	/**
	 * QueryUUID is listed first here, matching its feature ID 0.
	 */
	public EClass getReportQueryDescriptorDTO();
	public EAttribute getReportQueryDescriptorDTO_QueryUUID();
	public EAttribute getReportQueryDescriptorDTO_Name();
	public EAttribute getReportQueryDescriptorDTO_Description();
	public EAttribute getReportQueryDescriptorDTO_Shared();
	public EAttribute getReportQueryDescriptorDTO_ReportUUID();
	public EAttribute getReportQueryDescriptorDTO_FolderUUID();
	public EAttribute getReportQueryDescriptorDTO_ParameterNames();
	public EAttribute getReportQueryDescriptorDTO_ParameterValues();
	public EReference getReportQueryDescriptorDTO_Engine();
	/**
	 * Every folder accessor returns an EAttribute, matching the eight attribute features numbered
	 * 0 to 7.
	 */
	public EClass getFolderDescriptorDTO();
	public EAttribute getFolderDescriptorDTO_FolderUUID();
	public EAttribute getFolderDescriptorDTO_Name();
	public EAttribute getFolderDescriptorDTO_Description();
	public EAttribute getFolderDescriptorDTO_ParentUUID();
	public EAttribute getFolderDescriptorDTO_ProcessAreaUUID();
	public EAttribute getFolderDescriptorDTO_Shared();
	public EAttribute getFolderDescriptorDTO_System();
	public EAttribute getFolderDescriptorDTO_ProjectAreaUUID();
	/**
	 * Of the row and value accessors, only the row's Values returns an EReference; each typed
	 * value class contributes one EAttribute accessor.
	 */
	public EClass getRowDTO();
	public EReference getRowDTO_Values();
	/**
	 * ValueDTO, NullValueDTO and FilterDTO get only an EClass accessor, because they have no
	 * features.
	 */
	public EClass getValueDTO();
	public EClass getIntegerValueDTO();
	public EAttribute getIntegerValueDTO_Value();
	public EClass getStringValueDTO();
	public EAttribute getStringValueDTO_Value();
	public EClass getBooleanValueDTO();
	public EAttribute getBooleanValueDTO_Value();
	public EClass getLongValueDTO();
	public EAttribute getLongValueDTO_Value();
	public EClass getDoubleValueDTO();
	public EAttribute getDoubleValueDTO_Value();
	public EClass getFloatValueDTO();
	public EAttribute getFloatValueDTO_Value();
	public EClass getTimestampValueDTO();
	public EAttribute getTimestampValueDTO_Value();
	public EClass getUUIDValueDTO();
	public EAttribute getUUIDValueDTO_Value();
	public EClass getNullValueDTO();
	public EClass getFilterDTO();
	/**
	 * The operator accessors come in the same order as feature IDs: Operator, then Operands or
	 * Field and Values.
	 */
	public EClass getLogicalOperatorDTO();
	public EAttribute getLogicalOperatorDTO_Operator();
	public EReference getLogicalOperatorDTO_Operands();
	public EClass getRelationalOperatorDTO();
	public EAttribute getRelationalOperatorDTO_Operator();
	public EAttribute getRelationalOperatorDTO_Field();
	/**
	 * This Values is an EAttribute, while RowDTO_Values above is an EReference, so two features
	 * with the same name are held in different ways; both are EStructuralFeature if they need to
	 * be handled alike.
	 */
	public EAttribute getRelationalOperatorDTO_Values();
	/**
	 * The custom-params accessors are all EAttribute, one per feature ID 0 to 2.
	 */
	public EClass getCustomParamsDTO();
	public EAttribute getCustomParamsDTO_Html();
	public EAttribute getCustomParamsDTO_TempQueryUUID();
	public EAttribute getCustomParamsDTO_MissingRequired();
	/**
	 * Report is the only EReference among the render job accessors, at feature ID 4.
	 */
	public EClass getReportRenderJobDTO();
	public EAttribute getReportRenderJobDTO_JobUUID();
	public EAttribute getReportRenderJobDTO_RequestingUserId();
	public EAttribute getReportRenderJobDTO_Cancelled();
	public EAttribute getReportRenderJobDTO_ProjectAreaName();
	public EReference getReportRenderJobDTO_Report();
	public EAttribute getReportRenderJobDTO_Task();
	public EAttribute getReportRenderJobDTO_RunningTime();
	/**
	 * Returns the DtoFactory paired with this package, the usual EMF way to create instances of
	 * the model's classes.
	 */
	public DtoFactory getDtoFactory();

	/**
	 * Each constant is set once, when Literals is first initialized, by calling the matching
	 * accessor on DtoPackage.eINSTANCE. That read forces DtoPackage's own initialization first, so
	 * eINSTANCE is already built before any constant is filled in. A constant is whatever object
	 * its accessor returned at that moment, and as a static final field it is never reassigned.
	 */
	public interface Literals
	{
		/**
		 * The names mirror the integer constants of the outer interface but hold metadata objects.
		 * Inside Literals the simple name REPORT_ENGINE_DESCRIPTOR_DTO means this EClass,
		 * shadowing the outer int 0, so code here must qualify the name to reach the number.
		 */
		public static final EClass REPORT_ENGINE_DESCRIPTOR_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportEngineDescriptorDTO();
		public static final EAttribute REPORT_ENGINE_DESCRIPTOR_DTO__TITLE_HIDDEN = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportEngineDescriptorDTO_TitleHidden();
		public static final EAttribute REPORT_ENGINE_DESCRIPTOR_DTO__EXPORT_VALUES = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportEngineDescriptorDTO_ExportValues();
		public static final EAttribute REPORT_ENGINE_DESCRIPTOR_DTO__EXPORT_LABELS = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportEngineDescriptorDTO_ExportLabels();
		public static final EAttribute REPORT_ENGINE_DESCRIPTOR_DTO__HAS_CUSTOM_PARAMS = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportEngineDescriptorDTO_HasCustomParams();
		public static final EAttribute REPORT_ENGINE_DESCRIPTOR_DTO__SUPPORTS_ARCHIVED = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportEngineDescriptorDTO_SupportsArchived();
		public static final EClass REPORT_ENGINE_DESCRIPTOR_DTO_FACADE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportEngineDescriptorDTOFacade();
		public static final EClass REPORT_BASE_PARAMETER_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportBaseParameterDTO();
		public static final EAttribute REPORT_BASE_PARAMETER_DTO__NAME = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportBaseParameterDTO_Name();
		public static final EAttribute REPORT_BASE_PARAMETER_DTO__DISPLAY_NAME = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportBaseParameterDTO_DisplayName();
		public static final EClass REPORT_BASE_PARAMETER_DTO_FACADE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportBaseParameterDTOFacade();
		/**
		 * No NAME or DISPLAY_NAME literal follows for the parameter class; those features appear
		 * once, under REPORT_BASE_PARAMETER_DTO.
		 */
		public static final EClass REPORT_PARAMETER_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO();
		public static final EAttribute REPORT_PARAMETER_DTO__KIND = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO_Kind();
		public static final EAttribute REPORT_PARAMETER_DTO__DEFAULT_VALUE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO_DefaultValue();
		public static final EAttribute REPORT_PARAMETER_DTO__REQUIRED = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO_Required();
		public static final EAttribute REPORT_PARAMETER_DTO__CONCEALED = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO_Concealed();
		public static final EAttribute REPORT_PARAMETER_DTO__FLAGS = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO_Flags();
		public static final EAttribute REPORT_PARAMETER_DTO__DISPLAY = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO_Display();
		public static final EAttribute REPORT_PARAMETER_DTO__SORT = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO_Sort();
		public static final EAttribute REPORT_PARAMETER_DTO__VALUE_CONCEALED = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO_ValueConcealed();
		public static final EAttribute REPORT_PARAMETER_DTO__DISPLAY_HINT = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO_DisplayHint();
		public static final EAttribute REPORT_PARAMETER_DTO__SETTINGS = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTO_Settings();
		public static final EClass REPORT_PARAMETER_DTO_FACADE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterDTOFacade();
		public static final EClass REPORT_PARAMETER_GROUP_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterGroupDTO();
		public static final EReference REPORT_PARAMETER_GROUP_DTO__PARAMETERS = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterGroupDTO_Parameters();
		public static final EClass REPORT_PARAMETER_GROUP_DTO_FACADE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterGroupDTOFacade();
		/**
		 * The values class's literals keep the accessor types: four EAttribute constants and
		 * CHILDREN as an EReference.
		 */
		public static final EClass REPORT_PARAMETER_VALUES_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterValuesDTO();
		public static final EAttribute REPORT_PARAMETER_VALUES_DTO__PARAMETER_NAME = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterValuesDTO_ParameterName();
		public static final EAttribute REPORT_PARAMETER_VALUES_DTO__FLAGS = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterValuesDTO_Flags();
		public static final EAttribute REPORT_PARAMETER_VALUES_DTO__VALUES = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterValuesDTO_Values();
		public static final EAttribute REPORT_PARAMETER_VALUES_DTO__LABELS = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterValuesDTO_Labels();
		public static final EReference REPORT_PARAMETER_VALUES_DTO__CHILDREN = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterValuesDTO_Children();
		public static final EClass REPORT_PARAMETER_VALUES_DTO_FACADE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterValuesDTOFacade();
		public static final EClass REPORT_PARAMETER_GROUP_VALUES_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterGroupValuesDTO();
		public static final EAttribute REPORT_PARAMETER_GROUP_VALUES_DTO__GROUP_NAME = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterGroupValuesDTO_GroupName();
		public static final EReference REPORT_PARAMETER_GROUP_VALUES_DTO__PARAMETERS = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterGroupValuesDTO_Parameters();
		public static final EClass REPORT_PARAMETER_GROUP_VALUES_DTO_FACADE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportParameterGroupValuesDTOFacade();
		public static final EClass REPORT_DESCRIPTOR_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__NAME = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_Name();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__DESCRIPTION = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_Description();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__SHARED = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_Shared();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__REPORT_ID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_ReportId();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__REPORT_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_ReportUUID();
		public static final EReference REPORT_DESCRIPTOR_DTO__ENGINE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_Engine();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__PROCESS_AREA_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_ProcessAreaUUID();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__SUPPORTS_DATA_CACHING = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_SupportsDataCaching();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__RESOURCES = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_Resources();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__PROJECT_AREA_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_ProjectAreaUUID();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__LOCAL_CONTENTS = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_LocalContents();
		public static final EAttribute REPORT_DESCRIPTOR_DTO__SOURCE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportDescriptorDTO_Source();
		/**
		 * Literals follow each class's feature-ID order, so QUERY_UUID comes first for the query
		 * descriptor, as in the outer constants.
		 */
		public static final EClass REPORT_QUERY_DESCRIPTOR_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportQueryDescriptorDTO();
		public static final EAttribute REPORT_QUERY_DESCRIPTOR_DTO__QUERY_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportQueryDescriptorDTO_QueryUUID();
		public static final EAttribute REPORT_QUERY_DESCRIPTOR_DTO__NAME = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportQueryDescriptorDTO_Name();
		public static final EAttribute REPORT_QUERY_DESCRIPTOR_DTO__DESCRIPTION = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportQueryDescriptorDTO_Description();
		public static final EAttribute REPORT_QUERY_DESCRIPTOR_DTO__SHARED = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportQueryDescriptorDTO_Shared();
		public static final EAttribute REPORT_QUERY_DESCRIPTOR_DTO__REPORT_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportQueryDescriptorDTO_ReportUUID();
		public static final EAttribute REPORT_QUERY_DESCRIPTOR_DTO__FOLDER_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportQueryDescriptorDTO_FolderUUID();
		public static final EAttribute REPORT_QUERY_DESCRIPTOR_DTO__PARAMETER_NAMES = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportQueryDescriptorDTO_ParameterNames();
		public static final EAttribute REPORT_QUERY_DESCRIPTOR_DTO__PARAMETER_VALUES = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportQueryDescriptorDTO_ParameterValues();
		public static final EReference REPORT_QUERY_DESCRIPTOR_DTO__ENGINE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportQueryDescriptorDTO_Engine();
		public static final EClass FOLDER_DESCRIPTOR_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFolderDescriptorDTO();
		public static final EAttribute FOLDER_DESCRIPTOR_DTO__FOLDER_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFolderDescriptorDTO_FolderUUID();
		public static final EAttribute FOLDER_DESCRIPTOR_DTO__NAME = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFolderDescriptorDTO_Name();
		public static final EAttribute FOLDER_DESCRIPTOR_DTO__DESCRIPTION = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFolderDescriptorDTO_Description();
		public static final EAttribute FOLDER_DESCRIPTOR_DTO__PARENT_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFolderDescriptorDTO_ParentUUID();
		public static final EAttribute FOLDER_DESCRIPTOR_DTO__PROCESS_AREA_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFolderDescriptorDTO_ProcessAreaUUID();
		public static final EAttribute FOLDER_DESCRIPTOR_DTO__SHARED = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFolderDescriptorDTO_Shared();
		public static final EAttribute FOLDER_DESCRIPTOR_DTO__SYSTEM = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFolderDescriptorDTO_System();
		public static final EAttribute FOLDER_DESCRIPTOR_DTO__PROJECT_AREA_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFolderDescriptorDTO_ProjectAreaUUID();
		/**
		 * ROW_DTO__VALUES is typed EReference and RELATIONAL_OPERATOR_DTO__VALUES further down is
		 * typed EAttribute, matching their accessors.
		 */
		public static final EClass ROW_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getRowDTO();
		public static final EReference ROW_DTO__VALUES = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getRowDTO_Values();
		public static final EClass VALUE_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getValueDTO();
		public static final EClass INTEGER_VALUE_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getIntegerValueDTO();
		public static final EAttribute INTEGER_VALUE_DTO__VALUE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getIntegerValueDTO_Value();
		public static final EClass STRING_VALUE_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getStringValueDTO();
		public static final EAttribute STRING_VALUE_DTO__VALUE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getStringValueDTO_Value();
		public static final EClass BOOLEAN_VALUE_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getBooleanValueDTO();
		public static final EAttribute BOOLEAN_VALUE_DTO__VALUE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getBooleanValueDTO_Value();
		public static final EClass LONG_VALUE_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getLongValueDTO();
		public static final EAttribute LONG_VALUE_DTO__VALUE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getLongValueDTO_Value();
		public static final EClass DOUBLE_VALUE_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getDoubleValueDTO();
		public static final EAttribute DOUBLE_VALUE_DTO__VALUE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getDoubleValueDTO_Value();
		public static final EClass FLOAT_VALUE_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFloatValueDTO();
		public static final EAttribute FLOAT_VALUE_DTO__VALUE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFloatValueDTO_Value();
		public static final EClass TIMESTAMP_VALUE_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getTimestampValueDTO();
		public static final EAttribute TIMESTAMP_VALUE_DTO__VALUE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getTimestampValueDTO_Value();
		public static final EClass UUID_VALUE_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getUUIDValueDTO();
		public static final EAttribute UUID_VALUE_DTO__VALUE = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getUUIDValueDTO_Value();
		/**
		 * Classes without features, such as the null value and the filter, get only their EClass
		 * constant.
		 */
		public static final EClass NULL_VALUE_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getNullValueDTO();
		public static final EClass FILTER_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getFilterDTO();
		public static final EClass LOGICAL_OPERATOR_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getLogicalOperatorDTO();
		public static final EAttribute LOGICAL_OPERATOR_DTO__OPERATOR = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getLogicalOperatorDTO_Operator();
		public static final EReference LOGICAL_OPERATOR_DTO__OPERANDS = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getLogicalOperatorDTO_Operands();
		public static final EClass RELATIONAL_OPERATOR_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getRelationalOperatorDTO();
		public static final EAttribute RELATIONAL_OPERATOR_DTO__OPERATOR = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getRelationalOperatorDTO_Operator();
		public static final EAttribute RELATIONAL_OPERATOR_DTO__FIELD = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getRelationalOperatorDTO_Field();
		public static final EAttribute RELATIONAL_OPERATOR_DTO__VALUES = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getRelationalOperatorDTO_Values();
		/**
		 * The custom-params literals mirror the three attributes and their IDs 0 to 2.
		 */
		public static final EClass CUSTOM_PARAMS_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getCustomParamsDTO();
		public static final EAttribute CUSTOM_PARAMS_DTO__HTML = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getCustomParamsDTO_Html();
		public static final EAttribute CUSTOM_PARAMS_DTO__TEMP_QUERY_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getCustomParamsDTO_TempQueryUUID();
		public static final EAttribute CUSTOM_PARAMS_DTO__MISSING_REQUIRED = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getCustomParamsDTO_MissingRequired();
		/**
		 * The render job block ends the list. Its seven feature constants line up with IDs 0 to 6
		 * and REPORT_RENDER_JOB_DTO_FEATURE_COUNT of 7.
		 */
		public static final EClass REPORT_RENDER_JOB_DTO = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportRenderJobDTO();
		public static final EAttribute REPORT_RENDER_JOB_DTO__JOB_UUID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportRenderJobDTO_JobUUID();
		public static final EAttribute REPORT_RENDER_JOB_DTO__REQUESTING_USER_ID = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportRenderJobDTO_RequestingUserId();
		public static final EAttribute REPORT_RENDER_JOB_DTO__CANCELLED = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportRenderJobDTO_Cancelled();
		public static final EAttribute REPORT_RENDER_JOB_DTO__PROJECT_AREA_NAME = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportRenderJobDTO_ProjectAreaName();
		public static final EReference REPORT_RENDER_JOB_DTO__REPORT = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportRenderJobDTO_Report();
		public static final EAttribute REPORT_RENDER_JOB_DTO__TASK = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportRenderJobDTO_Task();
		public static final EAttribute REPORT_RENDER_JOB_DTO__RUNNING_TIME = com.ibm.team.reports.common.internal.dto.DtoPackage.eINSTANCE.getReportRenderJobDTO_RunningTime();
	}
}
