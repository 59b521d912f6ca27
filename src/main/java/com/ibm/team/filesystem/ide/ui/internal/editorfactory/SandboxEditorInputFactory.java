/*
 * Hands editor-input creation to ISandboxEditorInputSource implementations, choosing one by the
 * storage id of a shareable's full path. A single shared instance is built lazily on the first
 * getInstance call, which reads the sandboxEditorInputSource extensions from the platform
 * registry. Each extension's storageId attribute is mapped to an instance of its factory class,
 * and createEditorInput then only looks up that map.
 */
package com.ibm.team.filesystem.ide.ui.internal.editorfactory;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.ui.editor.EditorTuple;
import com.ibm.team.filesystem.ui.editor.ISandboxEditorInputSource;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SandboxEditorInputFactory {

    private static final Object lock = new Object();
    private static SandboxEditorInputFactory instance;
    
    /**
     * Filled only inside getInstance; an instance created any other way keeps this null, and
     * createEditorInput then fails on the lookup.
     */
    private HashMap<String, ISandboxEditorInputSource> factories = null;
    
    public static SandboxEditorInputFactory getInstance() {
        // The whole lazy build runs under the lock, so concurrent first callers get one fully
        // populated map.
        synchronized (lock) {
            if (instance == null) {
                instance = new SandboxEditorInputFactory();
                IConfigurationElement[] configs = RegistryFactory.getRegistry().getConfigurationElementsFor("com.ibm.team.filesystem.ide.ui", "sandboxEditorInputSource"); //$NON-NLS-1$ //$NON-NLS-2$
                instance.factories = new HashMap<String, ISandboxEditorInputSource>(configs.length);
                for (IConfigurationElement element : configs) {
                    try {
                        // A factory class that fails to load is logged and skipped, so its storage
                        // id stays unregistered.
                        ISandboxEditorInputSource editor = (ISandboxEditorInputSource) element.createExecutableExtension("factory"); //$NON-NLS-1$
                        String storageId = element.getAttribute("storageId"); //$NON-NLS-1$
                        // If two extensions share a storageId, the one read later replaces the
                        // earlier one.
                        instance.factories.put(storageId, editor);
                    } catch (CoreException ex) {
                        StatusUtil.log("com.ibm.team.filesystem.ide.ui", ex); //$NON-NLS-1$
                    }
                }
            }
        }
        return instance;
    }

    public EditorTuple createEditorInput(Shell shell, IWorkbenchPage page, IShareable shareable) {
        String storageId = findStorageIdFor(shareable);
        ISandboxEditorInputSource factory = factories.get(storageId);
        if (factory == null) {
            // An unregistered storage id raises an unchecked exception rather than returning a
            // null input.
            throw new RuntimeException("unknown storageId: " + storageId); //$NON-NLS-1$
        }
        return factory.createEditorInput(shell, page, shareable);
    }
    
    private String findStorageIdFor(IShareable shareable) {
        return shareable.getFullPath().getStorageId();
    }

}
