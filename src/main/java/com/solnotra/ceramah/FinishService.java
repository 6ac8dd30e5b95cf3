/*
 * Records one finished download per intent. It marks the local catalog row with the given key as
 * downloaded=1 and stores the user's email under download/key/uid. Once that write completes, it
 * counts the children of the node reached through l() of the written reference and saves the count
 * as catalog/key/totDw. database and uid are fields overwritten on every call, while key is a
 * final local captured by the callbacks.
 */
package com.solnotra.ceramah;

import android.content.ContentValues;
import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.solnotra.ceramah.model.UserEmail;

import java.util.HashMap;
import java.util.Map;

public class FinishService extends d.b.a.a.a {

    /**
     * Reassigned on every call to a; the callbacks read this field, not a local.
     */
    FirebaseDatabase database;
    String uid;

    public FinishService() {
        super("FinishService");
    }

    @Override
    protected void a(Intent intent) {
        // Each start keeps its own key for the database callbacks below.
        final String key = intent.getStringExtra("key");
        ContentValues values = new ContentValues();
        values.put("downloaded", 1);
        // The key goes in as a selection argument, so it is bound rather than spliced into the
        // where-clause.
        getContentResolver().update(MyProvider.UriContract.CATALOG_URI, values, "key=?", new String[]{key});
        String email = intent.getStringExtra("email");
        UserEmail emailObj = new UserEmail(email);
        uid = intent.getStringExtra("uid");
        database = FirebaseDatabase.getInstance();
        // Keying by uid under download/key gives each user at most one child there.
        database.getReference("download").child(key).child(uid).o(emailObj,new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // The count starts only inside the completion callback, after the write has
                // finished.
                databaseReference.l().c(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // For example, three children under the counted node store totDw as 3 on
                        // catalog/key.
                        long totDw = dataSnapshot.getChildrenCount();
                        // The child count from the read above is written as catalog/key/totDw.
                        DatabaseReference refDw = database.getReference("catalog").child(key);
                        Map<String, Object> taskMap = new HashMap<String, Object>();
                        taskMap.put("totDw", totDw);
                        refDw.q(taskMap);
                    }

                    // A cancelled read leaves totDw as it was.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }
}
