package com.ralvodor.app.imageLoader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a network stream for BitmapFactory: skip goes on until it has skipped what was asked or
 * the stream ends, where a network stream may skip less.
 */
public class PatchInputStream extends FilterInputStream {

	public PatchInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long s = in.skip(n - skipped);
			if (s == 0) {
				if (in.read() < 0) {
					break;
				}
				s = 1;
			}
			skipped += s;
		}
		return skipped;
	}
}
