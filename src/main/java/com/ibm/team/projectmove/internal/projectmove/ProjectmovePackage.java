/*
 * Declares the metamodel of the project-move model as one EMF EPackage. Each modeled class and
 * enum gets an int classifier id, each structural feature gets an int id inside its class, and
 * each class gets a feature count. The live metadata objects come from eINSTANCE, whose getters
 * return the EClass, EAttribute, EReference and EEnum for each of those ids. The nested Literals
 * interface holds the same objects in constants. Code that switches on the int ids depends on them
 * matching the feature order of the classes built by ProjectmovePackageImpl.init().
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.projectmove.internal.projectmove.impl.ProjectmovePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extends EPackage, so the package also answers the generic EMF lookups (such as getEClassifier by
 * name) besides the typed getters declared here.
 */
public interface ProjectmovePackage extends EPackage {
	/**
	 * Package name reported by the EPackage; eNS_PREFIX below has the same value, but the two are
	 * separate constants and may be changed independently.
	 */
	String eNAME = "projectmove";
	/**
	 * Namespace identifier for the package. It is a plain string, not a resolvable location, and
	 * serialized instances and registry lookups are keyed by it, so changing it makes this package
	 * a different namespace.
	 */
	String eNS_URI = "com.ibm.team.projectmove";
	String eNS_PREFIX = "projectmove";
	/**
	 * Initialized when the interface is first loaded, by calling ProjectmovePackageImpl.init().
	 * Any access to a constant that reads eINSTANCE, including every constant in Literals, runs
	 * that initialization first. The int constants below are compile-time constants and do not
	 * trigger it.
	 */
	ProjectmovePackage eINSTANCE = ProjectmovePackageImpl.init();

	/**
	 * Classifier ids run from 0 to 33 in declaration order: classes take 0 through 28 and the
	 * enums take 29 through 33. An id is the position of the classifier in the package, so
	 * inserting a class renumbers every classifier after it.
	 */
	int URL_MAPPING = 0;
	/**
	 * Feature ids 0 through 16 are the same inherited block, with the same names, in every class
	 * whose count goes beyond 4: state id, item id, origin, immutable, context id, modified,
	 * modified by, working copy, the eight extension maps, and predecessor. A class's own features
	 * start at 17.
	 */
	int URL_MAPPING__STATE_ID = 0;
	int URL_MAPPING__ITEM_ID = 1;
	int URL_MAPPING__ORIGIN = 2;
	int URL_MAPPING__IMMUTABLE = 3;
	int URL_MAPPING__CONTEXT_ID = 4;
	int URL_MAPPING__MODIFIED = 5;
	int URL_MAPPING__MODIFIED_BY = 6;
	int URL_MAPPING__WORKING_COPY = 7;
	int URL_MAPPING__STRING_EXTENSIONS = 8;
	int URL_MAPPING__INT_EXTENSIONS = 9;
	int URL_MAPPING__BOOLEAN_EXTENSIONS = 10;
	int URL_MAPPING__TIMESTAMP_EXTENSIONS = 11;
	int URL_MAPPING__LONG_EXTENSIONS = 12;
	int URL_MAPPING__LARGE_STRING_EXTENSIONS = 13;
	int URL_MAPPING__MEDIUM_STRING_EXTENSIONS = 14;
	int URL_MAPPING__BIG_DECIMAL_EXTENSIONS = 15;
	int URL_MAPPING__PREDECESSOR = 16;
	/**
	 * URL_MAPPING declares target before source (17, then 18). PROJECT_MOVE_STATUS uses the
	 * opposite order for its repository URLs, so the two blocks cannot be mapped onto each other
	 * by offset.
	 */
	int URL_MAPPING__TARGET_URL = 17;
	int URL_MAPPING__SOURCE_URL = 18;
	/**
	 * This feature is an EReference (see getURLMapping_ProjectMoveStatus), not an attribute, even
	 * though it shares the id range with attributes.
	 */
	int URL_MAPPING__PROJECT_MOVE_STATUS = 19;
	/**
	 * Each FEATURE_COUNT is the highest feature id of its class plus one. Here the ids 0 through
	 * 19 give 20. Adding a feature means appending an id and raising this count together.
	 */
	int URL_MAPPING_FEATURE_COUNT = 20;

	/**
	 * Handle classes carry only the first four inherited features, ids 0 through 3, so their count
	 * is 4. The same ids mean the same features as in the full class, which lets handle and item
	 * code share ids 0 to 3.
	 */
	int URL_MAPPING_HANDLE = 1;
	int URL_MAPPING_HANDLE__STATE_ID = 0;
	int URL_MAPPING_HANDLE__ITEM_ID = 1;
	int URL_MAPPING_HANDLE__ORIGIN = 2;
	int URL_MAPPING_HANDLE__IMMUTABLE = 3;
	int URL_MAPPING_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Facade classes here declare no features at all, so their count is 0. They still take a
	 * classifier id, which keeps the numbering of later classifiers dependent on them.
	 */
	int URL_MAPPING_HANDLE_FACADE = 2;
	int URL_MAPPING_HANDLE_FACADE_FEATURE_COUNT = 0;

	int URL_MAPPING_FACADE = 3;
	int URL_MAPPING_FACADE_FEATURE_COUNT = 0;

