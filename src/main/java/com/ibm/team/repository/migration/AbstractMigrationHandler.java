package com.ibm.team.repository.migration;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.IPropertyConstraintErrorStatus;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.util.ItemMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.MigrationContentManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.mapping.ecore2xml.Ecore2XMLFactory;
import org.eclipse.emf.mapping.ecore2xml.XMLInfo;
import org.eclipse.emf.mapping.ecore2xml.XMLMap;

/**
 * This class is extended by migration handlers. {@link #doGetCurrentVersion()}
 * returns the version of the current model. It is the same as the version
 * of the source data for an MtoM migration.
 */
public abstract class AbstractMigrationHandler extends InternalAbstractMigrationHandler {

	/**
	 * Message key looked up through Messages.getServerString and filled with the class name and
	 * the feature name.
	 */
	private static final String NLS_REQUIRED_PROPERTY_NOT_SET = "AbstractMigrationHandler.RequiredPropertyNotSet"; //$NON-NLS-1$

	/**
	 * Message key used by isValidItem and validateAndSetRequiredItemProperties when they are given
	 * a null item.
	 */
	private static final String NLS_ITEM_MUST_NOT_BE_NULL = "AbstractMigrationHandler.ItemMustNotBeNull"; //$NON-NLS-1$

    /**
     * Byte cap for truncateString (32767 bytes in the platform default encoding), not a character
     * count.
     */
    private static final int LARGE_SIZE = 32767;

    /**
     * Boundary size for large strings stored with double bytes
     */
    protected static final int LARGE_SIZE_WITH_DOUBLE_BYTES = 32000;

    /**
     * Byte cap for truncateShortString, counted in bytes of the default encoding.
     */
    private static final int SHORT_STRING = 250;

    /**
     * Boundary size for short strings stored with double bytes
     */
    protected static final int SHORT_STRING_WITH_DOUBLE_BYTES = 245;

    /**
     * Suffix used for creating handle class names
     */
    protected static final String HANDLE = "Handle"; //$NON-NLS-1$

    /**
     * The context id of an imported item whose context is not known yet. A handler gives it in
     * preSave to the items whose context follows from other items, finds them after the import by
     * querying for it, and then gives each its real context id. It is neither the public context
     * nor the id of a process area.
     */
    protected static final UUID UNKNOWN_CONTEXT = UUID.valueOf("_UNKNOWN_CONTEXT______w"); //$NON-NLS-1$


    /**
     * Names of item types mapped from auditable to simple items
     */
    private List<String> auditableToSimpleItem;

    /**
     * Mapping of new model elements to their old XML names
     */
    private XMLMap schemaMapping;

