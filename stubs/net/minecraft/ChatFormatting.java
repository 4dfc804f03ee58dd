// Stand-in for Minecraft's ChatFormatting: the text colours the mod styles its lines with.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA,
    GRAY
}
