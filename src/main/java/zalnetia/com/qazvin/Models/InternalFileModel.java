/*
 * Tracks one file being attached or uploaded: the local File or a preview URL, its FileType, an
 * internal id, upload state flags, the upload id, progress and the UploadFileAsync handling it.
 * One constructor builds a local file that is not uploaded yet. The other describes an item that
 * already has a preview URL and an upload id.
 */
package zalnetia.com.qazvin.Models;

import java.io.File;

import zalnetia.com.qazvin.Util.Network.UploadFileAsync;

public class InternalFileModel {
    /**
     * The two upload flags and uploadId are public fields, so callers write them directly; no
     * setter updates them.
     */
    public boolean isUploadStarted = false;
    public boolean isUploadEnded = false;
    private File file;
    private FileType type;
    /**
     * Stays -1 until setInternalId is called, so -1 can be read as "no id assigned".
     */
    private int internalId = -1;
    public String uploadId = "";
    /**
     * A float that reads 0 until setProgress is called; nothing here limits its range.
     */
    private float progress;
    private UploadFileAsync uploadFileAsync;
    private String previewUrl;

    /**
     * Builds a local-file entry: previewUrl stays null, both upload flags stay false and uploadId
     * stays "".
     */
    public InternalFileModel(File file, FileType type) {
        this.file = file;
        this.type = type;
    }

    /**
     * Builds an entry from a preview URL: file stays null and isUploadStarted stays false even
     * when isUploaded is true.
     */
    public InternalFileModel(String previewUrl, FileType type, boolean isUploaded, String uploadId) {
        this.previewUrl = previewUrl;
        this.type = type;
        this.isUploadEnded = isUploaded;
        this.uploadId = uploadId;
    }

    public void setInternalId(int internalId) {
        this.internalId = internalId;
    }

    public int getInternalId() {
        return internalId;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public FileType getType() {
        return type;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }


    public enum FileType {
        video,
        image,
        sound,
        document
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public UploadFileAsync getUploadFileAsync() {
        return uploadFileAsync;
    }

    public void setUploadFileAsync(UploadFileAsync uploadFileAsync) {
        this.uploadFileAsync = uploadFileAsync;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * Omits progress, previewUrl and the upload task, so two entries can print alike while those
     * values differ.
     */
    @Override
    public String toString() {
        return "InternalFileModel{" +
                "file=" + file +
                ", type=" + type +
                ", internalId=" + internalId +
                ", isUploadStarted=" + isUploadStarted +
                ", isUploadEnded=" + isUploadEnded +
                ", uploadId='" + uploadId + '\'' +
                '}';
    }
}
