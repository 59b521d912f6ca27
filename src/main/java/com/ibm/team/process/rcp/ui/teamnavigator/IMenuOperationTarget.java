package com.ibm.team.process.rcp.ui.teamnavigator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Category.open adapts elements to this type to run OPEN. Operations are identified by string ids.
 */
public interface IMenuOperationTarget
{

    public static final String RENAME = "jazz.rename";          //$NON-NLS-1$
    /**
     * Delete, properties and refresh reuse the workbench action ids, while rename and open use ids
     * of their own.
     */
    public static final String DELETE = ActionFactory.DELETE.getId();
    public static final String OPEN = "jazz.open";          //$NON-NLS-1$
    public static final String PROPERTIES = ActionFactory.PROPERTIES.getId();
    public static final String REFRESH = ActionFactory.REFRESH.getId();

    /**
     * Holds each id above once; a new id should be added here as well.
     */
    public static final String[] ALL_TYPES = new String[] { RENAME, DELETE, OPEN, PROPERTIES, REFRESH };

    /**
     * Return whether an action with the given id is available
     * for the current selection
     *
     * @param id The id of the action
     * @param aSelection The selection
     * @return
     */
    public boolean canDoOperation(String id, IStructuredSelection aSelection);

    /**
     * Runs the action with the given id.
     *
     * @param id The id of the action
     * @param site The site to use.
     * @param aSelection The selection
     */
    public void doOperation(String id, IWorkbenchSite site, IStructuredSelection aSelection);

    /**
     * Returns the description or label for the operation's menu item.
     *
     * @param id The id of the action
     */
    public String getLabel(String id);
}
