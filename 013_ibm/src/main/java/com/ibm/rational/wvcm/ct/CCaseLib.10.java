/*
 * Runs cleartool queries through ctProvider and turns their text output into selectors, maps and
 * flags for streams, baselines, label types, attributes, locks and object kinds. Several
 * per-instance maps keep results across calls and nothing here clears them, so a second lookup for
 * the same stream or baseline reuses the first answer. getAllBaselines and getAllLabelTypes can
 * also request one attribute per object and store "object|value" entries, which getAttribute
 * searches before it falls back to its own query. Foundation lookups flow from
 * getFoundationBaselines through getComponentToBaselineMap into getMemberBaselines.
 */
package com.ibm.rational.wvcm.ct;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.wvcm.PropertyNameList;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.WvcmException;
import org.eclipse.osgi.util.NLS;

/**
 * Keeps per-instance query caches, so one instance answers repeated questions about the same
 * streams and baselines without rerunning the commands.
 */
public class CCaseLib {
  /**
   * Most commands below are run through this provider, which returns the output as a string, a
   * list of lines or a full CommandResult.
   */
  protected final CommandProvider ctProvider;
  /**
   * Compared with equals, so it matches any zero-length string, not just this instance.
   */
  public static final String EMPTY_STRING = new String();
  /**
   * Object selector to meta-type, always stored and read with a null first key; used only by
   * getObjKind.
   */
  private Cache mtypeByObject = new Cache();
  /**
   * Stream selector to a component-to-baseline map of the initial foundation, including member
   * baselines; filled on first use by getInitialFoundationBaseline.
   */
  protected Map<String, Map<String, String>> streamInitialFoundationMap = new HashMap<String, Map<String, String>>();
  /**
   * Keyed by the stream selector concatenated directly with the component selector as passed, with
   * no separator.
   */
  private HashMap<String, List<String>> allBaselinesForStreamByComponent = new HashMap<String, List<String>>();
  /**
   * Attribute name to "object|value" entries from both baselines and label types; each request
   * appends to the list, and getAttribute takes the first entry whose object matches.
   */
  private HashMap<String, List<String>> allObjectsWithAttribute = new HashMap<String, List<String>>();
  /**
   * Stream selector to component-to-foundation-baseline map, including member baselines for
   * components not in the foundation itself.
   */
  protected HashMap<String, Map<String, String>> streamFoundationMap = new HashMap<String, Map<String, String>>();
  /**
   * Baseline selector to its fully qualified member baselines; an empty list is cached too, so
   * such a baseline is not queried again.
   */
  private HashMap<String, List<String>> baselineMemberMap = new HashMap<String, List<String>>();

  /**
   * Returns the baseline string of a component in a stream's initial foundation.
   *
   */
  public String getInitialFoundationBaseline(String streamSelector, String componentSelector, SrvcFeedback feedback)
    throws WvcmException {
    String baseline = null;

    // A universal selector is converted to its extended name, with no view tag, before it is used
    // as a lookup key.
    if (ObjSelUtils.isUniversalSelector(componentSelector)) {
      //ignore view info in this case.
      componentSelector = getExtendedName(null, componentSelector, feedback);
    }

    // See if we have already cached this stream -> component baseline map
    Map<String, String> componentToBaselineMap = streamInitialFoundationMap.get(streamSelector);

    // Only the first call for a stream runs the queries; later calls reuse the cached map, even if
    // the stream has changed since.
    if (componentToBaselineMap == null) {
      List<String> baselines = getInitialFoundationBaselines(streamSelector, feedback);
      // Recursing means components reached only through member baselines also get an entry.
      componentToBaselineMap = getComponentToBaselineMap(baselines, true, feedback);

      streamInitialFoundationMap.put(streamSelector, componentToBaselineMap);
    }

    baseline = componentToBaselineMap.get(componentSelector);
    // A component missing from the initial foundation is looked up in the current foundation,
    // which has its own cache and can still yield null.
    if (baseline == null) {
      // Fall back to the baseline in the stream's foundation
      baseline = getBaselineInFoundation(null, streamSelector, componentSelector, feedback);
    }

    return baseline;
  }

