package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.ui.query.action.AddConditionsAction;
import com.ibm.team.enterprise.metadata.ui.query.action.RemoveConditionAction;
import com.ibm.team.enterprise.metadata.ui.query.control.IConditionControlSite;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorToolkit;
import com.ibm.team.jface.GradientUtilities;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 *	Base class for parts that provide content to show conditions.
 */
public abstract class AbstractConditionPart extends QueryEditorFormPart implements
		IConditionControlSite {

	/**
	 * Stays null until createContent runs. The toolbar, status text, menu manager and dispose all
	 * go through it, so calling those earlier throws a NullPointerException.
	 */
	private CustomSection customSection;

	public void createContent(Composite parent) {

		QueryEditorToolkit toolkit = (QueryEditorToolkit) getToolkit();
		customSection = toolkit.createCustomSection(parent, 2);
		customSection.setTitle(getPartTitle());

		FormColors colors = getToolkit().getColors();
		GradientUtilities.setVerticalGradient(customSection,
				colors.getColor("org.eclipse.ui.forms.H_GRADIENT_END"),
				colors.getColor("org.eclipse.ui.forms.H_GRADIENT_START"));

		createPartContent(customSection.getClientComposite());
		// Toolbar actions are added only after the subclass has built its content. The remove
		// action is added before the add action.
		installToolbarActions();
	}

	/**
	 * Installs the action to be used by this part.
	 */
	private void installToolbarActions() {
		getToolBarManager().add(new RemoveConditionAction(getExpression()));
		getToolBarManager().add(
				new AddConditionsAction(customSection.getShell(),
									 	getExpression().getParent()));
		// The false argument asks the manager to rebuild only if its contents changed. That is the
		// case here, because two items were just added.
		getToolBarManager().update(false);
	}

	/**
	 * @see com.ibm.team.enterprise.metadata.ui.query.control.IConditionControlSite#stretchHorizontally()
	 */
	public boolean stretchHorizontally() {
		return true;
	}

	/**
	 * @see com.ibm.team.enterprise.metadata.ui.query.control.IConditionControlSite#stretchVertically()
	 */
	public boolean stretchVertically() {
		return true;
	}

	/**
	 * @see com.ibm.team.enterprise.metadata.ui.query.control.IConditionControlSite#getToolBarManager()
	 */
	public IToolBarManager getToolBarManager() {
		return getCustomSection().getToolBarManager();
	}

	/**
	 * @see com.ibm.team.enterprise.metadata.ui.query.control.IConditionControlSite#getToolkit()
	 */
	public FormToolkit getToolkit() {
		return getSite().getToolkit();
	}

	/**
	 * @see com.ibm.team.enterprise.metadata.ui.query.control.IConditionControlSite#showStatusText(java.lang.String)
	 */
	public void showStatusText(String text) {
		getCustomSection().setStatusText("status", text);
	}

	/**
	 * Returns the menu manager.
	 *
	 * @return IMenuManager
	 */
	protected IMenuManager getMenuManager() {
		return getCustomSection().getMenuManager();
	}

	/**
	 * Returns the custom section of this condition part.
	 *
	 * @return CustomSection
	 */
	protected CustomSection getCustomSection() {
		return customSection;
	}

	/**
	 * Disposes of this part and its custom section.
	 */
	public void dispose() {
		// The section is disposed after the superclass. createContent must have run first, or
		// getCustomSection() returns null here.
		super.dispose();
		getCustomSection().dispose();
	}

	/**
	 * Returns the expression that is being displayed on this part.
	 *
	 * @return The expression.
	 */
	protected abstract Expression getExpression();

	/**
	 * Creates the content of the part.
	 *
	 * @param parent The parent container within which to create the content.
	 */
	protected abstract void createPartContent(Composite parent);

	/**
	 * Returns the part's title.
	 *
	 * @return The title.
	 */
	protected abstract String getPartTitle();

}
