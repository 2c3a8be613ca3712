// Stand-in for the AMap location SDK's client options (device stand-in): interval, once, needAddress are obeyed; the rest are kept.
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * Only high-accuracy mode exists here, while the SDK also offers battery-saving and
     * device-sensor modes.
     */
    public enum AMapLocationMode { Hight_Accuracy }
    /**
     * Only HTTP exists here, while the SDK also offers HTTPS.
     */
    public enum AMapLocationProtocol { HTTP }

    private static AMapLocationProtocol protocol = AMapLocationProtocol.HTTP;
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst, onceLocation, onceLocationLatest, sensorEnable, wifiScan = true, mockEnable, needAddress = true;
    private long httpTimeOut = 30000, interval = 2000;
    private int gpsFirstTimeout = 30000;

    public static void setLocationProtocol(AMapLocationProtocol p) { protocol = p; }
    public AMapLocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(AMapLocationMode m) { locationMode = m; }
    public boolean isGpsFirst() { return gpsFirst; }
    public void setGpsFirst(boolean b) { gpsFirst = b; }
    public long getHttpTimeOut() { return httpTimeOut; }
    public void setHttpTimeOut(long t) { httpTimeOut = t; }
    public int getGpsFirstTimeout() { return gpsFirstTimeout; }
    public void setGpsFirstTimeout(int t) { gpsFirstTimeout = t; }
    public long getInterval() { return interval; }
    public void setInterval(long i) { interval = i; }
    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean b) { needAddress = b; }
    public boolean isOnceLocation() { return onceLocation; }
    public void setOnceLocation(boolean b) { onceLocation = b; }
    public void setOnceLocationLatest(boolean b) { onceLocationLatest = b; }
    public boolean isSensorEnable() { return sensorEnable; }
    public void setSensorEnable(boolean b) { sensorEnable = b; }
    public boolean isWifiScan() { return wifiScan; }
    public void setWifiScan(boolean b) { wifiScan = b; }
    public boolean isMockEnable() { return mockEnable; }
    public void setMockEnable(boolean b) { mockEnable = b; }
}
