package com.book.test;

public class WavRecorder
{
	// 加载libHello.so
	static
	{
		System.loadLibrary("Hello");
	}

	/**
	 * 将wav格式文件转成mp3格式文件
	 * 
	 * @param path wav文件的绝对路径
	 */
	public void convert(String path)
	{
		convertmp3(path, path.substring(0, path.length() - 4) + ".mp3");
	}

	/**
	 * native方法，调用动态C库，将wav转成mp3格式文件
	 * 
	 * @param wav wav文件的存放路径
	 * @param mp3 生成的mp3文件的存放路径
	 */
	public native void convertmp3(String wav, String mp3);
}
