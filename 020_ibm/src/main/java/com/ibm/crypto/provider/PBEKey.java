/*
 * Holds a password-based secret key as bytes. The constructor takes the password from one of three
 * key spec types and rejects any character outside printable ASCII. It then stores each character
 * as one byte, under the algorithm name the caller gives. getEncoded hands out copies. equals and
 * hashCode compare keys by algorithm name, ignoring case, and by key bytes. readObject and
 * finalize manage the key array across serialization and collection. Message, charset, format and
 * field-name texts come from the strings table, which the static initializer builds once.
 */
package com.ibm.crypto.provider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class PBEKey
implements SecretKey
{
  /**
   * Pad values XORed in turn over each character: position ctr uses entry ctr%5.
   */
  private static final int _sPad[] =
  { 77, 85, 116, 118, 8 };

  /**
   * Fills strings one slot at a time. Each pass XORs the current text with _sPad, interns it and
   * stores it at index fp, and the switch moves fp on by one. State 6 writes the eighth slot
   * (index 7) and then publishes the array.
   */
  static
  {
    final int stringCount=8;
    String[] sa = new String[stringCount];
    String[] ss = sa; int fp=0;
    String str = "";
    int state = -1;
     for(;;){
      char[] ca = str.toCharArray();
      for( int ctr = 0, len = ca.length; ctr < len; ctr++) {
        ca[ctr] = (char) (ca[ctr] ^ _sPad[ctr%5]);
      }
      str = new String(ca).intern();
      switch(state) {
        default: ss[fp]=str; ss=sa; fp=1;   str=""; state=0; continue;
        case 0:  ss[fp]=str; ss=sa; fp=2;  str=""; state=1; continue;
        case 1:  ss[fp]=str; ss=sa; fp=3;  str=""; state=2; continue;
        case 2:  ss[fp]=str; ss=sa; fp=4;  str=""; state=3; continue;
        case 3:  ss[fp]=str; ss=sa; fp=5;  str=""; state=4; continue;
        case 4:  ss[fp]=str; ss=sa; fp=6;  str=""; state=5; continue;
        case 5:  ss[fp]=str; ss=sa; fp=7; str=""; state=6; continue;
        case 6:  ss[fp]=str;             strings=sa;         break;
      }  break;
    }
  }
  private byte[] key;
  private String type;

  static final long serialVersionUID = 6550714301310581595L;

  private static final String[] strings;

  public PBEKey(KeySpec ks, String type) throws InvalidKeySpecException
  {
    // Any other spec type is rejected before a password is looked for.
    if (!(ks instanceof PBEKeySpec ||
          ks instanceof PKCS5KeySpec ||
          ks instanceof SecretKeySpec))
      throw new InvalidKeySpecException(strings[6]);

    char[] pwd = null;

    if (ks instanceof PBEKeySpec)
    {
      pwd = ((PBEKeySpec)ks).getPassword();
    }

    if (ks instanceof PKCS5KeySpec)
    {
      pwd = ((PKCS5KeySpec)ks).getPassword();
    }

    // Raw key bytes are decoded as text with the charset named by strings[5], and the platform
    // default charset is used if that one is unsupported.
    if (ks instanceof SecretKeySpec)
    {
      byte[] encodedKey = ((SecretKeySpec)ks).getEncoded();
      String sPwd;
      try
      {
        sPwd = new String(encodedKey,strings[5]);
      }
      catch (UnsupportedEncodingException uee)
      {
        sPwd = new String(encodedKey);
      }
      pwd = sPwd.toCharArray();
    }

    if (pwd == null) throw new InvalidKeySpecException(strings[4]);
    
    // Only characters 0x20 through 0x7e pass, so each fits in 7 bits; a tab (0x09), for example,
    // throws.
    for (int i=0; i<pwd.length; i++) {
      if (pwd[i]<0x20 || pwd[i]>0x7e) {
        throw new InvalidKeySpecException(strings[3]);
      }
    }
	
    // Cut this down to 7 bit ascii
    key = new byte[pwd.length];
    for (int i = 0; i < pwd.length; i++) {
      key[i] = (byte)(pwd[i]&0x7f);
    }
    // Overwrites the password char array once its characters are copied into key.
    Arrays.fill(pwd,' ');
    
    this.type = type;
  }

  @Override
  synchronized public byte[] getEncoded()
  {
    // Returns a copy, so callers cannot change this key's bytes.
    return (byte[])key.clone();
  }

  @Override
  public String getAlgorithm()
  {
    return type;
  }

  @Override
  public String getFormat()
  {
    return strings[7];
  }

  @Override
  public int hashCode()
  {
    int ret=0;
	
    // The index starts at 1, so key[0] adds nothing; for key {5,3,4} the sum is 3*1 + 4*2 = 11.
    for (int i = 1; i < key.length; i++) ret += key[i] * i;
    // Lowercasing keeps hash codes in step with equals, which matches algorithm names ignoring
    // case.
    ret ^= getAlgorithm().toLowerCase().hashCode();

    return ret;
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (!(o instanceof SecretKey)) return false;
    SecretKey that = (SecretKey)o;
    // The names match if they are equal ignoring case, if the other's uppercased name equals
    // strings[2], or if this type is exactly strings[2] and the other's uppercased name starts
    // with it.
    if (!(that.getAlgorithm().equalsIgnoreCase(type)
          || that.getAlgorithm().toUpperCase().equals(strings[2])
          || (type.equals(strings[2])
              && that.getAlgorithm().toUpperCase().startsWith(strings[2])))) return false;
    byte[] thatKey = that.getEncoded();
    boolean ret = MessageDigest.isEqual(this.key, thatKey);
    // Zeroes the other key's encoded copy once the comparison is done.
    Arrays.fill(thatKey,(byte)0);
    return ret;
  }

  private void readObject(ObjectInputStream stream)
  throws IOException,
  ClassNotFoundException
  {
    ObjectInputStream.GetField fields = stream.readFields();
    key = (byte[])(fields.get(strings[0], null));
    // keep a private copy of the deserialized key
    key = (byte[])(key.clone());
    type = (String)(fields.get(strings[1], null));
    // A stream with no type value falls back to strings[2].
    if (type==null) type = strings[2];
  }

  @Override
  protected void finalize()
  {
    if(key!=null)
    {
      Arrays.fill(key, (byte)0x00); // clear key material
      key = null;
    }
  }
}
