package com.ibm.rational.wvcm.ct;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.wvcm.WvcmException;

public class CCaseLib 
{
    protected Map<String, String> ctInitArgs;
    protected final CommandProvider ctProvider;
    private static String mvfsRoot;

    /**
     * The empty string.
     */
    public static final String EMPTY_STRING = new String();

    /**
     * {@link CommandResult.ResultBehaviorFlags} for handling ClearCase results, indicating 
     * that there are no exceptions from the default behavior. 
     */
    protected static final CommandResult.ResultBehaviorFlags IGNORE_Nothing = new CommandResult.ResultBehaviorFlags(
            new CommandResult.ResultBehaviorFlags.Kind[0]);
    
    /**
     * {@link CommandResult.ResultBehaviorFlags} for handling ClearCase results, indicating 
     * that a missing view info result is ignored. 
     */
    protected static final CommandResult.ResultBehaviorFlags IGNORE_NoViewInfo = new CommandResult.ResultBehaviorFlags( 
            new CommandResult.ResultBehaviorFlags.Kind[] { CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO } );
    
    /**
     * Cache of whether a VOB is UCM enabled, keyed by VOB tag.
     */
    private Map<String, Boolean> cachedIsVOBUCM = new HashMap<String, Boolean>();

    /**
     * A Pattern for matching a CRDE line in the dump output of an element.
     * Used to determine if an element is a component.
     */
    private static final Pattern CRDE_PATTERN = Pattern.compile("^crde=(\\d+) *$");

    /**
     * Caches of integration streams, keyed by stream and by project.
     */
    private Cache intstreamByStream = new Cache();
    private Cache intstreamByProject = new Cache();
    
    /**
     * Sets used to cache view types, for the lifetime of this provider.
     */
    private Set<String> isBaseCCView = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> isUCMView = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Cache for CheckoutVOBs property
     */
    private static Map<String, List<String>> checkoutVobs = new Hashtable<String, List<String>>();
    
    /**
     * Any description containing "reserved" counts as checked out, which includes "unreserved"; a
     * null result counts as not checked out.
     */
    public boolean isCheckedout(String pathname, SrvcFeedback feedback) throws WvcmException {
        boolean checkout = false;
        
        String status = ctProvider.execute(feedback, new String[] { "describe",  "-fmt", "%Rf", pathname });
        if (status != null && status.contains("reserved")) {
            checkout = true;
        }
        
        return checkout;
    }
   
    /**
     * Performs a CQ action on the UCM record associated with the activity,
     * using a ratlperl script.
     * The action is the one given in the init args.
     * @param activitySelector
     * @param feedback
     * @throws WvcmException
     */
    public void performCQActionOnUCMRecord(String activitySelector, SrvcFeedback feedback) throws WvcmException {
        // First determine the action to run on the UCM record.  This is obtained from the init args that were passed.
        String newAction = CTInitArgUtils.getCQUCMRecordAction(ctInitArgs).trim();
        // A blank or whitespace-only action from the init args means nothing is run, since the
        // value is trimmed first.
        if (!newAction.equals("")) {
            // Since an action was specified, run the appropriate command.
            
            // Obtain the UCM record associated with this activity.
            Map<String, String> pvarMap = getCQPvarForActivity (activitySelector, feedback);
            String recordType = pvarMap.get("Record_Type");
            String recordId = pvarMap.get("Record_ID");
            
            Map<String, String> cqArgs = getCQLoginInfo(feedback);
            String login = cqArgs.get("-username");
            String password = cqArgs.get("-password");
            String dbset = cqArgs.get("-dbset");
            String userdb = cqArgs.get("-userdb");
            
            String script = getCQActionScriptAbsolutePath();
            
            // The script path must come first, followed by flag/value pairs; ratlperl receives
            // them in this order.
            List<String> ratlPerlArgs = new ArrayList<String>();
            ratlPerlArgs.add(script);
            ratlPerlArgs.add("-username");
            ratlPerlArgs.add(login);
            ratlPerlArgs.add("-password");
            ratlPerlArgs.add(password);
            ratlPerlArgs.add("-userdb");
            ratlPerlArgs.add(userdb);
            ratlPerlArgs.add("-dbset");
            ratlPerlArgs.add(dbset);
            ratlPerlArgs.add("-type");
            ratlPerlArgs.add(recordType);
            ratlPerlArgs.add("-id");
            ratlPerlArgs.add(recordId);
            ratlPerlArgs.add("-action");
            ratlPerlArgs.add(newAction);
            
            ctProvider.executeRatlPerl(getPasswordFolderPath(), feedback, ratlPerlArgs);
        }
    }
    
