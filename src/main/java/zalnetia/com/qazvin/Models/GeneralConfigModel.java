/*
 * Holds two settings with getters and setters: SendLog, an int that reads 0 until set, and
 * ShowMap, a boolean that reads false until set.
 */
package zalnetia.com.qazvin.Models;

public class GeneralConfigModel {
    private int SendLog;
    private boolean ShowMap;

    public int getSendLog() {
        return SendLog;
    }

    public void setSendLog(int sendLog) {
        SendLog = sendLog;
    }

    public boolean isShowMap() {
        return ShowMap;
    }

    public void setShowMap(boolean showMap) {
        ShowMap = showMap;
    }
}
