/*
 * Parses a UTF-8 XML byte array into a tree of EMF objects with a hand-written scanner rather than
 * a general XML parser. demarshal reads the '<?xml ...?>' header and then one root element, and
 * demarshalObject drives readTag, readAttributeName, readAttributeValue and readEntityValue. These
 * readers decode bytes at the shared cursor pos1 and write decoded text into the shared char
 * buffer buf at wpos. Flags set by one reader (foundClosingTag, foundStartOfTag, foundEndOfTag)
 * tell the next reader what has already been consumed, so the readers must be called in document
 * order. Namespace prefixes declared on the root map to EMF factories, element names map to
 * features of the current object, and contained children are descended into with an explicit
 * stack; syntax errors the scanner detects throw MarshallingException with
 * CANNOT_DEMARSHAL_LITERAL.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.MarshallingExceptionReasonCode;
import com.ibm.team.repository.common.internal.marshal.util.MarshallerUtil;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.SafeSimpleDataFormat;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.AbstractEList;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreEMap;

/**
 * Single-use: pos1, wpos, the flags, objectStack and factories are never reset, so one instance
 * parses one byte array once through demarshal. The static tolerance flag and the set of reported
 * namespaces are shared by all instances.
 */
public class FastWebDemarshaller {
    private static Log _logger = LogFactory.getLog(FastWebDemarshaller.class);
	/**
	 * Starts as true; isNamespaceToleranceEnabled overwrites it whenever the system property is
	 * present, and the last parsed value remains after the property is removed.
	 */
	private static boolean isNamespaceToleranceEnabled = true;
	/**
	 * Package names already reported by handleMissingPackage, so each one is logged as an error
	 * only once for the life of the class.
	 */
	private static Set<String> corruptedNamespaces = new HashSet<String>(); 
	/**
	 * Source and key of the EMF extended-metadata annotation whose 'name' detail getFeature
	 * compares against when a tag or attribute name is not a feature name.
	 */
	protected static final String EXTENDED_METADATA_ANNOTATION = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData";
	protected static final String NAME_ANNOTATION_KEY = "name";
	
	/**
	 * Compared by identity in demarshalObject: among the attributes of an object's start tag after
	 * the namespace declarations, only this feature takes a UUID value; every other feature is
	 * handled as a reference list.
	 */
	static  final EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
	
	/**
	 * Write cursor into buf; it is never rewound, so every returned string is a slice taken from
	 * the old wpos to the new one.
	 */
	int wpos;
	/**
	 * Sized to bytes.length in the constructor. Each char written comes from at least one byte
	 * consumed at pos1, which only moves forward ('&lt;' gives one char from four bytes, a
	 * four-byte UTF-8 sequence gives two chars), so wpos stays within the array.
	 */
	final char[] buf;
	/**
	 * Format used only for Date-typed attributes in demarshalAttribute; it is the first entry of
	 * SafeSimpleDataFormat.DATE_FORMATS.
	 */
	final SimpleDateFormat df = (SimpleDateFormat)SafeSimpleDataFormat.DATE_FORMATS.get(0);

