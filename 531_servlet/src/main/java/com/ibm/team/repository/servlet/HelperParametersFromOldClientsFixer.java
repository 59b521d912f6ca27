package com.ibm.team.repository.servlet;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.internal.util.IModelElementDescriptor;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.transport.internal.services.ComplexDataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.impl.ComplexArrayDataArgImpl;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectEList;

/**
 * Fills in, on request parameters from older clients, values for attributes the client's model
 * version did not have. Values are taken from the stored item or from defaults, and objects are
 * changed in place.
 */
public class HelperParametersFromOldClientsFixer {

    /**
     * Works around old clients not being able to handle helpers properly.  Such clients neither send nor receive
     * helper instances, so values on helpers that the client does not know about would otherwise be lost when the
     * client submits an edit.
     * </p><p>
     * Using this method as part of the servlet dispatch allows us to process and enhance a given request.  In this case, it
     * allows us to populate the helpers with the children (or other values) that the old client did not send.
     * </p><p>
     * This functions by iterating through a request and looking for all EObjects that are either ComplexDataArgs directly or
     * ComplexDataArgsArrays containing a list of ComplexDataArgs, ultimately resulting in a list of EObjects.
     * For each of these EObjects, this entire data structure of EObjects is then processed depth-first for
     * instances of helpers.  Each time a helper is encountered, the current item referenced
     * by the helper (if there is one) is loaded from the database.
     * </p><p>
     * Each Helper is then iterated through to determine which attributes have evolved since the provided client version.  The
     * value of that attribute in the item loaded from the database is then used to populate the helper (or just entries into a
     * many list).
     * </p><p>
     * After updating the helpers for a given EObject, that EObject is then checked for any additional attributes that have
     * evolved and have not yet been set.  These attributes are then updated from the current item in the database, or set to
     * their defaults if the item does not exist.
     */
	public static void fixServiceRequest(Request serviceRequest, IRepositoryItemService itemService)
		throws TeamRepositoryException {
		List parameters = serviceRequest.getParameters();
		for (Iterator it = parameters.iterator(); it.hasNext();) {
			DataArg arg = (DataArg) it.next();
			// Only complex literals carry EObjects that can contain helpers.
			if (arg.getType() != DataArgType.COMPLEX_LITERAL)
				continue;
			if (arg instanceof ComplexDataArg) {
				ComplexDataArg complexArg = (ComplexDataArg) arg;
				EObject value = complexArg.getValue();
				fixParameter(value, itemService);
			} else if (arg instanceof ComplexArrayDataArgImpl) {
				ComplexArrayDataArgImpl arrayArg = (ComplexArrayDataArgImpl) arg;
				for (Iterator argIt = arrayArg.getValues().iterator(); argIt.hasNext();) {
					EObject value = (EObject) argIt.next();
					fixParameter(value, itemService);
				}
			}
		}
	}

	private static void fixParameter(EObject parameter, IRepositoryItemService itemService)
		throws TeamRepositoryException {
	// a client may submit a null value
		if (parameter==null) return;   
	    
	    String nsURI = parameter.eClass().getEPackage().getNsURI();
		IComponentElementDescriptor desc = getComponentDescriptor(nsURI);

		// Null means no component configuration, unknown versions or matching versions. In all
		// these cases the parameter is left as sent.
		String clientVersion = getClientVersionForComponentIfDifferent(desc);
		if (clientVersion == null) {
			return; // client and server are in sync
		}

		fixEObject(parameter, itemService);
	}
	
	/**
	 * Model URIs take precedence over DTO model URIs. The result is null when the URI belongs to
	 * neither.
	 */
	private static IComponentElementDescriptor getComponentDescriptor(String nsURI){
	    if (ComponentRegistry.INSTANCE.isValidComponent(nsURI)){
	        return ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(nsURI);
	    }
	    else if (ComponentRegistry.INSTANCE.getComponentDescriptorForDtoModelUri(nsURI) != null){
	        return ComponentRegistry.INSTANCE.getComponentDescriptorForDtoModelUri(nsURI);
	    }
	    return null;
	}
	/**
	 * Returns the client version of the component that this invocation belongs to,
	 * or null if the client and server components are the same version
	 */
	private static String getClientVersionForComponentIfDifferent(IComponentElementDescriptor desc) {
		// Maps component configuration ids to the versions the requesting client reports.
		Map<String,String> clientConfig = ComponentConfigurationContext.requestingConfiguration();
		// no component configuration is known for the requesting client
		if (clientConfig == null) return null;   

		if (desc == null)
			return null;

		String componentId = desc.getComponentConfigurationAttribute();
		if (componentId == null)
			return null;

		// get the server version of this component
		String serverVersion = (String)ComponentConfigurationRegistry.INSTANCE.getComponentConfigurationsVersionMap().get(componentId);
		String clientVersion = clientConfig.get(componentId);

		// If either side does not report a version for the component, no fixing is done.
		if (serverVersion == null || clientVersion == null) {
			return null;
		}

		if (clientVersion.equals(serverVersion)) {
			// the client and server versions are the same, no need for intervention
			return null;
		}
		return clientVersion;
	}