  /**
   * get all baselines of a component in a stream.
   *
   */
  public List<String> getAllBaselines(String streamSelector, String componentSelector, SrvcFeedback feedback)
    throws WvcmException {
    List<String> allBaselines = null;
    // The selector as passed is kept because the cache key below uses it, not the extended name.
    String originalComponentSelector = componentSelector;
    if (ObjSelUtils.isUniversalSelector(componentSelector)) {
      //ignore view info in this case.
      componentSelector = getExtendedName(null, componentSelector, feedback);
    }

    if (allBaselines == null) {

      List<String> cleartoolArgs = new ArrayList<String>(Arrays.asList("lsbl", "-fmt"));
      StringBuffer formatOptions = new StringBuffer();

      formatOptions.append("%Xn");
      // Each output record starts with the baseline name and its label status, separated by '|',
      // which the loop below splits on.
      formatOptions.append("|").append("%[label_status]p");

      String attribute = null;
      // The first property in the importer namespace with a non-empty name is the attribute added
      // as a third field of each record.
      PropertyRequestItem.PropertyRequest pr = feedback.getPropertyRequestForResult();
      if (pr != null) {
        Map<PropertyNameList.PropertyName<?>, PropertyRequestItem.PropertyRequest> prMap = pr.toMap();
        Iterator<PropertyNameList.PropertyName<?>> iter = prMap.keySet().iterator();
        while (iter.hasNext()) {
          PropertyNameList.PropertyName<?> propertyName = iter.next();
          if ("com.ibm.team.importer".equals(propertyName.getNamespace())) {
            attribute = propertyName.getName();
            if (attribute == null || attribute.equals(EMPTY_STRING)) {
              continue;
            }
            String attributeSelector = attribute;
            // A bare name becomes an attype selector so it can be validated; getObjSelName then
            // takes the bare name back for the format.
            if (!ObjSelUtils.isFullyQualifiedSelector(attributeSelector)) {
              attributeSelector = ObjSelUtils.formatSelector("attype", attributeSelector);
            }
            try {
              validateAndLockType(attributeSelector, false, feedback);
            }
            catch (WvcmException e) {
              // A validation failure is reported as FORBIDDEN with the selector in the message and
              // the original exception as its cause.
              throw new WvcmException(NLS.bind(Messages.CCaseLib_ERROR_INVALID_ATTRIBUTE, attributeSelector),
                WvcmException.ReasonCode.FORBIDDEN, e);
            }
            formatOptions.append("|%NS[");
            String attributeName = ObjSelUtils.getObjSelName(attributeSelector);
            formatOptions.append(attributeName);
            formatOptions.append("]a");
            break;
          }
        }
      }

      // The two-character sequence backslash-n is passed to cleartool, which ends each record with
      // a line break, giving one list entry per baseline.
      formatOptions.append("\\n");

      cleartoolArgs.add(formatOptions.toString());
      cleartoolArgs.add("-stream");
      cleartoolArgs.add(streamSelector);
      cleartoolArgs.add("-component");
      cleartoolArgs.add(componentSelector);

      allBaselines = ctProvider.executeGetValues(feedback, cleartoolArgs);

      // Drop baselines whose label status is "Not Labeled".
      List<String> newAllBaselinesList = new ArrayList<String>(allBaselines.size());
      List<String> baselinesWithAttribute = new ArrayList<String>();
      for (String baseline : allBaselines) {
        // For example "B2|<status>|\"v2\"" gives three tokens: B2 is kept if the status is not
        // "Not Labeled", and "B2|\"v2\"" is recorded for the attribute.
        String[] baselineAttribute = baseline.split("\\|");
        // String.split drops trailing empty tokens, so a line such as "B1|" with an empty status
        // also has one token and throws here.
        if (baselineAttribute.length < 2) {
          StringBuffer exceptionMessage =
            new StringBuffer(String.format(
              "Baseline output contains no tokens separated by '|'.\nExpected atleast 2 tokens in the output.\nParsed line:\n%s\n"
                + "Stream:\n%s\n" + "Component:\n%s\n", baseline, streamSelector, componentSelector));
          throw new IllegalStateException(exceptionMessage.toString());
        }
        if (!baselineAttribute[1].equals("Not Labeled")) {
          newAllBaselinesList.add(baselineAttribute[0]);
          // Only lines with exactly three tokens are recorded, so an empty attribute value, or one
          // that itself contains '|', is left out.
          if (baselineAttribute.length == 3) {
            baselinesWithAttribute.add(baselineAttribute[0] + "|" + baselineAttribute[2]);
          }
        }
      }
      allBaselines = newAllBaselinesList;
      // Existing entries are extended rather than replaced, so a repeated call can add the same
      // "baseline|value" entry again.
      if (attribute != null) {
        if (allObjectsWithAttribute.containsKey(attribute)) {
          List<String> existingBaselinesWithAttribute = allObjectsWithAttribute.get(attribute);
          existingBaselinesWithAttribute.addAll(baselinesWithAttribute);
          allObjectsWithAttribute.put(attribute, existingBaselinesWithAttribute);
        }
        else {
          allObjectsWithAttribute.put(attribute, baselinesWithAttribute);
        }
      }
      allBaselinesForStreamByComponent.put(streamSelector + originalComponentSelector, allBaselines);
    }
    return allBaselines;
  }

