package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.quickquery.IQuickQueryExpression;

/**
 * Base implementation of all query participants.
 */
public abstract class AbstractQuickQueryParticipant implements IQuickQueryParticipant {

	private final QuickQueryMode fMode;
	protected final PlanViewModel fViewModel;
	/**
	 * fExpression stays null and fEnabled false until their setters are called.
	 */
	protected IQuickQueryExpression fExpression;
	protected boolean fEnabled;
	protected boolean fIsInstalled;

	/**
	 * @param mode
	 *            the participant's query mode
	 * @param viewModel
	 *            the context view model
	 */
	public AbstractQuickQueryParticipant(QuickQueryMode mode, PlanViewModel viewModel) {
		fMode = mode;
		fViewModel = viewModel;
		fIsInstalled = false;
	}

	@Override
	public QuickQueryMode getMode() {
		return fMode;
	}

	@Override
	public boolean isInstalled() {
		return fIsInstalled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		fEnabled = enabled;
		// A change of enabled state marks installed viewers as uninstalled, so they see it only
		// once installed again.
		doUnInstall();
	}

	@Override
	public void setExpression(IQuickQueryExpression expression) {
		fExpression = expression;
		// A new expression likewise marks installed viewers as uninstalled.
		doUnInstall();
	}

	/**
	 * Marks any viewer instance as uninstalled.
	 */
	protected abstract void doUnInstall();

}
