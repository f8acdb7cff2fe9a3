/*
 * Read-only description of one record field: its label, name, type, required flag, length limit,
 * raw value and, for choice fields, the option map. The flag and the limit are strings, so callers
 * parse them.
 */
package com.client.xrxs.com.xrxsapp.bean;

import java.util.Map;

/**
 * One field of the personal record. type "4" is a picture; dataSourceMap maps option values to
 * their texts.
 */
public class UserInfoDetailModel {
    protected String type;
    protected String fieldName;
    protected String isRequired;
    protected String labelName;
    protected String fieldValueDesc;
    protected String maxLength;
    /**
     * Typed as Object because the decoded value can be text, a number, a list or a map, so callers
     * must check the type before casting.
     */
    protected Object fieldValue;
    protected Map<String, Object> dataSourceMap;

    public String getType() {
        return type;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getIsRequired() {
        return isRequired;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getFieldValueDesc() {
        return fieldValueDesc;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public Map<String, Object> getDataSourceMap() {
        return dataSourceMap;
    }
}
