/*
 * Serialises writes to a delegate stream on this object's lock and ignores writes once it is
 * closed. Array writes go in chunks of at most 8192 bytes, each under its own lock, so other
 * threads can interleave between chunks.
 */
package com.galvavel.util;

import java.io.IOException;
import java.io.OutputStream;

public class ThreadSafeOutputStream extends OutputStream {

	OutputStream mDelegateStream;

	boolean mClosed;

	public ThreadSafeOutputStream(OutputStream delegate) {
		mDelegateStream = delegate;
	}

	public synchronized void close() throws IOException {
		try {
			mClosed = true;
			// mClosed is set before the delegate closes, so writes stop even when closing throws;
			// that IOException is dropped.
			mDelegateStream.close();
		} catch (IOException e) {
			// ignore
		}
	}

	public synchronized void flush() throws IOException {
		super.flush();
	}

	public void write(byte[] buffer, int offset, int count) throws IOException {
		while (count > 0) {
			synchronized (this) {
				if (!mClosed) {
					int bytesToWrite = Math.min(8192, count);
					mDelegateStream.write(buffer, offset, bytesToWrite);
					offset += bytesToWrite;
					count -= bytesToWrite;
				} else {
					break;
				}
			}
		}
	}

	public synchronized void write(int oneByte) throws IOException {
		if (!mClosed)
			mDelegateStream.write(oneByte);
	}
}
