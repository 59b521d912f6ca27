/*
 * Lookup tables that turn numeric EXIF and TIFF codes into readable names. Three enums classify
 * directories, field types and file kinds. fieldTypeLengths gives the byte size of one value of
 * each field type, and directoryNames gives a URN for each directory kind. The three tag maps
 * (exif, interop and GPS) are keyed by tag number and hold TagType entries; some of those entries
 * also point at one of the code-to-text value maps declared here. Every table is public, static
 * and mutable, and is filled by static initializers in textual order when the class loads.
 */
package com.ibm.team.jrs.imageio;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state: every member is static and is reached through the class name.
 */
public class ExifConstants {
	/**
	 * Each constant has a URN in directoryNames.
	 */
	public enum DirectoryType {
		Image, Thumbnail, EXIF, GPS, Makernote
	}
	
	/**
	 * Declaration order fixes the ordinals: Proprietary is 0, UnsignedByte is 1, and so on up to
	 * DoubleFloat at 12, so reordering the constants changes any value taken from ordinal(); every
	 * constant except Proprietary has a size in fieldTypeLengths.
	 */
	public enum FieldType {
		Proprietary, UnsignedByte, AsciiString, UnsignedShort, UnsignedInt, UnsignedRatio, SignedByte, Undefined, SignedShort, SignedInt, SignedRatio, SingleFloat, DoubleFloat
	}
	
	/**
	 * The kinds a reader can report through IImageReader.getFileType.
	 */
	public enum FileType {
		Jpeg, Tiff, Unsupported
	}
	
	// common byte lengths for each field type
	public static Map<FieldType,Integer> fieldTypeLengths = new HashMap<ExifConstants.FieldType, Integer>();
	static {
		// Sizes are for a single value, not a whole field; Proprietary gets no entry, so
		// fieldTypeLengths.get(Proprietary) returns null and unboxing that into an int throws
		// NullPointerException.
		fieldTypeLengths.put(ExifConstants.FieldType.UnsignedByte, 1);
		fieldTypeLengths.put(ExifConstants.FieldType.AsciiString, 1);
		fieldTypeLengths.put(ExifConstants.FieldType.UnsignedShort, 2);
		fieldTypeLengths.put(ExifConstants.FieldType.UnsignedInt, 4);
		fieldTypeLengths.put(ExifConstants.FieldType.UnsignedRatio, 8);
		fieldTypeLengths.put(ExifConstants.FieldType.SignedByte, 1);
		fieldTypeLengths.put(ExifConstants.FieldType.Undefined, 1);
		fieldTypeLengths.put(ExifConstants.FieldType.SignedShort, 2);
		fieldTypeLengths.put(ExifConstants.FieldType.SignedInt, 4);
		fieldTypeLengths.put(ExifConstants.FieldType.SignedRatio, 8);
		fieldTypeLengths.put(ExifConstants.FieldType.SingleFloat, 4);
		fieldTypeLengths.put(ExifConstants.FieldType.DoubleFloat, 8);
	}
	
	// names for directories
	public static Map<DirectoryType,String> directoryNames = new HashMap<DirectoryType, String>();
	static {
		// The URN strings are fixed text, and every DirectoryType constant has one, so get with a
		// non-null key never returns null.
		directoryNames.put(DirectoryType.Image, "urn:exif_2.1/image");
		directoryNames.put(DirectoryType.Thumbnail, "urn:exif_2.1/thumbnail");
		directoryNames.put(DirectoryType.EXIF, "urn:exif_2.1/exif");
		directoryNames.put(DirectoryType.GPS, "urn:exif_2.1/gps");
		directoryNames.put(DirectoryType.Makernote, "urn:exif_2.1/makernote");
	}
	
	/**
	 * Only codes 1 and 6 have names, so any other compression code gives null from get and a
	 * caller reading TagType.values must handle a missing name.
	 */
	public static Map<Integer,String> compressionTypes = new HashMap<Integer,String>();
	static {
		compressionTypes.put(1, "Uncompressed TIFF");
		compressionTypes.put(6, "JPEG Compressed");
	}
	
