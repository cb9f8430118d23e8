// Stand-in for the survey engine that compiled scripts run in: a session table.
package cms.server.objects;

import java.util.Hashtable;

public class WebHashtable extends Hashtable {
}
