package com.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records from the microphone into an uncompressed WAV file: PCM, 16 bits, mono, 44100 Hz.
 * prepare() writes the 44-byte header with sizes 0, start() appends the samples from a thread
 * as they come, stop() writes the true RIFF and data sizes into the header.
 */
public class ExtAudioRecorder {
	private static final int RATE = 44100;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;
	private static final int HEADER_SIZE = 44;

	private static final int INITIALIZING = 0;
	private static final int READY = 1;
	private static final int RECORDING = 2;
	private static final int STOPPED = 3;
	private static final int ERROR = 4;

	private AudioRecord audioRecord;
	private RandomAccessFile out;
	private String filePath;
	private Thread worker;
	private volatile boolean recording;
	private int payloadSize;
	private int state = INITIALIZING;

	/**
	 * Only the uncompressed recorder exists; no caller asks for a compressed one.
	 */
	public static ExtAudioRecorder getInstance(boolean compressed) {
		return new ExtAudioRecorder();
	}

	public void setOutputFile(String path) {
		if (state == INITIALIZING) {
			filePath = path;
		}
	}

	public void prepare() {
		if (state != INITIALIZING || filePath == null) {
			state = ERROR;
			return;
		}
		try {
			int bufferSize = Math.max(AudioRecord.getMinBufferSize(RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 8192);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IOException("microphone not available");
			}
			out = new RandomAccessFile(filePath, "rw");
			out.setLength(0);
			out.write(header(0));
			payloadSize = 0;
			state = READY;
		} catch (Exception e) {
			e.printStackTrace();
			release();
			state = ERROR;
		}
	}

	public void start() {
		if (state != READY) {
			return;
		}
		audioRecord.startRecording();
		recording = true;
		worker = new Thread(new Runnable() {
			public void run() {
				readLoop();
			}
		});
		worker.start();
		state = RECORDING;
	}

	private void readLoop() {
		short[] samples = new short[4096];
		byte[] bytes = new byte[samples.length * 2];
		while (recording) {
			int n = audioRecord.read(samples, 0, samples.length);
			if (n < 0) {
				break;
			}
			if (n == 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
				continue;
			}
			for (int i = 0; i < n; i++) {
				bytes[2 * i] = (byte) samples[i];
				bytes[2 * i + 1] = (byte) (samples[i] >> 8);
			}
			try {
				out.write(bytes, 0, 2 * n);
				payloadSize += 2 * n;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Ends the recording and writes the true sizes into the header. Does nothing unless recording.
	 */
	public void stop() {
		if (state != RECORDING) {
			return;
		}
		recording = false;
		try {
			worker.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
		try {
			out.seek(0);
			out.write(header(payloadSize));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
		state = STOPPED;
	}

	public void release() {
		stop();
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			out = null;
		}
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	private static byte[] header(int dataSize) {
		byte[] h = new byte[HEADER_SIZE];
		int byteRate = RATE * CHANNELS * BITS / 8;
		put(h, 0, "RIFF");
		putInt(h, 4, 36 + dataSize);
		put(h, 8, "WAVE");
		put(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1); // PCM
		putShort(h, 22, CHANNELS);
		putInt(h, 24, RATE);
		putInt(h, 28, byteRate);
		putShort(h, 32, CHANNELS * BITS / 8);
		putShort(h, 34, BITS);
		put(h, 36, "data");
		putInt(h, 40, dataSize);
		return h;
	}

	private static void put(byte[] h, int at, String tag) {
		for (int i = 0; i < 4; i++) {
			h[at + i] = (byte) tag.charAt(i);
		}
	}

	private static void putShort(byte[] h, int at, int v) {
		h[at] = (byte) v;
		h[at + 1] = (byte) (v >> 8);
	}

	private static void putInt(byte[] h, int at, int v) {
		putShort(h, at, v);
		putShort(h, at + 2, v >> 16);
	}
}
