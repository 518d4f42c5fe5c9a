package com.privetia.senior;

/**
 * The idiom tab's view holder. HomeGroupActivity declares it and forwards onResume, but no tab
 * creates it in this version.
 */
public class GroupIdiomView {
    public void onResume() {
    }
}
