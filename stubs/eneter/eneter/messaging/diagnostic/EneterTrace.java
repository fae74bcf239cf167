// Part of a small replacement for the Eneter messaging library, written for this project.
package eneter.messaging.diagnostic;

public class EneterTrace {

	public static void error(String message, Throwable err) {
		System.err.println("Error: " + message + " " + err);
	}

	public static void warning(String message, Throwable err) {
		System.err.println("Warning: " + message + " " + err);
	}
}
