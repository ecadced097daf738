/*
 * Turns one chapter's text file plus its database annotations into the HTML of a reading page.
 * getChapterStr reads the file in its stored or detected encoding, rewrites every line break as
 * \r\n and splices in the current repairs; getChapterStrArr then splits that text into paragraphs.
 * The set* methods append rows to lists the caller supplies, keeping each position list parallel
 * to its row list, and sort by position or add time. getMainHtml and getSimpleMainHtml walk the
 * paragraphs one character at a time with a running text offset, open and close markup where
 * stored ranges begin and end, and after each measured row write the media and notes anchored in
 * that row, removing each entry once it is written. The static fileDir is shared by every instance
 * and holds whatever value the most recent argument constructor set.
 */
package com.service.implement;

import com.book.dao.implement.ChapterDAOImpl;
import com.book.dao.implement.DecorationDAOImpl;
import com.book.dao.implement.IAudioDAOImpl;
import com.book.dao.implement.IVideoDAOImpl;
import com.book.dao.implement.PicsDAOImpl;
import com.book.dao.implement.RecordAudioDAOImpl;
import com.book.dao.implement.RepairDAOImpl;
import com.book.dao.implement.UnderlineDAOImpl;
import com.book.model.Chapter;
import com.book.model.Decoration;
import com.book.model.IAudio;
import com.book.model.IVideo;
import com.book.model.Pics;
import com.book.model.RecordAudio;
import com.book.model.Repair;
import com.book.model.Underline;
import com.service.ChapterFileServ;
import com.utils.EncodingDetect;
import com.utils.FileConf;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * 根据章节id读取章节文件和数据库中的附加内容，并生成页面
 */
public class ChapterFileServImpl implements ChapterFileServ {
	/**
	 * Static, so one value is shared by every instance; the FileConf and String constructors each
	 * overwrite it.
	 */
	private static String fileDir;
	/**
	 * Starts as a new FileConf; the FileConf constructor and setFileConf replace it.
	 */
	private FileConf fileConf = new FileConf();

	public ChapterFileServImpl() {

	}

	/**
	 * Stores the configuration and copies its text directory into the shared static fileDir.
	 */
	public ChapterFileServImpl(FileConf fileConf) {
		this.fileConf = fileConf;
		ChapterFileServImpl.fileDir = fileConf.getFTxtDir();
	}

	/**
	 * Sets only the shared fileDir; fileConf keeps its default instance.
	 */
	public ChapterFileServImpl(String fs) {
		ChapterFileServImpl.fileDir = fs;
	}

