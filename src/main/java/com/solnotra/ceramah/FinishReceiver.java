/*
 * Handles a download-completion broadcast by matching the finished download against the app's own
 * download-queue table. It looks up the queue row at DOWNLOAD_QUEUE_URI/id and asks
 * DownloadManager for that download's status. Only when the status is successful does it read the
 * row's key, email and uid, delete the row and start FinishService with them. Downloads with no
 * queue row are ignored.
 */
package com.solnotra.ceramah;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class FinishReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        DownloadManager.Query q = new DownloadManager.Query();
        // getLong returns 0 when the extra is absent, so the lookups below would then target id 0.
        long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        Uri uri = MyProvider.UriContract.DOWNLOAD_QUEUE_URI;
        // For example, download id 42 queries DOWNLOAD_QUEUE_URI/42 for that download's queue row.
        uri = Uri.parse(uri.toString() + "/" + String.valueOf(downloadId));
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection=new String[]{"*"};

        Cursor cursor = contentResolver.query(uri,projection,null,null,null);
        if (cursor!=null && cursor.getCount()>0) {
            cursor.moveToFirst();
            q.setFilterById(downloadId);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = manager.query(q);
            // Only the first DownloadManager row is read; an empty result skips the status check.
            if (c.moveToFirst()) {
                int status = c.getInt(c
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String key=cursor.getString(cursor.getColumnIndex("key"));
                    String email=cursor.getString(cursor.getColumnIndex("email"));
                    String uid=cursor.getString(cursor.getColumnIndex("uid"));
                    // The queue row is deleted by download_id only for successful downloads; other
                    // statuses keep their row.
                    contentResolver.delete(MyProvider.UriContract.DOWNLOAD_QUEUE_URI,"download_id="+String.valueOf(downloadId),null);
                    // An empty key (compared ignoring case) skips FinishService. Otherwise key,
                    // email and uid go to FinishService through d.b.a.a.a.c.
                    if (!key.equalsIgnoreCase("")) {
                        Intent i = new Intent(context, FinishService.class);
                        i.putExtra("key", key);
                        i.putExtra("email", email);
                        i.putExtra("uid", uid);
                        d.b.a.a.a.c(context, i);
                    }
                }
            }
            // The DownloadManager cursor is closed whatever the status; the queue cursor below
            // whether or not the row existed.
            c.close();
        }
        if (cursor!=null)
            cursor.close();
    }
}
