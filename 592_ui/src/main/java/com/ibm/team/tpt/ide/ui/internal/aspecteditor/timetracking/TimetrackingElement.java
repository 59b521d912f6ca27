package com.ibm.team.tpt.ide.ui.internal.aspecteditor.timetracking;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.ModelElement;

import java.util.List;

/**
 * This class encapsulates all the information managed by this aspectEditor
 */
public class TimetrackingElement {

    /** The element id of the aspectEditor */
    public static final String ID = "com.ibm.team.tpt.timetracking"; //$NON-NLS-1$

    /**
     * Every constructor sets this to true again before any parsing.
     */
    private boolean fSyncTimetrackingValue = SYNC_TIMETRACKING_DEFAULT;

    private static final String ATTR_NAME = "syncTimeSpentWithTimeTracking"; 
    private static final String TIMETRACKING_SPECIFICATION = "timeTrackingSpecification"; 

    public static final boolean SYNC_TIMETRACKING_DEFAULT = true;

    public TimetrackingElement() {
    	fSyncTimetrackingValue = true;
    }

    /**
     * Constructor. Reads data directly from the provided data model element and uses it to define the initial state of this element
     * 
     * @param data
     */
    public TimetrackingElement(IProcessConfigurationData data) {
    	// With null data, sync stays on.
    	fSyncTimetrackingValue = true;
        if (data != null) {
            parseData(data.getElements());
        }
    }

    public TimetrackingElement(ModelElement data) {
    	fSyncTimetrackingValue = true;
        if (data != null) {
        	List<IProcessConfigurationElement> elements = data.getChildElements();
        	if (elements != null)
        		parseData(elements.toArray(new IProcessConfigurationElement[elements.size()]));
        }
    }

    /**
     * If several specification elements appear, the last one wins. Boolean.parseBoolean gives
     * false for null or any text but "true" (case ignored). A specification element without the
     * attribute therefore turns sync off.
     */
    private void parseData(IProcessConfigurationElement[] elements) {

        for (IProcessConfigurationElement element : elements) {
            if (TIMETRACKING_SPECIFICATION.equals(element.getName())) {
				String value = element.getAttribute(ATTR_NAME);
                fSyncTimetrackingValue = Boolean.parseBoolean(value);
            } 
        }
    }

 
    public boolean getTimespentSync() {
		return fSyncTimetrackingValue;
	}    
    
    public void setTimespentSync(boolean value) {
		this.fSyncTimetrackingValue = value;
	}

    /**
	 * Write the state of this element to the given memento
	 * 
	 * @param memento
	 */
    public void writeTo(IMemento memento) {
        // create the time tracking specification memento
        IMemento child = memento.createChild(TIMETRACKING_SPECIFICATION);
		// This is stored as "true" or "false", which parseData reads back unchanged.
		child.putString(ATTR_NAME, String.valueOf(fSyncTimetrackingValue));
	}
}