	/**
	 * Codes 1 to 8 each have a description; for example, orientationTypes.get(6) yields "Rotated
	 * 90 CW", while 0 or 9 yields null.
	 */
	public static Map<Integer,String> orientationTypes = new HashMap<Integer,String>();
	static {
		orientationTypes.put(1, "Horizontal (normal)");
		orientationTypes.put(2, "Mirrored horizontal");
		orientationTypes.put(3, "Rotated 180");
		orientationTypes.put(4, "Mirrored vertical");
		orientationTypes.put(5, "Mirrored horizontal then rotated 90 CCW");
		orientationTypes.put(6, "Rotated 90 CW");
		orientationTypes.put(7, "Mirrored horizontal then rotated 90 CW");
		orientationTypes.put(8, "Rotated 90 CCW");
	}
	
	/**
	 * Only the Resolution Unit tag (296) is linked to this map; X-Resolution and Y-Resolution
	 * (282, 283) are built without a values map.
	 */
	public static Map<Integer,String> resolutionUnits = new HashMap<Integer,String>();
	static {
		resolutionUnits.put(1, "Not Absolute");
		resolutionUnits.put(2, "Pixels/Inch");
		resolutionUnits.put(3, "Pixels/Centimeter");
	}	
	
	/**
	 * Keys run without gaps from 0 to 8, and 0 is a named entry rather than an absent one.
	 */
	public static Map<Integer,String> exposureProgram = new HashMap<Integer,String>();
	static {
		exposureProgram.put(0, "Unidentified");
		exposureProgram.put(1, "Manual");
		exposureProgram.put(2, "Program Normal");
		exposureProgram.put(3, "Aperture Priority");
		exposureProgram.put(4, "Shutter Priority");
		exposureProgram.put(5, "Program Creative");
		exposureProgram.put(6, "Program Action");
		exposureProgram.put(7, "Portrait Mode");
		exposureProgram.put(8, "Landscape Mode");
	}
	
	/**
	 * Keys 0 to 6 each name a single component.
	 */
	public static Map<Integer,String> componentsConfiguration = new HashMap<Integer,String>();
	static {
		componentsConfiguration.put(0, "");
		componentsConfiguration.put(1, "Y");
		componentsConfiguration.put(2, "Cb");
		componentsConfiguration.put(3, "Cr");
		componentsConfiguration.put(4, "Red");
		componentsConfiguration.put(5, "Green");
		componentsConfiguration.put(6, "Blue");
	}
	
	/**
	 * Keys 0 to 4 only; a code above 4 gives null from get.
	 */
	public static Map<Integer,String> meteringMode = new HashMap<Integer,String>();
	static {
		meteringMode.put(0, "Unidentified");
		meteringMode.put(1, "Average");
		meteringMode.put(2, "Center Weighted Average");
		meteringMode.put(3, "Spot");
		meteringMode.put(4, "Multi-Spot");
	}
	
	/**
	 * Keys are sparse (0 to 3, 10, 17 to 22 and 255), so a lookup of 4 through 9 returns null.
	 */
	public static Map<Integer,String> lightSource = new HashMap<Integer,String>();
	static {
		lightSource.put(0, "Unknown");
		lightSource.put(1, "Daylight");
		lightSource.put(2, "Fluorescent");
		lightSource.put(3, "Tungsten");
		lightSource.put(10, "Flash");
		lightSource.put(17, "Standard Light A");
		lightSource.put(18, "Standard Light B");
		lightSource.put(19, "Standard Light C");
		lightSource.put(20, "D55");
		lightSource.put(21, "D65");
		lightSource.put(22, "D75");
		lightSource.put(255, "Other");
	}
	
	/**
	 * Keys are sparse, so a code that falls between listed entries, such as 3, has no name and get
	 * returns null.
	 */
	public static Map<Integer,String> flashTypes = new HashMap<Integer,String>();
	static {
		flashTypes.put(0, "No");
		flashTypes.put(1, "Fired");
		flashTypes.put(5, "Fired, No Return Sensed");
		flashTypes.put(7, "Fired, Return Sensed");
		flashTypes.put(9, "Fill Fired");
		flashTypes.put(13, "Fill Fired, No Return Sensed");
		flashTypes.put(15, "Fill Fired, Return Sensed");
		flashTypes.put(16, "Off");
		flashTypes.put(24, "Auto Off");
		flashTypes.put(25, "Auto Fired");
		flashTypes.put(29, "Auto Fired, No Return Sensed");
		flashTypes.put(31, "Auto Fired, Return Sensed");
		flashTypes.put(32, "Not Available");
	}
	
