package com.ibm.team.links.rcp.ui;

import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Content provider for the {@code LinksViewer}. Besides the methods of
 * {@code IStructuredContentProvider} it supplies the root items, the link
 * types to follow, and resolves the items shown in the diagram.
 */
public interface ILinksViewerContentProvider extends IStructuredContentProvider {
    /**
     * Returns the item handles of all link origins in the model.
     *
     * @return The item handles of the link origins.
     */
    public IItemHandle[] getOriginItemHandles();
    
    /**
     * Returns the defined link types of the model.
     * 
     * @return The LinkType instances.
     * @see LinkType
     */
    public LinkType[] getLinkTypes();
    
    /**
     * Called by the viewer to resolve the item handles of all
     * unique node elements in the diagram.
     * 
     * @param unresolvedItemHandles The item handles to resolve.
     */
    public void resolve(IItemHandle[] unresolvedItemHandles);
    
    /**
     * A link type as shown by the LinksViewer: its identifier,
     * display name, color and whether it is visible.
     */
    public static class LinkType {
        /**
         * Fields are set only by the constructor, so a change in visibility needs new LinkType
         * instances from getLinkTypes.
         */
        private String fIdentifier;
        private String fDisplayName;
        private Color fColor;
        private boolean fIsVisible;
        
        /**
         * Constructor for LinkType.
         * 
         * @param identifier The identifier that maps to the link type in the model.
         * @param displayName The displayable name of the relationship.
         * @param color The color of the connection elements.
         * @param isVisible Indicates the filter-status of this relationship.
         */
        public LinkType(String identifier, String displayName, Color color, boolean isVisible) {
            // Values are stored as given, without checks; the color is used for the connectors of
            // this link type.
            fIdentifier = identifier;
            fDisplayName = displayName;
            fColor = color;
            fIsVisible = isVisible;
        }
        
        /**
         * Returns the displayable name of the relationship type.
         * 
         * @return A displayable name that represents the relationship.
         */
        public String getDisplayName() {
            return fDisplayName;
        }
        
        /**
         * Returns the identifier of the link type. This is the value
         * that is searched for with the ILinkManager.
         * 
         * @return A link type identifier.
         */
        public String getIdentifier() {
            // LinksViewer uses this value both as the lookup key of the legend and as the link
            // identifier in link queries.
            return fIdentifier;
        }
        
        /**
         * Returns the color of the relationship, used for the
         * connectors corresponding to this relationship.
         * 
         * @return A color.
         */
        public Color getColor() {
            return fColor;
        }
        
        /**
         * Returns the filter status of this relationship.
         * 
         * @return Whether connections of this type are shown.
         */
        public boolean isVisible() {
            // Read when the filtered diagram is built; a false value on any link type makes the
            // viewer show the filtered copy.
            return fIsVisible;
        }
    }

    
}
