package com.ibm.team.repository.service.internal.util;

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
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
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
 * Builds the saved, immutable copy of a working copy. Features the working copy leaves unset are
 * taken from the predecessor state. preSaveCopyTargets caches feature mappings for the life of
 * this instance.
 */
public class PreSaveCopier {

    /**
     * PreSaveCopierImpl is used to create a save-able copy of a working copy.
     * It relies on a stored map of feature to target feature, and some logic:
     * 
     * 1. Features which should not be copied are mapped to null.
     * (see constructor initializer block)
     * 
     * 2. Features which are not persistent are mapped to null.
     * (see getPreSaveCopyTarget)
     * 
     * 3. A required feature which is set neither on the working copy nor on
     * the predecessor makes the copy fail with an exception.
     * 
     */
    private class PreSaveCopierImpl extends EcoreUtil.Copier {

        private static final long serialVersionUID = 1L;
        /**
         * Null when the item has no predecessor, e.g. a new or unmanaged item, or a delete-history
         * copy.
         */
        private final EObject ePred;
        private final EObject eRootObject;
        /**
         * The feature pair currently being copied. Every super call is wrapped to save, set and
         * restore these, because EcoreUtil.Copier calls getTarget from inside, and nested
         * containment copies re-enter.
         */
        private EStructuralFeature fromFeature;
        private EStructuralFeature toFeature;
        private final Collection<IContent> foundContent;

        public PreSaveCopierImpl(IItem predecessorState, IItem workingCopy, Collection<IContent> foundContent) {
            this.ePred = (EObject)predecessorState;
            this.eRootObject = (EObject)workingCopy;
            this.foundContent = foundContent;
        }

        /**
         * Only the root object can fall back to the predecessor. The order per feature is: the
         * working copy value if set, else the predecessor value if set, else the predecessor
         * targets are cleared, else a required target fails, else the working copy's unset value
         * is copied.
         */
        public Item copy() throws TeamRepositoryException {
            EObject copyEObject = createCopy(eRootObject);
            // Registered before the features are copied, so copyReferences can map references to
            // the root onto this copy.
            put(eRootObject, copyEObject);
            EClass eClass = eRootObject.eClass();
            for (int i = 0, size = eClass.getFeatureCount(); i < size; ++i) {
                EStructuralFeature eFromFeature = eClass.getEStructuralFeature(i);
                EStructuralFeature eToFeature = getPreSaveCopyTarget(eClass, eFromFeature);
                if (eToFeature != null) {
                    EObject from;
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
                        // Thrown as a TeamRepositoryException, so it escapes the
                        // IllegalStateException wrapping in the callers and keeps the root as its
                        // data.
                        String msg = NLS.bind("All persistent features must be set; feature \"{0}\" is not;\n {1}",
                                eFromFeature.getName(), new Object[] { eRootObject.toString() });
                        TeamRepositoryException ex = new TeamRepositoryException(msg);
                        ex.setData(eRootObject);
                        throw ex;
                    } else {
                        from = eRootObject;
                    }

                    if (eFromFeature instanceof EAttribute) {
                        copyAttribute((EAttribute)eFromFeature, from, copyEObject);
                    } else {
                        EReference eReference = (EReference)eFromFeature;
                        if (eReference.isContainment()) {
                            copyContainment(eReference, from, copyEObject);
                        } else {
                            // non-containment references are copied at the end by copyReferences,
                            // so that the mapping from original to copied objects can be used.
                        }
                    }
                }
            }
            // keep the proxy URI of the original on the copy
            copyProxyURI(eRootObject,copyEObject);
            // Runs only after all containments are copied, so the copy map holds every contained
            // copy; it calls the copyReference override below.
            super.copyReferences();

            Item copy = (Item)copyEObject;
            return copy;
        }

