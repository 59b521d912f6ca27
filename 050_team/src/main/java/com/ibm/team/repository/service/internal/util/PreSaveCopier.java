/*
 * Turns an unsaved working copy of a repository item into a frozen copy that can be persisted. The
 * copy includes only persistent features and leaves out derived ones, and each feature is routed
 * through a source-to-target feature map. The public copy and copyForUpdate methods check their
 * inputs and run the inner EMF copier, which takes each feature from the working copy or, when it
 * is unset there, from the predecessor state. They then stamp the state id, the modification time
 * and the contributor, and may rewrite item URLs. Last, they mark the copy immutable and complete.
 * The feature map lives on the PreSaveCopier instance, is seeded by the constructor, and is filled
 * lazily and shared by every copy made through that instance.
 */
package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ConfigurationAwareAuditable;
import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItem;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A class that copies an item for saving. As it copies, it removes derived properties.
 */
public class PreSaveCopier {
    /**
     * Used only to log warnings about required features that are left unset on the copy.
     */
    private static final Log logger = LogFactory.getLog(PreSaveCopier.class);

    /**
     * In a presave copy, we replace predecessors by pointers to the historical copies when they are available.
     */
    private class PreSaveCopierImpl extends EcoreUtil.Copier {
        /**
         * The inner copier is non-static, so every target lookup goes through the enclosing
         * instance's shared preSaveCopyTargets cache.
         */
        private static final long serialVersionUID = 1L;
        /**
         * The fallback source for features of the root that are unset on the working copy; it is
         * null for new items.
         */
        private final EObject ePred;
        private final EObject eRootObject;
        /**
         * This is the feature pair being copied by the current superclass call, which getTarget
         * reads back. Each override saves and restores the pair around its super call, because
         * copying a containment recurses into these same overrides for the contained objects.
         */
        private EStructuralFeature fromFeature, toFeature;
        /**
         * This is a caller-owned collection that rememberContent only appends to; nothing in it is
         * cleared or deduplicated here.
         */
        private final Collection<IContent> foundContent;

        /**
         * Both items are cast to EObject, so an implementation that is not an EObject fails at
         * once with ClassCastException.
         */
        public PreSaveCopierImpl(IItem predecessorState, IItem workingCopy, Collection<IContent> foundContent) {
            ePred = (EObject)predecessorState;
            eRootObject = (EObject)workingCopy;
            this.foundContent = foundContent;
        }

