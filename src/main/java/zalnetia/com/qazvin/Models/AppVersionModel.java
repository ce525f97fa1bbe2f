/*
 * Holds one app version record: an id, a description, a download URL, a version name and a version
 * code. Every setter returns this, so calls can be chained, for example new
 * AppVersionModel().setId(3).setVersionName(name).
 */
package zalnetia.com.qazvin.Models;

public class AppVersionModel {

    public int getId() {
        return id;
    }

    public AppVersionModel setId(int id) {
        this.id = id;
        return this;
    }

    private int id ;

    public String getDescription() {
        return Description;
    }

    public AppVersionModel setDescription(String description) {
        Description = description;
        return this;
    }

    private String Description;

    public String getUrlDownload() {
        return UrlDownload;
    }

    public AppVersionModel setUrlDownload(String urlDownload) {
        UrlDownload = urlDownload;
        return this;
    }

    private String UrlDownload;

    public String getVersionName() {
        return VersionName;
    }

    public AppVersionModel setVersionName(String versionName) {
        VersionName = versionName;
        return this;
    }

    private String VersionName;
    public String getVersionCode() {
        return VersionCode;
    }

    /**
     * VersionCode is a String with a getter but no setter, so code outside the class can only read
     * it.
     */
    private String VersionCode;
}
