/*
 * Describes a generated SQL parameter with a number and a data type. The plain constructor makes a
 * context arg whose value is resolved later, while newArgWithGivenValue makes one carrying a fixed
 * value. Position stays -1 until set.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.query.IDataTypes;
import com.ibm.team.lpa.common.util.JazzStringBuilder;

public class SqlInputArg {

	private final int fNumber;
	private final int fType;
	private boolean fContextArg;
	private int fPosition = -1;
	private Object fValue = null;

	public SqlInputArg(int number, int type) {
		fNumber = number;
		fType = type;
		fContextArg = true;
	}

	public static SqlInputArg newArgWithGivenValue(int number, int type, Object value) {
		SqlInputArg arg = new SqlInputArg(number, type);
		arg.fValue = value;
		arg.fContextArg = false;

		return arg;
	}

	public int getNumber() {
		return fNumber;
	}

	public int getType() {
		return fType;
	}

	public int getPosition() {
		return fPosition;
	}

	public void setPosition(int position) {
		this.fPosition = position;
	}

	public boolean isContextArg() {
		return fContextArg;
	}

	public Object getValue() {
		return fValue;
	}

	private String getTypeName() {
		// Type codes past the end of TYPE_NAMES give a placeholder name instead of an index error.
		if (getType() > IDataTypes.TYPE_NAMES.length - 1)
		{
			return "<unkown type>";
		}
		return IDataTypes.TYPE_NAMES[getType()];
	}

	public String toString() {
		final JazzStringBuilder b = new JazzStringBuilder();
		b.append(getClass().getSimpleName()).openParen().append(getNumber()).commaSpace().append(getTypeName());
		// The position is shown only once it has been set.
		if (getPosition() != -1) {
			b.commaSpace().append(getPosition());
		}
		b.closeParen();
		return b.toString();
	}
}