	/**
	 * The largest class in the package: 17 inherited features plus 8 of its own, ids 17 through
	 * 24, giving a count of 25.
	 */
	int PROJECT_MOVE_STATUS = 4;
	int PROJECT_MOVE_STATUS__STATE_ID = 0;
	int PROJECT_MOVE_STATUS__ITEM_ID = 1;
	int PROJECT_MOVE_STATUS__ORIGIN = 2;
	int PROJECT_MOVE_STATUS__IMMUTABLE = 3;
	int PROJECT_MOVE_STATUS__CONTEXT_ID = 4;
	int PROJECT_MOVE_STATUS__MODIFIED = 5;
	int PROJECT_MOVE_STATUS__MODIFIED_BY = 6;
	int PROJECT_MOVE_STATUS__WORKING_COPY = 7;
	int PROJECT_MOVE_STATUS__STRING_EXTENSIONS = 8;
	int PROJECT_MOVE_STATUS__INT_EXTENSIONS = 9;
	int PROJECT_MOVE_STATUS__BOOLEAN_EXTENSIONS = 10;
	int PROJECT_MOVE_STATUS__TIMESTAMP_EXTENSIONS = 11;
	int PROJECT_MOVE_STATUS__LONG_EXTENSIONS = 12;
	int PROJECT_MOVE_STATUS__LARGE_STRING_EXTENSIONS = 13;
	int PROJECT_MOVE_STATUS__MEDIUM_STRING_EXTENSIONS = 14;
	int PROJECT_MOVE_STATUS__BIG_DECIMAL_EXTENSIONS = 15;
	int PROJECT_MOVE_STATUS__PREDECESSOR = 16;
	/**
	 * Source comes before target here (17, then 18), unlike URL_MAPPING.
	 */
	int PROJECT_MOVE_STATUS__SOURCE_REPOSITORY_URL = 17;
	int PROJECT_MOVE_STATUS__TARGET_REPOSITORY_URL = 18;
	int PROJECT_MOVE_STATUS__END_POINT = 19;
	/**
	 * PROJECTS_MOVED and STACK_TRACES are EReferences. SOURCE_REPOSITORY_URL,
	 * TARGET_REPOSITORY_URL, END_POINT, TYPE, PHASE and STATE are EAttributes, as the getter
	 * return types below show.
	 */
	int PROJECT_MOVE_STATUS__PROJECTS_MOVED = 20;
	int PROJECT_MOVE_STATUS__TYPE = 21;
	int PROJECT_MOVE_STATUS__PHASE = 22;
	int PROJECT_MOVE_STATUS__STATE = 23;
	int PROJECT_MOVE_STATUS__STACK_TRACES = 24;
	int PROJECT_MOVE_STATUS_FEATURE_COUNT = 25;

	/**
	 * Same four-feature handle layout as URL_MAPPING_HANDLE, with ids 0 through 3 and a count of
	 * 4.
	 */
	int PROJECT_MOVE_STATUS_HANDLE = 5;
	int PROJECT_MOVE_STATUS_HANDLE__STATE_ID = 0;
	int PROJECT_MOVE_STATUS_HANDLE__ITEM_ID = 1;
	int PROJECT_MOVE_STATUS_HANDLE__ORIGIN = 2;
	int PROJECT_MOVE_STATUS_HANDLE__IMMUTABLE = 3;
	int PROJECT_MOVE_STATUS_HANDLE_FEATURE_COUNT = 4;

	int PROJECT_MOVE_STATUS_HANDLE_FACADE = 6;
	int PROJECT_MOVE_STATUS_HANDLE_FACADE_FEATURE_COUNT = 0;

	int PROJECT_MOVE_STATUS_FACADE = 7;
	int PROJECT_MOVE_STATUS_FACADE_FEATURE_COUNT = 0;

	/**
	 * PROJECT_INFO does not use the inherited item block. Its ids start with INTERNAL_ID at 0,
	 * then URL and ITEM, giving a count of 3. ITEM_RESOLUTION and STACK_TRACE follow the same
	 * three-feature pattern.
	 */
	int PROJECT_INFO = 8;
	int PROJECT_INFO__INTERNAL_ID = 0;
	int PROJECT_INFO__URL = 1;
	/**
	 * ITEM is an EReference (getProjectInfo_Item), while URL is an attribute.
	 */
	int PROJECT_INFO__ITEM = 2;
	int PROJECT_INFO_FEATURE_COUNT = 3;

	/**
	 * The component descriptor and data descriptor both put COMPONENT_ID at 17. The data
	 * descriptor then inserts MARKER at 18, which moves its PROJECT_MOVE_STATUS reference to 19
	 * instead of 18.
	 */
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR = 9;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__STATE_ID = 0;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__ITEM_ID = 1;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__ORIGIN = 2;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__IMMUTABLE = 3;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__CONTEXT_ID = 4;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__MODIFIED = 5;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__MODIFIED_BY = 6;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__WORKING_COPY = 7;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__STRING_EXTENSIONS = 8;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__INT_EXTENSIONS = 9;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__LONG_EXTENSIONS = 12;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__PREDECESSOR = 16;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__COMPONENT_ID = 17;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR__PROJECT_MOVE_STATUS = 18;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR_FEATURE_COUNT = 19;

	/**
	 * The component descriptor, data descriptor, copied-states and processed-count classes each
	 * have a handle class but no facade classes.
	 */
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR_HANDLE = 10;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR_HANDLE__STATE_ID = 0;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR_HANDLE__ITEM_ID = 1;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR_HANDLE__ORIGIN = 2;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR_HANDLE__IMMUTABLE = 3;
	int PROJECT_MOVE_COMPONENT_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;

