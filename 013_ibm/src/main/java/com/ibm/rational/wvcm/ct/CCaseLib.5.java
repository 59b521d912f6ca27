package com.ibm.rational.wvcm.ct;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.wvcm.WvcmException;
import org.eclipse.osgi.util.NLS;

/**
 * Wrapper around ClearCase functions that are performed through the cleartool command library.
 */
public class CCaseLib 
{
	protected final CommandProvider ctProvider;
	public static final String EMPTY_STRING = new String();
protected static final CommandResult.ResultBehaviorFlags IGNORE_Nothing = 
new CommandResult.ResultBehaviorFlags();

protected static final CommandResult.ResultBehaviorFlags IGNORE_NoViewInfo = 
new CommandResult.ResultBehaviorFlags(CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO);
//the following is used in getLabelTypeName()
private Cache labeltypeByBaseline = new Cache();

    public String getVobuuid(String verString, SrvcFeedback feedback) throws WvcmException 
    {
        String vobUSel = computeUniversalSelector( ObjSelUtils.formatSelector("vob", verString), feedback );
        // Only the VOB UUID part of the universal selector is returned.
        String result = ObjSelUtils.vobUuidSelectorSubstring(vobUSel); 
        return result;
    }
    public String getVobSelector(String vobTag, SrvcFeedback feedback) throws WvcmException 
    {
        return computeUniversalSelector( ObjSelUtils.formatSelector("vob", vobTag), feedback );
    }

    /**
     * Returns the lbtype name of a baseline. The name is taken from the target of the
     * baseline's BaselineLbtype hyperlink and cached per baseline selector once found.
     * 
     * @param baselineSelector
     * @return the lbtype name, or an empty string if the baseline has no such hyperlink
     * @throws WvcmException
     */
    public String getLabelTypeName(String baselineSelector, SrvcFeedback feedback) throws WvcmException
    {
        //See if our cached value for baseline-to-lbtype-name association knows anything
        String lbtypeName = labeltypeByBaseline.get(null, baselineSelector);

        if( null == lbtypeName )
        {
            //the cache didn't know, so compute the value
            lbtypeName = computeTypeNameFromHyperlink("BaselineLbtype", baselineSelector, feedback);
            // Only a non-empty name is cached, so a baseline without the hyperlink is queried
            // again on every call.
            if( 0 < lbtypeName.length())
            {
                labeltypeByBaseline.put(null, baselineSelector, lbtypeName);
            }
        }
        return lbtypeName;
    }

    protected String computeTypeNameFromHyperlink(String hltype, String baselineSelector, SrvcFeedback feedback) throws WvcmException
    {
        List<String> targets = getHyperlinkTargets(hltype, baselineSelector, feedback);
        // No hyperlink gives an empty string, never null. Only the first target counts when there
        // are several.
        if(targets.isEmpty())
        {
            return new String();
        }
        //only return the first one
        return ObjSelUtils.getObjSelName(targets.get(0));
    }
    
    //views known to be on ClearQuest-enabled streams, and activities known by kind of project
    private static Set<String> viewsOnUCMCQStreams = Collections.synchronizedSet(new HashSet<String>());
    /**
     * These sets are static, so what is learned is shared by every instance and never cleared.
     */
    private static Set<String> activityOnNonCQEnabledProject = Collections.synchronizedSet(new HashSet<String>());
    private static Set<String> activityOnCQEnabledProject = Collections.synchronizedSet(new HashSet<String>());
    