    /**
     * Determines if a VOB is UCM enabled, given a gpath to inside the VOB.
     * The VOB is UCM enabled if its root or one of the directories directly
     * below its root is a component.
     * The results are cached.
     * @param gpath A path inside the VOB to check.
     * @param feedback
     * @return True if the VOB is UCM enabled, false otherwise.
     * @throws WvcmException
     */
    public boolean isVOBUCMEnabledFromGPath(String gpath, SrvcFeedback feedback) throws WvcmException
    {
    	String vobTag = getVobTagFromGpath(gpath, feedback);
    	// The cache is keyed by VOB tag alone, so an answer found through one view serves every
    	// view. A false result is cached too and is never refreshed for the life of this object.
    	Boolean ret = cachedIsVOBUCM.get(vobTag);
    	if (ret != null)
    		return ret;
    	
    	String viewTag = ObjSelUtils.getViewTag(mvfsRoot, gpath);
    	// The VOB root is reached through the view that the gpath is in, so the component dumps
    	// run in that view's context.
    	String vobPath = getPathIntoView(viewTag) + vobTag;
    	
    	boolean enabled = false;
        String vobCompCrde = getComponentCRDE(vobPath, feedback);

        if (vobCompCrde == null)
        {
            Map<String, String> children = getCCDirectory(vobPath, feedback);
            for (String child : children.keySet()) 
            {
                String mtype = children.get(child);
                // Only children reported with mtype "2" are probed. The loop stops at the first
                // child that has a CRDE, so one component below the root is enough.
                if (mtype.equals("2")) 
                {
                	String childPath = vobPath + CommonUtils.FWDSLASH + child;
                    String compCrde = getComponentCRDE(childPath,  feedback);
                    if (compCrde != null)
                    {
                        enabled = true;
                        break;
                    }                   
                }
            }
        }
        else
        {
            enabled = true;
        }

        cachedIsVOBUCM.put(vobTag, enabled);
        return enabled;
    }

    /**
     * Obtains the component associated with the given gpath
     * @param gpath
     * @param feedback
     * @return the crde/component information for the element, otherwise null.
     */
    public String getComponentCRDE(String gpath, SrvcFeedback feedback) throws WvcmException 
    {
    	// Based on the supplied gpath, work backwards to find the element.  The
    	// given gpath might be a dynamic element inside a version.
    	String crdeDBID = null;
    	String elemGpath = getElemPathName(gpath, feedback);
        List<String> lines = ctProvider.executeGetValues(feedback, new String[] { "dump", elemGpath });
        for (String string: lines) 
        {
            Matcher m = CRDE_PATTERN.matcher(string);
            if (m.find()) 
            {
                // The pattern is anchored and allows only trailing spaces, so the result is the
                // digits alone: "crde=123  " gives "123". Only the first CRDE line counts.
                crdeDBID = m.replaceFirst("$1");
                break;
            }
        }

        return crdeDBID;
    }
    
    /**
     * A convenience method to obtain the root directory of a
     * component, given its selector.
     * @param compSelector 
     * @param feedback
     * @return The root dir name, as a gpath.
     * @throws WvcmException
     */
    public String getComponentRootDir(String compSelector, SrvcFeedback feedback) throws WvcmException
    {
    	return ctProvider.execute(
    			feedback,
    			new String[]{"describe", "-fmt", "%[root_dir]p", compSelector });       
    }
    
    /**
     * Rebase a stream to a given baseline, completing the rebase.
     */
    public void rebaseStream(String viewTag, String streamSelector, String blSel, SrvcFeedback feedback) throws WvcmException
    {
    	rebaseStream(viewTag, streamSelector, blSel, null, true, feedback);
    }
    
    /**
     * Rebase a stream to the initial baseline of a given component
     */
    public String rebaseStreamComp(String viewTag, String streamSelector, String compSel, SrvcFeedback feedback) throws WvcmException
    {
        return rebaseStream(viewTag, streamSelector, null, compSel, true, feedback);
    }
    
