/*
 * Lets the user pick an ustadz and returns the choice to the calling activity as an "id_ustadz"
 * result extra. The list reads the ustadz table through MyProvider, sorted by name, under an extra
 * first row "Semua Ustadz" that returns id 0. The cursor stays open while the activity lives and
 * is closed in onDestroy. The ad view's pause, resume and destroy follow the activity's own.
 */
package com.solnotra.ceramah;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

public class UstadzActivity extends AppCompatActivity {
    /**
     * Read on every bind, so it must stay open until onDestroy.
     */
    private Cursor cursor;
    private RecyclerView recyclerView;
    private AdView adView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ustadz);
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        setTitle("Pilih Ustadz");
        recyclerView = findViewById(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Queried once in onCreate, and the adapter is never told of later changes to the table.
        cursor = getContentResolver().query(MyProvider.UriContract.USTADZ_URI,
                new String[]{"*"}, null, null, "ustadz_name asc");
        recyclerView.setAdapter(new UstadzAdapter());

        adView = findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().d();
        adView.b(adRequest);
    }

    @Override
    public void onDestroy() {
        Log.d(getClass().getSimpleName(), "onDestroy()");
        if (adView != null) {
            adView.destroy();
        }
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    class UstadzAdapter extends RecyclerView.Adapter<UstadzViewHolder> {
        @Override
        public void onBindViewHolder(UstadzViewHolder holder, int position) {

            int id;
            String ustadzName;
            // First row is the "all" entry; cursor rows follow
            if (position == 0) {
                id = 0;
                ustadzName = "Semua Ustadz";
            } else {
                // Rows are shifted by one for the extra entry: adapter position 3 reads cursor row
                // 2.
                UstadzActivity.this.cursor.moveToPosition(position - 1);
                id = UstadzActivity.this.cursor.getInt(UstadzActivity.this.cursor.getColumnIndex("id_ustadz"));
                ustadzName = UstadzActivity.this.cursor.getString(UstadzActivity.this.cursor.getColumnIndex("ustadz_name"));
            }

            holder.bind(id, ustadzName);
        }

        @Override
        public UstadzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UstadzViewHolder(getLayoutInflater().inflate(R.layout.row_ustadz, parent, false));
        }


        @Override
        public int getItemCount() {
            // One more than the cursor's row count, for the "Semua Ustadz" entry; a null cursor
            // gives an empty list without that entry.
            return UstadzActivity.this.cursor != null ? UstadzActivity.this.cursor.getCount() + 1 : 0;
        }

    }

    class UstadzViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        /**
         * Set in bind and read on click, so a recycled holder returns the id of the row it
         * currently shows.
         */
        private int ustadzId;

        public UstadzViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
            itemView.setOnClickListener(this);

        }

        public void bind(int ustadzId, String ustadz) {
            textView.setText(ustadz);
            this.ustadzId = ustadzId;
        }

        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            data.putExtra("id_ustadz", ustadzId);
            // Callers read the chosen id under RESULT_OK with the "id_ustadz" key; choosing the
            // first row returns 0.
            UstadzActivity.this.setResult(RESULT_OK, data);
            finish();
        }
    }
}