	private static void fixEObject(EObject eObject, IRepositoryItemService itemService) throws TeamRepositoryException {
	    // next index to use for each many-valued helper feature of this object
	    Map<String, Integer> manyChildIndexes = new HashMap<String, Integer>(2);
	    // These indexes are shared by all helper children of this object and keyed by feature
	    // name, so each many-valued feature counts from 0.
	    for (EObject child : eObject.eContents()) {
	        if (child instanceof Helper) {
	            EStructuralFeature containingFeature = child.eContainingFeature();
	            // The path is rooted at the direct parent of the helper, whose stored item is
	            // fetched when a value is needed.
	            HelperAttributePath helperPath = new HelperAttributePath(eObject);
	            helperPath.addSingleAttributePathElement(containingFeature.getName());
	            // A helper in a many-valued feature is located by its position in the stored list,
	            // and a single one by the feature alone.
	            if (child.eContainingFeature().isMany()) {
	                fixManyHelper(child, helperPath, manyChildIndexes, itemService);
	            } else {
	                fixSingleHelper(child, helperPath, itemService);
	            }
	        } else {
	            // A non-helper child becomes the root of its own paths.
	            fixEObject(child, itemService);
	        }
	    }
	    // Defaults are filled in after all contained objects, so the parent is handled last.
	    fillInMissingDefaults(eObject, itemService);
	}

	private static void fillInMissingDefaults(EObject eObject, IRepositoryItemService itemService)
		throws TeamRepositoryException {
		// Only items can be fetched, so other objects keep their unset features.
		if (!(eObject instanceof EObjectImpl))
			return;
			
		EObjectImpl containingObject = (EObjectImpl)eObject;

		if (!(eObject instanceof IItemHandle)) {
			return;
		}
		IItemHandle itemHandle = (IItemHandle)eObject;
		Item dbItem;
		try {
			dbItem = (Item)itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
		} catch (ItemNotFoundException infe) {
			// An item not yet stored gets defaults instead of stored values.
			dbItem = null;	
		} catch (IllegalArgumentException iae) {
		    // the handle cannot be fetched, so there is nothing to fill in
			return;
		}
		
		EClass eclass = containingObject.eClass();
		if (eclass == null) {
			return;
		}
		
		for (Iterator i = eclass.getEAllStructuralFeatures().iterator(); i.hasNext();) {
			EStructuralFeature feature = (EStructuralFeature) i.next();
			// Non-persistent features are not stored, so there is nothing to restore.
			if (!ItemUtil.isPersistent(eclass, feature)) {	
				continue;
			}
			if (!attribHasEvolved(eObject, feature)) {
				continue;
			}
			// Values the client sent are kept.
			if (containingObject.eIsSet(feature)) {
				continue;
			}
			if (dbItem != null && dbItem instanceof EObject) {     // take the stored value if the item exists in the database
				containingObject.eSet(feature, ((EObject)dbItem).eGet(feature));
			} else {
				// With no stored item, a many-valued feature becomes an empty list and a
				// single-valued one takes the model default.
				if (feature.isMany()) {
					containingObject.eSet(feature, Collections.EMPTY_LIST);
				} else {
					containingObject.eSet(feature, feature.getDefaultValue());
				}
			}
		}
	}
	
