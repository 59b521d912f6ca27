package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ItemEmfUtils {
    // The class has no fields, and each dissolve call builds its own maps, so this one shared
    // instance carries no state between calls.
    public static final ItemEmfUtils INSTANCE = new ItemEmfUtils();
    
    private ItemEmfUtils() {
    }
    
    /**
     * @return true if the specified type is abstract, is one of the repository's
     *         base item types, or is a base class for some other class in its
     *         package. This is used to determine if it would be difficult, if not
     *         impossible, to query for a derivative of the "Base Class."
     */
    public boolean isBaseClass(EClass type) {
        if (type == null) return false;
        
        if (type.isAbstract()
                || type ==  RepositoryPackage.eINSTANCE.getAuditable()
                || type ==  RepositoryPackage.eINSTANCE.getAuditableHandle()
                || type ==  RepositoryPackage.eINSTANCE.getUnmanagedItem()
                || type ==  RepositoryPackage.eINSTANCE.getUnmanagedItemHandle()
                || type ==  RepositoryPackage.eINSTANCE.getSimpleItem()
                || type ==  RepositoryPackage.eINSTANCE.getSimpleItemHandle()
                || hasSubclassesInSamePackage(type)) {
            return true;
        }
        return false;
    }
    
    /**
     * Tests if the given type has sub types in the same package.
     */
    public boolean hasSubclassesInSamePackage(EClass type) {
        // Only the type's own package is scanned. Subclasses declared in other packages do not
        // count.
        EPackage pkg = type.getEPackage();
        List classifiers = pkg.getEClassifiers();
        EClassifier classifier = null;
        for (int i = 0; i < classifiers.size(); i++) {
            classifier = (EClassifier) classifiers.get(i);
            if (classifier instanceof EClass
                    && ItemUtil.isSubclass(type, (EClass) classifier)) {
                return true;
            }
        }
        return false;
    }

	public static boolean hasOnlyPersistentValues(Item item) {
		EObject eObject = (EObject)item.getAdapter(EObject.class);
		boolean result = hasOnlyPersistentValues(eObject);
		return result;
	}

	// Only Immutable and WorkingCopy may be set among the non-persistent attributes. A set
	// non-persistent reference fails the check, and objects behind persistent references must pass
	// the same check in turn.
	public static boolean hasOnlyPersistentValues(EObject eObject) {
		EClass eClass = eObject.eClass();
		List<EStructuralFeature> persistentFeatures = ItemUtil.getPersistentStructuralFeatures(eClass);
		
		List<EAttribute> allAttributes = eClass.getEAllAttributes();
		for (EAttribute eAttribute : allAttributes) {
			if (!(persistentFeatures.contains(eAttribute) || eAttribute == RepositoryPackage.eINSTANCE.getItemHandle_Immutable() || eAttribute == RepositoryPackage.eINSTANCE.getItem_WorkingCopy())){
				if (eObject.eIsSet(eAttribute)) {
					return false;
				}
			}
		}
		List<EReference> allReferences = eObject.eClass().getEAllReferences();
		for (EReference eReference : allReferences) {
			if (!persistentFeatures.contains(eReference)) {
				if (eObject.eIsSet(eReference)) {
					return false;
				}
			} else {
				if (eReference.isMany()) {
					List<EObject> values = (List<EObject>)eObject.eGet(eReference);
					for (EObject referent : values) {
						boolean recurseResult = hasOnlyPersistentValues(referent);
						if (!recurseResult) {
							return false;
						}
					}
				} else {
					EObject referent = (EObject)eObject.eGet(eReference);
					if (referent != null) {
						boolean recurseResult = hasOnlyPersistentValues(referent);
						if (!recurseResult) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	public static Item copyPersistent(Item item) {
		EObject eObject = (EObject)item.getAdapter(EObject.class);
	    EcoreUtil.Copier copier = new PersistentCopier();
	    // copy creates the copied objects and copyReferences then fills in their non-containment
	    // references. Without the second step those references would be empty in the result.
	    EObject result = copier.copy(eObject);
	    copier.copyReferences();
	    return (Item) result;
	}


	public static Item copyPersistent(Item item, String[] properties) {
		EObject eObject = (EObject)item.getAdapter(EObject.class);
	    EcoreUtil.Copier copier = new SelectivePersistentCopier(eObject, properties);
	    EObject result = copier.copy(eObject);
	    copier.copyReferences();
	    return (Item) result;
	}

	public static <T extends EObject> T copyPersistent(T eObject) {
	    EcoreUtil.Copier copier = new PersistentCopier();
	    EObject result = copier.copy(eObject);
	    copier.copyReferences();
	    return (T)result;
	}

	public static <T extends EObject> T copyPersistent(T eObject, String[] properties) {
        EcoreUtil.Copier copier = new SelectivePersistentCopier(eObject, properties);
        EObject result = copier.copy(eObject);
        copier.copyReferences();
        return (T)result;
    }

    public static EObject copyPersistentExceptInternalId(EObject eObject) {
        EcoreUtil.Copier copier = new PersistentCopierExceptInternalId();
        EObject result = copier.copy(eObject);
        copier.copyReferences();
        return result;
    }

    
    
    /**
     * Extract all of the non-containment references to a separate array
     * and set the references to point to a ref-only copy, with the item
     * id and contexts, in the main graph.
     * 
     * @param root is the root object to traverse
     * @param sharedRefContainmentList the extracted objects are added to it if
     * you supply a non-null list.  NULL is normal.
     */
    public void dissolveAndBundleReferences(EObject root, List sharedRefContainmentList) {
        Set sharedRefBag = new HashSet();

        Map visited = new HashMap();
        Set visitedValues = new HashSet();
        int depth = -1;
        dissolve(root, sharedRefBag, visited, visitedValues, depth, -1);
        // sharedRefBag is a HashSet, so the list gets no duplicates and no defined order.
        if (sharedRefContainmentList != null)
            sharedRefContainmentList.addAll(sharedRefBag);
    }
    
    /**
     * Do the Dissolve, at depth 0... this is for Item References.
     * 
     * Extract all of the non-containment references to a separate array
     * and set the references to point to a ref-only copy, with the item
     * id and contexts, in the main graph.
     * 
     * @param root is the root object to traverse
     * @param sharedRefContainmentList the extracted objects are added to it if
     * you supply a non-null list.  NULL is normal.
     */
    public void dissolveAndBundleReferencesDepthZero(EObject root, List sharedRefContainmentList) {
        Set sharedRefBag = new HashSet();

        Map visited = new HashMap();
        Set visitedValues = new HashSet();
        int depth = -1;
        dissolve(root, sharedRefBag, visited, visitedValues, depth, 0);
        if (sharedRefContainmentList != null)
            sharedRefContainmentList.addAll(sharedRefBag);
    }

    private void dissolve(EObject eObject, Set sharedRefBag, Map visited, Set visitedValues, int depth, int maxDepth) {
        List references = eObject.eClass().getEAllReferences();
        for (int i=0 ; i<references.size() ; i++) {
            EReference eReference = (EReference) references.get(i);
            dissolve(eObject, eReference, sharedRefBag, visited, visitedValues, depth, maxDepth);

        }
    }

    private void dissolve(EObject eObject, EReference reference, Set sharedRefBag, Map visited, Set visitedValues, int depth, int maxDepth) {
        // If this is part of the state extensions field, then skip it
        if (ItemUtil.isStateExtensionsFeature(reference)) return;
        // If this is a transient & derived field, then skip it
        if (reference.isTransient() && reference.isDerived()) return;

        EClass refType = ItemUtil.getTargetClassIfFacade(reference);
        // References typed to Ecore metamodel elements (packages, classifiers, features) are left
        // pointing at the shared definitions rather than copied into the bundle.
        if (refType == EcorePackage.eINSTANCE.getEPackage()
                || EcorePackage.eINSTANCE.getEClassifier().isSuperTypeOf(refType)
                || EcorePackage.eINSTANCE.getEStructuralFeature().isSuperTypeOf(refType)
           ) {
            return;
        }
        Object value = eObject.eGet(reference);
        if (value == null)
            return;
        // A value that is already a replacement made earlier in this pass is left as it is, so a
        // copy is never copied or traversed again.
        if (visitedValues.contains(value)) {
            // Already produced by an earlier dissolve step; leave it as is.
            return;
        }
        boolean isHandle = ItemUtil.isHandle(reference);
        boolean isContainment = reference.isContainment();
        EObject dissolved = null;
        if (reference.isMany()) {
            List children = (List) value;
            int nextDepth = 0;
            for (int i = 0; i < children.size() ; i++) {
              int childmaxDepth = maxDepth;
              EObject child = (EObject) children.get(i);
              if(child != null) {
                // Only handle references raise the depth. Starting at -1, a handle reached
                // straight from the root gets depth 0, which already meets a maxDepth of -1 or 0.
                nextDepth = isHandle
                  ? depth + 1
                  : depth;
                dissolved = dissolveReferencedObject(child, isHandle, isContainment, sharedRefBag, visited, visitedValues,
                        nextDepth, childmaxDepth);
                // Only changed slots are written back, so a containment list keeps its own objects
                // in place.
                if(dissolved == null || dissolved == child)
                  continue;
                children.set(i, dissolved);
              }
            }
        } else {
            int nextDepth = isHandle
                ? depth + 1
                : depth;
            dissolved = dissolveReferencedObject((EObject) value, isHandle, isContainment, sharedRefBag, visited, visitedValues, nextDepth, maxDepth);
            if(dissolved == null || dissolved == value)
              return;
            eObject.eSet(reference, dissolved);
        }
    }

    /*
     * Returns the object that should replace the given referenced object.
     * Contained objects are kept and traversed the first time they are seen.
     * Handles at or beyond the maximum depth are replaced by a new handle;
     * other non-containment objects seen for the first time (and all
     * non-handles) are copied and traversed. Replacements for non-containment
     * references are collected in sharedRefBag, and each result is remembered
     * in visited and visitedValues.
     */
    private EObject dissolveReferencedObject(EObject eObject, boolean isHandle, boolean isContainment, Set sharedRefBag, Map visited, Set visitedValues, int depth, int maxDepth) {
        EObject visitedCopy = (EObject) visited.get(eObject); 
        EObject result = visitedCopy;
        boolean traverse = false;
        // Contained objects stay in the graph and are changed in place. A repeat visit returns
        // whatever was recorded first and does not traverse again.
        if (isContainment) {
            if (visitedCopy == null) {
                result = eObject;
                traverse = true; 
            }
        } else {
            if (visitedCopy == null && isHandle && depth >= maxDepth) {
                // The first instance of the item is also the last... it is a simple ref copy...
                result = (EObject) ItemUtil.newItemHandle((ItemHandle) eObject, true);
                sharedRefBag.add(result);
            } else if (visitedCopy == null || !isHandle) {
                // Either the item has never been seen before OR it is not an item...
                // either way it is copied and the copy is traversed.
                result = EcoreUtil.copy(eObject);
                traverse = true; 
                sharedRefBag.add(result);
            }
        }
        // A repeat visit creates nothing new and leaves the maps unchanged. Otherwise the original
        // is mapped to its replacement, and the replacement is marked so it is skipped if reached
        // again.
        if (result != visitedCopy) {
            visited.put(eObject, result); 
            visitedValues.add(result);
        }
        if (traverse) {
            // The replacement is traversed, not the source. For a copied reference the source
            // graph is left as it was; for containment the object itself is changed.
            dissolve(result, sharedRefBag, visited, visitedValues, depth, maxDepth);
        }
        return result;
    }

    public static String getAnnotationDetail(EModelElement element, String source, String detail, String defaultValue) {
        EAnnotation annotation = element.getEAnnotation(source);
        // The default is returned both when the annotation is missing and when it lacks the detail
        // key. An empty stored value is returned as it is.
        if (annotation == null) {
            return defaultValue;
        }
        String value = (String) annotation.getDetails().get(detail);
        if (value == null) return defaultValue;
        else return value;
    }

    public static void setIdOfAllHelpers(Item itemToBeSaved, boolean force) {
        EObject object = (EObject)itemToBeSaved.getAdapter(EObject.class);
        // eAllContents reaches only contained objects, not the item itself, so a helper reached
        // only through a non-containment reference is not given an id.
        TreeIterator iterator = object.eAllContents();
        EObject child = null;
        // While migrating, a new unprotected managed item keeps its helper ids even when forced.
        // Without force, only helpers with no id get one.
        force = force && !shouldPreserveHelperIds(itemToBeSaved);
        while (iterator.hasNext()) {
            child = (EObject) iterator.next();
            if (child instanceof Helper) {
                Helper helper = (Helper) child;
                if (force || helper.getInternalId() == null) {
                    helper.setInternalId(UUID.generate());
                }
            }
        }
    }
    
    private static boolean shouldPreserveHelperIds(Item itemToBeSaved) {
        // Helper ids are kept only during migration and only for new managed items that are not
        // protected.
        if (isMigrating() && itemToBeSaved instanceof ManagedItem) {
            if (((ManagedItem)itemToBeSaved).isNewItem() && !ItemUtil.isProtected(itemToBeSaved))
                //Only preserve helper ids for new items which are not protected implementations.
                return true;
        }
        return false;
    }
    
    private static boolean isMigrating() {
        // When the property is absent this is false, so normal saves never keep helper ids.
        return RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.migratingRepository", false);
    }

    public static void clearHelperIds(EObject object) {
        ItemUtil.clearHelperIds(object);        
    }

    /**
     * Performs a copy for persistence: transient and derived features are not copied.
     */
    private static class PersistentCopier extends EcoreUtil.Copier {
        private static final long serialVersionUID = 1L;

        public PersistentCopier() {
            super();
        }

        // This is a Persistent Copy... nothing transient or derived should be kept
        @Override
        protected void copyAttribute(EAttribute eAttribute, EObject eObject, EObject copyEObject) {
            // Transient and derived features are skipped in all three copy paths, so the copy
            // holds only state that is persisted.
            if (eAttribute.isTransient() || eAttribute.isDerived()) return;
            super.copyAttribute(eAttribute, eObject, copyEObject);
        }

        // This is a Persistent Copy... nothing transient or derived should be kept
        @Override
        protected void copyContainment(EReference eReference, EObject eObject, EObject copyEObject) {
            if (eReference.isTransient() || eReference.isDerived()) return;
            super.copyContainment(eReference, eObject, copyEObject);
        }

        // This is a Persistent Copy... nothing transient or derived should be kept
        @Override
        protected void copyReference(EReference eReference, EObject eObject, EObject copyEObject) {
            if (eReference.isTransient() || eReference.isDerived()) return;
            super.copyReference(eReference, eObject, copyEObject);
        }

    }
    
    private static class SelectivePersistentCopier extends PersistentCopier {
        private static final long serialVersionUID = 1L;
        private Set<EStructuralFeature> selectedFeaturesMap;
        private EObject selectedObject;
        private String[] featuresToKeep;

        public SelectivePersistentCopier(EObject objectForProperties, String[] properties) {
            super();
            setSelections(objectForProperties, properties);
        }

        public void setSelections(EObject objectForProperties, String[] properties) {
            this.selectedObject = objectForProperties;
            this.featuresToKeep = properties;
            
            // A null array turns off the selection, so the copy behaves as a plain persistent
            // copy. An empty array keeps only the three id features below.
            if (featuresToKeep != null) {
                selectedFeaturesMap = new HashSet<EStructuralFeature>(3+this.featuresToKeep.length);
            
                // Item id, state id and context id are always kept, so even a narrowed copy still
                // identifies its item. The set is sized for these three plus the requested names.
                selectedFeaturesMap.add(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
                selectedFeaturesMap.add(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
                selectedFeaturesMap.add(RepositoryPackage.eINSTANCE.getItem_ContextId());

                EClass clazz = selectedObject.eClass();
                for (String featureName : featuresToKeep) {
                    EStructuralFeature feature = clazz.getEStructuralFeature(featureName);
                    // Names that are not features of the selected object's class are ignored
                    // without error.
                    if (feature != null) {
                        selectedFeaturesMap.add(feature);
                    }
                }
            } else {
                this.selectedFeaturesMap = null;
            }
        }
        
        private boolean shouldCopy(EStructuralFeature feature, EObject eObject) {
            // The selection narrows only the top object. Nested and referenced objects are copied
            // in full, apart from the transient and derived features that super still drops.
            return eObject == null || eObject != this.selectedObject || this.featuresToKeep == null || this.selectedFeaturesMap == null || this.selectedFeaturesMap.contains(feature);
        }
        
        // This is a Persistent Copy... nothing transient or derived should be kept
        @Override
        protected void copyAttribute(EAttribute eAttribute, EObject eObject, EObject copyEObject) {
            if (shouldCopy(eAttribute, eObject)) {
                super.copyAttribute(eAttribute, eObject, copyEObject);
            }
        }

        // This is a Persistent Copy... nothing transient or derived should be kept
        @Override
        protected void copyContainment(EReference eReference, EObject eObject, EObject copyEObject) {
            if (shouldCopy(eReference, eObject)) {
                super.copyContainment(eReference, eObject, copyEObject);
            }
        }

        // This is a Persistent Copy... nothing transient or derived should be kept
        @Override
        protected void copyReference(EReference eReference, EObject eObject, EObject copyEObject) {
            if (shouldCopy(eReference, eObject)) {
                super.copyReference(eReference, eObject, copyEObject);
            }
        }
    }

    /**
     * Performs a copy for persistence like PersistentCopier, but does not
     * copy the helper internal id.
     */
    private static class PersistentCopierExceptInternalId extends PersistentCopier {
        private static final long serialVersionUID = 1L;
        private static final EAttribute INTERNAL_ID = RepositoryPackage.eINSTANCE.getHelper_InternalId();
        public PersistentCopierExceptInternalId() {
            super();
        }

        // This is a Persistent Copy... nothing transient or derived should be kept
        @Override
        protected void copyAttribute(EAttribute eAttribute, EObject eObject, EObject copyEObject) {
            // The helper internal id is matched by identity against the single feature instance
            // and left at its default on the copy. All other filtering is still done by super.
            if (eAttribute == INTERNAL_ID) return;
            super.copyAttribute(eAttribute, eObject, copyEObject);
        }
    }
}
