/*
 * Gives each editor command a toolbar icon. addIcon turns the command name into a CSS class name
 * and fetches a sprite image under that class through a private CSSSpriteImage subclass, which
 * reports the stored name as its class.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.CSSSpriteImage;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class CkEditorUI extends DojoObject {

    private static JSSet _commands = new JSSet();
    
    public static void addIcon(String command, ImageSource image) {
        if (!_commands.contains(command)) {
            new CKEditorButtonSprite(_getClassName(command), image).fetch();
        }
    }
    
    private static String _getClassName(String command) {
        // For example "workitem.addLink" is lowercased to "workitem.addlink" and escaped to give
        // cke_button__workitem\.addlink_icon.
        return "cke_button__" + _escape(command.toLowerCase()) + "_icon";
    }
    
    private static String _escape(String className) {
        // $1 puts back each matched character after a backslash; letters, digits, underscore and
        // hyphen are left as they are.
        return JSStrings.replace(className, new JSRegExp("([^_a-zA-Z0-9\\-])", "g"), "\\$1");
    }
    
    private static class CKEditorButtonSprite extends CSSSpriteImage {
        
        private String _className;
        
        public CKEditorButtonSprite (String className, ImageSource img) {
            super(img);
            _className = className;
        }
        
        public String getCSSClassName () {
            return _className;
        }
    }

}
