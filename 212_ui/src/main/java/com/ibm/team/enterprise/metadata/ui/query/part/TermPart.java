/*
 * Shows a query term as a section whose title is the term's operator label. The section has a menu
 * to switch the operator, toolbar actions to add conditions and remove the term's children, and a
 * wrapping area with one condition part per attribute expression. createContent must run before
 * any update event, because update, refreshLayout and updateButtonEnablement use the section and
 * removeAction it creates. Working-copy change events then add, remove, clear or retitle parts.
 * fPartAssociations maps each shown expression, by reference, to its part so removal can find and
 * dispose it.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.query.common.AttributeExpression;
import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.ui.query.action.AddConditionsAction;
import com.ibm.team.enterprise.metadata.ui.query.action.ChangeTermOperatorAction;
import com.ibm.team.enterprise.metadata.ui.query.action.RemoveChildrenAction;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.ui.query.event.WorkingCopyChangeEvent;
import com.ibm.team.ui.editor.TeamFormPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

public class TermPart extends QueryEditorFormPart {

	/**
	 * Evaluated once, when the class loads, from SWT.getPlatform(); showPart reads it to decide
	 * whether to give the new part focus.
	 */
	private static boolean WORK_AROUND_32664 = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$

	/**
	 * Pairs an expression with the part that displays it; every lookup compares the expression by
	 * reference, never with equals.
	 */
	private static class PartAssociation {
		final Expression expression;
		final QueryEditorFormPart part;
		
		public PartAssociation(Expression e, QueryEditorFormPart p){
			this.expression = e;
			this.part= p;
		}
	}
	
	private final Term term;
	private CustomSection customSection;
	private Composite conditionComposite;
	private Action addConditionsAction;
	private Action removeAction;
	/**
	 * Kept in insertion order; lookups return the first entry whose expression is the same object,
	 * and addCondition does not check for an existing entry.
	 */
	private final List<PartAssociation> fPartAssociations = new ArrayList<PartAssociation>();

	public TermPart(final Term term) {
		this.term = term;
	}

	@Override
	protected void update(WorkingCopyChangeEvent event) {
		// Events that are not expression changes return here, so they also skip the enablement
		// refresh at the end.
		if (!event.isExpressionChangeEventType()) return;
		switch (event.getMetadataQueryChangeEventSubType()) {
		case TERM_CONDITION_ADDED :
			addCondition(event.getExpression());
			break;
		case TERM_CONDITION_REMOVED :
			removeCondition(event.getExpression());
			break;
		case TERM_OPERATOR_CHANGED :
			updateOperator();
			break;
		case TERM_CLEARED :
			removeAllConditions();
			break;
		// Other subtypes touch no parts but still fall through to the enablement refresh below.
		default:
		}
		this.updateButtonEnablement();
	}

	/**
	 * @see {@link Term#getOperator()}
	 */
	private void updateOperator() {
		// Called from createContent and on TERM_OPERATOR_CHANGED; the operator label becomes the
		// section title and its description the menu label, so customSection must already exist.
		final Term.Operator operator = term.getOperator();
		setOperatorLabel(operator.getLabel(), operator.getDescription());
	}

	private void setOperatorLabel(final String label, final String description) {
		this.getCustomSection().setTitle(label);
		this.getCustomSection().setMenuLabel(description);
	}

	@Override
	public void createContent(final Composite parent) {

		// The site's toolkit must be a QueryEditorToolkit, otherwise this cast throws
		// ClassCastException.
		final QueryEditorToolkit toolkit = (QueryEditorToolkit) this.getSite().getToolkit();

		GridLayoutFactory.fillDefaults().applyTo(parent);
		this.customSection = toolkit.createCustomSection(parent, 0);

		GridDataFactory.fillDefaults().grab(true , true).applyTo(this.customSection);
		GridLayoutFactory.fillDefaults().applyTo(this.customSection.getClientComposite());

		// Conditions get their own composite with WrapLayout and 10-pixel gaps both ways, so
		// condition sections flow left to right and wrap into new rows as the width shrinks.
		conditionComposite = toolkit.createComposite(this.customSection.getClientComposite());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(conditionComposite);

		WrapLayout wrapLayout = new WrapLayout();
		wrapLayout.setSpacing(10, 10);
		this.conditionComposite.setLayout(wrapLayout);

		// Order matters: updateOperator needs customSection, and updateButtonEnablement needs the
		// removeAction that installToolbar creates; calling it before installToolbar would throw
		// NullPointerException.
		installOperatorMenu();
		installToolbar();
		updateOperator();

		createConditionSections();
		updateButtonEnablement();
	}

	private void installOperatorMenu() {

		IMenuManager operatorMenu = customSection.getMenuManager();

		// The menu offers two operators, GROUP and ALTERNATIVE, each bound to this term.
		operatorMenu.add(new ChangeTermOperatorAction(this.term, Term.Operator.GROUP));

		operatorMenu.add(new ChangeTermOperatorAction(this.term, Term.Operator.ALTERNATIVE));

		operatorMenu.update(true);
	}

	private void installToolbar() {

		removeAction = new RemoveChildrenAction(this.term);

		IToolBarManager toolbar = customSection.getToolBarManager();
		toolbar.add(removeAction);

		installAddConditionAction();

		toolbar.update(true);
	}

	private void installAddConditionAction() {
		final QueryEditorInput input = this.getInput();
		// The add action is created at most once, and only when an input is set and the section
		// exists; without an input the toolbar holds just the remove action.
		if (input != null  && this.customSection != null && this.addConditionsAction == null) {
			this.addConditionsAction = new AddConditionsAction(this.customSection.getShell(), this.term);
			this.customSection.getToolBarManager().add(this.addConditionsAction);
		}
	}

	private void createConditionSections() {
		// Builds parts for the expressions the term already has; addCondition skips any that are
		// not AttributeExpression.
		for (Expression e  : this.term.getExpressions()) {
			this.addCondition(e);
		}
	}

	private void addCondition(final Expression condition) {
		// Other expression kinds get no part and no association, so a later remove event for them
		// finds nothing and changes nothing.
		if (condition instanceof AttributeExpression) {
			addSingleCondition((AttributeExpression) condition);
		}
	}

	private void addSingleCondition(final AttributeExpression expression) {
		final ConditionPart part = new ConditionPart(expression);
		showPart(part);
	}

	/**
	 * The part gets site and input before createContent, then is placed, registered and laid out;
	 * the new section is first created as the last child of conditionComposite.
	 */
	private void showPart(final AbstractConditionPart part) {
		part.init(this.getSite());
		part.setInput(this.getInput());
		part.createContent(this.conditionComposite);
		// findPredecessor looks up the part already registered for this same expression; if there
		// is one, the new section is moved directly below that part's section, otherwise it stays
		// last.
		final QueryEditorFormPart predecessor = this.findPredecessor(part.getExpression());
		final Control control = this.getControl(predecessor);
		if (control != null) {
			part.getCustomSection().moveBelow(control);
		}
		// Registered only after positioning, so the lookup above cannot return the new part
		// itself.
		this.associatePart(part.getExpression(), part);
		this.refreshLayout();
		// Focus is not set on GTK.
		if (!WORK_AROUND_32664 ) {
			part.setFocus();
		}
	}

	private void associatePart(final Expression expression, final QueryEditorFormPart part) {
		this.fPartAssociations.add(new PartAssociation(expression, part));
	}

	private QueryEditorFormPart getAssociatedPart(final Expression expression) {
		for (PartAssociation association : this.fPartAssociations) {
			if (association.expression == expression) {
				return association.part;
			}
		}
		return null;
	}

	/**
	 * Removes only the first matching entry, and returns straight away so the loop never continues
	 * over the list it just changed.
	 */
	private QueryEditorFormPart disassociatePart(final Expression expression) {
		for (PartAssociation association : this.fPartAssociations) {
			if (association.expression == expression) {
				this.fPartAssociations.remove(association);
				return association.part;
			}
		}
		return null;
	}

	private QueryEditorFormPart findPredecessor(final Expression expression) {
		return this.getAssociatedPart(expression);
	}

	private void removeCondition(final Expression condition) {
		// A null result, meaning no part is registered for the expression, leaves the layout
		// untouched.
		final TeamFormPart part = this.disassociatePart(condition);
		if (part != null) {
			part.dispose();
			this.refreshLayout();
		}
	}

	private void removeAllConditions() {
		// Every part is disposed first and the list is cleared afterwards, so the list is not
		// modified while it is being iterated.
		for (PartAssociation a : this.fPartAssociations) {
			a.part.dispose();
		}
		this.fPartAssociations.clear();
		this.refreshLayout();
	}

	/**
	 * Reflows the nearest enclosing SharedScrolledComposite so its scroll extent follows the new
	 * content; without one, only this section is laid out again.
	 */
	private void refreshLayout() {
		final SharedScrolledComposite form = this.getScrolledComposite();
		if (form != null) {
			form.reflow(true);
			form.layout(true, true);
		} else {
			this.customSection.layout(true, true);
		}
	}

	/**
	 * Walks up the parents from the section and returns the nearest SharedScrolledComposite, or
	 * null when the top of the chain has none.
	 */
	private SharedScrolledComposite getScrolledComposite() {
		Composite parent = this.customSection.getParent();
		while (parent != null) {
			if (parent instanceof SharedScrolledComposite) {
				return (SharedScrolledComposite) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	private void updateButtonEnablement() {
		// For example, a term with zero expressions disables the remove action; adding one enables
		// it on the next expression event.
		this.removeAction.setEnabled(!this.term.getExpressions().isEmpty());
	}


	CustomSection getCustomSection() {
		return this.customSection;
	}

	@Override
	public void dispose() {
		super.dispose();
		this.fPartAssociations.clear();
		// Requires createContent to have run, since customSection is null before that.
		this.customSection.dispose();
	}

	/**
	 * Returns the section of a condition or term part and null for any other part, including null;
	 * showPart treats null as "leave the new section where it is".
	 */
	private CustomSection getControl(final QueryEditorFormPart part) {
		if (part instanceof ConditionPart) {
			return ((ConditionPart)part).getCustomSection();
		} else if (part instanceof TermPart) {
			return ((TermPart) part).getCustomSection();
		}
		return null;
	}
}
