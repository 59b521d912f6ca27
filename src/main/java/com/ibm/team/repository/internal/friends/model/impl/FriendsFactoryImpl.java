/*
 * Builds friend, friend handle and URL model objects, and locates the factory instance for the
 * friends model.
 */
package com.ibm.team.repository.internal.friends.model.impl;

import com.ibm.team.repository.internal.friends.model.Friend;
import com.ibm.team.repository.internal.friends.model.FriendHandle;
import com.ibm.team.repository.internal.friends.model.FriendsFactory;
import com.ibm.team.repository.internal.friends.model.FriendsPackage;
import com.ibm.team.repository.internal.friends.model.URL;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class FriendsFactoryImpl extends EFactoryImpl implements FriendsFactory {
    /**
     * Returns the registered factory, or creates the default factory implementation.
     */
    public static FriendsFactory init() {
        try {
            // Looks up a factory registered under the model's namespace URI; a registered factory
            // takes precedence over a new one.
            FriendsFactory theFriendsFactory = (FriendsFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.repository.friends");
            if (theFriendsFactory != null) {
                return theFriendsFactory;
            }
        }
        catch (Exception exception) {
            // A lookup failure, such as a registered factory of another type failing the cast, is
            // logged and falls through to the fallback.
            EcorePlugin.INSTANCE.log(exception);
        }
        // Reached when nothing is registered or the lookup failed.
        return new FriendsFactoryImpl();
    }

    public EObject create(EClass eClass) {
        // Classifier IDs 0, 1 and 2 map to Friend, FriendHandle and URL; any other ID throws
        // IllegalArgumentException naming the class.
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createFriend();
            case 1: return (EObject)createFriendHandle();
            case 2: return (EObject)createURL();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public Friend createFriend() {
        FriendImpl friend = new FriendImpl();
        return friend;
    }

    @Override
    public FriendHandle createFriendHandle() {
        FriendHandleImpl friendHandle = new FriendHandleImpl();
        return friendHandle;
    }

    @Override
    public URL createURL() {
        URLImpl url = new URLImpl();
        return url;
    }

    @Override
    public FriendsPackage getFriendsPackage() {
        // Returns the package this factory instance is attached to, whereas getPackage returns the
        // static package singleton.
        return (FriendsPackage)getEPackage();
    }

    public static FriendsPackage getPackage() {
        return FriendsPackage.eINSTANCE;
    }

}