        /**
         * Copies only the root's own features here. Containments are copied recursively through
         * copyContainment, and every non-containment reference is filled in afterwards by
         * copyReferences.
         */
        public Item copy() throws TeamRepositoryException {
            // Copy everything, ignoring derived properties
            EObject copyEObject = createCopy(eRootObject);
            // The copier's map is the list that copyReferences walks, so registering the root is
            // what gets its non-containment references copied later.
            put(eRootObject, copyEObject);
            EClass eClass = eRootObject.eClass();
            int size = eClass.getFeatureCount();
            for (int i = 0; i < size; i++) {
                EStructuralFeature eFromFeature = eClass.getEStructuralFeature(i);
                // A null target means the feature is derived, non-persistent or explicitly
                // excluded, such as stateId or modified, and it is skipped.
                EStructuralFeature eToFeature = getPreSaveCopyTarget(eClass, eFromFeature);
                if (eToFeature != null) {
                    // Not derived
                    EObject from;
                    // For example, if workingCopyPredecessor is unset on the working copy but set
                    // on the predecessor state, the value is taken from the predecessor and
                    // written into Auditable_Predecessor.
                    if (eRootObject.eIsSet(eFromFeature)) {
                        from = eRootObject;
                    } else if (ePred != null && ePred.eIsSet(eFromFeature)) {
                        from = ePred;
                    } else if (eToFeature == RepositoryPackage.eINSTANCE.getAuditable_Predecessor()) {
                        copyEObject.eSet(eToFeature, null);
                        continue;
                    } else if (eToFeature == RepositoryPackage.eINSTANCE.getAuditable_MergePredecessor()) {
                        copyEObject.eSet(eToFeature, null);
                        continue;
                    } else if (eToFeature == RepositoryPackage.eINSTANCE.getSimpleItem_Predecessor()) {
                        copyEObject.eSet(eToFeature, null);
                        continue;
                    } else if (eToFeature.isRequired()) {
                        String msg = NLS.bind("All persistent features must be set; feature \"{0}\" is not;\n {1}", eFromFeature.getName(), //$NON-NLS-1$
                            eRootObject.toString());
                        TeamRepositoryException ex = new TeamRepositoryException(msg);
                        ex.setData(eRootObject);
                        throw ex;
                    } else {
                        // Optional features that are unset everywhere are still routed through the
                        // copy methods, so any validation logging still runs.
                        from = eRootObject;
                    }

                    if (eFromFeature instanceof EAttribute) {
                        copyAttribute((EAttribute)eFromFeature, from, copyEObject);
                    } else {
                        EReference eReference = (EReference)eFromFeature;
                        // Non-containment references are not copied here; they are deferred to
                        // copyReferences, so that every contained copy already exists in the map.
                        if (eReference.isContainment()) {
                            copyContainment(eReference, from, copyEObject);
                        }
                    }
                }
            }

            // If the root is a proxy, its proxy URI is carried over to the copy.
            copyProxyURI(eRootObject, copyEObject);
            // Must run after all containments are copied: it visits every object recorded in the
            // map and calls copyReference for its non-containment references.
            super.copyReferences();

            Item copy = (Item)copyEObject;
            return copy;
        }

        /*
         * (non-Javadoc)
         * 
         * @param eAttribute
         * 
         * @param eObject
         * 
         * @param copyEObject
         * 
         * @see org.eclipse.emf.ecore.util.EcoreUtil.Copier#copyAttribute(org.eclipse.emf.ecore.EAttribute, org.eclipse.emf.ecore.EObject,
         * org.eclipse.emf.ecore.EObject)
         */
        @Override
        protected void copyAttribute(EAttribute eAttribute, EObject eObject, EObject copyEObject) {
            // The superclass also calls this method for contained objects, so the target is looked
            // up again for each object's class, and excluded features are dropped at every depth.
            EStructuralFeature target = getPreSaveCopyTarget(eObject.eClass(), eAttribute);
            if (target == null) {
                return;
            }

            // The helper internal id is copied directly, and a fresh UUID is generated when it is
            // null, so every saved helper has an id.
            if (eAttribute == RepositoryPackage.eINSTANCE.getHelper_InternalId()) {
                Object internalId = eObject.eGet(eAttribute);
                if (internalId == null) {
                    internalId = UUID.generate();
                }
                copyEObject.eSet(eAttribute, internalId);
            } else {

                EStructuralFeature oldFrom = fromFeature;
                EStructuralFeature oldTo = toFeature;
                fromFeature = eAttribute;
                toFeature = target;

                // The superclass resolves the destination through getTarget, which returns
                // toFeature while fromFeature matches this attribute.
                super.copyAttribute(eAttribute, eObject, copyEObject);

                fromFeature = oldFrom;
                toFeature = oldTo;
            }

            validateFeatureIsSet(eObject, copyEObject, eAttribute, target);
        }

