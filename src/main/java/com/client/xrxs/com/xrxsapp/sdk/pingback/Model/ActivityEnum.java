/*
 * Maps each tracked screen to a numeric index and the page id string sent as url; the declared
 * indexes run from 1 to 24 with no repeats.
 */
package com.client.xrxs.com.xrxsapp.sdk.pingback.Model;

public enum ActivityEnum {

    Login(1, "hrapp.example.login"),
    Home(2, "hrapp.example.home"),
    Notice(3, "hrapp.example.notice"),
    NoticeDetail(4, "hrapp.example.noticeDetail"),
    Work(5, "hrapp.example.work"),
    MyTeam(6, "hrapp.example.myTeam"),
    TeamDetail(7, "hrapp.example.teamDetail"),
    PersonRank(8, "hrapp.example.personRank"),
    MoreRank(9, "hrapp.example.moreRank"),
    Search(10, "hrapp.example.search"),
    EmployeeDetail(11, "hrapp.example.employeeDetail"),
    AddTag(12, "hrapp.example.addTag"),
    Mine(13, "hrapp.example.mine"),
    About(14, "hrapp.example.about"),
    DelTag(15, "hrapp.example.delTag"),
    MyTag(16, "hrapp.example.myTag"),
    Security(17, "hrapp.example.security"),
    ModifyPhone(18, "hrapp.example.modifyPhone"),
    ModifyNewPhone(19,"hrapp.example.modifyNewPhone"),
    Experience(20, "hrapp.example.experience"),
    Mission(21, "hrapp.example.mission"),
    MissionSendInfo(22, "hrapp.example.missionSendInfo"),
    MissionAdd(23, "hrapp.example.missionAdd"),
    MissionMineInfo(24, "hrapp.example.missionMineInfo");

    private ActivityEnum(int index, String url){
        this.index = index;
        this.url = url;
    }

    private int index;
    private String url;

    /**
     * Linear search in declaration order that returns the url of the first constant whose current
     * index matches; an unknown index such as 0 or 25 yields null.
     */
    public static String getUrl(int index){
        for(ActivityEnum e : ActivityEnum.values() ){
            if (e.getIndex() == index){
                return e.url;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Enum constants are process-wide singletons, so this and setUrl change the value for every
     * user of the constant, and a changed index can make getUrl(int) match a different constant or
     * none.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
