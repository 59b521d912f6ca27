/*
 * Decides, before an OSLC QM servlet service runs, whether the request's project is now served by
 * another server, and if so answers with a temporary redirect there. configure() reads the
 * request's path info and service-relative path into fields and extracts the 23-character project
 * UUID that follows "contexts/". preServiceIntercept() runs configure() itself if that has not yet
 * happened. It then asks IServerSplitRedirectionService for a new base URL for that UUID and
 * redirects to that base joined with the original path info. The fields hold state for the request
 * and response given to the constructor, and postServiceIntercept() never acts.
 */
package com.ibm.team.repository.servlet.internal.ext;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.serversplit.common.service.IServerSplitRedirectionService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is an interceptor that determines whether a request should be redirected
 * to a target server for an OSLC_QM ServletService.
 */
public class OSLCQMServerSplitServiceInterceptor extends AbstractTeamServerServiceInterceptor
{
    /* OSLCQM prefixes/service ids */
    public static final String OSLC_QM_OSLCTYPE = "oslc_qm";
    public static final String OSLC_QM_PROJECT = "contexts";
    /**
     * With its slash this prefix is 9 characters long; the service-relative length check adds that
     * to UUID_LENGTH.
     */
    public static final String OSLC_QM_PROJECT_PREFIX = OSLC_QM_PROJECT + "/";
    public static final int OSLC_QM_PROJECT_PREFIX_LENGTH = OSLC_QM_PROJECT_PREFIX.length();
    // e.g. /oslc_qm//contexts/_rIzc0JlsEeyH6ox9dZZxHA
    public static final String OSLC_QM_PREFIX = "/" + OSLC_QM_OSLCTYPE + "/" + "/" + OSLC_QM_PROJECT_PREFIX;
    /**
     * 19 characters ("/" + "oslc_qm" + "//" + "contexts/"), skipped to reach the UUID in path info
     * and full paths.
     */
    public static final int OSLC_QM_PREFIX_LENGTH = OSLC_QM_PREFIX.length();

    /**
     * Filled by configure(); a null value means the path names no project, and no redirect is then
     * attempted.
     */
    UUID projectUUID = null;
    String serviceRelativePath = null;
    /**
     * Raw path info of the request; this, not the service-relative path, is appended to the new
     * base URL when redirecting.
     */
    String pathInfo = null;
    /**
     * Set only at the end of configure(); preServiceIntercept() checks it together with a null
     * projectUUID to decide whether configuration still has to run.
     */
    boolean initialized = false;

    /**
     * Number of characters taken as the project UUID, counted from its leading underscore.
     */
    final static int UUID_LENGTH = 23;

    //---------------------------------------------------------
    // constructors
    //---------------------------------------------------------
    public OSLCQMServerSplitServiceInterceptor(HttpServletRequest request, HttpServletResponse response)
    {
        // Request and response are held by the superclass; nothing is parsed until configure()
        // runs.
        super(request, response);
    }

    //---------------------------------------------------------
    // class super overrides
    //---------------------------------------------------------
    @Override
    void configure()
    {
        _logger.traceEnter("OSLCQMServerSplitServiceInterceptor configure() %s", this);

        // The UUID is parsed from the service-relative path, so that path must be read first;
        // initialized is set last, so an exception part-way leaves the instance unconfigured.
        pathInfo = request.getPathInfo();
        _logger.debug("OSLCQMServerSplitServiceInterceptor configure() pathInfo=%s", pathInfo);
        serviceRelativePath = getServiceRelativePath(request);
        _logger.debug("OSLCQMServerSplitServiceInterceptor configure() serviceRelativePath=%s", serviceRelativePath);

        // For the service-relative path "contexts/_rIzc0JlsEeyH6ox9dZZxHA" the UUID is taken from
        // characters 9 to 31; a path with no match leaves projectUUID null.
        projectUUID = parseOSLCQMServiceRelativePathForProjectUUID(serviceRelativePath);
        _logger.debug("OSLCQMServerSplitServiceInterceptor configure() projectUUID=%s", projectUUID);
        initialized = true;
        _logger.traceLeave("OSLCQMServerSplitServiceInterceptor configure() ");
    }

