/*
 * Mutable event record holding string identifiers, a version, a timestamp and a type, which it
 * writes out as a JSON object and uses as its string form.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord {
    public String ui = null;
    public String mc = null;
    public String aid = null;
    public String mid = "0";
    public int ver = 0;
    public long ts = 0;
    public int type;

    public EventRecord(String ui, String mc, int type) {
        this.ui = ui;
        this.mc = mc;
        this.type = type;
    }

    /**
     * The type field is not written, and a JSONException is swallowed, so callers may get a partly
     * filled object instead of an error.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JsonUtils.putString(json, "ui", ui);
            JsonUtils.putString(json, "mc", mc);
            JsonUtils.putString(json, "mid", mid);
            JsonUtils.putString(json, "aid", aid);
            // ts and ver go in as numbers, while the string fields go through JsonUtils.putString.
            json.put("ts", ts);
            json.put("ver", ver);
        } catch (JSONException e) {

        }
        return json;
    }

    public String getUi() {
        return ui;
    }

    public String getMc() {
        return mc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
