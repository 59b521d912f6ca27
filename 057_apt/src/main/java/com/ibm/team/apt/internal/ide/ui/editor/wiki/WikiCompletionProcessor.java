/*
 * Supplies wiki-markup content assist for a text viewer. The processor loads one image per
 * formatting token into a map. Each assist request gets a WikiContentAssistContext that shares
 * that map and the attachment image. Static compute methods, called by proposal computers, read
 * the typed prefix and the caret from that context and append TokenBasedProposal objects to a
 * caller's list. Each proposal holds a replace offset, a replace length, the replacement text and
 * a cursor offset; applying it replaces that range, and the selection puts the caret at the
 * replace offset plus the cursor offset. Additional info shows the raw markup followed by its
 * Transformer rendering.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.client.wiki.Attachments;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPageAttachment;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.editor.StyledWikiDocument;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.AdditionalInformationInput;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.CompletionProposal;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProcessor;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContextProviderContentAssistContext;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.wiki.transformer.Token;
import com.ibm.team.workitem.common.internal.wiki.transformer.Tokens;
import com.ibm.team.workitem.common.internal.wiki.transformer.Transformer;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

@SuppressWarnings("restriction")
public class WikiCompletionProcessor extends ContentAssistProcessor {

	
	/**
	 * Proposal that replaces a range fixed at construction with fixed text, whatever the offset is
	 * at apply time; when sorted, a proposal that replaces more typed characters comes first.
	 */
	public static class TokenBasedProposal extends CompletionProposal implements Comparable<TokenBasedProposal> {

		/**
		 * Replacement text, start of the replaced range, number of characters replaced, and caret
		 * position relative to the range start, all set once in the constructor.
		 */
		private final String fReplaceStr;
		private final int fReplaceOffset;
		private final int fReplaceLength;
		private final int fCursorOffset;
		// maybe null
		private final Token fToken;

		
		/**
		 * The label combines the token's display string and its wiki markup through the
		 * PROPOSAL_LABEL message; replaceOffset and replaceLength must be non-negative, while
		 * cursorOffset is not checked.
		 */
		public TokenBasedProposal(final Token token, Image image,  final String replaceStr,final int replaceOffset, final int replaceLength, final int cursorOffset) {
			super(NLS.bind(Messages.WikiCompletionProcessor_PROPOSAL_LABEL, Tokens.getDisplayString(token), new Object[]{token.wiki}), image);
			Assert.isNotNull(token);
			Assert.isNotNull(replaceStr);
			Assert.isLegal(replaceOffset >= 0);
			Assert.isLegal(replaceLength >= 0);
			
			fReplaceStr = replaceStr;
			fReplaceOffset = replaceOffset;
			fReplaceLength = replaceLength;
			fCursorOffset = cursorOffset;
			fToken = token;

		}
		
		/**
		 * Token-less form: the label doubles as the replacement text and fToken stays null, so
		 * getAdditionalProposalInfo, which reads fToken, has to be overridden, as
		 * addAttachmentProposal does.
		 */
		public TokenBasedProposal(String str, Image image, final int replaceOffset, final int replaceLength, final int cursorOffset) {
			super(str, image);
			Assert.isNotNull(str);
			Assert.isLegal(replaceOffset >= 0);
			Assert.isLegal(replaceLength >= 0);
			
			fReplaceStr = str;
			fReplaceOffset = replaceOffset;
			fReplaceLength = replaceLength;
			fCursorOffset = cursorOffset;
			fToken = null;
		}
		
		/**
		 * Ignores the trigger and offset arguments and uses the range set at construction; on a
		 * BadLocationException the document is left unchanged.
		 */
		public void apply(IDocument document, char trigger, int offset) {
			try {
				document.replace(fReplaceOffset, fReplaceLength, fReplaceStr);
			} catch (BadLocationException e) {
				// ignore
			}
		}
		
		/**
		 * Default info wraps the token's display string in its markup on both sides: markup M and
		 * display D give MDM, followed by the transformed form.
		 */
		public String getAdditionalProposalInfo() {			
			return computeFormattingsInfo(fToken, fToken.wiki, fToken.wiki);
		}
		
		/**
		 * Always true, so the proposal is never filtered out as the user keeps typing.
		 */
		public boolean isValidFor(IDocument document, int offset) {
			return true;
		}
		
		/**
		 * Passes the same info string as both arguments of the input.
		 */
		@Override
		protected AdditionalInformationInput getAdditionaInformationInput(IProgressMonitor monitor) {
			String info = getAdditionalProposalInfo();
			return new AdditionalInformationInput(info,info);
		}
			
		/**
		 * The selection is empty, so the caret lands at fReplaceOffset + fCursorOffset; for
		 * example, offset 8 with cursor offset 3 puts it at 11.
		 */
		@Override
		public Point getSelection(IDocument document) {
			return new Point(fReplaceOffset + fCursorOffset,0);
		}
		
		/**
		 * Example: a length of 1 here and 3 on the other gives -(1 - 3) = 2, so this one sorts
		 * after the other.
		 */
		public int compareTo(TokenBasedProposal other) {
			// other before this if its replace length is bigger than this
			return - (fReplaceLength - other.fReplaceLength);
		}
	}
	
	
	/**
	 * Per-request context that adds lookups for the processor's token images; it holds the map by
	 * reference and does not copy it.
	 */
	static class WikiContentAssistContext extends ContextProviderContentAssistContext{
		
		private final Map<Token, Image> fImageMap;
		private final Image fImgAttachment;
		
		public WikiContentAssistContext(ITextViewer viewer, int offset, Map<Token, Image> imageMap, Image imgAttachment, ContentAssistContextProvider contextProvider) {
			super(viewer, offset, contextProvider);
			fImageMap = imageMap;
			fImgAttachment = imgAttachment;
		}
		
		/**
		 * Returns null for any token that createResources did not put in the map.
		 */
		public Image getTokenImage(Token token) {
			return fImageMap.get(token);
		}

		public Image getAttachementImage() {
			return fImgAttachment;
		}
	
	}
	
	/**
	 * Filled once by createResources, then shared with every context this processor creates.
	 */
	private Map<Token, Image> fImageMap = new HashMap<Token, Image>();
	private Image fImgAttachment;

	private ContentAssistContextProvider fContextProvider;
	
	/**
	 * Source of every image made in createResources.
	 */
	private final ResourceManager fResources;
	
	/**
	 * createResources runs last because it needs fResources to be assigned already.
	 */
	public WikiCompletionProcessor(ContentAssistProposalCategory[] categories, ContentAssistant assistant, String partition, ResourceManager resources, ContentAssistContextProvider contextProvider) {
		super(categories, assistant, partition);
		fContextProvider = contextProvider;
		fResources = resources;
		createResources();
	}
	
	
	/**
	 * A new context is built for each request, but every one shares the same image map and
	 * attachment image.
	 */
	@Override
	protected ContentAssistContext createContext(ITextViewer viewer, int offset) {
		return new WikiContentAssistContext(viewer, offset, fImageMap, fImgAttachment, fContextProvider);		
	}
	
	/**
	 * Several tokens share one Image instance: the five bullet levels share one, the five numbered
	 * levels a second and the six heading levels a third. Of the code tokens, only CODE_START gets
	 * an image.
	 */
	protected void createResources() {
		Image image;
		
		image = fResources.createImage(ImagePool.LIST_BULLETED);
		fImageMap.put(Token.BULLET_1, image);
		fImageMap.put(Token.BULLET_2, image); 
		fImageMap.put(Token.BULLET_3, image);
		fImageMap.put(Token.BULLET_4, image);
		fImageMap.put(Token.BULLET_5, image);
		
		image = fResources.createImage(ImagePool.LIST_NUMBERED);
		fImageMap.put(Token.NUMBERED_1, image);
		fImageMap.put(Token.NUMBERED_2, image);
		fImageMap.put(Token.NUMBERED_3, image);
		fImageMap.put(Token.NUMBERED_4, image);
		fImageMap.put(Token.NUMBERED_5, image);
					
		image = fResources.createImage(ImagePool.HEADINGS);
		fImageMap.put(Token.HEADING_1, image);
		fImageMap.put(Token.HEADING_2, image);
		fImageMap.put(Token.HEADING_3, image);
		fImageMap.put(Token.HEADING_4, image);
		fImageMap.put(Token.HEADING_5, image);
		fImageMap.put(Token.HEADING_6, image);
	
		image = fResources.createImage(ImagePool.EMPHASIS_BOLD);
		fImageMap.put(Token.BOLD, image);
		
		image = fResources.createImage(ImagePool.EMPHASIS_ITALIC);
		fImageMap.put(Token.ITALICS, image);

		image = fResources.createImage(ImagePool.EMPHASIS_UNDERLINE);
		fImageMap.put(Token.UNDERLINE, image);
		
		image = fResources.createImage(ImagePool.EMPHASIS_STRIKEOUT);
		fImageMap.put(Token.STRIKE_OUT, image);
	
		image = fResources.createImage(ImagePool.CODE_INLINE);
		fImageMap.put(Token.CODE_START, image);

		image = fResources.createImage(ImagePool.HLINE);
		fImageMap.put(Token.HORIZONTAL_LINE, image);
		
		fImgAttachment = fResources.createImage(ImagePool.ADD_ATTACHMENT);
	}
	
	/**
	 * Offers up to one level deeper than the run of '*' at the start of the previous line, capped
	 * at the array length. A previous line "** a" gives count 2, so the first three BULLET_ITEMS
	 * entries go to computeProposals. On the first line the count is -1, which gives zero tokens
	 * and no proposals.
	 */
	public static void computeBulletProposals(final List<ICompletionProposal> list, final WikiContentAssistContext context) {
		final int count = countCharAtBeginOfPreviousLine('*', context.getOffset(), context.getDocument());
		Token [] tokens = new Token[Math.min(count + 1,Tokens.BULLET_ITEMS.length)];
		System.arraycopy(Tokens.BULLET_ITEMS, 0, tokens, 0, tokens.length);
		computeProposals(list, context, tokens);
	}
	
	/**
	 * Works like computeBulletProposals but counts leading '#' and takes entries from
	 * NUMBERED_ITEMS; a previous line with no leading '#' yields one entry.
	 */
	public static void computeNumberedProposals(final List<ICompletionProposal> list, final WikiContentAssistContext context) {
		final int count = countCharAtBeginOfPreviousLine('#', context.getOffset(), context.getDocument());
		Token [] tokens = new Token[Math.min(count + 1, Tokens.NUMBERED_ITEMS.length)];
		System.arraycopy(Tokens.NUMBERED_ITEMS, 0, tokens, 0, tokens.length);
		computeProposals(list, context, tokens);
	}
	
	
	/**
	 * Proposes each token whose markup starts with the typed prefix; the prefix is replaced by the
	 * markup plus a space, and the caret goes after that space.
	 */
	public static void computeProposals(final List<ICompletionProposal> proposals, final WikiContentAssistContext context, final Token... tokens) {
		final String prefix = context.getPrefix();
		
		// With nothing typed, proposals appear only at column 0; offsetInLine returns -1 on
		// failure, which also suppresses them. A non-empty prefix skips this column check.
		if (prefix.length() == 0) {
			final int offset = offsetInLine(context.getOffset(), context.getDocument());
			if (offset != 0) {
				return;
			}
		}
		
		for (final Token token : tokens) {
			if (token.wiki.startsWith(prefix)) {
				final String replaceStr = new StringBuilder().append(token.wiki).append(' ').toString();
				// Example: a prefix of length 2 typed up to offset 20 gives replace offset 18 and
				// length 2.
				proposals.add(new TokenBasedProposal(token,context.getTokenImage(token), replaceStr,context.getOffset() - prefix.length(), prefix.length(),replaceStr.length()) {
					
					@Override
					public String getAdditionalProposalInfo() {
						// Passing null as the after part shows only the markup and then the
						// display string, with no closing markup.
						return computeFormattingsInfo(token, token.wiki, null);
					}
				});
			}
		}
	}
	
	/**
	 * Always adds all four emphasis tokens, with no filtering by prefix. The replacement is the
	 * markup written twice, and the caret goes between the two copies.
	 */
	public static void computeFormatsProposals(final List<ICompletionProposal> list, final WikiContentAssistContext context) {
		final Token[] formats = new Token[] {Token.BOLD, Token.ITALICS, Token.UNDERLINE, Token.STRIKE_OUT};
		
		final String prefix = context.getPrefix();
		
		for (final Token token : formats) {
			final String replaceStr = new StringBuilder().append(token.wiki).append(token.wiki).toString();
			int replaceOffset = context.getOffset();
			int replaceLength = 0;
			// An empty prefix always matches here. If a token's markup does not start with the
			// prefix, the text is inserted at the caret and the typed prefix stays in place.
			if (token.wiki.startsWith(prefix)) {
				replaceOffset -= prefix.length();
				replaceLength = prefix.length();
			}
			
			list.add(new TokenBasedProposal(token, context.getTokenImage(token), replaceStr,replaceOffset,replaceLength,token.wiki.length()));
		}
	}

	
	public static void computeCodeProposal(final List<ICompletionProposal> list, final WikiContentAssistContext context) {
		// proposal is only displayed if the typed prefix is a prefix of the
		// code token
		final String prefix = context.getPrefix();
		if (Token.CODE_START.wiki.startsWith(prefix)) {
			final StringBuilder text = new StringBuilder();
			text.append(Token.CODE_START.wiki);
			text.append(Token.CODE_END.wiki);
			
			// Inserts the start and end code markup together. The display string is that inserted
			// text, and the info sample puts bold-marked localized text between the code
			// delimiters.
			list.add(new TokenBasedProposal(Token.CODE_START, context.getTokenImage(Token.CODE_START), text.toString(), context.getOffset() -  prefix.length(), prefix.length(),3) {
				@Override
				public String getDisplayString() {
					return text.toString();
				}
				
				@Override
				public String getAdditionalProposalInfo() {
					return computeFormattingsInfo(NLS.bind("{0}{1}{0}", Token.BOLD.wiki, new Object[]{Messages.WikiCompletionProcessor_UNFORMATTED_TEXT}), Token.CODE_START.wiki, Token.CODE_END.wiki);
				}
			});
			
		}		
	}
	
	/**
	 * For each base color, inserts the color's markup, then the COLOR markup twice; the caret goes
	 * after the first COLOR markup, so text typed there falls between the two. The prefix is
	 * replaced only if the color's markup starts with it; otherwise every color is still proposed
	 * and inserted at the caret.
	 */
	public static void computeForegroundProposals(final List<ICompletionProposal> list, final WikiContentAssistContext context) {
		final String prefix = context.getPrefix();
		
		for (final Token token : Tokens.BASE_COLORS) {

			final String before = new StringBuilder().append(token.wiki).append(Token.COLOR.wiki).toString();
			final String after = Token.COLOR.wiki;
			
			
			int replaceOffset = context.getOffset();
			int replaceLength = 0;
			if (token.wiki.startsWith(prefix)) {
				replaceOffset -= prefix.length();
				replaceLength = prefix.length();
			}
			
			list.add(new TokenBasedProposal(token, context.getTokenImage(token), new StringBuilder().append(before).append(after).toString(),replaceOffset,replaceLength,before.length()) {
				
				@Override
				public String getDisplayString() {
					return NLS.bind(Messages.WikiCompletionProcessor_FOREGROUND_PROPOSAL, Tokens.getDisplayString(token),new Object[]{Token.COLOR.wiki});
				}
				
				@Override
				public String getAdditionalProposalInfo() {
					return computeFormattingsInfo(token, before, after);
				}
			});
		}
		
	}

	/**
	 * For each base color, inserts the COLOR markup twice and then the color's markup, with the
	 * caret after the first COLOR markup.
	 */
	public static void computeBackgroundProposals(final List<ICompletionProposal> list, final WikiContentAssistContext context) {
		final String prefix = context.getPrefix();
		for (final Token token : Tokens.BASE_COLORS) {
			final String before = Token.COLOR.wiki;
			final String after = new StringBuilder().append(Token.COLOR.wiki).append(token.wiki).toString();
			
			String replaceString = new StringBuilder().append(before).append(after).toString();
			int cursorOffset = Token.COLOR.wiki.length();
			int replaceOffset = context.getOffset();
			int replaceLength = 0;
				
			// the typed prefix is a prefix of the color token
			if (Token.COLOR.wiki.startsWith(prefix)) {
				// An empty prefix always takes this branch, because every string starts with an
				// empty one. So the else branch runs only for a non-empty prefix that ends with,
				// but is not a prefix of, the COLOR markup.
				replaceOffset -= prefix.length();
				replaceLength = prefix.length();
			} else if (prefix.endsWith(Token.COLOR.wiki)) {
				// only background color needs to be typed
				replaceString = token.wiki;
				// Nothing is replaced in this branch: only the color's markup goes in at the
				// caret, which moves to its end.
				cursorOffset = token.wiki.length();
			} 
			
			list.add(new TokenBasedProposal(token, context.getTokenImage(token), replaceString,replaceOffset,replaceLength,cursorOffset) {
				
				@Override
				public String getDisplayString() {
					return NLS.bind(Messages.WikiCompletionProcessor_BACKGROUND_PROPOSAL, Tokens.getDisplayString(token), new Object[]{Token.COLOR.wiki});
				}

				@Override
				public String getAdditionalProposalInfo() {
					return computeFormattingsInfo(token, before, after);
				}
			});
		}
		
	}
	
	/**
	 * Runs two independent document checks. Attachments on a StyledWikiDocument page show their
	 * wiki form as info, while work item attachments of a RichWikiDocument show their name. Any
	 * other document gets no attachment proposals.
	 */
	public static void computeAttachmentProposals(final List<ICompletionProposal> list, final WikiContentAssistContext context) {
		final String prefix = context.getPrefix();
		IDocument doc = context.getDocument();
		
		if (doc instanceof StyledWikiDocument) {
			StyledWikiDocument document = (StyledWikiDocument)doc;
			List<ResolvedWikiPageAttachment> attachments = document.getPage().getAttachments();
			for (ResolvedWikiPageAttachment attachment : attachments) {
				final String name = attachment.getAttachment().getName();
				final String replaceStr = Attachments.asWiki(attachment);
				addAttachmentProposal(list, context, prefix, name, replaceStr, replaceStr);
			}
			
		}
		
		if (doc instanceof RichWikiDocument) {
			RichWikiDocument document = (RichWikiDocument)doc;
			WorkItemWorkingCopy workingCopy = document.getWorkItem();
			// Each ATTACHMENT reference is cast to an item reference and resolved one at a time
			// with the small profile. A TeamRepositoryException ends the loop, and proposals
			// already added are kept.
			IAuditableClient auditableClient = (IAuditableClient)workingCopy.getTeamRepository().getClientLibrary(IAuditableClient.class); 
			try {

				// Localized attachment label passed to Attachments.asWiki to build the work item
				// form.
				String linkAttachment = com.ibm.team.workitem.common.internal.linkdetection.Messages.getString(null,"AttachmentLinkDetector.ATTACHMENT");
				for (IReference ref : workingCopy.getReferences().getReferences(WorkItemEndPoints.ATTACHMENT)) {
					IAttachment attachment = auditableClient.resolveAuditable((IAttachmentHandle)((IItemReference)ref).getReferencedItem(),IAttachment.SMALL_PROFILE, null);
					final String name = attachment.getName();
					final String replaceStr = Attachments.asWiki(attachment, linkAttachment);
					addAttachmentProposal(list, context, prefix, name, replaceStr, name);
				}
			} catch (TeamRepositoryException e) {
				// ignore
			}
		}
	}
	
	/**
	 * The prefix is matched against the attachment name but replaced by the wiki form. If the name
	 * does not start with the prefix, the text is inserted at the caret and the prefix is kept.
	 * The caret ends after the inserted text.
	 */
	private static void addAttachmentProposal(final List<ICompletionProposal> list, final WikiContentAssistContext context, String prefix, String name, String replaceStr, String additionalInfo) {
		int len = 0;
		
		if (name.startsWith(prefix)) {
			len = prefix.length();
		}
		
		list.add(new TokenBasedProposal(replaceStr, context.getAttachementImage(), context.getOffset() - len, len, replaceStr.length()) {
			
			@Override
			public String getDisplayString() {
				return replaceStr;
			}
			
			@Override
			public String getAdditionalProposalInfo() {
				return additionalInfo;
			}
		});
	}
	
	
	/**
	 * Uses the token's display string, not its markup, as the middle part.
	 */
	private static String computeFormattingsInfo(final Token token,final String before, final String after) {
		return computeFormattingsInfo(Tokens.getDisplayString(token), before, after);
	}
	
	/**
	 * Joins before, token and after, skipping any null end, then appends the Transformer rendering
	 * of that joined text with no options: before M, token D and after null give MD followed by
	 * the rendering of MD.
	 */
	private static String computeFormattingsInfo(final String token,final String before, final String after) {
		final StringBuilder text = new StringBuilder();
		if (before != null) {
			text.append(before);
		}
		text.append(token);
		if (after != null) {
			text.append(after);
		}
		
		// A new Transformer is created on every call.
		text.append(new Transformer().transform(text.toString(), EnumSet.noneOf(Transformer.Option.class)));
		return text.toString();
		
	}
	
	/**
	 * Returns the column of the offset within its line, or -1 when the offset lies outside the
	 * document.
	 */
	private static int offsetInLine(final int offset, IDocument document) {
		try {
			IRegion info = document.getLineInformationOfOffset(offset);
			return offset - info.getOffset();
		} catch (BadLocationException e) {
			// should never happen
			PlanningUIPlugin.log(e);
			return -1;
		}
	}
	
	/**
	 * Counts how often the given character is repeated at the beginning of the
	 * previous line. Returns -1 on the first line or on failure.
	 */
	private static int countCharAtBeginOfPreviousLine(final char ch, final int offset, final IDocument document) {
		try {
			int line = document.getLineOfOffset(offset);
			if (line == 0) {
				return -1;
			}
			IRegion region = document.getLineInformation(line - 1);
			final String input = document.get(region.getOffset(), region.getLength());
			int count = 0;
			
			// The loop body is empty; i advances inside the condition, and counting stops at the
			// first other character, so "##x" with '#' gives 2.
			for (int i = 0; i < input.length() && input.charAt(i++) == ch; ++count);
			
			return count;			
		} catch (BadLocationException e) {
			// should not happen
			PlanningUIPlugin.log(e);
			return -1;
		}
		
	}

}
