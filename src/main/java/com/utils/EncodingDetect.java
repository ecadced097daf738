package com.utils;

import java.io.File;
import java.io.IOException;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Guesses the encoding of a book's text file, for FileUtils.readFileToString. The guess is
 * juniversalchardet's. The books are Chinese, so only a Unicode, ASCII or Chinese answer is
 * taken; no answer, or a single-byte one (a short GBK text comes back as TIS620), gives GB18030,
 * which reads every GBK file.
 */
public class EncodingDetect {
	/** Used when the detector finds nothing it can be trusted with. GB18030 is a superset of GBK. */
	private static final String DEFAULT_ENCODE = "GB18030";

	public static String getJavaEncode(String filePath) {
		String encode = null;
		try {
			encode = UniversalDetector.detectCharset(new File(filePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (encode == null) {
			return DEFAULT_ENCODE;
		}
		if (encode.startsWith("UTF-") || encode.equals("US-ASCII")
				|| encode.equals("GB18030") || encode.equals("BIG5")) {
			return encode;
		}
		return DEFAULT_ENCODE;
	}
}
