/*
 * Shows one comment row and, when it is tapped, lets only the signed-in author of that comment
 * open the lecture it belongs to in PlayActivity. The tap handler resolves the lecture through
 * three content provider lookups in order: the catalog entry by key, the download URL by id_url,
 * then the ustadz name by id_ustadz. It fills Intent extras along the way. Whichever lookup finds
 * nothing ends the chain with its own toast, and users who are not signed in or not the author get
 * a toast instead.
 */
package com.solnotra.ceramah;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView commentView = null;
    TextView userView = null;
    TextView dateView = null;
    String key;
    String title;
    String authorEmail = "";

    /**
     * The auth instance is taken once per holder, but the current user is checked at click time,
     * so sign-in changes made after binding still apply.
     */
    FirebaseAuth auth = FirebaseAuth.getInstance();

    public CommentViewHolder(View itemView) {
        super(itemView);
        FirebaseDatabase.getInstance();
        commentView = itemView.findViewById(R.id.comment);
        userView = itemView.findViewById(R.id.user);
        dateView = itemView.findViewById(R.id.datecomment);

        itemView.setOnClickListener(this);
    }

    /**
     * The lecture title, not the author, goes into userView in the primary color. key and title
     * are kept for the click, and authorEmail decides who may open it.
     */
    void bindModel(String key, String commentId, String comment, String authorEmail, String dateComment, String judulCeramah) {
        commentView.setText(comment);
        userView.setText(judulCeramah);
        userView.setTextColor(ContextCompat.getColor(userView.getContext(), R.color.colorPrimary));
        dateView.setText(dateComment);
        this.authorEmail = authorEmail;
        this.key = key;
        this.title = judulCeramah;
    }

    @Override
    public void onClick(View v) {
        // A missing session or a missing uid both lead to the login prompt.
        if(auth.getCurrentUser() != null && auth.getCurrentUser().getUid() != null) {
            // The email is compared to the comment's author ignoring case.
            if(auth.getCurrentUser().k0().equalsIgnoreCase(this.authorEmail)) {
                // Each lookup must return at least one row to go on. A null or empty cursor stops
                // the chain with the toast for that step.
                Uri uri = Uri.parse(MyProvider.UriContract.CATALOG_URI + "/" + key);
                Cursor c = v.getContext().getContentResolver().query(uri, new String[]{"*"}, null, null, null);
                if(c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    Intent intent = new Intent(v.getContext(), PlayActivity.class);
                    intent.putExtra("key", key);
                    intent.putExtra("title", title);
                    intent.putExtra("rating", c.getFloat(c.getColumnIndex("rating")));
                    intent.putExtra("tot_rating", c.getLong(c.getColumnIndex("tot_rating")));
                    intent.putExtra("description", c.getString(c.getColumnIndex("description")));
                    intent.putExtra("file_length", c.getInt(c.getColumnIndex("file_length")));
                    intent.putExtra("file_name", c.getString(c.getColumnIndex("file_name")));
                    intent.putExtra("duration", c.getString(c.getColumnIndex("duration")));
                    // id_url and id_ustadz are read before the catalog cursor is closed, because
                    // the later lookups need them after c is reused.
                    Uri urluri = Uri.parse(MyProvider.UriContract.URL_URI + "/" + String.valueOf(c.getInt(c.getColumnIndex("id_url"))));
                    int idUstadz = c.getInt(c.getColumnIndex("id_ustadz"));
                    c.close();
                    c = v.getContext().getContentResolver().query(urluri, new String[]{"*"}, null, null, null);
                    if(c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        intent.putExtra("url", c.getString(c.getColumnIndex("url")));
                        c.close();

                        uri = Uri.parse(MyProvider.UriContract.USTADZ_URI + "/" + String.valueOf(idUstadz));
                        c = v.getContext().getContentResolver().query(uri, new String[]{"*"}, null, null, null);
                        if(c != null && c.getCount() > 0) {
                            c.moveToFirst();
                            intent.putExtra("ustadz_name", c.getString(c.getColumnIndex("ustadz_name")));
                            // The activity starts only when all three lookups have found a row,
                            // with the ustadz name as the last extra.
                            v.getContext().startActivity(intent);
                        } else {
                            Toast.makeText(v.getContext(), "Maaf, Ustadz tidak ditemukan", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(v.getContext(), "Maaf, URL download tidak ditemukan", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(v.getContext(), "Maaf, katalog tidak ditemukan", Toast.LENGTH_LONG).show();
                }
                // The last cursor opened in the chain, found or empty, is closed here.
                if(c != null)
                    c.close();
            } else {
                Toast.makeText(v.getContext(), "Anda hanya dapat mengedit komentar yang Anda buat", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(v.getContext(), "Harap login terlebih dahulu", Toast.LENGTH_LONG).show();
        }
    }
}
