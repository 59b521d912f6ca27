/*
 * Buffers written bytes into blocks of LZ1226Codec.BLOCK_SIZE bytes, numbered from 1, held
 * decompressed in a SimpleCache while in use and stored as separately compressed files in a
 * temporary directory beside the target path. flushBuffer fills the current block and moves to the
 * next one when it is full, seek and setLength choose, create or truncate blocks, and blocks the
 * cache hands back through handleEviction are compressed to their files. close writes the final
 * file: a VLong block count, one long length per block, then each block's compressed bytes in
 * order. numBlocks and lastBlockLength together define length() and are updated on every block
 * change.
 */
package org.apache.lucene.store;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;

/**
 * Compressing IndexOutput using LZ1226 compression.
 */
public class CompressIndexOutput extends BufferedIndexOutput implements SimpleCache.EvictionHandler<CompressBlock> {
	
	/**
	 * Read once at class load; when true, each block compressed on the pool is decompressed again
	 * and compared byte for byte with its input, and on a mismatch the input is saved to a temp
	 * file before the error is rethrown.
	 */
	private static final boolean debugVerifyCompression = Boolean.getBoolean("supa.debug.verify.compression");

	/**
	 * One pool, sized to the processor count, is shared by every instance; its daemon threads do
	 * not keep the JVM running.
	 */
	private static final ExecutorService execs = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread result = new Thread(r);
			result.setDaemon(true);
			return result;
		}
	});
	
	/**
	 * Static, so the 64 permits are shared by every output: a permit is held for each cached block
	 * taken for parallel compression, which limits how many block buffers are in flight at once.
	 */
	private static Semaphore semaphore = new Semaphore(64, true);

	private final File tmpDir;
	private final Codec codec;
	private CompressBlock currBlock;
	private CompressBlock tmpBlock = new CompressBlock();
	/**
	 * Highest block number in use, so length() counts numBlocks-1 full blocks plus
	 * lastBlockLength.
	 */
	private long numBlocks; //current number of blocks files
	int lastBlockLength; //current length of highest block in this file
	final FSDirectory.FSIndexOutput out;
	final SimpleCache<Long,CompressBlock> cache;
	
	/**
	 * Block 1 is loaded at once as the current block; it starts empty unless a file for block 1
	 * already exists in the temp directory.
	 */
	CompressIndexOutput(File path, String tmpDirName) throws IOException {
		tmpDir = new File(path.getParentFile(), tmpDirName);
		tmpDir.mkdir();
		codec = getNewCodec();
		cache = new SimpleCache<Long,CompressBlock>(this);
		currBlock = loadBlock(1);
		numBlocks = 1;
		lastBlockLength = 0;
		out = new FSDirectory.FSIndexOutput(path);
	}
	
	private static Codec getNewCodec() {
		return new LZ1226Codec();
	}

	/**
	 * The evicted block is compressed to its file so loadBlock can read it back later; an
	 * IOException is rethrown wrapped in a RuntimeException.
	 */
	public void handleEviction(CompressBlock value) {
		try {
			closeBlock(value);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void close() throws IOException {
		// Flushing first sends pending bytes through flushBuffer into the blocks, and eviction is
		// switched off before the blocks are read out.
		super.close(); //flush buffer
		//write out data and metadata
		cache.setEvictionEnabled(false);
		try {
			byte [] buffer = new byte[LZ1226Codec.MAX_SIZE];
			long outBlocks = numBlocks;
			// An empty last block is left out of the count; for example, writing exactly
			// 2*BLOCK_SIZE bytes leaves numBlocks at 3 with lastBlockLength 0, so 2 blocks are
			// written.
			if (lastBlockLength==0) {
				getBlockFile(outBlocks).delete();
				outBlocks=outBlocks-1; //last block is empty.
			}
			outputBlocks(outBlocks, buffer);
			// The temp files and directory are removed only when output succeeds; the finally
			// block still closes the cache and the output.
			File[] files = tmpDir.listFiles();
			for (File f : files)
				f.delete();
			tmpDir.delete();
		} finally {
			cache.close();
			out.close();
		}
	}
	
	/**
	 * Zero longs are written as placeholders because block lengths are known only after
	 * compression; after the data, the output seeks back to the placeholders and fills them in,
	 * with lengths[k] holding block k+1's size.
	 */
	void outputBlocks(long outBlocks, byte[] buffer) throws IOException,
			FileNotFoundException {
		out.writeVLong(outBlocks);
		long position = out.getFilePointer();
		long[] lengths = new long[(int)outBlocks];
		for (long i=1; i<=outBlocks; i++)
			out.writeLong(0);
		outputBlocks(1, outBlocks, buffer, lengths);
		out.flush();
		out.seek(position);
		for (long len : lengths)
			out.writeLong(len);
	}

	/** Each block gets written sequentially to the output, executed
	 *  in parallel if possible to speed it up.
	 */
	void outputBlocks(final long startingBlockNum, long numBlocks, byte[] tmpBuffer, long[] lengths) throws IOException {
		
		//Small files - just write to output in serial
		if (numBlocks < 3) {
			// With one or two blocks, outputBlock handles each one in turn on this thread, using
			// the instance codec.
			for (long i=0, j=startingBlockNum; i<numBlocks; i++, j++)
				lengths[(int)i] = outputBlock(j, tmpBuffer);

		//otherwise use multiple threads for compression
		} else {

			//iterate in big chunks so that memory needed is limited.
			//chunking, if done, shouldn't strongly affect final file size.
			int blockSize= (int)numBlocks;
			int numBlocksRemaining = blockSize;
			long firstBlockNum = startingBlockNum;
			
			CompressBlock[] blocks = null;
			// Each round drains all free permits and handles that many blocks, so batch size
			// depends on what other outputs hold; with no permits free it sleeps 100 ms and tries
			// again.
			while (numBlocksRemaining>0) {
				int acquiredPermits = semaphore.drainPermits();
				if (acquiredPermits <= 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						/* ignore */
					}
					continue;
				}
				// Surplus permits go back at once; for example, draining 64 with 10 blocks left
				// releases 54 and handles 10.
				if (acquiredPermits > numBlocksRemaining) {
					semaphore.release(acquiredPermits-numBlocksRemaining);
					acquiredPermits = numBlocksRemaining;
				}
				
				blocks = new CompressBlock[acquiredPermits];
				for (long i=0, j=firstBlockNum ; i < acquiredPermits ; i++, j++) {
					// Removing a block from the cache hands it to this round; null means the block
					// is not cached, and its compressed file is copied unchanged.
					blocks[(int)i] = cache.remove(j);
				}
	
				@SuppressWarnings("unchecked")
				FutureTask<Codec>[] tasks = new FutureTask[acquiredPermits];
				for (int idx=0 ; idx < acquiredPermits ; idx++) {
					final CompressBlock block = blocks[idx];
					
					// Each task uses a new codec because a codec holds its own output buffer, and
					// tasks run at the same time.
					if (block != null) {
						tasks[idx] = new FutureTask<Codec>(new Callable<Codec>() {
							public Codec call() throws Exception {
								Codec result = getNewCodec();
								result.compress(block.buffer, 0, block.bufLength);
								if (debugVerifyCompression) {
									try {
										Codec testCodec = getNewCodec();
										testCodec.decompress(result.getOutput(), 0, result.count());
										if (testCodec.count() != block.bufLength)
											throw new AssertionError("Bad length - found " + testCodec.count() + " expected " + block.bufLength);
										for (int i=0 ; i<testCodec.count() ; i++) {
											if (testCodec.getOutput()[i] != block.buffer[i]) {
												throw new AssertionError("Bad byte at " + i + " found " + (testCodec.getOutput()[i]&0xFF) + " expected " + (block.buffer[i]&0xFF));
											}
										}
									} catch (AssertionError e) {
										File badInput= File.createTempFile("badInput", ".binary");
										FileOutputStream out = new FileOutputStream(badInput);
										try {
											out.write(block.buffer, 0, block.bufLength);
											out.flush();
										} catch (IOException ex) {
											ex.printStackTrace();
										} finally {
											out.close();
										}
										System.err.println("Generated input file for debugging: " + badInput);
										throw e;
									}
								}
								
								return result;
							}
						});
						blocks[idx] = null;
						execs.submit(tasks[idx]);
					}
				}
				
				// Waiting on each task in index order keeps the output in block order whichever
				// task ends first; lengths is indexed by block number minus startingBlockNum.
				for (int idx=0 ; idx < tasks.length ; idx++) {
					long blockNum = firstBlockNum + idx;
					File blockFile = getBlockFile(blockNum);
					if (tasks[idx] == null) {
						BufferedInputStream in = new BufferedInputStream(new FileInputStream(blockFile));
						try {
							int length;
							while ((length = in.read(tmpBuffer))!=-1)
								out.writeBytes(tmpBuffer, 0, length);
						} finally {
							in.close();
						}
						lengths[(int)(blockNum-startingBlockNum)] = blockFile.length();
					} else {
						try {
							Codec compressor = tasks[idx].get();
							out.writeBytes(compressor.getOutput(), 0, compressor.count());
							lengths[(int)(blockNum-startingBlockNum)] = compressor.count();
							tasks[idx] = null;
						} catch (Exception e) {
							// The round's permits are returned before rethrowing, so other outputs
							// can still drain them.
							semaphore.release(acquiredPermits);
							throw new RuntimeException(e);
						}
					}
					// The block file is deleted in both cases, since its bytes are now in the
					// output.
					blockFile.delete();
				}
				numBlocksRemaining -= acquiredPermits;
				firstBlockNum += acquiredPermits;
				semaphore.release(acquiredPermits);
			}
			
		}		
	}
	
	/** Write this raw block to the output */
	long outputBlock(long blockNum, byte[] tmpBuffer) throws FileNotFoundException, IOException {
		// Same per-block rule as the parallel path: a cached block is compressed with the instance
		// codec, otherwise its file is copied; returns the number of bytes written.
		File blockFile = getBlockFile(blockNum);
		CompressBlock block = cache.remove(new Long(blockNum));
		long result;
		if (block==null) {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(blockFile));
			try {
				int length;
				while ((length = in.read(tmpBuffer))!=-1)
					out.writeBytes(tmpBuffer, 0, length);
			} finally {
				in.close();
			}
			result = blockFile.length();
		} else {
			codec.compress(block.buffer, 0, block.bufLength);
			out.writeBytes(codec.getOutput(), 0, codec.count());
			result = codec.count();
		}
		blockFile.delete();
		return result;
	}

	/** This method is called as a last step when filling the raw data bufBytes.
	 * This method writes it to the delegate
	 */
	protected void flushBuffer(byte[] b, int offset, int len) throws IOException {
		//fill up current blocks and compress/write-out & load new ones
		while (len>0) {
			// Copies only up to the end of the current block; with bufStart at BLOCK_SIZE-10 and
			// len 25, 10 bytes go here and the other 15 go to the next block on the next pass.
			int numToWrite = Math.min(len, LZ1226Codec.BLOCK_SIZE - currBlock.bufStart);
			System.arraycopy(b, offset, currBlock.buffer, currBlock.bufStart, numToWrite);
			currBlock.bufStart+=numToWrite;
			// bufLength never shrinks here, so overwriting after a backward seek keeps the later
			// bytes.
			currBlock.bufLength = Math.max(currBlock.bufLength, currBlock.bufStart);
			if (currBlock.blockNum==numBlocks)
				lastBlockLength = currBlock.bufLength;
			
			//if filled a block...load another one
			if (currBlock.bufStart == LZ1226Codec.BLOCK_SIZE) {
				// loadBlock resets bufStart to 0 for the next block; the full block stays cached
				// until it is evicted or output.
				loadCurrBlock(currBlock.blockNum+1);
			}
			offset +=numToWrite;
			len -=numToWrite;
		}
	}

	/** Load the blockNumth block as the current block. */
	private void loadCurrBlock(long blockNum) throws FileNotFoundException,
			IOException {
		currBlock = loadBlock(blockNum);
		// Moving past numBlocks extends the file, and the new last block's length, 0 for a new
		// block, becomes lastBlockLength.
		if (currBlock.blockNum > numBlocks) {
			numBlocks = currBlock.blockNum;
			lastBlockLength = currBlock.bufLength;
		}
	}
	
	public void seek(long pos) throws IOException {
		// super.seek flushes buffered bytes first, so they land at the old position before the
		// current block changes.
		super.seek(pos); //flush bufBytes
		//Seek files
		long blockNum = 1+pos/LZ1226Codec.BLOCK_SIZE;
		//if different block, write-out and load
		if (blockNum != currBlock.blockNum) {
			// A target past the last block first gets empty blocks created up to it; for example,
			// pos 1,200,000 gives blockNum 1+1200000/524288 = 3.
			if (blockNum > numBlocks) {//create new blocks
				setLength(pos+1);
			}
			loadCurrBlock(blockNum);
		}
		//set buffer start appropriately
		currBlock.bufStart = (int)(pos - (LZ1226Codec.BLOCK_SIZE * Math.max(0, currBlock.blockNum-1)));
		// Seeking past the block's data fills the gap with zeros and extends the block; bufLength
		// 100 with bufStart 150 zeroes bytes 100 to 149 and sets bufLength to 150.
		if (currBlock.bufStart >= currBlock.bufLength) { //zero out gap
			Arrays.fill(currBlock.buffer, currBlock.bufLength, currBlock.bufStart, (byte)0);
			currBlock.bufLength = currBlock.bufStart;
		}
		if (currBlock.blockNum==numBlocks)
			lastBlockLength = currBlock.bufLength;
	}
	
	//BEWARE - CALLER MUST KNOW LasTBLOCKLENGTH might need to be updated
	private void closeBlock(CompressBlock block) throws IOException {
		// Compresses with the instance codec and replaces any earlier file for this block number.
		File file = getBlockFile(block.blockNum);
		codec.compress(block.buffer, 0, block.bufLength); //compress block
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(codec.getOutput(), 0, codec.count());
			out.flush();
		} finally {
			out.close();
		}
	}

	//will load blockNum into buffer and reset creating new if necessary
	private CompressBlock loadBlock(long blockNum) throws FileNotFoundException,
			IOException {
		Long key = new Long(blockNum);
		CompressBlock block = cache.get(key);
		// A cached block keeps its data and length; only the write position is reset to 0.
		if (block!=null) {
			block.bufStart=0;
			return block;
		}
		
		block = new CompressBlock();
		block.blockNum = blockNum;
		File file = getBlockFile(blockNum);
		if (!file.exists()) {
			block.bufLength = 0;
		} else {
			int offset =0;
			InputStream in = new FileInputStream(file);
			try {
				int length;
				// The compressed file is read into the block's own buffer, decompressed by the
				// codec, and the result copied back over that buffer.
				while ((length = in.read(block.buffer, offset, LZ1226Codec.MAX_SIZE-offset))!=-1)
					offset+=length;
			} finally {
				in.close();
			}
			//copy to main buffer
			codec.decompress(block.buffer, 0, offset);
			System.arraycopy(codec.getOutput(), 0, block.buffer, 0, codec.count());
			block.bufLength = codec.count();
		}
		block.bufStart = 0;
		cache.put(key, block);
		return block;
	}

	private File getBlockFile(long blockNum) {
		return new File(tmpDir, Long.toString(blockNum));
	}

	public long length() throws IOException {
		// For example, numBlocks 3 with lastBlockLength 100 gives 2*524288+100 = 1,048,676.
		return (numBlocks-1)*LZ1226Codec.BLOCK_SIZE + lastBlockLength;
	}
	
	/** Set the length of the file, blocks and underlying buffer
	 */
	public void setLength(long length) throws IOException {
		// Rounds up to whole blocks: length 524289 gives 2 blocks, and length 0 gives 0.
		long newNumBlocks = (length+LZ1226Codec.BLOCK_SIZE-1)/LZ1226Codec.BLOCK_SIZE;
		// shorter or truncate
		//delete all stale extra block files
		for (long i=newNumBlocks+1; i<=numBlocks; i++) {
			// Blocks past the new end are removed from disk and from the cache.
			File file = getBlockFile(i);
			file.delete();
			cache.remove(new Long(i));
		}
		//write out empty blocks for all blocks between numBlocks and newNumBlocks
		tmpBlock.bufLength = 0;
		// Blocks between the old and new end are written as empty compressed files through
		// tmpBlock.
		for (long blockNum=numBlocks+1; blockNum<=newNumBlocks; blockNum++) {
			tmpBlock.blockNum = blockNum;
			closeBlock(tmpBlock);
		}
		//truncate currBlock or the last block
		numBlocks = newNumBlocks;
		// When the last block is current, its length can only shrink to the new end; otherwise
		// that block is loaded and its length is set to exactly the remainder.
		if (numBlocks==currBlock.blockNum) {
			currBlock.bufLength = (int)Math.min(length - (numBlocks-1)*LZ1226Codec.BLOCK_SIZE, currBlock.bufLength);
			lastBlockLength = currBlock.bufLength;
		} else {
			tmpBlock = loadBlock(numBlocks);
			tmpBlock.bufLength = (int)(length - (numBlocks-1)*LZ1226Codec.BLOCK_SIZE);
			lastBlockLength = tmpBlock.bufLength;
		}
	}
}
