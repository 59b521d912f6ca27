package com.ibm.team.jface.preview;

import com.ibm.team.foundation.common.text.XMLString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Using the <code>HTMLGenerator</code> a tree of HTML building blocks
 * are structured in order to generate the HTML code for one item.
 * <p>
 * Clients can instantiate the predefined HTML building blocks.
 * </p>
 */
public abstract class HTMLGenerator {

    /**
     * Set by each generate call before controls are created, so getInfo reflects the most recent
     * generation.
     */
    private IDomainAdapter.Info fInfo;

    /**
     * A control is a building block for an HTML document. 
     * The document is composed of a tree of controls.
     */
    protected abstract class Control {
        private Composite fParent;
        private String fClass;

        /**
         * Registering with the parent here makes creation order the output order. A null parent
         * leaves the control detached until something adds it.
         */
        public Control(Composite parent) {
            fParent= parent;
            if (parent != null)
                parent.addComponent(this);
        }

        /**
         * Returns the parent of this control or <code>null</code>.
         */
        public Composite getParent() {
            return fParent;
        }

        /**
         * Sets the parent of this control
         */
        public void setParent(Composite parent) {
            // Only the back reference changes; the control is neither added to nor removed from
            // any component list.
            fParent= parent;
        }

        /**
         * Appends the HTML code associated with this <code>Control</code>
         * to the passed <code>StringBuffer</code> object.
         */
        public abstract void appendTo(StringBuffer buffer);

        /**
         * Sets a CSS style class for this control.
         */
        public void setCSSClass(String cssClassName) {
            fClass= cssClassName;
        }

        /**
         * Returns the CSS style class set for this control or <code>null</code>.
         */
        public String getCSSClass() {
            return fClass;
        }
    }

    /**
     * Creates a <code>Control</code> that appends properly formatted markup to the document.
     */
    protected class Markup extends Control {

        private final String fMarkup;

        public Markup(Composite parent, String markup) {
            super(parent);
            fMarkup = markup;
        }

        public void appendTo(StringBuffer buffer) {
        	buffer.append(fMarkup);
        }
    }

    /**
     * Creates a <code>Control</code> for a <code>Label</code> in the document.
     */
    protected class Label extends Control {

        private XMLString fText;
        private String fFont;
        private String fImgUrl;
        /**
         * Zero, the default, or any negative value means no height attribute is written.
         */
        private int fHeight;

        public Label(Composite parent, String text) {
            // The string is taken as XML text, and appendTo writes its XML form as it is.
            this(parent, XMLString.createFromXMLText(text));
        }
        
        public void setImage(String imgUrl) {
        	fImgUrl = imgUrl;
        }
        
        public void setImageHeight(int height) {
        	fHeight = height;
        }

        public Label(String text) {
            this(null, text);
        }

        public Label(Composite parent, XMLString text) {
            super(parent);
            fText= text;
        }

