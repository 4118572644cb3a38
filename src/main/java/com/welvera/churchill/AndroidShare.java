/*
 * Shares a score image through Android's share sheet. shareScore stores the caption in the static
 * message field and starts a BitmapWorkerTask on the UI thread. The task's background step decodes
 * the image at the given path, downsampling it when free heap is short, and rewrites it as a PNG
 * in place. It then builds an ACTION_SEND intent pointing at a content URI with the caption as
 * text. Finally it narrows the target apps through getFilteredShareIntent before starting the
 * activity.
 */
package com.welvera.churchill;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.welvera.churchill.screens.ShareInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AndroidShare implements ShareInterface {

    private AndroidLauncher application;
    /**
     * Static, so the caption is shared by all instances and read later by getSendEmailIntent; each
     * shareScore call overwrites it.
     */
    public static String message;

    public AndroidShare(AndroidLauncher _application){
        application = _application;
    }

    @Override
    public void shareScore(final String path, final String score) {

        message = score;

        // AsyncTask has to be created and executed on the UI thread, hence the hop through
        // runOnUiThread.
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // AsyncTask to load the bitmap off the UI thread
                new AndroidShare.BitmapWorkerTask().execute(path);
            }
        });


    }

    private Bitmap decodeBitmap(String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: outWidth and outHeight are filled without allocating pixels, so the
        // size check itself costs no heap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        int height = options.outHeight;
        int width = options.outWidth;
        // Estimate at 4 bytes per pixel; the product is computed in int and only then widened to
        // double.
        double size = height*width*4;

        // Free heap memory available
        double max = Runtime.getRuntime().freeMemory();
        Bitmap _scoreImg = null;

        if(max > size){
            _scoreImg = BitmapFactory.decodeFile(path);
        }else{
            options.inJustDecodeBounds = false;
            // RGB_565 stores each pixel in 2 bytes instead of the 4 assumed by the estimate.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            double shrink = size / 2;

            // Example: an estimate of 40 MB with 10 MB free gives shrink 20 and sample 2, then
            // shrink 10 and sample 3, then shrink 5, which ends the loop, so inSampleSize is 3.
            int Samp_Size = 1;
            while (shrink >= max) {
                Samp_Size++;
                shrink = shrink / 2;
            }

            options.inSampleSize = Samp_Size;

            _scoreImg = BitmapFactory.decodeFile(path,options);
        }
        return _scoreImg;
    }

    private void createCachedFile(String path) throws IOException {
        final Bitmap bitmap = decodeBitmap(path);

        // A null decode leaves the file untouched; otherwise the file at path is overwritten with
        // the PNG re-encoding.
        if(bitmap != null) {
            File imageFile = new File(path);
            imageFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, fos);
            fos.flush();
            fos.close();
        }
    }

    private Intent getSendEmailIntent(String name) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        intent.setType("image/png");

        // Only the file name goes into the URI; the path written by createCachedFile does not
        // appear in it.
        Uri uri = Uri.parse("content://com.welvera.churchill.provider/"+name);

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.putExtra(Intent.EXTRA_TEXT, message);

        return intent;
    }

    private class BitmapWorkerTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog mPd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mPd = new ProgressDialog(application.getContext());

            mPd.setMessage("Loading...");

            mPd.show();
        }

        // Decode image in background.
        @Override
        protected Boolean doInBackground(String... params) {
            boolean success = false;
            String path = params[0];

            try {
                // Any exception, including an IOException from writing, is caught and printed,
                // leaving success false.
                createCachedFile(path);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result){

            // The dialog is dismissed and the share sheet is started whether result is true or
            // false, and the URI always names myscore.png whatever path was decoded.
            mPd.dismiss();

            Intent sendIntent = getSendEmailIntent("myscore.png");

            Intent filteredShareIntent = getFilteredShareIntent(sendIntent);

            application.startActivity(filteredShareIntent);

        }
    }

    public Intent getFilteredShareIntent(Intent shareIntent){

        // Entries match as substrings of either the package name or the activity class name, so
        // any activity whose package contains "bluetooth" is dropped.
        String[] blackList = {"facebook", "android.apps.docs", "bluetooth", "nfc", "com.twitter.android.DMActivity"};


        Intent mainIntent = shareIntent;

        PackageManager pm = application.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        // When no activity resolves the intent, the unchanged share intent is returned and started
        // directly.
        if (!resInfo.isEmpty()){
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            for (int i = 0; i < resInfo.size(); i++){
                ResolveInfo info =  resInfo.get(i);
                String packageName = info.activityInfo.packageName;
                String name = info.activityInfo.name;
                boolean valid = true;
                for(String banned: blackList){
                    if(packageName.contains(banned) || name.contains(banned)){
                        valid = false;
                        break;
                    }
                }

                if(valid) {
                    // The clone keeps the type, stream and text extras, and setPackage pins each
                    // copy to a single app.
                    Intent targetShareIntent = (Intent) shareIntent.clone();
                    targetShareIntent.setPackage(packageName);
                    targetShareIntents.add(targetShareIntent);
                }

            }
            // The last target becomes the chooser's base intent and the rest become initial
            // intents. With every target filtered out, the chooser offers the unfiltered intent.
            mainIntent = Intent.createChooser(targetShareIntents.isEmpty() ? shareIntent
                    : targetShareIntents.remove(targetShareIntents.size() - 1), "Share with");
            mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[targetShareIntents.size()]));
        }

        return mainIntent;
    }
}
