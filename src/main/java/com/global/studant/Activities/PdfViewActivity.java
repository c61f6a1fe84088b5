/*
 * Downloads a lesson PDF from the URL passed in the launching intent, saves it under the app's
 * external files directory and shows it in a PDFView. onCreate sets up the views, reads the logo
 * URL from shared preferences, reads the lesson URL and then starts the download. The refresh
 * button repeats the same download. A background AsyncTask writes the file, and its onPostExecute
 * calls onFileDownloaded on the main thread, which hides the progress bar and opens the file if it
 * exists. The task and onFileDownloaded find the same file through the shared filepath and
 * filename fields.
 */
package com.global.studant.Activities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.ybq.android.spinkit.style.Circle;
import com.global.studant.R;
import com.global.studant.Utils.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfViewActivity extends AppCompatActivity{
    PDFView pdfView;
    String filepath;
    Button refreshing;
    Button sharePdf;
    Button nextLesson;
    File pdf_File;

    private ProgressBar progressBar;
    private ImageView applicationLogo;
    private String BaseUrl;
    private String applicationLogoUrl;
    private String filename;
    private String lessonUrl;

    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops the window content from appearing in screenshots and on non-secure
        // displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_pdfview);


        // Order matters here: setupPdfWebView uses progressBar, which initProgressBar sets, and
        // the download task reads lessonUrl, which getLessonUrl sets.
        init();
        initProgressBar();
        getLessonUrl();
        setupPdfWebView();

    }

    //method to initialise the parts with id's.
    private void init(){

        applicationLogo = findViewById(R.id.applicationLogo);

        pdfView = findViewById(R.id.pdfView);
        refreshing = findViewById(R.id.refreshView);
        refreshing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupPdfWebView();
            }
        });
        sharePdf = findViewById(R.id.shareView);

        sharePdf.setVisibility(View.GONE);

        SharedPreferences sharedPref = this.getApplicationContext().getSharedPreferences( Helpers.SHARED_PREF, MODE_PRIVATE );
        BaseUrl=sharedPref.getString("baseUrl","");
        applicationLogoUrl=sharedPref.getString("applicationLogoUrl","");
        // Glide is asked to load the logo only when a non-empty URL was stored. Otherwise the
        // layout's default image stays.
        if (!applicationLogoUrl.equals("")){
            try {
                Glide.with(this).asBitmap().load(applicationLogoUrl).into(applicationLogo);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    private void initProgressBar(){
        progressBar = findViewById(R.id.progressBar);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    //method to get the url of the lesson passed in by the previous screen.
    private void getLessonUrl(){
        try {
            // If the extra is not a String, the cast throws and lessonUrl stays null. The task
            // then fails on new URL, deletes the file and the toast is shown.
            lessonUrl= (String) getIntent().getSerializableExtra("lessonUrl");
        }catch (Exception e){
            Log.d("PdfViewActivity :", e.getMessage());
        }
    }

    //this method shows the progress bar and starts downloading the pdf of the lesson.
    private void setupPdfWebView(){
        // The bar stays visible until onFileDownloaded hides it, which happens on both success and
        // failure.
        progressBar.setVisibility(View.VISIBLE);

        downloadFile();
    }

    public void handleBackButton(View view) {
        //call the default behaviour of the back button.
        super.onBackPressed();
    }

    private void downloadFile(){
        // Because the name is fixed, each download overwrites the file from the previous lesson.
        filename="pdf_file.pdf";
        new DownloadFileTask().startTask();

    }

    /**
     * Class providing the task and callbacks.
     */
    public class DownloadFileTask{
        public static final String TAG = "DownloadFileTask";

        /**
         * The task to get the conent.
         */
        private GetTask contentTask;

        public DownloadFileTask(){

        }


        public void startTask(){

            doRequest();
        }
       private void doRequest(){

            // A new GetTask is built on every request because an AsyncTask instance can only be
            // executed once. This lets the refresh button download again.
            contentTask = new GetTask();
            contentTask.execute();
        }

        /**
         * The task that downloads the lesson pdf into the app's external files directory.
         */
        private class GetTask extends AsyncTask<String, Integer, String> {

            @Override
            protected String doInBackground(String... args) {
                //connect to the server and write the response body to the pdf file.

                try {
                    // filepath is first assigned here on the background thread. onFileDownloaded
                    // depends on this assignment to rebuild the same directory.
                    filepath = "MyFileStorage";
                    URL url = new URL(lessonUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // Any response other than 200 goes to the catch block, so an error page is
                    // never saved as the PDF.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());

                    // getExternalFilesDir returns an app-specific directory named after filepath
                    // and creates it if needed.
                    pdf_File = new File(getExternalFilesDir(filepath), filename);

                    InputStream input = connection.getInputStream();
                    OutputStream output = new FileOutputStream(pdf_File);

                    byte data[] = new byte[1024];
                    int count;

                    // read returns -1 at end of stream, which ends the loop. Each pass copies at
                    // most 1024 bytes, so a 2500-byte body takes three passes: 1024, 1024 and 452.
                    while ((count = input.read(data)) > 0) {
                        output.write(data, 0, count);
                    }


                    // closing streams
                    output.close();
                    input.close();


                } catch (Exception e) {
                    Log.e("Ep: ", e.getMessage());
                    // Removing the file on any failure means onFileDownloaded finds nothing and
                    // shows the toast instead of opening a partial PDF.
                    new File(getExternalFilesDir(filepath), filename).delete();
                }
                return null;
            }

          @Override
            protected void onPostExecute(String streamResponse) {
                // onPostExecute runs on the main thread, so the UI calls in onFileDownloaded are
                // allowed. The result string is always null and is ignored.
                onFileDownloaded();
            }
        }
    }




    /**
     * method fired when the file has been downloaded
     */
    public void onFileDownloaded() {
        progressBar.setVisibility(View.GONE);
        // The path is rebuilt from filepath and filename, and this local variable shadows the
        // pdf_File field.
        File pdf_File = new File(this.getExternalFilesDir(filepath), filename);
        boolean exists = pdf_File.exists();
        if (exists) {

            pdfView.fromFile(pdf_File)
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .fitEachPage(false)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .password(null)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {

                            // Once the document has loaded, zoom is limited to between 0.1x and
                            // 5x, with 1x as the middle level. The view is then moved back to the
                            // top-left.
                            pdfView.setMinZoom(0.1f);
                            pdfView.setMidZoom(1.0f);
                            pdfView.setMaxZoom(5.0f);
                            pdfView.scrollTo(10,0);
                            pdfView.moveTo(0,0);

                        }
                    })
                    .load();
        } else {
            Toast.makeText(this, "Unable to fetch data", Toast.LENGTH_SHORT).show();
        }
    }




}