        /*
         * Log if a feature is not set on the target.
         */
        private void validateFeatureIsSet(EObject fromObject, EObject toObject, EStructuralFeature fromFeat, EStructuralFeature toFeat) {
            // A warning is logged only when the target is required, unset on the copy, persistent
            // on both the source and target classes, and has no default value; any one of these
            // failing silences it.
            if (!toFeat.isRequired()) {
                return;
            }
            if (toObject.eIsSet(toFeat)) {
                return;
            }
            if (!ItemUtil.isPersistent(fromObject.eClass(), fromFeat)) {
                return;
            }
            if (!ItemUtil.isPersistent(toObject.eClass(), toFeat)) {
                return;
            }
            if (toFeat.getDefaultValue() != null) {
                return;
            }
            String msg = NLS.bind("Feature \"{0}.{1}\" should be set", toObject.eClass().getName(), toFeat.getName()); //$NON-NLS-1$ //$NON-NLS-2$
            // The exception is created only to put a stack trace in the log and is never thrown.
            IllegalStateException ex = new IllegalStateException(msg);
            logger.warn(msg, ex);
        }

        /**
         * This override is how the superclass learns the mapped target, for example an attribute
         * routed into Auditable_Predecessor instead of its own feature.
         */
        protected EStructuralFeature getTarget(EStructuralFeature structuralFeature) {
            if (structuralFeature != fromFeature) {
                // A call for any feature other than the one registered by the current override is
                // a mismatch. The resulting IllegalStateException is wrapped into a
                // TeamRepositoryException by the public copy methods.
                throw new IllegalStateException("Expected feature '" + fromFeature.getName() + "', not '" + structuralFeature.getName() + '\''); //$NON-NLS-1$; //$NON-NLS-2$; //$NON-NLS-3$
            }
            return toFeature;
        }

        protected void copyContainment(EReference eReference, EObject eObject, EObject copyEObject) {
            EStructuralFeature target = getPreSaveCopyTarget(eObject.eClass(), eReference);
            if (target == null) {
                return;
            }

            // Resolves a facade reference to its real target class, so that content held through a
            // facade is still recorded.
            EClass refType = ItemUtil.getTargetClassIfFacade(eReference);
            if (refType == RepositoryPackage.eINSTANCE.getContent()) {
                // Content is recorded from the source object before the containment is copied, so
                // the caller receives the original content objects and not their copies.
                rememberContent(eObject, eReference);
            }

            EStructuralFeature oldFrom = fromFeature;
            EStructuralFeature oldTo = toFeature;
            fromFeature = eReference;
            toFeature = target;

            super.copyContainment(eReference, eObject, copyEObject);

            fromFeature = oldFrom;
            toFeature = oldTo;

            validateFeatureIsSet(eObject, copyEObject, eReference, target);
        }

        /**
         * Adds the content referenced through the given reference to the found content.
         * 
         * @param eObject
         * @param eReference
         */
        private void rememberContent(EObject eObject, EReference eReference) {
            // Nothing is added for an unset reference; in a many-valued list, every element is
            // added, nulls included.
            if (!eObject.eIsSet(eReference)) {
                return;
            }

            if (eReference.isMany()) {
                @SuppressWarnings("unchecked")
                List<IContent> contentRefs = (List<IContent>)(Object)eObject.eGet(eReference);
                foundContent.addAll(contentRefs);
            } else {
                IContent contentRef = (IContent)eObject.eGet(eReference);
                if (contentRef != null) {
                    foundContent.add(contentRef);
                }
            }
        }

        protected void copyReference(EReference eReference, EObject eObject, EObject copyEObject) {
            EStructuralFeature target = getPreSaveCopyTarget(eObject.eClass(), eReference);
            if (target == null) {
                return;
            }

            EObject from;
            // Only the root may fall back to the predecessor. A contained object has no matching
            // predecessor object, so its references always come from itself.
            if (eObject != eRootObject) {
                from = eObject;
            } else if (eObject.eIsSet(eReference)) {
                from = eObject;
            } else if (ePred == null) {
                from = eObject;
            } else {
                from = ePred;
            }

            EStructuralFeature oldFrom = fromFeature;
            EStructuralFeature oldTo = toFeature;
            fromFeature = eReference;
            toFeature = target;

            // The superclass copies from the chosen source, but the warning check below inspects
            // the original object's class and the copy.
            super.copyReference(eReference, from, copyEObject);

            fromFeature = oldFrom;
            toFeature = oldTo;

            validateFeatureIsSet(eObject, copyEObject, eReference, target);
        }

