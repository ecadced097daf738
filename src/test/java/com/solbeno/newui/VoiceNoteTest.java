/*
 * Tests voice notes made through the Action bridge. record() feeds a synthetic tone to
 * Robolectric's shadow AudioRecord, then drives creatAudio, startAudio and stopAudio in page order
 * and returns the note's base path. wav() builds the exact bytes a recording should produce.
 * frames() and seconds() walk MP3 frames to check channel mode, sample rate and length. The tests
 * cover saving to MP3 and showing the note in the page, deleting the WAV, converting a WAV whose
 * header sizes are still zero, mono and stereo input, and repeated stopAudio calls.
 */
package com.solbeno.newui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.book.controller.ActionControll;
import com.book.controller.ReadView;
import com.book.test.WavRecorder;
import com.utils.ExtAudioRecorder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

/** D11: voice notes recorded through the Action bridge, kept as MP3 by libHello, or dropped. */
public class VoiceNoteTest extends AppTestBase {
	/** A 440 Hz tone of the given length at the given rate, channels interleaved. */
	private static short[] tone(double seconds, int rate, int channels) {
		// The array holds one short per channel per frame, so 0.5 s mono at 44100 Hz gives 22050
		// shorts.
		short[] s = new short[(int) (seconds * rate) * channels];
		// i / channels is the frame index, so the channels of one frame share a time. Adding i %
		// channels shifts each channel's phase by 0 or 1 radian, so stereo channels differ.
		for (int i = 0; i < s.length; i++)
			s[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i / channels) / rate + i % channels));
		return s;
	}

	private static byte[] le(short[] s) {
		// WAV PCM samples are little-endian. array() returns the buffer's backing bytes, which the
		// short view filled.
		ByteBuffer b = ByteBuffer.allocate(2 * s.length).order(ByteOrder.LITTLE_ENDIAN);
		b.asShortBuffer().put(s);
		return b.array();
	}

	/** Records the tone as the page does: creatAudio(name), startAudio(path from startRecord), stopAudio. */
	private String record(ActionControll action, String name, final short[] tone) throws Exception {
		// Released once every sample has been handed out. stopAudio must wait for it, or the
		// recording would be cut short.
		final CountDownLatch drained = new CountDownLatch(1);
		// A one-element array lets the anonymous source advance a position shared across reads.
		final int[] pos = { 0 };
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord rec) {
				return new ShadowAudioRecord.AudioRecordSource() {
					public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
						// After the tone runs out, n is 0 and each read returns nothing.
						int n = Math.min(size, tone.length - pos[0]);
						System.arraycopy(tone, pos[0], buf, off, n);
						pos[0] += n;
						if (pos[0] == tone.length)
							drained.countDown();
						return n;
					}
				};
			}
		});
		action.creatAudio(name);
		String path = dataDir() + "SoundRecord/" + name;
		assertEquals("startRecord('" + path + "');", lastScript());
		action.startAudio(path);
		// Waits at most 10 seconds for the recorder to read the whole tone.
		assertTrue(drained.await(10, TimeUnit.SECONDS));
		action.stopAudio();
		return path;
	}

	/** A WAV of 16-bit samples whose header gives the channels, rate and data size. */
	private static byte[] wav(int channels, int rate, short[] samples, int dataSize) {
		ByteBuffer h = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is 36 + dataSize. The byte rate is rate*channels*2 and the block align is
		// channels*2; mono 44100 Hz gives 88200 and 2. dataSize is passed separately, so a header
		// can claim 0.
		h.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) channels).putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2))
				.putShort((short) 16).put("data".getBytes()).putInt(dataSize).put(le(samples));
		return h.array();
	}

	/** Walks the MPEG-1 Layer III frames to the file's end: {frames, channel mode (same in all), sample rate}. */
	private static int[] frames(File mp3) throws Exception {
		byte[] b = FileUtils.readFileToByteArray(mp3);
		int[] kbps = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		int[] rates = { 44100, 48000, 32000 };
		int n = 0, mode = -1, rate = 0, at = 0;
		while (at < b.length) {
			// 0xFF then 0xFA or 0xFB marks MPEG-1 Layer III. The protection bit is masked off.
			assertTrue("frame sync at " + at, (b[at] & 0xFF) == 0xFF && (b[at + 1] & 0xFE) == 0xFA);
			// The channel mode is the top two bits of the fourth byte, and every frame must match
			// the first.
			assertTrue(mode == -1 || mode == ((b[at + 3] >> 6) & 3));
			mode = (b[at + 3] >> 6) & 3;
			rate = rates[(b[at + 2] >> 2) & 3];
			// The bitrate index and the rate pick the size, plus the padding bit. For example, 128
			// kbps at 44100 Hz gives 144000*128/44100 = 417 bytes, or 418 when padded.
			int len = 144000 * kbps[(b[at + 2] >> 4) & 15] / rate + ((b[at + 2] >> 1) & 1);
			// Index 0 would give a length of 0, which would loop forever.
			assertTrue(len > 4);
			at += len;
			n++;
		}
		// The walk must end exactly at the file's end, with no trailing bytes.
		assertEquals(b.length, at);
		return new int[] { n, mode, rate };
	}

	/** The sound's length in seconds: frames minus LAME's Info frame, less the encoder's delay (~0.045 s). */
	private static double seconds(int[] frames) {
		// Each frame holds 1152 samples per channel. For example, 40 frames at 44100 Hz give
		// 39*1152/44100 - 0.045 ≈ 0.974 s.
		return (frames[0] - 1) * 1152.0 / frames[2] - 0.045;
	}

	@Test
	public void recordedToneComesOutAsWavOfTheRecording() throws Exception {
		short[] tone = tone(0.5, 44100, 1);
		String path = record((ActionControll) bridge("Action"), "n1", tone);
		// The saved WAV must be the header plus exactly the recorded samples.
		assertArrayEquals(wav(1, 44100, tone, 2 * tone.length), FileUtils.readFileToByteArray(new File(path + ".wav")));
	}

	@Test
	public void audioSaveKeepsAnMp3AndShowsTheNoteAtItsPosition() throws Exception {
		long ch = chapter(book("B"), 1, "C1", "春眠不觉晓处处闻啼鸟");
		ActionControll action = bridge("Action");
		String path = record(action, "n2", tone(1, 44100, 1));
		// The arguments are the chapter id, start count 5, the path and a length of 1 s, which is
		// the row the query below expects.
		action.audioSave("" + ch, "5", path, "1");
		String id = query("select audioid from audios where chapterid=? and startcount=5 and audiourl=? and ltime=1", ch, path + ".mp3");
		assertEquals("afterRecord(" + id + ");", lastScript());
		assertFalse(new File(path + ".wav").exists());
		assertEquals(1.0, seconds(frames(new File(path + ".mp3"))), 0.03);
		((ReadView) bridge("Read")).readBook("" + ch, "2000", "fmiddle", "0");
		String js = lastScript();
		assertTrue(js, js.contains("id=\"a" + id + "\" name=\"z5\"><span class=\"bi\">@ :录音1秒</span>"
				+ "<span class=\"bf\" onmousedown=\"playSound(" + id + ",1,&apos;" + path + ".mp3&apos;)\""));
	}

	@Test
	public void audioDeleteRemovesTheUnsavedWav() throws Exception {
		ActionControll action = bridge("Action");
		String path = record(action, "n3", tone(0.2, 44100, 1));
		// More than 44 bytes means samples were written after the header.
		assertTrue(new File(path + ".wav").length() > 44);
		action.audioDelete(path);
		assertFalse(new File(path + ".wav").exists());
	}

	// rule: prepare writes the header with sizes 0 (a recording not yet stopped); the converter then reads to the end
	@Test
	public void unstoppedWavHasSizesZeroAndStillConvertsWhole() throws Exception {
		File f = new File(dataDir() + "open.wav");
		ExtAudioRecorder r = ExtAudioRecorder.getInstance(false);
		r.setOutputFile(f.getPath());
		r.prepare();
		byte[] h = FileUtils.readFileToByteArray(f);
		r.release();
		assertArrayEquals(wav(1, 44100, new short[0], 0), h);
		// Appends 1 s of samples without updating the zero sizes in the header.
		FileUtils.writeByteArrayToFile(f, le(tone(1, 44100, 1)), true);
		new WavRecorder().convertmp3(f.getPath(), dataDir() + "open.mp3");
		assertEquals(1.0, seconds(frames(new File(dataDir() + "open.mp3"))), 0.03);
	}

	// rule: the converter takes channels and rate from the header: mono gives mono frames, stereo stereo ones
	@Test
	public void convertsMonoAndStereoWavs() throws Exception {
		File mono = new File(dataDir() + "mono.wav"), stereo = new File(dataDir() + "stereo.wav");
		// The data sizes equal the byte length of 0.5 s of samples: 2*22050 for mono, 4*24000 for
		// stereo.
		FileUtils.writeByteArrayToFile(mono, wav(1, 44100, tone(0.5, 44100, 1), 2 * 22050));
		FileUtils.writeByteArrayToFile(stereo, wav(2, 48000, tone(0.5, 48000, 2), 4 * 24000));
		WavRecorder w = new WavRecorder();
		w.convertmp3(mono.getPath(), dataDir() + "mono.mp3");
		w.convertmp3(stereo.getPath(), dataDir() + "stereo.mp3");
		int[] m = frames(new File(dataDir() + "mono.mp3")), s = frames(new File(dataDir() + "stereo.mp3"));
		// Mode 3 is single channel. Stereo output may be mode 0 (stereo) or 1 (joint stereo).
		assertEquals(3, m[1]);
		assertEquals(44100, m[2]);
		assertEquals(0.5, seconds(m), 0.03);
		assertTrue(s[1] == 0 || s[1] == 1);
		assertEquals(48000, s[2]);
		assertEquals(0.5, seconds(s), 0.03);
	}

	// harmless mistake: stopAudio with nothing recording does nothing, also after a recording has stopped
	@Test
	public void stopAudioWithNothingRecordingDoesNothing() throws Exception {
		ActionControll action = bridge("Action");
		action.stopAudio();
		String path = record(action, "n4", tone(0.2, 44100, 1));
		byte[] before = FileUtils.readFileToByteArray(new File(path + ".wav"));
		action.stopAudio();
		assertArrayEquals(before, FileUtils.readFileToByteArray(new File(path + ".wav")));
		assertTrue(sent().isEmpty());
	}
}
