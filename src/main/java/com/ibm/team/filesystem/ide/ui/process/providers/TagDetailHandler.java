package com.ibm.team.filesystem.ide.ui.process.providers;

import org.xml.sax.Attributes;

/**
 * Based on the SAX2 methods available via XMLReader
 * 
 * Translators use an instance of this class to perform actions
 * necessary to turn AdviceElement's xml into an HTML string.
 * 
 * Using the stack to hold tag mementos is impossible since there is only
 * one stack but multiple handlers.
 * 
 * Subclass ITagMemento to store state.
 */
@SuppressWarnings("unchecked") 
public abstract class TagDetailHandler<MementoType extends ITagMemento> {
	/**
	 * Implemented by the detail provider, so handlers can produce links without knowing how links
	 * are rendered.
	 */
	public interface ILinkWriter {
		public void writeHyperlink(String linkText, String tooltipText, StringBuffer buffer, Runnable hyperlinkRunnable);
	}
	
	/**
	 * Called when a tag is opened
	 * 
	 * @return a ITagMemento to maintain tag state; otherwise this handler is not valid. 
	 */
	public abstract ITagMemento start(ITagDetailHandlerContext context, String uri, String localName, String qName, Attributes attr);
	
	/**
	 * Receives the same memento that start() returned for this tag.
	 */
	public abstract void end(ITagDetailHandlerContext ctx, MementoType memento);

	/**
	 * Characters appearing in the tag won't be trimmed
	 */
	public abstract void characters(ITagDetailHandlerContext ctx, MementoType memento, char[] ch, int start, int length);
}