        /*
         * @See super
         */
        @Override
        public EObject get(Object key) {
            // Copier consults this map when it resolves references, so this override decides what
            // a copied reference points to.
            if (key == null) {
                return null;
            }
            if (key instanceof Item) {
                Item referencedItem = (Item)key;
                // Might already be a HashMap mapping
                IItemHandle result = (IItemHandle)super.get(referencedItem.getItemId());
                if (result != null) {
                    return (EObject)result;
                } else {
                    // Otherwise another item is never deep-copied; the reference becomes that
                    // item's handle.
                    result = referencedItem.getItemHandle();
                    return (EObject)result;
                }
            } else if (key instanceof ItemHandle) {
                ItemHandle handle = (ItemHandle)key;
                IItemType type = ((ItemHandle)key).getItemType();
                // An existing handle is replaced by a new handle of the same type and item id with
                // a null state id, so saved references do not point to a specific state.
                IItemHandle result = type.createItemHandle(handle.getItemId(), null);
                return (EObject)result;
            } else {
                // Any other object, such as a contained helper, resolves to the copy made for it,
                // or null if it was not copied.
                Object result = super.get(key);
                if (result != null) {
                    return (EObject)result;
                }
            }

            return null;
        }
    }

    /**
     * Performs a presave copy without rewriting the item URLs.
     */
    public Item copy(IItem predecessorState, IItem workingCopy, Collection<IContent> foundContent, Timestamp modified,
        IContributorHandle modifiedBy) throws TeamRepositoryException {
        // Delegates with isRewrite false, no connection or services, and forDeleteHistory false,
        // so a null predecessor is accepted only for unmanaged or new items.
        return copy(predecessorState, workingCopy, foundContent, modified, modifiedBy, false, null, null, null, false);
    }

