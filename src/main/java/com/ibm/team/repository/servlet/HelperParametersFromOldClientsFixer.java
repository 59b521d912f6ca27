/*
 * Changes service request parameters in place when the requesting client's configured version of a
 * component differs from the server's. For each complex parameter it walks the EMF containment
 * tree down to Helper objects. It fills any attribute that the client left unset and that its
 * version did not have, taking the value from the item as stored. While recursing through helpers
 * and their containments it builds a HelperAttributePath that mirrors the route from the
 * containing item to each helper. That path is replayed against a freshly fetched copy of the
 * item. Helpers in many-valued features are matched to the stored ones by position, using
 * per-feature counters kept in index maps.
 */
package com.ibm.team.repository.servlet;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.internal.util.IModelElementDescriptor;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectEList;

/**
 * Whenever an old client calls a service with a parameter that includes helpers, 
 * the helpers lack the attributes that were added after that version of the client was released.  
 * This fixer examines the requested helpers and fills those attributes from the db value's helpers.
 */
public class HelperParametersFromOldClientsFixer {

	
    /**
     * Records a root object, which must be an item handle, and a list of navigation steps.
     * Replaying the steps against the fetched copy of that item reaches the stored counterpart of
     * a request object.
     */
    private static class HelperAttributePath {
               
        private interface PathElement {
            public Object navigate(Object previous);
        }
        
        private static class SingleAttributePathElement implements PathElement {
            
            private String attributeName;
                        
            public SingleAttributePathElement(String attributeName) {
                this.attributeName = attributeName;
            }
            
            /**
             * Reads the named feature from the object reached by the previous step.
             */
            public Object navigate(Object previous) {             
                EObject dbValueItem = (EObject)previous;
                EStructuralFeature feature = dbValueItem.eClass().getEStructuralFeature(attributeName);
                return dbValueItem.eGet(feature);
            }
        }
        
        private static class ManyAttributePathElement implements PathElement {
            
            private String attributeName;
            
            private int index;
            
            public ManyAttributePathElement (String attributeName, int index) {
                this.attributeName = attributeName;
                this.index = index;
            }
            
            @SuppressWarnings("unchecked")
            public Object navigate(Object previous) {
                // First picks the element at index from the list reached so far, then reads the
                // named feature of that element. For example, a single step "a" followed by a many
                // step ("b", 2) gives item.a[2].b.
                EObjectEList<EObject> dbList = (EObjectEList<EObject>)previous;
                EObject dbValueItem = (EObject)dbList.get(index);
                EStructuralFeature feature = dbValueItem.eClass().getEStructuralFeature(attributeName);
                return dbValueItem.eGet(feature);                
            }
        }
        
        private EObject containingObject;
        
        private List<PathElement> path;
        
        public HelperAttributePath (EObject containingObject) {
            this.containingObject = containingObject;
            path = new ArrayList<PathElement>(3);
        }
        
        public void addSingleAttributePathElement (String attributeName) {
            PathElement newElement = new SingleAttributePathElement(attributeName);
            path.add(newElement);
        }
        
        public void addManyAttributePathElement (String attributeName, int index) {
            PathElement newElement = new ManyAttributePathElement(attributeName, index);
            path.add(newElement);
        }
        
        /**
         * The copy gets its own list, so each child path can add steps without changing its parent
         * or siblings; the step objects themselves are shared.
         */
        public HelperAttributePath shallowCopy () {
            HelperAttributePath copy = new HelperAttributePath(containingObject);
            copy.path = new ArrayList<PathElement>(path.size());
            copy.path.addAll(path);
            return copy;
        }
        
        public Object getExistingDatabaseValue (IRepositoryItemService itemService) throws TeamRepositoryException {
            // A root that is not an IItemHandle fails this cast.
            IItemHandle itemHandle = (IItemHandle)containingObject;
            Item dbItem;
            try {
                // A complete copy is fetched on every call, which happens once for each evolved
                // attribute.
                dbItem = (Item)itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
            } catch (ItemNotFoundException e) {
                // A missing stored item yields null, which the populate methods treat as nothing
                // to copy.
                return null;
            }
             
            Object dbValue = dbItem; 
            for (PathElement element : path) {
                dbValue = element.navigate(dbValue);
            }
            return dbValue;
        }
    }
    	
