/*
 * Sorts a metadata dump so its output is stable. run parses the file named by the positional
 * argument through MetadataDumpParser, which hands each parsed block to a
 * SortingInverseMetadataDumpParserConsumer. The consumer puts an inverse block's children and
 * property maps into sorted order, then files each block into a sorted set for its block type.
 * Once parsing ends, run prints every set to stdout in a fixed order of block types, so two dumps
 * holding the same blocks print the same text whatever order they came in.
 */
package com.ibm.team.filesystem.cli.tools;

import com.ibm.team.filesystem.cli.core.AbstractSubcommand;
import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpParser;
import com.ibm.team.filesystem.cli.tools.dump.MetadataDumpVisitor;
import com.ibm.team.filesystem.cli.tools.dump.blocks.ComponentMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.ForwardMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.ForwardSharingMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.IScopedByComponentMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.InverseMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.InverseMetadataBlock.RemoteChild;
import com.ibm.team.filesystem.cli.tools.dump.blocks.InverseSharingMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.MetametaMetadataBlock;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.rtc.cli.infrastructure.internal.core.IOptionSource;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.ICommandLine;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.PositionalOptionDefinition;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class MetadataDumpPostProcessCmd extends AbstractSubcommand implements IOptionSource {

	public static PositionalOptionDefinition OPT_METADATA = new PositionalOptionDefinition("metadata", 1, 1); //$NON-NLS-1$

	@Override
	public Options getOptions() throws ConflictingOptionException {
	    Options options = new Options(false);
	    options.setLongHelp("Sort metadata sections generated with 'validate'. "); //$NON-NLS-1$
	    options.addOption(OPT_METADATA, "Path to the metadata to sort. MAY ONLY INCLUDE INVERSE METADATA SECTION. "); //$NON-NLS-1$
		return options;
	}

	/**
	 * Orders remote children by id alone. In the TreeSet built from this comparator, a child whose
	 * id equals one already present is not added, so only the first such child survives the
	 * rewrite.
	 */
	private static final Comparator<RemoteChild> COMPARATOR_REMOTE_CHILD = new Comparator<RemoteChild>() {
		public int compare(RemoteChild r1, RemoteChild r2) {
			return r1.getId().compareTo(r2.getId());
		}
	};

	/**
	 * Collects blocks during parsing, and run reads its package-private sets directly once parse
	 * returns. Each set is ordered by its block type's comparator, so a block that compares equal
	 * to one already held is dropped rather than printed twice.
	 */
	public static class SortingInverseMetadataDumpParserConsumer extends MetadataDumpVisitor {

		SortedSet<ForwardSharingMetadataBlock> forwardSharingMetadataBlocks = new TreeSet<ForwardSharingMetadataBlock>(ForwardSharingMetadataBlock.COMPARATOR);
		SortedSet<InverseSharingMetadataBlock> inverseSharingMetadataBlocks = new TreeSet<InverseSharingMetadataBlock>(InverseSharingMetadataBlock.COMPARATOR);
		SortedSet<ComponentMetadataBlock> componentMetadataBlocks = new TreeSet<ComponentMetadataBlock>(IScopedByComponentMetadataBlock.COMPARATOR);
		SortedSet<ForwardMetadataBlock> fowardMetadataBlocks = new TreeSet<ForwardMetadataBlock>(ForwardMetadataBlock.COMPARATOR);
		SortedSet<InverseMetadataBlock> inverseMetadataBlocks =new TreeSet<InverseMetadataBlock>(InverseMetadataBlock.COMPARATOR);
		SortedSet<MetametaMetadataBlock> metametaMetadataBlocks=new TreeSet<MetametaMetadataBlock>(MetametaMetadataBlock.COMPARATOR);

		/**
		 * Changes the block in place before keeping it: its children are replaced by an id-sorted
		 * list and its non-empty property maps by key-sorted copies, so the block's dump prints
		 * them in that order. Null or empty maps are left untouched.
		 */
		public void consumeInverseMetadataBlock(InverseMetadataBlock block) {
			final Collection<RemoteChild> children = block.getChildren();
			if (children != null) {

				// Sort children -- control the output of children.
				final TreeSet<RemoteChild> kids = new TreeSet<RemoteChild>(COMPARATOR_REMOTE_CHILD);
				kids.addAll(children);
				block.rewriteChildren(new ArrayList<RemoteChild>(kids));
			}

			// Sort Props
			Map<String, String> original = block.getOriginalProps();
			if (original != null && original.size() > 0) {
				block.rewriteOriginalProps(sort(original));
			}
			Map<String, String> changed = block.getChangedProps();
			if (changed != null && changed.size() > 0) {
				block.rewriteChangedProps(sort(changed));
			}

			inverseMetadataBlocks.add(block);
		}

		public void consumeComponentMetadataBlock(ComponentMetadataBlock cmb) {
			componentMetadataBlocks.add(cmb);
		}

		public void consumeForwardMetadataBlock(ForwardMetadataBlock forwardMetadataBlock) {
			fowardMetadataBlocks.add(forwardMetadataBlock);
		}

		public void consumeForwardSharingMetadataBlock(ForwardSharingMetadataBlock forwardMetadataBlock) {
			forwardSharingMetadataBlocks.add(forwardMetadataBlock);
		}

		public void consumeInverseSharingMetadataBlock(InverseSharingMetadataBlock inverseSharingMetadataBlock) {
			inverseSharingMetadataBlocks.add(inverseSharingMetadataBlock);
		}

		public void consumeMetametaMetadataBlock(MetametaMetadataBlock metametaMetadataBlock) {
			metametaMetadataBlocks.add(metametaMetadataBlock);
		}

		/**
		 * Copies the entries into a TreeMap, which orders them by natural String order of the
		 * keys; keys b, a, c come back as a, b, c. The given map is not modified.
		 */
		private Map<String, String> sort(Map<String, String> original) {
			SortedMap<String, String> sorted = new TreeMap<String, String>();
			sorted.putAll(original);
			return sorted;
		}
	}

	/**
	 * Works in two phases: the whole file is parsed into the consumer's sets before any output is
	 * written, so a parse failure leaves stdout empty.
	 */
	public void run() throws FileSystemException {
		ICommandLine cli = config.getSubcommandCommandLine();
		String metadataFile = cli.getOption(OPT_METADATA);
		SortingInverseMetadataDumpParserConsumer c = new SortingInverseMetadataDumpParserConsumer();
		try {
			FileInputStream inputStream = new FileInputStream(metadataFile);
			try {
				MetadataDumpParser.parse(inputStream, c);
			} finally {
				// Closed in finally so the file is released even when parsing throws; the parser
				// does not close the stream itself.
				inputStream.close();
			}
		} catch (IOException e) {
			// Failures opening, reading or closing the file surface as FileSystemException, while
			// the parser's RuntimeExceptions for malformed sections pass through unwrapped.
			throw new FileSystemException(e);
		}

		// Encodes with the platform default charset; output can stay buffered until close flushes
		// it in the finally block.
		final PrintWriter out = new PrintWriter(new OutputStreamWriter(config.getContext().stdout()));
		try {
			// Dump everything
			for (ComponentMetadataBlock cmb : c.componentMetadataBlocks) {
				cmb.dump(out);
			}
			for (ForwardSharingMetadataBlock fsmb : c.forwardSharingMetadataBlocks) {
				fsmb.dump(out);
			}
			for (InverseSharingMetadataBlock ismb : c.inverseSharingMetadataBlocks) {
				ismb.dump(out);
			}
			for (ForwardMetadataBlock fmb : c.fowardMetadataBlocks) {
				fmb.dump(out);
			}
			for (InverseMetadataBlock imb : c.inverseMetadataBlocks) {
				imb.dump(out);
			}
			for (MetametaMetadataBlock mmb : c.metametaMetadataBlocks) {
				mmb.dump(out);
			}
		} finally {
			out.close();
		}
	}
}