    /*
     * Computes the URL to wrap the item in and populates the QueryableAttributeRepresentation if requested.
     * 
     * @param predecessorState a previously saved version of the object
     * 
     * @param workingCopy virtual copy to save
     * 
     * @param foundContent return value for any Content found by traversing copy
     * 
     * @param modified new timestamp
     * 
     * @param modifiedBy new contributor
     * 
     * @param isRewrite controls whether to compute item URLs and rewrite the copy and a queryable attribute mapping
     * 
     * @param connection Connection which is used to try and find if referenced items have a JPI and to use to write the generated queryable
     * attribute mapping.
     * 
     * @param mappingService mapping service used to map types to their external representation.
     * 
     * @param cmpms the component provider manager service used to get the context URL.
     * 
     * @param forDeleteHistory allows an existing item to be copied without a predecessor.
     * 
     * @return the item that can be saved.
     */
    public Item copy(IItem predecessorState, IItem workingCopy, Collection<IContent> foundContent, Timestamp modified, IContributorHandle modifiedBy,
        boolean isRewrite, Connection connection, IJPIMappingService mappingService, IComponentMetadataProviderManagerService cmpms,
        boolean forDeleteHistory) throws TeamRepositoryException {

        // All four arguments are mandatory, and redacted copies are refused before any copying
        // starts.
        if (workingCopy == null) {
            throw new InternalRepositoryException("null workingCopy!"); //$NON-NLS-1$
        }
        if (foundContent == null) {
            throw new InternalRepositoryException("null foundContent!"); //$NON-NLS-1$
        }
        if (modified == null) {
            throw new InternalRepositoryException("null modified!"); //$NON-NLS-1$
        }
        if (modifiedBy == null) {
            throw new InternalRepositoryException("null modifiedBy!"); //$NON-NLS-1$
        }
        if (workingCopy.isRedactedCopy()) {
            throw new InternalRepositoryException("workingCopy redacted!"); //$NON-NLS-1$
        }
        // modifiedBy is normalized to a handle of the same type and item id with a null state id
        // before it is stored.
        modifiedBy = (IContributorHandle)modifiedBy.getItemType().createItemHandle(modifiedBy.getItemId(), null);

        // Without a predecessor, the working copy must be unmanaged, a new managed item, or copied
        // for delete history.
        if (predecessorState == null) {
            if (!workingCopy.isUnmanaged() && !((ManagedItem)workingCopy).isNewItem() && !forDeleteHistory) {
                throw new InternalRepositoryException("Expected a new item"); //$NON-NLS-1$
            }
        } else if (predecessorState.isWorkingCopy() && !Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode")) {//$NON-NLS-1$
            // The predecessor must be a saved state unless the deferredItemInsertsMode system
            // property is set to true; it must also share the working copy's item id.
            throw new InternalRepositoryException("Expected a saved predecessor"); //$NON-NLS-1$
        } else if (!predecessorState.sameItemId(workingCopy)) {
            throw new InternalRepositoryException("Expected same itemId"); //$NON-NLS-1$
        }

        if (!workingCopy.isComplete()) {
            System.currentTimeMillis();
        }

        try {
            // Each call builds its own copier, so the per-copy fields are not shared; only the
            // target cache is.
            PreSaveCopierImpl copier = new PreSaveCopierImpl(predecessorState, workingCopy, foundContent);
            Item copy = copier.copy();

            // Set requested StateID and Modified
            UUID requestedStateId = workingCopy.getRequestedStateId();
            // A state id requested by the working copy is kept; otherwise, a new UUID is generated
            // for each save.
            if (requestedStateId != null) {
                copy.setStateId(requestedStateId);
            } else {
                copy.setStateId(UUID.generate());
            }

            Timestamp requestedModified = workingCopy.getRequestedModified();

            // A requested modification time wins over the timestamp passed in by the caller.
            if (requestedModified != null) {
                // Set requested Modified, or new TimeStamp Modified
                copy.setModified(requestedModified);
            } else {
                copy.setModified(modified);
            }

            // Set the modifiedBy to be the contributor who did the save
            copy.setModifiedBy(modifiedBy);

            // Derived properties are recomputed only after the state id and stamps are set on the
            // copy.
            if (copy instanceof ManagedItem) {
                ((ManagedItem)copy).fixDerivedProperties();
            }

            // Configuration-aware items get their component and change set ids from the current
            // service context.
            if (copy instanceof IConfigurationAwareItem) {
                populateBaseConfigurationAwareItemFields((IConfigurationAwareItem)copy);
            }

            // URLs are rewritten before the copy is protected, while it can still be changed.
            if (isRewrite) {
                ItemURLRewriter.rewriteItemAndPopulateQueryableJPIMapping(copy, mappingService, true, cmpms, connection);
            }
            // After these three calls the copy is no longer a working copy and is frozen, so
            // nothing may modify it afterwards.
            copy.setWorkingCopy(false);
            copy.setImmutable(true);
            copy.protect();

            // An incomplete result is refused, with the copy itself attached as the exception
            // data.
            if (!copy.isComplete()) {
                TeamRepositoryException ex = new TeamRepositoryException(NLS.bind("Copy should be complete: {0}", copy));
                ex.setData(copy);
                throw ex;
            }

            return copy;
        } catch (IllegalStateException ex) {
            // Only IllegalStateException is wrapped, with the working copy attached;
            // TeamRepositoryExceptions from the copier pass through unchanged.
            TeamRepositoryException ex2 = new TeamRepositoryException(ex);
            ex2.setData(workingCopy);
            throw ex2;
        }
    }