    /**
     * Marks the item as one whose context is not known yet: its context id becomes
     * {@link #UNKNOWN_CONTEXT}.
     */
    protected void setUnknownContext(IItem item) {
        item.setContextId(UNKNOWN_CONTEXT);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#getName()
     */
    @Override
    public final String getName() {
        // Final: subclasses change this value only through the superclass's doGetName.
        return super.doGetName();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#getNamespaceURI()
     */
    @Override
    public final String getNamespaceURI() {
        return super.doGetNamespaceURI();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#getOldNamespaceURI()
     */
    @Override
    public final String getOldNamespaceURI() {
        return super.doGetOldNamespaceURI();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#getMigrateFromVersion()
     */
    @Override
    public final String getMigrateFromVersion() {
        return super.doGetMigrateFromVersion();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#getVersionOfExportedData()
     */
    @Override
    public String getVersionOfExportedData() {
        // Not final, unlike the other getters, and isMToMMigration reads it, so an override
        // changes which migrations count as MtoM.
        return super.doGetVersionOfExportedData();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#getCurrentVersion()
     */
    @Override
    public final String getCurrentVersion() {
        return super.doGetCurrentVersion();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#getCurrentModelVersion(java.lang.String)
     */
    protected String getCurrentModelVersion(String namespaceURI) {
        // The current version comes from the shared handler registry for the given namespace, not
        // from this handler's own fields.
        return ItemMigrationHandlerRegistry.INSTANCE.getCurrentModelVersion(namespaceURI);
    }

    /**
     * Determine if the migration is an MtoM migration
     *
     * @return true if this is an MtoM migration, and false otherwise
     */
    public final boolean isMToMMigration() {
        // MtoM holds only when both versions are non-null and equal, for example "2.0" and "2.0";
        // a null on either side gives false.
        String currentVersion = getCurrentVersion();
        String oldVersion = getVersionOfExportedData();

        if (currentVersion != null && oldVersion != null && currentVersion.equals(oldVersion))
            return true;
        else
            return false;
    }

    /**
     * Initializes the namespace mapping. Does nothing by default.
     */
    public void initializeNamespaceMapping() {

    }

    // does nothing by default
    @Override
    public void start() {

    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#getMapping()
     */

    @Override
    public final Object getMapping() {
        // create the mapping lazily on first use
        if (schemaMapping == null) {
            // The map is assigned before initializeMapping runs, because the addTypeMapping and
            // addPropertyMapping calls made from there write into schemaMapping directly.
            schemaMapping = Ecore2XMLFactory.eINSTANCE.createXMLMap();

            // Runs once per handler, on the first getMapping call; later calls return the same map
            // without calling it again.
            initializeMapping();
        }
        return schemaMapping;
    }

    /**
     * initializes the mapping to be able to provide actual implementations please look at the documentation of the AbstractMigrationHandler class,
     * and at the documentation of extending classes
     */
    protected abstract void initializeMapping();

    /**
     * Records that items of the given type are mapped from auditable items to simple items.
     *
     * @param itemType
     */
    public final void addAuditableToSimpleItemMapping(IItemType itemType) {
        // The list is created on the first call, so getAuditableToSimpleItemMapping returns null
        // until a type has been added.
        if (auditableToSimpleItem == null)
            auditableToSimpleItem = new ArrayList<String>(5);
            // Duplicates are not filtered; adding the same type twice stores its name twice.
            auditableToSimpleItem.add(itemType.getName());
    }

    /**
     * Returns the internal list itself, so callers see later additions and can modify it.
     */
    public final List<String> getAuditableToSimpleItemMapping() {
        return auditableToSimpleItem;
    }

    /**
     * Maps the item type with the passed in name to a <code>EClass</code> with the same name using the
     * migration handler namespace.
     *
     * @param oldTypeName
     * @param newTypeName
     */
    public final void addTypeMapping(String oldTypeName, String newTypeName) {
        // Uses this handler's namespace for both the new EClass lookup and the old XML name.
        addTypeMapping(oldTypeName, newTypeName, getNamespaceURI());
    }

    /**
     * Maps the item type with the passed in name to a <code>EClass</code> with the same name using the
     * other namespace.
     *
     * @param oldTypeName
     * @param newTypeName
     * @param newNamespaceURI
     */
    public final void addTypeMapping(String oldTypeName, String newTypeName, String newNamespaceURI) {
        //check for new eclass with new name
        EClass newEClass = getEClass(newNamespaceURI, newTypeName);

        // If no EClass with the new name exists, the class itself gets no mapping, but the handle
        // class below is still tried.
        if (newEClass != null) {
            // Writes into schemaMapping, so this runs only after getMapping has created the map,
            // as during initializeMapping.
            XMLInfo xmlInfo = createXMLInfoForClass(getNamespaceURI(), oldTypeName);

            schemaMapping.getEcoreToXMLInfo().put(newEClass, xmlInfo);
        }

        String newHandleClassName = newTypeName + HANDLE;
        EClass newHandleEClass = getEClass(newNamespaceURI, newHandleClassName);
        if (newHandleEClass != null) {
            // For old "Foo" and new "Bar", the EClass "BarHandle" is mapped to the XML name
            // "FooHandle" in this handler's namespace.
            String oldHandleClassName = oldTypeName + HANDLE;
            XMLInfo xmlInfo = createXMLInfoForClass(getNamespaceURI(), oldHandleClassName);
            schemaMapping.getEcoreToXMLInfo().put(newHandleEClass, xmlInfo);
        }
    }

    /**
     * Add a mapping entry for a property that changed name.
     *
     * @param oldAttributeName
     * @param newAttributeName
     */
    public final void addPropertyMapping(String itemType, String oldAttributeName, String newAttributeName) {
        // The item type and the new attribute are looked up only in this handler's namespace; if
        // either is not found, nothing is recorded.
        EStructuralFeature newAttributeStructuralFeature = getStructuralFeature(getNamespaceURI(), itemType, newAttributeName);

        if (newAttributeStructuralFeature != null) {
            XMLInfo xmlInfo = createXMLInfoForAttribute(oldAttributeName);
            schemaMapping.getEcoreToXMLInfo().put(newAttributeStructuralFeature, xmlInfo);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#preImport()
     */
    @Override
    public IStatus preImport() {
        // Status built by createOKStatus, so its plugin id is the namespace URI or the class name.
        return createOKStatus();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method does nothing by default and by returning true the item is imported.
     *
     */
    @Override
    public boolean shouldImportItem(String itemType, String itemId)
        throws TeamRepositoryException {
    	return true;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Calls <code>{@link #shouldImportItem(String, String)}</code> by default.
     * </p>
     */
    @Override
    public boolean shouldImportItem(String itemType, String itemId, boolean preserveRootId)
            throws TeamRepositoryException {
        // preserveRootId is dropped, so a subclass that overrides only the two-argument form gets
        // both call paths.
        return shouldImportItem(itemType, itemId);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#handleUnknownItem(com.ibm.team.repository.migration.blackboard.IDynamicItem, boolean)
     */

    @Override
    public void handleUnknownItem(IDynamicItem item, boolean isCurrent) throws TeamRepositoryException {
    }

    /**
     * {@inheritDoc}
     * <p>
     * Does nothing by default.
     * </p>
     */
    @Override
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties)
        throws TeamRepositoryException {
        return item;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Calls <code>{@link #preSave(IItem, boolean, IUnknownProperties)}</code> by default.
     * </p>
     */
    @Override
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties, boolean preserveRootId)
            throws TeamRepositoryException {
        // preserveRootId is dropped; overriding the three-argument preSave covers both overloads.
        return preSave(item, isCurrent, unknownProperties);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Does nothing by default.
     * </p>
     */
    @Override
    public void preDelete(IDynamicItemHandle handle)
        throws TeamRepositoryException {
    }

    /**
     * {@inheritDoc}
     * <p>
     * Does nothing by default.
     * </p>
     */
    @Override
    public IItem preDeferredSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties)
        throws TeamRepositoryException {
        return item;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Calls <code>{@link #preDeferredSave(IItem, boolean, IUnknownProperties)}</code> by default.
     * </p>
     */
    @Override
    public IItem preDeferredSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties,
            boolean preserveRootId)
        throws TeamRepositoryException {
        // preserveRootId is dropped; overriding the three-argument preDeferredSave covers both
        // overloads.
        return preDeferredSave(item, isCurrent, unknownProperties);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.migration.internal.impl.InternalAbstractMigrationHandler#postImport()
     */
    @Override
    public IStatus postImport()
        throws TeamRepositoryException {
        return createOKStatus();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Calls {@link #postImport()} by default.
     * </p>
     */
    @Override
    public IStatus postImport(boolean preserveRootId)
        throws TeamRepositoryException {
        // preserveRootId is dropped; overriding postImport() covers both overloads.
        return postImport();
    }

    /**
     * Utility method for correctly truncating a large string using byte size.
     * @param largeString
     * @return the truncated string
     */
    protected final String truncateString(String largeString) {
        // getBytes and new String both use the platform default charset, so the 32767 cap applies
        // to bytes in that encoding. Input at or under the cap comes back with the same content.
        byte[] src = largeString.getBytes();
        byte[] dest;
        int copySize;

        copySize = LARGE_SIZE > src.length ? src.length : LARGE_SIZE;
        dest = new byte[copySize];

        System.arraycopy(src, 0, dest, 0, dest.length);
        String stringValue = new String(dest);

        return stringValue;
    }

    /**
     * Utility method for correctly truncating a short string using byte size
     *
     * @param stringValue
     * @return
     */
    protected final String truncateShortString(String stringValue) {
        // Same byte-based cut as truncateString, capped at 250 bytes; a 100-byte value is returned
        // with the same content.
        byte[] src = stringValue.getBytes();
        byte[] dest;
        int copySize;

        copySize = SHORT_STRING > src.length ? src.length : SHORT_STRING;
        dest = new byte[copySize];

        System.arraycopy(src, 0, dest, 0, dest.length);
        String truncatedString = new String(dest);

        return truncatedString;
    }

    /**
     * Gets a stream for accessing the content
     * @param content
     * @return
     * @throws IOException
     */
    protected final InputStream fetchContent(IContent content) throws IOException {
        return MigrationContentManager.INSTANCE.fetchContent(content);
    }

    /**
     * Helper method to check if the item is valid per the current model
     * @param item the item
     * @return true if the item meets all the constraints and false otherwise
     */
    protected final boolean isValidItem(IItem item) {
        // A null item throws instead of returning false.
        if (item == null)
            throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_MUST_NOT_BE_NULL));

        IStatus status = IItemValidator.INSTANCE.validateConstraints(item);
        return status.isOK();
    }

    /**
     * Method to validate the item and set the required item properties, this method will call
     * <code>{@link #setRequiredPropertyValue(EObject, EStructuralFeature, int)}</code> for each property that breaks
     * the constraint validation.
     *
     * @param item the item to validate
     * @throws IllegalArgumentException if the item is null
     */
    protected final void validateAndSetRequiredItemProperties(IItem item) {
        if (item == null)
            throw new IllegalArgumentException(Messages.getServerString(NLS_ITEM_MUST_NOT_BE_NULL));

        IStatus status = IItemValidator.INSTANCE.validateConstraints(item);

        if (status.isOK()) // nothing needs to be done
            return;

        // Only children of a MultiStatus are inspected; an error status that is not a MultiStatus
        // leaves the item unchanged.
        if (status instanceof MultiStatus) {
            MultiStatus multiStatus = (MultiStatus) status;
            IStatus[] childStatuses = multiStatus.getChildren();

            for (IStatus theStatus : childStatuses) {
                // Children that are not property constraint errors are skipped without being
                // logged.
                if (theStatus instanceof IPropertyConstraintErrorStatus) {
                    IPropertyConstraintErrorStatus pcErrorStatus = (IPropertyConstraintErrorStatus) theStatus;

                    handlePropertyConstraintErrorStatus(item, pcErrorStatus);
                }
            }
        }
    }

    private void handlePropertyConstraintErrorStatus(IItem item, IPropertyConstraintErrorStatus propertyConstraintErrorStatus) {
        String[] propertyPath = propertyConstraintErrorStatus.getPropertyPath();
        int code = propertyConstraintErrorStatus.getCode();

        // The walk starts at index 1, the first segment of the property path, on the item itself.
        handlePropertyConstraintErrorStatus((EObject)item, 1, propertyPath, code);
    }

    /*
     * Note: recursive method
     */
    private void handlePropertyConstraintErrorStatus(EObject eObject, int i, String[] propertyPath, int code) {
        // i is 1-based. For path ["a", "b"], i=1 reads "a" on the item; "a" is not the last
        // segment, so the walk recurses into its value with i=2, reads "b" there, and i equals the
        // path length, so setRequiredPropertyValue is called for "b".
        String property = propertyPath[i-1];

        EStructuralFeature feature = eObject.eClass().getEStructuralFeature(property);
        // For a many-valued feature every element of the list is visited with the next path index,
        // so each element gets the fix.
        if (feature.isMany()) {
            @SuppressWarnings("unchecked")
            List<EObject> values = (List<EObject>)eObject.eGet(feature);

            for (EObject childEObject : values) {
                handlePropertyConstraintErrorStatus(childEObject, i+1, propertyPath, code);
            }

        } else {
            // Only the last path segment is handed to setRequiredPropertyValue; earlier segments
            // are only walked through.
            if (i == propertyPath.length) {
                String message = NLS.bind(Messages.getServerString(NLS_REQUIRED_PROPERTY_NOT_SET), new Object[]{eObject.eClass().getName(), feature.getName()});
                logger.info(message); // this is good to know what properties are missing on the item
                setRequiredPropertyValue(eObject, feature, code);
            } else { // need to dig deeper in the path to get to the actual property that is missing a value
                EObject tempEObject = (EObject) eObject.eGet(feature);
                handlePropertyConstraintErrorStatus(tempEObject, i+1, propertyPath, code);
            }
        }
    }

    /**
     * Method to set the value of a property that is causing validations to break on save.
     *
     * Extensions should override this method and provide appropriate implementation for their situation.
     * Does nothing by default.
     *
     * This method is only called when the property is a single-valued property or
     * references a single element.
     *
     * @param eObject
     * @param feature
     * @param propertyConstraintErrorCode
     */
    protected void setRequiredPropertyValue(EObject eObject, EStructuralFeature feature, int propertyConstraintErrorCode) {

        // Child classes should implement appropriate logic to set the appropriate value
    }

    protected final void setPropertyValue(EObject eObject, EStructuralFeature feature, Object newValue) {
        // Goes straight to EMF eSet with no validation or type conversion.
        eObject.eSet(feature, newValue);
    }

    protected IStatus createOKStatus() {
        final String componentId;

        String namespaceURI = getNamespaceURI();
        // A Status needs a plugin id, so the class name is used when the handler has no namespace.
        if (namespaceURI == null)
            componentId = getClass().getName(); // fall back to the class name when no namespace is specified
        else
            componentId = namespaceURI;

        return new Status(IStatus.OK, componentId, ""); //$NON-NLS-1$
    }

}
