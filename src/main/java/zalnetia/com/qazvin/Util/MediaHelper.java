package zalnetia.com.qazvin.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import zalnetia.com.qazvin.Activities.DialogCartableAttachmentList;
import zalnetia.com.qazvin.Util.Network.ApiServices;
import zalnetia.com.qazvin.Views.NotifDialog;

/**
 * Opens an attachment that is not an image: its Base64 bytes come from the call of the list that
 * shows it, are kept in the files folder, and go to a viewer of their type through the FileProvider.
 */
public class MediaHelper {

    /**
     * The attachment lists pass no url, MediaSourceType.BASE64 and open = true: the bytes are
     * always fetched by id and the file is always opened.
     */
    public static void downloadMedia(final Context context, String url, final String fileName, String attachmentId,
                                     String ownerId, String statusId, int sourceType, String roleId,
                                     DialogCartableAttachmentList.Type type, boolean open) {
        RequestQueue queue = ApiServices.getQueue(context);
        ApiServices.OnUserAttachmentReceived listener = attachment ->
                save(context, attachment == null ? null : attachment.getFilebyte(), fileName);
        if (type == DialogCartableAttachmentList.Type.personalMessage) {
            ApiServices.getShared().getAttachmentPersonalInfo(context, queue, ownerId, attachmentId, listener);
        } else if (type == DialogCartableAttachmentList.Type.sentCookie) {
            ApiServices.getShared().getAttachmentUserSubmitInfo(context, queue, ownerId, attachmentId, listener);
        } else if (type == DialogCartableAttachmentList.Type.search) {
            ApiServices.getShared().getAttachmentFastSearchInfo(context, queue, roleId, ownerId, attachmentId,
                    attachment -> save(context, attachment.getFilebyte(), fileName));
        } else {
            ApiServices.getShared().getAttachmentCartableInfo(context, queue, roleId, ownerId, statusId, attachmentId, listener);
        }
    }

    /** Writes the decoded bytes under the file's own name (no folders) and opens the file. */
    private static void save(Context context, String filebyte, String fileName) {
        File file = new File(FileHandler.getFilesPath(), new File(fileName).getName());
        try {
            if (filebyte == null)
                throw new IOException("no file");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(filebyte, Base64.DEFAULT));
            }
        } catch (IOException e) {
            new NotifDialog(context).setMessage("خطایی رخ داده است").setType(NotifDialog.ERROR).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, DialogCartableAttachmentList.getMimeType(fileName));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