    /**
     * Run the following command to create the activity in the specified view:
     * <br><code>
     * mkact -force [-headline title] [-comment comment] [-nset]
     * </code>
     * @param viewTag
     * @param title
     * @param comment
     * @param feedback
     * @return
     * @throws WvcmException
     */
public String makeActivityInView(String viewTag, String streamSelector, String title, String comment, boolean setCurrent, SrvcFeedback feedback) throws WvcmException
{
    String streamsPvobUUIDString = ObjSelUtils.vobUuidSelectorSubstring(streamSelector);
    String activity = null;
    	
    // Once a view is known to be on a ClearQuest-enabled stream, mkact is skipped and the
    // ClearQuest path is used directly.
    if(!viewsOnUCMCQStreams.contains(viewTag))
    {
        List<String> cleartoolArgs=mkactCommandPrefixArgs(title, comment, setCurrent);

        CommandResult.ResultBehaviorFlags ignoreFlags = IGNORE_NotFound_NoViewInfo;
        CommandResult r = ctProvider.executeGetResult(feedback, getPathIntoView(viewTag), cleartoolArgs);
        
        if(r.getStat() != 0)
        {
            // stderr must start with this exact text, including the embedded newline.
            String pattern = "cleartool: Error: The \"mkactivity\" command can not be used in a stream which is\ncontained in a ClearQuest-enabled project.";
        	if(r.getStdErr() != null && r.getStdErr().startsWith(pattern))
        	{
        		//ClearQuest-enabled.
        		activity=createAndSetCQActivity(title, viewTag, streamsPvobUUIDString,feedback);
        		// The view and activity are recorded only after createAndSetCQActivity returns.
        		viewsOnUCMCQStreams.add(viewTag);
        		activityOnCQEnabledProject.add(activity);
        	}else {        		
        		r.assertSuccess(ignoreFlags);
        	}
        } else {
        	String info=r.getStdOut();
	        activity= ObjSelUtils.createActivitySelectorFromStdOut(streamsPvobUUIDString, info);        
	        activityOnNonCQEnabledProject.add(activity);
        }
    } else {
    	activity = createAndSetCQActivity(title, viewTag, streamsPvobUUIDString,feedback);
        activityOnCQEnabledProject.add(activity);
    }
    return activity;
}

/**
 * Before we call the new create ClearQuest integration activity command, need to
 * determine if this activity is on a CQ enable project or not.
 * 
 * @param activitySelector
 * @param feedback
 * @return
 */
public boolean isActivityOnCQEnabledProject(String activitySelector, SrvcFeedback feedback) throws WvcmException
{
    boolean result=false;

	// Cached answers avoid the pvar query. An activity found in neither set is looked up once and
	// then recorded.
	if(activityOnCQEnabledProject.contains(activitySelector))
	{
		 result=true;
	}else if(activityOnNonCQEnabledProject.contains(activitySelector)){
		result=false;
	}else{
		Map<String, String> pvarMap = getCQPvarForActivity(activitySelector, feedback);			    		
	    // An empty pvar map means the activity's project is not ClearQuest-enabled.
	    if(pvarMap.isEmpty())
	    {
	    	result = false;
	    	activityOnNonCQEnabledProject.add(activitySelector);
	    } else{
	    	result = true;
	    	activityOnCQEnabledProject.add(activitySelector);
	    }
	}
	return result;
}

/**
 * Creates an activity in the given stream by calling mkact with the -in argument,
 * and returns the selector of the new activity.
 * 
 * @param streamSelector
 * @param title
 * @param comment
 * @param feedback
 * @return
 */
public String makeActivityInStream(String streamSelector, String title, String comment, SrvcFeedback feedback) throws WvcmException
{
    String activity = null;
    // setCurrent is true, so -nset is never added for an activity made in a stream.
    List<String> cleartoolArgs=mkactCommandPrefixArgs(title, comment, true);
    //Set the in Stream.
    cleartoolArgs.add("-in");
    cleartoolArgs.add(streamSelector);
    final CommandResult.ResultBehaviorFlags ignoreFlags = IGNORE_NotFound_NoViewInfo;
    String info = ctProvider.execute(feedback, null, ignoreFlags, cleartoolArgs.toArray(new String[cleartoolArgs.size()]));
    // The activity selector is built from the VOB part of the stream selector.
    activity= ObjSelUtils.createActivitySelectorFromStdOut(ObjSelUtils.getObjSelVobSel(streamSelector), info);
    return activity;
}

/**
 * Return the leading arguments of an mkact command.
 * 
 * @param title
 * @param comment
 * @param setCurrent
 * @return
 */
private final List<String> mkactCommandPrefixArgs(String title, String comment, boolean setCurrent)
{
    //cleartool mkactivity -force [-headline HeadlineText] [-[n]set] [-comment Comment | -pcomment | -cfile CommentFilename]
    // or 
    //cleartool mkactivity -force [-headline HeadlineText] [-[no]set] [-comment Comment | -pcomment | -cfile CommentFilename] [-in StreamSel]        

	List<String> args =  new ArrayList<String>(6);
	args.add("mkact");
	args.add("-force");
	// A null or empty title omits -headline. A null comment omits -comment, but an empty comment
	// is still passed.
	if (title != null && title.length() != 0)
	{
		args.add("-headline");
		args.add(title);
	}
	
	if (comment != null)
	{
		args.add("-comment");
		args.add(comment);
	}
	if(!setCurrent) args.add("-nset"); 
	
	return args;	
}

