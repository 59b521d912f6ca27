/*
 * Provides content assist for an XML process-source editor. Each request reconciles the editor's
 * model and builds template proposals filtered by the typed prefix. Requests alternate between a
 * merged list that adds subclass-computed schema proposals and a templates-only list. A
 * per-session DocumentContext reads the text before the caret to classify it as start tag,
 * attribute value, element content or end tag, and to extract the prefix, nearest tag and
 * attribute name. Schema helpers map a model element to an XSD element declaration by walking its
 * ancestor path through a schema loaded for its namespace, then offer child elements, attributes
 * or attribute values.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.extension.IProcessExtension;
import com.ibm.team.process.internal.ide.ui.extension.IProcessExtensionRegistry;
import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceEditor;
import com.ibm.team.process.internal.ide.ui.settings.ProcessSourceEditorMessages;
import com.ibm.team.process.internal.ide.ui.settings.templates.ProcessSourceTemplateManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.CollatorCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistantExtension2;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDEnumerationFacet;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.util.XSDResourceImpl;

/**
 * Subclasses supply the repository and the process schema URI, and override
 * computeContentAssistProposals to dispatch on the DocumentContext type to the compute*Proposals
 * helpers below. computeCompletionProposals writes status messages through fAssistant, which only
 * assistSessionStarted sets. The processor must therefore be registered as a completion listener
 * on an IContentAssistantExtension2 assistant before proposals are requested.
 */
