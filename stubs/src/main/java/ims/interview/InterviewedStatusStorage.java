// Stand-in for the survey engine that compiled scripts run in: the storage of interviewed contacts.
package ims.interview;

import java.util.UUID;

import ims.structs.IMSAddress;
import ims.structs.Terminal;

public class InterviewedStatusStorage {
	/** A copy of the contact with a new id. */
	public IMSAddress cloneContact(IMSAddress address, Terminal terminal) {
		IMSAddress clone = address.clone();
		clone.id = UUID.randomUUID().toString();
		return clone;
	}
}
