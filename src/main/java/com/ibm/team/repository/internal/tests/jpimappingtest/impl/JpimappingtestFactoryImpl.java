/*
 * Builds the model objects for this test package through the EMF factory protocol. init() first
 * asks the global EPackage registry for a factory registered under the package's namespace string.
 * It falls back to constructing a fresh instance if none is registered or the lookup fails.
 * create(EClass) is the reflective entry point: it switches on the classifier ID and delegates to
 * one typed create method per concrete class. Each of those methods simply calls the
 * implementation's constructor. The two package accessors reach the package either through the
 * factory's own EPackage link or through the static singleton.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditable;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableInherited;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableInheritedHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelper;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperList;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperListHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperListSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperListSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIEmbeddedURLItem;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIEmbeddedURLItemHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIHelper;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIHelperSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItem;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemBadExtension;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemBadExtensionHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemTooLongString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemTooLongStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelperHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelperSmallString;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelperSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLsHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestFactory;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class JpimappingtestFactoryImpl extends EFactoryImpl implements JpimappingtestFactory {
    /**
     * Creates the default factory implementation.
     */
    public static JpimappingtestFactory init() {
        // The registry lookup and cast run inside a try so that a failure while resolving or
        // casting the registered factory is logged and does not stop the caller from getting a
        // factory.
        try {
            // Looks the factory up by namespace string; when one is registered under that key,
            // every caller of init() shares it instead of getting its own instance.
            JpimappingtestFactory theJpimappingtestFactory = (JpimappingtestFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.tests.jpimappingtest"); 
            // A null result means nothing is registered under the key, so control drops through to
            // the fallback below.
            if (theJpimappingtestFactory != null) {
                return theJpimappingtestFactory;
            }
        }
        catch (Exception exception) {
            // The exception is logged through the Ecore plugin and swallowed, not rethrown, so a
            // bad registry entry degrades to the fallback path.
            EcorePlugin.INSTANCE.log(exception);
        }
        // This fallback instance is not put into the registry here, so two calls made while
        // nothing is registered return two distinct factories.
        return new JpimappingtestFactoryImpl();
    }

    /**
     * Creates an instance of the factory.
     */
    public JpimappingtestFactoryImpl() {
        // No state of its own is set up; the package link used by getJpimappingtestPackage comes
        // from what EFactoryImpl holds.
        super();
    }

    /**
     * Reflective creation: generic EMF code that has only an EClass reaches the typed create
     * methods through this switch.
     */
    @Override
    public EObject create(EClass eClass) {
        // Dispatches on the classifier's index within its package, not on its name or Java type.
        // For example, an EClass whose getClassifierID() returns 21 yields a
        // JPISimpleItemWithTwoURLsImpl via createJPISimpleItemWithTwoURLs(). The IDs here must
        // stay in step with the package's numbering, or the wrong class is built.
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createJPIAuditable();
            case 1: return (EObject)createJPIAuditableHandle();
            case 2: return (EObject)createJPISimpleItem();
            case 3: return (EObject)createJPISimpleItemHandle();
            case 4: return (EObject)createJPIEmbeddedURLItem();
            case 5: return (EObject)createJPIEmbeddedURLItemHandle();
            case 6: return (EObject)createJPISimpleItemWithHelper();
            case 7: return (EObject)createJPISimpleItemWithHelperHandle();
            case 8: return (EObject)createJPIHelper();
            case 9: return (EObject)createJPIAuditableWithHelper();
            case 10: return (EObject)createJPIAuditableWithHelperHandle();
            // IDs 11 and 12 have no case, so an EClass carrying either one reaches the default
            // branch and throws, as does any negative ID or any ID above 33.
            case 13: return (EObject)createJPIAuditableInherited();
            case 14: return (EObject)createJPIAuditableInheritedHandle();
            case 15: return (EObject)createJPIAuditableWithHelperList();
            case 16: return (EObject)createJPIAuditableWithHelperListHandle();
            case 17: return (EObject)createJPISimpleItemBadExtension();
            case 18: return (EObject)createJPISimpleItemBadExtensionHandle();
            case 19: return (EObject)createJPISimpleItemTooLongString();
            case 20: return (EObject)createJPISimpleItemTooLongStringHandle();
            case 21: return (EObject)createJPISimpleItemWithTwoURLs();
            case 22: return (EObject)createJPISimpleItemWithTwoURLsHandle();
            case 23: return (EObject)createJPIAuditableSmallString();
            case 24: return (EObject)createJPIAuditableSmallStringHandle();
            case 25: return (EObject)createJPISimpleItemSmallString();
            case 26: return (EObject)createJPISimpleItemSmallStringHandle();
            case 27: return (EObject)createJPISimpleItemWithHelperSmallString();
            case 28: return (EObject)createJPISimpleItemWithHelperSmallStringHandle();
            case 29: return (EObject)createJPIHelperSmallString();
            case 30: return (EObject)createJPIAuditableWithHelperSmallString();
            case 31: return (EObject)createJPIAuditableWithHelperSmallStringHandle();
            case 32: return (EObject)createJPIAuditableWithHelperListSmallString();
            case 33: return (EObject)createJPIAuditableWithHelperListSmallStringHandle();
            default:
                // No object is created on this path; the message names the EClass so the caller
                // can tell which classifier was rejected.
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    /**
     * Each typed create method returns a bare instance built by its no-argument constructor, with
     * no attributes set and nothing registered. These methods can reach protected constructors,
     * such as the one in JPISimpleItemWithTwoURLsImpl, because they live in the same package as
     * the implementation classes.
     */
    public JPIAuditable createJPIAuditable() {
        JPIAuditableImpl jpiAuditable = new JPIAuditableImpl();
        return jpiAuditable;
    }

    public JPIAuditableHandle createJPIAuditableHandle() {
        JPIAuditableHandleImpl jpiAuditableHandle = new JPIAuditableHandleImpl();
        return jpiAuditableHandle;
    }

    public JPISimpleItem createJPISimpleItem() {
        JPISimpleItemImpl jpiSimpleItem = new JPISimpleItemImpl();
        return jpiSimpleItem;
    }

    /**
     * Each class is paired with a matching Handle create method that builds its own Handle
     * implementation; the two are separate objects with no link made between them here.
     */
    public JPISimpleItemHandle createJPISimpleItemHandle() {
        JPISimpleItemHandleImpl jpiSimpleItemHandle = new JPISimpleItemHandleImpl();
        return jpiSimpleItemHandle;
    }

    public JPIEmbeddedURLItem createJPIEmbeddedURLItem() {
        JPIEmbeddedURLItemImpl jpiEmbeddedURLItem = new JPIEmbeddedURLItemImpl();
        return jpiEmbeddedURLItem;
    }

    public JPIEmbeddedURLItemHandle createJPIEmbeddedURLItemHandle() {
        JPIEmbeddedURLItemHandleImpl jpiEmbeddedURLItemHandle = new JPIEmbeddedURLItemHandleImpl();
        return jpiEmbeddedURLItemHandle;
    }

    public JPISimpleItemWithHelper createJPISimpleItemWithHelper() {
        JPISimpleItemWithHelperImpl jpiSimpleItemWithHelper = new JPISimpleItemWithHelperImpl();
        return jpiSimpleItemWithHelper;
    }

    public JPISimpleItemWithHelperHandle createJPISimpleItemWithHelperHandle() {
        JPISimpleItemWithHelperHandleImpl jpiSimpleItemWithHelperHandle = new JPISimpleItemWithHelperHandleImpl();
        return jpiSimpleItemWithHelperHandle;
    }

    /**
     * Like the other create methods, this one has its own classifier ID case (8) in
     * create(EClass), and the same constructor call is reached directly or reflectively.
     */
    public JPIHelper createJPIHelper() {
        JPIHelperImpl jpiHelper = new JPIHelperImpl();
        return jpiHelper;
    }

    public JPIAuditableWithHelper createJPIAuditableWithHelper() {
        JPIAuditableWithHelperImpl jpiAuditableWithHelper = new JPIAuditableWithHelperImpl();
        return jpiAuditableWithHelper;
    }

    public JPIAuditableWithHelperHandle createJPIAuditableWithHelperHandle() {
        JPIAuditableWithHelperHandleImpl jpiAuditableWithHelperHandle = new JPIAuditableWithHelperHandleImpl();
        return jpiAuditableWithHelperHandle;
    }

    public JPIAuditableInherited createJPIAuditableInherited() {
        JPIAuditableInheritedImpl jpiAuditableInherited = new JPIAuditableInheritedImpl();
        return jpiAuditableInherited;
    }

    public JPIAuditableInheritedHandle createJPIAuditableInheritedHandle() {
        JPIAuditableInheritedHandleImpl jpiAuditableInheritedHandle = new JPIAuditableInheritedHandleImpl();
        return jpiAuditableInheritedHandle;
    }

    public JPIAuditableWithHelperList createJPIAuditableWithHelperList() {
        JPIAuditableWithHelperListImpl jpiAuditableWithHelperList = new JPIAuditableWithHelperListImpl();
        return jpiAuditableWithHelperList;
    }

    public JPIAuditableWithHelperListHandle createJPIAuditableWithHelperListHandle() {
        JPIAuditableWithHelperListHandleImpl jpiAuditableWithHelperListHandle = new JPIAuditableWithHelperListHandleImpl();
        return jpiAuditableWithHelperListHandle;
    }

    public JPISimpleItemBadExtension createJPISimpleItemBadExtension() {
        JPISimpleItemBadExtensionImpl jpiSimpleItemBadExtension = new JPISimpleItemBadExtensionImpl();
        return jpiSimpleItemBadExtension;
    }

    public JPISimpleItemBadExtensionHandle createJPISimpleItemBadExtensionHandle() {
        JPISimpleItemBadExtensionHandleImpl jpiSimpleItemBadExtensionHandle = new JPISimpleItemBadExtensionHandleImpl();
        return jpiSimpleItemBadExtensionHandle;
    }

    public JPISimpleItemTooLongString createJPISimpleItemTooLongString() {
        JPISimpleItemTooLongStringImpl jpiSimpleItemTooLongString = new JPISimpleItemTooLongStringImpl();
        return jpiSimpleItemTooLongString;
    }

    public JPISimpleItemTooLongStringHandle createJPISimpleItemTooLongStringHandle() {
        JPISimpleItemTooLongStringHandleImpl jpiSimpleItemTooLongStringHandle = new JPISimpleItemTooLongStringHandleImpl();
        return jpiSimpleItemTooLongStringHandle;
    }

    /**
     * The returned item starts with uri1 and uri2 at the empty-string default and both set flags
     * clear. So isSetUri1() and isSetUri2() report false, and toString() prints "<unset>" for
     * each, until the matching setter runs.
     */
    public JPISimpleItemWithTwoURLs createJPISimpleItemWithTwoURLs() {
        JPISimpleItemWithTwoURLsImpl jpiSimpleItemWithTwoURLs = new JPISimpleItemWithTwoURLsImpl();
        return jpiSimpleItemWithTwoURLs;
    }

    /**
     * Reached from create(EClass) for classifier ID 22, the case right after the ID 21 case that
     * builds the item itself.
     */
    public JPISimpleItemWithTwoURLsHandle createJPISimpleItemWithTwoURLsHandle() {
        JPISimpleItemWithTwoURLsHandleImpl jpiSimpleItemWithTwoURLsHandle = new JPISimpleItemWithTwoURLsHandleImpl();
        return jpiSimpleItemWithTwoURLsHandle;
    }

    public JPIAuditableSmallString createJPIAuditableSmallString() {
        JPIAuditableSmallStringImpl jpiAuditableSmallString = new JPIAuditableSmallStringImpl();
        return jpiAuditableSmallString;
    }

    public JPIAuditableSmallStringHandle createJPIAuditableSmallStringHandle() {
        JPIAuditableSmallStringHandleImpl jpiAuditableSmallStringHandle = new JPIAuditableSmallStringHandleImpl();
        return jpiAuditableSmallStringHandle;
    }

    public JPISimpleItemSmallString createJPISimpleItemSmallString() {
        JPISimpleItemSmallStringImpl jpiSimpleItemSmallString = new JPISimpleItemSmallStringImpl();
        return jpiSimpleItemSmallString;
    }

    public JPISimpleItemSmallStringHandle createJPISimpleItemSmallStringHandle() {
        JPISimpleItemSmallStringHandleImpl jpiSimpleItemSmallStringHandle = new JPISimpleItemSmallStringHandleImpl();
        return jpiSimpleItemSmallStringHandle;
    }

    public JPISimpleItemWithHelperSmallString createJPISimpleItemWithHelperSmallString() {
        JPISimpleItemWithHelperSmallStringImpl jpiSimpleItemWithHelperSmallString = new JPISimpleItemWithHelperSmallStringImpl();
        return jpiSimpleItemWithHelperSmallString;
    }

    public JPISimpleItemWithHelperSmallStringHandle createJPISimpleItemWithHelperSmallStringHandle() {
        JPISimpleItemWithHelperSmallStringHandleImpl jpiSimpleItemWithHelperSmallStringHandle = new JPISimpleItemWithHelperSmallStringHandleImpl();
        return jpiSimpleItemWithHelperSmallStringHandle;
    }

    /**
     * The SmallString variants from ID 23 onward mirror the earlier classes one to one. Each still
     * gets its own create method and its own ID case rather than sharing code with its
     * counterpart.
     */
    public JPIHelperSmallString createJPIHelperSmallString() {
        JPIHelperSmallStringImpl jpiHelperSmallString = new JPIHelperSmallStringImpl();
        return jpiHelperSmallString;
    }

    public JPIAuditableWithHelperSmallString createJPIAuditableWithHelperSmallString() {
        JPIAuditableWithHelperSmallStringImpl jpiAuditableWithHelperSmallString = new JPIAuditableWithHelperSmallStringImpl();
        return jpiAuditableWithHelperSmallString;
    }

    public JPIAuditableWithHelperSmallStringHandle createJPIAuditableWithHelperSmallStringHandle() {
        JPIAuditableWithHelperSmallStringHandleImpl jpiAuditableWithHelperSmallStringHandle = new JPIAuditableWithHelperSmallStringHandleImpl();
        return jpiAuditableWithHelperSmallStringHandle;
    }

    public JPIAuditableWithHelperListSmallString createJPIAuditableWithHelperListSmallString() {
        JPIAuditableWithHelperListSmallStringImpl jpiAuditableWithHelperListSmallString = new JPIAuditableWithHelperListSmallStringImpl();
        return jpiAuditableWithHelperListSmallString;
    }

    /**
     * This is the highest ID the switch handles (33); a classifier added to the package needs a
     * new case above the default, or create(EClass) rejects it.
     */
    public JPIAuditableWithHelperListSmallStringHandle createJPIAuditableWithHelperListSmallStringHandle() {
        JPIAuditableWithHelperListSmallStringHandleImpl jpiAuditableWithHelperListSmallStringHandle = new JPIAuditableWithHelperListSmallStringHandleImpl();
        return jpiAuditableWithHelperListSmallStringHandle;
    }

    /**
     * Returns the package this factory instance is linked to, cast to the typed interface. If a
     * factory is ever linked to another package, this cast throws ClassCastException instead of
     * returning null.
     */
    public JpimappingtestPackage getJpimappingtestPackage() {
        return (JpimappingtestPackage)getEPackage();
    }

    /**
     * Static, so it works without any factory instance. It reads the package interface's eINSTANCE
     * field rather than this factory's link, so it can differ from getJpimappingtestPackage() if
     * the link points elsewhere.
     */
    public static JpimappingtestPackage getPackage() {
        return JpimappingtestPackage.eINSTANCE;
    }

} //JpimappingtestFactoryImpl
