// Stand-in for Google Play Games services' SnapshotContents: an open saved game's bytes, held in
// memory until Snapshots.commitAndClose stores them; the real service is not available here.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {

	private byte[] bytes;

	SnapshotContents(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	public boolean writeBytes(byte[] content) {
		bytes = content.clone();
		return true;
	}

	public byte[] readFully() throws IOException {
		return bytes.clone();
	}
}
