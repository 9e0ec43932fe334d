/*
 * Converts a sample stream to another rate by band-limited interpolation. The constructor
 * tabulates one side of a Kaiser-windowed sinc. Each output sample is a weighted sum of the input
 * around its fractional position, with weights read from the table by linear interpolation. Input
 * builds up in x, which keeps just enough past samples for the filter and shifts the rest out.
 * Outputs wait in pending until process copies them into the caller's buffer. Each call's factor
 * must lie in the constructor's range, because the kept history is sized from minFactor.
 */
package com.ralrebex.tv.record.convert;

/**
 * 采样率转换：每个输出采样都由输入经过 Kaiser 窗 sinc 低通（截止频率低于两侧奈奎斯特频率中较低者）
 * 后在输出时刻插值得到。
 * 在两次调用之间保留历史数据，所以信号可以分段送入；最后一段以 last = true 送入，把尾部也算出来。
 * 放不下的输出会保留到下一次调用再交出。
 */
public class Resampler {

	/** 滤波表中每个过零区间的取值数 */
	private static final int NPC = 512;

	private final double minFactor;
	private final double maxFactor;
	/** 滤波器每侧的过零数 */
	private final int nmult;
	/** 截止频率相对奈奎斯特频率的比例 */
	private final double rolloff;
	/** 滤波器右半边，NPC 个取值一个过零区间，末尾补零 */
	private final double[] imp;
	/** 当前位置前后要保留的输入采样数 */
	private final int xoff;

	/** 尚需参与计算的输入；开头 xoff 个是流开始前的静音 */
	private double[] x;
	private int xcount;
	/** 下一个输出采样在 x 中的位置 */
	private double time;

	private double[] pending = new double[256];
	private int pendingCount;

	public Resampler(boolean highQuality, double minFactor, double maxFactor) {
		if (minFactor <= 0 || maxFactor < minFactor) {
			throw new IllegalArgumentException("factor range " + minFactor + " .. " + maxFactor);
		}
		this.minFactor = minFactor;
		this.maxFactor = maxFactor;
		// High quality uses 35 zero crossings per side, a higher rolloff and a larger Kaiser beta;
		// low quality uses 13, 0.90 and 6.
		nmult = highQuality ? 35 : 13;
		rolloff = highQuality ? 0.95 : 0.90;
		double beta = highQuality ? 8.0 : 6.0;

		// Indices 0 to nmult * NPC hold taps, and the trailing zero lets filter read imp[i + 1] at
		// the last tap; for example, 13 * 512 + 2 = 6658 entries for low quality.
		imp = new double[nmult * NPC + 2];
		double i0Beta = bessel0(beta);
		for (int i = 0; i <= nmult * NPC; i++) {
			double u = (double) i / NPC;
			double r = u / nmult;
			double window = bessel0(beta * Math.sqrt(Math.max(0, 1 - r * r))) / i0Beta;
			double v = Math.PI * rolloff * u;
			double sinc = i == 0 ? 1.0 : Math.sin(v) / v;
			// Scaling by rolloff keeps the passband gain near 1 after the cutoff drops below
			// Nyquist.
			imp[i] = rolloff * sinc * window;
		}

		// The history must cover the widest reach, nmult / min(1, minFactor), plus a margin. For
		// example, low quality with minFactor 0.5 gives ceil(26) + 2 = 28 and an initial x of 28 *
		// 4 + 1024 = 1136.
		xoff = (int) Math.ceil(nmult / Math.min(1.0, minFactor)) + 2;
		x = new double[xoff * 4 + 1024];
		reset();
	}

	/**
	 * 以 factor（输出采样率 / 输入采样率）转换 in[inOff, inOff + inLen)，结果写入
	 * out[outOff, outOff + outLen)。输入总被全部收下；返回写入 out 的采样数。
	 */
	public int process(double factor, double[] in, int inOff, int inLen, boolean last,
			double[] out, int outOff, int outLen) {
		return process(factor, new ArrayBuffers(in, inOff, inLen, out, outOff, outLen), last);
	}

