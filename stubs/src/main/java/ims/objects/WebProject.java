// Stand-in for the survey engine that compiled scripts run in: a project.
package ims.objects;

public class WebProject {
	public static class Project {
		public String id;

		public String getStoreFolder(boolean online) { return "/ims_virtual/projects/" + id + "/"; }
	}

	private final Project project = new Project();

	public WebProject(String id) { project.id = id; }

	public Project getProject() { return project; }
}
