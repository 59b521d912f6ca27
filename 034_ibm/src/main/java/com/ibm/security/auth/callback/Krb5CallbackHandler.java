/*
 * Prompts on the console for a name, a password and free text, and shows text messages, for a JAAS
 * login. handle() first walks every callback, printing each TextOutputCallback at once and keeping
 * the last NameCallback, PasswordCallback and TextInputCallback it sees. Only after the walk does
 * it prompt, in the order name, password, text. Message labels come from a general
 * PropertyResource, looked up through the four keys the static block builds into encodedStrings.
 */
package com.ibm.security.auth.callback;

import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.util.Password;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class Krb5CallbackHandler
  implements CallbackHandler
{
  /**
   * Four resource keys, filled once by the static block; the message type of a TextOutputCallback
   * picks slot 0, 3, 2 or 1.
   */
  private static final String[] encodedStrings;
  
  @Override
  public void handle(Callback[] callbacks)
    throws IOException, UnsupportedCallbackException
  {
    // A null array asks for nothing, so nothing is read or printed.
    if (callbacks == null) {
      return;
    }
    NameCallback nameCb = null;
    PasswordCallback passwordCb = null;
    TextInputCallback textIpCb = null;
    
    PropertyResource propRes = PropertyResource.getGeneralInstance();
    // A repeated callback type replaces the earlier one, so only the last of each kind gets input.
    // An unsupported callback throws before any prompting, though messages of earlier
    // TextOutputCallbacks have already been printed.
    for (int i = 0; i < callbacks.length; i++) {
      if ((callbacks[i] instanceof NameCallback))
      {
        nameCb = (NameCallback)callbacks[i];
      }
      else if ((callbacks[i] instanceof PasswordCallback))
      {
        passwordCb = (PasswordCallback)callbacks[i];
      }
      else if ((callbacks[i] instanceof TextInputCallback))
      {
        textIpCb = (TextInputCallback)callbacks[i];
      }
      else if ((callbacks[i] instanceof TextOutputCallback))
      {
        String typeResKey = null;
        TextOutputCallback textOutCb = 
          (TextOutputCallback)callbacks[i];
        // 0, 1 and 2 are TextOutputCallback's INFORMATION, WARNING and ERROR; any other value
        // falls to slot 1.
        switch (textOutCb.getMessageType())
        {
        case 0: 
          typeResKey = propRes.getString(encodedStrings[0]);
          break;
        case 1: 
          typeResKey = propRes.getString(encodedStrings[3]);
          break;
        case 2: 
          typeResKey = propRes.getString(encodedStrings[2]);
          break;
        default: 
          typeResKey = propRes.getString(encodedStrings[1]);
        }
        // Two lookups: the first yields another key, and that key gives the label printed before
        // the message.
        String typeStr = propRes.getString(typeResKey);
        
        System.out.println(typeStr + " " + textOutCb.getMessage() + "\n");
        System.out.flush();
      }
      else
      {
        throw new UnsupportedCallbackException(callbacks[i]);
      }
    }
    if (nameCb != null)
    {
      // Prompts go to standard error, while messages go to standard output.
      System.err.print(nameCb.getPrompt());
      System.err.flush();
      // At end of input readLine returns null, and that null is stored as the name.
      nameCb.setName(new BufferedReader(new InputStreamReader(System.in))
        .readLine());
    }
    if (passwordCb != null)
    {
      System.err.print(passwordCb.getPrompt());
      System.err.flush();
      char[] tmpPwd = Password.readPassword(System.in);
      // If no password is read, the callback is left without one.
      if (tmpPwd != null) {
        passwordCb.setPassword(tmpPwd);
      }
    }
    if (textIpCb != null)
    {
      System.err.print(textIpCb.getPrompt());
      System.err.flush();
      textIpCb.setText(new BufferedReader(new InputStreamReader(System.in))
        .readLine());
    }
  }
  
  static
  {
    // The state runs -1, 0, 1, 2 and the passes store into slots 0, 1, 2 and then 3; state 2
    // leaves the loop, so exactly four entries are filled.
    String[] tmp = new String[4];int tmpIndex = 0;
    int state = -1;
    String tmpString = "";
    String[] inConstArray = tmp;
    
    // each entry is stored XOR-masked with a repeating five-value key
    decodeLoop:
    do
    {
      char[] chars = tmpString.toCharArray();int length = chars.length;
      for (int i = 0; i < length; i++)
      {
        int p = i % 5;
        // Key by position mod 5: for index 7, p is 2 and the char is XORed with 3.
        chars[i] = (char) (chars[i] ^ (p == 0 ? 63 : p == 1 ? 105 : p == 2 ? 3 : p == 3 ? 64 : 54));
      }
      String decoded = new String(chars).intern();switch (state)
      {
      case 2: 
        inConstArray[tmpIndex] = decoded;
        break decodeLoop;
      case 0: 
        inConstArray[tmpIndex] = decoded;tmpIndex = 2;
        inConstArray = tmp;
        tmpString = "";state = 1;break;
      case 1: 
        inConstArray[tmpIndex] = decoded;tmpIndex = 3;
        inConstArray = tmp;
        tmpString = "";state = 2;break;
      default: 
        inConstArray[tmpIndex] = decoded;tmpIndex = 1;
        inConstArray = tmp;
        tmpString = "";state = 0;
      }
    } while (true);
    encodedStrings = tmp;
  }
}
