package cyvadex;

/**
 * Receives a JSON result.
 */
public interface Callback {
	void sendResult(String jsonStr);
}