	public static Map<Integer,String> fileSource = new HashMap<Integer,String>();
	static {
		// Only code 3 is named; any other code returns null.
		fileSource.put(3, "Digital Camera");
	}
	
	public static Map<Integer,String> sceneTypes = new HashMap<Integer,String>();
	static {
		// Only code 1 is named.
		sceneTypes.put(1, "Directly Photographed");
	}
	
	public static Map<Integer,String> exposureModes = new HashMap<Integer,String>();
	static {
		// Keys 0 to 2; here 0 is a named mode, not a missing one.
		exposureModes.put(0, "Auto Exposure");
		exposureModes.put(1, "Manual Exposure");
		exposureModes.put(2, "Auto Bracket");
	}
	
	public static Map<Integer,String> whiteBalanceTypes = new HashMap<Integer,String>();
	static {
		// Keys 0 and 1 only.
		whiteBalanceTypes.put(0, "Auto");
		whiteBalanceTypes.put(1, "Manual");
	}
	
	// tag types for non-GPS tags
	public static Map<Integer,TagType> exifTagTypes = new HashMap<Integer,TagType>();
	static {
		// Static initializers run in textual order, and the value maps above are already filled
		// when their references are passed here. Moving this block above them would store null in
		// TagType.values. TagType keeps the map reference itself, so later changes to a value map
		// show through its tag.
		exifTagTypes.put(256, new TagType("Image Width"));
		exifTagTypes.put(257, new TagType("Image Length"));
		exifTagTypes.put(258, new TagType("Bits Per Sample"));
		// Tags built with a values map can have their numeric value turned into text through that
		// map; tags built with the one-argument constructor leave values null.
		exifTagTypes.put(259, new TagType("Compression", compressionTypes));
		exifTagTypes.put(262, new TagType("Photometric Interpretation"));
		exifTagTypes.put(266, new TagType("Fill Order"));
		exifTagTypes.put(269, new TagType("Document Name"));
		exifTagTypes.put(270, new TagType("Image Description"));
		exifTagTypes.put(271, new TagType("Make"));
		exifTagTypes.put(272, new TagType("Model"));
		exifTagTypes.put(273, new TagType("Strip Offsets"));
		exifTagTypes.put(274, new TagType("Orientation", orientationTypes));
		exifTagTypes.put(277, new TagType("Samples Per Pixel"));
		exifTagTypes.put(278, new TagType("Rows Per Strip"));
		exifTagTypes.put(279, new TagType("Strip Byte Counts"));
		exifTagTypes.put(282, new TagType("X-Resolution"));
		exifTagTypes.put(283, new TagType("Y-Resolution"));
		exifTagTypes.put(284, new TagType("Planar Configuration"));
		exifTagTypes.put(296, new TagType("Resolution Unit", resolutionUnits));
		exifTagTypes.put(301, new TagType("Transfer Function"));
		exifTagTypes.put(305, new TagType("Software"));
		exifTagTypes.put(306, new TagType("DateTime"));
		exifTagTypes.put(315, new TagType("Artist"));
		exifTagTypes.put(318, new TagType("White Point"));
		exifTagTypes.put(319, new TagType("Primary Chromaticities"));
		exifTagTypes.put(342, new TagType("Transfer Range"));
		exifTagTypes.put(512, new TagType("JPEG Proc"));
		exifTagTypes.put(513, new TagType("JPEG Interchange Format"));
		exifTagTypes.put(514, new TagType("JPEG Interchange Format Length"));
		exifTagTypes.put(529, new TagType("YCbCr Coefficients"));
		exifTagTypes.put(530, new TagType("YCbCr Sub-Sampling"));
		exifTagTypes.put(531, new TagType("YCbCr Positioning"));
		exifTagTypes.put(532, new TagType("Reference Black White"));
		exifTagTypes.put(33421, new TagType("CFA Repeat Pattern Dim"));
		exifTagTypes.put(33422, new TagType("CFA Pattern"));
		exifTagTypes.put(33423, new TagType("Battery Level"));
		exifTagTypes.put(33432, new TagType("Copyright"));
		exifTagTypes.put(33434, new TagType("Exposure Time"));
		exifTagTypes.put(33437, new TagType("F/Number"));
		exifTagTypes.put(33467, new TagType("IPTC/NAA"));
		exifTagTypes.put(34665, new TagType("Exif Offset"));
		exifTagTypes.put(34675, new TagType("Inter-Color Profile"));
		exifTagTypes.put(34850, new TagType("Exposure Program", exposureProgram));
		exifTagTypes.put(34852, new TagType("Spectral Sensitivity"));
		exifTagTypes.put(34853, new TagType("GPS Info"));
		exifTagTypes.put(34855, new TagType("ISO Speed Ratings"));
		exifTagTypes.put(34856, new TagType("OECF"));
		exifTagTypes.put(36864, new TagType("EXIF Version"));
		exifTagTypes.put(36867, new TagType("Date Time Original"));
		exifTagTypes.put(36868, new TagType("Date Time Digitized"));
		exifTagTypes.put(37121, new TagType("Components Configuration", componentsConfiguration));
		exifTagTypes.put(37122, new TagType("Compressed Bits Per Pixel"));
		exifTagTypes.put(37377, new TagType("Shutter Speed Value"));
		exifTagTypes.put(37378, new TagType("Aperture Value"));
		exifTagTypes.put(37379, new TagType("Brightness Value"));
		exifTagTypes.put(37380, new TagType("Exposure Bias Value"));
		exifTagTypes.put(37381, new TagType("Max Aperture Value"));
		exifTagTypes.put(37382, new TagType("Subject Distance"));
		exifTagTypes.put(37383, new TagType("Metering Mode", meteringMode));
		exifTagTypes.put(37384, new TagType("Light Source", lightSource));
		exifTagTypes.put(37385, new TagType("Flash", flashTypes));
		exifTagTypes.put(37386, new TagType("Focal Length"));
		exifTagTypes.put(37396, new TagType("Subject Area"));
		exifTagTypes.put(37500, new TagType("Maker Note"));
		exifTagTypes.put(37510, new TagType("User Comment"));
		exifTagTypes.put(37520, new TagType("Sub-Second Time"));
		exifTagTypes.put(37521, new TagType("Sub-Second Time Original"));
		exifTagTypes.put(37522, new TagType("Sub-Second Time Digitized"));
		exifTagTypes.put(40960, new TagType("Flash Pix Version"));
		exifTagTypes.put(40961, new TagType("Color Space"));
		exifTagTypes.put(40962, new TagType("EXIF Image Width"));
		exifTagTypes.put(40963, new TagType("EXIF Image Length"));
		exifTagTypes.put(40965, new TagType("Interoperability Offset"));
		// Several names appear under two keys, one near 41483 and one near 37387, so either number
		// gives the same name, but the name alone cannot be mapped back to a single key.
		exifTagTypes.put(41483, new TagType("Flash Energy"));
		exifTagTypes.put(37387, new TagType("Flash Energy")); // same name as the entry above
		exifTagTypes.put(41484, new TagType("Spatial Frequency Response"));
		exifTagTypes.put(37388, new TagType("Spatial Frequency Response")); // same name as the entry above
		exifTagTypes.put(41486, new TagType("Focal Plane X-Resolution"));
		exifTagTypes.put(37390, new TagType("Focal Plane X-Resolution")); // same name as the entry above
		exifTagTypes.put(41487, new TagType("Focal Plane Y-Resolution"));
		exifTagTypes.put(37391, new TagType("Focal Plane Y-Resolution")); // same name as the entry above
		exifTagTypes.put(41488, new TagType("Focal Plane Resolution Unit"));
		exifTagTypes.put(37392, new TagType("Focal Plane Resolution Unit")); // same name as the entry above
		exifTagTypes.put(41492, new TagType("Subject Location"));
		exifTagTypes.put(37396, new TagType("Subject Location")); // same name as the entry above
		exifTagTypes.put(41493, new TagType("Exposure Index"));
		exifTagTypes.put(37397, new TagType("Exposure Index")); // same name as the entry above
		exifTagTypes.put(41495, new TagType("Sensing Method"));
		exifTagTypes.put(37399, new TagType("Sensing Method")); // same name as the entry above
		exifTagTypes.put(41728, new TagType("File Source", fileSource));
		exifTagTypes.put(41729, new TagType("Scene Type", sceneTypes));
		exifTagTypes.put(41730, new TagType("CVA Pattern"));
		exifTagTypes.put(41985, new TagType("Custom Rendered"));
		exifTagTypes.put(41986, new TagType("Exposure Mode", exposureModes));
		exifTagTypes.put(41987, new TagType("White Balance", whiteBalanceTypes));
		exifTagTypes.put(41988, new TagType("Digital Zoom Ratio"));
		exifTagTypes.put(41988, new TagType("Focal Length In 35mm"));
		exifTagTypes.put(41988, new TagType("Scene Capture Type"));
		exifTagTypes.put(41988, new TagType("Gain Control"));
		exifTagTypes.put(41988, new TagType("Contrast"));
		exifTagTypes.put(41988, new TagType("Saturation"));
		exifTagTypes.put(41988, new TagType("Sharpness"));
		exifTagTypes.put(41988, new TagType("Subject Distance Range"));		
	}
	
