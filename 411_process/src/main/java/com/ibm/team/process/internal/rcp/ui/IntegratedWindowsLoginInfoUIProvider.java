/*
 * Supplies the login panel for signing in with the current Windows credentials. There is nothing
 * for the user to type, so the panel shows only an explanatory label. The login info is a fixed
 * IntegratedWindowsLoginInfo created with the provider. Validity rests solely on
 * AbstractLoginInfo.isWindowsAuthPossible(), and createContents asks the callback to validate
 * once, right after building the panel, so the host sees that result at once.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.ILoginInfoUIProvider;
import com.ibm.team.process.rcp.ui.IUIValidationCallback;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.login.AbstractLoginInfo;
import com.ibm.team.repository.client.login.IntegratedWindowsLoginInfo;
import com.ibm.team.repository.transport.client.RemoteTeamServer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class IntegratedWindowsLoginInfoUIProvider implements ILoginInfoUIProvider {
    private IUIValidationCallback validationCallback;
    /**
     * Created once per provider and returned as is by getLoginInfo; neither populate method reads
     * or changes it, and clear leaves it untouched.
     */
    private ILoginInfo2 loginInfo= new IntegratedWindowsLoginInfo();

    @Override
    public Control createContents(Composite parent, IUIValidationCallback callback) {
        validationCallback= callback;
        Composite container= new Composite(parent, SWT.NONE);
        GridLayout layout= new GridLayout();
        layout.marginWidth= 0;
        container.setLayout(layout);
        GridData gd= new GridData(SWT.FILL, SWT.FILL, true, true);
        container.setLayoutData(gd);
        Label label= new Label(container, SWT.WRAP);
        gd= new GridData(SWT.FILL, SWT.FILL, true, true);
        // A temporary GC on the default display is needed only to read font metrics, so the label
        // wraps at about 50 characters wide; it is disposed right away because a GC holds native
        // resources.
        GC gc= new GC(Display.getDefault());
        gd.widthHint= Dialog.convertWidthInCharsToPixels(gc.getFontMetrics(), 50);
        gc.dispose();
        label.setLayoutData(gd);
        label.setText(com.ibm.team.process.rcp.ui.Messages.IntegratedWindowsLoginInfoUIProvider_Info);
        // The callback may be null. When present it is invoked here because no later user input
        // would otherwise trigger validation of this panel.
        if (validationCallback != null)
            validationCallback.validate();
        return container;
    }

    @Override
    public ILoginInfo2 getLoginInfo() {
        return loginInfo;
    }

    @Override
    public void populate(ILoginInfo2 loginInfo) throws SavedPasswordNotObtainedException {
    }

    @Override
    public void populate(ILoginInfo2 loginInfo, boolean rememberPassword) throws SavedPasswordNotObtainedException {
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean isValid() {
        return AbstractLoginInfo.isWindowsAuthPossible();
    }

    @Override
    public IStatus getValidationStatus() {
        // When Windows authentication is not possible, the error status binds the logged-in user
        // credentials from RemoteTeamServer into the NotAvailable message.
        return isValid() ? Status.OK_STATUS : new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", NLS.bind(com.ibm.team.process.rcp.ui.Messages.IntegratedWindowsLoginInfoUIProvider_NotAvailable, RemoteTeamServer.getLoggedInUserCredentials())); //$NON-NLS-1$
    }

    @Override
    public void dispose() {
    }

}
