/*
 * Builds JSON request bodies from device, coordinate, status and ad-id maps, posts them through
 * the shared HTTP client, and turns each JSON reply into a flat map of the expected fields. Each
 * fetch method calls a sendRequest overload, which picks a timeout, resolves the endpoint and
 * builds the payload from the same request-type string, so the two string switches must agree on
 * type names. The phone fields are sent only when the settings store flag "NU" is "1" or a field
 * differs from the stored copy. A null reply, or one missing any expected field, yields an empty
 * map.
 */
package com.mt.airad;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdRequestHelper {
    private final boolean verbose = false;
    private SettingsStore settings;
    private AdConfig adConfig;
    private HttpApiClient apiClient;
    private DeviceInfo deviceInfo;

    // processed fields
	private String[] deviceKeys = {"AI",  "SID", "SV", "SA", "FV", "CA" };
    /**
     * Phone keys are compared against and written to the settings store by updateDeviceSettings,
     * and added to the payload only under the condition in buildDeviceJson.
     */
    private String[] phoneKeys = {"SH", "SW", "AN", "AV", "D", "SM", "O", "SY", "V", "PN" };
    /**
     * Reply keys read by fetchConfig; if any one is absent the whole result map is cleared.
     */
    private String[] configKeys = { "STEP", "CF", "MSG", "FV", "HN", "RL", "NU" };
    private String[] coordinateKeys = {"LO", "LA"};
    private String[] statusKeys = {"P", "C", "A"};
    /**
     * IDL is read as an array of ad entries and the other keys as plain strings.
     */
    private String[] adListKeys = {"STEP", "HN", "IDL", "CF", "MSG"};
    private String[] idKeys = {"ID"};
    /**
     * Reply keys for fetchAdDetails, which serves every request type that buildPayload routes to
     * buildIdJson.
     */
    private String[] bannerKeys = {"STEP", "CF", "MSG"};
    /**
     * Shared by fetchLocation and fetchLongLat, whose replies carry the same three fields.
     */
    private String[] locationReplyKeys = {"STEP", "CF", "MSG"};


    /**
     * DeviceInfo is created per helper, while config, settings and HTTP client come from their
     * shared instances.
     */
    protected AdRequestHelper(Context context){
        deviceInfo = new DeviceInfo(context) ;
        adConfig = AdConfig.getInstance() ;
        settings = SettingsStore.getInstance(context);
        apiClient = HttpApiClient.getInstance() ;
    }

    /**
     * Maps a request type to its fixed endpoint string, which postRequest receives as is; an
     * unrecognised type yields an empty string.
     */
    private String resolveEndpoint(String requestType){
        String endPoint = "" ;

        if(requestType.equals("online")){
            endPoint = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTsAlr8d8U7mM=" ;
        }else if(requestType.equals("longLat")){
            endPoint = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTtAgNfSJrXwOfNsEYmx4x_w==";
        }else if(requestType.equals("location")){
            endPoint = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTtAgNfSJrXwMjlUd0zZ7BTAjldlM56kJ7";
        }else if(requestType.equals("ad")){
            endPoint = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTrDrSGf-LNX8=";
        }else if(requestType.equals("bannerShow")){
            endPoint = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQT_tuBtBw0dU7UW3rCFqLK0g==";
        }else if(requestType.equals("adShow")){
            endPoint = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTnvQwvzqbC3oI5XZTOepCew==";
        }else if(requestType.equals("adShowFinished")){
            endPoint = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTrgLfKsKBJDb-ECj5LVLgYw==";
        }

        return endPoint ;
    }

    /**
     * The "online" and "ad" types ignore parameters, but every other type reads parameters[0], so
     * those callers must pass a map or the array access throws.
     */
    private String buildPayload(String requestType, HashMap<String,String> ... parameters){
        String payload = "" ;

        if(requestType.equals("online")){
            payload = buildDeviceJson(deviceInfo.getDeviceData()) ;
        }else if(requestType.equals("longLat")){
            payload = buildCoordinateJson(parameters[0]) ;
        }else if(requestType.equals("location")){
            payload = buildStatusJson(parameters[0]) ;
        }else if(requestType.equals("ad")){
            // The ad request body comes from the location data held in the shared config, not from
            // a caller map.
            payload = buildLocationJson(adConfig.locationData) ;
        }else{
            payload = buildIdJson(parameters[0]) ;
        }

        return payload ;
    }

    /**
     * Used by the fetch methods that pass a caller map; reinitialize is always false on this path.
     */
    private JSONObject sendRequest(String requestType, HashMap<String,String> parameters, int ... timeout){
        JSONObject response ;
        int time_out;

        // With no timeout argument the short timeout from AdConfig applies.
        if(timeout.length != 0){
            time_out = timeout[0] ;
        }else{
            time_out = AdConfig.SHORT_TIMEOUT ;
        }

        response = apiClient.postRequest(false, requestType, time_out,
                                         resolveEndpoint(requestType),
                                         buildPayload(requestType, parameters));

        return response ;
    }

    /**
     * For types whose payload needs no caller map; only "ad" is sent this way.
     */
    private JSONObject sendRequest(String requestType, int ... timeout){
        JSONObject response ;
        int time_out;

        if(timeout.length != 0){
            time_out = timeout[0] ;
        }else{
            time_out = AdConfig.SHORT_TIMEOUT ;
        }


        response = apiClient.postRequest(false, requestType, time_out,
                                         resolveEndpoint(requestType),
                                         buildPayload(requestType));

        return response ;
    }

    /**
     * Only fetchConfig uses this overload, as it alone passes the reinitialize flag through to
     * postRequest.
     */
    private JSONObject sendRequest(boolean reinitialize, String requestType, int ... timeout){
        JSONObject response ;
        int time_out;

        if(timeout.length != 0){
            time_out = timeout[0] ;
        }else{
            time_out = AdConfig.SHORT_TIMEOUT ;
        }


        response = apiClient.postRequest(reinitialize, requestType, time_out,
                                         resolveEndpoint(requestType),
                                         buildPayload(requestType));

        return response ;
    }

    /**
     * Walks every phone key and stores each changed value, returning true if at least one
     * differed, so a second call with the same data returns false. Every phone key must be present
     * in data, since its value is the receiver of equals.
     */
    private boolean updateDeviceSettings(HashMap<String, String> data){
        boolean flag = false ;
        for (String key: phoneKeys) {
            String value = settings.getValue(key) ;
            if(!data.get(key).equals(value)){
                settings.setValue(key, data.get(key));
                flag = true;
            }
        }
        return flag;
    }

    // build the json structure of phone data
    private String buildDeviceJson(HashMap<String, String> data){
        // Device keys are always sent; phone keys only when needed.
        JSONObject json = new JSONObject() ;
        String value = null;

        try {
            for (String key: deviceKeys) {
                json.put(key, data.get(key));
            }
            // Because of the short-circuit, when NU is "1" updateDeviceSettings is not called and
            // the stored phone values are left unchanged.
            if(settings.getValue("NU").equals("1") || updateDeviceSettings(data)) {
                for (String key: phoneKeys) {
                    json.put(key, data.get(key));
                }
            }
        } catch (JSONException e) {
            // A JSONException yields a null payload.
            return value;
        }
        value = json.toString();

        return value;
    }

    /**
     * Copies only the ID key, e.g. {ID=7, X=1} becomes {"ID":"7"}; an empty map yields null.
     */
    protected String buildIdJson(HashMap<String, String> parameters){
        JSONObject json = new JSONObject() ;
        String value = null ;

        if(!parameters.isEmpty()){
            try {
                for(String key: idKeys){
                    json.put(key, parameters.get(key));
                }

            } catch (JSONException e) {
                return value ;
            }
            value = json.toString();
        }
        return value ;
    }


    /**
     * Sends the "ad" request and flattens the reply: each IDL entry becomes its own map with
     * fields AA, ID, BT, BU and AU, and IDL maps to the list of them.
     */
    protected HashMap<String, Object> fetchAdList(){
        JSONObject data = sendRequest("ad");

        HashMap<String, Object> values = new HashMap<String, Object>() ;

        // convert fields to a map from the loaded jsonObject
        if(data != null){
            try {
                for(String key : adListKeys){
                    if(key.equals("IDL")){
                        ArrayList<HashMap<String,String>> idList = new ArrayList<HashMap<String,String>>();
                        JSONArray idArray = data.getJSONArray(key) ;
                        for(int i =0; i < idArray.length(); i++){
                            HashMap<String, String> adMap = new HashMap<String, String> () ;
                            // The reply-level HN is copied into every entry so a single ad map
                            // carries the prefix used when its address is opened.
                            adMap.put("HN", data.getString("HN"));
                            adMap.put("AA", idArray.getJSONObject(i).getString("AA"));
                            adMap.put("ID", idArray.getJSONObject(i).getString("ID"));
                            adMap.put("BT", idArray.getJSONObject(i).getString("BT"));
                            adMap.put("BU", idArray.getJSONObject(i).getString("BU"));
                            // AU stays as JSON text; BannerView parses it later for ADDR, SUB and
                            // BODY.
                            adMap.put("AU", idArray.getJSONObject(i).getJSONObject("AU").toString());
                            idList.add(adMap);
                        }
                        values.put(key, idList);
                    }else{
                        values.put(key, data.getString(key));
                    }
                }
            } catch (JSONException e) {
                // A missing key or malformed entry discards everything parsed so far rather than
                // returning a partial list.
                values.clear() ;
                return values;
            }
        }

        return values ;
    }

    /**
     * requestType selects one of the show-count endpoints, and the ad id is wrapped in a map so
     * buildPayload can pass it to buildIdJson.
     */
    protected HashMap<String, String> fetchAdDetails(String requestType, String adID){
        JSONObject data ;
        HashMap<String, String> values = new HashMap<String, String>() ;

        HashMap<String, String> requestMap = new HashMap<String, String>() ;
        requestMap.put("ID", adID);
        data = sendRequest(requestType, requestMap);

        // convert fields to a map from the loaded jsonObject
        if(data != null){
            try {
                for(String key : bannerKeys){
                    values.put(key, data.getString(key));
                }
            } catch (JSONException e) {
                values.clear() ;
                return values;
            }
        }

        return values ;
    }


    /**
     * Sends the device data as the "online" request and returns its config fields, or an empty map
     * on failure.
     */
    protected HashMap<String, String> fetchConfig(boolean reinitialize){
        JSONObject data  ;
        data = sendRequest(reinitialize, "online");

        HashMap<String, String> values = new HashMap<String, String>() ;

        // convert fields to a map from the loaded jsonObject
        if(data != null){
            try {
                for(String key : configKeys){
                    values.put(key, data.getString(key));
                }
            } catch (JSONException e) {
                values.clear() ;
                return values;
            }
        }

        return values;
    }

    /**
     * Without location data all five coordinate and status keys are sent as "0"; otherwise values
     * come from the map, and org.json drops any key whose value is null.
     */
    protected String buildLocationJson(HashMap<String, String> mapData){
        JSONObject json = new JSONObject() ;
        String value = null ;

        try {
            if(mapData == null || mapData.isEmpty()){
                for(String key : coordinateKeys){
                    json.put(key, "0");
                }

                for (String key : statusKeys){
                    json.put(key, "0");
                }
            }else{
                for(String key : coordinateKeys){
                    json.put(key, mapData.get(key));
                }

                for (String key : statusKeys){
                    json.put(key, mapData.get(key));
                }
            }
        } catch (JSONException e) {
            return value ;
        }

        value = json.toString();

        return value ;
    }

    /**
     * statusFields must be non-empty, as buildStatusJson returns null for an empty map and that
     * null becomes the payload.
     */
    protected HashMap<String,String> fetchLocation(HashMap<String, String> statusFields){

        JSONObject data = sendRequest("location", statusFields);

        HashMap<String, String> values = new HashMap<String, String>() ;

        // convert fields to a map from the loaded jsonObject
        if(data != null){
            try {
                for(String key : locationReplyKeys){
                    values.put(key, data.getString(key));
                }
            } catch (JSONException e) {
                values.clear() ;
                return values;
            }
        }

        return values;
    }
    
    /**
     * Same reply handling as fetchLocation, but the body holds only the LO and LA coordinates.
     */
    protected HashMap<String,String> fetchLongLat(HashMap<String, String> coordinateFields){
        JSONObject data = sendRequest("longLat", coordinateFields);

        HashMap<String, String> values = new HashMap<String, String>() ;

        // convert fields to a map from the loaded jsonObject
        if(data != null){
            try {
                for(String key : locationReplyKeys){
                    values.put(key, data.getString(key));
                }
            } catch (JSONException e) {
                values.clear() ;
                return values;
            }
        }

        return values;
    }


    /**
     * Copies P, C and A; an empty map gives null instead of an empty object.
     */
    protected String buildStatusJson(HashMap<String, String> mapData){

        JSONObject json = new JSONObject() ;
        String value = null ;

        if(!mapData.isEmpty()){
            try {
                for(String key : statusKeys){
                    json.put(key, mapData.get(key));
                }

            } catch (JSONException e) {
                return value ;
            }
            value = json.toString();
        }
        return value ;
    }


    /**
     * Copies LO and LA; an empty map gives null.
     */
    protected String buildCoordinateJson(HashMap<String, String> mapData){

        JSONObject json = new JSONObject() ;
        String value = null ;

        if(!mapData.isEmpty()){
            try {
                for(String key : coordinateKeys){
                    json.put(key, mapData.get(key));
                }

            } catch (JSONException e) {
                return value ;
            }
            value = json.toString();
        }
        return value ;
    }


}
