/*
 * Models repository locations as kind-tagged strings: a Kind|info entry followed by zero or more
 * context entries, each joined by ||, such as FileSysPath|src||Component|name:c||Workspace|ws. A
 * JzLocation holds either the raw string, which is parsed lazily into a private Parts object (a
 * kind, an info and a context map keyed by kind), or a Parts object built by a factory, which is
 * rendered back to text on demand. Factories attach workspace and component context to new kinds.
 * child and parent walk pathname-style info, and the context lookups pull the workspace, component
 * or version history back out. For a fixed set of kinds the string is not cached, so equality and
 * hashing compare Parts instead.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.ri.srvc.SrvcLocation;
import com.ibm.team.repository.common.util.NLS;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.wvcm.Location;
import javax.wvcm.WvcmException;

/**
 * Uses the inherited _string field as a cache of the rendered text; _parts is filled lazily by
 * getParts unless a factory sets it directly.
 */
public class JzLocation extends SrvcLocation {

  /**
   * Separates pathname segments inside the info of path kinds, as in /a/b.
   */
  public static final String PATHNAME_SEPERATOR_STRING = String.valueOf('/');

  /**
   * Separates a kind from its info within one entry, as in Workspace|ws.
   */
  public static String INFO_SEPARATOR_STRING = String.valueOf('|');
  public static String BACKSLASH = String.valueOf('\\');
  /**
   * Regex form of the pipe; the backslash stops split from reading the pipe as alternation.
   */
  public static String INFO_SEPARATOR_REGEX = BACKSLASH + INFO_SEPARATOR_STRING;
  /**
   * A doubled info separator, which starts each context entry after the location's own entry.
   */
  public static String PARTS_SEPARATOR_STRING = INFO_SEPARATOR_STRING + INFO_SEPARATOR_STRING;

  /**
   * Regex form of the doubled separator, with each pipe escaped; getParts and Parts.getSegments
   * split on it.
   */
  public static String PARTS_SEPARATOR_REGEX = BACKSLASH + INFO_SEPARATOR_STRING + BACKSLASH + INFO_SEPARATOR_STRING;

  /**
   * Marks a display name as a URI; getUriString strips it, and createComponentNameLocation passes
   * such names through unchanged.
   */
  public static final String URI_PREFIX = "URI:";
  /**
   * Added to plain component names, so "comp" becomes the info name:comp.
   */
  public static final String NAME_PREFIX = "name:";
  /**
   * Parsed form of this location; null until getParts parses _string, unless a factory supplies
   * it.
   */
  private Parts _parts;

  /**
   * Joins with "/" unless the parent is null: null plus "a" gives "a", "x/y" plus "a" gives
   * "x/y/a", and an empty parent gives "/a".
   */
  private static String childString(String parentString, String bindingName) {
    String result = ((parentString == null) ? bindingName : (parentString + PATHNAME_SEPERATOR_STRING + bindingName));

    return result;
  }

  /**
   * Parts.string sorts context keys by ordinal, so the order of these constants fixes the order of
   * context entries in rendered strings, and reordering them changes string-based equality. Null
   * marks parsed text whose first entry named no known kind.
   */
  public enum Kind {
    Null,
    Baseline,
    BaselineControlledFolder,
    ChangeSet,
    Component,
    Configuration,
    ControllableFolder,
    ControllableResource,
    FileSysPath,
    NewControllableFolder,
    Pathname,
    RelativePathname,
    Root,
    RootVersion,
    RootBaseline,
    Snapshot,
    Stream,
    SymbolicLink,
    Version,
    VersionHistory,
    WorkItem,
    Workspace,
    WorkspaceConfiguration,
  }

  /**
   * requireKind throws IllegalArgumentException on a mismatch. The result has null info and
   * renders as BaselineControlledFolder||Component|...||Workspace|..., with Component first
   * because of its lower ordinal.
   */
  public static JzLocation createBCFLoc(JzLocation workspaceLocation, JzLocation componentLocation) {
    workspaceLocation.getParts().requireKind(Kind.Workspace);
    componentLocation.getParts().requireKind(Kind.Component);

    return createJoinedLocation(Kind.BaselineControlledFolder, null, workspaceLocation, componentLocation);
  }

  /**
   * Takes the workspace and component from this folder's context; getContextLocation throws
   * IllegalStateException if either is absent.
   */
  public JzLocation createConfigurationLoc() throws WvcmException {
    // pre-condition - this must be a BCF, otherwise there's no component associated with it.
    requireKind(Kind.BaselineControlledFolder);

    return createConfigurationLoc(getWorkspaceLocation(), getComponentLocation());
  }

