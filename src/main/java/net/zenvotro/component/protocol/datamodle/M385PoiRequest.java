package net.zenvotro.component.protocol.datamodle;

/**
 * Query of protocol 385: stores of the app's group near a location.
 */
public class M385PoiRequest {

    public String group;
    public double latitude;
    public double longitude;

    public static M385PoiRequest createByLocation(String group, double latitude, double longitude) {
        M385PoiRequest request = new M385PoiRequest();
        request.group = group;
        request.latitude = latitude;
        request.longitude = longitude;
        return request;
    }
}
