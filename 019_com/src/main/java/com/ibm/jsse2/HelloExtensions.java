/*
 * Holds the extensions block of a TLS handshake message, either parsed from a received ByteBuffer
 * or built up for sending. On the receiving side the parsing constructor stores each accepted
 * extension body in extensionData, keyed by SSLExtension. produce() then runs each extension's
 * load consumer or absence handler, and negotiate() runs its negotiation stage or absence handler.
 * On the sending side the one-argument constructor starts empty, fill() and refresh() ask
 * extensions to produce their bodies, and getEncodedLength() and write() serialize the result.
 * totalLength must stay in step with extensionData, so only fill() and refresh() may add entries
 * for sending.
 */
package com.ibm.jsse2;

import com.ibm.misc.HexDumpEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class HelloExtensions
{
  /**
   * Passed unchanged to every extension callback and used to look up the current handshake type.
   */
  private final HandshakeType.ConnectionContext context;
  /**
   * Bodies keyed by wire id, including ones no SSLExtension accepted; it is allocated only if
   * SSLLogger.isOn at construction and is used only for logging and toString.
   */
  private final Map<Integer, byte []> rawData;
  /**
   * LinkedHashMap keeps insertion order, which toString follows; write() does not use this order.
   */
  private Map<SSLExtension, byte[]> extensionData;
  /**
   * Counts the 2-byte list length field plus 4 bytes per extension (2-byte id and 2-byte length)
   * plus each body's length.
   */
  private int totalLength;
  /**
   * Text fragments for log messages and toString, indexed by fixed positions throughout the class.
   */
  private static final String[] messages;
  
  // Decodes the message table from two length-prefixed encoded blocks
  static
  {
    String[] s = new String[26];
    int index = 0;
    String text = "";
    int length = text.length();
    int charArraySize = 24;
    int position = -1;
    int n = 27;
    boolean lastBlock = false;
    while (true)
    {
      position++;
      char[] chars = text.substring(position, position + charArraySize).toCharArray();
      int i = 0;
      do
      {
        int mask;
        switch (i % 7)
        {
        case 0: 
          mask = 34;
          break;
        case 1: 
          mask = 37;
          break;
        case 2: 
          mask = 75;
          break;
        case 3: 
          mask = 35;
          break;
        case 4: 
          mask = 115;
          break;
        case 5: 
          mask = 75;
          break;
        default: 
          mask = 86;
        }
        // Each char is XORed with n combined with a mask picked by its position mod 7; n differs
        // per block, and the char after each chunk gives the next chunk's length.
        chars[i] = ((char)(chars[i] ^ (n ^ mask)));
        i++;
      }
      while (i < chars.length);
      s[(index++)] = new String(chars).intern();
      if ((position += charArraySize) < length)
      {
        charArraySize = text.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      text = "";
      length = text.length();
      charArraySize = 39;
      position = -1;
      n = 11;
      lastBlock = true;
    }
    messages = s;
  }
  
  HelloExtensions(HandshakeType.ConnectionContext paramConnectionContext)
  {
    extensionData = new LinkedHashMap();
    rawData = (SSLLogger.isOn ? new LinkedHashMap() : null);
    context = paramConnectionContext;
    // Starts at 2 so the list length field is counted before any extension is added.
    totalLength = 2;
  }
  
  HelloExtensions(HandshakeType.ConnectionContext paramConnectionContext, ByteBuffer paramByteBuffer, SSLExtension[] paramArrayOfSSLExtension)
    throws IOException
  {
    extensionData = new LinkedHashMap();
    rawData = (SSLLogger.isOn ? new LinkedHashMap() : null);
    context = paramConnectionContext;
    // The block begins with a 2-byte total length; the loop consumes id, length and body until
    // this count reaches zero.
    int remaining = BufferReader.readUnsignedShort(paramByteBuffer);
    totalLength = remaining + 2;
    int extLen;
    for (; remaining > 0; remaining -= extLen + 4)
    {
      int extId = BufferReader.readUnsignedShort(paramByteBuffer);
      extLen = BufferReader.readUnsignedShort(paramByteBuffer);
      // Rejects a declared body longer than what is left in the buffer, before any bytes are read.
      if (extLen > paramByteBuffer.remaining()) {
        throw paramConnectionContext.handler.alerts.fatal(AlertType.ILLEGAL_PARAMETER, messages[17] + extId + messages[12]);
      }
      boolean loadable = true;
      HandshakeType handshakeType = paramConnectionContext.getHandshakeType();
      // Only ids known to SSLExtension but not defined for this handshake type are checked here;
      // unknown ids pass through and are later stored raw or skipped.
      if ((SSLExtension.isKnown(extId)) && (SSLExtension.find(handshakeType, extId) == null))
      {
        if ((extId == SSLExtension.CH_SUPPORTED_GROUPS.id) && (handshakeType == HandshakeType.SERVER_HELLO))
        {
          // supported_groups in a ServerHello is tolerated but not loaded
          loadable = false;
          if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
            SSLLogger.warning(messages[23]);
          }
        }
        else
        {
          // In a ServerHello such an extension is fatal; for other handshake types it is silently
          // left unloaded.
          if (handshakeType == HandshakeType.SERVER_HELLO) {
            throw paramConnectionContext.handler.alerts.fatal(AlertType.UNSUPPORTED_EXTENSION, messages[7] + extId + messages[15] + handshakeType.name);
          }
          loadable = false;
        }
      }
      boolean consumed = false;
      if (loadable) {
        // Takes the first extension in the caller's list that has this id and a load consumer; an
        // entry with a null onLoadConsumer does not match, so its bytes fall through to the raw or
        // skip path.
        for (SSLExtension localSSLExtension : paramArrayOfSSLExtension) {
          if ((localSSLExtension.id == extId) && (localSSLExtension.onLoadConsumer != null))
          {
            if (localSSLExtension.handshakeType != handshakeType) {
              throw paramConnectionContext.handler.alerts.fatal(AlertType.UNSUPPORTED_EXTENSION, messages[3] + extId + messages[20] + handshakeType.name);
            }
            byte[] arrayOfByte = new byte[extLen];
            paramByteBuffer.get(arrayOfByte);
            extensionData.put(localSSLExtension, arrayOfByte);
            if (rawData != null) {
              // rawData shares the same array as extensionData, so both maps see one copy of the
              // body.
              rawData.put(Integer.valueOf(extId), arrayOfByte);
            }
            consumed = true;
            break;
          }
        }
      }
      if (consumed) {
        continue;
      }
      if (rawData != null)
      {
        byte[] arrayOfByte = new byte[extLen];
        paramByteBuffer.get(arrayOfByte);
        rawData.put(Integer.valueOf(extId), arrayOfByte);
        if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
          SSLLogger.fine(messages[5], formatRaw(extId, arrayOfByte));
        }
        continue;
      }
      // Without logging, unaccepted bodies are skipped by moving the position past them, keeping
      // the buffer aligned with the next extension header.
      paramByteBuffer.position(paramByteBuffer.position() + extLen);
    }
  }
  
  byte[] getExtensionData(SSLExtension paramSSLExtension)
  {
    return (byte[])extensionData.get(paramSSLExtension);
  }
  
  void produce(HandshakeContext paramHandshakeContext, SSLExtension[] paramArrayOfSSLExtension)
    throws IOException
  {
    // Extensions are processed in the order of the caller's array, not the order they arrived.
    for (SSLExtension localSSLExtension : paramArrayOfSSLExtension)
    {
      // A session that reports the extension unavailable causes it to be skipped; with no session
      // every extension is considered.
      if ((paramHandshakeContext.session != null) && (!localSSLExtension.isAvailable(paramHandshakeContext.session)))
      {
        if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[10]))) {
          SSLLogger.fine(messages[1] + localSSLExtension.name);
        }
      }
      else if (!extensionData.containsKey(localSSLExtension))
      {
        if (localSSLExtension.onLoadAbsence != null) {
          localSSLExtension.absent(paramHandshakeContext, context);
        } else if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
          SSLLogger.fine(messages[19] + localSSLExtension.name);
        }
      }
      else if (localSSLExtension.onLoadConsumer == null)
      {
        if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
          SSLLogger.warning(messages[6] + localSSLExtension.name);
        }
      }
      else
      {
        // Each consumer gets a fresh buffer over the stored body, so a consumer reading it does
        // not disturb extensionData.
        ByteBuffer localObject1 = ByteBuffer.wrap((byte[])extensionData.get(localSSLExtension));
        try
        {
          localSSLExtension.consume(paramHandshakeContext, context, localObject1);
        }
        catch (IOException localIOException)
        {
          throw wrap(localIOException);
        }
        if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
          SSLLogger.fine(messages[25] + localSSLExtension.name);
        }
      }
    }
  }
  
  void negotiate(HandshakeContext paramHandshakeContext, SSLExtension[] paramArrayOfSSLExtension)
    throws IOException
  {
    for (SSLExtension localSSLExtension : paramArrayOfSSLExtension) {
      // Mirrors produce(): missing extensions go to their absence handler, present ones with a
      // negotiation consumer are negotiated.
      if (!extensionData.containsKey(localSSLExtension))
      {
        if (localSSLExtension.onTradeAbsence != null)
        {
          try
          {
            localSSLExtension.negotiateAbsent(paramHandshakeContext, context);
          }
          catch (IOException localIOException)
          {
            throw wrap(localIOException);
          }
        }
        else if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
          SSLLogger.fine(messages[16] + localSSLExtension.name);
        }
      }
      else if (localSSLExtension.onTradeConsumer == null)
      {
        if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
          SSLLogger.warning(messages[14] + localSSLExtension.name);
        }
      }
      else
      {
        try
        {
          localSSLExtension.negotiate(paramHandshakeContext, context);
        }
        catch (IOException localIOException)
        {
          throw wrap(localIOException);
        }
        if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
          SSLLogger.fine(messages[22] + localSSLExtension.name);
        }
      }
    }
  }
  
  void fill(HandshakeContext paramHandshakeContext, SSLExtension[] paramArrayOfSSLExtension)
    throws IOException
  {
    for (SSLExtension localSSLExtension : paramArrayOfSSLExtension) {
      // Extensions already present are left alone; refresh() is the method that replaces them.
      if (extensionData.containsKey(localSSLExtension))
      {
        if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
          SSLLogger.fine(messages[13] + localSSLExtension.name);
        }
      }
      else if (localSSLExtension.networkProducer == null)
      {
        if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
          SSLLogger.warning(messages[18] + localSSLExtension.name);
        }
      }
      else
      {
        byte[] arrayOfByte = localSSLExtension.produce(paramHandshakeContext, context);
        // A null body means the extension chose not to appear, so nothing is stored and
        // totalLength is unchanged.
        if (arrayOfByte != null)
        {
          extensionData.put(localSSLExtension, arrayOfByte);
          totalLength += arrayOfByte.length + 4;
        }
        else if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2])))
        {
          SSLLogger.fine(messages[4] + localSSLExtension.name);
        }
      }
    }
  }
  
  /**
   * Re-produces each extension even if already present. For example, replacing a 10-byte body with
   * a 6-byte one subtracts 14 and adds 10, a net change of -4 to totalLength.
   */
  void refresh(HandshakeContext paramHandshakeContext, SSLExtension[] paramArrayOfSSLExtension)
    throws IOException
  {
    for (SSLExtension localSSLExtension : paramArrayOfSSLExtension) {
      if (localSSLExtension.networkProducer == null)
      {
        if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2]))) {
          SSLLogger.warning(messages[24] + localSSLExtension.name);
        }
      }
      else
      {
        byte[] arrayOfByte = localSSLExtension.produce(paramHandshakeContext, context);
        if (arrayOfByte != null)
        {
          if (extensionData.containsKey(localSSLExtension))
          {
            // replace() returns the old body so its size, plus its 4 header bytes, can be taken
            // off totalLength.
            byte[] previous = (byte[])extensionData.replace(localSSLExtension, arrayOfByte);
            if (previous != null) {
              totalLength -= previous.length + 4;
            }
          }
          else
          {
            extensionData.put(localSSLExtension, arrayOfByte);
          }
          totalLength += arrayOfByte.length + 4;
        }
        else if ((SSLLogger.isOn) && (SSLLogger.isOn(messages[2])))
        {
          SSLLogger.fine(messages[8] + localSSLExtension.name);
        }
      }
    }
  }
  
  int getEncodedLength()
  {
    // An empty set encodes to nothing at all, not even the 2-byte list length.
    if (extensionData.isEmpty()) {
      return 0;
    }
    return totalLength;
  }
  
  void write(HandshakeOutput paramHandshakeOutput)
    throws IOException
  {
    int i = getEncodedLength();
    if (i == 0) {
      return;
    }
    // Writes the list length without its own 2 bytes. For one 5-byte extension totalLength is 2 +
    // 4 + 5 = 11, so 9 is written.
    paramHandshakeOutput.putUnsignedShort(i - 2);
    // Output order follows SSLExtension.values(), not the order the bodies were stored or
    // produced.
    SSLExtension[] arrayOfSSLExtension = SSLExtension.values();
    for (SSLExtension localSSLExtension : arrayOfSSLExtension)
    {
      byte[] arrayOfByte = (byte[])extensionData.get(localSSLExtension);
      try
      {
        if (arrayOfByte != null)
        {
          paramHandshakeOutput.putUnsignedShort(localSSLExtension.id);
          paramHandshakeOutput.putBytes(arrayOfByte);
        }
      }
      catch (IOException localIOException)
      {
        throw wrap(localIOException);
      }
    }
  }
  
  @Override
  public String toString()
  {
    // Returns a fixed message when neither map holds anything.
    if ((extensionData.isEmpty()) && ((rawData == null) || (rawData.isEmpty()))) {
      return messages[21];
    }
    StringBuilder localStringBuilder = new StringBuilder(512);
    // When rawData exists it is preferred, since it also holds extensions that were not accepted;
    // ids with no SSLExtension for this handshake type are shown as a hex dump.
    if ((rawData != null) && (!rawData.isEmpty()))
    {
      for (Map.Entry localEntry1 : rawData.entrySet())
      {
        SSLExtension localSSLExtension = SSLExtension.find(context.getHandshakeType(), ((Integer)localEntry1.getKey()).intValue());
        if (localStringBuilder.length() != 0) {
          localStringBuilder.append(messages[11]);
        }
        if (localSSLExtension != null) {
          localStringBuilder.append(localSSLExtension.describe(ByteBuffer.wrap((byte[])localEntry1.getValue())));
        } else {
          localStringBuilder.append(formatRaw(((Integer)localEntry1.getKey()).intValue(), (byte[])localEntry1.getValue()));
        }
      }
    }
    else
    {
      for (Map.Entry localEntry2 : extensionData.entrySet())
      {
        if (localStringBuilder.length() != 0) {
          localStringBuilder.append(messages[9]);
        }
        localStringBuilder.append(((SSLExtension)localEntry2.getKey()).describe(ByteBuffer.wrap((byte[])localEntry2.getValue())));
      }
    }
    return localStringBuilder.toString();
  }
  
  /**
   * Formats an id that no SSLExtension describes, filling three MessageFormat arguments: its name
   * from SSLExtension.nameOf, the numeric id and a hex dump of the body laid out by
   * HexUtil.format.
   */
  private static String formatRaw(int paramInt, byte[] paramArrayOfByte)
  {
    String str = SSLExtension.nameOf(paramInt);
    MessageFormat localMessageFormat = new MessageFormat(messages[0], Locale.ENGLISH);
    Object localObject = new HexDumpEncoder();
    localObject = ((HexDumpEncoder)localObject).encodeBuffer(paramArrayOfByte);
    localObject = HexUtil.format((String)localObject);
    return localMessageFormat.format(new Object[] { str, Integer.valueOf(paramInt), localObject });
  }
  
  /**
   * Returns its argument as is, so callers rethrow the original IOException.
   */
  private static IOException wrap(IOException paramIOException)
  {
    return paramIOException;
  }
}