  /**
   * Unlike createBCFLoc, this checks neither argument's kind; the result is a Configuration with
   * null info, keyed by whatever kinds the arguments have.
   */
  public static JzLocation createConfigurationLoc(JzLocation wsLoc, JzLocation compLoc)
    throws WvcmException {
    return createJoinedLocation(Kind.Configuration, null, wsLoc, compLoc);
  }

  /**
   * The context map is keyed by kind, so if both arguments share a kind the component argument
   * replaces the workspace one. Both arguments must be non-null because addContext reads their
   * kind. With null info, the rendered string has no "|" after the kind.
   */
  public static JzLocation createJoinedLocation(Kind kind, String info, JzLocation workspaceLocation,
    JzLocation componentLocation) {
    Parts newParts = new Parts(kind, info);
    newParts.addContext(workspaceLocation);
    newParts.addContext(componentLocation);

    JzLocation result = create(newParts);
    return result;
  }

  /**
   * The context is empty, so createWorkspaceLoc("ws") renders as Workspace|ws, and a null display
   * name renders as the bare kind name.
   */
  private static JzLocation createSimpleLocation(Kind kind, String displayName) {
    return create(new Parts(kind, displayName));
  }

  public static JzLocation createStreamLoc(String displayName) {
    return createSimpleLocation(Kind.Stream, displayName);
  }

  /**
   * Including the separator keeps "Workspace|" from matching inside "WorkspaceConfiguration|".
   */
  private static final String workspacePattern = Kind.Workspace.name() + INFO_SEPARATOR_STRING;
  private static final String streamPattern = Kind.Stream.name() + INFO_SEPARATOR_STRING;

  public static JzLocation createWorkspaceStreamLoc(JzLocation wsLoc) {
    /*
     * Reuses the parts of the workspace location to create a location of
     * kind Stream with the same info and context.
     */
    JzLocation streamLoc = JzLocation.create(wsLoc.string().replace(workspacePattern, streamPattern));
    // String.replace swaps every occurrence in the text, including any Workspace context entry.
    // The new Parts takes the source's info and the very same context map instance, so an entry
    // added to either location's map shows in both.
    streamLoc._parts = new Parts(Kind.Stream, wsLoc._parts.get_myInfo(), wsLoc._parts.get_contextMap());
    return streamLoc;
  }

  /**
   * Reverse of createWorkspaceStreamLoc: it rewrites each "Stream|" to "Workspace|" and gives the
   * result a Workspace Parts that shares the stream's info and context map.
   */
  public static JzLocation createStreamWorkspaceLoc(JzLocation streamLoc) {
    JzLocation wsLoc = JzLocation.create(streamLoc.string().replace(streamPattern, workspacePattern));
    wsLoc._parts = new Parts(Kind.Workspace, streamLoc._parts.get_myInfo(), streamLoc._parts.get_contextMap());
    return wsLoc;
  }

  public static JzLocation createChangeSetLocation(String displayName) {
    return createSimpleLocation(Kind.ChangeSet, displayName);
  }

  public boolean isUriLocation() {
    // Reads the info, so this needs a location with non-null info; root() has none.
    return getDisplayName().startsWith(URI_PREFIX);
  }

  /**
   * "comp" gives Component|name:comp, while "URI:abc" is kept as Component|URI:abc.
   */
  public static JzLocation createComponentNameLocation(String name)
    throws WvcmException {
    if (name.startsWith(URI_PREFIX)) {
      return createComponentUriLocation(name);
    }
    else {
      return createSimpleLocation(Kind.Component, NAME_PREFIX + name);
    }

  }

  public static JzLocation createComponentUriLocation(String UriString) {
    return createSimpleLocation(Kind.Component, UriString);
  }

  public static JzLocation createWorkItemLoc(String displayName) {
    return createSimpleLocation(Kind.WorkItem, displayName);
  }

  public static JzLocation createWorkspaceLoc(String displayName) {
    return createSimpleLocation(Kind.Workspace, displayName);
  }

  public static JzLocation createWorkspaceConfigurationLoc(String displayName) {
    return createSimpleLocation(Kind.WorkspaceConfiguration, displayName);
  }

  /**
   * The limit of 2 splits only at the first doubled separator, so
   * "FileSysPath|a||Component|name:c||Workspace|ws" gives "FileSysPath|a" and
   * "Component|name:c||Workspace|ws". Text without one gives a single element.
   */
  public static String[] getParts(String string) {
    String[] parts = string.split(PARTS_SEPARATOR_REGEX, 2);
    return parts;
  }

