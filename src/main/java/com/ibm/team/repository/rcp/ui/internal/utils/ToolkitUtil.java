package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.menus.IActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.RadioAction;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates widgets that show and run actions.
 */
public final class ToolkitUtil {

	private ToolkitUtil() {
	}

	/**
	 * Keeps a button in step with the action it shows: its text, image, tooltip, enablement,
	 * visibility and selection follow the action, and pressing the button runs the action. The
	 * binding ends when the button is disposed.
	 */
	private static final class ButtonBinding extends SelectionAdapter implements IChangeListener, DisposeListener {
		private final Button button;

		private final IActionExt action;

		private final MnemonicGenerator mnemonics;

		private final ResourceManager resources;

		private String shownText;

		private ImageDescriptor shownImage;

		ButtonBinding(Button button, IActionExt action, MnemonicGenerator mnemonics) {
			this.button = button;
			this.action = action;
			this.mnemonics = mnemonics;
			this.resources = new LocalResourceManager(JFaceResources.getResources(button.getDisplay()), button);
			update();
			button.addSelectionListener(this);
			button.addDisposeListener(this);
			// Adding the listener lets the action start following its own model.
			action.addChangeListener(this);
		}

		public void widgetSelected(SelectionEvent e) {
			// A radio button reports both its selection and its deselection; only the button
			// that becomes selected runs its action.
			if ((button.getStyle() & SWT.RADIO) != 0 && !button.getSelection()) {
				return;
			}
			action.run();
			if (!button.isDisposed()) {
				update();
			}
		}

		public void changed(Object source, Object property) {
			if (!button.isDisposed()) {
				update();
			}
		}

		public void widgetDisposed(DisposeEvent e) {
			action.removeChangeListener(this);
			releaseMnemonic();
		}

		private void update() {
			String text = action.getText();
			if (text == null) {
				text = ""; //$NON-NLS-1$
			}
			if (!text.equals(shownText)) {
				releaseMnemonic();
				shownText = text;
				button.setText(mnemonics.generate(text));
			}

			ImageDescriptor image = action.getImage();
			if (!Util.equals(image, shownImage)) {
				ImageDescriptor old = shownImage;
				shownImage = image;
				button.setImage(image == null ? null : resources.createImageWithDefault(image));
				if (old != null) {
					resources.destroy(old);
				}
			}

			String tooltip = action.getTooltipText();
			if ("".equals(tooltip)) { //$NON-NLS-1$
				tooltip = null;
			}
			if (!Util.equals(tooltip, button.getToolTipText())) {
				button.setToolTipText(tooltip);
			}
			if (button.getEnabled() != action.isEnabled()) {
				button.setEnabled(action.isEnabled());
			}
			if (button.getVisible() != action.isVisible()) {
				button.setVisible(action.isVisible());
			}
			if ((button.getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) != 0
					&& button.getSelection() != action.getSelection()) {
				button.setSelection(action.getSelection());
			}
		}

		private void releaseMnemonic() {
			if (shownText != null && !button.isDisposed()) {
				char key = LegacyActionTools.extractMnemonic(button.getText());
				if (key != '\0') {
					mnemonics.unreserve(key);
				}
			}
		}
	}

	/**
	 * Creates a button that shows the given action and runs it when pressed: a check box for a
	 * check action, a radio button for a radio action, else a push button. The button follows the
	 * changes of the action until it is disposed.
	 * 
	 * @param toolkit
	 *            the toolkit that creates the button
	 * @param mnemonics
	 *            gives the button text its mnemonic
	 * @param parent
	 *            the parent of the button
	 * @param action
	 *            the action
	 * @return the new button
	 */
	public static Button createButton(WidgetToolkit toolkit, MnemonicGenerator mnemonics, Composite parent, IActionExt action) {
		int style = action.getStyle();
		if (style != SWT.CHECK && style != SWT.RADIO && style != SWT.TOGGLE) {
			style = SWT.PUSH;
		}
		Button button = toolkit.createButton(parent, null, style);
		new ButtonBinding(button, action, mnemonics);
		return button;
	}

	/**
	 * Creates a button for the action as {@link #createButton(WidgetToolkit, MnemonicGenerator, Composite, IActionExt)}
	 * does, showing the action's text as it is given.
	 */
	public static Button createButton(WidgetToolkit toolkit, Composite parent, IActionExt action) {
		return createButton(toolkit, new MnemonicGenerator(false), parent, action);
	}

	/**
	 * Creates a radio button that is selected while the model holds the given value, and that
	 * sets the model to the value when the user selects it.
	 * 
	 * @param toolkit
	 *            the toolkit that creates the button
	 * @param parent
	 *            the parent of the button
	 * @param text
	 *            the text of the button, shown as it is given
	 * @param value
	 *            the value this button stands for
	 * @param model
	 *            the value shared by the radio buttons of one group
	 * @return the new button
	 */
	public static Button createRadio(WidgetToolkit toolkit, Composite parent, String text, Object value, WritableValue model) {
		return createButton(toolkit, new MnemonicGenerator(false), parent, new RadioAction(text, value, model));
	}
}
