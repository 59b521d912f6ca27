package com.ibm.team.git.web.model.internal;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Location;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ProcessAreaDTO;

public class Utils extends DojoObject {
  // message types
  public static final int TYPE_INFO = 0;
  public static final int TYPE_WARNING = 1;
  public static final int TYPE_ERROR = 2;
  public static final int TYPE_SERVER_ERROR = 3;

  private static final String NESTED_EXCEPTION_PROPERTY = "nestedException"; //$NON-NLS-1$

  /**
   * Wrap the TeamRepositoryExceptionData within a JSError.
   *
   * @param tre - teamRO exception that represents the cause
   */
  public static JSError wrapTREInJSError(TeamRepositoryExceptionData tre, int statusType) {
    assert (Undefined.isDefined(tre) && tre != null);
    JSError error = new JSError();
    // The original exception data stays on the error under this property so a handler can recover
    // it; only its message is copied onto the error itself.
    Properties.setProperty(error, NESTED_EXCEPTION_PROPERTY, tre);
    error.status = statusType;
    error.message = tre.message;
    return error;
  }

  /**
   * Compare two string values
   */
  public static boolean compareStrings(String val1, String val2) {
    // Null or undefined on either side yields false, so two nulls do not compare equal.
    if (Undefined.isDefined(val1) && val1 != null) {
      if (Undefined.isDefined(val2) && val2 != null) {
        if (val1 == val2) return true;
      }
    }
    return false;
  }

  /**
   * Get the boolean value for the input
   */
  public static boolean getBooleanValue(String value, boolean defaultValue) {
    if (Undefined.isDefined(value) && value != null) {
      // Any defined string other than "true", in any case, yields false; the default applies only
      // to null or undefined.
      if ("true" == value.toLowerCase()) return true; //$NON-NLS-1$
      else return false;
    }
    return defaultValue;
  }

  /**
   * Navigate to the specified url
   *
   * @param url - url to navigate to
   * @return boolean - true if navigated successfully otherwise false.
   */
  public static boolean navigateToUrl(String url) {
    // error scenario
    if (!Undefined.isDefined(url) || (url == null)) {
      return false;
    }

    // if we should veto, no-op -- returning false allows callers to know
    if (PlatformUI.getWorkbench().shouldVetoNavigation(url)) return false;

    // Follow the URL.
    BrowserEnvironment.window.location.href = url;
    return true;
  }

  /**
   * Fetch the information about a given ProcessAreaDTO including its child process areas
   */
  public static void fetchProcessAreaHierarchyAsFlastList(ProcessAreaDTO processAreaInfo,
                                                          JSArray<ProcessAreaDTO> processAreaArray,
                                                          JSArray depthArray, int depth) {
    // A null or undefined argument returns before anything is pushed, so a null child adds no
    // entry and the two output arrays stay the same length.
    if (!(Undefined.isDefined(processAreaInfo) && (processAreaInfo != null)) ||
            !(Undefined.isDefined(processAreaArray) && (processAreaArray != null)) ||
            !(Undefined.isDefined(depthArray) && (depthArray != null))) {
      return;
    }
    processAreaArray.push(processAreaInfo);
    // Entry i of depthArray is the depth of entry i of processAreaArray; root with two children
    // gives [root, c1, c2] and depths [0, 1, 1].
    depthArray.push(depth);

    ProcessAreaDTO[] children = processAreaInfo.children;
    if (!Undefined.isDefined(children) || (children == null)) {
      return;
    }
    // Children are visited after their parent and in array order, so the flat list is in
    // pre-order.
    for (ProcessAreaDTO child : processAreaInfo.children) {
      fetchProcessAreaHierarchyAsFlastList(child, processAreaArray, depthArray, depth + 1);
    }
  }

  /**
   * Return current project area for the context
   *
   * @return The context's project area, or null if there is none.
   */
  public static ProcessAreaDTO getCurrentProjectArea() {
    ProcessAreaDTO projectAreaDto = (ProcessAreaDTO) context.get();
    if (!Undefined.isDefined(projectAreaDto) || (projectAreaDto == null)) {
      return null;
    }
    return projectAreaDto;

  }

  /**
   * Check whether a given process area is a project area or not.
   */
  public static boolean isProjectArea(ProcessAreaDTO paDto) {
    if (!Undefined.isDefined(paDto) || (paDto == null)) {
      return false;
    }

    ProcessAreaDTO projectAreaDto = getCurrentProjectArea();
    // Only the context's current project area matches; any other project area or a team area
    // yields false.
    if (projectAreaDto.itemId == paDto.itemId) return true;
    return false;
  }

  /**
   * Get a process area from an itemId
   */
  public static ProcessAreaDTO getProcessAreaInfoFromItemId(ProcessAreaDTO paRoot, String itemId) {
    if ((!Undefined.isDefined(paRoot) || (paRoot == null)) || (!Undefined.isDefined(itemId) || (itemId == null))) return null;

    // Flatten the hierarchy below paRoot and search it for the itemId.
    JSArray<ProcessAreaDTO> processAreaHierarchyAsArray = JSArray.create();
    JSArray depthArray = JSArray.create();
    fetchProcessAreaHierarchyAsFlastList(paRoot, processAreaHierarchyAsArray, depthArray, 0);
    for (int ix = 0; ix < processAreaHierarchyAsArray.length; ix++) {
      ProcessAreaDTO paDto = processAreaHierarchyAsArray.get(ix);
      // The first match in pre-order wins, so paRoot itself is returned when its own itemId
      // matches.
      if (Undefined.isDefined(paDto) && (paDto != null) && Undefined.isDefined(paDto.itemId) && (paDto.itemId == itemId)) {
        return paDto;
      }
    }
    return null;
  }

  /**
   * Return the URL to the server.
   */
  public static String getServerUrl() {
    Location location = BrowserEnvironment.window.location;

    if ((location.port != JSConstants.UNDEFINED) && (location.port != null)) {
      return location.protocol + "//" + location.hostname + ":" + location.port; //$NON-NLS-1$ //$NON-NLS-2$ 
    } else {
      return location.protocol + "//" + location.hostname; //$NON-NLS-1$ 
    }

  }

  /**
   * Return the URL for the current project area.
   */
  public static String getCurrentProjectAreaUrl() {
    String paUrl = getServerUrl();
    paUrl += Ajax.contextRoot();

    final ProcessAreaDTO paDto = getCurrentProjectArea();
    // The name is passed through Html.escape before it becomes part of the path.
    paUrl += "/web/projects/" + Html.escape(paDto.name); //$NON-NLS-1$ 
    return paUrl;
  }

  /**
   * Return the URL for the specified PA.
   */
  public static String getProcessAreaEditorUrl(ProcessAreaDTO paDto) {
    if ((!Undefined.isDefined(paDto) || (paDto == null))) return null;

    String paEditorUrl = ""; //$NON-NLS-1$
    String serverUrl = getServerUrl();
    String contextRoot = Ajax.contextRoot();
    paEditorUrl = serverUrl + contextRoot;

    if (isProjectArea(paDto)) {
      paEditorUrl += "#action=com.ibm.team.process.editProjectArea&itemId=" + paDto.itemId; //$NON-NLS-1$ 
    } else {
      ProcessAreaDTO projectAreaDto = getCurrentProjectArea();
      // A team area editor also needs the itemId of the context's project area.
      paEditorUrl += "#action=com.ibm.team.process.editTeamArea&itemId=" + paDto.itemId + "&projectAreaItemId=" + projectAreaDto.itemId; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    return paEditorUrl;
  }


}
