// Stand-in for Google Play services' Result: anything a PendingResult delivers carries a Status;
// the real services are not available here.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
