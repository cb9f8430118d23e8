// Stand-in for the survey engine that compiled scripts run in: a user's counter of conjoint runs, kept in the server's object store.
package ims.objects;

import java.io.Serializable;

public class WebConjointIdObject implements Serializable {
	private String name;
	private int conjointId = 1;

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public void increase() { conjointId++; }

	public int getConjointId() { return conjointId; }
}
