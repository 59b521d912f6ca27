/*
 * Declares lookups about the current user and about other users, each given an HttpContext: two
 * admin checks, a role array, a user string, UserEntry objects and Model objects. The constructor
 * and each method have a single statement that throws java.lang.Error, so no instance is created
 * and no lookup returns. The public string constants are compile-time constants that other classes
 * can read without an instance. The handler fields are static and have no initializer here.
 * Methods do not call one another, so the two admin checks, for example, do not go through
 * getCurrentUserRoles.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.lpa.common.jfs.resources.UserEntry;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;

import unnamed.HttpContext;
import unnamed.Model;

/**
 * Because the only constructor throws, neither this class nor any subclass can be instantiated,
 * and so no instance method here can be reached.
 */
public class JfsUserClient 
{
	private static final String NLS_USER_RESOURCE_ERROR = "JfsUserClient.UserResourceError";
	/**
	 * Public static final String literals are inlined into callers at compile time, so reading
	 * JAZZ_ADMINS or JAZZ_PROJECT_ADMINS neither constructs this class nor triggers its
	 * constructor's Error; changing either value requires recompiling those callers.
	 */
	public static final String JAZZ_ADMINS = "JazzAdmins";
	public static final String JAZZ_PROJECT_ADMINS = "JazzProjectAdmins";
	/**
	 * Each handler is protected static with no initializer, so it is null unless code in this
	 * package or a subclass assigns it. Their type arguments give the result each would yield: a
	 * String, a UserEntry and a Model.
	 */
	protected static ResponseHandler<String> _currentUserHandler;
	protected static ResponseHandler<UserEntry> _userEntryHandler;
	protected static ResponseHandler<Model> _userModelHandler;

    /**
     * Takes no arguments and throws before returning, so every new JfsUserClient() expression ends
     * in an Error.
     */
    public JfsUserClient()
    {
    	throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntity cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.HttpVersion cannot be resolved\n\tThe import org.apache.http.message cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.util cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe type new ResponseHandler<String>(){} must implement the inherited abstract method ResponseHandler<String>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tEntityUtils cannot be resolved\n\tHTTP cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tThe type new ResponseHandler<UserEntry>(){} must implement the inherited abstract method ResponseHandler<UserEntry>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpEntity cannot be resolved to a type\n\tBindingFactory cannot be resolved to a type\n\tBindingFactory cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tThe type new ResponseHandler<Model>(){} must implement the inherited abstract method ResponseHandler<Model>.handleResponse(HttpResponse)\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tRDFEntity cannot be resolved\n\tHttpResponseUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tBasicHttpRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpVersion cannot be resolved\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tOAuthConsumerProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tExecutionContext cannot be resolved\n\tOAuthHelper cannot be resolved\n\tOAuthPrincipal cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tJfsGet cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tJfsGet cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tJfsGet cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tModel cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
    }

	/**
	 * Returns no boolean; it throws Error, which a caller's catch (IOException) block does not
	 * catch, so the exception declared in the signature never comes from this body.
	 */
	public boolean isCurrentUserAdmin(HttpContext context) throws IOException
	{
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Behaves like isCurrentUserAdmin: the context is never read and the method throws at once.
	 */
	public boolean isCurrentUserProjectAdmin(HttpContext context) throws IOException
	{
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}
	
	/**
	 * Returns the current user's roles.
	 * @param context
	 * @return
	 * @throws IOException 
	 */
	public String[] getCurrentUserRoles(HttpContext context) throws IOException
	{
		// Despite the Javadoc above, no roles array is built; the body throws Error before the
		// context argument is looked at, so a null context makes no difference.
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tBasicHttpRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tHttpVersion cannot be resolved\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tOAuthConsumerProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tExecutionContext cannot be resolved\n\tOAuthHelper cannot be resolved\n\tOAuthPrincipal cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n");
	}

	/**
	 * Produces no user string. Neither getCurrentUserEntry nor getCurrentUserModel routes through
	 * this method.
	 */
	public String getCurrentUser(HttpContext context) throws IOException
	{
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tJfsGet cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
	}
	
	//=======================================================================================================
	// User Resource
	//=======================================================================================================
	
	public UserEntry getUserEntry(String userUri, HttpContext context) throws IOException
	{
		// The userUri argument is never read, so a null, empty or malformed URI changes nothing;
		// the Error is thrown in every case.
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tJfsGet cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
	}
	
	/**
	 * Does not delegate to getCurrentUser or getUserEntry; it throws directly.
	 */
	public UserEntry getCurrentUserEntry(HttpContext context) throws IOException
	{
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Follows the same pattern as getUserEntry but is typed to return a Model; both userUri and
	 * context are ignored.
	 */
	public Model getUserModel(String userUri, HttpContext context) throws IOException
	{
		throw new Error("Unresolved compilation problems: \n\tModel cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tJfsGet cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tModel cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
	}
	
	/**
	 * Throws without calling getUserModel or getCurrentUser, so no Model is ever returned.
	 */
	public Model getCurrentUserModel(HttpContext context) throws IOException
	{
		throw new Error("Unresolved compilation problems: \n\tModel cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}
}
