/*
 * Entry activity that takes the link it was opened with and forwards to MainActivity. It shows
 * fragment_main while FirebaseDynamicLinks processes the launching Intent through b. On success, a
 * found link yields a catalog key passed as the "key" extra. On failure, MainActivity opens
 * without that extra. In both cases this activity then finishes.
 */
package com.solnotra.ceramah;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;

public class DeepLinkActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);

        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
        .b(getIntent())
        .addOnSuccessListener(this, new OnSuccessListener<com.google.firebase.o.c_2>() {
                    @Override
                    public void onSuccess(com.google.firebase.o.c_2 pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Intent mainIntent = new Intent(DeepLinkActivity.this, MainActivity.class);
                        Uri deepLink = null;
                        // A null result means no link was found; MainActivity then opens with no
                        // "key" extra.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.a();
                            String url=deepLink.toString();
                            // The key is everything after the last '='; for example, a link ending
                            // ?id=abc123 gives abc123. A link with no '=' gives the whole URL,
                            // since lastIndexOf returns -1 and substring starts at 0.
                            String catalogKey = url.substring(url.lastIndexOf('=')+1);
                            Log.e("CeramahIslam","catalogKey="+catalogKey);
                            mainIntent.putExtra("key", catalogKey);
                        }
                        startActivity(mainIntent);
                        // Finishing removes this activity, so Back from MainActivity does not
                        // return to it.
                        DeepLinkActivity.this.finish();
                    }
                })
        .addOnFailureListener(this, new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // MainActivity still opens, without the "key" extra, and this activity
                        // finishes.
                        Log.w("CeramahIslam", "getDynamicLink:onFailure", e);
                        startActivity(new Intent(DeepLinkActivity.this, MainActivity.class));
                        DeepLinkActivity.this.finish();
                    }
                });
    }
}
