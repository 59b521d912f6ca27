/*
 * Source viewer setup for the process XML editors, covering syntax coloring per partition,
 * background reconciling, content assist, indent prefixes, hovers and double-click handling.
 * Subclasses provide the tag scanner and the completion processor through two factory methods.
 * Scanners are created lazily and cached, while the comment partition's color and style come from
 * preferences and are later replaced in place by adaptToPreferenceChange, which the editor calls.
 * Colors are allocated from a LocalResourceManager owned by this object, and dispose releases it
 * together with the processor and both scanners. Reconciler, content assist and indent prefixes
 * fall back to the base behavior when no editor was given.
 */
package com.ibm.team.process.internal.ide.ui.settings;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.settings.assist.AbstractSourceEditorCompletionProcessor;
import com.ibm.team.process.internal.ide.ui.settings.derived.HTMLTextPresenter;
import com.ibm.team.process.internal.ide.ui.settings.text.AbstractProcessSourceTagScanner;
import com.ibm.team.process.internal.ide.ui.settings.text.MultilineDamagerRepairer;
import com.ibm.team.process.internal.ide.ui.settings.text.NotifyingReconciler;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSourceEditorProcInstrScanner;
import com.ibm.team.process.internal.ide.ui.settings.text.XMLAnnotationHover;
import com.ibm.team.process.internal.ide.ui.settings.text.XMLReconcilingStrategy;
import com.ibm.team.process.internal.ide.ui.settings.text.XMLTextHover;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public abstract class AbstractProcessSourceViewerConfiguration extends TextSourceViewerConfiguration {

    /**
     * Created on first request by getTagScanner through the subclass factory, then reused.
     */
    private AbstractProcessSourceTagScanner fTagScanner;
    private ProcessSourceEditorProcInstrScanner fProcInstructionScanner;

    /**
     * Replaced, never mutated, whenever a comment preference changes; each new instance is pushed
     * into fXmlCommentDamageRepairer.
     */
    private TextAttribute fXmlCommentAttribute;
    private MultilineDamagerRepairer fXmlCommentDamageRepairer;
    private XMLTextHover fTextHover;

    /**
     * Owns every color made for comment text; once disposed, those colors are released and must
     * not be painted with.
     */
    private ResourceManager fResourceManager;
    private AbstractSourceEditorCompletionProcessor fCompletionProcessor;
    protected AbstractProcessSourceEditor fEditor;

    public AbstractProcessSourceViewerConfiguration(AbstractProcessSourceEditor editor) {
        // The combined store becomes fPreferenceStore, which getStyle and getTabWidth read from.
        super(ProcessIdeUIPlugin.getDefault().getCombinedPreferenceStore());
        fEditor = editor;
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    }

    /**
     * Shared by the presentation reconciler for the default partition and by
     * adaptToPreferenceChange.
     */
    private ProcessSourceEditorProcInstrScanner getDefaultScanner() {
        if (fProcInstructionScanner == null) {
            fProcInstructionScanner = new ProcessSourceEditorProcInstrScanner();
        }
        return fProcInstructionScanner;
    }

    private AbstractProcessSourceTagScanner getTagScanner() {
        if (fTagScanner == null) {
            fTagScanner = createTagScanner();
        }
        return fTagScanner;
    }

    protected abstract AbstractProcessSourceTagScanner createTagScanner();

    protected abstract AbstractSourceEditorCompletionProcessor createCompletionProcessor();

    /**
     * With an editor, XML reconciling runs in the background against that editor's document.
     */
    public IReconciler getReconciler(ISourceViewer sourceViewer) {
        if (fEditor == null) {
            return super.getReconciler(sourceViewer);
        }

        NotifyingReconciler reconciler = new NotifyingReconciler(new XMLReconcilingStrategy(fEditor));
        // 500 ms of typing inactivity before the strategy reparses.
        reconciler.setDelay(500); // sets the delay for background parsing of
        // the source viewer
        return reconciler;
    }

    /**
     * Example with tabWidth 4 and spaces enabled yields "    ", "   \t", "  \t", " \t", "\t", "";
     * with spaces disabled it yields "\t", " \t", "  \t", "   \t", "    ", "". The first entry is
     * the preferred indent unit, and there are always tabWidth + 2 entries.
     */
    public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) {
        if (fEditor == null) {
            return super.getIndentPrefixes(sourceViewer, contentType);
        }

        List list = new ArrayList();
        int tabWidth = getTabWidth(sourceViewer);
        boolean useSpaces = fEditor.isTabsToSpacesConversionEnabled();
        for (int i = 0; i <= tabWidth; i++) {
            StringBuffer prefix = new StringBuffer();
            if (useSpaces) {
                for (int j = 0; j + i < tabWidth; j++)
                    prefix.append(' ');
                if (i != 0)
                    prefix.append('\t');
            } else {
                for (int j = 0; j < i; j++)
                    prefix.append(' ');
                if (i != tabWidth)
                    prefix.append('\t');
            }
            list.add(prefix.toString());
        }
        // The empty prefix is always last, so even a tab width of 0 yields two entries.
        list.add(""); //$NON-NLS-1$
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Each call disposes the previous processor and builds a fresh one, so only the most recent
     * assistant's processor stays live.
     */
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        if (fEditor == null) {
            return super.getContentAssistant(sourceViewer);
        }

        ContentAssistant assistant = new ContentAssistant();

        if (fCompletionProcessor != null) {
            fCompletionProcessor.dispose();
        }
        fCompletionProcessor = createCompletionProcessor();

        // A subclass may return null, in which case the assistant has no processors and proposes
        // nothing.
        if (fCompletionProcessor != null) {
            // One processor serves both default text and tag partitions and also listens for
            // completion events.
            assistant.setContentAssistProcessor(fCompletionProcessor, IDocument.DEFAULT_CONTENT_TYPE);
            assistant.setContentAssistProcessor(fCompletionProcessor, "__xml_tag"); //$NON-NLS-1$
            assistant.addCompletionListener(fCompletionProcessor);
        }
        // Must match the partitioning used by the presentation reconciler so partition types
        // resolve to the same regions.
        assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
        assistant.setRepeatedInvocationMode(true);
        assistant.setStatusLineVisible(true);
        assistant.setShowEmptyList(true);

        assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));

        return assistant;
    }

    /**
     * Only the resource manager is nulled, so calling dispose twice does not release its colors
     * again; the processor and scanners are disposed on each call.
     */
    public void dispose() {
        if (fCompletionProcessor != null) {
            fCompletionProcessor.dispose();
        }
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        if (fTagScanner != null) {
            fTagScanner.dispose();
        }
        if (fProcInstructionScanner != null) {
            fProcInstructionScanner.dispose();
        }
    }

    /**
     * Every call creates a new comment attribute and repairer and stores them in the fields that
     * adaptToPreferenceChange updates.
     */
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {

        PresentationReconciler reconciler = new PresentationReconciler();
        reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

        // Plain text between tags is colored by the processing-instruction scanner.
        MultilineDamagerRepairer dr = new MultilineDamagerRepairer(getDefaultScanner());
        reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

        dr = new MultilineDamagerRepairer(getTagScanner());
        reconciler.setDamager(dr, "__xml_tag"); //$NON-NLS-1$
        reconciler.setRepairer(dr, "__xml_tag"); //$NON-NLS-1$

        // xml comments are painted with a single attribute taken from the preferences
        int style = getStyle("com.ibm.team.process.client.ui.editor.config.commentsColor"); //$NON-NLS-1$
        RGB rgb = PreferenceConverter.getColor(ProcessIdeUIPlugin.getDefault().getCombinedPreferenceStore(),
            "com.ibm.team.process.client.ui.editor.config.commentsColor"); //$NON-NLS-1$
        Color color = fResourceManager.createColor(rgb);
        fXmlCommentAttribute = new TextAttribute(color, null, style);
        // A RuleBasedScanner with no rules returns only its default token, so the whole comment
        // partition gets fXmlCommentAttribute.
        fXmlCommentDamageRepairer = new MultilineDamagerRepairer(new RuleBasedScanner(), fXmlCommentAttribute);
        reconciler.setDamager(fXmlCommentDamageRepairer, "__xml_comment"); //$NON-NLS-1$
        reconciler.setRepairer(fXmlCommentDamageRepairer, "__xml_comment"); //$NON-NLS-1$

        return reconciler;
    }

    /**
     * Example: "commentsColor_bold" true and "commentsColor_italic" false yields SWT.BOLD.
     */
    private int getStyle(String pref) {
        int style = 0;
        if (fPreferenceStore.getBoolean(pref + "_bold")) //$NON-NLS-1$
            style |= SWT.BOLD;
        if (fPreferenceStore.getBoolean(pref + "_italic")) //$NON-NLS-1$
            style |= SWT.ITALIC;
        return style;
    }

    /**
     * Both scanners exist only after getPresentationReconciler ran, which also builds the comment
     * attribute and repairer used below, so earlier events are ignored.
     */
    public void adaptToPreferenceChange(PropertyChangeEvent event) {

        if (fTagScanner == null || fProcInstructionScanner == null)
            return;

        fTagScanner.adaptToPreferenceChange(event);
        fProcInstructionScanner.adaptToPreferenceChange(event);

        String property = event.getProperty();
        // The prefix match covers the color key and its "_bold" and "_italic" variants, which are
        // told apart by suffix.
        if (property.startsWith("com.ibm.team.process.client.ui.editor.config.commentsColor")) { //$NON-NLS-1$
            if (property.endsWith("_bold")) { //$NON-NLS-1$
                boolean newBoolValue = getBooleanEventValue(event.getNewValue());
                // Example: style BOLD|ITALIC with bold turned off becomes ITALIC, and other bits
                // are preserved.
                int style = newBoolValue
                    ? fXmlCommentAttribute.getStyle() | SWT.BOLD
                    : fXmlCommentAttribute.getStyle() & ~SWT.BOLD;
                fXmlCommentAttribute = new TextAttribute(fXmlCommentAttribute.getForeground(), fXmlCommentAttribute.getBackground(), style);
            } else if (property.endsWith("_italic")) { //$NON-NLS-1$
                boolean newBoolValue = getBooleanEventValue(event.getNewValue());
                int style = newBoolValue
                    ? fXmlCommentAttribute.getStyle() | SWT.ITALIC
                    : fXmlCommentAttribute.getStyle() & ~SWT.ITALIC;
                fXmlCommentAttribute = new TextAttribute(fXmlCommentAttribute.getForeground(), fXmlCommentAttribute.getBackground(), style);
            } else {
                // If the value is neither an RGB nor a String, the current color is kept.
                RGB rgb = getRGBEventValue(event.getNewValue());
                if (rgb != null) {
                    fXmlCommentAttribute = new TextAttribute(fResourceManager.createColor(rgb), fXmlCommentAttribute.getBackground(),
                        fXmlCommentAttribute.getStyle());
                }
            }
            // The repairer uses the new attribute on its next repair of comment regions.
            fXmlCommentDamageRepairer.setDefaultTextAttribute(fXmlCommentAttribute);
        }
    }

    private boolean getBooleanEventValue(Object newValue) {
        if (newValue instanceof Boolean) {
            return ((Boolean) newValue).booleanValue();
        } else {
            // The value may also arrive as a String.
            // Just look if it says "true", assume it's false otherwise
            return "true".equals(newValue); //$NON-NLS-1$
        }
    }

    /**
     * String values are parsed by JFace's StringConverter in its comma-separated RGB format.
     */
    private RGB getRGBEventValue(Object newValue) {
        if (newValue instanceof RGB) {
            return (RGB) newValue;
        } else if (newValue instanceof String) {
            return StringConverter.asRGB((String) newValue);
        } else {
            return null;
        }
    }

    /**
     * Five partition types are declared, but only default, tag and comment receive damagers and
     * repairers.
     */
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
        // special types of xml content expected
        return new String[] { IDocument.DEFAULT_CONTENT_TYPE, "__xml_comment", "__xml_tag", "__xml_cdata", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "__xml_dtd" }; //$NON-NLS-1$
    }

    /**
     * Reads the "tabWidth" key from the combined store; getIndentPrefixes depends on it.
     */
    public int getTabWidth(ISourceViewer sourceViewer) {
        return fPreferenceStore.getInt("tabWidth"); //$NON-NLS-1$
    }

    public static final String PROCESS_CONFIG_PARTITIONING = "com.ibm.team.process.client.ui.processConfigPartitioning"; //$NON-NLS-1$

    /**
     * A fixed partitioning name shared by the presentation reconciler and the content assistant.
     */
    public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
        return PROCESS_CONFIG_PARTITIONING;
    }

    /**
     * Only tag partitions get the custom double-click strategy; every other type uses the base
     * behavior.
     */
    public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
        if ("__xml_tag".equals(contentType)) //$NON-NLS-1$
            return new DoubleClickStrategy();
        return super.getDoubleClickStrategy(sourceViewer, contentType);
    }

    /**
     * Hover and proposal info are rendered as HTML.
     */
    public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
        return new IInformationControlCreator() {
            public IInformationControl createInformationControl(Shell parent) {
                return new DefaultInformationControl(parent, new HTMLTextPresenter(true));
            }
        };
    }

    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        return new XMLAnnotationHover();
    }

    /**
     * One hover instance, created on first request, serves every content type.
     */
    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
        if (fTextHover == null) {
            fTextHover = new XMLTextHover();
        }
        return fTextHover;
    }
}
