package com.utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * File work for importing books: copying, listing an unpacked zip as chapters, cutting a large
 * text file into parts.
 */
public class UploadUtils {
	/**
	 * A text file of at most this many bytes is one chapter; a larger one is cut into parts of at
	 * most this many bytes.
	 */
	public int txtSize = 50 * 1024;

	public void copyFile(File from, File to) throws IOException {
		FileUtils.copyFile(from, to);
	}

	/**
	 * Adds "level|type|path" for every folder (type "0", a heading) and every .txt file (type
	 * "1", a chapter) under dir, whatever the case of the extension; other files are left out.
	 * What lies directly in dir has level 1, what lies in one of its folders level 2, and so on.
	 * A folder comes before its contents, and the entries of one folder are in name order.
	 */
	public void getFiles(List<String> filelist, String dir) {
		getFiles(filelist, new File(dir), 1);
	}

	private void getFiles(List<String> filelist, File dir, int level) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		for (File f : files) {
			if (f.isDirectory()) {
				filelist.add(level + "|0|" + f.getPath());
				getFiles(filelist, f, level + 1);
			} else if (f.getName().toLowerCase().endsWith(".txt")) {
				filelist.add(level + "|1|" + f.getPath());
			}
		}
	}

	/** The level of an entry, null if it has none. */
	public String getFCC(String entry) {
		int i = entry.indexOf("|");
		return i < 0 ? null : entry.substring(0, i);
	}

	/** The type of an entry: "1" a text file, "0" a folder. */
	public String getFType(String entry) {
		int i = entry.indexOf("|");
		int j = entry.indexOf("|", i + 1);
		return i < 0 || j < 0 ? null : entry.substring(i + 1, j);
	}

	/** The path of an entry (it may itself contain "|"). */
	public String getFPath(String entry) {
		int i = entry.indexOf("|");
		int j = entry.indexOf("|", i + 1);
		return i < 0 || j < 0 ? entry : entry.substring(j + 1);
	}

	/**
	 * Cuts the text file srcFile into outDir/namePrefix_1.txt ... outDir/namePrefix_n.txt and
	 * returns n. The text is read in the encoding EncodingDetect finds and the parts are written
	 * in UTF-8 (without a byte order mark), each at most size bytes: a part ends after the last
	 * line break that fits, or, when a single line is longer than size, after the last whole
	 * character that fits. The parts put together give the text back.
	 */
	public int cutFile(String srcFile, String namePrefix, String outDir, int size)
			throws IOException {
		String text = FileUtils.readFileToString(new File(srcFile),
				EncodingDetect.getJavaEncode(srcFile));
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		int count = 0;
		int start = 0; // where the current part begins
		int bytes = 0; // UTF-8 bytes of text[start, i)
		int lastBreak = -1; // just after the last '\n' in the current part
		int i = 0;
		while (i < text.length()) {
			int cp = text.codePointAt(i);
			int len = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
			if (bytes + len > size && i > start) {
				int cut = lastBreak > start ? lastBreak : i;
				count++;
				writePart(text.substring(start, cut), namePrefix, outDir, count);
				start = cut;
				bytes = text.substring(cut, i).getBytes("UTF-8").length;
				lastBreak = -1;
				continue; // what is left may still not fit with this character
			}
			bytes += len;
			i += Character.charCount(cp);
			if (cp == '\n') {
				lastBreak = i;
			}
		}
		if (start < text.length()) {
			count++;
			writePart(text.substring(start), namePrefix, outDir, count);
		}
		return count;
	}

	private void writePart(String part, String namePrefix, String outDir, int i)
			throws IOException {
		FileUtils.writeStringToFile(new File(outDir + "/" + namePrefix + "_" + i + ".txt"),
				part, "UTF-8");
	}
}