  /**
   * Matches exact constant names and accepts "WorkspaceStream" as an alias for Stream. Any other
   * unknown text yields null rather than an exception, while null input throws
   * NullPointerException from equals.
   */
  protected static Kind parseKind(String kindString) {
    Kind result;
    try {
      if (kindString.equals("WorkspaceStream")) {
        // "WorkspaceStream" is treated as a Stream
        return Kind.Stream;
      }
      result = Kind.valueOf(kindString);
    }
    catch (IllegalArgumentException e) {
      result = null;
    }
    return result;
  }

  /**
   * Renders as just "Root"; child on it starts absolute Pathname locations.
   */
  public static JzLocation root() {
    return createSimpleLocation(Kind.Root, null);
  }

  /**
   * With null info, the first child's info is the bare binding name, with no leading slash.
   */
  public static JzLocation relativeRoot() {
    return createSimpleLocation(Kind.RelativePathname, null);
  }

  public static Location workspaceFolderList() {
    return JzLocation.createWorkspaceLoc(EMPTY_STRING);
  }

  /**
   * Keeps only the text, so malformed input fails later, when getParts first parses it.
   */
  public JzLocation(String string) throws WvcmException {
    super(string);
    _parts = null;
  }

  private JzLocation(String string, Parts parts) throws WvcmException {
    // Drops the string to null when it is null or when parts are given for a non-cached kind, so
    // such locations rebuild their text from parts each time.
    super((string == null) || ((parts != null) && suppressStringCache(parts.get_myKind())) ? null:string);
    _parts = parts;
  }

  private static JzLocation create(Parts parts) {
    try {
      // Renders text only for cached kinds. The constructor's checked WvcmException becomes a
      // RuntimeException because the factories declare none.
      JzLocation loc = new JzLocation((suppressStringCache(parts.get_myKind()) ? null : parts.string()), parts);
      return loc;
    }
    catch (WvcmException e) {
      throw new RuntimeException("Could not create location", e);
    }
  }

  private static JzLocation create(String string) {
    try {
      JzLocation loc = new JzLocation(string, null);
      return loc;
    }
    catch (WvcmException e) {
      throw new RuntimeException("Could not create location", e);
    }
  }

  public static JzLocation create(Location location) {
    // Returns the same instance for a JzLocation and reparses the string of any other Location.
    JzLocation result = location instanceof JzLocation ? (JzLocation)location : create(location.string());
    return result;
  }

  @Override
  public JzLocation child(String bindingName) throws WvcmException {
    // A "|" in the name would split it when the string is parsed back, so it is rejected. Root
    // gives Pathname "/name", path kinds append "/name" and keep their kind and context, a
    // baseline-controlled folder gives a FileSysPath with the name as info, and a Workspace gives
    // a folder for the component named by the binding. For example, root().child("a").child("b")
    // yields Pathname|/a/b.
    if (bindingName == null) {
      throw new WvcmException("bindingName cannot be null", WvcmException.ReasonCode.ILLEGAL_LOCATION_SYNTAX);
    }

    /*
     * check that the bindingName does not contain an INFO_SEPARATOR_STRING
     */
    if (bindingName.indexOf(INFO_SEPARATOR_STRING) != -1) {
      throw new WvcmException(
        "Child cannot contain " + INFO_SEPARATOR_STRING + " as part of its name (in: " + bindingName + ").",
        WvcmException.ReasonCode.ILLEGAL_LOCATION_SYNTAX);
    }

    Parts myParts = getParts();
    Kind myKind = myParts.get_myKind();
    JzLocation result;

    switch (myKind) {
      case BaselineControlledFolder:
        result = createFileSysPathLocation(bindingName);
        break;

      case ControllableFolder:
      case FileSysPath:
      case Pathname:
        result = createPathChildLoc(bindingName);
        break;

      case RelativePathname:
        result = createPathChildLoc(bindingName);
        break;

      case Root:
        result =
          createSimpleLocation(Kind.Pathname, PATHNAME_SEPERATOR_STRING + bindingName);
        break;

      case Workspace:
        // The binding goes through createComponentNameLocation, so "c" becomes name:c and a URI:
        // name stays as given.
        result = createBCFLoc(this, createComponentNameLocation(bindingName));
        break;

      // Other kinds, such as Component or Stream, throw IllegalArgumentException.
      default:
        throw new IllegalArgumentException(NLS.bind("unsupported location kind ''{0}''", myKind.toString()));
    }

    return result;
  }

  /**
   * For a folder over workspace ws and component c, child "src" gives
   * FileSysPath|src||Component|name:c||Workspace|ws.
   */
  private JzLocation createFileSysPathLocation(String bindingName)
    throws WvcmException {
    return createJoinedLocation(Kind.FileSysPath, bindingName, getWorkspaceLocation(), getComponentLocation());
  }

