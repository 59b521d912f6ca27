package com.ibm.team.process.internal.ide.ui.extension;

/**
 * This interface gives access to the registered process extensions.
 */
public interface IProcessExtensionRegistry {

    /**
     * Returns an array with all configuration point extensions.
     * 
     * @return an array of configuration point extensions
     */
    IConfigurationPointExtension[] getConfigurationPoints();
    
    /**
     * Returns an array with all the defined categories that can contain configuration points
     * 
     * @return an array of category extensions
     */
    CategoryExtension[] getConfigurationPointCategories();

    /**
     * Returns an array with all participant extensions.
     * 
     * @return an array of participant extensions
     */
    IParticipantExtension[] getParticipantExtensions();

    /**
     * Returns an array with all advisor extensions.
     * 
     * @return an array of advisor extensions
     */
    IAdvisorExtension[] getAdvisorExtensions();
    
    /**
     * Returns an array with all event handler extensions.
     * 
     * @return an array of event handler extensions
     */
    IEventHandlerExtension[] getEventHandlerExtensions();
    
    /**
     * Returns an array with all process extensions.
     * 
     * @return an array of process extensions
     */
    IProcessExtension[] getProcessExtensions();
    
    /**
     * Computes the schema location information. If this has not yet been computed the method
     * returns <code>null</code> and the listener will be invoked at a later point in time
     * when the information is available.
     * 
     * @param listener the listener
     * @return a string containing the schema location information or <code>null</code> if not
     * ready
     */
    public String computeSchemaLocationInformation(final SchemaLocationInformationListener listener);

    /**
     * Callback for computeSchemaLocationInformation when the information was not ready at the time
     * of the call.
     */
    public interface SchemaLocationInformationListener {
        /**
         * Called once the information exists. The listener should then call
         * computeSchemaLocationInformation again to obtain it.
         */
        public void informationAvailable();
    }
}