	/**
	 * Decodes the hex digits of a '&#x...;' reference starting at pos1 and writes the code point
	 * to buf: one char below 65536, otherwise a surrogate pair. Digits may be upper or lower case,
	 * and the ';' must follow one to eight digits; anything else, including end of input, throws.
	 * The output goes straight through the wpos field, so a caller must store its local write
	 * cursor before calling and reload it afterwards.
	 */
	void appendQuotedHex() throws MarshallingException {
		int myPos = pos1;
		final int myEnd = end1;
		final byte[] myBytes = bytes;
		int val = 0;		
		int cnt = 0;
		while (true) {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			// Bytes are signed, so a lead byte of 0x80 or more arrives as a negative int; the
			// masks below test only its low bits, and masking off the length bits makes c
			// non-negative again.
			int c = myBytes[myPos++];
			// multi-byte UTF-8 sequence; overlong encodings are rejected
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					// checkMask holds the bits a shorter sequence could not encode. For example C1
					// 81 decodes to (1 << 6) | 1 = 0x41, which has none of the bits above 0x7F, so
					// it is rejected as overlong.
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			// Each digit shifts val left four bits and adds its value, so '4' then '1' gives 0x4
			// and then 0x41.
			switch (c) {
				case '0':
					val <<= 4;
					break;
				case '1':
					val <<= 4;
					val += 1;
					break;
				case '2':
					val <<= 4;
					val += 2;
					break;
				case '3':
					val <<= 4;
					val += 3;
					break;
				case '4':
					val <<= 4;
					val += 4;
					break;
				case '5':
					val <<= 4;
					val += 5;
					break;
				case '6':
					val <<= 4;
					val += 6;
					break;
				case '7':
					val <<= 4;
					val += 7;
					break;
				case '8':
					val <<= 4;
					val += 8;
					break;
				case '9':
					val <<= 4;
					val += 9;
					break;
				case 'a':
				case 'A':
					val <<= 4;
					val += 10;
					break;
				case 'b':
				case 'B':
					val <<= 4;
					val += 11;
					break;
				case 'c':
				case 'C':
					val <<= 4;
					val += 12;
					break;
				case 'd':
				case 'D':
					val <<= 4;
					val += 13;
					break;
				case 'e':
				case 'E':
					val <<= 4;
					val += 14;
					break;
				case 'f':
				case 'F':
					val <<= 4;
					val += 15;
					break;
				case ';':
					// cnt counts the digits read before ';'. Zero digits ('&#x;') and more than
					// eight are rejected, and leading zeros count, so '&#x000000041;' with nine
					// digits fails although its value is small.
					if (cnt > 8 || cnt == 0) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);						 
					}
					// Eight hex digits can shift into the sign bit, so a negative value means
					// overflow. 1114111 is 0x10FFFF, the highest code point. "&#x41;" yields 'A'.
					if (val < 0  || val > 1114111) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					// Example: 0x1F600 gives val - 65536 = 0xF600, a high char of 55296 + 61 =
					// 0xD83D and a low char of 56320 + 512 = 0xDE00.
					if (val < 65536) {
						buf[wpos++] = (char)val;
					} else {
						val -= 65536;
						buf[wpos++] = (char)(55296 + (val >>> 10));		
						buf[wpos++] = (char)(56320 + (val & 1023));
					}
					// pos1 is written back only on success; every exception path leaves it where
					// the call started.
					pos1 = myPos;
					return;
				default:
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			++cnt;
		}
	}

	/**
	 * Decodes exactly four hex digits that follow a backslash and 'u', with no terminator, and
	 * writes them as one char at wpos; for example '00e9' gives 0xE9. Four digits cap the value at
	 * 0xFFFF, so no surrogate split is needed. convertAttributeValue calls it after consuming the
	 * backslash and the 'u', and it updates pos1 and wpos on the fields.
	 */
	void appendEscapedHex() throws MarshallingException {
		int myPos = pos1;
		final int myEnd = end1;
		final byte[] myBytes = bytes;
		int val = 0;		
		// cnt counts down from four; running out of input or meeting any non-hex char throws
		// before anything is written.
		int cnt = 4;
		do {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			int c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			switch (c) {
				case '0':
					val <<= 4;
					break;
				case '1':
					val <<= 4;
					val += 1;
					break;
				case '2':
					val <<= 4;
					val += 2;
					break;
				case '3':
					val <<= 4;
					val += 3;
					break;
				case '4':
					val <<= 4;
					val += 4;
					break;
				case '5':
					val <<= 4;
					val += 5;
					break;
				case '6':
					val <<= 4;
					val += 6;
					break;
				case '7':
					val <<= 4;
					val += 7;
					break;
				case '8':
					val <<= 4;
					val += 8;
					break;
				case '9':
					val <<= 4;
					val += 9;
					break;
				case 'a':
				case 'A':
					val <<= 4;
					val += 10;
					break;
				case 'b':
				case 'B':
					val <<= 4;
					val += 11;
					break;
				case 'c':
				case 'C':
					val <<= 4;
					val += 12;
					break;
				case 'd':
				case 'D':
					val <<= 4;
					val += 13;
					break;
				case 'e':
				case 'E':
					val <<= 4;
					val += 14;
					break;
				case 'f':
				case 'F':
					val <<= 4;
					val += 15;
					break;
				default:
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
		} while (--cnt != 0);
		
		buf[wpos++] = (char)val;
		pos1 = myPos;
	}

	/**
	 * Called after '&'. Only "lt", "gt", "amp", "quot" and hex references "#x..." are accepted,
	 * each ending in ';'. Decimal references such as "&#65;" and any other entity name throw.
	 */
	void appendQuotedChar() throws MarshallingException {
		int myPos = pos1;
		final int myEnd = end1;
		final byte[] myBytes = bytes;
		if (myPos == myEnd) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		// Reads the first char after '&', decoding multi-byte UTF-8 like every other read, and
		// dispatches on it. Each following letter of the entity name is checked with its own
		// end-of-input test, so '&lx;' fails at the 'x'.
		int c = myBytes[myPos++];
		if ((c & 0x80) != 0) {
			int myPrivateRemaining;
			int checkMask;
			if ((c & 0xE0) == 0xC0) {
				myPrivateRemaining = 1;
				c &= 0x1f;
				checkMask = ~0x7F;
			} else if ((c & 0xF0) == 0xE0) {
				myPrivateRemaining = 2;
				c &= 0x0F;
				checkMask = ~0x7FF;
			} else if ((c & 0xF8) == 0xF0) {
				myPrivateRemaining = 3;
				c &= 0x07;
				checkMask = ~0xFFFF;
			} else if ((c & 0xFC) == 0xF8) {
				myPrivateRemaining = 4;
				c &= 0x3;
				checkMask = ~0x1FFFFF;
			} else if ((c & 0xFE) == 0xFC) {
				myPrivateRemaining = 5;
				c &= 0x1;
				checkMask = ~0x3FFFFFF;
			} else {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			do {
				final int myPrivateNext = myBytes[myPos++];
				if ((myPrivateNext & 0xC0) != 0x80) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				c = (c << 6) | (myPrivateNext & 0x3F);
			} while (--myPrivateRemaining != 0);
			if ((c & checkMask) == 0) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
		}
		if (c == 'l') {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			if (c != 't') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			buf[wpos++] = '<';
		} else if (c == 'g') {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			if (c != 't') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			buf[wpos++] = '>';
		} else if (c == 'a') {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			if (c != 'm') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			if (c != 'p') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			buf[wpos++] = '&';
		} else if (c == 'q') {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			if (c != 'u') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			if (c != 'o') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			if (c != 't') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			buf[wpos++] = '"';
		} else if (c == '#') {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			if (c != 'x') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			// pos1 is stored before delegating because appendQuotedHex reads from the field. That
			// method consumes the digits and the ';' itself, so this branch returns without the
			// shared ';' check below.
			pos1 = myPos;
			appendQuotedHex();
			return;
		} else {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		// Shared tail for the four named entities: the next char must be ';', so '&amp' followed
		// by a space throws.
		if (myPos == myEnd) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		c = myBytes[myPos++];
		if ((c & 0x80) != 0) {
			int myPrivateRemaining;
			int checkMask;
			if ((c & 0xE0) == 0xC0) {
				myPrivateRemaining = 1;
				c &= 0x1f;
				checkMask = ~0x7F;
			} else if ((c & 0xF0) == 0xE0) {
				myPrivateRemaining = 2;
				c &= 0x0F;
				checkMask = ~0x7FF;
			} else if ((c & 0xF8) == 0xF0) {
				myPrivateRemaining = 3;
				c &= 0x07;
				checkMask = ~0xFFFF;
			} else if ((c & 0xFC) == 0xF8) {
				myPrivateRemaining = 4;
				c &= 0x3;
				checkMask = ~0x1FFFFF;
			} else if ((c & 0xFE) == 0xFC) {
				myPrivateRemaining = 5;
				c &= 0x1;
				checkMask = ~0x3FFFFFF;
			} else {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			do {
				final int myPrivateNext = myBytes[myPos++];
				if ((myPrivateNext & 0xC0) != 0x80) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				c = (c << 6) | (myPrivateNext & 0x3F);
			} while (--myPrivateRemaining != 0);
			if ((c & checkMask) == 0) {
			    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
		}
		if (c != ';') {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		pos1 = myPos;
	}

	/**
	 * Decodes text from pos1 up to the first endChar, resolving '&' references and backslash
	 * escapes, and returns the decoded chars as a new String. The endChar is consumed but not
	 * written, and reaching end of input first throws. Attribute values pass '"' and element text
	 * passes '<'; a backslash never escapes endChar, because the char after a backslash run is
	 * still compared with endChar.
	 */
	String convertAttributeValue(char endChar)  throws MarshallingException {
		int myPos = pos1;
		final int myEnd = end1;
		final byte[] myBytes = bytes;
		final char[] myBuf = buf;
		// Cursors are copied into locals for the scan and written back to the fields around each
		// helper call, since appendEscapedHex and appendQuotedChar read pos1 and write buf at
		// wpos.
		int mywPos = wpos;
		final int start= mywPos;
		int slashCnt = 0;
		chars: while (true) {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			int c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			// For a run of n backslashes: before 'u', two or more give n-1 backslashes and a
			// literal 'u'; before any other char, all n are kept. For example two backslashes then
			// 'u0041' give one backslash followed by the text 'u0041'.
			if (c == '\\') {
				slashCnt = 1;
				while (true) {
					if (myPos == myEnd) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = myBytes[myPos++];
					if ((c & 0x80) != 0) {
						int myPrivateRemaining;
						int checkMask;
						if ((c & 0xE0) == 0xC0) {
							myPrivateRemaining = 1;
							c &= 0x1f;
							checkMask = ~0x7F;
						} else if ((c & 0xF0) == 0xE0) {
							myPrivateRemaining = 2;
							c &= 0x0F;
							checkMask = ~0x7FF;
						} else if ((c & 0xF8) == 0xF0) {
							myPrivateRemaining = 3;
							c &= 0x07;
							checkMask = ~0xFFFF;
						} else if ((c & 0xFC) == 0xF8) {
							myPrivateRemaining = 4;
							c &= 0x3;
							checkMask = ~0x1FFFFF;
						} else if ((c & 0xFE) == 0xFC) {
							myPrivateRemaining = 5;
							c &= 0x1;
							checkMask = ~0x3FFFFFF;
						} else {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
						do {
							final int myPrivateNext = myBytes[myPos++];
							if ((myPrivateNext & 0xC0) != 0x80) {
								throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
							}
							c = (c << 6) | (myPrivateNext & 0x3F);
						} while (--myPrivateRemaining != 0);
						if ((c & checkMask) == 0) {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
					}
					if (c == 'u') {
						// a single backslash before 'u' starts a four digit hex escape
						if (slashCnt == 1) {
							pos1 = myPos;
							wpos = mywPos;
							appendEscapedHex();
							myPos = pos1;
							mywPos = wpos;
							continue chars;
						}
						// slashCnt stays at two here; that does no harm because the next backslash
						// sets it back to one.
						myBuf[mywPos++] = '\\';
						myBuf[mywPos++] = 'u';
						continue chars;
					}
					if (c != '\\') {
						break;
					}
					// slashCnt stops at two: from the third backslash on, each extra one is
					// written at once, and the two held back are written after the run or collapse
					// into one if a 'u' follows.
					if (slashCnt != 2) {
						++slashCnt;
						continue;
					}
					myBuf[mywPos++] = '\\';
				}
				// Writes the held-back backslashes. The char that ended the run then takes the
				// same path as an ordinary char, so it may still be '&', endChar or plain text.
				while (slashCnt != 0) {
					myBuf[mywPos++] = '\\';
					--slashCnt;
				}
				// A reference after a backslash run is still resolved, so a backslash followed by
				// '&lt;' gives a backslash and '<'.
				if (c == '&') {
					pos1 = myPos;
					wpos = mywPos;
					appendQuotedChar();
					myPos = pos1;
					mywPos = wpos;
					continue;					
				}
				// A backslash followed by the end char still ends the text, and the backslash
				// stays as the last char of the result.
				if (c == endChar) {
					break;				
				}
				// Code points of 65536 and above become a surrogate pair, split as in
				// appendQuotedHex.
				if (c < 65536) {
					myBuf[mywPos++] = (char)c;					
				} else {
					c -= 65536;					
					myBuf[mywPos++] = (char)(55296 + (c >>> 10));
					myBuf[mywPos++] = (char)(56320 + (c & 1023));	
				}
				continue;
			}
			// Outside a backslash run, '&' is passed to appendQuotedChar, which writes a single
			// char for the whole reference.
			if (c == '&') {
				pos1 = myPos;
				wpos = mywPos;
				appendQuotedChar();
				myPos = pos1;
				mywPos = wpos;
				continue;
			}
			if (c == endChar) {
				break;
			}
			if (c < 65536) {
				myBuf[mywPos++] = (char)c;					
			} else {
				c -= 65536;					
				myBuf[mywPos++] = (char)(55296 + (c >>> 10));
				myBuf[mywPos++] = (char)(56320 + (c & 1023));	
			}
		}
		pos1 = myPos;
		wpos = mywPos;
		// The result spans from start to the new wpos, so a value with nothing between its
		// delimiters gives an empty string, not null.
		return new String(buf, start, wpos-start);
	}

	/**
	 * Ancestors of the object being filled. demarshalObject pushes the current object when it
	 * descends into a contained child and pops it when that child's end tag arrives.
	 */
	final ArrayList<EObject> objectStack = new ArrayList<EObject>();
	/**
	 * Maps namespace prefix to factory, filled from the root element's xmlns declarations; getType
	 * consults it before trying a prefix as a registered namespace URI.
	 */
	final HashMap<String, EFactory> factories = new HashMap<String, EFactory>();

	final byte[] bytes;
	final int end1;
	/**
	 * Read cursor into bytes; each reader copies it into a local, advances past what it consumes
	 * and stores it back.
	 */
	int pos1;
	/**
	 * Set when '/' or '?' closed a start tag ('<a/>' or the header's '?>'): no more attributes
	 * follow, and the next readTag must consume the '>' and report the end of currentTag.
	 */
	boolean foundClosingTag;
	/**
	 * Set by readEntityValue, whose text scan has already consumed the '<' of the next tag.
	 */
	boolean foundStartOfTag;
	/**
	 * Set when a start tag's '>' has been read, so readAttributeName returns null without reading.
	 */
	boolean foundEndOfTag;
	/**
	 * True when the tag just read began with '<?'.
	 */
	boolean isHeader;
	/**
	 * True when the last readTag returned an end, either '</a>' or the deferred end of '<a/>'.
	 */
	boolean isEnd;
	/**
	 * Name of the last start tag; readTag returns it as the end tag name when it completes a
	 * self-closing tag or the header.
	 */
	String currentTag;

	/**
	 * Keeps the given array without copying it, so the caller must not change it during parsing.
	 * The char buffer is sized to the byte count, which bounds all decoded text.
	 */
	public FastWebDemarshaller(byte[] bytes) {
		this.bytes = bytes;
		end1 = bytes.length;
		buf = new char[bytes.length];
	}
	
	/**
	 * Reads the next tag and returns its name, or null when the input ends, possibly after
	 * whitespace, before a '<'. It sets isEnd for '</a>' and for the deferred end of '<a/>', sets
	 * isHeader for '<?name', and leaves foundEndOfTag or foundClosingTag set when the name is
	 * followed directly by '>' or '/'. For example '<a/>' returns 'a' with isEnd false, and the
	 * next call consumes the '>' and returns 'a' with isEnd true.
	 */
	String readTag() throws MarshallingException {
		// Cleared first so a '>' recorded for the previous start tag does not carry over to this
		// one.
		foundEndOfTag = false;
		int myPos = pos1;
		final int myEnd = end1;
		final byte[] myBytes = bytes;
		// Deferred end of a self-closing tag or of the header: only whitespace may come before the
		// '>'.
		if (foundClosingTag) {
			int c;
			do {
				if (myPos == myEnd) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				c = myBytes[myPos++];
				if ((c & 0x80) != 0) {
					int myPrivateRemaining;
					int checkMask;
					if ((c & 0xE0) == 0xC0) {
						myPrivateRemaining = 1;
						c &= 0x1f;
						checkMask = ~0x7F;
					} else if ((c & 0xF0) == 0xE0) {
						myPrivateRemaining = 2;
						c &= 0x0F;
						checkMask = ~0x7FF;
					} else if ((c & 0xF8) == 0xF0) {
						myPrivateRemaining = 3;
						c &= 0x07;
						checkMask = ~0xFFFF;
					} else if ((c & 0xFC) == 0xF8) {
						myPrivateRemaining = 4;
						c &= 0x3;
						checkMask = ~0x1FFFFF;
					} else if ((c & 0xFE) == 0xFC) {
						myPrivateRemaining = 5;
						c &= 0x1;
						checkMask = ~0x3FFFFFF;
					} else {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					do {
						final int myPrivateNext = myBytes[myPos++];
						if ((myPrivateNext & 0xC0) != 0x80) {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
						c = (c << 6) | (myPrivateNext & 0x3F);
					} while (--myPrivateRemaining != 0);
					if ((c & checkMask) == 0) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
				}
			} while (c == ' ' || c =='\t' || c == '\r' || c == '\n');
			if (c != '>') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			isEnd = true;
			final String tag = currentTag;
			currentTag = null;
			foundClosingTag = false;
			pos1 = myPos;
			return tag;
		}
		// When readEntityValue has already consumed the '<', this leading scan is skipped.
		if (!foundStartOfTag) {
			int c;
			do {
				if (myPos == myEnd) {
					// -1 cannot be a decoded char, since decoding only ever yields a non-negative
					// value, so it marks end of input.
					c = -1;
					break;
				}
				c = myBytes[myPos++];
				if ((c & 0x80) != 0) {
					int myPrivateRemaining;
					int checkMask;
					if ((c & 0xE0) == 0xC0) {
						myPrivateRemaining = 1;
						c &= 0x1f;
						checkMask = ~0x7F;
					} else if ((c & 0xF0) == 0xE0) {
						myPrivateRemaining = 2;
						c &= 0x0F;
						checkMask = ~0x7FF;
					} else if ((c & 0xF8) == 0xF0) {
						myPrivateRemaining = 3;
						c &= 0x07;
						checkMask = ~0xFFFF;
					} else if ((c & 0xFC) == 0xF8) {
						myPrivateRemaining = 4;
						c &= 0x3;
						checkMask = ~0x1FFFFF;
					} else if ((c & 0xFE) == 0xFC) {
						myPrivateRemaining = 5;
						c &= 0x1;
						checkMask = ~0x3FFFFFF;
					} else {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					do {
						final int myPrivateNext = myBytes[myPos++];
						if ((myPrivateNext & 0xC0) != 0x80) {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
						c = (c << 6) | (myPrivateNext & 0x3F);
					} while (--myPrivateRemaining != 0);
					if ((c & checkMask) == 0) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
				}
			} while (c == ' ' || c =='\t' || c == '\r' || c == '\n');
			if (c == -1) {
				pos1 = myPos;
				return null;
			}
			if (c != '<') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
		}
		foundStartOfTag = false;
		int c;
		// Whitespace is allowed between '<' and the name, so '< a>' reads as 'a'.
		do {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
		} while (c == ' ' || c =='\t' || c == '\r' || c == '\n');
		// isEnd and isHeader describe only this tag, so they are reset before the name is read.
		isEnd = false;
		isHeader = false;
		final char[] myBuf = buf;
		int mywPos = wpos;
		final int start = mywPos;
		while (true) {
			// A '/' right after '<' marks an end tag, and the loop goes on to read its name. A '/'
			// after name chars marks a self-closing tag and ends the name. A second '/', or a '/'
			// inside a header, throws.
			if (c == '/') {
				if (foundClosingTag) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				if (isHeader) {
		         	throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				foundClosingTag = true;
				if (mywPos == start) {
					isEnd = true;
					do {
						if (myPos == myEnd) {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
						c = myBytes[myPos++];
						if ((c & 0x80) != 0) {
							int myPrivateRemaining;
							int checkMask;
							if ((c & 0xE0) == 0xC0) {
								myPrivateRemaining = 1;
								c &= 0x1f;
								checkMask = ~0x7F;
							} else if ((c & 0xF0) == 0xE0) {
								myPrivateRemaining = 2;
								c &= 0x0F;
								checkMask = ~0x7FF;
							} else if ((c & 0xF8) == 0xF0) {
								myPrivateRemaining = 3;
								c &= 0x07;
								checkMask = ~0xFFFF;
							} else if ((c & 0xFC) == 0xF8) {
								myPrivateRemaining = 4;
								c &= 0x3;
								checkMask = ~0x1FFFFF;
							} else if ((c & 0xFE) == 0xFC) {
								myPrivateRemaining = 5;
								c &= 0x1;
								checkMask = ~0x3FFFFFF;
							} else {
								throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
							}
							do {
								final int myPrivateNext = myBytes[myPos++];
								if ((myPrivateNext & 0xC0) != 0x80) {
									throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
								}
								c = (c << 6) | (myPrivateNext & 0x3F);
							} while (--myPrivateRemaining != 0);
							if ((c & checkMask) == 0) {
								throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
							}
						}
					} while (c == ' ' || c =='\t' || c == '\r' || c == '\n');
					continue;
				}
				break;
			}
			// A '?' right after '<' marks the header. A '?' after the name ends it and is accepted
			// only in a header, so '<a?' throws.
			if (c == '?') {
				if (foundClosingTag) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				if (mywPos == start) {
					if (isHeader) {
			         	throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					isHeader= true;
					do {
						if (myPos == myEnd) {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
						c = myBytes[myPos++];
						if ((c & 0x80) != 0) {
							int myPrivateRemaining;
							int checkMask;
							if ((c & 0xE0) == 0xC0) {
								myPrivateRemaining = 1;
								c &= 0x1f;
								checkMask = ~0x7F;
							} else if ((c & 0xF0) == 0xE0) {
								myPrivateRemaining = 2;
								c &= 0x0F;
								checkMask = ~0x7FF;
							} else if ((c & 0xF8) == 0xF0) {
								myPrivateRemaining = 3;
								c &= 0x07;
								checkMask = ~0xFFFF;
							} else if ((c & 0xFC) == 0xF8) {
								myPrivateRemaining = 4;
								c &= 0x3;
								checkMask = ~0x1FFFFF;
							} else if ((c & 0xFE) == 0xFC) {
								myPrivateRemaining = 5;
								c &= 0x1;
								checkMask = ~0x3FFFFFF;
							} else {
								throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
							}
							do {
								final int myPrivateNext = myBytes[myPos++];
								if ((myPrivateNext & 0xC0) != 0x80) {
									throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
								}
								c = (c << 6) | (myPrivateNext & 0x3F);
							} while (--myPrivateRemaining != 0);
							if ((c & checkMask) == 0) {
								throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
							}
						}
					} while (c == ' ' || c =='\t' || c == '\r' || c == '\n');
					continue;
				}
				foundClosingTag = true;
				if (!isHeader) {
		         	throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				break;
			}
			// A '>' ends the name. A header must end with '?>', so a bare '>' inside one throws.
			if (c == '>') {
				if (isHeader) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				foundEndOfTag = true;
				break;
			}
			if (c == ' ' || c =='\t' || c == '\r' || c == '\n') {
				break;
			}
			// Characters at or above 65536 in a name are stored as surrogate pairs, as in text.
			if (c < 65536) {
				myBuf[mywPos++] = (char)c;
			} else {
				c -= 65536;
				myBuf[mywPos++] = (char)(55296 + (c >>> 10));
				myBuf[mywPos++] = (char)(56320 + (c & 1023));			
			}
			// Input that ends inside a tag name throws.
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
		}
		// An empty name, as in '<>' or '</>', throws.
		if (start == mywPos) {
	     	throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		final String strTag = new String(buf, start, mywPos-start);
		// For an end tag, only whitespace may come before its '>', so attributes on an end tag
		// throw. Callers act on isEnd, not on the returned name.
		if (isEnd) {
			if (!foundEndOfTag) {
				do {
					if (myPos == myEnd) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = myBytes[myPos++];
					if ((c & 0x80) != 0) {
						int myPrivateRemaining;
						int checkMask;
						if ((c & 0xE0) == 0xC0) {
							myPrivateRemaining = 1;
							c &= 0x1f;
							checkMask = ~0x7F;
						} else if ((c & 0xF0) == 0xE0) {
							myPrivateRemaining = 2;
							c &= 0x0F;
							checkMask = ~0x7FF;
						} else if ((c & 0xF8) == 0xF0) {
							myPrivateRemaining = 3;
							c &= 0x07;
							checkMask = ~0xFFFF;
						} else if ((c & 0xFC) == 0xF8) {
							myPrivateRemaining = 4;
							c &= 0x3;
							checkMask = ~0x1FFFFF;
						} else if ((c & 0xFE) == 0xFC) {
							myPrivateRemaining = 5;
							c &= 0x1;
							checkMask = ~0x3FFFFFF;
						} else {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
						do {
							final int myPrivateNext = myBytes[myPos++];
							if ((myPrivateNext & 0xC0) != 0x80) {
								throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
							}
							c = (c << 6) | (myPrivateNext & 0x3F);
						} while (--myPrivateRemaining != 0);
						if ((c & checkMask) == 0) {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
					}
				} while (c == ' ' || c =='\t' || c == '\r' || c == '\n');
				if (c != '>') {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
			currentTag = null;
			foundClosingTag = false;
		} else {
			// A start tag stays open; its name is kept so that a later '/' can report it as the
			// end.
			currentTag = strTag;
		}
		pos1 = myPos;
		wpos = mywPos;
		return strTag;
	}

	/**
	 * Reads the next attribute name and the '=' after it, leaving pos1 at the value. It returns
	 * null when the start tag is finished, either already (a flag is set) or now on '/', '?' or
	 * '>', each of which sets the matching flag. Whitespace may surround the '=', as in a = "1".
	 */
	String readAttributeName() throws MarshallingException {
		if (foundClosingTag || foundEndOfTag) {
			return null;
		}
		int myPos = pos1;
		final int myEnd = end1;
		final byte[] myBytes = bytes;
		int c;
		do {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
		} while (c == ' ' || c =='\t' || c == '\r' || c == '\n');
		// foundEq records whether '=' ended the name directly; otherwise whitespace ended it and
		// '=' must be the next non-whitespace char.
		boolean foundEq = false;
		final char[] myBuf = buf;
		int mywPos = wpos;
		final int start = mywPos;
		while (true) {
			// These chars end the attribute list only before a name starts; inside a name, as in
			// 'a/b', they throw. They set foundClosingTag so the next readTag expects the '>' that
			// completes '/>' or '?>'.
			if (c == '/' || c == '?') {
				if (mywPos != start) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				foundClosingTag = true;
				pos1 = myPos;
				wpos = mywPos;
				return null;
			}
			if (c == '>') {
				if (mywPos != start) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				foundEndOfTag = true;
				pos1 = myPos;
				wpos = mywPos;
				return null;
			}
			if (c == ' ' || c =='\t' || c == '\r' || c == '\n') {
				break;
			}
			if (c == '=') {
				foundEq = true;
				break;
			}
			if (c < 65536) {
				myBuf[mywPos++] = (char)c;					
			} else {
				c -= 65536;					
				myBuf[mywPos++] = (char)(55296 + (c >>> 10));
				myBuf[mywPos++] = (char)(56320 + (c & 1023));	
			}
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
		} 
		// An '=' with no name before it throws.
		if (mywPos == start) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		if (!foundEq) {
			do {
				if (myPos == myEnd) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				c = myBytes[myPos++];
				if ((c & 0x80) != 0) {
					int myPrivateRemaining;
					int checkMask;
					if ((c & 0xE0) == 0xC0) {
						myPrivateRemaining = 1;
						c &= 0x1f;
						checkMask = ~0x7F;
					} else if ((c & 0xF0) == 0xE0) {
						myPrivateRemaining = 2;
						c &= 0x0F;
						checkMask = ~0x7FF;
					} else if ((c & 0xF8) == 0xF0) {
						myPrivateRemaining = 3;
						c &= 0x07;
						checkMask = ~0xFFFF;
					} else if ((c & 0xFC) == 0xF8) {
						myPrivateRemaining = 4;
						c &= 0x3;
						checkMask = ~0x1FFFFF;
					} else if ((c & 0xFE) == 0xFC) {
						myPrivateRemaining = 5;
						c &= 0x1;
						checkMask = ~0x3FFFFFF;
					} else {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					do {
						final int myPrivateNext = myBytes[myPos++];
						if ((myPrivateNext & 0xC0) != 0x80) {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
						c = (c << 6) | (myPrivateNext & 0x3F);
					} while (--myPrivateRemaining != 0);
					if ((c & checkMask) == 0) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
				}
			} while (c == ' ' || c =='\t' || c == '\r' || c == '\n');
			if (c != '=') {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
		}
		pos1 = myPos;
		wpos = mywPos;
		return new String(buf, start, mywPos - start);
	}

	/**
	 * Values must be in double quotes; single quotes are rejected. The value runs to the next
	 * literal '"', and "&quot;" is the way to include a quote inside it.
	 */
	String readAttributeValue() throws MarshallingException {
		int myPos = pos1;
		final int myEnd = end1;
		final byte[] myBytes = bytes;
		int c;
		do {
			if (myPos == myEnd) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			c = myBytes[myPos++];
			if ((c & 0x80) != 0) {
				int myPrivateRemaining;
				int checkMask;
				if ((c & 0xE0) == 0xC0) {
					myPrivateRemaining = 1;
					c &= 0x1f;
					checkMask = ~0x7F;
				} else if ((c & 0xF0) == 0xE0) {
					myPrivateRemaining = 2;
					c &= 0x0F;
					checkMask = ~0x7FF;
				} else if ((c & 0xF8) == 0xF0) {
					myPrivateRemaining = 3;
					c &= 0x07;
					checkMask = ~0xFFFF;
				} else if ((c & 0xFC) == 0xF8) {
					myPrivateRemaining = 4;
					c &= 0x3;
					checkMask = ~0x1FFFFF;
				} else if ((c & 0xFE) == 0xFC) {
					myPrivateRemaining = 5;
					c &= 0x1;
					checkMask = ~0x3FFFFFF;
				} else {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
				do {
					final int myPrivateNext = myBytes[myPos++];
					if ((myPrivateNext & 0xC0) != 0x80) {
						throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
					}
					c = (c << 6) | (myPrivateNext & 0x3F);
				} while (--myPrivateRemaining != 0);
				if ((c & checkMask) == 0) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
				}
			}
		} while (c == ' ' || c =='\t' || c == '\r' || c == '\n');
		if (c != '"') {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		// pos1 is stored just past the opening quote because convertAttributeValue starts reading
		// from the field.
		pos1 = myPos;
		return convertAttributeValue('"');		
	}

	/**
	 * Reads an element's text up to the next '<' and marks that '<' as consumed for readTag. When
	 * the start tag was self-closing it returns null without reading, so '<a/>' gives null while
	 * '<a></a>' gives an empty string.
	 */
	String readEntityValue() throws MarshallingException {
		if (foundClosingTag) {
			return null;
		}
		final String result = convertAttributeValue('<');
		foundStartOfTag = true;	
		return result;	
	}

	/**
	 * Requires the input to start, after optional whitespace, with a '<?xml ...?>' header.
	 * Attribute values are decoded but discarded, and the final readTag must report the deferred
	 * end that the closing '?' set up.
	 */
	void demarshalHeader() throws MarshallingException {
		final String tag = readTag();
		if (tag == null || !tag.equals("xml")) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		if (!isHeader) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		for (String attr = readAttributeName(); attr != null; attr = readAttributeName()) {
			readAttributeValue();
		}
		readTag();
		if (!isEnd) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
	}

	/**
	 * Resolves a qualified name 'prefix:Type' to an EClass, splitting at the first ':'. The prefix
	 * is looked up in factories first; an undeclared prefix is tried as a namespace URI in the
	 * global EPackage registry and is not added to factories. A name without ':', an unknown
	 * prefix or an unknown class name throws. The class found is passed through
	 * ItemUtil.getTargetClassIfFacade before it is returned.
	 */
	EClass getType(final String qual) throws MarshallingException {
		final String type;
		final String nsPrefix;
		int idx = qual.indexOf(':');
		if (idx == -1) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		nsPrefix = qual.substring(0, idx);
		type= qual.substring(idx+1);
		EFactory f = factories.get(nsPrefix);
		if (f == null) {
			f = EPackage.Registry.INSTANCE.getEFactory(nsPrefix);
			if (f == null) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
		} 
		EClass cls = (EClass)f.getEPackage().getEClassifier(type);
		if (cls == null) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, qual + " " + type + " " + f.getEPackage());
		}
		cls = ItemUtil.getTargetClassIfFacade(cls);
		return cls;
	}

	/**
	 * Instantiates through the factory of the resolved class's own package, not the factory found
	 * for the prefix.
	 */
	EObject createType(final String qual) throws MarshallingException {
		final EClass cls = getType(qual);
		return cls.getEPackage().getEFactoryInstance().create(cls);
	}

	/**
	 * Finds a feature by its exact name first. Otherwise the part after the first ':' is compared
	 * with the extended-metadata 'name' annotation of every feature of the class, inherited ones
	 * included, and the first match wins. For example 'x:foo' matches a feature annotated with the
	 * name 'foo' whatever its own name is. A name with no ':' that is not a feature name, or one
	 * that matches no annotation, throws.
	 */
	EStructuralFeature getFeature(final EClass cls, final String featureName) throws MarshallingException {
		final EStructuralFeature feature = cls.getEStructuralFeature(featureName);
		if (feature != null) {
			return feature;
		}
		final int idx = featureName.indexOf(':');
		if (idx == -1) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		String name = featureName.substring(idx+1);
		for (EStructuralFeature eFeature : cls.getEAllStructuralFeatures()) {
			if (eFeature.getEAnnotations().size() > 0) {
				String nameAnnotationValue = MarshallerUtil.getAnnotation(eFeature,
						EXTENDED_METADATA_ANNOTATION, 
						NAME_ANNOTATION_KEY);
				if (name.equals(nameAnnotationValue)) {
					return eFeature;
				}
			}
		}
		throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
	}

	/**
	 * Reads the element text and converts it according to the attribute's Java instance class,
	 * matched exactly except for Enumerator subtypes, which go through the package factory's
	 * createFromString. Timestamp and Date parse failures are wrapped in MarshallingException,
	 * while the number parsers throw NumberFormatException, which is not caught here. Any instance
	 * class not listed throws.
	 */
	Object demarshalAttribute(final EAttribute attr) throws MarshallingException {
		final String str = readEntityValue();
		final EDataType attrType = attr.getEAttributeType();
		final Class<?> target = attrType.getInstanceClass();
		if (target == UUID.class) {
			return UUID.valueOf(str);
		}
		if (target == int.class) {
			return Integer.parseInt(str);
		}
		if (target == String.class) {
			return str;
		}
		if (target == boolean.class) {
			return Boolean.valueOf(str);
		}
		if (target == long.class) {
			return Long.parseLong(str);
		}
		if (target == Timestamp.class) {
			try {
				return DateUtils.parseTimeRFC3339(str);
			} catch (ParseException e) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, e.getMessage(), e);
			}
		}
		if (Enumerator.class.isAssignableFrom(target)) {
			return attrType.getEPackage().getEFactoryInstance().createFromString(attrType, str);
		}
		if (target == BigDecimal.class) {
			return new BigDecimal(str);
		}
		if (target == Date.class) {
			try {
				return df.parse(str);
			} catch (ParseException e) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, e.getMessage(), e);
			}
		}
		if (target == double.class) {
			return Double.parseDouble(str);
		}
		if (target == float.class) {
			return Float.parseFloat(str);
		}
		if (target == byte.class) {
			return Byte.parseByte(str);
		}
		if (target == char.class) {
			// The text is a decimal code, so '65' gives 'A'.
			return (char)Integer.parseInt(str);
		}
		if (target == short.class) {
			return Short.parseShort(str);
		}
		if (target == Integer.class) {
			return Integer.parseInt(str);
		}
		if (target == Boolean.class) {
			return Boolean.valueOf(str);
		}
		if (target == Long.class) {
			return Long.parseLong(str);
		}
		if (target == Double.class) {
			return Double.parseDouble(str);
		}
		if (target == Float.class) {
			return Float.parseFloat(str);
		}
		if (target == Byte.class) {
			return Byte.parseByte(str);
		}
		if (target == Character.class) {
			return (char)Integer.parseInt(str);
		}
		if (target == Short.class) {
			return Short.parseShort(str);
		}
		throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, "Cannot handle attribute type " + target.toString());
	}

	/**
	 * Builds the object tree from the root element. The root's attributes must begin with
	 * xmlns:prefix declarations, and the 'xmlns:xsi' declaration triggers creation of the root
	 * object from its tag, so the prefix of the root type must be declared before it. After that a
	 * loop reads the child elements of the current object o, descending into contained children
	 * through objectStack, and returns the root when its end tag is followed by end of input.
	 */
	EObject demarshalObject() throws MarshallingException {
		String tag = readTag();
		if (tag == null) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		if (isHeader) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		if (isEnd) {
			throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
		}
		String attr = readAttributeName();
		while (true) {
			if (attr == null) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			if (!attr.startsWith("xmlns:")) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			// The value of xmlns:xsi is read and ignored. Any attribute after it, including
			// another xmlns declaration, is treated as a feature of the root object.
			if (attr.equals("xmlns:xsi")) {
				readAttributeValue();
				EObject o = createType(tag);
				attr = readAttributeName();
				for (;;) {
					// remaining attributes of the current object
					for (; attr != null; attr = readAttributeName()) {
						final EStructuralFeature sf = getFeature(o.eClass(), attr);
						// Only the item id takes a UUID here. Any other feature is cast to
						// EReference, its list is cleared, and its value must be empty, so
						// children="" records an empty list.
						if (sf == ITEM_ID_ATTR) {
							o.eSet(sf, UUID.valueOf(readAttributeValue()));
						} else {
							EReference r = (EReference)sf;
							List<?> list = (List<?>)o.eGet(r);
							list.clear();
							if (readAttributeValue().length() != 0) {
								throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
							}
						}
					}
					// Next tag inside o. An end tag closes o, because attribute and handle
					// elements consume their own end tags below; any other tag names a feature of
					// o.
					tag = readTag();
					if (isEnd) {
						// The root is complete only when nothing but whitespace follows its end
						// tag; any further content throws.
						if (objectStack.isEmpty()) {
							if (readTag() != null) {
								throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
							}
							return o;
						}
						// Returns to the parent. The continue re-enters the attribute scan, which
						// finds attr already null.
						o = objectStack.remove(objectStack.size()-1);
						continue;
					}
					final EStructuralFeature f = getFeature(o.eClass(), tag);
					// A child that names an attribute feature holds one value as text. Among its
					// own attributes only xsi:nil is interpreted and must be exactly 'true';
					// others are read and ignored.
					if (f instanceof EAttribute) {
						final EAttribute a = (EAttribute)f;
						Object value;
						boolean isNull = false;
						for (attr = readAttributeName(); attr != null; attr = readAttributeName()) {
							String v = readAttributeValue();
							if (attr.equals("xsi:nil")) {
								if (!v.equals("true")) {
									throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
								}
								isNull = true;
							}
						}
						if (isNull) {
							value = null;
						} else {
							value = demarshalAttribute(a);
						}
						// Many-valued features append through addUnique, which adds without
						// checking for duplicates; map features go through EcoreEMap, so the value
						// is cast to Map.Entry.
						if (a.isMany()) {
							Object list = o.eGet(a);
							if (list instanceof EcoreEMap) {
								((EcoreEMap)list).addUnique((Map.Entry)value);
							} else {
								((AbstractEList)list).addUnique(value);
							}
						} else {
							o.eSet(a, value);
						}
						// The element must close right after its text, as in '<count>3</count>'; a
						// nested element throws here.
						tag = readTag();
						if (!isEnd) {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
						continue;
					}
					final EReference ref = (EReference)f;
					UUID itemId = null;
					UUID stateId = null;
					attr = readAttributeName();
					
					String type = null;
					boolean doPush = false;
					boolean isHandle;
					boolean isNull = false;			
					// Contained children become full objects that are pushed and then filled from
					// their own child elements. Handles accept only itemId, stateId, xsi:type and
					// xsi:nil and must close at once.
					if (MarshallerUtil.shouldConsiderAsContainment(ref)) {
						isHandle = false;
						// any other attribute is left in attr and applied to the contained object
						while (attr != null) {
							if (attr.equals("xsi:type")) {
								type = readAttributeValue();
								attr = readAttributeName();
							} else if (attr.equals("xsi:nil")) {
								String val = readAttributeValue();
								if (!val.equals("true")) {
									throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
								}
								isNull = true;
								attr = readAttributeName();
							} else {
								break;
							}
						}
					} else {
						isHandle = true;
						// In the handle branch every attribute is consumed, and any name outside
						// the four accepted ones throws.
						for (;attr != null; attr = readAttributeName()) {
							if (attr.equals("itemId")) {
								String val = readAttributeValue();
								itemId = UUID.valueOf(val);
							} else if (attr.equals("stateId")) {
								String val = readAttributeValue();
								stateId = UUID.valueOf(val);
							} else if (attr.equals("xsi:type")) {
								type = readAttributeValue();
							} else if (attr.equals("xsi:nil")) {
								String val = readAttributeValue();
								if (!val.equals("true")) {
									throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
								}
								isNull = true;
							} else {
								throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
							}
						}
					}
					
					Object value;
					// A nil reference must close with no content; the null then goes through the
					// same storing step as any other value.
					if (isNull) {
						value = null;
						tag = readTag();
						if (!isEnd) {
							throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
						}
					} else {
						// xsi:type overrides the declared reference type; otherwise the type comes
						// from the reference, adjusted by ItemUtil.getTargetClassIfFacade and
						// getGeneralizedHelperClass.
						if (type != null) {
							value = createType(type);
						} else {
							EClass tcls = ref.getEReferenceType();
							tcls = ItemUtil.getTargetClassIfFacade(tcls);
							tcls = ItemUtil.getGeneralizedHelperClass(tcls, ref);
							EPackage pkg = tcls.getEPackage();
							value = pkg.getEFactoryInstance().create(tcls);
						}
						// A handle receives any itemId and stateId read above and must end at
						// once, as in <owner itemId="..."/>.
						if (isHandle) {
							ItemHandle h = (ItemHandle)value;
							if (itemId != null) {
								h.setItemId(itemId);
							}
							if (stateId != null) {
								h.setStateId(stateId);
							}
							tag = readTag();
							if (!isEnd) {
								throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
							}
						} else {
							if (itemId != null) {
								((ItemHandle)value).setItemId(itemId);
							}
							// doPush delays the descent until the value has been stored in o
							// below, so the child is reachable from its parent before its own
							// children are read.
							doPush = true;
						}
					}
					if (ref.isMany()) {
						Object list = o.eGet(ref);
						if (list instanceof EcoreEMap) {
							((EcoreEMap)list).addUnique((Map.Entry)value);
						} else {
							((AbstractEList)list).addUnique(value);
						}
					} else {
						o.eSet(ref, value);
					}
					// Descends: o becomes the child and the parent waits on objectStack until the
					// child's end tag pops it. Any attribute left in attr is applied to the child
					// at the top of the loop.
					if (doPush) {
						objectStack.add(o);
						o = (EObject)value;
					}
				}
			}
			// A namespace declaration before xmlns:xsi; its value is a namespace URI looked up in
			// the global EPackage registry.
			final String prefix = attr.substring("xmlns:".length());
			final String uri = readAttributeValue();
			EPackage p = EPackage.Registry.INSTANCE.getEPackage(uri);
			if (p == null) {
				// With tolerance on, three bare URIs map to fixed package names, and any other
				// unknown URI can be redirected through a system property whose name is the
				// uriCorrection prefix followed by the URI.
				if (isNamespaceToleranceEnabled()) {
					if ("repository".equals(uri)) {
						p = handleMissingPackage(uri, "com.ibm.team.repository");
					} else if ("compatibilitypack".equals(uri)) {
						p = handleMissingPackage(uri, "com.ibm.team.compatibilitypack");
					} else if ("auth".equals(uri)) {
						p = handleMissingPackage(uri, "com.ibm.team.repository.auth");
					} else {
						final String overrideUriString = System.getProperty("com.ibm.team.repository.uriCorrection." + uri); //$NON-NLS-1$
						if (overrideUriString != null) {
							p = handleMissingPackage(uri, overrideUriString);
						}
					}
				}
				if (p == null) {
					throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, "Cannot find package " + uri);
				}
			}
			// Declaring the same prefix twice throws. getType reads this map when it resolves the
			// root tag and later xsi:type values.
			if (factories.put(prefix, p.getEFactoryInstance()) != null) {
				throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
			}
			attr = readAttributeName();
		}
	}

	/**
	 * Reads the header first and then the single root element; the cursor is not reset, so a
	 * second call on the same instance starts where the first one stopped.
	 */
	public EObject demarshal()throws MarshallingException {
		demarshalHeader();
		return demarshalObject();
	}
	
	/**
	 * Reads the system property on every call; when it is absent, the static field keeps its last
	 * value, which starts as true. For example, after the property has been 'false' once, removing
	 * it leaves tolerance off.
	 */
	private boolean isNamespaceToleranceEnabled() {
		String property = System.getProperty("com.ibm.team.repository.marshal.tolerance"); //$NON-NLS-1$
		if (property != null) {
			isNamespaceToleranceEnabled = Boolean.parseBoolean(property);
		}
		return isNamespaceToleranceEnabled;
	}
	
	/**
	 * Logs the bad URI once per target package name, then looks up the package by its proper name.
	 * If the package is found, it is also registered under the bad URI, so later lookups of that
	 * URI succeed directly and skip this path. It returns null when the package name is not
	 * registered, and demarshalObject then throws.
	 */
	private EPackage handleMissingPackage(final String corruptName, final String packageName) {
		if (!corruptedNamespaces.contains(packageName)) {
			corruptedNamespaces.add(packageName);
			final String message = NLS.bind(Messages.getServerString("WebServicesSAXXMLHandler.CorruptPackageName"), //$NON-NLS-1$
					corruptName, new Object[]{ packageName});
			_logger.error(message);
		}
		final EPackage p = EPackage.Registry.INSTANCE.getEPackage(packageName);
		if (p != null) {
			EPackage.Registry.INSTANCE.put(corruptName, p);
		}
		return p;
	}
}
