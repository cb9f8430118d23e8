package ims.script;

/**
 * Ends the script's phase; the end code tells how the interview ends ('I' by default).
 */
public class ScriptBreakException extends Exception {
	private final char code;

	public ScriptBreakException(String message) {
		this(message, 'I');
	}

	public ScriptBreakException(String message, char code) {
		super(message);
		this.code = code;
	}

	public char getCode() {
		return code;
	}
}
