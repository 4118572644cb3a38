// Stand-in for Google Play Games services' Snapshot: an open saved game (metadata and contents);
// the real service is not available here.
package com.google.android.gms.games.snapshot;

public class Snapshot {

	private final SnapshotMetadata metadata;
	private final SnapshotContents contents;
	/** The version of the saved game this snapshot was opened at. */
	final int version;

	Snapshot(SnapshotMetadata metadata, SnapshotContents contents, int version) {
		this.metadata = metadata;
		this.contents = contents;
		this.version = version;
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}
}
