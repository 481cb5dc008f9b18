/*
 * Lists the .mp4 files of one of two folders on external storage, chosen by the "videos" intent
 * extra, and lets the user play a file in another app or delete it. onCreate shows only a progress
 * bar, attaches an empty list to the adapter and asks for the storage permission. Once the
 * permission is held, getVideos rescans the folder into that same list and switches to either the
 * list or a message with a retry button. Play and delete callbacks from VideosAdapter index into
 * this shared list, so a delete removes the entry and notifies the adapter together.
 */
package mx.valdevo.driver.grabacion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mx.valdevo.driver.R;
import mx.valdevo.driver.utils.HandlePreferences;

public class VideosGrabadosActivity extends AppCompatActivity implements VideosAdapter.OnClicVideo  {

    /**
     * Intent extra value that selects the records folder; any other non-null value, including
     * VIDEOS_GUARDADOS, selects the saves folder.
     */
    public static final String VIDEOS_GRABADOS = "grabados";
    public static final String VIDEOS_GUARDADOS = "guardados";

    @BindView(R.id.progressData)    ProgressBar progressData;
    @BindView(R.id.taxistaVideosRecyclerView)   RecyclerView taxistaVideosRecyclerView;
    @BindView(R.id.viewInfo)    TextView viewInfo;
    @BindView(R.id.btnReintentar)   Button btnReintentar;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared with the adapter by reference; getVideos clears and refills it in place and never
     * replaces it, so the adapter keeps seeing the current contents.
     */
    private ArrayList<VideoItem> videosList;
    private VideosAdapter videosAdapter;
    HandlePreferences handlePreferences;

