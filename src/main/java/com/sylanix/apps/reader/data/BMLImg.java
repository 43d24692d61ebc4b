/*
 * Image tag whose script holds the image URL passed in.
 */
package com.sylanix.apps.reader.data;

public class BMLImg extends BMLTag {

	/**
	 * Stays null until setCopyRightReference is called.
	 */
	private String copyRightReference;

	public BMLImg(String imgUrl) {
		super(imgUrl);
	}

	public String getCopyRightReference() {
		return copyRightReference;
	}

	public void setCopyRightReference(String copyRightReference) {
		this.copyRightReference = copyRightReference;
	}

}
