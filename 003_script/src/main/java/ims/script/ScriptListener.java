package ims.script;

import ims.structs.IMSQuestion;

/**
 * Told of each script method that runs; the program that runs scripts hands one in.
 */
public interface ScriptListener {
	public void execMethod(IMSQuestion question, String method, Object[] args);

	public void pubDeclare(IMSQuestion question, String name, Object value);

	public void varDeclare(IMSQuestion question, String name, Object value);
}