	private int process(double factor, SampleBuffers buffers, boolean last) {
		if (factor < minFactor || factor > maxFactor) {
			throw new IllegalArgumentException("factor " + factor + " outside " + minFactor + " .. " + maxFactor);
		}
		int n = buffers.getInputBufferLength();
		if (xcount + n > x.length) {
			double[] bigger = new double[Math.max(x.length * 2, xcount + n + xoff)];
			System.arraycopy(x, 0, bigger, 0, xcount);
			x = bigger;
		}
		buffers.produceInput(x, xcount, n);
		xcount += n;

		// When downsampling, scale stretches the filter so its cutoff follows the output Nyquist.
		// Factor 0.5 gives scale 0.5 and a reach of 2 * nmult input samples on each side.
		double scale = Math.min(1.0, factor);
		double reach = nmult / scale;
		// Each output moves the input position on by 1 / factor; factor 2 gives step 0.5, so two
		// outputs per input sample.
		double step = 1.0 / factor;
		// 没有 last 时只算后面的输入已够滤波器用的采样；last 时流结束后按静音算。
		double end = last ? xcount : xcount - reach;
		while (time < end) {
			addPending(filter(time, scale, reach));
			time += step;
		}

		if (last) {
			// Returns to leading silence so the next call starts a new stream. Pending output
			// survives this and is handed out by later calls, even ones with empty input.
			reset();
		} else {
			// Keeps xoff samples before the current position, which covers the left reach. For
			// example, xoff 28 and time 1000.3 drop 972 samples and leave time at 28.3.
			int drop = (int) Math.floor(time) - xoff;
			if (drop > 0) {
				System.arraycopy(x, drop, x, 0, xcount - drop);
				xcount -= drop;
				time -= drop;
			}
		}

		// Hands out at most outLen samples and moves the rest to the front of pending for the next
		// call.
		int m = Math.min(pendingCount, buffers.getOutputBufferLength());
		buffers.consumeOutput(pending, 0, m);
		System.arraycopy(pending, m, pending, 0, pendingCount - m);
		pendingCount -= m;
		return m;
	}

	private double filter(double t, double scale, double reach) {
		// Only samples within reach of t contribute, clipped to what is stored. Samples past
		// xcount count as zero, and that is how the last block flushes its tail.
		int lo = Math.max(0, (int) Math.ceil(t - reach));
		int hi = Math.min(xcount - 1, (int) Math.floor(t + reach));
		double sum = 0;
		for (int k = lo; k <= hi; k++) {
			double p = Math.abs(t - k) * scale * NPC;
			int i = (int) p;
			if (i < imp.length - 1) {
				sum += x[k] * (imp[i] + (p - i) * (imp[i + 1] - imp[i]));
			}
		}
		// Multiplying by scale restores unit gain after the filter was stretched for downsampling.
		return sum * scale;
	}

	private void addPending(double sample) {
		if (pendingCount == pending.length) {
			double[] bigger = new double[pending.length * 2];
			System.arraycopy(pending, 0, bigger, 0, pendingCount);
			pending = bigger;
		}
		pending[pendingCount++] = sample;
	}

	private void reset() {
		for (int i = 0; i < xoff; i++) {
			x[i] = 0;
		}
		xcount = xoff;
		time = xoff;
	}

	/** 零阶第一类修正贝塞尔函数，级数求和。 */
	private static double bessel0(double v) {
		double sum = 1, term = 1, half = v / 2;
		// Each term is ((v / 2)^k / k!)^2. Summing stops once a term falls below 1e-12 of the
		// total, or after 50 terms.
		for (int k = 1; k < 50 && term > sum * 1e-12; k++) {
			term *= (half / k) * (half / k);
			sum += term;
		}
		return sum;
	}

	/** 把调用方的数组段当作 SampleBuffers。 */
	private static class ArrayBuffers implements SampleBuffers {
		private final double[] in, out;
		private final int inOff, inLen, outOff, outLen;

		ArrayBuffers(double[] in, int inOff, int inLen, double[] out, int outOff, int outLen) {
			this.in = in;
			this.inOff = inOff;
			this.inLen = inLen;
			this.out = out;
			this.outOff = outOff;
			this.outLen = outLen;
		}

		public int getInputBufferLength() {
			return inLen;
		}

		public int getOutputBufferLength() {
			return outLen;
		}

		public void produceInput(double[] samples, int offset, int length) {
			System.arraycopy(in, inOff, samples, offset, length);
		}

		public void consumeOutput(double[] buffer, int offset, int length) {
			System.arraycopy(buffer, offset, out, outOff, length);
		}
	}
}
