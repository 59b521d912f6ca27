/*
 * Holds one name/value pair shown as a row of the init args table, and records whether its value
 * has been edited through setNewValue.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties.initargs;

/**
 * InitArgsRow class is intended to encapsulate a row in the initargs table
 *
 */
public class InitArgsRow
{
    private static final String INIT_ARGS_SEGMENT_SEPARATOR = "."; //$NON-NLS-1$
    private String m_name;
    private String m_value;
    private boolean m_bValueChanged;

    public InitArgsRow(String name, String value)
    {
        m_name = name;
        m_value = value;
        m_bValueChanged = false;
    }
    
    public String getName()
    {
        return m_name;
    }
    
    public String getFriendlyName()
    {
        String retStr = m_name;
        // The text after the last dot is the display name: "a.b.c" gives 3, so "c" is returned.
        // With no dot (-1) or a leading dot (0), the full name is kept.
        int nLastSegIndex = m_name.lastIndexOf(INIT_ARGS_SEGMENT_SEPARATOR);
        if ((nLastSegIndex > 0) && (nLastSegIndex < m_name.length()))
        {
            retStr = m_name.substring(nLastSegIndex + 1);
        }
        return retStr;
    }

    public String getValue()
    {
        return m_value;
    }

    /**
     * property must be an InitArgsColumns constant name, and any other name is ignored. Only a
     * value edit sets the changed flag; renaming does not.
     */
    public void setNewValue(String property, String newVal)
    {
        if (property.equals(InitArgsTableColumns.InitArgsColumns.INIT_ARG_NAME.name()))
        {
            m_name = newVal;
        }
        
        if (property.equals(InitArgsTableColumns.InitArgsColumns.INIT_ARG_VALUE.name()))
        {
            m_value = newVal;
            m_bValueChanged = true;
        }
    }

    public boolean hasValueChanged()
    {
        return m_bValueChanged;
    }
}
