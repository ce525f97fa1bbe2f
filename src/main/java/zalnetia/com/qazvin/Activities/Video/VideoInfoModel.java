package zalnetia.com.qazvin.Activities.Video;

/**
 * A video's file size in bytes, duration and frame size, as DialogAddAttachMent.getVideoInfo reads
 * them.
 */
public class VideoInfoModel {
    public long size;
    public long timeInMillisec;
    public int width;
    public int height;
}
