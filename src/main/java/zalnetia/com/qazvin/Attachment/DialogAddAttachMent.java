package zalnetia.com.qazvin.Attachment;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.File;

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
        // File.length() returns 0 when nothing exists at this path, as with a content URI.
        File file = new File(uri.getPath());
        VideoInfoModel videoInfoModel = new VideoInfoModel();
        videoInfoModel.size = file.length();
        videoInfoModel.timeInMillisec = Long.parseLong( stime );
        videoInfoModel.width = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) );
        videoInfoModel.height = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) );

        return videoInfoModel ;
    }


    /**
     * Needs at least four entries; only the first two decide. Integer division truncates: start
     * 1000, end 300999 gives 300 and false. A zero start throws ArithmeticException.
     */
    public static boolean needCompression(long[] times) {
        long start = times[0];
        long end = times[1];
        long newstart = times[2];
        long newend = times[3];
        long ss = end / start;
        Log.d("heyhey", "ss is: " + ss);
        return ss > 300;
    }

}
