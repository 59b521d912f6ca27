package com.ibm.team.repository.common.internal.validation;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.nls.Messages;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;

/**
 * Validates items against their models. A property is required where its model gives it a lower
 * bound of at least one; an item's id and context id are always required. A string is measured in
 * UTF-8 bytes against the size class its model gives it (SMALL where none is given).
 */
public class GenericItemValidator implements IInternalItemValidator {

    static final String PLUGIN_ID = "com.ibm.team.repository.common"; //$NON-NLS-1$

    /**
     * A required property is not set.
     */
    public static final int REQUIRED_PROPERTY_CONSTRAINT = -2;

    /**
     * A string holds more bytes than its size class allows.
     */
    public static final int STRING_SIZE_CONSTRAINT = -3;

    /**
     * A required string is empty.
     */
    public static final int EMPTY_STRING_CONSTRAINT = -4;

    /**
     * A list of item handles refers to an item more than once.
     */
    public static final int DUPLICATE_ITEM_HANDLE_CONSTRAINT = -5;

    /**
     * Two helpers of an item have the same internal id.
     */
    public static final int DUPLICATE_HELPER_ID_CONSTRAINT = -6;

    private static final long SMALL_STRING_BYTES = 250;

    private static final long MEDIUM_STRING_BYTES = 1024;

    private static final long LARGE_STRING_BYTES = 32768;

    private static final String NLS_INVALID_ITEM = "GenericItemValidator.InvalidItem"; //$NON-NLS-1$

    private static final String NLS_REQUIRED_PROPERTY_NOT_SET = "GenericItemValidator.RequiredPropertyNotSet"; //$NON-NLS-1$

    private static final String NLS_STRING_TOO_LONG = "GenericItemValidator.StringTooLong"; //$NON-NLS-1$

    private static final String NLS_REQUIRED_STRING_EMPTY = "GenericItemValidator.RequiredStringEmpty"; //$NON-NLS-1$

    private static final String NLS_DUPLICATE_ITEM_HANDLE = "GenericItemValidator.DuplicateItemHandle"; //$NON-NLS-1$

    private static final String NLS_DUPLICATE_HELPER_ID = "GenericItemValidator.DuplicateHelperId"; //$NON-NLS-1$

    private static final String NLS_NO_SUCH_ATTRIBUTE = "GenericItemValidator.NoSuchAttribute"; //$NON-NLS-1$

    public IStatus validateConstraints(IItem item) {
        return validateConstraintsForFeatures(item, null);
    }

    public IStatus validateConstraintsForFeatures(IItem item, String[] propertyNames) {
        IItemType rootType = item.getItemType();
        Set<String> features = null;
        if (propertyNames != null) {
            EClass eClass = ((EObject) item).eClass();
            features = new HashSet<String>();
            for (String propertyName : propertyNames) {
                if (eClass.getEStructuralFeature(propertyName) == null) {
                    throw new IllegalArgumentException(NLS.bind(Messages.getServerString(NLS_NO_SUCH_ATTRIBUTE), propertyName, rootType.getName()));
                }
                features.add(propertyName);
            }
        }
        List<IStatus> errors = new ArrayList<IStatus>();
        validateObject((EObject) item, true, features, new ArrayList<String>(), rootType, errors, new HashSet<UUID>());
        if (errors.isEmpty()) {
            return Status.OK_STATUS;
        }
        String message = NLS.bind(Messages.getServerString(NLS_INVALID_ITEM), rootType.getName());
        return new MultiStatus(PLUGIN_ID, 0, errors.toArray(new IStatus[errors.size()]), message, null);
    }

    public IStatus validateAttribute(IItemType itemType, String attributeName, Object value) {
        if (itemType == null || attributeName == null) {
            throw new IllegalArgumentException();
        }
        EClass eClass = ItemUtil.getEClass(itemType.getName(), itemType.getNamespaceURI());
        EStructuralFeature feature = eClass == null ? null : eClass.getEStructuralFeature(attributeName);
        if (!(feature instanceof EAttribute)) {
            throw new IllegalArgumentException(NLS.bind(Messages.getServerString(NLS_NO_SUCH_ATTRIBUTE), attributeName, itemType.getName()));
        }
        List<IStatus> errors = new ArrayList<IStatus>(1);
        validateValue((EAttribute) feature, value, isRequired(feature, true), new String[] { attributeName }, itemType, errors);
        return errors.isEmpty() ? Status.OK_STATUS : errors.get(0);
    }

