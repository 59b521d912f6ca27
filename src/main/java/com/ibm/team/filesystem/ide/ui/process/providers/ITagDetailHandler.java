package com.ibm.team.filesystem.ide.ui.process.providers;

import org.xml.sax.Attributes;

/**
 * Handles the details of a tag while it is being parsed.
 */
public interface ITagDetailHandler<MementoType extends ITagMemento> {
	

	/**
	 * Interface used by the {@link ITagDetailHandler} to 
	 * get hyperlink writer callback
	 */
	public interface ILinkWriter{
		/**
		 * The tag detail handler writes the hyperlink using this callback
		 * @param href hyperlink structure
		 * @param text displayed text
		 * @param tooltip tooltip text for hyperlink
		 * @param runnable runnable called when hyperlink is clicked
		 */
		public void writeHyperlink(String href, String tooltip, StringBuffer text, Runnable runnable);
	}
	/**
	 * Returns ITagMemento rather than MementoType, yet end and characters take MementoType, so the
	 * returned memento must be of MementoType.
	 */
	public ITagMemento start(String uri, String localNameIn, String name, Attributes attributes, StringBuffer text, ILinkWriter linkWriter);
	
	public void end(MementoType memento, StringBuffer text, ILinkWriter hrefWriter);
	
	/**
	 * Only the length chars of ch beginning at start belong to this call.
	 */
	public void characters(MementoType memento, char ch[], int start, int length, StringBuffer text, ILinkWriter hrefWriter);
}
