// Stand-in for Google Play Games services' SnapshotMetadata: a saved game's name and when it was
// last committed; the real service is not available here.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {

	/**
	 * Package-private here; the real metadata exposes the name through getUniqueName.
	 */
	final String name;
	private final long lastModifiedTimestamp;

	SnapshotMetadata(String name, long lastModifiedTimestamp) {
		this.name = name;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}
}
