/*
 * Holds a ClearCase storage location, user ID and import-only flag. Equality and hash use the
 * storage location alone.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

public class CCInfo 
{
    protected final String m_stgLoc;
    private final String m_userId;
    protected final boolean m_importOnly;
    
    public CCInfo(String stgLoc, String userId, boolean importOnly)
    {
        // These checks only run when assertions are enabled.
        assert stgLoc != null;
        assert stgLoc.length() > 0;

        assert userId != null; 
        assert userId.length() > 0;

        m_stgLoc = stgLoc;
        m_userId = userId;
        m_importOnly = importOnly;
    }

    public final String getStgLoc()
    {
        return m_stgLoc;
    }
	public String getUserId() 
    {
        return m_userId;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof CCInfo))
        {
            return false;
        }
        
        CCInfo otherObj = (CCInfo)obj;
        // Two infos with the same storage location but different users compare equal.
        return  m_stgLoc.equals(otherObj.m_stgLoc);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // The result is 37 * 17 + stgLoc.hashCode(), which is 629 plus the location's hash.
        int nResult = 17;
        nResult = 37 * nResult + m_stgLoc.hashCode();
        return nResult;
    }
    public boolean getImportOnly() {
        return m_importOnly;
    }
}
