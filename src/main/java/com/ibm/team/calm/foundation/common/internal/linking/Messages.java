/*
 * Holds the message keys of the linking package and resolves them to localized text. getString
 * passes this class and the bundle base name to CommonMessages, which performs the lookup, and
 * callers supply a key such as one of the constants below. Each constant's value equals its own
 * name, so a constant and the matching literal key string can be used interchangeably, as
 * QMBackLinkOperationV1 does with a literal.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.repository.common.util.CommonMessages;

import org.eclipse.osgi.util.NLS;

/**
 * Text is read on demand through getString rather than held in fields of this class.
 */
public class Messages extends NLS {

    /**
     * Base name of the resource bundle handed to CommonMessages on every lookup.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.calm.foundation.common.internal.linking.messages"; //$NON-NLS-1$

    /**
     * Each call looks the key up again; what comes back for an unknown key is decided by
     * CommonMessages.
     */
    public static String getString(String key) {
        return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

    /**
     * Keys for display labels, one per kind of linkable resource.
     */
    public static final String PickerDescription_LABEL_CHANGE_REQUEST = "PickerDescription_LABEL_CHANGE_REQUEST"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_COLLECTION = "PickerDescription_LABEL_COLLECTION"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_DEFECT = "PickerDescription_LABEL_DEFECT"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_PLAN_ITEM = "PickerDescription_LABEL_PLAN_ITEM"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_REQUIREMENT = "PickerDescription_LABEL_REQUIREMENT"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_REQUIREMENT_CHANGE_REQUEST = "PickerDescription_LABEL_REQUIREMENT_CHANGE_REQUEST"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_TASK = "PickerDescription_LABEL_TASK"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_TEST_CASE = "PickerDescription_LABEL_TEST_CASE"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_TEST_EXECUTION = "PickerDescription_LABEL_TEST_EXECUTION"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_TEST_PLAN = "PickerDescription_LABEL_TEST_PLAN"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_TEST_RESULT = "PickerDescription_LABEL_TEST_RESULT"; //$NON-NLS-1$
    public static final String PickerDescription_LABEL_TEST_SCRIPT = "PickerDescription_LABEL_TEST_SCRIPT"; //$NON-NLS-1$

    /**
     * Error keys below are grouped by the class or resource area their names begin with.
     */
    public static final String CoreBackLinkOperationV2_ERROR_PARSE = "CoreBackLinkOperationV2_ERROR_PARSE"; //$NON-NLS-1$

    /**
     * Keys for QM link operations and resource updaters, including locked resources and
     * unsupported link creation.
     */
    public static final String QMBackLinkOperationV1_ERROR_CREATING_QM_BACKLINK_NOT_SUPPORTED = "QMBackLinkOperationV1_ERROR_CREATING_QM_BACKLINK_NOT_SUPPORTED"; //$NON-NLS-1$
    public static final String QMPreVersion1ResourceUpdater_ERROR_NO_LINKS = "QMPreVersion1ResourceUpdater_ERROR_NO_LINKS"; //$NON-NLS-1$
    public static final String QMPreVersion1ResourceUpdater_ERROR_WRITE = "QMPreVersion1ResourceUpdater_ERROR_WRITE"; //$NON-NLS-1$
    public static final String QMVersion1ResourceUpdater_ERROR_LOCKED_RESOURCE_CANNOT_BE_MODIFIED = "QMVersion1ResourceUpdater_ERROR_LOCKED_RESOURCE_CANNOT_BE_MODIFIED"; //$NON-NLS-1$
    public static final String QMVersion1ResourceUpdater_ERROR_CREATING_QM_LINK_NOT_SUPPORTED = "QMVersion1ResourceUpdater_ERROR_CREATING_QM_LINK_NOT_SUPPORTED"; //$NON-NLS-1$
    public static final String QMVersion1ResourceUpdater_PROBLEM_STORING_LINK_CHANGES = "QMVersion1ResourceUpdater_PROBLEM_STORING_LINK_CHANGES"; //$NON-NLS-1$
    /**
     * Keys for CM resource updater failures such as unparsable JSON or a missing link.
     */
    public static final String CMVersion1ResourceUpdater_ERROR_PARSING_RESOURCE_JSON = "CMVersion1ResourceUpdater_ERROR_PARSING_RESOURCE_JSON"; //$NON-NLS-1$
    public static final String CMVersion1ResourceUpdater_ERROR_NO_LINK_IN_RESOURCE = "CMVersion1ResourceUpdater_ERROR_NO_LINK_IN_RESOURCE"; //$NON-NLS-1$
    public static final String CMVersion1ResourceUpdater_ERROR_WRITE_CM10 = "CMVersion1ResourceUpdater_ERROR_WRITE_CM10"; //$NON-NLS-1$

    /**
     * Keys for RM link operations and updaters that meet an unexpected resource format or find no
     * links.
     */
    public static final String RMBackLinkOperationPreV1_ERROR_NO_LINK_IN_RESOURCE = "RMBackLinkOperationPreV1_ERROR_NO_LINK_IN_RESOURCE"; //$NON-NLS-1$
    public static final String RMBackLinkOperationV1_UNEXPECTED_RESOURCE_FORMAT = "RMBackLinkOperationV1_UNEXPECTED_RESOURCE_FORMAT"; //$NON-NLS-1$
    public static final String RMPreVersion1ResourceUpdater_ERROR_NO_LINKS = "RMPreVersion1ResourceUpdater_ERROR_NO_LINKS"; //$NON-NLS-1$
    public static final String RMVersion1ResourceUpdater_ERROR_UNEXPECTED_RESOURCE_FORMAT = "RMVersion1ResourceUpdater_ERROR_UNEXPECTED_RESOURCE_FORMAT"; //$NON-NLS-1$

}
