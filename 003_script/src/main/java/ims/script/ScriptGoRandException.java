package ims.script;

/**
 * Navigation into the randomisation block that the rand command in the session names.
 */
public class ScriptGoRandException extends ScriptGoException {
	public ScriptGoRandException() {
		super(null, null);
	}
}
