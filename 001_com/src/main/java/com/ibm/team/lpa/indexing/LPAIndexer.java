/*
 * Declares an indexer that is both a Component and an IEventHandler, with _handle as the event
 * entry point and private helpers grouped by role. One group acts on single index entries by
 * handle or IndexEntry, another refreshes or deletes project contexts, members, roles and links,
 * and a set of static helpers turns HTTP responses into JSON. In the code shown, the constructor
 * and every method throw java.lang.Error on entry, so no helper calls another and no state passes
 * between them. The static _logger is shared by every instance, while the protected client fields
 * are held per instance and can be reached by subclasses.
 */
package com.ibm.team.lpa.indexing;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.clients.LinkClient;
import com.ibm.team.lpa.clients.MemberClient;
import com.ibm.team.lpa.clients.ProjectArea;
import com.ibm.team.lpa.clients.ProjectAreaClient;
import com.ibm.team.lpa.clients.RoleClient;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.events.IEvent;
import com.ibm.team.lpa.events.IEventHandler;
import com.ibm.team.lpa.events.IVerb;
import com.ibm.team.lpa.events.process.IProcessArea;
import com.ibm.team.lpa.rdf.IndexEntry;
import com.ibm.team.lpa.resources.Component;
import com.ibm.team.lpa.resources.IAccessControlSchemeHandle;
import com.ibm.team.lpa.resources.IApplication;
import com.ibm.team.lpa.resources.IContext;
import com.ibm.team.lpa.resources.IResourceHandle;
import com.ibm.team.lpa.resources.Link;
import com.ibm.team.lpa.resources.Membership;
import com.ibm.team.lpa.resources.Role;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpInternalServerErrorException;
import unnamed.HttpParams;
import unnamed.HttpResponse;

public class LPAIndexer extends Component implements IEventHandler {

    /**
     * Static and not final, with no initializer here, so it stays null until some code assigns it,
     * and one assignment is seen by every LPAIndexer and subclass.
     */
    protected static ILog _logger;

    /**
     * A static final String set from a literal is a compile-time constant, so classes that use it
     * get the text inlined; changing the value means recompiling them as well.
     */
    public static final String INDEXER_ATTRIBUTE = "com.ibm.team.lpa.indexer";
    
    /**
     * Protected per-instance clients that subclasses can read or replace, unlike the single static
     * _logger.
     */
    protected ProjectAreaClient _projectAreaClient;
    protected MemberClient _memberClient;
    protected RoleClient _roleClient;
    protected LinkClient _linkClient;
    /**
     * Typed as IndexingContext, not BasicExecutionContext, so code here can call getAdminContext,
     * getHttpClient and getIndexStoreClient without a cast.
     */
    protected IndexingContext _context;
    /**
     * Same HttpParams type as the first constructor argument.
     */
    protected HttpParams _params;

	/**
	 * Static lookup keyed by an HttpContext and paired with setInstance; it throws before reading
	 * its argument, so nothing is returned for any key, null included.
	 */
	public static LPAIndexer getInstance(HttpContext httpContext) {
        throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
    }
    
    /**
     * Counterpart to getInstance with the same key type; it throws before storing anything, so a
     * later getInstance call cannot see the value passed here.
     */
    public static void setInstance(HttpContext httpContext, LPAIndexer processAwareContext) {
        throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
    }