  /**
   * Returns the value of the given attribute on the object, without surrounding quotes.
   *
   */
  public String getAttribute(String ObjectDesc, String attribute, SrvcFeedback feedback) throws WvcmException {
    String val = null;
    // Once any list exists for the attribute, only that list is searched; an object not in it
    // leaves val null and no command is run.
    if (allObjectsWithAttribute.containsKey(attribute)) {
      List<String> allObjects = allObjectsWithAttribute.get(attribute);
      for (String objectWithAttribute : allObjects) {
        String[] objectAttribute = getObjInfoTokens(objectWithAttribute, 2);
        // The first token is compared with ObjectDesc and the second is taken as the value,
        // matching the "object|value" entries stored above.
        if (objectAttribute[0].equals(ObjectDesc)) {
          val = objectAttribute[1];
          break;
        }
      }
    }
    else {
      // With no cached list, the attribute is queried directly for the object, using its bare
      // name.
      String attributeSelector = attribute;
      if (!ObjSelUtils.isFullyQualifiedSelector(attributeSelector)) {
        attributeSelector = ObjSelUtils.formatSelector("attype", attributeSelector);
      }
      String attributeName = ObjSelUtils.getObjSelName(attributeSelector);
      val = getAttr(attributeName, ObjectDesc, feedback);
    }
    // Quotes are stripped whichever path produced the value; null passes through unchanged.
    val = unquote(val);
    return val;
  }

  /**
   * Given a string, we need to remove any quotations around the string.
   * e.g. "qualifier" becomes qualifier
   *
   */
  public String unquote(String val) {
    // The length check keeps a lone quote character as it is; for example "\"abc\"" becomes abc
    // and "\"\"" becomes the empty string.
    if (val != null && val.length() > 1 && val.startsWith("\"") && val.endsWith("\"")) {
      val = val.substring(1, val.length() - 1);
    }
    return val;
  }

