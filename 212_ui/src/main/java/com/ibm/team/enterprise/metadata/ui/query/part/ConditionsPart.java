/*
 * A form part that shows the query's condition tree inside a single page of a page book.
 * createContent builds the page book and its one CONDITIONS page, and it must run before setInput,
 * which uses that page book. Each setInput with a QueryEditorInput throws away any earlier
 * TermPart. It then builds a new one rooted at the statement's top term and shows the page. Input
 * of any other type is ignored.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.query.common.Term;
import com.ibm.team.enterprise.metadata.ui.query.control.PageBookControl;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ConditionsPart extends TeamFormPart {
	public static final String PART_ID = "com.ibm.team.enterprise.metadata.ui.query.part.conditions"; //$NON-NLS-1$
	
	/**
	 * Pages of the conditions page book
	 */
	private enum Pages {
		CONDITIONS
	}
	/**
	 * Set only by setInput; getRoot reads the statement from it.
	 */
	private QueryEditorInput input;
	private TermPart termPart;
	private PageBookControl pageBook;
	
	public ConditionsPart() {
	}
	public void setInput(Object input) {
		if (input instanceof QueryEditorInput) {
			this.input = (QueryEditorInput)input;
			createConditionContent(pageBook.getPage(Pages.CONDITIONS));
			pageBook.showPage(Pages.CONDITIONS);
		}
	}
	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);
		pageBook = new PageBookControl(parent, SWT.NONE);
		getSite().getToolkit().adapt(pageBook.getPageBook());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(pageBook.getPageBook());
		pageBook.createPage(Pages.CONDITIONS);
	}
	private void createConditionContent(Composite conditionPage) {
		if (termPart != null) {
			// Disposing the previous term part keeps repeated setInput calls from leaving stale
			// content on the page.
			termPart.dispose();
		}
		termPart = new TermPart(getRoot());
		// The term part is given the site and input before it creates its widgets on the page.
		termPart.init(getSite());
		termPart.setInput(input);
		termPart.createContent(conditionPage);
	}
	public boolean stretchHorizontally() {
		return true;
	}
	public boolean stretchVertically() {
		return true;
	}
	private Term getRoot() {
		return input.getStatement().getTerm();
	}
}