	// tag types for interoperability (links through EXIF tags)
	public static Map<Integer,TagType> interopTagTypes = new HashMap<Integer,TagType>();
	static {
		// Keys 1 and 2 also appear in gpsTagTypes with other names, so a tag has to be looked up
		// in the map for the directory it was read from.
		interopTagTypes.put(1, new TagType("Interoperability Index"));
		interopTagTypes.put(2, new TagType("Interoperability Version"));
		interopTagTypes.put(4096, new TagType("Related Image File Format"));
		interopTagTypes.put(4097, new TagType("Related Image Width"));
		interopTagTypes.put(4098, new TagType("Related Image Length"));
	}
	
	// tag types for GPS data (links through EXIF tags)
	public static Map<Integer,TagType> gpsTagTypes = new HashMap<Integer,TagType>();
	static {
		// Keys run without gaps from 0 to 26, and every entry uses the one-argument constructor,
		// so values is null for each GPS tag.
		gpsTagTypes.put(0, new TagType("GPS Version ID"));
		gpsTagTypes.put(1, new TagType("GPS Latitude Ref"));
		gpsTagTypes.put(2, new TagType("GPS Latitude"));
		gpsTagTypes.put(3, new TagType("GPS Longitude Ref"));
		gpsTagTypes.put(4, new TagType("GPS Longitude"));
		gpsTagTypes.put(5, new TagType("GPS Altitude Ref"));
		gpsTagTypes.put(6, new TagType("GPS Altitude"));
		gpsTagTypes.put(7, new TagType("GPS Timestamp"));
		gpsTagTypes.put(8, new TagType("GPS Satellites"));
		gpsTagTypes.put(9, new TagType("GPS Status"));
		gpsTagTypes.put(10, new TagType("GPS Measure Mode"));
		gpsTagTypes.put(11, new TagType("GPS DOP"));
		gpsTagTypes.put(12, new TagType("GPS Speed Ref"));
		gpsTagTypes.put(13, new TagType("GPS Speed"));
		gpsTagTypes.put(14, new TagType("GPS Track Ref"));
		gpsTagTypes.put(15, new TagType("GPS Track"));
		gpsTagTypes.put(16, new TagType("GPS Image Direction Ref"));
		gpsTagTypes.put(17, new TagType("GPS Image Direction"));
		gpsTagTypes.put(18, new TagType("GPS Map Datum"));
		gpsTagTypes.put(19, new TagType("GPS Destination Latitude Ref"));
		gpsTagTypes.put(20, new TagType("GPS Destination Latitude"));
		gpsTagTypes.put(21, new TagType("GPS Destination Longitude Ref"));
		gpsTagTypes.put(22, new TagType("GPS Destination Longitude"));
		gpsTagTypes.put(23, new TagType("GPS Destination Bearing Ref"));
		gpsTagTypes.put(24, new TagType("GPS Destination Bearing"));
		gpsTagTypes.put(25, new TagType("GPS Destination Distance Ref"));
		gpsTagTypes.put(26, new TagType("GPS Destination Distance"));
	}
		
	/**
	 * A TagType holds a human-readable name and an optional
	 * map of values for the given tag
	 */
	public static class TagType {
		/**
		 * Public and non-final, so any holder of a TagType can rename it. Because the static maps
		 * share these instances, such a change is seen by every lookup.
		 */
		public String name;
		/**
		 * A null value means the tag has no code-to-text table.
		 */
		public Map<Integer,String> values = null;
		
		/**
		 * Stores the given map by reference rather than copying it, so the tag shares state with
		 * the static table passed in; a null argument is stored as is.
		 */
		public TagType(String name, Map<Integer,String> values) {
			this.name = name;
			this.values = values;
		}
		
		public TagType(String name) {
			this.name = name;
		}
	}
}
