/*
 * A BMLPara subtype, so it fits anywhere a BMLPara is accepted.
 */
package com.sylanix.apps.reader.data;

public class BMLParaNewLine extends BMLPara {

	public BMLParaNewLine(String paraText) {
		super(paraText);
	}

}