  /**
   * Works on a Component or on any location with one in its context; the Baseline carries only
   * that component as context, not the workspace.
   */
  public JzLocation createBaselineLoc(String displayName)
    throws WvcmException {
    JzLocation compLoc = getComponentLocation();
    return compLoc.createChildLocation(Kind.Baseline, displayName);
  }

  /**
   * The only context entry of the result is this location.
   */
  private JzLocation createChildLocation(Kind kind, String displayName)
    throws WvcmException {
    Parts resultParts = new Parts(kind, displayName, this);
    return create(resultParts);
  }

  /**
   * The child keeps this kind and receives the same context map instance, so parent and child
   * share it.
   */
  public JzLocation createPathChildLoc(String bindingName) {
    Parts parts = getParts();

    String newFileSysPath = childString(parts.get_myInfo(), bindingName);
    Parts newPnParts = new Parts(parts.get_myKind(), newFileSysPath, parts.get_contextMap());
    JzLocation pnLoc = create(newPnParts);
    return pnLoc;
  }

  @Override
  public boolean equals(Object o) {
    // Locations of non-cached kinds usually have a null _string, so those comparisons go through
    // Parts, which compares kind, info and context map; otherwise the cached strings are compared.
    if (o == this) {
      return true;
    }
    if (!(o instanceof JzLocation)) {
      return false;
    }
    JzLocation other = (JzLocation)o;
    if ((_string == null) || (other._string == null)) {
      return getParts().equals(other.getParts());
    }
    return _string.equals(other._string);
  }

  /**
   * Returns this if it is a Component, else the Component context entry; throws
   * IllegalStateException if neither exists.
   */
  public JzLocation getComponentLocation() throws WvcmException {
    return getContextLocation(Kind.Component);
  }

  /**
   * Get the BCF for this location. 1) If the current kind is a BCF, return this
   * location; 2) if current location is a FileSysPath, then try to create a new
   * BCF from the current location. Throws an exception if the current location
   * is another kind such as Component or Workspace, or lacks the workspace or
   * component context.
   */
  JzLocation getBcfLocation() throws WvcmException {
    if (kind().equals(Kind.BaselineControlledFolder)) {
      return this;
    }

    requireKind(Kind.FileSysPath);
    return createBcfLocation();

  }

  /**
   * Can be null for kinds built without info, such as root().
   */
  public String getDisplayName() {
    return getParts().get_myInfo();
  }

  public String[] getPath() throws WvcmException {
    Parts parts = getParts();
    Kind kind = parts.get_myKind();
    // Only FileSysPath and Pathname are accepted. One leading "/" is dropped before splitting, so
    // "/a/b" and "a/b" both give [a, b].
    if (!kind.equals(Kind.FileSysPath) && !kind.equals(Kind.Pathname)) {
      throw new IllegalStateException(NLS.bind("illegal kind ''{0}''", kind.toString()));
    }
    String pathString = parts.get_myInfo();
    if (pathString.startsWith(PATHNAME_SEPERATOR_STRING)) {
      pathString = pathString.substring(1); //Remove leading slash
    }
    String[] segments = pathString.split(PATHNAME_SEPERATOR_STRING);

    return segments;
  }

  /**
   * Returns null when the text is not a valid URI, whereas getURI raises that case through
   * JzProvider.wrapException.
   */
  public URI lookupURI() {
    URI result = null;
    try {
      String uriString = getUriString();
      result = new URI(uriString);
    }
    catch (URISyntaxException e) {
    }
    return result;
  }

  public URI getURI() throws WvcmException {
    try {
      String uriString = getUriString();
      return new URI(uriString);
    }
    catch (URISyntaxException e) {
      throw JzProvider.wrapException(e);
    }
  }

  /**
   * "URI:abc" gives "abc", and "abc" stays "abc".
   */
  private String getUriString()
  {
    String displayName = getDisplayName();
    String uriString = displayName.startsWith(URI_PREFIX)
      ? displayName.substring(URI_PREFIX.length())
      : displayName;
    return uriString;
  }
  
  /**
   * Checks this location's own kind first, then the context map, and returns null when neither
   * matches. The map lookup is direct and does not search the context entries' own contexts.
   */
  public JzLocation lookupContextLocation(Kind kind) {
    Parts myParts = getParts();
    if(myParts == null) {
      return null;
    }
    
    if(myParts.get_myKind().equals(kind)) {
      return this;
    }
    
    Map<Kind, JzLocation> c = myParts.get_contextMap();
    JzLocation result = (c == null) ? null : c.get(kind);
    
    return result;
  }
  
  /**
   * A missing kind raises IllegalStateException instead of returning null.
   */
  public JzLocation getContextLocation(Kind kind) throws WvcmException {
    JzLocation result = lookupContextLocation(kind); 

    if (result == null)
    {
      throw new IllegalStateException("Could not find Location with kind: " + kind.toString() +
        " in the context of the given location: " + this.string());
    }
    return result;
  }

