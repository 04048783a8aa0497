/*
 * Lets the user rank ideal-type criteria. priorityList holds the ranked items, idealList holds the
 * remaining choices, and the same PriorityItem objects move between the two. initViews creates
 * both lists and adapters, then loadIdealTypePriority fills priorityList from the server's
 * priority_set and idealList from ideal_type_list minus already-ranked keys, and sets
 * priorityLoaded. Row buttons swap a ranked item with its neighbour, release it to the choices, or
 * append a choice to the ranking, refreshing the info text and the choices container after each
 * move between lists. onPause serializes and sends the ranking only once the load has finished.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import com.google.gson.JsonObject;

import model.TextSpanItem;
import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppUtils;
import app.util.Logger;
import app.util.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdealTypePriorityFragment extends BaseFragment {
    private RecyclerView priorityRecyclerView, idealListRecyclerView;

    private PriorityAdapter priorityAdapter;
    private IdealTypeAdapter idealListAdapter;

    private LinearLayout idealTypeContainer;

    /**
     * Raw lists of PriorityItem, so every read casts. The adapters, view holders and onPause all
     * read them directly, and initViews replaces them with new empty lists.
     */
    private ArrayList priorityList, idealList;
    private AnyTextView infoText, idealTypeEmptyText;

    /**
     * False from initViews until a load succeeds. While false, onPause sends nothing, so an early
     * pause cannot store an empty ranking.
     */
    private boolean priorityLoaded;

    /**
     * Precondition: the response carries both ideal_type_list and priority_set, because length()
     * is read on each. Items are appended without clearing, which relies on initViews having just
     * created the lists.
     */
    private void loadIdealTypePriority() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.getUserSettings("getIdealTypePrioritySet", UserInfo.stepCount);

        call.enqueue(new ApiCallback(app, "getIdealTypePrioritySet") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                JSONArray allItems = json.optJSONArray("ideal_type_list");
                JSONArray priorityItems = json.optJSONArray("priority_set");

                // Server order becomes ranking order, and position 0 is later labelled "1.".
                for (int i = 0; i < priorityItems.length(); i++) {
                    JSONObject priorityData = priorityItems.optJSONObject(i);
                    PriorityItem item = new PriorityItem();
                    item.key = priorityData.optInt("key");
                    item.title = priorityData.optString("title");

                    priorityList.add(item);
                }
                priorityAdapter.notifyDataSetChanged();

                // This is the only place the empty notice is shown, and nothing hides it again. It
                // reflects an empty server list, not a choices list emptied by ranking.
                if (allItems.length() == 0) {
                    idealTypeEmptyText.setVisibility(View.VISIBLE);
                }

                // Ideal types that already have a priority are not offered again
                for (int i = 0; i < allItems.length(); i++) {
                    JSONObject idealType = allItems.optJSONObject(i);
                    int ideal_key = idealType.optInt("key");
                    // Example: ideal types 1, 2, 3, 4 with ranked keys 3 and 1 leave choices 2 and
                    // 4, in server order.
                    if (!containsPriorityKey(ideal_key)) {
                        PriorityItem item = new PriorityItem();
                        item.key = ideal_key;
                        item.title = idealType.optString("title");
                        idealList.add(item);
                    }
                }
                idealListAdapter.notifyDataSetChanged();

                // These run after both lists are filled, so visibility matches their final sizes.
                refreshInfoText();
                refreshIdealContainer();
                priorityLoaded = true;
            }
        });
    }

    public static IdealTypePriorityFragment newInstance(int pos, Bundle bundle) {
        IdealTypePriorityFragment fragment = new IdealTypePriorityFragment();
        fragment.setArguments(bundle);
        fragment.position = pos;
        return fragment;
    }

    /**
     * A linear scan over the ranking, called once per ideal type during the load.
     */
    private boolean containsPriorityKey(int key) {
        for (Object i : priorityList) {
            PriorityItem priorityItem = (PriorityItem) i;
            if (priorityItem.key == key) {
                return true;
            }
        }
        return false;
    }

    private void refreshIdealContainer() {
        if (idealList.size() == 0) {
            idealTypeContainer.setVisibility(View.GONE);
        } else {
            idealTypeContainer.setVisibility(View.VISIBLE);
        }
    }

    private void refreshInfoText() {
        if (priorityList.size() == 0) {
            infoText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's layout space while the ranking is
            // non-empty.
            infoText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_ideal_type_priority, container, false);
        super.initFragment(view, inflater, container);
        super.setTitle(getString(R.string.ideal_priority_setting));
        super.setLeftButton(true, R.drawable.ic_close);
        super.setTabBarVisible(true);
        this.screenName = "SetIdealTypePriorityFragment";

        return view;
    }

    /**
     * Sends on every pause once loaded, changed or not. Keys 3, 1, 7 give "3-1-7-", and an empty ranking sends
     * "". The reply is not used.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.logError("onPause ideal");
        if (!priorityLoaded) {
            return;
        }

        // Keys in priority order, each followed by "-"
        String prioritySetStr = "";
        for (Object i : priorityList) {
            PriorityItem item = (PriorityItem) i;
            prioritySetStr += item.key;
            prioritySetStr += "-";
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.updatePriority("setIdealTypePriority", UserInfo.stepCount, prioritySetStr);

        call.enqueue(new ApiCallback(activity, "setIdealTypePriority") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
            }
        });
    }

    @Override
    public void initViews(View view) {
        // The lists and flag are reset before loadIdealTypePriority, so its callback appends into
        // fresh lists. The lists must exist before the adapters are attached, since the adapters
        // size themselves from them.
        priorityList = new ArrayList();
        idealList = new ArrayList();
        priorityLoaded = false;

        infoText = view.findViewById(R.id.TV_info);
        idealTypeEmptyText = view.findViewById(R.id.TV_ideal_type_empty);

        priorityRecyclerView = view.findViewById(R.id.recyclerView_priority);
        idealListRecyclerView = view.findViewById(R.id.recyclerView_ideal_list);

        priorityAdapter = new PriorityAdapter();
        idealListAdapter = new IdealTypeAdapter();

        LinearLayoutManager priorityLayoutManager = new LinearLayoutManager(activity);
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(activity);

        priorityRecyclerView.setLayoutManager(priorityLayoutManager);
        priorityRecyclerView.setNestedScrollingEnabled(false);
        priorityRecyclerView.setAdapter(priorityAdapter);

        idealListRecyclerView.setLayoutManager(listLayoutManager);
        idealListRecyclerView.setNestedScrollingEnabled(false);
        idealListRecyclerView.setAdapter(idealListAdapter);

        idealTypeContainer = view.findViewById(R.id.LL_ideal_type_container);

        loadIdealTypePriority();

        TextView descView = view.findViewById(R.id.txtDesc);
        // Three runs styled light, bold, light, rendered into descView by
        // AppUtils.applyStyledRuns. The third field of each item is empty.
        List<TextSpanItem> descList = new ArrayList<>();
        descList.add(new TextSpanItem("light", "이상형 조건 중에서도 ",""));
        descList.add(new TextSpanItem("bold", "더 중요하게 생각하는 가치를 순위",""));
        descList.add(new TextSpanItem("light", "로 설정해 주세요.\n나의 이상형을 더 잘 찾아드리겠습니다.",""));
        AppUtils.applyStyledRuns(getContext(), descList, descView);
    }

    /**
     * key identifies the ideal type in containsPriorityKey and in the string onPause sends. One
     * instance moves between the two lists rather than being copied.
     */
    private class PriorityItem {
        int key;
        String title;
    }

    /**
     * The rank number comes from the adapter position at bind time, so rows whose position changes
     * must be rebound for their labels to stay correct.
     */
    private class PriorityAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return priorityList.size();
        }

        @NonNull
        @Override
        public PriorityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View photoView = inflater.inflate(R.layout.item_ideal_priority, parent, false);
            PriorityViewHolder viewHolder = new PriorityViewHolder(photoView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindPriorityItem((PriorityViewHolder) holder, position);
        }

        public void bindPriorityItem(PriorityViewHolder holder, int position) {
            PriorityItem item = (PriorityItem) priorityList.get(position);
            // Example: position 0 with title "Height" shows "1. Height".
            holder.titleText.setText((position + 1) + ". " + item.title);
        }
    }

    private class PriorityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AnyTextView titleText;
        AnyButton releaseButton;
        AppCompatImageView upButton, downButton;

        private PriorityViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.TV_title);
            releaseButton = itemView.findViewById(R.id.Btn_release);
            upButton = itemView.findViewById(R.id.IV_up);
            downButton = itemView.findViewById(R.id.IV_down);

            releaseButton.setOnClickListener(this);
            upButton.setOnClickListener(this);
            downButton.setOnClickListener(this);
        }

        /**
         * Each click reads the holder's current adapter position, which changes as rows move.
         */
        @Override
        public void onClick(View view) {
            Logger.logError("onClick : "+getAdapterPosition());
            if (view.getId() == upButton.getId()) {
                // During a pending layout, getAdapterPosition returns NO_POSITION (-1), and the >
                // 0 test excludes that as well as the top row.
                if (getAdapterPosition() > 0) {

                    PriorityItem s = (PriorityItem) priorityList.get(getAdapterPosition());
                    PriorityItem p = (PriorityItem) priorityList.get(getAdapterPosition() - 1);
                    // Example: [A, B, C] with up on B at 1 gives [B, A, C].
                    // notifyItemRangeChanged(0, 2) rebinds both swapped rows, so each gets its new
                    // number.
                    priorityList.set(getAdapterPosition(), p);
                    priorityList.set(getAdapterPosition() - 1, s);
                    priorityAdapter.notifyItemRangeChanged(getAdapterPosition()-1, 2);
                }
            } else if (view.getId() == downButton.getId()) {
                // With three items, only positions 0 and 1 can move down.
                if (getAdapterPosition() != RecyclerView.NO_POSITION
                        && getAdapterPosition() < priorityList.size() - 1) {
                    PriorityItem s = (PriorityItem) priorityList.get(getAdapterPosition());
                    PriorityItem p = (PriorityItem) priorityList.get(getAdapterPosition() + 1);
                    priorityList.set(getAdapterPosition(), p);
                    priorityList.set(getAdapterPosition() + 1, s);
                    priorityAdapter.notifyItemRangeChanged(getAdapterPosition(), 2);
                }
            } else if (view.getId() == releaseButton.getId()
                    && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The released item goes to the end of the choices, not back to its old place. The
                // whole ranking is rebound because every row after the removed one is renumbered.
                idealList.add(priorityList.get(getAdapterPosition()));
                priorityList.remove(getAdapterPosition());
                priorityAdapter.notifyDataSetChanged();
                idealListAdapter.notifyItemInserted(idealList.size() - 1);

                refreshInfoText();
                refreshIdealContainer();
            }
        }
    }

    /**
     * Shows the unranked choices by title only, with no number.
     */
    public class IdealTypeAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return idealList.size();
        }

        @NonNull
        @Override
        public IdealTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View photoView = inflater.inflate(R.layout.item_ideal_type_with_btn, parent, false);
            IdealTypeViewHolder viewHolder = new IdealTypeViewHolder(photoView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindIdealType((IdealTypeViewHolder) holder, position);
        }

        public void bindIdealType(IdealTypeViewHolder holder, int position) {
            PriorityItem item = (PriorityItem) idealList.get(position);
            holder.titleText.setText(item.title);
        }
    }

    public class IdealTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AnyTextView titleText;
        AnyButton setButton;

        public IdealTypeViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.TV_title);
            setButton = itemView.findViewById(R.id.Btn_set_priority);
            setButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Logger.logError("onClick : "+getAdapterPosition());
            if (view.getId() == setButton.getId()) {
                try {
                    // The chosen item is appended as the lowest priority. With NO_POSITION,
                    // get(-1) throws before anything changes, and the catch leaves both lists as
                    // they were.
                    priorityList.add(idealList.get(getAdapterPosition()));
                    idealList.remove(getAdapterPosition());

                    priorityAdapter.notifyItemInserted(priorityList.size() - 1);
                    idealListAdapter.notifyItemRemoved(getAdapterPosition());

                    // Both refreshes follow every move, because either list may have just become
                    // empty or non-empty.
                    refreshInfoText();
                    refreshIdealContainer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