public abstract class AbstractSourceEditorCompletionProcessor extends TemplateCompletionProcessor implements
    ICompletionListener {
    /**
     * Shared zero-length result, returned wherever nothing applies so callers always get an array
     * rather than null.
     */
    protected static final ICompletionProposal[] NO_PROPOSALS = new ICompletionProposal[0];

    /** 
     * An instance of the processor contentAssistant.
     */
    protected IContentAssistantExtension2 fAssistant;

    /** Template only mode, when true proposals are only generated from templates. */
    protected boolean fTemplateOnlyMode = false;

    /**
     * Set once by the constructor, which rejects null; it is the only route to the model handle.
     */
    private AbstractProcessSourceEditor fEditor;

    /**
     * Created on the first getDocumentContext call of an assist session and reused for the rest of
     * it; assistSessionEnded clears it so the next session reads the document and selection again.
     */
    private DocumentContext fDocumentContext;

    /**
     * Created lazily by getXSDConstraintValidator and kept for the life of the processor.
     */
    private XSDConstraintValidator fConstraintValidator;

    /**
     * Created lazily by getResourceManager; every proposal image is allocated through it and
     * released in dispose.
     */
    private ResourceManager fResourceManager;

    /**
     * Initialized while the base object is being constructed, so an override of
     * createProposalComparator runs before the subclass's own fields are assigned.
     */
    private Comparator fProposalComparator = createProposalComparator();

    /**
     * Collects every element declaration the inherited visitor reaches while walking a type
     * definition; the result is the set of children a schema type allows.
     */
    protected static class ChildElementVisitor extends AbstractXSDTypeDefinitionVisitor {
        private List elements = new ArrayList();

        /**
         * Resolving turns an element reference into the global declaration it points to, so later
         * name and namespace checks see the real declaration.
         */
        public void visitElementDeclaration(XSDElementDeclaration element) {
            elements.add(element.getResolvedElementDeclaration());
        }

        /**
         * Returns the visitor's own list, not a copy; callers here only read it.
         */
        public List getElements() {
            return elements;
        }
    }

    /**
     * Sentinel cached by DocumentContext to mean the lookup ran and found nothing, so it is not
     * repeated; the getters turn it back into null and never return it.
     */
    private static final AbstractElement NULL_ELEMENT = new AbstractElement(null, null, null, null) {
    };

    /**
     * Snapshot of one document and selection. Each derived value (model element, prefix, nearest
     * tag, context type) is computed on first use and cached, so all answers in a session refer to
     * the same caret. Almost everything is read from the text between document start and caret.
     */
    protected class DocumentContext {

        private IDocument fDocument;

        private ITextSelection fSelection;

        /**
         * Boxed so that null can mean not computed yet, separate from the -1 unknown-context
         * value.
         */
        private Integer fDocumentContextType = null;

        private String fNearestTag;

        private String fNearestAttribute;

        /**
         * Null means not computed yet; NULL_ELEMENT means computed and nothing was found.
         */
        private AbstractElement fModelElement;

        /**
         * Text from document start up to the caret, or empty when that range cannot be read.
         */
        private String fFullPrefixText;

        private AbstractElement fNearestTagElement;

        /**
         * -1 is both the not-computed marker and the not-found result, so a document with no
         * usable '<' is rescanned on every call.
         */
        private int fNearestTagOffset = -1;

        /**
         * Stored lower-cased, so every startsWith match against it lower-cases the other side
         * first.
         */
        private String fPrefixText;

        /**
         * Result values of getDocumentContextType; unknown is returned only when no model element
         * covers the caret.
         */
        public static final int ELEMENT_UNKNOWN_CONTEXT = -1;

        public static final int ELEMENT_START_CONTEXT = 0;

        public static final int ELEMENT_CONTENT_CONTEXT = 1;

        public static final int ELEMENT_END_CONTEXT = 2;

        public static final int ELEMENT_ATTRIBUTE_VALUE_CONTEXT = 3;

        private static final char QUOTE_CHAR = '"';

        private static final char START_ELEMENT_CHAR = '<';

        private static final char END_ELEMENT_CHAR = '>';

        /**
         * An attribute value opens with an equals sign followed directly by a quote; a space
         * between them is not recognised.
         */
        private static final String ATTR_PREFIX = "=\""; //$NON-NLS-1$

        private static final char END_TAG_PREFIX = '/';

        public DocumentContext(IDocument document, ITextSelection selection) {
            this.fDocument = document;
            this.fSelection = selection;
        }

        public IDocument getDocument() {
            return fDocument;
        }

        /**
         * The caret position is taken as the start of the selection.
         */
        public int getOffset() {
            return getSelection().getOffset();
        }

        public int getSelectionLength() {
            return getSelection().getLength();
        }

        public ITextSelection getSelection() {
            return fSelection;
        }

        /**
         * Asks the model for the element covering the caret and caches it, storing the sentinel
         * when there is no model or no element so the lookup runs at most once.
         */
        public AbstractElement getModelElement() {
            if (fModelElement == null) {
                AbstractElement element = NULL_ELEMENT;
                ProcessModelHandle model = getModelHandle();
                if (model != null)
                    element = model.getElementForOffset(getOffset());
                fModelElement = element;
            }

            return fModelElement == NULL_ELEMENT ? null : fModelElement;
        }

        /**
         * Cached on first success; a BadLocationException (caret beyond the document) yields an
         * empty string, which computeDefaultPrefix then treats as a failure.
         */
        public String getFullPrefixText() {
            try {
                if (fFullPrefixText == null)
                    fFullPrefixText = fDocument.get(0, getOffset());
            } catch (BadLocationException e) {
                fFullPrefixText = ""; //$NON-NLS-1$
            }
            return fFullPrefixText;
        }

        /**
         * The default prefix stops at whitespace, '>', '"' and '/' but not at '<', so typing
         * "<team:fo" gives the prefix "<team:fo" and this returns true, meaning a new tag is being
         * typed rather than an attribute name.
         */
        public boolean isTagStartContext() {
            int documentContextType = getDocumentContextType();
            switch (documentContextType) {
            case DocumentContext.ELEMENT_START_CONTEXT:
                String prefixText = getPrefixText();
                if (prefixText.length() > 0 && prefixText.charAt(0) == '<')
                    return true;
                else
                    return false;
            default:
                return false;
            }
        }

        /**
         * True for start-tag and attribute-value contexts unless the nearest '<' is the model
         * element's own start tag. It therefore flags a tag the model has not recognised as an
         * element yet, where the model element is the enclosing one.
         */
        public boolean isIncompleteStartContext() {
            AbstractElement modelElement = getModelElement();
            int contextType = getDocumentContextType();
            if (!(contextType == DocumentContext.ELEMENT_START_CONTEXT || contextType == DocumentContext.ELEMENT_ATTRIBUTE_VALUE_CONTEXT))
                return false;
            else if (modelElement != null) {
                if (getNearestTagOffset() == modelElement.getStartOffset())
                    return false;
            }
            return true;
        }

        /**
         * Attribute values use the text after the last '="'; every other context uses the run of
         * characters back to the last delimiter. Failures give an empty prefix.
         */
        public String getPrefixText() {
            if (fPrefixText == null) {
                try {
                    int type = getDocumentContextType();
                    switch (type) {
                    case DocumentContext.ELEMENT_ATTRIBUTE_VALUE_CONTEXT:
                        fPrefixText = computeAttributeValuePrefix().toLowerCase();
                        break;
                    default:
                        fPrefixText = computeDefaultPrefix().toLowerCase();
                        break;
                    }
                } catch (BadLocationException e) {
                    fPrefixText = ""; //$NON-NLS-1$
                }
            }
            return fPrefixText;
        }

        /**
         * Returns the prefix text for the given offset.  This is different
         * than the default prefix in that it honors offset as the upper bound.
         * 
         * @param offset the offset
         * @return the prefix for the offset
         */
        public String getPrefixText(int offset) {
            String prefix = getPrefixText();
            int prefixOffset = getOffset();
            // Only offsets before the caret shorten the prefix: with the caret at 10 and prefix
            // "abc", offset 8 gives diff 2 and "a", while offset 6 gives diff 4, at least the
            // length, and so "".
            if (prefixOffset > offset) {
                int diff = prefixOffset - offset;
                if (diff < prefix.length()) { // honor the offset but don't return invalid text
                    prefix = prefix.substring(0, prefix.length() - diff);
                } else {
                    prefix = ""; //$NON-NLS-1$
                }
            }
            return prefix;
        }

        /**
         * Scans backward from the character just before the caret until it meets '>', '"', '/' or
         * whitespace, then returns the run after that character. For "<a b=\"1\" na" with the
         * caret at the end it returns "na".
         */
        private String computeDefaultPrefix() throws BadLocationException {
            String text = getFullPrefixText();
            int endOffset = getOffset() - 1;
            int currentOffset = endOffset;
            // The text is shorter than the caret offset only when getFullPrefixText fell back to
            // an empty string; throwing here makes getPrefixText return "". At offset 0 the loop
            // never runs and the empty text is returned.
            if (currentOffset > text.length() - 1)
                throw new BadLocationException();
            while (currentOffset >= 0) {
                char c = text.charAt(currentOffset);
                if (c == END_ELEMENT_CHAR || c == QUOTE_CHAR || c == END_TAG_PREFIX || Character.isWhitespace(c))
                    break;
                currentOffset--;
            }
            if (currentOffset < 0)
                return text;
            // currentOffset sits on the delimiter and endOffset on the last character before the
            // caret, so +1 on both gives the half-open range of the word.
            return text.substring(currentOffset + 1, endOffset + 1); // offset is exclusive, subtract 1 and add 1 for index
        }

        /**
         * Only called in attribute-value context, where the text is known to contain '="'. It
         * returns the characters after that marker up to the caret, so "id=\"ab" gives "ab", and a
         * caret right after the quote gives "".
         */
        private String computeAttributeValuePrefix() {
            String text = getFullPrefixText();
            int index = text.lastIndexOf(ATTR_PREFIX) + ATTR_PREFIX.length();
            int offset = getOffset();
            if (index != -1 && index < offset)
                return text.substring(index, offset);
            return ""; //$NON-NLS-1$
        }

        public String getSelectionText() {
            if (fSelection.getLength() > 0) {
                return fSelection.getText();
            }
            return fSelection.getText();
        }

        /**
         * The result of getNearestTagOffset(int) taken at the caret, cached unless it was -1.
         */
        public int getNearestTagOffset() {
            if (fNearestTagOffset == -1)
                fNearestTagOffset = getNearestTagOffset(getOffset());
            return fNearestTagOffset;
        }

        /**
         * Finds the last '<' at or before start and keeps stepping back past any '<' that opens a
         * comment. For "<a><!-- x" it returns 0; -1 means no tag.
         */
        private int getNearestTagOffset(int start) {
            String text = getFullPrefixText();
            int found = text.lastIndexOf(START_ELEMENT_CHAR, start);
            while (found != -1 && text.length() >= found + 4 && text.regionMatches(found, "<!--", 0, 4)) //$NON-NLS-1$
            {
                // this is a comment, try to search back one
                found = text.lastIndexOf(START_ELEMENT_CHAR, found - 1);
            }
            return found;
        }

        /**
         * Reads the token after the nearest '<' up to whitespace or '>', skipping '/' characters.
         * Both "<team:foo bar" and "</team:foo" give "team:foo". The result is cached, and is
         * empty when there is no tag.
         */
        public String getNearestTag() {
            if (fNearestTag == null) {
                StringBuffer result = new StringBuffer();
                String text = getFullPrefixText();
                int tagOffset = getNearestTagOffset();
                if (tagOffset != -1) {
                    int currentIndex = tagOffset + 1;
                    while (text.length() > currentIndex
                        && !Character.isWhitespace(text.charAt(currentIndex))
                        && text.charAt(currentIndex) != END_ELEMENT_CHAR) {
                        if (!(text.charAt(currentIndex) == END_TAG_PREFIX)) {
                            // we don't really want the tag, we just want the token that begins the element's tag
                            // e.g. <team:foo should have a tag of team:foo.
                            result.append(text.charAt(currentIndex));
                        }
                        currentIndex++;
                    }
                }
                fNearestTag = result.toString();
            }
            return fNearestTag;
        }

        /**
         * Looks up the model element one character past the nearest '<', so the offset falls
         * inside that tag rather than on the boundary before it; caching uses the same sentinel
         * scheme as getModelElement.
         */
        private AbstractElement getElementForNearestTag() {
            if (fNearestTagElement == null) {
                fNearestTagElement = NULL_ELEMENT;
                int tagOffset = getNearestTagOffset();
                ProcessModelHandle model = getModelHandle();
                if (tagOffset != -1 && model != null) {
                    AbstractElement element = model.getElementForOffset(tagOffset + 1);
                    if (element != null)
                        fNearestTagElement = element;
                }
            }
            return fNearestTagElement == NULL_ELEMENT ? null : fNearestTagElement;
        }

        /**
         * Only in attribute-value context: walks back from the '=' of the last '="' to the
         * preceding whitespace, bounded by the start of the enclosing tag. For "<foo id=\"x" it
         * returns "id"; in other contexts, or when no tag is found, it returns null and recomputes
         * on the next call.
         */
        public String getNearestAttribute() {
            if (fNearestAttribute == null && getDocumentContextType() == ELEMENT_ATTRIBUTE_VALUE_CONTEXT) {
                String text = getFullPrefixText();
                int index = text.lastIndexOf(ATTR_PREFIX);
                if (index >= 0) {
                    int tagStartOffset = getNearestTagOffset(index);
                    if (tagStartOffset != -1) {
                        while (index >= tagStartOffset && !Character.isWhitespace(text.charAt(index))) {
                            index--;
                        }
                        fNearestAttribute = text.substring(index + 1, text.lastIndexOf(ATTR_PREFIX));
                    }
                }
            }

            return fNearestAttribute;
        }

        /**
         * Computed once per context; the proposal dispatch in subclasses relies on this single
         * value.
         */
        public int getDocumentContextType() {
            if (fDocumentContextType == null) {
                fDocumentContextType = Integer.valueOf(computeDocumentContextType());
            }

            return fDocumentContextType.intValue();
        }

        /**
         * Decision order matters. A caret at or before the end of the element's start tag is in
         * that tag, unless an open quote makes it an attribute value. An unclosed '</' makes it an
         * end context. A nearest '<' that the model maps to this same element is a start context.
         * Anything else is element content.
         */
        private int computeDocumentContextType() {
            AbstractElement modelElement = getModelElement();
            if (modelElement != null) {
                int offset = getOffset();
                if (offset <= modelElement.getStartTagEndOffset()) { // it is in the start tag
                    return isAttributeValueContext()
                            ? ELEMENT_ATTRIBUTE_VALUE_CONTEXT
                            : ELEMENT_START_CONTEXT;
                }
                if (isInEndContext())
                    return ELEMENT_END_CONTEXT;
                int tagOffset = getNearestTagOffset();
                // The nearest '<' is not this element's own start, yet the model assigns it to
                // this element; the caret is then inside a tag the model has folded into the
                // element, which isIncompleteStartContext later detects.
                if (tagOffset != modelElement.getStartOffset()) { // this position is not the start of our element
                    // check if the nearest preceding start tag is the start tag of our element
                    if (modelElement.equals(getElementForNearestTag())) {
                        // the cursor is in the start element
                        return isAttributeValueContext()
                                ? ELEMENT_ATTRIBUTE_VALUE_CONTEXT
                                : ELEMENT_START_CONTEXT;
                    }
                }
                // the cursor is in the content of the parent element
                return ELEMENT_CONTENT_CONTEXT;
            }
            return ELEMENT_UNKNOWN_CONTEXT;
        }

        /**
         * True when the nearest '<' is followed by '/' and no '>' appears between it and the
         * caret. "</foo" with the caret at the end is an end context, while "</foo>" followed by
         * the caret is not. Unreadable positions yield false.
         */
        private boolean isInEndContext() {
            int tagOffset = getNearestTagOffset();
            if (tagOffset != -1) {
                try {
                    IDocument doc = getDocument();
                    int index = tagOffset + 1;
                    char c = doc.getChar(index++);
                    if (c == END_TAG_PREFIX) {
                        // otherwise walk forward and check if it's concatenated by >
                        int contextOffset = getOffset();
                        while (index < contextOffset) {
                            c = doc.getChar(index++);
                            if (c == END_ELEMENT_CHAR)
                                return false;
                        }
                        return true;
                    }
                } catch (BadLocationException e) {
                }
            }
            return false;
        }

        /**
         * Looks only at the last quote before the caret. If an '=' comes right before it, a value
         * is open, so "a=\"x" gives true. After "a=\"x\" " the last quote follows 'x', giving
         * false.
         */
        private boolean isAttributeValueContext() {
            String text = getFullPrefixText();
            int quoteIndex = text.lastIndexOf(QUOTE_CHAR);
            if (quoteIndex >= 1 && text.substring(quoteIndex - 1, quoteIndex + 1).equals(ATTR_PREFIX)) {
                return true;
            }
            return false;
        }

    }

    /**
     * The editor is required because every model lookup goes through it.
     */
    public AbstractSourceEditorCompletionProcessor(AbstractProcessSourceEditor editor) {
        if (editor == null)
            throw new IllegalArgumentException(
                Messages.AbstractSourceEditorCompletionProcessor_6);
        fEditor = editor;
    }

    /**
     * Repository whose process extension registry supplies schemas for namespaces other than the
     * process namespace.
     */
    protected abstract ITeamRepository getTeamRepository();

    protected AbstractProcessSourceEditor getEditor() {
        return fEditor;
    }

    /**
     * Hook called from the field initializer; override to change proposal ordering.
     */
    protected Comparator createProposalComparator() {
        return new ProposalComparator();
    }

    protected Comparator getProposalComparator() {
        return fProposalComparator;
    }

    /**
     * Template context types and templates both come from the shared process template manager.
     */
    protected TemplateContextType getTemplateContextType(String contextId) {
        return ProcessSourceTemplateManager.getDefault().getTemplateContextType(contextId);
    }

    /**
     * @see org.eclipse.jface.text.templates.TemplateCompletionProcessor#getImage(org.eclipse.jface.text.templates.Template)
     */
    protected Image getImage(Template template) {
        // Every template gets the same image; the resource manager caches it and frees it in
        // dispose.
        return getResourceManager().createImageWithDefault(ImagePool.PROCESS_TEMPLATE);
    }

    protected Template[] getTemplates(String contextTypeId) {
        return ProcessSourceTemplateManager.getDefault().getTemplates(contextTypeId);
    }

    /*
     * @see ICompletionListener#assistSessionEnded(ContentAssistEvent)
     */
    public void assistSessionEnded(ContentAssistEvent event) {
        // Resetting here makes every new session start with the merged list and read a fresh
        // document context.
        fTemplateOnlyMode = false;
        fAssistant = null;
        fDocumentContext = null;
    }

    /*
     * @see ICompletionListener#assistSessionStarted(ContentAssistEvent)
     */
    public void assistSessionStarted(ContentAssistEvent event) {
        // Other assistant types are ignored, leaving fAssistant null.
        if (event.assistant instanceof IContentAssistantExtension2)
            fAssistant = (IContentAssistantExtension2) event.assistant;
    }

    /*
     * @see ICompletionListener#selectionChanged(ICompletionProposal, boolean)
     */
    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
        // Do nothing
    }

    /**
     * May be null; every caller in this class checks before use.
     */
    protected ProcessModelHandle getModelHandle() {
        return getEditor()._getModelHandle();
    }

    /**
     * @see IContentAssistProcessor#computeCompletionProposals
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        // The mode flips in the finally block on every call, including failed ones. Within a
        // session, the first request returns content-assist plus template proposals, the second
        // returns templates only, the third merged again, and so on. The status line names the key
        // binding that switches to the other list.
        try {
            // Reconciled first so the model's element offsets match the current text before
            // DocumentContext asks it about the caret.
            reconcileModel();

            ICompletionProposal[] templateProposals = computeTemplateProposals(viewer, offset);

            if (fTemplateOnlyMode) {
                fAssistant.setStatusMessage(constructToggleMessage(ProcessSourceEditorMessages.ProcessSourceEditorCompletionProcessor_defaultProposals));
                fAssistant
                    .setEmptyMessage(ProcessSourceEditorMessages.ProcessSourceEditorCompletionProcessor_noTemplateProposals);
                // Sorted here because this path skips mergeProposals, which does the sorting for
                // the merged list.
                Arrays.sort(templateProposals, getProposalComparator());
                return templateProposals;
            }

            fAssistant.setStatusMessage(constructToggleMessage(ProcessSourceEditorMessages.ProcessSourceEditorCompletionProcessor_templateProposals));
            fAssistant
                .setEmptyMessage(ProcessSourceEditorMessages.ProcessSourceEditorCompletionProcessor_noDefaultProposals);
            // Empty unless a subclass overrides computeContentAssistProposals.
            ICompletionProposal[] contentAssistProposals = computeContentAssistProposals(viewer, offset);
            return mergeProposals(contentAssistProposals, templateProposals);
        } finally {
            fTemplateOnlyMode = !fTemplateOnlyMode;
        }
    }

    private void reconcileModel() {
        ProcessModelHandle model = getModelHandle();
        if (model != null)
            model.reconcile();
    }

    /**
     * The base class builds proposals through extractPrefix, getRelevance and createProposal; this
     * then keeps those whose lower-cased display string starts with the prefix minus a leading
     * '<'. With "<fo" typed, a template shown as "Foo - ..." is kept; a blank prefix keeps them
     * all.
     */
    protected ICompletionProposal[] computeTemplateProposals(ITextViewer viewer, int offset) {
        ICompletionProposal[] proposals = super.computeCompletionProposals(viewer, offset);
        DocumentContext docContext = getDocumentContext(viewer);
        String prefix = docContext.getPrefixText();
        if (prefix.length() > 0 && prefix.charAt(0) == '<') {
            prefix = prefix.substring(1);
        }

        if (prefix == null || prefix.trim().equals("")) { //$NON-NLS-1$
            return proposals;
        }

        ArrayList matching = new ArrayList();
        for (int i = 0; i < proposals.length; ++i) {
            ICompletionProposal proposal = proposals[i];
            if (proposal.getDisplayString().toLowerCase().startsWith(prefix)) {
                matching.add(proposal);
            }
        }
        // trim to the matching state
        proposals = (ICompletionProposal[]) matching.toArray(new ICompletionProposal[matching.size()]);

        return proposals;
    }

    /**
     * Looks up the active key bindings of the standard content-assist command and formats the
     * message with the first one. It returns an empty string when either workbench service or any
     * binding is missing.
     */
    private String constructToggleMessage(String proposalMessage) {
        IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(
            IBindingService.class);
        if (bindingService != null) {
            ICommandService commandService = (ICommandService) PlatformUI.getWorkbench().getAdapter(
                ICommandService.class);
            if (commandService != null) {
                TriggerSequence[] triggers = bindingService
                    .getActiveBindingsFor(new ParameterizedCommand(
                        commandService
                            .getCommand("org.eclipse.ui.edit.text.contentAssist.proposals"), null)); //$NON-NLS-1$
                if (triggers.length > 0) {
                    return NLS.bind(ProcessSourceEditorMessages.ProcessSourceEditorCompletionProcessor_toggleMessage, triggers[0].format(),
                        proposalMessage);
                }
            }
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Concatenates the first array then the second, and sorts the copy with the proposal
     * comparator; neither input may be null.
     */
    protected ICompletionProposal[] mergeProposals(ICompletionProposal[] proposals1,
        ICompletionProposal[] proposals2) {
        ICompletionProposal[] mergedProposals = new ICompletionProposal[proposals1.length
            + proposals2.length];
        System.arraycopy(proposals1, 0, mergedProposals, 0, proposals1.length);
        System.arraycopy(proposals2, 0, mergedProposals, proposals1.length, proposals2.length);
        Arrays.sort(mergedProposals, fProposalComparator);
        return mergedProposals;
    }

    /**
     * Default contributes nothing; subclasses override to add schema-based proposals.
     */
    protected ICompletionProposal[] computeContentAssistProposals(ITextViewer viewer, int offset) {
        return NO_PROPOSALS;
    }

    /**
     * The template processor uses this prefix to size the region a template replaces; it is the
     * context prefix up to offset followed by the selected text.
     */
    protected String extractPrefix(ITextViewer viewer, int offset) {
        ITextSelection selection = (ITextSelection) viewer.getSelectionProvider().getSelection();
        DocumentContext docContext = getDocumentContext(viewer);
        return docContext.getPrefixText(offset) + selection.getText();
    }

    /**
     * Orders templates first, then element proposals, then all others. Within templates and
     * element proposals, higher relevance comes first, ties broken by collated display string;
     * other proposals are compared by display string only.
     */
    protected static class ProposalComparator implements Comparator {

        private static final int DEFAULT_ORDINAL = 0;

        private static final int ELEMENT_TYPE_ORDINAL = 1;

        private static final int TEMPLATE_TYPE_ORDINAL = 2;

        /**
         * Ordinals are 2, 1, 0, so type2 - type1 puts the higher ordinal first. A template (2)
         * against an element (1) gives -1, so the template leads. Relevance 90 against 0 gives 0 -
         * 90, negative, so the 90 comes first.
         */
        public int compare(Object o1, Object o2) {
            int type1 = getTypeOrdinal(o1);
            int type2 = getTypeOrdinal(o2);
            if (type1 == type2) {
                if (type1 == TEMPLATE_TYPE_ORDINAL) {
                    TemplateProposal t1 = (TemplateProposal) o1;
                    TemplateProposal t2 = (TemplateProposal) o2;
                    if (t1.getRelevance() == t2.getRelevance()) {
                        Collator collator = CollatorCache.getInstance();
                        return collator.compare(t1.getDisplayString(), t2.getDisplayString());
                    } else {
                        return t2.getRelevance() - t1.getRelevance();
                    }
                } else if (type1 == ELEMENT_TYPE_ORDINAL) {
                    ElementCompletionProposal e1 = (ElementCompletionProposal) o1;
                    ElementCompletionProposal e2 = (ElementCompletionProposal) o2;
                    if (e1.getRelevance() == e2.getRelevance()) {
                        Collator collator = CollatorCache.getInstance();
                        return collator.compare(e1.getDisplayString(), e2.getDisplayString());
                    } else {
                        return e2.getRelevance() - e1.getRelevance();
                    }
                } else {
                    ICompletionProposal p1 = (ICompletionProposal) o1;
                    ICompletionProposal p2 = (ICompletionProposal) o2;
                    Collator collator = CollatorCache.getInstance();
                    return collator.compare(p1.getDisplayString(), p2.getDisplayString());
                }
            }
            return type2 - type1;
        }

        /**
         * Template is tested before element, so a proposal that is both is ordered as a template.
         */
        private int getTypeOrdinal(Object o) {
            if (o instanceof TemplateProposal) {
                return TEMPLATE_TYPE_ORDINAL;
            } else if (o instanceof ElementCompletionProposal) {
                return ELEMENT_TYPE_ORDINAL;
            } else {
                return DEFAULT_ORDINAL;
            }
        }

    };

    /**
     * Gives 90 when the lower-cased template name starts with the prefix, with any leading '<'
     * dropped, else 0. An empty prefix gives every template 90, so ordering then falls back to
     * names.
     */
    protected int getRelevance(Template template, String prefix) {
        if (prefix.startsWith("<")) prefix = prefix.substring(1); //$NON-NLS-1$
        if (template.getName().toLowerCase().startsWith(prefix)) {
            return 90;
        } else {
            return 0;
        }
    }

    /**
     * Reads the viewer's document and selection only on the first call of a session; later calls
     * return that same context.
     */
    protected DocumentContext getDocumentContext(ITextViewer viewer) {
        if (fDocumentContext == null)
            fDocumentContext = new DocumentContext(viewer.getDocument(),
                (ITextSelection) viewer.getSelectionProvider().getSelection());
        return fDocumentContext;
    }

    /**
     * A start context that begins with '<' is a new tag, so children are offered; otherwise the
     * caret is among attributes.
     */
    protected ICompletionProposal[] computeStartContextProposals(DocumentContext docContext) {

        // In a tag start context, propose child elements
        if (docContext.isTagStartContext())
            return computeChildElementProposals(docContext);

        // We're in an context that could be for a attribute proposal.
        return computeAttributeProposals(docContext);
    }

    protected ICompletionProposal[] computeContentContextProposals(DocumentContext docContext) {
        return computeChildElementProposals(docContext);
    }

    /**
     * Resolves the schema declaration of the element at the caret and offers each allowed child
     * whose name starts with the prefix. Each candidate is inserted into the list of existing
     * child names at the caret's position and checked against the type's constraints; a valid
     * sequence marks the proposal as emphasized.
     */
    private ICompletionProposal[] computeChildElementProposals(DocumentContext docContext) {
        AbstractElement modelElement = docContext.getModelElement();
        if (modelElement != null) {
            XSDElementDeclaration decl = getXSDElementDeclarationForElement(modelElement);
            if (decl != null) {

                // get the list of elements that are valid and sort it
                XSDTypeDefinition type = decl.getType();
                List declarations = getChildElementDeclarations(decl);
                ArrayList proposals = new ArrayList();

                String prefixText = docContext.getPrefixText();
                String prefix = prefixText;
                if (prefixText.startsWith("<")) { //$NON-NLS-1$
                    prefix = prefixText.substring(1);
                }
                // prefixText still holds any leading '<', so the replacement region starts at that
                // '<' and covers it plus the selection.
                int replacementOffset = docContext.getOffset() - prefixText.length();
                int replacementLength = docContext.getSelectionLength() + prefixText.length();

                List childElementTagList = computeChildElementTagList(modelElement.getChildElements());
                int proposalIndex = computeChildElementProposalIndex(docContext.getOffset(),
                    modelElement.getChildElements());
                for (int i = 0; i < declarations.size(); i++) {
                    XSDElementDeclaration element = (XSDElementDeclaration) declarations.get(i);
                    if (element.getName().toLowerCase().startsWith(prefix)) {
                        childElementTagList.add(proposalIndex, element.getName());
                        boolean emphasizeProposal = isValidForConstraints(type, childElementTagList);
                        proposals
                            .add(new ElementCompletionProposal(new Position(replacementOffset,
                                replacementLength), element, modelElement, emphasizeProposal, getResourceManager()));
                        // Removes the tentative name so the next candidate is checked against the
                        // unchanged list of existing children.
                        childElementTagList.remove(proposalIndex);
                    }
                }

                return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals
                    .size()]);
            }
        }
        return NO_PROPOSALS;
    }

    /**
     * A local manager on top of the JFace global one, so images created here can be freed together
     * in dispose.
     */
    protected ResourceManager getResourceManager() {
        if (fResourceManager == null)
            fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        return fResourceManager;
    }

    /**
     * Null descriptor gives a null image instead of a default.
     */
    protected Image getImage(ImageDescriptor descriptor) {
        if (descriptor != null)
            return getResourceManager().createImageWithDefault(descriptor);
        return null;
    }

    /**
     * Checks whether the given sequence of child tag names satisfies the type's content model.
     */
    protected boolean isValidForConstraints(XSDTypeDefinition type, List childElementTagList) {
        return getXSDConstraintValidator().validate(type, childElementTagList);
    }

    protected XSDConstraintValidator getXSDConstraintValidator() {
        if (fConstraintValidator == null)
            fConstraintValidator = new XSDConstraintValidator();
        return fConstraintValidator;
    }

    /**
     * Returns a new, mutable list of child names in document order; computeChildElementProposals
     * inserts into and removes from it.
     */
    private List computeChildElementTagList(List childElementList) {
        List list = new ArrayList(childElementList.size());
        Iterator iterator = childElementList.iterator();
        while (iterator.hasNext()) {
            AbstractElement child = (AbstractElement) iterator.next();
            list.add(child.getName());
        }
        return list;
    }

    /**
     * Counts leading children whose start offset lies before the caret and stops at the first that
     * does not, or that has a negative offset. Children at 10, 40, 80 with the caret at 50 give 2.
     */
    private int computeChildElementProposalIndex(int offset, List childElements) {
        int index = 0;
        Iterator iterator = childElements.iterator();
        while (iterator.hasNext()) {
            AbstractElement child = (AbstractElement) iterator.next();
            if (child.getStartOffset() >= 0 && offset > child.getStartOffset()) {
                index++;
            } else {
                break;
            }
        }
        return index;
    }

    /**
     * Keeps declarations whose name equals elementName and whose namespace matches. When a
     * same-named declaration is in another namespace, members of its substitution group in the
     * wanted namespace are added instead. Names compare case-sensitively here.
     */
    private List getSimpleElementDeclarationMatches(List declarations, String elementNamespaceURI,
        String elementName) {
        List matchingDeclarations = new ArrayList(declarations.size());
        Iterator iterator = declarations.iterator();
        while (iterator.hasNext()) {

            XSDElementDeclaration decl = ((XSDElementDeclaration) iterator.next())
                .getResolvedElementDeclaration();
            if (decl.getName().equals(elementName)) {
                if (decl.getTargetNamespace().equals(elementNamespaceURI))
                    matchingDeclarations.add(decl);
                else {

                    // Have to look in substitution group
                    List substitutionGroup = decl.getSubstitutionGroup();
                    // Add matching elements to list
                    Iterator substitutions = substitutionGroup.iterator();
                    while (substitutions.hasNext()) {
                        XSDElementDeclaration substitute = (XSDElementDeclaration) substitutions.next();
                        if (substitute.getTargetNamespace().equals(elementNamespaceURI))
                            matchingDeclarations.add(substitute);
                    }
                }
            }
        }

        return matchingDeclarations;
    }

    /**
     * Builds the ancestor chain from the top-most element down to modelElement, stopping before
     * the AbstractModel root. For root > a > b with modelElement b, it gives [a, b].
     */
    private List createElementTreePath(AbstractElement modelElement) {
        LinkedList treePath = new LinkedList();
        AbstractElement currentElement = modelElement;
        do {
            treePath.addFirst(currentElement);
            currentElement = currentElement.getParentElement();
        } while (currentElement != null && !(currentElement instanceof AbstractModel));
        return treePath;
    }

    /**
     * Loads the schema for the element's own namespace, then walks its ancestor path from the
     * schema's top-level declarations down. At each step exactly one declaration must match, and
     * its children become the candidates for the next step. Any miss or ambiguity returns null.
     */
    private XSDElementDeclaration getXSDElementDeclaration(AbstractElement modelElement) {
        assert modelElement != null;

        String elementNamespaceURI = modelElement.getNamespaceURI();
        XSDSchema schemaModel = getSchemaModelForURI(getTeamRepository(), elementNamespaceURI);

        if (schemaModel != null) {
            List declarations = schemaModel.getElementDeclarations();
            List elementTreePath = createElementTreePath(modelElement);
            XSDElementDeclaration currentDecl = null;
            for (int i = 0; i < elementTreePath.size(); i++) {
                AbstractElement current = (AbstractElement) elementTreePath.get(i);
                List matches = getSimpleElementDeclarationMatches(declarations,
                    current.getNamespaceURI(), current.getName());
                if (matches.size() != 1) {
                    currentDecl = null;
                    break;
                }
                currentDecl = (XSDElementDeclaration) matches.get(0);
                declarations = getChildElementDeclarations(currentDecl);
            }
            return currentDecl;
        }

        return null;
    }

    /**
     * Collects the allowed child declarations of a declaration's type via ChildElementVisitor.
     */
    private List getChildElementDeclarations(XSDElementDeclaration declaration) {
        ChildElementVisitor visitor = new ChildElementVisitor();
        visitor.visitTypeDefinition(declaration.getType());
        return visitor.getElements();
    }

    /**
     * Used for tags the model has not yet recognised: resolves the parent's declaration, then
     * looks for exactly one child named elementName in the given namespace.
     */
    private XSDElementDeclaration getXSDElementDeclaration(String elementNamespaceURI,
        String elementName, AbstractElement parent) {
        XSDElementDeclaration elementDecl = null;
        XSDElementDeclaration parentDecl = getXSDElementDeclaration(parent);
        if (parentDecl != null) {
            List declarations = getChildElementDeclarations(parentDecl);

            List matches = getSimpleElementDeclarationMatches(declarations, elementNamespaceURI,
                elementName);

            if (matches.size() == 1)
                elementDecl = (XSDElementDeclaration) matches.get(0);
        }
        return elementDecl;
    }

    /**
     * Null-tolerant entry for the path-based lookup.
     */
    private XSDElementDeclaration getXSDElementDeclarationForElement(AbstractElement modelElement) {
        return modelElement == null ? null : getXSDElementDeclaration(modelElement);
    }

    /**
     * Returns the first registered extension whose schema namespace equals the given one, or null;
     * namespaceURI must be non-null.
     */
    private IProcessExtension getProcessExtensionForNsURI(ITeamRepository repository,
        String namespaceURI) {
        IProcessExtensionRegistry extensionRegistry = getProcessExtensionRegistry(repository);
        IProcessExtension[] processExtensions = extensionRegistry.getProcessExtensions();
        for (int i = 0; i < processExtensions.length; i++) {
            IProcessExtension extension = processExtensions[i];
            if (namespaceURI.equals(extension.getSchemaNamespace()))
                return extension;
        }
        return null;
    }
    
    /**
     * Location of the schema used for the process namespace.
     */
    protected abstract String getProcessSchemaURI();

    /**
     * The process namespace uses the subclass's schema URI; other namespaces, or a null URI from
     * the subclass, fall back to the matching process extension. A new resource set is created on
     * every call, so schemas are reloaded for each lookup. A load failure is logged, not rethrown,
     * and the schema is read from the resource either way.
     */
    private XSDSchema getSchemaModelForURI(ITeamRepository repository, String namespaceURI) {
        XSDSchema schemaModel = null;
        String schemaURI = null;
        ResourceSetImpl impl = new ResourceSetImpl();

        if (namespaceURI.equals("http://com.ibm.team.process")) { //$NON-NLS-1$
            schemaURI = getProcessSchemaURI();
        }
        
        if (schemaURI == null) {
            IProcessExtension processExtension = getProcessExtensionForNsURI(repository, namespaceURI);
            if (processExtension != null)
                schemaURI = processExtension.getSchemaURI().toString();
        }

        if (schemaURI != null) {
            XSDResourceImpl resource = (XSDResourceImpl) impl.createResource(URI
                .createURI(schemaURI, true));
            try {
                resource.load(null);
            } catch (IOException e) {
                ProcessIdeUIPlugin.getDefault().log(e);
            }
            schemaModel = resource.getSchema();
        }

        return schemaModel;
    }

    /**
     * Collects the attribute uses of the element's complex type and proposes each one whose name
     * starts with the prefix. Each proposal inserts name="" with the caret between the quotes: for
     * "id" the text is id="" and the cursor position is 2 + 2 = 4. Attributes the element already
     * has are left out, except in an unrecognised tag.
     */
    protected ICompletionProposal[] computeAttributeProposals(DocumentContext docContext) {
        AbstractElement modelElement = docContext.getModelElement();
        final List attributes = new LinkedList();
        List proposals = new ArrayList();
        boolean isIncompleteStartContext = docContext.isIncompleteStartContext();

        XSDElementDeclaration elementDeclaration = null;

        if (modelElement != null) {
            // In an unrecognised tag the model element is the enclosing one, so the declaration is
            // looked up as a child named by the nearest tag.
            if (isIncompleteStartContext) {
                elementDeclaration = getXSDElementDeclaration(modelElement.getNamespaceURI(),
                    docContext.getNearestTag(), modelElement);
            } else {
                elementDeclaration = getXSDElementDeclarationForElement(modelElement);
            }

            if (elementDeclaration != null) {

                XSDTypeDefinition type = elementDeclaration.getType();

                if (type instanceof XSDComplexTypeDefinition) {
                    XSDComplexTypeDefinition complexType = (XSDComplexTypeDefinition) type;

                    AbstractXSDAttributeVisitor visitor = new AbstractXSDAttributeVisitor() {
                        public void visitAttributeUse(XSDAttributeUse attributeUse) {
                            attributes.add(attributeUse);
                        }
                    };

                    visitor.visitComplexTypeDefinition(complexType);

                    String prefix = docContext.getPrefixText();
                    int replacementOffset = docContext.getOffset() - prefix.length();
                    int replacementLength = docContext.getSelectionLength() + prefix.length();
                    Iterator iter = attributes.iterator();
                    while (iter.hasNext()) {
                        XSDAttributeUse use = (XSDAttributeUse) iter.next();
                        XSDAttributeDeclaration declaration = use.getAttributeDeclaration()
                            .getResolvedAttributeDeclaration();

                        String name = declaration.getName();
                        if (name != null && name.toLowerCase().startsWith(prefix)) {
                            // if the model element has the attribute and we're not adding a new element, don't propose it
                            if (isIncompleteStartContext || modelElement.getAttribute(name) == null) {
                                proposals
                                    .add(new FilterableCompletionProposal(name + "=\"\"", replacementOffset, replacementLength, name.length() + 2, //$NON-NLS-1$
                                        getImage(ImagePool.ATTRIBUTE_PROPOSAL), name));
                            }
                        }
                    }

                    return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals
                        .size()]);
                }
            }
        }

        return NO_PROPOSALS;
    }

    /**
     * Hook so subclasses can add or replace attribute-value proposals; the default uses the schema
     * only.
     */
    protected ICompletionProposal[] computeAttributeValueProposals(DocumentContext docContext) {
        return computeSchemaBasedAttributeValueProposals(docContext);
    }

    /**
     * Finds the attribute under the caret in the element's complex type. A boolean primitive type
     * yields true and false; otherwise its enumeration values are offered. Each value must start
     * with the prefix typed after the opening quote and replaces that prefix, with the cursor
     * placed after the value.
     */
    protected ICompletionProposal[] computeSchemaBasedAttributeValueProposals(
        final DocumentContext docContext) {
        AbstractElement element = docContext.getModelElement();
        if (element != null) {
            XSDElementDeclaration elementDeclaration = null;

            if (docContext.isIncompleteStartContext()) {
                elementDeclaration = getXSDElementDeclaration(element.getNamespaceURI(), docContext
                    .getNearestTag(), element);
            } else {
                elementDeclaration = getXSDElementDeclarationForElement(element);
            }

            if (elementDeclaration != null) {
                final String attributeName = docContext.getNearestAttribute();

                if (attributeName != null) {
                    XSDTypeDefinition type = elementDeclaration.getType();

                    if (type instanceof XSDComplexTypeDefinition) {

                        final ArrayList proposals = new ArrayList();
                        final String prefix = docContext.getPrefixText();
                        final int replacementOffset = docContext.getOffset() - prefix.length();
                        final int replacementLength = docContext.getSelectionLength()
                            + prefix.length();

                        AbstractXSDAttributeVisitor visitor = new AbstractXSDAttributeVisitor() {
                            public void visitAttributeUse(XSDAttributeUse attributeUse) {
                                XSDAttributeDeclaration attributeDeclaration = attributeUse
                                    .getAttributeDeclaration().getResolvedAttributeDeclaration();
                                String name = attributeDeclaration.getName();

                                if (attributeName.equals(name)) {

                                    XSDTypeDefinition attributeType = attributeDeclaration.getType();
                                    if (attributeType instanceof XSDSimpleTypeDefinition) {
                                        XSDSimpleTypeDefinition simpleType = (XSDSimpleTypeDefinition) attributeType;
                                        XSDSimpleTypeDefinition primitiveTypeDefinition = simpleType
                                            .getPrimitiveTypeDefinition();
                                        if (primitiveTypeDefinition != null
                                            && primitiveTypeDefinition.getName().equals("boolean")) { //$NON-NLS-1$
                                            if (Boolean.toString(true).toLowerCase().startsWith(
                                                prefix)) {
                                                proposals
                                                    .add(new FilterableCompletionProposal(Boolean
                                                        .toString(true), replacementOffset,
                                                        replacementLength, Boolean.toString(true)
                                                            .length(),
                                                        getImage(ImagePool.ATTRIBUTE_VALUE_PROPOSAL),
                                                        Boolean.toString(true)));
                                            }
                                            if (Boolean.toString(false).toLowerCase().startsWith(
                                                prefix)) {
                                                proposals
                                                    .add(new FilterableCompletionProposal(Boolean
                                                        .toString(false), replacementOffset,
                                                        replacementLength, Boolean.toString(false)
                                                            .length(),
                                                        getImage(ImagePool.ATTRIBUTE_VALUE_PROPOSAL),
                                                        Boolean.toString(false)));
                                            }
                                        } else {
                                            List enumerationFacets = simpleType
                                                .getEnumerationFacets();
                                            if (enumerationFacets.size() > 0) {
                                                Iterator iterator = enumerationFacets.iterator();
                                                while (iterator.hasNext()) {
                                                    XSDEnumerationFacet facet = (XSDEnumerationFacet) iterator
                                                        .next();
                                                    List values = facet.getValue();
                                                    Iterator valueIterator = values.iterator();
                                                    while (valueIterator.hasNext()) {
                                                        String value = valueIterator.next()
                                                            .toString();
                                                        // Make sure the prefix matches value
                                                        if (value.toLowerCase().startsWith(prefix)) {
                                                            proposals
                                                                .add(new FilterableCompletionProposal(
                                                                    value,
                                                                    replacementOffset,
                                                                    replacementLength,
                                                                    value.length(),
                                                                    getImage(ImagePool.ATTRIBUTE_VALUE_PROPOSAL),
                                                                    value));
                                                        }
                                                    }
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                        };

                        XSDComplexTypeDefinition complexType = (XSDComplexTypeDefinition) type;
                        visitor.visitComplexTypeDefinition(complexType);

                        return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals
                            .size()]);
                    }
                }
            }
        }

        return NO_PROPOSALS;
    }

    /**
     * @see org.eclipse.jface.text.templates.TemplateCompletionProcessor#createProposal(org.eclipse.jface.text.templates.Template, org.eclipse.jface.text.templates.TemplateContext, org.eclipse.jface.text.IRegion, int)
     */
    protected ICompletionProposal createProposal(Template template, TemplateContext context,
        IRegion region, int relevance) {
        // Every template proposal shares the single template image and keeps the relevance
        // computed by getRelevance.
        return new ProcessSourceTemplateProposal(template, context, region, getImage(template),
            relevance);
    }

    /**
     * Frees all images created through the resource manager; a later getResourceManager call would
     * create a new one.
     */
    public void dispose() {
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
    }

    /**
     * Registry of process extensions for the repository, used to find schemas by namespace.
     */
    protected IProcessExtensionRegistry getProcessExtensionRegistry(ITeamRepository repository) {
        IProcessExtensionRegistry extensionRegistry = ProcessIdeUIPlugin.getDefault()
            .getProcessExtensionRegistry(repository);
        return extensionRegistry;
    }
}
