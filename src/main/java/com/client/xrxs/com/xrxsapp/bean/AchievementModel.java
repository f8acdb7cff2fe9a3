/*
 * Read-only achievement record holding level, target and current counts, an obtained flag, an icon
 * and text, made comparable by level so lists of achievements can be sorted.
 */
package com.client.xrxs.com.xrxsapp.bean;

public class AchievementModel implements Comparable<AchievementModel>  {

    private String achievementLevelId;
    private String achievementId;
    private String name;
    private String description;
    private Integer level;
    private String icon;
    private Integer targetCount;
    private Integer isObtain;
    private Integer count;
    private String processDocument;
    private String colleagueDocument;
    private String time;

    public String getAchievementLevelId() {
        return achievementLevelId;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getLevel() {
        return level;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getTargetCount() {
        return targetCount;
    }

    public Integer getIsObtain() {
        return isObtain;
    }

    public Integer getCount() {
        return count;
    }

    public String getProcessDocument() {
        return processDocument;
    }

    public String getColleagueDocument() {
        return colleagueDocument;
    }

    public String getTime() {
        return time;
    }


    /**
     * Orders ascending by level through Integer.compareTo: level 1 against level 3 gives a
     * negative result, and equal levels give 0. It throws NullPointerException when either level
     * is null, so every item compared needs a level.
     */
    @Override
    public int compareTo(AchievementModel obj) {
        return this.level.compareTo(obj.getLevel());
    }
}
