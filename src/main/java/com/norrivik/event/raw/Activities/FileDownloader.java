/*
 * Downloads the file at a URL into a fixed folder under the external storage root, then offers to
 * open it as a PDF. The constructor takes the file name from the URL's last path segment and
 * starts the inner task at once, so no separate start call exists. onPreExecute shows the progress
 * dialog, doInBackground performs the GET and streams the body to disk, and onPostExecute opens
 * the file and dismisses the dialog. The task shares the outer url, fileName, context and
 * progressDialog, and treats a non-null outputFile as its success signal.
 */
package com.norrivik.event.raw.Activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    private String url = "";
    private String fileName = "";
    private ProgressDialog progressDialog;
    private Context context;

    public FileDownloader(Context context, String url) {

        this.context = context;
        this.url = url;

        // The leading slash is kept: for a URL ending in "/docs/a.pdf", lastIndexOf('/') points at
        // "/a.pdf", which joins harmlessly in new File(directory, fileName). A URL with no '/'
        // gives -1, and substring then throws StringIndexOutOfBoundsException.
        this.fileName = url.substring(url.lastIndexOf('/'), url.length()); //get file name like /myfile.pdf

        Log.e("Download Task", fileName);

        new DownloadTask().execute();
    }


    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Assigned only once the target file exists, and reset to null in the catch. A non-OK
         * status returns before it is assigned, so it stays null and onPostExecute takes the
         * failure branch.
         */
        File outputFile = null;//it is your output file

        File directory = null;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                URL url1 = new URL(url);

                HttpURLConnection urlConnection = (HttpURLConnection) url1
                        .openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                // check response: any status but OK is logged and fails the download
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    Log.e("Download Task", "Server returned HTTP " + urlConnection.getResponseCode()
                            + " " + urlConnection.getResponseMessage());
                    return null;
                }

                // A directory is picked only when storage reports MEDIA_MOUNTED, meaning it is
                // readable and writable.
                if (new StorageChecker().isExternalStorageAvailable()) {
                    //fetching the path where you want to store your file.
                    directory = new File(Environment.getExternalStorageDirectory() + "/Corpcon");
                } else {
                    Toast.makeText(context, "Oops!! There is no SD Card.", Toast.LENGTH_SHORT).show();
                }

                //If the directory doesn't exist create the directory
                if (!directory.exists()) {
                    // mkdir creates only the last level; its parent is the storage root itself.
                    directory.mkdir();
                    Log.e("Download Task", "Directory Created.");
                }

                //Create a new file, specifying the path, and the filename which we want to save the file as.
                outputFile = new File(directory, fileName);

                // Creating the file only when it is missing is enough, because the
                // FileOutputStream below truncates an existing file, so a file of the same name is
                // overwritten.
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    Log.e("Download Task", "File Created");
                }

                FileOutputStream fos = new FileOutputStream(outputFile);
                InputStream is = urlConnection.getInputStream();

                // Copies in 1024-byte chunks until read returns -1; a 2500-byte body is written as
                // 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int len1 = 0;

                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                //close streams
                is.close();

            } catch (Exception e) {
                //Read exception if something went wrong
                e.printStackTrace();

                // Marks the download as failed for onPostExecute.
                outputFile = null;
                Log.e("Download Task", "Download Error Exception " + e.getMessage());
            }

            return null;
        }

        /**
         * Rebuilds the path from the storage root and fileName instead of using outputFile. The
         * MIME type is always application/pdf, whatever the extension.
         */
        public void openDownloadedFile() {
            File file = new File(Environment.getExternalStorageDirectory() + "/Corpcon/" + fileName);

            if (file.exists()) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                // Keeps the viewer out of the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // The chooser lets the user pick the viewing app each time.
                Intent intent2 = Intent.createChooser(intent, "Open File");
                try {
                    context.startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    // no app can open the file
                }
            } else {
                Toast.makeText(FileDownloader.this.context, "File path is incorrect.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (outputFile != null) {
                    openDownloadedFile();
                    // On success the dialog is dismissed only after the viewer is launched.
                    progressDialog.dismiss();
                    Toast.makeText(context, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    // On failure the dialog stays up three more seconds before it is dismissed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 3000);

                    Log.e("Download Task", "Download Failed");
                }
            } catch (Exception e) {
                e.printStackTrace();

                // If opening or dismissing throws, the same delayed dismissal runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                }, 3000);

                Log.e("Download Task", "Download Failed with Exception - " + e.getLocalizedMessage());

            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created before the background work begins, so onPostExecute always has a dialog to
            // dismiss.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading...");
            progressDialog.show();
        }
    }
}
