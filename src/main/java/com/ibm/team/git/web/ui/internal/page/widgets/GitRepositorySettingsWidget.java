/*
 * A templated dojo widget for editing a Git repository's settings: a checkbox for using the parent
 * process area, text fields for a commit URI format and a user-branches namespace, and user ID,
 * password and confirm-password fields. postCreate fills the fields from the initial values in the
 * parameters object, then connects DOM events to private handlers, which read the fields and
 * report them to callbacks supplied in the same parameters object. The credentials handler marks
 * inconsistent fields with a red_border class. With a non-blank user ID, it reports the password
 * only when the confirmation matches. The public setters let the owner push values back in, and
 * setGitServerCredentials skips one refresh after the user edits a credential field. destroy
 * disconnects every event handle stored during postCreate.
 */
package com.ibm.team.git.web.ui.internal.page.widgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.git.web.model.internal.Utils;
import com.ibm.team.git.web.ui.internal.Messages;

public class GitRepositorySettingsWidget extends _Widget implements _Templated {

	public interface IBooleanOptionChangeHandler extends IJSFunction {
		public void onStatusChanged(boolean status);
	}

	public interface ITextChangeHandler extends IJSFunction {
		public void onTextChanged(String text);
	}

	public interface ICredentialsChangeHandler extends IJSFunction {
		public void onCredentialsChanged(String userId, String cipherPassword);
	}

	/**
	 * Any callback may be left null or undefined, and its event handler then returns without doing
	 * anything. The initial values are applied only once, in postCreate.
	 */
	public static class _GitRepositorySettingsWidgetParameters extends _Widget._WidgetParameters {
		public IBooleanOptionChangeHandler useParentProcessAreaChangeHandler = null;
		public ITextChangeHandler commitUriFormatChangeHandler = null;
		public ITextChangeHandler userBranchesNamespaceChangeHandler = null;
		public ICredentialsChangeHandler credentialsChangeHandler = null;
		public boolean initialUseParentProcessAreaValue = false;
		public String initialCommitUriFormatValue = "";
		public String initialUserBranchesNamspaceValue = "";
		/**
		 * Read in setGitServerCredentials through its userId and encryptedPassword properties;
		 * either property may be missing and then becomes "".
		 */
		public Object initialGitServerCredentialsObject = null;
	}

	/**
	 * The input node fields below are filled from this template's attach points before postCreate
	 * runs, which is why postCreate can use them directly.
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/widgets/templates/GitRepositorySettingsWidget.html");
	@InitializeInPrototype
	private final Class<Messages> messages = Messages.class;

	private HTMLInputElement useParentAreaInputNode;
	private HTMLInputElement commitUriFormatInputNode;
	private HTMLInputElement userIdInputNode;
	private HTMLInputElement passwordInputNode;
	private HTMLInputElement confirmPasswordInputNode;
	private HTMLInputElement userBranchesNamespaceInputNode;

	/**
	 * Holds every dojo.connect handle made in postCreate so destroy can disconnect them; destroy
	 * sets it to null afterwards.
	 */
	private JSArray<ConnectHandle> hEvents = new JSArray<ConnectHandle>();
	private _GitRepositorySettingsWidgetParameters params = null;;

	public GitRepositorySettingsWidget(_GitRepositorySettingsWidgetParameters params) {
		super(params);
		this.params = params;
	}

	@Override
	public void postCreate() {
		super.postCreate();

		// The initial values go through the public setters, so a null or undefined string becomes
		// "" here just as it does in later calls.
		setUseParentProcessAreaValue(params.initialUseParentProcessAreaValue);
		setCommitUriFormatValue(params.initialCommitUriFormatValue);
		setUserBranchesNamespaceValue(params.initialUserBranchesNamspaceValue);
		setGitServerCredentials(params.initialGitServerCredentialsObject);
		this.hEvents.push(dojo.connect(this.useParentAreaInputNode, MouseEventType.CLICK, (IEventHandler) Functions.getFunction(GitRepositorySettingsWidget.this, "_onUseParentProcessAreaClicked")));
		this.hEvents.push(dojo.connect(this.commitUriFormatInputNode, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(GitRepositorySettingsWidget.this, "_onCommitUriFormatTextChanged")));
		this.hEvents.push(dojo.connect(this.userBranchesNamespaceInputNode, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(GitRepositorySettingsWidget.this, "_onUserBranchesNamespaceTextChanged")));
		// Key-down fires before key-up, so this records the user ID as it was before the
		// keystroke; the key-up handler on the next line compares against that value.
		this.hEvents.push(dojo.connect(this.userIdInputNode, KeyboardEventType.KEY_DOWN, (IEventHandler) Functions.getFunction(GitRepositorySettingsWidget.this, "_onUserIdKeyDown")));
		this.hEvents.push(dojo.connect(this.userIdInputNode, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(GitRepositorySettingsWidget.this, "_onCredentialsFieldsChanged")));
		this.hEvents.push(dojo.connect(this.passwordInputNode, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(GitRepositorySettingsWidget.this, "_onCredentialsFieldsChanged")));
		this.hEvents.push(dojo.connect(this.confirmPasswordInputNode, KeyboardEventType.KEY_UP, (IEventHandler) Functions.getFunction(GitRepositorySettingsWidget.this, "_onCredentialsFieldsChanged")));

	}

