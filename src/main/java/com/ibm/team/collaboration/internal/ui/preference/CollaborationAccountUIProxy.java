package com.ibm.team.collaboration.internal.ui.preference;

import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.collaboration.ui.preference.CollaborationAccountControlConfiguration;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountControl;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountListener;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountUI;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * The <b>CollaborationAccountUIProxy</b> class provides a proxied instance of {@link ICollaborationAccountUI}. This class
 * is responsible for loading the account UI only when it is actually requested.
 * </p>
 * 
 * @see ICollaborationAccountUI
 */
final class CollaborationAccountUIProxy implements ICollaborationAccountUI {

    /*
     * Extension Point Names/Attributes
     */
    static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
    static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
    static final String ATTRIBUTE_PROVIDER_ID = "providerId"; //$NON-NLS-1$
    static final String ELEMENT_ACCOUNT_UI = "accountUI"; //$NON-NLS-1$

    /*
     * State
     */
    private final IConfigurationElement fElement;
    /**
     * Holds the loaded UI weakly. It is null until the first successful load, and once no caller
     * keeps the UI alive it may be cleared, after which the next use loads a new instance.
     */
    private Reference<ICollaborationAccountUI> fReference;

    /**
     * <p>
     * Creates a new <b>CollaborationAccountUIProxy</b> instance by holding a reference to
     * {@link IConfigurationElement} that provides the real account UI.
     * </p>
     * 
     * @param element The configuration element holding the account UI.
     */
    CollaborationAccountUIProxy(IConfigurationElement element) {
        super();
        fReference = null;
        // Every method reads the element, so a null is rejected here at construction rather than
        // later.
        Assert.isNotNull(element);
        fElement = element;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.ICollaborationAccountUI#createControl(org.eclipse.swt.widgets.Composite, com.ibm.team.collaboration.ui.preference.ICollaborationAccountListener, com.ibm.team.collaboration.ui.preference.CollaborationAccountControlConfiguration)
     */
    public ICollaborationAccountControl createControl(Composite parent, ICollaborationAccountListener listener, CollaborationAccountControlConfiguration configuration) {
        /* load the real UI */
        lazyLoadAccountUI();
        /* return the control */
        if (fReference != null) {
            // The new instance is only weakly reachable once lazyLoadAccountUI returns, so it may
            // already be collected by this point.
            ICollaborationAccountUI accountUI = fReference.get();
            if (accountUI == null) {
                /* retry loading */
                lazyLoadAccountUI();
            }
            // Read again rather than reusing the local, because a reload replaces fReference with
            // a new reference. Only one retry is made.
            accountUI = fReference.get();
            if (accountUI != null) {
                return accountUI.createControl(parent, listener, configuration);
            }
        }
        // Null when creation failed, the class is not an ICollaborationAccountUI, or the reloaded
        // instance was collected again. Callers must handle a null control.
        return null;
    }

    /**
     * Returns the identifier declared by the configuration element.
     */
    public String getId() {
        // Null if the element declares no id. The registry skips such elements, so proxies it
        // builds always have one.
        return fElement.getAttribute(ATTRIBUTE_ID);
    }

    /**
     * Returns the provider identifier declared by the configuration element.
     */
    public String getProviderId() {
        return fElement.getAttribute(ATTRIBUTE_PROVIDER_ID);
    }

    /**
     * <p>
     * If needed, this method lazy loads the account UI and hold a weak reference to it. The holding of a weak reference
     * allows the garbage collector to dispose of the UI when is no longer needed, making the memory clean. The fact of
     * loading lazily the account UI permits to improve the performances speed since it load only needed plugin.
     * </p>
     */
    private void lazyLoadAccountUI() {
        // A live instance is reused, and a new one is created only when none is held.
        if (fReference == null || fReference.get() == null) {
            try {
                /* load the real account UI */
                Object object = fElement.createExecutableExtension(ATTRIBUTE_CLASS);
                /* hold a weak reference */
                if (object instanceof ICollaborationAccountUI) {
                    // Any other object type leaves fReference unchanged and logs nothing.
                    fReference = new WeakReference<ICollaborationAccountUI>((ICollaborationAccountUI) object);
                }
            } catch (CoreException exception) {
                // The failure is logged with the id and not rethrown, so createControl returns
                // null instead.
                CollaborationUIPlugin plugin = CollaborationUIPlugin.getInstance();
                plugin.log(MessageFormat.format(CollaborationMessages.CollaborationAccountUIProxy_0, getId()));
                plugin.log(exception);
            }
        }
    }

}
