// Stand-in for the survey engine that compiled scripts run in: the interviewer's terminal, named after the request's user.
package ims.structs;

import cms.server.content.RequestContent;

public class Terminal {
	public final String id;

	public Terminal(RequestContent rq) {
		this.id = rq.getUser().getUsername();
	}
}
