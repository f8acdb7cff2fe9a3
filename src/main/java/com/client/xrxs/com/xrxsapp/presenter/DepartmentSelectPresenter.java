/*
 * Drives a department picker that fetches one level of the organization tree at a time. Each level
 * shows its sub-departments and a breadcrumb of parent levels, and a list of selected departments
 * is kept in step with check states stored in the rootDepartment tree. Every fetch goes through
 * loadDepartments, which records currentParentId before the request. onSuccess for request code
 * 10047 then rebuilds the lists from the response and rebuilds the selection. Row and breadcrumb
 * taps navigate by issuing a new fetch, while check-box taps edit the tree and the selection and
 * then call syncSelected.
 */
package com.client.xrxs.com.xrxsapp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.client.xrxs.com.xrxsapp.R;
import com.client.xrxs.com.xrxsapp.adapter.DepartmentAdapter;
import com.client.xrxs.com.xrxsapp.adapter.DepartmentSelectedAdapter;
import com.client.xrxs.com.xrxsapp.adapter.OrganizationDepartmentAdapter;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.api.WorkApi;
import com.client.xrxs.com.xrxsapp.bean.DepartmentItemModel;
import com.client.xrxs.com.xrxsapp.bean.OrganizationDepartmentModel;
import com.client.xrxs.com.xrxsapp.callback.ApiCallback;
import com.client.xrxs.com.xrxsapp.helper.Toasts;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.client.xrxs.com.xrxsapp.viewbar.DepartmentViewBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择部门界面
 */
public class DepartmentSelectPresenter extends BasePresenter implements DepartmentAdapter.OnDepartmentCheckListener, OrganizationDepartmentAdapter.DepartmentClickListener, ApiCallback {
    private DepartmentViewBar viewBar;
    /**
     * Set to true when breadcrumb position 0 is clicked, and false when another breadcrumb entry
     * or a department row is opened.
     */
    private boolean topLevel = true;
    /**
     * Name and head count of the opened department, shown in the header by onSuccess whenever
     * currentParentId is non-empty.
     */
    private String currentName = "";
    private String currentOrgId = "";
    private String currentEmployeeNum = "";
    /**
     * Breadcrumb entries from the response's "parents" field; the last entry is the level on
     * screen, so clicks on it are ignored.
     */
    private List<OrganizationDepartmentModel> parentDepartments;
    /**
     * Children of the shown level after prepareChildren merged them into the tree; positions match
     * departmentAdapter rows.
     */
    private List<DepartmentItemModel> subDepartments;
    /**
     * Tree that holds every check state; while the root is checked, the selection is represented
     * by the root alone rather than by each descendant.
     */
    private DepartmentItemModel rootDepartment;
    /**
     * Entries shown by selectedAdapter; rebuilt in onSuccess and edited by onItemCheck and
     * toggleCheckAll.
     */
    private List<DepartmentItemModel> selectedDepartments;
    private DepartmentAdapter departmentAdapter;
    private DepartmentSelectedAdapter selectedAdapter;
    /**
     * Id of the level being requested or shown; an empty string stands for the top of the
     * organization.
     */
    private String currentParentId;
    /**
     * True after a navigation tap, so the next onSuccess keeps the current selected-list adapter;
     * a check-box tap resets it to false.
     */
    private boolean navigated = false;