    @Override
    public boolean preServiceIntercept()
    {
        // Returns true only when a redirect was written to the response; every other outcome
        // returns false.
        _logger.traceEnter("OSLCQMServerSplitServiceInterceptor preServiceIntercept() %s", this);
        _logger.debug("OSLCQMServerSplitServiceInterceptor preServiceIntercept() values check initialized=%s projectUUID=%s pathInfo=%s serviceRelativePath=%s",
                initialized, projectUUID, pathInfo, serviceRelativePath);
        // Configures lazily when configure() has not been called; once initialized, a null
        // projectUUID stays null and is not parsed again.
        if ( (projectUUID == null) && (!initialized)) {
            _logger.debug("WHAT???? why????");
            configure();
            _logger.debug("TRYAGAIN!!!! OSLCQMServerSplitServiceInterceptor preServiceIntercept() values check initialized=%s projectUUID=%s pathInfo=%s serviceRelativePath=%s",
                    initialized, projectUUID, pathInfo, serviceRelativePath);
        }
        // A request whose path names no project UUID is never redirected.
        if (projectUUID == null) {
            _logger.traceLeave("OSLCQMServerSplitServiceInterceptor preServiceIntercept() return null,  projectUUID was null");
            return false;
        }
        boolean returnVal = false;
        // A null target means the redirection service has no other server for this project, or the
        // lookup failed.
        String target = getPreServiceNewURLBase();
        _logger.debug("OSLCQMServerSplitServiceInterceptor preServiceIntercept get a new target=%s", target);
        if (target != null) {
            // Joining the target base with the original path info keeps the same OSLC QM resource
            // path on the new server.
            String reconstructedNewUrl = reconstructUrl(pathInfo, target);
            _logger.debug("OSLCQMServerSplitServiceInterceptor preServiceIntercept created new location=%s", reconstructedNewUrl);
            // if we have everything, redirect the response and report it as handled
            if (reconstructedNewUrl != null) {
                try {
                    // An I/O or illegal-state failure while redirecting is logged and leaves
                    // returnVal false, so the caller goes on as if nothing was redirected.
                    temporaryRedirect( response,  reconstructedNewUrl);
                    returnVal = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    _logger.debug("OSLCQMServerSplitServiceInterceptor preServiceIntercept IO error=%s", ioe);
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                    _logger.debug("OSLCQMServerSplitServiceInterceptor preServiceIntercept illegal state error=%s", ise);
                }
            }
        }
        _logger.traceLeave("OSLCQMServerSplitServiceInterceptor preServiceIntercept() return=%s", returnVal);
        return returnVal;
    }


    @Override
    public boolean postServiceIntercept()
    {
        // Nothing is done after the service runs; this method returns false unconditionally.
        _logger.traceEnter("OSLCQMServerSplitServiceInterceptor postServiceIntercept() ");
        boolean returnVal = false;
        _logger.traceLeave("OSLCQMServerSplitServiceInterceptor postServiceIntercept() return=%s", returnVal);
        return returnVal;
    }


    //---------------------------------------------------------
    // class methods
    //---------------------------------------------------------

