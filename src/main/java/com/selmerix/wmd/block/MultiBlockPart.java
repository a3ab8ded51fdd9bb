/*
 * Marks which of three cells of the multi-block a block is, with m_7912_ returning each constant's
 * lowercase name.
 */
package com.selmerix.wmd.block;

import net.minecraft.util.StringRepresentable;

public enum MultiBlockPart implements StringRepresentable {
    FRONT("front"),
    CENTER("center"),
    BACK("back");

    private final String name;

    MultiBlockPart(String name) {
        this.name = name;
    }

    @Override
    public String m_7912_() {
        return name;
    }
}
