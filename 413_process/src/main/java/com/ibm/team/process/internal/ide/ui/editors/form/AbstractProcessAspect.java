/*
 * Models a tree of editor aspects, each tied to one XML element in a process specification
 * document, or to none when its tag is null, and maps between that tree and the document text.
 * Context flows up the parent chain: the specification provider, container working copy,
 * configuration root and license data all come from the root, and each aspect finds its own
 * element by first resolving its parent's. Writes go through update, which replaces the element's
 * text or, when the element is absent, generates the missing elements along the root-to-leaf path,
 * inserts them and reconciles the model handle so the new element can be found. The child list is
 * guarded by the instance lock.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.text.edits.InsertEdit;

public abstract class AbstractProcessAspect extends ProcessAspect {

	/**
	 * Combined with the ids of all ancestors in getIdPath, which drives equality and hashing.
	 */
	private final String fId;
	private final String fName;
	/**
	 * Element name used when generating or templating XML; null marks a grouping aspect that has
	 * no element of its own and is passed through during creation.
	 */
	private final String fXmlTag;
	/**
	 * Null only for the root; most context lookups recurse through this link until they reach it.
	 */
	private final AbstractProcessAspect fParent;
	/**
	 * Raw list of child aspects; every access is synchronized on this aspect, and the getters hand
	 * out array snapshots rather than the live list.
	 */
	private final List fChildren;

	/**
	 * Uses the name as the id as well.
	 */
	protected AbstractProcessAspect(String name, String xmlTag, AbstractProcessAspect parent) {
		this(name, name, xmlTag, parent);
	}

	/**
	 * id and name must be non-null; xmlTag and parent may be null.
	 */
	protected AbstractProcessAspect(String id, String name, String xmlTag, AbstractProcessAspect parent) {
		fChildren = new ArrayList();
		Assert.isNotNull(id);
		Assert.isNotNull(name);
		fId = id;
		fName = name;
		fXmlTag = xmlTag;
		fParent = parent;
	}

	public final String getId() {
		return fId;
	}
	
	/**
	 * Builds the path recursively from the root, so a root with id a and a child with id b yields
	 * a/b; two aspects with the same id at different places therefore differ.
	 */
	public final IPath getIdPath() {
		if (getParent() != null) {
			return getParent().getIdPath().append(getId());
		}
		return new Path(getId());
	}
	
	/**
	 * Equal only when both have the exact same runtime class and the same id path; hashCode uses
	 * the same path, so the two stay consistent.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		AbstractProcessAspect other =  AbstractProcessAspect.class.cast(o);
		return getIdPath().equals(other.getIdPath());
	}
	
	public int hashCode() {
		return getIdPath().hashCode();
	}	

	public final String getXmlTag() {
		return fXmlTag;
	}

	public String getSchemaNamespaceURI() {
		return "http://com.ibm.team.process"; //$NON-NLS-1$
	}

	/**
	 * Each non-root aspect delegates to its parent, so the answer comes from the root, where this
	 * base version returns null; the same holds for the provider and configuration root getters
	 * below.
	 */
	public IProcessContainerWorkingCopy getProcessContainerWorkingCopy() {
		if (getParent() != null) {
			return getParent().getProcessContainerWorkingCopy();
		}
		return null;
	}

	/**
	 * Team areas are swapped for the project area working copy from the specification provider;
	 * any other container, including null, is returned as is.
	 */
	public IProcessContainerWorkingCopy getSpecificationContainerWorkingCopy() {
		IProcessContainerWorkingCopy containerWorkingCopy = getProcessContainerWorkingCopy();
		if (containerWorkingCopy instanceof ITeamAreaWorkingCopy) {
			containerWorkingCopy = getSpecificationModelHandleProvider().getProjectAreaWorkingCopy();
		}
		return containerWorkingCopy;
	}
	
	public IIterationStructureProxy getIterationStructure() {
		return getSpecificationModelHandleProvider().getIterationStructure();
	}
	
	public IProcessModelHandleProvider getSpecificationModelHandleProvider() {
		if (getParent() != null) {
			return getParent().getSpecificationModelHandleProvider();
		}
		return null;
	}
	
	public ModelElement getConfigurationRoot() {
		if (getParent() != null) {
			return getParent().getConfigurationRoot();
		}
		return null;
	}
	
	public String getName() {
		return fName;
	}

	public String getHtmlDescription() {
		return Messages.AbstractProcessAspect_0;
	}

	public AbstractProcessAspect getParent() {
		return fParent;
	}
	
	/**
	 * Same object as getParent, typed for the ProcessAspect API.
	 */
	public ProcessAspect getParentAspect() {
		return (ProcessAspect) getParent();
	}
	
	public boolean hasSortedChildren() {
		return true;
	}

	/**
	 * toArray fills a new array on each call, so callers may change it without touching the child
	 * list.
	 */
	public synchronized ProcessAspect[] getChildAspects() {
		return (ProcessAspect[]) fChildren.toArray(new ProcessAspect[fChildren.size()]);
	}
	
	/**
	 * Linear scan in insertion order; the first child whose id equals the argument wins, and null
	 * means no match.
	 */
	public synchronized ProcessAspect getChildAspect(String id) {
		for (Iterator i = fChildren.iterator(); i.hasNext();) {
			ProcessAspect aspect = (ProcessAspect) i.next();
			if (id.equals(aspect.getId())) {
				return aspect;
			}
		}
		return null;
	}
	
	public synchronized AbstractProcessAspect[] getChildren() {
		return (AbstractProcessAspect[]) fChildren.toArray(new AbstractProcessAspect[fChildren.size()]);
	}

	public synchronized int getNumChildren() {
		return fChildren.size();
	}

	public synchronized void addChild(AbstractProcessAspect child) {
		fChildren.add(child);
	}

	public synchronized void removeChild(AbstractProcessAspect child) {
		fChildren.remove(child);
	}

	public synchronized void removeAllChildren() {
		fChildren.clear();
	}
	
	/**
	 * Three cases: a configurable aspect is configured when its element exists; an uninitialized
	 * lazy aspect counts as configured if it is a grouping aspect or has an element; any other
	 * aspect is configured when some child is, recursively, and one with no children is not.
	 */
	public boolean isConfigured() {
	    if (isConfigurable()) {
	        return getConfigurationElement() != null;
	    } else if (this instanceof ILazyProcessAspect && !((ILazyProcessAspect) this).isInitialized()) {
	        if (isArtificialGroupingAspect()) {
	            return true;
	        } else if (getConfigurationElement() != null) {
	            return true;
	        } else {
	            return false;
	        }
	    } else {
	        AbstractProcessAspect children[] = getChildren();
	        if (children != null) {
	            for (int i = 0; i < children.length; i++) {
        	        AbstractProcessAspect child = children[i];
        	        if (child.isConfigured()) {
        	            return true;
        	        }
	            }
	        }
	        return false;
	    }
	}
	
	/**
	 * Cuts the element's text out of the specification document between its start and end offsets;
	 * returns null when there is no element or the offsets fall outside the document.
	 */
	public String getConfigurationText() {
		ModelElement configurationElement = getConfigurationElement();
		if (configurationElement != null) {
			IProcessModelHandleProvider provider = getSpecificationModelHandleProvider();
			ProcessModelHandle modelHandle = provider.getProcessModelHandle();
			IDocument document = modelHandle.getDocument();
			int offset = configurationElement.getStartOffset();
			int length = configurationElement.getEndOffset() - offset;
			try {
				return document.get(offset, length);
			} catch (BadLocationException e) {
				// Ignore
			}
		}
		return null;
	}
	
	/**
	 * With no existing element, a null value does nothing and a non-null value first has the
	 * element created. Any BadLocationException stops the edit silently, yet the model is still
	 * reconciled so the element tree reflects whatever text did change.
	 */
	public void update(String newValue, boolean correctLineIndentation) {
		if (!isConfigurable()) {
			return;
		}
		
		// Find the configuration element
		ModelElement configurationElement = getConfigurationElement();

		// If there isn't one, and the new value is null, there's nothing to do.
		if (configurationElement == null) {
			if (newValue == null) {
				return;
			}
			// Can still return null if the element could not be created, in which case nothing is
			// replaced and no reconcile happens.
			configurationElement = createConfigurationElement();
		}
		
		// If there is one, replace it.
		if (configurationElement != null) {
			IProcessModelHandleProvider provider = getSpecificationModelHandleProvider();
			ProcessModelHandle modelHandle = provider.getProcessModelHandle();
			IDocument document = modelHandle.getDocument();
			int offset = configurationElement.getStartOffset();
			int length = configurationElement.getEndOffset() - offset;
			try {
				document.replace(offset, length, newValue);
				// Only lines after the first get the indent; the first line already starts where
				// the old element began.
				if (correctLineIndentation && newValue != null && newValue.length() > 0) {
					// First find the line indent of the first line.
					String indent = computeLineIndent(document, offset);
					// The indent is empty when non-whitespace precedes the offset on its line, and
					// then no lines are re-indented.
					if (!"".equals(indent)) { //$NON-NLS-1$
						// Fix the indent on each of the following lines
						int startLine = document.getLineOfOffset(offset);
						int endLine = document.getLineOfOffset(offset + newValue.length());
						for (int i = endLine; i > startLine; --i) {
							int lineOffset = document.getLineOffset(i);
							document.replace(lineOffset, 0, indent);
						}
					}
				}
			} catch (BadLocationException e) {
				// Ignore
			}
			modelHandle.reconcile();
		}
	}

	/**
	 * Starts the recursion at the root with no parent element, and the recursive call consumes the
	 * path list as it descends. The reconcile must come before the lookup, since the inserted text
	 * is not in the element tree until the model is re-parsed.
	 */
	private ModelElement createConfigurationElement() {
		// Compute the path from the root to this aspect
		List aspectPath = computeAspectPath();
		// Compute the target context in which the element will be created
		AbstractProcessAspect topLevel = (AbstractProcessAspect) aspectPath.remove(0);
		topLevel.createConfigurationElement(aspectPath, null);
		
		// Reconcile and get new configuration element
		ProcessModelHandle modelHandle = getSpecificationModelHandleProvider().getProcessModelHandle();
		modelHandle.reconcile();
		return getConfigurationElement();
	}

	/**
	 * Inserts each ancestor at the front, so index 0 is the root and the last entry is this
	 * aspect.
	 */
	private List computeAspectPath() {
		ArrayList segments = new ArrayList();
		AbstractProcessAspect aspect = this;
		while (aspect != null) {
			segments.add(0, aspect);
			aspect = aspect.getParent();
		}
		return segments;
	}
	
	/**
	 * At each level a grouping aspect passes through, an aspect with an existing element descends
	 * into it, and the first aspect whose element is missing writes that element plus all
	 * remaining path aspects as one insertion. The list is shared and shrunk by remove(0) at each
	 * step, so it cannot be reused afterwards.
	 */
	protected final void createConfigurationElement(List aspectPath, ModelElement parentElement) {
		if (isArtificialGroupingAspect()) {
			if (!aspectPath.isEmpty()) {
				AbstractProcessAspect childAspect = (AbstractProcessAspect) aspectPath.remove(0);
				childAspect.createConfigurationElement(aspectPath, parentElement);
			}
		} else {
			ModelElement element = getConfigurationElement(parentElement);
			if (element != null) {
				if (!aspectPath.isEmpty()) {
					AbstractProcessAspect childAspect = (AbstractProcessAspect) aspectPath.remove(0);
					childAspect.createConfigurationElement(aspectPath, element);
				}
			} else {
				ProcessModelHandle modelHandle = getSpecificationModelHandleProvider().getProcessModelHandle();
				// Create the process element
				IDocument document = modelHandle.getDocument();
				try {
					// Create the element text
					String lineDelimiter = TextUtilities.getDefaultLineDelimiter(document);
					String parentLineIndent = null;
					if (parentElement != null) {
						// Indentation is taken from the line of the parent's start tag; it stays
						// null at top level, which makes incrementLineIndent return an empty
						// string for the children.
						parentLineIndent = computeLineIndent(document, parentElement.getStartOffset());
					}
					InsertLocation insertLocation = computeInsertLocation(document, parentElement);
					StringBuffer sourceBuffer = new StringBuffer();
					// At the parent's end the offset sits right after the parent's indent, so a
					// leading tab is added; before a sibling the sibling's own indent already
					// precedes the offset, so none is added.
					sourceBuffer.append(createElementStart(parentLineIndent, insertLocation.isParentIndentationLevel, lineDelimiter));
					if (!aspectPath.isEmpty()) {
						AbstractProcessAspect childAspect = (AbstractProcessAspect) aspectPath.remove(0);
						childAspect.generateConfigurationElementSource(sourceBuffer, incrementLineIndent(parentLineIndent), lineDelimiter, aspectPath);
					}
					// The flag is inverted so the text after the new end tag restores the indent
					// of what follows; with parent indent tab, delimiter newline and tag x,
					// inserting at the end closes with </x>, a newline and one tab, right before
					// the parent's end tag.
					sourceBuffer.append(createElementEnd(parentLineIndent, !insertLocation.isParentIndentationLevel, lineDelimiter));
					// Insert the text
					InsertEdit insertEdit = new InsertEdit(insertLocation.offset, sourceBuffer.toString());
					insertEdit.apply(document);
				} catch (BadLocationException e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * An aspect with no XML tag only groups children in the editor and has no element in the
	 * document.
	 */
	private boolean isArtificialGroupingAspect() {
		if (getXmlTag() == null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the whitespace between the line start and the offset, for example one tab for a line
	 * holding a tab and then the tag; returns empty if anything else precedes the offset on that
	 * line.
	 */
	private String computeLineIndent(IDocument document, int offset) throws BadLocationException {
		int lineOffset = document.getLineOffset(document.getLineOfOffset(offset));
		String indent = document.get(lineOffset, offset - lineOffset);
		if (indent.trim().length() != 0) {
			indent = ""; //$NON-NLS-1$
		}
		return indent;
	}

	/**
	 * Appends nested elements for the rest of the path: grouping aspects add nothing and pass the
	 * same indent on, while the others wrap their descendants and pass one tab more.
	 */
	protected void generateConfigurationElementSource(StringBuffer sourceBuffer, String lineIndent, String lineDelimiter, List aspectPath) {
		if (isArtificialGroupingAspect()) {
			if (!aspectPath.isEmpty()) {
				AbstractProcessAspect childAspect = (AbstractProcessAspect) aspectPath.remove(0);
				childAspect.generateConfigurationElementSource(sourceBuffer, lineIndent, lineDelimiter, aspectPath);
			}
		} else {
			sourceBuffer.append(createElementStart(lineIndent, true, lineDelimiter)); 
			if (!aspectPath.isEmpty()) {
				AbstractProcessAspect childAspect = (AbstractProcessAspect) aspectPath.remove(0);
				childAspect.generateConfigurationElementSource(sourceBuffer, incrementLineIndent(lineIndent), lineDelimiter, aspectPath);
			}
			sourceBuffer.append(createElementEnd(lineIndent, false, lineDelimiter)); 
		}
	}
	
	/**
	 * Where generated text goes and whether that spot is just before the parent's end tag (true)
	 * or before an existing sibling (false); the flag decides whether the opening or the closing
	 * text carries the extra tab.
	 */
	protected class InsertLocation {
		public int offset;
		public boolean isParentIndentationLevel;
		public InsertLocation(int offset, boolean isParentIndentationLevel) {
			this.offset = offset;
			this.isParentIndentationLevel = isParentIndentationLevel;
		}
	}

	/**
	 * Null, meaning top level, becomes empty rather than a tab, so the first level under the
	 * document root gets no indent; otherwise a tab is prepended, turning one tab into two.
	 */
	protected final String incrementLineIndent(String lineIndent) {
		return lineIndent == null ? "" : new StringBuilder("\t").append(lineIndent).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
		return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, null, null);
	}

	/**
	 * Writes an optional leading tab, the open tag with at most one attribute, the delimiter, then
	 * the parent indent plus a tab so the content starts one level deeper; indent tab, advance
	 * true, delimiter newline and tag x give tab, <x>, newline, two tabs.
	 */
	protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter, String attrName, String attrValue) {
		StringBuffer buffer = new StringBuffer();
		if (advanceIndent) {
			buffer.append("\t"); //$NON-NLS-1$
		}
		buffer.append("<").append(getXmlTag()); //$NON-NLS-1$
		if (attrName != null) {
			buffer.append(" ").append(attrName).append("=\"").append(attrValue).append("\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		buffer.append(">").append(lineDelimiter); //$NON-NLS-1$
		if (parentLineIndent != null) {
			buffer.append(parentLineIndent);
		}
		buffer.append("\t"); //$NON-NLS-1$
		return buffer.toString();
	}
	
	/**
	 * Closes the tag, then writes the delimiter and the parent indent, plus one tab when
	 * advanceIndent is set, so the following text starts on a fresh indented line.
	 */
	protected final String createElementEnd(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("</"); //$NON-NLS-1$
		buffer.append(getXmlTag());
		buffer.append(">"); //$NON-NLS-1$
		buffer.append(lineDelimiter);
		if (parentLineIndent != null) {
			buffer.append(parentLineIndent);
		}
		if (advanceIndent) {
			buffer.append("\t");
		}
		return buffer.toString();
	}
	
	/**
	 * An unindented open and close tag pair on two lines, with nothing between them.
	 */
	public String createElementTemplate(String lineDelimiter) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<"); //$NON-NLS-1$
		buffer.append(getXmlTag());
		buffer.append(">"); //$NON-NLS-1$
		buffer.append(lineDelimiter);
		buffer.append("</"); //$NON-NLS-1$
		buffer.append(getXmlTag());
		buffer.append(">"); //$NON-NLS-1$
		return buffer.toString();
	}
	
	/**
	 * Without a parent element the text goes to the start of the document. Otherwise it goes
	 * before the first child element the subclass accepts as the next sibling, or, if none
	 * qualifies, just before the parent's end tag.
	 */
	protected InsertLocation computeInsertLocation(IDocument document, ModelElement parentElement) {
		if (parentElement == null) {
			return new InsertLocation(0, true);
		}

		// Find the sibling before which the new element should be inserted
		List siblings = parentElement.getChildElements();
		for (Iterator i = siblings.iterator(); i.hasNext();) {
			AbstractElement sibling = (AbstractElement) i.next();
			if (isNextSibling(sibling)) {
				return new InsertLocation(sibling.getStartOffset(), false);
			}
		}
		// At the end
		return new InsertLocation(computeEndTagStartOffset(document, parentElement), true);
	}

	/**
	 * Scans back from the element's last character to the nearest '<', the start of its closing
	 * tag; if the scan runs off the document, the position just after the start tag is used
	 * instead.
	 */
	protected final int computeEndTagStartOffset(IDocument document, ModelElement element) {
		try {
			int endTagStartOffset = element.getEndOffset() - 1;
			char ch = document.getChar(endTagStartOffset);
			while (ch != '<') {
				endTagStartOffset --;
				ch = document.getChar(endTagStartOffset);
			}
			return endTagStartOffset;
		} catch (BadLocationException e) {
		}
		return element.getStartTagEndOffset() + 1;
	}

	/**
	 * Resolves from the root down: each level asks its parent first and hands that result to the
	 * subclass lookup, so the root's lookup receives null.
	 */
	public final ModelElement getConfigurationElement() {
		ModelElement parentElement = null;
		AbstractProcessAspect parentAspect = getParent();
		if (parentAspect != null) {
			parentElement = parentAspect.getConfigurationElement();
		}
		return getConfigurationElement(parentElement);
	}
	
	/**
	 * Finds this aspect's own element under the given parent element, which is null for the root;
	 * returns null when the element does not exist.
	 */
	protected abstract ModelElement getConfigurationElement(
			ModelElement parentElement);
	
	/**
	 * Decides where a new element goes among its parent's children: it is inserted before the
	 * first child for which this returns true.
	 */
	protected abstract boolean isNextSibling(AbstractElement sibling);
	
	/**
	 * Return <code>true</code> if this aspect is either a team area aspect 
	 * or a child of a team area aspect.
	 * @return whether this aspect is in a team area.
	 */
	public abstract boolean isTeamAspect();
	
	/**
	 * Return <code>true</code> if this aspect is either a project area aspect 
	 * or a child of a project area aspect.
	 * @return whether this aspect is in a project area.
	 */
	public abstract boolean isProjectAspect();
	
	/**
	 * Return <code>true</code> if this aspect is either a permissions aspect 
	 * or a child of a permissions aspect.
	 * @return whether this aspect is in a permissions section.
	 */
	public abstract boolean isPermissionsAspect();
	
	/**
	 * Return <code>true</code> if this aspect is either a process behavior aspect 
	 * or a child of a process behavior aspect.
	 * @return whether this aspect is in a process behavior section.
	 */
	public abstract boolean isBehaviorAspect();
	
	/**
	 * Return whether this aspect can have a configuration element.
	 * Return <code>false</code> if this aspect is a grouping aspect without
	 * a direct mapping to a process element.
	 * @return whether this aspect can have a configuration element.
	 */
	public abstract boolean isConfigurable();
	
	/**
	 * Climbs to the aspect without a parent and casts it, so the top of every tree must be a
	 * RootAspect.
	 */
	public final RootAspect getRootAspect() {
		AbstractProcessAspect aspect = this;
		while (aspect.getParent() != null) {
			aspect = aspect.getParent();
		}
		return (RootAspect)aspect;
	}
	
	/**
	 * For team aspects only, returns the nearest ancestor (never this aspect itself) that is a
	 * TeamConfigurationAspect, or null if there is none.
	 */
	protected TeamConfigurationAspect getTeamConfigurationAspect() {
		if (isTeamAspect()) {
			AbstractProcessAspect parent = getParent();
			while (parent != null) {
				if (parent instanceof TeamConfigurationAspect) {
					return (TeamConfigurationAspect) parent;
				}
				parent = parent.getParent();
			}
		}
		return null;
	}

	/**
	 * Like the other context getters, both license methods delegate up to the root, where this
	 * base version returns null.
	 */
	public String getLicenseOperationId() {
		if (getParent() != null) {
			return getParent().getLicenseOperationId();
		}
		return null;
	}
	
	public String getUnsupportedByLicenseMessage() {
		if (getParent() != null) {
			return getParent().getUnsupportedByLicenseMessage();
		}
		return null;
	}
}
