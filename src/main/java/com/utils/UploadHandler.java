/*
 * Imports files from the device into the app's data folders and records them in the database.
 * handleFileUploadres copies a picture, audio or video file under a random name into the resource
 * folder, adds a resource row and returns a useRes call. handleFileUploadbook copies a txt or zip
 * into a fresh random folder, splits or unpacks it into chapter files and adds chapter rows to a
 * new or existing book. Both read a new id as the highest id right after inserting.
 */
package com.utils;

import com.book.dao.implement.BookDAOImpl;
import com.solbeno.newui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class UploadHandler {
	private FileConf fileConf = new FileConf(MainActivity.dataPath+"/ysdataNU/books/", "",
			MainActivity.dataPath+"/ysdataNU/resource/", "");
	private UploadUtils uploadUtils = new UploadUtils();
	private BookDAOImpl bookDao = new BookDAOImpl();

	/**
	 * 复制资源文件到资源目录并登记到数据库
	 *
	 * @param fn
	 *            文件路径
	 * @return 调用 useRes 的脚本，格式不支持时返回错误信息
	 *         ->文件类型：0图片 1音频 2视频
	 * @throws Exception
	 */
	public String handleFileUploadres(String fn) throws Exception {
		String ends = "";
		Integer types = 0;
		// 判断附件类型
		String s = fn.toLowerCase();
		Boolean isrt = false;
		// The extensions are mutually exclusive, so at most one check matches, and anything else
		// leaves isrt false; matching uses the lower-cased name, so "A.JPG" is stored with ".jpg".
		if (s.endsWith(".gif")) {
			isrt = true;
			ends = ".gif";
			types = 0;
		}
		if (s.endsWith(".bmp")) {
			isrt = true;
			ends = ".bmp";
			types = 0;
		}
		if (s.endsWith(".png")) {
			isrt = true;
			ends = ".png";
			types = 0;
		}
		if (s.endsWith(".jpeg")) {
			isrt = true;
			ends = ".jpeg";
			types = 0;
		}
		if (s.endsWith(".jpg")) {
			isrt = true;
			ends = ".jpg";
			types = 0;
		}
		if (s.endsWith(".mp3")) {
			isrt = true;
			ends = ".mp3";
			types = 1;
		}
		if (s.endsWith(".ogg")) {
			isrt = true;
			ends = ".ogg";
			types = 1;
		}
		if (s.endsWith(".mp4")) {
			isrt = true;
			ends = ".mp4";
			types = 2;
		}

		String result;
		if (!isrt) {
			result = "error:文件格式不正确";
		} else {

			try {
				String[] params = new String[] {};
				// 创建资源文件夹
				File file = new File(fileConf.getFResDir());
				if (!file.exists()) {
					file.mkdirs();
				}
				// 随机生成文件名
				UUID uuid = UUID.randomUUID();
				// The dashless UUID gives a 32-character hex name, so the copy never keeps the
				// original file name.
				String mid = uuid.toString().replaceAll("-", "");
				String fname = fileConf.getFResDir() + mid + ends;
				// 复制文件
				uploadUtils.copyFile(new File(fn), new File(fname));

				// An extension matched, so fileName always contains a dot. For "/sd/My.Song.mp3",
				// fileName is "my.song.mp3" and sfn is "my.song", both in lower case.
				String fileName = s.substring(s.lastIndexOf("/") + 1);

				String sfn = fileName.substring(0, fileName.lastIndexOf("."));
				// 单引号转义，避免拼接 SQL 出错
				String sql = "insert into resource( restype,resurl,"
						+ "resintr,uploadtime,resname)values("
						+ types
						+ ",'"
						+ fname.replace("'", "''")
						+ "','"
						+ sfn.replace("'", "''")
						+ "',strftime('%Y-%m-%d %H:%M:%f','now','localtime')"
						+ ",'" + fileName.replace("'", "''") + "')";
				bookDao.update(sql);
				sql = "select resid from resource order by resid desc limit 0 ,1";
				Long resId = bookDao.qfl(sql, params);
				result = "useRes(" + resId + "," + types + ",\"" + fname + "\");";
			} catch (Exception e) {
				// Copy or database failures are rethrown with the same "error:" prefix that a
				// rejected format returns as a value.
				throw new Exception("error:" + e.getMessage());
			}

		}

		return result;
	}

	/**
	 * A bookId of -1 creates a new book with btid 8 named after the file; any other value appends
	 * chapters after that book's existing ones.
	 */
	public String handleFileUploadbook(String fn, Long bookId)
			throws Exception {
		String bookName = fn.substring(fn.lastIndexOf("/") + 1);
		bookName = bookName.substring(0, bookName.lastIndexOf("."));
		// 判断附件类型
		String s = fn.toLowerCase();
		String ends;
		if (s.endsWith(".zip")) {
			ends = ".zip";
		} else if (s.endsWith(".txt")) {
			ends = ".txt";
		} else {
			return "error:文件格式不正确";
		}
		try {
			// 1 创建txt文件夹
			File file = new File(fileConf.getFTxtDir());
			if (!file.exists()) {
				file.mkdirs();
			}
			// 2 随机生成文件夹
			UUID uuid = UUID.randomUUID();
			String mid = uuid.toString().replaceAll("-", "");
			String fdir = fileConf.getFTxtDir() + mid;
			File file1 = new File(fdir);// txt文件夹随机名字
			if (!file1.exists()) {
				file1.mkdirs();
			}
			// 3 复制文件
			String fname;
			if (ends.equals(".zip")) {
				// A zip is stored under the random name and unpacked into its own folder, while a
				// txt keeps the book name, so split parts can be named after it.
				fname = fileConf.getFTxtDir() + mid + "/" + mid + ends;
			} else {
				fname = fileConf.getFTxtDir() + mid + "/" + bookName + ends;
			}
			uploadUtils.copyFile(new File(fn), new File(fname));
			List<String> filelist = new ArrayList<String>();
			// 4 解压zip，列表项格式：章节序号|类型|路径
			if (ends.equals(".zip")) {
				ZipUtil.unzip(fname, fdir);
				uploadUtils.getFiles(filelist, fdir);
				Collections.sort(filelist, new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						return uploadUtils.getFPath(o1).compareTo(uploadUtils.getFPath(o2));
					}
				});
			} else if (ends.equals(".txt")) {
				// A txt no larger than txtSize becomes one entry with number 0 and type 1; a
				// larger one is cut into parts Tale_1.txt to Tale_n.txt in the same folder.
				if (new File(fname).length() <= new UploadUtils().txtSize) {
					filelist.add("0" + "|" + "1" + "|" + fname);
				} else {
					String fs = bookName;
					// 按照txtsize字节数，分割txt文件
					int filecount = uploadUtils.cutFile(fname, fs, fdir,
							uploadUtils.txtSize);
					for (int i = 1; i <= filecount; i++) {
						filelist.add("0" + "|" + "1" + "|" + fdir + "/" + fs
								+ "_" + i + ".txt");
					}
				}
			}
			// 5 获取bookId
			Integer oldsequence = 0;
			String sql;
			if (bookId == -1L) {
				String sql1 = "insert into book (btid, bookname , createtime) values (8,'"
						+ bookName.replace("'", "''")
						+ "',strftime('%Y-%m-%d %H:%M:%f','now','localtime')"
						+ " )";
				bookDao.update(sql1);
				sql1 = "select bookid from book order by bookid desc limit 0 ,1";
				bookId = bookDao.qfl(sql1 , new String[]{});
			} else {
				sql = "select max(chapterSequence) from chapter where bookid=?";
				oldsequence = bookDao.qfi(sql,new String[] { String
						.valueOf(bookId) });
				// max() returns null for a book that has no chapters yet, so numbering then starts
				// from 1.
				if (oldsequence == null) {
					oldsequence = 0;
				}
			}
			// 取最小章节序号，作为缩进的起点
			Integer lCC = 0;
			// lCC ends up as the smallest chapter number; 0 means unset, so an entry numbered 0
			// does not fix it, and entries without a number are ignored.
			for (int i = 0; i < filelist.size(); i++) {
				String fcc = uploadUtils.getFCC(filelist.get(i));
				Integer cc=0;
				if(fcc!=null)
				{
					cc = Integer.valueOf(fcc);
					if (lCC == 0) {
						lCC = cc;
					} else {
						if (cc < lCC) {
							lCC = cc;
						}
					}
				}
			}
			for (int i = 0; i < filelist.size(); i++) {
				String achapter = filelist.get(i);
				String cc = uploadUtils.getFCC(achapter);
				String ftype = uploadUtils.getFType(achapter);
				String fpath = uploadUtils.getFPath(achapter);
				String chapterName = "";
				if (ftype.equals("1")) {
					// Both indexes come from fpath, e.g. "/d/ch1.txt" gives "/d/ch1" and then
					// "ch1"; other types keep the last path segment and an empty chapterUrl.
					chapterName = fpath.substring(0, fpath.lastIndexOf("."))
							.substring(fpath.lastIndexOf("/") + 1);
				} else {
					chapterName = fpath.substring(fpath.lastIndexOf("/") + 1);
					fpath = "";
				}

				// Each level above the smallest number adds two spaces, e.g. with lCC 1 an entry
				// numbered 3 gets four.
				for (int j = 0; j < Integer.valueOf(cc) - lCC; j++) {
					chapterName = "  " + chapterName;
				}

				sql = " insert into chapter (chapterName,"
						+ "chapterUrl,bookId,chapterSequence)values('"
						+ chapterName.replace("'", "''") + "','" + fpath.replace("'", "''") + "'," + bookId + ","
						+ (oldsequence + i + 1) + ")";
				bookDao.update(sql);
			}

			return "openPZ(" + bookId + ");";
		} catch (Exception e) {
			throw new Exception("error:" + e.getMessage());
		}
	}
}
