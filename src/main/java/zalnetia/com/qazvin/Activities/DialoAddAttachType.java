/*
 * Shows a full-screen dialog where the user picks an attachment source: an image or video from the
 * camera or gallery, a document, or a short voice recording made inside the dialog. Permission
 * requests and picker launches go through the context cast to Activity, so their results reach the
 * host Activity under the public request codes, not this class. The voice recorder is a state
 * machine in recordState, driven by one action button: MediaRecorder writes the file, MediaPlayer
 * plays it back, and two Handler runnables tick once a second to update the timer. Save passes the
 * recorded path to the callback set through setListener and closes the dialog.
 */
package zalnetia.com.qazvin.Activities;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import zalnetia.com.qazvin.Models.InternalFileModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Util.FileHandler;
import zalnetia.com.qazvin.Util.NumberHelper;

/**
 * One listener serves every clickable view in the dialog, and onClick dispatches on the view ID.
 */
public class DialoAddAttachType implements View.OnClickListener {
    /**
     * The host Activity must match these codes in onActivityResult and onRequestPermissionsResult.
     * Gallery image results also use CAMERA_REQUEST, and GALLERY_REQUEST covers the storage
     * permission asked before gallery video and document picks.
     */
    public static final int CAMERA_REQUEST = 101;
    public static final int GALLERY_REQUEST = 102;
    public static final int MIC_REQUEST = 103;
    /**
     * Request code for the document chooser started with ACTION_GET_CONTENT.
     */
    public static final int DOC_REQUEST = 333;
    public Dialog dialog;
    private TextView tvPicCamera, tvPicGallery, tvVideoCamera, tvVideoGallery, tvRecordTime;
    private LinearLayout btnImage, btnVideo, btnSound, linUploadDoc;
    private LinearLayout soundRecordLayout;
    /**
     * Permission sets checked before each action; if any entry is not granted, the click only
     * requests the set.
     */
    private String[] cameraPermissions = new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA};
    private String[] galleryPermissions = new String[]{permission.READ_EXTERNAL_STORAGE};
    private String[] micPermissions = new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.RECORD_AUDIO};
    private Context context;
    private ArrayList<InternalFileModel> files = new ArrayList<>();
    private TextView tvBtnRecord;
    private ImageView imgRecording, imgDelete;
    private String recorderSoundFileAddress = null;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private FloatingActionButton btnAction;
    private Button btnSave;
    /**
     * Transitions: 0→1 on the first press, 1→2 on a manual stop or at the time limit, 2→3 play,
     * 3→4 pause, 4→3 resume, 3→2 when the play timer ends, and back to 0 only after a successful
     * delete.
     */
    int recordState = 0;//0,1,2,3,4 is initial,recording,record ended,playing,paused
    /**
     * totalSecs counts seconds of the current recording and also bounds playback; duration counts
     * the playback seconds shown on the timer.
     */
    private int totalSecs = 1, duration = 1;
    private boolean isRecordingEnded = false, isPaused = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, and both
     * runnables change views, so that thread must be the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Posted once a second while recording: it shows totalSecs as mm:ss in Persian digits, then
     * advances it. The tick that shows 119 (01:59) moves totalSecs to 120 and ends the recording,
     * so recordings stop at about two minutes.
     */
    Runnable recordRunnable = new Runnable() {
        public void run() {

            // For totalSecs 75, 75 % 3600 / 60 = 1 and 75 % 60 = 15, shown as 01:15.
            int minutes = totalSecs % 3600 / 60;
            int seconds = totalSecs % 60;
            String format = String.format("%02d:%02d", minutes, seconds);
            tvRecordTime.setText(NumberHelper.toPersian(format));
            totalSecs++;
            if (totalSecs == 120) {
                isRecordingEnded = true;
                // the automatic stop shows Save, as a manual stop does
                btnSave.setVisibility(View.VISIBLE);
            }
            // After a manual stop, onBtnActionClicked has already set isRecordingEnded, so the one
            // tick still pending also takes this branch. stopRecording then does nothing because
            // mRecorder is null, and no further tick is posted.
            if (isRecordingEnded) {
                stopRecording();
                recordState = 2;
                btnAction.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
                btnAction.setImageResource(R.drawable.ic_play);
                imgDelete.setVisibility(View.VISIBLE);
                setRecording(false);

            } else
                handler.postDelayed(this, 1000);
        }
    };
    /**
     * Posted once a second during playback to show duration as mm:ss. A tick that runs while
     * paused shows the time but neither advances it nor reposts, so playAudio reposts on resume.
     * The timer ends when duration reaches totalSecs, not when the player reports completion, and
     * it resets duration to 0 for the next play.
     */
    Runnable playRunnable = new Runnable() {
        public void run() {
            int minutes = duration % 3600 / 60;
            int seconds = duration % 60;
            String format = String.format("%02d:%02d", minutes, seconds);
            tvRecordTime.setText(NumberHelper.toPersian(format));
            if (!isPaused) {
                duration++;
                if (duration < totalSecs)
                    handler.postDelayed(this, 1000);
                else {
                    btnAction.setImageResource(R.drawable.ic_play);
                    recordState = 2;
                    duration = 0;
                }
            }
        }
    };
    /**
     * Receives the path of a finished recording when Save is pressed.
     */
    private DialofAddAttachmentCallback listener = null;


    /**
     * context must be an Activity, because permission requests and every picker launch cast it.
     */
    public DialoAddAttachType(Context context) {
        this.context = context;
    }

    /**
     * Builds a new Dialog on each call and resets the recorder fields, so each show starts in
     * state 0 with no recorder or player.
     */
    public void show() {
        recorderSoundFileAddress = "";
        recordState = 0;
        mRecorder = null;
        mPlayer = null;
        totalSecs = 0;
        isRecordingEnded = false;
        dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_attch_choose_type);
        // A transparent background, no dimming and MATCH_PARENT in both directions let the layout
        // itself draw the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        btnImage = dialog.findViewById(R.id.cell_upload_image);
        btnVideo = dialog.findViewById(R.id.cell_upload_video);
        btnSound = dialog.findViewById(R.id.cell_upload_sound);

        btnImage.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnSound.setOnClickListener(this);

        tvPicGallery = dialog.findViewById(R.id.tvPicGallery);
        tvPicCamera = dialog.findViewById(R.id.tvPicCamera);
        tvVideoGallery = dialog.findViewById(R.id.tvVideoGallery);
        tvVideoCamera = dialog.findViewById(R.id.tvVideoCamera);
        linUploadDoc = dialog.findViewById(R.id.linUploadDoc);

        tvPicGallery.setOnClickListener(this);
        tvPicCamera.setOnClickListener(this);
        tvVideoGallery.setOnClickListener(this);
        tvVideoCamera.setOnClickListener(this);
        linUploadDoc.setOnClickListener(this);

        soundRecordLayout = dialog.findViewById(R.id.soundRecordLayout);
        // The recorder panel stays hidden until the sound cell is tapped with the microphone
        // permissions granted.
        soundRecordLayout.setVisibility(View.GONE);
        tvRecordTime = dialog.findViewById(R.id.tvRecordTime);
        btnAction = dialog.findViewById(R.id.btnAction);
        // The red tint marks record mode. It switches to the accent colour once a recording ends
        // and back to red after a delete.
        btnAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffff4444")));
        btnAction.setOnClickListener(this);
        imgDelete = dialog.findViewById(R.id.imgDelete);
        imgDelete.setOnClickListener(this);
        imgRecording = dialog.findViewById(R.id.imgRecording);
        btnSave = dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        // Any exception from show is swallowed, leaving the views bound but nothing on screen.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    private boolean checkPermissions() {
        if (ActivityCompat.checkSelfPermission(context, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA}, 2001);
            return false;
        }
    }

    /**
     * Returns true only when every permission in the array is granted; an empty array returns
     * true.
     */
    private boolean isHaveThePermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The grant result goes to the host Activity under requestCode. The click that asked has
     * already returned, so the user must tap again after granting.
     */
    private void requestThePermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    @Override
    public void onClick(View v) {
        // These are separate ifs, not else-if; since each view has one ID, at most one branch
        // runs. The image and video cells only reveal their camera and gallery options.
        if (v.getId() == R.id.cell_upload_image) {
            tvPicCamera.setVisibility(View.VISIBLE);
            tvPicGallery.setVisibility(View.VISIBLE);
        }
        if (v.getId() == R.id.cell_upload_video) {
            tvVideoCamera.setVisibility(View.VISIBLE);
            tvVideoGallery.setVisibility(View.VISIBLE);

        }
        if (v.getId() == R.id.tvPicCamera) {
            if (!isHaveThePermissions(cameraPermissions)) {
                requestThePermissions(cameraPermissions, CAMERA_REQUEST);
                return;
            }
            // Camera capture with cropping, limited to 1080x1080 and compressed to about 1024 KB;
            // the result returns to the host Activity with CAMERA_REQUEST.
            ImagePicker.with((Activity) context)
                    .cameraOnly()    //Final image resolution will be less than 1080 x 1080(Optional)
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .crop()
                    .start(CAMERA_REQUEST);
        }
        if (v.getId() == R.id.tvPicGallery) {
            if (!isHaveThePermissions(galleryPermissions)) {
                requestThePermissions(galleryPermissions, GALLERY_REQUEST);
                return;
            }
            // Same limits, picked from the gallery, with the result also returned under
            // CAMERA_REQUEST.
            ImagePicker.with((Activity) context)
                    .galleryOnly()    //Final image resolution will be less than 1080 x 1080(Optional)
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .crop()
                    .start(CAMERA_REQUEST);
        }
        if (v.getId() == R.id.tvVideoCamera) {
            if (!isHaveThePermissions(cameraPermissions)) {
                requestThePermissions(cameraPermissions, CAMERA_REQUEST);
                return;
            }
            // build() launches the library's video capture in MP4; the picked video is delivered
            // to the host Activity.
            new VideoPicker.Builder((Activity) context)
                    .mode(VideoPicker.Mode.CAMERA)
                    .directory(VideoPicker.Directory.DEFAULT)
                    .extension(VideoPicker.Extension.MP4)
                    .enableDebuggingMode(true)
                    .build();
        }
        if (v.getId() == R.id.tvVideoGallery) {
            if (!isHaveThePermissions(galleryPermissions)) {
                requestThePermissions(galleryPermissions, GALLERY_REQUEST);
                return;
            }
            new VideoPicker.Builder((Activity) context)
                    .mode(VideoPicker.Mode.GALLERY)
                    .directory(VideoPicker.Directory.DEFAULT)
                    .extension(VideoPicker.Extension.MP4)
                    .enableDebuggingMode(true)
                    .build();
        }
        if (v.getId() == R.id.linUploadDoc) {
            if (!isHaveThePermissions(galleryPermissions)) {
                requestThePermissions(galleryPermissions, GALLERY_REQUEST);
                return;
            }
            // Offers any MIME type under application/, and the chosen document comes back to the
            // host Activity with DOC_REQUEST.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/*");
            ((Activity) context).startActivityForResult(intent, DOC_REQUEST);

        }
        if (v.getId() == R.id.cell_upload_sound) {
            if (!isHaveThePermissions(micPermissions)) {
                requestThePermissions(micPermissions, MIC_REQUEST);
                return;
            }
            // A second tap hides the panel but leaves a recording or playback in progress running.
            if (soundRecordLayout.getVisibility() == View.GONE) {
                soundRecordLayout.setVisibility(View.VISIBLE);
            } else
                soundRecordLayout.setVisibility(View.GONE);
        }
        if (v.getId() == R.id.btnAction) {
            onBtnActionClicked();
        }
        if (v.getId() == R.id.imgDelete) {
            deleteRecordedAudio();
        }
        // Hands the recording path to the listener, then cancels the dialog; the file stays on
        // disk for the listener to use.
        if (v.getId() == R.id.btnSave) {
            listener.onRecordFinished(recorderSoundFileAddress);
            dialog.cancel();
        }
    }

    /**
     * Each press advances recordState one step, so the same button records, stops, plays, pauses
     * and resumes.
     */
    void onBtnActionClicked() {
        if (recordState == 0) {//start recording
            recordState = 1;
            // nanoTime gives each recording its own file name, and the directory is created first
            // so the recorder can create its output file there.
            recorderSoundFileAddress = FileHandler.getFilesPath() + "/" + System.nanoTime() + ".mp3";
            File file = new File(FileHandler.getFilesPath());
            if (!file.exists()) {
                file.mkdirs();
            }
            startRecording();
            btnAction.setImageResource(R.drawable.ic_stop);
            setRecording(true);
            // The counter and the first tick are set after recording starts, so the first tick, a
            // second later, shows 00:01.
            totalSecs = 1;
            isRecordingEnded = false;
            handler.postDelayed(recordRunnable, 1000);

        } else if (recordState == 1) {//stop recording
            //record ended
            stopRecording();
            setRecording(false);
            isRecordingEnded = true;
            recordState = 2;
            btnAction.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)));
            btnAction.setImageResource(R.drawable.ic_play);
            imgDelete.setVisibility(View.VISIBLE);
            // Save and delete appear only once a recording file exists.
            btnSave.setVisibility(View.VISIBLE);
        } else if (recordState == 2) {//start playing
            // From the ended state, playback always restarts from the beginning with a new player.
            recordState = 3;
            startPlayingRecorderSound();

        } else if (recordState == 3) {//pause audio
            // Pause and resume keep the same player, so playback continues from where it stopped.
            recordState = 4;
            pauseAudio();

        } else if (recordState == 4) {//start playing
            recordState = 3;
            playAudio();
        }
    }

    /**
     * Resets only if the file was actually removed; otherwise the state, buttons and path stay as
     * they were. On success the player is released and the state returns to 0, so the next press
     * records a new file with a new name.
     */
    private void deleteRecordedAudio() {
        File file = new File(recorderSoundFileAddress);
        boolean deleted = file.delete();
        if (deleted) {
            recordState = 0;
            duration = 0;
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

            tvRecordTime.setText(NumberHelper.toPersian("00:00"));
            imgDelete.setVisibility(View.GONE);
            btnAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffff4444")));
            btnAction.setImageResource(R.drawable.ic_mic);
            btnSave.setVisibility(View.GONE);


        }
    }

    private void pauseAudio() {
        if (mPlayer != null) {
            // The pause and icon change run only on API level 24 (N) and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                btnAction.setImageResource(R.drawable.ic_play);
                mPlayer.pause();
                isPaused = true;
            }
        }
    }

    /**
     * Resumes the existing player from its paused position and restarts the one-second timer.
     */
    private void playAudio() {
        if (mPlayer != null) {
            btnAction.setImageResource(R.drawable.ic_pause);
            mPlayer.start();
            isPaused = false;
            handler.postDelayed(playRunnable, 1000);
        }
    }

    /**
     * Shows a blinking indicator while recording; hiding it with INVISIBLE keeps its space in the
     * layout.
     */
    private void setRecording(boolean isRecording) {
        if (isRecording) {
            imgRecording.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.blink);
            imgRecording.startAnimation(anim);
        } else {
            imgRecording.setVisibility(View.INVISIBLE);
            imgRecording.clearAnimation();
        }
    }

    /**
     * Clearing mRecorder makes a later call a no-op, which the pending tick after a manual stop
     * relies on.
     */
    private void stopRecording() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;

        }
    }

    /**
     * Records microphone audio as AMR-NB in an MPEG-4 container at the chosen path, whatever its
     * extension. MediaRecorder needs the source, then the format, then the encoder and output
     * file, all before prepare.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(recorderSoundFileAddress);


        try {
            mRecorder.prepare();
            mRecorder.start();
            isPaused = false;
        } catch (IOException e) {
            Log.e("heyhey", "prepare() failed : " + e.toString());
            // A recorder that never started can't be stopped, so none is kept for stopRecording.
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void startPlayingRecorderSound() {
        // A new player is created for every play from the start; prepare runs synchronously before
        // start. The player of an earlier play is released first.
        if (mPlayer != null)
            stopPlayingRecordedSound();
        mPlayer = new MediaPlayer();
        try {
            btnAction.setImageResource(R.drawable.ic_pause);
            mPlayer.setDataSource(recorderSoundFileAddress);
            mPlayer.prepare();
            mPlayer.start();
            handler.postDelayed(playRunnable, 1000);
        } catch (IOException e) {
            Log.e("heyhey", "prepare() failed " + e.getMessage());
        }
    }

    /**
     * Callers check mPlayer for null first, as startPlayingRecorderSound does.
     */
    private void stopPlayingRecordedSound() {
        mPlayer.release();
        mPlayer = null;
    }

    public void setListener(DialofAddAttachmentCallback listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to receive the absolute path of a finished recording.
     */
    public interface DialofAddAttachmentCallback {
        void onRecordFinished(String recordedFilePath);
    }


}