        @Override
        protected void copyAttribute(EAttribute eAttribute, EObject eObject, EObject copyEObject) {
            EStructuralFeature target = getPreSaveCopyTarget(eObject.eClass(), eAttribute);
            if (target == null)
                return;

            // An existing internal id is kept. A null one gets a fresh UUID, so the copy never has
            // a null id.
            if (eAttribute == RepositoryPackage.eINSTANCE.getHelper_InternalId()) {
                // if the internalId is null, generate a UUID, otherwise keep the id
                Object internalId = eObject.eGet(eAttribute);
                if (internalId == null)
                    internalId = UUID.generate();
                copyEObject.eSet(eAttribute, internalId);
            } else {
                EStructuralFeature oldFrom = fromFeature;
                EStructuralFeature oldTo = toFeature;
                fromFeature = eAttribute;
                toFeature = target;
                super.copyAttribute(eAttribute, eObject, copyEObject);
                fromFeature = oldFrom;
                toFeature = oldTo;
            }

            // Runs even when the value came from the predecessor, and only ever logs.
            validateFeatureIsSet(eObject, copyEObject, eAttribute, target);
        }

        /**
         * Never throws. A missing required single-valued feature is logged as a warning only when
         * both features are persistent and the target has no non-null default.
         */
        private void validateFeatureIsSet(EObject fromObject, EObject toObject, EStructuralFeature fromFeat, EStructuralFeature toFeat) {
            if (!toFeat.isRequired())                    // either optional or many
                return;                                 // so, no check needed
            if (toObject.eIsSet(toFeat))                  // now know required single-valued feat
                return;                                 // if it's set, everything's ok

            if (!ItemUtil.isPersistent(fromObject.eClass(), fromFeat)) {    // if feat was lazy or transient, it should not be expected to be set
                return;
            }

            // a target feature that is not persistent need not be set either
            if (!ItemUtil.isPersistent(toObject.eClass(), toFeat)) {
                return;
            }
            
            if (toFeat.getDefaultValue() != null) // if default is not null, just put up with it being unset
                return;

            // only logged, not thrown
            String msg = NLS.bind("Feature \"{0}.{1}\" should be set", toObject.eClass().getName(), new Object[] { toFeat.getName() });
            IllegalStateException ex = new IllegalStateException(msg);
            logger.warn(msg, ex);
        }

        @Override
        protected EStructuralFeature getTarget(EStructuralFeature eStructuralFeature) {
            // Any feature other than the one set by the wrapping method is an error. The
            // IllegalStateException becomes a TeamRepositoryException in copy and copyForUpdate.
            if (eStructuralFeature != fromFeature)
                throw new IllegalStateException("Expected feature '" + fromFeature.getName() + "', not '" + eStructuralFeature.getName() + '\'');
            return toFeature;
        }