	/**
	 * Find all helpers in the request parameters and populate them.
	 * @param serviceRequest
	 * @param itemService
	 * @throws TeamRepositoryException 
	 */
	public static void fixServiceRequest (Request serviceRequest, IRepositoryItemService itemService) throws TeamRepositoryException {	
        // Get all parameters
        List parameters = serviceRequest.getParameters();
        // Each raw parameter is cast to DataArg; only complex literals are examined.
        for (Object parameter : parameters) {
            DataArg arg = (DataArg)parameter;
            // Only examine a parameter if it is a complex data type
            if (arg.getType() == DataArgType.COMPLEX_LITERAL) {
            	// Only these two argument classes are handled; any other complex argument passes
            	// through unchanged.
            	if (arg instanceof ComplexDataArg) {
            	    ComplexDataArg complexArg = (ComplexDataArg)arg;
            		EObject value = (EObject)complexArg.getValue();
                    fixParameter(value, itemService);
            	} else if (arg instanceof ComplexArrayDataArgImpl) {
            	    ComplexArrayDataArgImpl arrayArg = (ComplexArrayDataArgImpl)arg;
            	    List unchecked = arrayArg.getValues();
            	    for (Object uncastValue : unchecked) {
            	        EObject value = (EObject)uncastValue;
            	        fixParameter(value, itemService); 
            	    }
            	}            		
            }
        }
	}
	
	/**
	 * The version check here uses the top-level parameter's own package; if the versions match or
	 * cannot be found, the tree is left untouched.
	 */
	private static void fixParameter (EObject parameter, IRepositoryItemService itemService) throws TeamRepositoryException {
	    if (parameter == null) {
	        return;
	    }
	    EPackage ePackage = parameter.eClass().getEPackage();
	    String nsURI = ePackage.getNsURI();
	    IComponentElementDescriptor desc = getComponentDescriptor(nsURI);
	    
	    String clientVersion = getClientVersionForComponentIfDifferent(desc);
	    if (clientVersion != null) {
	        fixEObject(parameter, itemService);
	    }
	}
	
	/**
	 * The URI is tried as a component model URI first and then as a DTO model URI; null means
	 * neither registry lookup matched.
	 */
	private static IComponentElementDescriptor getComponentDescriptor (String nsURI) {
	    if (ComponentRegistry.INSTANCE.isValidComponent(nsURI)) {
	        return ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(nsURI);
	    } else if (ComponentRegistry.INSTANCE.getComponentDescriptorForDtoModelUri(nsURI) != null) {
            return ComponentRegistry.INSTANCE.getComponentDescriptorForDtoModelUri(nsURI);
        } else {
            return null;
        }
	    
	}

	/**
	 * Returns the client version only when a requesting configuration exists, the component is
	 * known and has a configuration id, and both versions exist and differ; otherwise returns
	 * null. For example, server "2" with client "1" gives "1", and "2" with "2" gives null.
	 */
	private static String getClientVersionForComponentIfDifferent (IComponentElementDescriptor desc) {
	    Map<String, String> clientConfig = ComponentConfigurationContext.requestingConfiguration();
        if (clientConfig == null) {
            return null;
        }
        if (desc == null) {
            return null;
        }
        String componentId = desc.getComponentConfigurationAttribute();
        if (componentId == null) {
            return null;
        }
        String serverVersion = (String)ComponentConfigurationRegistry.INSTANCE.getComponentConfigurationsVersionMap().get(componentId);
        String clientVersion = (String)clientConfig.get(componentId);
        
        if (serverVersion == null || clientVersion == null) {
            return null;
        }
        // The versions are compared as strings for equality, not by order, so any client version
        // that differs starts the fix.
        if (clientVersion.equals(serverVersion)) {
            return null;
        }
        return clientVersion;
	}
	