  public JzLocation getWorkspaceLocation() throws WvcmException {
    return getContextLocation(Kind.Workspace);
  }

  /**
   * Reports only kinds held in the context map: when this location itself has the requested kind
   * the answer is false, which is why hasComponentLocation checks kind() as well. A Null-kind
   * location, whose map is null, also gives false.
   */
  public boolean hasLocationKind(Kind kind) {
    // Return primitively if this location has the requested kind
    if(kind().equals(kind)) {
      return false;
    }
    
    Parts myParts = getParts();
    if(myParts == null) {
      return false;
    }
    Map<Kind, JzLocation> c = myParts.get_contextMap();
    return (c == null) ? false : c.containsKey(kind);
  }

  public boolean hasComponentLocation() {
    if (hasLocationKind(Kind.Component) || kind().equals(Kind.Component)) {
      return true;
    }
    return false;
  }

  public Kind kind() {
    return getParts().get_myKind();
  }

  @Override
  public String lastSegment() {

    // A location without a parent returns its display name, so RelativePathname "x" gives "x".
    if (this.parent() == null) {
      return getDisplayName();
    }

    String pathname;
    int lastIndexOf; 
    int startOfLastSegment;
    Parts parts = getParts();
    Kind kind = parts.get_myKind();
    String pathnameParentName = null;

    // Path kinds return the text after the last "/", or the whole info when there is none, so
    // Pathname /a/b gives b. Other kinds that have a parent, such as Baseline, match no case and
    // return null.
    switch (kind) {
      case FileSysPath :
      case Pathname:
      case RelativePathname: 
        pathname = parts.get_myInfo();
        lastIndexOf = pathname.lastIndexOf(PATHNAME_SEPERATOR_STRING);
        if (lastIndexOf < 0) {
          pathnameParentName = pathname;
        } else {
          startOfLastSegment = (lastIndexOf + PATHNAME_SEPERATOR_STRING.length());
          pathnameParentName = pathname.substring(startOfLastSegment);
        }
    }

    return pathnameParentName;
  }

  /**
   * Same value as getDisplayName.
   */
  public String name() {
    Parts parts = getParts();
    return parts.get_myInfo();
  }

  @Override
  public JzLocation parent() {
    Parts parts = getParts();
    Kind kind = parts.get_myKind();
    JzLocation result = null;

    try {

      // Every kind not listed here gives null, as does a WvcmException on the way. A missing
      // context entry still throws IllegalStateException from getContextLocation.
      switch (kind) {
        case Baseline :
          result = getComponentLocation();
          break;

        case BaselineControlledFolder :
          result = getWorkspaceLocation();
          break;

        case FileSysPath :
        case ControllableFolder :
        case Pathname:
        case RelativePathname:
        result = pathnameParent(parts);
      }
    }
    catch (WvcmException e) {
      result = null;
    }

    return result;
  }

  /**
   * Cuts the info at its last "/". A cut that leaves nothing, as for /a, gives root(); otherwise
   * the parent keeps the kind and the shared context map, so FileSysPath src/main gives
   * FileSysPath src.
   */
  public JzLocation pathnameParent(Parts parts) throws WvcmException {
    JzLocation result;
    String pathname = parts.get_myInfo();
    int lastIndexOf = pathname.lastIndexOf(PATHNAME_SEPERATOR_STRING);
    String parentPN;
    Parts parentParts;    
    
    result = null;
    
    Kind kind = parts.get_myKind();
    if (kind != Kind.ControllableFolder &&
        kind != Kind.FileSysPath &&
        kind != Kind.Pathname && kind != Kind.RelativePathname) {
      // serious error that should never happen. 
      throw new IllegalStateException(NLS.bind(
          "unexpected kind: ''{0}'', parts: ''{1}''", 
          kind.name(), parts.string()));
    }
    // With no "/", Pathname goes to root(), FileSysPath and ControllableFolder go to the folder
    // built from their context, and RelativePathname has no parent.
    if (lastIndexOf < 0) {
      // pathname does not have a parent. 
      
      switch (kind) {
      case Pathname:
        {
          result = root();
          break;
        }
      case FileSysPath:
        {
          result = createBcfLocation();
          break;
        }
      case RelativePathname:
        {
          result = null;
          break;
        }
      case ControllableFolder:
        {
          result = createBcfLocation();
          break;
       }
       default:
       {
       }
       
     }
    }
    else {
      parentPN = pathname.substring(0,lastIndexOf);
      
      if(parentPN.length() == 0) {
        result = root();
      } 
      else {
        parentParts = new Parts(kind, parentPN, parts.get_contextMap());
        result = create(parentParts);
      }
    }
    return result;
  }
  
