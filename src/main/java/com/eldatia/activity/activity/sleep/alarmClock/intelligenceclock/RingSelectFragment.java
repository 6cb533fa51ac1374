/*
 * Shows the ring list loaded from the server, marks the ring named by the caller, and on accept
 * stores the chosen ring. onCreate reads ring_name and ring_url from the launching intent into
 * static fields and starts the request, initView builds the RecyclerView and adapter, and the
 * reply swaps the adapter's list and sets its selected position. Accept takes the name and URL
 * from the RingSelectItem singleton, writes them to the preferences the alarm screen reads, and
 * returns them as the activity result.
 */
package com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.home.fragment.BaseFragment;
import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.bean.RingMusicBean;
import com.eldatia.activity.bean.RingSelectItem;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.lifecycle.ActivityStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingSelectFragment extends BaseFragment implements View.OnClickListener {

  RecyclerView ringList;
  List<RingMusicBean> ringMusics = new ArrayList<>();
  List<Map<String, String>> ringMaps = new ArrayList<>();
  /**
   * Static, so every instance shares the values last read in onCreate; the adapter and the reply's
   * marking both use ringName.
   */
  public static String ringName;
  public static String ringUrl;
  RingSelectAdapter adapter;
  private int pageIndex = 0;
  public List<RingMusicBean> ringMusicList = new ArrayList<>();
  RingMusicBean selectedRing = new RingMusicBean();

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Either extra is null when the alarm screen had no saved ring.
    Intent intent = getActivity().getIntent();
    ringName = intent.getStringExtra("ring_name");
    ringUrl = intent.getStringExtra("ring_url");
    initData();
    // The request starts before the view exists, so the reply may arrive before or after initView
    // creates the adapter.
    loadRingList();
  }

  @Override public void onViewCreated(@NonNull View view,
                                      @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override protected void initView() {

    //返回背景布局
    ViewGroup adjourn_llyt = (ViewGroup) findViewById(R.id.ring_select_llyt);
    ringList = (RecyclerView) findViewById(R.id.ring_list);

    ImageView ring_select_cancel = (ImageView) findViewById(R.id.ring_select_cancel);
    ring_select_cancel.setOnClickListener(this);

    CircleProgressBar mQuarter1 = (CircleProgressBar) findViewById(R.id.iv_ring_progress_bar);
    ImageView action_accept = (ImageView) findViewById(R.id.action_accept);
    action_accept.setOnClickListener(this);

    ringList.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The adapter gets the list object held at this moment and the stored name.
    adapter = new RingSelectAdapter(getActivity(), ringMusics, ringName);
    ringList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    //解决recyclerView刷新item时高度变长问题
    ((DefaultItemAnimator)ringList.getItemAnimator()).setSupportsChangeAnimations(false);
    ringList.setAdapter(adapter);
  }

  @Override public void loadDataStart() {

  }

  @Override protected int setContentView() {

    return R.layout.fm_ring_select;
  }

  /**
   * Pauses the shared player if it is running when the fragment is destroyed.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if(AudioController.getInstance().isStartState()) {
      AudioController.getInstance().pause();
    }
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ring_select_cancel:
        getActivity().finish();
        break;
      case R.id.action_accept:
        // The choice is read from the RingSelectItem singleton, not from adapter.selectedPosition.
        String name = RingSelectItem.getInstance().getName();
        String url = RingSelectItem.getInstance().getUrl();

        // Same file and keys that AlarmClockIntelligenceActivity reads when it opens this screen,
        // so the choice is passed in again next time.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("extra_alarm_shared_preferences_file", Context.MODE_PRIVATE).edit();
        editor.putString("ring_name", name);
        editor.putString("ring_url", url);
        editor.apply();
        Intent intent = new Intent();
        intent.putExtra("ring_name", name);
        intent.putExtra("ring_url", url);
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
        break;
    }
  }

  private void loadRingList() {
    // onSuccess closes this loading dialog first; the failure and exception paths show their own
    // dialogs.
    MyAlert.openDialogLoading(ActivityStack.getTopActivity(), true);

    final Map<String, Object> params = new HashMap<>();
    // Asks for the first page of at most 100 rings of the given type.
    params.put("pageNum", 1);
    params.put("pageSize", 100);
    params.put("type", "1026-1");

    RequestUtils.getInstance()
      .postFormObjects(params, AppConfig.SERVER_URL + "//appMusics/getMusicTypeAllMusic", new JsonCallback() {
        @Override public void onSuccess(JSONObject json) {
          MyAlert.openDialogLoading(ActivityStack.getTopActivity(), false);

          try {
            // If data is missing, getJSONArray throws before the clear, so the old list stays and
            // the adapter is refreshed with it.
            JSONArray jsonArray = json.getJSONArray("data");
            ringMusics.clear();
            ringMusics = JsonUtil.fromJsonArray(jsonArray.toString(), RingMusicBean.class);
          } catch (JSONException e) {
            e.printStackTrace();
            Logger2.getInstance()
              .log("RingSelectFragment", "json transform exception :" + e.getMessage());
          }
          // A fragment already detached has no activity, and the reply is dropped.
          Activity activity = getActivity();
          if (activity == null) return;
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              // Replaces the adapter's list: a reply that came before initView already gave the
              // adapter this list, and appending would show every ring twice.
              adapter.ringMusicList = ringMusics;
              // The stored ring, passed in as ringName, is the one marked.
              for (int i = 0; i < ringMusics.size(); i++) {
                // Matches on music name; with duplicates the last match wins, and a null ringName
                // matches nothing, leaving selectedPosition as it was. Example: names A, B, C with
                // ringName B select position 1.
                if (ringMusics.get(i).getMusicName().equals(ringName)) adapter.selectedPosition = i;
              }
              adapter.notifyDataSetChanged();
            }
          });
        }

        @Override public void onFailure(String msg) {
          // Failure shows the message through AppUtils on whatever activity is on top.
          AppUtils.getInstance().showLoadingAlert(ActivityStack.getTopActivity(), msg);
        }

        @Override public void onException(String msg) {
          AppUtils.getInstance().showMessageDialog(ActivityStack.getTopActivity(), msg);
        }
      });
  }

  private void initData() {

  }
}
