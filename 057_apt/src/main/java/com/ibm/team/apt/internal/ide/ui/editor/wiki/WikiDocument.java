package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.workitem.common.internal.wiki.transformer.Transformer;

import java.util.EnumSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;

/**
 * Document whose wiki text can be transformed as a whole, by line or by partition, using the
 * transformer and options given at construction.
 */
public class WikiDocument extends Document {

	protected Transformer fTransformer;
	protected EnumSet<Transformer.Option> fOptions;

	public WikiDocument(String wiki, Transformer transformer, EnumSet<Transformer.Option> options) {
		super(wiki);
		Assert.isNotNull(transformer);
		Assert.isNotNull(options);
		fTransformer = transformer;
		// The options set is stored by reference, so changes made through getOptions affect later
		// transforms.
		fOptions = options;
	}

	public Transformer getTransformer() {
		return fTransformer;
	}

	public EnumSet<Transformer.Option> getOptions() {
		return fOptions;
	}

	/**
	 * Returns the transformed wiki text of this document, or <code>null</code>
	 * if the document is empty or cannot be transformed
	 */
	public String transform() {
		// An empty document returns null without calling the transformer.
		if (getLength() == 0) {
			return null;
		}
		try {
			return transform(0, getLength());
		} catch (BadLocationException e) {
		}
		// Reached only if the full range is rejected. The caller cannot tell this case from an
		// empty document.
		return null;
	}

	/**
	 * Returns the transformed wiki text between the given offset and length
	 * 
	 * @throws BadLocationException
	 */
	public String transform(final int offset, final int length) throws BadLocationException {
		return transform(offset, length, getOptions());
	}

	public String transform(final int offset, final int length, final EnumSet<Transformer.Option> options) throws BadLocationException {
		final String wiki = get(offset, length);
		return fTransformer.transform(wiki, options);
	}
	

	/**
	 * Returns the transformed wiki text of the line at the given offset
	 * @throws BadLocationException
	 */
	public String transformLine(final int offset) throws BadLocationException {
		// The line region excludes the line delimiter, so the delimiter is not passed to the
		// transformer.
		final IRegion region = getLineInformationOfOffset(offset);
		return transform(region.getOffset(), region.getLength());
	}
	
	/**
	 * Returns the transformed wiki text of the partition at a given offset
	 * @throws BadLocationException
	 * @throws BadPartitioningException
	 */
	public String transformPartition(final int offset) throws BadLocationException, BadPartitioningException {
		// Uses the WIKI_PARTITING partitioning and transforms the whole partition that contains
		// offset.
		final ITypedRegion region = getPartition(WikiPartitionScanner.Partitions.WIKI_PARTITING, offset, true);
		return transform(region.getOffset(), region.getLength());
	}
	

}
