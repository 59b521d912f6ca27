package com.ibm.rational.wvcm.ct;

import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.wvcm.WvcmException;
import org.eclipse.osgi.util.NLS;

public class CCaseLib
{
  /**
   * Lets assertSuccess accept output that only lacks view information.
   */
  protected static final CommandResult.ResultBehaviorFlags IGNORE_NoViewInfo =
      new CommandResult.ResultBehaviorFlags(
        CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO);

  private final Pattern ERROR_VIEW_TAG_EXISTS =
    Pattern.compile("View tag registry entry for tag '(.*)' already exists.");

  private Cache rootDirByComponentAndView = new Cache();

  /**
   * Captures the hyperlink name from a line whose target is shown as "" (an unresolved end).
   */
  private static final Pattern HLINK_TO_EMPTY_PATTERN = Pattern.compile("\"(.+?)\" -> \"\""); //$NON-NLS-1$

  /**
   * Group 1 is the target pathname before the "@@", and group 2 is the version part after it.
   */
  private static final Pattern COMP_ROOT_DIR_PATTERN =
      Pattern.compile(".+ -> \"(.+)@@(.*)\""); //$NON-NLS-1$

  private static final Pattern OBJECT_ALREADY_EXISTS_PATTERN =
    Pattern.compile("^.*?Error: Name \"(.*?)\" already exists.");  //$NON-NLS-1$

  private static final Pattern LS_VOBVIEW_PATTERN =
      Pattern.compile("^.? +.+? +([^ ]+)"); //$NON-NLS-1$

  /**
   * Supplies the view storage location, host/hpath/gpath and the integration view tag.
   */
  protected Map<String,String> ctInitArgs;

  protected final CommandProvider ctProvider;

  String lookupLatestBaselineInStreamOfComponent(
      String streamSel,
      String compName,
      SrvcFeedback feedback)
    throws WvcmException
  {
    // Map components to baselines and baselines to components
    List<String> latestBaselines = getLatestBaselines(streamSel, feedback);

    // The selector is checked after the baselines are fetched, so a bad compName still costs one
    // cleartool run.
    if (!ObjSelUtils.isUniversalSelector(compName))
      throw new IllegalArgumentException("Component path must be a universal selector");  //$NON-NLS-1$
    String result = null;
    List<String> components = getComponents(latestBaselines, false, feedback);
    // Now compare the output to determine which baseline has the component
    // previously selected
    Iterator<String> blIt = latestBaselines.iterator();
    // Components come back one per baseline in the same order, so advancing the baseline iterator
    // in step pairs each component with its baseline. The result is null when no baseline's
    // component equals compName.
    for (String component : components)
    {
      String bl = blIt.next();
      if (compName.equals(component))
      {
        result = bl;
        break;
      }
    }
    return result;
  }

  /**
   * Get a computed component selector or universal selectors for baselines in a batch.
   *
   * @param blSelectors the baseline selectors.
   * @param objSelector if true, then object selectors are returned for the baselines; otherwise, universal
   *  selectors are returned.
   * @param feedback Feedback.
   * @return one component selector or universal selector per baseline.
   * @throws WvcmException
   */
  private List<String> computeComponents(
      List<String> blSelectors,
      boolean objSelector,
      SrvcFeedback feedback)
    throws WvcmException
  {
    List<String> cleartoolArgs = new ArrayList<String>(
        Arrays.asList("describe", "-fmt", "%[component]Xp\\n")); //$NON-NLS-1$ //$NON-NLS-2$
    List<String> componentSels = executeBatched(feedback,
        cleartoolArgs, blSelectors);
    if (!objSelector)
      componentSels = getUniversalSelectors(componentSels, feedback);
    return componentSels;
  }

  /**
   * Get the component root directories, in the selected view.
   *
   * @param compSels the component selectors
   * @param viewTag the view tag
   * @param feedback Feedback.
   * @return the component root pathnames, one per component selector.
   * @throws WvcmException
   */
  public List<String> getComponentRootDirPathnames(
      List<String> compSels,
      String viewTag,
      SrvcFeedback feedback)
    throws WvcmException
  {
    return getComponentRootDirs(compSels, getPathIntoView(viewTag), feedback);
  }

