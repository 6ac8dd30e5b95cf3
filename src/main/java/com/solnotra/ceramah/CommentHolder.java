/*
 * RecyclerView row holder for one comment: it shows the comment text, a masked author email and
 * the date, and lets the author edit or delete the comment. bindModel must run before any click,
 * because onClick relies on the keys, title and email it stores. A click opens the dialog only
 * when a user is signed in and the user's k0() matches the comment's email, ignoring case. Sending
 * writes the comment to two paths in one update map. Deleting clears both paths, then recounts the
 * catalog's comments into catalog/catalogKey/totComment.
 */
package com.solnotra.ceramah;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.solnotra.ceramah.model.CatalogCommentRecord;
import com.solnotra.ceramah.model.CommentRecord;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

public class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView tvComment=null;
    TextView tvUser=null;
    TextView tvDate=null;
    /**
     * catalogKey and commentKey together locate this comment's node under both /comment and
     * /myComment.
     */
    String catalogKey;
    String commentKey;
    String title;
    /**
     * Stays empty until bindModel runs; onClick compares the signed-in user's k0() against it,
     * ignoring case.
     */
    String emailComment="";
    FirebaseAuth auth=FirebaseAuth.getInstance();
    FirebaseDatabase database=FirebaseDatabase.getInstance();
    Context ctx;

    public CommentHolder(View itemView) {
        super(itemView);
        tvComment = itemView.findViewById(R.id.comment);
        tvUser = itemView.findViewById(R.id.user);
        tvDate = itemView.findViewById(R.id.datecomment);
        ctx=itemView.getContext(); //menyimpan instance context dari view
        itemView.setOnClickListener(this); //memasang OnClickListener pada View dan akan dipanggil onClick saat diklik
    }

    void bindModel(String catalogKey, String commentKey, String comment, String emailComment, String date, String title) {
        tvComment.setText(comment);
        //samarkan email dengan regex, kecuali karakter pertama dan karakter tepat sebelum @
        String userEmail=emailComment.replaceAll("(?<=.).(?=[^@]*?.@)","*");
        tvUser.setText(userEmail);
        tvDate.setText(date);
        this.emailComment=emailComment;
        this.commentKey=commentKey;
        this.catalogKey=catalogKey;
        this.title=title;
    }

    @Override
    public void onClick(View view) {

        // Both getCurrentUser() and its k0() must be non-null before ownership can be compared.
        if (auth.getCurrentUser()==null || auth.getCurrentUser().k0()==null) {
            Toast.makeText(view.getContext(),"Harap login terlebih dahulu",Toast.LENGTH_LONG).show();
        } else {
            // Only the comment's author may open the edit dialog; everyone else gets the notice
            // and nothing else happens.
            if (!auth.getCurrentUser().k0().equalsIgnoreCase(emailComment)) {
                Toast.makeText(view.getContext(),"Anda hanya dapat mengedit komentar yang Anda buat",Toast.LENGTH_LONG).show();
            } else {
                // The view's context is cast to Activity to reach its layout inflater, so this row
                // must be hosted in an Activity context.
                final View dialogView = ((Activity) view.getContext()).getLayoutInflater() //Invoking the default layout inflater from activity
                        .inflate(R.layout.dialog_comment, null);
                        //meng-inflate layout custom dialog dengan judul "Komentar Anda"
                EditText et = dialogView.findViewById(R.id.editTextComment);
                // Prefills the editor with the text the row currently shows.
                et.setText(tvComment.getText().toString());
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("Komentar Anda");
                builder.setView(dialogView);
                builder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText et = dialogView.findViewById(R.id.editTextComment); //Grab the EditText's id which you've entered
                        // Text under 3 characters is refused with a toast and nothing is written;
                        // for example, "ok" (2) is rejected and "oke" (3) is sent. The dialog
                        // still closes, as positive-button clicks dismiss it.
                        if (et.getText().toString().length()<3){
                            Toast.makeText(et.getContext(),"Komentar minimum 3 karakter",Toast.LENGTH_LONG).show();
                        } else {
                            // The same text is stored twice: a CommentRecord for the catalog's
                            // comment list and a CatalogCommentRecord for the user's own list.
                            // Both take the uid of the current user.
                            CommentRecord obj = new CommentRecord(auth.getCurrentUser().getUid(), auth.getCurrentUser().k0(), et.getText().toString(), title);
                            CatalogCommentRecord catalogComment = new CatalogCommentRecord(auth.getCurrentUser().getUid(), catalogKey, et.getText().toString(), title);
                            DatabaseReference  myRef = database.getReference();
                            Map<String, Object> myMap = new HashMap<String, Object>();
                            // Jackson turns each record into a Map so it can sit in the multi-path
                            // update map as a plain value.
                            Map<String, Object> child1 = new ObjectMapper().convertValue(obj, Map.class);
                            Map<String, Object> child2 = new ObjectMapper().convertValue(catalogComment, Map.class);
                            myMap.put("/comment/"+catalogKey+"/"+commentKey, child1);
                            // The user node is keyed by NumberUtils.dotToComma of k0(), the same
                            // derivation the delete path uses, so editing and deleting reach the
                            // same node.
                            myMap.put("/myComment/" + NumberUtils.dotToComma(auth.getCurrentUser().k0()) + "/" + commentKey, child2);
                            myRef.q(myMap); //Write to Firebase
                        }
                    }
                });
                // Batal has a null listener, so it only closes the dialog.
                builder.setNegativeButton("Batal", null);
                builder.setNeutralButton("Hapus", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseReference myRef = database.getReference();
                        Map<String, Object> myMap = new HashMap<String, Object>();
                        // Both copies of the comment map to null in one map, so the catalog list
                        // and the user's list are handled by the same call.
                        myMap.put("/comment/" + catalogKey + "/" + commentKey, null);
                        myMap.put("/myComment/" + NumberUtils.dotToComma(auth.getCurrentUser().k0()) + "/" + commentKey, null);
                        myRef.r(myMap, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // A toast appears only when an error exists and g() carries
                                // non-empty text. Any other outcome, including an error with empty
                                // text, goes on to the recount.
                                if (databaseError!=null && databaseError.g()!=null && !databaseError.g().isEmpty()) {
                                    Toast.makeText(ctx, databaseError.g(), Toast.LENGTH_LONG).show();
                                } else {
                                    // This read starts only inside the completion callback, after
                                    // the removal has finished. Its child count becomes
                                    // catalog/catalogKey/totComment.
                                    databaseReference.child("comment").child(catalogKey).c(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // The number of comments left under
                                            // comment/catalogKey, for example 4 after deleting one
                                            // of 5, becomes the catalog's totComment.
                                            long totComment = dataSnapshot.getChildrenCount();
                                            DatabaseReference catalogRef=database.getReference().child("catalog").child(catalogKey);
                                            Map<String, Object> taskMap = new HashMap<String, Object>();
                                            taskMap.put("totComment", totComment);
                                            catalogRef.q(taskMap);
                                        }

                                        // A cancelled read leaves totComment as it was.
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                builder.show();
            }
        }
    }
}
