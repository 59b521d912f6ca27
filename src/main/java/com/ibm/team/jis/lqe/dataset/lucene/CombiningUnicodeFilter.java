package com.ibm.team.jis.lqe.dataset.lucene;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * Remove combining characters defined in Unicode.
 */
public final class CombiningUnicodeFilter extends TokenFilter
{
	private CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
	
    protected CombiningUnicodeFilter(TokenStream input)
	{
        super(input);
    }
    
    /**
     * Tests whether the given character is a combining diacritical mark
     * (U+0300 to U+036F).
     * @param ch A character to be tested.
     */
    private boolean isCombiningUnicode(char ch)
    {
        return ( 0x0300 <= ch && ch <= 0x036F);
    }

	@Override
	public boolean incrementToken() throws IOException
	{
        if(!input.incrementToken())
            return false;
        
        char[] extParBuf = termAtt.buffer();
        // Start index of the current run of combining marks, or -1 when no run is open.
        int rhs = -1;
        int bufLen = termAtt.length();
        
        for(int i = 0; i < bufLen; i++)
        {
            char ch = extParBuf[i];
            
            if(isCombiningUnicode(ch))
            {
             	// Only the first index of a run is kept, so the whole run is removed by one shift.
             	if(rhs == -1)
            		rhs = i;
            }
            else if(rhs != -1)
            {
                // shift the rest of the term over the run of combining characters
                System.arraycopy(extParBuf, i, extParBuf, rhs, bufLen - i);
                bufLen = bufLen - (i - rhs);
                i = rhs;
                rhs = -1;
            }
        }

        // A run that reaches the end of the term is cut off by shortening the length.
        if(rhs != -1)
        	bufLen = rhs;
        
        if(bufLen != termAtt.length())
        {
            // A term made only of combining marks is dropped, and the next token is returned
            // instead.
            if(bufLen == 0)
            	return incrementToken();
            
            termAtt.copyBuffer(extParBuf, 0, bufLen);
        }
		return true;
	}

}
