/*
 * Fragment that downloads the event list from the API and shows it in a RecyclerView, with a
 * progress bar, swipe-to-refresh, and messages for empty or failed loads. onCreateView binds the
 * views, wires the refresh listener, builds the adapter over an empty list and starts the first
 * download. getData maps the requested type through handleType and sets the indicators with
 * onLoadingStarted. It then enqueues a Retrofit call whose callbacks report a numeric status to
 * onLoadingFinished, which sets the visibilities and shows toasts. Item clicks go to the host
 * activity, which onAttach requires to implement IEventClickListener. mIsDataDownloaded records
 * that a request has finished while the fragment was added, which turns later retries into
 * refreshes.
 */
package com.aldevio.android.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.adapters.AllEventsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import hugo.weaving.DebugLog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllEventsFragment extends Fragment {

    public static final String TAG = AllEventsFragment.class.getSimpleName();


    @BindView(R.id.progressBar)
    ProgressBar pbLoading;

    @BindView(R.id.textView_no_data)
    TextView tvNoData;
    @BindView(R.id.textView_failed_to_download_data)
    TextView tvFailedToDownloadData;
    @BindView(R.id.recyclerView)
    RecyclerView rvList;
    @BindView(R.id.swipeRefreshLayout_container)
    SwipeRefreshLayout srlContainer;

    /**
     * Starts as the empty list given to the adapter. A successful response reassigns it to the
     * response data, which reaches the adapter through clear and addAll.
     */
    private ArrayList<Event> mList;
    private AllEventsAdapter mAdapter;

    private MyPreferenceManager prefs;

    /**
     * Set on every finished request while added, including failures, and never reset.
     */
    private boolean mIsDataDownloaded = false;

    /**
     * Assigned in onAttach and passed to the adapter in setupRecyclerView, so onAttach must run
     * before onCreateView, as the fragment lifecycle ensures.
     */
    private IEventClickListener mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity, instead of failing at the first item click.
            mCallback = (IEventClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IEventClickListener");
        }
    }

    @Override
    @DebugLog
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData reads the API key from prefs, so this must run before the first download;
        // onCreate precedes onCreateView.
        prefs = MainApplication.get().getPrefManager();
    }


    @Override
    @DebugLog
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_events_fragment_layout,
                container, false);
        // Fills the @BindView fields from the inflated view. Every helper below reads those
        // fields, so binding must come first.
        ButterKnife.bind(this, view);

        setupLoadingIndicators();

        // Must run before getData, because the response callback writes into mAdapter.
        setupRecyclerView();

        // loading types: 1 = first download, 2 = refresh, 3 = retry
        getData(1);

        return view;
    }


    @DebugLog
    private void setupLoadingIndicators() {
        // Guard shared by the UI helpers: nothing is touched unless the fragment is added.
        if (!isAdded()) {
            return;
        }
        // Before Lollipop the indeterminate drawable is tinted by hand with the primary color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pbLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        // A swipe requests type 2, which leaves the current list visible and relies on the swipe
        // spinner rather than the progress bar.
        srlContainer.setOnRefreshListener(() -> getData(2));
        srlContainer.setColorSchemeResources(R.color.colorPrimary);
    }


    @DebugLog
    private void setupRecyclerView() {
        mList = new ArrayList<>();
        mAdapter = new AllEventsAdapter(mList, mCallback);
        rvList.setAdapter(mAdapter);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }


    @DebugLog
    private void onLoadingStarted(int loadingType) {
        if (!isAdded()) {
            return;
        }

        // Type 1 hides everything except the progress bar. Type 2 hides the progress bar because
        // the swipe layout shows its own spinner. Any other value changes nothing, and handleType
        // never passes 3 through.
        switch (loadingType) {
            case 1:
                pbLoading.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                tvFailedToDownloadData.setVisibility(View.GONE);
                rvList.setVisibility(View.GONE);
                break;
            case 2:
                pbLoading.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    // status: 1 = downloaded, 2 = failed, 3 = network error, 4 = no events
    @DebugLog
    private void onLoadingFinished(int status, int loadingType) {
        // Responses arrive later, so the fragment may no longer be added; the UI is left alone
        // then.
        if (!isAdded()) {
            return;
        }

        // Because this is set on failures as well, a retry after a failed first load is treated as
        // a refresh.
        mIsDataDownloaded = true;

        // Only the indicator used by the matching onLoadingStarted type is turned off.
        if (loadingType == 1) {
            pbLoading.setVisibility(View.GONE);
        }
        if (loadingType == 2) {
            srlContainer.setRefreshing(false);
        }

        switch (status) {
            case 1:
                tvFailedToDownloadData.setVisibility(View.GONE);
                tvNoData.setVisibility(View.GONE);
                rvList.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvNoData.setVisibility(View.GONE);
                tvFailedToDownloadData.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                break;
            // Status 3 shows the same failure view as status 2 and differs only in its toast text.
            case 3:
                tvFailedToDownloadData.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                rvList.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                tvFailedToDownloadData.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    @DebugLog
    public void getData(int type) {
        if (!isAdded()) {
            return;
        }

        // Example: getData(3) before any request has finished gives 1 (full-screen progress);
        // after one has finished it gives 2.
        int loadingType = handleType(type);

        onLoadingStarted(loadingType);

        // The request carries the stored API key and the language from LanguageHelper.
        Call<GetEventsResult> call = API.get(getContext()).getEvents(prefs.getAPIKey(), LanguageHelper.getLanguage(getActivity()), 0);
        // enqueue returns at once, and the callbacks run later. loadingType is captured so the
        // response closes the same kind of load that started it.
        call.enqueue(new Callback<GetEventsResult>() {
            @Override
            public void onResponse(Call<GetEventsResult> call, Response<GetEventsResult> response) {
                Log.d(TAG, "onResponse: ");

                if (response.isSuccessful()) {
                    GetEventsResult result = response.body();
                    // If the body, its items or items.data is null, the load counts as failed
                    // (status 2).
                    if (result != null && result.items != null && result.items.data != null) {
                        mList = result.items.data;

                        // clear followed by addAll replaces the adapter's contents instead of
                        // appending to them.
                        mAdapter.clear();
                        mAdapter.addAll(mList);

                        // Example: 3 events give status 1 and show the list, while an empty list
                        // gives status 4 and the no-data text.
                        if (mList.size() > 0) {
                            onLoadingFinished(1, loadingType);
                        } else {
                            onLoadingFinished(4, loadingType);
                        }
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        onLoadingFinished(2, loadingType);
                    }
                } else {
                    // A response with a non-success HTTP code also counts as status 2.
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    onLoadingFinished(2, loadingType);
                }
            }

            @Override
            public void onFailure(Call<GetEventsResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                // A call that could not complete, such as a network error, maps to status 3.
                onLoadingFinished(3, loadingType);
            }
        });

    }


    // a retry becomes a refresh once data was downloaded, otherwise a first download
    @DebugLog
    private int handleType(int type) {
        // Types 1 and 2 pass through unchanged.
        int loadingType = type;
        if (type == 3) {
            if (mIsDataDownloaded) {
                loadingType = 2;
            } else {
                loadingType = 1;
            }
        }
        return loadingType;
    }


    public boolean isDataDownloaded() {
        return mIsDataDownloaded;
    }

    /**
     * Implemented by the host activity and handed to the adapter, which reports clicked events
     * through it.
     */
    public interface IEventClickListener {
        void onEventClick(Event event);
    }

}