    //error reported when the type manager of the element could not create the version
    public static final Pattern TFD_CREATE_VERSION_FAILED = Pattern.compile("^cleartool: Error: Type manager \"\\w+\" failed create_version operation.$");

    public void changeElementType(String elemType, String controlledPathname, SrvcFeedback fb) throws WvcmException
    {
        //cleartool chtype -force -pname elemType pathname
        ctProvider.execute(fb, "chtype", "-force",  "-pname", elemType, controlledPathname);
    }

    public void makeElement(boolean isDirectory, String pathname, SrvcFeedback feedback) throws WvcmException
    {
        List<String> cleartoolArgs = new ArrayList<String>(7);
        if( isDirectory )
        {
            cleartoolArgs.add("mkdir");
        }
        else 
        {
            cleartoolArgs.add("mkelem");
        }
        addCommentArg(cleartoolArgs, null);
        // Only new file elements are checked in at creation. Directories are not.
        if( !isDirectory )
        {
        	//check the new file element in right away
        	cleartoolArgs.add("-ci");
        }
        cleartoolArgs.add("-master");
        cleartoolArgs.add(pathname);
        
        CommandResult result = ctProvider.executeGetResult(feedback, cleartoolArgs);	        
		if(! isDirectory){
			boolean elemChtype = false;
	        List<String> stdErr = result.getStdErrList();
	        for(String line : stdErr) {
	            // Each stderr line is tested separately, so the ^ and $ anchors match whole lines.
	            Matcher m = TFD_CREATE_VERSION_FAILED.matcher(line);
	            if(m.find()){
	                elemChtype = true;          
	                break;
	            }
	        }
	        // When the type manager cannot create the version, the element becomes compressed_file
	        // and is checked in. The failed mkelem result is not asserted in that case.
	        if(elemChtype){
	            changeElementType("compressed_file", pathname, feedback);                    
	            checkin(true, null, Collections.singletonList(pathname), feedback);
	            
	        } else {
	            result.assertSuccess(IGNORE_NoViewInfo);
	        }
		}else{
			result.assertSuccess(IGNORE_NoViewInfo);
		}
        
    }

