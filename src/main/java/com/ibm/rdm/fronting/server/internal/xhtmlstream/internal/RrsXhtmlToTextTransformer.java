package com.ibm.rdm.fronting.server.internal.xhtmlstream.internal;

import com.ibm.icu.util.ULocale;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.text.PlainTextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Responsible for the transformation of a body of XHTML to text
 */
public class RrsXhtmlToTextTransformer extends DefaultHandler2 {

	private static final char[] CRLF = "\r\n".toCharArray();
	private final char[] UNORDERED_LIST_ITEM = " - ".toCharArray();
	private final char[] ORDERED_LIST_ITEM = ".) ".toCharArray();
	private final char[] TABLE_COLUMN_DIVIDER = " | ".toCharArray();
	/**
	 * Set by body or the first div; until then all character data is dropped.
	 */
	private boolean inContent = false;
	private boolean inOrderedList = false;
	/**
	 * Number of the current ol item; it starts again from 0 at each ol start.
	 */
	private int order = 0;
	private boolean inUnorderedList = false;
	/**
	 * Names of the open text-bearing elements (li, td, p, pre, div, span); character data is
	 * written only while this stack is not empty.
	 */
	private final Stack<String> textNode = new Stack<String>();
	private String currentElementName = "";
	private final CharSet charset;
	private final Locale locale;
	private final int wrapLength;
	/**
	 * Open tables, innermost on top; while it is not empty, every write goes to the top table's
	 * buffer instead of the main output.
	 */
	private final Stack<Table> tableNode;
	private boolean inPre;
	private final CountableByteArrayOutputStream outputStream;
	private final CountableOutputStreamWriter outputStreamWriter;
	
	/**
	 * Writer for rearranging text to match position in the table. 
	 * We are using an OutputStream for writing individual character data.  
	 * But this assumes that the text of the table cell takes up one byte 
	 * per character so content refernces to position in byte array will be 
	 * a one to one location in the text.
	 */
	private static final class CountableOutputStreamWriter extends OutputStreamWriter{
		
		private final CountableByteArrayOutputStream countableByteArrayOutputStream;

		/**
		 * The CharSet constant's name must be a Java charset name, or Charset.forName throws.
		 */
		public CountableOutputStreamWriter(CountableByteArrayOutputStream out, CharSet charSet) {
			super(out, Charset.forName(charSet.name()));
			countableByteArrayOutputStream = out;
		}
		
		public int getBytesWritten(){
			return countableByteArrayOutputStream.getBytesWritten();
		}
		
		/**
		 * Here offset is a length; the bytes are decoded with the platform default charset.
		 */
		public String getString(int start, int offset){
			return new String(countableByteArrayOutputStream.getSlice(start, offset));
		}
		
		public char getCharacter(int index){
			return (char) countableByteArrayOutputStream.getChar(index);
		}
	}
	/**
	 * Counts only bytes passing through the array write method; single-byte write(int) calls would
	 * not be counted. The count is current only after the writer on top of it is flushed.
	 */
	private static final class CountableByteArrayOutputStream extends ByteArrayOutputStream {

		private int bytesWritten = 0;
		
		@Override
		public void write(byte[] buffer, int start, int offset) {
			super.write(buffer, start, offset);
			bytesWritten += offset;
		}
		
		public int getBytesWritten(){
			return bytesWritten;
		}
		public byte[] getSlice(int start, int offset){
			byte[] newbuf = new byte[offset];
	        System.arraycopy(buf, start, newbuf, 0, offset);
			return newbuf;
		}
		/**
		 * Casts the raw byte, so only single-byte characters come back intact; the index is a byte
		 * offset.
		 */
		public char getChar(int index) {
			return (char) buf[index];
		}
		
	}

	boolean isWin32 = false;
	
