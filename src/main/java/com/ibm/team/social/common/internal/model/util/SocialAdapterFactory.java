package com.ibm.team.social.common.internal.model.util;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.social.common.internal.model.InitialInfo;
import com.ibm.team.social.common.internal.model.LinkedCommunity;
import com.ibm.team.social.common.internal.model.LinkedCommunityHandle;
import com.ibm.team.social.common.internal.model.ListDescriptor;
import com.ibm.team.social.common.internal.model.ListEntry;
import com.ibm.team.social.common.internal.model.ListPage;
import com.ibm.team.social.common.internal.model.Property;
import com.ibm.team.social.common.internal.model.SearchMethod;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.SocialSiteCredential;
import com.ibm.team.social.common.internal.model.SocialSiteCredentialHandle;
import com.ibm.team.social.common.internal.model.SocialSiteInfo;
import com.ibm.team.social.common.internal.model.Tag;
import com.ibm.team.social.common.internal.model.ViewDescriptor;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
  * The <b>Adapter Factory</b> for the model.
  * It provides an adapter <code>createXXX</code> method for each class of the model.
  * @see com.ibm.team.social.common.internal.model.SocialPackage
  */
public class SocialAdapterFactory extends AdapterFactoryImpl {
    /**
      * The cached model package.
      */
    protected static SocialPackage modelPackage;

    /**
      * Creates an instance of the adapter factory.
      */
    public SocialAdapterFactory() {
        // modelPackage is static and shared by all factories. Every constructor assigns the same
        // SocialPackage.eINSTANCE, so a repeated assignment leaves the value unchanged.
        if (modelPackage == null) {
            modelPackage = SocialPackage.eINSTANCE;
        }
    }