    public void checkoutIgnoreExpectedFailures(String viewTag, String pathname, String strSel, SrvcFeedback feedback) throws WvcmException
    {
    	CommandResult r = ctProvider.executeGetResult(feedback, "checkout", "-nc", pathname);
        boolean alreadyCheckedOut=false, notVobObject = false;
        boolean loggedHeader = false;
        // Every error line is logged at debug level, under a header written once.
        for (Iterator iterator = r.getStdErrList().iterator(); iterator.hasNext();)
        {
            String line = (String) iterator.next();
            if(line.matches("cleartool: Error: .*"))
            {//log a header once before the ignored errors
                if(! loggedHeader){
                    logDebug(NLS.bind(Messages.CCaseLib_IGNORED_ERROR, "CCaseLib.checkoutIgnoreExpectedFailures"));
                    loggedHeader = true;
                }
                logDebug(line);
                if(line.matches("cleartool: Error: Element \".*?\" is already checked out to view \".*?\".")){
                    alreadyCheckedOut = true;
                } else if (line.contains("cleartool: Error: Not a vob object")){
                    notVobObject = true;
                }
            }
        }
                
        // An element already checked out to a view, or a path that is not a VOB object, counts as
        // success.
        if (!(alreadyCheckedOut || notVobObject))
        {//these are the only known errors that we want to ignore
            String stdErr=r.getStdErr();
            final String UCMComponentErrror = "cleartool: Error: Config spec indicates that checkouts are not allowed for element";
            // This error throws only when no component CRDE is found. Otherwise processing
            // continues with the checks below.
            if(stdErr.contains(UCMComponentErrror )){
            	String crde = getComponentCRDE(pathname, feedback);
            	if(crde == null){
            		throw new WvcmException(NLS.bind(Messages.CTUcmView_ERROR_INVALID_UCM_COMPONENT, pathname), WvcmException.ReasonCode.NOT_FOUND);
            	}
            }
            
            final String STREAM_LACKS_FOUNDATION_ERROR = "the stream lacks foundation baselines";
        	// The component is added to the project and the stream is rebased to it. The checkout
        	// is then retried, and stdErr now holds the retry's output.
        	if(stdErr.contains(STREAM_LACKS_FOUNDATION_ERROR))
        	{//query for the components selector, add the component to the project (chproject -amodcomp)
        	 //then rebase the stream to the component and retry
        		String compSel = lookupFriendlyUcmComponentSelectorFromGPath(pathname, feedback);
        		if (null == compSel)
                {
                    throw new WvcmException(
                        NLS.bind(Messages.CCaseLib_PATH_MUST_BE_IN_A_COMPONENT_ERROR, pathname)
                        ,WvcmException.ReasonCode.NOT_FOUND);
                }
                String projSel = getProjectObjectSelector(strSel, feedback);
        		ctProvider.execute(feedback, "chproject", "-amodcomp", compSel, projSel);
        		rebaseStreamComp(viewTag, strSel, compSel, feedback);
                r = ctProvider.executeGetResult(feedback, "checkout", "-nc", pathname);
                stdErr = r.getStdErr();
        	}

            final String NOT_IN_UCM_VIEW_ERROR = "cleartool: Error: To operate on UCM branch, must be set to an activity and a UCM view.";
            // This test sees the output of the latest checkout attempt, including any retry above.
            if(stdErr.contains(NOT_IN_UCM_VIEW_ERROR))
            {// make and set an activity, then retry.
                // The new activity has no headline or comment and is set as current in the view.
                makeActivityInView(viewTag, strSel, null, null, true, feedback);
                r = ctProvider.executeGetResult(feedback, "checkout", "-nc", pathname);
                stdErr = r.getStdErr();
            }
            int status = r.getStat();
            // Exit status 1 with no stderr is handled by refreshing the view, redoing the checkout
            // and returning without asserting r.
            if(status == 1 && stdErr.length() == 0)
            {
                cleanupThenRetryCheckout(viewTag, pathname, feedback);
                return;
            }
            
            final String WARNING_CHECKOUT = "cleartool: Warning: Non-UCM checkout of \"" + pathname +  
            "\".  Any modifications will not participate in any UCM change management operations.";
            // After this retry, assertSuccess still applies to the earlier result r.
            if(stdErr.contains(WARNING_CHECKOUT))
            {
                //redo the checkout
                cleanupThenRetryCheckout(viewTag, pathname, feedback);
            }
            r.assertSuccess(IGNORE_Nothing);
        }
    }

    private void cleanupThenRetryCheckout(String viewTag, String pathname, SrvcFeedback feedback) throws WvcmException {
        // The config spec is reapplied before the uncheckout and checkout so the new checkout uses
        // it.
        ctProvider.execute(feedback, "setcs", "-current", "-tag", viewTag);
        uncheckout(pathname, feedback);
        checkout(pathname, feedback);
    }
    
    public void rmAttrIgnoreExpectedFailures(String attype, String objectSelector, SrvcFeedback feedback) throws WvcmException
    {
        //rmattr attype objectSelector
        String[] cleartoolArgs = {"rmattr", attype, objectSelector};
        final CommandResult.ResultBehaviorFlags ignoreFlags = new CommandResult.ResultBehaviorFlags(CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO);
        // No view path is given, so the command runs without a view context.
        CommandResult r = ctProvider.executeGetResult(feedback, null, Arrays.asList(cleartoolArgs));

        boolean ok = false;

        // Only exit status 1 is examined. A missing attribute type or a missing attribute means
        // there is nothing to remove, so it counts as success.
        if (r.getStat() == 1)
        {
            final String stdErr = r.getStdErr();
            if (stdErr != null
                && (   stdErr.contains("cleartool: Error: Attribute type not found: \"" + attype + "\".")
                    || stdErr.contains("cleartool: Error: No attribute of type \"" + attype + "\" on object.")
                    )
              )
            {//swallow this error.  remaining errors are actionable 
                ok = true;
            }
        }
        if (!ok)
        {
            // forward the error to the client
            r.assertSuccess(ignoreFlags);
        }
    }

    public void setActivity(String viewTag, String actName, SrvcFeedback feedback) throws WvcmException
    {
        ctProvider.execute(feedback, "setact", "-view", viewTag, actName);
    }

