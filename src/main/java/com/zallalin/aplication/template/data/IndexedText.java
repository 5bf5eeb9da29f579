package com.zallalin.aplication.template.data;

/**
 * Pairs a text with its position. The fields have package access, so classes in this package can
 * change them.
 */
public class IndexedText {
	int index;
	String text;
	
	public IndexedText(int index, String text){
		this.index = index;
		this.text = text;
	}
	
	public int getIndex(){
		return index;
	}
	
	public String getText(){
		return text;
	}

	
}
