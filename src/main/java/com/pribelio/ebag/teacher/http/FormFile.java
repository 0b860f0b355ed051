/*
 * Describes one file to upload: its name, its path on disk and the MIME type for its part.
 */
package com.pribelio.ebag.teacher.http;

public class FormFile {
	/* 上传文件的数据 */
	private  String Filename;
	/**
	 * SocketHttpRequester opens this path for the file bytes and also sends it as the part's
	 * filename.
	 */
	private  String FilePath;
	private  String ContentType;

	public FormFile(String filename, String filePath, String contentType) {
		Filename = filename;
		FilePath = filePath;
		ContentType = contentType;
	}
	public void setFilename(String filename) {
		Filename = filename;
	}
	public String getFilename() {
		return Filename;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
	public String getFilePath() {
		return FilePath;
	}
	public String getContentType() {
		return ContentType;
	}
	public void setContentType(String contentType) {
		ContentType = contentType;
	}
	
	
}
