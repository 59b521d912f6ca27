// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.extensions.CustomPanel;

/**
 * A custom panel described by widgets rather than drawn: the panel makes its user data
 * ({@link #createUserData}) and its widgets ({@link #createWidgets}); the agent shows them, keeps
 * each user data's value in step with its widget, calls {@link #updateWidgets} on a change of a
 * widget that asks for it, and {@link #validate} after each change. An error that validate sets on
 * a user data is shown and keeps the page from completing. On finish the values of the user data
 * (not the temporary ones) are written into the profile's user data.
 */
public abstract class TemplateCustomPanel extends CustomPanel {

	private static final String PLUGIN_ID = "com.ibm.cic.agent.ui"; //$NON-NLS-1$

	private final List<UserData> userDataList = new ArrayList<UserData>();
	private final List<TemplateInput<?>> inputs = new ArrayList<TemplateInput<?>>();
	private TemplateWidgetContainer root;

	protected TemplateCustomPanel(String name) {
		super(name);
	}

	/**
	 * A value the panel asks for, kept in the profile's user data under the key.
	 */
	public class UserData {

		private final String key;
		private final String description;
		private String defaultValue;
		private String value;
		private String error;

		UserData(String key, String description) {
			this.key = key;
			this.description = description;
		}

		public UserData defaultValue(String value) {
			this.defaultValue = value;
			return this;
		}

		String getKey() {
			return key;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * The value set, else the one in the profile's user data, else the default.
		 */
		public String getValue() {
			if (value != null) {
				return value;
			}
			if (key != null && getCustomPanelData() != null) {
				IProfile profile = getCustomPanelData().getProfile();
				String stored = profile == null ? null : profile.getUserData(key);
				if (stored != null) {
					return stored;
				}
			}
			return defaultValue;
		}

		public void setValue(String value) {
			this.value = value;
			refreshInputsOf(this);
		}

		/**
		 * Marks the value as wrong, with the message ({0}, {1}... filled from the arguments).
		 */
		public void error(String message, Object... args) {
			this.error = args == null || args.length == 0 ? message : NLS.bind(message, args);
		}

		String getError() {
			return error;
		}

		void clearError() {
			error = null;
		}
	}

	/**
	 * A value that only the panel's widgets use: it is not kept in the profile.
	 */
	public class WidgetOnlyUserData extends UserData {

		WidgetOnlyUserData() {
			super(null, null);
		}

		@Override
		public WidgetOnlyUserData defaultValue(String value) {
			super.defaultValue(value);
			return this;
		}
	}

	protected UserData createUserData(String key, String description) {
		UserData data = new UserData(key, description);
		userDataList.add(data);
		return data;
	}

	protected WidgetOnlyUserData createTemporaryUserData() {
		WidgetOnlyUserData data = new WidgetOnlyUserData();
		userDataList.add(data);
		return data;
	}

	/**
	 * Makes the panel's widgets in the container.
	 */
	public abstract void createWidgets(TemplateWidgetContainer parentContainer);

	/**
	 * A widget that asks for it changed the value of the user data.
	 */
	public abstract void updateWidgets(UserData userData);

	/**
	 * Checks the values; sets an error on each user data that is wrong.
	 */
	public abstract void validate(IProgressMonitor monitor);

	/**
	 * Called each time the panel is shown, to bring the widgets up to date.
	 * @return true when the panel is to be shown
	 */
	public boolean updateWidgetsOnVisible() {
		return true;
	}

	void bind(TemplateInput<?> input) {
		inputs.add(input);
	}

	private void refreshInputsOf(UserData data) {
		for (TemplateInput<?> input : inputs) {
			if (input.getUserData() == data) {
				input.refresh();
			}
		}
	}

	void userChanged(TemplateInput<?> input, String value, boolean triggerUpdate) {
		UserData data = input.getUserData();
		String old = data.getValue();
		if (value == null ? old == null : value.equals(old)) {
			return;
		}
		data.setValue(value);
		if (triggerUpdate) {
			updateWidgets(data);
		}
		checkPage();
	}

	public void createControl(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		if (root == null) {
			root = new TemplateWidgetContainer(this, null);
			createWidgets(root);
		}
		root.render(body);
		setControl(body);
		checkPage();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			updateWidgetsOnVisible();
			checkPage();
		}
		super.setVisible(visible);
	}

	/**
	 * Validates, and returns the first error, or null.
	 */
	private String runValidation(IProgressMonitor monitor) {
		for (UserData data : userDataList) {
			data.clearError();
		}
		validate(monitor);
		for (UserData data : userDataList) {
			if (data.getError() != null) {
				return data.getError();
			}
		}
		return null;
	}

	private void checkPage() {
		String error = runValidation(new NullProgressMonitor());
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	@Override
	public IStatus performFinish(IProgressMonitor monitor) {
		String error = runValidation(monitor == null ? new NullProgressMonitor() : monitor);
		if (error != null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, error);
		}
		IProfile profile = getCustomPanelData() == null ? null : getCustomPanelData().getProfile();
		if (profile != null) {
			for (UserData data : userDataList) {
				if (data.getKey() != null && data.getValue() != null) {
					profile.setUserData(data.getKey(), data.getValue());
				}
			}
		}
		return Status.OK_STATUS;
	}
}