	int PROJECT_MOVE_DATA_DESCRIPTOR = 11;
	int PROJECT_MOVE_DATA_DESCRIPTOR__STATE_ID = 0;
	int PROJECT_MOVE_DATA_DESCRIPTOR__ITEM_ID = 1;
	int PROJECT_MOVE_DATA_DESCRIPTOR__ORIGIN = 2;
	int PROJECT_MOVE_DATA_DESCRIPTOR__IMMUTABLE = 3;
	int PROJECT_MOVE_DATA_DESCRIPTOR__CONTEXT_ID = 4;
	int PROJECT_MOVE_DATA_DESCRIPTOR__MODIFIED = 5;
	int PROJECT_MOVE_DATA_DESCRIPTOR__MODIFIED_BY = 6;
	int PROJECT_MOVE_DATA_DESCRIPTOR__WORKING_COPY = 7;
	int PROJECT_MOVE_DATA_DESCRIPTOR__STRING_EXTENSIONS = 8;
	int PROJECT_MOVE_DATA_DESCRIPTOR__INT_EXTENSIONS = 9;
	int PROJECT_MOVE_DATA_DESCRIPTOR__BOOLEAN_EXTENSIONS = 10;
	int PROJECT_MOVE_DATA_DESCRIPTOR__TIMESTAMP_EXTENSIONS = 11;
	int PROJECT_MOVE_DATA_DESCRIPTOR__LONG_EXTENSIONS = 12;
	int PROJECT_MOVE_DATA_DESCRIPTOR__LARGE_STRING_EXTENSIONS = 13;
	int PROJECT_MOVE_DATA_DESCRIPTOR__MEDIUM_STRING_EXTENSIONS = 14;
	int PROJECT_MOVE_DATA_DESCRIPTOR__BIG_DECIMAL_EXTENSIONS = 15;
	int PROJECT_MOVE_DATA_DESCRIPTOR__PREDECESSOR = 16;
	int PROJECT_MOVE_DATA_DESCRIPTOR__COMPONENT_ID = 17;
	/**
	 * MARKER exists only on the data descriptor. This is why
	 * PROJECT_MOVE_DATA_DESCRIPTOR_FEATURE_COUNT is 20, one more than the component descriptor's
	 * 19.
	 */
	int PROJECT_MOVE_DATA_DESCRIPTOR__MARKER = 18;
	int PROJECT_MOVE_DATA_DESCRIPTOR__PROJECT_MOVE_STATUS = 19;
	int PROJECT_MOVE_DATA_DESCRIPTOR_FEATURE_COUNT = 20;

	int PROJECT_MOVE_DATA_DESCRIPTOR_HANDLE = 12;
	int PROJECT_MOVE_DATA_DESCRIPTOR_HANDLE__STATE_ID = 0;
	int PROJECT_MOVE_DATA_DESCRIPTOR_HANDLE__ITEM_ID = 1;
	int PROJECT_MOVE_DATA_DESCRIPTOR_HANDLE__ORIGIN = 2;
	int PROJECT_MOVE_DATA_DESCRIPTOR_HANDLE__IMMUTABLE = 3;
	int PROJECT_MOVE_DATA_DESCRIPTOR_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Own features are ID, COPIED_ITEM_ID and COPIED_STATE_ID as attributes, then the
	 * PROJECT_MOVE_STATUS reference at 20, giving a count of 21.
	 */
	int ITEM_STATES_COPIED = 13;
	int ITEM_STATES_COPIED__STATE_ID = 0;
	int ITEM_STATES_COPIED__ITEM_ID = 1;
	int ITEM_STATES_COPIED__ORIGIN = 2;
	int ITEM_STATES_COPIED__IMMUTABLE = 3;
	int ITEM_STATES_COPIED__CONTEXT_ID = 4;
	int ITEM_STATES_COPIED__MODIFIED = 5;
	int ITEM_STATES_COPIED__MODIFIED_BY = 6;
	int ITEM_STATES_COPIED__WORKING_COPY = 7;
	int ITEM_STATES_COPIED__STRING_EXTENSIONS = 8;
	int ITEM_STATES_COPIED__INT_EXTENSIONS = 9;
	int ITEM_STATES_COPIED__BOOLEAN_EXTENSIONS = 10;
	int ITEM_STATES_COPIED__TIMESTAMP_EXTENSIONS = 11;
	int ITEM_STATES_COPIED__LONG_EXTENSIONS = 12;
	int ITEM_STATES_COPIED__LARGE_STRING_EXTENSIONS = 13;
	int ITEM_STATES_COPIED__MEDIUM_STRING_EXTENSIONS = 14;
	int ITEM_STATES_COPIED__BIG_DECIMAL_EXTENSIONS = 15;
	int ITEM_STATES_COPIED__PREDECESSOR = 16;
	/**
	 * This ID is the class's own attribute at 17. It is a separate feature from the inherited
	 * ITEM_ID at 1 and STATE_ID at 0.
	 */
	int ITEM_STATES_COPIED__ID = 17;
	int ITEM_STATES_COPIED__COPIED_ITEM_ID = 18;
	int ITEM_STATES_COPIED__COPIED_STATE_ID = 19;
	int ITEM_STATES_COPIED__PROJECT_MOVE_STATUS = 20;
	int ITEM_STATES_COPIED_FEATURE_COUNT = 21;