  /**
   * Get a mapping from components to foundation baseline selector strings for the specified stream.
   *
   * @param streamSelector
   *          The selector uniquely identifying the stream
   * @param recurse
   *          If true the mapping also contains the member baselines of the foundation baselines, for components
   *          not already mapped. If false just the baselines in the foundation are returned.
   *
   */
  public Map<String, String> getFoundationBaselines(String streamSelector, boolean recurse, SrvcFeedback feedback)
    throws WvcmException {

    // A single describe of the stream yields its foundation baselines, which
    // getComponentToBaselineMap splits and maps.
    List<String> bls =
      (ctProvider.executeGetValues(feedback, new String[]{"describe", "-fmt", "%[found_bls]CXp", streamSelector}));

    return getComponentToBaselineMap(bls, recurse, feedback);
  }

  /**
   * Pairs each baseline with a component by position, then optionally fills gaps from member
   * baselines.
   */
  private Map<String, String> getComponentToBaselineMap(List<String> bls, boolean recurse, SrvcFeedback feedback)
    throws WvcmException {
    Map<String, String> componentBaselineMap = new HashMap<String, String>();

    // Empty input returns an empty map without running any command.
    if (bls.size() > 0) {
      bls = CommandResult.splitStdOutList(bls);
      // The loop assumes getComponents returns one component per baseline in the same order; a
      // shorter list makes next() throw NoSuchElementException.
      List<String> componentList = getComponents(bls, true, feedback);
      Iterator<String> componentIterator = componentList.iterator();
      for (String baseline : bls) {
        String component = componentIterator.next();
        // When two baselines share a component, the later one overwrites the earlier.
        componentBaselineMap.put(component, baseline);
      }

      // Members only fill components not yet mapped, so direct foundation baselines win: if the
      // foundation has BL_A for A and the members hold another A baseline and BL_B for B, A keeps
      // BL_A and B gets BL_B.
      if (recurse) {
        List<String> memberBls = getMemberBaselines(bls, feedback);
        // Add member baselines for components not already mapped
        List<String> memberComponentList = getComponents(memberBls, true, feedback);
        Iterator<String> memberComponentIterator = memberComponentList.iterator();
        for (String member : memberBls) {
          String component = memberComponentIterator.next();
          if (!componentBaselineMap.containsKey(component)) {
            componentBaselineMap.put(component, member);
          }
        }
      }
    }
    return componentBaselineMap;
  }

  /**
   * Returns the predecessor baseline of the specified baseline.
   *
   */
  public String getPredecessorBaseline(String baselineSelector, SrvcFeedback feedback) throws WvcmException {

    String baseline =
      ctProvider.execute(feedback, new String[]{"describe", "-fmt", "%[predecessor]Xp", baselineSelector});
    // The raw predecessor output is wrapped as a baseline selector before it is returned.
    return ObjSelUtils.formatSelector("baseline", baseline);
  }

  /**
   * Returns the backing baseline in the foundation of the specified component.
   *
   */
  public String getBaselineInFoundation(String viewTag, String streamSelector, String componentSelector,
    SrvcFeedback feedback) throws WvcmException {

    // Unlike getInitialFoundationBaseline, the given view tag is used for the extended-name
    // conversion.
    if (ObjSelUtils.isUniversalSelector(componentSelector)) {
      componentSelector = getExtendedName(viewTag, componentSelector, feedback);
    }
    Map<String, String> componentFoundBlsMap = new HashMap<String, String>();
    if (streamFoundationMap.containsKey(streamSelector)) {
      componentFoundBlsMap = streamFoundationMap.get(streamSelector);
    }
    else {
      // The recursive map is built once per stream and cached; null comes back below when the
      // component is in neither the foundation nor its members.
      componentFoundBlsMap = getFoundationBaselines(streamSelector, true, feedback);
      streamFoundationMap.put(streamSelector, componentFoundBlsMap);
    }
    String foundation = componentFoundBlsMap.get(componentSelector);
    return foundation;
  }