    /**
     * Does nothing when the current context has no configuration; in that case the item's ids are
     * left as copied.
     */
    private void populateBaseConfigurationAwareItemFields(IConfigurationAwareItem item) throws InternalRepositoryException {
        IConfiguration configuration = TeamServiceContext.getCurrent().getConfiguration();
        if (configuration == null) {
            return;
        }

        // A configuration without a component yields a null component id.
        UUID componentId = configuration.getComponent() == null ? null : configuration.getComponent().getItemId();
        UUID changeSetId = null;
        // Only a change set configuration supplies a change set id, and it must have both a
        // component and a change set; otherwise the change set id stays null.
        if (configuration.isChangeSet()) {
            if (configuration.getComponent() == null) {
                throw new InternalRepositoryException("Change set configuration has no component: " + configuration); //$NON-NLS-1$
            }
            if (configuration.getChangeSet() == null) {
                throw new InternalRepositoryException("Change set configuration has no change set: " + configuration); //$NON-NLS-1$
            }
            changeSetId = configuration.getChangeSet().getItemId();
        }

        // Auditable items are cast to ConfigurationAwareAuditable and all others to
        // ConfigurationAwareSimpleItem, so any other implementation fails with ClassCastException.
        if (item.isAuditable()) {
            ConfigurationAwareAuditable auditable = (ConfigurationAwareAuditable)item;
            auditable.setComponentId(componentId);
            auditable.setChangeSetId(changeSetId);
        } else {
            ConfigurationAwareSimpleItem simpleItem = (ConfigurationAwareSimpleItem)item;
            simpleItem.setComponentId(componentId);
            simpleItem.setChangeSetId(changeSetId);
        }
    }

    /**
     * Performs a presave copy without rewriting the item URLs.
     */
    public Item copyForUpdate(IItem predecessorState, IItem workingCopy, Collection<IContent> foundContent, Timestamp modified,
        IContributorHandle modifiedBy, UUID stateId) throws TeamRepositoryException {
        // Delegates with isRewrite false and no connection or services.
        return copyForUpdate(predecessorState, workingCopy, foundContent, modified, modifiedBy, stateId, false, null, null, null);
    }

    /**
     * Performs a presave copy rewriting item URLs if requested.
     * 
     * @param predecessorState a previously saved version of the object
     * 
     * @param workingCopy virtual copy to save
     * 
     * @param foundContent return value for any Content found by traversing copy
     * 
     * @param modified new timestamp
     * 
     * @param modifiedBy new contributor
     * 
     * @param stateId the new state id of the copy.
     * 
     * @param isRewrite controls whether to compute item URLs and rewrite the copy and a queryable attribute mapping
     * 
     * @param connection Connection which is used to try and find if referenced items have a JPI and to use to write the generated queryable
     * attribute mapping.
     * 
     * @param mappingService mapping service used to map types to their external representation.
     * 
     * @param cmpms the component provider manager service used to get the context URL.
     * 
     * @return the item that can be saved.
     * 
     * @throws TeamRepositoryException
     */
    public Item copyForUpdate(IItem predecessorState, IItem workingCopy, Collection<IContent> foundContent, Timestamp modified,
        IContributorHandle modifiedBy, UUID stateId, boolean isRewrite, Connection connection, IJPIMappingService mappingService,
        IComponentMetadataProviderManagerService cmpms) throws TeamRepositoryException {

        // Unlike copy, this method does not check the predecessor or normalize modifiedBy; it uses
        // stateId, modified and modifiedBy exactly as given.
        if (workingCopy == null) {
            throw new InternalRepositoryException("null workingCopy!"); //$NON-NLS-1$
        }
        if (foundContent == null) {
            throw new InternalRepositoryException("null foundContent!"); //$NON-NLS-1$
        }
        if (modified == null) {
            throw new InternalRepositoryException("null modified!"); //$NON-NLS-1$
        }
        if (modifiedBy == null) {
            throw new InternalRepositoryException("null modifiedBy!"); //$NON-NLS-1$
        }
        if (workingCopy.isRedactedCopy()) {
            throw new InternalRepositoryException("workingCopy redacted!"); //$NON-NLS-1$
        }

        try {
            PreSaveCopierImpl copier = new PreSaveCopierImpl(predecessorState, workingCopy, foundContent);
            Item copy = copier.copy();

            // No requested values are consulted here. The caller's state id, timestamp and
            // contributor are used even if the working copy asks for others.
            copy.setStateId(stateId);
            copy.setModified(modified);
            copy.setModifiedBy(modifiedBy);

            if (copy.isAuditable()) {

                // For auditable items, the predecessor is overwritten with the predecessor state's
                // state id, or null when there is no predecessor state.
                UUID predecessorUUID = predecessorState == null ? null : predecessorState.getStateId();
                ((Auditable)copy).setPredecessor(predecessorUUID);
            }

            // Configuration-aware ids are not filled in on this path.
            if (copy instanceof ManagedItem) {
                ((ManagedItem)copy).fixDerivedProperties();
            }

            if (isRewrite) {
                ItemURLRewriter.rewriteItemAndPopulateQueryableJPIMapping(copy, mappingService, true, cmpms, connection);
            }

            copy.setWorkingCopy(false);
            copy.setImmutable(true);
            copy.protect();

            if (!copy.isComplete()) {
                TeamRepositoryException ex = new TeamRepositoryException(NLS.bind("Copy should be complete: {0}", copy));
                ex.setData(copy);
                throw ex;
            }

            return copy;
        } catch (IllegalStateException ex) {
            TeamRepositoryException ex2 = new TeamRepositoryException(ex);
            ex2.setData(workingCopy);
            throw ex2;
        }

    }