        @Override
        protected void copyContainment(EReference eReference, EObject eObject, EObject copyEObject) {
            EStructuralFeature target = getPreSaveCopyTarget(eObject.eClass(), eReference);
            if (target == null)
                return;

            // Collect the content referenced by the item
            EClass refType = ItemUtil.getTargetClassIfFacade(eReference);
            // Content is collected from the source object, which may be the predecessor, before
            // its copy is made.
            if (refType == RepositoryPackage.eINSTANCE.getContent())
                rememberContent(eObject, eReference);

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
         * Unset references add nothing. For many-valued references every element is added, and for
         * single ones a null is skipped. Duplicates are handled as the caller's collection handles
         * them.
         */
        private void rememberContent(EObject eObject, EReference eReference) {
            if (!eObject.eIsSet(eReference))
                return;

            if (eReference.isMany()) {
                @SuppressWarnings("unchecked")
                List<IContent> contentRefs = (List<IContent>)eObject.eGet(eReference);
                foundContent.addAll(contentRefs);
            } else {
                IContent contentRef = (IContent)eObject.eGet(eReference);
                if (contentRef != null)
                    foundContent.add(contentRef);
            }
        }

        @Override
        protected void copyReference(EReference eReference, EObject eObject, EObject copyEObject) {
            EStructuralFeature target = getPreSaveCopyTarget(eObject.eClass(), eReference);
            if (target == null)
                return;

            // Contained objects always use their own values. Only the root falls back to the
            // predecessor, and only when its own reference is unset and a predecessor exists.
            EObject from;
            if (eObject != eRootObject) // current object
                from = eObject;
            else if (eObject.eIsSet(eReference)) // workingCopy
                from = eObject;
            else if (ePred == null) // no predecessor
                from = eObject;
            else
                // isSet==false -> value==null
                from = ePred; // predecessor state

            EStructuralFeature oldFrom = fromFeature;
            EStructuralFeature oldTo = toFeature;
            fromFeature = eReference;
            toFeature = target;
            super.copyReference(eReference, from, copyEObject);
            fromFeature = oldFrom;
            toFeature = oldTo;

            // The check reads the original object, not the predecessor the value may have come
            // from.
            validateFeatureIsSet(eObject, copyEObject, eReference, target);
        }

        /**
         * Referenced items are never copied in full. They become handles, so the saved copy holds
         * no live references to other items.
         */
        @Override
        public EObject get(Object key) {
            if (key == null)
                return null;

            if (key instanceof Item) {

                Item referencedItem = (Item)key;
                // first, look for already processed, referenced item
                IItemHandle result = (IItemHandle)super.get(referencedItem.getItemId());
                if (result != null)
                    return (EObject)result;

                // otherwise make same type/id item handle
                result = referencedItem.getItemHandle();
                return (EObject)result;
            }
            else if (key instanceof ItemHandle) {
                // if handle, also create same type/id handle
                ItemHandle handle = (ItemHandle)key;
                // Each ItemHandle is replaced by a new handle of the same type and item id, built
                // with a null second argument, so the copy shares no handle objects with the
                // working copy.
                IItemType type = handle.getItemType();
                IItemHandle result = type.createItemHandle(handle.getItemId(), null);
                return (EObject)result;
            }

            // if not item, just delegate on...
            Object result = super.get(key);
            if (result != null)
                return (EObject)result;
            return null;
        }
    }

    private final static Log logger = LogFactory.getLog(PreSaveCopier.class);

    public Item copy(IItem predecessorState, IItem workingCopy, Collection<IContent> foundContent, Timestamp modified, IContributorHandle modifiedBy) throws TeamRepositoryException {
    	return copy(predecessorState,workingCopy,foundContent,modified,modifiedBy,false,null,null,null, false);
    }


    public Item copyForUpdate(IItem predecessorState, IItem workingCopy, Collection<IContent> foundContent, Timestamp modified, IContributorHandle modifiedBy, UUID stateId) throws TeamRepositoryException {
    	return copyForUpdate(predecessorState,workingCopy,foundContent,modified,modifiedBy,stateId,false,null,null,null);
    }
    
