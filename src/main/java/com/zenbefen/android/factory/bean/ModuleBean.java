/*
 * Mutable description of one module entry. It holds ids, a title and brief, a type code with its
 * display name, an outlink, a force value and several icon strings. Every value is a string that
 * starts null and changes only through setters.
 */
package com.zenbefen.android.factory.bean;

public class ModuleBean {
    private String id;
    private String title;
    private String brief;
    private String module_id;
    /**
     * type and type_name are separate strings, and nothing keeps the code and its display name in
     * step, so set both together.
     */
    private String type;
    private String type_name;
    private String outlink;
    private String force;
    /**
     * The icon slots are independent strings, and any of them may be null.
     */
    private String icon;
    private String icon2;
    private String icon4;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public void setIcon4(String icon4) {
        this.icon4 = icon4;
    }
}
