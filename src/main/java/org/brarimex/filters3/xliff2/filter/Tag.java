package org.brarimex.filters3.xliff2.filter;

/**
 * represents a Xliff2 tag with a reference ID.
 */
public class Tag {
	private String tagName;
	private int refId;
	
	/**
	 * Both fields are set only here and have no setters.
	 */
	public Tag(String tagName, int refId) {
		this.tagName = tagName;
		this.refId = refId;
	}
	
	public String getTagName() {
		return tagName;
	}
	
	public int getRefId() {
		return refId;
	}
}
