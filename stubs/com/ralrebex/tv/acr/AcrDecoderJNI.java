// Stand-in for the native ACR audio-code decoder (its JNI library cannot be had):
// a plain Java decoder of a tone-coded address carried in the recorded sound.
package com.ralrebex.tv.acr;

/**
 * Reads 44 100 Hz mono 16-bit samples, buffer after buffer. The code it looks for is a run of
 * 20 ms tones (882 samples each, every tone on a 50 Hz bin): one start tone at 14 000 Hz, then
 * one tone per character c (0x20..0x7e) at 14 000 + 50 * (c - 31) Hz, then the end tone at
 * 18 800 Hz. The characters are the address without "http://". The code may lie over programme
 * sound; speech, music, single tones and silence carry no such run and decode to nothing.
 */
public class AcrDecoderJNI {
	private static final int SAMPLE_RATE = 44100;
	private static final int BLOCK = 882;
	private static final int HOP = BLOCK / 16;
	private static final int START_BIN = 14000 / 50;
	private static final int END_BIN = 18800 / 50;
	private static final int MAX_CHARS = 256;
	/** share of a window's energy that a tone must hold at least (the rest may be programme sound) */
	private static final double MIN_SHARE = 0.1;
	/** share of the coded band's power that one bin must hold to count as that tone */
	private static final double DOMINANT = 0.5;

	private double[] samples = new double[BLOCK * 8];
	private int count;
	/** SEARCH: where the next start-tone window begins; READ: where the next character begins */
	private int pos;
	private boolean reading;
	private double bestStart;
	private int bestStartPos = -1;
	private final StringBuilder text = new StringBuilder();
	private String url;

	/** Returns true when this buffer completed a code; GetUrl then gives its address. */
	public boolean DecodeProcess(short[] buffer) {
		if (buffer == null || buffer.length == 0) {
			return false;
		}
		append(buffer);
		boolean found = false;
		while (!found && pos + BLOCK <= count) {
			if (!reading) {
				double f = share(pos, START_BIN);
				if (f > MIN_SHARE && f > bestStart * 0.9) {
					bestStart = Math.max(bestStart, f);
					bestStartPos = pos;
				} else if (bestStartPos >= 0) {
					// the start tone is behind us; its best-fitting window gives the symbol grid
					reading = true;
					text.setLength(0);
					pos = bestStartPos + BLOCK;
					bestStart = 0;
					bestStartPos = -1;
					continue;
				}
				pos += HOP;
			} else {
				int bin = dominantBin(pos);
				if (bin == END_BIN && text.length() > 0) {
					url = text.toString();
					found = true;
					reading = false;
				} else if (bin > START_BIN && bin < END_BIN && text.length() < MAX_CHARS) {
					text.append((char) (bin - START_BIN + 31));
				} else {
					reading = false;
				}
				pos += BLOCK;
			}
		}
		discardBefore(Math.min(pos, bestStartPos >= 0 ? bestStartPos : pos));
		return found;
	}

	public String GetUrl() {
		return url;
	}

	private void append(short[] buffer) {
		if (count + buffer.length > samples.length) {
			double[] bigger = new double[Math.max(samples.length * 2, count + buffer.length)];
			System.arraycopy(samples, 0, bigger, 0, count);
			samples = bigger;
		}
		for (short s : buffer) {
			samples[count++] = s / 32768.0;
		}
	}

	private void discardBefore(int index) {
		if (index <= 0) {
			return;
		}
		System.arraycopy(samples, index, samples, 0, count - index);
		count -= index;
		pos -= index;
		if (bestStartPos >= 0) {
			bestStartPos -= index;
		}
	}

	/** The coded bin holding most of the window's energy, or -1 if none does. */
	private int dominantBin(int from) {
		double energy = energy(from);
		if (energy <= 0) {
			return -1;
		}
		int best = -1;
		double bestPower = 0, band = 0;
		for (int bin = START_BIN; bin <= END_BIN; bin++) {
			double p = power(from, bin);
			band += p;
			if (p > bestPower) {
				bestPower = p;
				best = bin;
			}
		}
		boolean tone = bestPower / (energy * BLOCK / 2) > MIN_SHARE && bestPower > band * DOMINANT;
		return tone ? best : -1;
	}

	/** Share of the window's energy in one 50 Hz bin: 1 for a pure tone on that bin. */
	private double share(int from, int bin) {
		double energy = energy(from);
		return energy <= 0 ? 0 : power(from, bin) / (energy * BLOCK / 2);
	}

	private double energy(int from) {
		double e = 0;
		for (int i = from; i < from + BLOCK; i++) {
			e += samples[i] * samples[i];
		}
		// ignore what is too faint to be a code (below about -60 dBFS)
		return e / BLOCK < 1e-6 ? 0 : e;
	}

	/** Goertzel power of one bin over the window. */
	private double power(int from, int bin) {
		double coeff = 2 * Math.cos(2 * Math.PI * bin * 50.0 / SAMPLE_RATE);
		double s1 = 0, s2 = 0;
		for (int i = from; i < from + BLOCK; i++) {
			double s = samples[i] + coeff * s1 - s2;
			s2 = s1;
			s1 = s;
		}
		return s1 * s1 + s2 * s2 - coeff * s1 * s2;
	}
}
