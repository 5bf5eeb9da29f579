package com.zallalin.aplication.template.data;

/**
 * Read-only holder: all three values are fixed in the constructor and have no setters.
 */
public class TitledRecord {

	private int code;
	private String title;
	private int count;

	public TitledRecord(int code, String title, int count){
		this.code = code;
		this.title = title;
		this.count = count;
	}

	public String getTitle() {
		return title;
	}
	
	public int getCount(){
		return count;
	}
	
	public int getCode(){
		return code;
	}		
}