    public void setAttr(String attype, String objectSelector, String value, boolean replace, SrvcFeedback feedback) throws WvcmException
    {
        List<String> cleartoolArgs = new ArrayList<String>(4);
        cleartoolArgs.add("mkattr");
        cleartoolArgs.add("-nc");
        if( replace )
        {
            cleartoolArgs.add("-replace");
        }
        cleartoolArgs.addAll(generateAttrArgs(attype, objectSelector, value));
        
        CommandResult r = ctProvider.executeGetResult(feedback, cleartoolArgs);
        retryIfNoType(r, cleartoolArgs, "attype", feedback);
    }

    public void setHyperlink(String hltype, String fromObjectSelector, String toObjectSelector, SrvcFeedback feedback) throws WvcmException
    {
        //mkhlink -nc hltype fromObjectSelector toObjectSelector
        List<String> cleartoolArgs = new ArrayList<String>(Arrays.asList("mkhlink", "-nc", hltype, fromObjectSelector, toObjectSelector));
        CommandResult r = ctProvider.executeGetResult(feedback, cleartoolArgs);
        retryIfNoType(r, cleartoolArgs, "hltype", feedback);
    }
    
    private final void retryIfNoType(CommandResult result, List<String> cleartoolArgs, String typeString, SrvcFeedback feedback) throws WvcmException
    {
        // A zero exit status needs no type creation or retry.
        if( 0 == result.getStat() )
        {
            return;
        }
        
        String typeKind = null;
        // Only "attype" and "hltype" are handled. Any other type string throws even though the
        // command has already run.
        if( typeString.equals("attype") )
        {
            typeKind = "attribute";
        }
        else if (typeString.equals("hltype") )
        {
            typeKind = "hyperlink";
        }
        else
        {
            throw new IllegalArgumentException("Type not yet supported: " + typeString);
        }
        
        if( null != result.getStdErrList() && 0 != result.getStdErrList().size() )
        {
            //if the type is missing, create it as a global shared type and run the command again
            final Pattern MK_ERR_PATTERN=Pattern.compile("^.*? "+typeKind+" type \"(.*?)\" not found in VOB \"(.*?)\" and no global type definition can be found.$");
            // Only the first stderr line is examined.
            String primaryErr = (String) result.getStdErrList().get(0);
            Matcher m = MK_ERR_PATTERN.matcher(primaryErr);
            if( m.find() )
            {
            	// The pattern is anchored to the whole line, so the result is just "type@vob". For
            	// example, attribute type "Owner" in VOB "\pvob" gives "Owner@\pvob", which is
            	// created as a global shared type before the original command runs again.
            	String mkTypeArg = m.replaceFirst("$1@$2");
                ctProvider.execute(feedback, "mk" + typeString, "-nc", "-global", "-shared", mkTypeArg);
                // retry
                ctProvider.execute(feedback, cleartoolArgs);
            }
            else if (primaryErr.contains("cleartool: Error: Object already has an attribute of type"))
            {
                // An attribute that already exists on the object is reported as FORBIDDEN with the
                // stream-reserved message.
                throw new WvcmException(Messages.CCaseLib_ERROR_STREAM_RESERVED, null, WvcmException.ReasonCode.FORBIDDEN);
            }
            else
            {
                // The exception below is thrown only if assertSuccess returns despite the nonzero
                // status.
                result.assertSuccess(IGNORE_Nothing);
                throw new IllegalStateException("cleartool error processing failed: " + primaryErr);
            }
        }
        else
        {
            // A failed command with no stderr lines is reported as an argument error.
            throw new IllegalArgumentException("Error parsing arguments");
        }
    }
    
    public String gpathDontCanonicalize(String oidSel, String viewTag, SrvcFeedback feedback) throws WvcmException
    {
        // This relies on describeShort returning one pathname per selector, in order.
        return gpath(Collections.singletonList(oidSel), viewTag, false, feedback).get(0);
    }

    public String gpath(String oidSel, String viewTag, SrvcFeedback feedback) throws WvcmException
    {
        return gpath(Collections.singletonList(oidSel), viewTag, true, feedback).get(0);
    }

    public List<String> gpath(List<String> oidSels, String viewTag, boolean canonicalize, SrvcFeedback feedback) throws WvcmException
    {
        //cleartool desc -short of each oid selector gives its pathname in the view
        List<String> pathnames = describeShort(oidSels, IGNORE_Nothing, viewTag, feedback);
        return canonicalize ? CommonUtils.canonicalizePathnames(pathnames) : pathnames;
    }
    
    //caches the meta-type of UCM objects
    private Cache mtypeByObject = new Cache();

