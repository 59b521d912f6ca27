// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A widget that the user sets a value with. Its setters return the widget, so that they can be
 * chained.
 * @param <T> the widget's own type
 */
public abstract class TemplateInput<T extends TemplateInput<T>> extends TemplateWidget {

	private final TemplateCustomPanel panel;
	private final TemplateCustomPanel.UserData userData;
	private String consoleKey = ""; //$NON-NLS-1$
	private boolean triggerUpdate;

	TemplateInput(TemplateCustomPanel panel, TemplateCustomPanel.UserData userData) {
		this.panel = panel;
		this.userData = userData;
		panel.bind(this);
	}

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

	TemplateCustomPanel.UserData getUserData() {
		return userData;
	}

	public T enabled(boolean enabled) {
		setEnabled(enabled);
		return self();
	}

	public T visible(boolean visible) {
		setVisible(visible);
		return self();
	}

	/**
	 * The key that chooses this widget in console mode; also its mnemonic in the wizard.
	 */
	public T consoleKey(char key) {
		this.consoleKey = String.valueOf(key);
		return self();
	}

	/**
	 * The console key, or "" when none was given.
	 */
	public String getConsoleKey() {
		return consoleKey;
	}

	/**
	 * Whether a change the user makes calls the panel's updateWidgets.
	 */
	public T triggerUpdate(boolean trigger) {
		this.triggerUpdate = trigger;
		return self();
	}

	/**
	 * The label with the console key marked as mnemonic.
	 */
	String withMnemonic(String label) {
		if (label == null) {
			return ""; //$NON-NLS-1$
		}
		String text = label.replace("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
		if (consoleKey.length() == 0) {
			return text;
		}
		int at = text.toUpperCase().indexOf(consoleKey.toUpperCase());
		return at < 0 ? text : text.substring(0, at) + '&' + text.substring(at);
	}

	/**
	 * The user changed the value in the control.
	 */
	void userChanged(String value) {
		panel.userChanged(this, value, triggerUpdate);
	}
}
