/*
 * Builds a collection of IApplication handles on top of AbstractResourceCollection and exposes it
 * through the IApplications contract. Beyond the inherited URI-keyed store, it adds getAppDomain,
 * a handler for the LPA init event and refresh. The constructor and every method declared here
 * throw an Error as soon as they are called.
 */
package com.ibm.team.lpa.collections;

import com.ibm.team.lpa.LPA;
import com.ibm.team.lpa.events.IEvent;
import com.ibm.team.lpa.resources.IApplication;

import java.io.IOException;
import java.util.List;

import unnamed.HttpException;
import unnamed.Resource;

public class Applications extends AbstractResourceCollection<IApplication> implements IApplications {

    /**
     * The lpa argument is not handed to the superclass; super is called with null for all three
     * arguments before the Error is thrown.
     */
    public Applications(final LPA lpa) {
        super(null, null, null);
        throw new Error("Unresolved compilation problems: \n"
                + "	The import org.apache.http.HttpException cannot be resolved\n"
                + "	The import org.apache.http.params cannot be resolved\n"
                + "	The import org.apache.http.params cannot be resolved\n"
                + "	The import org.apache.http.params cannot be resolved\n"
                + "	The import org.eclipse.osgi cannot be resolved\n"
                + "	The import com.hp cannot be resolved\n"
                + "	The import com.ibm.team.jfs.app cannot be resolved\n"
                + "	The import com.ibm.team.jfs.app cannot be resolved\n"
                + "	Resource cannot be resolved to a type\n"
                + "	HttpException cannot be resolved to a type\n"
                + "	HttpParams cannot be resolved to a type\n"
                + "	DefaultedHttpParams cannot be resolved to a type\n"
                + "	BasicHttpParams cannot be resolved to a type\n"
                + "	The method getHttpParams() from the type IApplication refers to the missing type HttpParams\n"
                + "	The method getHttpParams() from the type IApplication refers to the missing type HttpParams\n"
                + "	RootServicesUtil cannot be resolved to a type\n"
                + "	The method getHttpContext() from the type IApplication refers to the missing type HttpContext\n"
                + "	Resource cannot be resolved to a type\n"
                + "	Resource cannot be resolved to a type\n"
                + "	Resource cannot be resolved to a type\n"
                + "	IFriend cannot be resolved to a type\n"
                + "	The method getFriendsConfig() from the type FriendsClient refers to the missing type FriendsConfig\n"
                + "	The method getHttpParams() from the type IApplication refers to the missing type HttpParams\n"
                + "	The method getHttpContext() from the type IApplication refers to the missing type HttpContext\n"
                + "	NLS cannot be resolved\n");
    }

    /**
     * Takes a list of domain strings and declares HttpException and IOException alongside the
     * Error it throws.
     */
    public Resource getAppDomain(final List<String> domains) throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n"
                + "	Resource cannot be resolved to a type\n"
                + "	HttpException cannot be resolved to a type\n"
                + "	HttpParams cannot be resolved to a type\n"
                + "	DefaultedHttpParams cannot be resolved to a type\n"
                + "	BasicHttpParams cannot be resolved to a type\n"
                + "	The method getHttpParams() from the type IApplication refers to the missing type HttpParams\n"
                + "	The method getHttpParams() from the type IApplication refers to the missing type HttpParams\n"
                + "	RootServicesUtil cannot be resolved to a type\n"
                + "	The method getHttpContext() from the type IApplication refers to the missing type HttpContext\n"
                + "	Resource cannot be resolved to a type\n"
                + "	Resource cannot be resolved to a type\n"
                + "	Resource cannot be resolved to a type\n");
    }

    /**
     * Overrides the init-event hook inherited through Component, receiving the triggering IEvent;
     * it may throw IOException.
     */
    @Override
    protected void handleLpaInit(final IEvent event) throws IOException {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Declares IOException, so callers must handle it even though the body throws an Error.
     */
    public void refresh() throws IOException {
        throw new Error("Unresolved compilation problems: \n"
                + "	IFriend cannot be resolved to a type\n"
                + "	The method getFriendsConfig() from the type FriendsClient refers to the missing type FriendsConfig\n"
                + "	The method getHttpParams() from the type IApplication refers to the missing type HttpParams\n"
                + "	The method getHttpContext() from the type IApplication refers to the missing type HttpContext\n"
                + "	NLS cannot be resolved\n");
    }
}