    /**
     * The explicit super call must come first and passes null for all three Component constructor
     * arguments; the throw that follows means no LPAIndexer ever comes out of new, and neither
     * argument is read.
     */
    public LPAIndexer(HttpParams httpParams, HttpContext httpContext) {
        super(null, null, null);
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntity cannot be resolved\n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.util cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method refreshContext(IApplication, IProcessArea) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n\tThe method deleteContext(IApplication, IProcessArea) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n\tHttpException cannot be resolved to a type\n\tThe method refreshFriend(IApplication) from the type LPAIndexer refers to the missing type HttpException\n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getAdminContext() from the type IndexingContext refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getAdminContext() from the type IndexingContext refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getAdminContext() from the type IndexingContext refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getAdminContext() from the type IndexingContext refers to the missing type HttpContext\n\tHttpConstants cannot be resolved\n\tHttpException cannot be resolved to a type\n\tThe method getIndexEntry(IResourceHandle) from the type LPAIndexer refers to the missing type HttpException\n\tThe method updateIndexEntry(IndexEntry, IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpNotFoundException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpGoneException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tThe method refreshContexts(IApplication) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tThe method refreshContext(IApplication, ProjectArea) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tResource cannot be resolved to a type\n\tThe method getIndexEntry(IResourceHandle) from the type LPAIndexer refers to the missing type HttpException\n\tThe method updateIndexEntry(IndexEntry, IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpNotFoundException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpGoneException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tThe method refreshMember(IApplication, IContext, Membership) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getIndexEntry(IResourceHandle) from the type LPAIndexer refers to the missing type HttpException\n\tThe method updateIndexEntry(IndexEntry, IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpNotFoundException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpGoneException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tThe method refreshRole(IApplication, IContext, Role) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getIndexEntry(IResourceHandle) from the type LPAIndexer refers to the missing type HttpException\n\tThe method updateIndexEntry(IndexEntry, IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpNotFoundException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpGoneException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpEntity cannot be resolved to a type\n\tEntityUtils cannot be resolved\n\tHTTP cannot be resolved\n");
    }
    
	/**
	 * Callers must handle both IOException and HttpException from this signature, but the Error
	 * actually thrown is neither, so it passes through catch blocks written for them.
	 */
	@Override
	protected void _handle(IEvent event) throws IOException, HttpException {
		throw new Error("Unresolved compilation problem: \n\tHttpException cannot be resolved to a type\n");
	}
	
    /**
     * Private and declaring only HttpInternalServerErrorException, a narrower throws clause than
     * _handle's; it takes the whole IEvent rather than an extracted process area.
     */
    private void handleProcessEvent(IEvent event) throws HttpInternalServerErrorException {        
        throw new Error("Unresolved compilation problems: \n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method refreshContext(IApplication, IProcessArea) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n\tThe method deleteContext(IApplication, IProcessArea) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n");
    }

    /**
     * Declares the same two exceptions as _handle.
     */
    private void handleAdded(IEvent event) throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpException cannot be resolved to a type\n\tThe method refreshFriend(IApplication) from the type LPAIndexer refers to the missing type HttpException\n");
    }

	/**
	 * Public and declaring no checked exceptions, so callers need no try block; it takes a verb
	 * plus subject and object handles, not an IEvent.
	 */
	public void dispatchEvent(IVerb verb, IResourceHandle subject, IResourceHandle objectId) {
		throw new Error("Unresolved compilation problem: \n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n");
	}

    /**
     * Looks up by handle and returns an IndexEntry; with deleteIndexEntry, updateIndexEntry and
     * createIndexEntry it forms the private set of single-entry operations, each declaring
     * HttpException and IOException.
     */
    private IndexEntry getIndexEntry(IResourceHandle handle) throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getAdminContext() from the type IndexingContext refers to the missing type HttpContext\n");
    }
    
    /**
     * The only one of the four entry operations that returns the raw HttpResponse rather than an
     * IndexEntry or nothing.
     */
    private HttpResponse deleteIndexEntry(IResourceHandle handle) throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getAdminContext() from the type IndexingContext refers to the missing type HttpContext\n");
    }
    
    /**
     * The new entry comes before the old one; both are IndexEntry, so swapped arguments still
     * compile, and callers must keep this order themselves.
     */
    private void updateIndexEntry(IndexEntry newEntry, IndexEntry oldEntry) throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getAdminContext() from the type IndexingContext refers to the missing type HttpContext\n");
    }
    
