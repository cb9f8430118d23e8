// Stand-in for the survey engine that compiled scripts run in: a question that may be bound to a field of the interviewed address.
package ims.objects;

public interface AddressQuestion {
	/** The address field, -1 when the question is bound to none. */
	public int getAddressFieldIdx();
}