	/**
	 * Set by _onCredentialsFieldsChanged whenever a credential field is typed in. While non-null,
	 * the next setGitServerCredentials call leaves the fields untouched and resets it to null.
	 */
	private Node theCredentialFieldBeingEdited = null;

	private void _onUserIdKeyDown(KeyboardEvent event) {
		HTMLInputElement userIdField = (HTMLInputElement) event.target;
		// Stored as a DOM attribute on the field itself and read back by
		// _onCredentialsFieldsChanged on the matching key-up.
		userIdField.setAttribute("previousValue", userIdField.value);
	}

	private void _onCredentialsFieldsChanged(KeyboardEvent event) {
		// With no credentials callback, nothing happens, not even the border reset below.
		if (!Undefined.isDefined(this.params.credentialsChangeHandler) || this.params.credentialsChangeHandler == null)
			return;

		// All borders are cleared on every keystroke and the branches below re-add only those that
		// still apply.
		dojo.removeClass(this.userIdInputNode, "red_border");
		dojo.removeClass(this.passwordInputNode, "red_border");
		dojo.removeClass(this.confirmPasswordInputNode, "red_border");

		if ((event.target == this.passwordInputNode) || (event.target == this.confirmPasswordInputNode) || (event.target == this.userIdInputNode)) {
			if (event.target == this.userIdInputNode) {
				String previousValue = this.userIdInputNode.getAttribute("previousValue");
				// A keystroke that changed the user ID, unlike an arrow key, clears both password
				// fields. The code then falls into the blank-password branch and reports (userId,
				// "").
				if (previousValue != this.userIdInputNode.value) {
					this.passwordInputNode.value = "";
					this.confirmPasswordInputNode.value = "";

				}
			}
			// Marks that the user is editing, so the next credentials push from the owner does not
			// overwrite the typed values.
			this.theCredentialFieldBeingEdited = (Node) event.target;
		}
		String userId = this.userIdInputNode.value;
		String password = this.passwordInputNode.value;
		String confirmPassword = this.confirmPasswordInputNode.value;

		// Blank user ID: a password marks the user ID red and reports ("", password), and a
		// mismatched confirmation also marks that field red. A lone confirmation marks the user ID
		// and password red and reports ("", confirmPassword). All blank reports ("", "") with no
		// borders.
		if (!Undefined.isDefined(userId) || userId == null || userId.length() <= 0) {
			// UserId is empty, so do some further investigation if either the password or the confirmPassword field is set so that we can paint the UserId field as red
			if (Undefined.isDefined(password) && password != null && password.length() > 0) {
				dojo.addClass(this.userIdInputNode, "red_border");
				boolean passwordsMatched = Utils.compareStrings(password, confirmPassword);
				if (!passwordsMatched) {
					dojo.addClass(this.confirmPasswordInputNode, "red_border");
					this.params.credentialsChangeHandler.onCredentialsChanged("", password);
					// nothing else to do..
					return;
				}
				this.params.credentialsChangeHandler.onCredentialsChanged("", password);
				return;
			} else if (Undefined.isDefined(confirmPassword) && confirmPassword != null && confirmPassword.length() > 0) {
				dojo.addClass(this.userIdInputNode, "red_border");
				dojo.addClass(this.passwordInputNode, "red_border");
				// password is blank, quit
				this.params.credentialsChangeHandler.onCredentialsChanged("", confirmPassword);
				return;
			}
			// userId is blank, password and confirmPassword are blank, nothing else to do
			this.params.credentialsChangeHandler.onCredentialsChanged("", "");
			return;
		}

		// User ID present but password blank: a non-empty confirmation marks only the password
		// red, otherwise both password fields turn red. In both cases the call reports (userId,
		// "").
		if (!Undefined.isDefined(password) || password == null || password.length() <= 0) {
			if (Undefined.isDefined(confirmPassword) && confirmPassword != null && confirmPassword.length() > 0) {
				dojo.addClass(this.passwordInputNode, "red_border");
				// password is blank, quit
				this.params.credentialsChangeHandler.onCredentialsChanged(userId, "");
				return;
			}
			dojo.addClass(this.passwordInputNode, "red_border");
			dojo.addClass(this.confirmPasswordInputNode, "red_border");
			this.params.credentialsChangeHandler.onCredentialsChanged(userId, "");
			return;
		}

		// userId and password are not blank; the password is passed on only if it was confirmed
		boolean passwordsMatched = Utils.compareStrings(password, confirmPassword);
		if (!passwordsMatched) {
			dojo.addClass(this.confirmPasswordInputNode, "red_border");
			// nothing else to do..
			this.params.credentialsChangeHandler.onCredentialsChanged(userId, "");
			return;
		}
		this.params.credentialsChangeHandler.onCredentialsChanged(userId, password);

	}

