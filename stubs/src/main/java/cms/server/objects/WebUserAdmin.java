// Stand-in for the survey engine that compiled scripts run in: a signed-in user.
package cms.server.objects;

public class WebUserAdmin {
	private String username = "admin";
	private int principalId = 0;

	public WebUserAdmin() {}

	public WebUserAdmin(String username, int principalId) {
		this.username = username;
		this.principalId = principalId;
	}

	public String getUsername() { return username; }

	public int getPrincipalId() { return principalId; }
}
