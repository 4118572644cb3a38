// Stand-in for Google Play Games services' SnapshotMetadataChange: the stand-in keeps no
// description or cover image, so EMPTY_CHANGE is the only change there is. The real service is
// not available here.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {

	public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();

	private SnapshotMetadataChange() {
	}
}