  /**
   * Get a component's root directory, in a given view.
   *
   * @param compSel the component selector.
   * @param viewTag the view tag
   * @param feedback Feedback.
   * @return the component root pathname
   * @throws WvcmException
   */
  public String getComponentRootDirPathname(
      String compSel,
      String viewTag,
      SrvcFeedback feedback)
    throws WvcmException
  {
    return getComponentRootDirPathnames(Collections.singletonList(compSel), viewTag, feedback).get(0);
  }

  /**
   * Get the component root directories, from the cache or else from the ComponentRootDir hyperlinks.
   *
   * @param compSels the component selectors
   * @param pathIntoView the path into the view (evaluates any .@@)
   * @return the component root pathnames
   */
  private List<String> getComponentRootDirs(
    List<String> compSels,
    String pathIntoView,
    SrvcFeedback feedback)
    throws WvcmException
  {
    // A cache miss yields an empty list, which is filled in place and stored only when every
    // selector has a root dir. A single missing one throws and caches nothing.
    List<String> result = rootDirByComponentAndView.get(pathIntoView, compSels);
    if (result.isEmpty())
    {
      Map<String,String> rootDirs = computeComponentRootDirs(compSels, pathIntoView, feedback);

      for (String compSel : compSels)
      {
        String rootDir = rootDirs.get(compSel);
        if (rootDir == null)
          throw new WvcmException(NLS.bind(Messages.CCaseLib_COULD_NOT_GET_COMPONENT_ROOT, compSel, pathIntoView),
                                  null, WvcmException.ReasonCode.FORBIDDEN);
        result.add(rootDir);
      }
      rootDirByComponentAndView.put(pathIntoView, compSels, result);
      return result;
    }
    else
      return result;

  }

  /**
   * Get the component's root directory, by finding a hyperlink of type ComponentRootDir and parsing the output.
   *
   * @param componentNames the component names.
   * @param pathIntoView the path into the view, or null for a view-independent result.
   * @return the component root directories, keyed by component name.
   * @throws WvcmException
   */
  private Map<String,String> computeComponentRootDirs(
      List<String> componentNames,
      String pathIntoView,
      SrvcFeedback feedback)
    throws WvcmException
  {
    Map<String,String> result = new HashMap<String,String>(componentNames.size());

    List<String> lines = getHyperlinks("ComponentRootDir", componentNames, pathIntoView, feedback); //$NON-NLS-1$
    Iterator<String> it = componentNames.iterator();
    // Output lines pair with componentNames by position; more lines than names is treated as a
    // broken invariant.
    for (String line : lines)
    {
      if (!it.hasNext())
        throw new IllegalStateException("Number of hyperlink lines does not match number of components"); //$NON-NLS-1$
      String name = it.next();

      // An empty line means the hyperlink was not found (NotFound is ignored). The name gets no
      // map entry, and getComponentRootDirs then raises FORBIDDEN for it.
      if (line.length() == 0)
        continue;

      // Without a view, a root dir is only reported as "<unavailable>" when the hyperlink has an
      // empty target and dumping it fails with the missing-replica error. Otherwise the name maps
      // to null.
      if (pathIntoView == null)
      {
        String value = null;
        Matcher hlinkMatcher = HLINK_TO_EMPTY_PATTERN.matcher(line);
        if (hlinkMatcher.find())
        {
          String hlinkSel = hlinkMatcher.group(1);

          CommandResult cmdResult = ctProvider.executeGetResult(feedback,
              "dump", "hlink:" + hlinkSel); //$NON-NLS-1$ //$NON-NLS-2$
          if (cmdResult.getStat() != 0
                && cmdResult.getStdErr().contains(
                    "cleartool: Error: Unable to find replica in registry for VOB with object ID")) //$NON-NLS-1$
            value = "<unavailable>"; // well-known value for unavailable root dir //$NON-NLS-1$
        }
        result.put(name, value);
        continue;
      }

      Matcher m = COMP_ROOT_DIR_PATTERN.matcher(line);
      if (!m.find())
        throw new WvcmException(NLS.bind(Messages.CCaseLib_COULD_NOT_GET_COMPONENT_ROOT, name, pathIntoView),
                                null, WvcmException.ReasonCode.FORBIDDEN);

      // Keep only the hyperlink target's pathname, up to the "@@"
      String vobRootDir = m.replaceFirst("$1"); //$NON-NLS-1$
      result.put(name, CommonUtils.canonicalizePathname(vobRootDir));
    }

    return result;
  }