	int ITEM_STATES_COPIED_HANDLE = 14;
	int ITEM_STATES_COPIED_HANDLE__STATE_ID = 0;
	int ITEM_STATES_COPIED_HANDLE__ITEM_ID = 1;
	int ITEM_STATES_COPIED_HANDLE__ORIGIN = 2;
	int ITEM_STATES_COPIED_HANDLE__IMMUTABLE = 3;
	int ITEM_STATES_COPIED_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Only one own attribute, PROCESSED_ITEM_COUNT at 17, followed by the PROJECT_MOVE_STATUS
	 * reference at 18.
	 */
	int ITEM_STATES_PROCESSED_COUNT = 15;
	int ITEM_STATES_PROCESSED_COUNT__STATE_ID = 0;
	int ITEM_STATES_PROCESSED_COUNT__ITEM_ID = 1;
	int ITEM_STATES_PROCESSED_COUNT__ORIGIN = 2;
	int ITEM_STATES_PROCESSED_COUNT__IMMUTABLE = 3;
	int ITEM_STATES_PROCESSED_COUNT__CONTEXT_ID = 4;
	int ITEM_STATES_PROCESSED_COUNT__MODIFIED = 5;
	int ITEM_STATES_PROCESSED_COUNT__MODIFIED_BY = 6;
	int ITEM_STATES_PROCESSED_COUNT__WORKING_COPY = 7;
	int ITEM_STATES_PROCESSED_COUNT__STRING_EXTENSIONS = 8;
	int ITEM_STATES_PROCESSED_COUNT__INT_EXTENSIONS = 9;
	int ITEM_STATES_PROCESSED_COUNT__BOOLEAN_EXTENSIONS = 10;
	int ITEM_STATES_PROCESSED_COUNT__TIMESTAMP_EXTENSIONS = 11;
	int ITEM_STATES_PROCESSED_COUNT__LONG_EXTENSIONS = 12;
	int ITEM_STATES_PROCESSED_COUNT__LARGE_STRING_EXTENSIONS = 13;
	int ITEM_STATES_PROCESSED_COUNT__MEDIUM_STRING_EXTENSIONS = 14;
	int ITEM_STATES_PROCESSED_COUNT__BIG_DECIMAL_EXTENSIONS = 15;
	int ITEM_STATES_PROCESSED_COUNT__PREDECESSOR = 16;
	int ITEM_STATES_PROCESSED_COUNT__PROCESSED_ITEM_COUNT = 17;
	int ITEM_STATES_PROCESSED_COUNT__PROJECT_MOVE_STATUS = 18;
	int ITEM_STATES_PROCESSED_COUNT_FEATURE_COUNT = 19;

	int ITEM_STATES_PROCESSED_COUNT_HANDLE = 16;
	int ITEM_STATES_PROCESSED_COUNT_HANDLE__STATE_ID = 0;
	int ITEM_STATES_PROCESSED_COUNT_HANDLE__ITEM_ID = 1;
	int ITEM_STATES_PROCESSED_COUNT_HANDLE__ORIGIN = 2;
	int ITEM_STATES_PROCESSED_COUNT_HANDLE__IMMUTABLE = 3;
	int ITEM_STATES_PROCESSED_COUNT_HANDLE_FEATURE_COUNT = 4;

	/**
	 * Its back link is named MOVE_STATUS, not PROJECT_MOVE_STATUS as in the other classes.
	 * Searches by name for the status reference will miss this one.
	 */
	int COMPONENT_ANALYSIS_REPORT = 17;
	int COMPONENT_ANALYSIS_REPORT__STATE_ID = 0;
	int COMPONENT_ANALYSIS_REPORT__ITEM_ID = 1;
	int COMPONENT_ANALYSIS_REPORT__ORIGIN = 2;
	int COMPONENT_ANALYSIS_REPORT__IMMUTABLE = 3;
	int COMPONENT_ANALYSIS_REPORT__CONTEXT_ID = 4;
	int COMPONENT_ANALYSIS_REPORT__MODIFIED = 5;
	int COMPONENT_ANALYSIS_REPORT__MODIFIED_BY = 6;
	int COMPONENT_ANALYSIS_REPORT__WORKING_COPY = 7;
	int COMPONENT_ANALYSIS_REPORT__STRING_EXTENSIONS = 8;
	int COMPONENT_ANALYSIS_REPORT__INT_EXTENSIONS = 9;
	int COMPONENT_ANALYSIS_REPORT__BOOLEAN_EXTENSIONS = 10;
	int COMPONENT_ANALYSIS_REPORT__TIMESTAMP_EXTENSIONS = 11;
	int COMPONENT_ANALYSIS_REPORT__LONG_EXTENSIONS = 12;
	int COMPONENT_ANALYSIS_REPORT__LARGE_STRING_EXTENSIONS = 13;
	int COMPONENT_ANALYSIS_REPORT__MEDIUM_STRING_EXTENSIONS = 14;
	int COMPONENT_ANALYSIS_REPORT__BIG_DECIMAL_EXTENSIONS = 15;
	int COMPONENT_ANALYSIS_REPORT__PREDECESSOR = 16;
	int COMPONENT_ANALYSIS_REPORT__NAME = 17;
	int COMPONENT_ANALYSIS_REPORT__MOVE_STATUS = 18;
	int COMPONENT_ANALYSIS_REPORT_FEATURE_COUNT = 19;

	int COMPONENT_ANALYSIS_REPORT_HANDLE = 18;
	int COMPONENT_ANALYSIS_REPORT_HANDLE__STATE_ID = 0;
	int COMPONENT_ANALYSIS_REPORT_HANDLE__ITEM_ID = 1;
	int COMPONENT_ANALYSIS_REPORT_HANDLE__ORIGIN = 2;
	int COMPONENT_ANALYSIS_REPORT_HANDLE__IMMUTABLE = 3;
	int COMPONENT_ANALYSIS_REPORT_HANDLE_FEATURE_COUNT = 4;