    /**
     * Keys are compared by identity, and a null value marks a feature that is never copied. The
     * map is shared by all copies made through this instance.
     */
    private final Map<EStructuralFeature, EStructuralFeature> preSaveCopyTargets = new IdentityHashMap<EStructuralFeature, EStructuralFeature>();

    /**
     * Cached null entries are returned as null; other features are resolved and cached on first
     * use.
     */
    protected EStructuralFeature getPreSaveCopyTarget(EClass eClass, EStructuralFeature feature) {
        EStructuralFeature targetFeature = preSaveCopyTargets.get(feature);
        if (targetFeature == null) {
            if (preSaveCopyTargets.containsKey(feature)) // null value
                return null;
            // State extension features depend on whether the class allows state extensions, so the
            // result is decided per call and not cached.
            if (ItemUtil.isStateExtensionsFeature(feature)) {
                if (ItemUtil.allowsStateExtensions(eClass)) {
                    return feature;
                }
                return null;
            }
            // Persistent features map to themselves; for example, a persistent attribute of an
            // item is copied into the same attribute.
            if (!ItemUtil.isPersistent(eClass, feature)) {
                targetFeature = null;
            } else {
                targetFeature = feature;
            }
            // The result is cached by the feature alone, so later classes that share the feature
            // reuse the first answer.
            preSaveCopyTargets.put(feature, targetFeature);
        }
        return targetFeature;
    }

    /**
     * Seeds the map: stateId, modified and modifiedBy are excluded because the public methods
     * stamp them after copying.
     */
    public PreSaveCopier() {
        // Features mapped to null are not copied; working copy predecessors are copied into the saved predecessors.
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getItemHandle_StateId(), null);
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getItem_Modified(), null);
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getItem_ModifiedBy(), null);
        // Working copy predecessors are copied into the saved predecessor features, and the saved
        // predecessor features are not copied from themselves.
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_WorkingCopyPredecessor(),
            RepositoryPackage.eINSTANCE.getAuditable_Predecessor());
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_WorkingCopyMergePredecessor(),
            RepositoryPackage.eINSTANCE.getAuditable_MergePredecessor());
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_Predecessor(), null);
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_MergePredecessor(), null);
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getSimpleItem_Predecessor(), null);
    }
}
