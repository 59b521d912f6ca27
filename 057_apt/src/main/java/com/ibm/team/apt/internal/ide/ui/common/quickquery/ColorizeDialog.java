/*
 * Abstract status dialog for editing a list of colorize configurations. The constructor gives an
 * embedded configuration control copies of the caller's configurations, and subclasses decide how
 * configurations are created and copied. Each edit in the control calls checkStatus, so the
 * dialog's status line and OK button follow the control's status. Callers read the results through
 * the getters, which cast the control's entries back to ColorizeConfiguration.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;
import com.ibm.team.apt.internal.ide.ui.util.UI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

abstract public class ColorizeDialog extends StatusDialog {

	/**
	 * Runs the default handling for each add, content change, removal and selection update, then
	 * refreshes the dialog status. New entries come from the dialog's own createConfig.
	 */
	private class DialogColorizeConfigurationControl extends ColorizeConfigurationControl {

		public DialogColorizeConfigurationControl(QuickQueryParser quickQueryParser, List<IColorizeDescription> configurations) {
			super(quickQueryParser, configurations);
		}

		@Override
		protected ColorizeConfiguration createConfig() {

			return ColorizeDialog.this.createConfig();
		}

		@Override
		protected void added(IColorizeDescription configuration) {
			super.added(configuration);
			checkStatus();
		}

		@Override
		protected void contentChanged(IColorizeDescription configuration) {
			super.contentChanged(configuration);
			checkStatus();
		}

		@Override
		protected void removed(IColorizeDescription configuration) {
			super.removed(configuration);
			checkStatus();
		}

		@Override
		protected void updateActions(IStructuredSelection selection) {
			super.updateActions(selection);
			checkStatus();
		}
	};

	private ColorizeConfigurationControl fConfigControl;

	public ColorizeDialog(Shell parent, QuickQueryParser quickQueryParser, ResolvedPlan planContext, List<ColorizeConfiguration> configurations) {
		super(parent);
		// Edits are made on the objects returned by copyConfig, not on the instances the caller
		// passed in.
		List<IColorizeDescription> configCopy = new ArrayList<IColorizeDescription>(configurations.size());
		for (ColorizeConfiguration configuration : configurations) {
			configCopy.add(copyConfig(configuration));
		}
		fConfigControl = new DialogColorizeConfigurationControl(quickQueryParser, configCopy);
		setTitle(Messages.ColorizeDialog_TITLE);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public List<ColorizeConfiguration> getConfigurations() {
		return copyConfigurations(fConfigControl.getConfigurations());
	}

	public Collection<ColorizeConfiguration> getAddedConfigs() {
		return copyConfigurations(fConfigControl.getAddedConfigs());
	}

	public Collection<ColorizeConfiguration> getContentChangedConfigs() {
		return copyConfigurations(fConfigControl.getContentChangedConfigs());
	}

	public Collection<ColorizeConfiguration> getEnablementChangedConfigs() {
		return copyConfigurations(fConfigControl.getEnablementChangedConfigs());
	}

	public Collection<ColorizeConfiguration> getRemovedConfigs() {
		return copyConfigurations(fConfigControl.getRemovedConfigs());
	}

	@Override
	protected Point getInitialSize() {
		Point result = super.getInitialSize();
		// Width is at least 600 and height at least two thirds of it. A 600 width gives
		// (int)(200.0)*2 = 400, and a 700 width gives 233*2 = 466 because the third is truncated
		// before doubling.
		int width = Math.max(600, result.x);
		int height = Math.max((int) (width / 3d) * 2, result.y);
		result.x = width;
		result.y = height;
		return result;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		UI.hookHelpListener(shell, "com.ibm.team.apt.ide.ui.dialog_colorize"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		{
			GridLayout layout = (GridLayout) result.getLayout();
			layout.numColumns = 1;
		}
		fConfigControl.createControls(result);
		Dialog.applyDialogFont(result);
		// Sets the initial status from the control's content before the user changes anything.
		checkStatus();
		return result;
	}

	@Override
	public boolean close() {
		boolean result = super.close();
		// Releases the configuration control once the shell's close has run.
		fConfigControl.dispose();
		return result;
	}

	abstract protected ColorizeConfiguration createConfig();

	abstract protected ColorizeConfiguration copyConfig(ColorizeConfiguration config);

	/**
	 * Casts each entry back, relying on the control holding only objects made by createConfig or
	 * copyConfig. Each call returns a new list.
	 */
	private List<ColorizeConfiguration> copyConfigurations(Collection<IColorizeDescription> configurations) {
		List<ColorizeConfiguration> result = new ArrayList<ColorizeConfiguration>();
		for (IColorizeDescription colorizeDescription : configurations) {
			result.add((ColorizeConfiguration) colorizeDescription);
		}
		return result;
	}

	private void checkStatus() {
		updateStatus(fConfigControl.getStatus());
	}
}