    /**
     * This variant performs a save-able copy, optionally url-rewriting the reference in the copy
     * @param isRewrite if true the item URLs in the copy are rewritten
     * @param mappingService
     * @return
     * @throws TeamRepositoryException
     */
    public Item copy(IItem predecessorState, IItem workingCopy, Collection<IContent> foundContent, Timestamp modified, IContributorHandle modifiedBy, boolean isRewrite, Connection connection, IJPIMappingService mappingService, IComponentMetadataProviderManagerService metadataProviderManager,
            boolean forDeleteHistory) throws TeamRepositoryException 
    {
        if (workingCopy == null)
            throw new InternalRepositoryException("null workingCopy!");

        if (foundContent == null)
            throw new InternalRepositoryException("null foundContent!");

        if (modified == null)
            throw new InternalRepositoryException("null modified!");
        if (modifiedBy == null)
            throw new InternalRepositoryException("null modifiedBy!");

        if (workingCopy.isRedactedCopy())
            throw new InternalRepositoryException("workingCopy redacted!");

        // Replaced by a new handle of the same type and id, so the copy does not hold the caller's
        // handle object.
        modifiedBy = (IContributorHandle)modifiedBy.getItemType().createItemHandle(modifiedBy.getItemId(), null);

        // A missing predecessor is accepted only for unmanaged items, new managed items, or
        // delete-history copies. A non-unmanaged working copy must be a ManagedItem for the cast.
        if (predecessorState == null) {
            if (workingCopy.isUnmanaged())
                ; // ok
            else if (((ManagedItem)workingCopy).isNewItem())
                ; // ok
            else if (forDeleteHistory)
        	      ;// ok
            
            else
                throw new InternalRepositoryException("Expected a new item");
        } else {
        	// a working copy predecessor is allowed in deferred inserts mode
            if (predecessorState.isWorkingCopy() && !Boolean.getBoolean("com.ibm.team.repository.service.internal.deferredItemInsertsMode")){
                throw new InternalRepositoryException("Expected a saved predecessor");
            }
            // The predecessor must describe the same item, or fields taken from it would belong to
            // another item.
            if (!predecessorState.sameItemId(workingCopy))
            	{
                throw new InternalRepositoryException("Expected same itemId");
            	}
        }

        if (!workingCopy.isComplete()) {
            System.currentTimeMillis();
        }

        try {
            PreSaveCopierImpl copier = new PreSaveCopierImpl(predecessorState, workingCopy, foundContent);
            // do the copy
            Item copy = copier.copy();

            // set the state id
            UUID requestedStateId = workingCopy.getRequestedStateId();
            // A state id requested on the working copy wins over a generated one.
            if (requestedStateId != null)
                copy.setStateId(requestedStateId);
            else
                copy.setStateId(UUID.generate());
            // set the modified
            Date requestedModified = workingCopy.getRequestedModified();
            // A requested modified time wins over the supplied one.
            if (requestedModified != null)
                copy.setModified(new Timestamp(requestedModified.getTime()));
            else
                copy.setModified(modified);
            // set the modifiedBy
            copy.setModifiedBy(modifiedBy);
            // Derived properties are fixed after state id, modified and modifiedBy are set on the
            // copy.
            if (copy instanceof ManagedItem) {
                // set derived properties
                ((ManagedItem)copy).fixDerivedProperties();
            }

            // Any rewriting must happen before the copy is made immutable and protected below.
            if (isRewrite){
            	ItemURLRewriter.rewriteItemAndPopulateQueryableJPIMapping(copy, mappingService, true, metadataProviderManager, connection);
            }
                       

            // get copy to look like an already saved item, before we return it!
            copy.setWorkingCopy(false);
            copy.setImmutable(true);
            copy.protect();

            // Completeness is checked on the final protected copy. The copy goes with the
            // exception as its data.
            if (!copy.isComplete()) {
                TeamRepositoryException ex = new TeamRepositoryException(NLS.bind("Copy should be complete: {0}", copy, new Object[0])); //$NON-NLS-1$
                ex.setData(copy);
                throw ex;
            }

            return copy;

        } catch (IllegalStateException ex) {
            TeamRepositoryException wrapped = new TeamRepositoryException(ex);
            wrapped.setData(workingCopy);
            throw wrapped;
        }
        
    }


    /**
     * This variant performs a save-able copy, optionally url-rewriting the reference in the copy
     * @param isRewrite if true the item URLs in the copy are rewritten
     * @param mappingService
     * @return
     * @throws TeamRepositoryException
     */
    public Item copyForUpdate(IItem predecessorState, IItem workingCopy, Collection<IContent> foundContent, Timestamp modified,
            IContributorHandle modifiedBy, UUID stateId, boolean isRewrite, Connection connection, IJPIMappingService mappingService,
            IComponentMetadataProviderManagerService metadataProviderManager) 
    	throws TeamRepositoryException 
    {
        // Unlike copy, this variant checks neither the predecessor nor the item id, does not
        // rebuild modifiedBy as a handle, and ignores the requested state id and modified values.
        if (workingCopy == null) {
			throw new InternalRepositoryException("null workingCopy!");
        }
        if (foundContent == null) {
			throw new InternalRepositoryException("null foundContent!");
        }
        if (modified == null) {
			throw new InternalRepositoryException("null modified!");
        }
        if (modifiedBy == null) {
			throw new InternalRepositoryException("null modifiedBy!");
        }
        if (workingCopy.isRedactedCopy()) {
			throw new InternalRepositoryException("workingCopy redacted!");
        }
    
		try 
		{
			PreSaveCopierImpl copier = new PreSaveCopierImpl(predecessorState, workingCopy, foundContent);
			// do the copy
			Item copy = copier.copy();
	
			// set the state id
			copy.setStateId(stateId);
			// set the modified
			copy.setModified(modified);
			// set the modifiedBy
			copy.setModifiedBy(modifiedBy);
			// set predecessor for auditable items
			if (copy.isAuditable()) {
				// Auditable copies get the predecessor's state id here, or null when there is no
				// predecessor, since the copier itself never copies Predecessor.
				UUID predecessorUUID = predecessorState == null ? null : predecessorState.getStateId();
				((Auditable)copy).setPredecessor(predecessorUUID);
			}
			if (copy instanceof ManagedItem) {
				// set derived properties
				((ManagedItem)copy).fixDerivedProperties();
			}
	
			if (isRewrite){
				ItemURLRewriter.rewriteItemAndPopulateQueryableJPIMapping(copy, mappingService, true, metadataProviderManager, connection);
			}
	
			// get copy to look like an already saved item, before we return it!
			copy.setWorkingCopy(false);
			copy.setImmutable(true);
			copy.protect();
	
			if (!copy.isComplete()) {
				TeamRepositoryException ex = new TeamRepositoryException(NLS.bind("Copy should be complete: {0}", copy, new Object[0])); //$NON-NLS-1$
				ex.setData(copy);
				throw ex;
			}
	
			return copy;
	
		} catch (IllegalStateException ex) {
			TeamRepositoryException wrapped = new TeamRepositoryException(ex);
			wrapped.setData(workingCopy);
			throw wrapped;
		}
        
    }
    
    
    
