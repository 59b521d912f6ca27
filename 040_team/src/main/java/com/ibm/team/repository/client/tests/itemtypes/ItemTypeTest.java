/*
 * Checks the repository item types against their EMF model. Public property-name constants must
 * match the generated feature names, and item types must create items and handles of the right
 * interfaces. Every registered type must list each persistent feature of its class. Read access
 * flags must be as expected for four types. It runs as a plain TestCase without login and uses
 * only the static registries and the RepositoryPackage singleton.
 */
package com.ibm.team.repository.client.tests.itemtypes;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.IRepositoryRootHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public class ItemTypeTest extends TestCase
{
    public ItemTypeTest(String name)
    {
        super(name);
    }

    /**
     * Each assertion ties a public property constant to the name of a generated EMF feature, so
     * renaming either one alone fails here; the item and state ID features live on ItemHandle and
     * the rest on Item, Auditable, Contributor, RepositoryRoot and ChangeEvent.
     */
    public void testItemTypes() {
        assertEquals(IItem.ITEM_ID_PROPERTY, RepositoryPackage.eINSTANCE.getItemHandle_ItemId().getName());
        assertEquals(IItem.STATE_ID_PROPERTY, RepositoryPackage.eINSTANCE.getItemHandle_StateId().getName());

        assertEquals(IItem.MODIFIED_BY_PROPERTY, RepositoryPackage.eINSTANCE.getItem_ModifiedBy().getName());
        assertEquals(IItem.MODIFIED_PROPERTY, RepositoryPackage.eINSTANCE.getItem_Modified().getName());

        assertEquals(IAuditable.PREDECESSOR_STATE_PROPERTY, RepositoryPackage.eINSTANCE.getAuditable_Predecessor().getName());
        assertEquals(IAuditable.MERGE_PREDECESSOR_STATE_PROPERTY, RepositoryPackage.eINSTANCE.getAuditable_MergePredecessor().getName());

        assertNotNull(IContributor.ITEM_TYPE);
        // The item type's name must equal the name of its EClass.
        assertEquals(IContributor.ITEM_TYPE.getName(), RepositoryPackage.eINSTANCE.getContributor().getName());
        assertEquals(IContributor.EMAIL_ADDRESS_PROPERTY, RepositoryPackage.eINSTANCE.getContributor_EmailAddress().getName());

        assertNotNull(IRepositoryRoot.ITEM_TYPE);
        assertEquals(IRepositoryRoot.ITEM_TYPE.getName(), RepositoryPackage.eINSTANCE.getRepositoryRoot().getName());
        assertEquals(IRepositoryRoot.NAME_PROPERTY, RepositoryPackage.eINSTANCE.getRepositoryRoot_Name().getName());
        
        assertNotNull(IChangeEvent.ITEM_TYPE);
        assertEquals(IChangeEvent.AUTHOR_PROPERTY, RepositoryPackage.eINSTANCE.getChangeEvent_EventAuthor().getName());
        assertEquals(IChangeEvent.CATEGORY_PROPERTY, RepositoryPackage.eINSTANCE.getChangeEvent_EventCategory().getName());
        assertEquals(IChangeEvent.CONTRIBUTORS_PROPERTY, RepositoryPackage.eINSTANCE.getChangeEvent_EventContributors().getName());
        assertEquals(IChangeEvent.DESCRIPTION_PROPERTY, RepositoryPackage.eINSTANCE.getChangeEvent_EventDescription().getName());
        assertEquals(IChangeEvent.ITEM_PROPERTY, RepositoryPackage.eINSTANCE.getChangeEvent_Item().getName());
        assertEquals(IChangeEvent.OWNERNS_PROPERTY, RepositoryPackage.eINSTANCE.getChangeEvent_EventOwnerNS().getName());
        assertEquals(IChangeEvent.PRIORITY_PROPERTY, RepositoryPackage.eINSTANCE.getChangeEvent_EventPriority().getName());
        assertEquals(IChangeEvent.TIME_PROPERTY, RepositoryPackage.eINSTANCE.getChangeEvent_EventTime().getName());
        assertEquals(IChangeEvent.TITLE_PROPERTY, RepositoryPackage.eINSTANCE.getChangeEvent_EventTitle().getName());
    }
    
    public void testItemCreation() {
        // createItem must return an object of the type's own item interface, checked for three
        // core types.
        assertTrue(IContributor.ITEM_TYPE.createItem() instanceof IContributor);
        assertTrue(IRepositoryRoot.ITEM_TYPE.createItem() instanceof IRepositoryRoot);
        assertTrue(IChangeEvent.ITEM_TYPE.createItem() instanceof IChangeEvent);
        
        // Handles are built from two freshly generated UUIDs and must implement the matching
        // handle interface.
        assertTrue(IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), UUID.generate()) instanceof IContributorHandle);
        assertTrue(IRepositoryRoot.ITEM_TYPE.createItemHandle(UUID.generate(), UUID.generate()) instanceof IRepositoryRootHandle);
        assertTrue(IChangeEvent.ITEM_TYPE.createItemHandle(UUID.generate(), UUID.generate()) instanceof IChangeEventHandle);
    }
    
    public void testItemTypeKind() {
        // Only these two kinds are checked: Contributor must be auditable and change events must
        // be simple.
        assertTrue(IContributor.ITEM_TYPE.isAuditable());
        assertTrue(IChangeEvent.ITEM_TYPE.isSimple());
    }
    
    public void testAllItemTypes() {
        // The registry's list must contain at least the Contributor and change event types before
        // every entry is checked.
        IItemType[] types = IItemType.IRegistry.INSTANCE.getAllItemTypes();
        assertNotNull(types);
        List allTypes = Arrays.asList(types);
        assertTrue(allTypes.contains(IContributor.ITEM_TYPE));
        assertTrue(allTypes.contains(IChangeEvent.ITEM_TYPE));
        for (int i = 0; i < types.length; ++i) {
        	// The cast assumes every registered type is the ItemType model class; any other
        	// IItemType implementation ends the test with a ClassCastException.
        	ItemType type = (ItemType) types[i];

        	// Check that implemented features match item type
        	EClass eClass = (EClass) type.getAdapter(EClass.class);
        	List properties = type.propertyNames();
        	assertFalse(properties.isEmpty());
        	Iterator features = eClass.getEAllStructuralFeatures().iterator();
        	while (features.hasNext()) {
        		EStructuralFeature feature = (EStructuralFeature) features.next();
        		// Only persistent features are required in propertyNames, so transient features
        		// may be missing; extra property names with no feature are not checked.
        		if (ItemUtil.isPersistent(eClass, feature)) {
        			assertTrue(properties.contains(feature.getName()));
        		}
        	}
        	
        	// Check that item type redundantly annotates extendable implementation classes with EAnnotation or not
        	EAnnotation annotation = eClass.getEAnnotation("teamClass"); //$NON-NLS-1$
        	if (annotation != null) {
        		assertEquals("true".equals(annotation.getDetails().get("allowsStateExtensions")), type.allowsStateExtensions()); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        }

        // Check one which allows state extensions
        assertFalse(IContributor.ITEM_TYPE.allowsStateExtensions());
        // The Log type is looked up by name and namespace; it must be registered and, unlike
        // Contributor, allow state extensions.
        IItemType logType = IItemType.IRegistry.INSTANCE.getItemType("Log", "com.ibm.team.repository.tests"); //$NON-NLS-1$ //$NON-NLS-2$
        assertNotNull(logType);
        assertTrue(logType.allowsStateExtensions());
    }
    
    public void testItemTypeReadAccessPolicy()
    {
    	// Each type is checked against all four flags, so exactly one flag holds: Contributor
    	// public, change event protected, and OAuth consumer registration and license key
    	// internal.
    	assertTrue("Contributor must be public", IContributor.ITEM_TYPE.isPublic());
    	assertFalse("Contributor must be public", IContributor.ITEM_TYPE.isProtected());
    	assertFalse("Contributor must be public", IContributor.ITEM_TYPE.isApplicationManaged());
    	assertFalse("Contributor must be public", IContributor.ITEM_TYPE.isInternal());
    	
    	assertFalse("Change event must be protected", IChangeEvent.ITEM_TYPE.isPublic());
    	assertTrue("Change event must be protected", IChangeEvent.ITEM_TYPE.isProtected());
    	assertFalse("Change event must be protected", IChangeEvent.ITEM_TYPE.isApplicationManaged());
    	assertFalse("Change event must be protected", IChangeEvent.ITEM_TYPE.isInternal());

    	assertFalse("OAuthConsumerRegistration must be internal", OAuthConsumerRegistration.ITEM_TYPE.isPublic());
    	assertFalse("OAuthConsumerRegistration must be internal", OAuthConsumerRegistration.ITEM_TYPE.isProtected());
    	assertFalse("OAuthConsumerRegistration must be internal", OAuthConsumerRegistration.ITEM_TYPE.isApplicationManaged());
    	assertTrue("OAuthConsumerRegistration must be internal", OAuthConsumerRegistration.ITEM_TYPE.isInternal());
    	
    	assertFalse("LicenseKey must be internal", LicenseKey.ITEM_TYPE.isPublic());
    	assertFalse("LicenseKey must be internal", LicenseKey.ITEM_TYPE.isProtected());
    	assertFalse("LicenseKey must be internal", LicenseKey.ITEM_TYPE.isApplicationManaged());
    	assertTrue("LicenseKey must be internal", LicenseKey.ITEM_TYPE.isInternal());
    }
}