  /**
   * Get hyperlinks of a given type, by executing "cleartool describe -fmt %[hlink:hltype]p objver.
   *
   * @param hltype the type of hyperlink to retrieve.
   * @param objectNames the names of the objects being queried.
   * @param pathIntoView the path into the view (evaluates any .@@), or null for a view-independent result.
   * @param feedback Feedback.
   * @return the hyperlink line(s).
   * @throws WvcmException
   */
  private List<String> getHyperlinks(
    String hltype,
    List<String> objectNames,
    String pathIntoView,
    SrvcFeedback feedback)
    throws WvcmException
  {
    // An empty input returns an empty list without running cleartool.
    if (objectNames.size() == 0)
      return new ArrayList<String>();

    // Missing objects and missing view info are tolerated
    CommandResult.ResultBehaviorFlags ignoreFlags = IGNORE_NotFound_NoViewInfo;

    // The escaped "\\n" reaches cleartool as a literal backslash-n, which its -fmt turns into a
    // newline, so there is one line per object.
    List<String> cleartoolArgs = new ArrayList<String>(Arrays.asList
        ("describe", "-fmt", "%[hlink:" + hltype + "]p" + "\\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    return executeBatched(feedback, pathIntoView, ignoreFlags, cleartoolArgs, objectNames);
  }

  /**
   * Get hyperlinks of a given type, by executing "cleartool describe -fmt %[hlink:hltype]p objver.
   */
  private String getHyperlinksLine(
    String hltype,
    String objectName,
    SrvcFeedback feedback)
    throws WvcmException
  {
    List<String> linkLines = getHyperlinks(
        hltype,
        Collections.singletonList(objectName),
        null,
        feedback);
    // Only the first line is used; the result is an empty string when nothing came back, which
    // yields no tokens downstream.
    if (linkLines.size() == 0)
      return new String();
    return linkLines.get(0);
  }

  public List<String> getHyperlinkTargets(
    String hltype,
    String objSel,
    SrvcFeedback feedback)
    throws WvcmException
  {
    return getHyperlinkEnds(true, hltype, objSel, feedback);
  }

  public List<String> getHyperlinkSources(
    String hltype,
    String objSel,
    SrvcFeedback feedback)
    throws WvcmException
  {
    return getHyperlinkEnds(false, hltype, objSel, feedback);
  }

  private List<String> getHyperlinkEnds(
      boolean isTarget,
      String hltype,
      String objSel,
      SrvcFeedback feedback)
    throws WvcmException
  {
    List<String> result = new ArrayList<String>();
    String arrow = isTarget ? "->" : "<-";  //$NON-NLS-1$//$NON-NLS-2$
    // Tokens are split on single spaces; the token right after "->" (targets) or "<-" (sources) is
    // taken and its surrounding quotes are dropped. For instance, `h "a" -> "b"` gives targets
    // ["b"].
    String[] tokens = getHyperlinksLine(hltype, objSel, feedback).split(" "); //$NON-NLS-1$

    boolean nextIsResult = false;
    for (String token : tokens)
    {
      if (nextIsResult)
      {
        if (token.charAt(0) == '"')
          token = token.substring(1, token.length() - 1);
        result.add(token);
        nextIsResult = false;
      }
      else
      {
        nextIsResult = token.equals(arrow);
      }
    }
    return result;
  }

  /**
   * Remove a name.
   */
  public void removeName(String folderPathname, String nameToRemove, SrvcFeedback feedback)
    throws WvcmException
  {
    // The name is joined with "/", so folderPathname should not end in a separator.
    String pathname = folderPathname + '/' + nameToRemove;
    ctProvider.execute(feedback,
        "rmname", "-nc", "-force", pathname); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * Move a name.
   */
  public void moveName(String oldPathname, String newPathname, SrvcFeedback feedback)
    throws WvcmException
  {
    ctProvider.execute(feedback,
        "move", "-nc", oldPathname, newPathname);  //$NON-NLS-1$//$NON-NLS-2$
  }

  /**
   * Create a hard link to a version.
   *
   * @param oldVersPathname the pathname being linked to
   * @param newPathname the link pathname
   */
  public void link(String oldVersPathname, String newPathname, SrvcFeedback feedback)
    throws WvcmException
  {
    ctProvider.execute(feedback,
      "ln", "-nc", oldVersPathname, newPathname); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public void symLink(
    String linkTarget,
    String newPathname,
    SrvcFeedback feedback)
    throws WvcmException
  {
    ctProvider.execute(feedback,
      "ln", "-s", "-nc", linkTarget, newPathname); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Make a view.
   *
   * @param viewTag the view tag
   * @param stream the stream (null if none)
   * @return the new (possibly changed) view tag (if a view with this tag already exists)
   */
  public final String makeView(
      String viewTag,
      String stream,
      String viewMode,
      SrvcFeedback feedback)
    throws WvcmException
  {
    // Make sub-ArrayList large enough to avoid it having to resize
    // (13 args assuming host, hpath and gpath present)
    List<String> args = new ArrayList<String>(14);
    args.add("mkview"); //$NON-NLS-1$
    int viewTagIndex = 2;
    if (stream != null)
    {
      args.add("-stream"); //$NON-NLS-1$
      args.add(stream);
      viewTagIndex += 2;
    }

    String viewStgParentDir = CTInitArgUtils.getStgLoc(ctInitArgs);
    // The storage parent is checked once, before any mkview attempt, so a bad location fails
    // before anything is created.
    ObjSelUtils.validateViewStgPath(viewStgParentDir);
    String path = ObjSelUtils.computeStgPath(true, viewTag, viewStgParentDir);
    if (viewMode != null)
      args.addAll(Arrays.asList("-tag", viewTag, "-tmode", viewMode)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    else
      args.addAll(Arrays.asList("-tag", viewTag, "-tmode", getTextMode())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    boolean useTripleSet = CTInitArgUtils.useTripleSet(ctInitArgs);
    if (useTripleSet)
    {
      String host = CTInitArgUtils.getHost(ctInitArgs);
      String hpathStgDir = CTInitArgUtils.getHpath(ctInitArgs);
      String gpathStgDir = CTInitArgUtils.getGpath(ctInitArgs);
      ObjSelUtils.validateViewStgPath(gpathStgDir);
      String hpath = ObjSelUtils.computeStgPath(true, viewTag, hpathStgDir);
      String gpath = ObjSelUtils.computeStgPath(true, viewTag, gpathStgDir);
      args.addAll(Arrays.asList("-host", host, "-hpath", hpath, "-gpath", gpath)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    args.add(path);

    boolean keepTrying = true;
    String uniqueViewTag = viewTag;
    while (keepTrying)
    {
      CommandResult r = ctProvider.executeGetResult(feedback, args);

      // Only tag-collision errors are retried; any other outcome goes to assertSuccess below.
      if (r.getStdErr().contains("registry entry already exists") //$NON-NLS-1$
          || ERROR_VIEW_TAG_EXISTS.matcher(r.getStdErr()).find())
      {
        byte underscore = (byte)'_';
        byte[] viewTagChars = uniqueViewTag.getBytes();
        int viewTagLen = uniqueViewTag.length();
        // A colliding tag is renamed from the original tag: "dev" tries "dev_1", then "dev_2" up
        // to "dev_9", then "dev" plus a uniquifier. That is at most ten attempts in the loop plus
        // one final run.
        if (viewTagChars[viewTagLen-2] == underscore
            && viewTagChars[viewTagLen-1] == (byte)'9')
        {
          // view tag ends in _9, use a uniquifier
          String suffix = CommonUtils.uniquifier();
          uniqueViewTag = viewTag + suffix;
          // A tag ending in "_9" ends the loop. The uniquified tag gets one last mkview through
          // execute, with no further collision check.
          keepTrying = false;
        }
        else
        {
          if (viewTagChars[viewTagLen-2] == underscore
              && viewTagChars[viewTagLen-1] >= (byte)'0'
              && viewTagChars[viewTagLen-1] <= (byte)'8')
          {
            // view tag ends in _N where N is 0-8, increment N
            viewTagChars[viewTagLen-1]++;
            uniqueViewTag = new String(viewTagChars);
          }
          else
          {
            // view tag does not end in _N, append _1
            String suffix = "_1";   //$NON-NLS-1$
            uniqueViewTag = viewTag + suffix;
          }
        }
        // The view tag sits at index 2 ("mkview", "-tag", tag), or at 4 when "-stream <stream>"
        // comes first; this index must change if options are added before "-tag".
        args.set(viewTagIndex, uniqueViewTag);
        // Every candidate tag needs its own storage paths, because they are derived from the tag.
        path = ObjSelUtils.computeStgPath(true, uniqueViewTag, viewStgParentDir);
        args.set(args.size() - 1, path);
        if (useTripleSet)
        {
          String hpathStgDir = CTInitArgUtils.getHpath(ctInitArgs);
          String gpathStgDir = CTInitArgUtils.getGpath(ctInitArgs);
          String hpath = ObjSelUtils.computeStgPath(true, uniqueViewTag, hpathStgDir);
          String gpath = ObjSelUtils.computeStgPath(true, uniqueViewTag, gpathStgDir);
          // With the triple set the list ends "-host h -hpath hp -gpath gp path", so gpath is at
          // size-2 and hpath at size-4; appending anything after the storage path breaks these
          // offsets.
          args.set(args.size() - 2, gpath);
          args.set(args.size() - 4, hpath);
        }
        if (!keepTrying)
          ctProvider.execute(feedback, args);
      }
      else
      {
        r.assertSuccess(IGNORE_NoViewInfo);
        keepTrying = false;
      }
    }
    return uniqueViewTag;
  }

  public final String makeView(
      String viewTag,
      String stream,
      SrvcFeedback feedback)
    throws WvcmException
  {
    return makeView(viewTag, stream, getTextMode(), feedback);
  }



  /**
   * Make a component, and for a UCM component, set it in the stream.
   *
   * @param compRootPath the component root (e.g. /vob/dept/proj/comp)
   * @param compSel the component selector (e.g. component:Foo.c)
   * @param streamSel the stream selector.
   * @return the component object selector.
   */
  public final String makeComponent(
      String compRootPath,
      String compSel,
      String streamSel,
      boolean isSubVobComponent,
      SrvcFeedback feedback)
    throws WvcmException
  {
    String compName = ObjSelUtils.getObjSelName(compSel);
    String uniqueCompSel = compSel;
    String uniqueRoot = CommonUtils.canonicalizePathname(compRootPath);

    // For a sub-VOB component, the canonical root must end in "/" plus the component name.
    if (isSubVobComponent &&
      !uniqueRoot.endsWith(String.valueOf('/') + compName))
    {
      throw new IllegalArgumentException("Component name must match last segment of component path"); //$NON-NLS-1$
    }

    // Create the component
    String[] cleartoolArgs = { "mkcomp", "-nc", "-root", compRootPath, compSel }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    CommandResult r = ctProvider.executeGetResult(feedback, cleartoolArgs);
    String stdErr = r.getStdErr();

    // An invalid component name gets its own message and FORBIDDEN, with the cleartool failure
    // kept as the cause; other failures go through assertSuccess.
    if (r.getStat() != 0 && (stdErr != null) && stdErr.contains("cleartool: Error: Invalid name: ")) //$NON-NLS-1$
    {
      WvcmException cmdFaildException = r.computeOperationFailedException();
      throw new WvcmException(
                              NLS.bind(Messages.CCaseLib_ERROR_MKCOMP_FAILED_INVALID_NAME, compName),
                              WvcmException.ReasonCode.FORBIDDEN, cmdFaildException);
    }

    r.assertSuccess(IGNORE_NoViewInfo);

    if (streamSel != null)
    {
      // Establish association between this component and the project to which it belongs
      String projSel = getProjectObjectSelector(streamSel, feedback);
      ctProvider.execute(feedback,
          "chproject", "-amodcomp", compSel, projSel); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      // Rebase the stream onto the new component
      String defaultUCMViewTag = CTInitArgUtils.getIntViewTag(ctInitArgs);
      rebaseStreamComp(defaultUCMViewTag,
          streamSel, compSel, feedback);
    }
    // This is always the selector passed in; mkcomp is never retried under another name.
    return uniqueCompSel;
  }

  /**
   * Make a project.
   */
  public String makeProject(
      String projectSel,
      List<String> compSel,
      SrvcFeedback feedback)
    throws WvcmException
  {
    return makeProject(projectSel, compSel, false, feedback);
  }

  /**
   * Make a project, retrying with a uniquified name if the name already exists.
   */
  public String makeProject(
      String projectSel,
      List<String> compSel,
      boolean singleStream,
      SrvcFeedback feedback)
    throws WvcmException
  {
    List<String> cleartoolArgs = new ArrayList<String>(
        Arrays.asList("mkproject", "-nc", "-in", "RootFolder")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    if (compSel != null)
    {
      cleartoolArgs.add("-modcomp"); //$NON-NLS-1$
      cleartoolArgs.add(CommonUtils.getCommaSeparatedFromList(compSel));
    }
    if (singleStream)
    {
      cleartoolArgs.add("-model"); //$NON-NLS-1$
      cleartoolArgs.add("SIMPLE"); //$NON-NLS-1$
    }

    // The project selector must stay last, because a retry replaces the last argument.
    cleartoolArgs.add(projectSel);

    CommandResult r = ctProvider.executeGetResult(feedback, cleartoolArgs);

    Matcher alreadyExists = OBJECT_ALREADY_EXISTS_PATTERN.matcher(r.getStdErr());
    // "Already exists" is searched for in stderr regardless of exit status. It triggers exactly
    // one retry with a uniquified name; a second failure is left to execute.
    if (alreadyExists.find())
    {
      String projectName = ObjSelUtils.getObjSelName(projectSel);
      String pVobSelector = ObjSelUtils.getObjSelVobSel(projectSel);
      projectSel = ObjSelUtils.formatSelector(
          "project", //$NON-NLS-1$
          projectName + CommonUtils.uniquifier(true),
          pVobSelector);
      cleartoolArgs.set(cleartoolArgs.size() - 1, projectSel);

      // Retry with the uniquified name
      ctProvider.execute(feedback, cleartoolArgs);
    }
    else
    {
      r.assertSuccess(IGNORE_NoViewInfo);
    }
    return projectSel;
  }

  /**
   * Make a stream.
   *
   * @param in the UCM project in which to create the stream
   * @param isIntegration the boolean indicating whether it should be "integration"
   * @param streamName the stream name
   * @return the Stream Selector
   */
  public String makeStream(
      String in,
      boolean isIntegration,
      List<String> baselineSel,
      String streamName,
      SrvcFeedback feedback)
    throws WvcmException
  {
    return makeStream(in, isIntegration, false, baselineSel, streamName, feedback);
  }

  /**
   * Make a stream.
   *
   * @param in the UCM project in which to create the stream
   * @param isIntegration the boolean indicating whether it should be "integration"
   * @param streamName the stream name
   * @return the Stream Selector
   */
  public String makeStream(
      String in,
      boolean isIntegration,
      boolean readOnly,
      List<String> baselineSel,
      String streamName,
      SrvcFeedback feedback)
    throws WvcmException
  {
    List<String> cleartoolArgs = new ArrayList<String>(
        Arrays.asList("mkstream", "-nc", "-in", in)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    if (isIntegration)
      cleartoolArgs.add("-integration"); //$NON-NLS-1$
    if (readOnly)
      cleartoolArgs.add("-readonly"); //$NON-NLS-1$
    if (baselineSel != null)
    {
      cleartoolArgs.add("-baseline"); //$NON-NLS-1$
      cleartoolArgs.add(CommonUtils.getCommaSeparatedFromList(baselineSel));
    }

    String pVobSelector = ObjSelUtils.getObjSelVobSel(in);
    // The stream goes into the same project VOB as the project named by "in".
    String streamSel = ObjSelUtils.formatSelector(
        "stream", streamName, pVobSelector); //$NON-NLS-1$
    cleartoolArgs.add(streamSel);

    CommandResult r = ctProvider.executeGetResult(feedback, cleartoolArgs);

    Matcher alreadyExists = OBJECT_ALREADY_EXISTS_PATTERN.matcher(r.getStdErr());
    // Same single retry as makeProject: one uniquified name, with no further collision handling.
    if (alreadyExists.find())
    {
      streamSel = ObjSelUtils.formatSelector(
          "stream", //$NON-NLS-1$
          streamName + CommonUtils.uniquifier(true),
          pVobSelector);
      cleartoolArgs.set(cleartoolArgs.size() - 1, streamSel );

      // Retry with the uniquified name
      ctProvider.execute(feedback, cleartoolArgs);
    }
    else
      r.assertSuccess(IGNORE_NoViewInfo);

    return streamSel;

  }

  /**
   * Remove a view, running rmview from the root directory, and wait for its storage
   * directory to disappear.
   *
   * @param viewTag a view tag
   */
  public void removeView(String viewTag, SrvcFeedback feedback)
    throws WvcmException
    {
    String viewStorageDir = null;
    try
    {
      // The storage directory must be read before rmview, since the tag is gone afterwards. If the
      // tag is already unregistered, it stays null and no wait happens.
      viewStorageDir = getStorageDirectory(viewTag, false, feedback);
    }
    catch (WvcmException e)
    {
      // It may already be deleted, so if that's the reason for the exception, ignore it.
      if (! e.getMessage().contains("No matching entries found for view tag")) //$NON-NLS-1$
        throw e;
    }

    // NotFound is ignored, so removing an already-removed view does not fail.
    ctProvider.execute(feedback, CommonUtils.FWDSLASH, IGNORE_NotFound_NoViewInfo,
        "rmview", "-force", "-tag", viewTag); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    waitForItToBeGone(viewStorageDir);
    }

  /**
   * Keep checking whether the specified directory exists and when it doesn't or a timeout occurs,
   * return.
   *
   * @param storageDir Area to check for existence of dir.
   */

  protected void waitForItToBeGone(String storageDir)
  {
    if (storageDir != null)
    {
        File dir = new File(storageDir);
        try
        {
          // Polls once per second. After ten sleeps with the directory still present it throws an
          // unchecked IllegalStateException; an interrupt ends the wait early and is only logged.
          int i = 0;
          while (dir.exists())
          {
            if (i < 10)
            {
              i++;
              Thread.sleep(1000);
              // A fresh File is made for each check, because existence is re-queried on every
              // loop.
              dir = new File(storageDir);
            }
            else
              throw new IllegalStateException("Storage directory not gone after 10 seconds"); //$NON-NLS-1$
          }
        }
        catch (InterruptedException e)
        {
          logIgnoredExceptionAsAlwaysVisible("CCaseLib.waitForItToBeGone", //$NON-NLS-1$
            Messages.CCaseLib_IGNORED_EXCEPTION_WAIT_FOR_STORAGE_REMOVAL, e);
        }
    }
  }
  /**
   * Remove a stream.
   */
  public void removeStream(String streamSel, SrvcFeedback feedback)
    throws WvcmException
  {
    ctProvider.execute(feedback, "rmstream", "-force", streamSel); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Get the storage directory of a view or VOB.
   *
   * @param vTag the view or VOB tag
   * @param isVobTag false->view true->vob
   * @return storage directory path
   */
  public String getStorageDirectory(String vTag, boolean isVobTag, SrvcFeedback feedback)
    throws WvcmException
  {
    String info = ctProvider.execute(feedback, isVobTag ? "lsvob" : "lsview", vTag); //$NON-NLS-1$ //$NON-NLS-2$
    // Skips an optional one-character marker, the tag and spaces; group 1 is the next space-free
    // token, the storage path.
    Matcher m = LS_VOBVIEW_PATTERN.matcher(info);
    if (!m.find())
      throw new WvcmException(NLS.bind(Messages.ObjSelUtils_COULD_NOT_FIND_STORAGE_ERROR, vTag, info),
                              WvcmException.ReasonCode.FORBIDDEN);
    String result = m.group(1);
    return result;
  }

  /**
   * Clean a name, replacing "/"  "\" ":" "@" "|" (and spaces) with "_".
   *
   * @param displayName the display name
   * @return the cleaned name
   */
  public static final String cleanName(String displayName)
  {
    // Each of ":", "|", "@", "\", "/" and space is replaced on its own, so "a b/c" becomes
    // "a_b_c".
    return displayName.replaceAll("[:|@\\\\/ ]", ObjSelUtils.UNDERSCORE);  //$NON-NLS-1$
  }

  private Cache mainBranchNameByVobTag = new Cache();

  /**
   * Get the name of the "main" branch in a VOB.
   *
   * @param vobTag the VOB tag or object selector
   * @return the main branch name
   */
  public String getMainBranchName(String vobTag, SrvcFeedback feedback)
    throws WvcmException
  {
    // Main branch names are cached per VOB tag (with no view key) for the life of this object, so
    // describe runs once per tag.
    String result = mainBranchNameByVobTag.get(null, vobTag);
    if (result != null)
      return result;

    result = ctProvider.execute(feedback, "describe", "-fmt", "%n",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      ObjSelUtils.formatSelector("wko", "3", vobTag)); //$NON-NLS-1$ //$NON-NLS-2$
    mainBranchNameByVobTag.put(null, vobTag, result);

    return result;
  }

  /**
   * Return the pathnames (list) of elements having the given
   * attribute, found from the given search root. This function returns only
   * elements and not preserved CO versions.
   *
   * @param searchRoot root of directory to search
   * @param attypeName the attribute type to search for
   * @return the list of pathnames (possibly empty)
   * @throws WvcmException
   */
  public List<String> findElementsWithGivenAttribute(
      String searchRoot,
      String attypeName,
      SrvcFeedback feedback)
    throws WvcmException
  {
    List<String> results = null;

    // Without the attribute type in the containing VOB, find is skipped. The result is then an
    // immutable empty list that callers must not modify.
    if (containingVobHasBaseCcSubVobComponentAttype(searchRoot, feedback))
    {
      String attPattern = new StringBuilder(
          "{attype(").append(attypeName).append(")}").toString(); //$NON-NLS-1$ //$NON-NLS-2$

      results = ctProvider.executeGetValues(feedback,
          "find", searchRoot,
          "-all",
          "-element",
          attPattern,
          "-print"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    else
    {
      // No need to execute a find; the containing VOB lacks the attribute type.
      results = Collections.emptyList();
    }
    return results;
  }

  /**
   * Look up the friendly component selector, given a GPath for the element in the
   * component.
   *
   * We look for the ComponentCreateRemove hyperlink on the component root directory
   * version for that component. If we find it, the "dbid" component selector in the
   * hyperlink is dereferenced to a string component selector.
   *
   * @param gpath the GPath for a sub-element of the component
   * @return the component selector (e.g., component:Foo.c)
   * or null if not found for an element that doesn't hyperlink to a matching component
   */
  public String lookupFriendlyUcmComponentSelectorFromGPath(String gpath, SrvcFeedback feedback)
    throws WvcmException
    {

    String result = null;
    String vobTag = getVobTagFromGpath(gpath, feedback);
    // Without a CRDE dbid the result stays null and no component lookup is made.
    String crdeDBID = getComponentCRDE(gpath, feedback);

    // if crdeDBID is not null, use the obtained DBID to get the component selector
    if (crdeDBID != null)
    {
        result = getComponentSelector(
          ObjSelUtils.formatSelector("dbid", crdeDBID, vobTag), //$NON-NLS-1$
          feedback);
    }
    return result;
    }

  /**
   * Looks up UCM component selector from an element gpath, as a universal selector.
   *
   * @param gpath the GPath for a sub-element of the component
   * @return the component selector (e.g., component:Foo.c@@/main)
   * or null if not found for an element that doesn't hyperlink to a matching component
   */
  public String lookupComponentSelectorFromGPath(String gpath, SrvcFeedback feedback)
    throws WvcmException
  {
    String compSel = lookupFriendlyUcmComponentSelectorFromGPath(gpath, feedback);
    if (compSel != null)
      compSel = getUniversalSelector(compSel, feedback);

    return compSel;
  }


  /**
   * Get the component selector for an element gpath (<pathname>@@).
   *
   * @param gpath the gpath (<pathname>@@)
   * @return the universal component selector (e.g., component:Foo.c@@/main) if found, else null
   */
  public String getComponentSelectorFromComponentRoot(String gpath, SrvcFeedback feedback)
    throws WvcmException
  {
    String result = null;
    // "@@" is appended to the given path to address the element itself, not a version.
    String elemGpath = gpath + "@@"; //$NON-NLS-1$
    String compSel = getComponentSelector(elemGpath, feedback);
    if (compSel != null)
      result = getUniversalSelector(compSel, feedback);
    return result;
  }
}
