package javax.wireless.messaging;

/**
 * A message and its address (sms://number).
 */
public interface Message {

	String getAddress();

	void setAddress(String addr);
}
