/*
 * Groups a named set of ModuleBean entries. The list reference is stored and returned without a
 * copy, so a change made through either side shows in both.
 */
package com.zenbefen.android.factory.bean;

import java.util.List;

public class LifeModuleBean {
    private String name;
    private List<ModuleBean> modules;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ModuleBean> getModules() {
        return modules;
    }

    public void setModules(List<ModuleBean> modules) {
        this.modules = modules;
    }
}
