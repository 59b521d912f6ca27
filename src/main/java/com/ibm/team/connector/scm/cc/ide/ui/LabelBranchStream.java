package com.ibm.team.connector.scm.cc.ide.ui;

/**
 * Class that can be used to parse a string of the form "branch|label" and 
 * generate branch and label params.  The reverse can be used to generate 
 * a string that resembles the "branch|label" string
 */
public final class LabelBranchStream
{
    private final String m_label;
    private final String m_branch;
    private static final String BRANCH_LABEL_SEPARATOR = "|";  //$NON-NLS-1$
        
    /**
     * Constructor for the LabelBranchStream
     * @param stream the string representing a branch and a label seperated by the "|" character.   
     */
    public LabelBranchStream(String stream)
    {
        // With no "|" in the input, both fields become empty, so isValidLabelBranchStreamObject()
        // returns false. A null input throws NullPointerException from contains().
        if (!LabelBranchStream.isLabelBranchStreamType(stream))
        {
            m_label = InteropConstants.EMPTY_STRING;
            m_branch = InteropConstants.EMPTY_STRING;
        }
        else
        {
            // The split is at the first "|". The branch is the text before it and the label is
            // everything after it, later "|" characters included. For example, "main|REL1|b" gives
            // branch "main" and label "REL1|b", and "|" alone gives two empty strings.
            m_branch = stream.substring(0, LabelBranchStream.getLabelBranchSepLoc(stream));
            m_label = stream.substring(LabelBranchStream.getLabelBranchSepLoc(stream) + 1);  
        }
    }
    
    /**
     * Constructor for the LabelBranchStream
     * @param label the label for the stream
     * @param branch the branch for the stream.  
     */
    public LabelBranchStream(String label, String branch)
    {
        // Nulls become empty strings so that the equals() checks in isBranchPresent() and
        // isLabelPresent() never see null.
        this.m_label = ((label == null) ? 
                InteropConstants.EMPTY_STRING : 
            label);  
        this.m_branch = ((branch == null) ? 
                InteropConstants.EMPTY_STRING : 
            branch);
    }
    
    /**
     * Get the label param
     * @return the label param
     */
    public final String getLabel()
    {
        return this.m_label;
    }
    
    /**
     * Get the branch param
     * @return the branch param
     */
    public final String getBranch()
    {
        String retVal = this.m_branch;
        return retVal;
    }
    
    /**
     * @return true if there is a non-empty branch param in the LabelBranchStream. 
     * False otherwise. 
     */
    public boolean isBranchPresent()
    {
        return !this.m_branch.equals(InteropConstants.EMPTY_STRING);
    }
    
    /**
     * @return true if there is a non-empty label param in the LabelBranchStream. 
     * False otherwise. 
     */
    public boolean isLabelPresent()
    {
        return !this.m_label.equals(InteropConstants.EMPTY_STRING);
    }
    
    /**
     * @return true if there is a non-empty branch param in the LabelBranchStream. 
     * false otherwise. 
     */
    public final boolean isValidLabelBranchStreamObject()
    {
        // Only the branch decides validity, so an object with a branch and an empty label is
        // valid.
        return !this.m_branch.equals(InteropConstants.EMPTY_STRING);
    }
    
    /**
     * @return a LabelBranchStream created using the most recent values of
     * the branch and label params. 
     */
    public final String getLabelBranchStreamObject()
    {
        return LabelBranchStream.createLabelBranchStreamObject(this.m_label, this.m_branch);
    }
    
    /**
     * Creates a string of the form branchParam + LabelBranchStream.BRANCH_LABEL_SEPARATOR + labelParam
     * @param label the label param
     * @param branch the branch param
     * @return the string built by concatenating branch, the LabelBranchStream.BRANCH_LABEL_SEPARATOR and
     * label
     */
    public static String createLabelBranchStreamObject(String label, String branch)
    {
        // The output puts the branch first even though the parameters take the label first. Label
        // "L1" with branch "main" gives "main|L1". A null argument is appended as the text "null".
        StringBuilder retVal = new StringBuilder().append(branch).append(BRANCH_LABEL_SEPARATOR).append(label);
        return retVal.toString();
    }
    
    /**
     * Method to decide if the input string is of the LabelBranchSteam type
     * It checks for the existence of LabelBranchStream.BRANCH_LABEL_SEPARATOR
     * in the string
     * @param stream string to check for existence of LabelBranchStream.BRANCH_LABEL_SEPARATOR
     * @return true if the LabelBranchStream.BRANCH_LABEL_SEPARATOR is found in stream 
     */
    public static boolean isLabelBranchStreamType(String stream)
    {
        boolean retVal = false;
        if (stream.contains(BRANCH_LABEL_SEPARATOR))
            retVal = true;   
        return retVal;
    }
    
    /**
     * Finds the location of the LabelBranchStream.BRANCH_LABEL_SEPARATOR
     * @param stream to find the location of the LabelBranchStream.BRANCH_LABEL_SEPARATOR
     * @return the location, if found.  If not found -1 is returned. 
     */
    public static int getLabelBranchSepLoc(String stream)
    {
        return (stream.indexOf(BRANCH_LABEL_SEPARATOR));
    }
}
