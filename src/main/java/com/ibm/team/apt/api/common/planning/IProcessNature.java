package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.IUIItem;

/**
 * Classification of a project by process nature, used to define semantics of process artefacts, like iterations (lifetime and plannedfor fields at the moment).
 */
public interface IProcessNature extends IUIItem {

    /**
     * These are the key and values for getProperty. isTraditional corresponds to PROCESS_TYPE_KEY
     * mapping to PROCESS_TYPE_VALUE_TRADITIONAL; PROCESS_TYPE_VALUE_AGILE is the other value
     * defined here.
     */
    public static final String PROCESS_TYPE_KEY = "processType"; //$NON-NLS-1$
    public static final String PROCESS_TYPE_VALUE_TRADITIONAL = "traditional"; //$NON-NLS-1$
    public static final String PROCESS_TYPE_VALUE_AGILE = "agile"; //$NON-NLS-1$

    /**
     * @return label of this nature.
     */
    @Override
    public String getLabel();

    /**
     * Nature descriptions are simple key-value(s) pairs.
     * 
     * @return value for the given key, e.g. IProcessNature.PROCESS_TYPE_KEY
     */

    public String getProperty(String key);

    /**
     * A short cut method for retrieving this information from this nature, basically that the nature specifies that this the nature of the project is traditional.
     * 
     * @return true if the processType property says it is traditional, that is "processType" = "traditional"
     */
    public boolean isTraditional();
}
