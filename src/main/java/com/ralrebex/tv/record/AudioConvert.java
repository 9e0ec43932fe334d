/*
 * Lazily created singleton that reduces a buffer of signed bytes to their mean absolute value,
 * used as a volume level.
 */
package com.ralrebex.tv.record;

public class AudioConvert {

    private AudioConvert() {

    }

    public int calculateVolume(byte[] audiodata) {
        int sum = 0;
        int length = audiodata.length;
        for (int i = 0; i < length; i++) {
            sum += Math.abs(audiodata[i]);
        }
        // Integer mean: {-3, 5} gives 8 / 2 = 4; an empty array throws ArithmeticException.
        return sum / length;
    }

    private static AudioConvert instance;

    public static synchronized AudioConvert getInstance() {
        if (instance == null) {
            instance = new AudioConvert();
        }
        return instance;
    }
}
