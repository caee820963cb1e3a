/*
 * Collects byte-array chunks under integer keys handed out by allocateKey and caps the total bytes
 * stored per key. drain concatenates a key's chunks in insertion order and drops the key. split is
 * a standalone helper that cuts one array into fixed-size pieces.
 */
package app.common.support;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class PayloadCache {
	private SparseArray<List<byte[]>> chunks;
	private int nextKey = 1;
	private int maxSize;

	public PayloadCache() {
		// The default cap is 5 * 1024 * 1024 = 5,242,880 bytes per key.
		this(5 * 1024 * 1024);
	}

	/**
	 * A maxSize of zero or less disables the cap check in append.
	 */
	public PayloadCache(int maxSize) {
		this.maxSize = maxSize;
		chunks = new SparseArray<List<byte[]>>();
	}

	public static byte[][] split(byte[] arr, int sz) {
		// Ceiling division: 10 bytes with sz 4 gives n = 3 and pieces of 4, 4 and 2 bytes. An
		// empty array gives no pieces, and sz 0 throws ArithmeticException.
		int n = (arr.length + sz - 1) / sz;
		byte[][] items = new byte[n][];
		for (int i = 0; i < n; i++) {
			int off = i * sz;
			int len = Math.min((i + 1) * sz, arr.length) - off;
			byte[] item = new byte[len];
			System.arraycopy(arr, off, item, 0, len);
			items[i] = item;
		}
		return items;
	}

	public void clear() {
		chunks.clear();
	}

	public int allocateKey() {
		// Keys start at 1 and only increase; clear does not reset nextKey, so a key is never
		// handed out twice.
		chunks.append(nextKey, new ArrayList<byte[]>());
		return nextKey++;
	}

	public boolean append(int key, byte[] buf) {
		List<byte[]> cache = chunks.get(key);
		if (cache == null || buf == null) {
			return false;
		}

		int sz = 0;
		for (byte[] b : cache) {
			sz += b.length;
		}
		sz += buf.length;

		// A refused append leaves the list unchanged. For example, with a limit of 10 and 8 bytes
		// already held, a 3-byte buf totals 11 and is rejected.
		if (maxSize > 0 && sz > maxSize) {
			return false;
		}

		// Stores the caller's array itself, so later changes to it show up in drain.
		cache.add(buf);

		return true;
	}

	public byte[] drain(int key) {
		List<byte[]> cache = chunks.get(key);
		if (cache == null) {
			return null;
		}

		// The key is removed first, so afterwards append returns false and drain returns null for
		// it.
		chunks.remove(key);

		int sz = 0;
		for (byte[] b : cache) {
			sz += b.length;
		}

		byte[] cbuf = new byte[sz];
		int off = 0;

		for (byte[] b : cache) {
			System.arraycopy(b, 0, cbuf, off, b.length);
			off += b.length;
		}

		return cbuf;
	}
}
