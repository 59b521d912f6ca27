/*
 * Parses a UTF-8 XML byte array, in a narrow dialect, into a tree of EMF objects without an XML
 * library. A hand-written cursor over the bytes (readPos) decodes UTF-8 itself and appends every
 * decoded name and value to one shared char buffer (writePos), so each returned String is a slice
 * of that buffer. readTag, readAttributeName, readAttributeValue and readEntityValue form a pull
 * tokenizer whose flags carry state from one call to the next, so they must be called in document
 * order. demarshal first checks the XML declaration. demarshalObject then maps the root's xmlns
 * prefixes to EMF factories and walks the child elements, turning each into an attribute value or
 * a reference and keeping an explicit stack of open containment parents.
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
 * Holds one parse's cursors, flags, buffer and prefix table. None of them is ever reset, so an
 * instance reads its input once.
 */
public class FastDocumentDemarshaller {

    /**
     * Used only by handleMissingPackage, to report a namespace URI that had to be remapped.
     */
    private static Log _logger = LogFactory.getLog(FastDocumentDemarshaller.class);

    /**
     * Default for namespace tolerance. isNamespaceToleranceEnabled() overwrites it whenever the
     * system property is set, and the last value read stays in effect for every instance even
     * after the property is cleared.
     */
    private static boolean isNamespaceToleranceEnabled = true;

    // to reduce the amount of log flooding, record the namespaces that are corrupted
    private static Set<String> corruptedNamespaces = new HashSet<String>();

    /**
     * Source URI of the EMF extended-metadata annotation. getFeature reads its NAME_ANNOTATION_KEY
     * detail to match element names that differ from feature names.
     */
    protected static final String EXTENDED_METADATA_ANNOTATION = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData";

    protected static final String NAME_ANNOTATION_KEY = "name";

    /**
     * Compared by identity in demarshalObject. An attribute on an object's start tag that resolves
     * to this feature sets the item id from its UUID text; any other such attribute must be a
     * reference given an empty value.
     */
    static final EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
    /**
     * Next free slot in buf. It only grows: each token is written at the current writePos and the
     * slot then moves past it, so Strings already copied out are unaffected by later writes.
     */
    int writePos;

    /**
     * Output for every decoded name and value, sized to the input. Each byte is consumed once, and
     * each char written consumes at least one byte: a four-byte sequence yields two chars, and an
     * entity or escape always spans more bytes than the chars it produces. So the buffer cannot
     * run out.
     */
    final char[] buf;
    /**
     * Parser for Date-typed values. Only the first pattern in SafeSimpleDataFormat.DATE_FORMATS is
     * ever tried.
     */
    final SimpleDateFormat df = (SimpleDateFormat)SafeSimpleDataFormat.DATE_FORMATS.get(0);
    final byte[] bytes;
    final int readEnd;
    /**
     * Index of the next unread byte. Token methods copy it into a local, advance the local, and
     * store it back only on success or when handing off to a helper.
     */
    int readPos;
    /**
     * Tokenizer state carried between calls. foundClosingTag means a '/' or '?' closed the current
     * start tag and readTag must still consume the '>'. foundEndOfTag means that tag's '>' was
     * read. foundStartOfTag means readEntityValue already consumed the next '<'. isHeader and
     * isEnd describe the tag readTag returned last.
     */
    boolean foundClosingTag, foundStartOfTag, foundEndOfTag, isHeader, isEnd;
    /**
     * Name of the open start tag. It is kept so that a self-closing tag such as <a/> can be
     * reported a second time, as its end, by the next readTag call.
     */
    String currentTag;
    /**
     * Parents of the containment child currently being filled. demarshalObject pushes the current
     * object when it descends into a contained child and pops it on that child's end tag; empty
     * means the root is current.
     */
    final ArrayList<EObject> objectStack = new ArrayList<EObject>();

    /**
     * Maps a namespace prefix to a factory, filled from the root element's xmlns:prefix
     * attributes. getType consults it before the global package registry; a prefix declared twice
     * is rejected.
     */
    final HashMap<String, EFactory> factories = new HashMap<String, EFactory>();

    /**
     * Keeps the given array without copying it. Parsing starts only when demarshal is called.
     */
    public FastDocumentDemarshaller(byte[] bytes) {
        this.bytes = bytes;
        this.readEnd = bytes.length;
        buf = new char[bytes.length];
    }

