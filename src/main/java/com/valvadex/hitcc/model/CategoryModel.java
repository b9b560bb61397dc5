/*
 * Holds one category's code and description. code_id can be set but has no getter, so it cannot be
 * read back through this class.
 */
package com.valvadex.hitcc.model;

public class CategoryModel {
    private String code;
    public String getCode() { return code; }
    public void setCode(String v) { code = v; }
    private String code_id;
    public void setCode_id(String v) { code_id = v; }
    private String description;
    public String getDescription() { return description; }
    public void setDescription(String v) { description = v; }
}
