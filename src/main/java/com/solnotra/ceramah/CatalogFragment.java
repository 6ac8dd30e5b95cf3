/*
 * Lists catalog entries from the content provider in a RecyclerView, filtered by the tab position
 * given at creation and by values stored in the default shared preferences, and reloads them when
 * EventBus delivers an order change or a search. The fragment is its own loader callback.
 * onCreateLoader builds a SQL selection and sort order, onLoadFinished stores the resulting cursor
 * in a field, and the inner adapter reads rows from that shared cursor. Each row holder looks up
 * the ustadz name and download URL for its row and posts a PlayEvent when tapped. The view and
 * preferences must be set up before the first load starts.
 */
package com.solnotra.ceramah;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnotra.ceramah.model.OrderChangedEvent;
import com.solnotra.ceramah.model.PlayEvent;
import com.solnotra.ceramah.model.SearchEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CatalogFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Tab index taken from the arguments. It is also the loader id, so 0 shows every entry and any
     * other value shows only downloaded ones.
     */
    private int position;
    private SharedPreferences preferences;
    /**
     * Sort choice, read from the "order" preference on each load. The default 1 sorts newest
     * upload first.
     */
    private int order = 1;
    /**
     * Filter on id_ustadz, read from preferences. 0 means no ustadz filter.
     */
    private int ustadzId = 0;

    private RecyclerView recyclerView;
    /**
     * Latest cursor from the loader, read by CatalogAdapter. It is null until the first load
     * finishes and again after a reset, which leaves the list empty.
     */
    private Cursor cursor;
    private String sortOrder = null;
    private String selection;

    /**
     * The position goes into the arguments so it survives fragment re-creation. onCreateView reads
     * it back, with -1 as the default.
     */
    static CatalogFragment newInstance(int position) {
        CatalogFragment f = new CatalogFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String[] projection = new String[]{"*"};

        // Preferences are read again on every start and restart, so a loader restarted after an
        // OrderChangedEvent picks up the newly stored order and ustadz id. preferences must
        // already be set, which onActivityCreated does before it calls initLoader.
        ustadzId = preferences.getInt("id_ustadz", 0);
        order = preferences.getInt("order", 1);

        // An order value outside 1 to 4 falls to the default case and sorts by comment count.
        switch (order) {
            case 1:
                sortOrder = "date_upload desc";
                break;
            case 2:
                sortOrder = "tot_dw desc";
                break;
            case 3:
                sortOrder = "rating desc";
                break;
            case 4:
                sortOrder = "title asc";
                break;
            default:
                sortOrder = "tot_comment desc";
                break;
        }

        // Only onSearchEvent passes a bundle. It adds a title-or-description LIKE match on the
        // keyword to the tab and ustadz filters. For example, keyword abc on tab 1 with ustadz 5
        // gives (title like '%abc%' or description like '%abc%') and downloaded=1 and id_ustadz=5,
        // and status=1 is appended below.
        if (bundle != null) {
            String keyword = bundle.getString("keyword");
            // escape quotes so the keyword stays inside the SQL string literal
            if (keyword != null) {
                keyword = keyword.replace("'", "''");
            }
            if (position == 0 && ustadzId == 0) {
                selection = "(title like '%" + keyword + "%' or " +
                        "description like '%" + keyword + "%')";
            } else {
                if (position == 0) {
                    selection = "(title like '%" + keyword + "%' or " +
                            "description like '%" + keyword + "%') and " +
                            "id_ustadz=" + String.valueOf(ustadzId);
                } else {
                    if (ustadzId == 0) {
                        selection = "(title like '%" + keyword + "%' or " +
                                "description like '%" + keyword + "%') and " +
                                "downloaded=1";
                    } else {
                        selection = "(title like '%" + keyword + "%' or " +
                                "description like '%" + keyword + "%') and " +
                                "downloaded=1 and " +
                                "id_ustadz=" + String.valueOf(ustadzId);
                    }
                }
            }
        } else {
            // Without a search, the loader id picks the tab filter. id always equals position
            // here, because every initLoader and restartLoader call passes position. Tab 0 with no
            // ustadz leaves selection null.
            if(id == 0 && ustadzId == 0) {
                selection = null;
            } else {
                if(id == 0) {
                    selection = "id_ustadz=" + String.valueOf(ustadzId);
                } else {
                    if(ustadzId == 0) {
                        selection = "downloaded=1";
                    } else {
                        selection = "downloaded=1 and " +
                                "id_ustadz=" + String.valueOf(ustadzId);
                    }
                }
            }
        }
        // status=1 is required in every case. Appending it here means no branch above has to
        // include it; for example, tab 0 with no ustadz yields just status=1.
        if(selection == null) {
            selection = "status=1";
        } else {
            selection += " and status=1";
        }

        Uri uri = MyProvider.UriContract.CATALOG_URI;

        // The "*" projection returns every column, which CatalogAdapter needs because it reads
        // many of them by name. No selection args are passed, since the values are already
        // concatenated into the selection string.
        CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, projection, selection, null, sortOrder);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader manages this cursor. The fragment keeps only a reference and tells the
        // adapter to redraw every row from the new data.
        this.cursor = data;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the reference matters because the loader may close the old cursor. getItemCount
        // then reports 0.
        this.cursor = null;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeOrderEvent(OrderChangedEvent event) {
        // Restarting with a null bundle re-runs onCreateLoader with fresh preferences and drops
        // any active search keyword.
        LoaderManager.getInstance(this).restartLoader(this.position, null, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEvent(SearchEvent event) {
        // The query travels in the loader args under "keyword", which onCreateLoader reads to add
        // the text match.
        Bundle b = new Bundle();
        b.putString("keyword", event.getQuery());
        LoaderManager.getInstance(this).restartLoader(this.position, b, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached before initLoader so that onLoadFinished can call
        // notifyDataSetChanged on it. recyclerView itself was found in onCreateView, which runs
        // earlier.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new CatalogAdapter());

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        LoaderManager.getInstance(this).initLoader(position, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered here and unregistered in onDestroy, so order and search
        // events reach it between those two calls.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        recyclerView = v.findViewById(R.id.rv);
        position = getArguments().getInt("position", -1);
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Holds one catalog row. bind fills the views and keeps the fields that onClick later packs
     * into a PlayEvent.
     */
    public class CatalogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        Context context;

        TextView titleView;
        TextView ustadzView;

        String key;
        String fileName;
        int fileLength;
        long totalRating;
        float rating;
        String description;
        String duration;
        String url;

        public CatalogViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.context = itemView.getContext();
            itemView.setOnClickListener(this);
        }

        /**
         * Each bind runs two extra provider queries: one for the ustadz name by idUstadz and one
         * for the download URL by idUrl. Each query reads its first row, so both ids are expected
         * to exist in those tables.
         */
        public void bind(String key, String title, int idUstadz, String filename, int fileLength, String duration, float rating, long totalRating, long totDw, String dateUpload, String description, int idUrl, int downloaded) {
            this.key = key;
            this.fileName = filename;
            this.fileLength = fileLength;
            this.rating = rating;
            this.totalRating = totalRating;
            titleView = itemView.findViewById(R.id.list_toptext);
            ustadzView = itemView.findViewById(R.id.list_bottomtext);
            TextView lengthView = itemView.findViewById(R.id.list_lengthtext);
            ImageView imageView = itemView.findViewById(R.id.imageView1);
            RatingBar ratingBar = itemView.findViewById(R.id.ratingBar1);

            titleView.setText(title);
            Uri uri = Uri.parse(MyProvider.UriContract.USTADZ_URI.toString() + "/" + String.valueOf(idUstadz));
            Cursor cursor = this.context.getContentResolver().query(uri, new String[]{"*"}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                ustadzView.setText(cursor.getString(cursor.getColumnIndex("ustadz_name")));
                cursor.close();
            }

            uri = Uri.parse(MyProvider.UriContract.URL_URI.toString() + "/" + String.valueOf(idUrl));
            cursor = this.context.getContentResolver().query(uri, new String[]{"*"}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                this.url = cursor.getString(cursor.getColumnIndex("url"));
                cursor.close();
            }

            this.description = description;
            lengthView.setText(duration);
            this.duration = duration;
            // Image level 1 marks a downloaded entry and level 0 covers every other value. The
            // drawable decides how each level looks.
            if (downloaded == 1) {
                imageView.setImageLevel(1);
            } else {
                imageView.setImageLevel(0);
            }

            ratingBar.setRating(rating);
        }

        @Override
        public void onClick(View v) {
            // Title and ustadz name are taken from the views as shown, so the event carries
            // exactly what the row displayed.
            PlayEvent event = new PlayEvent(key, titleView.getText().toString(),
                    description, fileName, url, rating, totalRating,
                    fileLength, duration, ustadzView.getText().toString());
            EventBus.getDefault().post(event);
        }
    }

    class CatalogAdapter extends RecyclerView.Adapter<CatalogViewHolder> {
        @Override
        public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the hosting activity's inflater, so the fragment must be attached when rows are
            // created.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            return new CatalogViewHolder(inflater.inflate(R.layout.row_main, parent, false));
        }

        @Override
        public void onBindViewHolder(CatalogViewHolder holder, int position) {
            if (cursor != null) {
                // The single shared cursor is moved to this row's position before reading. Columns
                // are looked up by name, so the catalog query must return every name listed.
                cursor.moveToPosition(position);
                holder.bind(cursor.getString(cursor.getColumnIndex("key")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getInt(cursor.getColumnIndex("id_ustadz")),
                        cursor.getString(cursor.getColumnIndex("file_name")),
                        cursor.getInt(cursor.getColumnIndex("file_length")),
                        cursor.getString(cursor.getColumnIndex("duration")),
                        cursor.getFloat(cursor.getColumnIndex("rating")),
                        cursor.getLong(cursor.getColumnIndex("tot_rating")),
                        cursor.getLong(cursor.getColumnIndex("tot_dw")),
                        cursor.getString(cursor.getColumnIndex("date_upload")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getInt(cursor.getColumnIndex("id_url")),
                        cursor.getInt(cursor.getColumnIndex("downloaded")));
            }
        }

        @Override
        public int getItemCount() {
            if (cursor != null) {
                return cursor.getCount();
            } else {
                return 0;
            }
        }
    }
}