    /**
     * Rebase a stream to the given baseline.
     * A valid view MAY be given.  If the view needs to be created, it will
     * be deleted when done.
     * Throws on error.
     * @return The baseline that was used.
     */
    public String rebaseStream(String viewTag, String streamSelector, String blSel, String compSel, boolean complete, SrvcFeedback feedback) throws WvcmException
    {
    	// First, determine that we have a valid baseline.  If no baseline was specified,
    	// use the initial baseline of the component.
    	if (blSel == null || blSel.equals(EMPTY_STRING)) {
    		// Both selectors are compared with equals, not ==, because EMPTY_STRING is a distinct
    		// instance. If both are missing, an unchecked exception is thrown before any view is
    		// created.
    		if (compSel == null || compSel.equals(EMPTY_STRING)) {
    			throw new IllegalArgumentException(
    					String.format("Illegal baseline set for rebasing stream %s", streamSelector));
    		}
    		blSel = getInitialBaseline(compSel, feedback);
    	}
    	
    	// Tracks whether a view must be removed at the end. Only a view made inside this call is
    	// removed.
    	boolean viewCreated = false;
    	if (viewTag == null) {
    		viewTag = makeViewOnStream(streamSelector, feedback);
    		viewCreated = true;
    	}

    	// Attempt the rebase with the given argument baselines and options
        List<String> rebaseArgs = new ArrayList<String>(Arrays.asList(new String[] { "rebase", "-view", viewTag, "-stream", streamSelector, "-baseline", blSel }));
        if (complete)
        {
    		// The recursive retries below go through the short overload, which always passes
    		// complete as true and compSel as null. Because of that, the component fallback never
    		// applies inside a retry.
    		rebaseArgs.add("-complete");
        }            
        // Only the stderr text is inspected below. The matched messages include embedded line
        // breaks, so they must match cleartool's wrapping exactly.
        CommandResult r = ctProvider.executeGetResult(feedback, rebaseArgs);

        // If we failed due to the view not being attached to the stream, create a view on the stream and rebase that.
        if (r.getStdErr().contains("is not attached to stream")) {
        	// The attached view is replaced by a new view on the stream. The retry's returned
        	// baseline is ignored, so this call returns the baseline it was given.
        	viewTag = makeViewOnStream(streamSelector, feedback);
        	viewCreated = true;
            rebaseStream(viewTag, streamSelector, blSel, feedback);
        }
        else if (r.getStdErr().contains(
        			"because it is not from the parent stream,\n" +
        			"in the parent's stream foundation, from the same project or delivered to the\n" +
        			"parent stream.")) {
        	// The baseline has to be brought in through the parent stream: rebase the
        	// parent stream first, then rebase this stream.
        	
        	String intStream = getIntStreamOfStream(streamSelector, feedback);
        	
        	// A universal selector is replaced by the extended name of the stream.
        	if (ObjSelUtils.isUniversalSelector(streamSelector)) {
        		// Converted so that the equality check against the integration stream compares
        		// names in the same form.
        		streamSelector = getExtendedName(viewTag, streamSelector, feedback);
        	}
        	
        	// The integration stream of the project has no parent stream to rebase first.
        	if (streamSelector.equals(intStream)) {
        		// Log the error if needed
        		r.assertSuccess(IGNORE_NoViewInfo);
        	}
        	
            String parentStream = getParentStream(streamSelector, feedback);
            
            String parentViewTag = makeViewOnStream(parentStream, feedback);
            
            // The new baseline to use is the one rebased on the parent stream.
            String newBlSel = rebaseStream(parentViewTag, parentStream, blSel, compSel, true, feedback);
            if (! blSel.equals(newBlSel))
            {
            	// A different baseline was used for the parent stream; warn about this.
            	feedback.notifyWarning(feedback.format(
            			Messages.CCaseLib_WARNING_REBASE_TO_NON_INITIAL,
            			new Object[]{parentStream, newBlSel, streamSelector}));
            	blSel = newBlSel;
            }
            
            // Next, the target view is rebased to this new baseline.
            rebaseStream(viewTag, streamSelector, blSel, feedback);
            
            // Clean up the temporary parent view.
            removeView(parentViewTag, feedback);
        }
        else if (compSel != null && ! compSel.equals(EMPTY_STRING) && 
        		(r.getStdErr().contains("Can't switch to baseline") ||
        		 r.getStdErr().contains("Can't revert to earlier baseline"))) 
        {
	        // Use the foundation baseline of the stream for the given component.
	        blSel = getFoundationBaselines(streamSelector, true, feedback).get(compSel);
        }
        else 
        {
        	// Log the error if needed
        	r.assertSuccess(IGNORE_NoViewInfo);
        }

        // Remove the view if it was created here.
        if (viewCreated) {
        	removeView(viewTag, feedback);
        }
        
        return blSel;
    }
    