	/**
	 * The component analysis report, like the URL mapping, the project move status and the report
	 * item, has a handle, a handle facade and a facade class.
	 */
	int COMPONENT_ANALYSIS_REPORT_HANDLE_FACADE = 19;
	int COMPONENT_ANALYSIS_REPORT_HANDLE_FACADE_FEATURE_COUNT = 0;

	int COMPONENT_ANALYSIS_REPORT_FACADE = 20;
	int COMPONENT_ANALYSIS_REPORT_FACADE_FEATURE_COUNT = 0;

	/**
	 * Own features mix kinds. DESCRIPTION, TYPE and ORDER are attributes. POSSIBLE_RESOLUTIONS,
	 * COMPONENT_ANALYSIS_REPORT and SELECTED_RESOLUTION are references. Together they give ids 17
	 * through 22 and a count of 23.
	 */
	int REPORT_ITEM = 21;
	int REPORT_ITEM__STATE_ID = 0;
	int REPORT_ITEM__ITEM_ID = 1;
	int REPORT_ITEM__ORIGIN = 2;
	int REPORT_ITEM__IMMUTABLE = 3;
	int REPORT_ITEM__CONTEXT_ID = 4;
	int REPORT_ITEM__MODIFIED = 5;
	int REPORT_ITEM__MODIFIED_BY = 6;
	int REPORT_ITEM__WORKING_COPY = 7;
	int REPORT_ITEM__STRING_EXTENSIONS = 8;
	int REPORT_ITEM__INT_EXTENSIONS = 9;
	int REPORT_ITEM__BOOLEAN_EXTENSIONS = 10;
	int REPORT_ITEM__TIMESTAMP_EXTENSIONS = 11;
	int REPORT_ITEM__LONG_EXTENSIONS = 12;
	int REPORT_ITEM__LARGE_STRING_EXTENSIONS = 13;
	int REPORT_ITEM__MEDIUM_STRING_EXTENSIONS = 14;
	int REPORT_ITEM__BIG_DECIMAL_EXTENSIONS = 15;
	int REPORT_ITEM__PREDECESSOR = 16;
	int REPORT_ITEM__DESCRIPTION = 17;
	int REPORT_ITEM__TYPE = 18;
	int REPORT_ITEM__POSSIBLE_RESOLUTIONS = 19;
	int REPORT_ITEM__COMPONENT_ANALYSIS_REPORT = 20;
	/**
	 * ORDER follows the COMPONENT_ANALYSIS_REPORT reference rather than the other attributes.
	 * Feature ids here follow declaration order, not feature kind.
	 */
	int REPORT_ITEM__ORDER = 21;
	int REPORT_ITEM__SELECTED_RESOLUTION = 22;
	int REPORT_ITEM_FEATURE_COUNT = 23;

	int REPORT_ITEM_HANDLE = 22;
	int REPORT_ITEM_HANDLE__STATE_ID = 0;
	int REPORT_ITEM_HANDLE__ITEM_ID = 1;
	int REPORT_ITEM_HANDLE__ORIGIN = 2;
	int REPORT_ITEM_HANDLE__IMMUTABLE = 3;
	int REPORT_ITEM_HANDLE_FEATURE_COUNT = 4;

	int REPORT_ITEM_HANDLE_FACADE = 23;
	int REPORT_ITEM_HANDLE_FACADE_FEATURE_COUNT = 0;

	int REPORT_ITEM_FACADE = 24;
	int REPORT_ITEM_FACADE_FEATURE_COUNT = 0;

	/**
	 * ITEM_RESOLUTION has no handle class, only a facade. Like PROJECT_INFO, it starts with
	 * INTERNAL_ID at 0 instead of the inherited item block.
	 */
	int ITEM_RESOLUTION = 25;
	int ITEM_RESOLUTION__INTERNAL_ID = 0;
	int ITEM_RESOLUTION__DESCRIPTION = 1;
	int ITEM_RESOLUTION__NEW_VALUE = 2;
	int ITEM_RESOLUTION_FEATURE_COUNT = 3;

	int ITEM_RESOLUTION_FACADE = 26;
	int ITEM_RESOLUTION_FACADE_FEATURE_COUNT = 0;

	/**
	 * STACK_TRACE keeps FLATTENED and COMPONENT as attributes at 1 and 2, after INTERNAL_ID at 0.
	 */
	int STACK_TRACE = 27;
	int STACK_TRACE__INTERNAL_ID = 0;
	int STACK_TRACE__FLATTENED = 1;
	int STACK_TRACE__COMPONENT = 2;
	int STACK_TRACE_FEATURE_COUNT = 3;

	int STACK_TRACE_FACADE = 28;
	int STACK_TRACE_FACADE_FEATURE_COUNT = 0;

	/**
	 * The five enums take the last classifier ids, 29 through 33. They have no feature ids or
	 * counts, because enums declare literals rather than structural features.
	 */
	int PROJECT_MOVE_TYPE = 29;
	int PROJECT_MOVE_PHASE = 30;
	int PROJECT_MOVE_STATE = 31;
	int PROJECT_MOVE_END_POINT = 32;
	int REPORT_TYPE = 33;

	/**
	 * Each getter returns the metadata object for the classifier or feature with the matching
	 * constant above. For example, getURLMapping() gives the EClass with classifier id
	 * URL_MAPPING, which is 0. Only a class's own features get getters; the inherited ids 0
	 * through 16 have none in this interface.
	 */
	EClass getURLMapping();