    /**
     * Keyed by feature identity. A null value means "do not copy", and containsKey tells a cached
     * null apart from a feature not yet seen.
     */
    private final Map<EStructuralFeature, EStructuralFeature> preSaveCopyTargets = new IdentityHashMap<EStructuralFeature, EStructuralFeature>();

    /**
     * Get the feature to use for the given EObject's feature when copying to
     * presave state.
     * 
     * @return target feature, or 'null' if the feature should not be copied at
     *         all
     */
    protected EStructuralFeature getPreSaveCopyTarget(EClass eClass, EStructuralFeature feature) {
        // look in the cache
        EStructuralFeature targetFeature = preSaveCopyTargets.get(feature);
        // A cached null and an unseen feature both give null from get, so containsKey decides
        // between the two.
        if (targetFeature == null) {
            // ensure we don't try again
            if (preSaveCopyTargets.containsKey(feature))
                return null;

            // Never cached, because the answer depends on the class. The same feature may be
            // copied for one class and dropped for another.
            if (ItemUtil.isStateExtensionsFeature(feature)) {
                if (ItemUtil.allowsStateExtensions(eClass)) {
                    return feature;
                }
                return null;
            }
            
            // Cached by feature alone, so the first class seen decides the result for every class
            // sharing this feature.
            if (!ItemUtil.isPersistent(eClass, feature)) {
                // don't copy non-persistent features
                targetFeature = null;
            } else {
                targetFeature = feature;
            }
            // cache the result
            preSaveCopyTargets.put(feature, targetFeature);
        }

        return targetFeature;
    }

    /*
     * This block seeds the map with the features which should not be copied
     * to pre-save state, and with the working copy predecessor features which
     * are copied to the predecessor features.
     */
    {
        // never propagate these from predecessor
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getItemHandle_StateId(), null);
        // State id, modified and modifiedBy are never copied. The callers set them on the copy
        // after the copier finishes.
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getItem_Modified(), null);
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getItem_ModifiedBy(), null);
        // The working copy predecessor values are written into the real predecessor features of
        // the copy.
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_WorkingCopyPredecessor(), RepositoryPackage.eINSTANCE.getAuditable_Predecessor());
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_WorkingCopyMergePredecessor(), RepositoryPackage.eINSTANCE.getAuditable_MergePredecessor());
        // ensure fromPredState valued attributes are not copied;
        // they should only be poked into working copies (only legit
        // way to alter predecessor/merge predecessor values)
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_Predecessor(), null);
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getAuditable_MergePredecessor(), null);
        preSaveCopyTargets.put(RepositoryPackage.eINSTANCE.getSimpleItem_Predecessor(), null);
    }

}