    /**
     * Returns the next tag name, or null when only whitespace remains. A start tag such as <a>
     * returns "a" with isEnd false and sets currentTag; an end tag </a> returns "a" with isEnd
     * true; <?xml sets isHeader. When the previous start tag was closed by '/' or '?', this call
     * consumes the pending '>' and returns the saved currentTag as an end, so <a/> yields "a"
     * twice: first as a start, then as an end. End-tag names are not compared with the open tag.
     */
    String readTag() throws MarshallingException {
        /* skip preamble if there is one */
        foundEndOfTag=false;
        // Cursor and bounds are copied to locals, and readPos is written back only when a token
        // completes. foundEndOfTag was cleared just above because it describes only the tag this
        // call reads.
        int pos = readPos;
        final int end = readEnd;
        final byte[] data = bytes;
        int c;
        // A self-closing start tag is pending: only whitespace may come before its '>'.
        if (foundClosingTag) {
            loop:
                while (true) {
                if (pos == end) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                c = data[pos++];
                // Decode a multi-byte UTF-8 sequence into a code point. Bytes are signed, so ASCII
                // arrives as 0..127 and a lead byte with the high bit set arrives negative; only
                // the masked low bits are used.
                if ((c & 0x80) != 0) {
                    /* !!! This code is duplicated below (in readTag) */
                    int remaining, checkMask;
                    // A lead byte 110xxxxx starts a two-byte sequence, and the longer branches
                    // accept forms of up to six bytes. A byte matching none of them, such as a
                    // stray continuation byte 10xxxxxx or 0xFE/0xFF, is rejected.
                    if ((c & 0xE0) == 0xC0) {
                        remaining = 1;
                        c = c & 0x1F;
                        // checkMask rejects overlong forms: a two-byte sequence must encode a
                        // value above 0x7F, a three-byte one a value above 0x7FF, and so on.
                        checkMask = ~0x7F;
                    } else if ((c & 0xF0) == 0xE0) {
                        remaining = 2;
                        c = c & 0x0F;
                        checkMask = ~0x7FF;
                    } else if ((c & 0xF8) == 0xF0) {
                        remaining = 3;
                        c = c & 0x07;
                        checkMask = ~0xFFFF;
                    } else if ((c & 0xFC) == 0xF8) {
                        remaining = 4;
                        c = c & 0x03;
                        checkMask = ~0x1FFFFF;
                    } else if ((c & 0xFE) == 0xFC) {
                        remaining = 5;
                        c = c & 0x01;
                        checkMask = ~0x3FFFFFF;
                    } else {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    do {
                        int l = data[pos++];
                        // Every continuation byte must be 10xxxxxx, and its six payload bits are
                        // shifted in. For example, C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                        if ((l & 0xC0) != 0x80) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        c = (c << 6) | (l & 0x3F);
                    } while (--remaining != 0);
                    // Overlong check. For example, C1 81 decodes to 0x41, and 0x41 & ~0x7F is 0,
                    // so it is rejected because that character must be written as one byte.
                    if ((c & checkMask) == 0) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                }
                // Whitespace is allowed between the '/' and the '>' of a self-closing tag, as in
                // <a/ >.
                if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                    continue;
                }
                if (c == '>') {
                    break loop;
                }
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            // Report the self-closing element's end: the saved name comes back with isEnd true,
            // and the pending-close state is cleared.
            isEnd = true;
            String tag = currentTag;
            currentTag = null;
            foundClosingTag = false;
            readPos = pos;
            return tag;
        }
        // This search is skipped when readEntityValue has already consumed the '<' that ended some
        // text content.
        if (!foundStartOfTag) {
            // Skip whitespace before the '<'. Any other character between tags, including text, is
            // rejected below.
            do {
                if (pos == end) {
                    c = -1;
                    break;
                }
                c = data[pos++];
                if ((c & 0x80) != 0) {
                    /* !!! This code is duplicated above (in readTag) */
                    int remaining, checkMask;
                    if ((c & 0xE0) == 0xC0) {
                        remaining = 1;
                        c = c & 0x1F;
                        checkMask = ~0x7F;
                    } else if ((c & 0xF0) == 0xE0) {
                        remaining = 2;
                        c = c & 0x0F;
                        checkMask = ~0x7FF;
                    } else if ((c & 0xF8) == 0xF0) {
                        remaining = 3;
                        c = c & 0x07;
                        checkMask = ~0xFFFF;
                    } else if ((c & 0xFC) == 0xF8) {
                        remaining = 4;
                        c = c & 0x03;
                        checkMask = ~0x1FFFFF;
                    } else if ((c & 0xFE) == 0xFC) {
                        remaining = 5;
                        c = c & 0x01;
                        checkMask = ~0x3FFFFFF;
                    } else {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    do {
                        int l = data[pos++];
                        if ((l & 0xC0) != 0x80) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        c = (c << 6) | (l & 0x3F);
                    } while (--remaining != 0);
                    if ((c & checkMask) == 0) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                }
            } while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
            // Running out of input between tags is the normal end of the document and yields null,
            // which demarshalObject expects after the root's end tag.
            if (c == -1) {
                readPos = pos;
                return null;
            }
            // Text outside elements is not allowed here; element text is read only through
            // readEntityValue.
            if (c != '<') {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        }
        // The '<' has now been consumed by one path or the other, so the flag is reset for the
        // next text content.
        foundStartOfTag = false;
        // Whitespace after '<' is skipped, so < a> reads the same as <a>.
        do {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            c = data[pos++];
            if ((c & 0x80) != 0) {
                /* !!! This code is duplicated below (in readTag) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                    remaining = 1;
                    c = c & 0x1F;
                    checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                    remaining = 2;
                    c = c & 0x0F;
                    checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                    remaining = 3;
                    c = c & 0x07;
                    checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                    remaining = 4;
                    c = c & 0x03;
                    checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                    remaining = 5;
                    c = c & 0x01;
                    checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
        } while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
        // Reset for each tag; they are set below when the tag turns out to be an end tag or the
        // XML declaration.
        isEnd = false;
        isHeader = false;
        final char[] out = buf;
        // The name is decoded straight into buf starting at writePos. The slot is committed only
        // once the name is complete and valid.
        final int start = writePos;
        int outPos = start;
        loop:
            while (true) {
            // A '/' before any name character marks an end tag. After name characters it closes a
            // start tag, as in <a/>, leaving the '>' for the next call.
            if (c == '/') {
                // A second '/', as in </a/, and a '/' inside the declaration are both rejected.
                if (foundClosingTag) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                if (isHeader) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                foundClosingTag = true;
                if (outPos == start) {
                    isEnd = true;
                    // End tag: whitespace after '/' is skipped, so </ a> is accepted.
                    do {
                        if (pos == end) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        c = data[pos++];
                        if ((c & 0x80) != 0) {
                            /* !!! This code is duplicated above (in readTag) */
                            int remaining, checkMask;
                            if ((c & 0xE0) == 0xC0) {
                                remaining = 1;
                                c = c & 0x1F;
                                checkMask = ~0x7F;
                            } else if ((c & 0xF0) == 0xE0) {
                                remaining = 2;
                                c = c & 0x0F;
                                checkMask = ~0x7FF;
                            } else if ((c & 0xF8) == 0xF0) {
                                remaining = 3;
                                c = c & 0x07;
                                checkMask = ~0xFFFF;
                            } else if ((c & 0xFC) == 0xF8) {
                                remaining = 4;
                                c = c & 0x03;
                                checkMask = ~0x1FFFFF;
                            } else if ((c & 0xFE) == 0xFC) {
                                remaining = 5;
                                c = c & 0x01;
                                checkMask = ~0x3FFFFFF;
                            } else {
                                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                            }
                            do {
                                int l = data[pos++];
                                if ((l & 0xC0) != 0x80) {
                                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                                }
                                c = (c << 6) | (l & 0x3F);
                            } while (--remaining != 0);
                            if ((c & checkMask) == 0) {
                                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                            }
                        }
                    } while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
                    // Resume the name loop with the first name character already in c.
                    continue;
                }
            } else if (c == '?') {
                // A '?' right after '<' opens the XML declaration; after name characters it closes
                // it, as in <?xml?>. A '?' once the tag is already closed is rejected.
                if (foundClosingTag) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                if (outPos == start) {
                    if (isHeader) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    isHeader = true;
                    // Skip whitespace after '<?', so <? xml is accepted too.
                    do {
                        if (pos == end) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        c = data[pos++];
                        if ((c & 0x80) != 0) {
                            /* !!! This code is duplicated above (in readTag) */
                            int remaining, checkMask;
                            if ((c & 0xE0) == 0xC0) {
                                remaining = 1;
                                c = c & 0x1F;
                                checkMask = ~0x7F;
                            } else if ((c & 0xF0) == 0xE0) {
                                remaining = 2;
                                c = c & 0x0F;
                                checkMask = ~0x7FF;
                            } else if ((c & 0xF8) == 0xF0) {
                                remaining = 3;
                                c = c & 0x07;
                                checkMask = ~0xFFFF;
                            } else if ((c & 0xFC) == 0xF8) {
                                remaining = 4;
                                c = c & 0x03;
                                checkMask = ~0x1FFFFF;
                            } else if ((c & 0xFE) == 0xFC) {
                                remaining = 5;
                                c = c & 0x01;
                                checkMask = ~0x3FFFFFF;
                            } else {
                                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                            }
                            do {
                                int l = data[pos++];
                                if ((l & 0xC0) != 0x80) {
                                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                                }
                                c = (c << 6) | (l & 0x3F);
                            } while (--remaining != 0);
                            if ((c & checkMask) == 0) {
                                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                            }
                        }
                    } while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
                    continue;
                }
                // The '?' of '?>' closes the declaration the way '/' closes a start tag, and the
                // next readTag call consumes the '>'.
                foundClosingTag = true;
                // A '?' after a name is legal only in the declaration.
                if (!isHeader) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            } else if (c == '>') {
                // The declaration must end with '?>', so a bare '>' is rejected while isHeader is
                // set.
                if (isHeader) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                // The break below leaves foundEndOfTag set. readAttributeName then returns null at
                // once, and for an end tag the '>' scan after the loop is skipped.
                foundEndOfTag = true;
            } else if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                // Whitespace ends the name; attributes or the tag closing may follow.
                break loop;
            } else {
                // Code points above 0xFFFF become a UTF-16 surrogate pair. For example, 0x10437 -
                // 0x10000 = 0x437, which is written as 0xD801 then 0xDC37.
                if (c < 0x10000) {
                    out[outPos++] = (char)c;
                } else {
                    c = c - 0x10000;
                    out[outPos++] = (char)(0xD800 + (c >>> 10));
                    out[outPos++] = (char)(0xDC00 + (c & 0x3FF));
                }
                // A tag name cannot run to the end of the input, because a closing character is
                // still required.
                if (pos == end) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                c = data[pos++];
                if ((c & 0x80) != 0) {
                    /* !!! This code is duplicated above (in readTag) */
                    int remaining, checkMask;
                    if ((c & 0xE0) == 0xC0) {
                        remaining = 1;
                        c = c & 0x1F;
                        checkMask = ~0x7F;
                    } else if ((c & 0xF0) == 0xE0) {
                        remaining = 2;
                        c = c & 0x0F;
                        checkMask = ~0x7FF;
                    } else if ((c & 0xF8) == 0xF0) {
                        remaining = 3;
                        c = c & 0x07;
                        checkMask = ~0xFFFF;
                    } else if ((c & 0xFC) == 0xF8) {
                        remaining = 4;
                        c = c & 0x03;
                        checkMask = ~0x1FFFFF;
                    } else if ((c & 0xFE) == 0xFC) {
                        remaining = 5;
                        c = c & 0x01;
                        checkMask = ~0x3FFFFFF;
                    } else {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    do {
                        int l = data[pos++];
                        if ((l & 0xC0) != 0x80) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        c = (c << 6) | (l & 0x3F);
                    } while (--remaining != 0);
                    if ((c & checkMask) == 0) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                }
                continue;
            }
            // Reached from the '/', '?' and '>' cases, each of which ends the name.
            break;
        }
        // An empty name, as in <> or </>, is rejected.
        if (start == outPos) {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        // Copied out so that later writes to buf cannot change it. writePos is moved past it only
        // on success below.
        String strTag = new String(buf, start, outPos - start);
        // For an end tag the closing '>' is consumed now, unless it already ended the name, so an
        // end tag leaves no pending state behind.
        if (isEnd) {
            if (!foundEndOfTag) {
                // Skip whitespace after the end tag's name, then require '>'.
                while (true) {
                    if (pos == end) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = data[pos++];
                    if ((c & 0x80) != 0) {
                        /* !!! This code is duplicated above (in readTag) */
                        int remaining, checkMask;
                        if ((c & 0xE0) == 0xC0) {
                            remaining = 1;
                            c = c & 0x1F;
                            checkMask = ~0x7F;
                        } else if ((c & 0xF0) == 0xE0) {
                            remaining = 2;
                            c = c & 0x0F;
                            checkMask = ~0x7FF;
                        } else if ((c & 0xF8) == 0xF0) {
                            remaining = 3;
                            c = c & 0x07;
                            checkMask = ~0xFFFF;
                        } else if ((c & 0xFC) == 0xF8) {
                            remaining = 4;
                            c = c & 0x03;
                            checkMask = ~0x1FFFFF;
                        } else if ((c & 0xFE) == 0xFC) {
                            remaining = 5;
                            c = c & 0x01;
                            checkMask = ~0x3FFFFFF;
                        } else {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        do {
                            int l = data[pos++];
                            if ((l & 0xC0) != 0x80) {
                                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                            }
                            c = (c << 6) | (l & 0x3F);
                        } while (--remaining != 0);
                        if ((c & checkMask) == 0) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                    }
                    if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                        break;
                    }
                }
                if (c != '>') {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
            // An end tag closes nothing that is pending, so the self-close state is cleared as
            // well.
            currentTag = null;
            foundClosingTag = false;
        } else {
            // Kept for the case where a later '/' or '?' inside this tag closes it.
            currentTag = strTag;
        }
        // Commit both cursors. If an exception was thrown above, they keep their previous values.
        readPos = pos;
        writePos = outPos;
        return strTag;
    }

    /**
     * Returns the next attribute name of the current start tag, with its '=' already consumed, or
     * null once the tag is closed. A leading '/' or '?' sets foundClosingTag and a '>' sets
     * foundEndOfTag, so further calls keep returning null until readTag runs. Whitespace is
     * allowed around the '='; an attribute without '=' is rejected. The value is left unread, so
     * readAttributeValue must come next.
     */
    String readAttributeName() throws MarshallingException {
        // The tag is already closed, so it has no more attributes.
        if (foundClosingTag||foundEndOfTag) {
            return null;
        }
        int pos = readPos;
        final int end = readEnd;
        final byte[] data = bytes;
        int c;
        // Skip whitespace before the name.
        do {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        c = data[pos++];
            if ((c & 0x80) != 0) {
            /* !!! This code is duplicated below (in readAttributeNameloop) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                remaining = 1;
                c = c & 0x1F;
                checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                remaining = 2;
                c = c & 0x0F;
                checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                remaining = 3;
                c = c & 0x07;
                checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                remaining = 4;
                c = c & 0x03;
                checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                remaining = 5;
                c = c & 0x01;
                checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
        } while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
        // Set when an '=' directly ends the name, so the later search for '=' is skipped.
        boolean foundEq = false;
        final char[] out = buf;
        final int start = writePos;
        int outPos = start;
        loop:
        while (true) {
            // Allowed only at the start of a name: '/' marks <a/> and '?' marks <?xml ...?>. The
            // pending '>' is left for readTag.
            if (c == '/' || c == '?') {
                // A name that runs straight into '/', '?' or '>', as in <a b/>, is rejected
                // because no value follows it.
                if (outPos != start) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                // writePos is stored unchanged, since nothing was written.
                foundClosingTag = true;
                readPos = pos;
                writePos = outPos;
                return null;
            } else if (c == '>') {
                // '>' right after a name, as in <a b>, is rejected for the same reason.
                if (outPos != start) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                // The tag ends without self-closing, so the element's text or children follow.
                foundEndOfTag = true;
                readPos = pos;
                writePos = outPos;
                return null;
            } else if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                // Whitespace ends the name, and the '=' is searched for below.
                break loop;
            } else if (c == '=') {
                // '=' ends the name and is already consumed.
                foundEq = true;
                break loop;
            } else {
                // Same surrogate split as in readTag.
                if (c < 0x10000) {
                    out[outPos++] = (char)c;
                } else {
                    c = c - 0x10000;
                    out[outPos++] = (char)(0xD800 + (c >>> 10));
                    out[outPos++] = (char)(0xDC00 + (c & 0x3FF));
                }
                if (pos == end) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                c = data[pos++];
                if ((c & 0x80) != 0) {
                    /* !!! This code is duplicated above (in readAttributeNameloop) */
                    int remaining, checkMask;
                    if ((c & 0xE0) == 0xC0) {
                        remaining = 1;
                        c = c & 0x1F;
                        checkMask = ~0x7F;
                    } else if ((c & 0xF0) == 0xE0) {
                        remaining = 2;
                        c = c & 0x0F;
                        checkMask = ~0x7FF;
                    } else if ((c & 0xF8) == 0xF0) {
                        remaining = 3;
                        c = c & 0x07;
                        checkMask = ~0xFFFF;
                    } else if ((c & 0xFC) == 0xF8) {
                        remaining = 4;
                        c = c & 0x03;
                        checkMask = ~0x1FFFFF;
                    } else if ((c & 0xFE) == 0xFC) {
                        remaining = 5;
                        c = c & 0x01;
                        checkMask = ~0x3FFFFFF;
                    } else {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    do {
                        int l = data[pos++];
                        if ((l & 0xC0) != 0x80) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        c = (c << 6) | (l & 0x3F);
                    } while (--remaining != 0);
                    if ((c & checkMask) == 0) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                }
            }
        }
        // An '=' with no name before it is rejected.
        if (outPos == start) {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        // Whitespace came before the '=', so skip any further whitespace and require the '='.
        if (!foundEq) {
        do {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            c = data[pos++];
                if ((c & 0x80) != 0) {
                /* !!! This code is duplicated above (in readAttributeNameloop) */
                    int remaining, checkMask;
                    if ((c & 0xE0) == 0xC0) {
                    remaining = 1;
                    c = c & 0x1F;
                    checkMask = ~0x7F;
                    } else if ((c & 0xF0) == 0xE0) {
                    remaining = 2;
                    c = c & 0x0F;
                    checkMask = ~0x7FF;
                    } else if ((c & 0xF8) == 0xF0) {
                    remaining = 3;
                    c = c & 0x07;
                    checkMask = ~0xFFFF;
                    } else if ((c & 0xFC) == 0xF8) {
                    remaining = 4;
                    c = c & 0x03;
                    checkMask = ~0x1FFFFF;
                    } else if ((c & 0xFE) == 0xFC) {
                    remaining = 5;
                    c = c & 0x01;
                    checkMask = ~0x3FFFFFF;
                    } else {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    do {
                        int l = data[pos++];
                        if ((l & 0xC0) != 0x80) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        c = (c << 6) | (l & 0x3F);
                    } while (--remaining != 0);
                    if ((c & checkMask) == 0) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                }
            } while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
            // Anything other than '=' after the name, as in <a b c="1">, is rejected.
            if (c != '=') {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        }
        // The cursor now sits just past the '='. readAttributeValue skips whitespace before the
        // opening quote.
        readPos = pos;
        writePos = outPos;
        return new String(buf, start, outPos - start);
    }

    /**
     * Decodes the digits of "&#x...;" once "&#x" has been consumed, up to and including ';'. Only
     * hexadecimal references are accepted; decimal "&#65;" is rejected by the caller.
     */
    void appendQuotedHex() throws MarshallingException {
        // Called with readPos just past the 'x'. It writes at writePos directly, because
        // appendQuotedChar has already synced the shared cursors.
        int pos = readPos;
        final int end = readEnd;
        final byte[] data = bytes;
        // val accumulates the digits, and cnt counts them so the ';' check can bound the length.
        int val = 0;
        int cnt = 0;
        while ( true )
        {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            // Non-ASCII input is decoded first, so a multi-byte character reaches the default case
            // and is rejected as a whole.
            int c = data[pos++];
            if ((c & 0x80) != 0) {
                /* !!! This code is duplicated above (in readTag) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                remaining = 1;
                c = c & 0x1F;
                checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                remaining = 2;
                c = c & 0x0F;
                checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                remaining = 3;
                c = c & 0x07;
                checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                remaining = 4;
                c = c & 0x03;
                checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                remaining = 5;
                c = c & 0x01;
                checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
            // Each hex digit shifts val left four bits and adds its value, so "41" gives 0x4 and
            // then 0x41. Upper- and lower-case digits are both accepted.
            switch (c) {
            case '0':
                val <<= 4;
                break;
            case '1':
                val = (val << 4) + 1;
                break;
            case '2':
                val = (val << 4) + 2;
                break;
            case '3':
                val = (val << 4) + 3;
                break;
            case '4':
                val = (val << 4) + 4;
                break;
            case '5':
                val = (val << 4) + 5;
                break;
            case '6':
                val = (val << 4) + 6;
                break;
            case '7':
                val = (val << 4) + 7;
                break;
            case '8':
                val = (val << 4) + 8;
                break;
            case '9':
                val = (val << 4) + 9;
                break;
            case 'A':
            case 'a':
                val = (val << 4) + 10;
                break;
            case 'B':
            case 'b':
                val = (val << 4) + 11;
                break;
            case 'C':
            case 'c':
                val = (val << 4) + 12;
                break;
            case 'D':
            case 'd':
                val = (val << 4) + 13;
                break;
            case 'E':
            case 'e':
                val = (val << 4) + 14;
                break;
            case 'F':
            case 'f':
                val = (val << 4) + 15;
                break;
            case ';':
                // Between one and eight digits are allowed, leading zeros included. Nine or more
                // digits could overflow val, and zero digits, as in &#x;, encode nothing.
                if (cnt > 8 || cnt == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                // A negative val comes from eight digits with the top bit set, such as FFFFFFFF.
                // Anything above 0x10FFFF is past the last Unicode code point.
                if (val < 0 || val > 0x10FFFF) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                // "&#x1F600;" gives val 0x1F600. Subtracting 0x10000 leaves 0xF600, which is
                // written as 0xD83D then 0xDE00.
                if (val < 0x10000) {
                    buf[writePos++] = (char)val;
                } else {
                    val = val - 0x10000;
                    buf[writePos++] = (char)(0xD800 + (val >>> 10));
                    buf[writePos++] = (char)(0xDC00 + (val & 0x3FF));
                }
                // readPos moves past the ';'. writePos was already advanced by the writes above.
                readPos = pos;
                return;
            default:
                // Any other character is rejected, including whitespace or a quote reached before
                // the ';'.
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            // Counted after the switch, so the ';' itself is never counted.
            cnt++;
        }
    }

    /**
     * Decodes exactly four hex digits after a backslash-u escape and appends the resulting UTF-16
     * unit; for example, 00e9 gives 0xE9. No terminator is read. Four digits cannot exceed 0xFFFF,
     * so a supplementary character must arrive as two escapes, one per surrogate. Within this
     * class it is called only from convertAttributeValue, which syncs readPos and writePos around
     * the call.
     */
    void appendEscapedHex() throws MarshallingException {
        int pos = readPos;
        final int end = readEnd;
        final byte[] data = bytes;
        int val = 0;
        // Number of digits still expected.
        int cnt = 4;
        while (cnt != 0) {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            int c = data[pos++];
            if ((c & 0x80) != 0) {
                /* !!! This code is duplicated above (in readTag) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                remaining = 1;
                c = c & 0x1F;
                checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                remaining = 2;
                c = c & 0x0F;
                checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                remaining = 3;
                c = c & 0x07;
                checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                remaining = 4;
                c = c & 0x03;
                checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                remaining = 5;
                c = c & 0x01;
                checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
            switch (c) {
            case '0':
                val <<= 4;
                break;
            case '1':
                val = (val << 4) + 1;
                break;
            case '2':
                val = (val << 4) + 2;
                break;
            case '3':
                val = (val << 4) + 3;
                break;
            case '4':
                val = (val << 4) + 4;
                break;
            case '5':
                val = (val << 4) + 5;
                break;
            case '6':
                val = (val << 4) + 6;
                break;
            case '7':
                val = (val << 4) + 7;
                break;
            case '8':
                val = (val << 4) + 8;
                break;
            case '9':
                val = (val << 4) + 9;
                break;
            case 'A':
            case 'a':
                val = (val << 4) + 10;
                break;
            case 'B':
            case 'b':
                val = (val << 4) + 11;
                break;
            case 'C':
            case 'c':
                val = (val << 4) + 12;
                break;
            case 'D':
            case 'd':
                val = (val << 4) + 13;
                break;
            case 'E':
            case 'e':
                val = (val << 4) + 14;
                break;
            case 'F':
            case 'f':
                val = (val << 4) + 15;
                break;
            // A non-hex character among the four digits is rejected, so an escape cut short by the
            // closing quote fails.
            default:
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            cnt--;
        }
        final char[] out = buf;
        // val fits in one char because four digits give at most 0xFFFF.
        out[writePos++] = (char)val;
        readPos = pos;
    }

    /**
     * Decodes an entity after its '&'. Only &#x...;, &quot;, &amp;, &gt; and &lt; are recognised;
     * anything else, including &apos;, is rejected. Each recognised name must be followed directly
     * by ';'.
     */
    void appendQuotedChar() throws MarshallingException {
        // Called with readPos just past '&'. On return, readPos is past the ';' and writePos is
        // past the one or two decoded chars.
        int pos = readPos;
        final int end = readEnd;
        final byte[] data = bytes;
        if (pos == end) {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        int c = data[pos++];
        if ((c & 0x80) != 0) {
            /* !!! This code is duplicated above (in readTag) */
            int remaining, checkMask;
            if ((c & 0xE0) == 0xC0) {
            remaining = 1;
            c = c & 0x1F;
            checkMask = ~0x7F;
            } else if ((c & 0xF0) == 0xE0) {
            remaining = 2;
            c = c & 0x0F;
            checkMask = ~0x7FF;
            } else if ((c & 0xF8) == 0xF0) {
            remaining = 3;
            c = c & 0x07;
            checkMask = ~0xFFFF;
            } else if ((c & 0xFC) == 0xF8) {
            remaining = 4;
            c = c & 0x03;
            checkMask = ~0x1FFFFF;
            } else if ((c & 0xFE) == 0xFC) {
            remaining = 5;
            c = c & 0x01;
            checkMask = ~0x3FFFFFF;
            } else {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            do {
                int l = data[pos++];
                if ((l & 0xC0) != 0x80) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                c = (c << 6) | (l & 0x3F);
            } while (--remaining != 0);
            if ((c & checkMask) == 0) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        }
        // '#' must be followed by a lowercase 'x'.
        if (c == '#') {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            c = data[pos++];
            if ((c & 0x80) != 0) {
                /* !!! This code is duplicated above (in readTag) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                remaining = 1;
                c = c & 0x1F;
                checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                remaining = 2;
                c = c & 0x0F;
                checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                remaining = 3;
                c = c & 0x07;
                checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                remaining = 4;
                c = c & 0x03;
                checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                remaining = 5;
                c = c & 0x01;
                checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
            if (c == 'x') {
                // Hand the cursor to appendQuotedHex, which reads from readPos and writes buf at
                // writePos itself.
                readPos = pos;
                // the hex reader consumes the terminating ';' itself
                appendQuotedHex();
                return;
            } else {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        } else if (c == 'q') {
            // Each entity name is matched one letter at a time, and a wrong letter at any position
            // is rejected.
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            c = data[pos++];
            if ((c & 0x80) != 0) {
                /* !!! This code is duplicated above (in readTag) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                remaining = 1;
                c = c & 0x1F;
                checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                remaining = 2;
                c = c & 0x0F;
                checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                remaining = 3;
                c = c & 0x07;
                checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                remaining = 4;
                c = c & 0x03;
                checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                remaining = 5;
                c = c & 0x01;
                checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
            if (c == 'u') {
                if (pos == end) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                c = data[pos++];
                if ((c & 0x80) != 0) {
                    /* !!! This code is duplicated above (in readTag) */
                    int remaining, checkMask;
                    if ((c & 0xE0) == 0xC0) {
                    remaining = 1;
                    c = c & 0x1F;
                    checkMask = ~0x7F;
                    } else if ((c & 0xF0) == 0xE0) {
                    remaining = 2;
                    c = c & 0x0F;
                    checkMask = ~0x7FF;
                    } else if ((c & 0xF8) == 0xF0) {
                    remaining = 3;
                    c = c & 0x07;
                    checkMask = ~0xFFFF;
                    } else if ((c & 0xFC) == 0xF8) {
                    remaining = 4;
                    c = c & 0x03;
                    checkMask = ~0x1FFFFF;
                    } else if ((c & 0xFE) == 0xFC) {
                    remaining = 5;
                    c = c & 0x01;
                    checkMask = ~0x3FFFFFF;
                    } else {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    do {
                        int l = data[pos++];
                        if ((l & 0xC0) != 0x80) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        c = (c << 6) | (l & 0x3F);
                    } while (--remaining != 0);
                    if ((c & checkMask) == 0) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                }
                if (c == 'o') {
                    if (pos == end) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = data[pos++];
                    if ((c & 0x80) != 0) {
                        /* !!! This code is duplicated above (in readTag) */
                        int remaining, checkMask;
                        if ((c & 0xE0) == 0xC0) {
                        remaining = 1;
                        c = c & 0x1F;
                        checkMask = ~0x7F;
                        } else if ((c & 0xF0) == 0xE0) {
                        remaining = 2;
                        c = c & 0x0F;
                        checkMask = ~0x7FF;
                        } else if ((c & 0xF8) == 0xF0) {
                        remaining = 3;
                        c = c & 0x07;
                        checkMask = ~0xFFFF;
                        } else if ((c & 0xFC) == 0xF8) {
                        remaining = 4;
                        c = c & 0x03;
                        checkMask = ~0x1FFFFF;
                        } else if ((c & 0xFE) == 0xFC) {
                        remaining = 5;
                        c = c & 0x01;
                        checkMask = ~0x3FFFFFF;
                        } else {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        do {
                            int l = data[pos++];
                            if ((l & 0xC0) != 0x80) {
                                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                            }
                            c = (c << 6) | (l & 0x3F);
                        } while (--remaining != 0);
                        if ((c & checkMask) == 0) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                    }
                    if (c == 't') {
                        // Only the char is written here; the shared ';' check below finishes the
                        // entity.
                        buf[writePos++] = '"';
                    } else {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            } else {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        } else if (c == 'a') {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            c = data[pos++];
            if ((c & 0x80) != 0) {
                /* !!! This code is duplicated above (in readTag) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                remaining = 1;
                c = c & 0x1F;
                checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                remaining = 2;
                c = c & 0x0F;
                checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                remaining = 3;
                c = c & 0x07;
                checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                remaining = 4;
                c = c & 0x03;
                checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                remaining = 5;
                c = c & 0x01;
                checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
            if (c == 'm') {
                if (pos == end) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                c = data[pos++];
                if ((c & 0x80) != 0) {
                    /* !!! This code is duplicated above (in readTag) */
                    int remaining, checkMask;
                    if ((c & 0xE0) == 0xC0) {
                    remaining = 1;
                    c = c & 0x1F;
                    checkMask = ~0x7F;
                    } else if ((c & 0xF0) == 0xE0) {
                    remaining = 2;
                    c = c & 0x0F;
                    checkMask = ~0x7FF;
                    } else if ((c & 0xF8) == 0xF0) {
                    remaining = 3;
                    c = c & 0x07;
                    checkMask = ~0xFFFF;
                    } else if ((c & 0xFC) == 0xF8) {
                    remaining = 4;
                    c = c & 0x03;
                    checkMask = ~0x1FFFFF;
                    } else if ((c & 0xFE) == 0xFC) {
                    remaining = 5;
                    c = c & 0x01;
                    checkMask = ~0x3FFFFFF;
                    } else {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    do {
                        int l = data[pos++];
                        if ((l & 0xC0) != 0x80) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        c = (c << 6) | (l & 0x3F);
                    } while (--remaining != 0);
                    if ((c & checkMask) == 0) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                }
                if (c == 'p') {
                    buf[writePos++] = '&';
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            } else {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        } else if (c == 'g') {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            c = data[pos++];
            if ((c & 0x80) != 0) {
                /* !!! This code is duplicated above (in readTag) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                remaining = 1;
                c = c & 0x1F;
                checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                remaining = 2;
                c = c & 0x0F;
                checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                remaining = 3;
                c = c & 0x07;
                checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                remaining = 4;
                c = c & 0x03;
                checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                remaining = 5;
                c = c & 0x01;
                checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
            if (c == 't') {
                buf[writePos++] = '>';
            } else {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        } else if (c == 'l') {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            c = data[pos++];
            if ((c & 0x80) != 0) {
                /* !!! This code is duplicated above (in readTag) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                remaining = 1;
                c = c & 0x1F;
                checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                remaining = 2;
                c = c & 0x0F;
                checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                remaining = 3;
                c = c & 0x07;
                checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                remaining = 4;
                c = c & 0x03;
                checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                remaining = 5;
                c = c & 0x01;
                checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
            if (c == 't') {
                buf[writePos++] = '<';
            } else {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        } else {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        // Every named entity shares this check: the character right after the name must be ';', so
        // &quot with no ';' is rejected.
        if (pos == end) {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        c = data[pos++];
        if ((c & 0x80) != 0) {
            /* !!! This code is duplicated above (in readTag) */
            int remaining, checkMask;
            if ((c & 0xE0) == 0xC0) {
            remaining = 1;
            c = c & 0x1F;
            checkMask = ~0x7F;
            } else if ((c & 0xF0) == 0xE0) {
            remaining = 2;
            c = c & 0x0F;
            checkMask = ~0x7FF;
            } else if ((c & 0xF8) == 0xF0) {
            remaining = 3;
            c = c & 0x07;
            checkMask = ~0xFFFF;
            } else if ((c & 0xFC) == 0xF8) {
            remaining = 4;
            c = c & 0x03;
            checkMask = ~0x1FFFFF;
            } else if ((c & 0xFE) == 0xFC) {
            remaining = 5;
            c = c & 0x01;
            checkMask = ~0x3FFFFFF;
            } else {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            do {
                int l = data[pos++];
                if ((l & 0xC0) != 0x80) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                c = (c << 6) | (l & 0x3F);
            } while (--remaining != 0);
            if ((c & checkMask) == 0) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        }
        if (c != ';') {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        // Only readPos needs storing, because the writes above advanced writePos in place.
        readPos = pos;
    }

    /**
     * Decodes text from readPos up to endChar, which is consumed but not returned. Entities are
     * expanded through appendQuotedChar, and single-backslash u escapes through appendEscapedHex.
     * It is used with '"' for quoted attribute values and with '<' for element text. Before each
     * helper call the local cursors are stored to readPos and writePos, and they are reloaded
     * afterwards because the helpers work on those fields. Only a literal endChar ends the value,
     * so a decoded &quot; or &lt; never does. Input that ends before endChar is rejected.
     */
    String convertAttributeValue(char endChar) throws MarshallingException {
        int pos = readPos;
        final int end = readEnd;
        final byte[] data = bytes;
        final char[] out = buf;
        final int start = writePos;
        int outPos = start;
        // Length of the current run of backslashes, capped at two. It decides how the run is
        // copied once a different character ends it.
        int slashCnt = 0;
        while ( true )
        {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            int c = data[pos++];
            if ((c & 0x80) != 0) {
                /* !!! This code is duplicated below (in convertAttributeValueloop) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                    remaining = 1;
                    c = c & 0x1F;
                    checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                    remaining = 2;
                    c = c & 0x0F;
                    checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                    remaining = 3;
                    c = c & 0x07;
                    checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                    remaining = 4;
                    c = c & 0x03;
                    checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                    remaining = 5;
                    c = c & 0x01;
                    checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
            if (c == '\\') {
                slashCnt = 1;
                while ( true ) {
                    if (pos == end) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    // Collect the rest of the backslash run.
                    c = data[pos++];
                    if ((c & 0x80) != 0) {
                        /* !!! This code is duplicated above (in convertAttributeValueloop) */
                        int remaining, checkMask;
                        if ((c & 0xE0) == 0xC0) {
                            remaining = 1;
                            c = c & 0x1F;
                            checkMask = ~0x7F;
                        } else if ((c & 0xF0) == 0xE0) {
                            remaining = 2;
                            c = c & 0x0F;
                            checkMask = ~0x7FF;
                        } else if ((c & 0xF8) == 0xF0) {
                            remaining = 3;
                            c = c & 0x07;
                            checkMask = ~0xFFFF;
                        } else if ((c & 0xFC) == 0xF8) {
                            remaining = 4;
                            c = c & 0x03;
                            checkMask = ~0x1FFFFF;
                        } else if ((c & 0xFE) == 0xFC) {
                            remaining = 5;
                            c = c & 0x01;
                            checkMask = ~0x3FFFFFF;
                        } else {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                        do {
                            int l = data[pos++];
                            if ((l & 0xC0) != 0x80) {
                                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                            }
                            c = (c << 6) | (l & 0x3F);
                        } while (--remaining != 0);
                        if ((c & checkMask) == 0) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                    }
                    // The run ends at the first character that is not a backslash, which is now in
                    // c.
                    if (c != '\\') {
                        break;
                    }
                    // The first two backslashes are only counted. Each further one is written at
                    // once, so the count never exceeds two.
                    if (slashCnt != 2) {
                        slashCnt++;
                    } else {
                        out[outPos++] = '\\';
                    }
                }
                if (c == 'u') {
                    // Exactly one backslash means a real escape.
                    if (slashCnt == 1) {
                        readPos = pos;
                        writePos = outPos;
                        // appendEscapedHex reads the four digits from readPos and writes at
                        // writePos, so the locals are handed over and then reloaded.
                        appendEscapedHex();
                        pos = readPos;
                        outPos = writePos;
                        continue;
                    }
                    // Two counted backslashes before 'u' collapse to one, turning an escaped
                    // escape back into literal text.
                    out[outPos++] = '\\';
                    out[outPos++] = 'u';
                } else {
                    // Any other character: write back every counted backslash, then handle the
                    // character itself normally.
                    while (slashCnt != 0) {
                        out[outPos++] = '\\';
                        slashCnt--;
                    }
                    // A backslash before '&' is copied literally, and the entity is still
                    // expanded.
                    if (c == '&') {
                        readPos = pos;
                        writePos = outPos;
                        appendQuotedChar();
                        pos = readPos;
                        outPos = writePos;
                        continue;
                    }
                    // A backslash does not escape the terminator, so a\" ends the value, leaving
                    // the text a\ .
                    if (c != endChar) {
                        // A plain character after the run is copied as usual.
                        if (c < 0x10000) {
                            out[outPos++] = (char)c;
                        } else {
                            c = c - 0x10000;
                            out[outPos++] = (char)(0xD800 + (c >>> 10));
                            out[outPos++] = (char)(0xDC00 + (c & 0x3FF));
                        }
                        continue;
                    }
                    break;
                }
            } else if (c == '&') {
                // Same cursor handoff as for the escape, here to decode an entity.
                readPos = pos;
                writePos = outPos;
                appendQuotedChar();
                pos = readPos;
                outPos = writePos;
            } else if (c == endChar) {
                // The terminator is consumed but not copied.
                break;
            } else if (c < 0x10000) {
                out[outPos++] = (char)c;
            } else {
                c = c - 0x10000;
                out[outPos++] = (char)(0xD800 + (c >>> 10));
                out[outPos++] = (char)(0xDC00 + (c & 0x3FF));
            }
        }
        // Commit both cursors; readPos now sits just past endChar.
        readPos = pos;
        writePos = outPos;
        return new String(buf, start, outPos - start);
    }

    /**
     * Skips whitespace, requires an opening double quote and returns the decoded text up to the
     * closing double quote, leaving readPos just past it.
     */
    String readAttributeValue() throws MarshallingException {
        int pos = readPos;
        final int end = readEnd;
        final byte[] data = bytes;
        int c;
        do {
            if (pos == end) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        c = data[pos++];
            if ((c & 0x80) != 0) {
            /* !!! This code is duplicated above (in readTag) */
                int remaining, checkMask;
                if ((c & 0xE0) == 0xC0) {
                remaining = 1;
                c = c & 0x1F;
                checkMask = ~0x7F;
                } else if ((c & 0xF0) == 0xE0) {
                remaining = 2;
                c = c & 0x0F;
                checkMask = ~0x7FF;
                } else if ((c & 0xF8) == 0xF0) {
                remaining = 3;
                c = c & 0x07;
                checkMask = ~0xFFFF;
                } else if ((c & 0xFC) == 0xF8) {
                remaining = 4;
                c = c & 0x03;
                checkMask = ~0x1FFFFF;
                } else if ((c & 0xFE) == 0xFC) {
                remaining = 5;
                c = c & 0x01;
                checkMask = ~0x3FFFFFF;
                } else {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
                do {
                    int l = data[pos++];
                    if ((l & 0xC0) != 0x80) {
                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                    }
                    c = (c << 6) | (l & 0x3F);
                } while (--remaining != 0);
                if ((c & checkMask) == 0) {
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                }
            }
        } while (c == ' ' || c == '\t' || c == '\r' || c == '\n');
        // Only double quotes delimit values, so single-quoted values are rejected.
        if (c != '"') {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        // readPos now sits after the opening quote, where convertAttributeValue starts.
        readPos = pos;
        return convertAttributeValue('"');
    }

    /**
     * Reads an element's text content up to the next '<', or returns null when the element was
     * self-closing, as in <name/>. Setting foundStartOfTag tells the following readTag that the
     * '<' is already consumed, so readTag must be the next call.
     */
    String readEntityValue() throws MarshallingException {
        // A self-closing element has no text and no end tag to search for; readTag will consume
        // the pending '>'.
        if (foundClosingTag) {
            return null;
        }
        String result = convertAttributeValue('<');
        // The '<' that ended the text was consumed by convertAttributeValue.
        foundStartOfTag = true;
        return result;
    }

    /**
     * Requires the document to open with the XML declaration <?xml ...?>. Its attributes are read
     * and discarded, and the next readTag must report the declaration's end.
     */
    void demarshalHeader() throws MarshallingException {
        String tag = readTag();
        // Only the declaration is accepted as the first tag. A plain <xml> element fails the
        // isHeader check.
        if (tag != null && tag.equals("xml")) {
            if (!isHeader) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            // Declaration attributes such as version and encoding are read and ignored; the bytes
            // are decoded as UTF-8 in every case.
            for (String attr = readAttributeName(); attr != null; attr = readAttributeName()) {
                readAttributeValue();
            }
            // Consumes the '>' after '?'. A declaration closed by '>' alone fails here or earlier.
            tag = readTag();
            if (!isEnd) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            return;
        }
        // Also reached when the input is empty or its first tag is not xml.
        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
    }

    /**
     * Resolves a qualified element name such as p:Item to an EClass. The prefix p is looked up in
     * factories, which come from the root's xmlns declarations, and otherwise used as a namespace
     * URI in the global registry; Item is then looked up in that package. The class found is
     * passed through ItemUtil.getTargetClassIfFacade, and that result is returned. An unprefixed
     * name, an unknown prefix or an unknown class name is rejected.
     */
    EClass getType(String qual) throws MarshallingException {
        int idx = qual.indexOf(':');
        if (idx == -1) {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        String nsPrefix = qual.substring(0, idx);
        String type = qual.substring(idx + 1);

        EFactory factory = factories.get(nsPrefix);
        if (factory == null) {
            // A registry result found here is not added to factories, so the registry is consulted
            // again on each use.
            factory = EPackage.Registry.INSTANCE.getEFactory(nsPrefix);
            if (factory == null) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
        }
        // The classifier is cast to EClass, so the name must denote a class.
        EClass cls = (EClass)factory.getEPackage().getEClassifier(type);
        if (cls == null) {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, qual + " " + type + " " + factory.getEPackage());
        }
        cls = ItemUtil.getTargetClassIfFacade(cls);
        return cls;
    }

    /**
     * Instantiates the resolved class through its own package's factory. That can differ from the
     * factory that resolved the prefix when ItemUtil substituted the class.
     */
    EObject createType(String qual) throws MarshallingException {
        EClass cls = getType(qual);
        return cls.getEPackage().getEFactoryInstance().create(cls);
    }

    /**
     * Finds the feature of cls named by an element or attribute name. An exact feature name wins.
     * Otherwise the name must be prefixed, and the part after ':' is matched against each
     * feature's extended-metadata name annotation, inherited features included. For example,
     * p:label matches a feature annotated with the name label; plain feature names are not
     * compared in this second pass. If nothing matches, it throws.
     */
    EStructuralFeature getFeature(EClass cls, String featureName) throws MarshallingException {
        EStructuralFeature feature = cls.getEStructuralFeature(featureName);
        if (feature != null) {
           return feature;
        }
        int idx = featureName.indexOf(':');
        if (idx == -1) {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        String name = featureName.substring(idx + 1);
        for (EStructuralFeature eFeature : cls.getEAllStructuralFeatures()) {
            // Features without any annotation are skipped before the annotation lookup.
            if (eFeature.getEAnnotations().size() > 0) {
                String nameAnnotationValue = MarshallerUtil.getAnnotation(eFeature, EXTENDED_METADATA_ANNOTATION, NAME_ANNOTATION_KEY);
                if (name.equals(nameAnnotationValue)) {
                    return eFeature;
                }
              }
        }
        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
    }

    /**
     * Reads the current element's text and converts it to the attribute's instance class, checked
     * in the order below. Number parse errors surface as NumberFormatException rather than
     * MarshallingException; only Date parse failures are wrapped. Timestamp text is epoch
     * milliseconds. A self-closing element gives a null string, which a String attribute returns
     * as null. Any class not listed is rejected.
     */
    Object demarshalAttribute(EAttribute attr) throws MarshallingException {
        String str = readEntityValue();
        EDataType attrType = attr.getEAttributeType();
        Class<?> target = attrType.getInstanceClass();
        // Each supported class is compared by identity in turn, and primitive and boxed forms are
        // both handled.
        if (target == UUID.class) {
            return UUID.valueOf(str);
        }
        if (target == int.class) {
            return Integer.parseInt(str);
        }
        if ( target == String.class ) {
            return str;
        }
        if ( target == boolean.class) {
            return Boolean.valueOf(str);
        }
        if ( target == long.class) {
            return Long.parseLong(str);
        }
        if (target == Timestamp.class) {
            return new Timestamp(Long.parseLong(str));
        }
        // Enum-like values are converted from their literal by the owning package's factory.
        if (Enumerator.class.isAssignableFrom(target)) {

            return attrType.getEPackage().getEFactoryInstance().createFromString(attrType, str);
        }
        if ( target ==  BigDecimal.class) {
            return new BigDecimal(str);
        }
        // Only the first SafeSimpleDataFormat pattern is tried, and a parse failure is wrapped
        // with its message.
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
        // char is read as a decimal code, so 65 gives 'A'.
        if (target == char.class) {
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
        // Any other instance class is rejected, with its name in the message.
        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, "Cannot handle attribute type " + target.toString());
    }

    /**
     * Parses the root element and everything under it, then returns the root. The root's start tag
     * must begin with xmlns:prefix declarations, each mapping a prefix to an EFactory. xmlns:xsi
     * must follow every declaration the root's type needs, because reaching it creates the root
     * object. Each child element then names a feature of the current object: attributes take the
     * element text, non-containment references become handles, and containment references create a
     * child that stays current until its end tag pops objectStack. After the root's end tag only
     * whitespace may remain.
     */
    EObject demarshalObject() throws MarshallingException {
        String tag = readTag();
        if (tag == null) {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        // A second XML declaration is rejected.
        if (isHeader) {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        // An end tag where the root should start is rejected.
        if (isEnd) {
            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
        }
        String attr = readAttributeName();
        while (attr != null) {
            // Until xmlns:xsi, every root attribute must be a namespace declaration.
            if (!attr.startsWith("xmlns:")) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            // xmlns:xsi ends the declarations. Its URI is ignored, and the root object is created
            // from the tag name using the prefixes declared so far.
            if (attr.equals("xmlns:xsi")) {
                readAttributeValue();
                EObject obj = createType(tag);
                // Any remaining root attributes are handled at the bottom of the outer loop.
                attr = readAttributeName();
                EClass cls = obj.eClass();
                // Each pass either applies one attribute of the current object's start tag (attr
                // not null) or, through the inner loop, reads the next child element or end tag.
                while (true) {
                    while (attr == null) {
                        // Either a child element naming a feature of cls, or the end tag of the
                        // current object.
                        tag = readTag();
                        if (!isEnd) {
                            EStructuralFeature feature = getFeature(cls, tag);
                            if (feature instanceof EAttribute) {
                                EAttribute attribute = (EAttribute)feature;
                                boolean isNull = false;
                                // On an attribute element, xsi:nil="true" marks a null value and
                                // any other value for it is rejected. Other attributes are read
                                // and ignored.
                                attr = readAttributeName();
                                while (true) {
                                    if (attr != null) {
                                        String value = readAttributeValue();
                                        if (attr.equals("xsi:nil")) {
                                            if (!value.equals("true")) {
                                                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                                            }
                                            isNull = true;
                                        }
                                        attr = readAttributeName();
                                        continue;
                                    }
                                    Object value;
                                    if (isNull) {
                                        value = null;
                                    } else {
                                        // Reads the text up to the next '<'; the end-tag check
                                        // below then consumes </name>.
                                        value = demarshalAttribute(attribute);
                                    }
                                    // Each repeated element appends one value in document order,
                                    // through addUnique, which skips the list's uniqueness check.
                                    // A map-typed feature receives the value as a Map.Entry.
                                    if (attribute.isMany()) {
                                        Object list = obj.eGet(attribute);
                                        if (list instanceof EcoreEMap) {
                                            ((EcoreEMap)list).addUnique((Map.Entry)value);
                                        } else {
                                            ((AbstractEList)list).addUnique(value);
                                        }
                                    } else {
                                        obj.eSet(attribute, value);
                                    }
                                    // The element must end right after its value, so child tags
                                    // inside an attribute element are rejected.
                                    tag = readTag();
                                    if (!isEnd) {
                                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                                    }
                                    // Cleared so that the inner loop reads the next element.
                                    attr = null;
                                    break;
                                }
                            } else {
                                // Any feature that is not an EAttribute is treated as a reference.
                                EReference ref = (EReference)feature;
                                attr = readAttributeName();
                                UUID itemId = null, stateId = null;
                                String type = null;
                                boolean isNull = false;
                                boolean isHandle;
                                // For a containment, only xsi:type and xsi:nil are consumed here.
                                // The first other attribute stops the scan and stays in attr; when
                                // the value is not nil, it is applied as a start-tag attribute to
                                // the new child once that child becomes current.
                                if (MarshallerUtil.shouldConsiderAsContainment(ref)) {
                                    isHandle = false;
                                    while (attr != null) {
                                        if (attr.equals("xsi:type")) {
                                            type = readAttributeValue();
                                        } else if (attr.equals("xsi:nil")) {
                                            String val = readAttributeValue();
                                            if (!val.equals("true")) {
                                                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                                            }
                                            isNull = true;
                                        } else {
                                            break;
                                        }
                                        attr = readAttributeName();
                                    }
                                } else {
                                    // A non-containment reference is read as a handle, and only
                                    // itemId, stateId, xsi:type and xsi:nil are allowed on it.
                                    isHandle = true;
                                    while (attr != null) {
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
                                        attr = readAttributeName();
                                    }
                                }
                                Object value;
                                boolean doPush = false;
                                // A nil reference must be an empty element, and any itemId,
                                // stateId or type read for it is dropped.
                                if (isNull) {
                                    value = null;
                                    tag = readTag();
                                    if (!isEnd) {
                                        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                                    }
                                } else {
                                    // xsi:type picks a subtype. Without it, the reference's
                                    // declared type is used after the two ItemUtil adjustments.
                                    if (type != null) {
                                        value = createType(type);
                                    } else {
                                        EClass tcls = ref.getEReferenceType();
                                        tcls = ItemUtil.getTargetClassIfFacade(tcls);
                                        tcls = ItemUtil.getGeneralizedHelperClass(tcls, ref);
                                        EPackage pkg = tcls.getEPackage();
                                        value = pkg.getEFactoryInstance().create(tcls);
                                    }
                                    // A handle is a leaf: its element must end at once, as in <ref
                                    // itemId="..."/>.
                                    if (isHandle) {
                                        // The created value is cast to ItemHandle, so the
                                        // reference type or xsi:type must produce an item handle.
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
                                        // A contained object may have children, so it becomes
                                        // current after being stored on its parent.
                                        doPush = true;
                                    }
                                }
                                // The value, possibly null, is stored on the parent before any
                                // descent.
                                if (ref.isMany()) {
                                    Object list = obj.eGet(ref);
                                    if (list instanceof EcoreEMap) {
                                        ((EcoreEMap)list).addUnique((Map.Entry)value);
                                    } else {
                                        ((AbstractEList)list).addUnique(value);
                                    }
                                } else {
                                    obj.eSet(ref, value);
                                }
                                // Descend: the parent is saved so that the child's end tag can
                                // restore it.
                                if (doPush) {
                                    objectStack.add(obj);
                                    obj = (EObject)value;
                                    cls = obj.eClass();
                                }
                            }
                        } else {
                            // End tag of the current object. At the root, nothing but whitespace
                            // may follow, and then the root is returned.
                            if (objectStack.isEmpty()) {
                                if (readTag() != null) {
                                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                                }
                                return obj;
                            }
                            // End of a contained child: resume filling its parent.
                            obj = objectStack.remove(objectStack.size() - 1);
                            cls = obj.eClass();
                        }
                    }
                    // An attribute on the current object's start tag. itemId sets the id; anything
                    // else must be a reference given an empty value, which clears that reference's
                    // list.
                    EStructuralFeature sf = getFeature(cls, attr);
                    if (sf == ITEM_ID_ATTR) {
                        obj.eSet(sf, UUID.valueOf(readAttributeValue()));
                    } else {
                        EReference refFeature = (EReference)sf;
                        List<?> list = (List<?>)obj.eGet(refFeature);
                        list.clear();
                        // The value must be the empty string "".
                        if (readAttributeValue().length() != 0) {
                            throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
                        }
                    }
                    // Keep reading attributes of the same start tag; a null hands control back to
                    // the element loop above.
                    attr = readAttributeName();
                }
            }
            // An xmlns:prefix declaration: the six characters of xmlns: are stripped so the prefix
            // alone becomes the key.
            attr = attr.substring(6);
            // The value is the namespace URI bound to that prefix.
            String uri = readAttributeValue();
            EPackage pkg = EPackage.Registry.INSTANCE.getEPackage(uri);
            // For an unregistered URI, tolerance maps three known short URIs to fixed package
            // names.
            if (pkg == null && isNamespaceToleranceEnabled()) {
            	if ("repository".equals(uri)) {
            		pkg = handleMissingPackage(uri, "com.ibm.team.repository");
            	} else if ("compatibilitypack".equals(uri)) {
            		pkg = handleMissingPackage(uri, "com.ibm.team.compatibilitypack");
            	} else if ("auth".equals(uri)) {
            		pkg = handleMissingPackage(uri, "com.ibm.team.repository.auth");
            	} else {
            		// Any other URI can be redirected by the system property
            		// com.ibm.team.repository.uriCorrection.<uri>, whose value is looked up in the
            		// package registry.
            		String overrideUriString = System.getProperty("com.ibm.team.repository.uriCorrection." + uri); //$NON-NLS-1$
            		if (overrideUriString != null) {
            			pkg = handleMissingPackage(uri, overrideUriString);
            		}
            	}
            }
            // No package even after tolerance, so the document cannot be read.
            if (pkg == null) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL, "Cannot find package " + uri);
            }
            // put returns the earlier factory when a prefix repeats, and a repeated prefix is
            // rejected.
            if (factories.put(attr, pkg.getEFactoryInstance()) != null) {
                throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
            }
            attr = readAttributeName();
        }
        // The root's attributes ended without xmlns:xsi, so no object was created.
        throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);
    }

    /**
     * Entry point: checks the XML declaration, then parses the single root element and returns it.
     * On an instance whose input is already consumed, the header read finds no tag and throws.
     */
    public EObject demarshal() throws MarshallingException {
        demarshalHeader();
        return demarshalObject();
    }

	/**
	 * Reads the system property com.ibm.team.repository.marshal.tolerance on each call. When the
	 * property is set, its boolean value is stored in the static default, so it then applies to
	 * every instance, even after the property is removed. If the property has never been set,
	 * tolerance is enabled.
	 */
	private boolean isNamespaceToleranceEnabled() {
		String property = System.getProperty("com.ibm.team.repository.marshal.tolerance");
		if (property != null) {
			isNamespaceToleranceEnabled = Boolean.parseBoolean(property);
		}
		return isNamespaceToleranceEnabled;
	}

	/**
	 * Resolves an unregistered namespace URI to the package registered under packageName. The
	 * first time a given packageName is needed, an error naming both is logged;
	 * corruptedNamespaces is shared by all instances, so each target is logged once. When the
	 * package exists, it is also registered globally under the unrecognised URI, so later parses
	 * find it directly without tolerance. Returns null when packageName is not registered either.
	 */
	private EPackage handleMissingPackage(String corruptName, String packageName) {
    	if (!corruptedNamespaces.contains(packageName)) {
    		corruptedNamespaces.add(packageName);
    		String message = NLS.bind(Messages.getServerString("WebServicesSAXXMLHandler.CorruptPackageName"), corruptName, new Object[] { packageName });
    		_logger.error(message);
    	}

        // Looked up on every call, even when the log entry is skipped.
        EPackage p = EPackage.Registry.INSTANCE.getEPackage(packageName);
        if (p != null) {
        	EPackage.Registry.INSTANCE.put(corruptName, p);
        }
        return p;
	}

}
