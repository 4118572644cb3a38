// Stand-in for Google Play Games services' Snapshots API (saved games): keeps the bytes and
// last-modified time of each saved game by name in memory for the life of the process, across
// sign-outs; the real service is not available here.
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

		OpenSnapshotResult(Status status, Snapshot snapshot) {
			this.status = status;
			this.snapshot = snapshot;
		}

		/**
		 * Null unless the status is OK.
		 */
		public Snapshot getSnapshot() {
			return snapshot;
		}

		/**
		 * Always null: one copy is kept per name, so no conflict arises.
		 */
		public Snapshot getConflictingSnapshot() {
			return null;
		}

		/**
		 * Always null: one copy is kept per name, so no conflict arises.
		 */
		public String getConflictId() {
			return null;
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
		return new PendingResult<>(new OpenSnapshotResult(status(GamesStatusCodes.STATUS_OK), current(name)));
	}

	/**
	 * Stores the snapshot's contents as written, stamped with the current time.
	 */
	public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
			SnapshotMetadataChange change) {
		if (!isConnected(client))
			return new PendingResult<>(new CommitSnapshotResult(status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED)));
		store(snapshot.getMetadata().name, read(snapshot));
		return new PendingResult<>(new CommitSnapshotResult(status(GamesStatusCodes.STATUS_OK)));
	}

	/**
	 * Keeps the given snapshot's contents as the saved game of its name and opens it again.
	 */
	public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		if (!isConnected(client))
			return new PendingResult<>(new OpenSnapshotResult(status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED), null));
		String name = snapshot.getMetadata().name;
		store(name, read(snapshot));
		return new PendingResult<>(new OpenSnapshotResult(status(GamesStatusCodes.STATUS_OK), current(name)));
	}

	private void store(String name, byte[] bytes) {
		data.put(name, bytes);
		modified.put(name, System.currentTimeMillis());
	}

	private Snapshot current(String name) {
		return new Snapshot(new SnapshotMetadata(name, modified.get(name)), new SnapshotContents(data.get(name)));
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