  /**
   * Returns a List of string selectors for all of the member baselines of the specified baselines.
   * Results are cached per baseline.
   *
   */
  public List<String> getMemberBaselines(List<String> bls, SrvcFeedback feedback) throws WvcmException {
    // The depends_on_closure may contain empty entries; these are skipped below.
    List<String> memberBaselines = new ArrayList<String>();
    // Uncached baseline selectors are appended to these arguments, so one describe covers all of
    // them.
    List<String> cleartoolArgs = new ArrayList<String>(Arrays.asList("describe", "-fmt", "%[depends_on_closure]CXp\\n"));
    List<String> baselinesAdded = new ArrayList<String>();

    Iterator<String> baselineIter;
    baselineIter = bls.iterator();
    while (baselineIter.hasNext()) {
      String bl = baselineIter.next();
      // Cached baselines add their members at once, so the result lists cached members first; for
      // inputs [B1 cached, B2 uncached], B1's members come before B2's.
      if (baselineMemberMap.containsKey(bl)) {
        List<String> members = baselineMemberMap.get(bl);
        memberBaselines.addAll(members);
        continue;
      }
      cleartoolArgs.add(bl);
      baselinesAdded.add(bl);
    }
    // When every baseline is cached, no command runs.
    if (!baselinesAdded.isEmpty()) {
      CommandResult r = ctProvider.executeGetResult(feedback, cleartoolArgs);
      List<String> output = r.getStdOutList();
      Iterator<String> outputIter = output.iterator();
      baselineIter = baselinesAdded.iterator();
      // Output lines are paired with the queried baselines by position; pairing stops at the
      // shorter list, and a baseline left without a line is neither added nor cached.
      while (outputIter.hasNext() && baselineIter.hasNext()) {
        String members = outputIter.next();
        String interestingBaseline = baselineIter.next();
        // Each output line is split into member selectors; empty entries are skipped and short
        // names are formatted as baseline selectors.
        List<String> baselines = CommandResult.splitStdOutList(Collections.singletonList(members));
        List<String> actualBaselines = new ArrayList<String>();
        for (String baseline : baselines) {
          if (!baseline.equals(EMPTY_STRING)) {
            String fqBaseline = baseline;
            if (!ObjSelUtils.isFullyQualifiedSelector(baseline)) {
              fqBaseline = ObjSelUtils.formatSelector("baseline", baseline);
            }
            memberBaselines.add(fqBaseline);
            actualBaselines.add(fqBaseline);
          }
        }
        baselineMemberMap.put(interestingBaseline, actualBaselines);

      }
    }
    return memberBaselines;
  }

