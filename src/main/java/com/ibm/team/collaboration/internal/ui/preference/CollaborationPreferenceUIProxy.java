package com.ibm.team.collaboration.internal.ui.preference;

import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.collaboration.ui.preference.ICollaborationPreferenceUI;
import com.ibm.team.repository.client.ITeamRepository;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * The <b>CollaborationPreferenceUIProxy</b> class provides a proxied instance of {@link ICollaborationPreferenceUI}.
 * This class is responsible for loading the preference UI only when it is actually requested.
 * </p>
 * 
 * @see ICollaborationPreferenceUI
 */
public final class CollaborationPreferenceUIProxy implements ICollaborationPreferenceUI {

    /*
     * Extension Point Names/Attributes
     */
    static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
    static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
    static final String ELEMENT_PREFERENCE_UI = "preferenceUI"; //$NON-NLS-1$

    /*
     * State
     */
    private final IConfigurationElement fElement;
    /**
     * Null until the first successful load. The UI is held weakly, so it is reloaded after the
     * garbage collector clears it.
     */
    private Reference<ICollaborationPreferenceUI> fReference;

    /**
     * <p>
     * Creates a new <b>CollaborationPreferenceUIProxy</b> instance by holding a reference to
     * {@link IConfigurationElement} that provides the real preference UI.
     * </p>
     * 
     * @param element The configuration element holding the collaboration preference UI.
     */
    CollaborationPreferenceUIProxy(IConfigurationElement element) {
        super();
        fReference = null;
        // Rejects a null element before it is stored, since getId and the loader both read it.
        Assert.isNotNull(element);
        fElement = element;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.collaboration.ui.preference.ICollaborationPreferenceUI#createRepositoryConnection(org.eclipse.swt.widgets.Shell)
     */
    public ITeamRepository createRepositoryConnection(Shell shell) {
        /* load the real UI */
        lazyLoadPreferenceUI();
        /* return the connection of repository to the collaboration support server */
        if (fReference != null) {
            // The freshly created UI is only weakly held, so it can be gone already when read
            // here.
            ICollaborationPreferenceUI preferenceUI = fReference.get();
            if (preferenceUI == null) {
                /* retry loading */
                lazyLoadPreferenceUI();
            }
            // Read again because a reload installs a new reference. There is one retry at most.
            preferenceUI = fReference.get();
            if (preferenceUI != null) {
                return preferenceUI.createRepositoryConnection(shell);
            }
        }
        // Null when loading failed, the object had the wrong type, or it was collected again. No
        // repository connection is made in that case.
        return null;
    }

    /**
     * Returns the identifier declared by the configuration element.
     */
    public String getId() {
        return fElement.getAttribute(ATTRIBUTE_ID);
    }

    /**
     * <p>
     * If needed, this method lazy loads the preference UI and hold a weak reference to it. The holding of a weak
     * reference allows the garbage collector to dispose of the UI when is no longer needed, making the memory clean.
     * The fact of loading lazily the preference UI permits to improve the performances speed since it load only needed
     * plugin.
     * </p>
     */
    private void lazyLoadPreferenceUI() {
        // Skips loading while a live instance is still held.
        if (fReference == null || fReference.get() == null) {
            try {
                /* load the real preference UI */
                Object object = fElement.createExecutableExtension(ATTRIBUTE_CLASS);
                /* hold a weak reference */
                if (object instanceof ICollaborationPreferenceUI) {
                    // An object of another type leaves fReference unchanged, and nothing is
                    // logged.
                    fReference = new WeakReference<ICollaborationPreferenceUI>((ICollaborationPreferenceUI) object);
                }
            } catch (CoreException exception) {
                // Logs the id and the exception instead of propagating it, and the caller sees
                // null.
                CollaborationUIPlugin plugin = CollaborationUIPlugin.getInstance();
                plugin.log(MessageFormat.format(CollaborationMessages.CollaborationPreferenceUIProxy_0, getId()));
                plugin.log(exception);
            }
        }
    }

}
