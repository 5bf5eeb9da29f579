package com.zallalin.aplication.template.data;

/**
 * Pairs a text with its drawable id. The fields have package access, so classes in this package can
 * change them.
 */
public class IndexedText {
	int drawableId;
	String text;
	
	public IndexedText(int drawableId, String text){
		this.drawableId = drawableId;
		this.text = text;
	}
	
	public int getDrawableId(){
		return drawableId;
	}
	
	public String getText(){
		return text;
	}

	
}