  /**
   * The getters throw IllegalStateException when an entry is absent, so the null check is reached
   * only with both present.
   */
  private JzLocation createBcfLocation() throws WvcmException {
    JzLocation wsLoc = getWorkspaceLocation();
    JzLocation compLoc = getComponentLocation();     

    if((wsLoc != null) && (compLoc != null)) {
      return createBCFLoc(wsLoc, compLoc);
    }
    return null; 
  }
  
  /**
   * Goes through kind(), which parses the string first if needed.
   */
  private void requireKind(Kind expectedKind) {
    Kind kind = kind();
    if (!kind.equals(expectedKind)) {
      throw new IllegalArgumentException("Expected kind: " + expectedKind.toString() + " actual kind: "
        + kind.toString());
    }
  }

  /**
   * Synchronized so that concurrent first calls do not both parse. For non-cached kinds the string
   * is dropped after parsing, so string() rebuilds it and hashCode uses Parts. Needs a non-null
   * _string when no parts were given, or Parts throws IllegalArgumentException.
   */
  private synchronized Parts getParts() {
    if (_parts == null) {
      _parts = new Parts(_string);
      if(suppressStringCache(_parts.get_myKind())) {
        _string = null;
      }
    }
    return _parts;
  }

  @Override
  public String string() {
    // Read before getParts runs, so for a non-cached kind parsed from text the first call returns
    // that text, and later calls rebuild it from parts.
    String stringRep = _string;
    Parts parts = getParts();
    if(parts.get_myKind() == null) {
       throw new IllegalArgumentException("location has no kind");
    }
    if(stringRep == null) {
      stringRep = parts.string();
      if(!suppressStringCache(parts.get_myKind())){
        _string = stringRep;
      } 
    }
    return stringRep;
  }

  @Override
  public String toString() {
    return "(JzLocation: " + string() + ")";
  }

  @Override
  public int hashCode() {
    // Follows the same split as equals: non-cached kinds hash their Parts, cached kinds hash their
    // string.
    if(suppressStringCache(getParts().get_myKind())) {
      return getParts().hashCode();
    }
    return string().hashCode();
  }

  /*
   * Kinds whose string representation is rebuilt from the parts each time
   * instead of being cached in _string.
   */
  private static boolean suppressStringCache(Kind kind) {
    // A null kind counts as cached, so the constructor keeps any string it was given.
    if (kind == null) {
      return false;
    }
    switch (kind) {
      case ControllableFolder:
      case ControllableResource:
      case FileSysPath:
      case NewControllableFolder:
      case Pathname:
      case RelativePathname:
      case SymbolicLink:
      case Version:
      case VersionHistory:
        return true;
      default:
        return false;
    }
  }

  /**
   * Holds one location's own kind and info plus a map from kind to context location, so each kind
   * appears at most once in the context. Parsing text with an unknown first kind leaves the map
   * null.
   */
  private static class Parts {
    public Parts(Kind kind, String info) {
      this(kind, info, new HashMap());
    }

    public Parts(Kind kind, String info, Map<Kind, JzLocation> context) {
      _myKind = kind;
      _myInfo = info;
      _myContext = (context != null) ? context : new HashMap<Kind, JzLocation>();
    }

    public Parts(Parts parts) {
      // Copies kind and info but shares the same context map instance.
      this(parts._myKind, parts._myInfo, parts._myContext);
    }

    public Parts(Kind kind, String info, JzLocation context) {
      // Starts from an empty map and adds the given location under its own kind.
      this(kind, info);
      addContext(context);
    }

    public Parts(String locationString) {

      if(locationString == null) {
        throw new IllegalArgumentException("location string must not be null");
      }
      
      // For FileSysPath|src||Component|name:c||Workspace|ws this gives kind FileSysPath, info src
      // and two context entries, each a simple location with no context of its own. An entry
      // without "|" gets empty info rather than null.
      String[] segments = getSegments(locationString);

      // first element is the myKind and possibly myInfo
      String[] myInfo = getInfoStrings(segments[0]);

      String kindString = myInfo[0];
      Kind myKind = parseKind(kindString);
      // An unknown first kind does not fail: the Parts becomes Kind.Null, with the unrecognised
      // text as info and no context, so Foo|bar gives info Foo.
      if(myKind == null) {
        _myKind = Kind.Null;
        _myInfo = myInfo[0];
        _myContext = null;
        return;
      }
      String details = (myInfo.length > 1) ? myInfo[1] : EMPTY_STRING;

      _myKind = myKind;
      _myInfo = details;
      _myContext = new HashMap<Kind, JzLocation>();

      for (int i = 1; i < segments.length; i++) {
        String segment =  segments[i];
        String[] infoSegments = getSegments(segment);

        // first element is the kind and possibly info
        String[] segmentInfo = getInfoStrings(infoSegments[0]);
        Kind segmentKind = parseKind(segmentInfo[0]);
        String info = (segmentInfo.length > 1) ? segmentInfo[1] : EMPTY_STRING;
        Parts segmentParts = new Parts(segmentKind, info);

        JzLocation segmentLocation = JzLocation.create(segmentParts);

        addContext(segmentLocation);
      }
    }