	/**
	 * 章节内容加修正（覆盖、增加）
	 */
	@Override
	public String getChapterStr(Long chapterId) {

		// Returns "" when the chapter row has no file path, null when the path names no existing
		// file, and otherwise the normalized, repaired text; getChapterStrArr and the page
		// builders treat null as a missing file.
		Chapter chapter = new ChapterDAOImpl().get("select chapterurl,code from chapter where chapterid=?", new String[] { String.valueOf(chapterId) });
		String chapterUrl = chapter.getChapterUrl();
		String fileStr = "";
		if (chapterUrl == null) {
			return fileStr;
		} else {
			if (!new File(chapterUrl).exists()) {
				return null;
			}
		}
		// A missing or empty stored encoding is detected from the file once and written back to
		// the chapter row, so later reads skip detection.
		String fileEncode = chapter.getCode();
		if (fileEncode == null || fileEncode.equals("")) {
			fileEncode = EncodingDetect.getJavaEncode(chapterUrl);
			new ChapterDAOImpl().update("update chapter set code=? where chapterid=?", fileEncode, chapterId);
		}

		// If the read fails, the trace is printed and fileStr stays "", so the rest of the method
		// works on an empty text.
		try {
			fileStr = FileUtils.readFileToString(new File(chapterUrl), fileEncode);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 统一换行符为\r\n
		fileStr = fileStr.concat("\r\n");
		// The text first gets a trailing \r\n so it always ends with a line break. Existing \r\n
		// pairs are parked as char 127, each lone \n becomes \r, every remaining \r becomes \r\n,
		// and the parked pairs are restored; parking keeps a \r\n from turning into \r\n\n.
		// Example: a\nb\r\nc\r becomes a\r\nb\r\nc\r\n\r\n. A char 127 already in the file also
		// ends up as \r\n.
		fileStr = fileStr.replaceAll("\r\n", String.valueOf((char) 127));

		fileStr = fileStr.replaceAll("\n", "\r");
		fileStr = fileStr.replace("\r", "\r\n");
		fileStr = fileStr.replaceAll(String.valueOf((char) 127), "\r\n");

		// 章节修正：起止相同为插入，否则为覆盖
		List<Repair> ld = new RepairDAOImpl().query("select * from repair" + " where chapterid=" + chapterId + " and iscur=1" + " order by start", new String[] {});
		// Only rows with iscur=1 are used, sorted by start; their offsets count characters of the
		// normalized text, with each \r\n counting as two.
		if (ld != null && ld.size() != 0) {

			// Overwrites go into three parallel lists (start, end, replacement) and insertions
			// into two, so index k in one list matches index k in its partners.
			List<Integer> lstart = new ArrayList<Integer>();
			List<Integer> lend = new ArrayList<Integer>();
			List<String> lrecord = new ArrayList<String>();

			List<Integer> linsert = new ArrayList<Integer>();
			List<String> lirecord = new ArrayList<String>();

			for (int i = 0; i < ld.size(); i++) {
				Repair rep = ld.get(i);
				if (rep.getStart() == rep.getEnd()) {
					linsert.add(rep.getStart());
					lirecord.add(rep.getRecord());
				} else {
					lstart.add(rep.getStart());
					lend.add(rep.getEnd());
					lrecord.add(rep.getRecord());
				}
			}

			// curend holds the end of the latest overwrite, and characters before it are dropped.
			// Example: text abcdef with an overwrite 1..3 of XY writes a, then XY, skips b and c,
			// then writes def, giving aXYdef. An insertion at 2 of Z into abc gives abZc.
			int curend = 0;
			StringBuffer DivStr = new StringBuffer();

			for (int i = 0; i < fileStr.length(); i++) {
				// indexOf finds only the first entry at this offset, so when two insertions or two
				// overwrites share a start, only the first in start order is applied. An insertion
				// is written before an overwrite that starts at the same offset. Offsets at or
				// beyond the text length are never reached.
				int lindex = linsert.indexOf(i);
				if (lindex > -1) {
					DivStr.append(lirecord.get(lindex));
				}

				lindex = lstart.indexOf(i);
				if (lindex > -1) {
					DivStr.append(lrecord.get(lindex));
					curend = lend.get(lindex);
				}
				// A character is kept when no overwrite covers it; the end offset is exclusive, so
				// the character at end itself is kept.
				if (i >= curend) {
					DivStr.append(fileStr.charAt(i));
				}
			}
			fileStr = DivStr.toString();

		}

		return fileStr;
	}

	/**
	 * Splits the text into paragraphs at each \r\n and returns null when the file is missing.
	 * String.split drops trailing empty strings, so the break that getChapterStr appends adds no
	 * empty last paragraph, while blank lines between paragraphs stay as empty strings.
	 */
	@Override
	public String[] getChapterStrArr(Long chapterId) {
		String chapterStr = getChapterStr(chapterId);
		if (chapterStr == null) {
			return null;
		}
		return chapterStr.split("\r\n");
	}

	/**
	 * Appends to the caller's lists rather than replacing them: listIAPlace gets each row's start
	 * offset and listIAudio the row at the same index, in start order. A null intro and a null URL
	 * become "", so the page never prints null for them.
	 */
	@Override
	public void setMapIAudio(Long chapterId, List<Integer> listIAPlace, List<IAudio> listIAudio) {
		Map<String, Object> pm = new HashMap<String, Object>();

		StringBuffer sql = new StringBuffer();
		sql.append(" select * from iaudio where  chapterid = " + chapterId + " order by startcount ");
		List<IAudio> lp = new IAudioDAOImpl().query(sql.toString(), new String[] {});
		if (lp != null && lp.size() > 0) {
			for (int i = 0; i < lp.size(); i++) {
				IAudio iao = lp.get(i);

				if (iao.getAudioIntr() == null) {
					iao.setAudioIntr("");
				}

				listIAPlace.add(iao.getStartCount());
				if (iao.getAudioUrl() == null) {
					iao.setAudioUrl("");
				} else {
					// The regex \\\\ matches a single backslash, so a\b\c becomes a/b/c.
					iao.setAudioUrl(iao.getAudioUrl().replaceAll("\\\\", "/"));
				}
				listIAudio.add(iao);
			}
		}
	}

	/**
	 * Same pattern as setMapIAudio for pictures: offsets and rows are appended at matching
	 * indexes, a null URL becomes "" and backslashes become slashes.
	 */
	@Override
	public void setMapPic(Long chapterId, List<Integer> listPicPlace, List<Pics> listPic) {
		Map<String, Object> pm = new HashMap<String, Object>();

		StringBuffer sql = new StringBuffer();
		sql.append(" select * from pics where  chapterid = " + chapterId + " order by startcount ");
		List<Pics> lp = new PicsDAOImpl().query(sql.toString(), new String[] {});
		if (lp != null && lp.size() > 0) {
			for (int i = 0; i < lp.size(); i++) {
				Pics pics = lp.get(i);

				listPicPlace.add(pics.getStartCount());
				if (pics.getPicUrl() == null) {
					pics.setPicUrl("");
				} else {
					pics.setPicUrl(pics.getPicUrl().replaceAll("\\\\", "/"));
				}
				listPic.add(pics);
			}
		}
	}

	/**
	 * Same pattern for video: a null intro and a null URL become "", and backslashes in the URL
	 * become slashes.
	 */
	@Override
	public void setMapVideo(Long chapterId, List<Integer> listVideoPlace, List<IVideo> listVideo) {
		Map<String, Object> pm = new HashMap<String, Object>();

		StringBuffer sql = new StringBuffer();
		sql.append(" select * from Ivideo where  chapterid = " + chapterId + " order by startcount ");
		List<IVideo> lp = new IVideoDAOImpl().query(sql.toString(), new String[] {});
		if (lp != null && lp.size() > 0) {
			for (int i = 0; i < lp.size(); i++) {
				IVideo video = lp.get(i);
				if (video.getVideoIntr() == null) {
					video.setVideoIntr("");
				}

				listVideoPlace.add(video.getStartCount());
				if (video.getVideoUrl() == null) {
					video.setVideoUrl("");
				} else {
					video.setVideoUrl(video.getVideoUrl().replaceAll("\\\\", "/"));
				}
				listVideo.add(video);
			}
		}
	}

	/**
	 * Fills four parallel lists from decoration rows ordered by start, so start, end, id and type
	 * share an index; the page builders pass new empty lists.
	 */
	@Override
	public void setDList(Long chapterId, List<Integer> listDStart, List<Integer> listDEnd, List<Long> listDid, List<Integer> listDType) {
		String sql = "select * from decoration where chapterid =" + chapterId + " ORDER BY start  ";
		List<Decoration> ld = new DecorationDAOImpl().query(sql, new String[] {});
		if (ld != null && ld.size() > 0) {
			listDStart.clear();
			listDEnd.clear();
			listDid.clear();

			for (int i = 0; i < ld.size(); i++) {
				Decoration decoration = ld.get(i);
				listDStart.add(decoration.getStart());
				listDEnd.add(decoration.getEnd());
				listDid.add(decoration.getDecoId());
				listDType.add(decoration.getDecoType());
			}
		}
	}

	/**
	 * Collects underlines from both underline and savedunderline, using ounderlineid as the id for
	 * saved rows; UNION drops rows that match exactly, and the merged rows are ordered by start.
	 * Start, end and id are appended at matching indexes.
	 */
	@Override
	public void setUList(Long chapterId, List<Integer> listStart, List<Integer> listEnd, List<Long> listUid) {
		String sql = "select underlineid,chapterid,startcount,endcount,addtime from underline where  chapterid =" + chapterId + " UNION  "
				+ "SELECT ounderlineid AS underlineid ,  chapterid , startcount , endcount ," + "ADDTIME FROM savedunderline WHERE  chapterid=" + chapterId + " ORDER BY startcount ";
		List<Underline> lu = new UnderlineDAOImpl().query(sql, new String[] {});
		if (lu != null && lu.size() > 0) {
			for (int i = 0; i < lu.size(); i++) {
				Underline underline = lu.get(i);
				listStart.add(underline.getStartCount());
				listEnd.add(underline.getEndCount());
				listUid.add(underline.getUnderLineId());
			}
		}
	}

	/**
	 * Gathers the unlocked notes: text notes from record and recordings from audios with locked=0,
	 * plus saved copies from savedrecord and savedaudio. Text rows carry a null audioUrl and
	 * recording rows a null record. Each null URL becomes "", and the page builders use that empty
	 * URL to tell a text note from a recording. Rows are sorted by add time.
	 */
	@Override
	public void setMapRecordAudio(Long chapterId, List<Integer> listRAPlace, List<RecordAudio> listRA) {
		Map<String, Object> pm = new HashMap<String, Object>();

		StringBuffer sql = new StringBuffer();
		sql.append("select a.recordid, a.chapterid,a.startcount,a.record,a.addtime,a.audioUrl,a.ltime ");
		sql.append(",susername  from ( ");

		sql.append("select recordid, chapterid,startcount,record,addtime,null as audioUrl,null as ltime ");
		sql.append(",susername from record ");
		sql.append(" where  chapterid = " + chapterId + " AND  locked=0 ");

		sql.append(" union ");
		sql.append("select audioid as recordid ,   chapterid,startcount,null as record ,addtime, audioUrl,ltime ");
		sql.append(",susername from audios where   chapterid = " + chapterId + " AND locked=0 ");

		sql.append(" union ");
		sql.append(" SELECT orecordid AS recordid ,  chapterid , startcount ,record ,ADDTIME ");
		sql.append(",NULL AS audiourl,NULL AS ltime ,susername ");
		// A saved copy is left out when its original id belongs to a locked live row, so a locked
		// item appears only through setMapSDRecordAudio.
		sql.append("FROM savedrecord  WHERE chapterid = " + chapterId + " and orecordid ");
		sql.append("not in");
		sql.append("(");
		sql.append("select recordid from record where chapterid=" + chapterId + " and locked=1 ");
		sql.append(") ");

		sql.append("UNION  ");
		sql.append("SELECT oaudioid AS recordid ,  chapterid , startcount , ");
		sql.append("NULL AS record , ");
		sql.append("ADDTIME, audiourl,ltime ");
		sql.append(",susername ");
		sql.append("FROM savedaudio WHERE chapterid = " + chapterId + " and oaudioid ");
		sql.append("not in ");
		sql.append("(");
		sql.append("select audioid from audios where chapterid=" + chapterId + " and locked=1");
		sql.append(")");
		sql.append(")a ");
		sql.append("order by addtime ");

		List<RecordAudio> lp = new RecordAudioDAOImpl().query(sql.toString(), new String[] {});
		if (lp != null && lp.size() > 0) {
			for (int i = 0; i < lp.size(); i++) {
				RecordAudio iao = lp.get(i);

				listRAPlace.add(iao.getStartCount());
				if (iao.getAudioUrl() == null) {
					iao.setAudioUrl("");
				} else {
					iao.setAudioUrl(iao.getAudioUrl().replaceAll("\\\\", "/"));
				}
				listRA.add(iao);
			}
		}
	}

	/**
	 * Same row shape as setMapRecordAudio, but only locked=1 rows from record and audios, with no
	 * saved copies, sorted by add time; a null URL becomes "" so text notes keep an empty URL.
	 */
	@Override
	public void setMapSDRecordAudio(Long chapterId, List<Integer> listSDRAPlace, List<RecordAudio> listSDRA) {
		Map<String, Object> pm = new HashMap<String, Object>();

		StringBuffer sql = new StringBuffer();
		sql.append(" select a.recordid, a.chapterid,a.startcount,a.record,a.addtime,a.audioUrl,a.ltime");
		sql.append(",susername  from ");
		sql.append("(");
		sql.append("select recordid ,chapterid,startcount,record,addtime,null as audioUrl,null as ltime ");
		sql.append(",susername from record ");
		sql.append(" where  chapterid = " + chapterId + " AND  locked=1 ");

		sql.append(" union ");
		sql.append("select audioid as recordid,chapterid,startcount,null as record ,addtime, audioUrl,ltime");
		sql.append(",susername from audios where   chapterid = " + chapterId + " AND locked=1) ");
		sql.append(" a");
		sql.append("   order by addtime  ");

		List<RecordAudio> lp = new RecordAudioDAOImpl().query(sql.toString(), new String[] {});
		if (lp != null && lp.size() > 0) {
			for (int i = 0; i < lp.size(); i++) {
				RecordAudio iao = lp.get(i);

				listSDRAPlace.add(iao.getStartCount());
				if (iao.getAudioUrl() == null) {
					iao.setAudioUrl("");
				} else {
					iao.setAudioUrl(iao.getAudioUrl().replaceAll("\\\\", "/"));
				}
				listSDRA.add(iao);
			}
		}
	}

	/**
	 * Reads the chapter's edittime column.
	 */
	@Override
	public Date getVersionTime(Long chapterId) {

		return new ChapterDAOImpl().qfd("select edittime from chapter where chapterid=?", new String[] { String.valueOf(chapterId) });
	}

	@Override
	public String getChapterTitle(Long chapterId) {
		return new ChapterDAOImpl().qfs("SELECT  chapterName from chapter WHERE chapterid=?", new String[] { String.valueOf(chapterId) });
	}

	/**
	 * Returns "" when the file is missing. Otherwise writes one readChapter div per paragraph with
	 * each character escaped, wraps decorations in h1 and underlines in font elements across their
	 * offset ranges, and after every measured row writes an hm marker followed by the media and
	 * notes anchored in that row.
	 */
	@Override
	public String getMainHtml(Long chapterId, Integer cwidth, String fonts, String mode) throws UnsupportedEncodingException {

		StringBuffer mhtml = new StringBuffer();

		String[] chapterStrArr = getChapterStrArr(chapterId);
		if (chapterStrArr == null) {
			return "";
		}

		List<Integer> listDStart = new ArrayList<Integer>();
		List<Integer> listDEnd = new ArrayList<Integer>();
		List<Long> listDId = new ArrayList<Long>();
		List<Integer> listDType = new ArrayList<Integer>();

		setDList(chapterId, listDStart, listDEnd, listDId, listDType);
		// Opening a decoration removes its end from listDEnd so that list stays aligned with
		// listDStart. Closing tags are therefore matched against this separate copy, which loses
		// each end once its tag is closed.
		List<Integer> listDEnd2 = new ArrayList<Integer>(listDEnd.size());
		listDEnd2.addAll(listDEnd);

		List<Integer> listPicPlace = new ArrayList<Integer>();
		List<Pics> listPic = new ArrayList<Pics>();
		setMapPic(chapterId, listPicPlace, listPic);

		List<Integer> listIAPlace = new ArrayList<Integer>();
		List<IAudio> listIAudio = new ArrayList<IAudio>();
		setMapIAudio(chapterId, listIAPlace, listIAudio);

		List<Integer> listVideoPlace = new ArrayList<Integer>();
		List<IVideo> listVideo = new ArrayList<IVideo>();
		setMapVideo(chapterId, listVideoPlace, listVideo);

		List<Integer> listUStart = new ArrayList<Integer>();
		List<Integer> listUEnd = new ArrayList<Integer>();
		List<Long> listUId = new ArrayList<Long>();

		List<Integer> listRAPlace = new ArrayList<Integer>();
		List<RecordAudio> listRA = new ArrayList<RecordAudio>();

		List<Integer> listSDRAPlace = new ArrayList<Integer>();
		List<RecordAudio> listSDRA = new ArrayList<RecordAudio>();

		setUList(chapterId, listUStart, listUEnd, listUId);
		setMapRecordAudio(chapterId, listRAPlace, listRA);
		setMapSDRecordAudio(chapterId, listSDRAPlace, listSDRA);

		// Same reason as listDEnd2: listUEnd loses entries as underlines open, so closing uses
		// this copy.
		List<Integer> listUEnd2 = new ArrayList<Integer>(listUEnd.size());
		listUEnd2.addAll(listUEnd);

		// cplace is the offset of the current character in the repaired text, with each paragraph
		// break counting as two; words is the offset where the current row began; rowlen is the
		// width used so far in that row.
		Integer cplace = 0;
		Integer rowlen = 0;
		Integer words = 0;
		Integer fontSize = 0;
		Integer fSize = 0;
		// chapterLen is the width budget per row, fontSize the cost base of a full-width character
		// and fSize that of a half-width one. An unrecognized fonts value leaves both at 0, so
		// each character costs 1 and a row breaks every cwidth - 50 characters.
		Integer chapterLen = cwidth - 50;
		if (fonts.equals("fmini")) {
			chapterLen = cwidth - 50;
			fontSize = 12;
			fSize = 6;
		} else if (fonts.equals("fsmall")) {
			chapterLen = cwidth - 50;
			fontSize = 14;
			fSize = 7;
		} else if (fonts.equals("fmiddle")) {
			chapterLen = cwidth - 60;
			fontSize = 18;
			fSize = 9;
		} else if (fonts.equals("fbig")) {
			chapterLen = cwidth - 70;
			fontSize = 22;
			fSize = 11;
		}

		for (int i = 0; i < chapterStrArr.length; i++) {

			// The id is the offset just before the paragraph's first character, so the first
			// paragraph gets p-1.
			mhtml.append("<div class=\"readChapter\" id=\"p" + (cplace - 1) + "\">");

			String chapterStr = chapterStrArr[i];

			for (int t = 0; t < chapterStr.length(); t++) {

				// Closings at this offset come before openings, so a range that ends where another
				// begins is closed first. Only one decoration closes or opens per offset, while
				// the while loops handle every underline that ends or starts here.
				int index = listDEnd2.indexOf(cplace);
				if (index > -1) {
					mhtml.append("</h1>");
					listDEnd2.remove(index);
				}

				index = listUEnd2.indexOf(cplace);
				while (index > -1) {
					mhtml.append("</font>");
					listUEnd2.remove(index);
					index = listUEnd2.indexOf(cplace);
				}

				index = listUStart.indexOf(cplace);
				while (index > -1) {
					// The id L{id}-{start}-{end} carries the underline's range. The entry is then
					// removed from all three lists, so indexOf moves on to the next underline at
					// the same offset.
					mhtml.append("<font class=\"addLine\" id=\"L" + String.valueOf(listUId.get(index)) + "-" + String.valueOf(listUStart.get(index)) + "-"
							+ String.valueOf(listUEnd.get(index)) + "\">");
					listUId.remove(index);
					listUStart.remove(index);
					listUEnd.remove(index);
					index = listUStart.indexOf(cplace);
				}

				index = listDStart.indexOf(cplace);
				if (index > -1) {
					// Types 2 to 7 map to the classes below; any other type, including 1, keeps
					// boldLine.
					String dclass = "boldLine";
					if (listDType.get(index) == 2) {
						dclass = "italicLine";
					} else if (listDType.get(index) == 3) {
						dclass = "colorLine";
					} else if (listDType.get(index) == 4) {
						dclass = "boldItalic";
					} else if (listDType.get(index) == 5) {
						dclass = "boldColor";
					} else if (listDType.get(index) == 6) {
						dclass = "italicColor";
					} else if (listDType.get(index) == 7) {
						dclass = "boldItalicColor";
					}
					// Removing the entry from all four lists keeps them aligned and makes sure it
					// opens only once.
					mhtml.append("<h1 class=\"" + dclass + "\" id=\"D" + String.valueOf(listDId.get(index)) + "-" + String.valueOf(listDStart.get(index)) + "-" + String.valueOf(listDEnd.get(index)) + "\">");
					listDStart.remove(index);
					listDId.remove(index);
					listDEnd.remove(index);
					listDType.remove(index);
				}

				// 空格替换为占位span，< > " ' \ 转义
				char thischar = chapterStr.charAt(t);
				int length = String.valueOf(thischar).getBytes("UTF-8").length;

				// Code point 160 (no-break space) gets the same placeholder as a plain space.
				if (thischar == ' ') {
					mhtml.append("<span class=\"zwa\">a</span>");
				} else if (thischar == 160) {
					mhtml.append("<span class=\"zwa\">a</span>");
				} else if (thischar == '>') {
					mhtml.append("&gt;");
				} else if (thischar == '<') {
					mhtml.append("&lt;");
				} else if (thischar == '\"') {
					mhtml.append("&quot;");
				} else if (thischar == '\'') {
					mhtml.append("&apos;");
				} else if (thischar == '\\') {
					mhtml.append("&#92;");
				} else {
					mhtml.append(thischar);
				}
				// At the paragraph's last character, ranges that end at cplace + 1 are closed
				// here. That offset is the first character of the paragraph break, which the loop
				// never visits, so without this step those tags would never close inside this
				// paragraph.
				if (t == chapterStr.length() - 1) {
					index = listDEnd2.indexOf(cplace + 1);
					if (index > -1) {
						mhtml.append("</h1>");
						listDEnd2.remove(index);
					}
					index = listUEnd2.indexOf(cplace + 1);
					while (index > -1) {
						mhtml.append("</font>");
						listUEnd2.remove(index);
						index = listUEnd2.indexOf(cplace + 1);
					}
				}

				// 半角字符按半个字宽计算行宽
				if ((thischar >= 0 && thischar <= 126) || thischar == 160 || (thischar >= 65377 && thischar <= 65424)) {
					// Half-width covers code points 0 to 126, U+00A0 and U+FF61 to U+FF90, and
					// each character costs one more than its size value. Example: cwidth 600 with
					// fmiddle gives chapterLen 540 and 19 per full-width character; 28 of them
					// make 532, and the 29th reaches 551 and ends the row.
					rowlen += (fSize+1);
				} else {
					rowlen += (fontSize+1);
				}

				// A row ends once its width reaches the budget or the paragraph ends, so a
				// paragraph's last row can be shorter. The hm marker carries the offset of the
				// row's last character.
				if (rowlen >= chapterLen || t == (chapterStr.length() - 1)) {
					mhtml.append("<p class=\"hm\" id=\"hm" + cplace + "\"></p>");

					// 本行范围内的图片、音频、视频
					boolean hasOut = false;

					// Offsets words..cplace cover exactly this row, so each item attaches to the
					// row that holds its offset. At each offset, pictures, audio and video come in
					// that order and share one RecordOut div with id t{cplace}; each item is
					// removed once it is written.
					for (int j = words; j <= cplace; j++) {

						index = listPicPlace.indexOf(j);
						if (index > -1) {

							if (!hasOut) {
								mhtml.append("<div class=\"RecordOut\" id=\"t" + cplace + "\">");
								hasOut = true;
							}

							while (index > -1) {
								Pics pic = listPic.get(index);
								mhtml.append("<div class=\"imgDiv\" id=\"pic" + pic.getPicId() + "\" name=\"z" + pic.getStartCount() + "\"><img src=\"" + escapeHtml(pic.getPicUrl()) + "\" name=\"z\"");
								if (pic.getHeight() != null) {
									mhtml.append("style=\"height:" + pic.getHeight() + "px;\"");
								}
								mhtml.append("/></div>");
								listPic.remove(index);
								listPicPlace.remove(index);
								index = listPicPlace.indexOf(j);
							}

						}

						index = listIAPlace.indexOf(j);
						if (index > -1) {

							if (!hasOut) {
								mhtml.append("<div class=\"RecordOut\" id=\"t" + cplace + "\">");
								hasOut = true;
							}

							while (index > -1) {
								IAudio iaudio = listIAudio.get(index);
								mhtml.append("<div class=\"audioDiv\" id=\"ado" + iaudio.getIaudioId() + "\" name=\"z" + iaudio.getStartCount()
										+ "\"><div class=\"ahead\" name=\"z\"><audio controls preload=\"none\" name=\"z\"><source src=\"" + escapeHtml(iaudio.getAudioUrl()) + "\"/></audio></div>");
								mhtml.append("<div id=\"adb" + iaudio.getIaudioId() + "\" name=\"z\"><div class=\"re2\" id=\"ain" + iaudio.getIaudioId() + "\" name=\"z\">" + escapeHtml(iaudio.getAudioIntr()) + "</div>");
								mhtml.append("<div class=\"intrfg\" name=\"z\"></div>");
								mhtml.append("</div></div>");
								listIAPlace.remove(index);
								listIAudio.remove(index);
								index = listIAPlace.indexOf(j);
							}
						}

						index = listVideoPlace.indexOf(j);
						if (index > -1) {
							if (!hasOut) {
								mhtml.append("<div class=\"RecordOut\" id=\"t" + cplace + "\">");
								hasOut = true;
							}
							while (index > -1) {
								IVideo ivideo = listVideo.get(index);
								mhtml.append("<div class=\"videoDiv\" id=\"vdo" + ivideo.getIvideoId() + "\" name=\"z"
										+ ivideo.getStartCount()
										+ "\"><div class=\"ahead\" name=\"z\"><video src=\"" + escapeHtml(ivideo.getVideoUrl())
										+ "\" width=\"352\" height=\"264\" name=\"z\" controls autobuffer ></video></div>");
								mhtml.append("<div id=\"vdb" + ivideo.getIvideoId()
										+ "\" name=\"z\"><div class=\"re2\" id=\"vin" + ivideo.getIvideoId()
										+ "\" name=\"z\">" + escapeHtml(ivideo.getVideoIntr()) + "</div>");
								mhtml.append("<div class=\"intrfg\" name=\"z\"></div>");
								mhtml.append("</div></div>");
								listVideoPlace.remove(index);
								listVideo.remove(index);
								index = listVideoPlace.indexOf(j);
							}
						}

					}

					// hasOut is reset so the notes open their own RecordOut div with id r{cplace},
					// separate from the media div.
					if (hasOut) {
						mhtml.append("</div>");
						hasOut = false;
					}

					// 锁定的评论与录音
					for (int j = listSDRAPlace.size() - 1; j >= 0; j--) {
						// The loop runs backwards, so removing index j leaves the lower, not yet
						// visited indexes in place; because rows are sorted by add time, the
						// newest note in the row is written first.
						RecordAudio record = listSDRA.get(j);

						if (record.getStartCount() >= words && record.getStartCount() <= cplace) {

							if (!hasOut) {
								mhtml.append("<div class=\"RecordOut\" id=\"r" + cplace + "\">");
								hasOut = true;
							}

							// An empty URL marks a text note, rendered through recordHtml;
							// anything else is a recording with a play control whose URL is
							// escaped for a JS string inside an attribute.
							if (record.getAudioUrl().equals("")) {
								String recclass = " sdeditenable";
								mhtml.append("<div class=\"Record sd" + recclass + "\" id=\"n" + record.getRecordId() + "\" name=\"z"
										+ record.getStartCount()
										+ "\">@"
										+ escapeHtml(userName(record.getsUsername()))
										+ " :<span class=\"rc\" name=\"z\">"
										+ recordHtml(record.getRecord()) + "</span>");
								mhtml.append("<div class=\"rd\" name=\"z\"></div>");
								mhtml.append("<div class=\"rm\"></div></div>");
							} else {
								String recclass = " sdenable";
								mhtml.append("<div class=\"Record sd" + recclass + "\" style=\"padding:10px 0\" id=\"a"
										+ record.getRecordId() + "\" name=\"z" + record.getStartCount() + "\">");
								mhtml.append("<span class=\"bi\">@" + escapeHtml(userName(record.getsUsername())) + " :录音" + record.getLTime()
										+ "秒</span><span class=\"bf\" onmousedown=\"playSound(" + record.getRecordId()
										+ "," + record.getLTime() + ",&apos;" + escapeJsString(record.getAudioUrl())
										+ "&apos;)\" name=\"z\">播放</span>");
								mhtml.append("</div>");
							}
							listSDRA.remove(j);
							listSDRAPlace.remove(j);
						}
					}

					// 其余评论与录音，第一条前加展开标记
					boolean firstRecord = true;
					// Unlocked notes go into the same r div as the locked ones, since hasOut is
					// not reset between the two loops. The ︿ toggle is written once, before the
					// first unlocked note of the row, and only when the row has one.
					for (int j = listRAPlace.size() - 1; j >= 0; j--) {
						RecordAudio record = listRA.get(j);

						if (record.getStartCount() >= words && record.getStartCount() <= cplace) {

							if (!hasOut) {
								mhtml.append("<div class=\"RecordOut\" id=\"r" + cplace + "\">");
								hasOut = true;
							}

							if (firstRecord) {
								mhtml.append("<div class=\"shDiv\" name=\"z\"><span class=\"shWord\" name=\"z\">︿</span>" + "</div>");
								firstRecord = false;
							}

							if (record.getAudioUrl().equals("")) {

								String recclass = " sdeditenable";
								mhtml.append("<div class=\"Record fsd" + recclass + "\" id=\"n" + record.getRecordId()
										+ "\"  name=\"z"
										+ record.getStartCount()
										+ "\">@"
										+ escapeHtml(userName(record.getsUsername())) + ":<span class=\"rc\" name=\"z\">"
										+ recordHtml(record.getRecord()) + "</span>");

								mhtml.append("<div class=\"rd\" name=\"z\"></div>");
								mhtml.append("<div class=\"rm\" name=\"z\"></div></div>");
							} else {

								String recclass = " sdenable";

								String susername = userName(record.getsUsername());
								mhtml.append("<div class=\"Record fsd" + recclass + "\" style=\"padding:10px 0\" id=\"a" + record.getRecordId() + "\" name=\"z" + record.getStartCount() + "\">");
								mhtml.append("<span class=\"bi\">@" + escapeHtml(susername) + " :录音" + record.getLTime()
										+ "秒</span><span class=\"bf\" onmousedown=\"playSound(" + record.getRecordId()
										+ "," + record.getLTime() + ",&apos;" + escapeJsString(record.getAudioUrl())
										+ "&apos;)\" name=\"z\">播放</span>");
								mhtml.append("</div>");
							}
							listRA.remove(j);
							listRAPlace.remove(j);
						}
					}

					if (hasOut) {
						mhtml.append("</div>");
					}

					// The next row starts right after this character, with rowlen back at 0.
					words = cplace + 1;
					rowlen = 0;
				}
				cplace++;
			}
			// After a paragraph, cplace has already moved past its last character, so adding 2
			// skips the \r\n offsets and keeps cplace in step with the text from getChapterStr.
			// Example: for paragraphs ab and cd, the c sits at offset 4. words moves the same way.
			words += 2;
			cplace += 2;
			mhtml.append("</div>");
		}

		return mhtml.toString();
	}

	/**
	 * Replaces only fileConf; the shared fileDir keeps its value, unlike with the FileConf
	 * constructor.
	 */
	@Override
	public void setFileConf(FileConf fileConf) {
		this.fileConf = fileConf;

	}

	/** A note's user name; a missing one, or the string "null", shows as empty. */
	private static String userName(String susername) {
		return susername == null || susername.equals("null") ? "" : susername;
	}

	/** A note's text in the chapter view and in underlines (URServImpl): line breaks become <br>. */
	static String recordHtml(String record) {
		// < and > are escaped before line breaks become <br>, so the inserted tags are left
		// intact. Example: a<b\nc becomes a&lt;b<br>c, and \r\n yields a single <br> because the
		// alternation tries it first.
		return record.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replace("\\", "&#92;").replaceAll("\r\n|\r|\n", "<br>");
	}

	/**
	 * Returns null for null. Each character is looked at only once, so the & of an entity just
	 * written is never escaped again. Example: Tom & 'Jo' becomes Tom &amp; &#39;Jo&#39;.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJsString(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		// The result goes inside a JS string quoted with &apos; in an onmousedown attribute. JS
		// escaping therefore comes first and HTML escaping second. Example: a'b becomes a\'b, then
		// a\&#39;b.
		return escapeHtml(sb.toString());
	}

	/**
	 * Same layout and offset rules as getMainHtml, but without underlines and unlocked notes: only
	 * decorations, media and locked notes are written, and recordings call rplaySound. Returns ""
	 * when the file is missing or yields no paragraphs.
	 */
	@Override
	public String getSimpleMainHtml(Long chapterId, Integer cwidth, String fonts) throws UnsupportedEncodingException {

		StringBuffer mhtml = new StringBuffer();

		String[] chapterStrArr = getChapterStrArr(chapterId);
		if (chapterStrArr == null || chapterStrArr.length == 0) {
			return "";
		}

		List<Integer> listDStart = new ArrayList<Integer>();
		List<Integer> listDEnd = new ArrayList<Integer>();
		List<Long> listDId = new ArrayList<Long>();
		List<Integer> listDType = new ArrayList<Integer>();

		// listDEnd2 is the copy used for closing tags, for the same reason as in getMainHtml.
		setDList(chapterId, listDStart, listDEnd, listDId, listDType);
		List<Integer> listDEnd2 = new ArrayList<Integer>(listDEnd.size());
		listDEnd2.addAll(listDEnd);

		List<Integer> listPicPlace = new ArrayList<Integer>();
		List<Pics> listPic = new ArrayList<Pics>();
		setMapPic(chapterId, listPicPlace, listPic);

		List<Integer> listIAPlace = new ArrayList<Integer>();
		List<IAudio> listIAudio = new ArrayList<IAudio>();
		setMapIAudio(chapterId, listIAPlace, listIAudio);

		List<Integer> listVideoPlace = new ArrayList<Integer>();
		List<IVideo> listVideo = new ArrayList<IVideo>();
		setMapVideo(chapterId, listVideoPlace, listVideo);

		List<Integer> listSDRAPlace = new ArrayList<Integer>();
		List<RecordAudio> listSDRA = new ArrayList<RecordAudio>();

		setMapSDRecordAudio(chapterId, listSDRAPlace, listSDRA);

		Integer cplace = 0;
		Integer rowlen = 0;
		Integer words = 0;
		Integer fontSize = 0;
		Integer fSize = 0;
		Integer chapterLen = cwidth - 50;
		if (fonts.equals("fmini")) {
			chapterLen = cwidth - 50;
			fontSize = 12;
			fSize = 6;
		} else if (fonts.equals("fsmall")) {
			chapterLen = cwidth - 50;
			fontSize = 14;
			fSize = 7;
		} else if (fonts.equals("fmiddle")) {
			chapterLen = cwidth - 60;
			fontSize = 18;
			fSize = 9;
		} else if (fonts.equals("fbig")) {
			chapterLen = cwidth - 70;
			fontSize = 22;
			fSize = 11;
		}

		for (int i = 0; i < chapterStrArr.length; i++) {

			mhtml.append("<div class=\"readChapter\" id=\"p" + (cplace - 1) + "\">");

			String chapterStr = chapterStrArr[i];

			for (int t = 0; t < chapterStr.length(); t++) {

				int index = listDEnd2.indexOf(cplace);
				if (index > -1) {
					mhtml.append("</h1>");
					listDEnd2.remove(index);
				}

				index = listDStart.indexOf(cplace);
				if (index > -1) {

					String dclass = "boldLine";
					if (listDType.get(index) == 2) {
						dclass = "italicLine";
					} else if (listDType.get(index) == 3) {
						dclass = "colorLine";
					} else if (listDType.get(index) == 4) {
						dclass = "boldItalic";
					} else if (listDType.get(index) == 5) {
						dclass = "boldColor";
					} else if (listDType.get(index) == 6) {
						dclass = "italicColor";
					} else if (listDType.get(index) == 7) {
						dclass = "boldItalicColor";
					}

					mhtml.append("<h1 class=\"" + dclass + "\" id=\"D" + String.valueOf(listDId.get(index)) + "-" + String.valueOf(listDStart.get(index)) + "-" + String.valueOf(listDEnd.get(index)) + "\">");
					listDStart.remove(index);
					listDId.remove(index);
					listDEnd.remove(index);
					listDType.remove(index);
				}

				// 空格替换为占位span，< > " ' \ 转义
				char thischar = chapterStr.charAt(t);

				if (thischar == ' ') {
					mhtml.append("<span class=\"zwa\">a</span>");
				} else if (thischar == 160) {
					mhtml.append("<span class=\"zwa\">a</span>");
				} else if (thischar == '>') {
					mhtml.append("&gt;");
				} else if (thischar == '<') {
					mhtml.append("&lt;");
				} else if (thischar == '\"') {
					mhtml.append("&quot;");
				} else if (thischar == '\'') {
					mhtml.append("&apos;");
				} else if (thischar == '\\') {
					mhtml.append("&#92;");
				} else {
					mhtml.append(thischar);
				}

				// Closes decorations that end on the first offset of the paragraph break, which
				// the loop never visits.
				if (t == chapterStr.length() - 1) {
					index = listDEnd2.indexOf(cplace + 1);
					if (index > -1) {
						mhtml.append("</h1>");
						listDEnd2.remove(index);
					}
				}

				// 半角字符按半个字宽计算行宽
				if ((thischar >= 0 && thischar <= 126) || thischar == 160 || (thischar >= 65377 && thischar <= 65424)) {
					rowlen += (fSize+1);
				} else {
					rowlen += (fontSize+1);
				}

				// The row break, the media gathered over offsets words..cplace, and the t and r
				// divs all follow getMainHtml.
				if (rowlen >= chapterLen || t == (chapterStr.length() - 1)) {
					mhtml.append("<p class=\"hm\" id=\"hm" + cplace + "\"></p>");

					boolean hasOut = false;

					for (int j = words; j <= cplace; j++) {

						index = listPicPlace.indexOf(j);
						if (index > -1) {

							if (!hasOut) {
								mhtml.append("<div class=\"RecordOut\" id=\"t" + cplace + "\">");
								hasOut = true;
							}

							while (index > -1) {
								Pics pic = listPic.get(index);
								mhtml.append("<div class=\"imgDiv\" id=\"pic" + pic.getPicId() + "\" name=\"z" + pic.getStartCount() + "\"><img src=\"" + escapeHtml(pic.getPicUrl()) + "\" name=\"z\"");
								if (pic.getHeight() != null) {
									mhtml.append("style=\"height:" + pic.getHeight() + "px;\"");
								}
								mhtml.append("/></div>");
								listPic.remove(index);
								listPicPlace.remove(index);
								index = listPicPlace.indexOf(j);
							}

						}

						index = listIAPlace.indexOf(j);
						if (index > -1) {

							if (!hasOut) {
								mhtml.append("<div class=\"RecordOut\" id=\"t" + cplace + "\">");
								hasOut = true;
							}

							while (index > -1) {
								IAudio iaudio = listIAudio.get(index);
								mhtml.append("<div class=\"audioDiv\" id=\"ado" + iaudio.getIaudioId() + "\" name=\"z" + iaudio.getStartCount()
										+ "\"><div class=\"ahead\" name=\"z\"><audio controls preload=\"none\" name=\"z\"><source src=\"" + escapeHtml(iaudio.getAudioUrl()) + "\"/></audio></div>");
								mhtml.append("<div id=\"adb" + iaudio.getIaudioId() + "\" name=\"z\"><div class=\"re2\" id=\"ain" + iaudio.getIaudioId() + "\" name=\"z\">" + escapeHtml(iaudio.getAudioIntr()) + "</div>");
								mhtml.append("<div class=\"intrfg\" name=\"z\"></div>");
								mhtml.append("</div></div>");
								listIAPlace.remove(index);
								listIAudio.remove(index);
								index = listIAPlace.indexOf(j);
							}
						}

						index = listVideoPlace.indexOf(j);
						if (index > -1) {
							if (!hasOut) {
								mhtml.append("<div class=\"RecordOut\" id=\"t" + cplace + "\">");
								hasOut = true;
							}
							while (index > -1) {
								IVideo ivideo = listVideo.get(index);
								mhtml.append("<div class=\"videoDiv\" id=\"vdo" + ivideo.getIvideoId() + "\" name=\"z"
										+ ivideo.getStartCount()
										+ "\"><div class=\"ahead\" name=\"z\"><video src=\"" + escapeHtml(ivideo.getVideoUrl())
										+ "\" width=\"352\" height=\"264\" name=\"z\" controls autobuffer ></video></div>");

								mhtml.append("<div id=\"vdb" + ivideo.getIvideoId()
										+ "\" name=\"z\"><div class=\"re2\" id=\"vin" + ivideo.getIvideoId()
										+ "\" name=\"z\">" + escapeHtml(ivideo.getVideoIntr()) + "</div>");
								mhtml.append("<div class=\"intrfg\" name=\"z\"></div>");
								mhtml.append("</div></div>");
								listVideoPlace.remove(index);
								listVideo.remove(index);
								index = listVideoPlace.indexOf(j);
							}
						}
					}

					if (hasOut) {
						mhtml.append("</div>");
						hasOut = false;
					}

					// The backward loop removes each locked note once it is written and puts the
					// newest first, as in getMainHtml.
					for (int j = listSDRAPlace.size() - 1; j >= 0; j--) {
						RecordAudio record = listSDRA.get(j);

						if (record.getStartCount() >= words && record.getStartCount() <= cplace) {

							if (!hasOut) {
								mhtml.append("<div class=\"RecordOut\" id=\"r" + cplace + "\">");
								hasOut = true;
							}

							if (record.getAudioUrl().equals("")) {
								mhtml.append("<div class=\"Record sd\" id=\"n" + record.getRecordId() + "\" name=\"z"
										+ record.getStartCount()
										+ "\">@"
										+ escapeHtml(userName(record.getsUsername()))
										+ " :<span class=\"rc\" name=\"z\">"
										+ recordHtml(record.getRecord()) + "</span>");
								mhtml.append("<div class=\"rd\" name=\"z\"></div>");
								mhtml.append("<div class=\"rm\"></div></div>");
							} else {
								String susername = userName(record.getsUsername());
								mhtml.append("<div class=\"Record sd\" style=\"padding:10px 0\" id=\"a" + record.getRecordId() + "\" name=\"z" + record.getStartCount() + "\">");
								mhtml.append("<span class=\"bi\">@" + escapeHtml(susername) + " :录音" + record.getLTime()
										+ "秒</span><span class=\"bf\" onmousedown=\"rplaySound(" + record.getRecordId()
										+ "," + record.getLTime() + ",&apos;" + escapeJsString(record.getAudioUrl())
										+ "&apos;)\" name=\"z\">播放</span>");
								mhtml.append("</div>");
							}
							listSDRA.remove(j);
							listSDRAPlace.remove(j);
						}
					}

					if (hasOut) {
						mhtml.append("</div>");
					}

					words = cplace + 1;
					rowlen = 0;
				}
				cplace++;
			}
			// Skips the two \r\n offsets so cplace keeps matching the text from getChapterStr.
			words += 2;
			cplace += 2;
			mhtml.append("</div>");
		}

		return mhtml.toString();
	}
}
