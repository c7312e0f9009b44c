/*
 * A part-shadow popup with two NiceSpinner dropdowns, one for content type and one for an age
 * range. Each label's position maps to the code at the same position in typeValues or timeValues.
 * onCreate finds and fills the spinners, and their listeners copy the chosen code into
 * selectedType or selectedTime. The commit button closes the popup and passes four strings to the
 * registered listener.
 */
package com.velnorel.qzl.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.lxj.xpopup.impl.PartShadowPopupView;
import com.velnorel.qzl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

import unnamed.OnScreenSelectListener;

public class CustomPartShadowPopupView extends PartShadowPopupView {

  /**
   * The order matters because index i is paired with spinnerItems.get(i): index 0 is the type
   * spinner and index 1 is the time spinner.
   */
  public int[] spinnerIds = new int[] { R.id.ns_screen_save, R.id.ns_screen_time };
  public NiceSpinner[] spinners;
  public ArrayList<List<String>> spinnerItems;
  public List<String> typeValues;
  public List<String> timeValues;

  /**
   * Nothing in this class changes requireStatus or chainStatus, so commit always passes "-1" for
   * both unless outside code assigns them.
   */
  public String requireStatus = "-1";
  public String chainStatus = "-1";
  public String selectedType = "-1";
  /**
   * "-180" is timeValues index 2, the same index onCreate selects on the time spinner, so the
   * default code and the label shown agree.
   */
  public String selectedTime = "-180";

  public OnScreenSelectListener screenSelectListener;

  public CustomPartShadowPopupView(@NonNull Context context) {
    super(context);
    spinnerItems = new ArrayList<>();
    spinnerItems.add(new LinkedList<>(Arrays.asList("全部", "网页", "录像", "文件", "录音")));
    spinnerItems.add(new LinkedList<>(Arrays.asList("七天以前", "三十天以前", "半年以前", "一年以前")));
    // Positions line up with the first label list, and the codes skip "4". For example, picking
    // position 4 stores "5".
    typeValues = new LinkedList<>(Arrays.asList("-1", "1", "2", "3", "5"));
    timeValues = new LinkedList<>(Arrays.asList("-7", "-31", "-180", "-365"));
  }

  @Override public int getImplLayoutId() {
    return R.layout.custom_part_shadow_popup;
  }

  @Override public void onCreate() {
    super.onCreate();
    spinners = new NiceSpinner[spinnerIds.length];
    for (int i = 0; i < spinnerIds.length; i++) {
      spinners[i] = findViewById(spinnerIds[i]);
      spinners[i].setTextSize(13);
      spinners[i].attachDataSource(spinnerItems.get(i));
    }
    // This runs after attachDataSource because the index refers to the list already attached.
    spinners[1].setSelectedIndex(2);
    spinners[0].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedType = typeValues.get(position);
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    spinners[1].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedTime = timeValues.get(position);
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    findViewById(R.id.btn_screen_commit).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // If the user never changes a spinner, the callback receives the defaults "-1" and "-180".
        dismiss();
        if (screenSelectListener != null) {
          screenSelectListener.onScreenSelect(requireStatus, chainStatus, selectedType, selectedTime);
        }
      }
    });
  }

  @Override public void onDismiss() {
    super.onDismiss();
  }

  @Override public void onShow() {
    super.onShow();
  }

  /**
   * This replaces any earlier listener. With none set, commit only closes the popup.
   */
  public void setOnScreenSelectListener(OnScreenSelectListener screenSelectListener) {
    this.screenSelectListener = screenSelectListener;
  }
}
