package com.zallalin.aplication.template.data;

/**
 * Ordering is by name, ignoring case. compareTo casts its argument, so comparing with anything
 * other than a TemplateItem throws ClassCastException.
 */
public class TemplateItem implements Comparable {
    private String name;
    private String label;
    private boolean active;
    private short level = 0;

    @Override
    public int compareTo(Object another) {
        return compareByName((TemplateItem) another);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean enabled) {
        this.active = enabled;
    }

    public short getLevel() {
        return level;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public int compareByName(TemplateItem another) {
        // Both names must be set before sorting: a null name on either side throws
        // NullPointerException.
        return this.name.compareToIgnoreCase(another.getName());
    }
}
