package zalnetia.com.qazvin.Attachment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import zalnetia.com.qazvin.Activities.Video.VideoInfoModel;

public class DialogAddAttachMent {

    Context context ;

    public DialogAddAttachMent(Context context){
        this.context = context ;
    }

    /**
     * Reads file size, duration and frame size of a video. A source without duration, width or
     * height metadata makes the parsing throw NumberFormatException.
     */
    public static  VideoInfoModel getVideoInfo(Context context , Uri uri ){
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(context,uri);
        String stime =   mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        VideoInfoModel videoInfoModel = new VideoInfoModel();
        // The size is read through the resolver, which opens file and content URIs alike; it stays
        // 0 when the source can't be opened.
        try (AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            videoInfoModel.size = fd.getLength();
        } catch (IOException e) {
        }
        videoInfoModel.timeInMillisec = Long.parseLong( stime );
        videoInfoModel.width = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) );
        videoInfoModel.height = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) );

        return videoInfoModel ;
    }


    /**
     * Needs at least four entries; only the first two decide: the clip's length, end minus start,
     * must exceed 300. For example start 1000, end 301000 gives 300 and false.
     */
    public static boolean needCompression(long[] times) {
        long start = times[0];
        long end = times[1];
        long newstart = times[2];
        long newend = times[3];
        long ss = end - start;
        Log.d("heyhey", "ss is: " + ss);
        return ss > 300;
    }

}
