/*
 * Offers an XML element from an XSD declaration as a completion proposal in a text viewer. When
 * applied, it writes the opening tag, any required attributes with proposed values and any `xmlns`
 * needed, then either a self-closing end or a matching closing tag. Before building the text,
 * `apply` stores the viewer's document, because the linked positions for the attribute values are
 * created against that document while the replacement string is built. Each required attribute
 * value then becomes a linked-mode group, and the caret's exit point is placed after the start
 * tag. `validate` filters the proposal by the typed prefix, ignoring case.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension3;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDAttributeUseCategory;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDConstraint;
import org.eclipse.xsd.XSDContentTypeCategory;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDEnumerationFacet;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;

public class ElementCompletionProposal implements ICompletionProposal, ICompletionProposalExtension2, ICompletionProposalExtension3, ICompletionProposalExtension4, ICompletionProposalExtension5 {
    private static final String EMPTY_VALUE = "";
    private static final int EMPHASIZED_RELEVANCE = 1;
    private static final int DEEMPHASIZED_RELEVANCE = 0;
    
    /**
     * The schema declaration whose name, type and target namespace decide the tag name, its
     * attributes and how the tag is closed.
     */
    private XSDElementDeclaration fElementDeclaration;
    /**
     * The document range this proposal replaces; its offset is also the base for every absolute
     * offset computed while building the text.
     */
    private Position fReplacementPosition;
    private AbstractElement fParentElement;
    /**
     * Stays null until the viewer overload of `apply` sets it, so building the replacement string
     * before that gives linked positions with no document.
     */
    private IDocument fDocument = null;
    /**
     * One `LinkedPositionGroup` per required attribute value, added while the replacement string
     * is built and read by `apply` to set up linked mode.
     */
    private LinkedList fLinkGroups = new LinkedList();
    /**
     * Absolute offset where the caret lands after insertion; -1 means no replacement string has
     * been built yet, and `apply` then sets no exit position or selection.
     */
    private int fLinkUIExitOffset = -1;
    private boolean fEmphasized;
    private ResourceManager fResourceManager;

    /**
     * The declaration and position must not be null. The manager is only used by `getImage`, and
     * the emphasized flag chooses both the image and the relevance.
     */
    public ElementCompletionProposal(Position replacementPosition, XSDElementDeclaration elementDeclaration, AbstractElement parentElement, boolean emphasized, ResourceManager manager) {
        super();
        if (elementDeclaration == null)
            throw new IllegalArgumentException(Messages.ElementCompletionProposal_1);
        if (replacementPosition == null)
            throw new IllegalArgumentException(Messages.ElementCompletionProposal_2);
        fReplacementPosition = replacementPosition;
        fElementDeclaration = elementDeclaration;
        fParentElement = parentElement;
        fEmphasized = emphasized;
        fResourceManager = manager;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
     */
    public void apply(IDocument document) {
    }
    
    /**
     * Builds the insertion text and, as a side effect, records the linked groups and the exit
     * offset. Example at offset 10 for element "role" with one required attribute "id" with an
     * empty value: "<role" starts the attributes at 15. The value position sits at 20, between the
     * quotes. The text so far has 11 characters, so the exit offset is 10+11+1=22, just after the
     * '>' of "<role id=\"\"></role>".
     */
    protected String getReplacementString() {
        StringBuffer replacementText = new StringBuffer();
        replacementText.append('<');
        replacementText.append(fElementDeclaration.getName());
        // The absolute start of the attribute text is the replacement offset plus the characters
        // already written, so the linked positions match where the text will lie in the document.
        replacementText.append(getRequiredAttributeString(fReplacementPosition.offset + replacementText.length()));
        // When the element's target namespace differs from the parent's namespace, a default
        // `xmlns` declaration is written so the new element resolves to its own namespace.
        if (!fParentElement.getNamespaceURI().equals(fElementDeclaration.getTargetNamespace())) {
            replacementText.append(" xmlns=\""); //$NON-NLS-1$
            replacementText.append(fElementDeclaration.getTargetNamespace());
            replacementText.append('\"');
        }
        if (isEmptyContentElement()) {
            replacementText.append("/>"); //$NON-NLS-1$
            // With a self-closing tag, the caret exits right after "/>".
            fLinkUIExitOffset = fReplacementPosition.offset + replacementText.length();
        } else {
            // The +1 puts the caret after the '>' about to be appended, between the start and end
            // tags, so the exit offset is taken before the closing text is added.
            fLinkUIExitOffset = fReplacementPosition.offset + replacementText.length() + 1;
            replacementText.append("></"); //$NON-NLS-1$
            replacementText.append(fElementDeclaration.getName());
            replacementText.append('>');
        }
        return replacementText.toString();
    }
    
    /**
     * This method checks to see if the element declaration for this element proposal of an
     * empty content element.  If it is empty, there is no need to add the closing
     * element.  If it is not an empty content element, then the interface of the
     * ElementCompletionProposal must be adjusted so the cursor can be placed
     * appropriately.  If the content type category isn't specified, simply assume
     * it isn't empty.
     * 
     * @return true if the element content is empty and only a closing tag is required.
     */
    private boolean isEmptyContentElement() {
        // Types that are not complex, such as simple types, fall through to false, so they always
        // get a start and end tag pair.
        XSDTypeDefinition type = fElementDeclaration.getType();
        if (type instanceof XSDComplexTypeDefinition) {
            XSDComplexTypeDefinition complexDefn = (XSDComplexTypeDefinition) type;
            XSDContentTypeCategory category = complexDefn.getContentTypeCategory();
            if (category != null)
            	return category.equals(XSDContentTypeCategory.EMPTY_LITERAL);
        }
        return false;
    }
    
    /**
     * Generate a string for all required attributes of this completion proposal.
     *  
     * @param startOffset
     *            indicate the absolute offset where the attribute text should
     *            start.
     * 
     * @return String containing all of the required attributes.
     */
    private String getRequiredAttributeString(final int startOffset) {
        final StringBuffer attributeText = new StringBuffer();
        // Only complex types can carry attribute uses; for any other type the result is an empty
        // string and no linked groups are made.
        XSDTypeDefinition type = fElementDeclaration.getType();
        if (type instanceof XSDComplexTypeDefinition) {
            XSDComplexTypeDefinition complexType = (XSDComplexTypeDefinition) type;
            AbstractXSDAttributeVisitor visitor = new AbstractXSDAttributeVisitor() {
                public void visitAttributeUse(XSDAttributeUse attributeUse) {
                    // Optional and prohibited attribute uses are skipped; only required ones are
                    // written out.
                    if (attributeUse.getUse().equals(XSDAttributeUseCategory.REQUIRED_LITERAL)) {
                        XSDAttributeDeclaration attributeDeclaration = attributeUse.getAttributeDeclaration().getResolvedAttributeDeclaration();
                        String attributeName = attributeDeclaration.getName();
                        // Attributes with a null or empty name are left out of the text and get no
                        // linked group.
                        if (attributeName != null && !attributeName.equals(EMPTY_VALUE)) {
                            attributeText.append(' ');
                            attributeText.append(attributeName);
                            attributeText.append("=\""); //$NON-NLS-1$
                            // The value's absolute offset is the start offset plus everything
                            // written so far, including earlier attributes and this attribute's
                            // `name="` prefix.
                            int valueOffset = startOffset + attributeText.length();
                            String value = getAttributeValueForProposal(attributeUse, attributeDeclaration);
                            attributeText.append(value);
                            // The position covers exactly the proposed value, so an empty value
                            // gives a zero-length position that the user can still tab into.
                            LinkedPosition position = new LinkedPosition(fDocument, valueOffset, value.length()); 
                            attributeText.append('\"');
                            try {
                                LinkedPositionGroup group = new LinkedPositionGroup();
                                group.addPosition(position);
                                fLinkGroups.add(group);
                            } catch (BadLocationException e) {
                            }
                        }
                    }
                }
            };
            // The visitor walks the complex type's attribute uses and calls `visitAttributeUse`
            // for each one, which appends to `attributeText`.
            visitor.visitComplexTypeDefinition(complexType);
        }
        return attributeText.toString();
    }

    /**
     * Chooses a value in this order: the fixed lexical value if the use is fixed, then the first
     * value of the first enumeration facet, then the attribute's own name if the type accepts it
     * as a literal, otherwise the empty string. For example, a type enumerating "true" and "false"
     * gives "true".
     */
    private String getAttributeValueForProposal(XSDAttributeUse attrUse, XSDAttributeDeclaration attrDecl) {
        String value = EMPTY_VALUE;
        XSDConstraint constraint = attrUse.getConstraint();
        if (constraint == XSDConstraint.FIXED_LITERAL) {
            value = attrUse.getLexicalValue();
        }

        // This is an identity check against the constant, so it holds only while no fixed value
        // has replaced it.
        if (value == EMPTY_VALUE) {
            // Attempt to logically see if the attribute type has a default
            // value.  If one exists use it, otherwise, use an appropriate
            // default.
            XSDTypeDefinition type = attrDecl.getType();
            if (type instanceof XSDSimpleTypeDefinition) {
                XSDSimpleTypeDefinition simpleType = (XSDSimpleTypeDefinition) type;
                List enumerationFacets = simpleType.getEnumerationFacets();
                if (enumerationFacets.size() > 0) {
                    XSDEnumerationFacet facet = (XSDEnumerationFacet) enumerationFacets.get(0);
                    List facetValues = facet.getValue();
                    if (facetValues.size() > 0)
                        value = facetValues.get(0).toString();
                }
                // This is reached only for simple types where no enumeration value was found.
                if (value == EMPTY_VALUE) {
                    // Use the value that is the same as the attribute name
                    if (simpleType.isValidLiteral(attrDecl.getName())) {
                        value = attrDecl.getName();
                    }
                }
            }
        }
        return value;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getAdditionalProposalInfo()
     */
    public String getAdditionalProposalInfo() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getContextInformation()
     */
    public IContextInformation getContextInformation() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getDisplayString()
     */
    public String getDisplayString() {
        return fElementDeclaration.getName();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getImage()
     */
    public Image getImage() {
        // Emphasized proposals get a different tag image; `createImageWithDefault` lets the
        // resource manager own the image, so it is not disposed here.
        if (fEmphasized) {
            return fResourceManager.createImageWithDefault(ImagePool.TAG_EMPHASIZED);
        } else {
            return fResourceManager.createImageWithDefault(ImagePool.TAG_DEEMPHASIZED);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getSelection(org.eclipse.jface.text.IDocument)
     */
    public Point getSelection(IDocument document) {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#apply(org.eclipse.jface.text.ITextViewer, char, int, int)
     */
    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
        // Without a viewer there is no document, and nothing is inserted.
        if (viewer != null) {
            // This must come before `getReplacementString`, because the linked positions created
            // there capture `fDocument`.
            fDocument = viewer.getDocument();
            String replacementString = getReplacementString();
            try {
                // If the caret has moved past the start, the text typed so far is replaced. For
                // example, start 10 and caret 13 after typing "<ro" replaces 3 characters;
                // otherwise the position's own length is used.
                int length = offset > fReplacementPosition.getOffset() ? offset - fReplacementPosition.getOffset() : fReplacementPosition.getLength();
                fDocument.replace(fReplacementPosition.getOffset(), length, replacementString);
                if (!fLinkGroups.isEmpty()) {
                    LinkedModeModel model= new LinkedModeModel();
                    for (Iterator iter= fLinkGroups.iterator(); iter.hasNext();) {
                        LinkedPositionGroup group= (LinkedPositionGroup) iter.next();
                        model.addGroup(group);
                    }
                    // The model is installed only after the replacement, so that its positions
                    // already lie on the inserted attribute values.
                    model.forceInstall();

                    LinkedModeUI linkUI= new LinkedModeUI(model, viewer);
                    if (fLinkUIExitOffset != -1)
                        linkUI.setExitPosition(viewer, fLinkUIExitOffset, 0, fLinkGroups.size() + 1);
                    linkUI.enter();
                } else {
                    // With no required attributes there is no linked mode, so the caret is simply
                    // moved to the exit offset.
                    if (fLinkUIExitOffset != -1) {
                        viewer.setSelectedRange(fLinkUIExitOffset, 0);
                    }
                }
            } catch (BadLocationException e) {
            }
        }
    }

    public void selected(ITextViewer viewer, boolean smartToggle) {
    }

    public void unselected(ITextViewer viewer) {
    }

    /**
     * A proposal stays valid while the text from its start to the caret is a case-insensitive
     * prefix of the element name; a caret before the start makes it invalid.
     */
    public boolean validate(IDocument document, int offset, DocumentEvent event) {
        boolean isValid = false;
        if (fReplacementPosition.getOffset() <= offset) 
            try {
                String prefix = document.get(fReplacementPosition.getOffset(), offset - fReplacementPosition.getOffset()).toLowerCase();
                // A typed leading '<' is dropped, so "<Ro" becomes "ro" and matches "role".
                if (prefix.length()>0 && prefix.charAt(0)=='<') {
                    prefix = prefix.substring(1);
                }
                isValid = getDisplayString().toLowerCase().startsWith(prefix);
            } catch (BadLocationException e) {
                isValid = false;
            }
        return isValid;
    }
    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension3#getInformationControlCreator()
     */
    public IInformationControlCreator getInformationControlCreator() {
        return null;
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension3#getPrefixCompletionStart(org.eclipse.jface.text.IDocument, int)
     */
    public int getPrefixCompletionStart(IDocument document, int completionOffset) {
        // Prefix completion starts at the replacement start, matching the range that `apply`
        // replaces.
        return fReplacementPosition.getOffset();
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension3#getPrefixCompletionText(org.eclipse.jface.text.IDocument, int)
     */
    public CharSequence getPrefixCompletionText(IDocument document, int completionOffset) {
        // This builds the full element text through the same path as `apply`, including its
        // linked-group and exit-offset side effects.
        return getReplacementString();
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension4#isAutoInsertable()
     */
    public boolean isAutoInsertable() {
        // Lets content assist insert this proposal without showing the list when it is the only
        // choice.
        return true;
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension5#getAdditionalProposalInfo(org.eclipse.core.runtime.IProgressMonitor)
     */
    public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
        return null;
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension5#getRelevance()
     */
    public int getRelevance() {
        // Emphasized proposals rank above the others, 1 versus 0, when content assist sorts by
        // relevance.
        if (fEmphasized) {
            return EMPHASIZED_RELEVANCE;
        } 
        return DEEMPHASIZED_RELEVANCE;
    }
}