    /**
     * @param features the names of the features to validate, or null for all
     */
    private void validateObject(EObject object, boolean isRoot, Set<String> features, List<String> path, IItemType rootType, List<IStatus> errors,
            Set<UUID> helperIds) {
        for (EStructuralFeature feature : object.eClass().getEAllStructuralFeatures()) {
            if (feature.isTransient() || feature.isDerived() || ItemUtil.isStateExtensionsFeature(feature)) {
                continue;
            }
            if (features != null && !features.contains(feature.getName())) {
                continue;
            }
            List<String> featurePath = new ArrayList<String>(path);
            featurePath.add(feature.getName());
            String[] propertyPath = featurePath.toArray(new String[featurePath.size()]);
            boolean required = isRequired(feature, isRoot);
            Object value = object.eGet(feature);
            if (feature instanceof EAttribute) {
                EAttribute attribute = (EAttribute) feature;
                if (feature.isMany()) {
                    for (Object element : (List<?>) value) {
                        validateValue(attribute, element, false, propertyPath, rootType, errors);
                    }
                } else {
                    validateValue(attribute, value, required, propertyPath, rootType, errors);
                }
                continue;
            }
            EReference reference = (EReference) feature;
            if (reference.isMany()) {
                List<?> values = (List<?>) value;
                if (reference.isContainment()) {
                    for (Object element : values) {
                        validateHelper((EObject) element, featurePath, propertyPath, rootType, errors, helperIds);
                    }
                } else {
                    validateDistinctHandles(values, propertyPath, rootType, errors);
                }
            } else if (value == null) {
                if (required) {
                    errors.add(new PropertyConstraintErrorStatus(REQUIRED_PROPERTY_CONSTRAINT, requiredMessage(propertyPath, rootType),
                            propertyPath, rootType));
                }
            } else if (reference.isContainment()) {
                validateHelper((EObject) value, featurePath, propertyPath, rootType, errors, helperIds);
            }
        }
    }

    private void validateHelper(EObject helper, List<String> path, String[] propertyPath, IItemType rootType, List<IStatus> errors,
            Set<UUID> helperIds) {
        if (helper instanceof Helper) {
            UUID internalId = ((Helper) helper).getInternalId();
            if (internalId != null && !helperIds.add(internalId)) {
                String message = NLS.bind(Messages.getServerString(NLS_DUPLICATE_HELPER_ID),
                        new Object[] { propertyName(propertyPath), rootType.getName(), internalId.getUuidValue() });
                errors.add(new PropertyConstraintErrorStatus(DUPLICATE_HELPER_ID_CONSTRAINT, message, propertyPath, rootType));
            }
        }
        validateObject(helper, false, null, path, rootType, errors, helperIds);
    }

    private void validateDistinctHandles(List<?> handles, String[] propertyPath, IItemType rootType, List<IStatus> errors) {
        Set<UUID> itemIds = new HashSet<UUID>();
        for (Object handle : handles) {
            UUID itemId = handle instanceof IItemHandle ? ((IItemHandle) handle).getItemId() : null;
            if (itemId != null && !itemIds.add(itemId)) {
                String message = NLS.bind(Messages.getServerString(NLS_DUPLICATE_ITEM_HANDLE),
                        new Object[] { propertyName(propertyPath), rootType.getName(), itemId.getUuidValue() });
                errors.add(new PropertyConstraintErrorStatus(DUPLICATE_ITEM_HANDLE_CONSTRAINT, message, propertyPath, rootType));
            }
        }
    }

    private void validateValue(EAttribute attribute, Object value, boolean required, String[] propertyPath, IItemType rootType,
            List<IStatus> errors) {
        if (value == null) {
            if (required) {
                errors.add(new PropertyConstraintErrorStatus(REQUIRED_PROPERTY_CONSTRAINT, requiredMessage(propertyPath, rootType),
                        propertyPath, rootType));
            }
            return;
        }
        if (!(value instanceof String)) {
            return;
        }
        String string = (String) value;
        if (string.length() == 0) {
            if (required) {
                String message = NLS.bind(Messages.getServerString(NLS_REQUIRED_STRING_EMPTY), propertyName(propertyPath), rootType.getName());
                errors.add(new PropertyConstraintErrorStatus(EMPTY_STRING_CONSTRAINT, message, propertyPath, rootType));
            }
            return;
        }
        long maxSize = getMaxSize(attribute);
        if (maxSize < 0) {
            return;
        }
        long size = string.getBytes(StandardCharsets.UTF_8).length;
        if (size > maxSize) {
            String message = NLS.bind(Messages.getServerString(NLS_STRING_TOO_LONG),
                    new Object[] { propertyName(propertyPath), rootType.getName(), Long.valueOf(size), Long.valueOf(maxSize) });
            errors.add(new StringSizeConstraintErrorStatus(message, propertyPath, rootType, maxSize, size));
        }
    }

    /**
     * @return the most UTF-8 bytes the attribute's size class allows, or -1 for the size classes
     *         whose limits are not known here (SHORT, MEDIUM_SMALL, LONG)
     */
    private long getMaxSize(EAttribute attribute) {
        switch (ItemUtil.getStringSize(attribute)) {
        case SMALL:
            return SMALL_STRING_BYTES;
        case MEDIUM:
            return MEDIUM_STRING_BYTES;
        case LARGE:
            return LARGE_STRING_BYTES;
        default:
            return -1;
        }
    }

    private boolean isRequired(EStructuralFeature feature, boolean isRoot) {
        if (feature.getLowerBound() >= 1) {
            return true;
        }
        return isRoot && (feature == RepositoryPackage.eINSTANCE.getItemHandle_ItemId() || feature == RepositoryPackage.eINSTANCE.getItem_ContextId());
    }

    private String requiredMessage(String[] propertyPath, IItemType rootType) {
        return NLS.bind(Messages.getServerString(NLS_REQUIRED_PROPERTY_NOT_SET), propertyName(propertyPath), rootType.getName());
    }

    private String propertyName(String[] propertyPath) {
        StringBuilder name = new StringBuilder();
        for (String segment : propertyPath) {
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(segment);
        }
        return name.toString();
    }
}