    public DepartmentSelectPresenter(Activity activity, DepartmentItemModel department) {
        super(activity);
        this.rootDepartment = department;
        viewBar = new DepartmentViewBar(activity);
        // The company name comes from the user-info preferences and is empty when the "company"
        // key is absent.
        SharedPreferences prefs = activity.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", Context
                .MODE_PRIVATE);
        String company = prefs.getString("company", "");
        viewBar.setCompanyName(company);
        viewBar.setCheckState(department.isChecked());
        // An empty id requests the top level; the response is handled in onSuccess under code
        // 10047.
        loadDepartments("");
    }

    /**
     * Stamps each fetched child with currentParentId, which still holds the id passed to
     * loadDepartments for this response, then hands the list to the root. The list returned by
     * insertJuniorNodeList, not the fetched one, becomes subDepartments.
     */
    private List<DepartmentItemModel> prepareChildren(List<DepartmentItemModel> children) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setParentId(currentParentId);
        }
        return rootDepartment.insertJuniorNodeList(children);
    }

    @Override
    public void onInit() {
        // Registering this presenter routes responses to sendRequest into onSuccess, onFailure and
        // onError below.
        setCallback(this);
    }

    @Override
    public void onSuccess(int requestCode, ArrayMap<String, Object> result) {
        switch (requestCode) {
            case 10047:
                // When subDepts is missing or empty, subDepartments and departmentAdapter keep the
                // previous level's values.
                if (result.get("subDepts") != null) {
                    List departments = (List) result.get("subDepts");
                    if (departments != null && departments.size() > 0) {
                        subDepartments = JsonUtils.convertLinkedMapList(departments, DepartmentItemModel.class);
                        subDepartments = prepareChildren(subDepartments);
                        departmentAdapter = new DepartmentAdapter(subDepartments, this);
                        viewBar.setOrganizationAdapter(departmentAdapter);
                    }
                }
                if (result.get("parents") != null) {
                    List parents = (List) result.get("parents");
                    parentDepartments = JsonUtils.convertLinkedMapList(parents, OrganizationDepartmentModel.class);
                    OrganizationDepartmentAdapter parentAdapter = new OrganizationDepartmentAdapter
                            (parentDepartments, this);
                    viewBar.setOrganizationTreeAdapter(parentAdapter);
                }
                // At the top level the switch is shown; otherwise the header shows the opened
                // department and its head count, e.g. name plus "12人".
                if (DeviceInfo.isEmptyOrNull(currentParentId)) {
                    viewBar.showSwitch();
                } else {
                    viewBar.showDepartment(currentName, currentEmployeeNum + "人");
                }
                viewBar.setLoadingState(false);
                // Scrolls the breadcrumb to its last entry, the level now shown.
                viewBar.scrollOrganizationTreeTo(parentDepartments.size() - 1);
                viewBar.loadWatermark();
                // A checked root means the whole organization is selected, so the root is added
                // only into an empty list to avoid duplicating it on repeated responses; otherwise
                // the selection is rebuilt from the tree's checked nodes.
                if (rootDepartment.isChecked()) {
                    if (selectedDepartments == null) {
                        selectedDepartments = new ArrayList<>();
                    }
                    if (selectedDepartments.size() == 0) {
                        selectedDepartments.add(rootDepartment);
                    }
                } else {
                    selectedDepartments = rootDepartment.getCheckedList();
                }
                // On the first load, or when the last action was a check-box tap, a fresh adapter
                // is set and scrolled to the last entry.
                if (!navigated) {
                    selectedAdapter = new DepartmentSelectedAdapter(selectedDepartments);
                    viewBar.setSelectedAdapter(selectedAdapter);
                    viewBar.scrollSelectedTo(selectedDepartments.size() - 1);
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Integer resultCode, String message) {
        // Failures only clear the loading indicator; the previous lists stay on screen.
        viewBar.setLoadingState(false);
    }

    @Override
    public void onError(int requestCode, Throwable error) {
        viewBar.setLoadingState(false);
    }

    @Override
    public void onListLoaded(int requestCode, List list) {

    }

    /**
     * Breadcrumb tap: position 0 reloads with an empty id, and any other earlier entry loads by
     * its orgId. With three entries, tapping position 1 fetches that entry's children, and tapping
     * position 2, the current level, does nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        navigated = true;
        if (position != parentDepartments.size() - 1) {
            viewBar.setLoadingState(true);
            currentName = parentDepartments.get(position).getName();
            currentEmployeeNum = parentDepartments.get(position).getEmployeeNum();
            topLevel = (position == 0);
            currentName = parentDepartments.get(position).getName();
            currentOrgId = parentDepartments.get(position).getOrgId();
            currentEmployeeNum = parentDepartments.get(position).getEmployeeNum();
            if (topLevel) {
                loadDepartments("");
            } else {
                loadDepartments(parentDepartments.get(position).getOrgId());
            }
        }
    }

    /**
     * A tap on the check box toggles selection; a tap on the row body opens the department if it
     * has children.
     */
    @Override
    public void onItemCheck(View view, int position, boolean checked) {
        switch (view.getId()) {
            case R.id.iv_check:
                navigated = false;
                subDepartments.get(position).setChecked(!subDepartments.get(position).isChecked());
                departmentAdapter.notifyItemChanged(position);
                // When getJunior finds a node with a non-empty id for this row, the new state is
                // pushed up to ancestors and down to descendants, and the check-all indicator is
                // refreshed from the root.
                if (DeviceInfo.hasText(rootDepartment.getJunior(subDepartments.get(position).getOrgId()).getOrgId())) {
                    rootDepartment.getJunior(subDepartments.get(position).getOrgId()).updateParentChecked(subDepartments.get(position).isChecked());
                    rootDepartment.getJunior(subDepartments.get(position).getOrgId()).updateChildChecked(subDepartments.get(position).isChecked());
                    viewBar.setCheckState(rootDepartment.isChecked());
                }
                if (!subDepartments.get(position).isChecked()) {
                    // Only the first entry with a matching orgId is removed.
                    boolean removed = false;
                    for (int i = 0; i < selectedDepartments.size(); i++) {
                        if (DeviceInfo.equalsNullSafe(selectedDepartments.get(i).getOrgId(), subDepartments.get(position).getOrgId())) {
                            removed = true;
                            selectedDepartments.remove(i);
                            break;
                        }
                    }
                    // 未直接选中时，去掉上级并改为选中其同级部门
                    if (!removed) {
                        // Siblings are added including the row just unchecked; syncSelected
                        // afterwards drops every entry whose orgId is absent from the tree's
                        // checked list.
                        removeSelected(rootDepartment.getJunior(subDepartments.get(position).getOrgId()).getParentDepartment());
                        // An empty parentId means the row sits at the top level, so its siblings
                        // are the root's direct children.
                        if (DeviceInfo.isEmptyOrNull(subDepartments.get(position).getParentId())) {
                            selectedDepartments.addAll(rootDepartment.getChildDepartmentList());
                        } else {
                            selectedDepartments.addAll(rootDepartment.getJunior(subDepartments.get(position).getParentId()).getChildDepartmentList());
                        }
                    }
                } else {
                    // Adds the department and whatever getElders returns for its node;
                    // syncSelected then trims the list to match the tree.
                    selectedDepartments.add(subDepartments.get(position));
                    selectedDepartments.addAll(rootDepartment.getJunior(subDepartments.get(position).getOrgId()).getElders());
                }
                syncSelected();
                selectedAdapter = new DepartmentSelectedAdapter(selectedDepartments);
                viewBar.setSelectedAdapter(selectedAdapter);
                viewBar.scrollSelectedTo(selectedDepartments.size() - 1);
                break;
            case R.id.ll_department:
                navigated = true;
                // Only a haveChildren value of "1" opens the department; any other value shows a
                // toast saying it has no sub-departments.
                if (DeviceInfo.equalsNullSafe(subDepartments.get(position).getHaveChildren(), "1")) {
                    currentName = subDepartments.get(position).getName();
                    currentOrgId = subDepartments.get(position).getOrgId();
                    currentEmployeeNum = subDepartments.get(position).getEmployeeNum();
                    topLevel = false;
                    loadDepartments(subDepartments.get(position).getOrgId());
                } else {
                    Toasts.makeCenteredToast("该部门没有子部门", activity).show();
                }
                break;
        }
    }

    /**
     * Removes at most one entry, the first whose orgId matches item's under a null-safe
     * comparison; nothing happens if none matches.
     */
    private void removeSelected(DepartmentItemModel item) {
        for (int i = 0; i < selectedDepartments.size(); i++) {
            if (DeviceInfo.equalsNullSafe(selectedDepartments.get(i).getOrgId(), item.getOrgId())) {
                selectedDepartments.remove(i);
                break;
            }
        }
    }

    /**
     * currentParentId is stored before the request so that onSuccess and prepareChildren see the
     * level being fetched.
     */
    private void loadDepartments(String departmentId) {
        viewBar.setLoadingState(true);
        currentParentId = departmentId;
        sendRequest(RetrofitFactory.createService(WorkApi.class)
                .searchOrganization(departmentId, "0"), 10047);
    }

    /**
     * Flips the root, pushes the new state to every descendant and to the visible rows, then
     * reduces the selection to just the root when checked or to empty when unchecked. This needs a
     * completed load, because subDepartments, departmentAdapter and selectedDepartments are set in
     * onSuccess.
     */
    public void toggleCheckAll() {
        rootDepartment.setChecked(!rootDepartment.isChecked());
        viewBar.setCheckState(rootDepartment.isChecked());
        rootDepartment.updateChildChecked(rootDepartment.isChecked());
        for (int i = 0; i < subDepartments.size(); i++) {
            subDepartments.get(i).setChecked(rootDepartment.isChecked());
        }
        departmentAdapter.notifyDataSetChanged();
        rootDepartment.updateChildChecked(rootDepartment.isChecked());
        selectedDepartments.clear();
        if (rootDepartment.isChecked()) {
            selectedDepartments.add(rootDepartment);
        }
        selectedAdapter = new DepartmentSelectedAdapter(selectedDepartments);
        viewBar.setSelectedAdapter(selectedAdapter);
        viewBar.scrollSelectedTo(selectedDepartments.size() - 1);
    }

    public DepartmentItemModel getRootDepartment() {
        return rootDepartment;
    }

    public DepartmentViewBar getViewBar() {
        return viewBar;
    }

    /**
     * 使已选列表与部门树中的选中状态保持一致
     */
    private void syncSelected() {
        List<DepartmentItemModel> temp;
        // The target set: the root alone when it is checked, otherwise the tree's checked nodes.
        if (rootDepartment.isChecked()) {
            temp = new ArrayList<>();
            temp.add(rootDepartment);
        } else {
            temp = rootDepartment.getCheckedList();
        }
        List<DepartmentItemModel> need;
        need = new ArrayList<>();
        // Target nodes not yet selected are collected and inserted at the front, keeping the
        // existing entries in order after them.
        for (int i = 0; i < temp.size(); i++) {
            boolean contain = false;
            for (int j = 0; j < selectedDepartments.size(); j++) {
                if (DeviceInfo.equalsNullSafe(selectedDepartments.get(j).getOrgId(), temp.get(i).getOrgId())) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                need.add(temp.get(i));
            }
        }
        selectedDepartments.addAll(0, need);
        // Walks backward so removals don't shift indices not yet visited. Example: selection [A,
        // B] with target [B, C] becomes [C, A, B] after the insert and [C, B] after this loop.
        for (int i = selectedDepartments.size() - 1; i > -1; i--) {
            if (!containsDepartment(temp, selectedDepartments.get(i))) {
                selectedDepartments.remove(i);
            }
        }
    }

    /**
     * Linear search by orgId with a null-safe comparison; returns false for an empty list.
     */
    private boolean containsDepartment(List<DepartmentItemModel> departments, DepartmentItemModel model) {
        boolean contain = false;
        for (int i = 0; i < departments.size(); i++) {
            if (DeviceInfo.equalsNullSafe(model.getOrgId(), departments.get(i).getOrgId())) {
                contain = true;
                break;
            }
        }
        return contain;
    }
}