	/**
	 * Constructor
	 * @param charset
	 * @param locale
	 * @param wrapLength
	 */
	public RrsXhtmlToTextTransformer(final CharSet charset, final Locale locale, int wrapLength ) {
		this.charset =charset; 
		this.locale = locale;
		this.wrapLength = wrapLength;
		this.tableNode = new Stack<RrsXhtmlToTextTransformer.Table>();
		this.outputStream = new CountableByteArrayOutputStream();
		this.outputStreamWriter = new CountableOutputStreamWriter(outputStream, charset);
		//Record whether we are running on Windows
		String os = System.getProperty("os.name").toLowerCase();
		isWin32 = (os.indexOf( "win" ) >= 0); 
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		try {
			currentElementName = localName;
			if (XhtmlCodec.Element.BODY.getValue().equals(localName)) {
				inContent = true;
			}
			if (XhtmlCodec.Element.OL.getValue().equals(localName)) {
				inOrderedList = true;
				order = 0;
			}
			if (XhtmlCodec.Element.UL.getValue().equals(localName)) {
				inUnorderedList = true;
			}
			if (XhtmlCodec.Element.LI.getValue().equals(localName)) {
				if(inOrderedList){
					order++;
					// For example, the third li of an ol writes "3.) ".
					char[] orderChars = Integer.toString(order).toCharArray();
					write(orderChars, 0, orderChars.length);
					write(ORDERED_LIST_ITEM, 0, ORDERED_LIST_ITEM.length);
				}
				if(inUnorderedList){
					write(UNORDERED_LIST_ITEM, 0, UNORDERED_LIST_ITEM.length);
				}
				//Push an LI element onto the stack each time we have one.
				//This is a little heavy to use for list numbers but it provides
				//good list behavior when manipulating tables and list elements at the
				//same time. 
				textNode.push(currentElementName);
			}
			//If we start a table, create a tableNode and add it to the stack
			if (XhtmlCodec.Element.TABLE.getValue().equals(localName)) {
				// A table nested in a cell gets its own buffer; when it ends, its rendered text is
				// written into the enclosing table's buffer.
				Table table = new Table();
				tableNode.push(table);
				CountableByteArrayOutputStream tableOutputStream = new CountableByteArrayOutputStream();
				table.tableBuffer = new CountableOutputStreamWriter(tableOutputStream, charset);
				//flush the main output stream
				outputStream.flush();
			}
			//If we start a row, create a row and add it to the row list
			if (XhtmlCodec.Element.TR.getValue().equals(localName)) {
				// A tr outside any table makes peek() throw EmptyStackException, which is not
				// caught here.
				TableRow tableRow = new TableRow();
				//We always process tables recursively so we can asume
				//we are not incoporating any tables into the main stack.
				tableNode.peek().rows.add(tableRow);
			}
			// The divider is written before the start offset is taken, so the cell's bounds
			// exclude it.
			if (XhtmlCodec.Element.TD.getValue().equals(localName)) {
				//Add the column delimiter
				write(TABLE_COLUMN_DIVIDER, 0, TABLE_COLUMN_DIVIDER.length);
				textNode.push(currentElementName);
				// The flush below pushes the encoder's pending bytes into the stream; without it
				// getBytesWritten would lag and the start offset would be too small.
				Integer[] startOffsetPair = new Integer[2];
				//Get the next start position
				tableNode.peek().tableBuffer.flush();
				startOffsetPair[0] = tableNode.peek().tableBuffer.getBytesWritten();
				TableCell tableCell = new TableCell();				
				tableCell.bounds = startOffsetPair;
				
				// A td needs an earlier tr in the same table, otherwise get(-1) throws.
				int lastIndex = tableNode.peek().rows.size()-1;
				tableNode.peek().rows.get(lastIndex).tableCells.add(tableCell);
			}
			if (XhtmlCodec.Element.P.getValue().equals(localName)) {
				textNode.push(currentElementName);
			}
			//Inside a <pre> block, white space control characters are kept
			//and newlines [\n] are written out.
			if (XhtmlCodec.Element.PRE.getValue().equals(localName)) {
				inPre = true;
				textNode.push(currentElementName);
			}
			if (XhtmlCodec.Element.DIV.getValue().equals(localName)) {
				textNode.push(currentElementName);
				if (!inContent){
					inContent = true;
				}
			}
			if (XhtmlCodec.Element.SPAN.getValue().equals(localName)) {
				textNode.push(currentElementName);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Add a CRLF newline.
	 * @throws SAXException 
	 */
	private void addNewline() throws SAXException {
		try {
			write(CRLF, 0, CRLF.length); 
		} catch (IOException e) {
			//If we can't write then we are doomed....
		}
	}
	/**
	 * Write the content into the right stream: the buffer of the current 
	 * table when inside a table, otherwise the main output.
	 */
	public void write(char[] buffer, int start, int offset) throws IOException{
		if (tableNode.size() > 0){
			//write to the tablebuffer
			tableNode.peek().tableBuffer.write(buffer, start, offset);
		}else{
			//write to the XHTML buffer
			outputStreamWriter.write(buffer, start, offset);
		}
    }

	/**
	 * Extract the text from the provided characters
	 * NOTE we may need to go real fancy here if we want to prevent wrapping issues with long words. 
	 */
	@Override
	public void characters(char[] buffer, int start, int offset)
			throws SAXException {
		if(inContent){
			try {
				// Leading control characters are dropped; from the first character above 31 (space
				// included) the rest of the chunk is written unchanged. Each SAX chunk is handled
				// on its own.
				int lastIndex = start + offset;
				//We will need to determine if we have just started because we cant trim white space out
				//for the right charset and locale, so we are looking at first nonwhite space character
				//TODO: Here we use characters that should be all white space but do not have an API.  We
				//hope these fall within a reasonable range like control characters and VT type
				//spaces.  We may need to look for other white spaces
				for (int i = start; i < lastIndex; i++) {
					// Inside pre, characters 9 to 13 are kept one at a time, except a line feed,
					// which is written as CRLF.
					if(inPre && 8 < buffer[i] && buffer[i] < 14 ){
						if (buffer[i] == 10){
							addNewline();
						}
						else{
							//write any pre text, no wrapping
							write(buffer, i, 1);
						}
					}else if (buffer[i] > 31){
						//Write the first or only bit of useful information
						//as long as we are in some sort of text node.
						if(textNode.size() > 0)
							write(buffer, i, lastIndex-i);
						//Break out now we have seen and processed all that we need to see. 
						break;
					}
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if (XhtmlCodec.Element.BODY.getValue().equals(localName)) {
			inContent = false;
		}
		if (XhtmlCodec.Element.OL.getValue().equals(localName)) {
			inOrderedList = false;
		}
		if (XhtmlCodec.Element.UL.getValue().equals(localName)) {
			inUnorderedList = false;
		}
		// Text-node bookkeeping and table handling run only inside content; the body and list
		// flags above are cleared either way.
		if(inContent){
			try {
				if (XhtmlCodec.Element.P.getValue().equals(localName)) {
					textNode.pop();
					if (textNode.size() > 0 && textNode.peek().equals(XhtmlCodec.Element.TD.getValue()))
						//If the top is td, Only add a single line break
						addNewline();
					else 
						//Otherwise also add a single line break
						addNewline();
				}
				//If we end a list item, end the list node and add a newline
				else if (XhtmlCodec.Element.LI.getValue().equals(localName)) {
					textNode.pop();
					if (textNode.size() > 0 && textNode.peek().equals(XhtmlCodec.Element.TD.getValue()))
						//If the top is td, Only add a single line break
						addNewline();
					else 
						//Otherwise also add a single line break
						addNewline();
				}
				//If we end a table row, write the closing column delimiter
				if (XhtmlCodec.Element.TR.getValue().equals(localName)) {
					// This divider only lands in the buffer text; the grid is rebuilt from the
					// recorded cell bounds.
					write(TABLE_COLUMN_DIVIDER, 0, TABLE_COLUMN_DIVIDER.length);
				}
				//If we end a table cell, end the table cell node and record its end position
				if (XhtmlCodec.Element.TD.getValue().equals(localName)) {
					textNode.pop();
					
					// Same flush rule as at the cell start; bounds[1] is the byte count after the
					// cell's text, so a cell covers the range from bounds[0] up to bounds[1].
					tableNode.peek().tableBuffer.flush();
					int i = tableNode.peek().tableBuffer.getBytesWritten();
					int lastRowIndex = tableNode.peek().rows.size() -1;
					TableRow currentRow = tableNode.peek().rows.get(lastRowIndex);
					int lastIndex = currentRow.tableCells.size()-1;
					currentRow.tableCells.get(lastIndex).bounds[1] = i;
				}
				//End of a Pre block
				if (XhtmlCodec.Element.PRE.getValue().equals(localName)) {
					textNode.pop();
					inPre = false;
				}
				if (XhtmlCodec.Element.DIV.getValue().equals(localName)) {
					textNode.pop();
				}
				if (XhtmlCodec.Element.SPAN.getValue().equals(localName)) {
					textNode.pop();
				}
				//When we see </TABLE> we have a complete table so we will need to 
				//tweak up our information and output it right now in the right location.
				if (XhtmlCodec.Element.TABLE.getValue().equals(localName)) {
					// Popping first makes write() target the enclosing table or the main output.
					Table table = tableNode.pop(); 
					StringBuffer tableOutputBuffer = new StringBuffer();
					Formatter formatter =  new Formatter(tableOutputBuffer);
					table.render(formatter, tableOutputBuffer, locale, this.wrapLength);
					// Two CRLFs follow the closing dash line, leaving a blank line after the
					// table.
					tableOutputBuffer.append(CRLF);
					tableOutputBuffer.append(CRLF);
					//Now write out the rendered table 
					write(tableOutputBuffer.toString().toCharArray(), 0, tableOutputBuffer.length());
				}
			} catch (IOException e) {
			}
		}
	}
	/**
	 * Holds one table's raw text and each cell's byte range; render lays these out as a
	 * fixed-width grid.
	 */
	private static class Table{
		/**
		 * Widest cell seen per column index over all rows; a row with more cells than earlier rows
		 * adds entries.
		 */
		private List<Integer> cellWidth = new ArrayList<Integer>();
		private List<TableRow> rows = new ArrayList<TableRow>();
		public CountableOutputStreamWriter tableBuffer;
		
		public void render(Formatter formatter, StringBuffer tableOutputBuffer, Locale locale, int wrapLength) {
			//set the table height based on cellWidth and cellPosition information
			for (TableRow tableRow : rows) {
				int maxHeight = 0;
				int c = 0;
				for (TableCell tableCell : tableRow.tableCells) {
					//Get the ending bounds on the string for this table cell
					int start;
					// Skips leading spaces; at the first other character, start steps back one, so
					// the slice keeps one space before the text. An all-space cell ends with start
					// equal to bounds[1] and an empty slice.
					for (start = tableCell.bounds[0]; start < tableCell.bounds[1]; start++) {
						//clip space characters
						if (' ' != tableBuffer.getCharacter(start)){
							//Stop at the first character that is not a space,
							//keeping the character just before it.
							start--;
							break;
						}
					}
					//Now copy the entire contents of the slice we found
					int offset = (tableCell.bounds[1] - start);
					String cellContentString = tableBuffer.getString(start, offset);					
					//Now figure out where we need to wrap to fit the contents
					List<Integer[]> lines = PlainTextUtils.wrapTextForLocale(cellContentString, ULocale.forLocale(locale), wrapLength);
					tableCell.lines = lines;
					tableCell.content = cellContentString;
					int cellMaxWidth = tableCell.getMaxWidth();
					if (c >= cellWidth.size()){
						cellWidth.add(0);
					}
					// Keeps the larger width; for example, widths 5 and then 3 in column 0 leave
					// 5.
					if (cellMaxWidth >= cellWidth.get(c)){
						cellWidth.remove(c);
						cellWidth.add(c, cellMaxWidth);
					}
					if (tableCell.lines.size() > maxHeight){
						maxHeight = tableCell.lines.size();
					}
					c++;
				}
				// Row height is the largest number of wrapped lines among its cells; shorter cells
				// are padded with blank lines.
				tableRow.rowHeight = maxHeight;
			}

			// Now that we have our cell width and row height values, we can format out layout specific table
			int count = 0;
			// The formatter writes into the same StringBuffer that renderRow appends to, so
			// dashes, bars and cell text interleave in order.
			for (TableRow tableRow : rows) {
				//render the row
				tableRow.renderRow(this, formatter, tableOutputBuffer);
				count++;
			}
			for (int i = 0; i < getTotalWidth(); i++) {
				tableOutputBuffer.append("-");
			}
			
		}

		/**
		 * Each column adds its width plus 2, so widths [5, 6] give 15; the += changes only the
		 * loop's local copy, not cellWidth.
		 */
		public int getTotalWidth(){
			int totalWidth = 0;
			for (Integer cellWidthValue : cellWidth) {
				totalWidth += (cellWidthValue += 2);
			}
			return totalWidth;
		}
		
		public int getCellWidth(int cellCount){
			return cellWidth.get(cellCount);
		}

	}	
	private static class TableRow{
		Integer[] offsetPair;
		public List<TableCell> tableCells = new ArrayList<TableCell>();
		int rowHeight = 0;
		public void renderRow(Table table, Formatter formatter, StringBuffer tableBuffer){
			for (int i = 0; i < table.getTotalWidth(); i++) {
				tableBuffer.append("-");
			}
			tableBuffer.append(CRLF);
			for (int lineNumber = 0; lineNumber < rowHeight; lineNumber++) {
				int cellCount = 0;
				tableBuffer.append("|");
				for (TableCell tableCell: tableCells) {
					// Cell i uses column i's width, so cellWidth needs an entry for each cell;
					// render fills it in before any row is drawn.
					int cellWidth = table.getCellWidth(cellCount);
					tableCell.renderCell(formatter, cellWidth, lineNumber);
					cellCount++;
				}
				tableBuffer.append(CRLF);
			}
		}
	}
	/**
	 *  
	 *   Cell(0,0)[0,5] | Cell(0,1)[0,6] | -> sizeof(Cell(0,1)[0,6]) = maxwidth: 6
	 *   Cell(1,0)[0,5] | Cell(1,1)[0,]| -> sizeof(Cell(1,1)[?]) = height: 1
	 *   
	 *   Parse lines of wrapped text;
	 *   
	 *   Figure out max width for all integers [0,i] where i is total wrapped lines.
	 *   
	 * 
	 */
	private static class TableCell{
		public List<Integer[]> lines;
		public String content;
		public Integer[] bounds;
		public int maxHeight = 0;
		
		/**
		 * Line numbers past this cell's own line count print as blank padding of the column width.
		 */
		public void renderCell(Formatter formatter, int cellWidth, int lineNumber) {
			if(lines.size() > 0 && lineNumber <= lines.size()-1){
				//for each row in this cell 
				Integer[] markers = lines.get(lineNumber);
				String line = markers == null? "" : content.substring(markers[0], markers[1]);
				// Width 0 takes its own format because "%-0s" has the left-justify flag without a
				// width, which Formatter rejects.
				if(cellWidth == 0){
					formatter.format("%s |", line);
				}else{
					// For example, width 6 and "abc" give "abc    |".
					formatter.format("%-" + cellWidth + "s |", line);
				}
			}else{
				//lineNumber strangely got too big or small, or there were no lines, just output " | "
				if (cellWidth == 0){
					formatter.format("%s |", "");
				}else{
					formatter.format("%-" + cellWidth + "s |", "");
				}
			}
		}
		
		public int getMaxWidth(){
			int localWidth = 0;
			// A cell with no wrapped lines still counts as width 1.
			if(lines.size() == 0){
				localWidth = 1;
			}else{
				for (Integer[] line : lines) {
					if (line[1] - line[0] > localWidth){
						localWidth = line[1] - line[0];
					}
				}
			}
			return localWidth;
		}
		
	};
		
		

	/**
	 * Get the output stream
	 * @return output stream
	 */
	public ByteArrayOutputStream getOutputStream() {
		// Flushing the writer moves pending encoded bytes into the stream; the stream's own flush
		// does nothing.
		try {
			//flush both the writer and the stream
			outputStreamWriter.flush();
			outputStream.flush();
			
		} catch (IOException e) {
		}
		return outputStream;
	}
	

}
