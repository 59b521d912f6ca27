package com.ibm.team.jrs.imageio;

import static com.ibm.team.jrs.imageio.ExifConstants.fieldTypeLengths;

import com.ibm.team.jrs.imageio.ExifConstants.DirectoryType;
import com.ibm.team.jrs.imageio.ExifConstants.FieldType;
import com.ibm.team.jrs.imageio.ExifConstants.TagType;
import com.ibm.team.jrs.imageio.io.ByteBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Image File Directory (IFD) represents one set of metadata tags within
 * an image file.
 */
public class ImageFileDirectory {
	private ByteBuffer buffer;
	
	/**
	 * Offset of the file within the buffer; all reads are relative to it
	 */
	private int fileOffset;
	
	/**
	 * Offset of this directory relative to the file offset
	 */
	private int directoryOffset;
	
	private DirectoryType directoryType;

	private Map<Integer, TagType> tagTypes;

	private Map<String,ImageTag> tags = new HashMap<String, ImageTag>();
	
	/**
	 * Parses the supplied buffer and directory offset into its
	 * tag components.
	 * 
	 * @param buffer	underlying byte buffer for IO operations
	 * @param fileOffset	relative offset of file to resolve relative offsets
	 * @param directoryOffset	relative location of this directory
	 * 
	 * @throws IOException	if there are any underlying IO errors
	 */
	public ImageFileDirectory(ByteBuffer buffer, int fileOffset, int directoryOffset, DirectoryType directoryType, Map<Integer, TagType> tagTypes) throws IOException {
		this.buffer = buffer;
		this.fileOffset = fileOffset;
		this.directoryOffset = directoryOffset;
		this.directoryType = directoryType;
		this.tagTypes = tagTypes;
		
		int entries = readRelativeShort(directoryOffset);
		
		for (int i=0; i < entries; i++) {
			int entry = directoryOffset + 2 + 12 * i;
			
			int tag = readRelativeShort(entry) & 0xFFFF;
			String name;
			if (tagTypes.containsKey(tag)) {
				name = tagTypes.get(tag).name;
			} else {
				name = String.format("Tag 0x%04X", tag);
			}
			
			short fieldType = readRelativeShort(entry + 2);
			int count = readRelativeInteger(entry+4);
			
			FieldType[] fieldTypes = FieldType.values();
			if (fieldType < 0 || fieldType >= fieldTypes.length) {
				throw new IOException(String.format("Invalid field type %d for tag 0x%04X", fieldType, tag));
			}
			FieldType fieldTypeValue = fieldTypes[fieldType];
			
			Number fieldLengthValue = fieldTypeLengths.get(fieldTypeValue);
			if (fieldLengthValue == null) {
				throw new IOException(String.format("Unsupported field type %d for tag 0x%04X", fieldType, tag));
			}
			int fieldLength = fieldLengthValue.intValue();
			
			int offset = entry + 8;
			// values larger than four bytes are stored at an offset
			if ((long) count * fieldLength > 4) {
				offset = readRelativeInteger(offset);
				
				//TODO: figure out why offsets are negative, and then I can remove this
				if (offset < 0) {
					offset = -offset;
				}
			}
			
			int dataOffset = offset; // save raw location

			if (count < 0) count = 254;

			Object values[];
			
			if ((fieldTypeValue == FieldType.AsciiString) || (fieldTypeValue == FieldType.Undefined)) {
				values = new Object[1];
				
				// empty ASCII string encoded as a count of 0
				if (count != 0) {
					String str = readRelativeString(offset, count);
					
					// filter out NULLs
					values[0] = str.trim().replace("\u0000", "");
				} else {
					values[0] = new String();
				}
			} else {
				List<Object> valueList = new ArrayList<Object>();
				
				for (int j=0; j < count; j++) {
					Object value = null;
					switch (fieldTypeValue) {
						case UnsignedByte:
							int ubvalue = readRelativeByte(offset) & 0xFF;
							value = ubvalue;
							break;
						case UnsignedShort:
							int usvalue = readRelativeShort(offset) & 0xFFFF;
							value = usvalue;
							break;
						case UnsignedInt:
							long uivalue = readRelativeInteger(offset) & 0xFFFFFFFFL;
							value = uivalue;
							break;
						case UnsignedRatio:
							long unum = readRelativeInteger(offset) & 0xFFFFFFFFL;
							long udenom = readRelativeInteger(offset+4) & 0xFFFFFFFFL;
							value = new Ratio(unum, udenom);
							break;
						
						case SignedByte:
							byte bvalue = readRelativeByte(offset);
							value = bvalue;
							break;
						case SignedShort:
							short svalue = readRelativeShort(offset);
							value = svalue;
							break;
						case SignedInt:
							int ivalue = readRelativeInteger(offset);
							value = ivalue;
							break;
						case SignedRatio:
							int num = readRelativeInteger(offset);
							int denom = readRelativeInteger(offset+4);
							value = new Ratio(num, denom);
							break;
					}
					
					offset += fieldLength;
					
					// replace codes with values
					if (tagTypes.containsKey(tag) && tagTypes.get(tag).values != null) {
						if (tagTypes.get(tag).values.containsKey(value)) {
							value = tagTypes.get(tag).values.get(value);
						}
					}
					
					valueList.add(value);
				}
				
				values = valueList.toArray();
			}
			
			// tags are keyed by name
			ImageTag tagObject = new ImageTag(dataOffset, tag, name, fieldType, values);
			tags.put(name, tagObject);
		}
	}
	
	
	public int getDirectoryOffset() {
		return directoryOffset;
	}

	public DirectoryType getDirectoryType() {
		return directoryType;
	}

	public Map<Integer, TagType> getTagTypes() {
		return tagTypes;
	}

	/**
	 * Retrieves the tags of this directory keyed by tag name.
	 * @return	map of tags
	 */
	public Map<String,ImageTag> getTags() {
		return tags;
	}
	
	@Override
	public String toString() {
		return String.format("IFD %s [offset=%d]", directoryType.name(), directoryOffset);
	}
	
	/**
	 * Note: this needs to take into account any possible file offset the contains the IFD
	 */
	private byte readRelativeByte(int offset) throws IOException {
		buffer.seek(fileOffset + offset);
		return buffer.readByte();
	}
	
	/**
	 * Note: this needs to take into account any possible file offset the contains the IFD
	 */
	private String readRelativeString(int offset, int length) throws IOException {
		buffer.seek(fileOffset + offset);
		return buffer.readString(length);
	}
	
	/**
	 * Note: this needs to take into account any possible file offset the contains the IFD
	 */
	private short readRelativeShort(int offset) throws IOException {
		buffer.seek(fileOffset + offset);
		return buffer.readShort();
	}
	
	/**
	 * Note: this needs to take into account any possible file offset the contains the IFD
	 */
	private int readRelativeInteger(int offset) throws IOException {
		buffer.seek(fileOffset + offset);
		return buffer.readInteger();
	}
}
