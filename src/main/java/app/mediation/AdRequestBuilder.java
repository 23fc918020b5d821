/*
 * Serializes a mediation ad call into a JSON request: the inventory id and call time at top level,
 * one object per insertion record under "mediation", and the SDK version and network id under
 * "sas". The static key strings name the fields, and InsertionRecord carries the per-insertion
 * values that buildRequest reads.
 */
package app.mediation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdRequestBuilder {

    private static String mediationKey = "mediation";
    private static String insertionIdKey = "insertionId";
    private static String respTimeKey = "respTimeInMsecs";
    private static String statusKey = "status";
    private static String positionKey = "position";
    private static String sdkKey = "sdk";
    private static String nameKey = "name";
    private static String sasKey = "sas";
    private static String sdkVersionKey = "sdkversion";


    /**
     * Returns the assembled object, or an empty JSONObject if any put raises JSONException; an
     * empty insertions list still yields an empty mediation array.
     */
    public static JSONObject buildRequest(long inventoryId, long adCallTime, List insertions,
                                          int sdkVersion, int networkId){
            JSONObject request = new JSONObject();
            try {
                request.put("inventoryId", inventoryId);
                request.put("adCallDate", adCallTime);

                JSONArray jarray = new JSONArray();
                for(Object i : insertions){
                    // Every element must be an InsertionRecord; any other type throws
                    // ClassCastException, which the JSONException handler does not catch.
                    InsertionRecord record = (InsertionRecord)i;
                    JSONObject jobject = new JSONObject();
                    jobject.put(insertionIdKey,record.insertionId);
                    jobject.put(respTimeKey,record.responseTime);
                    jobject.put(statusKey,record.status);
                    jobject.put(positionKey,record.position);

                    // The SDK name is wrapped in its own object, giving for example "sdk":
                    // {"name": ...}.
                    JSONObject name = new JSONObject();
                    name.put(nameKey,record.name);
                    jobject.put(sdkKey,name);

                    jarray.put(jobject);

                }
                request.put(mediationKey,jarray);

                JSONObject sas = new JSONObject();
                sas.put(sdkVersionKey,sdkVersion);
                sas.put("networkId",networkId);

                request.put(sasKey,sas);





        }catch(JSONException e){
                e.printStackTrace();
                return new JSONObject();
            }
        return request;

    }

    public abstract static class InsertionRecord{
        int insertionId;
        long responseTime;//response time in milliseconds
        String status;
        int position;
        String name;//sdk name
    }

}
