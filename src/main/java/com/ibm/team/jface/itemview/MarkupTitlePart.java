/*
 * Keeps the header title of a shared-header form editor in step with a markup item view input, and
 * gives that header drag support, a context menu and toolbar actions. init captures the editor's
 * header form and builds all of these once. setInput stores the input and derives the structured
 * selection that both the drag source and the registered context menu hand out, then refreshes the
 * title. Because updateTitle runs from both calls and checks for a missing input or form, either
 * call may come first. The actions either work on the channels in the input or forward to the
 * editor's active page.
 */
package com.ibm.team.jface.itemview;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Update the editor title & provide the title context menu + toolbar buttons
 */
public class MarkupTitlePart {
    
    /**
     * Id reported by the expand/collapse action, so its own run method can find its toolbar
     * contribution item and refresh the label.
     */
    private static final String TOGGLE_EXPAND_ACTION_ID = "com.ibm.team.jface.itemview.ToggleExpandAction";
    /**
     * Current input; its getInput value drives the selection and the title, and the refresh and
     * mark-read actions read it.
     */
    MarkupItemViewInput fInput;
    
    private Form fTitleForm;
    /**
     * Stays null until setInput runs, so a drag started before then transfers nothing.
     */
    private IStructuredSelection fSelection;
    private SharedHeaderFormEditor fEditor;
    private ResourceManager fResources;
    
    public void init(SharedHeaderFormEditor editor) {
        fTitleForm = editor.getHeaderForm().getForm().getForm();
        fEditor = editor;
        // Title images are allocated through this local manager so that dispose can free them
        // together without touching the shared JFace registry.
        fResources = new LocalResourceManager(JFaceResources.getResources());

        updateTitle();
        
        createContextMenu(fTitleForm);
        addDragSupport(fTitleForm);
        createActionArea(fTitleForm);
    }

    private void addDragSupport(Form proxy) {
        
        // The selection is parked in the process-wide LocalSelectionTransfer for the length of the
        // drag, and it is cleared in dragFinished so it does not linger after a drop or a cancel.
        DragSourceAdapter dragSourcelistener = new DragSourceAdapter(){
            public void dragStart(DragSourceEvent event){
                if (fSelection != null)
                    LocalSelectionTransfer.getTransfer().setSelection(fSelection);
            }
            
            public void dragSetData(  DragSourceEvent event){
                if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
                    event.data = LocalSelectionTransfer.getTransfer().getSelection();
                }
            }
            
            public void dragFinished(  DragSourceEvent event){
                LocalSelectionTransfer.getTransfer().setSelection(null);
            }
            
        };
        