    /**
     * Returns nothing, so a caller learns of failure only through the declared exceptions.
     */
    private void createIndexEntry(IndexEntry entry) throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getAdminContext() from the type IndexingContext refers to the missing type HttpContext\n\tHttpConstants cannot be resolved\n");
    }

    /**
     * Takes just the application, unlike the member, role and link refresh methods, which also
     * take an IContext.
     */
    private void refreshFriend(IApplication application) throws HttpException, IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpException cannot be resolved to a type\n\tThe method getIndexEntry(IResourceHandle) from the type LPAIndexer refers to the missing type HttpException\n\tThe method updateIndexEntry(IndexEntry, IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpNotFoundException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpGoneException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tThe method refreshContexts(IApplication) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n");
    }
        
    /**
     * Overloaded with the ProjectArea version below; Java chooses at compile time by the declared
     * type of the second argument, not its runtime class, so changing a variable's type can switch
     * which overload runs.
     */
    private void refreshContext(IApplication application, IProcessArea processArea) throws HttpInternalServerErrorException {
        throw new Error("Unresolved compilation problems: \n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tThe method refreshContext(IApplication, ProjectArea) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
     }

    /**
     * Declares the same single exception as the IProcessArea overload, so a call that binds to the
     * other overload leaves the caller's catch blocks unchanged.
     */
    private void refreshContext(IApplication application, ProjectArea pa) throws HttpInternalServerErrorException {
        throw new Error("Unresolved compilation problems: \n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tResource cannot be resolved to a type\n\tThe method getIndexEntry(IResourceHandle) from the type LPAIndexer refers to the missing type HttpException\n\tThe method updateIndexEntry(IndexEntry, IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpNotFoundException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpGoneException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
    }

    /**
     * Plural form paired with refreshMember; it declares only IOException, while refreshMember
     * declares HttpInternalServerErrorException, so callers of this method are not required to
     * handle that exception.
     */
    private void refreshMembers(IApplication application, IContext context) throws IOException {
        throw new Error("Unresolved compilation problems: \n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tThe method refreshMember(IApplication, IContext, Membership) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n");
    }

	/**
	 * Acts on one Membership within the given application and context.
	 */
	private void refreshMember(IApplication application, IContext context, Membership member) throws HttpInternalServerErrorException {
        throw new Error("Unresolved compilation problems: \n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getIndexEntry(IResourceHandle) from the type LPAIndexer refers to the missing type HttpException\n\tThe method updateIndexEntry(IndexEntry, IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpNotFoundException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpGoneException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
	}

	/**
	 * Plural form paired with refreshRole, with the same split of declared exceptions as
	 * refreshMembers and refreshMember.
	 */
	private void refreshRoles(IApplication application, IContext context) throws IOException {
        throw new Error("Unresolved compilation problems: \n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n\tThe method refreshRole(IApplication, IContext, Role) from the type LPAIndexer refers to the missing type HttpInternalServerErrorException\n");
    }

	/**
	 * Acts on one Role within the given application and context.
	 */
	private void refreshRole(IApplication application, IContext context, Role role) throws HttpInternalServerErrorException {
        throw new Error("Unresolved compilation problems: \n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe method getIndexEntry(IResourceHandle) from the type LPAIndexer refers to the missing type HttpException\n\tThe method updateIndexEntry(IndexEntry, IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpNotFoundException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpGoneException cannot be resolved to a type\n\tThe method createIndexEntry(IndexEntry) from the type LPAIndexer refers to the missing type HttpException\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
	}

	/**
	 * Plural form paired with refreshLink, with the same split of declared exceptions as the
	 * member and role pairs.
	 */
	private void refreshLinks(IApplication application, IContext context) throws IOException {
        throw new Error("Unresolved compilation problem: \n\tThe method getHttpContext() from the type IApplication refers to the missing type HttpContext\n");
    }

	/**
	 * Acts on one Link within the given application and context.
	 */
	private void refreshLink(IApplication application, IContext context, Link link) throws HttpInternalServerErrorException {
        throw new Error("Unresolved compilation problem: \n\tHttpInternalServerErrorException cannot be resolved to a type\n");
	}

    /**
     * Same parameters and declared exception as the IProcessArea overload of refreshContext.
     */
    private void deleteContext(IApplication application, IProcessArea processArea) throws HttpInternalServerErrorException {
        throw new Error("Unresolved compilation problem: \n\tHttpInternalServerErrorException cannot be resolved to a type\n");
    }
    
    /**
     * Plural counterpart of refreshContext that takes only the application.
     */
    private void refreshContexts(IApplication application) throws HttpInternalServerErrorException {
        throw new Error("Unresolved compilation problem: \n\tHttpInternalServerErrorException cannot be resolved to a type\n");
    }

	/**
	 * Static, so it cannot use _context or the instance clients, and the caller must pass the
	 * HttpContext in. In Apache HttpClient, ClientProtocolException extends IOException, so one
	 * IOException catch covers both declared exceptions.
	 */
	private static List<IAccessControlSchemeHandle> getAccessTypes(HttpContext httpContext, ProjectArea processArea)
	        throws ClientProtocolException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n");
    }
	
	/**
	 * Static like getAccessTypes, with the same parameters and exceptions, and it returns a
	 * JSONObject instead of a list.
	 */
	private static JSONObject getProject(HttpContext httpContext, ProjectArea processArea)
			throws ClientProtocolException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpResponse cannot be resolved to a type\n");
	}
	
    /**
     * Public, static and free of instance state, so other classes can call it directly; the Object
     * return type leaves callers to check the runtime type before using the result.
     */
    public static Object getValue(HttpResponse httpResponse) throws IOException {
        throw new Error("Unresolved compilation problem: \n\tHttpResponse cannot be resolved to a type\n");
    }

    /**
     * Private static helper that maps one JSONObject to another; it throws before reading its
     * argument, so it never returns.
     */
    private static JSONObject filterOutCruft(JSONObject jsonObject) {
		throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Public and static like getValue but typed to return JSONObject, so callers need no cast.
     */
    public static JSONObject getObjectFromResponse(HttpResponse httpResponse) throws IOException {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpEntity cannot be resolved to a type\n\tEntityUtils cannot be resolved\n\tHTTP cannot be resolved\n");
    }

}
