package com.ibm.team.process.rcp.ui;

import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Supplies the login fields for one kind of login. createContents must be called first and dispose
 * last. The object is not used after dispose.
 */
public interface ILoginInfoUIProvider {

	/**
	 * Creates the UI elements, with the specified parent and executes the validation callback as
	 * necessary. This method must be called prior to any other method on this object.
	 * 
	 * @param parent
	 *            The parent for the UI elements
	 * @param callback
	 *            A callback to the client that notifies it that the UI has changed and possibly
	 *            needs revalidation.
	 * @return The top level composite for the UI elements of the provider
	 */
	public Control createContents(Composite parent, IUIValidationCallback callback);

	/**
	 * Returns the ILoginInfo2 based on what the user entered into the UI.
	 * 
	 * @return ILoginInfo2 of what the user entered in the UI
	 */
	public ILoginInfo2 getLoginInfo();

	/**
	 * This will populate the UI with the login information.
	 * 
	 * @param loginInfo
	 *            the login information to show
	 * @throws SavedPasswordNotObtainedException
	 * @deprecated use {@link #populate(ILoginInfo2, boolean)} instead
	 */
	@Deprecated
	public void populate(ILoginInfo2 loginInfo) throws SavedPasswordNotObtainedException;

	/**
	 * This will populate the UI with the login information.
	 * 
	 * @param loginInfo
	 *            the login information to show
	 * @param isNewRepository
	 *            whether the login information is for a new repository
	 * @throws SavedPasswordNotObtainedException
	 */
	public void populate(ILoginInfo2 loginInfo, boolean isNewRepository) throws SavedPasswordNotObtainedException;

	/**
	 * This will clear the UI of any entries.
	 */
	public void clear();

	/**
	 * A method that will tell higher level callers if all the information on the UI is valid and
	 * proper.
	 * 
	 * @return true if the fields are all valid. False if otherwise
	 */
	public boolean isValid();

	/**
	 * Returns a status which, if the validation failed, describes the reason, otherwise it returns
	 * OK.
	 * 
	 * @return A status which if not OK, then the validation failed. Otherwise it is OK.
	 */
	public IStatus getValidationStatus();

	/**
	 * Called when the object is getting disposed so that it can cleanup and release any resources.
	 * Object will no longer be used.
	 */
	public void dispose();
}
