package com.ibm.team.jfs.app.http.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One content coding from an Accept-Encoding header, with its optional q-value.
 */
public class EncodingRange extends ContentRange {
  /**
   * The default encoding, used when no type is given.
   */
  public static final String DEFAULT_ENCODING = "identity";

  /**
   * Constructs an <code>EncodingRange</code> instance from an encoding type and
   * optional q-value.
   *
   * @param type
   *          the encoding type (e.g., `gzip`, `deflate`, etc.). If `null` or
   *          empty `DEFAULT_ENCODING` is assumed.
   * @param qValue
   *          the q-value associated with this type of encoding or `null` if
   *          none.
   */
  public EncodingRange(String type, Float qValue) {
    // null or "" becomes "identity", e.g. new EncodingRange(null, 0.5f) has type "identity".
    super((type != null && type.length() != 0 ? type : DEFAULT_ENCODING), qValue);
  }

  /**
   * @inheritDoc
   */
  @Override
  public String getType() {
    return super.getType();
  }

  /**
   * Accepts a value of a `Accept-Encoding` header and creates a list of valid
   * content codings (encoding types). The first item in the resulting array is
   * always the coding with the highest q-value. In case of more than one coding
   * having the same q-value, the above ordering is random.
   *
   * @param acceptEncoding
   *          the value of a "Accept-Encoding" header to be parsed.
   * @return a list of content codings sorted by the descreasing order of their
   *         q-value.
   */
  public static EncodingRange[] parse(final String acceptEncoding) {
    // Inner class that implements the RangeParseCallback with the coding header
    // specific specifications
    RangeParseCallback cb = new RangeParseCallback() {

      @Override
      public ContentRange rangeParsed(
          String type,
          HashMap<String,
          String[]> parameters,
          Float qValue,
          HashMap<String, String[]> extensions) {

        return new EncodingRange(type, qValue);
      }

      @Override
      public void preSort(ArrayList<ContentRange> rangeList) {
        boolean identityFound = false;

        for (ContentRange range : rangeList) {
          // "*" must match exactly while "identity" matches ignoring case; either one means no
          // identity entry is added.
          if (range._type.equals("*") || range._type.equalsIgnoreCase("identity")) {
            // No need to add the identity type
            identityFound = true;
            break;
          }
        }
        if (!identityFound) {
          // Add the identity type without a q-value
          rangeList.add(new EncodingRange("identity", null));
        }
      }

      @Override
      public void postSort(ArrayList<ContentRange> range) {
      }
    };

    ContentRange range[] = ContentRange.parse(acceptEncoding, cb);
    // ContentRange.parse returns ContentRange[]; the copy works because rangeParsed and preSort
    // only ever create EncodingRange.
    EncodingRange newRange[] = (EncodingRange[]) Array.newInstance(EncodingRange.class, range.length);
    System.arraycopy(range, 0, newRange, 0, range.length);

    return newRange;
  }
}
// vim:sw=2:ai
