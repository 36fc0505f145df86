package com.hiayi.dialog.wheelpicker.picker;

import android.app.Activity;

/** Sex choice; the texts match StringUtils.getStringSex / getSexFlag. */
public class SexPicker extends OptionPicker {

    public SexPicker(Activity activity) {
        super(activity, new String[]{"先生", "女士", "保密"});
    }

    public void onlyMaleAndFemale() {
        options = new String[]{"先生", "女士"};
    }
}