  /**
   * get all label types of a vob.
   *
   */
  public List<String> getAllLabelTypes(String vobtag, String baseCcSubVobCompName, List<String> allbaseCcSubVobCompNames,
    SrvcFeedback feedback) throws WvcmException {

    List<String> allLabelTypes = null;

    // The attribute request is handled as in getAllBaselines: the first importer-namespace
    // property with a non-empty name is validated and added as a second field.
    List<String> cleartoolArgs = new ArrayList<String>(Arrays.asList("lstype", "-kind", "lbtype", "-fmt"));
    StringBuffer formatOptions = new StringBuffer("%Xn");
    String attribute = null;
    PropertyRequestItem.PropertyRequest pr = feedback.getPropertyRequestForResult();
    if (pr != null) {
      Map<PropertyNameList.PropertyName<?>, PropertyRequestItem.PropertyRequest> prMap = pr.toMap();
      Iterator<PropertyNameList.PropertyName<?>> iter = prMap.keySet().iterator();
      while (iter.hasNext()) {
        PropertyNameList.PropertyName<?> propertyName = iter.next();
        if ("com.ibm.team.importer".equals(propertyName.getNamespace())) {
          attribute = propertyName.getName();
          if (attribute == null || attribute.equals(EMPTY_STRING)) {
            continue;
          }
          String attributeSelector = attribute;
          if (!ObjSelUtils.isFullyQualifiedSelector(attributeSelector)) {
            attributeSelector = ObjSelUtils.formatSelector("attype", attributeSelector);
          }
          try {
            validateAndLockType(attributeSelector, false, feedback);
          }
          catch (WvcmException e) {
            throw new WvcmException(NLS.bind(Messages.CCaseLib_ERROR_INVALID_ATTRIBUTE, attributeSelector),
              WvcmException.ReasonCode.FORBIDDEN, e);
          }
          formatOptions.append("|%NS[");
          String attributeName = ObjSelUtils.getObjSelName(attributeSelector);
          formatOptions.append(attributeName);
          formatOptions.append("]a");
          break;
        }
      }
    }
    formatOptions.append("\\n");
    cleartoolArgs.add(formatOptions.toString());
    cleartoolArgs.add("-invob");
    cleartoolArgs.add(vobtag);

    List<String> labelTypesInfo = ctProvider.executeGetValues(feedback, cleartoolArgs);
    // Sorting and filtering by sub-VOB component happen before predefined types are removed.
    allLabelTypes = getSortedLabelTypes(baseCcSubVobCompName, allbaseCcSubVobCompNames, labelTypesInfo);
    List<String> userLabelTypes = new ArrayList<String>(allLabelTypes.size());
    List<String> labelTypesWithAttribute = new ArrayList<String>();
    for (String labelType : allLabelTypes) {
      // A line made only of '|' splits into no tokens; that throws only when an attribute was
      // requested and is otherwise skipped.
      String[] labelAttribute = labelType.split("\\|");
      if (labelAttribute.length >= 1) {
        String type = labelAttribute[0];
        String typeName = ObjSelUtils.getObjSelName(type);
        // Predefined label types are dropped by name, so only user label types are returned and
        // recorded.
        if (!isPredefinedLabelType(typeName)) {
          userLabelTypes.add(type);
          if (labelAttribute.length == 2) {
            // The whole "type|value" line is stored, which is the form getAttribute splits.
            labelTypesWithAttribute.add(labelType);
          }
        }
      }
      else {
        if (attribute != null) {
          StringBuffer exceptionMessage =
            new StringBuffer(String.format("Label Type output contains no tokens separated by '|'.\n"
              + "Expected at least 1 token in the output.\nParsed line:\n%s\n" + "Vob:\n%s\n", labelType, vobtag));
          throw new IllegalStateException(exceptionMessage.toString());
        }
      }
    }
    // Label type entries share the attribute's list with any baseline entries stored for the same
    // name.
    if (attribute != null) {
      if (allObjectsWithAttribute.containsKey(attribute)) {
        List<String> existingBaselinesWithAttribute = allObjectsWithAttribute.get(attribute);
        existingBaselinesWithAttribute.addAll(labelTypesWithAttribute);
        allObjectsWithAttribute.put(attribute, existingBaselinesWithAttribute);
      }
      else {
        allObjectsWithAttribute.put(attribute, labelTypesWithAttribute);
      }
    }
    return userLabelTypes;
  }

  // Sorts label types by the position of their sub-VOB component in allbaseCcSubVobCompNames and drops those not found.
  public List<String> getSortedLabelTypes(String baseCcSubVobCompName, List<String> allbaseCcSubVobCompNames,
    List<String> allLabelTypes) throws WvcmException {
    // Each output line is wrapped with the value that decides its sort position and whether it is
    // kept.
    List<LabelAttribute> allLabeledAttributes = new ArrayList<LabelAttribute>(allLabelTypes.size());
    for (String labelAttribute : allLabelTypes) {
      LabelAttribute labelAttribute2 =
        LabelAttribute.validateLabelAttributeInfo(baseCcSubVobCompName, allbaseCcSubVobCompNames, labelAttribute);
      allLabeledAttributes.add(labelAttribute2);
    }
    // Collections.sort is stable, so lines with equal values keep their output order.
    Collections.sort(allLabeledAttributes, new LabelTypeComparator());
    List<String> sortedLabelTypes = new ArrayList<String>(allLabelTypes.size());
    for (LabelAttribute labelAttribute : allLabeledAttributes) {
      // Negative values are dropped; only the original line text of the others is returned.
      if (labelAttribute.getValue() > -1) {
        sortedLabelTypes.add(labelAttribute.getLabelAttribute());
      }
    }
    return sortedLabelTypes;
  }