	private static void fixEObject (EObject eObject, IRepositoryItemService itemService) throws TeamRepositoryException {	    
	    // we'll use this for foreign many-helper (multiple helpers in a many
	    // feature) keys
        Map<String, Integer> manyChildIndexes = new HashMap<String, Integer>(2); // starts with a reasonable size
	    // Non-helper children are recursed to reach nested helpers; helpers are not passed to
	    // fixEObject again but are handled by the helper methods below.
	    Iterator iter = eObject.eContents().iterator();
	    while (iter.hasNext()) {
	        EObject child = (EObject)iter.next();
	        if (child instanceof Helper) {
                EStructuralFeature childReference = child.eContainingFeature();    
                // The path root is eObject, the direct parent of the helper, so that parent has to
                // be an item handle when the path is replayed.
                HelperAttributePath helperPath = new HelperAttributePath (eObject);
                helperPath.addSingleAttributePathElement(childReference.getName());
                // For a many feature the path ends at the stored list; fixManyHelper then supplies
                // the position within it.
                if (child.eContainingFeature().isMany()) {
                    fixManyHelper(child, helperPath, manyChildIndexes, itemService); 
                } else {
                    fixSingleHelper(child, helperPath, itemService);
                }
                
            } else {           
                fixEObject(child, itemService);
            }
	    }
	}
	
	/**
	 * Populate the helper with referenced data from the database item, then recurse on
	 * the helper's containment children.
	 * @param helper
	 * @param helperPath
	 * @param itemService
	 * @throws TeamRepositoryException
	 */
	private static void fixSingleHelper (EObject helper, HelperAttributePath helperPath,
	        IRepositoryItemService itemService)  throws TeamRepositoryException {
	    // Null occurs when a single-valued containment is unset.
	    if (helper == null) {
	        return;
	    }
	    EClass eClass = helper.eClass();
	    Iterator iter = eClass.getEAllAttributes().iterator();
	    while (iter.hasNext()) {
	        EAttribute attrib = (EAttribute)iter.next();
	        // Only attributes the client left unset and that its version lacked are copied; values
	        // the client set are never overwritten.
	        if (attribHasEvolved(helper, attrib)) {
	            populateHelperIfNecessary(helper, helperPath, attrib, itemService);
	        }
	    }
	    
	    // we'll use this for foreign many-helper (multiple helpers in a many
        // feature) keys
        Map<String, Integer> manyChildIndexes = new HashMap<String, Integer>(2); // starts with a reasonable size
        
	    iter = eClass.getEAllContainments().iterator();
	    while (iter.hasNext()) {
	        EReference containment = (EReference)iter.next();
	        HelperAttributePath childHelperPath = helperPath.shallowCopy();
	        childHelperPath.addSingleAttributePathElement(containment.getName());
	        if (containment.isMany()) {
	            EObjectContainmentEList list = (EObjectContainmentEList)helper.eGet(containment);
	            Iterator collectionIter = list.iterator();
	            while (collectionIter.hasNext()) {
	                Object member = collectionIter.next();
                    if (member instanceof EObject) {
                        // Members are passed in list order, so the counter in manyChildIndexes
                        // gives each its position within the feature.
                        fixManyHelper((EObject)member, childHelperPath, manyChildIndexes, itemService);                        
                    }                  
	            }              
	        } else {
	            EObject eObject = (EObject)helper.eGet(containment);
	            fixSingleHelper(eObject, childHelperPath, itemService);
	        }
	    }
	}
	
	/**
	 * Populate the helper with referenced data from the database item, then recurse on
     * the helper's containment children.
	 * @param helper
	 * @param helperPath
	 * @param manyChildIndexes
	 * @param itemService
	 * @throws TeamRepositoryException
	 */
	private static void fixManyHelper (EObject helper, HelperAttributePath helperPath, 
	        Map<String, Integer> manyChildIndexes, IRepositoryItemService itemService)  throws TeamRepositoryException  {
	    if (helper == null) {
	        return;
	    }
	    // Positions are counted per containing feature name across calls that share the map; for
	    // example, three helpers in one feature get 0, 1 and 2.
	    String featureName = helper.eContainingFeature().getName();
	    if (!manyChildIndexes.containsKey(featureName)) {
	        manyChildIndexes.put(featureName, 0);
	    }
	    int index = manyChildIndexes.get(featureName).intValue();
	    
	    EClass eClass = helper.eClass();
	    Iterator iter = eClass.getEAllAttributes().iterator();
        while (iter.hasNext()) {
            EAttribute attrib = (EAttribute)iter.next();
            if (attribHasEvolved(helper, attrib)) {
                populateManyHelperIfNecessary(helper, helperPath, attrib, index, itemService);
            }
        }
	    
	    // The counter is advanced only after this helper's attributes are filled, so the next
	    // sibling reads the next stored element.
	    manyChildIndexes.put(featureName, index+1);    // make sure we use the next index for the next helper in the feature
        Map<String, Integer> subIndexes = new HashMap<String, Integer>(2); // starts with a reasonable size
    
        iter = eClass.getEAllContainments().iterator();
        while (iter.hasNext()) {
            EReference containment = (EReference)iter.next();
            HelperAttributePath childHelperPath = helperPath.shallowCopy();
            // The step first takes element index from the stored list this helper came from, then
            // reads the containment, so child paths begin from the matching stored helper.
            childHelperPath.addManyAttributePathElement(containment.getName(), index);
            if (containment.isMany()) {
                EObjectContainmentEList list = (EObjectContainmentEList)helper.eGet(containment);
                Iterator collectionIter = list.iterator();
                while (collectionIter.hasNext()) {
                    Object member = collectionIter.next();
                    if (member instanceof EObject) {
                        fixManyHelper((EObject)member, childHelperPath, subIndexes, itemService);
                    }
                }
            } else {
                EObject eObject = (EObject)helper.eGet(containment);
                fixSingleHelper(eObject, childHelperPath, itemService);
            }
        }
	}
	