    /**
      * Returns whether this factory is applicable for the type of the object.
      * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
      * @return whether this factory is applicable for the type of the object.
      */
    public boolean isFactoryForType(Object object) {
        // Identity check: the package object itself also counts as a type this factory serves.
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            // Only objects whose own EClass is declared in this package match. An object whose
            // class comes from another package returns false, even if that class extends one of
            // these.
            if (((EObject)object).eClass().getEPackage() == modelPackage) return true;
            return false;
        }
        // null and values that are not EObjects return false.
        return false;
    }

    /**
      * The switch that delegates to the <code>createXXX</code> methods.
      */
    protected SocialSwitch modelSwitch = new SocialSwitch() {
        public Object caseInitialInfo(InitialInfo object) {
            return createInitialInfoAdapter();
        }

        public Object caseSocialSiteInfo(SocialSiteInfo object) {
            return createSocialSiteInfoAdapter();
        }

        public Object caseSocialSiteCredential(SocialSiteCredential object) {
            return createSocialSiteCredentialAdapter();
        }

        public Object caseSocialSiteCredentialHandle(SocialSiteCredentialHandle object) {
            return createSocialSiteCredentialHandleAdapter();
        }

        public Object caseLinkedCommunity(LinkedCommunity object) {
            return createLinkedCommunityAdapter();
        }

        public Object caseLinkedCommunityHandle(LinkedCommunityHandle object) {
            return createLinkedCommunityHandleAdapter();
        }

        public Object caseViewDescriptor(ViewDescriptor object) {
            return createViewDescriptorAdapter();
        }

        public Object caseTag(Tag object) {
            return createTagAdapter();
        }

        public Object caseProperty(Property object) {
            return createPropertyAdapter();
        }

        public Object caseListEntry(ListEntry object) {
            return createListEntryAdapter();
        }

        public Object caseListPage(ListPage object) {
            return createListPageAdapter();
        }

        public Object caseSearchMethod(SearchMethod object) {
            return createSearchMethodAdapter();
        }

        public Object caseListDescriptor(ListDescriptor object) {
            return createListDescriptorAdapter();
        }

        // Facade cases take the repository interfaces, while the others take the concrete model
        // classes. Each pair has separate create methods.
        public Object caseHelperFacade(IHelper object) {
            return createHelperFacadeAdapter();
        }

        public Object caseHelper(Helper object) {
            return createHelperAdapter();
        }

        public Object caseItemHandleFacade(IItemHandle object) {
            return createItemHandleFacadeAdapter();
        }

        public Object caseItemHandle(ItemHandle object) {
            return createItemHandleAdapter();
        }

        public Object caseItemFacade(IItem object) {
            return createItemFacadeAdapter();
        }

        public Object caseItem(Item object) {
            return createItemAdapter();
        }

        public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
            return createManagedItemHandleFacadeAdapter();
        }

        public Object caseManagedItemHandle(ManagedItemHandle object) {
            return createManagedItemHandleAdapter();
        }

        public Object caseManagedItemFacade(IManagedItem object) {
            return createManagedItemFacadeAdapter();
        }

        public Object caseManagedItem(ManagedItem object) {
            return createManagedItemAdapter();
        }

        public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
            return createSimpleItemHandleFacadeAdapter();
        }

        public Object caseSimpleItemHandle(SimpleItemHandle object) {
            return createSimpleItemHandleAdapter();
        }

        public Object caseSimpleItemFacade(ISimpleItem object) {
            return createSimpleItemFacadeAdapter();
        }

        public Object caseSimpleItem(SimpleItem object) {
            return createSimpleItemAdapter();
        }

        // Reached for EObjects that none of the cases above answered.
        public Object defaultCase(EObject object) {
            return createEObjectAdapter();
        }
    };

    /**
      * Creates an adapter for the <code>target</code>.
      * @param target the object to adapt.
      * @return the adapter for the <code>target</code>.
      */
    public Adapter createAdapter(Notifier target) {
        // The target must be an EObject, or the cast throws ClassCastException. Unless a subclass
        // overrides a create method, every branch of the switch returns null, so this returns
        // null.
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.InitialInfo <em>Initial Info</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.InitialInfo
      */
    public Adapter createInitialInfoAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.SocialSiteInfo <em>Site Info</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.SocialSiteInfo
      */
    public Adapter createSocialSiteInfoAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.SocialSiteCredential <em>Site Credential</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.SocialSiteCredential
      */
    public Adapter createSocialSiteCredentialAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.SocialSiteCredentialHandle <em>Site Credential Handle</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.SocialSiteCredentialHandle
      */
    public Adapter createSocialSiteCredentialHandleAdapter() {
        // Handle types have their own create methods. Overriding the SocialSiteCredential method
        // does not cover its handle, and the reverse holds too.
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.LinkedCommunity <em>Community</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.LinkedCommunity
      */
    public Adapter createLinkedCommunityAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.LinkedCommunityHandle <em>Community Handle</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.LinkedCommunityHandle
      */
    public Adapter createLinkedCommunityHandleAdapter() {
        // As with the credential handle, this is separate from createLinkedCommunityAdapter.
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.ViewDescriptor <em>View Descriptor</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.ViewDescriptor
      */
    public Adapter createViewDescriptorAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.Tag <em>Tag</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.Tag
      */
    public Adapter createTagAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.Property <em>Property</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.Property
      */
    public Adapter createPropertyAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.ListEntry <em>Entry</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.ListEntry
      */
    public Adapter createListEntryAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.ListPage <em>Page</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.ListPage
      */
    public Adapter createListPageAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.SearchMethod <em>Search Method</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.SearchMethod
      */
    public Adapter createSearchMethodAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.social.common.internal.model.ListDescriptor <em>Descriptor</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.social.common.internal.model.ListDescriptor
      */
    public Adapter createListDescriptorAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItemHandle <em>Item Handle Facade</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.IItemHandle
      */
    public Adapter createItemHandleFacadeAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ItemHandle <em>Item Handle</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.model.ItemHandle
      */
    public Adapter createItemHandleAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IItem <em>Item Facade</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.IItem
      */
    public Adapter createItemFacadeAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Item <em>Item</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.model.Item
      */
    public Adapter createItemAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItemHandle <em>Managed Item Handle Facade</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.IManagedItemHandle
      */
    public Adapter createManagedItemHandleFacadeAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItemHandle <em>Managed Item Handle</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.model.ManagedItemHandle
      */
    public Adapter createManagedItemHandleAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IManagedItem <em>Managed Item Facade</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.IManagedItem
      */
    public Adapter createManagedItemFacadeAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.ManagedItem <em>Managed Item</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.model.ManagedItem
      */
    public Adapter createManagedItemAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItemHandle <em>Simple Item Handle Facade</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.ISimpleItemHandle
      */
    public Adapter createSimpleItemHandleFacadeAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItemHandle <em>Simple Item Handle</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.model.SimpleItemHandle
      */
    public Adapter createSimpleItemHandleAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.ISimpleItem <em>Simple Item Facade</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.ISimpleItem
      */
    public Adapter createSimpleItemFacadeAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.SimpleItem <em>Simple Item</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.model.SimpleItem
      */
    public Adapter createSimpleItemAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.IHelper <em>Helper Facade</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.IHelper
      */
    public Adapter createHelperFacadeAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for an object of class '{@link com.ibm.team.repository.common.model.Helper <em>Helper</em>}'.
      * This default implementation returns null so that we can easily ignore cases;
      * it's useful to ignore a case when inheritance will catch all the cases anyway.
      * @return the new adapter.
      * @see com.ibm.team.repository.common.model.Helper
      */
    public Adapter createHelperAdapter() {
        return null;
    }

    /**
      * Creates a new adapter for the default case.
      * This default implementation returns null.
      * @return the new adapter.
      */
    public Adapter createEObjectAdapter() {
        // Final fallback. Returning null here means createAdapter yields null for any object that
        // no overridden create method answers.
        return null;
    }

}
