/*
 * Contract for buffering double samples: it reports buffer lengths, takes input and fills output
 * arrays at an offset and length.
 */
package com.ralrebex.tv.record.convert;

public interface SampleBuffers {

	public abstract int getOutputBufferLength();

	public abstract int getInputBufferLength();

	public abstract void produceInput(double samples[],
			int offset, int length);

	public abstract void consumeOutput(double buffer[], int offset,
			int length);
}