    /**
     * Obtains the integration stream of the project of the given stream.
     * The result is cached.
     */
    private String getIntStreamOfStream(String streamSel, SrvcFeedback feedback) throws WvcmException
    {
        // A null cached value is treated as a miss, so a stream whose lookup gave null is queried
        // again on every call.
        String intStream = intstreamByStream.get(null, streamSel); 
        if (intStream == null)
        {
        	// Obtain the project of the stream, and then obtain its intStream.
        	String projectSel = getProjectObjectSelector(streamSel, feedback);
        	
        	// Obtain the intgstream of the project
        	intStream = getIntStreamOfProject(projectSel, feedback);
        	intstreamByStream.put(null, streamSel,  intStream);
        }
        return intStream;
    }
    
    /**
     * Obtains the integration stream associated with the given project.
     * The result is cached.
     */
    private String getIntStreamOfProject(String projectSel, SrvcFeedback feedback) throws WvcmException
    {
        String intStream = intstreamByProject.get(null, projectSel); 
        if (intStream == null)
        {
        	intStream = ctProvider.execute(feedback, 
                    new String[]{"describe", "-fmt", "%[istream]CXp", projectSel });       
        	
        	// A null answer is not cached, so a failed lookup is retried on the next call.
        	if (intStream != null) {
        		intstreamByProject.put(null, projectSel,  intStream);
        	}
        }
        return intStream;
    }

    public String makeViewOnStream(String streamSelector, SrvcFeedback feedback) throws WvcmException
    {
    	// The new view is not removed here; the caller owns it and must remove it.
    	String viewTag = makeView(
    			"temp_view",
    			getExtendedName(null, streamSelector, feedback),
    			feedback);
    	return viewTag;
    }
    
    /**
     * Determines if the given view is a base CC view (no associated UCM stream) or a UCM view.
     * The stream of the view is queried with lsstream.
     *  
     * The sets maintain the views that we queried previously to reduce the number of lsstream attempts
     * 
     * @param viewTag
     * @param feedback
     * @return true if the view is a base CC view
     * @throws WvcmException
     */
    public boolean isBaseCCView(String viewTag, SrvcFeedback feedback) throws WvcmException
    {
    	boolean returnValue = false;
    	// If we previously determined that this view is a base CC view, return now.
    	if (isBaseCCView.contains(viewTag)) {
    		returnValue = true;
    	}
    	

    	if (!returnValue) {
    		// Not in base CC views, check if this view is a UCM view
    		// and cache the result
    		if (!isUCMView.contains(viewTag)) {

    			// View is not yet defined in a list, need to ascertain if it is UCM or CC
    			// The lsstream command will return success and output a name for a UCM view
    			// When it is not a UCM view, lsstream exits with 1 without any warnings/errors
    			String stream = getViewStream(viewTag, feedback);

    			if (stream != null) {
    				isUCMView.add(viewTag);
    			} else {
    				returnValue = true;
    				isBaseCCView.add(viewTag);
    			}
    		}
    	}
    	
    	return returnValue;    	
    }
    
    /**
     * Gets the stream associated with the view.
     * Returns null if 'view' is not associated with a stream
     * 
     * @param viewTag
     * @param feedback
     * @return the stream name, or null
     * @throws WvcmException
     */
    private String getViewStream(String viewTag, SrvcFeedback feedback) throws WvcmException {
    	CommandResult r = ctProvider.executeGetResult(feedback, new String[] { "lsstream", "-short", "-view", viewTag});
        int stat = r.getStat();        
        String stdout = r.getStdOut();
        String stderr = r.getStdErr();
        String result = null;
        
        // Exit status 1 with no output on either stream is the only case read as "no stream". Any
        // other failure goes through assertSuccess.
        if( stat == 1 && ( stderr == null || stderr.isEmpty() ) && ( stdout == null || stdout.isEmpty() ) ){
        	// stat == 1 AND empty stdout + stderr indicates that
        	// 'view' is not associated with a stream
        }else{
        	// check for not found / no view info
            r.assertSuccess( IGNORE_NotFound_NoViewInfo );
            // Empty output after a successful call is also reported as no stream, which makes the
            // view count as base CC.
            result = ( stdout != null && !stdout.isEmpty() ) ? stdout : null;        	
        }
        
        return result;
    }    
    
