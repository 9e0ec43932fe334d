/*
 * Captures 44.1 kHz mono 16-bit microphone audio into an in-memory byte stream that other code
 * reads by byte offset. start clears the stream, begins recording and launches a reader thread.
 * That thread copies 4096-byte chunks into the stream and hands each chunk to an optional
 * VolumeCallback until recording stops or release sets the recorder to null. The stream is emptied
 * whenever it grows past 2 MiB, so offsets held by readers stop matching the data after that
 * point. The remaining methods are byte-level helpers for writing a file and estimating loudness.
 */
package com.ralrebex.tv.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ralrebex.tv.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecordManager {
    /**
     * Cap of 2 MiB (2,097,152 bytes); it is checked before each write, so the stream can reach
     * this size plus one 4096-byte chunk before it is emptied.
     */
    private int maxStorageSzie = 2 * 1024 * 1024;
    private AudioRecord audioRecord;
    private ByteArrayOutputStream audioMemoryStream;
    private int bufferSize;
    private VolumeCallback volumeCallback;
	/**
	 * Guards audioRecord between the reader thread's read() and release(), which sets the field to
	 * null under the same lock.
	 */
	private Object lock=new Object();

    public AudioRecordManager() {
        audioMemoryStream = new ByteArrayOutputStream(512 * 1024);
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, AUDIO_FORMAT);
        // getMinBufferSize returns a negative error code for unsupported settings, so this floor
        // of 3072 bytes covers that case as well as a small device minimum.
        if (bufferSize < 3072) {
            bufferSize = 3072;
        }

        // MODE_STREAM 模式初始话
        audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL, AUDIO_FORMAT, bufferSize);
    }

    public boolean isInitialized() {
        return audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public int getMinBufferSize() {
        return bufferSize;
    }

	public static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    public static final int SAMPLE_RATE = 44100; // 所有android系统都支持的频率，兼容性好
    public static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO; // 表示单声道
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // 量化位数
    public static final String TAG = "AudioRecordManager";

    /**
     * 设置音量回调接口
     */
    public void setVolumeCallback(VolumeCallback volumeCallback) {
        this.volumeCallback = volumeCallback;
    }

    /**
     * 开始录音的方法
     * @return 是否录音状态发生改变
     */
    public boolean start() {
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            Console.i(TAG, "AudioRecord 实例初始化状态异常.");
            return false;
        }
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            Console.i(TAG, "AudioRecord 实例正在录音.");
            return false;
        }
        // 清空之前的数据
        audioMemoryStream.reset();
        // Failures from startRecording are only logged; start still returns true, and the reader
        // thread then exits at once because the recorder is not in the recording state.
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            Console.printStackTrace(e);
        }
        readRecordingData();
        return true;
    }

    /**
     * 停止录音的方法
     * @return 是否录音状态发生改变
     */
    public boolean stop() {
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            Console.i(TAG, "AudioRecord 实例初始化状态异常.");
            return false;
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return false;
        } else {
            try {
                audioRecord.stop();
                // ByteArrayOutputStream.close has no effect, so the captured audio stays readable
                // after stop until the next start or clear.
                audioMemoryStream.close();
            } catch (IOException e) {
                Console.printStackTrace(e);
            } catch (IllegalStateException e) {
                Console.printStackTrace(e);
            } catch (Exception e) {
                Console.printStackTrace(e);
            }
            Console.i(TAG, "AudioRecord 实例停止录音.");
        }
        return true;
    }

    /**
     * 清空内存中的音频数据
     */
    public void clear() {
        audioMemoryStream.reset();
    }

    /**
     * 释放资源的方法
     */
    public synchronized void release() {
        // A null recorder means release already ran, so repeated calls return here.
        if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            return;
        }
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
        // Held so the reader thread is never inside read() when the native recorder is freed; the
        // reader re-checks for null under this same lock.
        synchronized (lock) {
            audioRecord.release();
            audioRecord = null;
        }
        Console.i(TAG, "AudioRecord 实例已经释放.");
        try {
            audioMemoryStream.reset();
            audioMemoryStream.close();
        } catch (IOException e) {
            Console.printStackTrace(e);
        }
    }

    /**
     * 获取内存中放置的音频流的长度
     */
    public int getAudioSize() {
        return audioMemoryStream.size();
    }

    /**
     * 获取音频输出内存流
     */
    public ByteArrayOutputStream getAudioOutputStream() {
        return audioMemoryStream;
    }

    /**
     * 获取内存中的音频数据
     */
    public byte[] getAudioByteArray() {
        return audioMemoryStream.toByteArray();
    }

    /**
     * 获取从指定位置开始内存中的音频数据
     * @param start 开始的位置
     */
    public byte[] getAudioByteArray(int start) {
        int currentSize = getAudioSize();
        // A start beyond the current size gives a negative length, which the range check in the
        // two-argument overload turns into null.
        return getAudioByteArray(start, currentSize - start);
    }

    /**
     * 获取指定位置指定长度的音频数据
     * @param start 开始的位置
     * @param length 数据的长度
     */
    public synchronized byte[] getAudioByteArray(int start, int length) {
        int currentSize = getAudioSize();
        byte[] result = null;
        // Returns null for any range outside the stored data, and an empty array for length 0.
        // Each call copies the whole stream first. Synchronized with checkUsedSize, so the stream
        // is not reset between the size check and the copy.
        if (start >= 0 && length >= 0 && (start + length) <= currentSize) {
            byte[] fullArray = audioMemoryStream.toByteArray();
            result = new byte[length];
            System.arraycopy(fullArray, start, result, 0, length);
        }
        return result;
    }

    /**
     * 检查内存中已存储音频数据的空间大小，如果超出{@link #maxStorageSzie}，就会把以前的数据清空
     */
    private synchronized void checkUsedSize() {
        // Example: once the stream holds 2,097,153 bytes it is emptied, so a reader asking for
        // data at offset 196,608 gets null until that many bytes have arrived again.
        if (audioMemoryStream.size() > maxStorageSzie) {
            audioMemoryStream.reset();
        }
    }

    /**
     * 读取音频线程
     */
    private void readRecordingData() {
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Console.i(TAG, "AudioRecord Reader 线程开始执行.");
                byte[] tmpBuf = new byte[4096];
                try {
                    int readCount = 0;
                    // The unlocked test ends the loop once recording stops; the repeated test
                    // inside the lock catches a release that happens between the two checks.
                    while (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						synchronized (lock){
							readCount = 0;
							if(audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
								// Zero or a negative error code from read leaves readCount at or
								// below zero, so nothing is stored for that pass.
								readCount = audioRecord.read(tmpBuf, 0, tmpBuf.length);
							}
						}
                        if (readCount > 0) {
                            checkUsedSize();
                            audioMemoryStream.write(tmpBuf, 0, readCount);
                            if(volumeCallback != null){
                                // The callback always receives the whole 4096-byte array, not just
                                // the readCount bytes filled by this read, and the same array is
                                // reused for the next read.
                                volumeCallback.onRead(tmpBuf);
                            }
                        }
                    }
                } catch (Exception e) {
                    Console.printStackTrace(e);
                } finally {
                    try {
                        audioMemoryStream.close();
                    } catch (IOException e) {
                        Console.printStackTrace(e);
                    }
                    Console.i(TAG, "AudioRecord Reader 线程结束退出.");
                }
            }
        };
        // 启动线程
        Thread thread = new Thread(runnable);
        thread.setName("AudioRecord Reader");
        thread.start();
    }

    /**
     * Creates the file if needed and overwrites any existing content with data; every I/O failure
     * is printed and swallowed, so callers get no error signal.
     */
    public void save(String path, byte[] data) {
        File file = new File(path);
        // if file doesnt exists, then create it
        try {
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 计算输入数据的音量，音量值范围int值
     *
     * @return 音量值
     */
    public int calculateVolume(byte[] audiodata) {
        // 计算音量
        int sum = 0;
        int length = audiodata.length;
        for (int i = 0; i < length; i++) {
            sum += Math.abs(audiodata[i]);
        }
        // Same mean of absolute byte values as AudioConvert; bytes are treated one at a time
        // rather than as 16-bit samples, and an empty array throws ArithmeticException.
        return sum / length ;
    }

    /**
     * 计算分贝
     */
    public double getDecibel(byte[] buf, int size) {
        int sum = 0;
        for (byte b : buf) {
            sum += b * b;
        }
        // Sums squares over the whole buffer but divides by size: {10, -10} with size 2 gives 200
        // / 2 = 100, and 10 * log10(100) = 20 dB. A zero sum yields negative infinity.
        return 10 * Math.log10((double) sum / size);
    }

    public int getVolume(byte[] buffer, int readSize) {
        int sum = 0;
        for (byte b : buffer) {
            sum += b * b;
        }
        int temp = (int) ((float) sum / (float) readSize);
        // Scaled mean square: a sum of 60000 with readSize 2 gives 30000, then 30000 / 10000 = 3,
        // and shifting right once gives 1.
        return Math.abs(temp / 10000) >> 1;
    }


    public int calculate(byte[] audioData) {
        // 计算音量
        int sum = 0;
        int length = audioData.length;
        for (int i = 0; i < length; i++) {
            sum = sum + audioData[i] * audioData[i];
        }
        // Raw sum of squared signed bytes; each term is at most 128 * 128 = 16384, so the int sum
        // can take about 131,000 bytes before it may overflow.
        return sum;
    }

    /**
     * Only onRead(byte[]) is called by this class, but implementations must still supply all three
     * methods.
     */
    public static interface VolumeCallback {
        @Deprecated
        public void volumeEvent(int volume);
        public void onRead(byte[] data);
        public void onRead(short[] data);
    }
}
