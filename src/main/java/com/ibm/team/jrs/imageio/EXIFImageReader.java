package com.ibm.team.jrs.imageio;

import com.ibm.team.jrs.imageio.io.ByteBuffer;
import com.ibm.team.jrs.imageio.io.ByteBufferOperations;
import com.ibm.team.jrs.imageio.io.ByteOrdered;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the TIFF or JPEG header of one image, then walks its IFD chain plus any EXIF,
 * interoperability and GPS sub-directories.
 */
public class EXIFImageReader implements IImageReader {
	private String fileName = null;         // name of file being processed
	private ByteBuffer buffer = null;       // in-memory buffer containing file data
	/**
	 * Position of the TIFF header in the stream. Every IFD offset is relative to it: 0 for TIFF,
	 * just past "Exif" plus two padding bytes for JPEG.
	 */
	private long fileOffset = 0;    // offset to actual image data
	private boolean startsWithExif = true;
	private ExifConstants.FileType fileType = ExifConstants.FileType.Unsupported;
	private ByteOrdered.ByteOrder	byteOrder = ByteOrdered.ByteOrder.LittleEndian;

	private List<ImageFileDirectory> directories = new ArrayList<>();

	public EXIFImageReader() {

	}
	public EXIFImageReader(String fileName) throws FileNotFoundException, IOException {
		// Kept only for toString. The File constructor stores the bare name without its path.
		this.fileName = fileName;
		FileInputStream is = new FileInputStream(fileName);
		processImage(is);
	}

	public EXIFImageReader(File file) throws FileNotFoundException, IOException {
		this.fileName = file.getName();
		FileInputStream is = new FileInputStream(file);
		processImage(is);
	}
	
	/**
	 * Processes the given input stream as an ImageFile.
	 *
	 * @param inputStream	An input stream representing the image to be processed.
	 * @throws IllegalStateException	in the event that this method is called on this 
	 *                                  instance more than once.
	 * @throws IOException				in the event that an input/output error occurs
	 *                                  during the processing of the input stream.
	 */
	public void processImage(InputStream inputStream) throws IOException, IllegalStateException {
		// An instance parses only one image. A second call while a buffer is held is rejected.
		if (buffer != null) {
			throw new IllegalStateException("Cannot re-use this ImageReader once it has processed an image");
		}
		buffer = new ByteBuffer(inputStream);
		processHeader();
		// An unsupported file leaves the directory list empty.
		if (fileType != ExifConstants.FileType.Unsupported) {
			processDirectories();
		}
		buffer = null;
	}

	/**
	 * Accessor method for the <code>FileType</code> property.
	 * 
	 * @return The <code>FileType</code> value indicating the type of image this object represents.
	 */
	public ExifConstants.FileType getFileType() {
		return fileType;
	}
	
	/**
	 * Accessor method for the <code>ByteOrder</code> property of the image file.
	 * 
	 * @return The <code>ByteOrder</code> object indicating the byte order of the 
	 * image file.
	 */
	public ByteOrdered.ByteOrder	getByteOrder() {
		return byteOrder;
	}
	
	/**
	 * Accessor method for the <code>List</code> of <code>ImageFileDirectory</code>
	 * objects in the image file.
	 * 
	 * @return A list of the IFD's in the file.
	 */
	public List<ImageFileDirectory> getDirectories() {
		return directories;
	}
	
	/**
	 * Generates a textual representation of this object listing the file name,
	 * file type, byte order, and number of IFD's in the image file. 
	 * 
	 * @return A "human-readable" string representation of the object
	 */
	@Override
	public String     toString() {
		// "<InputStream>" marks readers that were given a stream rather than a file.
		return String.format("Image %s, type=%s, order=%s, IFDs=%d",
				             (fileName == null) ? "<InputStream>" : fileName,
				             fileType.name(),
				             byteOrder.name(),
				             directories.size());
	}

	/*
	 * Parses the file image data.
	 */
	private void processDirectories() throws IOException {
		List<Integer> ifdlist = new ArrayList<>();
		Set<Integer> visited = new HashSet<>();
		int entries;
		// Bytes 4 to 7 of a TIFF header hold the offset of the first IFD.
		Integer off = readRelativeInteger(4);
		
		// Offset 0 ends the chain. The visited set stops a chain that points back on itself from
		// looping forever.
		while (off > 0 && visited.add(off)) {
			ifdlist.add(off);
			entries = readRelativeShort(off);
			// An IFD is a 2-byte count, 12 bytes per entry, then the 4-byte next-IFD offset. For
			// an IFD at 8 with 10 entries, the next offset is read at 8+2+120 = 130.
			off = readRelativeInteger(off + 2 + 12 * entries);
		}
		
		for (int  i = 0; i < ifdlist.size(); ++i) {
			Integer offset = ifdlist.get(i);
			ExifConstants.DirectoryType dirType = null;
			String name = new StringBuilder("IFD ").append(i).toString();
			// The first IFD is the main image and the second the thumbnail. Later ones get a null
			// type.
			if (i == 0) {
			    dirType = ExifConstants.DirectoryType.Image;
			} else if (i == 1) {
			    dirType = ExifConstants.DirectoryType.Thumbnail;
			}
			ImageFileDirectory dir = new ImageFileDirectory(buffer, (int)fileOffset, offset, dirType, ExifConstants.exifTagTypes);
			directories.add(dir);
			// The value of the Exif offset tag is a Long, relative to the same fileOffset.
			ImageTag exifOffset = (ImageTag)dir.getTags().get("Exif Offset");

			if (exifOffset != null) {
				Long subOff = (Long)exifOffset.getValues()[0];
				dirType = ExifConstants.DirectoryType.EXIF;
				ImageFileDirectory exifOff = new ImageFileDirectory(buffer, (int)fileOffset, subOff.intValue(), dirType, ExifConstants.exifTagTypes);
				directories.add(exifOff);
				ImageTag interopOffset = (ImageTag)dir.getTags().get("EXIF SubIFD Interoperability Offset");

				if (interopOffset != null) {
					subOff = (Long)interopOffset.getValues()[0];
					ImageFileDirectory interopOff = new ImageFileDirectory(buffer, (int)fileOffset, subOff.intValue(), dirType, ExifConstants.interopTagTypes);
					directories.add(interopOff);
				}
			}
			// GPS tag keys carry the directory name as a prefix, e.g. "IFD 0 GPSInfo".
			ImageTag gpsOffset = (ImageTag)dir.getTags().get(name + " GPSInfo");

			if (gpsOffset != null) {
				Long subOff = (Long)gpsOffset.getValues()[0];
				dirType = ExifConstants.DirectoryType.GPS;
				ImageFileDirectory gpsOff = new ImageFileDirectory(buffer, (int)fileOffset, subOff.intValue(), dirType, ExifConstants.gpsTagTypes);
				directories.add(gpsOff);
			}
		}
	}