    /**
     * Adds the VOB of the element to the CoVOB attribute of the given object.
     * Does not add duplicates. 
     * @param objSel stream object selector
     * @param pathname pathname of element from which vob will be extracted
     * @throws WvcmException
     */
    void setCheckoutVOBList(String objSel, String pathname, SrvcFeedback feedback) throws WvcmException {
        String myPath = CommonUtils.canonicalizePathname(pathname);
        // This cache is static, shared by every instance and keyed by object selector.
        List<String> vobList = checkoutVobs.get(objSel);
        if (vobList != null){
            String viewTag = ObjSelUtils.getViewTag(mvfsRoot, myPath);
            String viewPath = getPathIntoView(viewTag);
            // Cuts the view prefix by length, so myPath must start with the path into its view.
            // For example, if that path were "/view/v1", then "/view/v1/vobs/a/f.c" becomes
            // "/vobs/a/f.c". That would match a stored "/vobs/a" through the "/" suffix test
            // below.
            String myRelativePath = myPath.substring(viewPath.length());
            Iterator<String> iterator = vobList.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                String storedPath = CommonUtils.canonicalizePathname(path);
                if (myRelativePath.startsWith(storedPath + CommonUtils.FWDSLASH)){
                    // A VOB already recorded for this object returns early, without reading or
                    // writing the attribute.
                    return;
                }
            }
        }else{
            vobList = new ArrayList<String>();
        }
        
        // At this point create a root path
        String vobPath = getVobTagFromGpath(myPath, feedback);
        // The list may already be in the map; it is changed in place and put back.
        vobList.add(vobPath);
        checkoutVobs.put(objSel, vobList);
        
