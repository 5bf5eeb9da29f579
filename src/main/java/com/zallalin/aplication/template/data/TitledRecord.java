/*
 * Holds a numeric code, a title and a preview drawable id. All three fields are set in the
 * constructor and the class has only getters.
 */
package com.zallalin.aplication.template.data;

public class TitledRecord {

	private int code;
	private String title;
	private int previewDrawableId;

	public TitledRecord(int code, String title, int previewDrawableId){
		this.code = code;
		this.title = title;
		this.previewDrawableId = previewDrawableId;
	}

	public String getTitle() {
		return title;
	}
	
	public int getPreviewDrawableId(){
		return previewDrawableId;
	}
	
	public int getCode(){
		return code;
	}		
}