    private String getUcmObjKind(String objSel, SrvcFeedback feedback) throws WvcmException
    {
        // describe receives the selector qualified with the anyactivity kind.
        String objSelector = ObjSelUtils.formatSelector("anyactivity", objSel);
        String mtype = mtypeByObject.get(null, objSel);
        if (null == mtype)
        {
            mtype = ctProvider.execute(feedback, new String[] { 
                "describe",
                "-fmt",
                "%m",
                objSelector});
            // A null meta-type is not cached.
            if (null != mtype)
            {
                mtypeByObject.put(null, objSelector, mtype);
            }
        }
        return mtype;
    }

    public String makeBaseline(String viewTag, String componentSel, String nameHint,
                    List<String> addDependentComps, List<String> dropDependentComps, SrvcFeedback feedback) throws WvcmException
    {
    	return makeBaseline(viewTag, componentSel, nameHint, false, addDependentComps, dropDependentComps, feedback);
    }
    
    public String makeBaseline(String viewTag, String componentSel, String nameHint,
            boolean identical, List<String> addDependentComps, List<String> dropDependentComps, SrvcFeedback feedback) throws WvcmException
    {
        // A null hint uses the default baseline name. Otherwise the hint is passed through
        // cleanName.
        String baseName = nameHint != null ? cleanName(nameHint) : Messages.CCaseLib_CTWVCM_BASELINE_NAME;

        //cleartool mkbl [-identical] [-full | -incremental] [-view view-tag] [[-component comp-selector] | [-nstream]][([-[a]dd_attributes attr-selector] [-[d]drop_attributes  attr-selector]) |([-[a]dd_hyperlinks link-selector] [-[d]drop_hyperlinks link-selector])]  [-force] [-replace] [-[n]csets] [-[add]depends_on comp-selector1[, comp-selector2]] [-[drop]depends_on comp-selector1[, comp-selector2]] [-comment baseline-comment | -cfile comment-file | - | -nc] baseline-name'

        List<String> cleartoolArgs = new ArrayList<String>(Arrays.asList("mkbl", "-view", viewTag));
        if( null != componentSel )
        {
            cleartoolArgs.add("-component");
            cleartoolArgs.add(componentSel);
        }
        
        if (identical)
        {
        	cleartoolArgs.add("-identical");
        }
        
        //handle -adepends_on
        String addDepComponents = CommonUtils.getCommaSeparatedFromList(addDependentComps);        
        // An empty or absent dependency list adds no -adepends_on option. The same holds for
        // -ddepends_on below.
        if( !addDepComponents.equals(EMPTY_STRING) )
        {
            cleartoolArgs.add("-adepends_on");
            cleartoolArgs.add(addDepComponents);
        }
        //handle -ddepends_on
        String dropDepComponents = CommonUtils.getCommaSeparatedFromList(dropDependentComps);        
        if( !dropDepComponents.equals(EMPTY_STRING) )
        {
            cleartoolArgs.add("-ddepends_on");
            cleartoolArgs.add(dropDepComponents);
        }
        //name is last
        cleartoolArgs.add(baseName);
        
        CommandResult r = ctProvider.executeGetResult(feedback, cleartoolArgs);
        
        // The match runs against all of stderr, since the warning spans several lines.
        Matcher errMatcher = UNLABELED_BASELINE_PATTERN.matcher(r.getStdErr());
        //The unlabeled baseline error looks like this:
        //cleartool: Warning: Some of stream "test_rebase@\WVCM_Stage"'s latest baselines are not labeled
        //Unlabeled baselines can't be recommended and can't be rebased to.
        //Use "cleartool chbl -incremental <baseline-selector>" to label these baselines:
        //dvt_scenarios_5983 (component root_dev)
        //dfd (component s1st_dev)
        if( errMatcher.find() )
        {///then it is unlabeled
            // Warning lines name components by plain name, so a universal selector is first
            // described to get that name.
            String componentName = ObjSelUtils.isUniversalSelector(componentSel) ? describeShort(componentSel, IGNORE_Nothing, viewTag, feedback) : ObjSelUtils.getObjSelName(componentSel);
            
            //find the unlabeled baseline that belongs to the component
            String baselineName = null;
            // The unlabeled pattern ends in a lazy "(.+?)", so it matches only one character past
            // the header, and replacing that match with group 2 keeps the rest of stderr. For
            // example, "...label these baselines:\ndvt (component root_dev)\ndfd (component
            // s1st_dev)" becomes "dvt (component root_dev)\ndfd (component s1st_dev)".
            String allWarningLines = errMatcher.replaceFirst("$2").trim();
            String[] warningLines = allWarningLines.split("\\n");
            for (String warningLine : warningLines )
            {
                Matcher lineMatcher = COMPONENT_LINE_PATTERN.matcher(warningLine);
                // For "dfd (component s1st_dev)" this gives "dfd", and the next line gives
                // "s1st_dev". A line that does not match is returned whole by both calls.
                String warningBlName = lineMatcher.replaceFirst("$1").trim();
                String warningCompName = lineMatcher.replaceFirst("$2").trim();
                // The first listed baseline whose component name matches exactly is the one
                // labeled.
                if (componentName.equals(warningCompName))
                {
                    baselineName = warningBlName;
                    break;
                }
            }

            if( null != baselineName )
            {
                //label the baseline through a selector qualified with the stream's project vob
                String streamSel = getStreamUniversalSelector(viewTag, feedback);
                try
                { 
                    // The baseline selector is qualified with the VOB part of the stream's
                    // universal selector.
                    ctProvider.execute(feedback, new String[]{"chbl", "-incremental", ObjSelUtils.formatSelector("baseline", baselineName, ObjSelUtils.getObjSelVobSel(streamSel))} );
                }
                catch (final WvcmException ex)
                {
                    // A chbl label conflict is reported as FORBIDDEN. Any other chbl failure is
                    // rethrown unchanged.
                    if( ex.getMessage().contains( "Some baselines could not be labeled" ) )
                    {
                        throw new WvcmException(Messages.CCaseLib_CHBL_LABEL_CONFLICT_ERROR , WvcmException.ReasonCode.FORBIDDEN, ex);
                    }
                    
                    throw ex;
                }
            }

            // Null is returned whenever the warning appears, whether or not a baseline was
            // labeled.
            return null;//if the baseline was unlabelled, return null.
        }else{
            // surface errors and warnings
            r.assertSuccess(IGNORE_NotFound_NoViewInfo);

            // Parse out information
            String componentName = ObjSelUtils.getObjSelName(componentSel);
            String baselineMade = null;
            for (String line : r.getStdOutList())
            {
                Matcher m = CREATED_BASELINE_PATTERN.matcher(line);
                if(m.find()) {
                    // Check if the baseline talked about here belongs to the component we are dealing with
                    if(line.contains(componentName)) {
                        baselineMade = m.group(1);
                        break;
                    }                   
                }
            }
            return baselineMade;
        }
    }
    