	/*
	 * Parses the file header bytes that determine the type, as well as the offset to
	 * the actual relevant data within the image file and setting the <code>ByteOrder</code>
	 * of the file as needed.
	 */
	private void processHeader() throws IOException {
		// "MM" means big-endian and "II" little-endian, each followed by TIFF magic 42 ('*'). JPEG
		// starts with the SOI marker FF D8.
		final byte[] tiffHeaderOne = {(byte)'M', (byte)'M', 0, (byte)'*'};
		final byte[] tiffHeaderTwo = {(byte)'I', (byte)'I', (byte)'*', 0};
		final byte[] jpegHeader = {(byte)0xFF, (byte)0xD8};
		
		buffer.seek(0);

		// 12 bytes cover SOI, the segment marker, the 2-byte length, the 4-byte identifier and 4
		// more bytes.
		ByteBuffer headerBlock = new ByteBuffer(12);
		
		buffer.read(headerBlock.array());
		
		if (ByteBufferOperations.startsWith(headerBlock, tiffHeaderOne) ||
		    ByteBufferOperations.startsWith(headerBlock, tiffHeaderTwo)) {
			this.fileType = ExifConstants.FileType.Tiff; // should be TIFF format
			byteOrder = ((char)headerBlock.get(0) == 'I') ? ByteOrdered.Intel : ByteOrdered.Motorola;
			buffer.setOrder(byteOrder);
			buffer.seek(2);   // start directory data after 2-byte marker and version bytes
			fileOffset = 0;
		} else if (ByteBufferOperations.startsWith(buffer, jpegHeader)) {
			this.fileType = ExifConstants.FileType.Jpeg; // should be JPEG format
			// Bytes 6 to 9 hold the segment identifier that follows the marker and length.
			ByteBuffer block = new ByteBuffer(headerBlock.slice(6, 10));
			
			// Known non-EXIF application segments are skipped one by one until a different
			// segment, or a non-marker byte, appears.
			while((headerBlock.get(2) == (byte)0xFF) &&
				(ByteBufferOperations.startsWith(block, "JFIF") ||
			 	 ByteBufferOperations.startsWith(block, "JFXX") ||
			 	 ByteBufferOperations.startsWith(block, "OLYM") ||
			 	 ByteBufferOperations.startsWith(block, "Phot"))) {
				// segment length is a big-endian unsigned 16-bit value
				int length = (headerBlock.get(4) & 0xFF)*256+(headerBlock.get(5) & 0xFF);
				// The length counts from its own first byte, and 8 of those bytes are already
				// read. For length 16 at position 4, the stream moves from 12 to 20.
				buffer.skip(length-8);
				// Refills bytes 2 to 11 with the next marker, length and identifier, so the same
				// positions are checked again.
				buffer.read(headerBlock.array(), 2, 10);
				// Bytes 0 and 1 no longer hold SOI. Only bytes 2 to 11 are examined from here on.
				headerBlock.set(0, (byte)0xFF);
				headerBlock.set(1, (byte)0x00);
				block = new ByteBuffer(headerBlock.slice(6, 10));
				startsWithExif = false;
			}

			if ((headerBlock.get(2) == (byte)0xFF) && block.equals("Exif".getBytes())) {
				// After "Exif" and its two padding bytes the stream sits on the TIFF header, which
				// becomes the base for all offsets.
				fileOffset = buffer.tell();
				char order = buffer.readChar();
				// A leading 'I' means Intel (little-endian) order. Anything else is read as
				// Motorola.
				byteOrder = (order == 'I') ? ByteOrdered.Intel : ByteOrdered.Motorola;
				buffer.setOrder(byteOrder);
			}
		} else {
			this.fileType = ExifConstants.FileType.Unsupported;
		}
	}

	// Helper method wrapping ByteBuffer calls necessary for function
	private short readRelativeShort(int offset) throws IOException {
		// Offsets read from the file are relative to the TIFF header, so fileOffset is added
		// before seeking.
		buffer.seek((int)(fileOffset + offset));
		return buffer.readShort();
	}
	
	// Helper method wrapping ByteBuffer calls necessary for function
	private int readRelativeInteger(int offset) throws IOException {
		buffer.seek((int)(fileOffset + offset));
		return buffer.readInteger();
	}
}
