/*
 * Keeps a static, lazily filled table of OSLC dialogs declared under the "oslcDialog" extension
 * point, keyed first by component id and then by dialog id. A RegistryReader turns each
 * contributed element into a DialogDescriptor, whose constructor builds the Dialog and stores it
 * in the shared table. Removing an extension deletes that entry again. getDialog starts the reader
 * on its first call, then looks up the dialog and wraps it in a DialogResource bound to the
 * caller's repository URI. Every read and write of the table synchronizes on the table itself.
 */
package com.ibm.team.rtc.service.oslc.extension;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.rtc.service.internal.oslc.resources.Dialog;
import com.ibm.team.rtc.service.internal.oslc.resources.DialogResource;
import com.ibm.team.rtc.service.internal.oslc.resources.IDialog;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.util.Factories;

import java.net.URI;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An extension registry for OSLC dialogs
 */
public final class DialogExtensionRegistry {
    
    private static final String DIALOG_EXTENSION = "oslcDialog"; //$NON-NLS-1$
    
    private static final String DIALOG_NODE = "dialog"; //$NON-NLS-1$
    private static final String TITLE_ATTR = "title"; //$NON-NLS-1$
    private static final String RELATIVE_URI_ATTR = "relativeUri"; //$NON-NLS-1$
    private static final String URI_ATTR = "uri"; //$NON-NLS-1$
    private static final String LABEL_ATTR = "label"; //$NON-NLS-1$
    private static final String HINT_WIDTH_ATTR = "hintWidth"; //$NON-NLS-1$
    private static final String HINT_HEIGHT_ATTR = "hintHeight"; //$NON-NLS-1$
    private static final String DIALOG_ID_ATTR = "dialogId"; //$NON-NLS-1$
    private static final String COMPONENT_ID_ATTR = "componentId"; //$NON-NLS-1$
    
    private static final String USAGE_NODE = "usage"; //$NON-NLS-1$
    private static final String RESOURCE_TYPE_NODE = "resourceType"; //$NON-NLS-1$
    
    /**
     * Created at most once, by the first getDialog call, while holding the class lock; stays null
     * until then.
     */
    private static RegistryReader reader;
    
    private static final class RegistryReader extends ExtensionRegistryReader<DialogDescriptor> {
        
        RegistryReader() {
            super("com.ibm.team.rtc.oslc.service", DIALOG_EXTENSION); //$NON-NLS-1$
        }

        @Override
        protected DialogDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
            return new DialogDescriptor(element);
        }

        @Override
        protected void handleExtensionRemoved(IConfigurationElement element, DialogDescriptor descriptor) throws Exception {
            synchronized (registeredDialogs) {
                Map<String,IDialog> componentDialogs = registeredDialogs.get(descriptor.componentId);
                assert(componentDialogs != null);
                componentDialogs.remove(descriptor.dialogId);
                // Drops a component's inner map once its last dialog is gone, so getDialog then
                // returns null for that component instead of finding an empty map.
                if (componentDialogs.isEmpty()) {
                    registeredDialogs.remove(descriptor.componentId);
                }
            }
        }
        
    }
    
    /**
     * Maps component id to (dialog id to dialog). Written by DialogDescriptor and
     * handleExtensionRemoved, and read by getDialog, always inside synchronized blocks on this
     * map.
     */
    private static final Map<String,Map<String,IDialog>> registeredDialogs = Factories.hashMap();
    
    private static final class DialogDescriptor extends AbstractElementDescriptor {
        
        /**
         * Kept so handleExtensionRemoved can find and remove the same table entry this descriptor
         * added.
         */
        final String componentId;
        final String dialogId;
        
        private Collection<URI> resourceTypes;
        private Collection<URI> usage;
        
        DialogDescriptor(IConfigurationElement element) {
            super(element, DIALOG_NODE);
            
            String title = element.getAttribute(TITLE_ATTR);
            String relativeUriStr = element.getAttribute(RELATIVE_URI_ATTR);

            String label = element.getAttribute(LABEL_ATTR);
            String hintWidth = element.getAttribute(HINT_WIDTH_ATTR);
            String hintHeight = element.getAttribute(HINT_HEIGHT_ATTR);

            Dialog value = Dialog.getDialog(title, relativeUriStr);
            value.setLabel(label);
            value.setHintWidth(hintWidth);
            value.setHintHeight(hintHeight);
            value.setResourceTypes(resourceTypes);
            value.setUsage(usage);
            
            componentId = element.getAttribute(COMPONENT_ID_ATTR);
            dialogId = element.getAttribute(DIALOG_ID_ATTR);
            
            synchronized(registeredDialogs) {
                Map<String,IDialog> componentDialogs = registeredDialogs.get(componentId);
                if (componentDialogs == null) {
                    componentDialogs = Factories.hashMap();
                    registeredDialogs.put(componentId, componentDialogs);
                }
                // If an earlier descriptor used the same component and dialog ids, its dialog is
                // replaced here.
                componentDialogs.put(dialogId, value);
            }
        }

        @Override
        protected void processChild(IConfigurationElement child) {
            String elementName = child.getName();
            if (RESOURCE_TYPE_NODE.equals(elementName)) {
                if (resourceTypes == null) {
                    resourceTypes = Factories.arrayList();
                }
                resourceTypes.add(getUri(child));
            }
            else if (USAGE_NODE.equals(elementName)) {
                if (usage == null) {
                    usage = Factories.arrayList();
                }
                usage.add(getUri(child));
            }
        }        

        private URI getUri(IConfigurationElement child) {
            // A missing attribute reaches URI.create as null, which throws NullPointerException;
            // malformed text throws IllegalArgumentException.
            String uriStr = child.getAttribute(URI_ATTR);
            return URI.create(uriStr);
        }
    
    }
    
    private DialogExtensionRegistry() {
        // Throwing rather than merely being private also stops instances being made through
        // reflection.
        throw new RuntimeException("Do not create instances of " + this.getClass().getName()); //$NON-NLS-1$
    }
    
    public static IOslcResource getDialog(String componentId, String dialogId, String repositoryUri) {
        synchronized(DialogExtensionRegistry.class) {
            // Double start is prevented by the class lock, so concurrent first callers share one
            // reader.
            if (reader == null) {
                reader = new RegistryReader();
                reader.start();
            }
        }
        
        IDialog dialog;
        synchronized(registeredDialogs) {
            Map<String,IDialog> componentDialogs = registeredDialogs.get(componentId);
            // An unknown component yields null instead of a resource.
            if (componentDialogs == null)
                return null;
            
            dialog = componentDialogs.get(dialogId);
        }
        
        return new DialogResource(dialog, repositoryUri);
    }

}
