package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.rcp.core.compare.AbstractExternalCompareTool;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * A simple class that allows other programs to query the framework for all the external tools that
 * have registered themselves with RTC and that can be used within Eclipse.
 * 
 */
public class ExternalCompareToolManager {

    public static final String EXTERNAL_COMPARE_TOOL_EXTENSION_POINT_ID = "com.ibm.team.filesystem.rcp.core.externalCompareTool"; //$NON-NLS-1$

    /**
     * Set during static init. It stays null if no loaded tool is a CompareToolCustom. If several
     * are loaded, the last one accepted wins.
     */
    private static CompareToolCustom fCustomExternalTool;
    /**
     * Never null after class init: it starts empty and is replaced only when the extension point
     * exists.
     */
    private static IExternalCompareTool[] fExternalTools = null;
    private static final IExternalCompareTool[] EMPTY_EXTERNAL_TOOLS = new IExternalCompareTool[0];
    static {
        fExternalTools = EMPTY_EXTERNAL_TOOLS;
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(EXTERNAL_COMPARE_TOOL_EXTENSION_POINT_ID);
        if (extensionPoint != null) {
            /* Get all of the external tools defined in the Extension Point */
            Map<String, AbstractExternalCompareTool> allTools = new HashMap<String, AbstractExternalCompareTool>();
            IExtension[] extensions = extensionPoint.getExtensions();
            for (int i = 0, max = extensions.length; i < max; i++) {
                IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
                for (int j = 0; j < configElements.length; j++) {
                    try {
                        // Each element's "class" attribute is instantiated. Objects that are not
                        // an AbstractExternalCompareTool are dropped without a log entry.
                        Object execExt = configElements[j].createExecutableExtension("class"); //$NON-NLS-1$
                        if (execExt instanceof AbstractExternalCompareTool) {
                            AbstractExternalCompareTool compareTool = (AbstractExternalCompareTool) execExt;
                            // Names must be unique. The first tool loaded under a name is kept.
                            // Later ones are logged as a warning and ignored, and cannot become
                            // the custom tool.
                            if (allTools.containsKey(compareTool.getName())) {
                                StatusUtil.log("com.ibm.team.filesystem.client", IStatus.WARNING, NLS.bind( //$NON-NLS-1$
                                        Messages.ExternalCompareToolManager_DUPLICATE_EXTERNAL_COMPARE_TOOL, compareTool.getName(), EXTERNAL_COMPARE_TOOL_EXTENSION_POINT_ID));
                            } else {
                                allTools.put(compareTool.getName(), compareTool);
                                if (compareTool instanceof CompareToolCustom) {
                                    fCustomExternalTool = (CompareToolCustom) execExt;
                                }
                            }
                        }
                    } catch (CoreException e) {
                        // A tool that fails to load is logged and skipped, so the remaining tools
                        // still load.
                        StatusUtil.log("com.ibm.team.filesystem.client", NLS.bind(Messages.ExternalCompareToolManager_MISSING_OR_ILLEGAL_ATTRIBUTE, EXTERNAL_COMPARE_TOOL_EXTENSION_POINT_ID), e); //$NON-NLS-1$
                    }
                }
            }
            // The array order follows HashMap iteration and is unspecified. Use
            // getExternalCompareToolsMap for a list sorted by name.
            fExternalTools = allTools.values().toArray(new AbstractExternalCompareTool[allTools.size()]);
        }
    }

    /**
     * Get the custom external compare tool.
     * 
     * @return the IExternalCompareTool for the Custom Tool or <code>null</code> if there was none.
     */
    public static IExternalCompareTool getCustomTool() {
        return fCustomExternalTool;
    }

    /**
     * Get all of the external compare tools available. This is dynamically loaded from the
     * com.ibm.team.filesystem.rcp.core.externalCompareTool Extension Point
     * 
     * @return the external compare tools including the Custom tool as an <code>ArrayList</code>
     */
    public static ArrayList<IExternalCompareTool> getExternalCompareToolsArrayList() {
        // Returns a copy, so callers can change the list without touching the shared array.
        return new ArrayList<IExternalCompareTool>(Arrays.asList(fExternalTools));
    }

    /**
     * Get all of the external compare tools available. This is dynamically loaded from the
     * com.ibm.team.filesystem.rcp.core.externalCompareTool Extension Point
     * 
     * @return the external compare tools including the Custom tool as <code>IExternalCompareTool[]</code>
     */
    public static IExternalCompareTool[] getExternalCompareToolsArray() {
        // Returns the shared array itself, so writing into it changes what every caller sees.
        return fExternalTools;
    }

    /**
     * Get all of the external compare tools available. This is dynamically loaded from the
     * com.ibm.team.filesystem.rcp.core.externalCompareTool Extension Point
     * 
     * @return the external compare tools including the Custom tool as a <code>Map<String, IExternalCompareTool></code>
     */
    public static Map<String, IExternalCompareTool> getExternalCompareToolsMap() {
        /* Create the sorted tool list */
        TreeMap<String, IExternalCompareTool> externalToolsMap = new TreeMap<String, IExternalCompareTool>();
        // The TreeMap sorts by name. Names are unique after loading, so no entry is overwritten.
        for (int i = 0; i < fExternalTools.length; i++) {
            externalToolsMap.put(fExternalTools[i].getName(), fExternalTools[i]);
        }

        return externalToolsMap;
    }

    /*****************************************************
     * External Compare Tool name types
     *****************************************************/
    /**
     * Retrieve an external compare tool with a matching name, <code>null</code> if none.
     * 
     * @param toolName
     *            The name of the desired tool
     * @return the tool, or null
     */
    public static IExternalCompareTool getToolByName(String toolName) {
        // toolName must not be null, or equals throws a NullPointerException. The match is exact
        // and case-sensitive.
        for (int i = 0; i < fExternalTools.length; i++) {
            if (toolName.equals(fExternalTools[i].getName())) {
                return fExternalTools[i];
            }
        }
        return null;
    }

    /**
     * Get the name of the custom tool
     * 
     * @return the name of the custom tool.
     */
    public static String getCustomToolName() {
        // This is a fixed localized label and is not read from fCustomExternalTool.
        return Messages.ExternalCompareToolManager_CONTENT_ASSIST_LABELS_8;
    }
}
