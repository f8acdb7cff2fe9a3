/*
 * Tree node for selecting departments: each node holds its children, a link to its parent and a
 * checked flag. updateChildChecked pushes a state down the subtree, and updateParentChecked pushes
 * it up, checking a parent once all its children are checked and unchecking it when any child is
 * not. insertJuniorNodeList grafts a loaded child list under the node whose orgId matches. The
 * getChecked methods read the selection back, stopping at the highest checked node on each branch.
 */
package com.client.xrxs.com.xrxsapp.bean;

import com.client.xrxs.com.xrxsapp.util.DeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepartmentItemModel implements Serializable{

    private String orgId;
    private String name;
    private String parentId;
    private String employeeNum;
    private String employeeId;
    private String avatar;
    private String haveChildren;

    /**
     * Created lazily by getChildDepartmentList, so that getter never returns null. getJunior and
     * getCheckedList read the field directly and may still see null.
     */
    private List<DepartmentItemModel> childDepartmentList;

    private boolean isChecked;
    /**
     * Set by addChildList and addChildNode; initParent may fill it with an empty placeholder node.
     */
    private DepartmentItemModel parentDepartment;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getEmployeeNum() {
        return employeeNum;
    }

    public void setEmployeeNum(String employeeNum) {
        this.employeeNum = employeeNum;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Sets this node and every descendant to the same state, depth first.
     */
    public void updateChildChecked(boolean isChecked) {
        setChecked(isChecked);
        if (childDepartmentList != null) {
            for (int i = 0; i < childDepartmentList.size(); i++) {
                childDepartmentList.get(i).updateChildChecked(isChecked);
            }
        }
    }

    // 是否这层的全部选择
    private boolean theLevelIsAllChecked() {
        // When DeviceInfo.isEmptyOrNull holds for orgId, the node's own flag decides. Otherwise
        // every child of the parent, this node among them, must be checked. A parentless node gets
        // an empty placeholder from initParent, and that placeholder's empty child list makes the
        // result true.
        if(DeviceInfo.isEmptyOrNull(orgId)){
            return isChecked;
        }else{
            initParent();
            List<DepartmentItemModel> childChecked = parentDepartment.getChildDepartmentList();
            boolean isSelectedAll = true;
            for (int i = 0; i <childChecked.size() ; i++) {
                if (!childChecked.get(i).isChecked) {
                    isSelectedAll = false;
                }
            }
            return isSelectedAll;
        }
    }

    // 是否这层是否有没被选择的
    private boolean theLevelHasNotChecked() {
        // Works like theLevelIsAllChecked, except that an empty sibling list gives false and the
        // loop stops at the first unchecked sibling.
        initParent();
        List<DepartmentItemModel> childChecked = parentDepartment.getChildDepartmentList();
        boolean isHasNoCheck = false;
        for (int i = 0; i <childChecked.size() ; i++) {
            if (!childChecked.get(i).isChecked) {
                isHasNoCheck = true;
                break;
            }
        }
        return isHasNoCheck;
    }

    public void updateParentChecked(boolean isChecked) {
        // 如果有父级，才会往上回溯
        setChecked(isChecked);
        // Example: parent P has children A and B, and B is already checked. Checking A finds every
        // sibling checked, so P is checked and repeats the test one level up. Unchecking A finds A
        // itself unchecked, so P and then its ancestors are unchecked.
        if (DeviceInfo.hasText(orgId)) {
            if (isChecked) {
                // 反之，子级全勾选，父级才勾选
                if (theLevelIsAllChecked() && parentDepartment != null) {
                    parentDepartment.updateParentChecked(true);
                }
            } else {
                // 子级取消勾选，父级要取消勾选
                if (theLevelHasNotChecked() && parentDepartment != null) {
                    parentDepartment.updateParentChecked(false);
                }
            }
        }
    }

    public List<DepartmentItemModel> getChildDepartmentList() {
        initChildList();
        return childDepartmentList;
    }

    public void setChildDepartmentList(List<DepartmentItemModel> childDepartmentList) {
        this.childDepartmentList = childDepartmentList;
    }

    /**
     * Depth-first search by orgId. When nothing matches, it returns a new empty node rather than
     * null. A result whose orgId has text marks a hit, and the same test lets a match deep in a
     * subtree end the loop.
     */
    public DepartmentItemModel getJunior(String orgid){
        DepartmentItemModel junior = new DepartmentItemModel();
        if(this.childDepartmentList != null){
            for (int i = 0; i <this.childDepartmentList.size() ; i++) {
                if(DeviceInfo.equalsNullSafe(this.childDepartmentList.get(i).getOrgId(), orgid)){
                    return this.childDepartmentList.get(i);
                }else{
                    junior = this.childDepartmentList.get(i).getJunior(orgid);
                    if(DeviceInfo.hasText(junior.getOrgId())){
                        return junior;
                    }
                }
            }
            return junior;
        }else{
            return junior;
        }

    }

    /**
     * Returns all descendants in preorder: if A has children B and D, and B has child C, the
     * result is [B, C, D].
     */
    public List<DepartmentItemModel> getJuniors(){
        List<DepartmentItemModel> juniors = new ArrayList<>();
        List<DepartmentItemModel> childList = this.getChildDepartmentList();
        if (childList!=null){
            int len = childList.size();
            for (int i = 0; i <len ; i++) {
                DepartmentItemModel junior = childList.get(i);
                juniors.add(junior);
                juniors.addAll(junior.getJuniors());
            }
        }
        return juniors;
    }

    public String getHaveChildren() {
        return haveChildren;
    }

    /**
     * Attaches the list only when there are no children yet, so a second call is ignored. New
     * children take a checked state from this node but not an unchecked one, and each gets this
     * node as its parent.
     */
    private void addChildList(List<DepartmentItemModel> orgList) {
        initChildList();
        if (childDepartmentList.size() == 0) {
            if (isChecked) {
                for (int i = 0; i < orgList.size(); i++) {
                    orgList.get(i).setChecked(isChecked);
                }
            }
            childDepartmentList.addAll(orgList);
            for (int i = 0; i < orgList.size(); i++) {
                orgList.get(i).setParentDepartment(this);
            }
        }
    }

    /**
     * Same as addChildList for a single node, but without copying the checked flag.
     */
    private void addChildNode(DepartmentItemModel eachNode) {
        initChildList();
        if (childDepartmentList.size() == 0) {
            childDepartmentList.add(eachNode);
            eachNode.setParentDepartment(this);
        }

    }

    private void initParent() {
        if (parentDepartment == null) {
            parentDepartment = new DepartmentItemModel();
        }
    }

    private void initChildList() {
        if (childDepartmentList == null) {
            childDepartmentList = new ArrayList<>();
        }
    }

    public DepartmentItemModel getParentDepartment() {
        return parentDepartment;
    }

    public void setParentDepartment(DepartmentItemModel parentDepartment) {
        this.parentDepartment = parentDepartment;
    }

    public List<DepartmentItemModel> insertJuniorNodeList(List<DepartmentItemModel> orgALL) {

        // orgALL must be non-empty, since its first entry's parentId selects the target node. If
        // the target has no children yet, the list becomes its children. If it already has
        // children, their flags are copied to orgALL by index, so orgALL needs at least that many
        // entries. On no match the search recurses into every child, and the same list is
        // returned.
        if (DeviceInfo.equalsNullSafe(orgId, orgALL.get(0).getParentId())) {
            initChildList();
            if (childDepartmentList.size() == 0) {
                addChildList(orgALL);
            } else {
                // 已有子级时，沿用原有的勾选状态
                for (int i = 0; i < childDepartmentList.size(); i++) {
                    orgALL.get(i).setChecked(childDepartmentList.get(i).isChecked);
                }
            }
        } else {
            List<DepartmentItemModel> currentChildNode = getChildDepartmentList();
            for (int i = 0; i < currentChildNode.size(); i++) {
                orgALL = currentChildNode.get(i).insertJuniorNodeList(orgALL);
            }
        }
        return orgALL;
    }

    /**
     * Collects the orgIds of checked nodes, each followed by ';', without visiting below a checked
     * node. Example: children A (checked, orgId 1) and B (unchecked) with checked child C (orgId
     * 3) give '1;3;'.
     */
    public String getCheckedIdStr() {
        String havingCheckStr = "";
        List<DepartmentItemModel> allChildNodes = getChildDepartmentList();
        if (allChildNodes != null) {
            for (int i = 0; i < allChildNodes.size(); i++) {
                DepartmentItemModel testNode = allChildNodes.get(i);
                if (testNode.isChecked()) {
                    havingCheckStr += (testNode.getOrgId() + ";");
                } else {
                    havingCheckStr += testNode.getCheckedIdStr();
                }
            }
        }
        return havingCheckStr;
    }

    /**
     * Same walk as getCheckedIdStr, joining names with '、' and keeping the trailing separator.
     */
    public String getCheckedNameStr() {
        String havingCheckStr = "";
        List<DepartmentItemModel> allChildNodes = getChildDepartmentList();
        if (allChildNodes != null) {
            for (int i = 0; i < allChildNodes.size(); i++) {
                DepartmentItemModel testNode = allChildNodes.get(i);
                if (testNode.isChecked()) {
                    havingCheckStr += (testNode.getName() + "、");
                } else {
                    havingCheckStr += testNode.getCheckedNameStr();
                }
            }
        }
        return havingCheckStr;
    }

    /**
     * Same pruning, but returns nodes. An unchecked child's subtree is walked twice, once for the
     * size test and once to add the results.
     */
    public List<DepartmentItemModel> getCheckedList() {
        List<DepartmentItemModel> checkedList = new ArrayList<>();
        if (childDepartmentList != null) {
            for (int i = 0; i < childDepartmentList.size(); i++) {
                if (childDepartmentList.get(i).isChecked()) {
                    checkedList.add(childDepartmentList.get(i));
                } else {
                    if (childDepartmentList.get(i).getCheckedList().size() > 0) {
                        checkedList.addAll(childDepartmentList.get(i).getCheckedList());
                    }
                }
            }
        }
        return checkedList;
    }

    private static final long serialVersionUID = 1L;

    /**
     * Returns the ancestors from the nearest parent up to the root, including any placeholder made
     * by initParent.
     */
    public List<DepartmentItemModel> getElders() {
        List<DepartmentItemModel> elders = new ArrayList<>();
        DepartmentItemModel parent = this.getParentDepartment();
        if (parent!=null){
            elders.add(parent);
            elders.addAll(parent.getElders());
        }
        return  elders;
    }



}