  /**
   * Orders by getValue ascending and returns 0 for equal values.
   */
  private class LabelTypeComparator implements Comparator<LabelAttribute> {
    public int compare(LabelAttribute thisObject, LabelAttribute otherObject) {
      int thisValue = thisObject.getValue();
      int otherValue = otherObject.getValue();
      if (thisValue > otherValue) {
        return 1;
      }
      else if (thisValue < otherValue) {
        return -1;
      }
      else {
        return 0;
      }
    }
  }

  /**
   * Finds all versions under searchRoot that carry the new label type but not the old one.
   *
   */
  public List<String> findNewVersionsForImporter(String searchRoot, String oldLabelType, String newLabelType,
    SrvcFeedback feedback) throws WvcmException {
    List<String> findArgs = new ArrayList<String>();
    findArgs.add("find");
    findArgs.add(searchRoot);
    findArgs.add("-all");
    findArgs.add("-version");
    String oldLabelName = ObjSelUtils.getObjSelName(oldLabelType);
    String newLabelName = ObjSelUtils.getObjSelName(newLabelType);
    // For label names NEW and OLD this builds {lbtype(NEW) && !lbtype(OLD)}, selecting versions
    // that carry only the new label.
    String labelQuery =
      new StringBuilder("{lbtype(").append(newLabelName).append(')').append(" && ").append("!lbtype(").append(
        oldLabelName).append(')').append('}').toString();
    findArgs.add(labelQuery);
    findArgs.add("-print");
    return ctProvider.executeGetValues(feedback, findArgs);
  }

  /**
   * Looks up the lock status of a set objects
   * @return A Map of each object selector to status: true if locked, otherwise false
   */
  public Map<String, Boolean> getLockStatus(List<String> objSels, SrvcFeedback feedback) throws WvcmException {
    // Duplicate selectors collapse into one map entry, with the last status winning.
    Map<String, Boolean> lockStatusMap = new HashMap<String, Boolean>(objSels.size());

    List<String> cleartoolArgs =
      Arrays.asList(new String[]{"describe", "-fmt", "%[locked]p\\n"});

    // One output line per object is expected, in input order; fewer lines make
    // statusIterator.next() throw.
    List<String> lockStatuses = executeBatched(feedback, cleartoolArgs, objSels);
    Iterator<String> statusIterator = lockStatuses.iterator();
    for (String objSel : objSels) {
      Boolean status = Boolean.FALSE;
      String lockStatus = statusIterator.next();
      // Only the exact text "locked" gives true; any other text gives false.
      if (lockStatus.equals("locked")) {
        status = Boolean.TRUE;
      }
      lockStatusMap.put(objSel, status);
    }

    return lockStatusMap;
  }

  private String getProjectModel(String projectSel, SrvcFeedback feedback) throws WvcmException {

    // Returns the project's model property as printed by lsproject.
    return ctProvider.execute(feedback, new String[]{"lsproject", "-fmt", "%[model]p", projectSel});
  }

  public boolean isSingleStreamProject(String projectSel, SrvcFeedback feedback) throws WvcmException {

    boolean isSingleStream = false;
    String model = getProjectModel(projectSel, feedback);
    // Only the exact model "SIMPLE" counts as a single-stream project.
    if (model.equals("SIMPLE")) {
      isSingleStream = true;
    }

    return isSingleStream;
  }

  public boolean rebaseInProgress(String streamSel, SrvcFeedback feedback) throws WvcmException {

    String dumpResult = ctProvider.execute(feedback, new String[]{"dump", streamSel});

    // A rebase is reported when the dump output contains UCM_REBASE anywhere, by substring match.
    return dumpResult.contains("UCM_REBASE");
  }

