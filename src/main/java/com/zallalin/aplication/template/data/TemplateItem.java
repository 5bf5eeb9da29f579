/*
 * Describes one template by its name, path, active flag and numeric type, and sorts items by name
 * without regard to case.
 */
package com.zallalin.aplication.template.data;

public class TemplateItem implements Comparable {
    private String name;
    private String path;
    private boolean active;
    private short type = 0;

    @Override
    public int compareTo(Object another) {
        // The cast fails with ClassCastException if another is not a TemplateItem.
        return compareByName((TemplateItem) another);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    /**
     * Sorts case-insensitively, so "apple" comes before "Banana". A null name on this item throws
     * NullPointerException.
     */
    public int compareByName(TemplateItem another) {
        return this.name.compareToIgnoreCase(another.getName());
    }
}
