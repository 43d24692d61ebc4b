/*
 * Paragraph tag whose script is the paragraph text passed in.
 */
package com.sylanix.apps.reader.data;

public class BMLPara extends BMLTag {

	public BMLPara(String paraText) {
		super(paraText);
	}
}