    private static void fixSingleHelper(EObject helper, HelperAttributePath helperPath, IRepositoryItemService itemService)
		throws TeamRepositoryException {
        // if the helper is empty (null), there are no values to fix
        if (helper == null)
            return;

		EClass eClass = helper.eClass();
		for (EAttribute attrib : eClass.getEAllAttributes()) {
			if (attribHasEvolved(helper, attrib)) {
				populateHelperIfNecessary(helper, helperPath, attrib, itemService);
			}
		}
		// next index to use for each many-valued containment of this helper
		Map<String, Integer> manyChildIndexes = new HashMap<String, Integer>(2);
		for (EReference containment : eClass.getEAllContainments()) {
			// Each child gets its own copy so sibling containments do not append to the same path
			// list. The elements themselves are shared.
			HelperAttributePath childHelperPath = helperPath.shallowCopy();
			childHelperPath.addSingleAttributePathElement(containment.getName());
			if (containment.isMany()) {
				EObjectContainmentEList list = (EObjectContainmentEList)helper.eGet(containment);
				for (Object member : list) {
				    if (member instanceof EObject)
				        fixManyHelper((EObject)member, childHelperPath, manyChildIndexes, itemService);
				}
			} else {
				EObject eObject = (EObject)helper.eGet(containment);
				fixSingleHelper(eObject, childHelperPath, itemService);
			}
		}
		fillInMissingDefaults(helper, itemService);
	}
	
	private static void fixManyHelper(EObject helper, HelperAttributePath helperPath,
		Map<String, Integer> manyChildIndexes, IRepositoryItemService itemService)
		throws TeamRepositoryException {

		if (helper == null)
			return;

		// The helper is one element of a many-valued feature; isMany is handled
		// by the parent.
		String featureName = helper.eContainingFeature().getName();
		// Indexes are counted per containing feature name in the map owned by the parent. Three
		// helpers in "entries" get 0, 1 and 2 in the order they are visited, and that order must
		// match the stored list for values to line up.
		if (!manyChildIndexes.containsKey(featureName)) {
			manyChildIndexes.put(featureName, 0);
		}
		int index = ((Integer)manyChildIndexes.get(featureName)).intValue();
		EClass eClass = helper.eClass();
		for (EAttribute attrib : eClass.getEAllAttributes()) {
			if (attribHasEvolved(helper, attrib)) {
				populateManyHelperIfNecessary(helper, helperPath, attrib, index, itemService);
			}
		}
		manyChildIndexes.put(featureName, index+1);
		// Children of this helper count their positions from 0, separately from this helper's
		// siblings.
		Map<String, Integer> subIndexes = new HashMap<String, Integer>(2);
		for (EReference containment : eClass.getEAllContainments()) {
			HelperAttributePath childHelperPath = helperPath.shallowCopy();
			// The index belongs to the list that the parent path ends at, and the containment name
			// is then read from the element at that index.
			childHelperPath.addManyAttributePathElement(containment.getName(), index);
			if (containment.isMany()) {
				EObjectContainmentEList list = (EObjectContainmentEList)helper.eGet(containment);
				for (Object member : list) {
				    if (member instanceof EObject)
				        fixManyHelper((EObject)member, childHelperPath, subIndexes, itemService);
				}
			} else {
				EObject eObject = (EObject)helper.eGet(containment);
				fixSingleHelper(eObject, childHelperPath, itemService);
			}
		}
		fillInMissingDefaults(helper, itemService);
	}

	/**
	 * Determines whether an unset attribute did not yet exist in the "old" client's
	 * version of the model.
	 */
	private static boolean attribHasEvolved(EObject eObject, EStructuralFeature attrib) {
		// A value the client did send is never replaced, whatever the versions.
		if (eObject.eIsSet(attrib))
			return false;

		String nsURI = attrib.getEContainingClass().getEPackage().getNsURI();
		IComponentElementDescriptor componentDesc = getComponentDescriptor(nsURI);

		// The version is looked up for the package that declares the attribute, which for an
		// inherited feature may differ from the package of the parameter.
		String clientVersion = getClientVersionForComponentIfDifferent(componentDesc);
		
		IModelElementDescriptor modelDesc = componentDesc.getModelElementDescriptor(nsURI);
		
		if (modelDesc.attributeExistedInVersion(attrib.getEContainingClass().getInstanceClassName(), attrib.getName(), clientVersion)) {
			return false;
		}
		
		return true;
	}

    private static void populateHelperIfNecessary(EObject helper, HelperAttributePath helperPath, EAttribute attrib,
        IRepositoryItemService itemService) throws TeamRepositoryException {
        // attempt to load the existing object
        EObject dbObject = (EObject)helperPath.getExistingDatabaseValue(itemService);
        if (dbObject == null) {
            // nothing to do here
            return;
        }
        insertValueIntoHelper(helper, attrib, dbObject);
    }
    
	private static void populateManyHelperIfNecessary(EObject helper, HelperAttributePath helperPath, EAttribute attrib,
		int index, IRepositoryItemService itemService) throws TeamRepositoryException {
		// attempt to load the existing object
		EObjectEList<EObject> dbList = (EObjectEList<EObject>)helperPath.getExistingDatabaseValue(itemService);
		if (dbList == null) {
			// nothing to do here
			return;
		}
		// An index past the end of the stored list means the element is not in the database yet,
		// so the helper keeps what the client sent.
		if (index < dbList.size()) {
			EObject dbObject = (EObject)dbList.get(index);
			insertValueIntoHelper(helper, attrib, dbObject);
		}
	}

