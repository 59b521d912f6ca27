package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.team.workitem.web.client.dtos.query.SimilarityExpressionDTO;

/**
 * Query expression representing similarity of something to a given work item.
 * 
 */
public class SimilarityExpression extends DojoObject
{
    /**
     * Create a {@link SimilarityExpression} from the supplied DTO.
     * @param data the DTO, may be <code>null</code>
     * @return the SimilarityExpression or <code>null</code> if <code>data</code> is <code>null</code>
     */
    public static SimilarityExpression createFromDTO(SimilarityExpressionDTO data)
    {
        if (data == null)
            return null;
        SimilarityExpression result = new SimilarityExpression();
        result._itemId = (String) Properties.getProperty(data, "itemId");
        result._summary = (String) Properties.getProperty(data, "summary");
        result._content = (String) Properties.getProperty(data, "content");
        return result;
    }
	private String _itemId;
	private String _summary = "";
	private String _content = "";
	
    public void setWorkItem(String itemId)
    {
        _itemId = itemId != null ? itemId : "";
    }

    public void setContent(String summary, String content)
    {
        _summary = summary != null ? summary : "";
        _content = content != null ? content : "";
    }

    @Overload
    public String serialize()
    {
        return serialize((Boolean) JSConstants.VOID);
    }

    public String serialize(boolean compact)
    {
        return dojo.toJson(_createData(compact), false);
    }

    public void accept(ExpressionVisitor visitor)
    {
        visitor.visitSimilarityExpression(this);
    }

    _SimilarityExpressionData _createData(boolean compact)
    {
        _SimilarityExpressionData data = new _SimilarityExpressionData();
        if (_content != null)
        {
            data.content = _content;
        }
        if (_summary != null)
        {
            data.summary = _summary;
        }
        if (_itemId != null)
        {
            data.itemId = _itemId;
        }

        return data;
    }
    static class _SimilarityExpressionData
    {
		private String content;
		private String summary;
		private String itemId;
    }

    /** 
     * Create a {@link SimilarityExpressionDTO} corresponding to this instance.
     * @return a non-null SimilarityExpressionDTO
     */
    public SimilarityExpressionDTO createDTO()
    {
        SimilarityExpressionDTO result = new SimilarityExpressionDTO();

        if (_content != null)
        {
            result.content = _content;
        }
        if (_summary != null)
        {
            result.summary = _summary;
        }
        if (_itemId != null)
        {
            result.itemId = _itemId;
        }
        return result;
    }

    /**
     * @return the ID of the item used to determine similarity, may be <code>null</code>.
     */
    public String getItemId()
    {
        return _itemId;
    }
}
