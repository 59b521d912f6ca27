/*
 * Sets up CKEditor once when the class loads and builds the base Config each editor starts from.
 * The static initializer registers CKEditorBridge as the ckeBridge plugin, makes the environment
 * always report as compatible, gives the skin a chameleon hook that returns an empty string, and
 * turns off automatic inline editors. createConfig lists ckeBridge among the plugins, so feature
 * callbacks run for every editor built from it. _load is the template step that hands control to
 * the subclass's _postLoad.
 */
package com.ibm.team.workitem.web.richtext.editor.view;

import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.Config;
import com.fenmevo.stubs.Env;
import com.fenmevo.stubs.Skin;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ICallable;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.richtext.editor.plugins.CKEditorBridge;

public abstract class CkEditorProxy extends DojoObject {
	
	@Stub
	private static class StaticInitializer {
		/**
		 * The inline form wraps the callback and invokes it at once, so the setup body runs when
		 * the static field below is initialized.
		 */
		@Inline(value="(${initializer})()")
		public static native Void initialize(ICallable<Void, RuntimeException> initializer);
	}

	public static final String CKE_TOOLBAR_EDIT = "Edit";
	public static final String CKE_TOOLBAR_FORMAT = "Format";

	private static final String CKE_BRIDGE = "ckeBridge";
	
	private static final Void _initializer = StaticInitializer.initialize(new ICallable<Void, RuntimeException>() {
		@Override
		public Void call() throws RuntimeException {
			CkEditor.plugins.add(CKE_BRIDGE, new CKEditorBridge());
			CkEditor.env.isCompatible = new Env.ICompatibleFunction() {
				@Override
				public boolean invoke() {
					return true;
				}
			};
			CkEditor.skin.chameleon = new Skin.ISkinCallback() {
				@Override
				public String chameleon(CkEditor editor, String element) {
					return "";
				}
			};
			CkEditor.disableAutoInline = true;
			
			return null;
		}
	});

	@Overload
	public static Config createConfig() {
		// Passes the JavaScript undefined value, meaning no EditorConfig, so forceEnterMode and
		// toolbar removal keep their defaults.
		return CkEditorProxy.createConfig((RichTextEditor.EditorConfig) JSConstants.VOID);
	}

	public static Config createConfig(RichTextEditor.EditorConfig config) {
		Config ret = new Config();
		
		ret.customConfig = "";
		
		ret.toolbar = new Config.Toolbar[] { 
			new Config.Toolbar(CKE_TOOLBAR_EDIT, new String[] {"Undo", "Redo"}),
			new Config.Toolbar(CKE_TOOLBAR_FORMAT, new String[] {"Bold", "Italic"})
		};
		
		ret.uiColor = "#ABD6FF";
		
		// ckeBridge must stay in this list; it is the name registered above, and without it no
		// feature gets init or afterInit.
		ret.plugins = "basicstyles,clipboard,enterkey,fakeobjects,floatingspace,htmlwriter,toolbar,undo,wysiwygarea,ckeBridge";
		ret.enterMode = CkEditor.ENTER_BR;
		if (config != null) {
			ret.forceEnterMode = config.forceEnterMode;
		}
		ret.autoParagraph = false;
		ret.fillEmptyBlocks = false;
		ret.disableNativeSpellChecker = false;
		ret.tabSpaces = 4;
		ret.floatSpacePinnedOffsetY = 79;
		ret.baseFloatZIndex = 1000;
		
		// HIDDEN removes the toolbar plugin loaded by the list above; INLINE and DEFAULT keep it.
		if (config != null && config.toolbar == RichTextEditor.ToolbarProperty.HIDDEN) {
			ret.removePlugins = "toolbar";
		}
		
		return ret;
	}
	
	protected void _load() {
		this._postLoad();
	}
	
	protected abstract void _postLoad();
}
