// Stand-in for the web-service module that scripts call (a sign-in service, not rebuilt): it
// prints the call.
package ims.ines.ws;

import ims.script.ScriptJavaCall;

public class InesScriptImpl {
	private final ScriptJavaCall sjc;

	public InesScriptImpl(ScriptJavaCall sjc) { this.sjc = sjc; }

	public void authorisation(String server) {
		System.out.println("web-service module: authorisation at " + server + " for " + sjc.getQuestion().getQuestion().innerId);
	}

	public void finalisation(String server) {
		System.out.println("web-service module: finalisation at " + server + " for " + sjc.getQuestion().getQuestion().innerId);
	}
}