        public void appendTo(StringBuffer buffer) {
        	// The image, if any, comes before the text and is followed by a non-breaking space.
        	// Its height is only written when positive.
        	String img = ""; //$NON-NLS-1$
        	if (fImgUrl != null) {
        		img = "<img src=\"" + fImgUrl + "\""; //$NON-NLS-1$ //$NON-NLS-2$
        		if (fHeight > 0) {
        			img += " height=" + fHeight; //$NON-NLS-1$
        		}
        		img += ">&nbsp;"; //$NON-NLS-1$
        	}
            // Without a CSS class and font the label is written bare. Either one wraps it in a
            // span.
            if (getCSSClass() == null && fFont == null)
                buffer.append(img).append(fText.getXMLText());
            else {
                buffer.append("<span "); //$NON-NLS-1$
                if (getCSSClass() != null)
                    buffer.append("class=\"").append(getCSSClass()).append("\" "); //$NON-NLS-1$ //$NON-NLS-2$
                if (fFont != null)
                    buffer.append("style=\"").append(fFont).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
                buffer.append(">").append(img).append(fText.getXMLText()).append("</span>"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        /**
         * Sets the font for this <code>Label</code> in the document.
         * A <code>null</code> value does not modify the current font value.
         * The <code>size</code> value must be bigger than 0 in order to modify the current font size. 
         */
        public void setFont(String font, int size, boolean italic, boolean bold) {
            // Only -1 leaves the size out. For example, setFont(null, 10, false, true) gives
            // "font-size: 10pt;font-weight: bold; ".
            StringBuffer fontBuf= new StringBuffer();
            if (font != null)
                fontBuf.append("font-family: ").append(font).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
            if (size != -1)
                fontBuf.append("font-size: ").append(size).append("pt;"); //$NON-NLS-1$ //$NON-NLS-2$
            if (bold == true)
                fontBuf.append("font-weight: bold; "); //$NON-NLS-1$
            if (italic == true)
                fontBuf.append("font-style: italic; "); //$NON-NLS-1$
            // This replaces any earlier font entirely. The value is never null afterwards, even
            // when empty, so the label is then always wrapped in a span.
            this.fFont= fontBuf.toString();
        }
    }

    /**
     * Creates a <code>Composite</code> to structure the document.
     */
    protected class Composite extends Control {

        /**
         * Holds the children in insertion order, which is the order they are written.
         */
        private List<Control> fComponents;

        public Composite(Composite parent) {
            super(parent);
            fComponents= new ArrayList<Control>();
        }

        /**
         * Returns the contained <code>Control</code>s.
         */
        public Control[] getComponents() {
            // Returns a snapshot, so controls added while appending are not visited in the current
            // pass.
            return fComponents.toArray(new Control[fComponents.size()]);
        }

        /**
         * Adds the given <code>Control</code> to be a component of this control.
         */
        public void addComponent(Control control) {
            fComponents.add(control);
        }

        /**
         * Appends the HTML code associated with all components of this <code>Composite</code>
         * to the passed <code>StringBuffer</code> object.
         */
        public void appendTo(StringBuffer buffer) {
            Control[] components= getComponents();
            for (int i= 0; i < components.length; i++) {
                // Goes through the overridable per-child method so subclasses such as BulletList
                // can wrap each child.
                appendTo(buffer, components[i]);
            }
        }

        /**
         * Appends the HTML code associated with the component passed as argument
         * to the <code>StringBuffer</code> object passed.
         */
        protected void appendTo(StringBuffer buffer, Control component) {
            component.appendTo(buffer);
        }
    }

    /**
     * Creates a <code>Section</code> with a title for clustering the documents content.
     */
    protected class Section extends Composite {

        /**
         * The title is not in the component list; it is written separately, before the components.
         */
        private Control fTitle;

        public Section(Composite parent, Control title) {
            super(parent);
            fTitle= title;
            // This does not take the title out of a parent it was created with, where it would
            // also be written. Build titles with a null parent.
            title.setParent(this);
        }

        public void appendTo(StringBuffer buffer) {
            // Without a CSS class a fixed inline margin is used. A class replaces it entirely.
            if (getCSSClass() == null)
                buffer.append("<div style=\"margin: 0 1em 1em 0;\">"); //$NON-NLS-1$
            else
                buffer.append("<div class=\"").append(getCSSClass()).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
            buffer.append("<b>"); //$NON-NLS-1$
            fTitle.appendTo(buffer);
            buffer.append("</b>"); //$NON-NLS-1$
            buffer.append("<br/>"); //$NON-NLS-1$
            super.appendTo(buffer);
            buffer.append("</div>"); //$NON-NLS-1$
        }
    }

    /**
     * Creates a <code>Link</code> to other documents.
     */
    protected class Link extends Composite {

        private String fHref;

        public Link(Composite parent, String href) {
            super(parent);
            fHref= href;
        }

        public void appendTo(StringBuffer buffer) {
            if (getCSSClass() == null)
                buffer.append("<a href=\"").append(fHref).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
            else
                buffer.append("<a href=\"").append(fHref).append("\"").append(" class=\"").append(getCSSClass()).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
            super.appendTo(buffer);
            buffer.append("</a>"); //$NON-NLS-1$
        }
    }

    /**
     * Groups documents content in paragraphs.
     */
    protected class Paragraph extends Composite {

        public Paragraph(Composite parent) {
            super(parent);
        }

        public void appendTo(StringBuffer buffer) {
            if (getCSSClass() == null)
                buffer.append("\n<p>"); //$NON-NLS-1$
            else
                buffer.append("\n<p class=\"").append(getCSSClass()).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
            super.appendTo(buffer);
            buffer.append("</p>\n"); //$NON-NLS-1$
        }
    }

    /**
     * Groups documents content in a <code>div</code> tag (for CSS processing).
     */
    protected class Container extends Composite {

        public Container(Composite parent) {
            super(parent);
        }

        public void appendTo(StringBuffer buffer) {
        	if (getCSSClass() == null)
        		buffer.append("<div>"); //$NON-NLS-1$
        	else
        		buffer.append("<div class=\"").append(getCSSClass()).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
        	super.appendTo(buffer);
        	buffer.append("</div>"); //$NON-NLS-1$
        }
    }

    /**
     * Represents a whole document. 
     */
    protected class Document extends Composite {

        /**
         * Root of a tree; it has no parent.
         */
        public Document() {
            super(null);
        }

        /**
         * Head definitions are collected from generateHead before the body content is written.
         */
        public void appendTo(StringBuffer buffer) {
            buffer.append("<html><head>"); //$NON-NLS-1$
            HashMap headDefinitions= new HashMap();
            generateHead(headDefinitions);
            getHeadDefinitions(buffer, headDefinitions);
            buffer.append("</head><body>"); //$NON-NLS-1$
            super.appendTo(buffer);
        }
    }
    
    /**
     * Writes the map values in HashMap iteration order with no separator. Keys only serve to
     * replace entries. Values must be Strings, and an empty map writes nothing.
     */
    public static void getHeadDefinitions(StringBuffer buffer, HashMap headDefinitions) {
        Iterator definitionsIt= headDefinitions.values().iterator();
        while (definitionsIt.hasNext()) {
            String definition= (String)definitionsIt.next();
            buffer.append(definition);
        }
    }

    /**
     * A bullet list (ul-li) of controls.
     */
    protected class BulletList extends Composite {

        public BulletList(Composite parent) {
            super(parent);
        }

        public void appendTo(StringBuffer buffer) {
            buffer.append("\n<ul style='padding-left:5px;margin-left:20px; margin-top:5px'>"); //$NON-NLS-1$
            super.appendTo(buffer);
            buffer.append("</ul>"); //$NON-NLS-1$
        }

        /**
         * Each child becomes its own list item.
         */
        protected void appendTo(StringBuffer buffer, Control component) {
            buffer.append("<li>"); //$NON-NLS-1$
            super.appendTo(buffer, component);
            buffer.append("</li>"); //$NON-NLS-1$
        }

    }

    /**
     * A HTML table with given number of columns and components.
     */
    protected class Table extends Composite {

        private int fColumns;
        private int fWidth;
        private String fCellPadding;
        /**
         * Column span per child. Control does not override equals, so lookups go by instance.
         */
        private Map<Control, Integer> fSpans;

        public Table(Composite parent, int columns, int width, String cellPadding) {
            super(parent);
            fSpans= new HashMap<Control, Integer>();
            fColumns= columns;
            fWidth= width;
            fCellPadding = cellPadding;
        }

        public Table(Composite parent, int columns) {
            // A width of -1 writes no width attribute, and null padding writes no padding span.
            this(parent, columns, -1, null);
        }

        /**
         * Children created with this table as parent are already added with span 1. For another
         * span, create them with a null parent and add them here.
         */
        public void addComponent(Control control, int span) {
            super.addComponent(control);
            fSpans.put(control, new Integer(span));
        }

        public void addComponent(Control control) {
            addComponent(control, 1);
        }

        public void appendTo(StringBuffer buffer) {
            // Column position within the current row, counted in spans.
            int column= 0;
            buffer.append("<table"); //$NON-NLS-1$
            if (getCSSClass() != null) {
                buffer.append(" class=\""); //$NON-NLS-1$
                buffer.append(getCSSClass());
                buffer.append("\""); //$NON-NLS-1$
            }
            if (fWidth > -1) {
                buffer.append(" width=\""); //$NON-NLS-1$
                buffer.append(fWidth);
                buffer.append("%\""); //$NON-NLS-1$
            }
            buffer.append(">"); //$NON-NLS-1$
            Control[] components= getComponents();
            for (int i= 0; i < components.length; i++) {
                Control control= components[i];
                int span= fSpans.get(control).intValue();
                if (column == 0)
                    buffer.append("\n  <tr>"); //$NON-NLS-1$
                buffer.append("\n    <td valign='top'"); //$NON-NLS-1$
                if (span > 1) {
                    buffer.append(" colspan=\""); //$NON-NLS-1$
                    buffer.append(span);
                    buffer.append("\""); //$NON-NLS-1$
                }
                buffer.append(">");         //$NON-NLS-1$
                // Padding is only applied to cells that do not start a row.
                if(column > 0 && fCellPadding != null) {
                	buffer.append("<span style=\"margin-left: ");	//$NON-NLS-1$
                	buffer.append(fCellPadding);
                	buffer.append("\">"); //$NON-NLS-1$
                }
                control.appendTo(buffer);
                if(column > 0 && fCellPadding != null)
                	buffer.append("</span>");
                buffer.append("</td>"); //$NON-NLS-1$
                // With 3 columns, spans 1 and 2 reach column 3 and close the row. Spans 2 and 2
                // reach 4, which also closes it without splitting the cell.
                column+= span;
                if (column >= fColumns) {
                    buffer.append("\n  </tr>"); //$NON-NLS-1$
                    column= 0;
                }
            }
            buffer.append("\n</table>"); //$NON-NLS-1$
        }
    }

    /**
     * A line break (br)
     */
    protected class LineBreak extends Control {

        public LineBreak(Composite parent) {
            super(parent);
        }

        public void appendTo(StringBuffer buffer) {
            buffer.append("<br/>"); //$NON-NLS-1$
        }
    }
    
    protected class Header extends Composite {

		/**
		 * Written as the tag number, e.g. 2 gives h2; the value is not range checked.
		 */
		private int fHeader;

		public Header(Composite parent, int header) {
			super(parent);
			fHeader = header;
		}

		public void appendTo(StringBuffer buffer) {
			buffer.append("<h"); //$NON-NLS-1$
			buffer.append(fHeader);
			buffer.append(">"); //$NON-NLS-1$
			super.appendTo(buffer);
			buffer.append("</h"); //$NON-NLS-1$
			buffer.append(fHeader);
			buffer.append(">"); //$NON-NLS-1$
		}
    }

    /**
     * Hook for subclasses to put head entries; the default adds nothing.
     */
    protected void generateHead(HashMap headDefinitions) {
    }
    
    /**
     * Generate HTML code for this <code>HTMLGenerator</code> object for the
     * content of the <code>StringBuffer</code>.
     * 
     * @param headDefinitions
     *            <code>Map</code> of definitions appearing in the HTML
     *            <code>head</code> tag
     * @param buffer
     *            <code>StringBuffer</code> with the content of the
     *            <code>body</code> tag
     * @param info
     *            information for customizing generation
     */
    public void generate(HashMap headDefinitions, StringBuffer buffer, IDomainAdapter.Info info) {
        generate(headDefinitions, buffer, info, null);
    }

    /**
     * Generate HTML code for this <code>HTMLGenerator</code> object for the
     * content of the <code>StringBuffer</code>.
     * 
     * @param headDefinitions
     *            <code>Map</code> of definitions appearing in the HTML
     *            <code>head</code> tag
     * @param buffer
     *            <code>StringBuffer</code> with the content of the
     *            <code>body</code> tag
     * @param info
     *            information for customizing generation
     * @param monitor
     *            progress monitor or <code>null</code>
     */
    public void generate(HashMap headDefinitions, StringBuffer buffer, IDomainAdapter.Info info, IProgressMonitor monitor) {
        // Set before createControl so subclasses can read getInfo while building controls.
        fInfo= info;
        // A plain Composite writes only body content. The html and head wrapping is left to the
        // caller, which receives the head entries in the map.
        Composite document= new Composite(null);
        createControl(document, monitor);
        document.appendTo(buffer);
        // Called after the body is built, so head entries can depend on what createControl
        // produced.
        generateHead(headDefinitions);
    }
    
    /**
     * Generate and return whole HTML code for this <code>HTMLGenerator</code> object.
     * 
     * @param info
     *            information for customizing generation
     * @return whole HTML code, as String
     */
    public String generate(IDomainAdapter.Info info){
        return generate(info, null);
    }
    
    /**
     * Generate and return whole HTML code for this <code>HTMLGenerator</code> object.
     * 
     * @param info
     *            information for customizing generation
     * @param monitor
     *            progress monitor or <code>null</code>
     * @return whole HTML code, as String
     */
    public String generate(IDomainAdapter.Info info, IProgressMonitor monitor){
        StringBuffer buffer= new StringBuffer();
        fInfo= info;
        // Document adds the html and head wrapping itself, unlike the map-based generate.
        Document document= new Document();
        createControl(document, monitor);
        document.appendTo(buffer);
        return buffer.toString();
    }

    /**
     * Create the <code>Controls</code> to create the HTML.
     * 
     * @param parent
     *            top level composite the subclass has to add content to.
     */
    protected abstract void createControl(Composite parent);

    /**
     * Create the <code>Controls</code> to create the HTML.<p>
     *
     * This implementation should only be overwritten for convenience.  Clients
     * override the simpler method {@link #createControl(com.ibm.team.jface.preview.HTMLGenerator.Composite)}
     * unless interested in progress monitoring.
     * </p>
     * 
     * @param parent
     *            top level composite the subclass has to add content to.
     * @param monitor
     *            progress monitor or <code>null</code>
     */
    protected void createControl(Composite parent, IProgressMonitor monitor) {
        // The monitor is ignored here; override this method to use it.
        createControl(parent);
    }

    /**
     * Returns the information set for this generation
     */
    public IDomainAdapter.Info getInfo() {
        return fInfo;
    }

}
