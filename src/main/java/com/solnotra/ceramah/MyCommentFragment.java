/*
 * Shows a live RecyclerView of the signed-in user's comments, read from the "myComment" child
 * named after NumberUtils.dotToComma of the current user's k0() value. The list is built in
 * onLoginEvent, which is called directly once the activity exists and again for each
 * LoginChangedEvent. The fragment receives those events from onCreate until onDestroy. Each
 * rebuild swaps in a new FirebaseRecyclerAdapter, and onStart and onStop start and stop whichever
 * adapter is current. A ValueEventListener handed to the query's c() hides the spinner and shows
 * an empty or error message.
 */
package com.solnotra.ceramah;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.solnotra.ceramah.model.CatalogCommentRecord;
import com.solnotra.ceramah.model.LoginChangedEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the signed-in user's own comments from the "myComment" node, and is rebuilt each time a
 * LoginChangedEvent arrives.
 */
public class MyCommentFragment extends Fragment {
    private TextView messageView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Null until the first signed-in onLoginEvent and replaced on each later one, so the lifecycle
     * callbacks act on the newest adapter.
     */
    private FirebaseRecyclerAdapter adapter;

    static MyCommentFragment newInstance() {
        return new MyCommentFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check covers a fragment started while nobody is signed in, when no adapter has
        // been built.
        if (adapter != null)
            adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null)
            adapter.stopListening();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the login handler once directly, so the list is built on first display even if no
        // LoginChangedEvent is ever posted.
        onLoginEvent(new LoginChangedEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginChangedEvent event) {

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Both the user and its k0() value must be non-null because k0(), through dotToComma,
        // names the node; otherwise the else branch hides the list.
        if (mAuth.getCurrentUser() != null && mAuth.getCurrentUser().k0() != null) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // query and catalogComment point at the same node. The adapter reads its rows from
            // catalogComment, and query only carries the listener for the empty and error states.
            Query query = FirebaseDatabase.getInstance().getReference("myComment")
                    .child(NumberUtils.dotToComma(mAuth.getCurrentUser().k0()));
            DatabaseReference catalogComment = FirebaseDatabase.getInstance().
                    getReference("myComment").child(NumberUtils.dotToComma(mAuth.getCurrentUser().k0()));

            FirebaseRecyclerOptions.Builder builder = new FirebaseRecyclerOptions.Builder<CatalogCommentRecord>();
            builder.setQuery(catalogComment, CatalogCommentRecord.class);
            FirebaseRecyclerOptions options = builder.build();

            // The adapter it replaces stops listening first, so its database listener goes with it.
            if (adapter != null)
                adapter.stopListening();
            adapter = new FirebaseRecyclerAdapter<CatalogCommentRecord, CommentViewHolder>(options) {
                @Override
                protected void onBindViewHolder(CommentViewHolder holder, int position,
                                                CatalogCommentRecord data) {

                    // The author's email is read from the parent node's key with commaToDot, the
                    // counterpart of the dotToComma used for the node key.
                    String authorEmail = NumberUtils.commaToDot(getRef(position).l().k());
                    if (data != null) {

                        // A row without lastUpdate.date is bound with no date, so a recycled
                        // holder shows nothing of the comment it showed before.
                        String formattedDate = "";
                        if (data.getLastUpdate() != null && data.getLastUpdate().get("date") != null) {

                            // lastUpdate.date is taken as milliseconds since the epoch and
                            // formatted in the device's default time zone; for example, 86400000
                            // gives 1970-01-02 in a UTC zone.
                            Date date = new Date((long) data.getLastUpdate().get("date"));
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            formattedDate = dateFormat.format(date);
                        }

                        holder.bindModel(
                                    data.getCatalogKey(),
                                    getRef(position).k(),
                                    data.getComment(),
                                    authorEmail,
                                    formattedDate,
                                    data.getTitle());
                    }

                    // Binding any row means data has arrived, so the spinner and message are
                    // hidden here as well as in the value listener.
                    progressBar.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);

                }

                @Override
                public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.play_row, parent, false);

                    return new CommentViewHolder(v);
                }

                // Left empty so no extra work runs on data changes; visibility is driven by
                // onBindViewHolder and the value listener.
                @Override
                public void onDataChanged() {

                }
            };

            query.c(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    progressBar.setVisibility(View.GONE);
                    // A node with no children shows the no-comments message; with children the
                    // message stays hidden and rows arrive through the adapter.
                    if (snapshot.getChildrenCount() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText("Anda belum memberikan komentar");
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    progressBar.setVisibility(View.GONE);
                    messageView.setVisibility(View.VISIBLE);
                    // The error's g() value becomes the message text.
                    messageView.setText(databaseError.g());

                }
            });

            recyclerView.setAdapter(adapter);
            // Started at once because onStart may already have run before this rebuild.
            adapter.startListening();

        } else {
            // When signed out, the list is hidden and the message view shows whatever text it
            // already holds, since none is set here.
            recyclerView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views exist and unregistered in onDestroy, so events are received
        // for the fragment's whole lifetime, including while it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        recyclerView = view.findViewById(R.id.rv);
        messageView = view.findViewById(R.id.textViewMessage);
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
