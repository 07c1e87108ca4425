/*
 * Downloads a URL to a local file off the UI thread and reports the result to a React Native
 * callback. doInBackground replaces any existing file, copies the response body in 1024-byte
 * chunks and returns the string "true" or an error text. onPostExecute then invokes the callback
 * with no arguments on success or with that text otherwise.
 */
package com.seldedex.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, String> {
  private static final String TAG = "RNAsyncDownload";

  private Callback mCallback = null;

  public DownloadTask(Callback successCallback) {
    mCallback = successCallback;
  }

  protected String doInBackground(String... paths) {
    String message = null;
    InputStream input = null;
    OutputStream output = null;
    HttpURLConnection connection = null;
    // Callers must pass the URL first and the save path second; fewer arguments throw before the
    // try.
    String urlToFetch = paths[0];
    String pathToSave = paths[1];

    try {
      Log.d(TAG, "Starting Connection to " + urlToFetch);

      URL url = new URL(urlToFetch);
      connection = (HttpURLConnection) url.openConnection();
      connection.connect();

      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        Log.e(TAG, "Server returned HTTP " + connection.getResponseCode()
                + " " + connection.getResponseMessage());
        // Returning here still runs the finally block, which disconnects; this text reaches the
        // callback.
        return "Server returned HTTP " + connection.getResponseCode()
                + " " + connection.getResponseMessage();
      }

      Log.d(TAG, "Connected Successfully to " + urlToFetch);
      Log.d(TAG, "Saving file to " + pathToSave);
      File outputFile = new File(pathToSave);

      if(outputFile.exists()){
        Log.d(TAG, "Attempting to delete existing file");
        // A failed delete is only logged; the stream below still opens the path.
        boolean wasFileDeleted = outputFile.delete();
        if(!wasFileDeleted){
          Log.e(TAG, "Failed to delete existing file!");
        }else{
          Log.d(TAG, "Existing file deleted");
        }
      }

      input = connection.getInputStream();
      output = new FileOutputStream(outputFile);

      byte data[] = new byte[1024];
      int count;
      // The loop ends when read returns -1; count limits each write, so a 300-byte final chunk
      // writes 300 bytes.
      while ((count = input.read(data)) > 0) {
        output.write(data, 0, count);
      }
    } catch (IOException e) {
      // A non-null message makes the method return it instead of "true".
      message = e.toString();
      e.printStackTrace();
      Log.e(TAG, "Failed to do something here", e);
    } finally {
      try {
        if (output != null)
          output.close();
        if (input != null)
          input.close();
      } catch (IOException ignored) {
        Log.e(TAG, "Failed to close open file streams", ignored);
      }

      if (connection != null)
        connection.disconnect();
    }

    // "true" signals success; anything else is the error message
    if(message != null){
      return message;
    }
    return "true";
  }

  protected void onPostExecute(String result) {
    if(result == "true"){
      Log.d(TAG, "Invoking callback, finished task");
      mCallback.invoke();
    }else{
      Log.d(TAG, "Failed to donwload database");
      mCallback.invoke(result);
    }
  }
}
