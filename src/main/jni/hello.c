/*
 * libHello: the native library that com.book.test.WavRecorder loads.
 * convertmp3(wav, mp3) reads a PCM WAV file (8 or 16 bits, mono or stereo)
 * and writes its samples as MP3 frames with LAME.
 * On a file it cannot read it returns without writing anything.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <lame/lame.h>

#define FRAMES_PER_BLOCK 4096

static unsigned int le16(const unsigned char *p)
{
	return p[0] | (p[1] << 8);
}

static unsigned long le32(const unsigned char *p)
{
	return (unsigned long) p[0] | ((unsigned long) p[1] << 8)
			| ((unsigned long) p[2] << 16) | ((unsigned long) p[3] << 24);
}

/*
 * Walks the RIFF chunks up to the data chunk. Leaves the file at the first
 * sample byte. Returns 0 on success, -1 if the file is not a usable PCM WAV.
 */
static int read_header(FILE *in, int *channels, int *rate, int *bits,
		unsigned long *data_size)
{
	unsigned char b[16];
	unsigned long size;
	int have_fmt = 0;

	if (fread(b, 1, 12, in) != 12 || memcmp(b, "RIFF", 4) != 0
			|| memcmp(b + 8, "WAVE", 4) != 0)
		return -1;
	for (;;) {
		if (fread(b, 1, 8, in) != 8)
			return -1;
		size = le32(b + 4);
		if (memcmp(b, "fmt ", 4) == 0) {
			unsigned int format;
			if (size < 16 || fread(b, 1, 16, in) != 16)
				return -1;
			format = le16(b);
			/* 1 = PCM, 0xFFFE = extensible (PCM for the bit depths taken) */
			if (format != 1 && format != 0xFFFE)
				return -1;
			*channels = le16(b + 2);
			*rate = (int) le32(b + 4);
			*bits = le16(b + 14);
			have_fmt = 1;
			size -= 16;
		} else if (memcmp(b, "data", 4) == 0) {
			if (!have_fmt)
				return -1;
			*data_size = size;
			return 0;
		}
		/* skip the rest of the chunk and its pad byte */
		if (fseek(in, (long) (size + (size & 1)), SEEK_CUR) != 0)
			return -1;
	}
}

static void convert(const char *wavpath, const char *mp3path)
{
	FILE *in, *out;
	int channels = 0, rate = 0, bits = 0, bytes, frame_bytes, flushed;
	unsigned long data_size = 0, left;
	lame_global_flags *gf;
	unsigned char *raw;
	short *pcm;
	unsigned char *mp3buf;
	int mp3size = (int) (1.25 * FRAMES_PER_BLOCK) + 7200;

	in = fopen(wavpath, "rb");
	if (in == NULL)
		return;
	if (read_header(in, &channels, &rate, &bits, &data_size) != 0
			|| (channels != 1 && channels != 2)
			|| (bits != 8 && bits != 16) || rate <= 0) {
		fclose(in);
		return;
	}
	bytes = bits / 8;
	frame_bytes = bytes * channels;
	/* a size left as 0 or -1 by a recorder that never finished: read to the end */
	left = (data_size == 0 || data_size == 0xFFFFFFFFUL) ? (unsigned long) -1 : data_size;

	gf = lame_init();
	if (gf == NULL) {
		fclose(in);
		return;
	}
	lame_set_in_samplerate(gf, rate);
	lame_set_num_channels(gf, channels);
	if (channels == 1)
		lame_set_mode(gf, MONO);
	if (lame_init_params(gf) < 0) {
		lame_close(gf);
		fclose(in);
		return;
	}
	out = fopen(mp3path, "wb+");
	if (out == NULL) {
		lame_close(gf);
		fclose(in);
		return;
	}
	raw = malloc(FRAMES_PER_BLOCK * 4);
	pcm = malloc(FRAMES_PER_BLOCK * 2 * sizeof(short));
	mp3buf = malloc(mp3size);
	if (raw != NULL && pcm != NULL && mp3buf != NULL) {
		for (;;) {
			size_t want = FRAMES_PER_BLOCK * frame_bytes, got, i;
			int frames, n;
			if (want > left)
				want = left;
			got = fread(raw, 1, want, in);
			frames = (int) (got / frame_bytes);
			if (frames <= 0)
				break;
			left -= got;
			for (i = 0; i < (size_t) frames * channels; i++) {
				if (bytes == 1)
					pcm[i] = (short) ((raw[i] - 128) << 8);
				else
					pcm[i] = (short) le16(raw + 2 * i);
			}
			if (channels == 1)
				n = lame_encode_buffer(gf, pcm, pcm, frames, mp3buf, mp3size);
			else
				n = lame_encode_buffer_interleaved(gf, pcm, frames, mp3buf, mp3size);
			if (n > 0)
				fwrite(mp3buf, 1, n, out);
			if (n < 0 || got < want)
				break;
		}
		flushed = lame_encode_flush(gf, mp3buf, mp3size);
		if (flushed > 0)
			fwrite(mp3buf, 1, flushed, out);
		/* fill in the Info tag frame LAME reserved at the start */
		lame_mp3_tags_fid(gf, out);
	}
	free(raw);
	free(pcm);
	free(mp3buf);
	lame_close(gf);
	fclose(out);
	fclose(in);
}

JNIEXPORT void JNICALL Java_com_book_test_WavRecorder_convertmp3(JNIEnv *env,
		jobject obj, jstring wav, jstring mp3)
{
	const char *wavpath, *mp3path;

	if (wav == NULL || mp3 == NULL)
		return;
	wavpath = (*env)->GetStringUTFChars(env, wav, NULL);
	if (wavpath == NULL)
		return;
	mp3path = (*env)->GetStringUTFChars(env, mp3, NULL);
	if (mp3path != NULL) {
		convert(wavpath, mp3path);
		(*env)->ReleaseStringUTFChars(env, mp3, mp3path);
	}
	(*env)->ReleaseStringUTFChars(env, wav, wavpath);
}
