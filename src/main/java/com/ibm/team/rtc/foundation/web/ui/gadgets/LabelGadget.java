/*
 * Displays an optional icon followed by optional text inside a span. setLabel and setIconURL turn
 * null or empty input into null and repaint, but painting does nothing until getHTMLElement has
 * created the root, which then paints icon and label once. Each repaint removes the previous
 * element and adds a new one, keeping the icon ahead of the label. getGadgetValue returns a
 * LabelGadgetParameters object, and setGadgetValue accepts such an object, a plain string or null.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class LabelGadget extends AbstractDojoObjectHTMLGadget implements IUpdateable {

	private String fLabel;
	private String fIconURL;
	private HTMLElement fLabelElement; 
	private HTMLElement fIconElement;
	
	private static final String CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-tableviewer-gadgets-LabelGadget";
	private static final String LABEL_CLASS_NAME = "label";
	private static final String ICON_CLASS_NAME= "icon";
	
	public static class LabelGadgetParameters {
		public String label;
		public String iconURL;
		
		public native LabelGadgetParameters label(String label);
		
		public native LabelGadgetParameters iconURL(String iconURL);
	}
	
	@Overload
	public LabelGadget(String label) {
		// The public overloads all route to the private Object constructor, which tells a string
		// from a parameters object at run time.
		this((Object)label, (String)JSConstants.VOID);
	}

	@Overload
	public LabelGadget(String label, String iconURL) {
		this((Object)label, iconURL);
	}
	
	@Overload
	public LabelGadget(LabelGadgetParameters attributes) {
		this(attributes, (String)JSConstants.VOID);
	}
	
	private LabelGadget(Object label, String iconURL) {
		// A non-null value that is not a string is read as LabelGadgetParameters; a string, null
		// or undefined goes to the else branch.
		if (label != null && !dojo.isString(label)) {
			if(label != null) {
				this.setLabel(((LabelGadgetParameters)label).label);
				this.setIconURL(((LabelGadgetParameters)label).iconURL);
			}
		} else {
			this.setLabel((String)label);
			this.setIconURL(iconURL);
		}
	}

	protected HTMLElement getIconImage(String title, String iconImageURI) {
		ImageSource image = ImageSource.fromIconUri(iconImageURI);
		// The title falls back to empty when no label is set, so the icon always gets a title
		// attribute.
		return Sprites.create(image, new HTMLElement.HTMLElementAttrs().title(title == null ? "" : title).className(ICON_CLASS_NAME)); 
	}
	
	@Override
	public HTMLElement getHTMLElement() {
		if (this.fRootElement == null) {
			this.fRootElement = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME));
			
			// Icon first, then label; paintIcon also inserts before any first child, so the order
			// holds when only the icon is repainted later.
			this.paintIcon();
			this.paintLabel();
		}
		return this.fRootElement;
	}
	
	public String getLabel() {
		return this.fLabel;
	}
	
	public String getIconURL() {
		return this.fIconURL;
	}
	
	@Override
	public Object getGadgetValue() {
		return new LabelGadgetParameters().label(this.fLabel).iconURL(this.fIconURL);
	}
	
	protected void paintLabel() {
		if (this.fRootElement != null) {
			if (this.fLabelElement != null && this.fLabelElement.parentNode != null) {
				this.fLabelElement.parentNode.removeChild(this.fLabelElement);
				this.fLabelElement = null;
			}
			
			// No text span is made for a null label, so a cleared label leaves no element behind.
			if (this.fLabel != null) {
				this.fLabelElement = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(LABEL_CLASS_NAME));
				this.fLabelElement.appendChild(dojo.doc.createTextNode(this.fLabel));
				this.fRootElement.appendChild(this.fLabelElement);
			}
		}
	}
	
	public void setLabel(String label) {
		if (label != null && label != "") {
			this.fLabel = label;
		} else {
			this.fLabel = null;
		}
		
		this.paintLabel();
	}

	protected void paintIcon() {
		if (this.fRootElement != null) {
			if (this.fIconElement != null && this.fIconElement.parentNode != null) {
				this.fIconElement.parentNode.removeChild(this.fIconElement);
				this.fIconElement = null;
			}
			
			if (this.fIconURL != null) {
				// The icon's title uses the label at painting time; a later setLabel repaints only
				// the label span, so the title keeps the old text.
				this.fIconElement = this.getIconImage(this.fLabel, this.fIconURL);
				
				// Inserting before the first child keeps the icon in front of an existing label
				// span.
				if (this.fRootElement.firstChild != null) {
					this.fRootElement.insertBefore(this.fIconElement, this.fRootElement.firstChild);
				} else {
					this.fRootElement.appendChild(this.fIconElement);
				}
			}
		}
	}
	
	public void setIconURL(String iconURL) {
		if (iconURL != null && iconURL != "") {
			this.fIconURL = iconURL;
		} else {
			this.fIconURL = null;
		}
		
		this.paintIcon();
	}
	
	@Override
	public void setGadgetValue(Object value) {
		if (dojo.isString(value)) {
			this.setLabel((String)value);
		} else if(value != null) {
			// Null fields in the parameters object are skipped, so {iconURL: "x"} changes only the
			// icon, while {label: ""} clears the label; passing null itself clears both.
			if (((LabelGadgetParameters)value).label != null) this.setLabel(((LabelGadgetParameters)value).label);
			if (((LabelGadgetParameters)value).iconURL != null) this.setIconURL(((LabelGadgetParameters)value).iconURL);
		} else {
			this.setLabel("");
			this.setIconURL("");
		}
	}
}
