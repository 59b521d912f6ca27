package com.ibm.team.jface.preview;

import java.util.HashMap;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * <code>IDomainAdapter</code> is the main interface for producing readable
 * content from domain objects. Calling the <code>generateContent</code>
 * method converts domain objects in readable text forms (normally HTML).
 */
public interface IDomainAdapter {

    /**
     * Constant for head entry: character encoding.
     */
    public static final String HEAD_ENTRY_CHARSET= "meta charset"; //$NON-NLS-1$

    /**
     * Constant for the domain adapter to indicate not to show a tooltip.
     */
    public static final String DO_NOT_SHOW_TOOLTIP= "__do--not__show//"; //$NON-NLS-1$

    /**
     * Generation can be customized by passing an object of this type to the <code>generate</code> method.
     */
    public static class Info {
        /**
         * Determines if the generation is for a tooltip.
         */
        public boolean isHoverTooltip;
        
        /**
         * Compared in equals together with the other flags.
         */
        public boolean isFocusTooltip;
        
        /**
         * Determines of the generated output is embeddable. I.e. there is no &lt html &gt&lt/html /&lt
         */
        public boolean isEmbeddeble;
        
        /**
         * Determines whether the layout of the generated output should be right to left.
         */
        boolean rightToLeft;
        
        /**
         * Two Info objects are equal only when all four flags match. Null or any other type gives
         * false.
         */
        public boolean equals(Object other) {
            if (other instanceof Info) {
                Info info= (Info)other;
                return this.isFocusTooltip == info.isFocusTooltip
                    && this.isHoverTooltip == info.isHoverTooltip
                    && this.rightToLeft == info.rightToLeft
                    && this.isEmbeddeble == info.isEmbeddeble;
            }
            return false;
        }
    }

    /**
     * Converts the passed <code>ISelection</code> to a one domain object that
     * can be used as the input object for the other methods of this adapter.
     */
    public Object convertToDomainObject(ISelection selection);

    /**
     * Converts domain objects to HTML.
     * 
     * @param headDefinitions definitions appearing in the HTML <code>head</code> tag
     * @param strBuffer buffer receiving the content of the <code>body</code> tag
     * @param subject object for conversion
     * @param info information for customizing generation
     */
    public void generateContentAsHTML(HashMap headDefinitions, StringBuffer strBuffer, Object subject, Info info);
    
    /**
     * Converts domain objects to a textual form.
     * 
     * @param subject Object for text conversion
     * @return Plain text for some kind of tooltip
     */
    public String generateContentAsText(Object subject);

    /**
     * Generates the title of the HTML.
     * 
     * @param subject object from which the title has to be generated
     * @return title string
     */
    public String generateTitle(Object subject);

    /**
     * Generates info of an inner job of an object. 
     * 
     * @param input to generate job info for,
     * @param info
     *            information for customizing generation
     * @return job/workflow info
     */
    public String generateJobInfo(Object input, Info info);
        
    /**
     * Marks <code>object</code> as read or unread.
     * 
     * @param input object which read state should be changed
     * @param newState new read state
     */
    public void markAsRead(Object input, int newState);
    
    /**
     * Returns the <code>IAction</code> to open the editor for the adapted
     * domain object.
     */
    public IAction getGotoInputAction();

}
