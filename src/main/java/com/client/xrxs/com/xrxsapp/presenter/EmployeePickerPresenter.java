/*
 * Drives an employee search and picker screen by wiring a SearchViewBar to typed queries, a
 * browsable organization tree, a search history and, in selectMode, a strip of chosen employees.
 * Typing sends a search scoped to currentOrgId under tag 10022, handled in onListLoaded. Tapping a
 * department or breadcrumb loads that level under tag 10047, handled in onSuccess, which refills
 * orgItems in place so the single orgAdapter only needs a refresh. One employee's checked flag is
 * mirrored across historyItems, orgItems and searchResults by markChecked and unmarkChecked,
 * matched by employee id, while selectedItems holds the choices that getSelectedItems copies out.
 * History and the first organization level are kept in SharedPreferences as indexed keys plus a
 * size count, and the viewSwitch preference decides the history layout and whether the tree is
 * shown.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.activity.EmployeeDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.OrganizationAdapter;
import com.client.xrxs.com.xrxsapp.adapter.OrganizationDepartmentAdapter;
import com.client.xrxs.com.xrxsapp.adapter.OrganizationEmployeeAdapter;
import com.client.xrxs.com.xrxsapp.adapter.SearchEmployeeAdapter;
import com.client.xrxs.com.xrxsapp.adapter.SearchSelectedAdapter;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.UserApi;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.bean.OrganizationDepartmentModel;
import com.client.xrxs.com.xrxsapp.bean.OrganizationItemModel;
import com.client.xrxs.com.xrxsapp.bean.SearchEmployeeModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.viewbar.SearchViewBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmployeePickerPresenter extends BasePresenter implements TextWatcher,
        OrganizationAdapter.OnItemClickListener, SearchSelectedAdapter.OnItemCheckListener,
        OrganizationEmployeeAdapter.OrganizationClickListener,
        OrganizationDepartmentAdapter.DepartmentClickListener,
        SearchEmployeeAdapter.EmployeeClickListener, ApiCallback {

    /**
     * Created in the constructor; every screen change in this presenter goes through it.
     */
    private SearchViewBar viewBar;
    private OrganizationAdapter selectedAdapter;
    /**
     * historyAdapter is used when viewSwitch is off; searchAdapter is rebuilt for each non-empty
     * search result.
     */
    private SearchEmployeeAdapter historyAdapter, searchAdapter;
    /**
     * Used instead of historyAdapter when viewSwitch is on; loadHistory creates only one of the
     * two.
     */
    private SearchSelectedAdapter historyGridAdapter;
    private OrganizationEmployeeAdapter orgAdapter;

    /**
     * loadHistory fills historyList oldest first and historyItems with the same objects newest
     * first, so a flag set on one shows in the other; addToHistory and moveHistoryItemToTop change
     * only historyList, and historyItems is rebuilt only by loadHistory.
     */
    private List<SearchEmployeeModel> historyList, historyItems, searchResults;
    /**
     * orgItems holds the rows of the level shown: sub-departments, then backItem, then employees;
     * rootOrgItems points at the same list object after the first load; subDepartments and
     * employees keep the latest response's parts for toggleSelectedOnly.
     */
    private List<OrganizationItemModel> selectedItems, orgItems,
            rootOrgItems, subDepartments, employees;
    /**
     * Breadcrumb path of the level shown; its last entry is the current department.
     */
    private List<OrganizationDepartmentModel> parentDepartments;

    /**
     * selectMode is fixed at construction; selectedOnly is true while toggleSelectedOnly has taken
     * the department rows and backItem out of orgItems.
     */
    private boolean selectMode, selectedOnly = false;
    /**
     * Placeholder row with empty org and employee ids, placed between departments and employees;
     * it exists only when the level has at least one sub-department.
     */
    private OrganizationItemModel backItem;

    /**
     * Chooses the tree header after each load: the switch at root, the department name and count
     * below it.
     */
    private boolean atRootLevel = true;
    /**
     * query is the latest typed text, passed to the result adapter for display; an empty
     * currentOrgId means searches carry an empty org id; currentOrgName and currentEmployeeNum
     * feed the header.
     */
    private String query, currentOrgName ="", currentOrgId = "", currentEmployeeNum = "";

    /**
     * Builds the whole screen at once; selectedItems may be null or empty, and in selectMode an
     * empty list is then created.
     */
    public EmployeePickerPresenter(Activity activity, ArrayList<OrganizationItemModel> selectedItems,
                                   boolean selectMode) {
        super(activity);

        // The caller's list object itself is kept, not copied, so additions and removals here
        // change that list too.
        if (selectedItems != null && selectedItems.size() > 0) {
            this.selectedItems = selectedItems;
        }

        this.selectMode = selectMode;

        // Company name and logo default to empty strings when nothing is stored.
        SharedPreferences prefer = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO",
                activity.MODE_PRIVATE);
        String companyName = prefer.getString("company", "");
        String companyLogo = prefer.getString("logo", "");
        viewBar = new SearchViewBar(activity);
        // Registered before loadOrganization below sends the first request.
        setCallback(this);
        viewBar.setCompanyLogo(companyLogo, companyName);
        viewBar.addSearchWatcher(this);
        viewBar.setCompanyName(companyName);
        viewBar.setConfirmMode(selectMode);
        viewBar.setHistoryTitle(selectMode);
        viewBar.setSelectedVisible(selectMode);
        // The cached first level is shown at once, then refreshed by a request with an empty org
        // id.
        if (isViewSwitchOn()) {
            restoreOrgCache();
            viewBar.setOrganizationVisible(true);
            loadOrganization("");
        } else {
            viewBar.setOrganizationVisible(false);
        }

        // selectedAdapter exists only in selectMode, so refreshSelectedView and onSelectedItemClick
        // must only be reached in selectMode.
        if (selectMode) {
            if (this.selectedItems == null) {
                this.selectedItems = new ArrayList<>();
            }
            selectedAdapter = new OrganizationAdapter(this.selectedItems, this);
            viewBar.setSelectedAdapter(selectedAdapter);
            // Hides the strip when nothing is preselected and sets the confirm count.
            refreshSelectedView();
        }
    }

    public SearchViewBar getViewBar() {
        return viewBar;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each change with text sends a new search; clearing the text hides results and no-data, and
     * shows history only if historyList has entries (it is null before loadHistory runs).
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        query = s.toString();
        if (s.toString().length() == 0) {
            viewBar.setDeleteVisible(false);
            viewBar.setNoDataVisible(false);
            viewBar.setResultVisible(false);
            viewBar.setHistoryVisible(historyList == null || historyList.size() == 0 ? false : true);
            viewBar.setOrganizationVisible(isViewSwitchOn());
        } else {
            viewBar.setDeleteVisible(true);
            viewBar.setOrganizationVisible(false);
            // Both branches send the same request; only the org id argument differs, an empty
            // string when currentOrgId is null or empty.
            if (DeviceInfo.isEmptyOrNull(currentOrgId)) {
                UserApi service = RetrofitFactory.createService(UserApi.class);
                sendListRequest(service.searchEmployees(s.toString(), ""), 10022);
            } else {
                UserApi service = RetrofitFactory.createService(UserApi.class);
                sendListRequest(service.searchEmployees(s.toString(), currentOrgId), 10022);
            }
        }
    }

    @Override
    public void onInit() {

    }

    /**
     * Only tag 10047 is handled. Example: two subDepts and three employees give orgItems = [d1,
     * d2, backItem, e1, e2, e3]; no subDepts and three employees give [e1, e2, e3] with no
     * backItem.
     */
    @Override
    public void onSuccess(int tag, ArrayMap<String, Object> responseData) {
        switch (tag) {
            case 10047:
                if (orgItems == null) {
                    orgItems = new ArrayList<>();
                } else {
                    orgItems.clear();
                }
                // A level without sub-departments keeps none, nor a backItem, of the level before.
                subDepartments = null;
                backItem = null;
                if (responseData.get("subDepts") != null) {
                    subDepartments = JsonUtils.convertLinkedMapList((List) responseData.get("subDepts"),
                            OrganizationItemModel.class);
                    orgItems.addAll(subDepartments);
                }

                // orgItems was just cleared, so it has entries here only when subDepts had some.
                if (orgItems.size() > 0) {
                    backItem = new OrganizationItemModel();
                    backItem.setOrgId("");
                    backItem.setEmployeeId("");
                    orgItems.add(backItem);
                }

                if (responseData.get("employees") != null) {
                    employees = JsonUtils.convertLinkedMapList((List) responseData.get("employees"),
                            OrganizationItemModel.class);

                    // Employees already in selectedItems arrive checked, compared for every pair
                    // of selected and loaded entries.
                    if (selectMode && selectedItems != null) {
                        for (int i=0; i<selectedItems.size(); i++) {
                            for (int j=0;j<employees.size();j++) {
                                if (DeviceInfo.hasTextAndEquals(employees.get(j).getEmployeeId(), selectedItems.get(i).getEmployeeId())) {
                                    employees.get(j).setChecked(true);
                                }
                            }
                        }
                    }

                    orgItems.addAll(employees);
                }

                // rootOrgItems is null only before the first response; after that it is the same
                // list as orgItems, so the cache is written once per presenter, from the first
                // level loaded.
                if (rootOrgItems == null && orgItems != null) {
                    rootOrgItems = orgItems;
                    saveOrgCache();
                }

                // An adapter from restoreOrgCache wraps this same orgItems list, so a refresh is
                // enough.
                if (orgAdapter == null) {
                    orgAdapter = new OrganizationEmployeeAdapter(orgItems, selectMode, this);
                    viewBar.setOrganizationAdapter(orgAdapter);
                } else {
                    orgAdapter.notifyDataSetChanged();
                }

                // A response without parents leaves the previous breadcrumb adapter on screen.
                if (responseData.get("parents") != null) {
                    parentDepartments = JsonUtils.convertLinkedMapList((List) responseData.get("parents"),
                            OrganizationDepartmentModel.class);
                    OrganizationDepartmentAdapter deptAdapter = new OrganizationDepartmentAdapter(parentDepartments,
                            this);
                    viewBar.setOrganizationTreeAdapter(deptAdapter);
                }

                if (atRootLevel) {
                    viewBar.showSwitch();
                } else {
                        viewBar.showDepartment(currentOrgName, currentEmployeeNum + "人");
                }

                viewBar.setLoading(false);
                // Needs parentDepartments from this or an earlier response. Selects the last
                // breadcrumb, the current department, which onItemClick(View, int) ignores.
                viewBar.scrollOrganizationTreeTo(parentDepartments.size()-1);
                viewBar.loadWatermark();
        }
    }

    @Override
    public void onFailure(int tag, Integer retCode, String message) {

    }

    @Override
    public void onError(int tag, Throwable error) {

    }

    /**
     * Only tag 10022 is handled; an empty or null result shows no-data and hides results and
     * history.
     */
    @Override
    public void onListLoaded(int tag, List datas) {
        switch (tag) {
            case 10022:
                if (datas == null || datas.size() == 0) {
                    viewBar.setNoDataVisible(true);
                    viewBar.setResultVisible(false);
                    viewBar.setHistoryVisible(false);
                } else {
                    viewBar.setNoDataVisible(false);
                    // Replaces searchResults, so later taps on result rows use these entries.
                    searchResults = JsonUtils.convertLinkedMapList(datas, SearchEmployeeModel.class);

                    // Results already in selectedItems arrive checked, as in onSuccess.
                    if (selectMode && selectedItems != null) {
                        for (int i=0; i<selectedItems.size(); i++) {
                            for (int j=0;j<searchResults.size();j++) {
                                if (DeviceInfo.hasTextAndEquals(searchResults.get(j).getEmployeeId(), selectedItems.get(i).getEmployeeId())) {
                                    searchResults.get(j).setChecked(true);
                                }
                            }
                        }
                    }

                    searchAdapter = new SearchEmployeeAdapter(searchResults, this, false, selectMode, query);
                    viewBar.setResultAdapter(searchAdapter);
                    viewBar.setResultVisible(true);

                    // History stays visible below results only when it has entries.
                    if (historyList != null && historyList.size()!= 0) {
                        viewBar.setHistoryVisible(true);
                    } else {
                        viewBar.setHistoryVisible(false);
                    }

                }
                break;
        }
    }

    /**
     * Scopes later searches; an empty string removes the org id from them.
     */
    public void setCurrentOrgId(String orgId) {
        this.currentOrgId = orgId;
    }

    // checkMode: the item belongs to the history list; openDetail: toggle selection instead of opening details
    @Override
    public void onItemClick(View view, int position, boolean checkMode, boolean openDetail) {
        // Set only on the detail path, from whichever list the row belongs to.
        String employeeId;
        if (openDetail) {
            if (checkMode) {
                // removeSelected unmarks only when it finds the id in selectedItems; the second
                // unmarkChecked clears the flag even when it does not.
                if (historyItems.get(position).isChecked()) {
                    removeSelected(historyItems.get(position).getEmployeeId());
                    unmarkChecked(historyItems.get(position).getEmployeeId());
                } else {
                    // addSelectedEmployee ignores an id already in selectedItems and marks the new
                    // one checked in all lists.
                    addSelectedEmployee(historyItems.get(position));
                    markChecked(historyItems.get(position).getEmployeeId());
                }
            } else {
                if (searchResults.get(position).isChecked()) {
                    removeSelected(searchResults.get(position).getEmployeeId());
                    unmarkChecked(searchResults.get(position).getEmployeeId());
                } else {
                    addSelectedEmployee(searchResults.get(position));
                    markChecked(searchResults.get(position).getEmployeeId());
                }
            }
            // Reached only in selectMode, as the constructor comment requires.
            refreshSelectedView();

        } else {
            if (checkMode) {
                employeeId = historyItems.get(position).getEmployeeId();
                // A history tap moves that entry to the newest end; a result tap adds it or moves
                // an existing entry with the same id there.
                moveHistoryItemToTop(position);

            } else {
                employeeId = searchResults.get(position).getEmployeeId();
                addToHistory(position);
            }
            // The whole history is rewritten before the detail screen opens.
            saveHistory();
            openEmployeeDetail(employeeId);
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean checkMode) {
        // Grid history row: toggles selection or opens details like the list row's onItemClick.
        if (checkMode) {
            if (historyItems.get(position).isChecked()) {
                removeSelected(historyItems.get(position).getEmployeeId());
                unmarkChecked(historyItems.get(position).getEmployeeId());
            } else {
                addSelectedEmployee(historyItems.get(position));
                markChecked(historyItems.get(position).getEmployeeId());
            }
            refreshSelectedView();
            historyGridAdapter.notifyItemChanged(position);
        } else {
            String employeeId = historyItems.get(position).getEmployeeId();
            moveHistoryItemToTop(position);
            saveHistory();
            openEmployeeDetail(employeeId);
        }
    }

    @Override
    public void onOrganizationItemClick(View view, int position, boolean checkMode, boolean toSubdept) {
        if (toSubdept) {
            viewBar.setLoading(true);
            // Name, id and count are stored for the header and for scoping searches to this
            // department.
            currentOrgName = orgItems.get(position).getName();
            currentOrgId = orgItems.get(position).getOrgId();
            currentEmployeeNum = orgItems.get(position).getEmployeeNum();
            loadOrganization(orgItems.get(position).getOrgId());
            atRootLevel = false;
        } else {
            if (checkMode) {
                if (orgItems.get(position).isChecked()) {
                    removeSelected(orgItems.get(position).getEmployeeId());
                    unmarkChecked(orgItems.get(position).getEmployeeId());
                } else {
                    // The tree row object itself goes into selectedItems, unlike
                    // addSelectedEmployee, which builds a new model.
                    selectedItems.add(orgItems.get(position));
                    markChecked(orgItems.get(position).getEmployeeId());
                }
                refreshSelectedView();
            } else {
                // Opens details the same way openEmployeeDetail does.
                Intent detailIntent = new Intent();
                detailIntent.setClass(activity, EmployeeDetailActivity.class);
                detailIntent.putExtra("employeeId", orgItems.get(position).getEmployeeId());
                activity.startActivity(detailIntent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
            }
        }
    }

    /**
     * Breadcrumb tap. Example: parents [root, A, B]; tapping 0 loads root with atRootLevel true,
     * tapping 1 loads A with it false, tapping 2, the current level, does nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position != parentDepartments.size()-1) {
            viewBar.setLoading(true);
            currentOrgName = parentDepartments.get(position).getName();
            currentEmployeeNum = parentDepartments.get(position).getEmployeeNum();
            if (position == 0) {
                atRootLevel = true;
            } else {
                atRootLevel = false;
            }
            currentOrgName = parentDepartments.get(position).getName();
            currentOrgId = parentDepartments.get(position).getOrgId();
            currentEmployeeNum = parentDepartments.get(position).getEmployeeNum();
            loadOrganization(parentDepartments.get(position).getOrgId());
        }
    }

    @Override
    public void onSelectedItemClick(View view, int position) {
        unmarkChecked(selectedItems.get(position).getEmployeeId());
        selectedItems.remove(position);
        selectedAdapter.notifyDataSetChanged();
        viewBar.setConfirmCount(selectedItems.size());
    }

    /**
     * Switches the tree between all rows and employee rows only, keeping the order departments,
     * backItem, employees when rows come back.
     */
    public void toggleSelectedOnly() {
        if (selectedOnly) {
            // When orgItems holds all employees, they are taken out and appended last so they
            // follow the departments again. Example: [e1, e2] becomes [] then [d1, d2], then [d1,
            // d2, backItem], then [d1, d2, backItem, e1, e2].
            boolean atOrgMode = false;
            if (subDepartments != null) {
                if (orgItems != null && orgItems.containsAll(employees)) {
                    orgItems.removeAll(employees);
                    atOrgMode = true;
                }
                if (orgItems != null) {
                    orgItems.addAll(subDepartments);
                }
            }
            if (backItem != null) {
                orgItems.add(backItem);
            }
            if (atOrgMode) {
                orgItems.addAll(employees);
            }
            selectedOnly = false;
            viewBar.setSwitchArrow(true);
        } else {
            // Turning on removes the departments and backItem, leaving the employee rows.
            if (subDepartments != null && orgItems.containsAll(subDepartments)) {
                orgItems.removeAll(subDepartments);
            }
            if (backItem != null && orgItems.contains(backItem)) {
                orgItems.remove(backItem);
            }
            selectedOnly = true;
            viewBar.setSwitchArrow(false);
        }
        orgAdapter.notifyDataSetChanged();

        // The background is reset while only employees show and the watermark is reloaded
        // otherwise.
        if (selectedOnly) {
            viewBar.resetOrganizationBackground();
        } else {
            viewBar.loadWatermark();
        }

    }

    /**
     * Must run before clearHistory and before history rows can be tapped, since those use the
     * lists built here.
     */
    public void loadHistory() {
        SharedPreferences prefer;
        // selectMode chooses the preferences file, so the picker and plain search keep separate
        // histories.
        if (selectMode) {
            prefer = activity.getSharedPreferences("SHARE_PREFER_SELECT_HISTORY_INFO",
                    activity.MODE_PRIVATE);
        } else {
            prefer = activity.getSharedPreferences("SHARE_PREFER_SEARCH_HISTORY_INFO",
                    activity.MODE_PRIVATE);
        }
        historyItems = new ArrayList<>();
        historyList = new ArrayList<>();
        // Entry i is stored as name_i, employeeId_i and avatar_i for i from 0 up to size - 1; a
        // missing size gives no entries.
        int size_cache = prefer.getInt("size", 0);
        for (int i = 0; i < size_cache; i++) {
            SearchEmployeeModel employeeInfo = new SearchEmployeeModel();
            employeeInfo.setName(prefer.getString("name_" + i, ""));
            employeeInfo.setEmployeeId(prefer.getString("employeeId_" + i, ""));
            employeeInfo.setAvatar(prefer.getString("avatar_" + i, ""));
            // Checked flags are not stored; they come from selectedItems on every load.
            if (selectedItems != null) {
                for (int j = 0; j < selectedItems.size(); j++) {
                    if (DeviceInfo.hasTextAndEquals(selectedItems.get(j).getEmployeeId(), employeeInfo.getEmployeeId())) {
                        employeeInfo.setChecked(true);
                    }
                }
            }
            historyItems.add(employeeInfo);
            historyList.add(employeeInfo);
        }

        // historyItems shows the newest entries first
        Collections.reverse(historyItems);
        if (isViewSwitchOn()) {
            historyGridAdapter = new SearchSelectedAdapter(historyItems, this, selectMode);
            viewBar.setHistoryAdapter(historyGridAdapter);
        } else {
            historyAdapter = new SearchEmployeeAdapter(historyItems, this, true, selectMode, "");
            viewBar.setHistoryListAdapter(historyAdapter);
        }

        // History shows only when at least one entry was read.
        if (size_cache == 0) {
            viewBar.setHistoryVisible(false);
        } else {
            viewBar.setHistoryVisible(true);
        }

    }

    /**
     * Rewrites the whole preferences file for the current mode from historyList.
     */
    public void saveHistory() {
        SharedPreferences prefer;
        if (selectMode) {
            prefer = activity.getSharedPreferences("SHARE_PREFER_SELECT_HISTORY_INFO",
                    activity.MODE_PRIVATE);
        } else {
            prefer = activity.getSharedPreferences("SHARE_PREFER_SEARCH_HISTORY_INFO",
                    activity.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefer.edit();
        editor.clear();
        List<SearchEmployeeModel> list_temp = new ArrayList<>();
        list_temp.addAll(historyList);
        // In selectMode chosen employees become the newest entries. Example: history [A, B, C],
        // selected [B, D] gives [A, C], then [A, C, B, D], which loadHistory later shows as D, B,
        // C, A.
        if (selectMode) {
            for (int i=0; i<selectedItems.size(); i++) {
                // Scanning from the end removes the newest entry with that id, and break stops at
                // one.
                for (int j=list_temp.size()-1; j>-1; j--) {
                    if (DeviceInfo.hasTextAndEquals(selectedItems.get(i).getEmployeeId(), list_temp.get(j).getEmployeeId())) {
                        list_temp.remove(j);
                        break;
                    }
                }
            }

            for (int i=0; i<selectedItems.size(); i++) {
                SearchEmployeeModel employeeInfo = new SearchEmployeeModel();
                employeeInfo.setName(selectedItems.get(i).getName());
                employeeInfo.setAvatar(selectedItems.get(i).getAvatar());
                employeeInfo.setEmployeeId(selectedItems.get(i).getEmployeeId());
                list_temp.add(employeeInfo);
            }
        }

        // size is written first so loadHistory knows how many indexed keys to read.
        int size_cache = list_temp.size();
        editor.putInt("size", size_cache);
        for (int i = 0; i < size_cache; i++) {
            editor.remove("name_" + i);
            editor.putString("name_" + i, list_temp.get(i).getName());
            editor.remove("employeeId_" + i);
            editor.putString("employeeId_" + i, list_temp.get(i).getEmployeeId());
            editor.remove("avatar_" + i);
            editor.putString("avatar_" + i, list_temp.get(i).getAvatar());
        }
        editor.apply();
    }

    /**
     * Empties both lists and wipes every key in the current mode's file; loadHistory must have run
     * so the lists exist.
     */
    public void clearHistory() {
        historyList.clear();
        historyItems.clear();
        SharedPreferences prefer;
        if (selectMode) {
            prefer = activity.getSharedPreferences("SHARE_PREFER_SELECT_HISTORY_INFO",
                    activity.MODE_PRIVATE);
        } else {
            prefer = activity.getSharedPreferences("SHARE_PREFER_SEARCH_HISTORY_INFO",
                    activity.MODE_PRIVATE);
        }
        prefer.edit().clear().apply();
        viewBar.setHistoryVisible(false);
    }

    private void openEmployeeDetail(String employeeId) {
        Intent detailIntent = new Intent(activity, EmployeeDetailActivity.class);
        detailIntent.putExtra("employeeId", employeeId);
        activity.startActivity(detailIntent);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_x_move);
    }

    /**
     * Sets the flag on every row with this id in each list and notifies only rows whose flag
     * changed; each list's adapter is created alongside it, so a non-null list has one.
     */
    private void markChecked(String employeeId) {
        if (historyItems != null) {
            for (int j=0; j<historyItems.size(); j++) {
                if (DeviceInfo.hasTextAndEquals(historyItems.get(j).getEmployeeId(), employeeId)) {
                    if (!historyItems.get(j).isChecked()) {
                        historyItems.get(j).setChecked(true);

                        if (isViewSwitchOn()) {
                            historyGridAdapter.notifyItemChanged(j);
                        } else {
                            historyAdapter.notifyItemChanged(j);
                        }
                    }
                }
            }
        }

        // The tree rows count only when viewSwitch is on.
        if (isViewSwitchOn() && orgItems != null) {
            for (int j=0; j<orgItems.size(); j++) {
                if (DeviceInfo.hasTextAndEquals(orgItems.get(j).getEmployeeId(), employeeId)) {
                    if (!orgItems.get(j).isChecked()) {
                        orgItems.get(j).setChecked(true);
                        orgAdapter.notifyItemChanged(j);
                    }
                }
            }
        }

        if (searchResults != null) {
            for (int j=0; j<searchResults.size(); j++) {
                if (DeviceInfo.hasTextAndEquals(searchResults.get(j).getEmployeeId(), employeeId)) {
                    if (!searchResults.get(j).isChecked()) {
                        searchResults.get(j).setChecked(true);
                        searchAdapter.notifyItemChanged(j);
                    }
                }
            }
        }
    }

    /**
     * Clears the flag everywhere markChecked sets it, notifying only rows that change.
     */
    private void unmarkChecked(String employeeId) {
        if (historyItems != null) {
            for (int j=0; j<historyItems.size(); j++) {
                if (DeviceInfo.hasTextAndEquals(historyItems.get(j).getEmployeeId(), employeeId)) {
                    if (historyItems.get(j).isChecked()) {
                        historyItems.get(j).setChecked(false);
                        if (isViewSwitchOn()) {
                            historyGridAdapter.notifyItemChanged(j);
                        } else {
                            historyAdapter.notifyItemChanged(j);
                        }
                    }
                }
            }
        }

        if (isViewSwitchOn() && orgItems != null) {
            for (int j=0; j<orgItems.size(); j++) {
                if (DeviceInfo.hasTextAndEquals(orgItems.get(j).getEmployeeId(), employeeId)) {
                    if (orgItems.get(j).isChecked()) {
                        orgItems.get(j).setChecked(false);
                        orgAdapter.notifyItemChanged(j);
                    }
                }
            }
        }

        if (searchResults != null) {
            for (int j=0; j<searchResults.size(); j++) {
                if (DeviceInfo.hasTextAndEquals(searchResults.get(j).getEmployeeId(), employeeId)) {
                    if (searchResults.get(j).isChecked()) {
                        searchResults.get(j).setChecked(false);
                        searchAdapter.notifyItemChanged(j);
                    }
                }
            }
        }
    }

    /**
     * Removes at most one entry, the first with a matching id, and clears its flag in every list.
     */
    private void removeSelected(String employeeId) {
        for (int i=0; i<selectedItems.size(); i++) {
            if (DeviceInfo.hasTextAndEquals(selectedItems.get(i).getEmployeeId(), employeeId)) {
                selectedItems.remove(i);
                unmarkChecked(employeeId);
                break;
            }
        }
    }

    /**
     * Converts the search model into a tree model with id, name and avatar, unless the id is
     * already selected.
     */
    private void addSelectedEmployee(SearchEmployeeModel employeeInfo) {
        boolean hit = false;
        for (int i=0; i<selectedItems.size(); i++) {
            if (DeviceInfo.hasTextAndEquals(selectedItems.get(i).getEmployeeId(), employeeInfo.getEmployeeId())) {
                hit = true;
            }
        }
        if (!hit) {
            OrganizationItemModel selectedEmployee = new OrganizationItemModel();
            selectedEmployee.setEmployeeId(employeeInfo.getEmployeeId());
            selectedEmployee.setName(employeeInfo.getName());
            selectedEmployee.setAvatar(employeeInfo.getAvatar());
            selectedItems.add(selectedEmployee);
            markChecked(selectedEmployee.getEmployeeId());
        }
    }

    // historyItems is historyList in reverse order, so the index is mirrored
    private void moveHistoryItemToTop(int position) {
        SearchEmployeeModel employeeInfo = historyItems.get(position);
        historyList.remove((historyItems.size() - 1) - position);
        historyList.add(employeeInfo);
    }

    /**
     * Removes the first older entry with the same id, then appends the result object as the
     * newest.
     */
    private void addToHistory(int position) {
        int pos_temp = -1;
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).getEmployeeId().equals(searchResults.get(position)
                    .getEmployeeId())) {
                pos_temp = i;
                break;
            }
        }
        if (pos_temp != -1) {
            historyList.remove(pos_temp);
        }
        historyList.add(searchResults.get(position));
    }

    /**
     * Response comes back to onSuccess under tag 10047; the constructor passes an empty id for the
     * first level.
     */
    private void loadOrganization(String orgId) {
        WorkApi service = RetrofitFactory.createService(WorkApi.class);
        sendRequest(service.searchOrganization(orgId, "1"), 10047);
    }

    /**
     * A new list holding the same entry objects, so the caller's list changes don't reach
     * selectedItems.
     */
    public ArrayList<OrganizationItemModel> getSelectedItems() {
        ArrayList<OrganizationItemModel> items = new ArrayList<>();
        items.addAll(selectedItems);
        return items;
    }

    /**
     * Stores five fields per row of the first level, backItem included; checked flags are not
     * stored.
     */
    private void saveOrgCache() {
        SharedPreferences prefer = activity.getSharedPreferences("SHARE_PREFER_ORGAZINATION_INFO",
                activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.clear();
        editor.putInt("size", rootOrgItems.size());
        for (int i = 0; i < rootOrgItems.size(); i++) {
            editor.remove("name_" + i);
            editor.putString("name_" + i, rootOrgItems.get(i).getName());
            editor.remove("orgId_" + i);
            editor.putString("orgId_" + i, rootOrgItems.get(i).getOrgId());
            editor.remove("employeeNum_" + i);
            editor.putString("employeeNum_" + i, rootOrgItems.get(i).getEmployeeNum());
            editor.remove("employeeId_" + i);
            editor.putString("employeeId_" + i, rootOrgItems.get(i).getEmployeeId());
            editor.remove("avatar_" + i);
            editor.putString("avatar_" + i, rootOrgItems.get(i).getAvatar());
        }
        editor.apply();
    }

    /**
     * Runs in the constructor before selectMode creates an empty selectedItems, so only
     * preselected ids are checked here.
     */
    private void restoreOrgCache() {
        SharedPreferences prefer = activity.getSharedPreferences("SHARE_PREFER_ORGAZINATION_INFO",
                activity.MODE_PRIVATE);
        int size_cache = prefer.getInt("size", 0);
        // With nothing cached, orgItems and orgAdapter stay null until the first response.
        // Restored rows get their checked flag from selectedItems, matched by employee id.
        if (size_cache > 0) {
            orgItems = new ArrayList<>();
            for (int i = 0; i < size_cache; i++) {
                OrganizationItemModel org = new OrganizationItemModel();
                org.setName(prefer.getString("name_" + i, ""));
                org.setOrgId(prefer.getString("orgId_" + i, ""));
                org.setEmployeeNum(prefer.getString("employeeNum_" + i, ""));
                org.setEmployeeId(prefer.getString("employeeId_" + i, ""));
                org.setAvatar(prefer.getString("avatar_" + i, ""));
                if (selectMode && selectedItems != null) {
                    for (int j = 0; j < selectedItems.size(); j++) {
                        if (DeviceInfo.hasTextAndEquals(selectedItems.get(j).getEmployeeId(), org.getEmployeeId())) {
                            org.setChecked(true);
                        }
                    }
                }
                orgItems.add(org);
            }
            orgAdapter = new OrganizationEmployeeAdapter(orgItems, selectMode, this);
            viewBar.setOrganizationAdapter(orgAdapter);
        }
    }

    /**
     * Read from preferences on every call, false when the key is absent.
     */
    private boolean isViewSwitchOn() {
        SharedPreferences prefer = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO",
                activity.MODE_PRIVATE);
        return prefer.getBoolean("viewSwitch", false);
    }

    /**
     * False for a null list as well as an empty one.
     */
    public boolean hasSelected() {
        return selectedItems != null && selectedItems.size() > 0;
    }

    /**
     * Hides the strip when empty, redraws it and sets the confirm count.
     */
    private void refreshSelectedView() {
        if (selectedItems.size() == 0) {
            viewBar.setSelectedVisible(false);
        } else {
            viewBar.setSelectedVisible(true);
        }
        selectedAdapter.notifyDataSetChanged();
        viewBar.setConfirmCount(selectedItems.size());
    }
}