  /**
   * Returns the meta-type of the object, caching it per object selector.
   *
   */
  public String getObjKind(String objSel, SrvcFeedback feedback) throws WvcmException {
    // The cache is consulted first, so a known selector runs no command.
    String mtype = mtypeByObject.get(null, objSel);
    if (mtype == null) {
      CommandResult r = ctProvider.executeGetResult(feedback, (new String[]{"describe", "-fmt", "%m", objSel}));
      mtype = r.getStdOut();
      // Only non-empty results are cached, so an empty result is queried again on the next call.
      if (mtype != null && mtype.length() != 0) {
        mtypeByObject.put(null, objSel, mtype);
      }
      else {
        // Missing view info is tolerated; other errors are thrown.
        r.assertSuccess(new CommandResult.ResultBehaviorFlags(new CommandResult.ResultBehaviorFlags.Kind[]{CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO}));
      }
    }
    return mtype;
  }

  /**
   * Returns true if the VOB containing parentPathname has the sub-VOB component attribute type.
   *
   */
  public boolean containingVobHasBaseCcSubVobComponentAttype(String parentPathname, SrvcFeedback feedback)
    throws WvcmException {
    // Builds "attype:<name>@<parentPathname>" so describe resolves the attribute type in the VOB
    // that holds the path.
    String attypeSpec =
      String.format("attype:%s@%s", "com.ibm.rational.interop.ClearCase.subVOB_Component",
        parentPathname);
    CommandResult cmdResult =
      ctProvider.executeGetResult(feedback, new String[]{"describe", "-short", attypeSpec});
    // Any nonzero exit status yields false, whatever the cause of the failure.
    if (cmdResult.getStat() == 0) {
      return true;
    }
    return false;
  }

  /**
   * returns the Clearcase version info from "cleartool -version", with runs of blank lines collapsed into a
   * single line break.
   *
   */
  public String getClearCaseVersion(SrvcFeedback feedback) throws WvcmException {
    String lines = ctProvider.execute(feedback, new String[]{"-version"});
    if (lines != null) {
      // For example "a\n \n\nb" becomes "a\nb"; spaces before the first line break of a run are
      // kept.
      Matcher matcher = CONSECUTIVE_LINE_BREAKS.matcher(lines);
      // Collapse consecutive line breaks into one.
      lines = matcher.replaceAll("\n");
    }
    return lines;
  }

  /**
   * Matches a line break, any tabs, spaces or further line breaks, then a line break, so blank and
   * whitespace-only lines are removed.
   */
  static final Pattern CONSECUTIVE_LINE_BREAKS = Pattern.compile("\n[\t\n ]*\n");

  public String getClrtxtPath(SrvcFeedback feedback, String controllableResourcePath) throws WvcmException {
    // Runs the MVFSSTORAGE command on the path with a null second argument and no extra input.
    CommandResult res =
      ctProvider.executeCommand(feedback, null, Arrays.asList(new String[]{
        CommandProvider.MVFSSTORAGE, controllableResourcePath}), Collections.EMPTY_LIST);
    CommandResult.ResultBehaviorFlags ignoreFlags =
      new CommandResult.ResultBehaviorFlags(new CommandResult.ResultBehaviorFlags.Kind[]{CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO});
    // Failures other than missing view info throw before the output is read; the output is
    // returned trimmed.
    res.assertSuccess(ignoreFlags);
    return res.getStdOut().trim();
  }

  /**
   * Given a version selector, lookup the name of the activity which contains the version, if any.
   *
   * @param versionName
   * @return the activity selector
   */
  public String lookupVersionActivityName(String versionName, SrvcFeedback feedback) throws WvcmException {
    // The raw describe output is returned without being formatted as a selector, unlike
    // getPredecessorBaseline.
    String result = ctProvider.execute(feedback, new String[]{"describe", "-fmt", "%[activity]Xp", versionName});
    return result;
  }
}