	private static boolean attribHasEvolved (EObject helper, EAttribute attrib) {
	    // If we have a value for this client, no evolution has happened
	    if (helper.eIsSet(attrib)) {
	        return false;
	    }
	    
	    // Versions are worked out again from the helper's own package, which may belong to a
	    // different component than the top-level parameter.
	    String nsURI = helper.eClass().getEPackage().getNsURI();
        IComponentElementDescriptor componentDesc = getComponentDescriptor(nsURI);
        
        String clientVersion = getClientVersionForComponentIfDifferent(componentDesc);
        IModelElementDescriptor modelDesc = componentDesc.getModelElementDescriptor(nsURI);	    
        // The attribute is looked up by the instance class name of the class that declares it, not
        // of the helper's runtime class.
        boolean attribExistedInVersion = modelDesc.attributeExistedInVersion(attrib.getEContainingClass().getInstanceClassName(), 
                attrib.getName(), clientVersion);
        if (attribExistedInVersion) {
            // The client knew this attribute; not an evolution that we need to contend with
            return false;
        }
	    return true;
	}
	
	
	/**
     * The client didn't send any value for this helper, so we need to use the existing db copy 
     * to set the attribute value that we have.
     */
	private static void populateHelperIfNecessary (EObject helper, 
            HelperAttributePath helperPath, EAttribute attrib, 
            IRepositoryItemService itemService) throws TeamRepositoryException {
	    
	    // The replayed path ends at the stored counterpart of this helper.
	    EObject dbObject = (EObject)helperPath.getExistingDatabaseValue(itemService);
	    if (dbObject == null) {
	        return; // Might have an attribute along the path which doesn't exist yet. No data to add
	    }
        insertValueIntoHelper(helper, attrib, dbObject);
	}
	
	
	/**
	 * Just like the "single" version, but find the correct db copy to use within its list
	 * @param helper
	 * @param helperPath
     * @param attrib
	 * @param index
	 * @param itemService
	 * @throws TeamRepositoryException
	 */
    private static void populateManyHelperIfNecessary (EObject helper, 
            HelperAttributePath helperPath, EAttribute attrib, 
            int index, IRepositoryItemService itemService) throws TeamRepositoryException {
        
        EObjectEList<EObject> dbList = (EObjectEList<EObject>)helperPath.getExistingDatabaseValue(itemService); 
        if (dbList == null) {
            return; // Might have an attribute along the path which doesn't exist yet. No data to add
        }
        // The stored element is chosen purely by position, so the request and the stored list must
        // list their helpers in the same order.
        EObject dbObject = (EObject)dbList.get(index);
       
        insertValueIntoHelper(helper, attrib, dbObject);
	}
    
    private static void insertValueIntoHelper (EObject helper, EAttribute attrib, EObject dbObject) {
        // An attribute that is unset in the stored copy leaves the helper's attribute unset too.
        if (dbObject.eIsSet(attrib)) {
            Object attribValue = dbObject.eGet(attrib);
            helper.eSet(attrib, attribValue);                
        }
    }
}
