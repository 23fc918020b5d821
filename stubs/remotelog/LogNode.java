// Stand-in for the Smart ad SDK's remote-log node (not served): a typed JSON part of a remote log entry; nothing sends it.
package remotelog;

import org.json.JSONObject;

public abstract class LogNode {
    public abstract JSONObject getJson();

    public abstract String getType();
}
