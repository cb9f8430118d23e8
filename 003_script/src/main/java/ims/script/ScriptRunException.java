package ims.script;

/**
 * An error of a running script.
 */
public class ScriptRunException extends Exception {
	public ScriptRunException(ScriptJavaCall sjc, String message) {
		super(message);
	}

	public ScriptRunException(String message) {
		super(message);
	}
}
