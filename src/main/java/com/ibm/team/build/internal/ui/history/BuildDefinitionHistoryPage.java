/*
 * Shows the state history of a build definition. It accepts only build definitions as input and
 * loads their states from the repository the definition came from, using the shared chunked
 * loader. It supplies the property text, date labels and id that the compare action uses.
 */
package com.ibm.team.build.internal.ui.history;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildDefinitionHistoryPage extends AuditableHistoryPage {
    /**
     * The definition's id names the page; any other input gives an empty name.
     */
    public String getName() {
        Object input = getInput();
        if (input instanceof IBuildDefinition) {
            return ((IBuildDefinition)input).getId();
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public boolean isValidInput(Object object) {
        return object instanceof IBuildDefinition;
    }

    protected void computeHistory(Object element, AuditableHistoryPage.StateCollector collector, IProgressMonitor monitor) {
        if (element instanceof IBuildDefinition) {
            IBuildDefinition definition = (IBuildDefinition) element;
            // The repository the definition was loaded from supplies the item manager that fetches
            // its states.
            ITeamRepository repository = (ITeamRepository)definition.getOrigin();
            computeAuditableHistory(repository, definition, collector, monitor);
        }
    }

    @Override
    protected String getPropertiesAsText(Object element) {
        // Builds one name=value line for each property that allows generic editing; with
        // properties a=1 (allowed) and b=2 (not allowed) the result is a=1 plus a newline, and a
        // null list gives an empty string.
        IBuildDefinition definition = (IBuildDefinition)element;
        String propetiesText = ""; //$NON-NLS-1$
        List<IBuildProperty> properties = definition.getProperties();
        if(properties != null) {
            for(IBuildProperty property: properties) {
                if(property.isGenericEditAllowed()){
                    propetiesText += property.getName() + "=" + property.getValue() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
        }
        return propetiesText;
    }

    @Override
    protected String getCompareInputItemLabel(Object element) {
        // Uses the same date format and unknown-time fallback as the time column, so the compare
        // labels match the table rows.
        IBuildDefinition definition = (IBuildDefinition)element;
        Date modified= definition.modified();
        String dateString= modified != null
                ? TimeFormatHelper.getDateString(modified.getTime())
                : BuildUIHistoryMessages.AuditableHistoryLabelProvider_UNKNOWN_TIME;
        return dateString;
        
    }

    @Override
    protected String getInputID() {
        // Assumes the input is a build definition or null; with no input no id is returned and the
        // compare title has no prefix.
        IBuildDefinition definition= (IBuildDefinition)getInput();
        if (definition != null){
            return definition.getId();
        }
        return null;
    }
    
    
}