        // Only the link operation is offered, so drop targets can reference the dragged items but
        // not move or copy them.
        proxy.addTitleDragSupport(DND.DROP_LINK, new Transfer[] {LocalSelectionTransfer.getTransfer()}, dragSourcelistener);
    }

    public void setInput(MarkupItemViewInput input) {
        fInput = input;

        Object input2 = fInput.getInput();
        // An array input becomes a multi-element selection, so two channels give a selection of
        // size two; any other object becomes a one-element selection.
        if (input2 instanceof Object[])
            fSelection = new StructuredSelection((Object[]) input2);
        else
            fSelection = new StructuredSelection(input2);
        
        updateTitle();
    }

    private void createContextMenu(Form form) {
        IMenuManager menuMgr = form.getMenuManager();
        menuMgr.add(new Separator("additions"));

        // With this flag the menu is emptied before each showing and rebuilt by the listener
        // below.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                ContextMenuHelper.buildStandardContextMenuGroups(manager);
                
                manager.add(new Action(Messages.MarkupTitlePart_RELOAD_ALL_FEEDS) {
                    public void run() {
                        onRefresh();
                    }
                });
            }
        });
        
        if (menuMgr instanceof MenuManager) {
            // Registering under the editor site id lets contributions from elsewhere target this
            // menu. The provider only reports fSelection and ignores listeners and setSelection,
            // since the selection changes only through setInput.
            fEditor.getSite().registerContextMenu(fEditor.getSite().getId(), (MenuManager) menuMgr, new ISelectionProvider() {

                public ISelection getSelection() {
                    return fSelection;
                }

                public void addSelectionChangedListener(ISelectionChangedListener listener) {
                }

                public void removeSelectionChangedListener(ISelectionChangedListener listener) {
                }

                public void setSelection(ISelection selection) {
                }
            });
        }
    }

    private void createActionArea(final Form titleForm) {
        
        IToolBarManager toolBarManager = titleForm.getToolBarManager();
        toolBarManager.add(new Separator("additions"));

        toolBarManager.add(new Action(Messages.MarkupTitlePart_MARK_ALL_AS_READ) {
            public void run() {
                onMarkAllRead();
            }
            
            @Override
            public ImageDescriptor getImageDescriptor() {
                return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.jface", "icons/elcl16/markl_read.gif");
            }
        });
        
        // Text and image come from the overridden getters rather than setters, so they follow
        // fExpandAll.
        toolBarManager.add(new Action("") {
            
            // Starts true, so the button first reads Expand all; each run flips it after toggling
            // the page.
            private boolean fExpandAll = true;
            public void run() {
                onToggleExpand();
                fExpandAll = !fExpandAll;
                // find returns the contribution item that wraps this action, and update makes it
                // reread the getters so the new text and image show.
                toolBarManager.find(TOGGLE_EXPAND_ACTION_ID).update();
            }
            
            @Override
            public ImageDescriptor getImageDescriptor() {
                return fExpandAll ? ImagePool.EXPAND_ALL : ImagePool.COLLAPSE_ALL;
            }
            
            @Override
            public String getText() {
                return fExpandAll ? Messages.MarkupTitlePart_EXPAND_ALL : Messages.MarkupTitlePart_COLLAPSE_ALL;
            }
            
            @Override
            public String getId() {
                return TOGGLE_EXPAND_ACTION_ID;
            }
            
        });
        
        Action toggleSideBarAction = new Action(Messages.MarkupTitlePart_SHOW_SIDEBAR, IAction.AS_CHECK_BOX) {
            public void run() {
                onToggleSideBar(isChecked());
            }

            @Override
            public ImageDescriptor getImageDescriptor() {
                return ImagePool.TOGGLE_SIDEBAR;
            }

        };
        // The check state mirrors the stored sidebar setting, where checked means the sidebar is
        // shown.
        toggleSideBarAction.setChecked(!isSideBarHidden());
        toolBarManager.add(toggleSideBarAction);
        
        final Action refreshAction = new Action(Messages.MarkupTitlePart_RELOAD_ALL_FEEDS) {
            public void run() {
                onRefresh();
            }
            
            @Override
            public ImageDescriptor getImageDescriptor() {
                return ImagePool.REFRESH;
            }
        };
        
        toolBarManager.add(refreshAction);
        
        // As the global REFRESH handler, the workbench refresh command runs this same reload while
        // the editor is active.
        fEditor.getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);
        
        titleForm.updateToolBar();
    }

    /**
     * Reads the flag from an XML memento string stored in the plug-in's dialog settings. A missing
     * section, a missing key or unparsable XML all count as not hidden, and a missing attribute
     * gives Boolean.valueOf(null), which is false.
     */
    private boolean isSideBarHidden() {
        IDialogSettings section = JFacePlugin.getDefault().getDialogSettings().getSection("com.ibm.team.workitem.query.editor.page.details"); //$NON-NLS-1$
        if (section != null) {
            String settings = section.get("MarkupItemViewSettings"); //$NON-NLS-1$
            if (settings != null) {
                try {
                    IMemento memento = XMLMemento.createReadRoot(new StringReader(settings));
                    return Boolean.valueOf(memento.getString("fSideBarHidden")).booleanValue(); //$NON-NLS-1$
                } catch (WorkbenchException e) {
                }
            }
        }
        return false;
    }

    private void onToggleExpand() {
        AbstractMarkupItemViewPage page = getMarkupItemViewPage();
        if (page != null) {
            page.toggleExpandAll();
        }
    }
    
    private void onToggleSideBar(boolean show) {
        AbstractMarkupItemViewPage page = getMarkupItemViewPage();
        if (page != null) {
            page.toggleSideBar(show);
        }
    }

    /**
     * Returns null unless the editor is a MarkupItemView whose active page is an
     * AbstractMarkupItemViewPage; the toggle handlers then do nothing.
     */
    private AbstractMarkupItemViewPage getMarkupItemViewPage() {
        if (fEditor instanceof MarkupItemView) {
            MarkupItemView markupView = (MarkupItemView) fEditor;
            IFormPage activePage = markupView.getActivePageInstance();
            if (activePage != null && activePage instanceof AbstractMarkupItemViewPage) {
                AbstractMarkupItemViewPage page = (AbstractMarkupItemViewPage) activePage;
                return page;
            }
        }
        return null;
    }


    /**
     * Refreshes the editor first. If the input is a Channel array, each channel is then flagged as
     * an explicit refresh before the feed manager reloads it; inputs of any other type get only
     * the editor refresh.
     */
    private void onRefresh() {
        if (fEditor instanceof MarkupItemView) {
            ((MarkupItemView) fEditor).refreshEditor(false);
        }
        Object input = fInput.getInput();
        if (input instanceof Channel[]) {
            Channel[] feeds =  (Channel[]) input;
            for (Channel feed : feeds) {
                feed.setExplicitRefresh(true);
                FeedManager.getDefault().loadNews(feed);
            }
        }
    }
    
    /**
     * Gathers the items of every channel so the feed manager is called once: channels with 3 and 2
     * items give one call with 5. No call is made when there are no items or the input is not a
     * Channel array.
     */
    private void onMarkAllRead() {
        Object input = fInput.getInput();
        if (input instanceof Channel[]) {
            Channel[] feeds =  (Channel[]) input;
            List<NewsItem> newsToMarkRead = new ArrayList<NewsItem>();
            for (Channel feed : feeds) {
                newsToMarkRead.addAll(Arrays.asList(feed.getItems()));
            }
            if (!newsToMarkRead.isEmpty()) {
                FeedManager.getDefault().setRead(newsToMarkRead.toArray(new NewsItem[newsToMarkRead.size()]), true);
            }
        }

    }
    
    private void updateTitle() {
        // Does nothing until both the input and the form exist, and does nothing after the form is
        // disposed.
        if (fInput != null && fTitleForm != null && !fTitleForm.isDisposed()) {
            fTitleForm.setText(fInput.getName());
            fTitleForm.setImage(JazzResources.getImage(fResources, fInput.getImageDescriptor(), null));
        }
    }
    
    /**
     * fResources is null if init never ran.
     */
    public void dispose() {
        if (fResources != null)
            fResources.dispose();
    }
    
}