	private void _onUseParentProcessAreaClicked(MouseEvent event) {
		if (!Undefined.isDefined(this.params.useParentProcessAreaChangeHandler) || this.params.useParentProcessAreaChangeHandler == null)
			return;
		// Reads the checkbox after the click has toggled it, so the callback gets the new state.
		this.params.useParentProcessAreaChangeHandler.onStatusChanged(this.useParentAreaInputNode.checked);
	}

	private void _onCommitUriFormatTextChanged(KeyboardEvent event) {
		if (!Undefined.isDefined(this.params.commitUriFormatChangeHandler) || this.params.commitUriFormatChangeHandler == null)
			return;
		this.params.commitUriFormatChangeHandler.onTextChanged(this.commitUriFormatInputNode.value);
	}

	private void _onUserBranchesNamespaceTextChanged(KeyboardEvent event) {
		if (!Undefined.isDefined(this.params.userBranchesNamespaceChangeHandler) || this.params.userBranchesNamespaceChangeHandler == null)
			return;
		this.params.userBranchesNamespaceChangeHandler.onTextChanged(this.userBranchesNamespaceInputNode.value);
	}

	/**
	 * Writes only when the state differs. A programmatic change fires no click, so the change
	 * callback is not called.
	 */
	public void setUseParentProcessAreaValue(boolean status) {
		if (status == this.useParentAreaInputNode.checked)
			return;
		this.useParentAreaInputNode.checked = status;
	}

	public void setCommitUriFormatValue(String value) {
		// Null or undefined clears the field instead of writing that value into it.
		if (!Undefined.isDefined(value) || value == null)
			value = "";
		if (value == this.commitUriFormatInputNode.value)
			return;
		this.commitUriFormatInputNode.value = value;
	}

	public void setUserBranchesNamespaceValue(String value) {
		if (!Undefined.isDefined(value) || value == null)
			value = "";
		if (value == this.userBranchesNamespaceInputNode.value)
			return;
		this.userBranchesNamespaceInputNode.value = value;
	}

	/**
	 * Copies userId and encryptedPassword into the fields, with the password in both password
	 * fields so they match, and clears the borders. If the user has typed in a credential field
	 * since the last call, this call is skipped once and the editing flag is reset. A null or
	 * undefined value always clears all three fields, whatever the flag, and leaves the borders as
	 * they are.
	 */
	public void setGitServerCredentials(Object value) {
		if (Undefined.isDefined(value) && value != null) {
			Object userId = Properties.getProperty(value, "userId");
			if (!Undefined.isDefined(userId) || userId == null)
				userId = "";
			Object password = Properties.getProperty(value, "encryptedPassword");
			if (!Undefined.isDefined(password) || password == null)
				password = "";
			if (this.theCredentialFieldBeingEdited == null) {
				//We want to set the value only if the user is not editing the credentials fields
				//so that we avoid overriding his work
				this.userIdInputNode.value = (String) userId;
				this.passwordInputNode.value = (String) password;
				this.confirmPasswordInputNode.value = (String) password;		
				
				dojo.removeClass(this.userIdInputNode, "red_border");
				dojo.removeClass(this.passwordInputNode, "red_border");
				dojo.removeClass(this.confirmPasswordInputNode, "red_border");
			}
			else
				this.theCredentialFieldBeingEdited = null;
			return;
		}
		this.userIdInputNode.value = "";
		this.passwordInputNode.value = "";
		this.confirmPasswordInputNode.value = "";
	}

	@Override
	public void destroy(boolean preserveDom) {
		// Nulling the array after the loop makes a second destroy skip the disconnects.
		if (Undefined.isDefined(this.hEvents) && this.hEvents != null) {
			for (int i = 0; i < this.hEvents.length; i++) {
				ConnectHandle hConnect = (ConnectHandle) this.hEvents.get(i);
				if (Undefined.isDefined(hConnect) && hConnect != null)
					dojo.disconnect(hConnect);
			}
			this.hEvents = null;
		}
		super.destroy(preserveDom);
	}
}
