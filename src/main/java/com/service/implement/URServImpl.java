/*
 * Turns a chapter's stored media and notes into HTML fragments keyed by their start position in
 * the text. Each of the four getters runs one query ordered by start position and walks the rows
 * once. It appends markup for each row to a running string and stores it under that row's
 * position, so rows that share a position end up as one concatenated fragment. Paths, captions and
 * user names pass through escapeHtml, and an empty or null query result gives an empty map.
 */
package com.service.implement;

import com.book.dao.implement.IAudioDAOImpl;
import com.book.dao.implement.IVideoDAOImpl;
import com.book.dao.implement.PicsDAOImpl;
import com.book.dao.implement.RecordAudioDAOImpl;
import com.book.model.IAudio;
import com.book.model.IVideo;
import com.book.model.Pics;
import com.book.model.RecordAudio;
import com.service.URServ;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class URServImpl implements URServ {

	/**
	 * Builds one audio player block per iaudio row of chapter cid, with the row's intro text under
	 * it; rows with a null or empty URL produce no markup, and a position with only such rows gets
	 * no key.
	 */
	@Override
	public Map<Long, String> getMapAudio(Long cid) {
		Map mapAudio = new HashMap();
		List<IAudio> lp = new IAudioDAOImpl()
				.query("select * from iaudio where chapterid=? order by startcount",
						new String[] { String.valueOf(cid) });

		if (lp == null || lp.size() == 0) {
			return mapAudio;
		}
		String divs = "";
		for (int i = 0; i < lp.size(); i++) {

			IAudio audio = lp.get(i);
			if (audio.getAudioUrl() == null || audio.getAudioUrl().equals("")) {
				continue;
			}

			int place = audio.getStartCount();
			// a new position starts a new fragment, also after a skipped row at the old one
			if (!mapAudio.containsKey(place)) {
				divs = "";
			}
			// Stored paths may use backslashes, which become forward slashes before going into
			// src, e.g. "res\a.mp3" becomes "res/a.mp3".
			String fn = audio.getAudioUrl().replace("\\", "/");

			String audioIntr = audio.getAudioIntr();
			if (audioIntr == null) {
				audioIntr = "";
			}
			divs += "<div class=\"audioDiv\" id=\"ado" + audio.getIaudioId()
					+ "\" name=\"z" + place
					+ "\"><div class=\"ahead\"><audio controls preload=\"none\"><source src=\""
					+ escapeHtml(fn) + "\"/></audio>"
					+ "</div>";

			divs += "<div id=\"adb" + audio.getIaudioId() + "\">";

			divs += "<div class=\"re2\" id=\"ain" + audio.getIaudioId() + "\""
					+ ">" + escapeHtml(audioIntr) + "</div>";

			divs += "<div class=\"intrfg\"></div>";

			divs += "</div></div>";

			// entries with the same start position are joined under one key
			if (i != lp.size() - 1 && lp.get(i + 1).getStartCount()
					.intValue() != place) {
				// For positions 5, 5, 7: the first row sees 5 next, stores A under 5 and keeps
				// divs; the second sees 7, stores A+B under 5 and clears divs; the last row stores
				// C under 7 through the else branch.
				mapAudio.put(place, divs);
				divs = "";
			} else {
				mapAudio.put(place, divs);
			}
		}

		return mapAudio;

	}

	/**
	 * Builds one img block per pics row of chapter cid; ordering by picId within a position keeps
	 * same-position images in id order, and a stored height adds an inline pixel height.
	 */
	@Override
	public Map<Long, String> getMapPics(Long cid) {
		Map mapPics = new HashMap();
		List<Pics> lp = new PicsDAOImpl()
				.query("select * from pics where chapterid = ? order by startCount,picId",
						new String[] { String.valueOf(cid) });

		if (lp == null || lp.size() == 0) {
			return mapPics;
		}
		String divs = "";
		for (int i = 0; i < lp.size(); i++) {

			Pics pic = lp.get(i);
			if (pic.getPicUrl() == null || pic.getPicUrl().equals("")) {
				continue;
			}

			int place = pic.getStartCount();
			// a new position starts a new fragment, also after a skipped row at the old one
			if (!mapPics.containsKey(place)) {
				divs = "";
			}
			String fn = pic.getPicUrl().replace("\\", "/");

			divs += "<div class=\"imgDiv\" id=\"pic" + pic.getPicId()
					+ "\" name=\"z" + pic.getStartCount() + "\"><img src=\""
					+ escapeHtml(fn) + "\" ";
			if (pic.getHeight() != null) {
				divs += "style=\"height:"+ pic.getHeight()+"px;\"" ;
			}
			divs +="/>";
			divs += "</div>";

			// entries with the same start position are joined under one key
			if (i != lp.size() - 1 && lp.get(i + 1).getStartCount()
					.intValue() != place) {
				mapPics.put(place, divs);
				divs = "";
			} else {
				mapPics.put(place, divs);
			}
		}
		return mapPics;
	}

	/**
	 * Merges text notes from record and voice recordings from audios for chapter cid, in both
	 * cases only rows with locked 1, into one list ordered by position; cid fills both
	 * placeholders. No row is skipped here, so divs is cleared only when the next row's position
	 * differs.
	 */
	@Override
	public Map<Long, String> getMapSDRecord(Long cid) {
		Map mapSDRecord = new HashMap();
		String sql = " SELECT a.recordid, "
				+ "a.chapterid,a.startcount,a.record,a.addtime,a.audioUrl,a.ltime,a.susername "
				+ " FROM (SELECT recordid, chapterid,startcount,record,ADDTIME,NULL AS audioUrl,"
				+ "NULL AS ltime,susername "
				+ "FROM record  WHERE chapterid=? "
				+ "AND locked=1 "
				+ "UNION SELECT audioid AS recordid , chapterid,startcount,NULL AS record ,"
				+ "ADDTIME, audioUrl,ltime,susername "
				+ "FROM audios WHERE chapterid=? AND locked=1"
				+ ") a  ORDER BY a.startcount  ";

		List<RecordAudio> lr = new RecordAudioDAOImpl().query(sql, new String[] {String.valueOf(cid),String.valueOf(cid) });
		if (lr == null || lr.size() == 0) {
			return mapSDRecord;
		}

		String divs = "";
		Long s2 = -1l;
		for (int i = 0; i < lr.size(); i++) {

			RecordAudio record = lr.get(i);
			int place = record.getStartCount();

			// The query gives text rows a NULL audioUrl, and that choice decides the branch.
			if (record.getAudioUrl() != null && !record.getAudioUrl().equals(""))

			{

				String susername = record.getsUsername();
				if (susername == null || susername.equals("null")) {
					susername = "";
				}
				divs += "<div class=\"Record sd\" style=\"padding:10px 0\" id=\"a"
						+ record.getRecordId() + "\" name=\"z" + place + "\">";

				divs += "<span class=\"bi\">@" + escapeHtml(susername) + " :录音"
						+ record.getLTime() + "秒</span>";

				// The recording URL is carried, escaped, in the span's id rather than in a src
				// attribute.
				divs += "<span class=\"bf\" id=\"" + escapeHtml(record.getAudioUrl())
						+ "\" name=\"z\">播放</span>";

				divs += "</div>";

			} else {

				// Notes use id n plus the row id and recordings use a plus the id, so equal record
				// and audio ids still give distinct element ids.
				divs += "<div class=\"Record sd\" id=\"n" + record.getRecordId()
						+ "\" name=\"z" + place + "\">";

				// Angle brackets, backslashes and line breaks are escaped in note text, and a text
				// row with a null record throws here.
				divs += "@:<span class=\"rc\" name=\"z\">"
						+ ChapterFileServImpl.recordHtml(record.getRecord()) + "</span>";
				divs += "<div class=\"rd\" name=\"z\"></div>";
				divs += "<div class=\"rm\"></div>";
				divs += "</div>";

			}
			// entries with the same start position are joined under one key
			if (i != lr.size() - 1 && lr.get(i + 1).getStartCount()
					.intValue() != place) {
				mapSDRecord.put(place, divs);
				divs = "";
			} else {
				mapSDRecord.put(place, divs);
			}

		}

		return mapSDRecord;
	}

	/**
	 * Builds one 352 by 264 video block per ivideo row of chapter cid, with its intro text; rows
	 * with a null or empty URL are skipped.
	 */
	@Override
	public Map<Long, String> getMapVideo(Long cid) {
		Map mapVideo = new HashMap();
		List<IVideo> lp = new IVideoDAOImpl()
				.query(" select * from ivideo where  chapterid=? order by startcount",
						new String[] { String.valueOf(cid) });

		if (lp == null || lp.size() == 0) {
			return mapVideo;
		}
		String divs = "";
		for (int i = 0; i < lp.size(); i++) {

			IVideo video = lp.get(i);

			String videourl = video.getVideoUrl();
			if (videourl == null || videourl.equals("")) {
				continue;
			}

			int place = video.getStartCount();
			// a new position starts a new fragment, also after a skipped row at the old one
			if (!mapVideo.containsKey(place)) {
				divs = "";
			}

			String videoIntr = video.getVideoIntr();
			if (videoIntr == null) {
				videoIntr = "";
			}
			// replaceAll takes a regex, so the pattern matches a single backslash; the result is
			// the same as the literal replace used for audio and pictures.
			String fn = videourl.replaceAll("\\\\", "/");

			divs += "<div class=\"videoDiv\" id=\"vdo" + video.getIvideoId()
					+ "\" " + "name=\"z" + place + "\">";

			divs += "<div class=\"ahead\" name=\"z\">";

			divs += "<video src=\"" + escapeHtml(fn)
					+ "\" width=\"352\" height=\"264\" name=\"z\" controls "
					+ "autobuffer " + "></video>";

			divs += "</div>";

			divs += "<div id=\"vdb" + video.getIvideoId() + "\" name=\"z\">";

			divs += "<div class=\"re2\" id=\"vin" + video.getIvideoId()
					+ "\" name=\"z\">" + escapeHtml(videoIntr) + "</div>";

			divs += "<div class=\"intrfg\" name=\"z\"></div>";

			divs += "</div></div>";

			// entries with the same start position are joined under one key
			if (i != lp.size() - 1 && lp.get(i + 1).getStartCount()
					.intValue() != place) {
				mapVideo.put(place, divs);
				divs = "";
			} else {
				mapVideo.put(place, divs);
			}

		}
		return mapVideo;
	}

	/**
	 * Escapes the five HTML-special characters so the result can be used in text and in quoted
	 * attributes; null gives "". The ampersand goes first, because otherwise the entities made by
	 * later steps would be escaped again, e.g. "<" would end up as "&amp;lt;".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

}