    public String[] getInfoStrings(String segment) throws IllegalArgumentException {
      // Java drops trailing empty strings, so an entry made only of separators, such as "|",
      // splits to an empty array, which the length check rejects.
      String[] myInfo = segment.split(INFO_SEPARATOR_REGEX);
      if(myInfo.length < 1) {
        throw new IllegalArgumentException("Could not interpret location string (could not find kind): " + segment);
      }
      return myInfo;
    }

    public String[] getSegments(String locationString) throws IllegalArgumentException {
      // Text without a doubled separator still gives one element, so this fails only when every
      // piece is empty, as for "||".
      String[] segments = locationString.split(PARTS_SEPARATOR_REGEX);
      if(segments.length < 1) {
        throw new IllegalArgumentException("Could not interpret location string: " + locationString);
      }
      return segments;
    }

    public Kind get_myKind() {
      return _myKind;
    }

    public String get_myInfo() {
      return _myInfo;
    }

    @Override
    public String toString() {
      StringBuffer result = new StringBuffer("(contextParts ");
      result.append("myKind: ");
      result.append(_myKind.toString());
      result.append(".  myInfo: ");
      result.append(_myInfo);
      result.append(".  ");
      if(_myContext == null) {
        result.append("<null>");
      }
      else {
        result.append(_myContext.toString());
      }
      result.append(")");
      return result.toString();
    }

    /**
     * Writes "|" and the info unless the info is null, so empty info gives "Workspace|" and null
     * gives "Workspace". Context entries follow in kind-ordinal order, so the text does not depend
     * on the order they were added, and each entry is written through its own string(), context
     * included.
     */
    private String string() {
      StringBuffer result = new StringBuffer(get_myKind().toString());
      if(get_myInfo() != null) {
        result.append(INFO_SEPARATOR_STRING);
        result.append(get_myInfo());
      }
      if(_myContext != null) {
        /*
         * Sort on the kinds to get a repeatable string
         */
        Set<Kind> keySet = _myContext.keySet();
        ArrayList<Kind> keyList = new ArrayList<Kind>(keySet.size());
        keyList.addAll(keySet);
        Collections.sort(keyList);
        for (Iterator<Kind> keys = keyList.iterator(); keys.hasNext();) {
          Kind contextKind = keys.next();
          result.append(PARTS_SEPARATOR_STRING);
          result.append(_myContext.get(contextKind).string());
        }
      }
      return result.toString();
    }

    public void requireContext() {
      // Only Null-kind Parts parsed from unknown text have a null map.
      if(_myContext == null) {
        throw new IllegalArgumentException("Expected context parts.  actual contextParts is null");
      }
    }
    /*
     * If an entry already exists for the JzLocation's kind then the
     * newly registered one will replace the old.
     */
    public void addContext(JzLocation context) {
      // The key comes from kind(), which parses that location's string if it has not been parsed
      // yet.
      _myContext.put(context.kind(), context);
    }

    public Map<Kind, JzLocation> get_contextMap() {
      return _myContext;
    }

    public void requireKind(Kind expectedKind) {
      // Throws IllegalArgumentException naming both kinds when they differ.
      if(!_myKind.equals(expectedKind)) {
        throw new IllegalArgumentException("Expected kind: " + expectedKind.toString() + " actual kind: "
          + _myKind.toString());
      }

    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Parts)) {
        return false;
      }
      Parts other = (Parts)o;

