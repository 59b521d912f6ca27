/*
 * Sets up syntax colouring for a wiki text editor. The constructor gives each partition type a
 * DefaultDamagerRepairer whose rule-based scanner colours formatting markers, links, images, list
 * items, headings or code blocks. Every colour is created through the ResourceManager passed in,
 * so that manager must be usable when the constructor runs. Paragraph and table partitions share
 * one damager-repairer, and so do bullet and numbered lists. Two package methods can install debug
 * colourers on another reconciler instead.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiPartitionScanner.Partitions;
import com.ibm.team.workitem.common.internal.wiki.transformer.Token;
import com.ibm.team.workitem.common.internal.wiki.transformer.Tokens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public class WikiPresentationReconciler extends PresentationReconciler {

	private final ResourceManager fResources;

	public WikiPresentationReconciler(final ResourceManager resources) {
		
		fResources = resources;
		
		// One instance serves both paragraph and table partitions, so both get the same
		// formatting, link and image rules.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getDefaultScanner());
		setDamager(dr, Partitions.PARAGRAPH.id);
		setDamager(dr, Partitions.TABLE.id);
		setRepairer(dr, Partitions.PARAGRAPH.id);
		setRepairer(dr, Partitions.TABLE.id);
		
		// code partitions are always repaired as a whole
		dr = new DefaultDamagerRepairer(getCodeScanner()) { 
			// Returning the whole partition replaces the default line-based damage region, so an
			// edit anywhere inside a code block recolours all of it, including lines far from the
			// edit.
			@Override
			public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e,
					boolean documentPartitioningChanged) {
				return partition;
			}
		};
		setDamager(dr, Partitions.CODE.id);
		setRepairer(dr, Partitions.CODE.id);

		dr = new DefaultDamagerRepairer(getHeadingsScanner());
		setDamager(dr, Partitions.HEADING.id);
		setRepairer(dr, Partitions.HEADING.id);
		
		// Bullet and numbered list partitions share this scanner, so both recognise both kinds of
		// item marker.
		dr = new DefaultDamagerRepairer(getListsScanner());
		setDamager(dr, Partitions.BULLET_LIST.id);
		setDamager(dr, Partitions.NUMBERED_LIST.id);
		setRepairer(dr, Partitions.BULLET_LIST.id);
		setRepairer(dr, Partitions.NUMBERED_LIST.id);
	}

	/**
	 * RuleBasedScanner tries rules in array order at each offset, so a formatting marker is
	 * matched before a link or image start that begins at the same place.
	 */
	private ITokenScanner getDefaultScanner() {
		RuleBasedScanner scanner= new RuleBasedScanner();
		scanner.setRules(new IRule[] { 
				createFormattingsRule(), createLinkRule(), createImageRule() 
		});
		return scanner;
	}
	
	private ITokenScanner getListsScanner() {
		RuleBasedScanner scanner= new RuleBasedScanner();
		// The line-start item rules come first, so a leading '#' or '*' is claimed as a list
		// marker before the formatting rule sees that character.
		scanner.setRules(new IRule[] { 
				createNumberedItemsRule(), createBulletItemsRule(), createFormattingsRule(), createLinkRule(), createImageRule() 
		});
		return scanner;
	}
	
	private ITokenScanner getCodeScanner() {
		RuleBasedScanner scanner= new RuleBasedScanner();
		scanner.setRules(new IRule[] { 
				createCodeRule() 
		});
		return scanner;
	}

	private ITokenScanner getHeadingsScanner() {
		RuleBasedScanner scanner= new RuleBasedScanner();
		// Heading markup is shown bold in an orange-brown, RGB (200, 100, 50).
		scanner.setRules(new IRule[] { 
				new LineBeginRule('=', 
						6, createToken(new RGB(0xC8, 0x64, 0x32), null, SWT.BOLD))
		});
		return scanner;
	}

	private IRule createFormattingsRule() {
		// Every wiki format marker plus the line-break marker are registered below as words
		// sharing one bold blue token.
		final List<String> tokens = new ArrayList<String>();
		tokens.addAll(Arrays.asList(Tokens.asStringArray(Tokens.FORMATS)));
		tokens.add(Token.LINE_BREAK.wiki);
		WordRule rule = new WordRule(new IWordDetector() {

			// Remembers the first character of the current candidate so that isWordPart accepts
			// only repeats of it. For example, if a marker starts with x, a run xx is read as one
			// word, and WordRule colours it only if that exact run was added with addWord.
			private char fLastWordStart;

			public boolean isWordStart(char c) {
				for (String string : tokens) {
					if (string.charAt(0) == c) {
						fLastWordStart = c;
						return true;
					}
				}
				return false;
			}

			public boolean isWordPart(char c) {
				if (fLastWordStart == c) {
					return true;
				} else {
					return false;
				}
			}
		});
		IToken token = createToken(new RGB(0x0, 0x0, 0xC8), null, SWT.BOLD);
		// All markers share one token, so they all get the same colour and style.
		for (String string : tokens) {
			rule.addWord(string, token);
		}
		return rule;
	}

	private IRule createBulletItemsRule() {
		// Bullet items are bold and numbered items normal weight; both use the same orange, and
		// both pass 5 to LineBeginRule.
		return 	new LineBeginRule('*', 5, createToken(new RGB(0xFF, 0x8C, 0x00), null, SWT.BOLD));
	}
	
	private IRule createNumberedItemsRule() {
		return 	new LineBeginRule('#', 5, createToken(new RGB(0xFF, 0x8C, 0x00), null, SWT.NORMAL));
	}

	/**
	 * A code block runs from the code start marker to the code end marker and may span lines. '~'
	 * is the escape character, so an end marker preceded by '~' does not close the block.
	 */
	private IRule createCodeRule() {
		return new MultiLineRule(Token.CODE_START.wiki, Token.CODE_END.wiki, 
				createToken(new RGB(105, 105, 105), null, SWT.NORMAL), '~');
	}

	/**
	 * The fifth argument is PatternRule's breaksOnEOL, so a link with no end marker is still
	 * coloured up to the end of its line; images behave the same way.
	 */
	private IRule createLinkRule() {
		return new PatternRule(Token.LINK_START.wiki, Token.LINK_END.wiki, 
				createToken(new RGB(50, 50, 50), null, SWT.NORMAL), '~', true /* EOF Allowed */);
	}

	private IRule createImageRule() {
		return new PatternRule(Token.IMG_START.wiki, Token.IMG_END.wiki, 
				createToken(new RGB(50, 50, 50), null, SWT.NORMAL), '~',true /* EOF Allowed */);
	}

	/**
	 * A null foreground or background leaves that colour unset in the TextAttribute. Each non-null
	 * colour is obtained from fResources.
	 */
	public IToken createToken(RGB fg, RGB bg, int style) {
		return new org.eclipse.jface.text.rules.Token(new TextAttribute(fg == null ? null : fResources.createColor(fg), bg == null ? null : fResources
				.createColor(bg), style));
	}

	/**
	 * Uses one WikiPartitionRule scanner for every partition type, with a separate
	 * DefaultDamagerRepairer for each type.
	 */
	@SuppressWarnings("unused")
	void installDebugColorer(PresentationReconciler reconciler) {
		RuleBasedScanner scanner= new RuleBasedScanner();
		scanner.setRules(new IRule[] { 
				new WikiPartitionRule()
		});
		for (String partition : Partitions.TYPES) {
			DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(repairer, partition);
			reconciler.setRepairer(repairer, partition);
		}
	}

	/**
	 * Each partition type gets its own background colour from a fixed list of six, in iteration
	 * order. iter.next() throws NoSuchElementException if Partitions.TYPES has more than six
	 * entries.
	 */
	@SuppressWarnings("unused")
	void installDebugDamapgerRepairer(PresentationReconciler reconciler) {
		Iterator<RGB> iter = Arrays.asList(
				new RGB(0xFF, 0x00, 0x00), 
				new RGB(0x00, 0xFF, 0x00), 
				new RGB(0x00, 0x00, 0xFF), 
				new RGB(0x32, 0x32, 0x32), 
				new RGB(0x64, 0x64, 0x64), 
				new RGB(0xC8, 0xC8, 0xC8)
		).iterator();
		for (String partition : Partitions.TYPES) {
			DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(getDebugScanner(iter.next()));
			reconciler.setDamager(repairer, partition);
			reconciler.setRepairer(repairer, partition);
		}
	}

	/**
	 * The scanner paints each run of characters other than space and newline with the given
	 * background, leaving spaces and newlines uncoloured.
	 */
	ITokenScanner getDebugScanner(RGB color) {
		IToken token = new org.eclipse.jface.text.rules.Token(new TextAttribute(null, fResources.createColor(color), 0));
		RuleBasedScanner scanner= new RuleBasedScanner();
		scanner.setRules(new IRule[] { 
				new WordRule(new IWordDetector() {
					public boolean isWordPart(char c) {
						return isWordStart(c);
					}
					
					public boolean isWordStart(char c) {
						return c != ' ' && c != '\n' && c != '\n';
					}
				}, token)
		});
		return scanner;
	}

}