    String tipoVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_grabados);

        handlePreferences = new HandlePreferences(getApplicationContext());
        videosList = new ArrayList<>();

        ButterKnife.bind(this);
        // Runs before the permission check so the screen starts with only the progress bar
        // visible, whatever the layout declares.
        showProgress();
        layoutManager = new LinearLayoutManager(this);
        // The adapter is attached while the list is still empty; getVideos fills it later.
        setAdapterAndRecyclerView();

        // Must be set before getVideos, which calls equals on it; a missing extra leaves it null
        // and that call throws.
        tipoVideo = getIntent().getStringExtra("videos");

        // Either loads the videos at once or leaves loading to onRequestPermissionsResult.
        pedirPermisosVerArchivosTelefono();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @OnClick(R.id.btnReintentar)
    public void handleBtnReintentar(){
        // The progress bar is not shown again here, so the message views stay until getVideos or
        // the permission result replaces them.
        pedirPermisosVerArchivosTelefono();
    }

    private void setAdapterAndRecyclerView(){
        videosAdapter = new VideosAdapter(this,videosList, this);
        taxistaVideosRecyclerView.setLayoutManager(layoutManager);
        taxistaVideosRecyclerView.setAdapter(videosAdapter);
    }

    private void showProgress(){
        showViews(progressData);
        hideViews(viewInfo, btnReintentar, taxistaVideosRecyclerView);
    }

    private void getVideos(){
        // Clearing first keeps a retry from appending a second copy of every file already listed.
        videosList.clear();
        File f;
        if(tipoVideo.equals(VIDEOS_GRABADOS)){
            f = new File(Environment.getExternalStorageDirectory(), "ValdeVoDriver/records");
        }
        else{
            f = new File(Environment.getExternalStorageDirectory(), "ValdeVoDriver/saves");
        }

        // mkdirs also creates ValdeVoDriver when it is absent; if that fails the isDirectory
        // check below shows the permission message.
        if (!f.exists()) {
            f.mkdirs();
        }

        // isDirectory is false both when the path is missing and when it is a plain file, so both
        // cases end in the permission message.
        if(f.isDirectory()) {
            filtrarSoloVideos(f);

            // The whole list may have changed, so a full data set notification is used instead of
            // per-item ones.
            videosAdapter.notifyDataSetChanged();

            if (videosList.size() == 0) {
                viewInfo.setText("No hay videos");
                showError();
            } else {
                showList();
            }
        }else{
            viewInfo.setText("No se puede acceder a los videos, verifique que la aplicacion tenga permisos para leer datos del telefono");
            showError();
        }
    }

    private void showList(){
        showViews(taxistaVideosRecyclerView);
        hideViews(viewInfo, btnReintentar, progressData);
    }

    private void showError(){
        showViews(viewInfo, btnReintentar);
        hideViews(progressData, taxistaVideosRecyclerView);
    }

    /**
     * Keeps only non-directory entries whose name ends in ".mp4", matched case-sensitively, so
     * "clip.MP4" is skipped. listFiles returns null when the folder cannot be read, which leaves
     * the list empty and shows "No hay videos".
     */
    private void filtrarSoloVideos(File directorio){
        final String pattern = ".mp4";
        File[] listFile = directorio.listFiles();
        VideoItem videoItem;

        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (!listFile[i].isDirectory() && listFile[i].getName().endsWith(pattern)) {
                    videoItem = new VideoItem();
                    videoItem.setFile(listFile[i]);
                    videoItem.setName(listFile[i].getName());
                    videoItem.setFecha(getFechaFile(listFile[i]));
                    // Integer division by 1048576 (1024 × 1024) truncates to whole megabytes. A
                    // file of 3040870 bytes (about 2.9 MB) shows as 2, and any file under 1 MB
                    // shows as 0.
                    videoItem.setPeso(String.valueOf( listFile[i].length() /  1048576));
                    // createVideoThumbnail returns null when no frame can be decoded, and
                    // setImageBitmap then leaves the preview blank.
                    videoItem.setImagenPreview(createPreviewToVideo(listFile[i].getPath()));
                    videosList.add(videoItem);
                }
            }
        }
    }

    private String getFechaFile(File file){
        // Formats the file's last-modified time as two-digit day, two-digit month and four-digit
        // year separated by slashes, in the device's default time zone.
        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy", new Locale("es"));
        Date fechaDate = new Date(file.lastModified());
        return formateador.format(fechaDate);
    }

    private Bitmap createPreviewToVideo(String videoFilePath){
        return ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * GONE also removes the view from layout, so the remaining views take its space; views already
     * GONE are left untouched.
     */
    public void hideViews(View... views) {
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE || view.getVisibility() == View.INVISIBLE) {//Only hide visible/invisible views...
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes each view VISIBLE; a view that is already visible is left as it is.
     */
    public void showViews(View... views) {
        for (View view : views) {
            if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {//Only view gone/invisible views...
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClicDeleteVideo(int position) {
        // position is the adapter's current position, so it indexes the same list the adapter
        // shows.
        File file = videosList.get(position).getFile();
        // The row is removed only if the file still exists and was deleted.
        if(file.exists() && file.delete()){
            videosList.remove(position);
            // Removing a single item lets only that row animate out, and the remaining positions
            // shift down by one.
            videosAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onClicPlayVideo(int position) {
        String path = videosList.get(position).getFile().getPath();
        // The file is handed to the player as a content URI of the app's FileProvider, with the
        // MIME type and the grant to read it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider", which must match a FileProvider
        // declared for this app. The file must also lie under a path that provider exposes, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        intent.setDataAndType(uri, "video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void pedirPermisosVerArchivosTelefono(){
        // onRequestPermissionsResult checks for the literal 400, so the two values must stay
        // equal.
        int PERMISSION_ALL = 400;
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }else{
            getVideos();
        }
    }

    /**
     * Returns true below API level M, where permissions are granted at install, and also when
     * context or permissions is null. Otherwise it returns true only if every listed permission is
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If the permission is denied the permission message and the retry button replace the
        // progress bar from onCreate.
        if( requestCode == 400 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            getVideos();
        }else if(requestCode == 400){
            viewInfo.setText("No se puede acceder a los videos, verifique que la aplicacion tenga permisos para leer datos del telefono");
            showError();
        }
    }
}
