package org.apache.lucene.store;

import java.io.IOException;
import java.io.InputStream;

/**
 * StreamReader which uses memory and an underlying InputStream
 * to provide read access.
 * 
 * It fills the buffer from the stream on construction.
 * 
 * Positions are modulo the length of the buffer.
 * 
 */
public class InputStreamReader implements StreamReader {		
		/**
		 * A 64 KiB ring: position i lives at i&0xFFFF, e.g. 70000 at 4464. A position stays
		 * readable only while it is within 65536 of end.
		 */
		private final byte[] buffer;
		private final InputStream in;
		private int end = 0;
		private boolean eof = false;

		public InputStreamReader(InputStream in) throws IOException {
			this.buffer = new byte[65536];
			this.in = in;
			//load into buffer
			for (int read=0, len ; read<buffer.length ; read+=len) {
				// Short reads are possible, so the fill loops until the buffer is full or EOF.
				len = in.read(buffer, read, buffer.length-read);
				if (len==-1) {
					eof=true;
					break;
				} else {
					end += len;
				}
			}
		}
		
		/**
		 * Never loads data; the caller must keep i below end.
		 */
		public byte unsafeRead(int i) {
			return buffer[i&0xFFFF];
		}

		/** 
		 * Reads the byte at index i.
		 * However if this read of the underlying
		 * stream is beyond the end, and not EOF, will
		 * read a further 1<<14 into the buffer.
		 * Only safe for reads equal to end.
		 */
		public byte read(int i) throws IOException {
			if (i>=end && !eof) {
				//will load another 1<<14=16384 bytes
				final int endByte = 16384;
				int read = 0;
				do {
					// Until EOF, end stays a multiple of 16384 (65536, then +16384 per load). Each
					// load therefore fits before the array end and overwrites the oldest quarter.
					int len = in.read(buffer, end&0xFFFF, endByte-read);
					if (len==-1) {
						eof=true;
						break;
					}
					end += len;
					read += len;
				} while (read<endByte);
			}
			return buffer[i&0xFFFF];
		}
		
		public boolean endInSight() {
			return eof;
		}
		
		/**
		 * Returns the end index if we know it,
		 * or MAX_VALUE if unknown.
		 */
		public int getEnd() {
			return eof ? end : Integer.MAX_VALUE;
		}
		
		public int getNextLoadIndex() {
			return end;
		}

		/**
		 * Returns the length of the matching sequences between
		 * i and j - must be at least zero, can be more than 
		 * length-1.
		 */
		public int getMatchLength(int i, int j, int length) throws IOException {
			int main1 = j;
			int main2 = i;			
			int loadIdx = getNextLoadIndex();

			// maxLength is i+length, computed so it cannot overflow. The match is limited to
			// length bytes and to loaded data.
			int maxLength = Integer.MAX_VALUE - length;
			maxLength = Math.min(maxLength, i);
			maxLength = maxLength + length;
			int MAXIMUM = Math.min(loadIdx, maxLength);
			
			int result;
			int result1;
			int result2;
			int result3;
			int result4;
			int result5;
			int result6;
			int result7;
			while (true) {
				if (main2<MAXIMUM-8) {
					//This part is just a loop unrolled at 8 - we
					//interleave reading 8 bytes of the in with
					//reading 8 bytes from the window.
					//The interleaving is to expose more of the natural parallelism
					//in this loop to a suitably intelligent VM.
					//As a result must boundary check each individually
					result = unsafeRead(main1) ^ unsafeRead(main2);
					result1 = unsafeRead(main1 + 1) ^ unsafeRead(main2 + 1);
					result2 = unsafeRead(main1 + 2) ^ unsafeRead(main2 + 2);
					result3 = unsafeRead(main1 + 3) ^ unsafeRead(main2 + 3);
					result4 = unsafeRead(main1 + 4) ^ unsafeRead(main2 + 4);
					result5 = unsafeRead(main1 + 5) ^ unsafeRead(main2 + 5);
					result6 = unsafeRead(main1 + 6) ^ unsafeRead(main2 + 6);
					result7 = unsafeRead(main1 + 7) ^ unsafeRead(main2 + 7);
	
					// A mismatch advances only main2, to the first differing byte, because the
					// result is main2-i.
					if (result == 0) {
						if (result1 != 0) {
							main2 += 1;
						}
						else if (result2 != 0) {
							main2 += 2;
						}
						else if (result3 != 0) {
							main2 += 3;
						}
						else if (result4 != 0) {
							main2 += 4;
						}
						else if (result5 != 0) {
							main2 += 5;
						}
						else if (result6 != 0) {
							main2 += 6;
						}
						else if (result7 == 0) {
							main1 += 8; 
							main2 += 8;
							continue;
						} else {
							main2 += 7;
						}
					}
				} else {
					//loop unrolling will go over boundary - do remaining bytes
					while (main2<MAXIMUM) {
						if (unsafeRead(main1)!=unsafeRead(main2)) {
							break;
						}
						main1++;
						main2++;
					}
					// A match that reaches the loaded end, with more input possible, loads the
					// next chunk and carries on.
					if (main2>=loadIdx && main2 != maxLength && loadIdx!=getEnd()) {
						//this equality won't occur for window only matches - hmm, actually can occur
						//but should be harmless - this would only make the match one less than maximum possible
						//so better to leave it than test
						read(loadIdx);
						loadIdx = getNextLoadIndex();
						MAXIMUM = Math.min(loadIdx, maxLength);
						continue;
					}
				}
				return main2-i;
			}
		}
}
