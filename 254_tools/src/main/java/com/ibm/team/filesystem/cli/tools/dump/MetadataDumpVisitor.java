/*
 * Receives the blocks that MetadataDumpParser's block parsers produce, with one callback per block
 * type. Every method is an empty default, so a subclass overrides only the types it needs and the
 * rest are silently ignored.
 */
package com.ibm.team.filesystem.cli.tools.dump;

import com.ibm.team.filesystem.cli.tools.dump.blocks.ComponentMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.ForwardMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.ForwardSharingMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.InverseMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.InverseSharingMetadataBlock;
import com.ibm.team.filesystem.cli.tools.dump.blocks.MetametaMetadataBlock;

public abstract class MetadataDumpVisitor {

	/**
	 * The block arrives as parsed, and an override may change it before storing it, as the sorting
	 * consumer does.
	 */
	public void consumeInverseMetadataBlock(InverseMetadataBlock block) {/* Nothing */
	}

	public void consumeComponentMetadataBlock(ComponentMetadataBlock cmb) {/* Nothing */
	}

	public void consumeForwardMetadataBlock(ForwardMetadataBlock forwardMetadataBlock) {/* Nothing */
	}

	public void consumeForwardSharingMetadataBlock(ForwardSharingMetadataBlock forwardMetadataBlock) {/* Nothing */
	}

	public void consumeInverseSharingMetadataBlock(InverseSharingMetadataBlock inverseSharingMetadataBlock) {/* Nothing */
	}

	public void consumeMetametaMetadataBlock(MetametaMetadataBlock metametaMetadataBlock) {/* Nothing */
	}

}
