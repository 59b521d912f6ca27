package com.ibm.team.enterprise.build.ui.editors.buildmap;

public interface IParserOutputNode extends Cloneable
{
    /**
     * Returns the text of the column at index
     * @param index
     * @return
     */
    public String getColumnText(int index);
    /**
     * Row of the parser outputs tree. getColumnText may return null for columns a row does not
     * fill.
     */
    public void setParentNode(ParserOutputNode parentNode);

}