	/**
	 * Returns the attribute whose feature id is URL_MAPPING__TARGET_URL, which is 17.
	 */
	EAttribute getURLMapping_TargetURL();

	EAttribute getURLMapping_SourceURL();

	/**
	 * An EReference getter. This one and the other PROJECT_MOVE_STATUS getters are typed as
	 * references, so code reading them reflectively gets an object value rather than a data value.
	 */
	EReference getURLMapping_ProjectMoveStatus();

	EClass getURLMappingHandle();

	EClass getURLMappingHandleFacade();

	EClass getURLMappingFacade();

	/**
	 * The ProjectMoveStatus getters below are declared in feature-id order, 17 through 24, so each
	 * getter lines up with the matching PROJECT_MOVE_STATUS__ constant.
	 */
	EClass getProjectMoveStatus();

	EAttribute getProjectMoveStatus_SourceRepositoryURL();

	EAttribute getProjectMoveStatus_TargetRepositoryURL();

	EAttribute getProjectMoveStatus_EndPoint();

	EReference getProjectMoveStatus_ProjectsMoved();

	EAttribute getProjectMoveStatus_Type();

	EAttribute getProjectMoveStatus_Phase();

	EAttribute getProjectMoveStatus_State();

	EReference getProjectMoveStatus_StackTraces();

	EClass getProjectMoveStatusHandle();

	EClass getProjectMoveStatusHandleFacade();

	EClass getProjectMoveStatusFacade();

	/**
	 * PROJECT_INFO__INTERNAL_ID has no getter here. Only URL and ITEM are exposed as typed
	 * features.
	 */
	EClass getProjectInfo();

	EAttribute getProjectInfo_Url();

	EReference getProjectInfo_Item();

	EClass getProjectMoveComponentDescriptor();

	EAttribute getProjectMoveComponentDescriptor_ComponentId();

	EReference getProjectMoveComponentDescriptor_ProjectMoveStatus();

	EClass getProjectMoveComponentDescriptorHandle();

	EClass getProjectMoveDataDescriptor();

	EAttribute getProjectMoveDataDescriptor_ComponentId();

	EAttribute getProjectMoveDataDescriptor_Marker();

	EReference getProjectMoveDataDescriptor_ProjectMoveStatus();

	EClass getProjectMoveDataDescriptorHandle();

	/**
	 * ITEM_STATES_COPIED__ID is exposed as an attribute, distinct from the inherited item id,
	 * which has no getter.
	 */
	EClass getItemStatesCopied();

	EAttribute getItemStatesCopied_Id();

	EAttribute getItemStatesCopied_CopiedItemId();

	EAttribute getItemStatesCopied_CopiedStateId();

	EReference getItemStatesCopied_ProjectMoveStatus();

	EClass getItemStatesCopiedHandle();

	EClass getItemStatesProcessedCount();

	EAttribute getItemStatesProcessedCount_ProcessedItemCount();

	EReference getItemStatesProcessedCount_ProjectMoveStatus();

	EClass getItemStatesProcessedCountHandle();

	EClass getComponentAnalysisReport();

	EAttribute getComponentAnalysisReport_Name();

	/**
	 * Returns the reference with id COMPONENT_ANALYSIS_REPORT__MOVE_STATUS, which is 18.
	 */
	EReference getComponentAnalysisReport_MoveStatus();

	EClass getComponentAnalysisReportHandle();

	EClass getComponentAnalysisReportHandleFacade();

	EClass getComponentAnalysisReportFacade();

	/**
	 * The report item getters are declared in feature-id order, with getReportItem_Order between
	 * the ComponentAnalysisReport and SelectedResolution references.
	 */
	EClass getReportItem();

	EAttribute getReportItem_Description();

	EAttribute getReportItem_Type();

	EReference getReportItem_PossibleResolutions();

	EReference getReportItem_ComponentAnalysisReport();

	EAttribute getReportItem_Order();

	EReference getReportItem_SelectedResolution();

	EClass getReportItemHandle();

	EClass getReportItemHandleFacade();

	EClass getReportItemFacade();

	EClass getItemResolution();

	EAttribute getItemResolution_Description();

	EAttribute getItemResolution_NewValue();

	EClass getItemResolutionFacade();

	EClass getStackTrace();

	EAttribute getStackTrace_Flattened();

	EAttribute getStackTrace_Component();

	EClass getStackTraceFacade();

	/**
	 * Five EEnum getters, one for each enum classifier id from 29 to 33, in the same order as
	 * those constants.
	 */
	EEnum getProjectMoveType();

	EEnum getProjectMovePhase();

	EEnum getProjectMoveState();

	EEnum getProjectMoveEndPoint();

	EEnum getReportType();

	/**
	 * Returns the factory that belongs to this package; the factory itself is declared elsewhere
	 * in the package.
	 */
	ProjectmoveFactory getProjectmoveFactory();

