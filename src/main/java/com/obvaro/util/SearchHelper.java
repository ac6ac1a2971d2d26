/*
 * Builds the four dropdown filter tabs of an ExpandTabView from string-array resources and
 * forwards selections to a TabChangeListener. The constructor loads the default tab titles, then
 * initSearchHelper creates one SingleListTab per option array, adds the tabs in a fixed order and
 * inflates the tab view. When an item is picked, the tab's listener finds the tab's index in
 * tabList and updates that title, restoring the default for the empty-id entry. It then closes the
 * dropdown and passes the tab index, item position and id to the listener.
 */
package com.obvaro.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.obvaro.activity.R;
import com.obvaro.widget.expand.ExpandTabView;
import com.obvaro.widget.expand.SingleListTab;
import com.obvaro.widget.expand.TabChangeListener;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper {

    private TabChangeListener tabChangeListener;
    private ExpandTabView tabView;
    /**
     * Default titles by tab index; initSearchHelper writes indices 0 to 3, so search_option_type
     * needs at least four entries.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private List<View> tabList = new ArrayList<>();


    public SearchHelper(Context cxt, ExpandTabView tabView, TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
        this.tabView = tabView;
        String[] strarrTitle = cxt.getResources().getStringArray(R.array.search_option_type);
        for (String title : strarrTitle) {
            titles.add(title);
        }

        initSearchHelper(cxt);

    }

    public void initSearchHelper(Context cxt) {
        Resources res = cxt.getResources();
        String[] qdcound = res.getStringArray(R.array.qdcound);
        String[] yjtime = res.getStringArray(R.array.yjtime);
        String[] prices = res.getStringArray(R.array.prices);
        String[] orderby = res.getStringArray(R.array.orderby);
        // The first three arrays get an empty id at position 0; the order array does not.
        SingleListTab tab1 = createSingleListTab(cxt, qdcound, getIdsByName(qdcound, true));
        SingleListTab tab2 = createSingleListTab(cxt, yjtime, getIdsByName(yjtime, true));
        SingleListTab tab3 = createSingleListTab(cxt, prices, getIdsByName(prices, true));
        SingleListTab tab4 = createSingleListTab(cxt, orderby, getIdsByName(orderby, false));

        if (!StringUtil.isNull(tab1.getSelectedText()))
            titles.set(0, tab1.getSelectedText());

        if (!StringUtil.isNull(tab3.getSelectedText()))
            titles.set(1, tab3.getSelectedText());

        if (!StringUtil.isNull(tab2.getSelectedText()))
            titles.set(2, tab2.getSelectedText());

        if (!StringUtil.isNull(tab4.getSelectedText()))
            titles.set(3, tab4.getSelectedText());

        tabList.add(tab1);
        tabList.add(tab2);
        tabList.add(tab3);
        tabList.add(tab4);
        // The first tab's list height is passed as the dropdown height for the whole view.
        tabView.inflate(titles, tabList, tab1.getListHeight());
        tabView.setTitles(titles);
    }

    /**
     * Ids are positions as strings; e.g. three items give {"", "1", "2"} with isAddMore and {"0",
     * "1", "2"} without it. An empty array with isAddMore throws on idArr[0].
     */
    private String[] getIdsByName(String[] strarr, boolean isAddMore) {
        String[] idArr = new String[strarr.length];
        int pos = 0;
        if (isAddMore) {
            idArr[0] = "";
            pos = 1;
        }

        for (int i = pos; i < strarr.length; i++) {
            idArr[i] = "" + i;
        }
        return idArr;
    }

    private SingleListTab createSingleListTab(Context cxt, String[] titlesarr, String[] idsArr) {
        SingleListTab singleListTab = new SingleListTab(cxt, titlesarr, idsArr, -1);
        singleListTab.setOnSelectListener(new SingleListTab.OnSelectListener() {
            @Override
            public void onSelect(int position, String id, String showText) {
                // The tab is found by identity at selection time, because the listener is created
                // before the tab is added to tabList.
                int pos = getTabIndex(singleListTab);
                // An empty id puts back the default title instead of the item's text.
                if (id.equals("")) {
                    tabView.setTitle(titles.get(pos), pos);
                } else
                    tabView.setTitle(showText, pos);
                tabView.onDismiss();
                if (tabChangeListener != null) {
                    tabChangeListener.onTabChangeListener(pos, position, id);
                }
            }
        });
        return singleListTab;
    }

    /**
     * Returns 0 both for the first tab and when the view is not found.
     */
    private int getTabIndex(View view) {
        if (tabList == null || tabList.size() == 0)
            return 0;
        for (int i = 0; i < tabList.size(); i++) {
            if (tabList.get(i) == view) {
                return i;
            }
        }
        return 0;
    }

}