    UUID parseOSLCQMServiceRelativePathForProjectUUID( String serviceRelPath)
    {
        // Returns the UUID that follows "contexts/" in the service-relative path. The result is
        // null for null, short, malformed or unparsable input, and any throwable raised while
        // parsing also becomes null.
        _logger.traceEnter("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID serviceRelPath=%s",serviceRelPath);

        if (serviceRelPath == null) {
            _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID return null, no match for serviceRelPath=null");
            return null;
        }
        try {
            int pathLength = serviceRelPath.length();

            // A path shorter than 32 characters (9 for "contexts/" plus 23) cannot hold the prefix
            // and a full UUID, so it is rejected before any index arithmetic.
            if ( pathLength  < UUID_LENGTH + OSLC_QM_PROJECT_PREFIX_LENGTH){
                _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID return null, not long enough, no match for serviceRelPath=%s",serviceRelPath);
                return null;
            }


            int prefixBeginIndex =   serviceRelPath.indexOf( OSLC_QM_PROJECT_PREFIX);
            // the project UUID follows the prefix
            int beginIndex = prefixBeginIndex + OSLC_QM_PROJECT_PREFIX_LENGTH;
            // Example: for "contexts/_rIzc0JlsEeyH6ox9dZZxHA", prefixBeginIndex is 0, beginIndex
            // is 9 and endIndex is 32, which equals the length, so the substring is the whole
            // UUID.
            int endIndex = beginIndex + UUID_LENGTH;

            _logger.debug("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID OSLC_QM_PROJECT_PREFIX=%s OSLC_QM_PROJECT_PREFIX_LENGTH=%s, pathLength=%s prefixBeginIndex=%s beginIndex=%s endIndex=%s",
                    OSLC_QM_PROJECT_PREFIX, OSLC_QM_PROJECT_PREFIX_LENGTH, pathLength, prefixBeginIndex, beginIndex, endIndex);
            // the UUID must fit in the path and start with an underscore
            if (( beginIndex < 0) || (endIndex > pathLength) || (serviceRelPath.charAt(beginIndex) != '_'))
            {
                _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID return null, no match for serviceRelPath=%s",serviceRelPath);
                return null;
            }
            // Exactly UUID_LENGTH characters are taken; anything after them, such as further path
            // segments, is ignored.
            String uuidStr = serviceRelPath.substring(beginIndex, endIndex);
            _logger.debug("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID uuidStr=%s",uuidStr);
            try {
                // UUID.valueOf rejects a malformed string with IllegalArgumentException, which is
                // turned into a null result rather than propagated.
                UUID uuid = UUID.valueOf(uuidStr);
                _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID uuid=%s",uuid);
                return uuid;
            } catch (IllegalArgumentException iae) {
                _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID return null, no UUID match in uuidStr=%s for serviceRelPath=%s",uuidStr, serviceRelPath);
                return null;
            }
        }
        catch(Throwable t) {
            // Any other failure, including runtime exceptions from the index work, yields null, so
            // parsing never aborts the interception.
            _logger.debug("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID uri path determiniation failed throwable=%s",t);
            _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID uuid=null at end");
            return null;
        }
    }


    UUID parseOSLCQMPathInfoForProjectUUID( String path)
    {
        // Extracts the UUID the same way, but from path info carrying the longer
        // "/oslc_qm//contexts/" prefix; null, short, malformed and failing input all give null.
        _logger.traceEnter("OSLCQMServerSplitServiceInterceptor parseOSLCPathInfoForProjectUUID path=%s",path);

        if (path == null) {
            _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCPathInfoForProjectUUID return null, no match for path=null");
            return null;
        }
        UUID uuid = null;
        try {
            int pathLength = path.length();

            // Path info shorter than 41 characters is rejected before searching for the prefix.
            if ( pathLength  < 41){
                _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCPathInfoForProjectUUID return null, not long enough, no match for path=%s",path);
                return null;
            }

            int prefixBeginIndex =   path.indexOf( OSLC_QM_PREFIX);

            // the project UUID follows the prefix
            int beginIndex = prefixBeginIndex + OSLC_QM_PREFIX_LENGTH;
            // Example: with the prefix at index 0, beginIndex is 19 and endIndex is 42, so the
            // UUID fits only if the path is at least 42 characters long.
            int endIndex = beginIndex + UUID_LENGTH;

            // the UUID must fit in the path and start with an underscore
            if (( beginIndex < 0) || (endIndex > pathLength) || (path.charAt(beginIndex) != '_'))
            {
                _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCPathInfoForProjectUUID return null, no match for path=%s",path);
                return null;
            }
            String uuidStr = path.substring(beginIndex, endIndex);
            try {
                uuid = UUID.valueOf(uuidStr);
            } catch (IllegalArgumentException iae) {
                _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCPathInfoForProjectUUID return null, no UUID match for path=%s",path);
                return null;
            }
            _logger.debug("OSLCQMServerSplitServiceInterceptor parseOSLCPathInfoForProjectUUID uuid=%s",uuid);
        }
        catch(Throwable t) {
            // Failures here, like a successful parse, reach the single exit below, which logs the
            // uuid and returns it.
            _logger.debug("OSLCQMServerSplitServiceInterceptor parseOSLCPathInfoForProjectUUID uri path determiniation failed throwable=%s",t);
            uuid = null;
        }

        _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCPathInfoForProjectUUID uuid=%s",uuid);
        return uuid;
    }