    private static void insertValueIntoHelper(EObject helper, EAttribute attrib, EObject dbObject) {
        // we found the object in the database
        if (dbObject.eIsSet(attrib)) {
            Object attribValue = dbObject.eGet(attrib);
            // go ahead and insert the value
            helper.eSet(attrib, attribValue);
        }
    }

    /**
     * Representation of the path of a helper within a particular EObject so that the value can be retrieved from the
     * database.  Encodes the container object, and a list of attribute names that need to be navigated through to get to
     * a particular helper object.  If an attribute is many, it also has an index value.  In our case, this index value
     * is determined based on the traversal order in the persistable item tree.
     */
    private static class HelperAttributePath {
        
        private final EObject containingObject;
        /**
         * Not final because shallowCopy replaces the list.
         */
        private List<PathElement> path;
        private Object existingDatabaseValue;
        
        /**
         * A single-valued attribute.
         */
        private static class SingleAttributePathElement implements PathElement {
            private String attributeName;
            
            public SingleAttributePathElement(String attributeName) {
                this.attributeName = attributeName;
            }
            
            /**
             * Features are looked up by name on the class of the stored object.
             */
            public Object navigate(Object previous) {
                EObject dbValueItem = (EObject)previous;
                EStructuralFeature feature = dbValueItem.eClass().getEStructuralFeature(attributeName);
                return dbValueItem.eGet(feature);
            }
        }
        
        /**
         * A many-valued attribute, addressed by an index into the list.
         */
        private static class ManyAttributePathElement implements PathElement {
            private String attributeName;
            private int index;
            
            public ManyAttributePathElement(String attributeName, int index) {
                this.attributeName = attributeName;
                this.index = index;
            }
            
            /**
             * The index selects an element of the list produced by the previous step, and the name
             * is then read from that element. So [Single "entries", Many("details", 1)] resolves
             * to entries.get(1).details.
             */
            public Object navigate(Object previous) {
                EObjectEList<EObject> dbList = (EObjectEList<EObject>)previous;
                EObject dbValueItem = dbList.get(index);
                EStructuralFeature feature = dbValueItem.eClass().getEStructuralFeature(attributeName);
                return dbValueItem.eGet(feature);
            }
        }
        
        private static interface PathElement {
            /**
             * Retrieves the property specified by this path element.
             * 
             * @param previous the value on which the property will be accessed
             * @return the value of the property to go to the next generation
             */
            public Object navigate(Object previous);
        }
        
        public HelperAttributePath(EObject containingObject) {
            this.containingObject = containingObject;
            this.path = new ArrayList<PathElement>(3);
        }
        
        public void addSingleAttributePathElement(String attributeName) {
            PathElement newElement = new SingleAttributePathElement(attributeName);
            this.path.add(newElement);
        }
        
        public void addManyAttributePathElement(String attributeName, int index) {
            PathElement newElement = new ManyAttributePathElement(attributeName, index);
            this.path.add(newElement);
        }
        
        public HelperAttributePath shallowCopy() {
            HelperAttributePath copy = new HelperAttributePath(this.containingObject);
            copy.path = new ArrayList<PathElement>(this.path.size());
            copy.path.addAll(this.path);
            return copy;
        }
        
        /**
         * Fetches the containing item from the database and follows the path to the stored
         * value of the helper.  The result is cached once found.
         */
        public Object getExistingDatabaseValue(IRepositoryItemService itemService) throws TeamRepositoryException {
            // Only a non-null result is cached. A missing item or a null end value is fetched
            // again on each call, and a copy made by shallowCopy starts with no cached value.
            if (this.existingDatabaseValue == null) {
                // Lookups assume the containing object is an item handle, and the cast fails
                // otherwise.
                IItemHandle itemHandle = (IItemHandle) this.containingObject;
                Item dbItem;
                try {
                    dbItem = (Item) itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
                } catch (ItemNotFoundException e) {
                    // the item does not exist in the database
                    return null;
                }
                this.existingDatabaseValue = dbItem;
                for (PathElement element : this.path) {
                    this.existingDatabaseValue = element.navigate(this.existingDatabaseValue);
                }
            }
            return this.existingDatabaseValue;
        }
    }
    
	
}