        //get the vob selector and check if it has been added already.  If not then add it.
        String vobSelector = getVobSelector(vobPath, feedback);
        String coVobs = getAttr("com.ibm.team.interop_CoVOB", objSel, feedback);
        if (coVobs != null){
            // Presence is tested as a substring of the joined attribute value, not per entry.
            if (!coVobs.contains(vobSelector)){
                coVobs = coVobs + CTLocation.INFO_SEPARATOR_STRING + vobSelector;
                setAttr("com.ibm.team.interop_CoVOB", objSel, coVobs, true, feedback);
            }
        }else 
            setAttr("com.ibm.team.interop_CoVOB", objSel, vobSelector, false, feedback);
    }
    
    /**
     * Clears the set of VOB paths of versioned elements checked out in a UCM stream bound view.
     * @param objSel stream view or stream selector
     * @throws WvcmException
     */
    void clearCheckoutVOBPathList(String objSel, SrvcFeedback feedback) throws WvcmException {
        // Errors from removing the attribute are ignored.
        try {
            // Removal errors are swallowed so that the cached list is cleared even when the
            // attribute is absent.
            rmAttrIgnoreExpectedFailures("com.ibm.team.interop_CoVOB", objSel, feedback);
        } catch (WvcmException e) {
            // NO-OP
        }
        if (checkoutVobs.containsKey(objSel))
            checkoutVobs.remove(objSel);
    }
    
    /**
     * Retrieves the VOB paths of the versioned elements checked out in a UCM stream bound view.
     * @param objSel stream view or stream selector
     * @throws WvcmException
     */
    List<String> getCheckoutVobPathList(String objSel, SrvcFeedback feedback) throws WvcmException {
        String coVobs = getAttr("com.ibm.team.interop_CoVOB", objSel, feedback);
        List<String> coVobPaths = new ArrayList<String>();
        // An unset attribute yields an empty list, never null.
        if (coVobs != null){
            String[] oidsArray = coVobs.split(CTLocation.INFO_SEPARATOR_REGEX);
            for (String oidSelector : oidsArray) {
                String familyUUID = ObjSelUtils.getObjSelName(oidSelector);
                coVobPaths.add('.' + computeVobTagFromVobFamilyUuid(familyUUID, feedback));
            }
            return coVobPaths;
        }else
            return coVobPaths;
    }

    /**
     * Mode string pattern to extract the numeric types and only
     * numeric types of permission for an element.
     */
    private static final Pattern MODE_PATTERN = Pattern.compile("^ino: (\\d+); type: (\\d+); mode: (\\d+)$");

    /**
     * List of Characters that are considered executable in file permissions.
     */
    private static List<Character> executableValues = Arrays.asList('1', '3', '5', '7', 'x');

    /**
     * Sets or clears the execute permission of the element.
     * @param elementPath 
     * @param permission 
     * @param feedback
     */
    public void setExecutePermission(String elementPath, boolean permission, SrvcFeedback feedback) throws WvcmException {
        List<String> cleartoolArgs = new ArrayList<String>();
        cleartoolArgs.add("protect");
        cleartoolArgs.add("-chmod");
        if(permission){
            cleartoolArgs.add("+x");
        }else{
            cleartoolArgs.add("-x");
        }
        cleartoolArgs.add(elementPath);
        CommandResult r = ctProvider.executeGetResult(feedback, cleartoolArgs);
        String stdErr = r.getStdErr();
        // Paths that are not VOB objects are left unchanged without error. Any other failure is
        // checked with no exemptions.
        if(stdErr.contains("cleartool: Error: Not a vob object")) {
            //silently fail
        } else {
            r.assertSuccess(IGNORE_Nothing);
        }
    }

    /**
     * Checks if the supplied file is considered as executable by ClearCase
     * @param elementPath 
     * @param feedback
     * @return boolean
     */
    public boolean getExecutePermission(String elementPath, SrvcFeedback feedback) throws WvcmException{
        Map<String, String> results = getExecutePermissionMap(feedback, elementPath);
        String perms = results.get(elementPath);
        // The map key is the path exactly as passed in. A path missing from the dump results
        // raises an unchecked exception.
        if( perms == null ){
            throw new IllegalStateException("Could not find pathname " + elementPath + " in results map");
        }

        return isExecutable(perms);
    }

    /**
     * Obtains the permission modes of the supplied elements from their dump output
     * @param feedback
     * @param elementPaths The element paths in question
     * @return A map of element path to permission mode
     */
    public Map<String, String> getExecutePermissionMap(SrvcFeedback feedback, String... elementPaths) throws WvcmException{
        Map<String, String> results = new HashMap<String, String>();

        // All paths go through one batched dump, and results are matched to paths by position. The
        // i-th matching mode line is stored under elementPaths[i]. Alignment holds only while each
        // element yields one "returned fstat:" line followed by a matching mode line.
        List<String> dumpInfos = executeBatched(feedback, null, IGNORE_Nothing, Collections.singletonList("dump"), Arrays.asList(elementPaths));
        int i = 0;
        boolean lookForMode = false;
        for (String dumpInfo : dumpInfos) {
            if( !lookForMode ){
                // The mode is on the line after "returned fstat:"
                if(dumpInfo.startsWith("returned fstat:")){
                    lookForMode = true;
                }
                continue;
            }

            Matcher m = MODE_PATTERN.matcher(dumpInfo);
            if (m.find()) {
                // Group 3 is the mode digits. "ino: 12; type: 1; mode: 755" stores "755".
                results.put(elementPaths[i], m.replaceFirst("$3"));
                i++;
            }
            lookForMode = false;
        }

        return results;
    }
	
    /**
     * Checks if the supplied file permissions string contains any associations with being executable
     * @param perms The file permissions in question
     * @return boolean
     */
    public static boolean isExecutable(String perms)
    {
        List<Character> permList = new ArrayList<Character>();
        // Any character in 1, 3, 5, 7 or x anywhere in the string makes it executable. "755" is
        // executable, "644" is not, and an empty string is not.
        for(int i=0; i<perms.length(); i++)
        {
            permList.add(perms.charAt(i));
        }

        permList.retainAll(executableValues);
        return !permList.isEmpty();
    }

    /**
     * When running tests where _TEST VOBs were swapped out to a non-_TEST VOB,
     * we need to resolve back to the _TEST VOB
     * @param vobTag Swapped VOB Tag
     */
    public String getAdminVobTagForTests(String vobTag, SrvcFeedback feedback) throws WvcmException {
        String objSel = ObjSelUtils.formatSelector("vob", vobTag);
        List<String> hLinks = getHyperlinkEnds(true, "AdminVOB", objSel, feedback);
        String result = (hLinks.size() > 0) ? ObjSelUtils.getObjSelName(hLinks.get(0)) : vobTag;
        return result;
    }

    private static final Pattern LOGFILE_PATTERN = Pattern.compile("^\\s*Kernel logfile:\\s+\"(.+)\"$");
    /**
     * Determines if the mvfs is case preserving. Always true on non-Windows systems;
     * on Windows, the mvfs log files are read to find the mode.
     * 
     * @param feedback
     * @return true if the mvfs is case preserving
     * @throws WvcmException
     */
    public boolean isCasePreservingMVFS(SrvcFeedback feedback) throws WvcmException{
        
        // Non-Windows filesystems are always treated as case sensitive
        // If we are running a Windows OS, the mount point might not
        // be case sensitive.
        boolean casePreserving = false;
        // On Windows the result stays false unless a log line proves case preserving.
        if( !CommandProvider.IS_WINDOWS ) {
            casePreserving = true;
        } else {
            // Get the mvfs log path from cleartool
            try {
                List<String> logLines = ctProvider.executeMvfsLog(feedback);

                String logFileName = null;
                for (String logEntry : logLines) {
                    Matcher m = LOGFILE_PATTERN.matcher(logEntry);                        

                    if ( m.find() ) {
                        logFileName = m.group(1);
                        break;
                    }
                }

                // Read the log files, newest first, to detect if it is a case-preserving mvfs
                if( logFileName != null){

                    File printedLogFile = new File( logFileName );
                    // A log name with no parent directory gives a null parent and an exception
                    // here. That exception, like any other, falls to the catch and yields false.
                    File parent = new File( printedLogFile.getParent() );

                    if ( parent.exists() ) {
                        File[] logFiles = getFilesByLastModifiedDate( parent );

                        // The newest file containing either marker decides the answer. Files with
                        // neither marker are skipped, and if no file has one the result is false.
                        for ( File logFile : logFiles ) {
                            try ( BufferedReader reader = new BufferedReader( new FileReader( logFile ) ) ) {

                                String line;
                                while (( line = reader.readLine()) != null){
                                    if ( line.contains( "Case PRESERVING mode" ))
                                    {
                                        // Case preserving
                                        casePreserving = true;
                                        return casePreserving;

                                    } else if ( line.contains( "Downcasing mode" )) {
                                        // Case insensitive, always lowercase
                                        return casePreserving;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e){
                // If any exception occurs, treat the MVFS as a case insensitive mount.
            }
        }

        return casePreserving;
    }

    /**
     * Returns an array of the files sorted by last modified date, newest first.
     * @param dir
     * @return An array of the files sorted by last modified date.
     */
    private static File[] getFilesByLastModifiedDate(File dir) {
        // listFiles returns null if the directory cannot be read. The sort then throws, and the
        // caller treats that as case insensitive.
        final File[] logFiles = dir.listFiles();
        
        Arrays.sort(logFiles, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // The arguments are reversed to sort newest first. Files whose time cannot be read
                // report 0 and sort last.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });

        return logFiles;
    }
    
    /**
     * Lists the entries in the directory tree below the given path,
     * without the 'lost+found' entries.
     * @param pathName The directory to list.
     * @param feedback Tool feedback.
     */
    public List<String> listDirectoryTree(String pathName, SrvcFeedback feedback) throws WvcmException {
        return removeLostAndFoundEntries(directoryTreeHelper(pathName, true, feedback));
    }

    /**
     * Filter out the 'lost+found' directories and their contents.
     * @param entries
     * @return A new list with matching entries removed
     */
    public static List<String> removeLostAndFoundEntries(List<String> entries)
    {
        List<String> results = new ArrayList<String>();
        for(String entry: entries)
        {
            // A "lost+found" segment must follow a "/" or "\" separator. It may end the path,
            // carry "@@", or have more path after it. "/v/lost+found", "/v/lost+found@@" and
            // "/v/lost+found/x" are removed; a bare "lost+found" is kept.
            boolean matches = entry.matches(".*[/\\\\]lost\\+found(@@)?($|.*[/\\\\].+)");
            if( ! matches )
            {
                results.add(entry);
            }
        }

        return results;
    }

    /**
     * Pattern to extract mtype values from the `cleartool dump` results. Used to determine 
     * whether the input is a UCM stream. 
     */
    private static final Pattern MTYPE_STREAM_PATTERN = Pattern.compile("^mtype=(\\S+)");
    /**
     * Pattern to extract the dbid's from the `dump` output. 
     */
    private static final Pattern DBID_PATTERN = Pattern.compile("(\\d+) ");
    /**
     * Pattern to extract the foundation baseline from the `cleartool describe` output.
     */
    private static final Pattern FOUNDATION_BL_PATTERN = Pattern.compile("<-\\s+\"(\\S+)\"");
    /**
     * Derives the foundation baselines from the "initial" timeline, using the dump command and
     * string parsing to determine the timelines and then extracting the foundation
     * baseline of each using describe.
     * @param streamSelector The stream or activity selector
     * @param feedback ClearCase cleartool feedback
     * @return A List of the foundation baselines in the order reported by the timelines.
     * @throws WvcmException
     */
    public List<String> getInitialFoundationBaselines(String streamSelector, SrvcFeedback feedback) throws WvcmException 
    {
        boolean timelineStarted = false;
        List<Integer> timelines = new ArrayList<Integer>();
        List<String> lines;
        String mtype = null;

        // The dump is read as a small state machine. It first finds the mtype line, then the
        // header for that type, then collects one dbid per line until a line containing a colon
        // ends the list. The header line itself is not parsed.
        lines = ctProvider.executeGetValues(feedback, new String[] { "dump", streamSelector });
        for (String string: lines) {
            if (mtype == null) {
                Matcher m = MTYPE_STREAM_PATTERN.matcher(string);
                if (m.find()) {
                    mtype = m.group(1);
                }
            }
            else if(! timelineStarted)
            {
                if("stream".equals(mtype)){
                    timelineStarted = string.startsWith("timelines:");
                }
                else
                {
                    timelineStarted = string.startsWith("child activities:");
                }
            }
            else if(string.contains(CommonUtils.COLON))
            {
                // End of timelines....
                break;
            }
            else
            {
                Matcher m = DBID_PATTERN.matcher(string);
                if (m.find()) {
                    // The first run of digits followed by a space is taken: "  4567 foo" gives
                    // 4567. A run too large for an int throws NumberFormatException.
                    timelines.add(Integer.parseInt(m.group(1)));
                }
            }
        }
        String vobSel = ObjSelUtils.getObjSelVobSel(streamSelector);
        
        // If the input was not a stream, the third entry is dumped and
        // its child activities are used as the timelines.
        if( ! "stream".equals(mtype)) 
        {
            // For a non-stream, the third collected dbid (index 2) is dumped and its child
            // activities become the timelines. With fewer than three, the result is an empty list.
            if( timelines.size() < 3 )
            {
                lines.clear();
            }
            else
            {
                lines = ctProvider.executeGetValues(feedback,
                        new String[] {
                    "dump", ObjSelUtils.formatSelector("dbid", Integer.toString(timelines.get(2)), vobSel)});
            }
            
            timelines.clear();
            timelineStarted = false;

            for (String string: lines) {
                if(! timelineStarted)
                {
                    timelineStarted = string.startsWith("child activities:");
                }
                else if(string.contains(CommonUtils.COLON))
                {
                    // End of timelines....
                    break;
                }
                else
                {
                    Matcher m = DBID_PATTERN.matcher(string);
                    if (m.find()) {
                        timelines.add(Integer.parseInt(m.group(1)));
                    }
                }
            }
        }

        // List of foundation baseline names, in timeline order
        List<String> baselines = new ArrayList<String>();

        // Work through the timelines...
        for( Integer timeline : timelines )
        {
            lines = ctProvider.executeGetValues(feedback,
            new String[] {
                    "describe",
                    "-fmt",
                    "%[hlink:Foundation]p",
                    ObjSelUtils.formatSelector("dbid", Integer.toString(timeline), vobSel)
                });
            
            // Each describe must return at least one line. Timelines whose first line has no match
            // are skipped, so the list can be shorter than the timelines.
            Matcher m = FOUNDATION_BL_PATTERN.matcher(lines.get(0));
            if( m.find() )
            {
                baselines.add( m.group( 1 ));
            }
        }

        return baselines;
    }
}
