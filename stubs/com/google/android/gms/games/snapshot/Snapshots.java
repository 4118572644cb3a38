// Stand-in for Google Play Games services' Snapshots API (saved games): keeps the bytes and
// last-modified time of each saved game by name in memory for the life of the process, across
// sign-outs. A commit of a snapshot opened before another commit of the same name (as from a
// second device) leaves a conflict, reported by the next open until it is resolved. The real
// service is not available here.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Snapshots {

	public static final class OpenSnapshotResult implements Result {

		private final Status status;
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;

		OpenSnapshotResult(Status status, Snapshot snapshot) {
			this(status, snapshot, null);
		}

		OpenSnapshotResult(Status status, Snapshot snapshot, Snapshot conflictingSnapshot) {
			this.status = status;
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
		}

		/**
		 * Null unless the status is OK or a conflict.
		 */
		public Snapshot getSnapshot() {
			return snapshot;
		}

		/**
		 * The later commit that conflicts with getSnapshot(); null without a conflict.
		 */
		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}

		/**
		 * The saved game's name; null without a conflict.
		 */
		public String getConflictId() {
			return conflictingSnapshot != null ? conflictingSnapshot.getMetadata().name : null;
		}

		@Override
		public Status getStatus() {
			return status;
		}
	}

	public static final class CommitSnapshotResult implements Result {

		private final Status status;

		CommitSnapshotResult(Status status) {
			this.status = status;
		}

		@Override
		public Status getStatus() {
			return status;
		}
	}

	private final Map<String, byte[]> data = new HashMap<>();
	private final Map<String, Long> modified = new HashMap<>();
	private final Map<String, Integer> versions = new HashMap<>();
	private final Map<String, Snapshot> conflicts = new HashMap<>();

	/**
	 * With createIfNotFound an unknown name is created empty; without it, it is
	 * STATUS_SNAPSHOT_NOT_FOUND.
	 */
	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		if (!isConnected(client))
			return new PendingResult<>(new OpenSnapshotResult(status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
		if (!data.containsKey(name)) {
			if (!createIfNotFound)
				return new PendingResult<>(new OpenSnapshotResult(status(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND), null));
			store(name, new byte[0]);
		}
		if (conflicts.containsKey(name))
			return new PendingResult<>(new OpenSnapshotResult(status(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT), current(name),
					conflicts.get(name)));
		return new PendingResult<>(new OpenSnapshotResult(status(GamesStatusCodes.STATUS_OK), current(name)));
	}

	/**
	 * Stores the snapshot's contents as written, stamped with the current time, or keeps them as
	 * a conflict when the saved game was committed since this snapshot was opened.
	 */
	public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
			SnapshotMetadataChange change) {
		if (!isConnected(client))
			return new PendingResult<>(new CommitSnapshotResult(status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED)));
		// change is ignored; the real API applies its description, played time and cover image to
		// the metadata.
		String name = snapshot.getMetadata().name;
		if (snapshot.version == versions.get(name))
			store(name, read(snapshot));
		else
			conflicts.put(name, new Snapshot(new SnapshotMetadata(name, System.currentTimeMillis()),
					new SnapshotContents(read(snapshot)), snapshot.version));
		// The snapshot is not closed, unlike the real commitAndClose, so its contents stay
		// readable and writable.
		return new PendingResult<>(new CommitSnapshotResult(status(GamesStatusCodes.STATUS_OK)));
	}

	/**
	 * Keeps the given snapshot's contents as the saved game of its name and opens it again.
	 */
	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		if (!isConnected(client))
			return new PendingResult<>(new OpenSnapshotResult(status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
		// conflictId is ignored and the name comes from the snapshot; the real API finds the
		// conflict by that id.
		String name = snapshot.getMetadata().name;
		conflicts.remove(name);
		store(name, read(snapshot));
		return new PendingResult<>(new OpenSnapshotResult(status(GamesStatusCodes.STATUS_OK), current(name)));
	}

	private void store(String name, byte[] bytes) {
		data.put(name, bytes);
		modified.put(name, System.currentTimeMillis());
		versions.merge(name, 1, Integer::sum);
	}

	private Snapshot current(String name) {
		return new Snapshot(new SnapshotMetadata(name, modified.get(name)), new SnapshotContents(data.get(name)), versions.get(name));
	}

	private static byte[] read(Snapshot snapshot) {
		try {
			return snapshot.getSnapshotContents().readFully();
		} catch (IOException e) {
			// readFully of the in-memory contents does not fail
			throw new IllegalStateException(e);
		}
	}

	private static Status status(int code) {
		return new Status(code);
	}

	private static boolean isConnected(GoogleApiClient client) {
		return client != null && client.isConnected();
	}
}
