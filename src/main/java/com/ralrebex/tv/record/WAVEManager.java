/*
 * Builds a 44-byte RIFF/WAVE header for 16-bit PCM audio and puts it in front of raw sample bytes.
 */
package com.ralrebex.tv.record;

import com.ralrebex.tv.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WAVEManager {
	private WAVEManager() {
	}

	/**
	 * Each multi-byte field is written little-endian, low byte first, and keeps only the low 32
	 * bits of its long. dataLength fills the RIFF size field and audioLength fills the data size
	 * field.
	 */
	public static byte[] generateHeadData(long audioLength, long dataLength, long longSampleRate, int channels, long byteRate) {
		byte[] headData = new byte[] {
				// |RIFF|
				'R', 'I', 'F', 'F',
				// 下面4个字节是文件总长度,但是不包括 chunkId(4byte) 和 chunkSize(4byte) 的长度
				(byte) (dataLength & 0xff), (byte) ((dataLength >> 8) & 0xff), (byte) ((dataLength >> 16) & 0xff),
				(byte) ((dataLength >> 24) & 0xff),
				// |WAVEfmt|
				'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',
				// 0x00000010 (= 16) 下面四个字节是 Subchunk1Size, 表示 subchunk1 的长度(不包括 subchunkId 和 subchunk1Size), 16 位版本就是 16 bytes
				0x10, 0x00, 0x00, 0x00,
				// 0x0001, 下面两个字节是 audioFormat, 代表数据的格式, 0x0001=PCM, 大于1表示有压缩
				0x01, 0x00,
				// 声道个数(单声道数据=0x0001，立体声=0x0002)
				(byte) channels, 0x00,
				// 采样率
				(byte) (longSampleRate & 0xff), (byte) ((longSampleRate >> 8) & 0xff),
				(byte) ((longSampleRate >> 16) & 0xff), (byte) ((longSampleRate >> 24) & 0xff),
				// 字节率 (byteRate)
				(byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff),
				(byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff),
				// 块对齐: 每个采样帧的字节数
				0x02, 0x00,
				// 下面两个字节是每个音频采样的大小, 我们使用 16 位方式, 所以是 0x0010 = 16,
				0x10, 0x00,
				// |data|
				'd', 'a', 't', 'a',
				// 下面4个字节是音频数据的大小
				(byte) (audioLength & 0xff), (byte) ((audioLength >> 8) & 0xff),
				(byte) ((audioLength >> 16) & 0xff), (byte) ((audioLength >> 24) & 0xff) };

		return headData;
	}

	/**
	 * 给生成的语音文件加上wav音频格式头
	 */
	public static byte[] addWAVEHead(byte[] content) {
		// Fixed format of 8000 Hz mono 16-bit, so byteRate = 16 * 8000 * 1 / 8 = 16000 bytes per
		// second.
		int SAMPLE_RATE = 8000;
		int channels = 1;
		long audioLength = content.length;
		// The header is 44 bytes minus 8 for the RIFF id and size, so 1600 bytes of audio give
		// 1636.
		long dataLength = audioLength + 36;
		long byteRate = 16 * SAMPLE_RATE * channels / 8;

		byte[] headData = generateHeadData(audioLength, dataLength, SAMPLE_RATE, channels, byteRate);

		// 65536 is only the starting capacity, and the stream grows for larger content.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
		try {
			baos.write(headData);
			baos.write(content);
			baos.flush();
			baos.close();
		} catch (IOException e) {
			Console.printStackTrace(e);

			try {
				baos.close();
			} catch (IOException e1) {
				Console.printStackTrace(e1);
			}

			// Callers get null instead of a partial array when a write fails.
			return null;
		}

		return baos.toByteArray();
	}
}
