/*
 * Holds the directory paths for uploaded book text, resource files and their temporary copies.
 * Callers append file names straight onto these strings, so a directory value must end with a
 * separator, as the paths set in UploadHandler do.
 */
package com.utils;

public class FileConf {
	public FileConf() {}
	
	public FileConf(String FTxtDir, String FTxtTempDir,
			String FResDir, String FResTempDir) {
		this.FTxtDir = FTxtDir;
		this.FTxtTempDir = FTxtTempDir;
		this.FResDir = FResDir;
		this.FResTempDir = FResTempDir;
	}

	/**
	 * txt上传目录
	 */
	private String FTxtDir;
	/**
	 * txt 缓存目录
	 */
	private String FTxtTempDir ;
	/**
	 * 资源上传目录
	 */
	private String FResDir;
	/**
	 * 资源文件缓存目录
	 */
	public String FResTempDir;

	public String getFTxtDir() {
		return FTxtDir;
	}

	public void setFTxtDir(String txtDir) {
		FTxtDir = txtDir;
	}

	public String getFTxtTempDir() {
		return FTxtTempDir;
	}

	public void setFTxtTempDir(String txtTempDir) {
		FTxtTempDir = txtTempDir;
	}

	public String getFResDir() {
		return FResDir;
	}

	public void setFResDir(String resDir) {
		FResDir = resDir;
	}

	public String getFResTempDir() {
		return FResTempDir;
	}

	public void setFResTempDir(String resTempDir) {
		FResTempDir = resTempDir;
	}
}