    /**
     * Group 1 is the created baseline's name.
     */
    private static final Pattern CREATED_BASELINE_PATTERN = Pattern.compile("Created baseline \"(.+?)\" in component.+");
    
    //cleartool: Warning: Some of stream "test_rebase@\WVCM_Stage"'s latest baselines are not labeled
//    Unlabeled baselines can't be recommended and can't be rebased to.
//    Use "cleartool chbl -incremental <baseline-selector>" to label these baselines:
//    dvt_scenarios_5983 (component root_dev)
//    dfd (component s1st_dev)
    private static final Pattern UNLABELED_BASELINE_PATTERN = Pattern.compile(
            "cleartool: Warning: Some of stream \"(.+?)\"'s latest baselines are not labeled\n" +
            "Unlabeled baselines can't be recommended and can't be rebased to.\n" +
            "Use \"cleartool chbl -incremental <baseline-selector>\" to label these baselines:\n(.+?)");

    /**
     * Group 1 is the baseline name and group 2 is the component name.
     */
    private static final Pattern COMPONENT_LINE_PATTERN = Pattern.compile("(.+?) \\(component (.+?)\\)");

     public String getLatestBaselineInStreamOfComponent(String streamSel, String compName, SrvcFeedback feedback) throws WvcmException
     {
         String result = lookupLatestBaselineInStreamOfComponent(streamSel, compName, feedback);

         // A missing baseline is reported as NOT_FOUND, naming both the component and the stream.
         if (null == result)
         {
             throw new WvcmException(NLS.bind(Messages.CCaseLib_ERROR_COULD_NOT_FIND_BASELINE_IN_STREAM, compName, streamSel),
                 WvcmException.ReasonCode.NOT_FOUND);
         }

         return result;
     }
}
