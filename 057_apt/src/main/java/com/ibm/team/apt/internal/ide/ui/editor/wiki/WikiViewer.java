/*
 * A wiki text viewer built on SourceViewer that sets up its own styling, annotations and
 * current-line and print-margin decoration, and lets editor-style actions work on it without a
 * real editor. The constructor creates a LocalResourceManager bound to the parent composite and
 * hands it to WikiSourceViewerConfiguration. It then installs decoration support whose colors come
 * from the same manager through fSharedColors. A nested ITextEditor forwards selection, reveal,
 * focus and adapter lookups to the viewer, and the rest of its methods throw
 * UnsupportedOperationException. Annotation preferences are one static object shared by every
 * instance, and the decoration support is disposed together with the text widget.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.ide.ui.editor.wiki.actions.xxx.DeleteLineTarget;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.PatchedStyledText;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.workitem.common.internal.wiki.transformer.IItemReferenceDetector;
import com.ibm.team.workitem.common.internal.wiki.transformer.IVariableResolver;

import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.PaintManager;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

public class WikiViewer extends SourceViewer
{
    
    /**
     * Minimal ITextEditor returned by getTextEditor, so code written against editors can select,
     * reveal, focus and obtain find, delete-line and text-operation targets on this viewer. Any
     * editor call not forwarded to the viewer throws UnsupportedOperationException.
     */
    private final ITextEditor fTextEditor = new ITextEditor() {
        
        // Matched against the requested class's name in getAdapter rather than by class literal,
        // so no reference to that class is needed here.
        private static final String CLASS_INCREMENTAL_FIND = "org.eclipse.ui.texteditor.IncrementalFindTarget"; //$NON-NLS-1$
        
        private IEditorSite fSite;
        private IEditorInput fInput;

        public ISelectionProvider getSelectionProvider()
        {
            return WikiViewer.this.getSelectionProvider();
        }

        public void selectAndReveal(int offset, int length)
        {
            setSelectedRange(offset, length);
            revealRange(offset, length);
        }

        // Reports true whatever editable state has been set on the viewer itself.
        public boolean isEditable()
        {
            return true;
        }
        
        // A value can be stored only while none is held: passing a non-null site when one is
        // already set fails the assertion, while passing null always succeeds and clears it. For
        // example init(s, i), then init(null, null), then init(s2, i2) passes, but calling init(s,
        // i) twice fails.
        public void init(IEditorSite site, IEditorInput input) throws PartInitException
        {
            Assert.isTrue(site == null || fSite == null);
            Assert.isTrue(input == null || fInput == null);
            fSite= site;
            fInput= input;
        }
        
        public IEditorInput getEditorInput() 
        { 
            return fInput; 
        }
        
        public IEditorSite getEditorSite()
        { 
            return fSite; 
        }
        
        // Hands back the editor site as the workbench part site, which is null until init has
        // stored one.
        public IWorkbenchPartSite getSite()
        { 
            return fSite; 
        }

        public void setFocus()
        {
            getTextWidget().setFocus();
        }

        // Text operations resolve to the viewer itself, and both the incremental-find class and
        // IFindReplaceTarget resolve to the viewer's find/replace target. Each DeleteLineTarget
        // request builds a new target on this viewer, and any other adapter yields null.
        public Object getAdapter(Class adapter)
        {
            if (ITextOperationTarget.class.equals(adapter))
                return WikiViewer.this;
            
            if (CLASS_INCREMENTAL_FIND.equals(adapter.getName()))
                return getFindReplaceTarget();

            if (IFindReplaceTarget.class.equals(adapter))
                return getFindReplaceTarget();

            if (DeleteLineTarget.class.equals(adapter))
                return new DeleteLineTarget(WikiViewer.this);

            return null;
        }
        
        // From here on every editor operation throws, so callers of getTextEditor may use only the
        // methods above.
        public IAction getAction(String actionId)
        {
            throw new UnsupportedOperationException();
        }

        public IDocumentProvider getDocumentProvider()
        {
            throw new UnsupportedOperationException();
        }

        public IRegion getHighlightRange()
        {
            throw new UnsupportedOperationException();
        }

        public String getTitle()
        {
            throw new UnsupportedOperationException();
        }

        public Image getTitleImage()
        {
            throw new UnsupportedOperationException();
        }

        public String getTitleToolTip()
        {
            throw new UnsupportedOperationException();
        }

        public void addPropertyListener(IPropertyListener listener)
        {
            throw new UnsupportedOperationException();
        }

        public void removePropertyListener(IPropertyListener listener)
        {
            throw new UnsupportedOperationException();
        }

        public void setAction(String actionID, IAction action)
        {
            throw new UnsupportedOperationException();
        }

        public void setActionActivationCode(String actionId, char activationCharacter, int activationKeyCode, int activationStateMask)
        {
            throw new UnsupportedOperationException();
        }

        public void removeActionActivationCode(String actionId)
        {
            throw new UnsupportedOperationException();
        }

        public void createPartControl(Composite parent)
        {
            throw new UnsupportedOperationException();
        }

        public void dispose()
        {
            throw new UnsupportedOperationException();
        }

        public void doSave(IProgressMonitor monitor)
        {
            throw new UnsupportedOperationException();
        }

        public void doSaveAs()
        {
            throw new UnsupportedOperationException();
        }

        public boolean isDirty()
        {
            throw new UnsupportedOperationException();
        }

        public boolean isSaveAsAllowed()
        {
            throw new UnsupportedOperationException();
        }

        public void close(boolean save)
        {
            throw new UnsupportedOperationException();
        }

        public void doRevertToSaved()
        {
            throw new UnsupportedOperationException();
        }

        public boolean isSaveOnCloseNeeded()
        {
            throw new UnsupportedOperationException();
        }

        public void resetHighlightRange()
        {
            throw new UnsupportedOperationException();
        }

        public void setHighlightRange(int offset, int length, boolean moveCursor)
        {
            throw new UnsupportedOperationException();
        }

        public boolean showsHighlightRangeOnly()
        {
            throw new UnsupportedOperationException();
        }

        public void showHighlightRangeOnly(boolean showHighlightRangeOnly)
        {
            throw new UnsupportedOperationException();
        }
        
    };
    
    /**
     * Color source for the decoration support. Colors are created through fResources, so dispose
     * does nothing and their lifetime follows that manager.
     */
    private final ISharedTextColors fSharedColors = new ISharedTextColors() {

        public Color getColor(RGB rgb)
        {
            return fResources.createColor(rgb);
        }

        public void dispose()
        {
            /* ignore */
        }
        
    };
    
    /**
     * Owned by the parent composite given to the constructor, so its colors and other resources
     * are freed when that composite is disposed.
     */
    private LocalResourceManager fResources;
    /**
     * Stored here and also passed to the configuration; it is protected so subclasses can read it.
     */
    protected ContentAssistContextProvider fContextProvider;
    /**
     * One instance for the whole class, created on the first call to getAnnotationPreferences.
     */
    private static MarkerAnnotationPreferences fgAnnotationPreferences;

    /**
     * fResources must be created before configure and before the decoration support, because the
     * configuration and fSharedColors.getColor both draw on it.
     */
    public WikiViewer(Composite parent, IVerticalRuler ruler, int styles,
            ContentAssistContextProvider contextProvider)
    {
        super(parent, ruler, styles);
        this.fContextProvider = contextProvider;
        
        fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
        configure(new WikiSourceViewerConfiguration(fResources, contextProvider));
        
        configureSourceViewerDecorationSupport(new SourceViewerDecorationSupport(this, null, null, fSharedColors));
    }

    @Override
    protected void handleDispose()
    {
        // getPaintManager may return null, hence the guard; an existing manager is disposed before
        // the superclass cleanup runs.
        PaintManager paintManager = getPaintManager();
        if (paintManager != null)
            paintManager.dispose();
        
        super.handleDispose();
    }
    
    public LocalResourceManager getResources()
    {
        return fResources;
    }
    
    /**
     * Builds the viewer's text widget as a PatchedStyledText with the given parent and style bits,
     * not a plain StyledText.
     */
    protected StyledText createTextWidget(Composite parent, int styles)
    {
        return new PatchedStyledText(parent, styles);
    }
    
    /**
     * Registers every marker annotation preference, binds the support to the shared editors
     * preference store and names the preference keys for the current-line highlight and the print
     * margin. The support is disposed by a listener on the text widget, not in handleDispose.
     */
    protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support)
    {
        Iterator iter= getAnnotationPreferences().getAnnotationPreferences().iterator();
        while (iter.hasNext())
            support.setAnnotationPreference((AnnotationPreference) iter.next());
        
        support.install(EditorsUI.getPreferenceStore());
        support.setCursorLinePainterPreferenceKeys("currentLine", "currentLineColor"); //$NON-NLS-1$ //$NON-NLS-2$
        support.setMarginPainterPreferenceKeys("printMargin", "printMarginColor", "printMarginColumn"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        getTextWidget().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e)
            {
                support.dispose();
            }
        });
    }

    /**
     * Creates the preferences on first use; later calls, from any viewer, return the same object.
     */
    public static MarkerAnnotationPreferences getAnnotationPreferences()
    {
        if (fgAnnotationPreferences == null)
            fgAnnotationPreferences = new MarkerAnnotationPreferences();
        
        return fgAnnotationPreferences;
    }
    
    public ISharedTextColors getSharedColors()
    {
        return fSharedColors;
    }
    
    public ITextEditor getTextEditor()
    {
        return fTextEditor;
    }
    
    public ContentAssistContextProvider getContextProvider()
    {
        return fContextProvider;
    }
    
    /**
     * Returns null here; subclasses may override it to supply a resolver.
     */
    protected IVariableResolver getVariableResolver()
    {
        return null;
    }
    
    /**
     * Returns null here; subclasses may override it to supply a detector.
     */
    protected IItemReferenceDetector getReferenceDetector()
    {
        return null;
    }
    
}