    UUID parseOSLCQMFullPathForProjectUUID( String fullPath)
    {
        // Searches for "/oslc_qm//contexts/" anywhere in a full path. There is no minimum-length
        // pre-check, so short input is handled by the endIndex test and the catch-all.
        _logger.traceEnter("OSLCQMServerSplitServiceInterceptor parseOSLCFullPathForProjectUUID fullPath=%s",fullPath);

        if (fullPath == null) {
            _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCFullPathForProjectUUID return null, no match for fullPath=null");
            return null;
        }
        UUID uuid = null;
        try {
            int pathLength = fullPath.length();

            int prefixBeginIndex =   fullPath.indexOf( OSLC_QM_PREFIX);

            // the project UUID follows the prefix
            int beginIndex = prefixBeginIndex + OSLC_QM_PREFIX_LENGTH;
            int endIndex = beginIndex + UUID_LENGTH;

            // the UUID must fit in the path and start with an underscore
            if (( beginIndex < 0) || (endIndex > pathLength) || (fullPath.charAt(beginIndex) != '_'))
            {
                _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCFullPathForProjectUUID return null, no match for fullPath=%s",fullPath);
                return null;
            }
            String uuidStr = fullPath.substring(beginIndex, endIndex);
            try {
                uuid = UUID.valueOf(uuidStr);
            } catch (IllegalArgumentException iae) {
                _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCFullPathForProjectUUID return null, no UUID match for serviceRelPath=%s",fullPath);
                return null;
            }
            _logger.debug("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID uuid=%s",uuid);
        }
        catch(Throwable t) {
            _logger.debug("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID uri path determiniation failed throwable=%s",t);
            uuid = null;
        }

        _logger.traceLeave("OSLCQMServerSplitServiceInterceptor parseOSLCServiceRelativePathForProjectUUID uuid=%s",uuid);
        return uuid;
    }

    /**
     * Plain string concatenation with no separator handling. The caller therefore controls
     * slashes: a base ending in "/" joined with path info starting with "/" gives a double slash.
     */
    static  String reconstructUrl(String originalRelativePath, String newBaseURL) {
        _logger.traceEnter("OSLCQMServerSplitServiceInterceptor reconstructUrl()  origRelPath=%s origbaseURL=%s newBaseURL=%s",
                originalRelativePath, newBaseURL);
        // join the two paths together
        String retValue = newBaseURL + originalRelativePath;

        _logger.traceLeave("OSLCQMServerSplitServiceInterceptor reconstructUrl() return=%s",retValue);
        return retValue;
    }

    /**
     * Retrieve the new target URL
     * @return the new target base URL for the project, or null if there is none
     */
    String   getPreServiceNewURLBase()
    {
        // Reads projectUUID set by configure(), so the result is meaningful only after
        // configuration; the redirection service is looked up again on every call.
        _logger.traceEnter("OSLCQMServerSplitServiceInterceptor getPreServiceNewURLBase()");
        _logger.debug("OSLCQMServerSplitServiceInterceptor" +
                        "  getPreServiceNewURLBase() values check " +
                        "projectUUID=%s pathInfo=%s serviceRelativePath=%s",
                projectUUID, pathInfo, serviceRelativePath);

        try {
            if (projectUUID != null) {
                // A TeamServiceRegistryException from this block is logged and treated the same as
                // having no target, so the method returns null.
                IServerSplitRedirectionService redirectService = getService(IServerSplitRedirectionService.class);
                String target = redirectService.retrieveNewTargetURLByProjectUUID(projectUUID);
                if (target != null) {
                    _logger.traceLeave("OSLCQMServerSplitServiceInterceptor getPreServiceNewURLBase() return=%s",target);
                    return target;
                }
            }
        } catch ( TeamServiceRegistryException tre) {
            _logger.debug("OSLCQMServerSplitServiceInterceptor getPreServiceNewURLBase() tre=%s",tre);
            tre.printStackTrace();
        }

        _logger.traceLeave("OSLCQMServerSplitServiceInterceptor getPreServiceNewURLBase() return null");
        return null;
    }


    /**
     * Not implemented.
     * @return always null
     */
    String   getPostServiceNewURLBase()
    {
        _logger.traceEnter("OSLCQMServerSplitServiceInterceptor getPostServiceNewURLBase() NOT IMPLEMENTED");
        _logger.traceLeave("OSLCQMServerSplitServiceInterceptor getPostServiceNewURLBase() NOT IMPLEMENTED return null");
        return null;
    }
}