	/**
	 * Holds the metadata objects themselves, under the same names as the int ids above. The types
	 * differ: Literals.URL_MAPPING is an EClass, while ProjectmovePackage.URL_MAPPING is the int
	 * 0. Only classes, own features and enums appear here, never the inherited ids 0 through 16 or
	 * the feature counts.
	 */
	public interface Literals {
		/**
		 * Every constant in Literals reads eINSTANCE, so the first use of Literals initializes the
		 * outer interface and runs ProjectmovePackageImpl.init() before any of these values are
		 * assigned.
		 */
		EClass URL_MAPPING = ProjectmovePackage.eINSTANCE.getURLMapping();
		EAttribute URL_MAPPING__TARGET_URL = ProjectmovePackage.eINSTANCE.getURLMapping_TargetURL();
		EAttribute URL_MAPPING__SOURCE_URL = ProjectmovePackage.eINSTANCE.getURLMapping_SourceURL();
		EReference URL_MAPPING__PROJECT_MOVE_STATUS = ProjectmovePackage.eINSTANCE.getURLMapping_ProjectMoveStatus();
		EClass URL_MAPPING_HANDLE = ProjectmovePackage.eINSTANCE.getURLMappingHandle();
		EClass URL_MAPPING_HANDLE_FACADE = ProjectmovePackage.eINSTANCE.getURLMappingHandleFacade();
		EClass URL_MAPPING_FACADE = ProjectmovePackage.eINSTANCE.getURLMappingFacade();
		EClass PROJECT_MOVE_STATUS = ProjectmovePackage.eINSTANCE.getProjectMoveStatus();
		/**
		 * Some initializers are wrapped across two lines, but each one is still a single getter
		 * call on eINSTANCE.
		 */
		EAttribute PROJECT_MOVE_STATUS__SOURCE_REPOSITORY_URL = ProjectmovePackage.eINSTANCE
				.getProjectMoveStatus_SourceRepositoryURL();
		EAttribute PROJECT_MOVE_STATUS__TARGET_REPOSITORY_URL = ProjectmovePackage.eINSTANCE
				.getProjectMoveStatus_TargetRepositoryURL();
		EAttribute PROJECT_MOVE_STATUS__END_POINT = ProjectmovePackage.eINSTANCE.getProjectMoveStatus_EndPoint();
		EReference PROJECT_MOVE_STATUS__PROJECTS_MOVED = ProjectmovePackage.eINSTANCE
				.getProjectMoveStatus_ProjectsMoved();
		EAttribute PROJECT_MOVE_STATUS__TYPE = ProjectmovePackage.eINSTANCE.getProjectMoveStatus_Type();
		EAttribute PROJECT_MOVE_STATUS__PHASE = ProjectmovePackage.eINSTANCE.getProjectMoveStatus_Phase();
		EAttribute PROJECT_MOVE_STATUS__STATE = ProjectmovePackage.eINSTANCE.getProjectMoveStatus_State();
		EReference PROJECT_MOVE_STATUS__STACK_TRACES = ProjectmovePackage.eINSTANCE.getProjectMoveStatus_StackTraces();
		EClass PROJECT_MOVE_STATUS_HANDLE = ProjectmovePackage.eINSTANCE.getProjectMoveStatusHandle();
		EClass PROJECT_MOVE_STATUS_HANDLE_FACADE = ProjectmovePackage.eINSTANCE.getProjectMoveStatusHandleFacade();
		EClass PROJECT_MOVE_STATUS_FACADE = ProjectmovePackage.eINSTANCE.getProjectMoveStatusFacade();
		EClass PROJECT_INFO = ProjectmovePackage.eINSTANCE.getProjectInfo();
		EAttribute PROJECT_INFO__URL = ProjectmovePackage.eINSTANCE.getProjectInfo_Url();
		EReference PROJECT_INFO__ITEM = ProjectmovePackage.eINSTANCE.getProjectInfo_Item();
		EClass PROJECT_MOVE_COMPONENT_DESCRIPTOR = ProjectmovePackage.eINSTANCE.getProjectMoveComponentDescriptor();
		EAttribute PROJECT_MOVE_COMPONENT_DESCRIPTOR__COMPONENT_ID = ProjectmovePackage.eINSTANCE
				.getProjectMoveComponentDescriptor_ComponentId();
		EReference PROJECT_MOVE_COMPONENT_DESCRIPTOR__PROJECT_MOVE_STATUS = ProjectmovePackage.eINSTANCE
				.getProjectMoveComponentDescriptor_ProjectMoveStatus();
		EClass PROJECT_MOVE_COMPONENT_DESCRIPTOR_HANDLE = ProjectmovePackage.eINSTANCE
				.getProjectMoveComponentDescriptorHandle();
		EClass PROJECT_MOVE_DATA_DESCRIPTOR = ProjectmovePackage.eINSTANCE.getProjectMoveDataDescriptor();
		EAttribute PROJECT_MOVE_DATA_DESCRIPTOR__COMPONENT_ID = ProjectmovePackage.eINSTANCE
				.getProjectMoveDataDescriptor_ComponentId();
		EAttribute PROJECT_MOVE_DATA_DESCRIPTOR__MARKER = ProjectmovePackage.eINSTANCE
				.getProjectMoveDataDescriptor_Marker();
		EReference PROJECT_MOVE_DATA_DESCRIPTOR__PROJECT_MOVE_STATUS = ProjectmovePackage.eINSTANCE
				.getProjectMoveDataDescriptor_ProjectMoveStatus();
		EClass PROJECT_MOVE_DATA_DESCRIPTOR_HANDLE = ProjectmovePackage.eINSTANCE.getProjectMoveDataDescriptorHandle();
		EClass ITEM_STATES_COPIED = ProjectmovePackage.eINSTANCE.getItemStatesCopied();
		EAttribute ITEM_STATES_COPIED__ID = ProjectmovePackage.eINSTANCE.getItemStatesCopied_Id();
		EAttribute ITEM_STATES_COPIED__COPIED_ITEM_ID = ProjectmovePackage.eINSTANCE
				.getItemStatesCopied_CopiedItemId();
		EAttribute ITEM_STATES_COPIED__COPIED_STATE_ID = ProjectmovePackage.eINSTANCE
				.getItemStatesCopied_CopiedStateId();
		EReference ITEM_STATES_COPIED__PROJECT_MOVE_STATUS = ProjectmovePackage.eINSTANCE
				.getItemStatesCopied_ProjectMoveStatus();
		EClass ITEM_STATES_COPIED_HANDLE = ProjectmovePackage.eINSTANCE.getItemStatesCopiedHandle();
		EClass ITEM_STATES_PROCESSED_COUNT = ProjectmovePackage.eINSTANCE.getItemStatesProcessedCount();
		EAttribute ITEM_STATES_PROCESSED_COUNT__PROCESSED_ITEM_COUNT = ProjectmovePackage.eINSTANCE
				.getItemStatesProcessedCount_ProcessedItemCount();
		EReference ITEM_STATES_PROCESSED_COUNT__PROJECT_MOVE_STATUS = ProjectmovePackage.eINSTANCE
				.getItemStatesProcessedCount_ProjectMoveStatus();
		EClass ITEM_STATES_PROCESSED_COUNT_HANDLE = ProjectmovePackage.eINSTANCE.getItemStatesProcessedCountHandle();
		EClass COMPONENT_ANALYSIS_REPORT = ProjectmovePackage.eINSTANCE.getComponentAnalysisReport();
		EAttribute COMPONENT_ANALYSIS_REPORT__NAME = ProjectmovePackage.eINSTANCE.getComponentAnalysisReport_Name();
		EReference COMPONENT_ANALYSIS_REPORT__MOVE_STATUS = ProjectmovePackage.eINSTANCE
				.getComponentAnalysisReport_MoveStatus();
		EClass COMPONENT_ANALYSIS_REPORT_HANDLE = ProjectmovePackage.eINSTANCE.getComponentAnalysisReportHandle();
		EClass COMPONENT_ANALYSIS_REPORT_HANDLE_FACADE = ProjectmovePackage.eINSTANCE
				.getComponentAnalysisReportHandleFacade();
		EClass COMPONENT_ANALYSIS_REPORT_FACADE = ProjectmovePackage.eINSTANCE.getComponentAnalysisReportFacade();
		EClass REPORT_ITEM = ProjectmovePackage.eINSTANCE.getReportItem();
		EAttribute REPORT_ITEM__DESCRIPTION = ProjectmovePackage.eINSTANCE.getReportItem_Description();
		EAttribute REPORT_ITEM__TYPE = ProjectmovePackage.eINSTANCE.getReportItem_Type();
		EReference REPORT_ITEM__POSSIBLE_RESOLUTIONS = ProjectmovePackage.eINSTANCE.getReportItem_PossibleResolutions();
		EReference REPORT_ITEM__COMPONENT_ANALYSIS_REPORT = ProjectmovePackage.eINSTANCE
				.getReportItem_ComponentAnalysisReport();
		EAttribute REPORT_ITEM__ORDER = ProjectmovePackage.eINSTANCE.getReportItem_Order();
		EReference REPORT_ITEM__SELECTED_RESOLUTION = ProjectmovePackage.eINSTANCE.getReportItem_SelectedResolution();
		EClass REPORT_ITEM_HANDLE = ProjectmovePackage.eINSTANCE.getReportItemHandle();
		EClass REPORT_ITEM_HANDLE_FACADE = ProjectmovePackage.eINSTANCE.getReportItemHandleFacade();
		EClass REPORT_ITEM_FACADE = ProjectmovePackage.eINSTANCE.getReportItemFacade();
		EClass ITEM_RESOLUTION = ProjectmovePackage.eINSTANCE.getItemResolution();
		EAttribute ITEM_RESOLUTION__DESCRIPTION = ProjectmovePackage.eINSTANCE.getItemResolution_Description();
		EAttribute ITEM_RESOLUTION__NEW_VALUE = ProjectmovePackage.eINSTANCE.getItemResolution_NewValue();
		EClass ITEM_RESOLUTION_FACADE = ProjectmovePackage.eINSTANCE.getItemResolutionFacade();
		EClass STACK_TRACE = ProjectmovePackage.eINSTANCE.getStackTrace();
		EAttribute STACK_TRACE__FLATTENED = ProjectmovePackage.eINSTANCE.getStackTrace_Flattened();
		EAttribute STACK_TRACE__COMPONENT = ProjectmovePackage.eINSTANCE.getStackTrace_Component();
		EClass STACK_TRACE_FACADE = ProjectmovePackage.eINSTANCE.getStackTraceFacade();
		EEnum PROJECT_MOVE_TYPE = ProjectmovePackage.eINSTANCE.getProjectMoveType();
		EEnum PROJECT_MOVE_PHASE = ProjectmovePackage.eINSTANCE.getProjectMovePhase();
		EEnum PROJECT_MOVE_STATE = ProjectmovePackage.eINSTANCE.getProjectMoveState();
		EEnum PROJECT_MOVE_END_POINT = ProjectmovePackage.eINSTANCE.getProjectMoveEndPoint();
		/**
		 * The last constant, matching classifier id REPORT_TYPE (33). A new classifier needs a
		 * matching entry in the int ids, in the getters and here, or this interface stops covering
		 * the whole package.
		 */
		EEnum REPORT_TYPE = ProjectmovePackage.eINSTANCE.getReportType();
	}
}