      // Compare member-fields one at a time.
      if (_myKind != null) {
        if(!_myKind.equals(other._myKind)) {
          return false;
        }
      }
      else if(other._myKind != null) {
        return false;
      }
      if (_myInfo != null) {
        if (!_myInfo.equals(other._myInfo)) {
          return false;
        }
      }
      else if(other._myInfo != null) {
        return false;
      }
      if (_myContext != null) {
        // Map equality calls JzLocation.equals on each context location.
        if (!_myContext.equals(other._myContext))
          return false;
      }
      else if(other._myContext != null) {
        return false;
      }
      // All fields match, return true.
      return true;
    }

    @Override
    public int hashCode() {
      // Shifts the kind hash 4 bits and the info hash 2 bits before adding the map hash; null
      // fields add nothing, so equal fields always give equal sums.
      int hash = 0;
      if (_myKind != null) {
        hash += _myKind.hashCode()<< 4;
      }
      if (_myInfo != null) {
        hash += _myInfo.hashCode()<< 2;
      }
      if (_myContext != null) {
        hash += _myContext.hashCode();
      }

      return hash;
    }
    private Kind _myKind;
    private String _myInfo;
    private Map<Kind, JzLocation> _myContext;

  }
  private static final String EMPTY_STRING;
  static {
    // Info used when a parsed entry has no text after its kind, and by workspaceFolderList.
    EMPTY_STRING = new String();
  }
  /**
   * Unlike the kind strings below, each of which equals its constant's name, this maps Null to
   * EMPTY_STRING.
   */
  public static final String kindNullString = EMPTY_STRING;
  public static final String kindBaselineString = Kind.Baseline.toString();
  public static final String kindBaselineControlledFolderString = Kind.BaselineControlledFolder.toString();
  public static final String kindConfigurationString = Kind.Configuration.toString();
  public static final String kindChangeSetString = Kind.ChangeSet.toString();
  public static final String kindComponentString = Kind.Component.toString();
  public static final String kindControllableFolderString = Kind.ControllableFolder.toString();
  public static final String kindControllableResourceString = Kind.ControllableResource.toString();
  public static final String kindFileSysPathString = Kind.FileSysPath.toString();
  public static final String kindNewControllableFolderString = Kind.NewControllableFolder.toString();
  public static final String kindPathnameString = Kind.Pathname.toString();
  /**
   * Holds the name of RelativePathname.
   */
  public static final String kindRelativeRootString = Kind.RelativePathname.toString();
  public static final String kindRootString = Kind.Root.toString();
  public static final String kindRootVersionString = Kind.RootVersion.toString();
  public static final String kindStreamString = Kind.Stream.toString();
  public static final String kindSymbolicLink = Kind.SymbolicLink.toString();
  public static final String kindVersionString = Kind.Version.toString();
  public static final String kindVersionHistoryString = Kind.VersionHistory.toString();
  public static final String kindWorkItemString = Kind.WorkItem.toString();
  public static final String kindWorkspaceString = Kind.Workspace.toString();

  /**
   * Built from the bare info separator; its parts are parsed only when first used.
   */
  public static JzLocation _rootLoc = create(INFO_SEPARATOR_STRING);

  /*
   * Equivalent to the regular expression "\\|[^|]+"
   */
  public static String SepThenNonSepChars = INFO_SEPARATOR_REGEX + "[^" + INFO_SEPARATOR_STRING + "]+";

  /**
   * Requires this to be a Component; the result's info is the given URI and its only context entry
   * is this component.
   */
  public JzLocation createVersionHistoryLocation(String VersionHistoryUri)
    throws WvcmException {
    getParts().requireKind(Kind.Component);
    return createChildLocation(Kind.VersionHistory, VersionHistoryUri);
  }

  /**
   * Same shape as createVersionHistoryLocation, with kind Version.
   */
  public JzLocation createVersionLocation(String versionUri)
    throws WvcmException {
    getParts().requireKind(Kind.Component);
    return createChildLocation(Kind.Version, versionUri);
  }

  /**
   * RootVersion has null info and renders as RootVersion|| followed by the version history's own
   * text, including that history's component entry.
   */
  public JzLocation createRootVersionLocation() throws WvcmException {
    this.getParts().requireKind(Kind.VersionHistory);
    return createChildLocation(Kind.RootVersion, null);
  }

  /**
   * Null info, with this component as the only context entry.
   */
  public JzLocation createRootBaselineLocation() throws WvcmException {
    this.getParts().requireKind(Kind.Component);
    return createChildLocation(Kind.RootBaseline, null);
  }
  /**
   * Create a ControllableResource Location
   * @param versionableUri
   * @param workspaceLocation
   * @param componentLocation
   * @param kind
   */
  public static JzLocation createCrLoc(String versionableUri,
      JzLocation workspaceLocation, JzLocation componentLocation,
      Kind kind) {
    // The kind is not checked, so any kind, cached or not, can be built with this workspace and
    // component context.
    return createJoinedLocation(kind, versionableUri, workspaceLocation, componentLocation);
  }

  /**
   * Returns this for a VersionHistory, else the entry that createRootVersionLocation attached;
   * throws IllegalStateException if there is none.
   */
  public JzLocation getVersionHistoryLocation() throws WvcmException {
    return getContextLocation(Kind.VersionHistory);
  }
  
  public static JzLocation createSnapshotLocation(String displayName) {
    return createSimpleLocation(Kind.Snapshot, displayName);
  }


}
